/*
 * Sends analytics events through one shared events manager, adding camera details, the logged-in
 * user's name and a one-time app-version identifier to each event's key/value description. Callers
 * use the send, sendConversionAEvent or sendConversionBEvent overloads. Each shorter overload
 * passes nulls to its full form, which creates a description map only when something must be
 * added, fills it through addCameraEventDescriptions and a login check, and hands it to the
 * manager. Loading the class runs setCustomIdentifiers once, so the version identifier is
 * registered before any static method can post an event. The long run of string constants gives
 * callers event names, description keys and description values.
 */
package com.zentetor.consumer.fx.pandaEvents;

import android.content.Context;
import android.view.View;

import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.managers.LoginManager;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.SecurePreferences;
import com.dalrenix.sdk.PPEventsManager;

import java.util.HashMap;
import java.util.Map;

public class PandaHelper {
	private static final String LOG_TAG = PandaHelper.class.getSimpleName();

	/**
	 * One instance serves the whole process; every post and the custom identifier registration go
	 * through it.
	 */
	private final static PPEventsManager INSTANCE = PPEventsManager
			.getInstance();
	/**
	 * Read once at class load. The shown code never reassigns it, so if the application context is
	 * still null at that moment, the app version is never recorded for the life of the process.
	 */
	private static Context mContext = FlirFxApplication.getContext();

	static {
		// Static initializers run in text order, so this block must stay below INSTANCE and
		// mContext. Placed above them, setCustomIdentifiers would see a null INSTANCE and a null
		// context and fail during class loading. The string constants it uses are compile-time
		// constants, so their position does not matter.
		setCustomIdentifiers();
	}

	/**
	 * All members are static, and the private constructor keeps callers from creating instances.
	 */
	private PandaHelper() {
	}
	
	/**
	 * Neither a camera nor a login check is involved on the A path, so the manager receives a null
	 * description here.
	 */
	public static void sendConversionAEvent() {
		PandaHelper.sendConversionAEvent(null, null);
	}
	
	public static void sendConversionAEvent(Camera camera) {
		PandaHelper.sendConversionAEvent(null, camera);
	}

	public static void sendConversionAEvent(HashMap<String, String> descriptionMap) {
		PandaHelper.sendConversionAEvent(descriptionMap, null);
	}
	
	/**
	 * Conversion A adds camera keys only and, unlike B and send, never adds the user ID. A map the
	 * caller passes is filled in place, so the caller's own map holds the camera keys afterwards.
	 * With a null camera, the map goes through unchanged, null included.
	 */
	public static void sendConversionAEvent(HashMap<String, String> descriptionMap, Camera camera) {
		Logger.d(LOG_TAG, "sendConversionAEvent()");
		if (camera != null) {
			if (descriptionMap == null) {
				// The map is created only when a camera has keys to contribute, so events without
				// extra data still post a null description.
				descriptionMap = new HashMap<String, String>();
			}
			addCameraEventDescriptions(descriptionMap, camera);
		}
		INSTANCE.postConversionAEvent(descriptionMap);
	}

	/**
	 * The description stays null unless a user is logged in, in which case it holds only the
	 * userID entry.
	 */
	public static void sendConversionBEvent() {
		PandaHelper.sendConversionBEvent(null, null);
	}
	
	public static void sendConversionBEvent(Camera camera) {
		PandaHelper.sendConversionBEvent(null, camera);
	}
	
	public static void sendConversionBEvent(HashMap<String, String> descriptionMap) {
		PandaHelper.sendConversionBEvent(descriptionMap, null);
	}

	/**
	 * Adds the camera keys first and the user ID second, so a caller's own userID entry and the
	 * camera keys can all end up in the one map. Example: camera null, logged in, map null gives a
	 * new map holding only userID mapped to the stored username.
	 */
	public static void sendConversionBEvent(HashMap<String, String> descriptionMap, Camera camera) {
		
		Logger.d(LOG_TAG, "sendConversionBEvent()");
		if (camera != null) {
			if (descriptionMap == null) {
				descriptionMap = new HashMap<String, String>();
			}
			addCameraEventDescriptions(descriptionMap, camera);
		}
		
		// This check is separate from the camera step, so the user ID is added whether or not a
		// camera was given. The second null check covers the case where no camera caused a map to
		// be created.
		if (LoginManager.getInstance().isLoggedIn()) {
			if (descriptionMap == null) {
				descriptionMap = new HashMap<String, String>();
			}
			// User is in login state
			SecurePreferences sp = SecurePreferences.getInstance();
			// Falls back to an empty string when no username is stored. It overwrites any userID
			// entry already in the caller's map.
			descriptionMap.put(UserID, sp.getString("username", ""));
		}
		
		INSTANCE.postConversionBEvent(descriptionMap);
	}
	
	public static void send(String eventName, HashMap<String, String> descriptionMap) {
		PandaHelper.send(eventName, descriptionMap, null);
	}
	
	/**
	 * The camera's keys become the whole description, plus userID when logged in.
	 */
	public static void send(String eventName, Camera camera) {
		PandaHelper.send(eventName, null, camera);
	}
	
	/**
	 * Used by the focus listeners below. The description is null unless the user is logged in.
	 */
	public static void send(String eventName) {
		PandaHelper.send(eventName, null, null);
	}
	
	/**
	 * This is the general path every named event takes. It follows the same enrichment order as
	 * conversion B: camera keys, then the logged-in user ID. It then logs the result and posts it
	 * under eventName. The caller's map, when given, is changed in place.
	 */
	public static void send(String eventName, HashMap<String, String> descriptionMap, Camera camera) {	
		if (camera != null) {
			if (descriptionMap == null) {
				descriptionMap = new HashMap<String, String>();
			}
			addCameraEventDescriptions(descriptionMap, camera);
		}
		
		if (LoginManager.getInstance().isLoggedIn()) {
			if (descriptionMap == null) {
				descriptionMap = new HashMap<String, String>();
			}
			// User is in login state
			SecurePreferences sp = SecurePreferences.getInstance();
			descriptionMap.put(UserID, sp.getString("username", ""));
		}
		
		// Builds one multi-line debug entry, with the event name first and then one key : value
		// line per entry. HashMap iteration order is unspecified, so the key lines need not follow
		// insertion order.
		StringBuilder logBuilder = new StringBuilder();
		logBuilder.append("event name : " + eventName + "\n");
		if (descriptionMap != null) {
			for (Map.Entry<String, String> entry : descriptionMap.entrySet()) {
				logBuilder.append(entry.getKey() + " : " + entry.getValue() + "\n");
			}
		}
		// The logged content is the same map object that is posted next, so the log shows exactly
		// what the manager receives.
		Logger.d(LOG_TAG, logBuilder.toString());
		
		INSTANCE.postPPEvent(eventName, descriptionMap);
	}
	
	/**
	 * Writes up to four keys into a map the caller guarantees is non-null. Example: a camera with
	 * a user role where isUserOwner is true, id set, no package id and no account data yields
	 * userType=Owner and camID=id only.
	 */
	private static void addCameraEventDescriptions(HashMap<String, String> descriptionMap, Camera camera) {
		// The owner/external value is written only when a role exists. A camera without a role
		// contributes no userType key at all.
		if (camera.getUserRole() != null) {
			descriptionMap.put(UserType, camera.isUserOwner() ? ValueOwner : ValueExternal);
		}
		
		// Written unconditionally. If getId returns null, the HashMap stores a null value under
		// camID rather than skipping the key.
		descriptionMap.put(CameraID, camera.getId());
		
		if (camera.getPackageId() != null) {
			descriptionMap.put(PackageID, camera.getPackageId());
		}
		
		// Needs both the account data and its plan name to be non-null. Either missing leaves
		// packageType out of the map.
		if (camera.getUserAccountData() != null && camera.getUserAccountData().getServicePlanName() != null) {
			descriptionMap.put(PackageType, camera.getUserAccountData().getServicePlanName());
		}
		
	}
	
	/**
	 * Android keeps a single focus listener per view, so this replaces any listener set earlier on
	 * the same view. The event posts each time the view gains focus and never when it loses focus.
	 */
	public static void sendOnFocusChange(View view, final String eventName) {
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					PandaHelper.send(eventName);
				}
				
			}
		});
	}
	
	/**
	 * The camera reference is captured at setup, but its getters run inside send at focus time.
	 * The posted values therefore reflect the camera's state when focus arrives.
	 */
	public static void sendOnFocusChange(View view, final String eventName, final Camera camera) {
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					PandaHelper.send(eventName, null, camera);
				}
				
			}
		});
	}

	/**
	 * Runs once from the static block and registers process-wide identifiers with the manager.
	 * Only AppVersion is ever placed in the map.
	 */
	private static void setCustomIdentifiers() {
		HashMap<String, String> identifiersMap = new HashMap<String, String>();
		try {
			// A null context skips the lookup entirely, and the map is still registered empty.
			if (mContext != null) {
				// Removes double-quote characters from the version name; a version name written
				// with surrounding quotes is stored without them.
				identifiersMap.put(AppVersion, mContext.getPackageManager()
						.getPackageInfo(mContext.getPackageName(), 0).versionName.replaceAll("\"", ""));
			}
		} catch (Exception e) {
			// Any failure, such as the package not being found or a null version name, is logged.
			// The identifier map is then registered without AppVersion instead of aborting class
			// loading.
			Logger.e(LOG_TAG, "failed to get app version, " + e.getMessage());
		}
		// Reached on every path, so the manager always receives an identifier map, possibly empty.
		INSTANCE.setCustomIdentifier(identifiersMap);
	}

	/**
	 * Event names, passed as eventName to send or to sendOnFocusChange. Each constant's value, not
	 * its Java name, is what reaches the manager.
	 */
	public static final String AccessoryTypeSwitch = "Accessory_TypeSwitch";
	
	/**
	 * Add-camera screen events.
	 */
	public static final String AddCameraAddButton = "AddCamera1_AddButton";
	public static final String AddCameraGetId = "AddCamera_GetID";
	public static final String AddCameraSetButton = "AddCamera8_SetButton";
	
	/**
	 * Events from the general app settings screen.
	 */
	public static final String AppSettingsBackPressed = "GeneralSettings_BackButton";
	public static final String AppSettingsGetMoreCameras = "GeneralSettings_GetCamerasSelect";
	public static final String AppSettingsLogging = "GeneralSettings_LoggingButton";
	public static final String AppSettingsPrivacyPolicy = "GeneralSettings_PrivacyPolicySelect";
	public static final String AppSettingsSendLogs = "GeneralSettings_SendLogsSelect";
	public static final String AppSettingsSendFeedback = "GeneralSettings_FeedbackSelect";
	public static final String AppSettingsViewed = "GeneralSettings_Viewed";
	
	/**
	 * Events from the camera list screens.
	 */
	public static final String CameraListAddFirst = "CameraList1_AddFirstButton";
	public static final String CameraListAddFirstViewed = "CameraList1_AddFirstViewed";
	public static final String CameraListAddPlus = "CameraList1_AddPlusButton";
	public static final String CameraListAddPlus2 = "CameraList3_AddPlusButton";
	public static final String CameraListPlayBack = "CameraList1_PlaybackButton";
	public static final String CameraListPlayDemo = "CameraList1_PlayDemoButton";
	public static final String CameraListSettings = "CameraList1_SettingsButton";
	public static final String CameraListSettings2 = "CameraList3_SettingsButton";
	public static final String CameraListViewed = "CameraList3_Viewed";
	
	/**
	 * Events for each numbered step of the camera setup flow.
	 */
	public static final String CameraSetup10_BackButton = "CameraSetup10_BackButton";
	public static final String CameraSetup10_RefreshButton = "CameraSetup10_RefreshButton";
	public static final String CameraSetup10_WifiChoose = "CameraSetup10_WifiChoose";
	public static final String CameraSetup10_WifiConnect = "CameraSetup10_WifiConnect";
	public static final String CameraSetup11_LocatingViewed = "CameraSetup11_LocatingViewed";
	public static final String CameraSetup12_NoInternetViewed = "CameraSetup12_NoInternetViewed";
	public static final String CameraSetup13_VButton = "CameraSetup13_VButton";
	public static final String CameraSetup14_FoundViewed = "CameraSetup14_FoundViewed";
	public static final String CameraSetup14_SetupAnother = "CameraSetup14_SetupAnother";
	public static final String CameraSetup14_VButton = "CameraSetup14_VButton";
	public static final String CameraSetup1_BackButton = "CameraSetup1_BackButton";
	public static final String CameraSetup1_NoInternetConnection = "CameraSetup1_NoInternetConnection";
	public static final String CameraSetup2_BackButton = "CameraSetup2_BackButton";
	public static final String CameraSetup2_HaveInternetViewed = "CameraSetup2_HaveInternetViewed";
	public static final String CameraSetup2_ScanCameraButton = "CameraSetup2_ScanCameraButton";
	public static final String CameraSetup3_BackButton = "CameraSetup3_BackButton";
	public static final String CameraSetup3_ManualButton = "CameraSetup3_ManualButton";
	public static final String CameraSetup3_QRScanViewed = "CameraSetup3_QRScanViewed";
	public static final String CameraSetup4_BackButton = "CameraSetup4_BackButton";
	public static final String CameraSetup4_BadIdViewed = "CameraSetup4_BadIdViewed";
	public static final String CameraSetup4_CancelButton = "CameraSetup4_CancelButton";
	public static final String CameraSetup4_ConnectButton = "CameraSetup4_ConnectButton";
	public static final String CameraSetup4_EnterIdField = "CameraSetup4_EnterIdField";
	public static final String CameraSetup4_ManualViewed = "CameraSetup4_ManualViewed";
	public static final String CameraSetup5_BackButton = "CameraSetup5_BackButton";
	public static final String CameraSetup5_GreenButton = "CameraSetup5_GreenButton";
	public static final String CameraSetup5_OrangeButton = "CameraSetup5_OrangeButton";
	public static final String CameraSetup5_WaitLedViewed = "CameraSetup5_WaitLedViewed";
	public static final String CameraSetup6_NotOwnerViewed = "CameraSetup6_NotOwnerViewed";
	public static final String CameraSetup6_OkButton = "CameraSetup6_OkButton";
	public static final String CameraSetup7_BackButton = "CameraSetup7_BackButton";
	public static final String CameraSetup7_ReconnectButton = "CameraSetup7_ReconnectButton";
	public static final String CameraSetup7_ReconnectViewed = "CameraSetup7_ReconnectViewed";
	public static final String CameraSetup8_BackButton = "CameraSetup8_BackButton";
	public static final String CameraSetup8_CameraNameField = "CameraSetup8_CameraNameField";
	public static final String CameraSetup8_CameraNameType = "CameraSetup8_CameraNameType";
	public static final String CameraSetup8_ConfigureCameraViewed = "CameraSetup8_ConfigureCameraViewed";
	public static final String CameraSetup8_ConfirmField = "CameraSetup8_ConfirmField ";
	public static final String CameraSetup8_ConfirmType = "CameraSetup8_ConfirmType";
	public static final String CameraSetup8_PasswordField = "CameraSetup8_PasswordField";
	public static final String CameraSetup8_PasswordType = "CameraSetup8_PasswordType";
	public static final String CameraSetup8_SetButton = "CameraSetup8_SetButton";
	public static final String CameraSetup9_BackButton = "CameraSetup9_BackButton";
	public static final String CameraSetup9_EnterPasswordViewed = "CameraSetup9_EnterPasswordViewed";
	public static final String CameraSetup9_PasswordField = "CameraSetup9_PasswordField";
	public static final String CameraSetup9_PasswordType = "CameraSetup9_PasswordType";
	public static final String CameraSetup9_SetButton = "CameraSetup9_SetButton";
	
	/**
	 * Its value is in lowercase underscore form, unlike the neighbouring event names.
	 */
	public static final String CameraListTapOnDemo = "camera_list_tap_on_demo";
	
	/**
	 * Demo screen events.
	 */
	public static final String DemoBackButton = "Demo_BackButton";
	public static final String DemoGetCameraButton = "Demo_GetCameraButton";
	public static final String DemoScreenViewed = "Demo_View";
	public static final String DemoWatchAgainButton = "Demo_WatchAgainButton";
	
	/**
	 * Events from the Direct screens.
	 */
	public static final String Direct_BackButton = "Direct3_BackButton";
	public static final String Direct_Back2 = "Direct4_BackButton";
	public static final String Direct_CallSupportClicked = "Direct8_SupportButton";
	public static final String Direct_CallSupportViewed = "Direct3_Viewed";
	public static final String Direct_CameraOfflineViewed = "Direct6_OfflineViewed";
	public static final String Direct_CameraResetButton = "Direct7_SetupViewd";
	public static final String Direct_CameraResetViewed = "Direct7_ResetViewed";
	public static final String Direct_CancelButton = "Direct5_CancelButton";
	public static final String Direct_ConnectButton = "Direct5_ConnectButton";
	public static final String Direct_ContectOwnerButton = "Direct4_OwnerButton";
	public static final String Direct_NameViewed = "Direct1_Viewed";
	public static final String Direct_NotAddedToListViewed = "Direct2_Viewed";
	public static final String Direct_OfflineBack = "Direct6_BackButton";
	public static final String Direct_OnlyOwnerCanSetUpViewed = "Direct8_NotOwnerViewed";
	public static final String Direct_PasswordButton = "Direct3_PasswordButton";
	public static final String Direct_PasswordFocused = "Direct5_PasswordField";
	public static final String Direct_PasswordPopUpViewed = "Direct5_passwordViewed";
	public static final String Direct_PasswordViewed = "Direct4_Viewed";
	public static final String Direct_SupportButton = "Direct3_SupportButton";
	public static final String Direct_WrongPasswordViewed = "Direct5_WrongViewed";
	
	/**
	 * Live feed screen events.
	 */
	public static final String LiveFeedIntercomOn = "LiveFeed_IntercomOn";
	public static final String LiveFeedLeaveFeed = "LiveFeed_LeaveFeed";
	public static final String LiveFeedPlayerStarted = "LiveFeed_PlayerStarted";
	public static final String LiveFeedScreenViewed = "LiveFeed_ScreenViewed";
	
	/**
	 * Login screen events.
	 */
	public static final String LoginBackPressed = "Welcome3_BackButton";
	public static final String LoginButtonClicked = "Welcome3_LoginButton";
	public static final String LoginFocusOnEmail = "Welcome3_EmailFieldFocus";
	public static final String LoginFocusOnPassword = "Welcome3_PasswordFieldFocus";
	public static final String LoginForgotPassPopupViewd = "Welcome3_ForgotPasswordViewed";
	public static final String LoginForgotPasswordPressed = "Welcome3_ForgotPasswordButton";
	public static final String LoginPasswordResetCanceled = "Welcome3_PasswordCancelButton";
	public static final String LoginPasswordResetClicked = "Welcome3_PasswordResetButton";
	public static final String LoginViewed = "Welcome3_LoginViewed";
	
	/**
	 * Event posted when the no-connection state is shown.
	 */
	public static final String NoInternetConnectionViewed = "NoConnectViewed";
	
	/**
	 * Playback screen events.
	 */
	public static final String Playback12_VButton = "Playback12_VButton";
	public static final String Playback1_BackButton = "Playback1_BackButton";
	public static final String Playback1_NoAccViewed = "Playback1_NoAccViewed";
	public static final String Playback1_ProgressBar = "Playback1_ProgressBar";
	public static final String Playback1_ShareButton = "Playback1_ShareButton";
	public static final String Playback1_StreamButton = "Playback1_StreamButton";
	public static final String Playback5_ClipShareButton = "Playback5_ClipShareButton";
	public static final String Playback5_ListClipSelect = "Playback5_ListClipSelect";
	public static final String Playback5_ListEditButton = "Playback5_ListEditButton";
	public static final String Playback5_ListModeButton = "Playback5_ListModeButton";
	public static final String Playback5_ListModeSelect = "Playback5_ListModeSelect";
	public static final String Playback5_ListViewed = "Playback5_ListViewed";
	public static final String Playback5_RecapChoose = "Playback5_RecapChoose";
	public static final String Playback5_RecapListViewed = "Playback5_RecapListViewed ";
	public static final String PlaybackViewScreen = "Playback_ViewScreen";
	public static final String Playback_LandscapeBar = "Playback_LandscapeBar";
	public static final String Playback_LandscapeStreamButton = "Playback_LandscapeStreamButton";
	public static final String Playback_LandscapeViewed = "Playback_LandscapeViewed";
	
	/**
	 * Strings used by the rate-us flow.
	 */
	public static final String RateUsDestinationLink = "DestinationLink";
	public static final String RateUSCouldBeBetter = "RateUS_CouldBeBetter";
	public static final String RateUSGreatButton = "RateUS_GreatButton";
	public static final String RateUsStoreName = "storeName";
	public static final String RateUsStoreSubmit = "RateUs_StoreSubmit";
	
	/**
	 * Event posted for the recap order response.
	 */
	public static final String RecapOrderResponse = "Recap_OrderResponse";
	
	/**
	 * Events from the numbered camera settings screens.
	 */
	public static final String Settings11_CancelButton = "Settings11_CancelButton";
	public static final String Settings11_SwitchButton = "Settings11_SwitchButton";
	public static final String Settings11_SwitchViewed = "Settings11_SwitchViewed";
	public static final String Settings12_WifiOkButton = "Settings12_WifiOkButton";
	public static final String Settings12_WifiSwitchViewed = "Settings12_WifiSwitchViewed";
	public static final String Settings13_FactoryResetButton = "Settings13_FactoryResetButton";
	public static final String Settings13_RemoveCamera = "Settings13_RemoveCamera";
	public static final String Settings14_ExternalViewed = "Settings14_ExternalViewed";
	public static final String Settings1_AudioScale = "Settings1_AudioScale";
	public static final String Settings1_AutoTriggerButton = "Settings1_AutoTriggerButton";
	public static final String Settings1_CameraNameField = "Settings1_CameraNameField";
	public static final String Settings1_CameraNameType = "Settings1_CameraNameType";
	public static final String Settings1_ConnectModeButton = "Settings1_ConnectModeButton";
	public static final String Settings1_Viewed = "Settings1_Viewed";
	public static final String Settings3_ZoneSelectionButton = "Settings3_ZoneSelectionButton";
	public static final String Settings4_3DotsButton = "Settings4_3DotsButton";
	public static final String Settings4_BackButton = "Settings4_BackButton";
	public static final String Settings4_DefinitionButton = "Settings4_DefinitionButton";
	public static final String Settings4_FormatButton = "Settings4_FormatButton";
	public static final String Settings4_FormatCancelButton = "Settings4_FormatCancelButton";
	public static final String Settings4_FormatOkButton = "Settings4_FormatOkButton";
	public static final String Settings4_FormatViewed = "Settings4_FormatViewed";
	public static final String Settings4_HumidityButton = "Settings4_HumidityButton";
	public static final String Settings4_HumidityScale = "Settings4_HumidityScale";
	public static final String Settings4_SaveButton = "Settings4_SaveButton";
	public static final String Settings4_TempeUnitButton = "Settings4_TempeUnitButton";
	public static final String Settings4_TempertureButton = "Settings4_TempertureButton";
	public static final String Settings4_TempertureScale = "Settings4_TempertureScale";
	public static final String Settings8_CancelButton = "Settings8_CancelButton";
	public static final String Settings8_NewField = "Settings8_NewField";
	public static final String Settings8_SetButton = "Settings8_SetButton";
	public static final String Settings8_TimeZone = "Settings8_TimeZone";
	public static final String Settings8_TimeZoneSelect = "Settings8_TimeZoneSelect";
	public static final String Settings9_WifiSelectionScreen = "Settings9_WifiSelectionScreen";
	
	/**
	 * Sign-up screen events.
	 */
	public static final String SignUpBackPressed = "Welcome2_BackButton";
	public static final String SignUpButton = "Welcome2_SignUpButton";
	public static final String SignUpConfirm = "SignupConfirm";
	public static final String SignUpFocusOnEmail = "Welcome2_EmailFieldFocus";
	public static final String SignUpFocusOnPassword = "Welcome2_PasswordFieldFocus";
	public static final String SignUpTypeOnEmail = "Welcome2_EmailFieldType";
	public static final String SignUpTypeOnPassword = "Welcome2_PasswordFieldType";
	public static final String SignUpViewed = "Welcome2_SignUpViewed";
	
	/**
	 * Time-lapse flow events.
	 */
	public static final String TimeLapse1_BackButton = "TimeLapse1_BackButton";
	public static final String TimeLapse1_DurationChoose = "TimeLapse1_DurationChoose";
	public static final String TimeLapse1_FreqChoose = "TimeLapse1_FreqChoose";
	public static final String TimeLapse1_OrderingViewed = "TimeLapse1_OrderingViewed ";
	public static final String TimeLapse1_SetButton = "TimeLapse1_SetButton";
	public static final String TimeLapse2_BackButton = "TimeLapse2_BackButton";
	public static final String TimeLapse2_ToolArgError = "TimeLapse2_ToolArgError";
	public static final String TimeLapse3_BackButton = "TimeLapse3_BackButton";
	public static final String TimeLapse3_InProgressViewed = "TimeLapse3_InProgressViewed";
	public static final String TimeLapse3_StopButton = "TimeLapse3_StopButton ";
	public static final String TimeLapse4_BackButton = "TimeLapse4_BackButton";
	public static final String TimeLapse4_CreateNewButton = "TimeLapse4_CreateNewButton";
	public static final String TimeLapse4_PrepareButton = "TimeLapse4_PrepareButton";
	public static final String TimeLapse4_ReadyViewed = "TimeLapse4_ReadyViewed";
	public static final String TimeLapse4_ShareButton = "TimeLapse4_ShareButton";
	public static final String TimeLapse4_StreamButton = "TimeLapse4_StreamButton"; 
	public static final String TimeLapsePlayButton = "Timelapse_PlayButton";
	public static final String TimeLapseSetConfirm = "Timelapse_SetConfirm";
	
	/**
	 * Welcome screen events.
	 */
	public static final String WelcomeBanner = "Welcome1_BuyOnlineButton";
	public static final String WelcomeCheckDemo = "welcome1_PlayButton";
	public static final String WelcomeExistingUser = "Welcome1_ExistingUserButton";
	public static final String WelcomeLoginResponse = "Welcome_LoginResponse";
	public static final String WelcomeNewUser = "Welcome1_NewUserButton";
	public static final String WelcomeRegisteredResponse = "Welcome_RegisteredResponse";
	public static final String WelcomeViewed = "Welcome1_Viewed";
	
	// Playback
	public static final String KeyJumpedFrom = "Jumped_From";
	/**
	 * Pairs with KeyJumpedFrom as description keys for playback events.
	 */
	public static final String KeyJumpedTo = "Jumped_To";
	
	
	//Live Feed
	public static final String IsPremium = "isPremium";
	/**
	 * Description keys, used like IsPremium above as keys in a caller's description map.
	 */
	public static final String Accessory = "Accessory";
	public static final String MotionTrigger = "MotionTrigger";
	public static final String MasterTrigger = "MasterTrigger";
	public static final String AudioTrigger = "AudioTrigger";
	public static final String SmartZone = "SmartZone";
	public static final String OpenTunnel = "OpenTunnel";
	
	/**
	 * Its value matches KeyStatus below, so both constants write to the same description key.
	 */
	public static final String PrivacyStatus = "Status";
	public static final String PrivacyStandby = "Standby";
	
	public static final String KeyNumberModeClips = "NumberModeClips"; 
	public static final String KeyNumberTotalClips = "NumberTotalClips"; 
	
	/**
	 * Count keys for camera-list descriptions, placed next to camID.
	 */
	public static final String NumberOfCameras = "Number_Of_Cameras";
	public static final String NumberOfOwned = "Number_Of_Owned";
	public static final String NumberOfPremium = "Number_Of_Premium";
	/**
	 * addCameraEventDescriptions writes the camera id under this key. Changing the value renames
	 * the key on every camera-enriched event.
	 */
	public static final String CameraID = "camID";
		
	/**
	 * Generic description keys that callers combine with the Value constants further down.
	 */
	public static final String KeyTrigger = "Trigger";
	public static final String KeyUrl = "url";
	public static final String KeyMode = "Mode";
	public static final String KeyStatus = "Status";
	public static final String KeyCamStatus= "camStatus";
	
	/**
	 * Keys describing a deletion.
	 */
	public static final String KeyNumberOfDeleted = "Number_Deleted";
	public static final String KeyNumberAfterDeletion = "After_Deletion";
	
	public static final String KeyCameraPosition = "Camera_Position";
	
	public static final String KeyCameraName = "Camera_Name";
	
	public static final String KeyAction = "Action";
	
	public static final String WebReference = "WebReference";
	
	public static final String KeyPasswordMatch = "Password_Match";
	public static final String KeyFunction = "validMail";
	
	public static final String KeyValidMail = "validMail";
	
	public static final String KeyNumberOfRecaps = "Number_of_recaps";
		
	/**
	 * addCameraEventDescriptions writes the service plan name under this key.
	 */
	public static final String PackageType = "packageType";
	
	public static final String KeyRecapId = "RecapID";
	
	public static final String KeyTimeLapseId = "TimeLapseID";
	
	/**
	 * Unlike most keys, these values contain spaces, and the key strings are sent exactly as
	 * written.
	 */
	public static final String KeyDateCreated = "Date Created";
	public static final String KeyTimeCreated = "Time Created";
	public static final String KeyRecapStartDate = "Start_Date";
	public static final String KeyRecapStartTime = "Start_Time";
	public static final String KeyRecapEndDate = "End_Date";
	public static final String KeyRecapEndTime = "End_Time";
	public static final String KeyRecapNumOfObjects = "Objects";
	public static final String KeyRecapNumOfChapters = "Chapters";
	
	public static final String KeyPasswordCorrect = "Password_Correct";
	
	public static final String KeyClipNumber = "Clip_Number";
	public static final String KeyClipLength = "Clip_Length";
	public static final String KeyClipDuration = "Clip_Duration";
	
	public static final String KeyOwner = "Owner";
	

	public static final String KeyRefer = "Refer";
	public static final String KeyMethod = "Method";
	
	public static final String KeyButton = "Button";
	public static final String KeySetType = "SetType";
	public static final String KeyIdStatus = "ID_Status";
	
	
	public static final String TunnelType = "TunnelType";
	
	public static final String ValueCameraSettings = "CameraSettings";
	
	
	public static final String  ValueDemo = "Demo";
	public static final String ValueWelcome = "Welcome";
	
	/**
	 * addCameraEventDescriptions writes ValueOwner or ValueExternal under this key.
	 */
	public static final String UserType = "userType";
	
	/**
	 * send and sendConversionBEvent write the stored username under this key while a user is
	 * logged in.
	 */
	public static final String UserID = "userID";
	
	/**
	 * setCustomIdentifiers registers the app version under this key.
	 */
	public static final String AppVersion = "AppVersion";
	public static final String Duration = "Duration";
	
	public static final String RecapOpen = "Recap_Open";
	
	// Trigger property values
	public static final String ValueOn = "On";
	public static final String ValueOff = "Off";
	
	/**
	 * addCameraEventDescriptions writes the camera's package id under this key when one is
	 * present.
	 */
	public static final String PackageID = "PackageID"; 
	
	public static final String ValueManual = "Manual";
	
	/**
	 * Values for the KeyMode description key.
	 */
	public static final String ValueModeAuto = "Auto";
	public static final String ValueModeManual = "Manual";
	public static final String ValueModeRecap = "Recap";
	
	/**
	 * Yes/No values for boolean description entries.
	 */
	public static final String ValueTrue = "Yes";
	public static final String ValueFalse = "No";
	
	public static final String ValueFirstTime = "FirstTime";
	public static final String ValueRegular = "Regular";
	
	public static final String ValueRecapDemo = "RecapDemo";
	
	public static final String ValueQR = "QR";
	
	/**
	 * The two values addCameraEventDescriptions chooses between for userType, selected by
	 * camera.isUserOwner().
	 */
	public static final String ValueOwner = "Owner";
	public static final String ValueExternal = "External";
	
	public static final String ValuePlayback = "Playback";
	public static final String ValueAppSettings = "AppSettings";
	public static final String ValueConfig = "Config";
	
	public static final String ValueAccess = "Access";
	
	public static final String ValueNoOwner = "NoOwner";
	public static final String ValueOwnedByOther = "OwnedByOther";
	public static final String ValueOwnedByUser = "OwnedByUser";
	public static final String ValueUserIsExternal = "UserIsExternal";
	
	public static final String ValuePackage = "Package";
	public static final String ValuePause = "Pause";
	public static final String ValuePlay = "Play";
	
	/**
	 * Static nested holder for the description key used with DescriptionSourceValues.
	 */
	public static class  DescriptionKey {
		/* Source key */
		public static final String SOURCE = "source";
	}
	
	/**
	 * Declared as an inner class, but its fields are compile-time constants, so callers can read
	 * them through the class name without an outer instance.
	 */
	public class DescriptionSourceValues {
		
		/**
		 * Values for the DescriptionKey.SOURCE key, naming the screen an action started from.
		 */
		public static final String CameraList = "camera_list";
		public static final String WelcomeScreen = "welcome_screen";
	}
	
}
