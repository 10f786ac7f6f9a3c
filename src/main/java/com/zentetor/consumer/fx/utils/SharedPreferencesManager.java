/*
 * A process-wide singleton over the private preferences file shared_prefs, opened once through the
 * application context when the class loads. Writes go through apply, so the in-memory value
 * changes at once while the disk write happens in the background. Objects are stored as Gson JSON
 * strings.
 */
package com.zentetor.consumer.fx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.google.gson.Gson;

public class SharedPreferencesManager {

    private static SharedPreferencesManager mInstance = new SharedPreferencesManager();
    private static final SharedPreferences mSharedPreferences = FlirFxApplication.getContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);

    public static SharedPreferencesManager getInstance() {
        return mInstance;
    }

    public void putInt(String prefName, int prefValue) {
        mSharedPreferences.edit().putInt(prefName, prefValue).apply();
    }

    public int getInt(String prefName, int prefDefaultValue) {
        return mSharedPreferences.getInt(prefName, prefDefaultValue);
    }

    public boolean containsKey(String key) {
        return mSharedPreferences.contains(key);
    }

    public String getString(String prefName, String defaultValue) {
        return mSharedPreferences.getString(prefName, defaultValue);
    }

    public void putString(String prefName, String prefValue) {
        mSharedPreferences.edit().putString(prefName, prefValue).apply();
    }

    public boolean getBoolean(String prefName, boolean prefDefault) {
        return mSharedPreferences.getBoolean(prefName, prefDefault);
    }

    public void putBoolean(String prefName, boolean prefValue) {
        mSharedPreferences.edit().putBoolean(prefName, prefValue).apply();
    }

    public <T> T getSerializable(String prefName, Class<T> type) {
        // A missing key yields an empty string, which Gson turns into null rather than an
        // exception.
        String json = mSharedPreferences.getString(prefName, "");
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    public <T> void putSerializable(String prefName, T prefValue) {
        Gson gson = new Gson();
        // The value is stored as a plain string, so getString on the same key returns the JSON
        // text.
        String json = gson.toJson(prefValue);
        mSharedPreferences.edit().putString(prefName, json).apply();
    }

    /**
     * Removes every key in shared_prefs, not just the ones written through this class.
     */
    public void clear() {
        mSharedPreferences.edit().clear().apply();
    }

    public void remove(String key) {
        mSharedPreferences.edit().remove(key).apply();
    }
}
