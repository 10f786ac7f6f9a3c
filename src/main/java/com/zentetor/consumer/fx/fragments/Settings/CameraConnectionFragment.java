/*
 * Settings section that shows the camera's Wi-Fi network and connection mode, and lets the user
 * switch the camera between direct and cloud mode. A switch runs in this order: a confirmation
 * dialog, an optional unsaved-changes prompt from the host activity, a remote-control request to
 * the camera, and then a reconnect. For direct mode the phone joins the camera's own network and
 * opens a session; for cloud mode it rejoins the last known Wi-Fi and retries connecting to the
 * camera. Progress and failures are shown through ProgressDialogManager and a troubleshooting
 * activity, posted through mUiHandler. Settings arrive in the fragment arguments under
 * SETTINGS_KEY and must be there before the view is built.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.SettingsBaseActivity;
import com.zentetor.consumer.fx.activities.SwitchWifiActivity;
import com.zentetor.consumer.fx.activities.TroubleshootActivity;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.RemoteControlRequest;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.SettingsInfo;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.fragments.Troubleshoot.TroubleshootBaseFragment;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.ConnectivityUtils;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.views.AnimatingProgressBar;

public class CameraConnectionFragment extends SettingsBaseFragment {

    private final static boolean DISABLE_MODE_SWITCH = false;

    private static final String LOG_TAG = "CameraConnectionFragment";

    /**
     * Settings passed in the arguments, set in setSettings; it stays null until onCreateView runs,
     * which is what onResume checks for.
     */
    protected SettingsInfo mSettings;
    /**
     * Camera taken from mSettings; its isInDirectMode value picks the direction of every switch
     * and the texts shown on screen.
     */
    protected Camera mCamera;
    protected View mWifiLayout;
    protected TextView mWifiNetwork;
    protected TextView mSwitchToConnection;
    protected ImageView mCameraConnectionIcon;
    /**
     * Host activity's save prompt, set in onAttach only when the activity implements the
     * interface; when it is null the switch goes ahead with no prompt.
     */
    protected IPromptUserToSaveChanges mAlertOnUnSavedChanges;
    /**
     * Created in initUI on the thread that builds the view; dialog dismissal, the troubleshooter
     * and the delayed cloud reconnect are all posted through it.
     */
    protected Handler mUiHandler;
    /**
     * Set in onAttach only when the host implements OnConnectionChangedListener; otherwise the
     * reset after a mode switch is not reported to anyone.
     */
    private OnConnectionChangedListener mOnConnectionChangedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_connection_fragment, container, false);
        // initUI must run before setSettings, because updateConnectionsUi writes to the views that
        // initUI looks up.
        initUI(view);
        setSettings(view);
        return view;
    }

    protected void initUI(View view) {
        mUiHandler = new Handler();
        mWifiNetwork = (TextView) view.findViewById(R.id.settings_wifi_network);
        mSwitchToConnection = (TextView) view.findViewById(R.id.settings_switch_to_connection);
        mCameraConnectionIcon = (ImageView) view.findViewById(R.id.settings_camera_connection_icon);

        mWifiLayout = view.findViewById(R.id.settings_wifi);
        // Subclasses change what a tap does by overriding onWifiLayoutClicked, not by replacing
        // this listener.
        mWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings WiFi network pressed");
                onWifiLayoutClicked();
            }
        });
    }

    /**
     * Both outcomes of the host's save call switchConnectionMode, so a failed save still leads to
     * the switch; the prompt can only delay it from these callbacks.
     */
    private void handleUnsavedBeforeSwitchingCameraConnectionMode() {
        if (mAlertOnUnSavedChanges == null) {
            switchConnectionMode();
        } else {
            mAlertOnUnSavedChanges.promptUserToSaveChanges(R.string.discard_changes_dialog_subtitle_connection_mode,
                    R.string.discard_changes_dialog_ok_connection_mode,
                    R.string.discard_changes_dialog_cancel_connection_mode,
                    new SettingsBaseActivity.IOnSettingsSavedListener() {
                        @Override
                        public void onSettingsSavedSuccessfully() {
                            switchConnectionMode();
                        }

                        @Override
                        public void onFailedSavingSettings() {
                            switchConnectionMode();
                        }
                    });
        }
    }


    /**
     * Logs which direction the user asked for, then asks for confirmation; only OK moves on to the
     * unsaved-changes step, while cancel just logs.
     */
    private void onConnectionModeClicked() {
        if (mCamera.isInDirectMode()) {
            GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings flir cloud connection pressed");
        } else {
            GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings flir direct connection pressed");
        }
        showConfirmationDialog(new InputDialogFragment.OnDialogInputChoiceListener() {
            @Override
            public void onOk(String input) {
                handleUnsavedBeforeSwitchingCameraConnectionMode();
            }

            @Override
            public void onCancel() {
                if (mCamera.isInDirectMode()) {
                    GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings flir cloud connection canceled");
                } else {
                    GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings flir direct connection canceled");
                }
                Logger.d(LOG_TAG, "dialog cancel");
            }
        });
    }

    private void switchConnectionMode() {
        if (mCamera.isInDirectMode()) {
            GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings flir cloud connection performed");
        } else {
            GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings flir direct connection performed");
        }
        // The direction is read from the current mode: a camera in direct mode goes to cloud with
        // a 120-second progress window, otherwise it goes direct with 90 seconds.
        final int msgRes = mCamera.isInDirectMode() ? R.string.switching_to_flir_cloud : R.string.switching_to_direct;
        final int timeToWaitSeconds = mCamera.isInDirectMode() ? 120 : 90;
        ProgressDialogManager.showWithProgress(getActivity(), msgRes, 1000, timeToWaitSeconds);

        // The action is fixed here as a final value, so the callbacks below branch on the
        // direction chosen at the start and not on the camera's mode after resetConnection.
        final RemoteControlRequest.Actions action = mCamera.isInDirectMode() ? RemoteControlRequest.Actions.GOCLOUD : RemoteControlRequest.Actions.GODIRECT;
        mCamera.setupRemoteControl(action, new OnRequestCompletedListener() {

            // Highest attempt number in connectToCamera; counting starts at 1, so at most three
            // connection attempts are made.
            public final static int MAX_RETRIES = 3;

            // Success and failure of the remote-control request both go on to the same reset and
            // reconnect step.
            @Override
            public void onRequestCompleted() {
                finishSettingsActivity();
            }

            @Override
            public void onFailed(String failureMessage) {
                finishSettingsActivity();
            }

            // Resets the camera connection and notifies the host, then rejoins the network that
            // matches the new mode. The host is notified only if it implements
            // OnConnectionChangedListener.
            private void finishSettingsActivity() {
                mCamera.resetConnection(true);
                if (mOnConnectionChangedListener != null) {
                    mOnConnectionChangedListener.onChange();
                }
                if (action.equals(RemoteControlRequest.Actions.GODIRECT)) {
                    // Direct mode: the phone joins the camera's own network by its SSID, and a
                    // timeout sends the user to the troubleshooter.
                    ConnectivityUtils.connectToWifi(mCamera.getSsid(), null, new ConnectivityUtils.OnConnectionListener() {
                        @Override
                        public void onTimeout() {
                            openTroubleshooter(TroubleshootBaseFragment.TroubleshootReasons.SwitchToDirect, R.string.failed_to_connect_to_camera);
                        }

                        @Override
                        public void onConnect() {
                            // Once joined, a session with the camera must be created before the
                            // screen can close; a session failure also opens the troubleshooter.
                            mCamera.createSession(new OnRequestCompletedListener() {
                                @Override
                                public void onRequestCompleted() {
                                    // Skipped when the fragment is no longer attached, since
                                    // finishing needs the activity and the view.
                                    if (getActivity() != null) {
                                        getView().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The progress bar is driven to completion first,
                                                // and only then is the dialog dismissed and the
                                                // settings activity finished.
                                                ProgressDialogManager.completeProgress(2, new AnimatingProgressBar.OnProgressCompleted() {
                                                    @Override
                                                    public void onProgressCompleted() {
                                                        dismissProgressDialog();
                                                        getActivity().finish();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailed(String message) {
                                    openTroubleshooter(TroubleshootBaseFragment.TroubleshootReasons.SwitchToDirect, R.string.failed_to_connect_to_camera);
                                }
                            });
                        }
                    });
                } else {
                    // Cloud mode: the phone goes back to its last known Wi-Fi, and the first
                    // connection attempt waits 5000 ms so that network can come up.
                    ConnectivityUtils.reconnectToLastKnownWifi();
                    mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectToCamera(1);
                        }
                    }, 5000);
                }
            }

            // Connects to the camera and retries at once on failure. For example, attempts 1 and 2
            // fail and call connectToCamera(2) and then (3); when attempt 3 fails, retryNumber
            // equals MAX_RETRIES and the troubleshooter opens.
            private void connectToCamera(final int retryNumber) {
                mCamera.connect(true, new OnRequestCompletedListener() {
                    @Override
                    public void onRequestCompleted() {
                        if (getActivity() != null) {
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialogManager.completeProgress(2, new AnimatingProgressBar.OnProgressCompleted() {
                                        @Override
                                        public void onProgressCompleted() {
                                            dismissProgressDialog();
                                            getActivity().finish();

                                            // The app-wide manager is switched to cloud mode only
                                            // on a successful connection, and only after the
                                            // activity is told to finish.
                                            CameraManager.getInstance().switchToCloudMode();
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(String failureMessage) {
                        if (retryNumber == MAX_RETRIES) {
                            openTroubleshooter(TroubleshootBaseFragment.TroubleshootReasons.SwitchToFlirCloud, R.string.failed_to_connect_to_camera);
                        } else {
                            connectToCamera(retryNumber + 1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts the network picker from the activity, so its result with request code 0 goes to the
     * activity and not to this fragment; the camera id travels as camera_extra.
     */
    protected void onWifiLayoutClicked() {
        Intent resultIntent = new Intent(getActivity(), SwitchWifiActivity.class);
        resultIntent.putExtra("camera_extra", mCamera.getId());
        getActivity().startActivityForResult(resultIntent, 0);
    }

    /**
     * Posted so the dismissal runs on mUiHandler's thread, whichever thread the completion
     * callback arrived on.
     */
    private void dismissProgressDialog() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressDialogManager.dismiss();
            }
        });
    }

    /**
     * Runs on mUiHandler: it closes the progress dialog, shows the error text and starts
     * troubleshooting for this camera with the given reason; unlike onWifiLayoutClicked, it uses
     * the fragment's own startActivityForResult.
     */
    private void openTroubleshooter(final TroubleshootBaseFragment.TroubleshootReasons reason, final int errorResourceId) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressDialogManager.dismiss();
                Toaster.show(errorResourceId);
                Intent resultIntent = new Intent(getActivity(), TroubleshootActivity.class);
                resultIntent.putExtra("camera_extra", mCamera.getId());
                resultIntent.putExtra("troubleshootExtra", reason);
                startActivityForResult(resultIntent, 0);

            }
        });
    }

    /**
     * The dialog body names the target mode, chosen from the current mode in the same way as the
     * switch itself.
     */
    protected void showConfirmationDialog(InputDialogFragment.OnDialogInputChoiceListener listener) {
        DialogManager.showDialog(R.string.are_you_sure_switch,
                (mCamera.isInDirectMode() ? R.string.settings_go_cloud : R.string.settings_go_direct),
                true, R.string.switch_text, R.string.cancel, true, getActivity(), listener);
    }

    /**
     * Public entry for the host to show a newly chosen network; it updates the shared SettingsInfo
     * as well as the label.
     */
    public void updateWifiNetwork(String wifiNetwork) {
        mSettings.setWifiNetwork(wifiNetwork);
        updateWifiNetworkUi();
    }

    private void setSettings(View view) {
        // Requires a SettingsInfo under SETTINGS_KEY; if the entry is missing, the cast yields
        // null and the next line throws a NullPointerException.
        mSettings = (SettingsInfo) getArguments().get("SETTINGS_KEY");
        mCamera = mSettings.getCamera();
        updateConnectionsUi(view);
    }

    /**
     * Called from onCreateView and again on each onResume, so the icon, the switch label and the
     * tap target follow the camera's current mode; each call replaces the click listener rather
     * than adding one.
     */
    private void updateConnectionsUi(View view) {
        String switchToText = getString(R.string.switch_to);

        updateWifiNetworkUi();

        if (mCamera.isInDirectMode()) {
            mCameraConnectionIcon.setBackgroundResource(R.drawable.flir_direct_icon);
            mSwitchToConnection.setText(switchToText + " " + getString(R.string.flir_cloud));
        } else {
            mCameraConnectionIcon.setBackgroundResource(R.drawable.flir_cloud_icon);
            mSwitchToConnection.setText(switchToText + " " + getString(R.string.connection_mode_flir_direct));
        }
        // Only the bottom mode row is used here; the other connection mode layout stays hidden.
        view.findViewById(R.id.connection_mode_bottom_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.connection_mode_layout).setVisibility(View.GONE);
        view.findViewById(R.id.settings_connection_mode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConnectionModeClicked();
            }
        });
    }

    private void updateWifiNetworkUi() {
        mWifiNetwork.setText(mSettings.getWifiNetwork());
    }

    public enum ConnectionModes {
        FlirCloud,
        Direct
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when the view was never created, because mSettings and the views are only set up
        // in onCreateView.
        if (mSettings != null) {
            updateConnectionsUi(getView());
        }
    }

    /**
     * Implemented by the host activity to ask about unsaved changes; the three ints are string
     * resource ids for the subtitle and the two buttons, and the listener reports the save result.
     */
    public interface IPromptUserToSaveChanges {
        void promptUserToSaveChanges(int subtitle, int ok, int cancel, SettingsBaseActivity.IOnSettingsSavedListener onSettingsClosedListener);
    }

    /**
     * Implemented by the host to learn that the camera connection was reset after a mode switch.
     */
    public interface OnConnectionChangedListener {
        void onChange();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IPromptUserToSaveChanges) {
            mAlertOnUnSavedChanges = (IPromptUserToSaveChanges) activity;
        }
        if (activity instanceof OnConnectionChangedListener) {
            mOnConnectionChangedListener = (OnConnectionChangedListener) activity;
        }
    }

}
