/*
 * Remembers, per camera id, a privacy mode that was just requested and when it was requested, so
 * callers can show that mode briefly until the real status catches up. addCamera records the mode
 * with the current time. getFakePrivateMode returns the stored mode whatever its age, while
 * isFakeModeValid reports whether it is under a minute old. The two lookups are independent, so
 * the age check must be made separately.
 */
package com.zentetor.consumer.fx.managers;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;

import com.zentetor.consumer.fx.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FakePrivacyProgressStatusManager {
    private static final String LOG_TAG = FakePrivacyProgressStatusManager.class.getSimpleName();

    /**
     * Sixty seconds; an entry stays valid while strictly less than this has elapsed since it was
     * recorded.
     */
    private static final int FAKE_TIME_MS = 60000;

    /**
     * Keyed by camera id; first holds the record time in milliseconds and second the requested
     * private mode. A second addCamera for the same id replaces the earlier entry.
     */
    private Map<String, Pair<Long, Boolean>> mFakePrivacyStatusMap;

    private static FakePrivacyProgressStatusManager mInstance;

    private FakePrivacyProgressStatusManager() {
        mFakePrivacyStatusMap = new ArrayMap<>();
    }

    public static synchronized FakePrivacyProgressStatusManager getInstance() {
        if (mInstance == null) {
            mInstance = new FakePrivacyProgressStatusManager();
        }

        return mInstance;
    }

    public void addCamera(String pCameraId, Boolean pIsNewPrivateMode) {
        long lCurrentTime = System.currentTimeMillis();
        Logger.d(LOG_TAG, "adding camera: " + pCameraId + ", private mode: " + pIsNewPrivateMode + ", time: " + getLogTime(lCurrentTime));

        Pair<Long, Boolean> lPair = new Pair<>(lCurrentTime, pIsNewPrivateMode);
        mFakePrivacyStatusMap.put(pCameraId, lPair);
    }

    public boolean getFakePrivateMode(String pCameraId) {
        Pair<Long, Boolean> lPair = mFakePrivacyStatusMap.get(pCameraId);

        // An unknown id reads as not private.
        return lPair != null && lPair.second;

    }

    public boolean isFakeModeValid(String pCameraId) {
        Pair<Long, Boolean> lPair = mFakePrivacyStatusMap.get(pCameraId);

        // Example: an entry added at t=0 and queried at 59999 ms gives true; queried at 60000 ms
        // it gives false.
        return lPair != null && (System.currentTimeMillis() - lPair.first < FAKE_TIME_MS);

    }

    /**
     * Formats with the device's default time zone and locale; here it feeds log output.
     */
    public static String getLogTime(long pTimeMS) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date date = new Date(pTimeMS);

        return formatter.format(date);
    }
}
