/*
 * Keeps one progress dialog for the whole app in static fields, and every show call dismisses the
 * current dialog first. The show variants build a cancellable spinner whose cancel hides the
 * keyboard and calls the activity's back handling. One variant adds text, and another swaps in a
 * caller's cancel listener. showWithProgress builds a non-cancellable dialog whose bar animates
 * from zero to max while a UIUpdater refreshes a percentage label. completeProgress drives that
 * bar to its end, and dismiss tears down both dialog and updater.
 */
package com.zentetor.consumer.fx.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.views.AnimatingProgressBar;

public class ProgressDialogManager {

    private static final String LOG_TAG = ProgressDialogManager.class.getSimpleName();
    private static ProgressDialog mProgressDialog;
    private static UIUpdater msUiUpdater;

    public static void show(final Activity activity) {
        try {
            dismiss();
            // ProgressDialog.show displays at once; the empty title and message are replaced by
            // the custom layout set next.
            mProgressDialog = ProgressDialog.show(activity, "", "");
            mProgressDialog.setContentView(R.layout.custom_progress_bar);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SoftKeyboardUtil.hideKeyboard(activity);
                    activity.onBackPressed();
                }
            });

        } catch (Exception e) {

            Logger.e(LOG_TAG, "failed to create progress dialog, " + e.getMessage());
        }
    }

    /**
     * progressTitle is a string resource id; this replaces the layout that show(activity) set, and
     * if that show failed the null dialog's exception is caught and logged here.
     */
    public static void show(Activity activity, int progressTitle) {
        show(activity);
        try {
            mProgressDialog.setContentView(R.layout.custom_progress_bar_with_text);
            TextView customProgressBarText = (TextView) mProgressDialog.findViewById(R.id.custom_progress_bar_text);
            customProgressBarText.setText(progressTitle);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed to set progress text, " + e.getMessage());
        }
    }

    /**
     * Replaces the default listener, so cancelling no longer hides the keyboard or calls
     * onBackPressed.
     */
    public static void show(Activity activity, DialogInterface.OnCancelListener listener) {
        show(activity);
        if (mProgressDialog != null) {
            mProgressDialog.setOnCancelListener(listener);
        }
    }

    /**
     * Unlike show, nothing here is caught, and timeMs is the length of the 0-to-max animation.
     */
    public static void showWithProgress(Activity activity, int progressTextResource, int max, int timeMs) {
        dismiss();
        mProgressDialog = ProgressDialog.show(activity, "", "");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setContentView(R.layout.custom_progress_bar_with_progress);
        TextView customProgressBarText = (TextView) mProgressDialog.findViewById(R.id.custom_progress_bar_text);
        final TextView percentageStart = (TextView) mProgressDialog.findViewById(R.id.percentage_start);
        final AnimatingProgressBar progressBar = (AnimatingProgressBar) mProgressDialog.findViewById(R.id.custom_progress_bar_view);
        progressBar.setMax(max);
        progressBar.animateToProgress(0, max, timeMs, null);
        customProgressBarText.setText(progressTextResource);

        msUiUpdater = new UIUpdater(new Runnable() {
            @Override
            public void run() {
                // Update the percentage text
                int percentage = (int) ((float) progressBar.getProgress() / (float) progressBar.getMax() * 100);
                percentageStart.setText(percentage + "%");
            }
        }, 300);
        msUiUpdater.startUpdates();
    }

    /**
     * Must follow showWithProgress while its dialog still exists, since mProgressDialog is used
     * without a null check.
     */
    public static void completeProgress(int timeMs, AnimatingProgressBar.OnProgressCompleted listener) {
        AnimatingProgressBar progressBar = (AnimatingProgressBar) mProgressDialog.findViewById(R.id.custom_progress_bar_view);
        if (progressBar != null) {
            // Animates from wherever the bar is now to max over timeMs, so it finishes from any
            // position.
            progressBar.animateToProgress(progressBar.getProgress(), progressBar.getMax(), timeMs, listener);
        }
        if (msUiUpdater != null) {
            msUiUpdater.restartUpdates(10);
        }
    }

    public static void dismiss() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (msUiUpdater != null) {
                msUiUpdater.stopUpdates();
                msUiUpdater = null;
            }
        } catch (Exception e) {
            if (msUiUpdater != null) {
                msUiUpdater.stopUpdates();
            }
            msUiUpdater = null;
            mProgressDialog = null;
            Logger.e(LOG_TAG, "failed to dismiss progress dialog, " + e.getMessage());
        }
    }

    public static void setCancelable(boolean b) {
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(b);
        }
    }

    /**
     * False when no dialog was created or it has been dismissed.
     */
    public static boolean isShowing() {
        if (mProgressDialog == null) {
            return false;
        }
        return mProgressDialog.isShowing();
    }


}
