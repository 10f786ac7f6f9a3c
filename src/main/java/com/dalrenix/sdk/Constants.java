package com.dalrenix.sdk;

/**
 * Static class to hold string constants for networking and etc.
 *
 */
class Constants {

    private static final String PRODUCTION_SERVER_BASE_URL = "https://api.sdk-backend.example:8443/events/rest/sdk_services/";
    private static final String STAGING_SERVER_BASE_URL = "http://staging.sdk-backend.example:8080/events/rest/sdk_services/";
    private static final String DEVELOPMENT_SERVER_BASE_URL = "http://203.0.113.10:8080/events/rest/sdk_services/";

    public static final String REGISTER_BATCH = "registerEventsBatch";
    public static final String SET_PUSH_TOKEN = "setDeviceToken";


    /**
     * Only the production base is returned; the staging and development bases are never chosen
     * here. Endpoint names such as REGISTER_BATCH are meant to be appended to this base. Runs and
     * tests on one machine point it at a stand-in with the system property "fx.events.url".
     */
    public static String getServerURL() {
        return System.getProperty("fx.events.url", PRODUCTION_SERVER_BASE_URL);
    }
}
