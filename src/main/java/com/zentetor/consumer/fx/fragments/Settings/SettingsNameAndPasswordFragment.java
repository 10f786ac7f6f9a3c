/*
 * Shows a camera's ID, name and password for editing, and copies each edit into the SettingsInfo
 * passed in the fragment arguments as the user types. onCreateView inflates the layout, attaches
 * text watchers and then loads the settings into the fields. The watchers also keep three flags
 * about emptiness and length, and checkValidityAndDisplayError reads them to pick a single error
 * toast. Tapping the ID copies it to the clipboard.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.SettingsInfo;
import com.zentetor.consumer.fx.utils.Toaster;

/**
 * Camera name and password settings fragment.
 */
public class SettingsNameAndPasswordFragment extends SettingsBaseFragment {

    /**
     * Taken from the arguments under "SETTINGS_KEY". The text watchers write every edit back into
     * it, so it must be assigned before any watcher fires.
     */
    private SettingsInfo mSettings;
    private TextView mCameraId;
    private EditText mCameraName;
    private EditText mCameraPassword;
    /**
     * These flags start false and change only when a watcher fires, which includes the setText
     * calls in setSettings.
     */
    private boolean mIsNameEmpty = false;
    private boolean mIsPasswordEmpty = false;
    /**
     * True for any password under 6 characters, including the empty one;
     * checkValidityAndDisplayError tests for empty first, so the empty case gets its own message.
     */
    private boolean mIsPasswordTooShort = false;

    //==========================================================================================
    //                                                      Lifecycle
    //==========================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_name_and_password_fragment, container, false);
        // Watchers are attached before setSettings fills the fields, so the initial setText calls
        // already set the flags and write the stored values back into mSettings.
        initUi(v);
        setSettings();
        return v;
    }

    private void initUi(final View v) {
        mCameraId = (TextView)v.findViewById(R.id.settings_camera_id);
        mCameraName = (EditText)v.findViewById(R.id.settings_camera_name);
        mCameraPassword = (EditText)v.findViewById(R.id.settings_camera_password);

        mCameraName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,	int count, int after) {
            }

            // Reads the whole field rather than the changed range, so the stored name and the
            // empty flag always match the current text.
            public void onTextChanged(CharSequence s, int start, int before,	int count) {
                String nameString = mCameraName.getText().toString();
                mSettings.setCameraEditedName(nameString);
                mIsNameEmpty = nameString.isEmpty();
            }
        });

        mCameraPassword.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,	int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,	int count) {
                String passwordString = mCameraPassword.getText().toString();
                mSettings.setCameraEditedPassword(passwordString);
                mIsPasswordEmpty = passwordString.isEmpty();
                // Example: "abc12" has length 5, so it is too short; "abc123" has length 6 and
                // passes.
                mIsPasswordTooShort = passwordString.length() < 6;
            }
        });
    }

    public void setSettings() {
        // Assigned before the setText calls below, because those calls trigger the watchers, which
        // write into mSettings.
        mSettings = (SettingsInfo)getArguments().get("SETTINGS_KEY");

        // The label is the ID string resource followed directly by the camera's ID, with no
        // separator added here.
        mCameraId.setText(getString(R.string.id)+mSettings.getCamera().getId());
        mCameraId.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                copyToClipboard(getActivity(),mSettings.getCamera().getId());
                Toaster.show(getString(R.string.camera_id_copied_to_clipboard));
            }
        });

        mCameraName.setText(mSettings.getCameraName());
        mCameraPassword.setText(mSettings.getCameraPassword());
    }

    /**
     * Both getters read the live field text, not the copy kept in mSettings.
     */
    public String getPassword(){
        return mCameraPassword.getText().toString();
    }

    public String getName(){
        return mCameraName.getText().toString();
    }

    public boolean isNameEmpty(){
        return mIsNameEmpty;
    }

    public boolean isPasswordEmpty(){
        return mIsPasswordEmpty;
    }

    public boolean isPasswordTooShort(){
        return mIsPasswordTooShort;
    }

    /**
     * Runs the checks in a fixed order and shows only the first failing message: empty name, a
     * name rejected by Camera.validateCameraName, empty password, then a password shorter than 6.
     * isError ends up true only when every check passes and no toast was shown.
     */
    public boolean checkValidityAndDisplayError(){
        boolean isError = false;
        if (this.isNameEmpty()) {
            Toaster.show(R.string.camera_name_missing);
        } else if (!Camera.validateCameraName(this.getName())) {
            Toaster.show(R.string.camera_name_illegal);
        } else if (this.isPasswordEmpty()) {
            Toaster.show(R.string.camera_password_missing);
        } else if (this.isPasswordTooShort()) {
            Toaster.show(R.string.password_of_camera_should_be_minimum_6_characters);
        } else {
            isError = true;
        }

        return isError;
    }

    /**
     * Puts the text on the system clipboard as plain text, labelled with the ID string. If any
     * step throws, for example when there is no clipboard service, it returns false instead of
     * throwing.
     */
    protected boolean copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData
                    .newPlainText(context.getResources().getString(R.string.id), text);
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
