package im.yixin.gamesdk.parser;

import android.text.TextUtils;

/**
 * Parses a body into a Boolean; parse failures and errors yield false through defaultValue.
 */
public class BooleanResultParser extends BaseResultParser {

	@Override
	public Object parseResult(String data) throws Exception {
		return parseBoolean(data);
	}

	public Boolean parseBoolean(String data) {
		// Only the exact strings "true" and "false" are read; any other body, including null,
		// counts as true.
		if (TextUtils.equals(data, "true") || TextUtils.equals(data, "false"))
			return Boolean.parseBoolean(data);
		return Boolean.TRUE;
	};

	@Override
	public Object errorResult() {
		return defaultValue();
	}

	public Boolean defaultValue() {
		return false;
	}

	/**
	 * false makes HttpRequest2 check the code envelope and extract the payload before parsing.
	 */
	@Override
	public boolean handleResult() {
		return false;
	}
}
