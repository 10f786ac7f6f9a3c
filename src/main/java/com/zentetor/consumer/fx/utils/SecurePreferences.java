package com.zentetor.consumer.fx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentetor.consumer.fx.application.FlirFxApplication;

/**
 * The stored credentials (user name and password that sign every cloud call) and the warranty
 * details, in a preferences file private to the app and apart from the other settings.
 */
public class SecurePreferences {

    private static SecurePreferences mInstance;

    /**
     * Synchronized so threads racing on first use get one instance; every instance reads the same
     * file anyway.
     */
    public static synchronized SecurePreferences getInstance() {
        if (mInstance == null) {
            mInstance = new SecurePreferences();
        }
        return mInstance;
    }

    /**
     * The file of the running application (the framework keeps it loaded).
     */
    private static SharedPreferences preferences() {
        return FlirFxApplication.getContext().getSharedPreferences("secure_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Null when the key was never written.
     */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        // commit blocks the calling thread until the file is written.
        preferences().edit().putString(key, value).commit();
    }

    /**
     * Removing a key that was never set leaves the file as it is.
     */
    public void removeValue(String key) {
        preferences().edit().remove(key).commit();
    }

    public boolean containsKey(String key) {
        return preferences().contains(key);
    }
}
