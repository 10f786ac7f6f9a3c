/*
 * Abstract base for one camera setting: the constructor records which setup item it is, and each
 * subclass supplies its own JSON object through toJsonString.
 */
package com.zentetor.consumer.fx.communication.entities;

import com.google.gson.annotations.SerializedName;

public abstract class CameraSetup {

    public CameraSetup(CameraSetupItems item) {
        // Stores the enum constant's name, so TIME becomes "TIME"; a null item throws
        // NullPointerException.
        mItem = item.toString();
    }

    @SerializedName("item") protected String mItem;
    public enum CameraSetupItems {
        ID_PASSWORD,
        TIME,
        TIMEZONE,
        SOUND,
        LIGHT,
        TEMPERATURE_ALERT,
        MOTION_DETECTION,
        AUDIO_DETECTION,
        STREAM_RESOLUTION,
        MAX_BANDWIDTH,
        EMAIL_ALERT,
        LULLABY_SONG,
        LULLABY_MODE,
        MAX_FRAMERATE,
        HUMIDITY_ALERT,
        STREAM_INVERT,
        MICROPHONE,
        DEWARP
    }

    public abstract String toJsonString();

}
