/*
 * Gives test helpers for the game SDK. mockCpOrderCreate sends the request fields as GET query
 * parameters to the mock order URL, converts the reply to CreateOrderProto.Response with the
 * provider's converter, and passes it to the callback. mockGameRoleInfo returns fixed sample role
 * data.
 */
package im.yixin.gamesdk.mock;

import com.google.gson.Gson;

import im.yixin.gamesdk.base.entity.GameRoleInfo;
import im.yixin.gamesdk.constants.YXGameConstant;
import im.yixin.gamesdk.http.HttpAsyncTask;
import im.yixin.gamesdk.http.HttpBuildFactory;
import im.yixin.gamesdk.http.HttpError;
import im.yixin.gamesdk.http.HttpMethod;
import im.yixin.gamesdk.http.HttpUtil;
import im.yixin.gamesdk.impl.FuncProvider;
import im.yixin.gamesdk.util.YXLogUtil;

import java.util.HashMap;

public class GameMockito {

	private static Gson sGson = new Gson();

	public static void mockCpOrderCreate(final CreateOrderProto.Request request,
			final HttpUtil.HttpCallback<CreateOrderProto.Response> callback) {
		YXLogUtil.d("call mock-cpOrderId with request: "
				+ (request != null ? request : null ));
		// A null request is answered at once on the calling thread with a BAD_REQUEST error. Here
		// callback is called without a null check, so it must be non-null.
		if (request == null) {
			callback.onResponse(HttpBuildFactory.get().buildError(HttpError.BAD_REQUEST));
			return;
		}
		new HttpAsyncTask.Builder<CreateOrderProto.Response>()
				.url(YXGameConstant.getUrlMockOrder())
				.setHttpMethod(HttpMethod.GET)
				.addQueries((HashMap) request.toEntityMap())
				.setCallback(new HttpUtil.HttpCallback<CreateOrderProto.Response>() {
					@Override
					public void onResponse(HttpUtil.GameHttpResponse<CreateOrderProto.Response> response) {
						YXLogUtil.d("return mock-cpOrderId with resp: " + sGson.toJson(request));
						if (callback != null) {
							callback.onResponse(response);
						}
					}
				})
				.setConverter(FuncProvider.get().provideRespConverter()
						.getConvert(CreateOrderProto.Response.class))
				.createTask()
				.scheduleDirect();
	}

	// 伪造游戏信息
	public static GameRoleInfo mockGameRoleInfo() {
		// Each call builds a new object. All fields are strings, numeric ones included.
		GameRoleInfo gameRoleInfo = new GameRoleInfo();
		gameRoleInfo.gameRoleId = "123456qwerty";
		gameRoleInfo.gameRoleName = "Diablo";
		gameRoleInfo.experience = "1000001";
		gameRoleInfo.gameRoleLevel = "57";
		gameRoleInfo.vipLevel = "3";
		gameRoleInfo.gameBalance = "9999";
		gameRoleInfo.serverId = "12345890";
		gameRoleInfo.serverName = "奥格瑞玛";
		gameRoleInfo.partyName = "yx";
		return gameRoleInfo;
	}
}
