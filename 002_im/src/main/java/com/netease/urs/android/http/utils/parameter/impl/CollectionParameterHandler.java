/*
 * Expands a Collection value into one parameter per element under the key with "[]" appended,
 * taking each element's toString. A null collection yields one pair with an empty value. canHandle
 * matches any class assignable to Collection, so lists and sets both qualify.
 */
package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.NameValuePairFactory;
import com.netease.urs.android.http.utils.parameter.ParameterHandler;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

public class CollectionParameterHandler implements ParameterHandler {

	/* (non-Javadoc)
	 * @see com.netease.urs.android.http.utils.parameter.ParameterHandler#handle(java.lang.reflect.Field, java.lang.String, java.lang.Object, java.util.List)
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void handle(Field field, String key, Object value, List<NameValuePair> params) {
		if (value == null) {
			params.add(NameValuePairFactory.getInstance().create(key + "[]", ""));
			return;
		}
		// Pairs follow the iterator's order; e.g. a List of "a","b" under key "tags" gives
		// tags[]=a then tags[]=b.
		for (Object item : (Collection) value)
			params.add(NameValuePairFactory.getInstance().create(key + "[]", item.toString()));
	}

	/* (non-Javadoc)
	 * @see com.netease.urs.android.http.utils.parameter.ParameterHandler#canHandle(java.lang.reflect.Field, java.lang.Class)
	 */
	@Override
	public boolean canHandle(Field field, Class<?> clz) {
		if (Collection.class.isAssignableFrom(clz))
			return true;
		return false;
	}

}
