/*
 * Factory that produces a new instance of T on each construct call.
 */
package com.google.ppsdk_gson.internal;

public interface ObjectConstructor<T> {
    T construct();
}
