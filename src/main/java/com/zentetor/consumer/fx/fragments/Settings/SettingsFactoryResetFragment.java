/*
 * Offers removal, reboot and factory reset for one camera, found in CameraManager by the
 * "camera_extra" argument. The delete button is always wired to removal. Reboot and reset are
 * shown and wired only when SHOULD_DISPLAY_RESET_BUTTON is true or absent. Each of them goes
 * through a confirmation dialog and then a remote-control request. On success the connection is
 * reset and the camera list activity is started; on failure the error is logged and shown in a
 * dialog.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.RemoteControlRequest;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;

public class SettingsFactoryResetFragment extends SettingsBaseFragment
{
    private static String LOG_TAG = SettingsFactoryResetFragment.class.getSimpleName();
    /**
     * Argument key read in initUi; a missing entry counts as true.
     */
    public static final String SHOULD_DISPLAY_RESET_BUTTON = "SHOULD_DISPLAY_RESET";

    private Camera mCamera;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.settings_factoty_reset_fragment, container, false);
        String cameraId = getArguments().getString("camera_extra");
        mCamera = CameraManager.getInstance().getCamera(cameraId);
        initUi(v);
        return v;
    }

    private void initUi(View v)
    {
        View deleteButton = v.findViewById(R.id.settings_delete_camera);
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                removeCamera();
            }
        });

        // When false, the reboot and reset buttons get neither a visibility change nor listeners,
        // so they keep whatever state the layout gives them.
        if (getArguments().getBoolean(SHOULD_DISPLAY_RESET_BUTTON, true))
        {
            v.findViewById(R.id.settings_reboot_camera).setVisibility(View.VISIBLE);
            v.findViewById(R.id.settings_factory_reset).setVisibility(View.VISIBLE);
            // In direct mode the delete button is hidden, and this happens only in the branch
            // where reset options are shown.
            if(mCamera.isInDirectMode()){
                deleteButton.setVisibility(View.GONE);
            }

            v.findViewById(R.id.settings_factory_reset).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    resetCamera();
                }
            });

            v.findViewById(R.id.settings_reboot_camera).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    rebootCamera();
                }
            });
        }
    }

    private void rebootCamera()
    {
        GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings Reboot camera pressed");
        showConfirmationDialog(
                getString(R.string.reboot_camera),
                getString(R.string.about_reboot_camera),
                new InputDialogFragment.OnDialogInputChoiceListener()
                {
                    @Override
                    public void onOk(String filename)
                    {
                        GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings reboot camera confirmation performed");

                        mCamera.setupRemoteControl(RemoteControlRequest.Actions.REBOOT, new OnRequestCompletedListener() {
                            @Override
                            public void onRequestCompleted() {
                                // Success resets the camera's connection, closes the dialog and
                                // returns to the camera list.
                                mCamera.resetConnection(true);
                                ProgressDialogManager.dismiss();
                                CameraListActivity.startAndFold(getActivity());
                            }

                            @Override
                            public void onFailed(final String errorMsg)
                            {
                                ProgressDialogManager.dismiss();
                                // The log carries the camera ID and the request's error text,
                                // while the user sees only a fixed failure message.
                                Logger.e(LOG_TAG, "failed rebooting camera " + mCamera.getId() + ", " + errorMsg);
                                DialogManager.showDialog(R.string.failed_reboot_camera, getActivity());
                            }
                        });
                    }

                    @Override
                    public void onCancel()
                    {
                        GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings reboot camera confirmation canceled");
                    }
                });
    }

    private void resetCamera()
    {
        GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings factory reset pressed");
        showConfirmationDialog(
                getString(R.string.reset_camera),
                getString(R.string.about_reset_camera),
                new InputDialogFragment.OnDialogInputChoiceListener()
                {
                    @Override
                    public void onOk(String filename)
                    {
                        GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings factory reset camera confirmation performed");
                        ProgressDialogManager.show(getActivity());
                        // DEFAULT is the remote-control action sent for a factory reset. Success
                        // and failure are handled the same way as for reboot, with reset-specific
                        // messages.
                        mCamera.setupRemoteControl(RemoteControlRequest.Actions.DEFAULT, new OnRequestCompletedListener() {
                            @Override
                            public void onRequestCompleted() {
                                mCamera.resetConnection(true);
                                ProgressDialogManager.dismiss();
                                CameraListActivity.startAndFold(getActivity());
                            }

                            @Override
                            public void onFailed(final String errorMsg)
                            {
                                ProgressDialogManager.dismiss();
                                Logger.e(LOG_TAG, "failed resetting camera " + mCamera.getId() + ", " + errorMsg);
                                DialogManager.showDialog(R.string.failed_reset_camera, getActivity());
                            }
                        });
                    }

                    @Override
                    public void onCancel()
                    {
                        GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings factory reset camera confirmation canceled");
                    }
                });
    }

    private void removeCamera()
    {
        // Removal is delegated entirely to CameraManager, with this fragment's activity and no
        // confirmation step here.
        CameraManager.getInstance().removeCamera(mCamera, getActivity(), true, null);
    }

    /**
     * The true flag, the positive button label and the listener are passed straight to
     * DialogManager, matching the arguments of the format dialog in SdCardFragment.
     */
    private void showConfirmationDialog(String title, String details, String positiveButton,
                                        InputDialogFragment.OnDialogInputChoiceListener dialogListener)
    {
        DialogManager.showDialog(
                title,
                details,
                true,
                positiveButton,
                getActivity(),
                dialogListener);
    }

    /**
     * Used by both reboot and reset, with the standard OK string as the positive button label.
     */
    private void showConfirmationDialog(String title, String details,
                                        InputDialogFragment.OnDialogInputChoiceListener dialogListener)
    {
        showConfirmationDialog(title, details, getString(R.string.ok), dialogListener);
    }
}
