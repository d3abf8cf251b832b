package im.yixin.common.util;

/**
 * Finds the neighbour of an element in an array by its first equal match, optionally wrapping
 * around at the ends.
 */
public class ArrayNeighbors {

    /**
     * Holds static methods only; the constructor throws, so no instance is ever created.
     */
    private ArrayNeighbors() {
        throw new AssertionError();
    }

    /**
     * Unlike the generic overload, an empty primitive array throws instead of returning
     * defaultValue. A null array fails at .length.
     */
    public static int previous(int[] durations, int currentDuration, int defaultValue, boolean circularEnabled) {
        if (durations.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        Integer[] obj = ObjectUtil.toIntegerArray(durations);
        Integer defObj = defaultValue;
        Integer curObj = currentDuration;
        Integer res = previous(obj, curObj, defObj, circularEnabled);
        // res is never null because both the elements and the default come from primitives, so
        // unboxing cannot fail.
        return res;
    }

    public static long previous(long[] durations, long currentDuration, long defaultValue, boolean circularEnabled) {
        if (durations.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        Long[] obj = ObjectUtil.toLongWrapperArray(durations);
        Long defObj = defaultValue;
        Long curObj = currentDuration;
        Long res = previous(obj, curObj, defObj, circularEnabled);
        return res;
    }

    /**
     * Return the previous element of a specific array related to the current one. If current element is not included in array,
     * or is the first one while circular lookup is disabled, default value will be returned.
     *
     * @param array           The source array.
     * @param currentElement  The current element.
     * @param defaultValue    The default value.
     * @param circularEnabled Whether the first element wraps around to the last one.
     * @param <V>             Type of array's elements.
     * @return The previous element.
     */
    public static <V> V previous(V[] array, V currentElement, V defaultValue, boolean circularEnabled) {
        V previous;
        if (isNullOrEmpty(array)) {
            previous = defaultValue;
        } else {
            int currentIndex = -1;
            for (int i = 0; i < array.length; i++) {
                // Only the first equal element counts. For example, previous([5,7,5], 5) sees
                // index 0 and gives the default, or 5 with wraparound.
                if (ObjectUtil.equalsSafe(currentElement, array[i])) {
                    currentIndex = i;
                    break;
                }
            }

            if (currentIndex == -1) {
                previous = defaultValue;
            } else if (currentIndex == 0) {
                // For example, with [10,20,30] and current 10, wraparound gives 30; without it the
                // result is defaultValue.
                previous = circularEnabled ? array[array.length - 1] : defaultValue;
            } else {
                previous = array[currentIndex - 1];
            }
        }

        return previous;
    }

    /**
     * Without a default the result is null when the element is missing or sits at the start with
     * wraparound off.
     */
    public static <V> V previous(V[] array, V currentElement, boolean circularEnabled) {
        return previous(array, currentElement, null, circularEnabled);
    }

    public static <V> boolean isNullOrEmpty(V[] array) {
        return null == array || array.length == 0;
    }

    /**
     * The same empty-array rule applies as in previous(int[]...).
     */
    public static int next(int[] durations, int currentDuration, int defaultValue, boolean circularEnabled) {
        if (durations.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        Integer[] obj = ObjectUtil.toIntegerArray(durations);
        Integer defObj = defaultValue;
        Integer curObj = currentDuration;
        Integer res = next(obj, curObj, defObj, circularEnabled);
        return res;
    }

    public static long next(long[] durations, long currentDuration, long defaultValue, boolean circularEnabled) {
        if (durations.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        Long[] obj = ObjectUtil.toLongWrapperArray(durations);
        Long defObj = defaultValue;
        Long curObj = currentDuration;
        Long res = next(obj, curObj, defObj, circularEnabled);
        return res;
    }

    /**
     * Return the next element of a specific array related to the current one. If current element is not included in array,
     * or is the last one while circular lookup is disabled, default value will be returned.
     *
     * @param array           The source array.
     * @param currentElement  The current element.
     * @param defaultValue    The default value.
     * @param circularEnabled Whether the last element wraps around to the first one.
     * @param <V>             Type of array's elements.
     * @return The next element.
     */
    public static <V> V next(V[] array, V currentElement, V defaultValue, boolean circularEnabled) {
        V next;
        if (isNullOrEmpty(array)) {
            next = defaultValue;
        } else {
            int currentIndex = -1;
            for (int i = 0; i < array.length; i++) {
                if (ObjectUtil.equalsSafe(currentElement, array[i])) {
                    currentIndex = i;
                    break;
                }
            }

            if (currentIndex == -1) {
                next = defaultValue;
            } else if (currentIndex == array.length - 1) {
                // For example, with [10,20,30] and current 30, wraparound gives 10; without it the
                // result is defaultValue.
                next = circularEnabled ? array[0] : defaultValue;
            } else {
                next = array[currentIndex + 1];
            }
        }

        return next;
    }

    public static <V> V next(V[] array, V currentElement, boolean circularEnabled) {
        return next(array, currentElement, null, circularEnabled);
    }
}
