/*
 * Declares the camera communication contract: a readiness check, an API version query, OSN tunnel
 * creation and removal, and two ways to send audio, with results reported through the abstract
 * listener classes declared here. It also holds the plain data models exchanged with the camera,
 * such as login details and replies, audio chunks, remote control actions with their parameters,
 * video descriptions, and access point and cloud mode details, plus the device, stream and
 * settings enums. Classes nested in an interface are implicitly public and static, so each model
 * is created directly, for example new CommunicationLayer.AudioData(), without an implementing
 * instance.
 */
package com.zentetor.consumer.fx.communication;

import com.bralelor.api.OsnStatus;
import com.bralelor.api.OsnTunnelInfo;

import java.io.Serializable;
import java.util.Calendar;

public interface CommunicationLayer {

    public class LoginInfo {
        public String password;
        public DeviceType deviceType;
        public StreamType streamType;
    }

    /**
     * Carries the audio data to be sent to the camera
     */
    public class AudioData {
        /** Sequence number of the audio data */
        public int counter;
        /** Length of the valid audio data */
        public int audioDataLength;
        /** Audio data to send to the camera */
        public short audioData[];
    }

    /**
     * Only String fields, so the whole reply can pass through Java serialization.
     */
    public class LoginReply implements Serializable {
        public String mSessionId;
        public String mCameraId;
        public String mAgentVer;
        public String mFirmwareVer;
        public String mApiVer;
    }

    /** This class is the model for a remote control action */
    public class RemoteControlAction {

        private String mName;
        private RemoteControlActionParam[] mParams;

        /**
         * count fixes the number of parameter slots; they start as null and the array is never
         * resized, so getParamCount reports count whether or not the slots hold values.
         */
        public RemoteControlAction(String name, int count) {
            mName = name;
            mParams = new RemoteControlActionParam[count];
        }

        /**
         * index must lie in 0..count-1, otherwise the array access throws
         * ArrayIndexOutOfBoundsException.
         */
        public RemoteControlActionParam getParamAt(int index) {
            return mParams[index];
        }

        public String getName() {
            return mName;
        }

        public int getParamCount() {
            return mParams.length;
        }
    }

    public enum CameraSettingsType {
        TIME, FW_VER, LIGHT, TEMPERATURE_ALERT, MOTION_DETECTION, AUDIO_DETECTION, STREAM_RESOLUTION, MAX_BANDWIDTH, EMAIL_ALERT, LULLABY_SONG, LULLABY_MODE
    }

    /** This class is the model for a remote control action parameter */
    public class RemoteControlActionParam {
        private String mName;
        private String mValue;
        private boolean mTagIt;

        public RemoteControlActionParam(String name, String value, boolean tagIt) {
            super();
            mName = name;
            mValue = value;
            mTagIt = tagIt;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }

        public boolean tagIt() {
            return mTagIt;
        }
    }

    public class RemoteControInfo {
        public String sessionId;
        public RemoteControlAction action;
    }

    public class VideoInfo implements Serializable {
        public enum Triggers {
            Motion, Audio, Temperature, Manual, ManualWithMeta, Unknown;

            /**
             * Three triggers get two-line labels split by "\n"; the rest fall back to the enum's
             * default, the constant name, so Temperature shows as "Temperature".
             */
            public String toString() {
                switch (this) {
                    case ManualWithMeta:
                        return "Manual with\nMetadata / Statistics";
                    case Audio:
                        return "Automatic video\naudio detection";
                    case Motion:
                        return "Automatic video\nmotion detection";
                }

                return super.toString();
            }

        }

        public Triggers mTrigger;

        public String mUri;
        public String mName;

        public int mWidth;
        public int mHeight;

        public Calendar mTime;
        public String mSize;
        public String mLength;
        public String mThumbnail;

        /**
         * The trigger comes from the first character, case-sensitive: "m..." gives Motion, "a..."
         * Audio, "r..." Manual and anything else Unknown, so "Mfoo" is Unknown. A null name throws
         * NullPointerException and an empty one makes substring throw; this method never yields
         * Temperature or ManualWithMeta.
         */
        public void setName(String name) {
            mName = name;
            String trigger = mName.substring(0, 1);
            if (trigger.equals("m")) {
                mTrigger = Triggers.Motion;
            } else if (trigger.equals("a")) {
                mTrigger = Triggers.Audio;
            } else if (trigger.equals("r")) {
                mTrigger = Triggers.Manual;
            } else {
                mTrigger = Triggers.Unknown;
            }
        }

        /**
         * Builds a 24-hour "HH:mm" string by padding single digits, so 9:05 gives "09:05"; mTime
         * must be set first or this throws NullPointerException.
         */
        public String getTime() {
            String hour = String.valueOf(mTime.get(Calendar.HOUR_OF_DAY));
            if (hour.length() == 1) {
                hour = "0" + hour;
            }

            String minute = String.valueOf(mTime.get(Calendar.MINUTE));
            if (minute.length() == 1) {
                minute = "0" + minute;
            }

            return hour + ":" + minute;
        }

    }

    public class APInfo {
        public String mSSID;
        public int mSignalStrength;
        public String mPassword;
        public String mCipherType;
    }

    public class TotalVideosAndPhotos {
        public int mVideos;
        public int mPhotos;
    }

    public class CloudModeInfo {
        public String mSsid;
        public String mPassword;
    }

    public enum DeviceType {
        Mobile, Computer
    }

    public enum StreamType {
        /**
         * The trailing comma after the last constant is legal Java and adds no constant.
         */
        RTP_H264_WVGA, RTP_H264_HD,
    }

    /**
     * Can be used to test the connection to camera.
     *
     * @return true if ready. false not ready.
     */
    boolean isReady();

    String getAPIVersion();

    abstract class ReplyListener {
        public abstract void onGotReply(ReplyData reply);
    }

    /**
     * Receives the result of an OSN tunnel request
     */
    abstract class OsnTunnelListener{
        public abstract void onGotReply(boolean success, OsnTunnelInfo osninfo, OsnStatus osnstatus);
    }

    /**
     * Requests an OSN tunnel with the given name and expiry.
     */
    void onCreateTunnel(String tunnelName, int expiredSeconds, OsnTunnelListener listener);

    /**
     * Destroys a tunnel created by onCreateTunnel.
     * @param info cached OsnTunnelInfo recorded when onCreateTunnel
     */
    void onDestroyTunnel(OsnTunnelInfo info, OsnTunnelListener listener);

    /**
     * Takes the same two forms of audio as CameraAudioDataPush's constructors: a sample chunk
     * here, or a byte buffer with its valid length below.
     */
    void onSendAudioData(String sessionId, String url, AudioData data,
            ReplyListener listener);

    void onSendAudioData(String sessionId, String url, byte[] buffer, int length,
                              ReplyListener listener);
}
