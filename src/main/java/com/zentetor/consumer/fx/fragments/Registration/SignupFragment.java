package com.zentetor.consumer.fx.fragments.Registration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.FlirMarketingManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.server.responses.BaseResponse;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.PandaHelper;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.zentetor.consumer.fx.utils.SecurePreferences;
import com.zentetor.consumer.fx.utils.SoftKeyboardUtil;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.utils.ValidationUtils;

import java.util.HashMap;

/**
 * Fragment which handles the signup process.
 */
public class SignupFragment extends RegistrationFragment {
    //region Finals

    /**
     * Log tag.
     */
    public static final String LOG_TAG = SignupFragment.class.getSimpleName();
    //endregion

    //region Member Variables


    //region Panda helper parameters
    private boolean mEmailFocusedChanged = false;
    /**
     * Each flag is set when its field gains focus and cleared on the first key after that, so a
     * typing event is sent once per focus.
     */
    private boolean mPasswordFocusedChanged = false;
    //endregion

    /**
     * The password confirm text field.
     */
    private EditText mUserConfirmPassword;
    //endregion

    //region Life Cycle Override Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GoogleAnalyticsTracker.sendScreenView("Screen Signup");

        PandaHelper.send("Welcome2_SignUpViewed");
        // Get the root view from the Android framework.
        View rootView = ScreenUtils.inflateCorrectViewForFragment(
                inflater, container, R.layout.signup_fragment_layout, R.layout.tablet_black_margins);

        // Set views into variables.
        setUiViews(rootView);

        // Return the root UI layout view.
        return rootView;
    }
    //endregion

    //region Override Methods

    /**
     * Set the UI fields into their data fields.
     *
     * @param rootView the inflated root view of the fragment
     */
    private void setUiViews(View rootView) {
        mUserConfirmPassword = (EditText) rootView.findViewById(R.id.confirm_password);
        mUserEmail = (EditText) rootView.findViewById(R.id.username);
        mUserPassword = (EditText) rootView.findViewById(R.id.password);
        mRegistrationButton = rootView.findViewById(R.id.sign_up_btn);
        mErrorText = (TextView) rootView.findViewById(R.id.red_error_text);
        mRegistrationText = (TextView) rootView.findViewById(R.id.sign_up_btn_text);

        // Handle button click on registration button.
        mRegistrationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                GoogleAnalyticsTracker.sendEvent("Signup Event",
                        "SignUp pressed");
                HashMap<String,String> ppEventValues = new HashMap<String,String>();
                // Records whether the email looks valid before any validation errors are shown.
                ppEventValues.put("validMail", ValidationUtils.isValidEmail(mUserEmail.getText().toString()) ? "Yes" : "No");
                PandaHelper.send("Welcome2_SignUpButton", ppEventValues);
                SoftKeyboardUtil.hideKeyboard(getActivity());
                // The progress dialog is shown only when a request will actually be sent; both
                // callbacks dismiss it.
                if (fieldsAreValid()) {
                    ProgressDialogManager.show(getActivity());
                    signUp();
                }
            }
        });

        // By default, we'll disable the button's functionality until user enters data.
        enableButton(false);

        // Set the connection to the privacy policy text link.
        TextView privacyPolicyLink = (TextView) rootView.findViewById(R.id.privacy_policy_link_text);

        // Handle privacy policy link click.
        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If we have terms of service and privacy policy at hand:
                if (FlirMarketingManager.getInstance().isInitialized()) {
                    // Hit our privacy policy link and open in a web page.
                    String url = FlirMarketingManager.getInstance().getMarketingInfo().getPrivacyPolicyLink();
                    // A null or malformed link from the marketing info produces an invalid URI;
                    // ACTION_VIEW needs an app able to handle it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    HashMap<String,String> ppValues = new HashMap<String,String>();
                    ppValues.put("Refer", "Settings");
                    ppValues.put("url", url);
                    PandaHelper.send("WebReference",ppValues);
                } else {
                    Toaster.show(R.string.marketing_data_unavailable);
                }
            }
        });

        // Set underline for actual text:
        SpannableString spanString = new SpannableString(getString(R.string.privacy_policy));
        // Underlines the whole string so it reads as a link.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        privacyPolicyLink.setText(spanString);

        //Set on text change listeners for the email and password fields.
        setTextWatchers();
        SetPandaPepperListeners();
    }

    @Override
    protected int performAdditionalValidation() {
        // Returns 0 when there is no error, otherwise the string resource id of the message.
        int errorId = 0;

        // Exact string comparison, so any trailing space makes the passwords differ.
        if (!mUserPassword.getText().toString().equals(mUserConfirmPassword.getText().toString())) {
            errorId = R.string.errorPasswordConfirmation;
        }

        return errorId;
    }

    private void SetPandaPepperListeners() {
        mUserEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    PandaHelper.send("Welcome2_EmailFieldFocus");
                    mEmailFocusedChanged = true;
                }
            }
        });
        mUserEmail.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (mEmailFocusedChanged) {
                    mEmailFocusedChanged = false;
                    PandaHelper.send("Welcome2_EmailFieldType");
                }
                // Returning false lets the key reach the field as usual.
                return false;
            }
        });

        mUserPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    PandaHelper.send("Welcome2_PasswordFieldFocus");
                    mPasswordFocusedChanged = true;
                }
            }
        });
        mUserPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (mPasswordFocusedChanged) {
                    mPasswordFocusedChanged = false;
                    PandaHelper.send("Welcome2_PasswordFieldType");
                }
                return false;
            }
        });
    }

    /**
     * OnResume we'll set the actionbar name, icon and enable the back navigation button.
     */
    @Override
    public void onResume() {
        super.onResume();

        getActivity().getActionBar().setTitle(getActivity().getResources().
                getString(R.string.signUp));

        getActivity().getActionBar().setIcon(R.drawable.action_bar_flir_logo);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        // Needed so this fragment receives onOptionsItemSelected for the home button.
        this.setHasOptionsMenu(true);
    }

    /**
     * Handle the action bar's action that we defined.
     *
     * @param item the selected menu item
     * @return true if the item was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                SoftKeyboardUtil.hideKeyboard(this);
                getActivity().onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    //endregion

    //region Private Methods

    /**
     * Sign up for the service with the supplied data. On success, opens the camera list;
     * on failure, shows the error message.
     */
    private void signUp() {
        // Request to sign up.
        RequestsManager.getInstance().createNewUserStringRequest(
                mUserEmail.getText().toString(),
                "default", "default", mUserPassword.getText().toString(), new RequestListener<BaseResponse>() {

                    @Override
                    public void onRequestSucceeded(BaseResponse response) {
                        // The username is read from SecurePreferences, not from the email field,
                        // and is sent even if the fragment is detached.
                        String  username = SecurePreferences.getInstance().getString("username");
                        HashMap<String, String> ppValus = new HashMap<String,String>();
                        ppValus.put("userID",username);
                        PandaHelper.send("Welcome_RegisteredResponse",ppValus,true);
                        // The response can arrive after the fragment is detached; without the
                        // check getActivity calls would fail.
                        if (getActivity() != null) {
                            ProgressDialogManager.dismiss();

                            // Move to the user's main page from this change.
                            Intent i = new Intent(getActivity(), CameraListActivity.class);
                            startActivity(i);
                            // Finishes the registration activity so back does not return to
                            // signup.
                            getActivity().finish();
                        }
                        // Sent whether or not the fragment was still attached.
                        PandaHelper.send("SignupConfirm");
                    }

                    @Override
                    public void onRequestFailed(VolleyError error) {
                        if (getActivity() != null) {
                            ProgressDialogManager.dismiss();
                            mErrorText.setVisibility(View.VISIBLE);
                            // The general server error message is shown to the user as a missing
                            // internet connection.
                            if (getString(R.string.error_general_server_issue).equals(error.getMessage())){
                                mErrorText.setText(R.string.no_internet_connection);
                            }
                            else {
                                mErrorText.setText(error.getMessage());
                            }

                        }
                    }
                }
        );
    }

    @Override
    protected void setTextWatchers() {
        super.setTextWatchers();

        // Set the same listener from the base class for the password confirmation.
        mUserConfirmPassword.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected boolean fieldsAreNotEmpty() {
        // The confirmation must also be non-empty for the button to be enabled.
        return super.fieldsAreNotEmpty() && mUserConfirmPassword.getText().length() > 0;
    }

    @Override
    protected void enableButton(boolean enabled) {
        boolean enabledAndChecked = enabled;

        // Passes the value through unchanged to the base class.
        super.enableButton(enabledAndChecked);
    }
    //endregion
}
