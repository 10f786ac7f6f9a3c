/*
 * Switches the phone's Wi-Fi to a named network and back again, through the platform WifiManager.
 * connectToWifi remembers the network it leaves, registers and enables the target, then polls the
 * current SSID on the main thread. It calls back on connect or once the deadline passes.
 * reconnectToLastKnownWifi re-enables the remembered network, and cancelTasks stops any poll in
 * progress. The remembered network id and the one handler are static, so all callers share them.
 */
package com.zentetor.consumer.fx.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.zentetor.consumer.fx.application.FlirFxApplication;

/**
 * Moves the phone between wireless networks: onto the camera's own network (direct mode) and back
 * to the network it was on before.
 */
public class ConnectivityUtils {

    /**
     * Poll period for the connect check; with the 30 s timeout this allows about 60 checks.
     */
    private static final int CHECK_INTERVAL_MS = 500;
    private static final int CONNECT_TIMEOUT_MS = 30000;

    private static final Handler msHandler = new Handler(Looper.getMainLooper());
    /**
     * Network id to return to; -1 means none has been remembered.
     */
    private static int msLastNetworkId = -1;

    public interface OnConnectionListener {
        void onConnect();

        void onTimeout();
    }

    /**
     * The network the phone is on, without quotes; "" when there is none.
     */
    public static String getCurrentSSID() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        return ssid.replace("\"", "");
    }

    /**
     * Joins the network (open when password is null) and tells the listener once the phone is on
     * it, or when 30 seconds pass without that.
     */
    public static void connectToWifi(final String ssid, String password, final OnConnectionListener listener) {
        // Drops any earlier poll so a previous listener is not told about this attempt.
        cancelTasks();
        WifiManager wifiManager = getWifiManager();
        WifiInfo info = wifiManager.getConnectionInfo();
        // Only a network other than the target is remembered, so connecting twice to the camera
        // does not overwrite the way back.
        if (info != null && !ssid.equals(getCurrentSSID())) {
            msLastNetworkId = info.getNetworkId();
        }

        WifiConfiguration configuration = new WifiConfiguration();
        // WifiConfiguration expects SSID and key strings wrapped in double quotes; getCurrentSSID
        // strips them again for comparison.
        configuration.SSID = "\"" + ssid + "\"";
        if (password == null) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            configuration.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(configuration);
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();

        final long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
        msHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked before the deadline, so a connection seen on the last poll still counts
                // as a success.
                if (ssid.equals(getCurrentSSID())) {
                    listener.onConnect();
                } else if (System.currentTimeMillis() >= deadline) {
                    listener.onTimeout();
                } else {
                    // Reposts the same runnable, so cancelTasks removes it by clearing the
                    // handler.
                    msHandler.postDelayed(this, CHECK_INTERVAL_MS);
                }
            }
        });
    }

    public static void reconnectToLastKnownWifi() {
        if (msLastNetworkId != -1) {
            getWifiManager().enableNetwork(msLastNetworkId, true);
            getWifiManager().reconnect();
        }
    }

    public static void cancelTasks() {
        // A null token removes every callback and message on the shared handler.
        msHandler.removeCallbacksAndMessages(null);
    }

    private static WifiManager getWifiManager() {
        return (WifiManager) FlirFxApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
