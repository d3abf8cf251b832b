/*
 * Holds the one shared OkHttp client for the SDK and the calls that build its server requests.
 * Each API method turns an entity into query parameters through its Proto request class. It then
 * hands the URL, method, converter and callback to an HttpAsyncTask builder. The two save-user
 * methods schedule the task at once, while the payment methods return the unstarted task for the
 * caller to run. Every request passes first through a header interceptor that adds headers from
 * FuncProvider, then through a logging interceptor whose detail depends on an Android log
 * property.
 */
package im.yixin.gamesdk.http;

import android.text.TextUtils;
import android.util.Log;

import im.yixin.gamesdk.base.entity.GamePaymentInfo;
import im.yixin.gamesdk.base.entity.GameRoleInfo;
import im.yixin.gamesdk.base.entity.GameUserInfo;
import im.yixin.gamesdk.constants.YXGameConstant;
import im.yixin.gamesdk.entity.PaymentOrderProto;
import im.yixin.gamesdk.entity.PaymentSignKeyProto;
import im.yixin.gamesdk.entity.SaveUserInfoProto;
import im.yixin.gamesdk.http.interceptor.HttpLoggingInterceptor;
import im.yixin.gamesdk.impl.FuncProvider;
import im.yixin.gamesdk.util.YXLogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GameHttpClient {

	/**
	 * Both timeouts are in milliseconds: 15 seconds to read and 20 seconds to connect.
	 */
	public static final long DEFAULT_READ_TIMEOUT = 15000L;
	public static final long DEFAULT_CONNECT_TIMEOUT = 20000L;

	private OkHttpClient mHttpClient;
	
	/** api implements start **/

	public void saveGameUserInfo2(GameUserInfo userInfo, String time, String gid, final HttpUtil.HttpCallback<SaveUserInfoProto.Response> callback){
		SaveUserInfoProto.Request request = SaveUserInfoProto.Request.wrap(userInfo);
		java.util.HashMap<String,String> map = request.toMap();
		map.put("time", time);
		map.put("gid", gid);
		new HttpAsyncTask.Builder<SaveUserInfoProto.Response>()
				.setHttpMethod(HttpMethod.GET)
				.url(YXGameConstant.getUrlSaveUserInfo())
				.setConverter(FuncProvider.get()
						.provideRespConverter()
						.getConvert(SaveUserInfoProto.Response.class))
				.addQueries(map)
				.setCallback(callback)
				.createTask()
				.scheduleDirect();
	}
	
	/*
	 * 保存用户信息至一信云端
	 * */
	public void saveGameUserInfo(GameUserInfo userInfo, final HttpUtil.HttpCallback<SaveUserInfoProto.Response> callback){
		SaveUserInfoProto.Request request = SaveUserInfoProto.Request.wrap(userInfo);
		new HttpAsyncTask.Builder<SaveUserInfoProto.Response>()
				.setHttpMethod(HttpMethod.GET)
				.url(YXGameConstant.getUrlSaveUserInfo())
				.setConverter(FuncProvider.get()
						.provideRespConverter()
						.getConvert(SaveUserInfoProto.Response.class))
				.addQueries((java.util.HashMap<String, String>) request.toMap())
				.setCallback(callback)
				.createTask()
				.scheduleDirect();
	}

	@Deprecated
	public void saveGameRoleInfo(GameRoleInfo roleInfo, final HttpUtil.HttpCallback<Void> callback){
		new HttpAsyncTask.Builder<Void>()
				.setHttpMethod(HttpMethod.POST)
				.setJsonBody(roleInfo)
				.needSign(true)
				.setCallback(callback)
				.createTask()
				.blockingGet();
	}

	/**
	 * 创建支付签名seckey任务，返回该任务
	 * */
	public HttpAsyncTask<PaymentSignKeyProto.Response> createPaySignatureTask(final GamePaymentInfo paymentInfo, final HttpUtil.HttpCallback<PaymentSignKeyProto.Response> callback){
		final PaymentSignKeyProto.Request request = PaymentSignKeyProto.Request.wrap(paymentInfo);
		return new HttpAsyncTask.Builder<PaymentSignKeyProto.Response>()
				.url(YXGameConstant.getUrlGetSignatureKey())
				.setHttpMethod(HttpMethod.GET)
				.setCallback(callback)
				.addQueries((java.util.HashMap<String, String>) request.toMap())
				.setConverter(FuncProvider.get()
						.provideRespConverter()
						.getConvert(PaymentSignKeyProto.Response.class))
				.setCallback(callback)
				.createTask();
	}

	/**
	 * 这个方的调用，需要在获取到paySignKey之后
	 * */
	public HttpAsyncTask<PaymentOrderProto.Response> savePaymentInfoTask(GamePaymentInfo paymentInfo, String paySignKey, final HttpUtil.HttpCallback<PaymentOrderProto.Response> callback){
		final PaymentOrderProto.Request request = PaymentOrderProto.Request.wrap(paymentInfo, paySignKey);
		return new HttpAsyncTask.Builder<PaymentOrderProto.Response>()
				.url(YXGameConstant.getUrlSavePayment())
				.setHttpMethod(HttpMethod.GET)
                .setCallback(callback)
                .addQueries((java.util.HashMap<String, String>) request.toMap())
                .setCallback(callback)
				.setConverter(FuncProvider.get().provideRespConverter().getConvert(PaymentOrderProto.Response.class))
                .createTask();
	}

	/** api implements end **/
	
	public static final String LOG_SWITCH_SYS_PROP_KEY = "yx_game_sdk_private";
	
    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * take the unlocked fast path in get().
     */
    private static volatile GameHttpClient sClient;

    public static GameHttpClient get(){
        if(null==sClient){
            synchronized (GameHttpClient.class){
                if(null==sClient){
                    sClient = new GameHttpClient();
                }
            }
        }
        return sClient;
    }

    public OkHttpClient getHttpClient() {
    	return mHttpClient;
    }

    private GameHttpClient() {
    	// Interceptors run in the order they are added, so headers are attached before the logging
    	// interceptor sees the request.
    	OkHttpClient.Builder builder = new OkHttpClient.Builder()
    			.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
    			.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
    			.addInterceptor(createHeaderInterceptor())
				.addInterceptor(createLoggingInterceptor());

    	mHttpClient = builder.build();
	}

	private Interceptor createLoggingInterceptor() {
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				new HttpLoggingInterceptor.Logger() {
			@Override
			public void log(String message, HttpUrl httpUrl) {
				String prefix = GameHttpClient.logPrefix(httpUrl.pathSegments());

				// Message and prefix are joined with a space; if either one is empty, only the
				// message is logged.
				if (TextUtils.isEmpty(message) || TextUtils.isEmpty(prefix)) {
					prefix = message;
				} else {
					prefix += " " + message;
				}

				YXLogUtil.i(prefix);
			}
		}, new HttpLoggingInterceptor.LevelOverride() {
			@Override
			public HttpLoggingInterceptor.Level getLevel(HttpUrl httpUrl, HttpLoggingInterceptor.Level level) {
				return HttpLoggingInterceptor.Level.BASIC;
			}
		});
		// Bodies are logged only when Log.isLoggable reports DEBUG for the yx_game_sdk_private
		// tag; otherwise the level is NONE.
		loggingInterceptor.setLevel(Log.isLoggable(LOG_SWITCH_SYS_PROP_KEY, Log.DEBUG) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
		return loggingInterceptor;
	}

	// 以路径段（跳过第一段）生成日志前缀，如 HttpApi[a/b]
	private static String logPrefix(List<String> segments) {
		// The path /api/user/save gives segments [api, user, save] and the prefix
		// HttpApi[user/save]. A path with fewer than two segments gives an empty prefix.
		if (segments.size() >= 2) {
			StringBuilder builder = new StringBuilder();
			builder.append("HttpApi[");
			for (int i = 1; i < segments.size(); i++) {
				if (i >= 2) {
					builder.append("/");
				}
				builder.append(segments.get(i));
			}
			return builder.append("]").toString();
		}
		return "";
	}

    private Interceptor createHeaderInterceptor() {
    	final GameHttpClient thiz = this;
    	return new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				// Headers are composed again on every request, so changes in the header adapter
				// apply to the next call.
				Request.Builder build = chain.request().newBuilder();
				thiz.attachHeaders(build);
				return chain.proceed(build.build());
			}
		};
	}
    
    private void attachHeaders(final Request.Builder builder){
    	HashMap<String,String> headerAdapter = FuncProvider.get().provideHeaderAdapter().composeHeaders();
    	if( null!=headerAdapter && headerAdapter.size()>0 ){
    		Set<Map.Entry<String, String>> entrySet = headerAdapter.entrySet();
    		for(Map.Entry<String, String> entry : entrySet){
    			String name = entry.getKey();
    			String value = entry.getValue();
    			// Entries with a null value are skipped. header() replaces any header of the same
    			// name already on the request.
    			if(null!=value){
    				builder.header(name, value);
    			}
    		}
    	}
    }
}
