/*
 * Builds a pay tool failure from the tool's log string, appending the JSON text only when the
 * cause is a JSONException.
 */
package im.yixin.paysdk.paygate.paytool;

import org.json.JSONException;
import org.json.JSONObject;

public class PayToolException extends Exception {
	
	public PayToolException(AbsPayTool pt, JSONObject json, Throwable cause) {
		super(pt.toLogString() + (json != null && cause instanceof JSONException ? (" with json:" + json.toString()) : ""), cause);
	}
}
