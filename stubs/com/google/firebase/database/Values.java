// Part of the stand-in for Firebase Realtime Database (firebase-database is not served here):
// turns what the app writes into the stored form (String, Boolean, Long, Double, or a sorted map of
// children; no empty nodes, no nulls) and reads it back as plain values or mapped objects (Gson
// stands in for Firebase's own object mapper).
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

final class Values {
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    /** Children sort as Firebase orders keys: integer keys first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asIndex(a);
        Integer ib = asIndex(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    private Values() {
    }

    /** The stored form of a written value; null means the node is deleted. */
    static Object toStored(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        // Enums are stored by toString(), which differs from Firebase's name()-based mapping when
        // toString() is overridden, and Firebase rejects Character values with DatabaseException
        // instead of storing them as strings.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return now;
            }
            SortedMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = toStored(entry.getValue(), now);
                if (child != null) {
                    // Any key becomes a string through String.valueOf, whereas Firebase throws
                    // DatabaseException for maps whose keys are not strings.
                    children.put(String.valueOf(entry.getKey()), child);
                }
            }
            return children.isEmpty() ? null : Collections.unmodifiableSortedMap(children);
        }
        if (value instanceof Collection) {
            return toStored(indexMap(new ArrayList<>((Collection<?>) value)), now);
        }
        // Arrays are stored like lists here, while Firebase throws DatabaseException and asks for
        // a List instead.
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return toStored(indexMap(list), now);
        }
        // Gson maps fields, private ones included, and ignores getters and Firebase annotations
        // such as @PropertyName and @Exclude, unlike Firebase's mapper, which uses public getters
        // and public fields.
        return toStored(fromJson(GSON.toJsonTree(value)), now);
    }

    /** The plain form that DataSnapshot.getValue() hands out: HashMaps, and Lists for array-like nodes. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object stored) {
        if (!(stored instanceof Map)) {
            return stored;
        }
        Map<String, Object> children = (Map<String, Object>) stored;
        int maxIndex = -1;
        boolean arrayLike = true;
        for (String key : children.keySet()) {
            Integer index = asIndex(key);
            if (index == null || index < 0) {
                arrayLike = false;
                break;
            }
            maxIndex = Math.max(maxIndex, index);
        }
        if (arrayLike && maxIndex < 2 * children.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(maxIndex + 1, null));
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                list.set(Integer.parseInt(entry.getKey()), toPlain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            map.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static <T> T as(Object stored, Class<T> type) {
        if (stored == null) {
            return null;
        }
        Object plain = toPlain(stored);
        if (plain instanceof Number) {
            Number number = (Number) plain;
            if (type == Long.class || type == long.class) {
                return (T) Long.valueOf(number.longValue());
            }
            if (type == Integer.class || type == int.class) {
                // Values outside the int range wrap here through intValue(), while Firebase throws
                // DatabaseException for them.
                return (T) Integer.valueOf(number.intValue());
            }
            if (type == Double.class || type == double.class) {
                return (T) Double.valueOf(number.doubleValue());
            }
            if (type == Float.class || type == float.class) {
                return (T) Float.valueOf(number.floatValue());
            }
        }
        if (type == Boolean.class || type == boolean.class) {
            if (!(plain instanceof Boolean)) {
                throw new DatabaseException("Failed to convert value of type " + plain.getClass().getName() + " to boolean");
            }
            return (T) plain;
        }
        if (type == String.class && !(plain instanceof String)) {
            throw new DatabaseException("Failed to convert value of type " + plain.getClass().getName() + " to String");
        }
        if (type.isInstance(plain)) {
            return (T) plain;
        }
        return GSON.fromJson(GSON.toJsonTree(plain), type);
    }

    static <T> T as(Object stored, Type type) {
        if (stored == null) {
            return null;
        }
        return GSON.fromJson(GSON.toJsonTree(toPlain(stored)), type);
    }

    static Integer asIndex(String key) {
        if (key.isEmpty() || key.length() > 10 || (key.length() > 1 && key.charAt(0) == '0')) {
            return null;
        }
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object number(Number number) {
        if (number instanceof Double || number instanceof Float) {
            double d = number.doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) {
                return (long) d;
            }
            return d;
        }
        return number.longValue();
    }

    private static Map<String, Object> indexMap(List<?> list) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            map.put(Integer.toString(i), list.get(i));
        }
        return map;
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isString()) {
                return primitive.getAsString();
            }
            String text = primitive.getAsString();
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                return Double.parseDouble(text);
            }
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            List<Object> list = new ArrayList<>();
            for (JsonElement item : array) {
                list.add(fromJson(item));
            }
            return list;
        }
        JsonObject object = element.getAsJsonObject();
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), fromJson(entry.getValue()));
        }
        return map;
    }
}
