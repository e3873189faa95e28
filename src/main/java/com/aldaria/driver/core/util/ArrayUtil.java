package com.aldaria.driver.core.util;

public class ArrayUtil {
    public static boolean isEmpty(Object[] array){
        return array == null || array.length == 0;
    }
    
    /**
     * @param <T>
     * @param a array
     * @param b array
     * @return the generic array with a and b sizes
     */
    public static <T> T[] concat(T[] a, T[] b) {
        final int alen = a.length;
        final int blen = b.length;
        // When one side is empty, the other array is returned itself, not copied.
        if (alen == 0) {
            return b;
        }
        if (blen == 0) {
            return a;
        }
        // Result takes a's component type, so b's elements must fit it. For example, String[] plus
        // Object[] holding non-strings throws ArrayStoreException.
        @SuppressWarnings("unchecked")
        final T[] result = (T[]) java.lang.reflect.Array.
                               newInstance(a.getClass().getComponentType(),
                                                        alen + blen);
        System.arraycopy(a, 0, result, 0,    alen);
        System.arraycopy(b, 0, result, alen, blen);
        return result;
    }
}
