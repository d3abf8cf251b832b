/*
 * Runs one API call off the main thread and reports the outcome through the builder's progress and
 * callback hooks. get and post expand an API name into a full URL, request stores the method and
 * starts the task in parallel or serial mode, doInBackground runs the builder's pre-tasks and then
 * HttpComms.read, and onPostExecute sends a returned URSException to onError and any other value
 * to onSuccess. Failures travel as return values, not exceptions, so the main-thread step always
 * settles the outcome.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.PreTask;
import com.netease.loginapi.http.TaskResultReceiver;
import com.netease.loginapi.http.URLBuilder;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.URSBaseResponse;
import com.netease.loginapi.util.CompatAsyncTask;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

public class AsyncHttpCommsTask extends CompatAsyncTask<Object, Integer, Object> implements AsyncHttpComms {

	/**
	 * Used by every task whose builder supplies no URLBuilder of its own.
	 */
	private static URLBuilder defaultURLBuilder = new DefaultURLBuilder();


	private URSHttp.AsyncCommsBuilder asyncBuilder;
	private HttpComms httpComms;
	private HttpMethod httpMethod;
	
	public AsyncHttpCommsTask(HttpComms httpCops,URSHttp.AsyncCommsBuilder builder){
		this.httpComms = httpCops;
		this.asyncBuilder = builder;
	}
	/**
	 * Any protocol value other than exactly "http", null included, yields the HTTPS URL from the
	 * chosen builder.
	 */
	private String buildUrl(String API){
		URLBuilder builder = null;
		if(asyncBuilder.getURLBuilder() == null){
			builder = defaultURLBuilder;
		}else{
			builder = asyncBuilder.getURLBuilder();
		}
		if("http".equals(asyncBuilder.getHttpProtocal())){
			return builder.getURL(API);
		}else{
			return builder.getHttpsURL(API);
		}
	}

	/**
	 * request sends the given URL as is; only get and post run buildUrl first. httpMethod must be
	 * set before execution because doInBackground reads it on the worker thread, where API and
	 * param arrive as params[0] and params[1].
	 */
	@Override
	public void request(HttpMethod method,String API, Object param) {
		if(method == null){
			throw new UnsupportedOperationException("HttpMethod not declared");
		}
		httpMethod = method;
		if(asyncBuilder.isParallel()){
			executeOnExecutor(THREAD_POOL_EXECUTOR,API,param);
		}else{
			execute(API,param);
		}
	}

	@Override
	public void get(String API, List<NameValuePair> list) {
		API = buildUrl(API);
		request(HttpMethod.GET,API, list);
	}
	@Override
	public void get(String API, Parameterizable parameters) {
		API = buildUrl(API);
		request(HttpMethod.GET,API, parameters);
	}
	@Override
	public void post(String API, Object param) {
		API = buildUrl(API);
		request(HttpMethod.POST,API, param);
	}
	
	/**
	 * Pre-tasks run in the builder's order, and a TaskResultReceiver parameter receives each
	 * result under that pre-task's API before the request is read. Exceptions are returned,
	 * wrapped as URSException when needed, so onPostExecute can route them.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		long begin = System.currentTimeMillis();
		try {
			Object param = null;
			if (params.length > 1) {
				param = params[1];
			}

			for (PreTask pretask : asyncBuilder.getPretasks()) {
				Object tmpParam = pretask.execute();
				if(param instanceof TaskResultReceiver){
					TaskResultReceiver taskedParams = (TaskResultReceiver) param;
					taskedParams.applyTaskResult(pretask.getAPI(), tmpParam);
				}
			}
			Object result = httpComms.read(httpMethod,(String)params[0], param);
			if(result instanceof URSBaseResponse){
				((URSBaseResponse) result).setConfig(asyncBuilder.getURSAPIBuilder().getConfig());
			}
			return result;
		} catch (URSException e) {
			return e;
		} catch (Exception ex) {
			return URSException.from(ex);
		} finally {
			// Pads the call to the builder's minimum duration: with a 500 ms minimum and a 200 ms
			// request, the thread sleeps 300 ms before the result is delivered; an interrupt just
			// ends the wait early.
			long end = System.currentTimeMillis();
			//保证请求的最短耗时
			if((end-begin) < asyncBuilder.getMinInterval()){
				long s = asyncBuilder.getMinInterval()-(end-begin);
				try {
					Thread.sleep(s);
				} catch (InterruptedException e) {
					// 此处异常不做处理
				}
			}
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(asyncBuilder != null && asyncBuilder.getProgress()!=null){
			asyncBuilder.getProgress().onProgress();
		}
	}
	
	/**
	 * Progress is closed before the callback runs, with onDone(false) for a URSException and
	 * onDone(true) for anything else, a null result included.
	 */
	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof URSException) {
			if(asyncBuilder != null ){
				if(asyncBuilder.getProgress() != null){
					asyncBuilder.getProgress().onDone(false);
				}
				if(asyncBuilder.getCallback()!=null){
					asyncBuilder.getCallback().onError((URSException) result,asyncBuilder, asyncBuilder.getFrom(),asyncBuilder.getTag());
				}
			}
		}else{
			if(asyncBuilder != null ){
				if(asyncBuilder.getProgress() != null){
					asyncBuilder.getProgress().onDone(true);
				}
				if(asyncBuilder.getCallback()!=null){
					asyncBuilder.getCallback().onSuccess(result,asyncBuilder, asyncBuilder.getFrom(),asyncBuilder.getTag());
				}
			}
		}
	}
	
	/**
	 * A cancelled task still reaches the error callback through a URSException built here, so
	 * every request ends in one callback.
	 */
	@Override
	protected void onCancelled() {
		onPostExecute(new URSException(536870912,2015,"The request task is cancelled"));
	}
}
