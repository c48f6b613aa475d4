/*
 * Gson adapter that writes a Calendar as a bare JSON number of epoch milliseconds and reads one
 * back, passing JSON null through as null in both directions.
 */
package com.norletor.wmb.messagingbus.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Calendar;

/**
 * Writes a Calendar as its epoch milliseconds and reads it back.
 */
public class CalendarTypeAdapter extends TypeAdapter<Calendar> {
    @Override
    public void write(JsonWriter out, Calendar value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.getTimeInMillis());
        }
    }

    @Override
    public Calendar read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // The time zone is not written, so a read Calendar takes the default zone and locale of
        // the reading device.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(in.nextLong());
        return calendar;
    }
}
