/*
 * Loads a demo recap in two HTTP steps and caches the list that the second step depends on. The
 * first GET fetches a synopsis list, stores it when the response reports success, and sends a
 * DEMO_REQUEST local broadcast. The second GET builds its URL from the id of the first synopsis
 * and hands the parsed body to a caller's listener. getDemoRecapData chains the two steps when the
 * list is not loaded yet. Failed list fetches register a connectivity receiver that retries once
 * the network is active again.
 */
package com.zentetor.consumer.fx.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.common.OutsideServers;
import com.zentetor.consumer.fx.communication.GsonObjectRequest;
import com.zentetor.consumer.fx.communication.ServerConstants;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.bralelor.GetSynopsisListRequest;
import com.zentetor.consumer.fx.communication.responses.bralelor.CreateSynopsisResponseBody;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetSynopsisListBraleLorResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisDataBraleLorResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisDataResponse;
import com.zentetor.consumer.fx.listeners.BraleLorRequestListener;
import com.zentetor.consumer.fx.server.common.RequestsQueueManager;
import com.zentetor.consumer.fx.server.errorhandeling.ErrorHandler;
import com.zentetor.consumer.fx.utils.Logger;

public class RecapDemoManager {
    private static String LOG_TAG = "RecapDemoManager";

    private static final String mDemoRecapListUrl = "https://static.marketing-cdn.example/marketing/recaps/demoRecap.json";
    /**
     * Template for the data request; getRecapDemoUrl swaps the literal "{id}" for a synopsis id.
     */
    private static final String mDemoRecapDataUrl = "https://static.marketing-cdn.example/marketing/recaps/{id}.json";
    private static RecapDemoManager mInstance;
    /**
     * Non-null only after a list response that reported success; isInitialized and getRecapDemoUrl
     * depend on it.
     */
    private GetSynopsisListBraleLorResponse mSynopsisResponse;
    /**
     * Action of the local broadcast sent each time a synopsis list is stored.
     */
    public static final String DEMO_REQUEST = "demo_request";


    private RecapDemoManager() {
    }

    public synchronized static RecapDemoManager getInstance() {
        if (mInstance == null) {
            mInstance = new RecapDemoManager();
        }
        return mInstance;
    }

    public boolean isInitialized() {
        return mSynopsisResponse != null;
    }

    /**
     * Background refresh with no listener; the result is only visible through the broadcast and
     * the cached field.
     */
    public void refreshRecapDemo() {
        getDemoRecapList(null);
    }

    /**
     * The listener may be null. When it is given, exactly one of its callbacks runs per response,
     * except when the listener itself throws inside the try.
     */
    private void getDemoRecapList(final OnRequestCompletedListener listener) {
        GsonObjectRequest objectRequest = new GsonObjectRequest<GetSynopsisListRequest, GetSynopsisListBraleLorResponse>
                (Request.Method.GET,
                        OutsideServers.address("fx.demo.recap.list.url", mDemoRecapListUrl), null, GetSynopsisListRequest.class, GetSynopsisListBraleLorResponse.class,
                        new Response.Listener<GetSynopsisListBraleLorResponse>() {
                            @Override
                            public void onResponse(GetSynopsisListBraleLorResponse response) {
                                try {
                                    // Only a response that reports success replaces the cache; an
                                    // unsuccessful one keeps any earlier list.
                                    if (response.isSucceed()) {
                                        mSynopsisResponse = response;
                                        Logger.d(LOG_TAG, "Recap Demo refreshed.");
                                        Intent recapIntent = new Intent(DEMO_REQUEST);
                                        // The broadcast goes out before the listener, so receivers
                                        // and the chained data request both see the stored list.
                                        LocalBroadcastManager.getInstance(FlirFxApplication.getContext()).sendBroadcast(recapIntent);
                                        if (listener != null) {
                                            listener.onRequestCompleted();
                                        }
                                    } else {
                                        Logger.e(LOG_TAG, "Recap Demo response success = false, trying from cache");
                                        if (listener != null) {
                                            listener.onFailed("");
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.e(LOG_TAG, "failed processing Recap Demo response, trying from cache" +
                                            e.getMessage());
                                    if (listener != null) {
                                        // Errors while handling the response are passed to the
                                        // listener as a failure with an empty message, the same as
                                        // an unsuccessful response.
                                        listener.onFailed("");
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e(LOG_TAG, "failed getting Recap Demo, " + error.getMessage());
                        // Only transport errors register the connectivity retry; the caller's
                        // listener still fails right away, and the later retry runs without it.
                        registerNetworkReceiver();
                        if (listener != null) {
                            listener.onFailed("");
                        }
                    }
                });

        RequestsQueueManager.getInstance().getRequestQueue().add(objectRequest);
    }

    private void registerNetworkReceiver() {
        FlirFxApplication.getContext().registerReceiver(mBroadcastReceiver, new IntentFilter("com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.CONNECTIVITY_CHANGED"));
    }

    /**
     * Same one-shot pattern as in FlirMarketingManager: a missing extra counts as active, and the
     * receiver unregisters itself before retrying, so each registration leads to at most one
     * refresh.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isActive = intent.getBooleanExtra("com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.CONNECTIVITY_ACTIVE", true);
            if (isActive) {
                FlirFxApplication.getContext().unregisterReceiver(mBroadcastReceiver);
                refreshRecapDemo();
            }
        }
    };

    /**
     * Returns null until the list is loaded. Otherwise it uses the first entry: a first synopsis
     * with id "7" turns "{id}.json" into "7.json". This requires a non-empty synopsis list.
     */
    private String getRecapDemoUrl() {
        if (isInitialized()) {
            String url = OutsideServers.address("fx.demo.recap.data.url", mDemoRecapDataUrl).replace("{id}", mSynopsisResponse.getBody().getSynopsisList().get(0).getId());
            return url;
        }
        return null;
    }

    /**
     * The listener is required on this path: the failure branch calls it without a null check.
     */
    public void getDemoRecapData(final BraleLorRequestListener<SynopsisDataResponse> listener) {
        if (!isInitialized()) {
            getDemoRecapList(new OnRequestCompletedListener() {
                @Override
                public void onRequestCompleted() {
                    getRecapDemoFromServer(listener);

                }

                @Override
                public void onFailed(String errorMessage) {
                    // The failure reaches the listener as a VolleyError with no message.
                    listener.onRequestFailed(new VolleyError());
                }
            });
        } else {
            getRecapDemoFromServer(listener);
        }

    }

    /**
     * Expects isInitialized to be true, because getRecapDemoUrl returns null otherwise. Both entry
     * points only call it after a successful list load.
     */
    private void getRecapDemoFromServer(final BraleLorRequestListener<SynopsisDataResponse> listener) {
        GsonObjectRequest objectRequest = new GsonObjectRequest<CreateSynopsisResponseBody, SynopsisDataBraleLorResponse>
                (Request.Method.GET,
                        getRecapDemoUrl(), null, CreateSynopsisResponseBody.class, SynopsisDataBraleLorResponse.class,
                        new Response.Listener<SynopsisDataBraleLorResponse>() {
                            @Override
                            public void onResponse(SynopsisDataBraleLorResponse response) {
                                if (response.isSucceed()) {
                                    if (listener != null) {
                                        listener.onRequestSucceeded(response.getBody());
                                    }
                                } else {
                                    Logger.e(LOG_TAG, "Recap Demo data response success = false");
                                    if (listener != null) {
                                        // The server's error code is turned into display text by
                                        // ErrorHandler for the analysisDescribeBrief action.
                                        listener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ServerConstants.Actions.analysisDescribeBrief, response.getErrorCode())));
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e(LOG_TAG, "failed getting Recap Demo data, " + error.getMessage());
                        if (listener != null) {
                            listener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                        }
                    }
                });
        // Volley's DefaultRetryPolicy with a 30000 ms initial timeout, one retry and backoff 1.0.
        // The first attempt waits 30 s. On timeout the retry's limit grows by 30000 × 1.0, to
        // 60000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 1, 1.0f);
        objectRequest.setRetryPolicy(retryPolicy);

        RequestsQueueManager.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Same lazy pattern as getMarketingInfo: when nothing is cached, it starts a refresh and
     * returns null on this call.
     */
    public GetSynopsisListBraleLorResponse getRecapDemo() {
        if (mSynopsisResponse == null)
            refreshRecapDemo();
        return mSynopsisResponse;
    }
}
