/*
 * Copies the values of a map whose keys and values share a type into a plain list, or into a
 * synchronized Vector, and tests maps for emptiness.
 */
package com.aldaria.driver.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class MapUtil {

    private MapUtil(){}

    public static <T> List<T> safeToList(Map<T, T> map){
        // Vector synchronizes each access, unlike the ArrayList from toList.
        List<T> results = new Vector<>();
        copyValues(map, results);
        return results;
    }

    public static <T> List<T> toList(Map<T,T> map){
        List<T> results = new ArrayList<>();
        copyValues(map, results);
        return results;
    }

    public static <T> boolean isEmpty(Map<T, T> map) {
        // Null counts as empty.
        return map == null || map.size() == 0;
    }

    /**
     * Keys are ignored and map must be non-null; order follows the map's iteration.
     */
    private static <T> void copyValues(Map<T, T> map, List<T> results) {
        for(T type : map.values()){
            results.add(type);
        }
    }
}
