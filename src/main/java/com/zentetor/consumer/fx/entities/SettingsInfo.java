/*
 * Holds an editable copy of one camera's settings, taken from its Camera and CameraStatus when
 * constructed, so a settings screen can change values without touching the live camera. Setters
 * change only this copy. areTherePendingChanges and the is*Changed methods compare it against the
 * camera, which is looked up again by id on each call. The get*Setup and get*SetupAction methods
 * turn the edited values into setup objects for camera requests. updateCameraSettingsChange and
 * updateCameraAlertModeChange then write the edited values back into the camera.
 */
package com.zentetor.consumer.fx.entities;

import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupDetectionRequest;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupDetectionRequest.DetectionStatus;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupHumidityRequest;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupHumidityRequest.HumiditySetup;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupIdPasswordRequest.IdPasswordCameraSetup;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupMicrophoneRequest.MicrophoneCameraSetup;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupStreamResolutionRequest;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupStreamResolutionRequest.StreamResolutionCameraSetup;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupSuperWideAngleRequest.SuperWideAngleCameraSetup;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupTemperatureRequest;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupTemperatureRequest.TemperatureSetup.TemperatureStatuses;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupTemperatureRequest.TemperatureSetup.TemperatureUnits;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupTimeZoneRequest;
import com.zentetor.consumer.fx.entities.CameraStatus.StreamTypes;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.FlirDateUtils;
import com.zentetor.consumer.fx.utils.Logger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Only the camera id is stored, not the Camera object, so every comparison and write-back goes
 * through getCamera and sees the camera as CameraManager holds it at that moment.
 */
public class SettingsInfo implements Serializable {

    /**
     * Tag passed to Logger.e when getTemperatureType finds an unknown unit.
     */
    private static String LOG_TAG = "SettingsInfo";

    /**
     * Lookup key for getCamera; it is set once in the constructor and never changed.
     */
    private String      mCameraId;

    private boolean     mIsSuperWideAngleOn;
    private boolean     mIsMicEnabled;
    /**
     * Offset text produced by FlirDateUtils for display and for updateCameraSettingsChange, kept
     * in step with mCameraTimeZoneId.
     */
    private String      mCameraTimeZone;
    /**
     * Raw time zone id, used by areTherePendingChanges and getTimeZoneSetupAction.
     */
    private String      mCameraTimeZoneId;
    private String      mWifiNetwork;
    private int         mAudioSensitivity;
    private boolean     mIsAudioDetectionEnabled;
    private int         mMotionSensitivity;
    private boolean     mIsMotionDetectionEnabled;
    /**
     * Stream type copied from the camera; updateCameraSettingsChange writes it back, and
     * setStreamResolution does not alter it.
     */
    private StreamTypes mVideoQuality;
    private String      mTemperatureType;
    private int         mMinTemperature;
    private int         mMaxTemperature;
    private boolean     mIsTemperatureAlertEnabled;

    private int         mMinHumidity;
    private int         mMaxHumidity;
    private boolean     mIsHumidityAlertEnabled;

    private String      mCameraEditedName;
    private String      mCameraEditedPassword;
    /**
     * Resolution sent by getStreamResolutionSetupAction and compared in areTherePendingChanges. It
     * starts as the mapping of mVideoQuality.
     */
    private StreamResolutionCameraSetup.StreamResolutions mStreamResolution;
    /**
     * Public and read or written directly as well as through isAlertModeEnabled and
     * isEditedAlertsModeEnabled, which both return it.
     */
    public boolean mIsEditedAlertsModeEnabled;

    /**
     * Copies each setting once. Later changes to the camera do not reach this object, and edits
     * here do not reach the camera until an update method runs.
     */
    public SettingsInfo(Camera aCamera) {

        mCameraId = aCamera.getId();

        CameraStatus status = aCamera.getCameraStatus();
        mIsSuperWideAngleOn = status.isSuperWideAngleOn();
        mIsMicEnabled = status.isMicEnabled();
        // Java's TimeZone.getTimeZone returns GMT for an id it does not recognise, so such a
        // camera shows a GMT offset here. mCameraTimeZoneId still keeps the raw id.
        mCameraTimeZone = FlirDateUtils.getTimeZoneOffset(TimeZone.getTimeZone
                (aCamera.getTimeZone()));
        mCameraTimeZoneId = aCamera.getTimeZone();
        mWifiNetwork = status.getWifiNetwork();

        mAudioSensitivity = status.getAudio().getSensitivity();
        mIsAudioDetectionEnabled = status.getAudio().isEnabled();

        mMotionSensitivity = status.getMotion().getSensitivity();
        mIsMotionDetectionEnabled = status.getMotion().isEnabled();

        mVideoQuality = status.getStreamType();

        mTemperatureType = status.getTemperature().getUnits();
        mMinTemperature = status.getTemperature().getMinValue();
        mMaxTemperature = status.getTemperature().getMaxValue();
        mIsTemperatureAlertEnabled = status.getTemperature().isEnabled();

        mMinHumidity = status.getHumidity().getMinValue();
        mMaxHumidity = status.getHumidity().getMaxValue();
        mIsHumidityAlertEnabled = status.getHumidity().isEnabled();

        mCameraEditedName = aCamera.getName();
        mCameraEditedPassword = aCamera.getPassword();
        // Must follow the assignment of mVideoQuality, which it maps.
        mStreamResolution = videoQualityStringToStreamResolution(mVideoQuality);
        mIsEditedAlertsModeEnabled = status.isAlertsModeEnabled();
    }


    /**
     * Only RTP_H264_WVGA maps to WVGA; every other stream type maps to HD. equals is called on the
     * argument, so it must not be null.
     */
    private StreamResolutionCameraSetup.StreamResolutions videoQualityStringToStreamResolution(StreamTypes aVideoQuality) {

        if (aVideoQuality.equals(StreamTypes.RTP_H264_WVGA))
            return StreamResolutionCameraSetup.StreamResolutions.WVGA;
        return StreamResolutionCameraSetup.StreamResolutions.HD;
    }

    public String getCameraName() {
        return mCameraEditedName;
    }

    public String getCameraPassword() {
        return mCameraEditedPassword;
    }

    /**
     * Returns the live camera's status, not the values edited here.
     */
    public CameraStatus getCameraStatus() {
        return getCamera().getCameraStatus();
    }

    public void setMinHumidity(int aMinHumidity) {
        mMinHumidity = aMinHumidity;
    }

    public void setMaxHumidity(int aMaxHumidity) {
        mMaxHumidity = aMaxHumidity;
    }

    public void setIsTemperatureAlertEnabled(boolean aIsTemperatureAlertEnabled) {
        mIsTemperatureAlertEnabled = aIsTemperatureAlertEnabled;
    }

    public void setIsAudioDetectionEnabled(boolean aIsAudioDetectionEnabled) {
        mIsAudioDetectionEnabled = aIsAudioDetectionEnabled;
    }

    public void setIsMotionDetectionEnabled(boolean aIsMotionDetectionEnabled) {
        mIsMotionDetectionEnabled = aIsMotionDetectionEnabled;
    }

    /**
     * Resolves the camera by id on each call instead of holding a reference.
     */
    public Camera getCamera() {
        return CameraManager.getInstance().getCamera(mCameraId);
    }

    public int getAudioSensitivity() {
        return mAudioSensitivity;
    }

    public int getMaxTemperature() {
        return mMaxTemperature;
    }

    public int getMinTemperature() {
        return mMinTemperature;
    }

    public int getMotionSensitivity() {
        return mMotionSensitivity;
    }

    public StreamTypes getVideoQuality() {
        return mVideoQuality;
    }

    public String getWifiNetwork() {
        return mWifiNetwork;
    }

    public void setWifiNetwork(String aWifiNetwork) {
        mWifiNetwork = aWifiNetwork;
    }

    public boolean isAudioDetectionEnabled() {
        return mIsAudioDetectionEnabled;
    }

    public boolean isMotionDetectionEnabled() {
        return mIsMotionDetectionEnabled;
    }

    public String getCameraTimeZone() {
        return mCameraTimeZone;
    }

    /**
     * Takes the zone from the calendar and updates both the offset text and the id, so display,
     * comparison and the setup request stay consistent.
     */
    public void setCameraTimeZone(Calendar aCalendar) {

        TimeZone timeZone = aCalendar.getTimeZone();
        mCameraTimeZone = FlirDateUtils.getTimeZoneOffset(timeZone);
        mCameraTimeZoneId = timeZone.getID();
    }

    /**
     * Checks the stored unit against the TemperatureUnits names and repairs it in place. It falls
     * back first to the camera's current unit and then to F. As a side effect, the field may
     * change just by being read.
     */
    public String getTemperatureType() {
        try {
            // valueOf throws for a name that is not a constant, and for null. The catch of
            // Exception covers both cases.
            TemperatureUnits.valueOf(mTemperatureType);
        } catch (Exception e1) {
            Logger.e(LOG_TAG, "camera " + mCameraId + " has invalid temperature unit: " +
                    mTemperatureType);
            try {
                // Second chance: the live camera's unit, which is checked the same way.
                mTemperatureType = getCamera().getCameraStatus().getTemperature().getUnits();
                TemperatureUnits.valueOf(mTemperatureType);
            } catch (Exception e2) {
                Logger.e(LOG_TAG, "camera " + mCameraId + " has invalid temperature unit: " +
                        mTemperatureType);
                // Last resort, so the value returned is always a valid TemperatureUnits name.
                mTemperatureType = TemperatureUnits.F.toString();
            }
        }

        return mTemperatureType;
    }

    public boolean isTemperatureDetectionEnabled() {
        return mIsTemperatureAlertEnabled;
    }

    public boolean isHumidityAlertEnabled() {
        return mIsHumidityAlertEnabled;
    }

    public void setIsHumidityAlertEnabled(boolean aIsHumidityAlertEnabled) {
        this.mIsHumidityAlertEnabled = aIsHumidityAlertEnabled;
    }

    public void setTemperatureType(String aTemperatureType) {
        mTemperatureType = aTemperatureType;
    }

    public void setMinTemperature(int aMinTemperature) {
        mMinTemperature = aMinTemperature;
    }

    public void setMaxTemperature(int aMaxTemperature) {
        mMaxTemperature = aMaxTemperature;
    }

    public int getMinHumidity() {
        return mMinHumidity;
    }

    /**
     * Boxes the int, so it never returns null.
     */
    public Integer getMaxHumidity() {
        return mMaxHumidity;
    }

    public void setCameraEditedName(String aCameraEditedName) {
        mCameraEditedName = aCameraEditedName;
    }

    public void setCameraEditedPassword(String aCameraEditedPassword) {
        mCameraEditedPassword = aCameraEditedPassword;
    }

    public void setAudioSensitivity(int aAudioSensitivity) {
        mAudioSensitivity = aAudioSensitivity;
    }

    public void setMotionSensitivity(int aMotionSensitivity) {
        mMotionSensitivity = aMotionSensitivity;
    }

    /**
     * Changes only the resolution sent by getStreamResolutionSetupAction. mVideoQuality, which
     * updateCameraSettingsChange writes back, keeps its earlier value.
     */
    public void setStreamResolution(StreamResolutionCameraSetup.StreamResolutions aStreamResolution) {
        mStreamResolution = aStreamResolution;
    }

    /**
     * Pairs the edited name and password in one setup object.
     */
    public CameraSetup getSetupCameraNameAndPassword() {
        return new IdPasswordCameraSetup(mCameraEditedName, mCameraEditedPassword);
    }

    public CameraSetup getSetupCameraMicrophone() {
        // Maps the boolean to ON or OFF, the form the setup object takes.
        return new MicrophoneCameraSetup(mIsMicEnabled ? CameraStatus.OnOffStates.ON : CameraStatus.OnOffStates.OFF);
    }

    public CameraSetup getSetupCameraSuperWideAngle() {
        return new SuperWideAngleCameraSetup(mIsSuperWideAngleOn ? CameraStatus.OnOffStates.ON : CameraStatus.OnOffStates.OFF);
    }

    public CameraSetupStreamResolutionRequest.StreamResolutionCameraSetup getStreamResolutionSetupAction() {
        return new CameraSetupStreamResolutionRequest.StreamResolutionCameraSetup(mStreamResolution);
    }

    /**
     * Sends both the sensitivity and the enabled state, so a sensitivity change goes out even when
     * detection is off.
     */
    public CameraSetupDetectionRequest.DetectionSetup getAudioDetectionSetupAction() {
        DetectionStatus audioDetectionState = isAudioDetectionEnabled() ? DetectionStatus.ON : DetectionStatus.OFF;
        return new CameraSetupDetectionRequest.DetectionSetup(CameraSetup.CameraSetupItems.AUDIO_DETECTION, mAudioSensitivity, audioDetectionState);
    }

    /**
     * Same shape as the audio setup, using the motion fields and the MOTION_DETECTION item.
     */
    public CameraSetupDetectionRequest.DetectionSetup getMotionDetectionSetupAction() {
        DetectionStatus motionDetectionState = isMotionDetectionEnabled() ? DetectionStatus.ON : DetectionStatus.OFF;
        return new CameraSetupDetectionRequest.DetectionSetup(CameraSetup.CameraSetupItems.MOTION_DETECTION, mMotionSensitivity, motionDetectionState);
    }

    public CameraSetupTemperatureRequest.TemperatureSetup getTemperatureAlertSetupAction() {

        TemperatureStatuses temperatureStatus = isTemperatureDetectionEnabled() ? TemperatureStatuses.ON : TemperatureStatuses.OFF;
        // Goes through getTemperatureType so that valueOf is given a valid name; reading
        // mTemperatureType directly could throw here.
        TemperatureUnits temperatureUnits = TemperatureUnits.valueOf(getTemperatureType());
        // The constructor takes the maximum before the minimum.
        return new CameraSetupTemperatureRequest.TemperatureSetup(temperatureStatus, temperatureUnits, mMaxTemperature, mMinTemperature);
    }

    public CameraSetupHumidityRequest.HumiditySetup getHumidityAlertSetupAction() {

        HumiditySetup.HumidityStatuses humidityStatus = isHumidityAlertEnabled() ? HumiditySetup.HumidityStatuses.ON : HumiditySetup.HumidityStatuses.OFF;
        // As with temperature, the maximum is passed before the minimum.
        return new CameraSetupHumidityRequest.HumiditySetup(humidityStatus, mMaxHumidity, mMinHumidity);
    }

    /**
     * Sends the zone id, not the offset text.
     */
    public CameraSetup getTimeZoneSetupAction() {
        return new CameraSetupTimeZoneRequest.TimeZoneCameraSetup(mCameraTimeZoneId);
    }

    /**
     * True when any edited field differs from the live camera. For example, a camera streaming
     * RTP_H264_WVGA maps to WVGA, so an edited resolution of HD makes that term false and the
     * negated conjunction true. The same happens when only motion detection is switched off.
     */
    public boolean areTherePendingChanges() {
        Camera camera = getCamera();
        CameraStatus cameraStatus = camera.getCameraStatus();

        // Temperature units are compared as the raw field, not through getTemperatureType, so a
        // unit repaired by that method can itself count as a change.
        return !(mCameraEditedName.equals(camera.getName())
                && mCameraEditedPassword.equals(camera.getPassword())
                && mCameraTimeZoneId.equals(camera.getTimeZone())
                && mStreamResolution.equals(videoQualityStringToStreamResolution(cameraStatus.getStreamType()))
                && mIsEditedAlertsModeEnabled == cameraStatus.isAlertsModeEnabled()
                && mIsAudioDetectionEnabled == cameraStatus.getAudio().isEnabled()
                && mAudioSensitivity == cameraStatus.getAudio().getSensitivity()
                && mIsMotionDetectionEnabled == cameraStatus.getMotion().isEnabled()
                && mMotionSensitivity == cameraStatus.getMotion().getSensitivity()
                && mTemperatureType.equals(cameraStatus.getTemperature().getUnits())
                && mMinTemperature == cameraStatus.getTemperature().getMinValue()
                && mMaxTemperature == cameraStatus.getTemperature().getMaxValue()
                && mIsTemperatureAlertEnabled == cameraStatus.getTemperature().isEnabled()
                && mMinHumidity == cameraStatus.getHumidity().getMinValue()
                && mMaxHumidity == cameraStatus.getHumidity().getMaxValue()
                && mIsHumidityAlertEnabled == cameraStatus.getHumidity().isEnabled()
                && mIsMicEnabled == cameraStatus.isMicEnabled()
                && mIsSuperWideAngleOn == cameraStatus.isSuperWideAngleOn());
    }

    /**
     * Writes only the alerts mode; updateCameraSettingsChange does not touch it.
     */
    public void updateCameraAlertModeChange() {
        getCameraStatus().setAlertsMode(mIsEditedAlertsModeEnabled);
    }

    public boolean isAlertModeEnabled() {
        return mIsEditedAlertsModeEnabled;
    }

    /**
     * Copies name, password, time zone offset, detection, temperature, humidity and stream type
     * into the live camera. Alerts mode, microphone and super wide angle are not written here.
     */
    public void updateCameraSettingsChange() {

        Camera camera = getCamera();
        CameraStatus cameraStatus = getCameraStatus();

        camera.setName(mCameraEditedName);
        camera.setPassword(mCameraEditedPassword);

        // The status gets the offset text, not the zone id.
        cameraStatus.setTimeZone(mCameraTimeZone);

        cameraStatus.setAudio(mIsAudioDetectionEnabled, mAudioSensitivity);
        cameraStatus.setMotion(mIsMotionDetectionEnabled, mMotionSensitivity);
        // Keeps the camera's current temperature reading and replaces only the enabled flag, unit
        // and thresholds.
        cameraStatus.setTemperature(mIsTemperatureAlertEnabled, mTemperatureType, cameraStatus.getTemperature().getValue(), mMinTemperature, mMaxTemperature);
        // Likewise keeps the current humidity reading.
        cameraStatus.setHumidity(mIsHumidityAlertEnabled, cameraStatus.getHumidity().getValue(), mMinHumidity, mMaxHumidity);
        // Uses mVideoQuality, not mStreamResolution.
        cameraStatus.setStreamType(mVideoQuality);
    }

    public String getCameraTimeZoneId() {
        return mCameraTimeZoneId;
    }

    public boolean isMicEnabled() {
        return mIsMicEnabled;
    }

    public void setIsMicEnabled(boolean aIsMicEnabled) {
        mIsMicEnabled = aIsMicEnabled;
    }

    /**
     * Compares only the enabled flag; a sensitivity change alone returns false.
     */
    public boolean isAudioDetectionChanged() {
        return mIsAudioDetectionEnabled != getCamera().getCameraStatus().getAudio().isEnabled();
    }

    /**
     * Like isAudioDetectionChanged, a sensitivity change alone returns false.
     */
    public boolean isMotionDetectionChanged() {
        return mIsMotionDetectionEnabled != getCamera().getCameraStatus().getMotion().isEnabled();
    }

    /**
     * Compares against the live camera, so it turns false once updateCameraAlertModeChange has
     * run.
     */
    public boolean isAlertModeChanged() {
        return mIsEditedAlertsModeEnabled != getCamera().getCameraStatus().isAlertsModeEnabled();
    }

    public boolean isEditedAlertsModeEnabled() {
        return mIsEditedAlertsModeEnabled;
    }

    /**
     * Used by getSetupCameraSuperWideAngle and compared in areTherePendingChanges;
     * updateCameraSettingsChange does not write it back.
     */
    public boolean isSuperWideAngleOn() {
        return mIsSuperWideAngleOn;
    }

    public void setIsSuperWideAngleOn(boolean aIsSuperWideAngleOn) {
        mIsSuperWideAngleOn = aIsSuperWideAngleOn;
    }
}
