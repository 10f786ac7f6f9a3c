/*
 * Holds the current login session in memory and clears the stored credentials when a login error
 * means the account is gone. The profile id, account id and logged-in flag live only in this
 * single instance. forgetUser and isUserExist work on the "username" and "password" keys in
 * SecurePreferences instead.
 */
package com.zentetor.consumer.fx.managers;

import android.content.Context;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.SecurePreferences;

public class LoginManager {

    private static LoginManager msInstance;
    /**
     * These fields are memory only and start as null or false on each process start; nothing here
     * restores them from storage.
     */
    private String mCurrentProfileID;
    private String mAccountId;
    private boolean mIsLoggedIn;
    private String mUserName;

    public static final String LOG_TAG = "LoginManager";

    public synchronized static LoginManager getInstance() {
        if (msInstance == null) {
            msInstance = new LoginManager();
        }
        return msInstance;
    }

    public String getCurrentProfileID() {
        return mCurrentProfileID;
    }

    public void setCurrentProfileID(String profileID) {
        this.mCurrentProfileID = profileID;
    }

    public void setAccountId(String accountID) {
        Logger.i(LOG_TAG, "account id = " + accountID);
        this.mAccountId = accountID;
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        mIsLoggedIn = isLoggedIn;
    }

    public boolean isLoggedIn() {
        return mIsLoggedIn;
    }

    /**
     * get the account id of logged in user
     */
    public String getAccountId() {
        return mAccountId;
    }

    /**
     * Needs a non-null message, since equals is called on it. The match is exact against three
     * localized resource strings, so any other text, including a differently worded one, leaves
     * the user logged in.
     */
    public void logoutIfAccountDecommissioned(String errrorMessage) {
        Context context = FlirFxApplication.getContext();
        if (errrorMessage.equals(context.getString(R.string.error_oz_vision_error_account_does_not_exist_user_message)) ||
                errrorMessage.equals(context.getString(R.string.wrong_password_username))
                || errrorMessage.equals(context.getString(R.string.error_oz_vision_error_user_does_not_exist_user_message)))
            forgetUser();
    }

    /**
     * Clears the flag and both stored credentials, while the account and profile ids stay as they
     * are.
     */
    public void forgetUser() {
        setIsLoggedIn(false);
        SecurePreferences.getInstance().removeValue("username");
        SecurePreferences.getInstance().removeValue("password");
    }

    /**
     * Only checks the username key; the password key is not consulted.
     */
    public boolean isUserExist() {
        return SecurePreferences.getInstance().containsKey("username");
    }
}
