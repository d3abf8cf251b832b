/*
 * Reads optional positional task arguments. Each getter returns the default when the array is
 * null, too short, or the slot is null; the typed getters also return it when the slot holds
 * another type. getIntArrayArg additionally falls back when the int array is empty.
 */
package im.yixin.common.task;

/**
 * Task参数工具类
 */
public final class ArgUtils {

    public static final Object getArg(Object[] args, int index, Object defValue) {
        // Example: getArg(new Object[]{"a"}, 1, "x") returns "x", because length 1 is not greater
        // than index 1.
        if (args == null || args.length <= index || args[index] == null) {
            return defValue;
        }
        return args[index];
    }

    public static final String getStringArg(Object[] args, int index, String defValue) {
        if (args == null || args.length <= index || args[index] == null || !(args[index] instanceof String)) {
            return defValue;
        }
        return (String) args[index];
    }

    public static final boolean getBooleanArg(Object[] args, int index, boolean defValue) {
        if (args == null || args.length <= index || args[index] == null || !(args[index] instanceof Boolean)) {
            return defValue;
        }
        return ((Boolean) args[index]).booleanValue();
    }

    public static final int [] getIntArrayArg(Object[] args, int index, int [] defValue) {
        if (args == null || args.length <= index || args[index] == null || !(args[index] instanceof int[])) {
            return defValue;
        }
        int[] result = (int[]) args[index];
        // Only an empty array counts as absent.
        return result.length > 0 ? result : defValue;
    }

}
