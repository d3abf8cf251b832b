/*
 * Builds the query parameters for saving a game user's account on the server and describes the
 * reply shapes. Request.wrap fills in the channel game id and a fixed source type, and copies uid
 * and token from the user when one is given. toMap emits these as four ordered string parameters.
 */
package im.yixin.gamesdk.entity;

import com.google.gson.annotations.SerializedName;

import im.yixin.gamesdk.base.entity.GameUserInfo;
import im.yixin.gamesdk.storage.MetaInfoStore;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Description: 用户信息保存至云端协议封装
 */
public class SaveUserInfoProto {

	/** request start **/
	public static class Request{
		
		@SerializedName("accountId")
		public String uid;
		
		public String gameId;
		
		public String sign;
		
		public int sourceType;
		
		//构造请求
		public static SaveUserInfoProto.Request wrap(GameUserInfo source){
			final SaveUserInfoProto.Request compose = new SaveUserInfoProto.Request();
			{
				compose.gameId = MetaInfoStore.get().getGameChannelId();
				
				// With a null user, uid and sign stay null, and toMap still puts them into the
				// map.
				if(null!=source){
					compose.uid = source.uid;
					compose.sign = source.token; 
				}
				
				compose.sourceType = 999;
			}
			return compose;
		}
		
		public HashMap<String, String> toMap(){
	        final HashMap<String, String> result = new LinkedHashMap<>();
	        result.put("accountId", uid);
	        result.put("gameId", gameId);
	        result.put("sign", sign);
	        result.put("sourceType", String.valueOf(sourceType));
	        return result;
	    }
	}
	/** request end  **/
	
	
	/** response start **/
	public static class ResponseWrap<T>{
		
		public int code;
		
		@SerializedName("msg")
		public String message;
		
		@SerializedName("result")
		public T data;
		
	}
	
	public static class Response{
		
		@SerializedName("accountId")
		public String uid;
		
		@SerializedName("nick")
		public String nickName;
		
		public String icon;
		
		public String mobile;
		
		public String userId;
		
	}
	/** response end  **/
}
