/*
 * Maps a raw response body to one of three QR-code payment states through a ResponseParser.
 */
package im.yixin.paysdk.paygate.meta;

import im.yixin.gamesdk.parser.BaseResultParser;
import im.yixin.gamesdk.parser.ResponseParser;

public enum QRCodePayResult {
    SUCCESS,
    NOTPAY,
    FAILED;

    public static ResponseParser<QRCodePayResult> parser() {
        return new BaseResultParser() {
            public QRCodePayResult parseValue(String response) throws Exception {
                try {
                    // valueOf needs the exact constant name, so "success", a null body or any
                    // other text becomes FAILED instead of throwing.
                    return QRCodePayResult.valueOf(response);
                } catch (Exception e) {
                    return QRCodePayResult.FAILED;
                }
            }

            @Override
            public Object parseResult(String response) throws Exception {
                return parseValue(response);
            }
        };
    }
}
