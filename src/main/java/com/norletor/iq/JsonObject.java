package com.norletor.iq;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper around org.json's JSONObject. The wrapped object may be null, as in NULL. Then writes
 * are ignored and reads return JsonValue.NULL, null or an empty list.
 */
public class JsonObject {
    /**
     * Null JsonObject instance, for convenience.
     */
    public static final JsonObject NULL = new JsonObject(null);

    private final JSONObject mObj;

    /**
     * Construct from JSON object.
     *
     * @param obj
     *            the JSON object.
     */
    JsonObject(JSONObject obj) {
        this.mObj = obj;
    }

    /**
     * Blank constructor.
     */
    public JsonObject() {
        this(new JSONObject());
    }

    /**
     * Parse JSON object from input stream.
     *
     * @param inputStream
     *            the input stream.
     *
     * @return the parsed JSON object.
     *
     * @throws IOException
     *             if reading fails.
     *
     * @throws JSONException
     *             if parsing fails.
     */
    public static JsonObject parse(InputStream inputStream) throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        // The reader closes the stream. Line endings become '\n', plus one trailing newline. This
        // only changes whitespace between JSON tokens.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            for (String line; (line = br.readLine()) != null;) {
                sb.append(line).append('\n');
            }
        }
        return parse(sb.toString());
    }

    /**
     * Parse JSON object from string.
     *
     * @param str
     *            the string.
     *
     * @return the parsed JSON object.
     *
     * @throws IOException
     *             if reading fails.
     *
     * @throws JSONException
     *             if parsing fails.
     */
    public static JsonObject parse(String str) throws IOException, JSONException {
        return new JsonObject(new JSONObject(str));
    }

    /**
     * Set property value.
     *
     * @param name
     *            the property name.
     *
     * @param value
     *            the property value.
     *
     * @return this object instance, convenient for fluent change.
     */
    public JsonObject put(String name, JsonValue value) {
        // Does nothing on a null-backed object. A JSONException from put is swallowed, and the
        // property is left unchanged.
        if (mObj != null) {
            try {
                mObj.put(name, value.jo());
            } catch (JSONException e) {
                // Ignore
            }
        }
        return this;
    }

    /**
     * Remove a property value.
     *
     * @param name
     *            the property name.
     *
     * @return this object instance, convenient for fluent change.
     */
    public JsonObject remove(String name) {
        if (mObj != null) {
            mObj.remove(name);
        }
        return this;
    }

    /**
     * Test if is null.
     *
     * @return the test result.
     */
    public boolean isNull() {
        return mObj == null;
    }

    /**
     * Resolve path to a value.
     * <p>
     * Abstracts the steps needed to resolve paths consisting of object and object names delimited by periods ('.').
     * </p>
     *
     * @param obj
     *            the JSON object to resolve from.
     *
     * @param path
     *            the path that specifies which value is returned from the JSON object.
     *
     * @return the resolved value.
     */
    static JsonValue vv(JSONObject obj, String path) {
        // Null?
        if (obj == null) {
            return JsonValue.NULL;
        }
        // Traverse?
        for (int p = path.indexOf('.', 0); p >= 0; p = path.indexOf('.', 0)) {
            String t = path.substring(0, p);
            path = path.substring(p + 1);
            obj = obj.optJSONObject(t);
            if (obj == null) {
                return JsonValue.NULL;
            }
        }
        // Resolve last
        Object value = obj.opt(path);
        return new JsonValue(value);
    }

    /**
     * Resolve path to a value.
     *
     * @param obj
     *            the JSON object to resolve from.
     *
     * @param path
     *            the path that specifies which value is returned from the JSON object.
     *
     * @return the resolved value, null if no such value exists.
     */
    static JsonValue nvv(JSONObject obj, String path) {
        // Null?
        if (obj == null) {
            return null;
        }
        // Traverse?
        for (int p = path.indexOf('.', 0); p >= 0; p = path.indexOf('.', 0)) {
            String t = path.substring(0, p);
            path = path.substring(p + 1);
            obj = obj.optJSONObject(t);
            if (obj == null) {
                return null;
            }
        }
        // Resolve last
        Object value = obj.opt(path);
        // Unlike vv, a missing final key returns null, so callers can tell an absent property from
        // a present one.
        if (value == null) {
            return null;
        }
        return new JsonValue(value);
    }

    /**
     * Get value by path.
     *
     * @param path
     *            the property path to return the value of.
     *
     * @return the value.
     */
    public JsonValue v(String path) {
        return vv(mObj, path);
    }


    /**
     * Find value by path.
     *
     * @param path
     *            the property path to return the value of.
     *
     * @return the value if it was found, null if no such value exists.
     */
    public JsonValue nv(String path) {
        return nvv(mObj, path);
    }

    /**
     * List available properties.
     *
     * @return the list of properties.
     */
    public List<String> props() {
        if (mObj == null) {
            return Collections.emptyList();
        }
        // A snapshot copy in the underlying key order. Later changes to the object do not show up
        // in the returned list.
        List<String> list = new ArrayList<>();
        Iterator<String> iter = mObj.keys();
        iter.forEachRemaining(list::add);
        return Collections.unmodifiableList(list);
    }


}
