/*
 * Null-tolerant object helpers: string conversion, equality, ordering with nulls, and conversion
 * between primitive arrays and wrapper arrays. equalsSafe is what ListUtil.equalsList uses to
 * compare elements.
 */
package im.yixin.common.util;

public class ObjectUtil {
    private ObjectUtil() {
        throw new AssertionError();
    }

    /**
     * Null becomes "", so the result can be concatenated or compared without a null check.
     */
    public static String toStringSafe(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof String) {
            return (String)obj;
        }
        return obj.toString();
    }

    public static boolean equalsSafe(Object obj1, Object obj2) {
        // Two nulls are equal, and a single null never equals a non-null value.
        return (obj1 == obj2) || ((obj1 != null) ? obj1.equals(obj2) : obj2 == null);
    }

    /**
     * src and every element must be non-null, because unboxing a null element throws
     * NullPointerException.
     */
    public static int[] toIntArray(Integer[] src) {
        int[] target = new int[src.length];
        for (int index = 0; index < src.length; ++index) {
            target[index] = src[index].intValue();
        }
        return target;
    }

    public static long[] toLongArray(Long[] src) {
        long[] target = new long[src.length];
        for (int index = 0; index < src.length; ++index) {
            target[index] = src[index].longValue();
        }
        return target;
    }

    public static Integer[] toIntegerArray(int[] src) {
        Integer[] target = new Integer[src.length];
        for (int index = 0; index < src.length; ++index) {
            target[index] = Integer.valueOf(src[index]);
        }
        return target;
    }

    public static Long[] toLongWrapperArray(long[] src) {
        Long[] target = new Long[src.length];
        for (int index = 0; index < src.length; ++index) {
            target[index] = Long.valueOf(src[index]);
        }
        return target;
    }

    /**
     * Null sorts before any value. A non-null obj1 must implement Comparable, otherwise the cast
     * throws ClassCastException.
     */
    public static <V> int compareNullable(V obj1, V obj2) {
        if (obj1 == null) {
            return (obj2 == null) ? 0 : -1;
        }
        if (obj2 == null) {
            return 1;
        }
        return ((Comparable)((Object)obj1)).compareTo(obj2);
    }
}
