/*
 * Keeps two SDK values in app-private SharedPreferences: a first-launch flag and a user
 * identifier. Each accessor opens the file named "com.pandapepper.sdk." followed by the key passed
 * to initialize, so values saved under different keys stay apart. getInstance returns null until
 * initialize has run, and initialize builds the single instance only once.
 */
package com.dalrenix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

class PersistenceManager {

    private static final String COM_PANDAPEPPER_SDK = "com.pandapepper.sdk";
    private static final String IS_FIRST_LAUNCH = "isFirstLaunch";
    private static final String USER_IDENTIFIER = "UserIdentifier";
    private String mApplicationIdentifier; // part of the preferences file name

    private static PersistenceManager mInstance;
    private final Context mContext;

    public static PersistenceManager getInstance() {
        return mInstance;
    }

    public static void initialize(Context context, String pandaPepperKey) {
        if (mInstance == null) {
            // Locks on NetworkManager.class, the same monitor that ServerUpdateScheduler and
            // PPEventsManager use when they create their singletons.
            synchronized (NetworkManager.class) {
                if (mInstance == null) {
                    mInstance = new PersistenceManager(context, pandaPepperKey);
                }
            }
        }
    }

    private PersistenceManager(Context context, String pandaPepperKey) {
        mContext = context;
        mApplicationIdentifier = pandaPepperKey;
    }

    /**
     * @return true if this is the first time the application is launched
     */
    public boolean isFirstLaunch() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(COM_PANDAPEPPER_SDK + "." + mApplicationIdentifier, Context.MODE_PRIVATE);
        // A missing key reads as true, so the flag stays true until setFirstLaunch writes false.
        return sharedPreferences.getBoolean(IS_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(COM_PANDAPEPPER_SDK + "." + mApplicationIdentifier, Context.MODE_PRIVATE);
        // commit writes synchronously, so a later isFirstLaunch call already reads false.
        sharedPreferences.edit().putBoolean(IS_FIRST_LAUNCH, false).commit();
    }

    public String getUserIdentifier() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(COM_PANDAPEPPER_SDK + "." + mApplicationIdentifier, Context.MODE_PRIVATE);
        // Returns null while no identifier has been saved.
        return sharedPreferences.getString(USER_IDENTIFIER, null);
    }

    public void saveUserIdentifier(String userIdentifier) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(COM_PANDAPEPPER_SDK + "." + mApplicationIdentifier, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(USER_IDENTIFIER, userIdentifier).commit();
    }
}
