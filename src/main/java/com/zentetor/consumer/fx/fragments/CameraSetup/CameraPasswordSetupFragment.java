/*
 * Screen that asks only for the camera's existing password. On continue, the field must be
 * non-empty. The text is then stored as the camera's temporary password and a session is created.
 * Both request callbacks are posted through mUiHandler to the UI thread. On success the flow moves
 * to ChooseWifiForCameraFragment unless the dialog was cancelled. On failure an error is shown
 * that tells a wrong password apart from any other failure.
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
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.pandaEvents.PandaHelper;
import com.zentetor.consumer.fx.server.errorhandeling.ErrorCamera;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.zentetor.consumer.fx.utils.SoftKeyboardUtil;

import java.util.HashMap;

public class CameraPasswordSetupFragment extends CameraCredentials {

    public static final String LOG_TAG = CameraPasswordSetupFragment.class.getSimpleName();
    private EditText mCameraPasswordEditText;
    /**
     * Created on the thread running onCreateView, so posts run on the UI thread. The base onPause
     * does not clear it.
     */
    private Handler mUiHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GoogleAnalyticsTracker.sendEvent("Add Camera Event",
                "Screen Add Camera Configure");
        View appView = ScreenUtils.inflateCorrectViewForFragment(inflater, container,
                R.layout.camera_password_setup_layout, R.layout.tablet_black_margins);
        setViews(appView);

        return appView;
    }

    private void setViews(View appView) {
        mUiHandler = new Handler();

        mErrorText = (TextView) appView.findViewById(R.id.red_error_text);
        mContinueBtn = appView.findViewById(R.id.set_button);
        mContinueText = (TextView) appView.findViewById(R.id.set_btn_text);
        mCameraPasswordEditText = ((EditText) appView.findViewById(R.id.cameraPassword));
        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsTracker.sendEvent("Add Camera Event", "Add camera configure continue pressed");
                // Unlike the name-and-password screen, the event is sent only after validation
                // passes, once the request has started.
                if (fieldsAreValid()) {
                    setCameraNameAndPassword();

                    PandaHelper.send("AddCamera8_SetButton", new HashMap<String, String>() {{
                        put("SetType", "Access");
                    }}, mCamera);


                }
            }
        });
        // With a single field, the tablet continue button is enabled as soon as the password is
        // non-empty.
        setTextWatchers(mCameraPasswordEditText);
        getActivity().getActionBar().setTitle(getString(R.string.camera_setup));

    }

    private void setCameraNameAndPassword() {
        ProgressDialogManager.show(getActivity(), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                goBackToLastSetupStep();
            }
        });


        final String cameraPassword = mCameraPasswordEditText.getText().toString();
        // The password is stored on the camera before createSession is called.
        mCamera.setTemporaryPassword(cameraPassword);
        mCamera.createSession(new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.dismiss();

                        // Navigation is skipped when the user cancelled the dialog, because
                        // goBackToLastSetupStep has then already gone back.
                        if (!mIsProgressDialogCanceled) {
                            moveToNextFragment();
                        }
                    }
                });

            }

            @Override
            public void onFailed(final String error) {

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.dismiss();

                        // The error is matched by exact string equality with the WrongPassword
                        // message. Any other string, including null, gets the generic session
                        // error.
                        if (ErrorCamera.WrongPassword.getErrorMessage().equals(error)) {
                            displayRedError(R.string.wrong_password);
                        } else {
                            displayRedError(R.string.errorCantCreateCameraSession);
                        }

                    }
                });


            }
        });
    }


    /**
     * Only emptiness is checked here. There is no minimum length, and spaces count as content.
     */
    private boolean fieldsAreValid() {

        String cameraPassword = mCameraPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(cameraPassword)) {
            displayRedError(R.string.please_enter_a_password);
            return false;
        }


        return true;

    }


    /**
     * Same transition as the name-and-password screen: hide the keyboard, report progress, and
     * push the Wi-Fi step on the back stack. Exceptions are only logged.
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
