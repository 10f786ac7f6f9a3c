package com.zentetor.consumer.fx.utils.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.DeviceUtils;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.SecurePreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalrenix.sdk.PPEventsManager;

public class GCM {

    private static final String LOG_TAG = "GCM";

    /**
     * Both sender IDs are passed to GCM registration and compared against the "from" field of
     * incoming messages.
     */
    public static String FLIR_SENDER_ID = "YOUR_FLIR_GCM_SENDER_ID";
    public static String PANDA_PEEPER_SENDER_ID = "YOUR_PANDA_PEPPER_GCM_SENDER_ID";
    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String PROPERTY_REG_ID = "gcmRegId";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    private Activity mActivity;
    private Context mContext;
    private String mRegid;
    private GoogleCloudMessaging mGCM;

    /**
     * Register to GCM (if needed)
     *
     * @param activity Context to register to GCM with
     */
    public void register(Activity activity) {

        try {

            mContext = activity.getApplicationContext();
            mActivity = activity;

            // Without a usable Play Services install no registration is attempted; a recoverable
            // error shows the system dialog instead.
            if (checkPlayServices()) {
                mGCM = GoogleCloudMessaging.getInstance(mActivity);
                mRegid = getRegistrationId();

                Logger.d(LOG_TAG, "registration id: " + mRegid);

                // An empty ID means no stored registration or a changed app version, so a fresh
                // registration runs off the main thread.
                if (mRegid.isEmpty()) {
                    registerInBackground();

                } else {
                    // registration ID exists in prefrences, send to pandapepper
                    sendRegistrationIDtoPandaPepper();
                }

            } else {
                Logger.d(LOG_TAG, "No valid Google Play Services APK found.");
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed registering to GCM, " + e.getMessage());
        }
    }

    /**
     * Check if Google Play services are installed and valid
     */
    private boolean checkPlayServices() {

        // Check google play service version
        int resultCode = GooglePlayServicesUtil.
                isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Logger.e(LOG_TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Get existing registration ID, if exists
     */
    private String getRegistrationId() {

        final SharedPreferences prefs = getGCMPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Logger.i(LOG_TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

        if (registeredVersion != getAppVersion()) {
            Logger.i(LOG_TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Get the application version to save in SharedPrefrences
     */
    private int getAppVersion() {

        try {
            PackageInfo packageInfo = mContext.getPackageManager().
                    getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously
     */
    private void registerInBackground() {

        // mGCM.register blocks on the network, so it runs on a new thread; failures are only
        // logged and nothing is stored, so the next register call tries again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // get an instance if needed
                    if (mGCM == null) {
                        mGCM = GoogleCloudMessaging.getInstance(mContext);
                    }

                    // One registration call covers both senders and yields a single registration
                    // ID.
                    mRegid = mGCM.register(FLIR_SENDER_ID, PANDA_PEEPER_SENDER_ID);
                    Logger.d(LOG_TAG, "Device registered, registration ID=" + mRegid);

                    // send the GCM ID to server and store locally
                    sendRegistrationIdToBackend();

                    // The ID is stored only after both sends return; if either throws, it is not
                    // persisted.
                    sendRegistrationIDtoPandaPepper();

                    // Persist the regID - no need to register again.
                    storeRegistrationId();

                } catch (Exception e) {
                    Logger.e(LOG_TAG, "Error :" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Sends the registration ID to panda-pepper
     */
    private void sendRegistrationIDtoPandaPepper() {

        String friendlyName = SecurePreferences.getInstance().getString("username");

        Logger.d(LOG_TAG, "sending pns registration to panda pepper: " + mRegid);
        PPEventsManager.getInstance().setPushNotificationToken(mRegid, friendlyName);
    }

    /**
     * Sends the registration ID to the flir server
     */
    private void sendRegistrationIdToBackend() {

        String deviceID = DeviceUtils.getUniquePsuedoID();

        Logger.e(LOG_TAG, "Device registered, registration ID=" + mRegid + "" +
                " Device id = " + deviceID);
        RequestsManager.getInstance().associateMobileForPns(mRegid, deviceID);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     */
    private void storeRegistrationId() {

        final SharedPreferences prefs = getGCMPreferences();
        int appVersion = getAppVersion();
        Logger.i(LOG_TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, mRegid);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, which is acceptable here since this runs on the background
        // thread.
        editor.commit();
    }

    /**
     * Helper method to get the GCM preferences
     */
    private SharedPreferences getGCMPreferences() {
        // Uses the shared "shared_prefs" file rather than a GCM-only one, so keys must not clash
        // with other users of that file.
        return mContext.getSharedPreferences("shared_prefs",
                Context.MODE_PRIVATE);
    }
}
