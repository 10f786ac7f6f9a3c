/*
 * Declares the JNI entry points of the native tunnel client and loads the shared libraries that
 * implement them when the class is first used. Each call returns an int status that callers turn
 * into an OsnStatus by position, and each has a second "_duble" variant.
 */
package com.bralelor.api;

import android.util.Log;

/**
 * Description: Interface to call the native functions
 */

public class OsnCApiWrapper {
    public static final String TAG="OSNCApiWrapper";
    static {
        Log.i(TAG, "Loading native libraries OsnClientJNI and P2PClient ...");
        // Libraries load in this order, with the JNI bridge last. If any System.loadLibrary call
        // fails, it throws UnsatisfiedLinkError and the class cannot be initialised.
        System.loadLibrary("log");
        System.loadLibrary("P2PClient");
        System.loadLibrary("OsnClient");
        System.loadLibrary("OsnClientJNI");
        Log.i(TAG, "Load native libraries OsnClientJNI and OsnClient completed!");
    }
// init and close session
    public static native int startup(String crtDir);

    public static native int startup_duble(String crtDir);
    public static native String getAPIVersion();
    //shutdown
    public static native int shutdown();

    public static native int shutdown_duble();
    // create/destroy tunnel/
    public static native int createTunnel(String DeviceId, int serviceport,int port,OsnTunnelInfo tunnelInfo);
    public static native int createTunnel_duble(String DeviceId, int serviceport,int port, OsnTunnelInfo tunnelInfo);
    public static native int destroyTunnel(OsnTunnelInfo tunnelInfo);
    public static native int destroyTunnel_duble(OsnTunnelInfo tunnelInfo);


}
