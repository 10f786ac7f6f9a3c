/*
 * Screen where the user names a new camera and sets its password twice. On continue, the fields
 * are validated and three requests run in a chain: a session is opened, then the name and password
 * are set, then an initial setup list is sent. After the name and password request succeeds, the
 * flow moves to ChooseWifiForCameraFragment unless the user cancelled the progress dialog. The
 * camera is the static mCamera shared by all setup steps. When session creation fails, the UI work
 * is posted through mUiHandler, and onPause drops any such post that is still pending.
 */
package com.zentetor.consumer.fx.fragments.CameraSetup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupDetectionRequest;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupListRequest;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupTimeZoneRequest;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.pandaEvents.PandaHelper;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.zentetor.consumer.fx.utils.SoftKeyboardUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CameraNameAndPasswordSetupFragment extends CameraCredentials {
    public static final String LOG_TAG = CameraNameAndPasswordSetupFragment.class.getSimpleName();

    private EditText mCameraNameEditText;
    private EditText mCameraPasswordEditText;
    private EditText mCameraPasswordConfirm;
    /**
     * Created in setViews on the thread running onCreateView, the main thread, so posted runnables
     * run on the UI thread.
     */
    private Handler mUiHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GoogleAnalyticsTracker.sendScreenView("Screen Add Camera Select Camera Type");

        View appView = ScreenUtils.inflateCorrectViewForFragment(inflater, container,
                R.layout.camera_name_and_password_setup_layout, R.layout.tablet_black_margins);
        setViews(appView);

        return appView;
    }

    private void setViews(View appView) {

        mUiHandler = new Handler();

        mContinueBtn = appView.findViewById(R.id.set_button);
        mContinueText = (TextView) appView.findViewById(R.id.set_btn_text);
        mCameraNameEditText = ((EditText) appView.findViewById(R.id.cameraName));
        mCameraPasswordEditText = ((EditText) appView.findViewById(R.id.cameraPassword));
        mCameraPasswordConfirm = ((EditText) appView.findViewById(R.id.cameraPasswordConfirm));
        mErrorText = (TextView) appView.findViewById(R.id.red_error_text);
        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsTracker.sendEvent("Add Camera Event",
                        "Add camera configure continue pressed");
                // This event is sent before validation, so every press is recorded, including
                // presses with invalid fields.
                PandaHelper.send("AddCamera8_SetButton", new HashMap<String, String>() {{
                    put("SetType", "Config");
                }}, CameraSetupFragment.mCamera);

                if (fieldsAreValid()) {

                    setCameraNameAndPassword();

                }
            }
        });
        // All three fields are passed, so on tablets continue becomes enabled only when the name
        // and both password fields hold text.
        setTextWatchers(mCameraNameEditText, mCameraPasswordEditText, mCameraPasswordConfirm);
        getActivity().getActionBar().setTitle(getString(R.string.configure_camera));
    }

    private void setCameraNameAndPassword() {

        // fieldsAreValid only rejects empty or short text, so a password of six spaces passes it
        // and is stopped here by the trim.
        if (mCameraPasswordEditText.getText().toString().trim().isEmpty()) {
            displayRedError(R.string.camera_password_missing);
            return;
        }

        // Cancelling the dialog sets mIsProgressDialogCanceled and navigates back. The requests
        // keep running, and their callbacks check that flag before moving on.
        ProgressDialogManager.show(getActivity(), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                goBackToLastSetupStep();
            }
        });

        // The values are read now, so the callbacks use the text as it was when continue was
        // pressed.
        final String cameraName = mCameraNameEditText.getText().toString();
        final String cameraPassword = mCameraPasswordEditText.getText().toString();
        // The temporary password is cleared before the session is created. The new one is stored
        // only after the name and password request succeeds.
        mCamera.setTemporaryPassword("");
        mCamera.createSession(new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                mCamera.setCameraNameAndPassword(cameraName, cameraPassword, new OnRequestCompletedListener() {
                    @Override
                    public void onRequestCompleted() {

                        // One list request carries two items: motion detection switched ON, and
                        // the device's default time zone ID taken from Calendar.
                        ArrayList<CameraSetup> setups = new ArrayList<CameraSetup>();
                        CameraSetupTimeZoneRequest.TimeZoneCameraSetup timeZoneCameraSetup = new
                                CameraSetupTimeZoneRequest.TimeZoneCameraSetup(Calendar.getInstance().getTimeZone().getID());

                        CameraSetupDetectionRequest.DetectionSetup detectionSetup = new
                                CameraSetupDetectionRequest.DetectionSetup(CameraSetup.CameraSetupItems.MOTION_DETECTION, 1, CameraSetupDetectionRequest.DetectionStatus.ON);

                        setups.add(detectionSetup);
                        setups.add(timeZoneCameraSetup);
                        CameraSetupListRequest camSetupList = new CameraSetupListRequest(setups);

                        // The outcome is only logged. Navigation below does not wait for this
                        // request.
                        mCamera.setupCamera(camSetupList, new OnRequestCompletedListener() {
                            @Override
                            public void onRequestCompleted() {
                                Logger.d(LOG_TAG, "initial setup completed");
                            }

                            @Override
                            public void onFailed(String error) {
                                Logger.d(LOG_TAG, "initial setup failed");
                            }
                        });


                        if (!mIsProgressDialogCanceled) {
                            moveToNextFragment();
                        }
                        // The password is stored after navigation is requested, and it is stored
                        // even when the dialog was cancelled.
                        mCamera.setTemporaryPassword(cameraPassword);

                    }

                    @Override
                    public void onFailed(String error) {
                        // On failure the dialog is closed and the user stays on this screen with
                        // an error.
                        ProgressDialogManager.dismiss();
                        displayRedError(R.string.errorSettingCameraNameAndPassword);
                    }
                });


            }

            @Override
            public void onFailed(String error) {

                // If onPause has already cleared the handler, this runnable never runs and no
                // dialog is shown.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.dismiss();
                        DialogManager.showDialog(R.string.errorCantCreateCameraSession, getActivity());
                    }
                });

            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();

        // remove any callbacks that will update the ui thread
        mUiHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Checks run in this order: empty fields, the name rule in Camera.validateCameraName, password
     * match, then minimum length. The first failure shows its message and returns false, so "abc"
     * against "abd" reports a mismatch, not a short password.
     */
    private boolean fieldsAreValid() {
        String cameraName = mCameraNameEditText.getText().toString();
        String cameraPassword = mCameraPasswordEditText.getText().toString();
        String cameraPasswordConfirm = mCameraPasswordConfirm.getText().toString();


        if (TextUtils.isEmpty(cameraName) || TextUtils.isEmpty(cameraPassword) || TextUtils.isEmpty(cameraPasswordConfirm)) {
            displayRedError(R.string.errorMissingFields);
            return false;
        }

        if (!Camera.validateCameraName(cameraName)) {
            // Display an error to the user
            displayRedError(R.string.camera_name_illegal);
            return false;

        }

        if (!cameraPassword.equals(cameraPasswordConfirm)) {
            displayRedError(R.string.errorPasswordConfirmation);
            return false;
        }

        // The length counts every character, including spaces.
        if (cameraPassword.length() < 6) {
            displayRedError(R.string.password_of_camera_should_be_minimum_6_characters);
            return false;
        }


        return true;

    }


    /**
     * Hides the keyboard, tells the activity about the progress, and replaces the container with
     * the Wi-Fi step on the back stack, so back returns here. Any exception is only logged, and
     * the screen stays as it is.
     */
    private void moveToNextFragment() {
        try {
            SoftKeyboardUtil.hideKeyboard(this);
            callBackProgressListener();
            CameraSetupFragment fragment = new ChooseWifiForCameraFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.camera_set_up_container, fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "error on continue to next fragment, " + e.getMessage());
        }
    }

}
