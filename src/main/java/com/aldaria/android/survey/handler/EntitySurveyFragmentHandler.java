/*
 * Helpers for entity survey answers: they parse a JSON entity list with Gson, flatten nested
 * objects into dotted string keys, and derive a display text and an identifier from one flattened
 * item.
 */
package com.aldaria.android.survey.handler;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntitySurveyFragmentHandler {
    /**
     * Only LinkedTreeMap values, the type Gson produces for nested JSON objects read as Object,
     * are recursed into. The prefix passed down is the current key alone, so {a:{b:{c:1}}} yields
     * the key b.c. Other values go through String.valueOf, so a null becomes the text "null", and
     * a repeated flattened key overwrites the earlier entry.
     */
    public HashMap<String, String> flatten(Map<String, Object> map, String prefix) {
        HashMap<String, String> result = new HashMap<>();
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof LinkedTreeMap) {
                result.putAll(flatten((Map<String, Object>) value, key));
            } else {
                if (prefix != null) {
                    result.put(prefix + "." + key, String.valueOf(value));
                } else
                    result.put(key, String.valueOf(value));
            }
        }
        return result;
    }

    /**
     * Gson reads untyped numbers as Double, so an id of 5 later flattens to "5.0"; null or empty
     * input yields null.
     */
    public List<HashMap<String, Object>> getEntityMapping(String entityMapping) {
        Gson gson = new Gson();
        Type entityList = new TypeToken<List<HashMap<String, Object>>>() {
        }.getType();
        return gson.fromJson(entityMapping, entityList);
    }

    public String getEntityDescription(HashMap<String, String> item) {
        String result = item.get("description");
        String name = item.get("name");
        String akey = item.get("akey");
        // The fallback order is description, then name, then akey, then the first non-null value
        // in HashMap iteration order, which is unspecified; an empty or all-null item returns
        // null.
        if (result == null) {
            if (name != null) {
                result = name;
            } else if (akey != null) {
                result = akey;
            } else {
                // using first value that is not null
                for (String key : item.keySet()) {
                    if (item.get(key) != null) {
                        result = item.get(key);
                        break;
                    }
                }
            }
        }
        return result;
    }

    public String getEntityIdentifier(HashMap<String, String> item) {
        // Present fields are joined with dots in the order id, akey, name, description: id 7 with
        // name Box gives 7.Box, while a missing id keeps this marker, as in
        // ___invalid_identifier___.Box.
        String result = "___invalid_identifier___";
        String description = item.get("description");
        String name = item.get("name");
        String akey = item.get("akey");
        String id = item.get("id");
        if (id != null) {
            result = id;
        }
        if (akey != null) {
            result += "." + akey;
        }
        if (name != null) {
            result += "." + name;
        }
        if (description != null) {
            result += "." + description;
        }
        return result;
    }
}
