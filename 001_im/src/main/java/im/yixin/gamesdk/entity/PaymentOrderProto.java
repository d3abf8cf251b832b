/*
 * Builds the query parameters for creating a payment order and reads the server's reply.
 * Request.wrap copies a GamePaymentInfo, adds the SDK version and the stored access token, and
 * then signs the result with the key passed in. toMap turns the filled request into ordered string
 * parameters. Response holds the trade serial id and the pay URL parsed from the reply.
 */
package im.yixin.gamesdk.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import im.yixin.gamesdk.base.entity.GamePaymentInfo;
import im.yixin.gamesdk.storage.MetaInfoStore;
import im.yixin.gamesdk.storage.UserDataStore;
import im.yixin.gamesdk.util.DateUtil;
import im.yixin.gamesdk.util.MD5Util;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PaymentOrderProto {

	/** request start **/
	public static class Request{
		
		@SerializedName("thirdpart_orderid")
		public String cpOrderId;
		
		@SerializedName("thirdpart_ordertime")
		public String cpOrderTime;
		
		@SerializedName("goodsname")
		public String goodsName;
		
		@SerializedName("goodscount")
		public int goodsCount;
		
		@SerializedName("price")
		public String price;
		
		@SerializedName("goodscode")
		public String goodsCode;
		
		@SerializedName("goodsdesc")
		public String goodsDesc;
		
		@SerializedName("access_token")
		public String token;
		
		@SerializedName("appsign")
		public String appSign;
		
		@SerializedName("v")
		public String version;
		
		@SerializedName("mockgate")
		public boolean mockgate;
		
		@SerializedName("demoAppSecret")
		public String appSecret;
		
		public String appkey;
		
		@SerializedName("sourceType")
		public String sourceType;
		
		/**
		 * The fields are set in a fixed order. The order id, time, goods code, version and token
		 * must all be set before buildSign runs, because the sign reads those fields. An orderTime
		 * of zero or less is replaced by the current time, so orderTime 0 gives
		 * formatCurrentTime(), while a positive value is formatted as given.
		 */
		public static Request wrap(GamePaymentInfo source, String appSignKey){
			final Request compose = new Request();
			compose.appSecret = "YOUR_APP_SECRET";
			compose.mockgate = false;
			{
				if(source.orderTime <=0 ){
					compose.cpOrderTime = DateUtil.formatCurrentTime();
				}else{
					compose.cpOrderTime = DateUtil.formatTime(source.orderTime);
				}
				compose.cpOrderId = source.orderId;
				compose.goodsName = source.goodsName;
				compose.goodsCode = source.goodsCode;
				compose.goodsCount = source.goodsCount;
				compose.goodsDesc = source.goodsDesc;
				compose.price = String.valueOf(source.price);
				compose.version = MetaInfoStore.get().getSDKVersion();
				compose.token = UserDataStore.get().getToken();
				compose.appSign = compose.buildSign(appSignKey);
				compose.appkey = appSignKey;
				compose.sourceType = "999";
			}
			return compose;
		}
		
		/**
		 * Returns null for a null or empty key, and toMap then puts a null appsign. Otherwise it
		 * joins version, order id, order time, goods code and token, then the key, and passes that
		 * string to MD5Util; a null goods code becomes an empty string. For version "2.0", id
		 * "A1", time "T", no goods code, token "tk" and key "k", the input is "2.0A1Ttkk". A null
		 * token is joined as the text "null".
		 */
		private String buildSign(String appSignKey){
			if(TextUtils.isEmpty(appSignKey)){
				return null;
			}else{
				return MD5Util.getEncodeMD5String(version
						+ cpOrderId
						+ cpOrderTime
						+ (goodsCode==null?"":goodsCode)
						+ token
						+ appSignKey);
			}
		}
		
		/**
		 * A LinkedHashMap keeps the parameters in insertion order behind the HashMap return type.
		 * tradeName repeats goodsCode, and gameId is read from MetaInfoStore at call time rather
		 * than stored in a field.
		 */
		public HashMap<String, String> toMap(){
	        final HashMap<String, String> result = new LinkedHashMap<>();
	        result.put("thirdpart_orderid", cpOrderId);
	        result.put("thirdpart_ordertime", cpOrderTime);
	        result.put("goodsname", goodsName);
	        result.put("goodscount", String.valueOf(goodsCount));
	        result.put("price", price);
	        result.put("goodscode", goodsCode);
	        result.put("goodsdesc", goodsDesc);
	        result.put("access_token", token);
	        result.put("appsign", appSign);
	        result.put("v", version);
	        result.put("mockgate", String.valueOf(mockgate));
	        result.put("demoAppSecret", appSecret);
	        result.put("appkey", appkey);
	        result.put("tradeName", goodsCode);
	        result.put("gameId", MetaInfoStore.get().getGameId());
	        result.put("sourceType", sourceType);
	        return result;
	    }
	}
	/** request end **/
	
	/** response start **/
	public static class Response{
		
		@SerializedName(KEY_NAME_TRADE_SERIALID)
		public String orderId;
		
		@SerializedName(KEY_NAME_PAY_URL)
		public String payUrl;
		
		public static final String KEY_NAME_TRADE_SERIALID = "trade_serialid";
		
		public static final String KEY_NAME_PAY_URL = "pay_url";
	}
	/** response end  **/
}
