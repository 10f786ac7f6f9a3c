/*
 * Collects the app's analytics vocabulary as string constants for event categories, event actions
 * and screen names, and sends them to Google Analytics through two static methods. Both methods
 * share one Tracker, built when the class is first loaded from the application context and a fixed
 * property id. sendEvent pairs a caller-chosen category and action with the current account id as
 * the label. sendScreenView stores a screen name on the shared tracker and then sends a
 * screen-view hit. Both methods catch any Exception raised while building or sending a hit, log
 * it, and drop the hit.
 */
package com.zentetor.consumer.fx.utils;

import android.content.Context;

import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.managers.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Every member is static, so callers use the constants and the two send methods directly on the
 * class. The tracker and context fields are shared by all callers, so a screen name set by one
 * caller stays on the tracker for the next.
 */
public class GoogleAnalyticsTracker {

    // - Constants ---------------------------------------------------------------------------------
    private static final String LOG_TAG = GoogleAnalyticsTracker.class.getSimpleName();

    // - Google analytics unique id --------------------------------------------------------------
    private static final String TRACKER_ID = "UA-00000000-0";

    // - Member variables --------------------------------------------------------------------------
    private static Context mContext = FlirFxApplication.getContext();
    /**
     * Created once when the class initializes and reused by both send methods. This runs in the
     * static initializer, not inside their try blocks, so an exception here is not caught by them.
     * The JVM reports it as an ExceptionInInitializerError on first use, and later uses of the
     * class fail with NoClassDefFoundError.
     */
    private static Tracker mTracker = GoogleAnalytics.getInstance(mContext).newTracker(TRACKER_ID);

    // - General events ----------------------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategoryApplicationEvent = "General AppEvent";
    // events
    public static final String kGoogleAnalyticsEventApplicationLaunched = "Application Launched";
    /**
     * Success and failure of push registration are two distinct action strings. They appear as
     * separate actions under whichever category the caller passes.
     */
    public static final String kGoogleAnalyticsEventRegisteredForPush = "Registered For Push";
    /**
     * The label is still the account id, so the reason for a failure cannot reach the report
     * through sendEvent, which accepts only a category and an action.
     */
    public static final String kGoogleAnalyticsEventRegisteredForPushFailed = "Registered For Push Failed";
    public static final String kGoogleAnalyticsEventReceivedPush = "Received Push";

    // - AppSettings events ------------------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategorySettings = "AppSettings Event";
    // events
    public static final String kGoogleAnalyticsEventAppSettingsSendFeedbackPressed = "App settings send feedback pressed";
    public static final String kGoogleAnalyticsEventAppSettingsSendLogsPressed = "App settings send logs pressed";
    public static final String kGoogleAnalyticsEventAppSettingsGetMoreCamerasPressed = "App settings get more cameras pressed";
    public static final String kGoogleAnalyticsEventAppSettingsPrivacyPolicyPressed = "App settings privacy policy pressed";
    public static final String kGoogleAnalyticsEventAppSettingsOpenSourceLicensesPressed = "App settings open source licenses pressed";
    /**
     * sendEvent reads the account id at send time. An event sent before the logout completes
     * carries the old account id, and one sent afterwards carries whatever getAccountId returns
     * then.
     */
    public static final String kGoogleAnalyticsEventAppSettingsLogoutPressed = "App settings logout pressed";

    // - Add Camera events -------------------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategoryCameraSetup = "Add Camera Event";
    /**
     * This is a second category inside the add camera block. The WiFi picker actions below sit
     * here only by position in the file. The category they are reported under depends entirely on
     * the category argument passed to sendEvent.
     */
    public static final String kGoogleAnalyticsEventCategoryWifiSetupEvent = "Wifi Setup Event";
    // events
    public static final String kGoogleAnalyticsEventCameraPickerCameraPressed = "Camera setup camera pressed";
    public static final String kGoogleAnalyticsEventCameraSetupSkipPressed = "Camera setup skip pressed";
    public static final String kGoogleAnalyticsEventCameraSetupFinishedRegisterForWarrantyPressed = "Camera setup finished register for warranty pressed";
    public static final String kGoogleAnalyticsEventCameraSetupFinishedSetupAnotherCameraPressed = "Camera setup finished setup another camera pressed";
    /**
     * Holds the same text as kGoogleAnalyticsEventAddCameraFinishedDonePressed. Sent with the same
     * category, the two constants produce identical hits, and a report cannot tell them apart.
     */
    public static final String kGoogleAnalyticsEventCameraSetupFinishedDonePressed = "Add Camera finished done pressed";
    /**
     * This is the only WiFi picker action whose text starts with "WiFi picker" rather than "Add
     * Camera WiFi picker". Prefix filters in reports need both forms to catch every picker action.
     */
    public static final String kGoogleAnalyticsEventWifiSetupEventWifiPickerManualNetworkPressed = "WiFi picker manual network pressed";
    public static final String kGoogleAnalyticsEventWiFiPickerNetworkPressed = "Add Camera WiFi picker network pressed";
    public static final String kGoogleAnalyticsEventWiFiPickerPasswordCanceled = "Add Camera WiFi picker password canceled";
    /**
     * Cancel and perform of the password prompt are separate actions. A network press followed by
     * the prompt therefore yields two hits per attempt: the press, then either canceled or
     * performed.
     */
    public static final String kGoogleAnalyticsEventWiFiPickerPasswordPerformed = "Add Camera WiFi picker password performed";
    public static final String kGoogleAnalyticsEventAddCameraIndoorTypePressed = "Add camera indoor type pressed";
    public static final String kGoogleAnalyticsEventAddCameraOutdoorTypePressed = "Add camera outdoor  type pressed";
    public static final String kGoogleAnalyticsEventAddCameraConfigureContinuePressed = "Add camera configure continue pressed";
    public static final String kGoogleAnalyticsEventAddCameraFailedCancelPressed = "Add camera failed cancel pressed";
    public static final String kGoogleAnalyticsEventAddCameraChargeCameraContinuePressed = "Add camera charge camera continue pressed";
    /**
     * The LED colour is encoded in the action text, one constant per colour, because sendEvent has
     * no parameter for a value.
     */
    public static final String kGoogleAnalyticsEventAddCameraGreenLEDPressed = "Add Camera green LED pressed";
    public static final String kGoogleAnalyticsEventAddCameraOrangeLEDPressed = "Add Camera orange LED pressed";
    public static final String kGoogleAnalyticsEventAddCameraCancelPressed = "Add camera cancel pressed";
    public static final String kGoogleAnalyticsEventAddCameraFinishedSetupAnotherCameraPressed = "Add Camera finished setup another camera pressed";
    public static final String kGoogleAnalyticsEventAddCameraFinishedDonePressed = "Add Camera finished done pressed";
    public static final String kGoogleAnalyticsEventAddCameraNoNetworkScanCameraPressed = "Add camera no network connection scan camera pressed";
    public static final String kGoogleAnalyticsEventAddCameraNotOwnerCancelPressed = "Add camera not owner cancel pressed";
    public static final String kGoogleAnalyticsEventAddCameraQRPasswordCancelPressed = "Add camera via QR password cancel pressed";
    /**
     * Reports show this action as the text on the right, not as the constant name, so filters in
     * the analytics console must match that text.
     */
    public static final String kGoogleAnalyticsEventAddCameraQRPasswordConnectPressed = "Add camera via QR manual ID opened";
    /**
     * Flashlight on and off are two actions rather than one toggle carrying a state, since
     * sendEvent has no parameter for a value.
     */
    public static final String kGoogleAnalyticsEventAddCameraQRFlashlightSwitchedOn = "Add camera via QR flashlight switched on";
    public static final String kGoogleAnalyticsEventAddCameraQRFlashlightSwitchedOff = "Add camera via QR flashlight switched off";
    public static final String kGoogleAnalyticsEventAddCameraQRReadQR = "Add camera via QR read QR";
    public static final String kGoogleAnalyticsEventAddCameraQRErrorOKPressed = "Add camera via QR OK error pressed";
    public static final String kGoogleAnalyticsEventAddExistingCameraViaQRPasswordCanceled = "Add existing camera via QR password canceled";
    public static final String kGoogleAnalyticsEventAddExistingCameraViaQRPasswordPerformed = "Add existing camera via QR password performed";
    public static final String kGoogleAnalyticsEventAddExistingCameraViaQRRedirectToCameraSetupOkPressed = "Add existing camera via QR redirect to camera setup ok pressed";
    /**
     * Has the same text as kGoogleAnalyticsEventAddCameraQRErrorOKPressed. With the same category,
     * both constants count as one action in reports.
     */
    public static final String kGoogleAnalyticsEventAddExistingCameraViaQROKErrorPressed = "Add camera via QR OK error pressed";
    public static final String kGoogleAnalyticsEventAddExistingCameraViaQRClosePressed = "Add existing camera via QR close pressed";
    // screens
    public static final String kGoogleAnalyticsScreenManualNetworkPicker = "Screen Manual Network Picker";
    /**
     * Screen-name constants are meant for sendScreenView, not sendEvent. The text here is what
     * appears as the screen name in reports.
     */
    public static final String kGoogleAnalyticsScreenAddCameraSelectTypeConfigure = "Screen Add Camera Select Camera Type";
    public static final String kGoogleAnalyticsScreenAddCameraLEDColorPicker = "Screen Add Camera LED Color Picker";
    public static final String kGoogleAnalyticsScreenTroubleshootNoConnection = "Screen Troubleshoot No Connection";
    public static final String kGoogleAnalyticsScreenAddCameraCharge = "Screen Add Camera Charge Camera";
    public static final String kGoogleAnalyticsScreenAddCameraConfigure = "Screen Add Camera Configure";
    public static final String kGoogleAnalyticsScreenAddCameraFinished = "Screen Add Camera Finished";
    /**
     * The troubleshooting no-connection screen and this add-camera one use different text, so each
     * is counted as its own screen.
     */
    public static final String kGoogleAnalyticsScreenAddCameraNoConnection = "Screen Add Camera No Connection";
    public static final String kGoogleAnalyticsScreenAddCameraWifiPicker = "Screen Add Camera Wifi Picker";
    public static final String kGoogleAnalyticsScreenAddExistingCameraViaQR = "Screen Add camera QR";

    // - Cameras List events -----------------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategoryCamerasList = "Cameras List Event";
    // events
    public static final String kGoogleAnalyticsEventCamerasListShowCameraPressed = "Cameras list show camera pressed";
    public static final String kGoogleAnalyticsEventCamerasListShowCameraPlaybacksPressed = "Cameras list show camera playbacks pressed";
    public static final String kGoogleAnalyticsEventCamerasListAddCameraPressed = "Cameras list add camera pressed";
    public static final String kGoogleAnalyticsEventCamerasListAppSettingsPressed = "Cameras list app settings pressed";
    /**
     * Its text differs from kGoogleAnalyticsEventWelcomeCheckDemoPressed. The demo entry from the
     * cameras list and the one from the welcome screen therefore stay separate actions, even under
     * a shared category.
     */
    public static final String kGoogleAnalyticsEventCamerasListCheckDemoPressed = "Check demo pressed";
    // screens
    public static final String kGoogleAnalyticsScreenCamerasList = "Screen Cameras list";

    // - Signup events -----------------------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategorySignup = "Signup Event";
    // events
    public static final String kGoogleAnalyticsEventSignupSignUpPressed = "SignUp pressed";
    public static final String kGoogleAnalyticsEventSignupIAgree = "I Agree pressed";
    // screens
    public static final String kGoogleAnalyticsScreenSignUp = "Screen Signup";

    // - Login events ------------------------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategoryLogin = "Login Event";
    // events
    public static final String kGoogleAnalyticsEventLoginForgotPasswordPerformed = "Forgot password performed";
    public static final String kGoogleAnalyticsEventLoginForgotPasswordPressed = "Forgot password pressed";
    /**
     * The label is read per call and not stored here. An event sent before login completes carries
     * whatever getAccountId returns at that moment.
     */
    public static final String kGoogleAnalyticsEventLoginLoginPressed = "Login pressed";
    // screens
    public static final String kGoogleAnalyticsScreenLogin = "Screen Login";

    // - Camera Settings events --------------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategoryCameraSettings = "Camera Settings Event";
    // events
    public static final String kGoogleAnalyticsEventSettingsDisableAudioTriggerPressed = "Settings Disable audio trigger pressed";
    /**
     * Each trigger is recorded as separate enable and disable actions rather than one action with
     * a value, because sendEvent has no value parameter. The same pattern runs through most of the
     * settings actions below.
     */
    public static final String kGoogleAnalyticsEventSettingsEnableAudioTriggerPressed = "Settings Enable audio trigger pressed";
    public static final String kGoogleAnalyticsEventSettingsDisableTemperatureTriggerPressed = "Settings Disable temperature trigger pressed";
    public static final String kGoogleAnalyticsEventSettingsEnableTemperatureTriggerPressed = "Settings Enable temperature trigger pressed";
    public static final String kGoogleAnalyticsEventSettingsDisableMotionTriggerPressed = "Settings Disable motion trigger pressed";
    public static final String kGoogleAnalyticsEventSettingsEnableMotionTriggerPressed = "Settings Enable motion trigger pressed";
    public static final String kGoogleAnalyticsEventSettingsDisableHumidityTriggerPressed = "Settings Disable humidity trigger pressed";
    public static final String kGoogleAnalyticsEventSettingsEnableHumidityTriggerPressed = "Settings Enable humidity trigger pressed";
    public static final String kGoogleAnalyticsEventSettingsEnableMicrophoneMutePressed = "Settings Enable Microphone mute pressed";
    public static final String kGoogleAnalyticsEventSettingsDisableMicrophoneMutePressed = "Settings Disable Microphone mute pressed";
    public static final String kGoogleAnalyticsEventSettingsAutomaticInfraRedPressed = "Settings Automatic infra red pressed";
    public static final String kGoogleAnalyticsEventSettingsOffInfraRedPressed = "Settings Off infra red pressed";
    public static final String kGoogleAnalyticsEventSettingsAutomaticFlipPressed = "Settings Automatic flip pressed";
    public static final String kGoogleAnalyticsEventSettingsOffFlipPressed = "Settings Off flip pressed";
    public static final String kGoogleAnalyticsEventSettingsOnWideAnglePressed = "Settings On wide angle pressed";
    public static final String kGoogleAnalyticsEventSettingsOffWideAnglePressed = "Settings Off wide angle pressed";
    public static final String kGoogleAnalyticsEventSettingsDisableSubscriptionPlanPressed = "Settings Disable subscription plan pressed";
    public static final String kGoogleAnalyticsEventSettingsEnableSubscriptionPlanPressed = "Settings Enable subscription plan pressed";
    public static final String kGoogleAnalyticsEventSettingsLearnMorePressed = "Settings LearnMore pressed";
    /**
     * Remove camera is recorded in up to three hits: this press, then either the confirmation
     * performed or the confirmation canceled. Reboot, factory reset and the two connection choices
     * follow the same press, performed, canceled pattern.
     */
    public static final String kGoogleAnalyticsEventSettingsRemoveCameraPressed = "Settings remove camera pressed";
    public static final String kGoogleAnalyticsEventSettingsRemoveCameraConfirmationPerformed = "Settings remove camera confirmation performed";
    public static final String kGoogleAnalyticsEventSettingsRemoveCameraConfirmationCanceled = "Settings remove camera confirmation canceled";
    public static final String kGoogleAnalyticsEventSettingsRebootCameraPerformed = "Settings reboot camera confirmation performed";
    public static final String kGoogleAnalyticsEventSettingsRebootCameraCanceled = "Settings reboot camera confirmation canceled";
    public static final String kGoogleAnalyticsEventSettingsResetCameraPerformed = "Settings factory reset camera confirmation performed";
    public static final String kGoogleAnalyticsEventSettingsResetCameraCanceled = "Settings factory reset camera confirmation canceled";
    public static final String kGoogleAnalyticsEventSettingsTimeZoneDialogTimeZonePressed = "Settings time zone pressed";
    public static final String kGoogleAnalyticsEventSettingsWiFiNetworkPressed = "Settings WiFi network pressed";
    public static final String kGoogleAnalyticsEventSettingsFactoryResetPressed = "Settings factory reset pressed";
    public static final String kGoogleAnalyticsEventSettingsFactoryRebootPressed = "Settings Reboot camera pressed";
    public static final String kGoogleAnalyticsEventSettingsSavePressed = "Settings save pressed";
    public static final String kGoogleAnalyticsEventSettingsFlirCloudConnectionPressed = "Settings flir cloud connection pressed";
    public static final String kGoogleAnalyticsEventSettingsFlirCloudConnectionPerformed = "Settings flir cloud connection performed";
    public static final String kGoogleAnalyticsEventSettingsFlirCloudConnectionCanceled = "Settings flir cloud connection canceled";
    public static final String kGoogleAnalyticsEventSettingsFlirDirectConnectionPressed = "Settings flir direct connection pressed";
    public static final String kGoogleAnalyticsEventSettingsFlirDirectConnectionPerformed = "Settings flir direct connection performed";
    public static final String kGoogleAnalyticsEventSettingsFlirDirectConnectionCanceled = "Settings flir direct connection canceled";
    /**
     * Same text as kGoogleAnalyticsEventSettingsTimeZoneDialogTimeZonePressed. With a matching
     * category, presses counted through either constant merge into one action in reports.
     */
    public static final String kGoogleAnalyticsEventSettingsConfigurationTimeZonePressed = "Settings time zone pressed";
    public static final String kGoogleAnalyticsEventSettingsConfigurationTimeZonePerformed = "Settings time zone performed";
    public static final String kGoogleAnalyticsEventSettingsConfigurationTimeZoneCacnceled = "Settings time zone canceled";
    public static final String kGoogleAnalyticsEventSettingsConfigurationTimeZoneSelected = "Settings time zone selected";
    /**
     * Video quality is recorded as one action per choice, HD or SD, rather than one action
     * carrying the chosen value.
     */
    public static final String kGoogleAnalyticsEventSettingsConfigurationVideoQualityHDPressed = "Settings video quality HD pressed";
    public static final String kGoogleAnalyticsEventSettingsConfigurationVideoQualitySDPressed = "Settings video quality SD pressed";
    /**
     * Despite the Format suffix, the text has no placeholders and sendEvent applies no formatting.
     * The action is sent exactly as written.
     */
    public static final String kGoogleAnalyticsEventSettingsPartitionClearedPressedFormat = "Settings cleared partition";
    /**
     * These strings differ from the per-trigger enable and disable actions above, so a report
     * counts them separately.
     */
    public static final String kGoogleAnalyticsEventSettingsDisableTriggersPressed = "Settings disable events pressed";
    public static final String kGoogleAnalyticsEventSettingsEnableTriggersPressed = "Settings enable events pressed";
    /**
     * These record that a value changed, not the new value. The event label always carries the
     * account id instead.
     */
    public static final String kGoogleAnalyticsEventSettingsTemperatureRangeValueChanged = "Settings temperature range value changed";
    public static final String kGoogleAnalyticsEventSettingsTemperatureRangeDegreesTypeChanged = "Settings temperature range degrees type changed";
    public static final String kGoogleAnalyticsEventSettingsHumidityRangeValueChanged = "Settings humidity range value changed";
    public static final String kGoogleAnalyticsEventSettingsMotionDetectionSensitivityValueChanged = "Settings motion detection sensitivity value changed";
    public static final String kGoogleAnalyticsEventSettingsAudioDetectionSensitivityValueChanged = "Settings audio detection sensitivity value changed";
    /**
     * The constant name says HotZones, but the reported text says so too while the screen and
     * category text below say SmartZones. Searches in reports must use the exact text on the
     * right.
     */
    public static final String kGoogleAnalyticsEventSettingsAOIButtonPressed = "Settings HotZones button pressed";
    // screens
    public static final String kGoogleAnalyticsScreenCameraSettings = "Screen camera settings";
    /**
     * The constant name says HotZones, but the reported screen name is SmartZones, matching the
     * category text further down.
     */
    public static final String kGoogleAnalyticsScreenSettingsHotZones = "Screen Settings SmartZones";
    /**
     * This is a different screen name from the Add Camera WiFi picker screen, so the settings flow
     * and the setup flow are counted separately.
     */
    public static final String kGoogleAnalyticsScreenSettingsWifiPicker = "Screen Settings Wifi Picker";

    // - HotZones events ---------------------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategoryHotZones = "SmartZones Event";
    // events
    public static final String kGoogleAnalyticsEventHotZonesClearButtonPressed = "SmartZones clear button pressed";
    public static final String kGoogleAnalyticsEventHotZonesGotItButtonPressed = "SmartZones GOT IT button pressed";
    public static final String kGoogleAnalyticsEventHotZonesCancelButtonPressed = "SmartZones cancel button pressed";
    public static final String kGoogleAnalyticsEventHotZonesSaveButtonPressed = "SmartZones save button pressed";

    // - Camera video stream events ----------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategoryCameraVideoStream = "Camera Video Stream Event";
    // events
    public static final String kGoogleAnalyticsEventCameraVideoStreamVideoDetectionSwitchedOn = "Camera video stream video detection switched on";
    public static final String kGoogleAnalyticsEventCameraVideoStreamVideoDetectionSwitchedOff = "Camera video stream video detection switched off";
    public static final String kGoogleAnalyticsEventCameraVideoStreamAudioDetectionSwitchedOn = "Camera video stream audio detection switched on";
    public static final String kGoogleAnalyticsEventCameraVideoStreamAudioDetectionSwitchedOff = "Camera video stream audio detection switched off";
    public static final String kGoogleAnalyticsEventCameraVideoStreamRecordStartPressed = "Camera video stream record start pressed";
    public static final String kGoogleAnalyticsEventCameraVideoStreamRecordStopPressed = "Camera video stream record stop pressed";
    public static final String kGoogleAnalyticsEventCameraVideoStreamPlaybacksPressed = "Camera video stream playbacks pressed";
    public static final String kGoogleAnalyticsEventCameraVideoStreamSharePressed = "Camera video stream share pressed";
    public static final String kGoogleAnalyticsEventCameraVideoStreamSettingsPressed = "Camera video stream settings pressed";
    public static final String kGoogleAnalyticsEventCameraVideoStreamTalkSwitchedOn = "Camera video stream talk switched on";
    public static final String kGoogleAnalyticsEventCameraVideoStreamTalkSwitchedOff = "Camera video stream talk switched off";
    /**
     * The On constant maps to the "enable" text and the Off constant to "disable". Reports show
     * that text, not the On or Off in the name.
     */
    public static final String kGoogleAnalyticsEventCameraVideoStreamMicrophoneMuteSwitchedOn = "Camera video stream enable microphone mute pressed";
    public static final String kGoogleAnalyticsEventCameraVideoStreamMicrophoneMuteSwitchedOff = "Camera video stream disable microphone mute pressed";
    public static final String kGoogleAnalyticsEventCameraVideoStreamOpenSynopsisPressed = "Camera video stream open Flir Recap pressed";
    public static final String kGoogleAnalyticsEventCameraVideoStreamTimeLapsePressed = "Camera video stream TimeLapse pressed";
    // screens
    public static final String kGoogleAnalyticsScreenCameraVideoStream = "Screen Camera video stream";

    // - Playback events ---------------------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategoryPlayback = "Playback Event";
    // events
    public static final String kGoogleAnalyticsEventPlaybackPlayPressed = "Playback play pressed";
    public static final String kGoogleAnalyticsEventPlaybackReplayPressed = "Playback replay chapter pressed";
    public static final String kGoogleAnalyticsEventPlaybackPausePressed = "Playback pause pressed";
    public static final String kGoogleAnalyticsEventPlaybackPlayNextPressed = "Playback play next pressed";
    public static final String kGoogleAnalyticsEventPlaybackSharePressed = "Playback share pressed";
    /**
     * A seek is reported as a single action with no position. The label slot is already taken by
     * the account id, and sendEvent offers no value field.
     */
    public static final String kGoogleAnalyticsEventPlaybackSeekChanged = "Playback seek changed";
    // screens
    public static final String kGoogleAnalyticsScreenPlayback = "Screen playback";

    // - FLIR Recap events -------------------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategoryFlirRecaps = "FLIR Recap Event";
    // events
    public static final String kGoogleAnalyticsEventFlirRecapScreenNewRecapButtonPressed = "FLIR Recap New recap button pressed";
    public static final String kGoogleAnalyticsEventFlirRecapScreenOrderRecapPressed = "Order FLIR Recap pressed";
    public static final String kGoogleAnalyticsEventFlirRecapScreenPlayRecap = "FLIR Recap item pressed";
    public static final String kGoogleAnalyticsEventFlirRecapScreenDayPressed = "Order FLIR Recap select day pressed";
    public static final String kGoogleAnalyticsEventFlirRecapScreenLearnMorePressed = "FLIR Recap Learn more pressed";
    public static final String kGoogleAnalyticsEventFlirRecapViewPreviousChapterPressed = "FLIR Recap previous chapter pressed";
    public static final String kGoogleAnalyticsEventFlirRecapViewNextChapterPressed = "FLIR Recap next chapter pressed";
    public static final String kGoogleAnalyticsEventFlirRecapViewPlayPressed = "FLIR Recap chapter play pressed";
    public static final String kGoogleAnalyticsEventFlirRecapViewObjectPressed = "FLIR Recap object pressed";
    public static final String kGoogleAnalyticsEventFlirRecapObjectPlayPressed = "FLIR Recap Object play pressed";
    public static final String kGoogleAnalyticsEventFlirRecapObjectSharePressed = "FLIR Recap Object share pressed";
    // screens
    public static final String kGoogleAnalyticsScreenOrderFlirRecap = "Screen Order FLIR Recap";
    public static final String kGoogleAnalyticsScreenFlirRecapView = "Screen FLIR Recap view";
    public static final String kGoogleAnalyticsScreenFlirRecapObject = "Screen FLIR Recap Object";

    // - Playbacks And Synopsis List events --------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategoryPlaybacksList = "Playbacks List Event";
    // events
    public static final String kGoogleAnalyticsEventPlaybacksAndSynopsisListManualPressed = "Manual playbacks pressed";
    /**
     * Only one category constant is declared across this block and the two playbacks-list blocks
     * below. The category any of these actions is reported under is whatever the caller passes to
     * sendEvent.
     */
    public static final String kGoogleAnalyticsEventPlaybacksAndSynopsisListAutomaticPressed = "Automatic playbacks pressed";
    public static final String kGoogleAnalyticsEventPlaybacksAndSynopsisListRecapPressed = "Recap playbacks pressed";

    // - Automatic Playbacks List events -------------------------------------------------------
    // events
    public static final String kGoogleAnalyticsEventAutomaticPlaybacksListPlaybackPressed = "Automatic Playbacks list playback pressed";
    /**
     * Automatic and manual list actions use different text prefixes. The same button in either
     * list therefore shows up as distinct actions.
     */
    public static final String kGoogleAnalyticsEventAutomaticPlaybacksListSharePressed = "Automatic Playbacks list share pressed";
    public static final String kGoogleAnalyticsEventAutomaticPlaybacksListEditPressed = "Automatic Playbacks list edit pressed";
    public static final String kGoogleAnalyticsEventAutomaticPlaybacksListDeletePlaybackPressed = "Automatic Playbacks list delete playback pressed";
    public static final String kGoogleAnalyticsEventAutomaticPlaybacksListDoneEditingPressed = "Automatic Playbacks list done editing pressed";

    // - Playbacks List events ---------------------------------------------------------------------
    // events
    public static final String kGoogleAnalyticsEventPlaybacksListPlaybackPressed = "Playbacks list playback pressed";
    public static final String kGoogleAnalyticsEventPlaybacksListSharePressed = "Playbacks list share pressed";
    public static final String kGoogleAnalyticsEventPlaybacksListEditPressed = "Playbacks list edit pressed";
    public static final String kGoogleAnalyticsEventPlaybacksListDeletePlaybackPressed = "Playbacks list delete playback pressed";
    public static final String kGoogleAnalyticsEventPlaybacksListDoneEditingPressed = "Playbacks list done editing pressed";
    /**
     * Only the manual playbacks list has a share-canceled action; the automatic list block
     * declares none.
     */
    public static final String kGoogleAnalyticsEventPlaybacksListShareCanceled = "Playbacks list share canceled";
    // screens
    public static final String kGoogleAnalyticsScreenPlaybacksList = "Screen Playbacks list";

    // - Time Lapse events -----------------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategoryTimeLapse = "TimeLapse Event";
    /**
     * The constant names carry the feature state (Status, Completed, Ordering), but the reported
     * text names only the button. Two states sharing a button label would still produce different
     * text only if their strings differ.
     */
    public static final String kGoogleAnalyticsEventTimeLapseStatusPrepareTimeLapse = "Prepare TimeLapse pressed";
    public static final String kGoogleAnalyticsEventTimeLapseStatusStopTimeLapse = "Stop TimeLapse pressed";
    public static final String kGoogleAnalyticsEventTimeLapseCompletedPlayTimeLapse = "Play TimeLapse pressed";
    public static final String kGoogleAnalyticsEventTimeLapseCompletedShareTimeLapse = "Share TimeLapse pressed";
    public static final String kGoogleAnalyticsEventTimeLapseOrderingSetTimeLapse = "Set TimeLapse pressed";
    public static final String kGoogleAnalyticsEventTimeLapseStatusCreateNewTimeLapse = "Create new TimeLapse pressed";
    // screens
    public static final String kGoogleAnalyticsScreenTimeLapse = "Screen TimeLapse";

    // - Camera demo events ----------------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategoryCameraDemo = "Camera demo Event";
    public static final String kGoogleAnalyticsEventCameraDemoGetCameraPressed = "Demo Get camera pressed";
    public static final String kGoogleAnalyticsEventCameraDemoPlayDemoPressed = "Re-Play demo pressed";
    // screens
    public static final String kGoogleAnalyticsScreenDemo = "Screen Demo";

    // - Welcome screen events ------------------------------------------------------------------------
    // category
    public static final String kGoogleAnalyticsEventCategoryWelcome = "Welcome Event";
    public static final String kGoogleAnalyticsEventWelcomeExistingUserPressed = "Existing user pressed";
    public static final String kGoogleAnalyticsEventWelcomeNewUserPressed = "New user pressed";
    public static final String kGoogleAnalyticsEventWelcomeCheckDemoPressed = "Welcome Check demo pressed";
    public static final String kGoogleAnalyticsEventWelcomeBannerPressed = "Banner pressed";
    // screens
    public static final String kGoogleAnalyticsScreenWelcome = "Screen welcome";

    // - App settings events ---------------------------------------------------------------------------
    // screens
    public static final String kGoogleAnalyticsScreenAppSettings = "Screen App settings";
    /**
     * A distinct screen name from kGoogleAnalyticsScreenAppSettings, so visits to the licenses
     * page are not folded into the settings screen in reports.
     */
    public static final String kGoogleAnalyticsScreenAppSettingsOpenSourceLicenses = "Screen App settings Open Source Licenses";

    // - Public static methods ---------------------------------------------------------------------
    public static void sendEvent(String category, String action) {

        // The account lookup sits inside the same try as the send. If reading the account id
        // throws, the whole hit is dropped rather than sent without a label. For example,
        // sendEvent(kGoogleAnalyticsEventCategoryLogin, kGoogleAnalyticsEventLoginLoginPressed)
        // sends category "Login Event", action "Login pressed" and the current account id as the
        // label.
        try {

            // The account id is read again on every event rather than cached. A login or
            // logout is therefore reflected from the next event on, and the label follows the
            // current account.
            String accountId = LoginManager.getInstance().getAccountId();
            // Category and action are sent exactly as given and are not checked against the
            // constants in this class. A misspelled or free-form string appears in reports as a
            // separate category or action. The account id, not the username, goes out as the event
            // label, so events can be grouped per account without personal data.
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category)
                    .setAction(action)
                    .setLabel(accountId)
                    .build());
        }
        catch (Exception e) {

            // The failure is only logged. The hit is not retried or queued here, and the caller
            // receives no exception. Only Exception is caught, so an Error still propagates. If
            // the exception has no message, the log text ends in "null".
            Logger.e(LOG_TAG, "failed sending tracker event, " + e.getMessage());
        }
    }

    /**
     * Records a screen view in two steps on the shared tracker: store the name, then send an empty
     * screen-view hit that takes its screen name from the tracker. For example,
     * sendScreenView(kGoogleAnalyticsScreenLogin) sets "Screen Login" and sends one hit. Unlike
     * sendEvent, it attaches no account id as a label.
     */
    public static void sendScreenView(String screenName) {

        try {

            // The name stays on the tracker after this call, so later event hits sent by sendEvent
            // through the same tracker also carry it until the next sendScreenView. Nothing in
            // this class clears it.
            mTracker.setScreenName(screenName);
            // Must follow setScreenName. The builder carries no name of its own, so sending first
            // would report the previous screen name instead of this one.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (Exception e) {

            // Uses the same log text as sendEvent, so a log line alone does not show whether an
            // event or a screen view failed. The exception message follows the comma.
            Logger.e(LOG_TAG, "failed sending tracker event, " + e.getMessage());
        }
    }
}
