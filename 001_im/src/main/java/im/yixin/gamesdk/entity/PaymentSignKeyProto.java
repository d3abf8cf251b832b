/*
 * Request carries the order id, the access token and the SDK version for the sign-key call, and
 * Response holds the returned paySignKey. wrap fills a Request from a GamePaymentInfo, reading the
 * token from UserDataStore and the version from MetaInfoStore, and toMap turns it into form
 * fields.
 */
package im.yixin.gamesdk.entity;

import com.google.gson.annotations.SerializedName;

import im.yixin.gamesdk.base.entity.GamePaymentInfo;
import im.yixin.gamesdk.storage.MetaInfoStore;
import im.yixin.gamesdk.storage.UserDataStore;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 获取支付签名key的协议封装，key用于之后创建订单时的签名
 */
public class PaymentSignKeyProto {

	/** request start **/
	public static class Request{

		/**
		 * The JSON keys set by SerializedName match the keys that toMap uses, so both forms name
		 * the fields alike.
		 */
		@SerializedName("thirdpart_orderid")
		public String cpOrderId;

		@SerializedName("access_token")
		public String token;

		@SerializedName("v")
		public String version;

		public static Request wrap(GamePaymentInfo source){
			final Request compose = new Request();
			compose.cpOrderId = source.orderId;
			compose.token = UserDataStore.get().getToken();
			compose.version = MetaInfoStore.get().getSDKVersion();
			return compose;
		}

		public HashMap<String, String> toMap(){
	        // LinkedHashMap keeps the insertion order thirdpart_orderid, access_token, v, gameId.
	        // gameId is added only here from MetaInfoStore and has no field, so JSON serialization
	        // of a Request leaves it out.
	        final HashMap<String, String> result = new LinkedHashMap<>();
	        result.put("thirdpart_orderid", cpOrderId);
	        result.put("access_token", token);
	        result.put("v", version);
	        result.put("gameId", MetaInfoStore.get().getGameId());
	        return result;
	    }
	}
	/** request end **/

	/** response start **/
	public static class Response{

		public String paySignKey;
	}
	/** response end  **/
}
