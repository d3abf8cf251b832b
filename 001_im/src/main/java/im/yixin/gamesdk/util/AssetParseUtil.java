/*
 * Reads a whole file from the app's assets into a string decoded with the platform default
 * charset, returning null if opening or reading fails.
 */
package im.yixin.gamesdk.util;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.nio.charset.Charset;

/**
 * 读取assets文件的工具
 *
 */
public class AssetParseUtil {

	/**
	 * 解析{@code myAsset}的内容
	 * @param context	上下文
	 * @param myAsset	位于{@code assets/}目录下的文件名
	 * @return 文件内容，失败则返回null
	 */
	public static String read(Context context, String myAsset) {
		AssetManager assetManager = context.getResources().getAssets();
		Buffer buffer = null;
		ByteArrayOutputStream outStream = null;
		BufferedSource source = null;
		BufferedSink sink = null;
		try {
			source = Okio.buffer(Okio.source(assetManager.open(myAsset)));
			buffer = new Buffer();
			outStream = new ByteArrayOutputStream();
			sink = Okio.buffer(Okio.sink(outStream));
			// read moves at most 1024 bytes into buffer and returns that count, or -1 at end of
			// file; writing exactly count bytes drains buffer for the next round.
			for (long count; (count = source.read(buffer, 1024L)) != -1; ) {
				sink.write(buffer, count);
			}
			// Without the flush, bytes still held in the sink's buffer would be missing from
			// toByteArray.
			sink.flush();
			return new String(outStream.toByteArray(), Charset.defaultCharset());
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			safetyCloseStream(source);
			safetyCloseStream(sink);
		}
		return null;
	}

	/**
	 * Prints and swallows close errors, so the finally block never throws over the value already
	 * being returned.
	 */
	private static void safetyCloseStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
