/*
 * Converts objects to and from JSON with Gson, except that an org.json JSONObject is serialised
 * through its own toString. Any exception from either direction is rethrown as ParseException
 * carrying only the original message.
 */
package com.norletor.wmb.messagingbus.util;

import com.google.gson.Gson;
import com.norletor.wmb.messagingbus.exceptions.ParseException;

import org.json.JSONObject;

public class JsonUtility {

    private JsonUtility() {
    }

    public static String serialize(Object object) {

        Gson gson = new Gson();
        String json;

        try {
            // A JSONObject serialises itself through toString; anything else goes through GSON.
            if (object instanceof JSONObject) {
                return ((JSONObject) object).toString();
            } else {
                json = gson.toJson(object);
            }
        } catch (Exception ex) {
            throw (new ParseException(ex.getMessage()));
        }

        return json;
    }

    /**
     * A new Gson is built on every call; the target type must be a plain class, as no generic type
     * information is passed.
     */
    public static <T> T deserialize(String json, Class<T> modelClass) {

        Gson gson = new Gson();
        T object;

        try {
            object = gson.fromJson(json, modelClass);
        } catch (Exception ex) {
            throw (new ParseException(ex.getMessage()));
        }

        return object;
    }
}
