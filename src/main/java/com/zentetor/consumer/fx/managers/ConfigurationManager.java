/*
 * Holds the server environment the app talks to: the account, cloud and CS base URLs, the
 * environment name and the log settings. The singleton's field initializer restores the
 * configuration last serialized to private storage. If that fails, it falls back to built-in UAT
 * or production defaults, depending on whether the build is a debug build. updateConfiguration
 * fetches a JSON list of environments and adopts the one whose bundle id and version match the
 * running app. It persists that choice on a background thread and mirrors its log flag into shared
 * preferences, and a change of environment name also makes the login manager forget the user. The
 * URL getters read whichever configuration is current at call time.
 */
package com.zentetor.consumer.fx.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.myvolley.extras.GsonRequest;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.common.OutsideServers;
import com.zentetor.consumer.fx.communication.entities.EnvironmentConfiguration;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.responses.bralelor.EnvironmentResponse;
import com.zentetor.consumer.fx.server.common.RequestsQueueManager;
import com.zentetor.consumer.fx.server.errorhandeling.ErrorHandler;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

public class ConfigurationManager {
    private static final String LOG_TAG = ConfigurationManager.class.getSimpleName();
    /**
     * Name of the file in the app's private storage that holds the serialized configuration; both
     * the loader and saveConfigurationOnDevice use it.
     */
    private static final String CONFIGURATION_FILE = "configuration_file";

    private static String ACCOUNT_OSN_SERVER_URL_BASE_PATH = "https://acct.camera-cloud.example";
    private static String CLOUD_OSN_SERVER_URL_BASE_PATH = "https://cloud.camera-cloud.example";
    private static String CS_OSN_SERVER_URL_BASE_PATH = "https://cs.camera-cloud.example";

    /**
     * UAT defaults, used only by debug builds when no saved configuration can be read.
     */
    private static String UAT_ACCOUNT_OSN_SERVER_URL_BASE_PATH = "https://uat-acct.camera-cloud.example";
    private static String UAT_CLOUD_OSN_SERVER_URL_BASE_PATH = "https://uat-cloud.camera-cloud.example";
    private static String UAT_CS_OSN_SERVER_URL_BASE_PATH = "https://uat-cs.camera-cloud.example";

    private static ConfigurationManager msInstance;

    /**
     * Filled during construction, so the first getInstance call does file I/O on the calling
     * thread. Afterwards only a matching environment from updateConfiguration replaces it.
     */
    private EnvironmentConfiguration mCurrentEnvironmentConfiguration = getLastKnownConfiguration();

    /**
     * Synchronized so that concurrent first calls create one instance and load the saved
     * configuration once.
     */
    public static synchronized ConfigurationManager getInstance() {
        if (msInstance == null) {
            msInstance = new ConfigurationManager();
        }

        return msInstance;
    }

    /**
     * Any exception is caught and replaced by the defaults, whether from a missing file on first
     * launch, a stream error or a class mismatch during deserialization. When a configuration is
     * read, its logs flag is copied into the SHOW_DEBUG_VIDEO_INFO preference, so debug video info
     * follows it from startup.
     */
    private EnvironmentConfiguration getLastKnownConfiguration() {
        EnvironmentConfiguration lCurrentConfiguration;
        try {
            FileInputStream fis = FlirFxApplication.getContext().openFileInput(CONFIGURATION_FILE);
            ObjectInputStream is = new ObjectInputStream(fis);
            lCurrentConfiguration = (EnvironmentConfiguration) is.readObject();
            is.close();

            if (lCurrentConfiguration != null) {
                SharedPreferences.Editor editor = FlirFxApplication.getContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit();
                editor.putBoolean("SHOW_DEBUG_VIDEO_INFO", lCurrentConfiguration.isLogsEnabled());
                editor.commit();
            }

            Logger.d(LOG_TAG, "configuration loaded from " + CONFIGURATION_FILE);
        } catch (Exception e) {
            lCurrentConfiguration = generateDefaultConfiguration();
            Logger.w(LOG_TAG, "failed loading configuration from device, " + e.getMessage());
        }

        return lCurrentConfiguration;
    }

    /**
     * Debug builds get the UAT URLs and the name "UAT", other builds the production URLs and
     * "PROD". Both start with logging disabled and no log email.
     */
    private EnvironmentConfiguration generateDefaultConfiguration() {
        EnvironmentConfiguration lConfiguration = new EnvironmentConfiguration();
        if (FlirFxApplication.isDebugApplication()) {
            lConfiguration.setAccount(UAT_ACCOUNT_OSN_SERVER_URL_BASE_PATH);
            lConfiguration.setCloud(UAT_CLOUD_OSN_SERVER_URL_BASE_PATH);
            lConfiguration.setCs(UAT_CS_OSN_SERVER_URL_BASE_PATH);
            lConfiguration.setEnvironmentName("UAT");
        } else {
            lConfiguration.setAccount(ACCOUNT_OSN_SERVER_URL_BASE_PATH);
            lConfiguration.setCloud(CLOUD_OSN_SERVER_URL_BASE_PATH);
            lConfiguration.setCs(CS_OSN_SERVER_URL_BASE_PATH);
            lConfiguration.setEnvironmentName("PROD");
        }

        lConfiguration.setLogs(false);
        lConfiguration.setLogsEmail("");

        return lConfiguration;
    }

    public String getAcctServerURL() {
        return mCurrentEnvironmentConfiguration.getAccountServerUrl();
    }

    public String getCloudServerURL() {
        return mCurrentEnvironmentConfiguration.getCloudServerUrl();
    }

    public String getCSServerURL() {
        return mCurrentEnvironmentConfiguration.getCsServerUrl();
    }

    public String getEmailForLogs() {
        return mCurrentEnvironmentConfiguration.getLogsEmail();
    }

    public String getEnvironmentName() {
        return mCurrentEnvironmentConfiguration.getEnvironmentName();
    }

    /**
     * Queues a Gson-parsed request on the shared request queue and returns at once; the result
     * arrives in the callbacks. The listener is told of completion even when no environment
     * matches, and then the current configuration stays unchanged. onFailed is called on a network
     * error or on any exception while processing the response.
     */
    public void updateConfiguration(final OnRequestCompletedListener pListener, final Context pContext) {
        final String lURL = "https://static.camera-cloud.example/env/cloud.json";

        GsonRequest lGsonRequest = new GsonRequest<>(lURL, EnvironmentResponse.class, null, new Response.Listener<EnvironmentResponse>() {
            @Override
            public void onResponse(EnvironmentResponse response) {
                try {
                    boolean lIsConfigurationFound = false;
                    String lAppVersion = StringUtils.getAppVersionName();
                    String lAppBundleId = FlirFxApplication.getContext().getPackageName();

                    // Pick the environment matching this app's package and version
                    Iterator<EnvironmentConfiguration> it = response.getEnvironments().iterator();
                    // The first environment whose bundle id and version both equal the running
                    // app's is taken, and the break ignores later matches. For example, an app
                    // with package a.b and version 2.1 skips an entry for a.b 2.0 and takes the
                    // entry for a.b 2.1.
                    while (it.hasNext()) {
                        EnvironmentConfiguration lConfiguration = it.next();
                        if (lAppBundleId.equals(lConfiguration.getBundleId()) &&
                                lAppVersion.equals(lConfiguration.getVersion())) {
                            mCurrentEnvironmentConfiguration = lConfiguration;
                            // The save runs asynchronously, so the file may not be written yet
                            // when the listener is notified below.
                            saveConfigurationOnDevice();
                            lIsConfigurationFound = true;
                            break;
                        }
                    }

                    if (lIsConfigurationFound) {
                        // Switches Volley's global debug logging on or off to follow the adopted
                        // environment.
                        VolleyLog.DEBUG = mCurrentEnvironmentConfiguration.isLogsEnabled();

                        SharedPreferences lPrefs = pContext.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);

                        // A missing key counts as "PROD". So a first fetch that returns a PROD
                        // environment keeps the user, while one that returns "UAT" clears the user
                        // and records "UAT". The comparison is case-sensitive.
                        String lLastServer = lPrefs.getString("LAST_SERVER_NAME", "PROD");
                        if (!lLastServer.equals(mCurrentEnvironmentConfiguration.getEnvironmentName())) {
                            Logger.w(LOG_TAG, "Server updated, reset user info");
                            // The stored login belongs to the previous server, so it is discarded
                            // before the new name is recorded.
                            LoginManager.getInstance().forgetUser();
                            SharedPreferences.Editor editor = lPrefs.edit();
                            editor.putString("LAST_SERVER_NAME", mCurrentEnvironmentConfiguration.getEnvironmentName());
                            editor.commit();
                        }

                        SharedPreferences.Editor editor = lPrefs.edit();
                        editor.putBoolean("SHOW_DEBUG_VIDEO_INFO", mCurrentEnvironmentConfiguration.isLogsEnabled());
                        editor.commit();
                    }
                    // Reached both when a match was applied and when none was found.
                    pListener.onRequestCompleted();
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "failed processing configuration response, " + e.getMessage());
                    pListener.onFailed(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(LOG_TAG, "configuration request failed, " + error.getMessage());

                pListener.onFailed(ErrorHandler.getErrorMessageToDisplay(error));
            }
        });

        RequestsQueueManager.getInstance().getRequestQueue().add(lGsonRequest);
    }

    /**
     * The environment name picks the firmware check host, compared case-insensitively. "uat" and
     * "int" each have their own host, and every other name falls to the production host. The
     * chosen host goes as the default, together with the key fx.firmware.url, to
     * OutsideServers.address.
     */
    public String getFirmwareBaseURL() {
        return OutsideServers.address("fx.firmware.url", mCurrentEnvironmentConfiguration.getEnvironmentName().equalsIgnoreCase("uat") ? "http://uat-chk.camera-cloud.example/" :
                (mCurrentEnvironmentConfiguration.getEnvironmentName().equalsIgnoreCase("int") ? "http://int-chk.camera-cloud.example/" : "http://chk.camera-cloud.example/"));
    }

    /**
     * Returns immediately and writes on a new thread. It serializes the configuration that is
     * current when the thread runs, not when the method was called, and failures are only logged.
     */
    public void saveConfigurationOnDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File lConfigurationFile = new File(CONFIGURATION_FILE);
                    lConfigurationFile.delete();
                    // MODE_PRIVATE replaces any existing content of the file.
                    FileOutputStream fos = FlirFxApplication.getContext().openFileOutput(CONFIGURATION_FILE, Context.MODE_PRIVATE);

                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(mCurrentEnvironmentConfiguration);
                    fos.close();
                    os.close();

                    Logger.d(LOG_TAG, "configuration saved to " + CONFIGURATION_FILE);
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "failed saving configuration on device, " + e.getMessage());
                }
            }
        }).start();
    }

}
