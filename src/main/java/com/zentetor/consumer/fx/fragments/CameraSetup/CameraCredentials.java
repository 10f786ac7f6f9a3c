/*
 * Shared base for setup screens that collect camera credentials. A subclass first assigns the
 * continue button, its label and the error text view, then passes its input fields to
 * setTextWatchers, and calls displayRedError when validation fails. On tablets the continue button
 * starts disabled and is enabled only once every given field holds text. On phones it is enabled
 * at once, and the subclass checks the fields when the button is clicked.
 */
package com.zentetor.consumer.fx.fragments.CameraSetup;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;

public class CameraCredentials extends CameraSetupFragment {

    protected View mContinueBtn;
    protected TextView mContinueText;
    protected TextView mErrorText;


    /**
     * The three view fields must already be assigned, because both branches touch them at once. On
     * tablets one watcher instance is shared by all the fields, and any edit rechecks every field.
     */
    protected void setTextWatchers(final EditText... editTexts) {
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (isTablet) {
            //case tablet
            mContinueBtn.setEnabled(false);
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    boolean isCompleted = true;
                    for (EditText editText : editTexts) {
                        // The &= keeps a false once any field is empty. With three fields where
                        // only two hold text, isCompleted ends false.
                        isCompleted &= editText.getText().length() > 0;
                    }

                    mContinueBtn.setEnabled(isCompleted);
                    // When the button is disabled, its label is dimmed to 20% opacity.
                    mContinueText.setAlpha(isCompleted ? 1f : 0.2f);

                }

            };

            for (EditText editText : editTexts) {
                editText.addTextChangedListener(textWatcher);
            }
        } else {
            // case phone
            mContinueBtn.setEnabled(true);
            mContinueText.setAlpha(1f);

        }


    }

    protected void displayRedError(int errorMessageResId) {
        mErrorText.setText(errorMessageResId);
        mErrorText.setVisibility(View.VISIBLE);
    }


}
