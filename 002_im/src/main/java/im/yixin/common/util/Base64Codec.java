package im.yixin.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Base64 with '=' padding. encode inserts spaces between groups, and decode skips any character at
 * or below ' ' between groups.
 */
public class Base64Codec {

    /** The base64 alphabet. */
    private static final char[] ALPHABET =
    	"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
    	.toCharArray();

    /**
     * Gets the six bits represented by a BASE64 character.
     *
     * @param code The BASE64 character.
     * @return The six bits as an int.
     */
    private static int decodeSextet(char code) {
        if (code >= 'A' && code <= 'Z') // A-Z
            return code - 'A';
        if (code >= 'a' && code <= 'z') // a-z
            return code - 'a' + 26;
        if (code >= '0' && code <= '9') // 0-9
            return code - '0' + 52;
        if (code == '+') return 62;     // +
        if (code == '/') return 63;     // /
        // Padding decodes as zero bits; decodeInto stops writing at the first '=' it checks.
        if (code == '=') return 0;      // =
        throw new RuntimeException("unexpected code: " + code);
    }

    /**
     * base64 encode
     *
     * @param bytes The data to encode.
     * @return The BASE64 encoded version.
     */
    public static String encode(byte[] bytes) {
        int p = 0;
        String ret = "";
        char c1, c2, c3, c4;
        int size = bytes.length;

        int col = 0;
        StringBuilder sb = new StringBuilder(bytes.length * 3 / 2);

        // do it in bunches of three
        int endTrio = size - 3;

        // until the end is reached
        while (p <= endTrio) {
            // concatenate the bytes into a 24 bit number
            int k = ((bytes[p] & 0xff) << 16)
                | ((bytes[p + 1] & 0xff) << 8)
                | (bytes[p + 2] & 0xff);
            // get the six bit chunks
            c1 = (char)((k >> 18) & 0x3f);
            c2 = (char)((k >> 12) & 0x3f);
            c3 = (char)((k >> 6) & 0x3f);
            c4 = (char)((k >> 0) & 0x3f);
            // map them to the base64 alphabet
            sb.append(ALPHABET[c1]);
            sb.append(ALPHABET[c2]);
            sb.append(ALPHABET[c3]);
            sb.append(ALPHABET[c4]);
            // a space after every 60 characters
            p += 3;
            // col counts 4-character groups. Because of the post-increment a space follows every
            // 15th group, i.e. 60 characters, so 45 input bytes give 60 characters plus a trailing
            // space.
            if (col++ >= 14) {
                sb.append(" ");
                col = 0;
            }
        }

        // take care of the odd cases
        int end = size;
        // After the full triples 0, 1 or 2 bytes remain. Two bytes are 16 bits, giving three
        // sextets with the last one padded by two zero bits, then one '='.
        if ((p == (end - 2))) { // two to go
            c1 = (char)((bytes[p] & 0xff) >> 2);
            c2 = (char)(((bytes[p] & 0x03) << 4)
                    | ((bytes[p + 1] & 0xf0) >> 4));
            c3 = (char)((bytes[p + 1] & 0x0f) << 2);
            sb.append(ALPHABET[c1]);
            sb.append(ALPHABET[c2]);
            sb.append(ALPHABET[c3]);
            sb.append("=");
        } else if ((p == --end)) { // one to go
            c1 = (char)((bytes[p] & 0xff) >> 2);
            c2 = (char)((bytes[p] & 0x03) << 4);
            sb.append(ALPHABET[c1]);
            sb.append(ALPHABET[c2]);
            sb.append("==");
        }

        // return what we did
        ret = sb.toString();
        return ret;
    }

    private static void decodeInto(String data, OutputStream out)
    throws IOException {

        // Input must be groups of four characters. A short final group throws
        // StringIndexOutOfBoundsException, and whitespace inside a group reaches decodeSextet and
        // throws.
        int finished = data.length();
        int p = 0;

        while (true) {
            // skip whitespace, yuck!
            while (p < finished && data.charAt(p) <= ' ')
                p++;

            // anything left?  This assumes no invalid characters
            if (p == finished)
                break;

            // four sextets into a 24 bit number
            int b = (decodeSextet(data.charAt(p)) << 18) +
                (decodeSextet(data.charAt(p + 1)) << 12) +
                (decodeSextet(data.charAt(p + 2)) << 6) +
                (decodeSextet(data.charAt(p + 3)));

            // break those 24 bits into three bytes
            int b1 = (b >> 16) & 0xff;
            int b2 = (b >> 8) & 0xff;
            int b3 = b & 0xff;

            out.write(b1);
            // '=' in the third position means one data byte and in the fourth means two. Decoding
            // stops after a padded group, so anything after it is ignored.
            if (data.charAt(p + 2) == '=')
                break;
            out.write(b2);

            if (data.charAt(p + 3) == '=')
                break;
            out.write(b3);

            p += 4;
        }
    }

    public static byte[] decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes;
        try {
            decodeInto(s, out);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        bytes = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            // according to the doc, this should never happen
            System.err.println("Error while decoding BASE64: " + e.toString());
        }
        return bytes;
    }

    /**
     * Returns "" only if UTF-8 is unsupported; invalid base64 still throws from decode.
     */
    public static String decodeToUtf8(String s) {
        String s2 = "";
        try {
            s2 = new String(decode(s), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s2;
    }
}
