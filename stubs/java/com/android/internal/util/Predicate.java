/*
 * Stand-in for a platform interface that Android's framework once held and SDK 35's android-all
 * no longer does; Fresco 1.2 refers to it while it initialises (see README, "Stand-ins").
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
