/*
 * Snapshot of a camera's reported status, filled by Gson from JSON keys given in @SerializedName
 * and Serializable so it can be passed as a whole. Accessors turn raw wire values into booleans
 * and enums: recorderStatus through RecordingState.fromInteger, privacyMode and flags compared
 * with 1, and status strings compared with enum constants. Sensor blocks are non-static inner
 * classes, so each instance keeps a reference to its enclosing CameraStatus, and Java
 * serialization of one carries the outer object along. Setters replace whole nested objects built
 * from plain values, except setTimeZone, which edits the existing time block.
 */
package com.zentetor.consumer.fx.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CameraStatus implements Serializable
{
    /**
     * Each constant spells one of the JSON keys used by the fields below exactly, so name() yields
     * that key.
     */
    public enum CameraStatusFilterItems
    {
        SD,
        standType,
        humidity,
        temperature,
        power,
        recorderStatus,
        audio,
        motion,
        alerts,
        aoi,
        firmware,
        time,
        wifiNetworkName,
        streamType,
        irStatus,
        microphone,
        dewarp,
        flipStatus,
        privacyMode
    }

    public enum OnOffStates {ON, OFF}
    /**
     * Lower-case constants match the wire strings, since Gson maps enums by constant name.
     */
    public enum EnabledStates {enabled, disabled}

    public enum RecordingState
    {
        NOT_RECORDING, MANUAL, MOTION;

        /**
         * Decodes the recorderStatus integer. For example, 2 gives MOTION, while an unlisted value
         * such as 5 or -1 falls back to NOT_RECORDING, so isRecording() reports false.
         */
        public static RecordingState fromInteger(int value)
        {
            switch(value)
            {
                case 0:
                    return NOT_RECORDING;
                case 1:
                    return MANUAL;
                case 2:
                    return MOTION;
            }
            return NOT_RECORDING;
        }

    }

    public enum StreamTypes { RTP_H264_HD, RTP_H264_WVGA }

    /**
     * Both constants hold the same "AUTO" string, compared against flipStatus and irStatus
     * respectively.
     */
    public static final String FLIP_STATUS_ENABLED = "AUTO";
    public static final String IR_STATUS_AUTOMATIC = "AUTO";

    @SerializedName("SD")
    private SD mSd;

    @SerializedName("standType")
    private String mStandType;

    @SerializedName("humidity")
    private Humidity mHumidity;

    @SerializedName("temperature")
    private Temperature mTemperature;

    @SerializedName("power")
    private Power mPower;

    /**
     * Raw int decoded by getRecordingState(). A missing key leaves 0, which reads as
     * NOT_RECORDING.
     */
    @SerializedName("recorderStatus")
    private int mRecordingStatus;

    @SerializedName("privacyMode")
    private int mPrivacyMode;

    @SerializedName("audio")
    private Audio mAudio;

    @SerializedName("motion")
    private Motion mMotion;

    @SerializedName("aoi")
    private Aoi mAOI;

    @SerializedName("firmware")
    private Firmware mFirmware;

    @SerializedName("time")
    private Time mTime;

    @SerializedName("formatStatus")
    private int mFormatStatus;

    @SerializedName("nightLight")
    private String mNightLight;

    @SerializedName("streamType")
    private StreamTypes mStreamType;

    @SerializedName("dewarp")
    private boolean mDewarp;

    @SerializedName("notification")
    private String mNotification;

    @SerializedName("wifiNetworkName")
    private String mWifiNetworkName;

    /**
     * Stays null when the key is absent, which isMicEnabled() treats as off.
     */
    @SerializedName("microphone")
    private OnOffStates mMicState;

    @SerializedName("irStatus")
    private String mIRStatus;

    @SerializedName("alerts")
    private boolean mAlertsMode;
    
    @SerializedName("channels")
    private Channel mChannels;
    
    @SerializedName("flipStatus")
    private String mFlipStatus;

    public boolean isMicEnabled() {
        // Calling equals on the constant makes a null mMicState return false instead of throwing.
        return OnOffStates.ON.equals(mMicState);
    }

    public SD getSd() {
        return mSd;
    }

    public boolean isSuperWideAngleOn() {
        return mDewarp;
    }

    public Temperature getTemperature() {
        return mTemperature;
    }

	/**
	 * Replaces the whole temperature block rather than editing the existing one. The Humidity,
	 * Audio and Motion setters below do the same.
	 */
	public void setTemperature(boolean isOn, String tempUnites, int tempValue,
			int tempMin, int tempMax) {
		mTemperature = new CameraStatus.Temperature(isOn, tempUnites, tempValue,
				tempMin, tempMax);
	}

    public Power getPower() {
        return mPower;
    }

    public Humidity getHumidity() {
        return mHumidity;
    }

    public void setHumidity(boolean isOn, int humidityLevel, int humidityMin,
			int humidityMax) {
    	mHumidity = new CameraStatus.Humidity(isOn, humidityLevel, humidityMin, humidityMax);
	}

    public boolean isRecording() {
        // True for both MANUAL and MOTION.
        return !getRecordingState().equals(RecordingState.NOT_RECORDING);
    }

    public RecordingState getRecordingState() {
        return RecordingState.fromInteger(mRecordingStatus);
    }

	public boolean isPrivacyModeEnabled() {
		return mPrivacyMode == 1;
	}
	
    public Audio getAudio() {
        return mAudio;
    }

	public void setAudio(boolean isOn, int sensitivity) {
		mAudio = new CameraStatus.Audio(isOn, sensitivity);
	}
    
    public Motion getMotion() {
        return mMotion;
    }

	public void setMotion(boolean isOn, int sensitivity) {
		mMotion = new CameraStatus.Motion(isOn, sensitivity);
	}

    public Aoi getAOI() {
        return mAOI;
    }

    public Camera.StandTypes getStandType()
    {
        // mStandType must be the exact name of a Camera.StandTypes constant. Enum.valueOf throws
        // NullPointerException for null and IllegalArgumentException for an unknown name. isCCTV()
        // depends on this.
        return Camera.StandTypes.valueOf(mStandType);
    }

    public String getStandTypeString()
    {
        return mStandType;
    }

    public boolean isCCTV() {
        return getStandType().equals(Camera.StandTypes.SEC_IN) || getStandType().equals(Camera.StandTypes.SEC_OUT);
    }

    public Firmware getFirmware() {
        return mFirmware;
    }

    public StreamTypes getStreamType() {
        return mStreamType;
    }

    public boolean isAlertsModeEnabled() {
        return mAlertsMode;
    }

    public void setAlertsMode(boolean mAlertsMode) {
        this.mAlertsMode = mAlertsMode;
    }
    
    public Channel getChannel(){
		return mChannels;
	}

    public String getWifiNetwork() {
		return mWifiNetworkName;
	}
    
    public String getTimeZone() {
    	// Returns an empty string when no time block was received. Otherwise it returns the time
    	// block's getTimeZone(), which reads the timezone-dst value.
    	return null==mTime ?"" : mTime.getTimeZone();
    }
    
    public void setTimeZone(String timeZone) {
		// Requires mTime to be non-null. Unlike getTimeZone(), this method has no null check.
		mTime.setTimeZone(timeZone);
	}
    
	public void setStreamType(StreamTypes streamTypes) {
		this.mStreamType = streamTypes;
	}
	
	public void setMotion(Motion motion) {
		this.mMotion = motion;
	}
	
	public void setAudio(Audio audio){
		this.mAudio = audio;
	}
	
	public void setTemperature(Temperature temperature) {
		this.mTemperature = temperature;
	}
	
	public void setHumidity(Humidity humidity) {
		this.mHumidity = humidity;
	}
	
	public String getIRStatus(){
		return this.mIRStatus;
	}

	public String getFlipStatus(){
		return this.mFlipStatus;
	}

	/**
	 * Raw SD card data: presence flag, size and free amount exactly as received, with no
	 * conversion.
	 */
	public class SD implements Serializable
    {
        @SerializedName("status")
        private boolean mStatus;
        @SerializedName("size")
        private int mSize;
        @SerializedName("free")
        private int mFree;

        public boolean isSDCardIn() {
            return mStatus;
        }

        public int getSize() {
            return mSize;
        }

        public int getFree() {
            return mFree;
        }
    }
	
	public class Channel implements Serializable {

		@SerializedName("channel_id")
		private String mChannelId;

		@SerializedName("channelname")
		private String mChannelName;

		@SerializedName("channel_url_mask")
		private String mChannelUrlMask;

		public String getChannelId() {
			return mChannelId;
		}
	}

    public class Firmware implements Serializable
    {
        @SerializedName("firmwareVersionCurrent")
        private String mVersion;

        @SerializedName("firmwareVersionNew")
        private String mNewVersion;

        @SerializedName("firmwareUpgrade")
        private int mUpgrade;

        public boolean isUpgradeNeeded() {
            // Only the value 1 means an upgrade is offered. Any other value, including a missing
            // key read as 0, means none.
            return mUpgrade == 1;
        }

        public String getFirmwareVersion() {
            return mVersion;
        }

        public String getNewFirmwareVersion() {
            return mNewVersion;
        }
    }
    
    public class Time implements Serializable
    {
        @SerializedName("timeStamp")
        private String mTimeStamp;

		@SerializedName("timezone-dst")
		private String mTimeZoneDst;

		@SerializedName("timeZone")
		private String mTimeZone;

		/**
		 * Reads the "timezone-dst" field, not "timeZone". setTimeZone writes the same field, so
		 * the two stay paired.
		 */
		public String getTimeZone() {
			return mTimeZoneDst;
		}
		
		public void setTimeZone(String mTimeZone) {
			this.mTimeZoneDst = mTimeZone;
		}
    }

    public class Humidity implements Serializable
    {
        @SerializedName("status")
        private EnabledStates mStatus;

        @SerializedName("humidityLevel")
        private int mLevel;

        @SerializedName("humidityMin")
        private int mMinHumidity;

        @SerializedName("humidityMax")
        private int mMaxHumidity;

        public int getValue() {
            return mLevel;
        }

        public int getMinValue() {
            return mMinHumidity;
        }

        public int getMaxValue() {
            return mMaxHumidity;
        }

        public boolean isEnabled() {
            // A null status (key absent) counts as disabled. The same rule holds for Temperature,
            // Audio, Motion and Aoi.
            return EnabledStates.enabled.equals(mStatus);
        }
        
        public Humidity(boolean isOn, int humidityLevel, int humidityMin, int humidityMax) {
        	// Converts the boolean into the wire enum, so isOn true is stored as enabled and false
        	// as disabled.
        	this.mStatus = isOn? EnabledStates.enabled:EnabledStates.disabled;
        	this.mLevel = humidityLevel;
        	this.mMinHumidity = humidityMin;
        	this.mMaxHumidity = humidityMax;
        }
    }

    public class Temperature implements  Serializable
    {
        @SerializedName("status")
        private EnabledStates mStatus;

        @SerializedName("tempUnits")
        private String mUnits;

        @SerializedName("tempValue")
        private int mValue;

        @SerializedName("tempMin")
        private int mMinTemperature;

        @SerializedName("tempMax")
        private int mMaxTemperature;

        public int getValue() {
            return mValue;
        }

        public String getUnits() {
            return mUnits;
        }

        public int getMinValue() {
            return mMinTemperature;
        }

        public int getMaxValue() {
            return mMaxTemperature;
        }

        public boolean isEnabled() {
            return EnabledStates.enabled.equals(mStatus);
        }
        
        public Temperature(boolean isOn, String tempUnits, int tempValue, int tempMin, int tempMax) {
        	this.mStatus = isOn? EnabledStates.enabled:EnabledStates.disabled;
        	this.mUnits = tempUnits;
        	this.mValue = tempValue;
        	this.mMinTemperature = tempMin;
        	this.mMaxTemperature = tempMax;
        }
    }

    public class Power implements Serializable
    {
        @SerializedName("batteryStatus")
        private int mBatteryPower;

        @SerializedName("powerConnection")
        private int mPowerConnection;

        public int getBatteryPower() {
            return mBatteryPower;
        }

        public boolean isCharging() {
            // Only powerConnection 1 counts as charging. Any other value reads as not charging.
            return mPowerConnection == 1;
        }
    }

    public class Audio implements Serializable
    {
        @SerializedName("status")
        private EnabledStates mStatus;

        @SerializedName("sensitivityLevel")
        private int mSensitivityLevel;

        public boolean isEnabled() {
            return EnabledStates.enabled.equals(mStatus);
        }

        public int getSensitivity() {
            return mSensitivityLevel;
        }

        public Audio(boolean isOn, int sensitivity) {
        	this.mStatus = isOn?EnabledStates.enabled : EnabledStates.disabled;
        	this.mSensitivityLevel = sensitivity;
        }
    }

    public class Motion implements Serializable
    {
        @SerializedName("status")
        private EnabledStates mStatus;

        @SerializedName("sensitivityLevel")
        private int mSensitivityLevel;

        public boolean isEnabled() {
            return EnabledStates.enabled.equals(mStatus);
        }

        public int getSensitivity() {
            return mSensitivityLevel;
        }
        
        public Motion(boolean isOn, int sensitivity) {
        	this.mStatus = isOn?EnabledStates.enabled : EnabledStates.disabled;
        	this.mSensitivityLevel = sensitivity;
        }
    }

    public class Aoi implements Serializable
    {
        @SerializedName("status")
        private EnabledStates mStatus;

        public boolean isEnabled() {
            return EnabledStates.enabled.equals(mStatus);
        }
    }
}
