/*
 * Holds request tags, action names and service URLs. Several URLs are computed from
 * ConfigurationManager once, when the class is initialized, so they do not follow later
 * configuration changes.
 */
package com.zentetor.consumer.fx.communication;

import com.zentetor.consumer.fx.managers.ConfigurationManager;

public class ServerConstants {
	/**
	 * Not final, so other code may reassign it; it starts as the cloud server URL with the 1.1 osn
	 * path appended.
	 */
	public static String CLOUD_OSN_SERVER_URL = ConfigurationManager.getInstance().getCloudServerURL() + "/1.1/osn/";
	public static String ACCOUNT_OSN_SERVER_URL = ConfigurationManager.getInstance().getAcctServerURL() + "/1.1/osn/";

	private static final String VALUE_SERVICE = "osn";
	private static final String VALUE_VERSION = "1.1";

	public static final String TAG_DATA = "data";

	public static final String TAG_SIGNATURE = "signature";
	public static final String TAG_TIMESTAMP = "timestamp";

	public static enum Actions {

		userUpdateNotificationStatusForDevice, analysisCreateBrief, analysisDescribeBriefStatus, analysisDescribeBriefList, analysisDescribeBrief, userDescribeAccounts, accountAddDevice, servicePlanDescribe, userListAssets, userCreate, accountCreate, userRemoveDevice, userAddDevice, userAssociateMobileForPNS, storageGetTimeline, streamVOD, storageDelete, storageDownload, deviceIsOwned, servicePlanStatusUpdate
	}

	/**
	 * Because this is a nested class, its base URL is read from ConfigurationManager only when the
	 * nested class is first used, not when the outer class loads.
	 */
	public static class ThinkWrapUrls {

		private static String SERVER_BASE_URL = ConfigurationManager.getInstance().getCSServerURL() + "/rest/bean/FLIR/v1/CloudServices/";
		/**
		 * Each endpoint ends with "?" so query parameters can be appended directly.
		 */
		public static String CREATE_NEW_USER = SERVER_BASE_URL + "createNewUser?";
		public static String VALIDATE_USER_CREDENTIALS = SERVER_BASE_URL + "loginUser?";
		public static String RESET_PASSWORD = SERVER_BASE_URL + "resetPassword?";

	}

	/**
	 * Three fixed firmware-details base paths, one per environment; nothing here chooses between
	 * them.
	 */
	public static final String FIRMWARE_DETAILS_UAT_SERVER_URL_BASE_PATH = "http://uat-chk.services.example/";
	public static final String FIRMWARE_DETAILS_INT_SERVER_URL_BASE_PATH = "http://int-chk.services.example/";
	public static final String FIRMWARE_DETAILS_PROD_SERVER_URL_BASE_PATH = "http://chk.services.example/";

	public static final String VALUE_DOMAIN = "default";
	public static final String TAG_DOMAIN = "domain";
	public static final String VALUE_ID_TYPE = "user";
	public static final String VENDORS_BY_LOCATION_URL_BASE_PATH = "http://static.services.example/apprate/whereToBuy.json";

}
