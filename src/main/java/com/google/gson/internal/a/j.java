/*
 * Converts java.sql.Time values to and from strings in the 12-hour "hh:mm:ss a" pattern. The
 * factory in field a hands out a new j only for Time. Reading turns a NULL token into null and
 * otherwise parses the text from h(). Writing passes either the formatted text or null to b().
 */
package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.m;
import com.google.gson.n;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class j extends m {
    /**
     * Compares the token's a() to Time.class by identity, so any other type, subclasses included,
     * gets null.
     */
    public static final n a = new n() {
        @Override // com.google.gson.n
        public <T> m<T> a(com.google.gson.d gson, com.google.gson.a.a_2<T> typeToken) {
            return typeToken.a() == Time.class ? (m<T>) new j() : null;
        }
    };
    /**
     * This one SimpleDateFormat is shared by both synchronized methods below; the locking is
     * needed because SimpleDateFormat keeps mutable state and is not thread-safe.
     */
    private final DateFormat b = new SimpleDateFormat("hh:mm:ss a");

    @Override // com.google.gson.m
    public void a(com.google.gson.stream.b_2 writer, Object value) throws IOException {
        a(writer, (Time) value);
    }

    @Override // com.google.gson.m
    public Object b(com.google.gson.stream.a_2 reader) {
        return a(reader);
    }

    public synchronized Time a(com.google.gson.stream.a_2 reader) {
        Time time;
        if (reader.f() == JsonToken.NULL) {
            reader.j();
            time = null;
        } else {
            try {
                // For example, "02:30:00 PM" parses to a Date at 14:30, and its millisecond value
                // becomes the Time. Text that doesn't fit the pattern raises ParseException, which
                // is rethrown as JsonSyntaxException.
                time = new Time(this.b.parse(reader.h()).getTime());
            } catch (ParseException e) {
                throw new JsonSyntaxException(e);
            }
        }
        return time;
    }

    public synchronized void a(com.google.gson.stream.b_2 writer, Time time) throws IOException {
        // For example, 14:30 is written as "02:30:00 PM".
        writer.b(time == null ? null : this.b.format((Date) time));
    }
}
