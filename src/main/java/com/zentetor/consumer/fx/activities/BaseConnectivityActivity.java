/*
 * Shows an indefinite no-internet crouton while connectivity is lost and recreates the screen once
 * it returns. Connectivity changes arrive as a broadcast that is registered in onPostResume and
 * removed in onPause, and NetworkStateChangeReceiver polling is switched on and off at the same
 * points. mLastKnownConnectionState makes the lost and gained handlers act only on real
 * transitions, and mShouldDisplayCrouton lets subclasses suppress the banner. The class also
 * restarts a screen as the root of a new task and maps the home button to back.
 */
package com.zentetor.consumer.fx.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.ref.WeakReference;

/**
 * This class will track connectivity changes and show a crouton if connectivity is lost.
 */
public class BaseConnectivityActivity extends CalligraphyActivity {

    private static String LOG_TAG = BaseConnectivityActivity.class.getSimpleName();

    /**
     * Held weakly; a cleared reference is treated the same as no crouton being shown.
     */
    private WeakReference<Crouton> mCroutonRef;

    /**
     * Starts true, so the first lost event always counts as a transition.
     */
    private boolean mLastKnownConnectionState = true;

    protected boolean mShouldDisplayCrouton = true;

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra counts as connected.
            boolean connectionActive = intent.getBooleanExtra("com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.CONNECTIVITY_ACTIVE", true);

            if (connectionActive) {
                onConnectivityGained();
            } else {
                onConnectivityLost();
            }
        }
    };

    /**
     * Opens the screen as the only one of a new task, closing the given one.
     */
    protected static void startAndFold(Activity activity, Class<? extends Activity> screen) {
        Intent intent = new Intent(activity, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The action bar's home button, on the screens that show it, goes back when neither the
     * screen nor its fragments handle it.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    protected synchronized void onConnectivityLost() {

        // Repeated lost events are ignored until connectivity is gained again. The state flips
        // even when the crouton is suppressed, so a later gained event still refreshes the screen.
        if (!mLastKnownConnectionState) {
            return;
        }

        Logger.d(LOG_TAG, "onConnectivityLost(): ");

        mLastKnownConnectionState = false;

        if (!mShouldDisplayCrouton) {
            return;
        }

        // A new crouton is built only when none is held or the old one was collected; failures
        // while building or showing it are logged, not thrown.
        if (mCroutonRef == null || mCroutonRef.get() == null) {
            try {
                mCroutonRef = new WeakReference<>(getCrouton());
                if (mCroutonRef.get() != null) {
                    mCroutonRef.get().show();
                    Logger.d(LOG_TAG, "onConnectivityLost(): showing crouton.");
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, "failed to show crouton, " + e.getMessage());
            }
        }
    }

    protected synchronized void onConnectivityGained() {

        if (mLastKnownConnectionState) {
            return;
        }

        Logger.d(LOG_TAG, "onConnectivityGained(): ");

        mLastKnownConnectionState = true;

        // Hides the crouton, then recreates the activity; a failure to recreate is only logged in
        // refreshActivity.
        hideCrouton();

        refreshActivity();
    }

    private void hideCrouton() {

        try {
            if (mCroutonRef != null && mCroutonRef.get() != null) {
                mCroutonRef.get().hide();
                mCroutonRef.clear();
                Logger.d(LOG_TAG, "onConnectivityGained(): hiding crouton.");
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed to hide crouton, " + e.getMessage());
        }
    }

    protected void refreshActivity() {

        try {
            recreate();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed to refresh activity, " + e.getMessage());
        }
    }

    protected Crouton getCrouton() {

        View croutonView = View.inflate(this, R.layout.crouton_icon_text_layout, null);
        TextView message = (TextView) croutonView.findViewById(R.id.crouton_text);
        message.setText(R.string.no_internet_connection);

        Crouton croutonToReturn = Crouton.make(this, croutonView);
        // DURATION_INFINITE keeps the banner up until hideCrouton removes it.
        croutonToReturn.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());

        return croutonToReturn;
    }

    @Override
    protected void onPostResume() {

        super.onPostResume();

        // Registration here pairs with unregistration in onPause; the two calls after it turn
        // polling back on and ask the receiver to begin monitoring.
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.CONNECTIVITY_CHANGED"));
        NetworkStateChangeReceiver.setShouldStopPolling(false);
        sendBroadcast(new Intent("com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.BEGIN_MONITORING_CONNECTIVITY"));
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Relies on onPostResume having registered the receiver first, since unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(mBroadcastReceiver);

        hideCrouton();

        NetworkStateChangeReceiver.setShouldStopPolling(true);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        try {
            // Removes any croutons still queued for this activity; errors are only logged.
            Crouton.clearCroutonsForActivity(this);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed to clear crouton for activity, " + e.getMessage());
        }
    }

    public void setShouldDisplayCrouton(boolean shouldDisplay) {

        mShouldDisplayCrouton = shouldDisplay;

        // Turning display off while offline runs the gained path, which hides the crouton, marks
        // the state connected and recreates the screen.
        if (!mShouldDisplayCrouton && !mLastKnownConnectionState) {
            onConnectivityGained();
        }

        if (mShouldDisplayCrouton && !mLastKnownConnectionState) {
            onConnectivityLost();
        }
    }
}
