/*
 * Reads values by reflection. One method reads an int system property through
 * android.os.SystemProperties.getInt, which is not public API. The other reads a public static
 * field from a class named by a string. Both fall back to the caller's default when the lookup
 * fails.
 */
package com.netease.util;

import android.util.Log;

import java.lang.reflect.Method;

public class Reflection {

	public static int getSystemPropertiesInt(String _prop, int _defaultValue) {
		int value = _defaultValue;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			// 请注意getInt是我们用来接收返回值的方法
			Method get = c.getDeclaredMethod("getInt", String.class, int.class);
			if (get != null) {
				// The null target works because getInt is static; the default is passed on so that
				// a property that is not set also yields it.
				value = (Integer) (get.invoke(null, _prop, _defaultValue));
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return value;
	}

	public static <T> T getClassField(String _classFull, String _varName,
			T _default) {
		T value = _default;

		Log.v("[Reflection:getClassField]", "get " + _varName);

		try {
			//调用获取类的操作
			Class<?> c = Class.forName(_classFull);
			//没有就会抛出异常进入catch流程
			value = (T) c.getField(_varName).get(null);
		} catch (NoSuchFieldException e) {
			Log.v("[Reflection:getClassField]", "No Field<" + _varName
					+ "> In Class<" + _classFull + ">");
			// A missing field gives back the default, and only a log line is written.
			value = _default;
		} catch (Throwable e) {
			// A missing class or an inaccessible field also leaves the default in place, with a
			// printed stack trace.
			e.printStackTrace();
		}
		Log.v("[Reflection:getClassField]", "value " + value);

		return value;
	}


}
