package com.zentetor.consumer.fx;

/* 
 The application's R file. This file is a flat file with positive integers
 uniquely identifying known resources.
 
 */
public final class R {
	/**
	 * Named resources. These reside in res/xml/foo.xml and are given the
	 * identifier: R.xml.foo
	 */
	public static final class xml {

		public static final int app_tracker = 0x7f110000;
		public static final int preferences = 0x7f110001;
	}

	/**
	 * Named resources. These reside in res/values/foo.xml and are given the
	 * identifier: R.style.foo
	 */
	public static final class style {

		public static final int ActionBarTitle = 0x7f0f0000;
		public static final int ActionMenuTextAppearance = 0x7f0f0001;
		public static final int AppBaseTheme = 0x7f0f0002;
		public static final int AppTheme = 0x7f0f0003;
		public static final int AutomaticRecordingTriggerText = 0x7f0f0004;
		public static final int EditTextAppTheme = 0x7f0f0005;
		public static final int FlirActionBar = 0x7f0f0006;
		public static final int FlirBottomHintText = 0x7f0f0007;
		public static final int FlirBottomHintTextTablet = 0x7f0f0008;
		public static final int FlirDialog = 0x7f0f0009;
		public static final int FlirEditText = 0x7f0f000a;
		public static final int FlirEditTextTablet = 0x7f0f000b;
		public static final int FlirProgressBar = 0x7f0f000c;
		public static final int FlirProgressBarFixedSize = 0x7f0f000d;
		public static final int FlirProgressBarGreen = 0x7f0f000e;
		public static final int FlirProgressBarRed = 0x7f0f000f;
		public static final int FlirRobotoLightXL = 0x7f0f0010;
		public static final int FlirRobotoLightXXL = 0x7f0f0011;
		public static final int FlirRobotoLightXXXL = 0x7f0f0012;
		public static final int FlirRobotoThinXL = 0x7f0f0013;
		public static final int FlirRobotoThinXXL = 0x7f0f0014;
		public static final int FlirRobotoThinXXXL = 0x7f0f0015;
		public static final int FlirShadowText = 0x7f0f0016;
		public static final int FlirShadowTextLight = 0x7f0f0017;
		public static final int FlirSubTitle = 0x7f0f0018;
		public static final int FlirText = 0x7f0f0019;
		public static final int FlirTextGray = 0x7f0f001a;
		public static final int FlirTextRobotoBold = 0x7f0f001b;
		public static final int FlirTextRobotoLightGray = 0x7f0f001c;
		public static final int FlirTextRobotoLightItalic = 0x7f0f001d;
		public static final int FlirTextRobotoLightWhite = 0x7f0f001e;
		public static final int FlirTextRobotoRegular = 0x7f0f001f;
		public static final int FlirTextRobotoThin = 0x7f0f0020;
		public static final int FlirTextRobotoThinBlue = 0x7f0f0021;
		public static final int FlirTextRobotoThinGray = 0x7f0f0022;
		public static final int FlirTextRobotoThinItalic = 0x7f0f0023;
		public static final int FlirTextSmall = 0x7f0f0024;
		public static final int FlirTextSmallRobotoLight = 0x7f0f0025;
		public static final int FlirTextSmallRobotoLightGray = 0x7f0f0026;
		public static final int FlirTextSmallRobotoThin = 0x7f0f0027;
		public static final int FlirTextTitleRobotoThin = 0x7f0f0028;
		public static final int FlirTitle = 0x7f0f0029;
		public static final int FlirTitleBtn = 0x7f0f002a;
		public static final int FlirWarrantyEditText = 0x7f0f002b;
		public static final int GenericTutorialActionBar = 0x7f0f002c;
		public static final int GenericTutorialActionBarTheme = 0x7f0f002d;
		public static final int IndeterminateProgress = 0x7f0f002e;
		public static final int PlaybacksActionBarTabTextStyle = 0x7f0f002f;
		public static final int PlaybacksActionBarTabs = 0x7f0f0030;
		public static final int PlaybacksActionBarTheme = 0x7f0f0031;
		public static final int PrivacyProgressBar = 0x7f0f0032;
		public static final int RateUsTitles = 0x7f0f0033;
		public static final int RecapPlaybackActionBar = 0x7f0f0034;
		public static final int RecapPlaybackActionBarTheme = 0x7f0f0035;
		public static final int RobotoLight = 0x7f0f0036;
		public static final int TextAppearance_Compat_Notification = 0x7f0f0037;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f0f0038;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0f0039;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f003a;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0f003b;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f0f003c;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f0f003d;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0f003e;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f0f003f;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0f0040;
		public static final int TextAppearance_FloatLabel = 0x7f0f0041;
		public static final int TextField = 0x7f0f0042;
		public static final int TimeLapseListDialog = 0x7f0f0043;
		public static final int TimeZoneListItemTextName = 0x7f0f0044;
		public static final int TimeZoneListItemTextNameSelected = 0x7f0f0045;
		public static final int TimeZoneListItemTextTime = 0x7f0f0046;
		public static final int TimeZoneListItemTextTimeSelected = 0x7f0f0047;
		public static final int VideoLiveTheme = 0x7f0f0048;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f0f0049;
		public static final int Widget_Compat_NotificationActionText = 0x7f0f004a;
		public static final int app_setting_button_style = 0x7f0f004b;
		public static final int cameras_menu_text = 0x7f0f004c;
		public static final int cameras_menu_textXL = 0x7f0f004d;
		public static final int firmware_title = 0x7f0f004e;
		public static final int firmware_title_bottom = 0x7f0f004f;
		public static final int flirDialog = 0x7f0f0050;
		public static final int floating_header_style = 0x7f0f0051;
		public static final int horizontal_divider = 0x7f0f0052;
		public static final int tablet_black_margin = 0x7f0f0053;
		public static final int tablet_black_margin_wide = 0x7f0f0054;
	}

	/**
	 * Attribute feature for {@link android.content.res.TypedArray TypedArray}
	 * arrays. These constants are used with {@link android.content.res.TypedArray TypedArray}
	 * classes.
	 */
	public static final class styleable {

		public static final int[] AbsHListView = { 0x010100fb, 0x010100fc,
				0x010100fe, 0x01010101, 0x0101012b, 0x01010231, 0x7f030028,
				0x7f030029, };
		public static final int AbsHListView_android_cacheColorHint = 3;
		public static final int AbsHListView_android_choiceMode = 4;
		public static final int AbsHListView_android_drawSelectorOnTop = 1;
		public static final int AbsHListView_android_listSelector = 0;
		public static final int AbsHListView_android_scrollingCache = 2;
		public static final int AbsHListView_android_smoothScrollbar = 5;
		public static final int AbsHListView_hlv_stackFromRight = 6;
		public static final int AbsHListView_hlv_transcriptMode = 7;
		public static final int[] AspectRatioLayout = { 0x7f030007, };
		public static final int AspectRatioLayout_customRatio = 0;
		public static final int[] AutofitTextView = { 0x7f03002e, 0x7f030031,
				0x7f030038, };
		public static final int AutofitTextView_minTextSize = 0;
		public static final int AutofitTextView_precision = 1;
		public static final int AutofitTextView_sizeToFit = 2;
		public static final int[] CameraStateImageButton = { 0x7f03002c, };
		public static final int CameraStateImageButton_isPrivate = 0;
		public static final int[] CustomProgressBar = { 0x7f030032, 0x7f030033, };
		public static final int CustomProgressBar_progress = 0;
		public static final int CustomProgressBar_progressDrawable = 1;
		public static final int[] CustomTypeFace = { 0x7f030006, };
		public static final int CustomTypeFace_customFont = 0;
		public static final int[] DropZoneAffected = { 0x7f030000, 0x7f030008, };
		public static final int DropZoneAffected_allow_zone = 0;
		public static final int DropZoneAffected_delete_zone = 1;
		public static final int[] ExpandableHListView = { 0x7f030016,
				0x7f030017, 0x7f030018, 0x7f030019, 0x7f03001a, 0x7f03001e,
				0x7f030020, 0x7f030021, 0x7f030022, };
		public static final int ExpandableHListView_hlv_childDivider = 0;
		public static final int ExpandableHListView_hlv_childIndicator = 1;
		public static final int ExpandableHListView_hlv_childIndicatorGravity = 2;
		public static final int ExpandableHListView_hlv_childIndicatorPaddingLeft = 3;
		public static final int ExpandableHListView_hlv_childIndicatorPaddingTop = 4;
		public static final int ExpandableHListView_hlv_groupIndicator = 5;
		public static final int ExpandableHListView_hlv_indicatorGravity = 6;
		public static final int ExpandableHListView_hlv_indicatorPaddingLeft = 7;
		public static final int ExpandableHListView_hlv_indicatorPaddingTop = 8;
		public static final int[] FloatLabelLayout = { 0x7f030009, 0x7f03000a, };
		public static final int FloatLabelLayout_floatLabelSidePadding = 0;
		public static final int FloatLabelLayout_floatLabelTextAppearance = 1;
		public static final int[] FontFamily = { 0x7f03000d, 0x7f03000e,
				0x7f03000f, 0x7f030010, 0x7f030011, 0x7f030012, };
		public static final int FontFamilyFont_font = 0;
		public static final int FontFamilyFont_fontStyle = 1;
		public static final int FontFamilyFont_fontWeight = 2;
		public static final int[] FontFamilyFont = { 0x7f03000b, 0x7f030013,
				0x7f030014, };
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] HListView = { 0x010100b2, 0x01010129,
				0x7f03001b, 0x7f03001d, 0x7f03001f, 0x7f030025, 0x7f030026,
				0x7f030027, };
		public static final int HListView_android_divider = 1;
		public static final int HListView_hlv_dividerWidth = 2;
		public static final int HListView_android_entries = 0;
		public static final int HListView_hlv_footerDividersEnabled = 3;
		public static final int HListView_hlv_headerDividersEnabled = 4;
		public static final int HListView_hlv_overScrollFooter = 6;
		public static final int HListView_hlv_overScrollHeader = 7;
		public static final int HListView_hlv_measureWithChild = 5;
		public static final int[] LoadingImageView = { 0x7f030003,
				0x7f03002a, 0x7f03002b, };
		public static final int LoadingImageView_circleCrop = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 2;
		public static final int[] RecyclerView = { 0x010100c4, 0x7f03002d,
				0x7f030034, 0x7f030039, 0x7f03003a, };
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 1;
		public static final int RecyclerView_reverseLayout = 2;
		public static final int RecyclerView_spanCount = 3;
		public static final int RecyclerView_stackFromEnd = 4;
		public static final int[] SignInButton = { 0x7f030001, 0x7f030005,
				0x7f030035, };
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		public static final int[] SlidingLayer = { 0x7f030004, 0x7f03002f,
				0x7f030030, 0x7f030036, 0x7f030037, 0x7f03003d, };
		public static final int SlidingLayer_closeOnTapEnabled = 0;
		public static final int SlidingLayer_offsetWidth = 1;
		public static final int SlidingLayer_openOnTapEnabled = 2;
		public static final int SlidingLayer_shadowDrawable = 3;
		public static final int SlidingLayer_shadowWidth = 4;
		public static final int SlidingLayer_stickTo = 5;
		public static final int[] ToogleImageButton = { 0x7f030002, };
		public static final int ToogleImageButton_checked = 0;
		public static final int[] food = { 0x7f03003b, 0x7f03003c, };
		public static final int food_state_baked = 0;
		public static final int food_state_fried = 1;
	}

	/**
	 * Named resources. These reside in res/values/strings.xml and are given the
	 * identifier: R.string.foo
	 */
	public static final class string {

		public static final int Audio = 0x7f0e0000;
		public static final int HD = 0x7f0e0001;
		public static final int Request = 0x7f0e0002;
		public static final int SD = 0x7f0e0003;
		public static final int SD_partition_size = 0x7f0e0004;
		public static final int about_reboot_camera = 0x7f0e0005;
		public static final int about_reset_camera = 0x7f0e0006;
		public static final int account_password = 0x7f0e0007;
		public static final int action_mode = 0x7f0e0008;
		public static final int action_settings = 0x7f0e0009;
		public static final int actions = 0x7f0e000a;
		public static final int active_user = 0x7f0e000b;
		public static final int add_camera = 0x7f0e000c;
		public static final int add_camera_caps = 0x7f0e000d;
		public static final int add_network_button_text = 0x7f0e000e;
		public static final int add_your_first_camera = 0x7f0e000f;
		public static final int added_camera = 0x7f0e0010;
		public static final int agent = 0x7f0e0011;
		public static final int agree = 0x7f0e0012;
		public static final int alert = 0x7f0e0013;
		public static final int alerts_turned_off_toast = 0x7f0e0014;
		public static final int all_content_on_sd_card_will_be_deleted = 0x7f0e0015;
		public static final int angle_correction_disabled = 0x7f0e0016;
		public static final int aoi_floating_menu_cancel = 0x7f0e0017;
		public static final int aoi_floating_menu_clear = 0x7f0e0018;
		public static final int aoi_floating_menu_save = 0x7f0e0019;
		public static final int aoi_set_success = 0x7f0e001a;
		public static final int aoi_walkthrough_welcome_subtitle = 0x7f0e001b;
		public static final int aoi_walkthrough_welcome_title = 0x7f0e001c;
		public static final int api = 0x7f0e001d;
		public static final int appName = 0x7f0e001e;
		public static final int app_name = 0x7f0e001f;
		public static final int app_picker_name = 0x7f0e0020;
		public static final int app_version = 0x7f0e0021;
		public static final int appeared = 0x7f0e0022;
		public static final int are_you_sure = 0x7f0e0023;
		public static final int are_you_sure_switch = 0x7f0e0024;
		public static final int are_you_sure_you_want_to_leave_setup = 0x7f0e0025;
		public static final int attention = 0x7f0e0026;
		public static final int audio_detection = 0x7f0e0027;
		public static final int audio_detection_sensitivity = 0x7f0e0028;
		public static final int audio_out = 0x7f0e0029;
		public static final int automatic = 0x7f0e002a;
		public static final int automatic_recording_triggers = 0x7f0e002b;
		public static final int automatic_recordings_are_disabled = 0x7f0e002c;
		public static final int automatic_triggers = 0x7f0e002d;
		public static final int available_lorex_cameras = 0x7f0e002e;
		public static final int available_only_for_the_owner_of_the_camera = 0x7f0e002f;
		public static final int available_wifi_networks = 0x7f0e0030;
		public static final int back_to_video_stream = 0x7f0e0031;
		public static final int bad_download = 0x7f0e0032;
		public static final int bad_video_file = 0x7f0e0033;
		public static final int birth_date = 0x7f0e0034;
		public static final int bookmark_picker_name = 0x7f0e0035;
		public static final int button_add_calendar = 0x7f0e0036;
		public static final int button_add_contact = 0x7f0e0037;
		public static final int button_back = 0x7f0e0038;
		public static final int button_book_search = 0x7f0e0039;
		public static final int button_cancel = 0x7f0e003a;
		public static final int button_clipboard_empty = 0x7f0e003b;
		public static final int button_custom_product_search = 0x7f0e003c;
		public static final int button_dial = 0x7f0e003d;
		public static final int button_done = 0x7f0e003e;
		public static final int button_email = 0x7f0e003f;
		public static final int button_get_directions = 0x7f0e0040;
		public static final int button_google_shopper = 0x7f0e0041;
		public static final int button_mms = 0x7f0e0042;
		public static final int button_ok = 0x7f0e0043;
		public static final int button_open_browser = 0x7f0e0044;
		public static final int button_product_search = 0x7f0e0045;
		public static final int button_reset = 0x7f0e0046;
		public static final int button_search_book_contents = 0x7f0e0047;
		public static final int button_share_app = 0x7f0e0048;
		public static final int button_share_bookmark = 0x7f0e0049;
		public static final int button_share_by_email = 0x7f0e004a;
		public static final int button_share_by_sms = 0x7f0e004b;
		public static final int button_share_clipboard = 0x7f0e004c;
		public static final int button_share_contact = 0x7f0e004d;
		public static final int button_show_map = 0x7f0e004e;
		public static final int button_sms = 0x7f0e004f;
		public static final int button_web_search = 0x7f0e0050;
		public static final int button_wifi = 0x7f0e0051;
		public static final int call_support = 0x7f0e0052;
		public static final int call_technical_support = 0x7f0e0053;
		public static final int cameraName = 0x7f0e0054;
		public static final int camera_1080p_hd_video = 0x7f0e0055;
		public static final int camera_access_denied = 0x7f0e0056;
		public static final int camera_added = 0x7f0e0057;
		public static final int camera_added_outdoor = 0x7f0e0058;
		public static final int camera_battery_life_up_to_4_hours = 0x7f0e0059;
		public static final int camera_button_offline = 0x7f0e005a;
		public static final int camera_button_online = 0x7f0e005b;
		public static final int camera_button_private = 0x7f0e005c;
		public static final int camera_connection = 0x7f0e005d;
		public static final int camera_details = 0x7f0e005e;
		public static final int camera_diect_wifi_personal_hotspot = 0x7f0e005f;
		public static final int camera_found = 0x7f0e0060;
		public static final int camera_id_copied_to_clipboard = 0x7f0e0061;
		public static final int camera_is_currently_offline = 0x7f0e0062;
		public static final int camera_is_currently_unavailable = 0x7f0e0063;
		public static final int camera_is_not_accessible = 0x7f0e0064;
		public static final int camera_mic = 0x7f0e0065;
		public static final int camera_microphone = 0x7f0e0066;
		public static final int camera_name_and_password = 0x7f0e0067;
		public static final int camera_name_bottom_hint = 0x7f0e0068;
		public static final int camera_name_illegal = 0x7f0e0069;
		public static final int camera_name_missing = 0x7f0e006a;
		public static final int camera_needs_to_be_configured = 0x7f0e006b;
		public static final int camera_not_found = 0x7f0e006c;
		public static final int camera_password = 0x7f0e006d;
		public static final int camera_password_missing = 0x7f0e006e;
		public static final int camera_settings = 0x7f0e006f;
		public static final int camera_settings_in_private_mode = 0x7f0e0070;
		public static final int camera_setup = 0x7f0e0071;
		public static final int camera_subscription = 0x7f0e0072;
		public static final int camera_wasnot_found = 0x7f0e0073;
		public static final int cameralist_act_no_active_cameras = 0x7f0e0074;
		public static final int cameras = 0x7f0e0075;
		public static final int cancel = 0x7f0e0076;
		public static final int cannot_start_manual_recording_on_vmd = 0x7f0e0077;
		public static final int charge_message = 0x7f0e0078;
		public static final int checkOutTheDemo = 0x7f0e0079;
		public static final int check_out_our_accessories = 0x7f0e007a;
		public static final int cipher_secure = 0x7f0e007b;
		public static final int cipher_unsecure = 0x7f0e007c;
		public static final int close = 0x7f0e007d;
		public static final int common_google_play_services_enable_button = 0x7f0e007e;
		public static final int common_google_play_services_enable_text = 0x7f0e007f;
		public static final int common_google_play_services_enable_title = 0x7f0e0080;
		public static final int common_google_play_services_install_button = 0x7f0e0081;
		public static final int common_google_play_services_install_text = 0x7f0e0082;
		public static final int common_google_play_services_install_title = 0x7f0e0083;
		public static final int common_google_play_services_notification_channel_name = 0x7f0e0084;
		public static final int common_google_play_services_notification_ticker = 0x7f0e0085;
		public static final int common_google_play_services_unknown_issue = 0x7f0e0086;
		public static final int common_google_play_services_unsupported_text = 0x7f0e0087;
		public static final int common_google_play_services_update_button = 0x7f0e0088;
		public static final int common_google_play_services_update_text = 0x7f0e0089;
		public static final int common_google_play_services_update_title = 0x7f0e008a;
		public static final int common_google_play_services_updating_text = 0x7f0e008b;
		public static final int common_google_play_services_wear_update_text = 0x7f0e008c;
		public static final int common_open_on_phone = 0x7f0e008d;
		public static final int common_signin_button_text = 0x7f0e008e;
		public static final int common_signin_button_text_long = 0x7f0e008f;
		public static final int configuration = 0x7f0e0090;
		public static final int configure_camera = 0x7f0e0091;
		public static final int configure_flir_cloud = 0x7f0e0092;
		public static final int confirm_password = 0x7f0e0093;
		public static final int connect = 0x7f0e0094;
		public static final int connect_camera_to_wifi_title = 0x7f0e0095;
		public static final int connect_existing_camera = 0x7f0e0096;
		public static final int connected_caps = 0x7f0e0097;
		public static final int connected_in_direct_mode = 0x7f0e0098;
		public static final int connected_to_foreign_camera = 0x7f0e0099;
		public static final int connecting = 0x7f0e009a;
		public static final int connectingCamera = 0x7f0e009b;
		public static final int connection_error = 0x7f0e009c;
		public static final int connection_mode = 0x7f0e009d;
		public static final int connection_mode_flir_direct = 0x7f0e009e;
		public static final int contact_support = 0x7f0e009f;
		public static final int contact_the_owner = 0x7f0e00a0;
		public static final int contact_the_owner_of_the_camera_for_the_password = 0x7f0e00a1;
		public static final int contents_contact = 0x7f0e00a2;
		public static final int contents_email = 0x7f0e00a3;
		public static final int contents_location = 0x7f0e00a4;
		public static final int contents_phone = 0x7f0e00a5;
		public static final int contents_sms = 0x7f0e00a6;
		public static final int contents_text = 0x7f0e00a7;
		public static final int continue_string = 0x7f0e00a8;
		public static final int continue_string_caps = 0x7f0e00a9;
		public static final int could_not_reach_server = 0x7f0e00aa;
		public static final int couldnt_find_device = 0x7f0e00ab;
		public static final int country = 0x7f0e00ac;
		public static final int create_a_new_time_lapse_video = 0x7f0e00ad;
		public static final int create_account = 0x7f0e00ae;
		public static final int create_your_first_recap = 0x7f0e00af;
		public static final int created = 0x7f0e00b0;
		public static final int dashboard = 0x7f0e00b1;
		public static final int delete = 0x7f0e00b2;
		public static final int delete_account = 0x7f0e00b3;
		public static final int delete_account_body_title = 0x7f0e00b4;
		public static final int delete_account_dialog_message = 0x7f0e00b5;
		public static final int delete_account_dialog_title = 0x7f0e00b6;
		public static final int demo = 0x7f0e00b7;
		public static final int demo_recap_header_title = 0x7f0e00b8;
		public static final int demo_recap_notification_text = 0x7f0e00b9;
		public static final int direct = 0x7f0e00ba;
		public static final int direct_mode = 0x7f0e00bb;
		public static final int disable_audio = 0x7f0e00bc;
		public static final int disabled = 0x7f0e00bd;
		public static final int discard_changes_dialog_cancel = 0x7f0e00be;
		public static final int discard_changes_dialog_cancel_connection_mode = 0x7f0e00bf;
		public static final int discard_changes_dialog_ok = 0x7f0e00c0;
		public static final int discard_changes_dialog_ok_connection_mode = 0x7f0e00c1;
		public static final int discard_changes_dialog_subtitle = 0x7f0e00c2;
		public static final int discard_changes_dialog_subtitle_connection_mode = 0x7f0e00c3;
		public static final int discard_changes_dialog_title = 0x7f0e00c4;
		public static final int done = 0x7f0e00c5;
		public static final int doneWithSettingCameraWifiAP = 0x7f0e00c6;
		public static final int downloading_video = 0x7f0e00c7;
		public static final int duration = 0x7f0e00c8;
		public static final int duration_no_colon = 0x7f0e00c9;
		public static final int edit = 0x7f0e00ca;
		public static final int email = 0x7f0e00cb;
		public static final int email_delete_account_title = 0x7f0e00cc;
		public static final int email_feedback_body = 0x7f0e00cd;
		public static final int email_feedback_subject = 0x7f0e00ce;
		public static final int empty_synopsis = 0x7f0e00cf;
		public static final int empty_synopsis_list = 0x7f0e00d0;
		public static final int enable_audio = 0x7f0e00d1;
		public static final int ends = 0x7f0e00d2;
		public static final int enter_password = 0x7f0e00d3;
		public static final int enter_password_for = 0x7f0e00d4;
		public static final int enter_wifi_password = 0x7f0e00d5;
		public static final int enter_wifi_password_for = 0x7f0e00d6;
		public static final int environment = 0x7f0e00d7;
		public static final int error = 0x7f0e00d8;
		public static final int errorCantCreateCameraSession = 0x7f0e00d9;
		public static final int errorCantGetPlaybacksListFromCamera = 0x7f0e00da;
		public static final int errorCantGetWifiListFromCamera = 0x7f0e00db;
		public static final int errorCantSetCameraWifiAP = 0x7f0e00dc;
		public static final int errorMissingFields = 0x7f0e00dd;
		public static final int errorPasswordConfirmation = 0x7f0e00de;
		public static final int errorSettingCameraNameAndPassword = 0x7f0e00df;
		public static final int errorSignin = 0x7f0e00e0;
		public static final int error_camera_error_intercom_already_active = 0x7f0e00e1;
		public static final int error_camera_error_no_new_firmware_available = 0x7f0e00e2;
	}
}
