/*
 * Expands an array value into repeated request parameters named key plus "[]", one per element,
 * using each element's toString. A null array yields a single pair with an empty value. canHandle
 * accepts any array class, so primitive and object arrays both go through reflection here.
 */
package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.NameValuePairFactory;
import com.netease.urs.android.http.utils.parameter.ParameterHandler;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

public class ArrayParameterHandler implements ParameterHandler {
	/* (non-Javadoc)
	 * @see com.netease.urs.android.http.utils.parameter.ParameterHandler#handle(java.lang.reflect.Field, java.lang.String, java.lang.Object, java.util.List)
	 */
	@Override
	public void handle(Field field, String key, Object value, List<NameValuePair> params) {
		if (value == null) {
			params.add(NameValuePairFactory.getInstance().create(key + "[]", ""));
			return;
		}
		// Array.getLength and Array.get also work on primitive arrays and box each element; e.g.
		// key "ids" with int[]{1,2} gives ids[]=1 then ids[]=2.
		int size = Array.getLength(value);
		for (int i = 0; i < size; ++i)
			params.add(NameValuePairFactory.getInstance().create(key + "[]", Array.get(value, i).toString()));
	}

	/* (non-Javadoc)
	 * @see com.netease.urs.android.http.utils.parameter.ParameterHandler#canHandle(java.lang.reflect.Field, java.lang.Class)
	 */
	@Override
	public boolean canHandle(Field field, Class<?> clz) {
		if (clz.isArray())
			return true;
		return false;
	}

}
