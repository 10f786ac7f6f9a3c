/*
 * Sets up process-wide services when the application process starts: crash reporting outside debug
 * builds, activity lifecycle callbacks, leak detection, a static application context, the logcat
 * capture service, the events SDK, an analytics launch event, the default font and the flavor
 * hook. The static context is stored before the log service and the events SDK are started because
 * both read it.
 */
package com.zentetor.consumer.fx.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.crittercism.app.Crittercism;
import com.zentetor.consumer.fx.BuildConfig;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.FlirFXActivityLifecycleCallbacks;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.StringUtils;
import com.dalrenix.sdk.PPEventsManager;
import com.squareup.leakcanary.LeakCanary;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class FlirFxApplication extends Application {

    private static final String LOG_TAG = FlirFxApplication.class.getSimpleName();
    public final static String PANDA_PEPPER_APPLICATION_ID = "YOUR_PANDA_PEPPER_APP_ID";
    /**
     * The debug identifier is the release identifier with "DEBUG_" put in front of it.
     */
    public final static String PANDA_PEPPER_APPLICATION_ID_DEBUG = "DEBUG_" + PANDA_PEPPER_APPLICATION_ID;
    public final static int PANDA_PEPPER_DISPATCH_INTERVAL_SECONDS = 10;

    /**
     * Holds null until onCreate assigns it, so getContext returns null to anything that calls it
     * earlier.
     */
    private static Context mAppContext;

    public FlirFxApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Only an exact "debug" build type skips crash reporting; isDebugApplication uses a
        // different test, the version name, so the two checks can disagree.
        if (!BuildConfig.BUILD_TYPE.equals("debug")) {
            // crittercism initialized
            Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
        }

        registerActivityLifecycleCallbacks(new FlirFXActivityLifecycleCallbacks());

        LeakCanary.install(this);

        // Must run before startLogService and initPandaPepperSDK: LogService's static initializer
        // and the SDK initialization both read this context.
        mAppContext = getApplicationContext();

        startLogService();

        initPandaPepperSDK();

        GoogleAnalyticsTracker.sendEvent("General AppEvent", "Application Launched");

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        FlavorInitialization.flavorInitialization(this);
    }

    private void startLogService() {
        SharedPreferences prefs = getSharedPreferences("shared_prefs", MODE_PRIVATE);
        // Defaults to true, so the log service starts unless the preference was explicitly saved
        // as false; it is the same "shared_prefs" file that LogService uses.
        boolean isLoggingOn = prefs.getBoolean("logging state", true);
        if (isLoggingOn) {
            startService(new Intent(this, LogService.class));
        }
    }

    public static boolean isDebugApplication() {
        // True when the version name contains "debug" anywhere in it, not just when it equals it.
        return StringUtils.getAppVersionName().contains("debug");
    }

    public static Context getContext() {
        return mAppContext;
    }

    private void initPandaPepperSDK() {
        // Picks the "DEBUG_" identifier whenever isDebugApplication is true.
        final String appId = isDebugApplication() ? PANDA_PEPPER_APPLICATION_ID_DEBUG : PANDA_PEPPER_APPLICATION_ID;
        PPEventsManager.initialize(mAppContext, appId, true);
        PPEventsManager.getInstance().setLogLevel(true, true, true);
        // Queued events are sent every 10 seconds.
        PPEventsManager.getInstance().setEventsDispatchInterval(PANDA_PEPPER_DISPATCH_INTERVAL_SECONDS);
        PPEventsManager.getInstance().setLocationEnabled(false);
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
