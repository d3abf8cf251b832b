/*
 * Picks the response parser: the builder's own reader when it has one, otherwise a new
 * DefaultResponseReader per call, without looking at the response.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.ResponseReaderPicker;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.reader.DefaultResponseReader;
import com.netease.urs.android.http.HttpResponse;

public class URSRespReaderPicker implements ResponseReaderPicker {
	@Override
	public ResponseReader pick(URSHttp.HttpCommsBuilder builder,HttpResponse response) {
		if(builder.getReader() == null){
			return new DefaultResponseReader();
		}
		return builder.getReader();
	}
}
