/*
 * Logs each activity lifecycle step at verbose level, tagged with the activity's simple class
 * name. On the first activity creation it also loads shared app data.
 */
package com.zentetor.consumer.fx.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.managers.FlirMarketingManager;
import com.zentetor.consumer.fx.managers.RecapDemoManager;
import com.zentetor.consumer.fx.utils.Logger;

public class FlirFXActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so the load runs once per process rather than once per instance of these callbacks.
     */
    private static boolean msFirstLoaded = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.v(activity.getClass().getSimpleName(), "onCreate(Bundle)");
        if (!msFirstLoaded) {
            loadManagers(activity);
            msFirstLoaded = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.v(activity.getClass().getSimpleName(), "onStart()");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.v(activity.getClass().getSimpleName(), "onResume()");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.v(activity.getClass().getSimpleName(), "onPause()");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.v(activity.getClass().getSimpleName(), "onSaveInstanceState(Bundle)");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.v(activity.getClass().getSimpleName(), "onStop()");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.v(activity.getClass().getSimpleName(), "onDestroy()");
    }

    /**
     * Refreshes the marketing info and the recap demo, then initialises Camera with the
     * application context rather than with the activity that was passed in.
     */
    private void loadManagers(Context context) {
        FlirMarketingManager.getInstance().refreshMarketingInfo();
        RecapDemoManager.getInstance().refreshRecapDemo();
        Camera.init(context.getApplicationContext());
    }
}
