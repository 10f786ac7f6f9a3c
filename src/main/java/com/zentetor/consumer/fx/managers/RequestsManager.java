/*
 * Sends the app's network requests to the account server, the cloud server, a sign-up and password
 * service, the camera's local HTTP address and the firmware and vendor hosts, and turns each reply
 * into a success or failure callback. Every public method builds one request, adds it to the
 * shared request queue and returns at once; the result arrives later through a Volley listener.
 * Most server replies go through the same two checks: a delivered reply whose success flag is
 * false is failed with a message looked up from its error code, and a transport error is failed
 * with a message built from that error. Login state moves through the secure preferences and the
 * login manager: credentials are stored first, the account lookup reads the username back, and its
 * success saves the account id that device calls then use.
 */
package com.zentetor.consumer.fx.managers;

import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.myvolley.extras.GsonRequest;
import com.android.myvolley.toolbox.ConnectionCheckRequest;
import com.android.volley.toolbox.StringRequest;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.common.OutsideServers;
import com.zentetor.consumer.fx.common.Params;
import com.zentetor.consumer.fx.communication.FlirGsonObjectRequest;
import com.zentetor.consumer.fx.communication.ServerConstants;
import com.zentetor.consumer.fx.communication.listeners.OnFirmwareDetailsListener;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.bralelor.AccountAddDeviceRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.AccountCreateRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.AssociateMobileForPnsRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.CreateSynopsisRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.DeviceIsOwnedRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.GetSynopsisListRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.GetTimeLineRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.ServicePlanRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.ServicePlanStatusUpdateRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.StreamVodRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.UserAddDeviceRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.UserDescribeAccountsRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.UserListAssetsRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.UserRemoveDeviceRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.UserUpdateNotificationStatusForDeviceRequest;
import com.zentetor.consumer.fx.communication.responses.FirmwareDetailsResponse;
import com.zentetor.consumer.fx.communication.responses.FirmwareVersionsResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.AccountCreateResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.CreateSynopsisBraleLorResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.CreateSynopsisResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.CreateSynopsisResponseBody;
import com.zentetor.consumer.fx.communication.responses.bralelor.DeviceIsOwnedResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetSynopsisListBraleLorResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetSynopsisListResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetTimeLineResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.BraleLorResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.ServicePlanResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.StorageDeleteResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.StorageDownloadResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.StreamVodResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisDataBraleLorResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisDataResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisStatusBraleLorResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisStatusResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.UserDescribeAccountsResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.UserListAssetsResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.VendorsResponse;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.FinderResponse;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.pandaEvents.PandaHelper;
import com.zentetor.consumer.fx.server.common.RequestsQueueManager;
import com.zentetor.consumer.fx.server.errorhandeling.ErrorHandler;
import com.zentetor.consumer.fx.server.responses.BaseResponse;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.SecurePreferences;
import com.zentetor.consumer.fx.utils.VendorsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Held as a single instance, so its one instance field, the account-lookup failure counter, is
 * shared by every caller. The class-level synopsis test counters are shared in the same way.
 */
public class RequestsManager {
    /**
     * Tag passed to the logger for the finder and push-registration messages.
     */
    private static final String LOG_TAG = "RequestsManager";
    /**
     * Created lazily by getInstance and never replaced, so every caller gets the same object and
     * the same failure counter.
     */
    private static RequestsManager msInstance;
    /**
     * Number of failed account-lookup attempts in a row after which getUserAccounts gives up and
     * reports the server as unreachable.
     */
    private static final int MAX_FAILURES = 3;
    /**
     * Counts transport errors from getUserAccounts since the last delivered reply or the last
     * give-up. It drops back to 0 on any delivered reply, whether that reply reports success or
     * failure, and again when it reaches MAX_FAILURES.
     */
    private int mGetUserAccountsRequestFailureCount = 0;

    /**
     * The method is synchronized, so two threads calling it at the same moment cannot each create
     * their own instance.
     */
    public static synchronized RequestsManager getInstance() {
        if (msInstance == null) {
            msInstance = new RequestsManager();
        }
        return msInstance;
    }

    /**
     * Signs up a new user by putting all five form values into the query string of a POST.
     * Credentials are stored only after the service answers with an ok status. The reply is parsed
     * by hand as JSON, not mapped to a class. Each outcome reaches the listener exactly once, as
     * success or failure, including malformed replies, which the catch block turns into failures.
     */
    public void createNewUserStringRequest(final String url_mail, String firstname, String lastname, final String password, final RequestListener requestListener) {
        // Each value goes through encodeQueryValue, so characters such as '&' or '=' in a password
        // cannot split or break the query. Example: a password of "a&b" is sent as "a%26b". The
        // fifth argument is the constant C.
        final String request = ServerConstants.ThinkWrapUrls.CREATE_NEW_USER + "arg1=" + encodeQueryValue(url_mail)
                + "&arg2=" + encodeQueryValue(firstname) + "&arg3=" + encodeQueryValue(lastname)
                + "&arg4=" + encodeQueryValue(password) + "&arg5=C";

        // Request a string response from the provided URL (1 = POST).
        StringRequest stringRequest = new StringRequest(1, request,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // A body that is not valid JSON throws here and lands in the catch
                            // block below as a failure.
                            JSONObject responseObject = new JSONObject(response);
                            // getString throws if the key is absent, so a reply without a status
                            // field is also reported through the catch block.
                            String status = responseObject.getString("status");
                            // The check ignores case, so "OK" and "ok" both count as success.
                            if (status.equalsIgnoreCase("ok")) {
                                // The profile id is read before the credentials are saved. If it
                                // is missing, the exception skips the saving and the callback
                                // below, and the user is failed instead.
                                LoginManager.getInstance().setCurrentProfileID(responseObject.getString("profileId"));
                                // Saved only here, on confirmed success, so a failed sign-up
                                // leaves the stored credentials as they were.
                                SecurePreferences.getInstance().setString("username", url_mail);
                                SecurePreferences.getInstance().setString("password", password);
                                // The reply carries no data the caller needs, so an empty response
                                // object stands in for the success result.
                                requestListener.onRequestSucceeded(new BaseResponse());
                            } else if (responseObject.has("errorCode")) {
                                // A known error code is turned into display text using the error
                                // source for this sign-up service.
                                requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.ThinkWrap, responseObject.getString("errorCode"))));
                            } else {
                                // A reply that is not ok and has no error code gets the generic
                                // sign-up failure text from the app resources.
                                requestListener.onRequestFailed(new VolleyError(FlirFxApplication.getContext().getString(R.string.invalid_sign_up)));
                            }
                        } catch (Exception e) {
                            // Covers bad JSON, missing keys and any exception thrown by the
                            // listener's own success callback. In that last case the listener can
                            // hear both success and failure.
                            requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(e)));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error, such as a timeout or an HTTP error status, is replaced by a
                // display message derived from it.
                requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
            }
        });

        // Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Checks a login by storing the given credentials and then running the account lookup, which
     * reads the username from the stored values. The caller receives the lookup's result
     * unchanged.
     */
    public void validateUserCredentialsStringRequest(final String url_mail, String password, final RequestListener listener) {
        // The stored credentials sign the request; any failure forgets them again.
        SecurePreferences.getInstance().setString("username", url_mail);
        // These writes must come before getUserAccounts, because that method builds its request
        // from the stored username rather than from the parameter.
        SecurePreferences.getInstance().setString("password", password);
        // Because getUserAccounts retries transport errors on its own, this wrapper sees at most
        // one success or one failure per check.
        getUserAccounts(new RequestListener<UserDescribeAccountsResponse>() {
            @Override
            public void onRequestSucceeded(UserDescribeAccountsResponse response) {
                // On success the lookup has already marked the user logged in and saved the
                // account id, so nothing more is needed here.
                listener.onRequestSucceeded(response);
            }

            @Override
            public void onRequestFailed(VolleyError error) {
                // Clears the credentials saved above, so that a rejected or unreachable login does
                // not remain stored.
                LoginManager.getInstance().forgetUser();
                listener.onRequestFailed(error);
            }
        });
    }

    /**
     * Asks the sign-up service to reset the password for an email address, using a POST with the
     * address in the query string. The reply is parsed by hand as JSON.
     */
    public void resetPassword(String email, final RequestListener requestListener) {
        // The address is encoded first, so a '+' in it is sent as %2B rather than being read as a
        // space.
        final String request = ServerConstants.ThinkWrapUrls.RESET_PASSWORD + "arg1=" + encodeQueryValue(email);

        // Request a string response from the provided URL (1 = POST).
        StringRequest stringRequest = new StringRequest(1, request,
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // A body that is not valid JSON throws here and is reported through the catch
                    // block.
                    JSONObject responseObject = new JSONObject(response);
                    String status = responseObject.getString("status");
                    // For this service a status of "y", in any case, means success, unlike the
                    // "ok" checked at sign-up.
                    if (status.equalsIgnoreCase("y")) {
                        // Success carries no data, so an empty response object is passed.
                        requestListener.onRequestSucceeded(new BaseResponse());
                    } else {
                        // If the reply has neither a "y" status nor an errorCode, getString throws
                        // and the catch block reports a generic failure instead.
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.ThinkWrap, responseObject.getString("errorCode"))));
                    }
                } catch (Exception e) {
                    // The exception is turned into a display message, so malformed replies never
                    // escape to the queue's delivery thread.
                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(e)));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors are turned into display messages the same way as in the sign-up
                // request.
                requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
            }
        }) {};

        // Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Fetches the Finder object from the camera's own HTTP address and maps it to FinderResponse
     * through Gson. The endpoint path is fixed, and only the camera address comes from Params.
     */
    public void getFinderObject(final RequestListener<FinderResponse> requestListener) {

        // The third argument is passed as null. Whether this is a GET or another method is decided
        // inside the request class, which is not shown here.
        GsonRequest<FinderResponse> gsonRequest = new GsonRequest<>(Params.CAMERA_HTTP_IP_ADDRESS + "/API/1.0/Finder", FinderResponse.class, null,
                new Response.Listener<FinderResponse>() {
                    @Override
                    public void onResponse(FinderResponse response) {
                        // The try only guards the listener's own callback, because parsing has
                        // already finished by the time this listener runs.
                        try {
                            // The parsed object is passed straight through. Unlike the server
                            // calls, there is no success flag to check here.
                            requestListener.onRequestSucceeded(response);
                        } catch (Exception e) {
                            // Logs the raw exception message before reporting the failure.
                            Logger.e(LOG_TAG, "Finder request failed, " + e.getMessage());
                            // The failure carries the exception's own message, with no
                            // display-text mapping. That message can be null.
                            requestListener.onRequestFailed(new VolleyError(e.getMessage()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the raw error before mapping it to a display message.
                Logger.e(LOG_TAG, "Finder request failed, " + error.getMessage());
                requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
            }
        });

        // Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Links a device registration id to the user whose username is stored in the secure
     * preferences. That username must have been saved by a login or sign-up first. The request
     * goes to the account server with the userAddDevice action.
     */
    public void userAddDevice(String registrationId, final RequestListener<BraleLorResponse> requestListener) {
        // Read at call time, so a later change of the stored user affects only requests built
        // after that change.
        String username = SecurePreferences.getInstance().getString("username");

        // The username is read from storage rather than taken as a parameter, so this call always
        // acts for the stored user.
        UserAddDeviceRequest userAddDeviceRequest = new UserAddDeviceRequest(registrationId, username);
        // Body and reply types are both given as classes, so the wrapper can serialize the request
        // and parse the reply with Gson.
        FlirGsonObjectRequest<UserAddDeviceRequest, BraleLorResponse> userAddDeviceFlirGsonObjectRequest =
                new FlirGsonObjectRequest<>(ServerConstants.ACCOUNT_OSN_SERVER_URL, ServerConstants.Actions.userAddDevice, userAddDeviceRequest,
                        UserAddDeviceRequest.class, BraleLorResponse.class,
                        new Response.Listener<BraleLorResponse>() {
                            @Override
                            public void onResponse(BraleLorResponse response) {
                                // A delivered reply can still report failure. This flag, not the
                                // HTTP status, decides which callback runs.
                                if (response.isSucceed()) {
                                    // The whole reply object is handed on. Callers read any fields
                                    // they need from it.
                                    requestListener.onRequestSucceeded(response);
                                } else {
                                    // The server's error code becomes display text using the error
                                    // source for the account and cloud servers.
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures, such as no network or a timeout, are mapped to
                        // display text.
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(userAddDeviceFlirGsonObjectRequest);
    }

    /**
     * Adds a device to the account whose id the login manager holds. That id is set only by a
     * successful getUserAccounts or createAccountAtBraleLor, so one of those must have run first.
     */
    public void accountAddDevice(String registrationId, final RequestListener<BraleLorResponse> requestListener) {
        // The account id is read when the request is built, not when it is sent.
        AccountAddDeviceRequest accountAddDeviceRequest = new AccountAddDeviceRequest(registrationId, LoginManager.getInstance().getAccountId());
        // Success and failure are handled exactly as in userAddDevice.
        FlirGsonObjectRequest<AccountAddDeviceRequest, BraleLorResponse> accountAddDeviceFlirGsonObjectRequest =
                new FlirGsonObjectRequest<>(ServerConstants.ACCOUNT_OSN_SERVER_URL, ServerConstants.Actions.accountAddDevice, accountAddDeviceRequest,
                        AccountAddDeviceRequest.class, BraleLorResponse.class,
                        new Response.Listener<BraleLorResponse>() {
                            @Override
                            public void onResponse(BraleLorResponse response) {
                                // A reply that reports failure is turned into an error message
                                // from its code.
                                if (response.isSucceed()) {
                                    requestListener.onRequestSucceeded(response);
                                } else {
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(accountAddDeviceFlirGsonObjectRequest);
    }

    /**
     * Removes a device registration from the stored user. It uses the userRemoveDevice action, and
     * otherwise mirrors userAddDevice.
     */
    public void userRemoveDevice(String registrationId, final RequestListener<BraleLorResponse> requestListener) {
        // Like userAddDevice, it acts for whatever username is currently stored.
        String username = SecurePreferences.getInstance().getString("username");

        // The request body pairs the registration id with the stored username.
        UserRemoveDeviceRequest userRemoveDeviceRequest = new UserRemoveDeviceRequest(registrationId, username);
        // Replies go through the same success-flag check as the other account-server calls.
        FlirGsonObjectRequest<UserRemoveDeviceRequest, BraleLorResponse> userRemoveDeviceFlirGsonObjectRequest =
                new FlirGsonObjectRequest<>(ServerConstants.ACCOUNT_OSN_SERVER_URL, ServerConstants.Actions.userRemoveDevice, userRemoveDeviceRequest,
                        UserRemoveDeviceRequest.class, BraleLorResponse.class,
                        new Response.Listener<BraleLorResponse>() {
                            @Override
                            public void onResponse(BraleLorResponse response) {
                                // A reply that reports failure is mapped by error code.
                                if (response.isSucceed()) {
                                    requestListener.onRequestSucceeded(response);
                                } else {
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(userRemoveDeviceFlirGsonObjectRequest);
    }

    /**
     * Asks the account server to describe one service plan by id, and passes the whole plan reply
     * to the listener on success.
     */
    public void getServicePlan(String planId, final RequestListener<ServicePlanResponse> requestListener) {
        // The plan id is the only field the request is built from.
        ServicePlanRequest servicePlanRequest = new ServicePlanRequest(planId);
        // The reply is parsed as ServicePlanResponse, so success hands on the plan details and not
        // just a status.
        FlirGsonObjectRequest<ServicePlanRequest, ServicePlanResponse> servicePlanFlirGsonObjectRequest =
                new FlirGsonObjectRequest<>(ServerConstants.ACCOUNT_OSN_SERVER_URL, ServerConstants.Actions.servicePlanDescribe, servicePlanRequest,
                        ServicePlanRequest.class, ServicePlanResponse.class,
                        new Response.Listener<ServicePlanResponse>() {
                            @Override
                            public void onResponse(ServicePlanResponse response) {
                                if (response.isSucceed()) {
                                    requestListener.onRequestSucceeded(response);
                                } else {
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(servicePlanFlirGsonObjectRequest);
    }

    /**
     * Sends a caller-built status update for a service plan. It reports through
     * OnRequestCompletedListener, so the caller gets a plain completion or a message string rather
     * than a response object or VolleyError.
     */
    public void updateServicePlanStatus(ServicePlanStatusUpdateRequest request, final OnRequestCompletedListener requestListener) {
        // The reply is only checked for its success flag. No data from it is passed on.
        FlirGsonObjectRequest<ServicePlanStatusUpdateRequest, BraleLorResponse> servicePlanFlirGsonObjectRequest =
                new FlirGsonObjectRequest<>(ServerConstants.ACCOUNT_OSN_SERVER_URL, ServerConstants.Actions.servicePlanStatusUpdate, request,
                        ServicePlanStatusUpdateRequest.class, BraleLorResponse.class,
                        new Response.Listener<BraleLorResponse>() {
                            @Override
                            public void onResponse(BraleLorResponse response) {
                                // Success has no payload in this listener type, so only completion
                                // is signalled.
                                if (response.isSucceed()) {
                                    requestListener.onRequestCompleted();
                                } else {
                                    // Failure is reported as the display string itself, not
                                    // wrapped in a VolleyError.
                                    requestListener.onFailed(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode()));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors are also reported as a plain message.
                        requestListener.onFailed(ErrorHandler.getErrorMessageToDisplay(error));
                    }
                });

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(servicePlanFlirGsonObjectRequest);
    }

    /**
     * Lists the assets of the stored user. It has a longer timeout because the reply can take a
     * while to arrive.
     */
    public void getUserListAssets(final RequestListener<UserListAssetsResponse> requestListener) {
        // Depends on a username stored by an earlier login or sign-up.
        String username = SecurePreferences.getInstance().getString("username");
        // The request body holds only the username.
        UserListAssetsRequest userListAssetsRequest = new UserListAssetsRequest(username);
        // Replies are handled like the other account-server calls.
        FlirGsonObjectRequest<UserListAssetsRequest, UserListAssetsResponse> userListAssetsResponseFlirGsonObjectRequest =
                new FlirGsonObjectRequest<>(ServerConstants.ACCOUNT_OSN_SERVER_URL, ServerConstants.Actions.userListAssets, userListAssetsRequest,
                        UserListAssetsRequest.class, UserListAssetsResponse.class,
                        new Response.Listener<UserListAssetsResponse>() {
                            @Override
                            public void onResponse(UserListAssetsResponse response) {
                                // Success hands on the full assets reply, and failure is mapped by
                                // error code.
                                if (response.isSucceed()) {
                                    requestListener.onRequestSucceeded(response);
                                } else {
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });
        // Volley's DefaultRetryPolicy takes an initial timeout of 30000 ms, 1 retry and a backoff
        // multiplier of 1.0. Each attempt therefore waits up to 30 s, and one timed-out attempt is
        // retried once, so the caller may wait about 60 s before the error listener runs.
        userListAssetsResponseFlirGsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(userListAssetsResponseFlirGsonObjectRequest);
    }

    /**
     * Looks up the stored user's account, which is the step that finishes a login. On success it
     * marks the user logged in and saves the account id. A transport error makes it call itself
     * again with the same listener, until MAX_FAILURES errors in a row have happened.
     */
    public void getUserAccounts(final RequestListener<UserDescribeAccountsResponse> requestListener) {
        // The username comes from storage, so callers such as validateUserCredentialsStringRequest
        // must save it before calling.
        String username = SecurePreferences.getInstance().getString("username");
        // Each retry builds a fresh request from the username stored at that moment.
        UserDescribeAccountsRequest userDescribeAccountsRequest = new UserDescribeAccountsRequest(username);
        // Replies go to the account server listener below, and transport errors go to the retry
        // logic.
        FlirGsonObjectRequest<UserDescribeAccountsRequest, UserDescribeAccountsResponse> userDescribeAccountsResponseFlirGsonObjectRequest =
                new FlirGsonObjectRequest<>(ServerConstants.ACCOUNT_OSN_SERVER_URL, ServerConstants.Actions.userDescribeAccounts, userDescribeAccountsRequest,
                        UserDescribeAccountsRequest.class, UserDescribeAccountsResponse.class,
                        new Response.Listener<UserDescribeAccountsResponse>() {
                            @Override
                            public void onResponse(UserDescribeAccountsResponse response) {
                                // Any delivered reply, even a failed one, proves the server is
                                // reachable, so the run of errors is reset.
                                mGetUserAccountsRequestFailureCount = 0;
                                // The login manager is fetched once and used in both branches
                                // below.
                                LoginManager loginManager = LoginManager.getInstance();
                                // The success flag, not the HTTP status, decides whether the user
                                // is logged in.
                                if (response.isSucceed()) {

                                    // The logged-in flag and the account id are both set before
                                    // the listener runs, so the listener can already use them.
                                    loginManager.setIsLoggedIn(true);
                                    // This id is what accountAddDevice later sends.
                                    loginManager.setAccountId(response.getAccountId());
                                    requestListener.onRequestSucceeded(response);
                                } else {
                                    // The error message is built first, because it is both checked
                                    // by the login manager and sent to the listener.
                                    String errorMessage = ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode());
                                    // The login manager decides from the message text whether to
                                    // log out. This method does not check the code itself.
                                    loginManager.logoutIfAccountDecommissioned(errorMessage);
                                    // The same message reaches the caller, whether or not a logout
                                    // happened.
                                    requestListener.onRequestFailed(new VolleyError(errorMessage));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Retry until MAX_FAILURES consecutive network errors
                        if (++mGetUserAccountsRequestFailureCount == MAX_FAILURES) {
                            // Reset before reporting, so the next lookup starts with a fresh
                            // count. Trace with MAX_FAILURES of 3: the first error makes the count
                            // 1 and retries, the second makes it 2 and retries, and the third
                            // makes it 3, which resets it to 0 and fails.
                            mGetUserAccountsRequestFailureCount = 0;
                            // After repeated errors the caller gets a fixed "could not reach
                            // server" text, not the last error's own message.
                            requestListener.onRequestFailed(new VolleyError(FlirFxApplication.getContext().getString(R.string.could_not_reach_server)));
                        } else {
                            // Retries with the same listener, so the caller still gets exactly one
                            // final callback. Each of these attempts can also have been retried
                            // inside Volley by its default retry policy.
                            getUserAccounts(requestListener);
                        }
                    }
                });

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(userDescribeAccountsResponseFlirGsonObjectRequest);
    }

    /**
     * Fetches the release notes for one firmware key and stores them in FirmwareDetailsManager
     * under that key. The listener is optional. On both success and error it is told that the
     * fetch is done, and it then reads the stored result rather than receiving it.
     */
    public void getFirmwareDetails(final String firmwareKey, final OnFirmwareDetailsListener onFirmwareDetailsListener) {
        // The URL is built as the firmware base URL followed by the key and ".json".
        GsonRequest<FirmwareDetailsResponse> getFirmwareDetailsRequest =
                new GsonRequest<>(getFirmwareDetailsUrl(firmwareKey), FirmwareDetailsResponse.class, null,
                        new Response.Listener<FirmwareDetailsResponse>() {
                            @Override
                            public void onResponse(FirmwareDetailsResponse response) {
                                // Only the release notes are kept from the reply.
                                FirmwareDetailsManager.getInstance().setFirmwareDetails(firmwareKey, response.getReleaseNotes());
                                // A null listener is allowed, in which case the result is only
                                // stored.
                                if (onFirmwareDetailsListener != null) {
                                    onFirmwareDetailsListener.firmwareDetailsFinished();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logged at debug level, since missing notes are recorded as null rather
                        // than reported as an error.
                        Logger.d(LOG_TAG, "cannot get firmware details: " + error.getMessage());
                        // Storing null marks the key as fetched with no notes, so readers see a
                        // finished result instead of nothing.
                        FirmwareDetailsManager.getInstance().setFirmwareDetails(firmwareKey, null);
                        if (onFirmwareDetailsListener != null) {
                            onFirmwareDetailsListener.firmwareDetailsFinished();
                        }
                    }
                });
        // Added to the same shared queue as every other request.
        RequestsQueueManager.getInstance().getRequestQueue().add(getFirmwareDetailsRequest);
    }

    /**
     * Downloads versions.json from the firmware base URL and stores the parsed list in
     * FirmwareDetailsManager. The listener is optional.
     */
    public void getFirmwareVersions(final OnRequestCompletedListener onRequestCompletedListener) {
        // The URL is the firmware base URL with "versions.json" appended directly, with no
        // separator added.
        GsonRequest<FirmwareVersionsResponse> getFirmwareVersionsRequest =
                new GsonRequest<>(ConfigurationManager.getInstance().getFirmwareBaseURL() + "versions.json", FirmwareVersionsResponse.class, null,
                        new Response.Listener<FirmwareVersionsResponse>() {
                            @Override
                            public void onResponse(FirmwareVersionsResponse response) {
                                // The whole parsed reply is stored before the listener is told.
                                FirmwareDetailsManager.getInstance().setFirmwareVersions(response);
                                if (onRequestCompletedListener != null) {
                                    onRequestCompletedListener.onRequestCompleted();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (onRequestCompletedListener != null) {
                            // On error nothing is stored, so any list saved earlier is kept, and
                            // the caller only gets the message.
                            onRequestCompletedListener.onFailed(ErrorHandler.getErrorMessageToDisplay(error));
                        }
                    }
                });
        RequestsQueueManager.getInstance().getRequestQueue().add(getFirmwareVersionsRequest);
    }

    /**
     * Form-encodes a query value as UTF-8 for the hand-built sign-up and reset URLs. URLEncoder
     * turns spaces into '+' and reserved characters into %XX escapes; for example "a b@c" becomes
     * "a+b%40c".
     */
    private static String encodeQueryValue(String value) {
        // A null value is returned as null. String concatenation then writes it into the URL as
        // the text "null".
        if (value == null) {
            // No exception is thrown for null input.
            return null;
        }
        try {
            // The standard library requires every Java platform to support UTF-8, so the catch
            // below is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The checked exception is rewrapped as an unchecked one, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the details URL for one firmware key. For example, the key "v2" gives the base URL
     * followed by "v2.json". The key is not encoded.
     */
    private String getFirmwareDetailsUrl(String firmwareKey) {
        // The base URL comes from ConfigurationManager on every call, not from a cached copy.
        return ConfigurationManager.getInstance().getFirmwareBaseURL() + firmwareKey + ".json";
    }

    /**
     * Creates an account on the account server for an email address. It stores the credentials
     * first and, like validateUserCredentialsStringRequest, forgets them on any failure. Success
     * marks the user logged in and saves the new account id.
     */
    private void createAccountAtBraleLor(final OnRequestCompletedListener onRequestCompletedListener, String email, String password) {
        // Saved before the request, so the stored username is already in place when the request is
        // made.
        SecurePreferences.getInstance().setString("username", email);
        // The password is stored, but the request body below carries only the email.
        SecurePreferences.getInstance().setString("password", password);

        // The account is keyed by the email alone.
        AccountCreateRequest accountCreateRequest = new AccountCreateRequest(email);
        // Replies are parsed as AccountCreateResponse so that the new account id can be read.
        FlirGsonObjectRequest<AccountCreateRequest, AccountCreateResponse> accountCreate = new FlirGsonObjectRequest<>(
                ServerConstants.ACCOUNT_OSN_SERVER_URL, ServerConstants.Actions.accountCreate,
                accountCreateRequest, AccountCreateRequest.class, AccountCreateResponse.class,
                new Response.Listener<AccountCreateResponse>() {
                    @Override
                    public void onResponse(AccountCreateResponse response) {
                        // The success flag decides whether the stored credentials are kept or
                        // cleared.
                        if (response.isSucceed()) {
                            // The account id is set before the logged-in flag and before the
                            // listener runs, as in getUserAccounts.
                            LoginManager.getInstance().setAccountId(response.getAccountId());
                            // After this the user counts as logged in without a separate account
                            // lookup.
                            LoginManager.getInstance().setIsLoggedIn(true);
                            onRequestCompletedListener.onRequestCompleted();
                        } else {
                            // Clears the credentials saved at the start, so a rejected account
                            // does not leave a half-finished login.
                            LoginManager.getInstance().forgetUser();
                            onRequestCompletedListener.onFailed(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error also clears them, so the caller can simply try again.
                LoginManager.getInstance().forgetUser();
                onRequestCompletedListener.onFailed(ErrorHandler.getErrorMessageToDisplay(error));
            }
        });

        // Once queued, the outcome reaches only the completion listener.
        RequestsQueueManager.getInstance().getRequestQueue().add(accountCreate);
    }

    /**
     * Registers a push registration id and device id for the stored user. It takes no listener:
     * the outcome is only logged and sent as an analytics event.
     */
    public void associateMobileForPns(String pushRegistrationId, String deviceId) {
        // Uses whatever username is stored when this is called.
        String username = SecurePreferences.getInstance().getString("username");
        // The constructor takes the device id first and the push id second, which is the reverse
        // of this method's parameters.
        AssociateMobileForPnsRequest associateMobileForPnsRequest = new AssociateMobileForPnsRequest(deviceId, pushRegistrationId, username);
        // Uses the account server and the push association action.
        FlirGsonObjectRequest<AssociateMobileForPnsRequest, BraleLorResponse> associateMobileForPnsFlirGsonObjectRequest =
                new FlirGsonObjectRequest<>(ServerConstants.ACCOUNT_OSN_SERVER_URL,
                        ServerConstants.Actions.userAssociateMobileForPNS,
                        associateMobileForPnsRequest,
                        AssociateMobileForPnsRequest.class, BraleLorResponse.class,
                        new Response.Listener<BraleLorResponse>() {
                            @Override
                            public void onResponse(BraleLorResponse response) {
                                // A delivered reply is split into success and failure by its flag,
                                // each with its own analytics label.
                                if (response.isSucceed()) {
                                    // Fires the "Registered For Push" event in the "General
                                    // AppEvent" category.
                                    GoogleAnalyticsTracker.sendEvent("General AppEvent", "Registered For Push");
                                    Logger.i(LOG_TAG, "successfully registered to GCM");
                                } else {
                                    GoogleAnalyticsTracker.sendEvent("General AppEvent", "Registered For Push Failed");
                                    Logger.e(LOG_TAG, "failed registering to GCM: " + response.getErrorCode());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error sends the same failure event as a rejected reply, so
                        // analytics cannot tell the two apart.
                        GoogleAnalyticsTracker.sendEvent("General AppEvent", "Registered For Push Failed");
                        Logger.e(LOG_TAG, "failed registering to GCM, " + error.getMessage());
                    }
                });

        // Nothing waits on this request, and no callback reaches the caller.
        RequestsQueueManager.getInstance().getRequestQueue().add(associateMobileForPnsFlirGsonObjectRequest);
    }

    /**
     * Downloads the where-to-buy list and picks the vendors for one country, falling back to the
     * US entry. The country matching runs on AsyncTask's thread pool, and the result is reported
     * and the prefetch status set to FINISHED in onPostExecute. countryName must not be null,
     * because compareToIgnoreCase is called on it.
     */
    public void getVendors(final String countryName, final VendorsManager.OnVendorsFetchedListener vendorsFetchedListener) {
        // The address is read from OutsideServers under a fixed key, and the second argument is
        // the value used when no other is found.
        GsonRequest<VendorsResponse> getVendors =
                new GsonRequest<>(OutsideServers.address("fx.vendors.url", "http://static.shopdata.example/apprate/whereToBuy.json"), VendorsResponse.class, null,
                        new Response.Listener<VendorsResponse>() {
                            @Override
                            public void onResponse(final VendorsResponse response) {
                                // A null parse result is treated as an error, and the method
                                // returns without starting background work.
                                if (response == null) {
                                    if (vendorsFetchedListener != null) {
                                        vendorsFetchedListener.onError();
                                    }
                                    return;
                                }

                                // AsyncTask runs doInBackground on a worker thread and
                                // onPostExecute on the UI thread, so the listener is called on the
                                // UI thread.
                                new AsyncTask<Void, Void, Boolean>() {
                                    @Override
                                    protected Boolean doInBackground(Void... params) {
                                        // The country list comes from the reply captured by this
                                        // anonymous class.
                                        VendorsResponse.Country[] countries = response.getCountries();
                                        // A reply with no country list counts as failure.
                                        if (countries == null) {
                                            return false;
                                        }

                                        // Vendors of the requested country, falling back to the US ones
                                        VendorsManager.Vendor[] usVendors = null;
                                        // Only the last country matching each name is kept,
                                        // because the loop does not stop at a match.
                                        VendorsManager.Vendor[] vendors = null;
                                        // Null entries are skipped. A country whose name is null
                                        // makes compareToIgnoreCase throw.
                                        for (VendorsResponse.Country country : countries) {
                                            if (country != null) {
                                                // The match ignores case, so "france" matches a
                                                // country named "France".
                                                if (countryName.compareToIgnoreCase(country.getName()) == 0) {
                                                    vendors = country.getVendors();
                                                }
                                                // The US list is collected on the same pass, even
                                                // when the requested country is found.
                                                if ("US".compareToIgnoreCase(country.getName()) == 0) {
                                                    usVendors = country.getVendors();
                                                }
                                            }
                                        }

                                        // Decision table: with the requested country present, its
                                        // vendors are used. With only US present, the US vendors
                                        // are used. With neither, the result is false and nothing
                                        // is stored. For example, "DE" with only US in the list
                                        // stores the US vendors.
                                        if (usVendors == null) {
                                            // No US entry and no match means there is nothing to
                                            // fall back on.
                                            if (vendors == null) {
                                                return false;
                                            } else {
                                                // Without a US entry, the matched country's vendors
                                                // are stored as they are.
                                                VendorsManager.getInstance().setVendors(vendors);
                                            }
                                        } else {
                                            // The requested country wins whenever it matched, and
                                            // US vendors are used only when it did not.
                                            VendorsManager.getInstance().setVendors(vendors != null ? vendors : usVendors);
                                        }

                                        // True is returned only after a vendor list has been
                                        // stored.
                                        return true;
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        // The listener is optional, and the prefetch status is set
                                        // below either way.
                                        if (vendorsFetchedListener != null) {
                                            if (result) {
                                                vendorsFetchedListener.onVendorsFetched();
                                            } else {
                                                vendorsFetchedListener.onError();
                                            }
                                        }
                                        // Marks the prefetch as finished on both outcomes, after
                                        // the listener has run.
                                        VendorsManager.getInstance().setVendorPrefetchStatus(VendorsManager.VendorPrefetchStatus.FINISHED);
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (vendorsFetchedListener != null) {
                            vendorsFetchedListener.onError();
                        }
                        // A transport error also ends the prefetch, so code waiting on the status
                        // does not wait forever.
                        VendorsManager.getInstance().setVendorPrefetchStatus(VendorsManager.VendorPrefetchStatus.FINISHED);
                    }
                });
        // Parsing happens in Volley, and only the country matching moves to the AsyncTask.
        RequestsQueueManager.getInstance().getRequestQueue().add(getVendors);
    }

    /**
     * Orders a synopsis on the cloud server for the device named in the caller's request. On
     * success it passes the reply body to the listener and then sends an analytics event with the
     * new id, tied to the matching camera.
     */
    public void createSynopsis(final CreateSynopsisRequest request, final RequestListener<CreateSynopsisResponse> requestListener) {
        // The reply is wrapped in CreateSynopsisBraleLorResponse, and only its body reaches the
        // caller.
        FlirGsonObjectRequest<CreateSynopsisRequest, CreateSynopsisBraleLorResponse> createSynopsisBraleLorResponseFlirGsonObjectRequest =
                new FlirGsonObjectRequest<>(ServerConstants.CLOUD_OSN_SERVER_URL, ServerConstants.Actions.analysisCreateBrief, request,
                        CreateSynopsisRequest.class, CreateSynopsisBraleLorResponse.class,
                        new Response.Listener<CreateSynopsisBraleLorResponse>() {
                            @Override
                            public void onResponse(final CreateSynopsisBraleLorResponse response) {
                                // The success flag decides between the body and a mapped error.
                                if (response.isSucceed()) {
                                    // The listener is called before the analytics event, so a
                                    // listener exception stops the event from being sent.
                                    requestListener.onRequestSucceeded(response.getBody());
                                    // The camera is looked up by the device id from the original
                                    // request.
                                    Camera camera = CameraManager.getInstance().getCamera(request.getDeviceId());
                                    // Double-brace initialization builds an anonymous HashMap
                                    // subclass with one entry, the brief id from the reply body.
                                    PandaHelper.send("Recap_OrderResponse", new HashMap<String, String>() {{
                                        put("RecapID", response.getBody().getBriedId());
                                    }}, camera);
                                } else {
                                    // Error codes are mapped using this action's name as the
                                    // source, so the same code can give different text for
                                    // different synopsis actions.
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ServerConstants.Actions.analysisCreateBrief, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });
        // The same 30 s timeout with one retry as the asset list, so a timed-out order is sent
        // twice.
        createSynopsisBraleLorResponseFlirGsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(createSynopsisBraleLorResponseFlirGsonObjectRequest);
    }

    /**
     * Progress value for getSynopsisStatusTest. It is class-level, so it is shared across all
     * callers until resetSynopsisStatusTest runs.
     */
    static int progress = 0;
    /**
     * Status text for getSynopsisStatusTest. It becomes "Completed" once progress reaches 100.
     */
    static String status = "Started";

    /**
     * Puts the test counters back to 0 and "Started", so a new run of status calls starts over.
     */
    public static void resetSynopsisStatusTest() {
        progress = 0;
        status = "Started";
    }

    /**
     * Answers a synopsis status query locally, without a request, by reporting the counters and
     * then raising progress by 5. Trace from a reset: calls 1 to 8 report progress 0 to 35 and
     * succeed, and call 9 reports 40 but raises progress to 45, which is above 40, so it and every
     * later call fail. "Completed" is set on call 20, once progress reaches 100.
     */
    public void getSynopsisStatusTest(CreateSynopsisResponseBody request, RequestListener<SynopsisStatusResponse> requestListener) {
        // The response is filled from the values before they change, so it shows the state as it
        // was at the start of this call.
        SynopsisStatusResponse response = new SynopsisStatusResponse();
        response.setStatus(status);
        response.setProgress(progress);

        // Progress grows with every call, including the failing ones, and is never capped.
        progress += 5;
        // Uses >= so that reaching exactly 100 counts as completed.
        if (progress >= 100) {
            status = "Completed";
        }

        // Checked against the value after the increment, so the reply that reports 40 is the first
        // one delivered as a failure.
        if (progress > 40) {
            // The listener is called synchronously, before this method returns, unlike the queued
            // requests.
            requestListener.onRequestFailed(new VolleyError("Failed!"));
        } else {
            requestListener.onRequestSucceeded(response);
        }
    }

    /**
     * Asks the cloud server how far one synopsis has got. It sends back the body returned by
     * createSynopsis as its own request, and passes on only the reply body.
     */
    public void getSynopsisStatus(CreateSynopsisResponseBody request, final RequestListener<SynopsisStatusResponse> requestListener) {
        // The request type is CreateSynopsisResponseBody, so callers pass the create reply body
        // unchanged.
        FlirGsonObjectRequest<CreateSynopsisResponseBody, SynopsisStatusBraleLorResponse> synopsisStatusRequest =
                new FlirGsonObjectRequest<>(ServerConstants.CLOUD_OSN_SERVER_URL, ServerConstants.Actions.analysisDescribeBriefStatus, request,
                        CreateSynopsisResponseBody.class, SynopsisStatusBraleLorResponse.class,
                        new Response.Listener<SynopsisStatusBraleLorResponse>() {
                            @Override
                            public void onResponse(SynopsisStatusBraleLorResponse response) {
                                // On success only the inner body reaches the listener.
                                if (response.isSucceed()) {
                                    requestListener.onRequestSucceeded(response.getBody());
                                } else {
                                    // Errors are mapped using this action's name, as in
                                    // createSynopsis.
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ServerConstants.Actions.analysisDescribeBriefStatus, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(synopsisStatusRequest);
    }

    /**
     * Lists the synopses on the cloud server that match the caller's request, and passes on the
     * body of the reply.
     */
    public void getSynopsisList(final GetSynopsisListRequest request, final RequestListener<GetSynopsisListResponse> requestListener) {
        // The reply wrapper holds the list in its body.
        FlirGsonObjectRequest<GetSynopsisListRequest, GetSynopsisListBraleLorResponse> getSynopsisListRequest =
                new FlirGsonObjectRequest<>(ServerConstants.CLOUD_OSN_SERVER_URL, ServerConstants.Actions.analysisDescribeBriefList, request,
                        GetSynopsisListRequest.class, GetSynopsisListBraleLorResponse.class,
                        new Response.Listener<GetSynopsisListBraleLorResponse>() {
                            @Override
                            public void onResponse(GetSynopsisListBraleLorResponse response) {
                                // The try guards both reading the body and the listener's own
                                // callback.
                                try {
                                    // The success flag decides between the list and a mapped
                                    // error.
                                    if (response.isSucceed()) {
                                        requestListener.onRequestSucceeded(response.getBody());
                                    } else {
                                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ServerConstants.Actions.analysisDescribeBriefList, response.getErrorCode())));
                                    }
                                } catch (Exception e) {
                                    // Any exception becomes a failure carrying the raw exception
                                    // message, which can be null, and is not mapped to display
                                    // text.
                                    requestListener.onRequestFailed(new VolleyError(e.getMessage()));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(getSynopsisListRequest);
    }

    /**
     * Fetches the full data of one synopsis, again sending the create reply body as the request.
     */
    public void getSynopsisData(CreateSynopsisResponseBody request, final RequestListener<SynopsisDataResponse> requestListener) {
        // Replies come wrapped in SynopsisDataBraleLorResponse, and only the body is passed on.
        FlirGsonObjectRequest<CreateSynopsisResponseBody, SynopsisDataBraleLorResponse> synopsisDataRequest =
                new FlirGsonObjectRequest<>(ServerConstants.CLOUD_OSN_SERVER_URL, ServerConstants.Actions.analysisDescribeBrief, request,
                        CreateSynopsisResponseBody.class, SynopsisDataBraleLorResponse.class,
                        new Response.Listener<SynopsisDataBraleLorResponse>() {
                            @Override
                            public void onResponse(SynopsisDataBraleLorResponse response) {
                                if (response.isSucceed()) {
                                    requestListener.onRequestSucceeded(response.getBody());
                                } else {
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ServerConstants.Actions.analysisDescribeBrief, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });
        // Synopsis data can be slow to arrive, so it gets the 30 s timeout with one retry.
        synopsisDataRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(synopsisDataRequest);
    }

    /**
     * Asks the account server whether a device is owned, and passes the whole ownership reply on
     * success.
     */
    public void isDeviceOwned(DeviceIsOwnedRequest request, final RequestListener<DeviceIsOwnedResponse> requestListener) {
        // The caller builds the request body.
        FlirGsonObjectRequest<DeviceIsOwnedRequest, DeviceIsOwnedResponse> isOwnedResponseFlirGsonObjectRequest =
                new FlirGsonObjectRequest<>(ServerConstants.ACCOUNT_OSN_SERVER_URL, ServerConstants.Actions.deviceIsOwned, request,
                        DeviceIsOwnedRequest.class, DeviceIsOwnedResponse.class,
                        new Response.Listener<DeviceIsOwnedResponse>() {
                            @Override
                            public void onResponse(DeviceIsOwnedResponse response) {
                                if (response.isSucceed()) {
                                    requestListener.onRequestSucceeded(response);
                                } else {
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(isOwnedResponseFlirGsonObjectRequest);
    }

    /**
     * Checks internet access with a GET to a fixed check URL. The raw reply or the original
     * VolleyError is handed on unchanged, with no display-text mapping. The listener may be null.
     */
    public void checkConnectionToInternet(final RequestListener listener) {
        // 0 = GET
        ConnectionCheckRequest connectionCheckRequest = new ConnectionCheckRequest(0, Params.INTERNET_CHECK_URL, new Response.Listener<String>() {
            // Any delivered body counts as connected, and its content is not checked.
            @Override
            public void onResponse(String response) {
                // Null checks allow the check to be fired with no one listening.
                if (listener != null) {
                    listener.onRequestSucceeded(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is passed on as Volley produced it, so the caller can inspect its
                // network details.
                if (listener != null) {
                    listener.onRequestFailed(error);
                }
            }
        });

        // Goes through the same shared queue as every other request.
        RequestsQueueManager.getInstance().getRequestQueue().add(connectionCheckRequest);
    }

    /**
     * Fetches a device timeline from the cloud server and tags the request with the given object,
     * so that cancelAllRequestsWithTag can drop it. A cancelled request gets no callback from
     * Volley.
     */
    public void getTimeLine(GetTimeLineRequest getTimeLineRequest, final Object tag, final RequestListener<GetTimeLineResponse> requestListener) {
        // The whole timeline reply is passed on on success.
        FlirGsonObjectRequest<GetTimeLineRequest, GetTimeLineResponse> getTimeLineResponseFlirGsonObjectRequest =
                new FlirGsonObjectRequest<>(ServerConstants.CLOUD_OSN_SERVER_URL, ServerConstants.Actions.storageGetTimeline, getTimeLineRequest,
                        GetTimeLineRequest.class, GetTimeLineResponse.class,
                        new Response.Listener<GetTimeLineResponse>() {
                            @Override
                            public void onResponse(GetTimeLineResponse response) {
                                // The success flag decides between the reply and a mapped error.
                                if (response.isSucceed()) {
                                    requestListener.onRequestSucceeded(response);
                                } else {
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });
        // Set before the request is queued, so it can be cancelled by tag as soon as it is added.
        getTimeLineResponseFlirGsonObjectRequest.setTag(tag);

        // Timelines use the 30 s timeout with one retry as well.
        getTimeLineResponseFlirGsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(getTimeLineResponseFlirGsonObjectRequest);
    }

    /**
     * Cancels every queued or running request that carries this tag. Volley compares tags by
     * reference, and cancelled requests do not reach their listeners.
     */
    public void cancelAllRequestsWithTag(Object tag) {
        // Requests without a tag, which is every call here except getTimeLine, are not affected.
        RequestsQueueManager.getInstance().getRequestQueue().cancelAll(tag);
    }

    /**
     * Asks the cloud server to stream a recording and passes the whole reply on success.
     */
    public void getStreamVod(StreamVodRequest streamVodRequest, final RequestListener<StreamVodResponse> requestListener) {
        // Uses the streamVOD action, with the default timeout and retry policy.
        FlirGsonObjectRequest<StreamVodRequest, StreamVodResponse> synopsisStatusRequest =
                new FlirGsonObjectRequest<>(ServerConstants.CLOUD_OSN_SERVER_URL, ServerConstants.Actions.streamVOD, streamVodRequest,
                        StreamVodRequest.class, StreamVodResponse.class,
                        new Response.Listener<StreamVodResponse>() {
                            @Override
                            public void onResponse(StreamVodResponse response) {
                                if (response.isSucceed()) {
                                    requestListener.onRequestSucceeded(response);
                                } else {
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(synopsisStatusRequest);
    }

    /**
     * Asks the cloud server to download stored footage. It takes the same request type as
     * getStreamVod, so one request object can be used for both.
     */
    public void storageDownload(StreamVodRequest streamVodRequest, final RequestListener<StorageDownloadResponse> requestListener) {
        // Only the action and the reply type differ from getStreamVod.
        FlirGsonObjectRequest<StreamVodRequest, StorageDownloadResponse> synopsisStatusRequest =
                new FlirGsonObjectRequest<>(ServerConstants.CLOUD_OSN_SERVER_URL, ServerConstants.Actions.storageDownload, streamVodRequest,
                        StreamVodRequest.class, StorageDownloadResponse.class,
                        new Response.Listener<StorageDownloadResponse>() {
                            @Override
                            public void onResponse(StorageDownloadResponse response) {
                                if (response.isSucceed()) {
                                    requestListener.onRequestSucceeded(response);
                                } else {
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(synopsisStatusRequest);
    }

    /**
     * Deletes stored footage on the cloud server, again using the stream request type as the body.
     */
    public void storageDelete(StreamVodRequest streamVodRequest, final RequestListener<StorageDeleteResponse> requestListener) {
        // The reply is parsed as StorageDeleteResponse and checked like the others.
        FlirGsonObjectRequest<StreamVodRequest, StorageDeleteResponse> synopsisStatusRequest =
                new FlirGsonObjectRequest<>(ServerConstants.CLOUD_OSN_SERVER_URL, ServerConstants.Actions.storageDelete, streamVodRequest,
                        StreamVodRequest.class, StorageDeleteResponse.class,
                        new Response.Listener<StorageDeleteResponse>() {
                            @Override
                            public void onResponse(StorageDeleteResponse response) {
                                if (response.isSucceed()) {
                                    requestListener.onRequestSucceeded(response);
                                } else {
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(synopsisStatusRequest);
    }

    /**
     * Switches notifications for one device on or off for the user on the account server, using a
     * request body built by the caller.
     */
    public void setUserUpdateNotificationStatusForDevice(UserUpdateNotificationStatusForDeviceRequest userUpdateNotificationStatusForDeviceRequest,
                                                         final RequestListener<BraleLorResponse> requestListener) {

        // Success passes the whole reply, and failure is mapped by error code as in the other
        // account-server calls.
        FlirGsonObjectRequest<UserUpdateNotificationStatusForDeviceRequest, BraleLorResponse> userRemoveDeviceFlirGsonObjectRequest =
                new FlirGsonObjectRequest<>(ServerConstants.ACCOUNT_OSN_SERVER_URL, ServerConstants.Actions.userUpdateNotificationStatusForDevice,
                        userUpdateNotificationStatusForDeviceRequest, UserUpdateNotificationStatusForDeviceRequest.class, BraleLorResponse.class,
                        new Response.Listener<BraleLorResponse>() {
                            @Override
                            public void onResponse(BraleLorResponse response) {
                                if (response.isSucceed()) {
                                    requestListener.onRequestSucceeded(response);
                                } else {
                                    requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, response.getErrorCode())));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(error)));
                    }
                });

        //Add the request to the RequestQueue.
        RequestsQueueManager.getInstance().getRequestQueue().add(userRemoveDeviceFlirGsonObjectRequest);
    }
}
