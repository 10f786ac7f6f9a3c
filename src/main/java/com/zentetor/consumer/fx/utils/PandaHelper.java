/*
 * Sends analytics events through the single PPEventsManager instance captured when the class
 * loads. Every send path first rebuilds the custom identifiers: app version, logged-in user name,
 * total and owned camera counts, plus the user role and camera id when a camera is given. The
 * conversion A and B methods then post their event unconditionally. The generic send posts the
 * named event only when forceSend is true; otherwise it posts at most one "KeepAlive" event per
 * ten minutes, timed by a static field shared by all callers. Focus helpers attach listeners so
 * that a view gaining focus runs that non-forced path.
 */
package com.zentetor.consumer.fx.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.LoginManager;
import com.dalrenix.sdk.PPEventsManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * All fields and methods are static, so the keep-alive timestamp, the captured context and the
 * manager instance are shared by every caller in the process.
 */
public class PandaHelper {

    /**
     * Tag passed to each Logger.d call in this class.
     */
    private static final String LOG_TAG = PandaHelper.class.getSimpleName();

    private static final boolean SHOULD_LOG_REAL_PANDAPEPER_EVENTS = false;

    /**
     * On every non-forced call to send check the timeout,
     * and send a custom "KeepAlive" event if it is time to send it
     * according to a threshold
     */
    public static long mLastTimeKeepAliveWasSend = 0;

    /**
     * The keep alive threshold is initialized to 10 minutes in ms
     */
    public static final long THRESHOLD_FOR_KEEP_ALIVE_DISTPACH = 10 * 60 * 1000;

    /**
     * Read once at class initialisation and never reassigned here, so if it is null then,
     * setCustomIdentifiers skips AppVersion on every later call.
     */
    private static Context mContext = FlirFxApplication.getContext();

    /**
     * Fetched once at class initialisation; every post and identifier update below goes through
     * this one object.
     */
    private static final PPEventsManager INSTANCE = PPEventsManager.getInstance();

    /**
     * Private so the class cannot be instantiated; it is used only through its static members.
     */
    private PandaHelper() {
    }

    /**
     * Custom Identifiers
     */
    public static final String CameraID = "camID";
    /**
     * Keys that setCustomIdentifiers and setCustomIdentifiers(Camera) store; UserID carries the
     * logged-in user name, and CameraID and UserType are added only when a camera is supplied.
     */
    public static final String UserID = "userID";
    public static final String UserType = "userType";
    public static final String AppVersion = "AppVersion";
    /**
     * The two count identifiers are stored as decimal strings built from int counts.
     */
    public static final String NumberOfCameras = "Number_Of_Cameras";
    public static final String NumberOfOwned = "Number_Of_Owned";
    public static final String NumberOfPremium = "Number_Of_Premium";
    public static final String IsPremium = "isPremium";

    /**
     * Custom Identifiers Values
     */
    public static final String ValueOwner = "Owner";
    /**
     * UserType value used when camera.isUserOwner() returns false; ValueOwner is used when it
     * returns true.
     */
    public static final String ValueExternal = "External";

    /**
     * Custom Values
     */
    public static final String ValueOn = "On";
    /**
     * Values for callers to put into description maps; only ValueOwner and ValueExternal from
     * these value groups are read inside this class.
     */
    public static final String ValueOff = "Off";
    public static final String ValueTrue = "Yes";
    public static final String ValueFalse = "No";
    public static final String ValueDemo = "Demo";
    public static final String ValuePlay = "Play";
    public static final String ValuePause = "Pause";
    public static final String ValueSettings = "Settings";
    public static final String ValueWelcome = "Welcome";
    public static final String ValueFirstTime = "FirstTime";
    public static final String ValueAccess = "Access";
    public static final String ValueRegular = "Regular";
    public static final String ValueQR = "QR";
    public static final String ValueManual = "Manual";
    public static final String ValueConfig = "Config";
    public static final String ValueModeManual = "Manual";
    public static final String ValueModeAuto = "Auto";
    public static final String ValueModeRecap = "Recap";
    
    /**
     * This is declared as an inner, non-static class, but its fields are compile-time constants,
     * so DescriptionSourceValues.WelcomeScreen can be read without any outer instance.
     */
    public class DescriptionSourceValues {
        
        public static final String WelcomeScreen = "welcome_screen";
        public static final String CameraList = "camera_list";
    }

    /**
     * Custom attributes
     */
    public static class DescriptionKey {
        /**
         * Attribute key that callers can use in a description map handed to send or the conversion
         * methods.
         */
        public static final String SOURCE = "source";
    }

    /**
     * Event description keys
     */
    public static final String KeyUrl = "url";
    /**
     * Keys for the eventDescription maps; on the forced send path each entry is logged as "key :
     * value" before the map is posted.
     */
    public static final String KeyNumberTotalClips = "NumberTotalClips";
    public static final String KeyNumberModeClips = "NumberModeClips";
    public static final String KeyRefer = "Refer";
    public static final String KeyTrigger = "Trigger";
    public static final String KeyCameraName = "Camera_Name";
    public static final String KeyOwner = "Owner";
    public static final String KeyIdStatus = "ID_Status";
    public static final String KeyPasswordMatch = "Password_Match";
    public static final String KeyCameraPosition = "Camera_Position";
    public static final String KeyButton = "Button";
    public static final String KeyDateCreated = "Date Created";
    public static final String KeyTimeCreated = "Time Created";
    public static final String KeyJumpedFrom = "Jumped_From";
    public static final String KeyJumpedTo = "Jumped_To";
    public static final String KeyClipNumber = "Clip_Number";
    public static final String KeyClipDuration = "Clip_Duration";
    public static final String KeyClipLength = "Clip_Length";
    public static final String KeyNumberOfDeleted = "Number_Deleted";
    public static final String KeyNumberAfterDeletion = "After_Deletion";
    public static final String KeyRecapId = "RecapID";
    public static final String KeyRecapStartDate = "Start_Date";
    public static final String KeyRecapEndDate = "End_Date";
    public static final String KeyRecapStartTime = "Start_Time";
    public static final String KeyRecapEndTime = "End_Time";
    public static final String KeyRecapNumOfObjects = "Objects";
    public static final String KeyRecapNumOfChapters = "Chapters";
    public static final String KeyTimeLapseId = "TimeLapseID";
    public static final String KeyNumberOfRecaps = "Number_of_recaps";
    public static final String KeyPasswordCorrect = "Password_Correct";
    public static final String KeyValidMail = "validMail";
    public static final String KeySetType = "SetType";
    public static final String KeyFunction = "validMail";
    public static final String KeyAction = "Action";
    public static final String KeyMode = "Mode";
    public static final String KeyMethod = "Method";

    /**
     * panda pepper events
     */
    public static final String NoInternetConnectionViewed = "NoConnectViewed";
    /**
     * Event names passed as eventName to send; on the non-forced path the name is not posted at
     * all, and only "KeepAlive" may go out.
     */
    public static final String WelcomeViewed = "Welcome1_Viewed";
    public static final String WelcomeNewUser = "Welcome1_NewUserButton";
    public static final String WelcomeExistingUser = "Welcome1_ExistingUserButton";
    public static final String WelcomeBanner = "Welcome1_BuyOnlineButton";
    public static final String WelcomeCheckDemo = "welcome1_PlayButton";
    public static final String DemoScreenViewed = "Demo_View";
    public static final String DemoGetCameraButton = "Demo_GetCameraButton";
    public static final String DemoWatchAgainButton = "Demo_WatchAgainButton";
    public static final String DemoBackButton = "Demo_BackButton";
    public static final String CameraListViewed = "CameraList3_Viewed";
    public static final String CameraListAddPlus2 = "CameraList3_AddPlusButton";
    public static final String CameraListPlayBack = "CameraList1_PlaybackButton";
    public static final String CameraListAddFirstViewed = "CameraList1_AddFirstViewed";
    public static final String CameraListAddFirst = "CameraList1_AddFirstButton";
    public static final String CameraListSettings2 = "CameraList3_SettingsButton";
    public static final String CameraListSettings = "CameraList1_SettingsButton";
    public static final String CameraListAddPlus = "CameraList1_AddPlusButton";
    public static final String CameraListPlayDemo = "CameraList1_PlayDemoButton";
    public static final String CameraListTapOnDemo = "camera_list_tap_on_demo";
    public static final String CameraListCameraSelect = "CameraList3_CameraSelect";
    public static final String AddCameraGetId = "AddCamera_GetID";
    public static final String AddCameraAddButton = "AddCamera1_AddButton";
    public static final String AddCameraSetButton = "AddCamera8_SetButton";
    public static final String AppSettingsGetMoreCameras = "GeneralSettings_GetCamerasSelect";
    public static final String AppSettingsSendFeedback = "GeneralSettings_FeedbackSelect";
    public static final String AppSettingsSendLogs = "GeneralSettings_SendLogsSelect";
    public static final String AppSettingsLogging = "GeneralSettings_LoggingButton";
    public static final String AppSettingsViewed = "GeneralSettings_Viewed";
    public static final String AppSettingsBackPressed = "GeneralSettings_BackButton";
    public static final String AppSettingsPrivacyPolicy = "GeneralSettings_PrivacyPolicySelect";
    public static final String LoginForgotPassPopupViewd = "Welcome3_ForgotPasswordViewed";
    public static final String LoginViewed = "Welcome3_LoginViewed";
    public static final String LoginButtonClicked = "Welcome3_LoginButton";
    public static final String LoginFocusOnPassword = "Welcome3_PasswordFieldFocus";
    public static final String LoginForgotPasswordPressed = "Welcome3_ForgotPasswordButton";
    public static final String LoginFocusOnEmail = "Welcome3_EmailFieldFocus";
    public static final String LoginBackPressed = "Welcome3_BackButton";
    public static final String LoginPasswordResetClicked = "Welcome3_PasswordResetButton";
    public static final String LoginPasswordResetCanceled = "Welcome3_PasswordCancelButton";
    public static final String SignUpButton = "Welcome2_SignUpButton";
    public static final String SignUpFocusOnPassword = "Welcome2_PasswordFieldFocus";
    public static final String SignUpTypeOnPassword = "Welcome2_PasswordFieldType";
    public static final String SignUpFocusOnEmail = "Welcome2_EmailFieldFocus";
    public static final String SignUpTypeOnEmail = "Welcome2_EmailFieldType";
    public static final String SignUpBackPressed = "Welcome2_BackButton";
    public static final String SignUpViewed = "Welcome2_SignUpViewed";
    public static final String SignUpConfirm = "SignupConfirm";
    public static final String Direct_CameraOfflineViewed = "Direct6_OfflineViewed";
    public static final String Direct_OfflineBack = "Direct6_BackButton";
    public static final String Direct_BackButton = "Direct3_BackButton";
    public static final String Direct_Back2 = "Direct4_BackButton";
    public static final String Direct_CancelButton = "Direct5_CancelButton";
    public static final String Direct_NameViewed = "Direct1_Viewed";
    public static final String Direct_NotAddedToListViewed = "Direct2_Viewed";
    public static final String Direct_PasswordViewed = "Direct4_Viewed";
    public static final String Direct_SupportButton = "Direct3_SupportButton";
    public static final String Direct_CallSupportClicked = "Direct8_SupportButton";
    public static final String Direct_CallSupportViewed = "Direct3_Viewed";
    public static final String Direct_CameraResetButton = "Direct7_SetupViewd";
    public static final String Direct_CameraResetViewed = "Direct7_ResetViewed";
    public static final String Direct_PasswordButton = "Direct3_PasswordButton";
    public static final String Direct_ConnectButton = "Direct5_ConnectButton";
    public static final String Direct_WrongPasswordViewed = "Direct5_WrongViewed";
    public static final String Direct_OnlyOwnerCanSetUpViewed = "Direct8_NotOwnerViewed";
    public static final String Direct_PasswordPopUpViewed = "Direct5_passwordViewed";
    public static final String Direct_PasswordFocused = "Direct5_PasswordField";
    public static final String Direct_ContectOwnerButton = "Direct4_OwnerButton";
    public static final String CameraSetup2_BackButton = "CameraSetup2_BackButton";
    public static final String CameraSetup3_QRScanViewed = "CameraSetup3_QRScanViewed";
    public static final String CameraSetup3_ManualButton = "CameraSetup3_ManualButton";
    public static final String CameraSetup3_BackButton = "CameraSetup3_BackButton";
    public static final String CameraSetup5_BackButton = "CameraSetup5_BackButton";
    public static final String CameraSetup6_OkButton = "CameraSetup6_OkButton";
    public static final String CameraSetup6_NotOwnerViewed = "CameraSetup6_NotOwnerViewed";
    public static final String CameraSetup5_WaitLedViewed = "CameraSetup5_WaitLedViewed";
    public static final String CameraSetup5_GreenButton = "CameraSetup5_GreenButton";
    public static final String CameraSetup5_OrangeButton = "CameraSetup5_OrangeButton";
    public static final String CameraSetup7_ReconnectButton = "CameraSetup7_ReconnectButton";
    public static final String CameraSetup7_BackButton = "CameraSetup7_BackButton";
    public static final String CameraSetup7_ReconnectViewed = "CameraSetup7_ReconnectViewed";
    public static final String CameraSetup4_ConnectButton = "CameraSetup4_ConnectButton";
    public static final String CameraSetup4_CancelButton = "CameraSetup4_CancelButton";
    public static final String CameraSetup4_BadIdViewed = "CameraSetup4_BadIdViewed";
    public static final String CameraSetup4_ManualViewed = "CameraSetup4_ManualViewed";
    public static final String CameraSetup4_BackButton = "CameraSetup4_BackButton";
    public static final String CameraSetup4_EnterIdField = "CameraSetup4_EnterIdField";
    public static final String CameraSetup2_HaveInternetViewed = "CameraSetup2_HaveInternetViewed";
    public static final String CameraSetup1_NoInternetConnection = "CameraSetup1_NoInternetConnection";
    public static final String CameraSetup2_ScanCameraButton = "CameraSetup2_ScanCameraButton";
    public static final String CameraSetup9_PasswordField = "CameraSetup9_PasswordField";
    public static final String CameraSetup12_NoInternetViewed = "CameraSetup12_NoInternetViewed";
    public static final String CameraSetup10_BackButton = "CameraSetup10_BackButton";
    public static final String CameraSetup10_RefreshButton = "CameraSetup10_RefreshButton";
    public static final String CameraSetup10_WifiConnect = "CameraSetup10_WifiConnect";
    public static final String CameraSetup10_WifiChoose = "CameraSetup10_WifiChoose";
    public static final String CameraSetup1_BackButton = "CameraSetup1_BackButton";
    public static final String CameraSetup9_BackButton = "CameraSetup9_BackButton";
    public static final String CameraSetup9_SetButton = "CameraSetup9_SetButton";
    public static final String CameraSetup11_LocatingViewed = "CameraSetup11_LocatingViewed";
    public static final String CameraSetup9_PasswordType = "CameraSetup9_PasswordType";
    public static final String CameraSetup9_EnterPasswordViewed = "CameraSetup9_EnterPasswordViewed";
    public static final String CameraSetup8_CameraNameField = "CameraSetup8_CameraNameField";
    public static final String CameraSetup8_CameraNameType = "CameraSetup8_CameraNameType";
    public static final String CameraSetup8_PasswordField = "CameraSetup8_PasswordField";
    public static final String CameraSetup8_PasswordType = "CameraSetup8_PasswordType";
    public static final String CameraSetup8_ConfirmType = "CameraSetup8_ConfirmType";
    public static final String CameraSetup8_ConfirmField = "CameraSetup8_ConfirmField ";
    public static final String CameraSetup8_BackButton = "CameraSetup8_BackButton";
    public static final String CameraSetup8_SetButton = "CameraSetup8_SetButton";
    public static final String CameraSetup8_ConfigureCameraViewed = "CameraSetup8_ConfigureCameraViewed";
    public static final String CameraSetup13_VButton = "CameraSetup13_VButton";
    public static final String CameraSetup14_FoundViewed = "CameraSetup14_FoundViewed";
    public static final String CameraSetup14_SetupAnother = "CameraSetup14_SetupAnother";
    public static final String CameraSetup14_VButton = "CameraSetup14_VButton";
    public static final String Playback1_StreamButton = "Playback1_StreamButton";
    public static final String Playback1_ShareButton = "Playback1_ShareButton";
    public static final String Playback1_ProgressBar = "Playback1_ProgressBar";
    public static final String Playback1_NoAccViewed = "Playback1_NoAccViewed";
    public static final String Playback1_BackButton = "Playback1_BackButton";
    public static final String Playback5_ListEditButton = "Playback5_ListEditButton";
    public static final String Playback5_ListViewed = "Playback5_ListViewed";
    public static final String Playback5_ListModeButton = "Playback5_ListModeButton";
    public static final String Playback5_ClipShareButton = "Playback5_ClipShareButton";
    public static final String Playback5_ListModeSelect = "Playback5_ListModeSelect";
    public static final String Playback5_ListClipSelect = "Playback5_ListClipSelect";
    public static final String Playback5_RecapListViewed = "Playback5_RecapListViewed ";
    public static final String Playback5_RecapChoose = "Playback5_RecapChoose";
    public static final String RecapOpen = "Recap_Open";
    public static final String RecapOrderResponse = "Recap_OrderResponse";
    public static final String Playback_LandscapeBar = "Playback_LandscapeBar";
    public static final String Playback_LandscapeStreamButton = "Playback_LandscapeStreamButton";
    public static final String Playback12_VButton = "Playback12_VButton";
    public static final String Playback_LandscapeViewed = "Playback_LandscapeViewed";
    public static final String Settings9_WifiSelectionScreen = "Settings9_WifiSelectionScreen";
    public static final String Settings1_ConnectModeButton = "Settings1_ConnectModeButton";
    public static final String Settings4_HumidityScale = "Settings4_HumidityScale";
    public static final String Settings4_TempeUnitButton = "Settings4_TempeUnitButton";
    public static final String Settings4_TempertureScale = "Settings4_TempertureScale";
    public static final String Settings4_FormatViewed = "Settings4_FormatViewed";
    public static final String Settings1_AutoTriggerButton = "Settings1_AutoTriggerButton";
    public static final String Settings8_CancelButton = "Settings8_CancelButton";
    public static final String Settings1_AudioScale = "Settings1_AudioScale";
    public static final String Settings13_RemoveCamera = "Settings13_RemoveCamera";
    public static final String Settings3_ZoneSelectionButton = "Settings3_ZoneSelectionButton";
    public static final String Settings11_SwitchButton = "Settings11_SwitchButton";
    public static final String Settings1_Viewed = "Settings1_Viewed";
    public static final String Settings4_DefinitionButton = "Settings4_DefinitionButton";
    public static final String Settings11_CancelButton = "Settings11_CancelButton";
    public static final String Settings8_NewField = "Settings8_NewField";
    public static final String Settings8_TimeZone = "Settings8_TimeZone";
    public static final String Settings13_FactoryResetButton = "Settings13_FactoryResetButton";
    public static final String Settings1_CameraNameField = "Settings1_CameraNameField";
    public static final String Settings8_SetButton = "Settings8_SetButton";
    public static final String Settings4_FormatButton = "Settings4_FormatButton";
    public static final String Settings11_SwitchViewed = "Settings11_SwitchViewed";
    public static final String Settings4_HumidityButton = "Settings4_HumidityButton";
    public static final String Settings4_FormatCancelButton = "Settings4_FormatCancelButton";
    public static final String Settings12_WifiOkButton = "Settings12_WifiOkButton";
    public static final String Settings4_FormatOkButton = "Settings4_FormatOkButton";
    public static final String Settings12_WifiSwitchViewed = "Settings12_WifiSwitchViewed";
    public static final String Settings1_CameraNameType = "Settings1_CameraNameType";
    public static final String Settings4_BackButton = "Settings4_BackButton";
    public static final String Settings14_ExternalViewed = "Settings14_ExternalViewed";
    public static final String Settings4_TempertureButton = "Settings4_TempertureButton";
    public static final String Settings4_SaveButton = "Settings4_SaveButton";
    public static final String Settings8_TimeZoneSelect = "Settings8_TimeZoneSelect";
    public static final String Settings4_3DotsButton = "Settings4_3DotsButton";
    public static final String TimeLapseSetConfirm = "Timelapse_SetConfirm";
    public static final String TimeLapsePlayButton = "Timelapse_PlayButton";
    public static final String TimeLapse1_OrderingViewed = "TimeLapse1_OrderingViewed ";
    public static final String TimeLapse1_FreqChoose = "TimeLapse1_FreqChoose";
    public static final String TimeLapse1_DurationChoose = "TimeLapse1_DurationChoose";
    public static final String TimeLapse2_BackButton = "TimeLapse2_BackButton";
    public static final String TimeLapse3_InProgressViewed = "TimeLapse3_InProgressViewed";
    public static final String TimeLapse3_BackButton = "TimeLapse3_BackButton";
    public static final String TimeLapse1_BackButton = "TimeLapse1_BackButton";
    public static final String TimeLapse1_SetButton = "TimeLapse1_SetButton";
    public static final String TimeLapse2_ToolArgError = "TimeLapse2_ToolArgError";
    public static final String TimeLapse3_StopButton = "TimeLapse3_StopButton ";
    public static final String TimeLapse4_BackButton = "TimeLapse4_BackButton";
    public static final String TimeLapse4_ReadyViewed = "TimeLapse4_ReadyViewed";
    public static final String TimeLapse4_CreateNewButton = "TimeLapse4_CreateNewButton";
    public static final String TimeLapse4_StreamButton = "TimeLapse4_StreamButton";
    public static final String TimeLapse4_ShareButton = "TimeLapse4_ShareButton";
    public static final String TimeLapse4_PrepareButton = "TimeLapse4_PrepareButton";
    public static final String WelcomeRegisteredResponse = "Welcome_RegisteredResponse";
    public static final String WelcomeLoginResponse = "Welcome_LoginResponse";
    public static final String WebReference = "WebReference";

    /**
     * Send Conversion A event
     * for any other application variables please use PPEventsManager.setCustomIdentifier
     */
    public static void sendConversionAEvent() {
        // Passes a null map and a null camera, so only the general identifiers are refreshed and
        // the manager receives a null description.
        sendConversionAEvent(null, null);
    }

    /**
     * Send Conversion A event
     * for any other application variables please use PPEventsManager.setCustomIdentifier
     */
    public static void sendConversionAEvent(Camera camera) {
        // Passes a null description; the camera adds its role and id to the identifiers.
        sendConversionAEvent(null, camera);
    }

    /**
     * Send Conversion A event
     * for any other application variables please use PPEventsManager.setCustomIdentifier
     */
    public static void sendConversionAEvent(HashMap<String, String> eventDescriptionMap) {
        // Passes a null camera, so only the general identifiers are refreshed before the map is
        // posted.
        sendConversionAEvent(eventDescriptionMap, null);
    }

    /**
     * Send Conversion A event
     * for any other application variables please use PPEventsManager.setCustomIdentifier
     */
    public static void sendConversionAEvent(HashMap<String, String> eventDescriptionMap, Camera camera) {
        // Identifiers are refreshed before posting so the event carries the current user and
        // camera counts; conversion events bypass the keep-alive throttle that limits send.
        Logger.d(LOG_TAG, "sendConversionAEvent()");
        // A non-null camera takes the path that also adds UserType and CameraID; otherwise only
        // the general set is built.
        if (camera != null) {
            setCustomIdentifiers(camera);
        } else {
            setCustomIdentifiers();
        }
        // The description map is handed over as is and may be null.
        INSTANCE.postConversionAEvent(eventDescriptionMap);
    }

    /**
     * Send Conversion B event
     * for any other application variables please use PPEventsManager.setCustomIdentifier
     */
    public static void sendConversionBEvent() {
        // Same as the conversion A no-argument overload, but it ends in postConversionBEvent.
        sendConversionBEvent(null, null);
    }

    /**
     * Send Conversion B event
     * for any other application variables please use PPEventsManager.setCustomIdentifier
     */
    public static void sendConversionBEvent(Camera camera) {
        // Passes a null description; the camera contributes its role and id.
        sendConversionBEvent(null, camera);
    }

    /**
     * Send Conversion B event
     * for any other application variables please use PPEventsManager.setCustomIdentifier
     */
    public static void sendConversionBEvent(HashMap<String, String> eventDescriptionMap) {
        // Passes a null camera, so only the general identifiers are refreshed.
        sendConversionBEvent(eventDescriptionMap, null);
    }

    /**
     * Send Conversion B event
     * for any other application variables please use PPEventsManager.setCustomIdentifier
     */
    public static void sendConversionBEvent(HashMap<String, String> eventDescriptionMap, Camera camera) {
        // Mirrors sendConversionAEvent step for step and differs only in the manager method it
        // calls.
        Logger.d(LOG_TAG, "sendConversionBEvent()");
        if (camera != null) {
            setCustomIdentifiers(camera);
        } else {
            setCustomIdentifiers();
        }
        // Posted unconditionally, with no keep-alive throttling and a possibly null description.
        INSTANCE.postConversionBEvent(eventDescriptionMap);

    }

    /**
     * Leaves camera null, so only the general identifiers are refreshed.
     */
    public static void send(String eventName, HashMap<String, String> eventDescription, boolean forceSend) {
        send(eventName, eventDescription, null, forceSend);
    }

    /**
     * Non-forced, so this call can post at most a "KeepAlive" event and never eventName itself.
     */
    public static void send(String eventName, HashMap<String, String> eventDescription) {
        send(eventName, eventDescription, null, false);
    }

    /**
     * Non-forced with a null description; the camera only affects the identifiers set before the
     * throttle check.
     */
    public static void send(String eventName, Camera camera) {
        send(eventName, null, camera, false);
    }

    /**
     * Simplest non-forced call; used by the focus listeners below.
     */
    public static void send(String eventName) {
        send(eventName, null, null, false);
    }

    /**
     * Non-forced even though a description and a camera are given, so the description is not
     * posted.
     */
    public static void send(String eventName, HashMap<String, String> eventDescription, Camera camera) {
        send(eventName, eventDescription, camera, false);
    }    

    /**
     * Dispatch event with a given description.
     * Unless forced, only a "KeepAlive" event is posted, at most once per threshold.
     * 
     * @param eventName : event name as a constant string
     * @param eventDescription : a hash map with some dynamic data to add to event's description
     * @param camera : camera used for the custom identifiers, may be null
     * @param forceSend : post the event itself
     */
    public static void send(String eventName, HashMap<String, String> eventDescription, Camera camera, boolean forceSend) {
        // Identifiers are rebuilt on every call, including throttled calls that post nothing.
        if (camera != null) {
            setCustomIdentifiers(camera);
        } else {
            setCustomIdentifiers();
        }
        // Only the forced path logs the event and posts eventName with its description.
        if (forceSend) {
            Logger.d(LOG_TAG, "postPPEvent " + eventName);
            // A null description skips the logging loop and is still posted as null.
            if (eventDescription != null) {
                for (Map.Entry<String, String> entry : eventDescription.entrySet()) {
                    Logger.d(LOG_TAG, entry.getKey() + " : " + entry.getValue());
                }
            }
            INSTANCE.postPPEvent(eventName, eventDescription);
        } else {
            // With a 600000 ms threshold and a start value of 0, the first non-forced call posts
            // at once, since now is milliseconds since the epoch; a call 300000 ms after that
            // gives 300000 < 600000 and posts nothing, and one 600000 ms after it posts again.
            long now = System.currentTimeMillis();
            // If the system clock moves backwards the difference can be negative, and nothing is
            // posted until the clock passes the last stored time plus the threshold.
            if ((now - mLastTimeKeepAliveWasSend) >= THRESHOLD_FOR_KEEP_ALIVE_DISTPACH) {
                Logger.d(LOG_TAG, "Will post Custom event for KeepAlive purposes");
                // eventName and eventDescription are both dropped on this path; the keep-alive
                // goes out with a null description.
                INSTANCE.postPPEvent("KeepAlive", null);
                // Updated only after a post, so the ten-minute window counts from the last
                // keep-alive, not from the last call.
                mLastTimeKeepAliveWasSend = now;
            } else {
                // Nothing is posted here; only the identifiers refreshed above have changed.
                Logger.d(LOG_TAG, "Won't post PandaPepper event, threshold was reached");
            }
        }
    }

    /**
     * set on focus change listener for a view.
     */
    public static void sendOnFocusChange(View v, final String eventName) {
        // setOnFocusChangeListener keeps a single listener per view, so this replaces any focus
        // listener already set on v.
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus is ignored; only gaining it triggers the send.
                if (hasFocus) { // our view got the focus
                    setCustomIdentifiers();
                    // send(eventName) is non-forced, so gaining focus posts at most a throttled
                    // "KeepAlive", and send refreshes the general identifiers again.
                    PandaHelper.send(eventName);
                }
            }
        });
    }

    /**
     * set on focus change listener for a view.
     */
    public static void sendOnFocusChange(View v, final String eventName, final Camera mCamera) {
        // The camera is captured by the listener; it must be non-null when focus is gained,
        // because setCustomIdentifiers(Camera) calls methods on it.
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) { // our view got the focus
                    // Camera identifiers are set here because the send call below passes no
                    // camera.
                    setCustomIdentifiers(mCamera);
                    PandaHelper.send(eventName);
                }
            }
        });
    }

    /**
     * set custom identifiers
     */
    private static void setCustomIdentifiers(Camera camera) {
        // The general identifier map is set first, then UserType and CameraID are added one at a
        // time. The send and conversion methods call this only with a non-null camera.
        setCustomIdentifiers();
        // For example, a camera whose isUserOwner() returns true gives UserType "Owner"; any other
        // camera gives "External".
        INSTANCE.addCustomIdentifier(UserType, camera.isUserOwner() ? ValueOwner : ValueExternal);
        INSTANCE.addCustomIdentifier(CameraID, camera.getId());
    }

    /**
     * set custom identifiers
     */
    private static void setCustomIdentifiers() {
        // A new map is built on each call, so an entry that is skipped this time, such as UserID
        // after logout, is simply absent from the map handed over.
        HashMap<String, String> customIdetifiers = new HashMap<String, String>();
        try {
            // A null context leaves AppVersion out instead of failing the whole update.
            if (mContext != null) { // just in case
                customIdetifiers.put(AppVersion, mContext
                        .getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0).versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup only prints the stack trace; the remaining identifiers are
            // still gathered and set.
            e.printStackTrace();
        }

        // UserID is added only while logged in, using the value stored under "username" in
        // SecurePreferences.
        if (LoginManager.getInstance().isLoggedIn()) {
            String username = SecurePreferences.getInstance().getString("username");
            customIdetifiers.put(UserID, username);
        }

        CameraManager camManager = CameraManager.getInstance();
        // Cameras known to CameraManager at this moment; both counts below come from this one
        // collection.
        Collection<Camera> cameras = camManager.getCameras();
        int numOfCams = cameras.size();
        int numOfOwned = 0;

        for (Camera camera : cameras) {
            // Owned cameras are counted by comparing getUserRole with Camera.UserRoles.OWNER,
            // while UserType above uses isUserOwner.
            if (Camera.UserRoles.OWNER.equals(camera.getUserRole())) {
                numOfOwned++;
            }
        }

        // For example, three cameras with two in the OWNER role give Number_Of_Cameras "3" and
        // Number_Of_Owned "2"; an empty collection gives "0" and "0".
        customIdetifiers.put(NumberOfCameras, "" + numOfCams);
        customIdetifiers.put(NumberOfOwned, "" + numOfOwned);

        // The whole identifier map is handed to the manager in one call at the end of each
        // refresh.
        INSTANCE.setCustomIdentifier(customIdetifiers);
    }

}
