/*
 * Decides at launch whether to go straight to the cameras or to show the welcome, log-in and
 * sign-up fragments, which share one container. onCreate first asks for a configuration refresh
 * without waiting for it. It then either calls openCameras or shows WelcomeFragment. The welcome
 * buttons swap in LoginFragment or SignupFragment, and a successful log-in calls back into
 * openCameras. openCameras reads the notification extras of the intent this activity was started
 * with, so its routing depends on that intent.
 */
package com.zentetor.consumer.fx.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.fragments.Registration.RegistrationFragment;
import com.zentetor.consumer.fx.fragments.Registration.SignupFragment;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.ClassLoader;
import com.zentetor.consumer.fx.managers.ConfigurationManager;
import com.zentetor.consumer.fx.managers.LoginManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.SoftKeyboardUtil;
import com.zentetor.consumer.fx.utils.notification.HandleNotificationService;

import java.util.ArrayList;

/**
 * The launcher: a user already stored on the device goes on to the cameras; otherwise the
 * welcome screen offers logging in or signing up. After logging in, the screens a notification
 * asked for (extra "intentExtra") open instead of the camera list.
 */
public class MainActivity extends BaseConnectivityActivity {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Starts the launcher as the only screen of a new task, closing the given one.
     */
    public static void startAndFold(Activity activity) {
        startAndFold(activity, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);
        getActionBar().setIcon(R.drawable.action_bar_flir_logo);
        getActionBar().setTitle("");

        // The configuration refresh runs alongside the rest of onCreate. Success is ignored and a
        // failure is only logged, so the launcher never waits on it.
        ConfigurationManager.getInstance().updateConfiguration(new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
            }

            @Override
            public void onFailed(String error) {
                Logger.w(LOG_TAG, "environment configuration not updated, " + error);
            }
        }, this);

        // On re-creation the fragment manager restores the fragment that was showing, so the
        // routing runs only on a fresh start and no second fragment is stacked over the restored
        // one.
        if (savedInstanceState == null) {
            if (LoginManager.getInstance().isUserExist()) {
                openCameras();
            } else {
                showFragment(new WelcomeFragment(), false);
            }
        }
    }

    /**
     * Replaces whatever the container holds. With addToBackStack the back key undoes the swap,
     * which is how log-in and sign-up return to the welcome. The welcome itself is not stacked, so
     * back from it leaves the activity.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /**
     * Opens the screens asked for by the intent (a notification's), else the camera list.
     */
    void openCameras() {
        // Each extra reads as null when the launching intent lacks it, and no intents at all leads
        // to the plain camera list.
        final ArrayList<Intent> intents = getIntent().getParcelableArrayListExtra("intentExtra");
        final String synopsisId = getIntent().getStringExtra(HandleNotificationService.EXTRA_SYNOPSIS_ID);
        final String deviceId = getIntent().getStringExtra(HandleNotificationService.EXTRA_DEVICE_ID);
        // There are three routes. With no notification intents, the camera list opens. Intents
        // without a recap id open as they are. Intents with a recap id are held until the cameras
        // answer. startActivities puts the last intent on top, and finish drops the launcher from
        // the back stack.
        if (intents == null || intents.isEmpty()) {
            startActivity(new Intent(this, CameraListActivity.class));
            finish();
        } else if (synopsisId == null) {
            startActivities(intents.toArray(new Intent[intents.size()]));
            finish();
        } else {
            // The recap screen needs the camera, so the cameras are fetched first.
            CameraManager.getInstance().requestCamerasList(new OnRequestCompletedListener() {
                @Override
                public void onRequestCompleted() {
                    // Example: intents [A] with recap id "s" and device id "d". If camera "d" is
                    // now known, the stack becomes [A, recap for d] with the recap on top;
                    // otherwise only A opens. The demo flag defaults to false when its extra is
                    // missing.
                    Camera camera = CameraManager.getInstance().getCamera(deviceId);
                    if (camera != null) {
                        intents.add(ClassLoader.getSynopsisActivity(camera, synopsisId,
                                getIntent().getBooleanExtra(HandleNotificationService.EXTRA_DEMO, false)));
                    }
                    startActivities(intents.toArray(new Intent[intents.size()]));
                    finish();
                }

                // A failed camera request still opens the notification's screens, only without the
                // recap.
                @Override
                public void onFailed(String error) {
                    startActivities(intents.toArray(new Intent[intents.size()]));
                    finish();
                }
            });
        }
    }

    /**
     * The log-in form's "forgot password": asks for the account's e-mail, then has the cloud
     * send it the link to a new password, and shows the answer.
     */
    public void forgotPassword(View view) {
        // The dialog asks for an e-mail using the e-mail input type, and cancelling does nothing.
        // On OK a progress dialog covers the request, and both outcomes dismiss it before showing
        // their message.
        new InputDialogFragment().setTitle(getString(R.string.forgot_password))
                .setSubtitle(getString(R.string.forgot_password_subtitle))
                .setShowEditField(true)
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .setEditTextHint(getString(R.string.email))
                .showCancelButton(true)
                .setDialogListener(new InputDialogFragment.OnDialogInputChoiceListener() {
                    @Override
                    public void onOk(String email) {
                        ProgressDialogManager.show(MainActivity.this);
                        RequestsManager.getInstance().resetPassword(email, new RequestListener() {
                            @Override
                            public void onRequestSucceeded(Object response) {
                                ProgressDialogManager.dismiss();
                                // Success reuses the dialog's own title and subtitle strings as
                                // the confirmation.
                                DialogManager.showDialog(R.string.forgot_password, R.string.forgot_password_subtitle, MainActivity.this);
                            }

                            @Override
                            public void onRequestFailed(VolleyError error) {
                                ProgressDialogManager.dismiss();
                                // A failure shows the message carried by the Volley error.
                                DialogManager.showDialog(error.getMessage(), MainActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show(getSupportFragmentManager(), "");
    }

    /**
     * Welcome: log in, or sign up.
     */
    public static class WelcomeFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A screen view is reported to analytics each time the view is built.
            GoogleAnalyticsTracker.sendScreenView("Screen Welcome");
            View view = inflater.inflate(R.layout.welcome_fragment_layout, container, false);
            // Both buttons cast the host to MainActivity, so this fragment only works inside it.
            // The chosen form goes on the back stack, so back returns here.
            view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showFragment(new LoginFragment(), true);
                }
            });
            view.findViewById(R.id.sign_up_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showFragment(new SignupFragment(), true);
                }
            });
            return view;
        }
    }

    /**
     * Log in with the e-mail and password of an existing account.
     */
    public static class LoginFragment extends RegistrationFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            GoogleAnalyticsTracker.sendScreenView("Screen Login");
            View view = inflater.inflate(R.layout.login_fragment_layout, container, false);
            // The views go into fields inherited from RegistrationFragment rather than local
            // variables, and login reads the e-mail, password and error text from those fields.
            mUserEmail = (EditText) view.findViewById(R.id.username);
            mUserPassword = (EditText) view.findViewById(R.id.password);
            mRegistrationButton = view.findViewById(R.id.login_button);
            mErrorText = (TextView) view.findViewById(R.id.red_error_text);
            mRegistrationText = (TextView) view.findViewById(R.id.login_button_text);
            mRegistrationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard closes on every press, even when validation fails and no
                    // request is sent.
                    SoftKeyboardUtil.hideKeyboard(getActivity());
                    if (fieldsAreValid()) {
                        login();
                    }
                }
            });
            // The button starts disabled, through the inherited enableButton, before the text
            // watchers are attached.
            enableButton(false);
            setTextWatchers();
            return view;
        }

        private void login() {
            ProgressDialogManager.show(getActivity());
            RequestsManager.getInstance().validateUserCredentialsStringRequest(mUserEmail.getText().toString(),
                    mUserPassword.getText().toString(), new RequestListener() {
                        @Override
                        public void onRequestSucceeded(Object response) {
                            // The answer can arrive after the fragment has left its activity;
                            // getActivity then returns null and the response is dropped.
                            if (getActivity() != null) {
                                ProgressDialogManager.dismiss();
                                ((MainActivity) getActivity()).openCameras();
                            }
                        }

                        @Override
                        public void onRequestFailed(VolleyError error) {
                            if (getActivity() != null) {
                                ProgressDialogManager.dismiss();
                                // A rejected log-in stays on the form and shows the Volley error's
                                // message in the red error text.
                                mErrorText.setText(error.getMessage());
                                mErrorText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }
}
