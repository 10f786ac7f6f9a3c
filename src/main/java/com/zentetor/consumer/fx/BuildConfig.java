package com.zentetor.consumer.fx;

/**
 * Build constants. BUILD_TYPE is the Maven build's: "release", so crash reporting is set up at
 * start.
 */
public final class BuildConfig {

    public static final String BUILD_TYPE = "release";
}
