/*
 * Marks a camera as online for one minute after addCameraToFakeStatus records it, keyed by camera
 * id with the time of marking.
 */
package com.zentetor.consumer.fx.managers;

import java.util.HashMap;

public class FakeStatusCameraManager {
    private static FakeStatusCameraManager mFakeStatusCamaraManager;
    /**
     * Allocated only inside getInstance, together with the singleton.
     */
    private static HashMap<String, Long> msFakeCamera;

    private static int FAKE_TIME_MILLIS = 60000;

    public static FakeStatusCameraManager getInstance() {
        if (mFakeStatusCamaraManager == null) {
            mFakeStatusCamaraManager = new FakeStatusCameraManager();
            msFakeCamera = new HashMap<>();

        }
        return mFakeStatusCamaraManager;
    }

    public void addCameraToFakeStatus(String pCameraId) {
        msFakeCamera.put(pCameraId, System.currentTimeMillis());
    }

    public boolean getFakeOnlineStatusIfNeeded(String pCameraId) {
        // True only while fewer than 60000 ms have passed since the last addCameraToFakeStatus for
        // that id. Entries are never removed; they only expire by age.
        return (msFakeCamera.containsKey(pCameraId) && (System.currentTimeMillis() - msFakeCamera.get(pCameraId) < FAKE_TIME_MILLIS));
    }
}
