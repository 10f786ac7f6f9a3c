package com.zentetor.consumer.fx.fragments.Registration;

import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.ValidationUtils;

/**
 * Base of the screens where the user types an e-mail and a password (log-in, sign-up): the button
 * is enabled only while the fields are filled, and a press checks them first.
 */
public abstract class RegistrationFragment extends Fragment {

    protected EditText mUserEmail;
    protected EditText mUserPassword;
    protected View mRegistrationButton;
    protected TextView mErrorText;
    protected TextView mRegistrationText;

    protected TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit hides the last error, and the button follows whether both fields hold text.
            mErrorText.setVisibility(View.INVISIBLE);
            enableButton(fieldsAreNotEmpty());
        }
    };

    /**
     * Shows what is wrong and returns false when a field is not valid.
     */
    protected boolean fieldsAreValid() {
        int errorId;
        // Checks run in order: e-mail empty, e-mail format, password empty, then the screen's own.
        // Only the first failure is shown.
        if (mUserEmail.getText().length() == 0) {
            errorId = R.string.please_enter_an_email_address;
        } else if (!ValidationUtils.isValidEmail(mUserEmail.getText().toString())) {
            errorId = R.string.please_enter_a_valid_email_address;
        } else if (mUserPassword.getText().length() == 0) {
            errorId = R.string.please_enter_a_password;
        } else {
            // A screen's own check runs only once the common checks pass.
            errorId = performAdditionalValidation();
        }

        // Android resource ids are never 0, so 0 can stand for no error.
        if (errorId != 0) {
            mErrorText.setText(errorId);
            mErrorText.setVisibility(View.VISIBLE);
            return false;
        }
        // INVISIBLE rather than GONE keeps the error's space, so the form does not jump when it
        // shows.
        mErrorText.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * A screen's own check: 0 when fine, else the id of the message to show.
     */
    protected int performAdditionalValidation() {
        return 0;
    }

    /**
     * Call only after the fields, the error text and the button are found, since the watcher uses
     * all of them on the first edit.
     */
    protected void setTextWatchers() {
        mUserEmail.addTextChangedListener(mTextWatcher);
        mUserPassword.addTextChangedListener(mTextWatcher);
    }

    /**
     * This only checks for text; the e-mail format is checked when the button is pressed.
     */
    protected boolean fieldsAreNotEmpty() {
        return mUserEmail.getText().length() > 0 && mUserPassword.getText().length() > 0;
    }

    protected void enableButton(boolean enabled) {
        mRegistrationButton.setEnabled(enabled);
        mRegistrationText.setEnabled(enabled);
    }
}
