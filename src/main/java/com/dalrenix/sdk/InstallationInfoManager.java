package com.dalrenix.sdk;

import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Singleton class that provides the PPEvent manager some device and installation info
 *
 */
public class InstallationInfoManager {

    private static InstallationInfoManager mInstance;

    private final String mApplicationIdentifier;

    private String mUserIdentifier;

    private InstallationInfoManager(final String applicationIdentifier) {
        mApplicationIdentifier = applicationIdentifier;
    }

    public static InstallationInfoManager getInstance() {
        return mInstance;
    }

    public static void initialize(final String applicationIdentifier) {
        if (mInstance == null) {
            synchronized (NetworkManager.class) {
                if (mInstance == null) {
                    mInstance = new InstallationInfoManager(applicationIdentifier);
                }
            }
        }
    }

    /**
     * @return unique psuedo ID for a specific user, used when no ID is defined
     */
    public static String getUniquePsuedoID()
    {
        // Short ID built from the lengths of several Build fields
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10);

        String serial = null;
        try
        {
            // SERIAL is read by reflection; any failure, including a null value, falls through to
            // the fixed "serial" text.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            // The same device fields always give the same UUID, so the ID is stable across
            // reinstalls but can be shared by devices with identical fields.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
        catch (Exception e)
        {
            // Fall back to a fixed value when the serial is unavailable
            serial = "serial";
        }

        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public String getApplicationIdentifier() {
        return mApplicationIdentifier;
    }

    /**
     * Gets a user identifier.
     * When no stored identifier is found, a unique one is created and saved for the current device.
     *
     * @return user identifier string.
     */
    public String getUserIdentifier() {
        // The stored value is read only once; afterwards the cached field is used.
        if (mUserIdentifier == null) {
            mUserIdentifier = PersistenceManager.getInstance().getUserIdentifier();
        }

        // Covers both a missing and an empty stored value, and the generated ID is saved so later
        // runs reuse it.
        if (TextUtils.isEmpty(mUserIdentifier)) {
            mUserIdentifier = getUniquePsuedoID();
            PersistenceManager.getInstance().saveUserIdentifier(mUserIdentifier);
        }

        return mUserIdentifier;
    }

}
