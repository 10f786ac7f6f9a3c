/*
 * Supplies device, network and time details as strings. Static methods read Build fields, network
 * interfaces and the clock directly, while the instance methods need the Context stored by
 * initialize, so initialize must run before getInstance returns anything but null. getIPv4Address
 * and getConnectionType return null when nothing matching is found.
 */
package com.dalrenix.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Singleton class that provides the PPEvent manager some device and installation info
 *
 */
class DeviceInfoManager {

    public static final String PLATFORM_ANDROID = "Android";

    private static DeviceInfoManager mInstance;

    private final Context mContext;

    /**
     * Formats the current time in the device's default time zone, ending with the numeric offset
     * such as +0200.
     */
    private static final SimpleDateFormat mWithTZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Same pattern as mWithTZ but fixed to UTC by the static block, so its output always ends in
     * +0000.
     */
    private static final SimpleDateFormat mUtcTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    static {
        mUtcTime.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private DeviceInfoManager(final Context context) {
        mContext = context;
    }

    public static DeviceInfoManager getInstance() {
        return mInstance;
    }

    public static void initialize(final Context context) {
        if (mInstance == null) {
            // Double-checked creation; the lock is the NetworkManager class object, the same
            // monitor the other managers use in their own initialize.
            synchronized (NetworkManager.class) {
                if (mInstance == null) {
                    mInstance = new DeviceInfoManager(context);
                }
            }
        }
    }

    /**
     * Current time in UTC; the string still ends with an offset, always +0000.
     */
    public static String getDateAndTimeWithoutTZ() {
        return mUtcTime.format(new Date());
    }

    public static String getDateAndTimeWithTZ() {
        return mWithTZ.format(new Date());
    }

    public static String getDeviceType() {
        return android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Gets the first non-loopback IPv4 address found on the device's network interfaces.
     */
    public static String getIPv4Address() {

        Enumeration<NetworkInterface> en = null;
        try {
            // A SocketException while listing interfaces makes the method return null.
            en = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            return null;
        }
        for (NetworkInterface intf : Collections.list(en)) {
            for (InetAddress ip : Collections.list(intf.getInetAddresses())) {
                if (!ip.isLoopbackAddress()) {
                    // Upper-casing only changes hex IPv6 text, and those strings fail the IPv4
                    // check and are skipped, so the result is the first IPv4 address of the first
                    // interface that has one, or null if none exists.
                    final String temp = ip.getHostAddress().toUpperCase();
                    if (InetAddressUtils.isIPv4Address(temp)) {
                        return temp;
                    }
                }
            }
        }

        return null;
    }
    public String getCarrier() {
        return ((TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public String getMacAddress() {
        WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        return info.getMacAddress();
    }

    public String getLocale() {
        // Locale string of the app's current configuration, for example en_US.
        return mContext.getResources().getConfiguration().locale.toString();
    }

    public String getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Wi-Fi is checked before mobile, so when both report CONNECTED the result is wifi; mobile
        // alone yields GSM, and null means neither network is connected or reported.
        final int[] networkTypes = { ConnectivityManager.TYPE_WIFI,
                                     ConnectivityManager.TYPE_MOBILE };

        for (int networkType : networkTypes) {
            NetworkInfo info = cm.getNetworkInfo(networkType);
            if ((info != null) && (info.getState() == NetworkInfo.State.CONNECTED)) {
                if (networkType == ConnectivityManager.TYPE_MOBILE){
                  return "GSM";
                }
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    return "wifi";
                }
            }
        }

        return null;
    }

    public static String getPlatform() {
        return PLATFORM_ANDROID;
    }

}
