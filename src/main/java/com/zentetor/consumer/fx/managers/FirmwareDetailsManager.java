/*
 * Caches firmware release notes under a "hard button name/base version" key and keeps the last
 * firmware versions response. setFirmwareDetails fills the map lazily, getFirmwareDetails renders
 * one entry as a numbered list, and getFirmwareKeys lists the stored keys. The static helpers
 * build such a key and extract the new firmware version a camera reports.
 */
package com.zentetor.consumer.fx.managers;

import android.support.v4.util.ArrayMap;

import com.zentetor.consumer.fx.communication.responses.FirmwareVersionsResponse;
import com.zentetor.consumer.fx.entities.Camera;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirmwareDetailsManager {
    private static FirmwareDetailsManager ourInstance = new FirmwareDetailsManager();
    /**
     * Null until the first setFirmwareDetails call; the readers treat null like an empty cache.
     */
    private ArrayMap<String, String[]> mFirmwareDetails;
    private FirmwareVersionsResponse mFirmwareVersions;

    public static FirmwareDetailsManager getInstance() {
        return ourInstance;
    }

    private FirmwareDetailsManager() {
    }

    /**
     * Numbers the lines from 1 and separates them with newlines, with no newline at the end. For
     * example, {"Fix A", "Fix B"} gives "1. Fix A\n2. Fix B". An unknown key gives an empty
     * string.
     */
    public String getFirmwareDetails(String pFirmwareKey) {
        if (mFirmwareDetails != null && mFirmwareDetails.get(pFirmwareKey) != null) {
            StringBuilder lSb = new StringBuilder();
            String[] lDetails = mFirmwareDetails.get(pFirmwareKey);
            for (int i = 0; i < lDetails.length; i++) {
                lSb.append(String.valueOf(i + 1) + ". " + lDetails[i]);
                if (i != lDetails.length - 1) {
                    lSb.append("\n");
                }
            }

            return lSb.toString();
        } else {
            return "";
        }
    }

    public void setFirmwareDetails(String pFirmwareKey, String[] pFirmwareDetails) {
        if (mFirmwareDetails == null) {
            mFirmwareDetails = new ArrayMap<>();
        }
        // Replaces any notes already stored under the same key.
        mFirmwareDetails.put(pFirmwareKey, pFirmwareDetails);
    }

    public void setFirmwareVersions(FirmwareVersionsResponse pFirmwareVersions) {
        mFirmwareVersions = pFirmwareVersions;
    }

    /**
     * Returns null rather than an empty list when nothing is cached. Otherwise it returns a new
     * list in the map's iteration order.
     */
    public List<String> getFirmwareKeys() {
        if (mFirmwareDetails == null || mFirmwareDetails.size() == 0) {
            return null;
        } else {
            List<String> lKeys = new ArrayList<>();
            for (Map.Entry<String, String[]> entry : mFirmwareDetails.entrySet()) {
                lKeys.add(entry.getKey());
            }

            return lKeys;
        }
    }

    /**
     * Example: "btn" and "1.2" give "btn/1.2".
     */
    public static String getFirmwareKey(String pHardButtonName, String pBaseFirmwareVersion) {
        StringBuilder lStringBuilder = new StringBuilder();
        lStringBuilder.append(pHardButtonName).append("/").append(pBaseFirmwareVersion);
        return lStringBuilder.toString();
    }

    /**
     * Returns null if the status, the firmware or the new version is missing. Otherwise it keeps
     * the part before the first underscore, so "3.1_build7" gives "3.1". A value without an
     * underscore comes back whole.
     */
    public static String getNewFirmwareVersion(Camera pCamera) {
        if (pCamera.getCameraStatus() == null || pCamera.getCameraStatus().getFirmware() == null ||
                pCamera.getCameraStatus().getFirmware().getNewFirmwareVersion() == null) {
            return null;
        } else {
            String lNewFirmwareVersion = pCamera.getCameraStatus().getFirmware().getNewFirmwareVersion();
            return lNewFirmwareVersion.split("_")[0];
        }
    }

    public FirmwareVersionsResponse getFirmwareVersions() {
        return mFirmwareVersions;
    }
}
