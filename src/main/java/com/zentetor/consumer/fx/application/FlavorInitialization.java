package com.zentetor.consumer.fx.application;

import android.content.Context;

public class FlavorInitialization {

    /**
     * Hook for per-build-flavor setup, called last from FlirFxApplication.onCreate.
     */
    public static void flavorInitialization(Context context) {

        // Add flavor dependant initialization code, and only use the context object in you need to
    }

}
