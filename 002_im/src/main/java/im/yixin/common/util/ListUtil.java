/*
 * Null-tolerant helpers for java.util.List: sizing, adding without duplicates, joining strings,
 * comparing element by element, removing duplicates and reversing. Most methods treat a null list
 * as empty and return 0, false, "" or null instead of throwing. The methods that change a list do
 * so in place and report how many elements they added or removed, while reversed builds a new
 * list. Element equality comes from equals, or from ObjectUtil.equalsSafe in equalsList.
 */
package im.yixin.common.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {
    public static final String SEPARATOR = ",";

    /**
     * Throwing here blocks instances even when the constructor is reached through reflection.
     */
    private ListUtil() {
        throw new AssertionError();
    }

    public static <V> int size(List<V> list) {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public static String sizeAsString(List list) {
        return String.valueOf(isEmpty(list) ? 0 : list.size());
    }

    public  static <V> boolean isEmpty(List<V> list) {
    	return list == null || list.size() == 0;
    }

    /**
     * The membership test runs against the growing list, so duplicates inside items are added
     * once: list [a] with items [a,b,b] gains only b and returns 1.
     */
    public static <V> int addAllAbsent(List<V> list, List<V> items) {
        if (list == null || isEmpty(items)) {
            return 0;
        }
        int size = list.size();
        for (V item : items) {
            if (!list.contains(item)) {
                list.add(item);
            }
        }
        return list.size() - size;
    }

    public static <V> boolean addIfAbsent(List<V> list, V items) {
        if (list == null || list.contains(items)) {
            return false;
        }
        return list.add(items);
    }

    public static <V> boolean addIfNotNull(List<V> list, V items){
        if(list==null || items==null){
            return false;
        }
        return list.add(items);
    }


    /**
     * A null list yields "" instead of reaching TextUtils.join.
     */
    public static String join(List<String> list, String separator) {
        if (list == null) {
            return "";
        }
        return TextUtils.join(separator, list);
    }

    public static String join(List<String> list, char separator) {
        return join(list, new String(new char[]{separator}));
    }

    public static String joinWithComma(List<String> list) {
        return join(list, SEPARATOR);
    }

    /**
     * Lists are equal only when they have the same size and equal elements in the same order, and
     * null elements compare through equalsSafe.
     */
    public static <V> boolean equalsList(ArrayList<V> orig, ArrayList<V> other) {
        if (orig == null) {
            return other == null;
        }
        if (other == null) {
            return false;
        }
        if (orig.size() != other.size()) {
            return false;
        }
        for (int index = 0; index < orig.size(); ++index) {
            if (!ObjectUtil.equalsSafe(orig.get(index), other.get(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @brief 去除重复元素
     * @return 剔除的重复元素个数
     **/
    public static <V> int removeDuplicates(List<V> list) {
        // Keeps the first occurrence of each value and runs in quadratic time.
        if (isEmpty(list)) return 0;
        int orig = list.size();
        for (int i = 0, n = list.size() ; i < n ; ++i) {
            for (int j = i + 1 ; j < n ; ++j) {
                V vi = list.get(i);
                V vj = list.get(j);
                // vi.equals is called on the earlier element, so a null at position i throws
                // NullPointerException.
                if (vi.equals(vj)) {
                    list.remove(j);
                    n = list.size();
                    // After a removal the later elements shift left, so j steps back to check the
                    // element that moved into its slot. For [a,b,a,a], index 2 is removed, j
                    // returns to 2, and the next a is removed too, giving [a,b] and a return of 2.
                    --j;
                }
            }
        }
        return orig - list.size();
    }

    public static <V> V floorElement(List<V> list, V key) {
        if (list == null) {
            return null;
        }
        return (V) ArrayNeighbors.next(list.toArray(), key, true);
    }

    public static <V> V ceilingElement(List<V> list, V key) {
        if (list == null) {
            return null;
        }
        return (V) ArrayNeighbors.previous(list.toArray(), key, true);
    }

    /**
     * 将元数据倒序
     * */
    public static <V> List<V> reversed(List<V> olds){
        // A null or empty input is returned as the same instance, while any other input gets a new
        // list.
        if(isEmpty(olds)){
            return olds;
        }
        List<V> news = new ArrayList<V>(olds.size());
        for(int i = olds.size()-1;i>=0;i--){
            news.add(olds.get(i));
        }
        return news;
    }
}
