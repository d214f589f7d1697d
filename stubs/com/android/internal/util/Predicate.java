/*
 * Stand-in for the framework's hidden com.android.internal.util.Predicate, which Fresco 0.12.0
 * calls and which Android (and android-all 15) no longer ship: a test on one value.
 */
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
