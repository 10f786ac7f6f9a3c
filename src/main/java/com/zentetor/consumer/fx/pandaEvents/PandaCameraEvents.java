package com.zentetor.consumer.fx.pandaEvents;

import com.zentetor.consumer.fx.entities.Camera;

import java.util.HashMap;

/**
 * Events of the live view of a camera.
 */
public class PandaCameraEvents {

    /**
     * The time the user watched, in whole seconds.
     */
    public static void sendLiveFeedLeaveEvent(Camera camera, long viewingTimeMs) {
        HashMap<String, String> descriptionMap = new HashMap<String, String>();
        // Integer division drops the remainder: 59999 ms is sent as "59".
        descriptionMap.put(PandaHelper.Duration, String.valueOf(viewingTimeMs / 1000));
        PandaHelper.send(PandaHelper.LiveFeedLeaveFeed, descriptionMap, camera);
    }

    /**
     * The stand (accessory) the camera now stands in.
     */
    public static void sendAccessoryTypeSwitch(Camera camera) {
        HashMap<String, String> descriptionMap = new HashMap<String, String>();
        // Without a status, the event is still sent, only without the accessory entry.
        if (camera.getCameraStatus() != null) {
            descriptionMap.put(PandaHelper.Accessory, camera.getCameraStatus().getStandTypeString());
        }
        PandaHelper.send(PandaHelper.AccessoryTypeSwitch, descriptionMap, camera);
    }
}
