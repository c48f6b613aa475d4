/*
 * Converts setting values between a typed Java value and the string stored by a provider, with one
 * shared codec instance for each supported type. encode turns a value into text, decode parses
 * text back into a value, and prepare gives the object handed to an external settings writer. The
 * static put stores a value in ContentValues under the overload that matches its runtime type.
 */
package com.norletor.iq;

import android.content.ContentValues;

public abstract class HwSettingCodec<V> {
    public String encode(V value) {
        // Uses toString, so a null value throws NullPointerException.
        return value.toString();
    }

    public abstract V decode(String str);

    /**
     * Returns the value unchanged; none of the codecs here override it.
     */
    public Object prepare(V value) {
        return value;
    }

    public static final HwSettingCodec<String> STRING = new HwSettingCodec<String>() {
        public String decode(String value) {
            return value;
        }
    };

    public static final HwSettingCodec<Boolean> BOOLEAN = new HwSettingCodec<Boolean>() {
        public String encode(Boolean value) {
            // Null and false both encode to "0".
            return ((value != null) && (value.booleanValue())) ? "1" : "0";
        }

        public Boolean decode(String value) {
            // The word forms ignore case. Any other text is parsed as an integer, and a nonzero
            // result means true, so "5" gives true and "00" gives false. Unparsable text,
            // including null, gives false instead of throwing.
            if (("1".equals(value)) || ("true".equalsIgnoreCase(value)) || ("yes".equalsIgnoreCase(value))) {
                return Boolean.TRUE;
            } else if (("0".equals(value)) || ("false".equalsIgnoreCase(value)) || ("no".equalsIgnoreCase(value))) {
                return Boolean.FALSE;
            } else {
                try {
                    return Integer.valueOf(value).intValue() != 0;
                } catch (NumberFormatException e) {
                    return Boolean.FALSE;
                }
            }
        }
    };

    public static final HwSettingCodec<Integer> INTEGER = new HwSettingCodec<Integer>() {
        // The numeric codecs throw NumberFormatException on text that is not a number of their
        // type, so a bad stored value fails the whole decode.
        public Integer decode(String value) {
            return Integer.valueOf(value);
        }
    };

    public static final HwSettingCodec<Long> LONG = new HwSettingCodec<Long>() {
        public Long decode(String value) {
            return Long.valueOf(value);
        }
    };

    public static final HwSettingCodec<Float> FLOAT = new HwSettingCodec<Float>() {
        public Float decode(String value) {
            return Float.valueOf(value);
        }
    };

    public static final HwSettingCodec<Double> DOUBLE = new HwSettingCodec<Double>() {
        public Double decode(String value) {
            return Double.valueOf(value);
        }

    };

    /**
     * For a null value no instanceof test matches, so the final branch calls getClass on null and
     * throws NullPointerException. A type outside this list, such as Character, throws
     * IllegalArgumentException.
     */
    public static void put(ContentValues values, String key, Object value) {
        if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Short) {
            values.put(key, (Short) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Byte) {
            values.put(key, (Byte) value);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            throw new IllegalArgumentException("Not supported type: " + value.getClass());
        }
    }

    public V coerce(Object obj) {
        // The cast is unchecked, so a wrong type is not caught here and fails only where the
        // result is used as V.
        return (V) obj;
    }
}
