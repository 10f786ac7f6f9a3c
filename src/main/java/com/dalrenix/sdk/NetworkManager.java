/*
 * Sends SDK data to the server as JSON over HTTP POST in two ways: a push-token update that runs
 * synchronously and returns an error object, and an event batch that runs on an AsyncTask and
 * reports through OnServerUpdateCompleteListener. Both ways build a request object, log its body,
 * wrap it in a UTF-8 entity and send it through post(). Both treat an empty reply as a network
 * failure, then parse the rest with Gson into PandaResponse. One shared instance is created by
 * initialize(), and every call reuses its Gson from PPEvent.createGson() and its Handler.
 */
package com.dalrenix.sdk;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers networking methods like posting event to server
 */
class NetworkManager {

    private static final String LOG_TAG = NetworkManager.class.getSimpleName();

    /**
     * Timeout in milliseconds, 30 * 1000 = 30 seconds, applied in post() both to connecting and to
     * waiting for reply data.
     */
    private static final int TIMEOUT = 30 * 1000;
    /**
     * Single shared instance; null until initialize() has run.
     */
    private static NetworkManager mInstance;

    /**
     * Codes put into locally built ErrorObj instances by setPushNotificationToken: 800 when the
     * body cannot be encoded, 801 on an empty reply, 802 on any other exception.
     */
    private static int ERROR_CODE_UNSUPPORTED_ENCODING = 800;
    private static int ERROR_CODE_NETWORK_ERROR = 801;
    private static int ERROR_CODE_GENERAL_EXCEPTION = 802;

    /**
     * Gson with the PPEvent serializer registered, so events inside a batch leave out unset
     * location, empty optional text and the row id when written.
     */
    private final Gson mGson;

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that runs
     * initialize(); updateEvents posts its work to that thread.
     */
    private final Handler mHandler;

    private NetworkManager() {
        mHandler = new Handler();
        mGson = PPEvent.createGson();
    }

    /**
     * Returns null until initialize() has been called.
     */
    public static NetworkManager getInstance() {
        return mInstance;
    }

    /**
     * Creates the shared instance on the first call and does nothing on later ones; because the
     * constructor creates a Handler, the calling thread must have a Looper, such as the main
     * thread.
     */
    public static void initialize() {
        if (mInstance == null) {
            synchronized (NetworkManager.class) {
                if (mInstance == null) {
                    mInstance = new NetworkManager();
                }
            }
        }
    }

    /**
     * Sends data to url and returns the response body, or an empty string on any failure, which
     * callers read as a network failure. BasicResponseHandler returns the body only for status
     * codes below 300 and throws HttpResponseException otherwise, so a 404 reply is logged with
     * its code and yields "". A 2xx reply with an empty body also yields "", and callers handle it
     * the same way.
     */
    private String post(String url, HttpEntity data) {
        final BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
        HttpClient client = new DefaultHttpClient(httpParams);
        HttpPost post = new HttpPost(url);
        post.setEntity(data);
        post.setHeader("Accept", "application/json");
        post.setHeader("Content-type", "application/json");
        try {
            return client.execute(post, new BasicResponseHandler());
        } catch (HttpResponseException e) {
            LogPP.internal(LOG_TAG, "Got response exception statusCode = " +
                    e.getStatusCode());
        } catch (IOException e) {
            LogPP.internal(LOG_TAG, "Got Unexpected exception " + e.getMessage());
        } catch(Exception e) {
            LogPP.internal(LOG_TAG, "Got general exception");
        }
        return "";
    }

    /**
     * Sends the push token for this device and user, blocking the calling thread while post()
     * runs. Returns the ErrorObj from the server reply when IsError is set, or a locally built one
     * coded 800, 801 or 802 for encoding, empty-reply and other failures; null otherwise.
     */
    public PandaResponse.ErrorObj setPushNotificationToken(String pushToken, String deviceId, String userID,
                                                           String apiKey, String cookie){
        PandaResponse.ErrorObj error = null;
        try {
            PPUpdateDeviceTokenRequest request = new PPUpdateDeviceTokenRequest(mGson, pushToken, deviceId, userID, apiKey, cookie);
            String data = request.getPostData();
            LogPP.internal(LOG_TAG, "Will set device token: " + pushToken + ", deviceID: " + deviceId +
                    ", userID: " + userID);
            try {
                // The body is pretty-printed with a two-space indent for the log only; a body that
                // does not parse as a JSON object is logged as it is. The same pattern is used for
                // every request and response below.
                LogPP.internal(LOG_TAG, "Request: " + new JSONObject(data).toString(2));
            } catch (JSONException e) {
                LogPP.internal(LOG_TAG, "Request: " + data);
            }

            StringEntity body;
            try {
                // An encoding failure returns at once with code 800, and no request is sent.
                body = new StringEntity(data, "UTF-8");
            } catch (UnsupportedCharsetException e) {
                LogPP.internal(LOG_TAG, "Got an unsupported encoding exception while attempting to update device token: " + e.getMessage());
                return new PandaResponse.ErrorObj("Got an unsupported encoding exception while attempting to update device token", e.getMessage(), ERROR_CODE_UNSUPPORTED_ENCODING);
            }

            String response = post(request.getUrl(), body);
            try {
                LogPP.internal(LOG_TAG, "Response: " + new JSONObject(response).toString(2));
            } catch (JSONException e) {
                LogPP.internal(LOG_TAG, "Response: " + response);
            }

            // post() returns "" for every transport or HTTP-status failure, so an empty reply maps
            // to code 801; this ErrorObj has an empty description and carries its text in the
            // message.
            if (TextUtils.isEmpty(response)) {
                LogPP.internal(LOG_TAG, "Network failure while attempting to set push token");
                return new PandaResponse.ErrorObj("", "Network failure while attempting to set push token", ERROR_CODE_NETWORK_ERROR);
            }

            try {
                // When IsError is true the server's own ErrorObj becomes the result; otherwise
                // error stays null.
                PandaResponse pandaResponse = mGson.fromJson(response, PandaResponse.class);
                if (pandaResponse.isError()) {
                    error = pandaResponse.getErrorObj();
                } else {
                    LogPP.internal(LOG_TAG, "Successfully updated device token.");
                }
            } catch (Exception e) {
                LogPP.internal(LOG_TAG, "Got unexpected error");
            }
        } catch (Exception e) {
            LogPP.internal(LOG_TAG, "General exception while attempting to set push token: " + e.getMessage());
            return new PandaResponse.ErrorObj("General exception while attempting to set push token", e.getMessage(), ERROR_CODE_GENERAL_EXCEPTION);
        }
        return error;
    }

    /**
     * Posts allEvents as one batch and returns before the request is sent. It calls onSucceeded
     * when the server accepts the whole batch and onNetworkFailed when the reply is empty or
     * cannot be parsed. It calls onLogicallyFailed when the body cannot be encoded, when the
     * server sets IsError, or when it lists any failed event. Callbacks run on the AsyncTask's
     * background thread, not on the caller's thread.
     */
    public void updateEvents(final Collection<PPEvent> allEvents,
                                                final OnServerUpdateCompleteListener
                                                        onUpdateComplete) {
        // The AsyncTask is created and executed from the handler's thread, because AsyncTask is
        // meant to be started from the main thread; only doInBackground runs in the background.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        PPEventsBatch batch = new PPEventsBatch(mGson, allEvents);
                        String data = batch.getPostData();
                        try {
                            LogPP.internal(LOG_TAG, "Will post " + allEvents.size() +
                                    " events");
                            LogPP.internal(LOG_TAG, "Request: " + new JSONObject
                                    (data).toString(2));
                        } catch (JSONException e) {
                            LogPP.internal(LOG_TAG, "Request: " + data);
                        }


                        StringEntity body;
                        try {
                            body = new StringEntity(data, "UTF-8");
                        } catch (UnsupportedCharsetException e) {
                            LogPP.internal(LOG_TAG, e.getMessage());
                            // No request is sent; the whole batch is reported as logically failed.
                            onUpdateComplete.onLogicallyFailed(allEvents);
                            return null;
                        }

                        String response = post(batch.getUrl(), body);
                        try {
                            LogPP.internal(LOG_TAG, "Response: " + new JSONObject
                                    (response).toString(2));
                        } catch (JSONException e) {
                            LogPP.internal(LOG_TAG, "Response: " + response);
                        }

                        if (TextUtils.isEmpty(response)) {
                            // An empty reply covers every post() failure; unlike the other
                            // outcomes, no events are passed to the listener.
                            onUpdateComplete.onNetworkFailed();
                            LogPP.e(LOG_TAG, "Received failure when posting " +
                                    "events bulk with " + allEvents.size() +
                                    " events, will retry sending in the next bulk.");
                            return null;
                        }

                        try {
                            PandaResponse pandaResponse = mGson.fromJson(response,
                                    PandaResponse.class);
                            // IsError marks the whole request as rejected, so the full batch goes
                            // to onLogicallyFailed without Result being read.
                            if (pandaResponse.isError()) {
                                onUpdateComplete.onLogicallyFailed(allEvents);
                                return null;
                            }

                            PandaResponse.Result result = pandaResponse.getResult();
                            // A missing Result, or a missing or empty failure list, counts as
                            // success.
                            if (result != null) {
                                ArrayList<PandaResponse.Result.FailedEvent> failedEvents =
                                        result.getFailedEvents();
                                if (failedEvents != null && failedEvents.size() != 0) {
                                    LogPP.e(LOG_TAG, "Received server errors when posting " +
                                            "events bulk ");
                                    // Each failed entry with a non-empty ID is matched by linear
                                    // search against the batch, and the first matching event is
                                    // logged with the server's reason; IDs that match no event are
                                    // skipped without a log line. For 2 failed entries in a batch
                                    // of 50, this is at most 100 comparisons.
                                    for (PandaResponse.Result.FailedEvent event : failedEvents) {
                                        String eventID = event.getEventID();
                                        if (!TextUtils.isEmpty(eventID)) {
                                            for (PPEvent ps : allEvents) {
                                                if (eventID.equals(ps.getEventId())) {
                                                    LogPP.e(LOG_TAG,
                                                            "Error for event : " + ps.toString() + ". reason: " +
                                                                    event.getReason());
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                    // Even one failed entry sends the whole batch, including
                                    // events the server accepted, to onLogicallyFailed.
                                    onUpdateComplete.onLogicallyFailed(allEvents);
                                    return null;
                                }
                            }

                            LogPP.d(LOG_TAG, "Successfully sent events bulk with " +
                                    allEvents.size() + " events");
                            onUpdateComplete.onSucceeded(allEvents);
                        } catch (Exception e) {
                            LogPP.internal(LOG_TAG, "Got exeption " + e.getMessage());
                            // The batch is kept and sent again, as after a network failure.
                            onUpdateComplete.onNetworkFailed();
                        }
                        return null;
                    }
                }.execute();
            }
        });

    }

    /**
     * Server reply read by Gson from the keys IsError, ErrorObj and Result; a missing key leaves
     * its field at false or null, so a reply without IsError reads as success.
     */
    static class PandaResponse {

        @SerializedName("IsError")
        private boolean mIsError;

        @SerializedName("ErrorObj")
        private ErrorObj mErrorObj;

        @SerializedName("Result")
        private Result mResult;

        public boolean isError() {
            return mIsError;
        }

        public ErrorObj getErrorObj(){
            return mErrorObj;
        }

        public Result getResult() {
            return mResult;
        }

        static class Result {

            /**
             * Entries the server rejected, each with the eventID sent in the request and a reason;
             * null when the key is absent.
             */
            @SerializedName("faliureEvents")
            private ArrayList<FailedEvent> mFailedEvents;

            public ArrayList<Result.FailedEvent> getFailedEvents() {
                return mFailedEvents;
            }

            static class FailedEvent {

                @SerializedName("eventID")
                private String mEventID;

                @SerializedName("reason")
                private String mReason;

                public String getEventID() {
                    return mEventID;
                }

                public String getReason() {
                    return mReason;
                }

            }
        }

        /**
         * Error details, either parsed from the server reply or built locally by
         * setPushNotificationToken; a local one leaves useOriginalErrorMessage false.
         */
        static class ErrorObj {

            @SerializedName("errorCode")
            private int mErrorCode;

            @SerializedName("useOriginalErrorMessage")
            private boolean useOriginalErrorMessage;

            @SerializedName("errorMessage")
            private String mErrorMessage;

            @SerializedName("errorDesc")
            private String mErrorDescription;

            /**
             * Arguments run description, then message, then code, the reverse of the field order
             * above; locally built errors use codes 800 to 802.
             */
            public ErrorObj(String mErrorDescription, String mErrorMessage, int mErrorCode){
                this.mErrorDescription = mErrorDescription;
                this.mErrorMessage = mErrorMessage;
                this.mErrorCode = mErrorCode;
            }
            public int getErrorCode(){
                return mErrorCode;
            }

            public String getErrorMessage(){
                return mErrorMessage;
            }

            public String getErrorDescription(){
                return mErrorDescription;
            }
        }
    }
}
