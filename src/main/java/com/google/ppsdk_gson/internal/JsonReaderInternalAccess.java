/*
 * Static hook that exposes an internal JsonReader operation across packages once INSTANCE has been
 * set.
 */
package com.google.ppsdk_gson.internal;

import com.google.ppsdk_gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
    /**
     * Stays null until some code assigns it; calls made before then fail.
     */
    public static JsonReaderInternalAccess INSTANCE;

    public abstract void promoteNameToValue(JsonReader jsonReader) throws IOException;
}
