package com.norletor.iq;

import org.json.JSONObject;

/**
 * A value read from or written to a JsonObject, held as org.json holds it.
 */
public class JsonValue {
    public static final JsonValue NULL = new JsonValue(JSONObject.NULL);

    private final Object value;

    public JsonValue(Object value) {
        this.value = value;
    }

    /** The value as org.json takes it. */
    public Object jo() {
        return value;
    }
}
