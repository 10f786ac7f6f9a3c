/*
 * Collects the string keys, names and fixed values shared across the app: intent extra keys,
 * shared-preferences keys, log file names, camera addresses and a few flags. Most members are
 * compile-time constants, which javac copies into each class that reads them, so a changed value
 * takes effect only after those classes are recompiled. The camera addresses and the internet
 * check URL are instead computed once, when the class is first initialized, from system
 * properties, so those properties must be set before any code touches Params. Stored preferences
 * and intent extras are matched by the string value, not by the field name.
 */
package com.zentetor.consumer.fx.common;

public class Params {

	public static final String WIFI_NAME = "wifiName";
    /**
     * The camera acts as its own access point, so HTTP, RTSP and audio all target the same fixed
     * address; change all three together. Runs and tests on one machine point it at a stand-in
     * with the system property "fx.camera.host" (host, with an HTTP port when not 80).
     */
    private static final String CAMERA_HOST = System.getProperty("fx.camera.host", "192.168.1.1");
    public static final String CAMERA_HTTP_IP_ADDRESS = "http://" + CAMERA_HOST;
    public static final String CAMERA_RTSP_IP_ADDRESS = "rtsp://" + CAMERA_HOST;

    public static final String CAMERA_AUDIO_ADDRESS = CAMERA_HOST.split(":")[0];

    /**
     * The page whose answer tells that the internet can be reached; "fx.internet.check.url" points
     * it elsewhere.
     */
    public static final String INTERNET_CHECK_URL = System.getProperty("fx.internet.check.url", "http://www.google.com");
	public static final String CAMERA_WIFI_NAME = "FX-";
	public static final String IS_CONNECT_TO_CAMERA = "is_connected_to_camera";

	/*Extras*/
	public static final String INTENT_EXTRA = "intentExtra";
	/**
	 * Several extras carry values that differ from their field names, such as "resultCode" here,
	 * "isCameraConfigured" and "BriefId"; sender and receiver must use the same constant, not a
	 * string retyped from the name.
	 */
	public static final String REQUEST_CODE_EXTRA = "resultCode";
	public static final String STATIC_VALUE = "staticValue";
	public static final String VIDEO_URL_EXTRA = "videoUrlExtra";
	public static final String DATE_EXTRA = "dateExtra";
	public static final String TIME_EXTRA = "timeExtra";
	public static final String DEMO_EXTRA = "demoExtra";
	public static final String TROUBLESHOOT_EXTRA = "troubleshootExtra";
	public static final String PLAYBACK_TYPE_EXTRA = "playbackTypeExtra";
	public static final String AUTOMATIC_PLAYBACK_CONTENT = "automaticPlaybackContent";
	public static final String RECAP_PLAYBACK_CONTENT = "recapPlaybackContent";
	public static final String CAMERA_EXTRA = "camera_extra";
	public static final String TRIGGER_EXTRA = "triggerExtra";
	public static final String IS_USER_CAN_SETUP_CAMERA_EXTRA = "isUserCanSetupCameraExtra";
	public static final String IS_CAMERA_CONFIGURED_EXTRA = "isCameraConfigured";
	public static final String VIDEO_LENGTH_EXTRA = "videoLengthExtra";
	public static final String SHARE_VIDEO_EXTRA = "shareVideoExtra";
	public static final String COUNTRY_PREFIX_EXTRA = "countryPrefixExtra";
	public static final String SETUP_CAMERA_FROM_DIRECT_MODE_EXTRA = "setupCameraFromDirectModeExtra";
	public static final String BRIEF_EXTRA = "BriefId";
	public static final String SYNOPSIS_CHAPTER_EXTRA = "chapterExtra";
	public static final String SYNOPSIS_OBJECT_EXTRA = "objectExtra";
	public static final String CREATE_SYNOPSIS_START_TIME_EXTRA = "synopsis_start_time";
	public static final String CREATE_SYNOPSIS_END_TIME_EXTRA = "synopsis_end_time";
	public static final String RECAP_CHAPTER_INDEX = "recapChapterIndex";
	public static final String ADD_CAMERA_EXTRA = "addCamera";
	/**
	 * Although it sits among the extras, this value is used as a preferences key.
	 */
	public static final String CAMERAS_SHARED_PREFS_KEY = "cameras";
    public static final String COUNTRY_NAME_EXTRA = "countryNameExtra";

    public static final String SETTINGS_KEY = "SETTINGS_KEY";

	/*Shared Preferences keys*/
	public static final String WAS_CAMERA_ADDED_TO_CLOUD = "wasCameraFound";
	/**
	 * Name of the preferences store; renaming it or changing any key value in this class leaves
	 * data already saved under the old string unreachable.
	 */
	public static final String SHARED_PREFS_NAME = "shared_prefs";
    public static final String SHOW_DEBUG_VIDEO_INFO = "SHOW_DEBUG_VIDEO_INFO";
	//Keys
	public static final String BIRTH_DATE_KEY = "warrantyBirthDate";
	public static final String FIRST_NAME_KEY = "warrantyFirstName";
	public static final String LAST_NAME_KEY = "warrantyLastName";
	public static final String COUNTRY_KEY = "warrantyCountry";
	/**
	 * The field name is spelled CONTRY, but the value it stores under is "warrantyCountryCode".
	 */
	public static final String CONTRY_CODE_KEY = "warrantyCountryCode";
	public static final String STREET_KEY = "warrantyStreet";
	public static final String ZIP_CODE_KEY = "warrantyZipCode";
	public static final String MOBILE_PREFIX_KEY = "warrantyMobilePrefix";
	public static final String MOBILE_KEY = "warrantyMobile";
	/**
	 * FlirGsonObjectRequest reads both of these keys from SecurePreferences to sign each request,
	 * so changing their values breaks signing for credentials already stored.
	 */
	public static final String USERNAME_KEY = "username";
	public static final String PASSWORD_KEY = "password";
	public static final String LAST_SERVER_NAME = "LAST_SERVER_NAME";
    public static final String WALKTHROUGH = "WALKTHROUGH";
    public static final String RECAP_TUTORIAL = "RECAP_TUTORIAL";
	public static final String CAMERA_TIME_ZONE = "CameraTimeZone";

	public static final String DEFAULT_ENVIRONMENT_NAME = "PROD";
	/**
	 * Computed in float, about 1.7778; a 1280-wide view divided by RATIO gives a 720 height.
	 */
	public static final float RATIO = 16f / 9f;

	// Log files
	public static final String TEMP_CACHE_DIR = "tempCache";
	/**
	 * The two log files are separate names, and the key WRITE_TO_FIRST_LOG_FILE below is kept
	 * alongside them.
	 */
	public static final String SECOND_LOGS_FILE_NAME = "flir_second_logs.txt";
	public static final String FIRST_LOGS_FILE_NAME = "flir_first_logs.txt";

	/*Recap*/
	public static final String RECAP_DEMO_NOTIFICATION = "RECAP_DEMO_NOTIFICATION";
	public static final String RECAP_DEMO_VIEW_NUMBER = "RECAP_DEMO_VIEW_NUMBER";

	/*Flags*/
	public static final boolean ALL_RECAPS_DEMO = true;

	public static final String LOGGING = "logging state";
	public static final String LOGS_FILE_NAME = "logs";

    /**
     * Both temporary name fields hold the same value "default".
     */
    public static final String TEMP_USER_FIRST_NAME = "default";
    public static final String TEMP_USER_LAST_NAME = "default";
    public static final String OSN_ERROR_REPLACE_PATTERN = "xxx";

	public static final String HAS_SEEN_RATE_US_SCREEN = "hasSeenRateUsScreen";
	public static final String SHOULD_ADD_PLUS = "should_add_plus";

	public static final String SERVICE_PLAN_PLUS_TRIAL_30 = "FXCLD-TRL-030";

	public static final String LAST_SAVE_DATE = "last_save_date";

	public static final String WRITE_TO_FIRST_LOG_FILE = "write_to_first_log_file";

	public static final String MIC_MUTE_WARNING = "MIC_MUTE_WARNING";
}
