/*
 * Fetches a JSON marketing configuration over HTTP, keeps the parsed result in memory, and tells
 * the app through a local broadcast when new data is ready. refreshMarketingInfo queues a Volley
 * GET. On success Gson fills a MarketingInfo tree, which replaces the stored copy, and a
 * MARKETING_REQUEST intent goes out. On a network error a receiver is registered that starts one
 * more refresh once a connectivity-change broadcast reports the network active. The nested classes
 * only mirror the JSON keys through @SerializedName, with getters and, for the delete-account
 * fields, built-in fallbacks.
 */
package com.zentetor.consumer.fx.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.common.OutsideServers;
import com.zentetor.consumer.fx.server.common.RequestsQueueManager;
import com.zentetor.consumer.fx.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FlirMarketingManager {
    private static String LOG_TAG = "FlirMarketingManager";
    /**
     * Action of the local broadcast sent after each successful parse; screens register for it to
     * learn that getMarketingInfo now returns fresh data.
     */
    public static final String MARKETING_REQUEST = "marketing_request";

    private static final String mUrl = "https://static.marketing-cdn.example/marketing/flirfx.json";

    /**
     * Stays null until the first successful parse and is then replaced as a whole on every later
     * success; a failed request or parse leaves the previous value in place.
     */
    private MarketingInfo mMarketingInfo;

    private static FlirMarketingManager mInstance;

    private FlirMarketingManager() {
    }

    /**
     * Lazily creates the single shared instance; synchronized so two threads calling it for the
     * first time cannot each build one.
     */
    public synchronized static FlirMarketingManager getInstance() {
        if (mInstance == null) {
            mInstance = new FlirMarketingManager();
        }
        return mInstance;
    }


    /**
     * True once any response has been parsed; it does not tell whether that data is current.
     */
    public boolean isInitialized() {
        return mMarketingInfo != null;
    }

    /**
     * Returns at once without a result: the request is queued on the shared Volley queue and the
     * outcome arrives later in one of the two listeners below. The address comes from
     * OutsideServers.address, given a key and the built-in URL constant.
     */
    public void refreshMarketingInfo() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, OutsideServers.address("fx.marketing.url", mUrl)
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d(LOG_TAG, "onResponse(): ");
                try {
                    // A body Gson cannot parse throws here and lands in the catch below, so no
                    // broadcast is sent and the old info is kept.
                    mMarketingInfo = (new Gson()).fromJson(response, MarketingInfo.class);
                    Logger.d(LOG_TAG, "marketing info refreshed.");
                    // The broadcast is sent only after the field is assigned, so a receiver that
                    // calls getMarketingInfo in response already sees the new data.
                    Intent marketingIntent = new Intent(MARKETING_REQUEST);
                    LocalBroadcastManager.getInstance(FlirFxApplication.getContext()).sendBroadcast(marketingIntent);

                } catch (Exception e) {
                    // A parse failure is only logged; unlike a network error, it does not register
                    // the connectivity receiver, so nothing retries automatically.
                    Logger.e(LOG_TAG, "failed processing Marketing Info response, " +
                            e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(LOG_TAG, "failed getting Marketing Info, " + error.getMessage());
                // Waits for connectivity to come back instead of retrying now; the retry then
                // comes from mBroadcastReceiver.
                registerNetworkReceiver();
            }
        });

        RequestsQueueManager.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Retry hook for failed fetches. A missing CONNECTIVITY_ACTIVE extra defaults to true, so an
     * intent without it also triggers the retry. The receiver unregisters itself before
     * refreshing, which gives one retry per registration; if that retry fails again,
     * onErrorResponse registers it anew.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isActive = intent.getBooleanExtra("com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.CONNECTIVITY_ACTIVE", true);
            if (isActive) {
                FlirFxApplication.getContext().unregisterReceiver(mBroadcastReceiver);
                refreshMarketingInfo();
            }
        }
    };

    /**
     * Registered on the application context as a global receiver, not through
     * LocalBroadcastManager, so it hears the system-wide intent with this action.
     */
    private void registerNetworkReceiver() {
        FlirFxApplication.getContext().registerReceiver(mBroadcastReceiver, new IntentFilter("com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.CONNECTIVITY_CHANGED"));
    }


    /**
     * When nothing is loaded yet, this starts a fetch and still returns null on this call; callers
     * have to handle null and listen for MARKETING_REQUEST to get the data later.
     */
    public MarketingInfo getMarketingInfo() {
        if (mMarketingInfo == null) {
            refreshMarketingInfo();
        }
        return mMarketingInfo;
    }

    public class MarketingInfo {

        /**
         * Banner lists come in a tablet and a smartphone variant; callers choose one by device
         * type.
         */
        @SerializedName("bannersTablet")
        private ArrayList<Banner> mBannersTablet;

        @SerializedName("bannersSmartphone")
        private ArrayList<Banner> mBannersSmartphone;

        @SerializedName("demoVideoTablet")
        private ArrayList<VideoUrl> mDemoVideoTablet;

        @SerializedName("demoVideoSmartphone")
        private ArrayList<VideoUrl> mDemoVideoSmartphone;

        @SerializedName("privacyPolicyLink")
        private String mPrivacyPolicyLink;

        @SerializedName("callForActionText")
        private String mCallForActionText;

        @SerializedName("callForActionLink")
        private String mCallForActionLink;

        @SerializedName("emailAddressForLogs")
        private String mEmailAddressForLogs;

        @SerializedName("emailAddressForFeedback")
        private String mEmailAddressForFeedback;

        @SerializedName("customerSupportPhoneNumber")
        private String mCustomerSupportPhoneNumber;

        /**
         * The JSON key is cameraPurchase, although the field and its getter add "URL".
         */
        @SerializedName("cameraPurchase")
        private String mCameraPurchaseURL;

        @SerializedName("servicePlanPurchase")
        private String mServicePlanPurchase;

        @SerializedName("recapWebDemo")
        private String mRecapWebDemo;

        /**
         * Nested object holding the update and migration instructions; null when the key is
         * absent.
         */
        @SerializedName("appMigration")
        private AppMigration mAppMigration;

        @SerializedName("tutorialRecapVideoTablet")
        private String mTutorialRecapVideoTablet;

        @SerializedName("tutorialRecapVideoSmartphone")
        private String mTutorialRecapVideoSmartphone;

        @SerializedName("tutorialSmartZoneVideoTablet")
        private String mTutorialSmartZoneVideoTablet;

        @SerializedName("tutorialSmartZoneVideoSmartphone")
        private String mTutorialSmartZoneVideoSmartphone;

        /**
         * The JSON key is deleteAccount; the value is used as the email address for account
         * deletion.
         */
        @SerializedName("deleteAccount")
        private String mDeleteAccountEmail;

        @SerializedName("deleteAccountText")
        private String mDeleteAccountText;

        public AppMigration getAppMigration() {
            return mAppMigration;
        }

        public ArrayList<Banner> getBannersTablet() {
            return mBannersTablet;
        }

        public ArrayList<Banner> getBannersSmartphone() {
            return mBannersSmartphone;
        }

        public ArrayList<VideoUrl> getDemoVideoSmartphone() {
            return mDemoVideoSmartphone;
        }

        public ArrayList<VideoUrl> getDemoVideoTablet() {
            return mDemoVideoTablet;
        }

        public String getCallForActionText() {
            return mCallForActionText;
        }

        public String getCallForActionLink() {
            return mCallForActionLink;
        }

        public String getEmailAddressForFeedback() {
            return mEmailAddressForFeedback;
        }

        public String getEmailAddressForLogs() {
            return mEmailAddressForLogs;
        }

        public String getPrivacyPolicyLink() {
            return mPrivacyPolicyLink;
        }

        public String getCustomerSupportPhoneNumber() {
            return mCustomerSupportPhoneNumber;
        }

        public String getCameraPurchaseURL() {
            return mCameraPurchaseURL;
        }

        /**
         * Returns the value of the recapWebDemo key, despite the different getter name.
         */
        public String getRecapDemoURL() {
            return mRecapWebDemo;
        }

        public String getServicePlanPurchaseURL() {
            return mServicePlanPurchase;
        }

        public String getTutorialRecapVideoTablet() {
            return mTutorialRecapVideoTablet;
        }

        public String getTutorialRecapVideoSmartphone() {
            return mTutorialRecapVideoSmartphone;
        }

        public String getTutorialSmartZoneVideoTablet() {
            return mTutorialSmartZoneVideoTablet;
        }

        public String getTutorialSmartZoneVideoSmartphone() {
            return mTutorialSmartZoneVideoSmartphone;
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so a missing key and an empty value both
         * yield the built-in address.
         */
        public String getDeleteAccountEmail() {
            if (TextUtils.isEmpty(mDeleteAccountEmail))
                return "appsupport@support-desk.example";
            return mDeleteAccountEmail;
        }

        /**
         * Same fallback rule as getDeleteAccountEmail: a null or empty value from the server is
         * replaced by the built-in acknowledgement text.
         */
        public String getDeleteAccountText() {
            if (TextUtils.isEmpty(mDeleteAccountText))
                return "I hereby acknowledge and fully understand that any information related to my account stored in the cloud - such as recordings and RapidRecaps - will no longer be accessible or available.";
            return mDeleteAccountText;
        }

        /**
         * One banner: the link to open together with the image to display, both read from
         * snake_case keys.
         */
        public class Banner {
            @SerializedName("banner_url")
            private String mBannerUrl;

            @SerializedName("banner_image")
            private String mBannerImage;

            public String getBannerUrl() {
                return mBannerUrl;
            }

            public String getBannerImage() {
                return mBannerImage;
            }
        }

        /**
         * Wraps a single video link so that the demo video lists can be JSON arrays of objects.
         */
        public class VideoUrl {
            @SerializedName("video_url")
            private String mVideoUrl;

            public String getVideoUrl() {
                return mVideoUrl;
            }
        }
    }

    /**
     * Groups the migration state with the two update descriptors, optional and forced; any of the
     * three may be null if its key is missing.
     */
    public class AppMigration {
        @SerializedName("stateInfo")
        private StateInfo mStateInfo;

        @SerializedName("optionalUpdateState")
        private OptionalUpdateState mOptionalUpdateState;

        @SerializedName("forceUpdateState")
        private ForceUpdateState mForceUpdateState;


        public ForceUpdateState getForceUpdateState() {
            return mForceUpdateState;
        }

        public OptionalUpdateState getOptionalUpdateState() {
            return mOptionalUpdateState;
        }

        public StateInfo getStateInfo() {
            return mStateInfo;
        }
    }

    public class StateInfo {

        /**
         * A primitive int, so a missing migrationState key reads as 0 rather than null.
         */
        @SerializedName("migrationState")
        private int mMigrationState;

        public int getMigrationState() {
            return mMigrationState;
        }
    }

    public class OptionalUpdateState {
        @SerializedName("playStoreLink")
        private String mPlayStoreLink;

        @SerializedName("redirectApp")
        private String mRedirectApp;

        @SerializedName("setupPassword")
        private String mSetupPassword;

        @SerializedName("message")
        private String mMessage;

        /**
         * An int like the migration state, so it is 0 when the key is absent.
         */
        @SerializedName("popUpFrequency")
        private int mPopUpFrequency;

        public String getPlayStoreLink() {
            return mPlayStoreLink;
        }

        public String getRedirectApp() {
            return mRedirectApp;
        }

        public String getSetupPassword() {
            return mSetupPassword;
        }

        public String getMessage() {
            return mMessage;
        }

        public int getPopUpFrequency() {
            return mPopUpFrequency;
        }
    }

    /**
     * Carries the same four string keys as OptionalUpdateState but has no pop-up frequency.
     */
    public class ForceUpdateState {
        @SerializedName("playStoreLink")
        private String mPlayStoreLink;

        @SerializedName("redirectApp")
        private String mRedirectApp;

        @SerializedName("setupPassword")
        private String mSetupPassword;

        @SerializedName("message")
        private String mMessage;

        public String getMessage() {
            return mMessage;
        }

        public String getSetupPassword() {
            return mSetupPassword;
        }

        public String getRedirectApp() {
            return mRedirectApp;
        }

        public String getPlayStoreLink() {
            return mPlayStoreLink;
        }
    }
}
