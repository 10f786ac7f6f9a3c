/*
 * Turns several broadcast actions into one check that asks ConnectivityManager whether any network
 * is up. With a network in direct mode, connectivity is announced at once. Outside direct mode,
 * connectivity is announced only after RequestsManager's connection request succeeds. A failed
 * request announces loss and schedules another full check five seconds later. With no network,
 * loss is announced only outside direct mode. The last announced state sits in a static flag that
 * every instance shares and isConnected reads.
 */
package com.zentetor.consumer.fx.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.RequestsManager;

/**
 * Turns system connectivity, Wi-Fi and request-timeout broadcasts into one app broadcast,
 * ACTION_CONNECTIVITY_CHANGED with EXTRA_CONNECTIVITY_ACTIVE. Outside direct mode it reports
 * connected only after a request to BraleLor succeeds.
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {
    public static final String ACTION_CONNECTIVITY_CHANGED = "com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.CONNECTIVITY_CHANGED";
    public static final String EXTRA_CONNECTIVITY_ACTIVE = "com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.CONNECTIVITY_ACTIVE";
    public static final String ACTION_BEGIN_MONITORING_CONNECTIVITY = "com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.BEGIN_MONITORING_CONNECTIVITY";
    /**
     * 5 * 1000 = 5000 ms between a failed request and the next full check.
     */
    private static final long RETRY_DURATION_IN_MILIS = 5 * 1000;
    private static String LOG_TAG = NetworkStateChangeReceiver.class.getSimpleName();
    /**
     * Static, so callers can read the last announced state without the receiver instance; starts
     * true, so before any check the app counts as connected.
     */
    private static boolean mIsConnected = true;
    /**
     * Read only after a failed request; setting it stops new retries from being scheduled but does
     * not cancel one already posted.
     */
    public static boolean mShouldStopPolling = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the receiver, so
     * retries run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Stops a second request while one is pending; both callbacks clear it.
     */
    private boolean mCheckInFlight = false;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the first broadcast's context is kept; it is reused later for system services and
        // for broadcasts sent from posted retries.
        if (mContext == null)
            this.mContext = context;
        Logger.d(LOG_TAG, "received intent: " + intent.getAction());


        if (ACTION_BEGIN_MONITORING_CONNECTIVITY.equals(intent.getAction())) {
            checkNetworkConnection();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            checkNetworkConnection();
        } else if ("com.android.myvolley.toolbox.BasicNetwork.CONNECTIVITY_TIMEOUT".equals(intent.getAction())) {
            checkNetworkConnection();
        } else {
            Logger.e(LOG_TAG, "onReceive(): unknown action.");
        }
    }

    private void checkNetworkConnection() {
        //is the device connected to the net
        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // A null active network means no default network; a connection still being set up already
        // counts as connected.
        boolean isConnectedToNetwork = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

        if (isConnectedToNetwork) {
            Logger.d(LOG_TAG, "checkNetworkConnection(): Connected to any Network");

            //is the device in direct mode? if so, dont go any further
            if (CameraManager.getInstance().isInDirectMode()) {
                Logger.d(LOG_TAG, "checkNetworkConnection(): In Direct Mode");
                onConnectivityGained();

                //not in direct mode. check if we can connect to bralelor ( no matter from where )
            } else performBraleLorConnectivityCheck();

            //no connection to any network
        } else {
            Logger.d(LOG_TAG, "checkNetworkConnection(): NOT Connected to any Network");
            // In direct mode losing the network broadcasts nothing and leaves mIsConnected
            // unchanged.
            if (!CameraManager.getInstance().isInDirectMode()) onConnectivityLost();
        }
    }

    /**
     * This method checks if there's access to BraleLor via request.
     * If the request fails, it retries to connect periodically unless polling was stopped.
     */
    protected synchronized void performBraleLorConnectivityCheck() {
        Logger.d(LOG_TAG, "performBraleLorConnectivityCheck(): ");
        // Returns early without touching any posted retry.
        if (mCheckInFlight) return;
        // Drops a pending retry so only one check loop runs at a time.
        mHandler.removeCallbacksAndMessages(null);
        mCheckInFlight = true;
        RequestsManager.getInstance().checkConnectionToInternet(new RequestListener() {
            @Override
            public synchronized void onRequestSucceeded(Object response) {
                Logger.d(LOG_TAG, "onRequestSucceeded(): Got response from BraleLor.");
                mCheckInFlight = false;
                onConnectivityGained();
            }

            @Override
            public synchronized void onRequestFailed(VolleyError error) {
                Logger.d(LOG_TAG, "onRequestFailed(): No connection to Oz");
                mCheckInFlight = false;

                // Loss is broadcast on every failure, so listeners may get repeated false events
                // every five seconds.
                onConnectivityLost();

                if (mShouldStopPolling) {
                    Logger.d(LOG_TAG, "mShouldStopPolling == true. killing polling");
                    return;
                }

                // The retry goes back through checkNetworkConnection, so a switch to direct mode
                // or a dropped network is seen before the next request.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkNetworkConnection();
                    }
                }, RETRY_DURATION_IN_MILIS);
            }
        });
    }

    private void onConnectivityLost() {
        Logger.d(LOG_TAG, "onConnectivityLost(): ");
        mIsConnected = false;
        // Sent with Context.sendBroadcast, not a local broadcast; receivers read the boolean
        // extra.
        Intent intent = new Intent(ACTION_CONNECTIVITY_CHANGED);
        intent.putExtra(EXTRA_CONNECTIVITY_ACTIVE, false);
        mContext.sendBroadcast(intent);
    }

    private void onConnectivityGained() {
        Logger.d(LOG_TAG, "onConnectivityGained(): ");
        mIsConnected = true;
        Intent intent = new Intent(ACTION_CONNECTIVITY_CHANGED);
        intent.putExtra(EXTRA_CONNECTIVITY_ACTIVE, true);
        mContext.sendBroadcast(intent);
    }

    public static boolean isConnected() {
        return mIsConnected;
    }

    /**
     * Setting false only clears the flag; polling starts again only when another broadcast
     * triggers a check.
     */
    public static void setShouldStopPolling(boolean shouldStopPolling) {
        Logger.d(LOG_TAG, "setShouldStopPolling: " + shouldStopPolling);
        mShouldStopPolling = shouldStopPolling;
    }


}
