/*
 * Shows whether a camera holds an SD card and how full it is, and lets the user format the card
 * after a confirmation dialog. setSettings runs from onResume while the camera is connected; it
 * loads the SettingsInfo from the arguments and draws the view from its cached status.
 * onSDStateChanged redraws the view for a new presence value. updateUi is the one place that
 * enables the format button, attaches or detaches its listener and fills the usage text and bar,
 * and it does nothing while mSettings is null. Formatting sends FORMATSD, then re-requests the SD
 * status and redraws, and the progress dialog is dismissed on each outcome.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.CameraConnectedActivity;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.RemoteControlRequest;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.entities.SdCardPartition;
import com.zentetor.consumer.fx.entities.SettingsInfo;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.views.CustomProgressBar;

import java.util.ArrayList;

public class SdCardFragment extends SettingsBaseFragment
{
    protected static final String LOG_TAG = SdCardFragment.class.getSimpleName();
    private SdCardPartition mSdCardPartition;
    private CustomProgressBar mFreeSpace;
    private ImageButton mDeletePartition;
    private TextView mSpaceInfo;
    /**
     * Last presence value passed to updateUi; it is reused to redraw after a format.
     */
    private boolean mSDIsIn = false;
    private SettingsInfo mSettings;

    private View.OnClickListener mDeletePartitionOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The event is sent on the tap, before the user confirms or cancels.
            GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings cleared partition");
            DialogManager.showDialog(
                    getString(R.string.format_sd_card),
                    getString(R.string.all_content_on_sd_card_will_be_deleted),
                    true,
                    getString(R.string.format),
                    getActivity(),
                    new InputDialogFragment.OnDialogInputChoiceListener()
                    {
                        @Override
                        public void onOk(String filename)
                        {
                            // The dialog's input text is not used; confirming is enough to start
                            // the format.
                            ProgressDialogManager.show(getActivity());

                            mSettings.getCamera().setupRemoteControl(RemoteControlRequest.Actions.FORMATSD, new OnRequestCompletedListener() {
                                @Override
                                public void onRequestCompleted() {

                                    // Limits the follow-up status request to the SD field.
                                    ArrayList<String> filterArr = new ArrayList<String>() {{
                                        add(CameraStatus.CameraStatusFilterItems.SD.toString());
                                    }};
                                    mSettings.getCamera().getCameraStatus(filterArr, new Camera.OnStatusRequestListener() {
                                        @Override
                                        public void onSuccess(final CameraStatus cameraStatus) {
                                            // The returned status is not read here. updateUi takes
                                            // the size and free space from the camera's own status
                                            // and keeps the presence flag from before the format.
                                            updateUi(mSDIsIn);
                                            ProgressDialogManager.dismiss();
                                            Toaster.show(R.string.sd_card_formatted_successfully);

                                        }

                                        @Override
                                        public void onFailed() {
                                            ProgressDialogManager.dismiss();
                                            // A failed status read after the format and a failed
                                            // format request both end in the same error dialog.
                                            DialogManager.showDialog(R.string.failed_formatting_sd_card, getActivity());
                                        }
                                    });
                                }
                                @Override
                                public void onFailed(final String errorMsg)
                                {
                                    ProgressDialogManager.dismiss();
                                    DialogManager.showDialog(R.string.failed_formatting_sd_card, getActivity());
                                }
                            });
                        }

                        // Cancelling sends no request and leaves the view as it is.
                        @Override
                        public void onCancel()
                        {
                        }
                    });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sd_partition_list_item, container, false);
        initUi(v);
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        final CameraConnectedActivity activity = (CameraConnectedActivity) getActivity();
        if (activity != null && activity.getCamera().isConnected())
        {
            setSettings();
        }
    }

    private void initUi(View v)
    {
        mDeletePartition = (ImageButton) v.findViewById(R.id.sd_partition_delete);
        mFreeSpace = (CustomProgressBar) v.findViewById(R.id.sd_partition_progress_bar);
        mSpaceInfo = (TextView) v.findViewById(R.id.sd_partition_space);
    }

    /**
     * If this is called before setSettings, updateUi ignores it and the value is lost.
     */
    public void onSDStateChanged(boolean isPresent)
    {
        updateUi(isPresent);
    }

    public void setSettings()
    {
        if (getActivity() == null)
            return;

        mSettings = (SettingsInfo) getArguments().get("SETTINGS_KEY");
        // Without a cached status, the view keeps its inflated state.
        if(mSettings.getCameraStatus()!=null)
            updateUi(mSettings.getCameraStatus().getSd().isSDCardIn());
    }

    private void updateUi(boolean isPresent)
    {
        // Nothing is drawn until setSettings has loaded the settings, because the present-card
        // branch needs the camera they hold.
        if (mSettings == null)
            return;

        mSDIsIn = isPresent;
        mDeletePartition.setEnabled(mSDIsIn);

        final String format;

        // With no card, the button is disabled and its listener is removed so a format cannot
        // start, and the bar is emptied.
        if (!mSDIsIn)
        {
            format = getString(R.string.error_camera_error_type_wrong_no_sd_card_user_message);
            mSpaceInfo.setTextColor(getResources().getColor(R.color.flir_settings_off_gray));
            mFreeSpace.setProgress(0);
            mDeletePartition.setOnClickListener(null);
        }
        else
        {
            // Reads the SD figures from the camera's status, not from the SettingsInfo cached
            // status that setSettings uses.
            CameraStatus.SD sd = mSettings.getCamera().getCameraStatus().getSd();

            mSdCardPartition = new SdCardPartition(
                    sd.getSize(),
                    sd.getFree());
            mDeletePartition.setOnClickListener(mDeletePartitionOnClickListener);

            // The format string receives the free space first and then the total size, both as
            // SdCardPartition returns them.
            format = String.format(getString(R.string.SD_partition_size), mSdCardPartition.getFreeSpace(), mSdCardPartition.getSize());
            mSpaceInfo.setTextColor(getResources().getColor(android.R.color.white));
            mFreeSpace.setProgress(mSdCardPartition.getPercentFull());
        }

        mSpaceInfo.setText(format);
    }
}
