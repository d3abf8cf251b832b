/*
 * Linear membership tests for object and int arrays, returning false for a null array and, in the
 * object version, a null value.
 */
package ray.toolkit.pocketx.util;

import android.annotation.SuppressLint;

@SuppressLint("InlinedApi")
public class ArrayUtils {

	/**
	 * 数据对象是否存在于指定数组中
	 */
	public static <T> boolean contains(T value, T[] values) {
		if (values == null) {
			return false;
		} else if (value == null) {
			return false;
		}
		for (T itemValue : values) {
			// Calling equals on the non-null value lets the array contain null elements without
			// failing.
			if (value.equals(itemValue)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 数据对象是否存在于指定数组中
	 */
	public static boolean contains(int value, int[] values) {
		if (values == null) {
			return false;
		}
		for (int itemValue : values) {
			if (itemValue == value) {
				return true;
			}
		}
		return false;
	}
}
