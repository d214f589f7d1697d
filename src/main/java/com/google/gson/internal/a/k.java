/*
 * Wraps a delegate for a declared type. Reads go straight to the delegate. Writes may switch to an
 * adapter that the gson field's a() returns for the value's runtime class. If that adapter is an
 * h.a_2 and the delegate is not, the delegate is kept.
 */
package com.google.gson.internal.a;

import com.google.gson.m;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class k<T> extends m<T> {
    private final com.google.gson.d a;
    private final m<T> b;
    private final Type c;

    k(com.google.gson.d gson, m<T> delegate, Type type) {
        this.a = gson;
        this.b = delegate;
        this.c = type;
    }

    @Override // com.google.gson.m
    public T b(com.google.gson.stream.a_2 reader) {
        return this.b.b(reader);
    }

    @Override // com.google.gson.m
    public void a(com.google.gson.stream.b_2 writer, T value) throws IOException {
        m<T> adapter = this.b;
        Type runtimeType = a(this.c, value);
        if (runtimeType != this.c) {
            // This runs only when the runtime type differs from the declared one, for example a
            // declared Object holding a String.
            adapter = (m<T>) this.a.a(com.google.gson.a.a_2.a(runtimeType));
            if ((adapter instanceof h.a_2) && !(this.b instanceof h.a_2)) {
                adapter = this.b;
            }
        }
        adapter.a(writer, value);
    }

    private Type a(Type type, Object obj) {
        // A null value keeps the declared type, so it is written by the delegate.
        if (obj == null) {
            return type;
        }
        // Object, a type variable or any plain Class is replaced by the value's class, so a
        // declared Number holding an Integer resolves to Integer.class. Parameterized and other
        // generic types are kept as declared.
        if (type == Object.class || (type instanceof TypeVariable) || (type instanceof Class)) {
            type = obj.getClass();
        }
        return type;
    }
}
