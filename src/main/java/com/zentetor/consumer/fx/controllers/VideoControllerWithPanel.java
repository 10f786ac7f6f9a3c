/*
 * Connects a VideoController to a CameraOperationsPanel. The constructor builds the panel and
 * registers this object both as the panel's listener and as its own status listener, so button
 * taps call the base-class camera commands and their results come back as panel state.
 * getPanelDesiredState maps connection status and stand type to a panel state.
 * updatePanelOnStateSwitch then refills the recording, trigger and mute indicators from the cached
 * mCamera status. Status and stand changes refill those indicators only while connected.
 */
package com.zentetor.consumer.fx.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.views.CameraOperationsPanel;

public class VideoControllerWithPanel extends VideoController implements CameraOperationsPanel.ICameraOperationsPanelListener,
                                                        VideoController.VideoControllerListener {
    /**
     * Created once per controller in the constructor. It is the panel every state switch,
     * indicator update and enable/disable call in this class acts on.
     */
    private CameraOperationsPanel mCamerasMenu;

    public VideoControllerWithPanel(String cameraId,
                                    FragmentActivity activity) {
        super(cameraId, activity);
        // Must follow super(), because the panel is built from mContext, which this class never
        // assigns itself.
        mCamerasMenu = new CameraOperationsPanel(mContext);
        mCamerasMenu.setListener(this);
        // Registering itself routes the status callbacks below (onStatusChanged, onStandChanged,
        // the record/mute/trigger changes) into the panel.
        this.registerStatusListener(this);
    }

    public CameraOperationsPanel getCamerasMenu() {
        return mCamerasMenu;
    }

    @Override
    protected void moveToDisableState() {
        mCamerasMenu.moveToDisableState();
    }

    @Override
    protected void moveToEnabledState() {
        mCamerasMenu.moveToEnabledState();
    }

    /**
     * Any status not listed in the switch keeps the Blank default. For example, CONNECTED with
     * stand SEC_OUT gives Cctv, CONNECTED with any other stand gives Connected, and WRONG_PASSWORD
     * gives Offline for the owner but WrongPassword for anyone else.
     */
    private CameraOperationsPanel.State getPanelDesiredState() {
        VideoControllerStatus status = getCurrentStatus();
        CameraOperationsPanel.State desiredState = CameraOperationsPanel.State.Blank;
        switch (status) {
        case CONNECTED:
            boolean isCCTV = (getStandType() == Camera.StandTypes.SEC_IN || getStandType() == Camera.StandTypes.SEC_OUT);
            desiredState = isCCTV ? CameraOperationsPanel.State.Cctv : CameraOperationsPanel.State.Connected;
            break;
        case CONNECTING:
            desiredState = CameraOperationsPanel.State.Blank;
            break;
        case OFFLINE:
            desiredState = CameraOperationsPanel.State.Offline;
            break;
        case WRONG_PASSWORD:
            desiredState = mCamera.isUserOwner() ? CameraOperationsPanel.State.Offline : CameraOperationsPanel.State.WrongPassword;
            break;
        }
        return desiredState;
    }

    // Camera Panel Menu Listeners
    @Override
    public void onOrderRecapClicked() {
    }

    @Override
    public void onSettingsClicked() {
        goToSettingsActivity();
    }

    @Override
    public void onPlaybacksClicked() {
        goToPlaybacksActivity();
    }

    @Override
    public void onRecordClicked() {
        // showSivuvator(true) is undone in both callbacks, so it is cleared on success and on
        // failure. On success the panel is told MANUAL whatever the reported state, because this
        // path is a user tap.
        showSivuvator(true);
        onRecordNowClicked(new CameraSyncherCallback() {
            @Override
            public void onSuccess(final boolean isChecked) {
                mCamerasMenu.setRecordNowState(isChecked, CameraStatus.RecordingState.MANUAL);
                showSivuvator(false);
            }

            @Override
            public void onFail() {
                showSivuvator(false);
            }
        });
    }

    /**
     * Shared by both branches of onMuteClicked. The panel's mute indicator is set only from the
     * isChecked value the callback reports, not from the tap itself.
     */
    private void setupMic() {
        showSivuvator(true);
        onMute(new CameraSyncherCallback() {
            @Override
            public void onSuccess(final boolean isChecked) {
                mCamerasMenu.setMuteState(isChecked);
                showSivuvator(false);
            }

            @Override
            public void onFail() {
                showSivuvator(false);
            }
        });
    }

    @Override
    public void onMuteClicked() {
        // The warning flag is checked with contains(), so only its presence matters and the stored
        // true is never read.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        if (mCamera.isUserOwner()) {
            // The flag is committed before the dialog shows, so the warning appears at most once,
            // even if the user cancels. Cancel leaves the mic untouched. The cast below requires
            // mContext to be a FragmentActivity.
            if (mCamera.getCameraStatus().isMicEnabled() && !sharedPreferences.contains("MIC_MUTE_WARNING")) {
                sharedPreferences.edit().putBoolean("MIC_MUTE_WARNING", true).commit();
                DialogManager.showDialog(mContext.getString(R.string.alert), mContext.getString(R.string.muting_mic_warning),
                        true, (FragmentActivity)mContext, new InputDialogFragment.OnDialogInputChoiceListener() {

                            @Override
                            public void onOk(final String optionalInputEditText) {
                                setupMic();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                setupMic();
            }
        } else {
            Toaster.show(R.string.available_only_for_the_owner_of_the_camera);
        }
    }
    
    @Override
    protected void setShareItemStatus() {
        // Posted to the panel's queue so the button change runs on the panel's UI thread. Share is
        // enabled only when a screenshot exists, no forced upgrade is pending and the controller
        // is not in the disabled state.
        mCamerasMenu.post(new Runnable() {

            @Override
            public void run() {
                mCamerasMenu.setEnableStateOfShareButton(mVideoHasScreenShoot && !mForceUpgrade && !mDisabledState);
            }
        });
    }
    
    /**
     * Press-and-hold talk: the press starts audio out and onAudioOutUp stops it. Both callbacks
     * ignore the result, so the panel is not updated here.
     */
    @Override
    public void onAudioOutDown() {
        GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream talk switched on");
        startAudioOut(new CameraSyncherCallback() {
            @Override
            public void onSuccess(final boolean isChecked) {
            }

            @Override
            public void onFail() {
            }
        });
    }

    @Override
    public void onAudioOutUp() {
        GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream talk switched off");
        // Passes false as the trailing flag, while the tile-deselect path below passes true.
        stopAudioOut(new CameraSyncherCallback() {
            @Override
            public void onSuccess(final boolean isChecked) {
            }

            @Override
            public void onFail() {
            }
        }, false);
    }

    @Override
    public void onAudioOutClicked() {
    }

    @Override
    public void onAudioOutSingleTap() {
    }

    @Override
    public void onTriggerAudioClicked() {
        onRecordOnSoundClicked(new CameraSyncherCallback() {
            @Override
            public void onSuccess(final boolean isChecked) {
                // The second argument of getDetectionState is false for audio and true for motion.
                // The same pairing is used in updatePanelOnStateSwitch.
                mCamerasMenu.setTriggerAudioState(getDetectionState(isChecked, false));
            }

            @Override
            public void onFail() {
                showSivuvator(false);
            }
        });
    }

    @Override
    public void onTriggerMovementClicked() {
        onRecordOnMotionClicked(new CameraSyncherCallback() {
            @Override
            public void onSuccess(final boolean isChecked) {
                mCamerasMenu.setTriggerMovementState(getDetectionState(isChecked, true));
            }

            @Override
            public void onFail() {
                showSivuvator(false);
            }
        });
    }

    @Override
    public void onStandChanged(Camera.StandTypes standPrevious, Camera.StandTypes standCurrent) {
        // Ignored unless connected. A null previous stand means no earlier stand was known, so
        // switchState gets false for its second argument. The indicators are refilled after every
        // switch.
        if (getCurrentStatus() == VideoControllerStatus.CONNECTED) {
            final boolean isStandChanged = (null != standPrevious);
            if (isTypeCctv(standCurrent)) {
                mCamerasMenu.switchState(CameraOperationsPanel.State.Cctv, isStandChanged);
            } else {
                mCamerasMenu.switchState(CameraOperationsPanel.State.Connected, isStandChanged);
            }
            updatePanelOnStateSwitch();
        }
    }

    private boolean isTypeCctv(final Camera.StandTypes standType) {
        return (standType == Camera.StandTypes.SEC_IN) || (standType == Camera.StandTypes.SEC_OUT);
    }

    @Override
    public void onSDChanged(boolean present) {
    }

    @Override
    public void onRecordNowStateChanged(boolean isRecording, CameraStatus.RecordingState recordingState) {
        mCamerasMenu.setRecordNowState(isRecording, recordingState);
    }

    @Override
    public void onMuteStateChanged(boolean isMuted) {
        mCamerasMenu.setMuteState(isMuted);
    }

    @Override
    public void onAudioOutStateChanged(boolean isChecked) {
    }

    @Override
    public void onRecordOnMotionStateChanged(CameraOperationsPanel.DetectionStates state) {
        mCamerasMenu.setTriggerMovementState(state);
    }

    @Override
    public void onRecordOnSoundStateChanged(CameraOperationsPanel.DetectionStates state) {
        mCamerasMenu.setTriggerAudioState(state);
    }

    @Override
    public void onStatusChanged(VideoControllerStatus status) {
        // When connected, the panel switches only after the camera-status request has succeeded,
        // because updatePanelOnStateSwitch reads mCamera.getCameraStatus(). Other statuses switch
        // at once without refilling indicators.
        if (status.equals(VideoControllerStatus.CONNECTED)) {
            if (mCameraStatusRequestSucceeded) {
                mCamerasMenu.switchState(getPanelDesiredState(), false);
                updatePanelOnStateSwitch();
            }
        } else {
            mCamerasMenu.switchState(getPanelDesiredState(), false);
        }
    }

    @Override
    public void onTileDeselected() {
        // Leaving the tile mutes the video audio and ends any talk-back, so only the selected tile
        // plays or sends audio.
        super.onTileDeselected();
        enableVideoAudio(false);
        stopAudioOut();
    }

    @Override
    public void onTileSelected() {
        super.onTileSelected();
        enableVideoAudio(true);
    }

    /**
     * Public overload with no caller callback. It does nothing unless the current status is
     * CONNECTED.
     */
    public void stopAudioOut() {
        if (VideoControllerStatus.CONNECTED == mCurrentStatus) {
            super.stopAudioOut(new CameraSyncherCallback() {
                @Override
                public void onSuccess(final boolean isChecked) {
                }

                @Override
                public void onFail() {
                }
            }, true);
        }
    }

    /**
     * Cctv refreshes record, motion and audio indicators. Connected also refreshes the mute
     * indicator. Any other panel state is left as is. The status's motion and audio blocks must be
     * present.
     */
    private void updatePanelOnStateSwitch() {
        switch (mCamerasMenu.getState()) {
        case Cctv:
            mCamerasMenu.setTriggerMovementState(getDetectionState(mCamera.getCameraStatus().getMotion().isEnabled(), true));
            mCamerasMenu.setTriggerAudioState(getDetectionState(mCamera.getCameraStatus().getAudio().isEnabled(), false));
            mCamerasMenu.setRecordNowState(mCamera.getCameraStatus().isRecording(), mCamera.getCameraStatus().getRecordingState());
            break;
        case Connected:
            mCamerasMenu.setRecordNowState(mCamera.getCameraStatus().isRecording(), mCamera.getCameraStatus().getRecordingState());
            mCamerasMenu.setTriggerMovementState(getDetectionState(mCamera.getCameraStatus().getMotion().isEnabled(), true));
            mCamerasMenu.setTriggerAudioState(getDetectionState(mCamera.getCameraStatus().getAudio().isEnabled(), false));
            mCamerasMenu.setMuteState(mCamera.getCameraStatus().isMicEnabled());
            break;
        default:
            break;
        }
    }

    public boolean canBeFullScreen() {
        // Full screen is offered only in the CONNECTED status.
        return (VideoControllerStatus.CONNECTED == mCurrentStatus);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, handing the panel's recap button and text view, with this camera
        // and activity, to the CameraListRecapController singleton.
        CameraListRecapController.getInstance().registerCameraAndRecapView(mCamerasMenu.getRecapButton(), mCamerasMenu.getRecapTextView(), mCamera, mActivity);
        
    }

}
