/*
 * Holds one camera's saved settings and runs its network traffic. Fields that are not transient
 * (id, name, password, thumbnail, time-lapse, smart zone) are serialized; the connection state is
 * transient and is rebuilt in readObject. connect picks direct or tunneled mode; internalConnect
 * then opens an HTTP tunnel through the shared static communication layer, optionally an RTSP
 * tunnel, and then a login session, after which keep-alive starts and the connection count rises.
 * markConnectionForKill lowers that count and schedules destroySessionAndTunnels. Nearly every
 * camera request posts JSON with the session id to getHttpTunnelUrl() plus an API path. The static
 * init(Context) must run before any tunnel, broadcast or string lookup.
 */
package com.zentetor.consumer.fx.entities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.audio.AudioClipListener;
import com.zentetor.consumer.fx.audio.AudioClipRecorder;
import com.zentetor.consumer.fx.common.Params;
import com.zentetor.consumer.fx.communication.CommunicationLayer;
import com.zentetor.consumer.fx.communication.JsonRequest;
import com.zentetor.consumer.fx.communication.OsnCommunication;
import com.zentetor.consumer.fx.communication.SocketConnection;
import com.zentetor.consumer.fx.communication.entities.CloudSetting;
import com.zentetor.consumer.fx.communication.listeners.OnAudioOutRequestCompletedListener;
import com.zentetor.consumer.fx.communication.listeners.OnCameraConfiguredListener;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupIdPasswordRequest;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupRequest;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupTimeRequest;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupTimeZoneRequest;
import com.zentetor.consumer.fx.communication.requests.camera.CameraStatusRequest;
import com.zentetor.consumer.fx.communication.requests.camera.ChiconyCameraLoginRequest;
import com.zentetor.consumer.fx.communication.requests.camera.CloudModeSetupRequest;
import com.zentetor.consumer.fx.communication.requests.camera.DeleteRemoteControlRequest;
import com.zentetor.consumer.fx.communication.requests.camera.DeleteTimeLapseJobsRequest;
import com.zentetor.consumer.fx.communication.requests.camera.DescribeTimeLapseJobRequest;
import com.zentetor.consumer.fx.communication.requests.camera.FilteredCameraStatusRequest;
import com.zentetor.consumer.fx.communication.requests.camera.GetHotSpotListRequest;
import com.zentetor.consumer.fx.communication.requests.camera.GetTimeLapseJobsRequest;
import com.zentetor.consumer.fx.communication.requests.camera.JsonBaseRequest;
import com.zentetor.consumer.fx.communication.requests.camera.KeepAliveRequest;
import com.zentetor.consumer.fx.communication.requests.camera.RemoteControlRequest;
import com.zentetor.consumer.fx.communication.requests.camera.SetAOIRequest;
import com.zentetor.consumer.fx.communication.requests.camera.SetAlertModeRequest;
import com.zentetor.consumer.fx.communication.requests.camera.SetEnvironmentRequest;
import com.zentetor.consumer.fx.communication.requests.camera.StartTimeLapseRequest;
import com.zentetor.consumer.fx.communication.requests.camera.VideoListRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.UserUpdateNotificationStatusForDeviceRequest;
import com.zentetor.consumer.fx.communication.responses.camera.ChiconyCameraLoginResponse;
import com.zentetor.consumer.fx.communication.responses.camera.CloudModeInfoResponse;
import com.zentetor.consumer.fx.communication.responses.camera.DescribeTimeLapseJobResponse;
import com.zentetor.consumer.fx.communication.responses.camera.GetAOIResponse;
import com.zentetor.consumer.fx.communication.responses.camera.HotSpot;
import com.zentetor.consumer.fx.communication.responses.camera.HotSpotListResponse;
import com.zentetor.consumer.fx.communication.responses.camera.VideoListResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetTimeLapseJobsResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.BraleLorResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.UserListAssetsResponse;
import com.zentetor.consumer.fx.fragments.Playbacks.PlaybacksBaseFragment;
import com.zentetor.consumer.fx.fragments.Settings.CameraConnectionFragment;
import com.zentetor.consumer.fx.listeners.OnMarshmallowPermissionErrorListener;
import com.zentetor.consumer.fx.listeners.BraleLorRequestListener;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.FakePrivacyProgressStatusManager;
import com.zentetor.consumer.fx.managers.FakeStatusCameraManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.managers.TunnelTimeoutManager;
import com.zentetor.consumer.fx.server.errorhandeling.ErrorCamera;
import com.zentetor.consumer.fx.server.errorhandeling.ErrorHandler;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.SecurePreferences;
import com.zentetor.consumer.fx.utils.TimeoutTaskManager;
import com.google.common.collect.EvictingQueue;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.bralelor.api.OsnStatus;
import com.bralelor.api.OsnTunnelInfo;
import com.dordatec.videoplayer.AudioConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialized as a whole so the camera list can be saved on the device. Every connection, audio and
 * scheduler field is transient, so a restored instance starts disconnected and relies on
 * readObject to recreate its executors.
 */
public class Camera implements Serializable {

    /**
     * Kept fixed so that saved cameras still deserialize after the class changes, as long as the
     * stored fields stay compatible.
     */
    private static final long serialVersionUID = -3189117917608868631L;
    private static final transient boolean DEBUG_SIMULATE_DELAYED_PRIVACY_SWITCH = false;
    private final transient boolean DEBUG_AUDIO_DATA = false;
    private final transient String LOG_TAG = Camera.class.getSimpleName();
    /**
     * Seconds that markConnectionForKill waits before tearing down the session and tunnels, giving
     * a new connect a window to cancel the kill.
     */
    private static final transient int KILL_TIMEOUT_SECONDS = 2;
    /**
     * Both the first delay and the period of the keep-alive task, so the first keep-alive goes out
     * 25 seconds after a successful connect.
     */
    private static final transient int KEEP_ALIVE_INTERVAL = 25;//in seconds
    /**
     * Capacity of the evicting audio queue. When the sender lags, the oldest buffers are dropped,
     * so at most five recorded buffers wait to be sent.
     */
    private static final transient int DEFAULT_QUEUE_MAX_SIZE = 5;
    /**
     * Prefix of the broadcast action; getIntentForConnectionBroadcast appends the camera id to it.
     */
    private static final transient String CONNECTION_REQUEST = "connection_request";
    /**
     * Passed to the recorder as its recording time, and also used as the recorder stop delay in
     * milliseconds when a stop is not forced.
     */
    private static final transient int DEFAULT_AUDIO_RECORDING_FREQUENCY = 1000;//ms
    private static final transient int DEFAULT_AUDIO_FREQUENCY_SEND = 1000;//ms
    private static final transient String RTSP_LOCAL_HOST = "rtsp://127.0.0.1:";
    private static final transient String HTTP_LOCAL_HOST = "http://127.0.0.1:";
    private static final transient int AUDIO_OUT_TIMEOUT_SECONDS = 5;
    /**
     * Added to the first index in getVideos, so one page asks for indices firstIndex through
     * firstIndex + 9.
     */
    private static final transient int VIDEOS_COUNT_ON_REQUEST = 9;
    /**
     * Host the audio socket uses once an audio-out tunnel exists; without a tunnel the fixed
     * camera audio address is used.
     */
    private static final transient String AUDIO_LOCAL_HOST = "127.0.0.1";
    //audio gain
    private static final transient int AUDIO_GAIN_FACTOR_NUM = 2;
    /**
     * These two values are passed as the numerator and denominator to the AudioConverter built in
     * startAudioSendThread.
     */
    private static final transient int AUDIO_GAIN_FACTOR_DEN = 2;
    public static final transient int DEFAULT_REQUEST_INTERVAL = 2000;//ms
    public static final transient int DEFAULT_REQUEST_INTERVAL_AFTER_FAIL = 15000;//ms
    public static final transient int STREAM_MAX_FRAME_RATE_HIGH = 15;
    public static final transient int STREAM_MAX_FRAME_RATE_LOW = 5;
    public static final transient int STREAM_NO_DATA_TIMEOUT_LENGTH = 5000;//ms
    public static final transient int STREAM_MIN_BUFFER_TIME = 200;//ms
    /**
     * Value of REQUEST_TYPE in the connection broadcast that internalConnect sends when it has no
     * listener and the connection fails.
     */
    public static final transient String ON_REQUEST_FAILED = "on_request_failed";
    public static final transient String ON_REQUEST_COMPLETED = "on_request_completed";
    /**
     * Extra keys of that broadcast; REQUEST_ERROR carries the failure text.
     */
    public static final transient String REQUEST_TYPE = "request_type";
    public static final transient String REQUEST_ERROR = "request_error";
    public static final transient int STREAM_MAX_BUFFER_TIME = 5000;//ms
    public static final transient boolean STREAM_SHOULD_LOG = false;//for the player
    public static final transient int TIME_TO_WAIT_FOR_STEADY_LIGHT = 60000;//ms
    /**
     * Extra holding getHttpTunnelUrl() in the success broadcast, so receivers know where to send
     * requests.
     */
    public static final transient String HTTP_BASE_URL = "http_base_url";

    /**
     * Shared by all cameras and set only by init; used for string resources and
     * LocalBroadcastManager.
     */
    private static transient Context msContext;
    public static final transient int LESS_FREQUENTLY_USED_INTERVAL = 60000;//ms
    /**
     * One communication layer shared by every camera, created in init; every tunnel is created and
     * destroyed through it.
     */
    private static transient CommunicationLayer mCommunicationLayer;
    public static final transient int MIN_PASSWORD_LENGTH = 6;
    /**
     * shouldDisplaySmartZoneBtn stops offering the button once the display counter reaches this
     * value.
     */
    public static final transient int NUMBER_OF_TIMES_TO_DISPLEY_SMART_ZONE_BUTTON = 5;


    /**
     * Referenced in this class only by OnGetStandTypeListener.
     */
    public enum StandTypes {
        NO_STAND, SEC_IN, SEC_OUT, CAR, SPORT, BABY
    }

    /**
     * isUserOwner compares the stored role against OWNER.
     */
    public enum UserRoles {
        OWNER, DEALER, EXTERNAL
    }


    /**
     * Saved with the camera and sent in every login request; isCameraConfigured blanks it for a
     * while to probe the camera.
     */
    private String mPassword = "";
    private transient boolean mIsSwitchingPrivacy = false;
    /**
     * Chosen on each connect; when true, the URL and port getters return fixed camera addresses
     * and no tunnels are used.
     */
    private transient boolean mIsInDirectMode;
    private String mId;
    private String mName;
    private String mModel;
    private UserRoles mUserRole;
    /**
     * Null when the device has no account data; every plan check then reports no plan.
     */
    private UserListAssetsResponse.UserListAssetsBody.Device.UserAccountData mUserAccountData;
    private String mThumbnailUri;
    private TimeLapseStatus mTimeLapseStatus;
    /**
     * Parsed view of mCameraStatusJson, rebuilt after every status response.
     */
    private transient CameraStatus mCameraStatus;
    /**
     * Holds every status key received so far, so that filtered responses can be merged into the
     * full state.
     */
    private transient JSONObject mCameraStatusJson;
    private transient boolean mIsRecordingAudio;
    private transient int mAudioQueueSize = DEFAULT_QUEUE_MAX_SIZE;
    /**
     * Shared between the recorder callback, which adds buffers, and the audio send thread, which
     * polls them; the send thread sets it to null when it exits.
     */
    private transient EvictingQueue<CommunicationLayer.AudioData> mAudioDataQueue;
    private transient AudioClipRecorder mAudioRecorder;
    private transient String mChannelId;

    //Timeouts and intervals
    private transient AtomicBoolean mIsConnectionOpenOrOpening = new AtomicBoolean(false);
    /**
     * Each scheduler has a single thread, and each future is kept so a pending kill, audio stop,
     * recorder stop or keep-alive can be cancelled.
     */
    private transient ScheduledExecutorService mKillScheduler = Executors.newScheduledThreadPool(1);
    private transient ScheduledFuture<?> mScheduledKillFuture = null;
    private transient ScheduledExecutorService mStopAudioScheduler = Executors.newScheduledThreadPool(1);
    private transient ScheduledExecutorService mStopRecordingScheduler = Executors.newScheduledThreadPool(1);
    private transient ScheduledFuture<?> mScheduledStopAudioFuture = null;
    private transient ScheduledFuture<?> mScheduledStopRecordingFuture = null;
    private transient ScheduledExecutorService mKeepAliveScheduler = Executors.newScheduledThreadPool(1);
    private transient ScheduledFuture<?> mScheduledKeepAliveFuture = null;


    //count of open connection requests
    private transient int mConnectionCount;
    private transient FirmwareUpgradeHandler mFirmwareUpgradeHandler;

    //audio thread prop
    private transient Thread mAudioSendThread;
    private transient SocketConnection mSocketConnection;
    /**
     * Stored by onStopRecording; the grace-period and completion callbacks of the stop sequence go
     * to it.
     */
    private transient OnAudioOutRequestCompletedListener mOnAudioOffListener;

    /**
     * When false, isAttached falls back to the fake online status.
     */
    private transient boolean mIsAttached;
    private boolean mIsSmartZoneConfigured;
    /**
     * Set on the first connect or session and kept afterwards.
     */
    private transient CameraConnectionFragment.ConnectionModes mOriginalConnectionMode;

    //Tunnel Info
    private transient boolean mKeepAliveRunning;
    /**
     * Set by cancelTaskScheduler; each retry loop checks it before retrying, and
     * initTimoutExecuter clears it again.
     */
    private transient boolean mIsTasksCanceled;
    private transient ChiconyCameraLoginResponse mLoginInfo;
    private transient String mSessionId;
    /**
     * A null tunnel means it is not open; the URL getters then fall back to the camera addresses.
     */
    private transient OsnTunnelInfo mHTTPTunnel;
    private transient OsnTunnelInfo mRTSPTunnel;
    private transient OsnTunnelInfo mAudioOutTunnel;
    private transient OnMarshmallowPermissionErrorListener mOnMarshmallowPermissionErrorListener;
    /**
     * One-shot listener: it is notified once when the tunnels are torn down and then cleared.
     */
    private transient OnCameraCommunicationDestroyedListener mOnCameraCommunicationDestroyedListener;
    private String mSynopsisId;

    // Smart Zone
    private int mSmartZoneBtnDisplayedTimes;

    public Camera() {
    }

    /**
     * Makes the action specific to each camera, e.g. id "ABC" gives "connection_requestABC", so
     * receivers only get broadcasts for their own camera.
     */
    public static String getIntentForConnectionBroadcast(String id) {
        return CONNECTION_REQUEST + id;
    }

    /**
     * Opens a tunnel through the communication layer for service port 80 (HTTP), 554 (RTSP) or
     * 1122 (audio out) and stores it in the matching field. If that tunnel already exists, it
     * completes at once. On failure it retries through the same callback until the
     * TimeoutTaskManager times out, unless returnIfNotExist asks for the first error to be
     * reported. Other ports skip the existing-tunnel check, and their result is not stored.
     */
    public void createTunnel(final int servicePort, final boolean returnIfNotExist, final OnRequestCompletedListener onRequestCompletedListener) {

        if (servicePort == 80) {
            if (mHTTPTunnel != null) {
                Logger.d(LOG_TAG, "http tunnel is already open");
                onRequestCompletedListener.onRequestCompleted();
                return;
            }
        } else if (servicePort == 554) {
            if (mRTSPTunnel != null) {
                Logger.d(LOG_TAG, "rtsp tunnel is already open");
                onRequestCompletedListener.onRequestCompleted();
                return;
            }
        } else if (servicePort == 1122) {
            if (mAudioOutTunnel != null) {
                Logger.d(LOG_TAG, "startAudioSendThread");
                onRequestCompletedListener.onRequestCompleted();
                return;
            }
        }

        // Creating the timeout manager here also clears mIsTasksCanceled, so an earlier cancel
        // does not stop this new attempt.
        final TimeoutTaskManager timeoutTaskExecuter = initTimoutExecuter();

        mCommunicationLayer.onCreateTunnel(mId, servicePort,
                new CommunicationLayer.OsnTunnelListener() {
                    @Override
                    public void onGotReply(boolean success, OsnTunnelInfo tunnel, OsnStatus osnTunnelStatus) {
                        if (!success) {
                            Logger.e(LOG_TAG, "failed creating tunnel for camera " + getId());
                            // The error text is chosen in order: the agent resource limit message,
                            // then a message mapped from the tunnel status, then a generic API
                            // timeout.
                            if (returnIfNotExist || timeoutTaskExecuter.isTimeout()) {
                                String errorMessage = "";
                                if (osnTunnelStatus != null && osnTunnelStatus.equals(OsnStatus.OSN_ERROR_AGENT_RESOURCES_LIMIT_REACHED)) {
                                    errorMessage = msContext.getString(R.string.error_osn_agent_resources_limit_reached_user_message);
                                } else if (tunnel != null) {
                                    errorMessage = ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.Osn,
                                            tunnel.gettunnelStatus().name());
                                    // Message templates can contain the placeholder "xxx", which
                                    // is replaced by the camera id.
                                    if (errorMessage.contains("xxx"))
                                        errorMessage = errorMessage.replace("xxx", mId);
                                } else {
                                    errorMessage = msContext.getString(R.string.error_osn_api_timeout_reached);
                                }
                                onRequestCompletedListener.onFailed(errorMessage);
                            } else {
                                // Once tasks are cancelled no further retry is made, and neither
                                // callback of the listener is invoked.
                                if (!mIsTasksCanceled) {
                                    //if could not get information, try until timed out
                                    if (osnTunnelStatus != null && !osnTunnelStatus.equals(OsnStatus.OSN_ERROR_API_NOT_INITIALIZED))
                                        mCommunicationLayer.onCreateTunnel(mId, servicePort, this);
                                    else {
                                        String errorMessageForTimeout = msContext.getString(R.string.error_osn_api_timeout_reached);
                                        if (errorMessageForTimeout.contains("xxx"))
                                            errorMessageForTimeout = errorMessageForTimeout.replace("xxx", mId);
                                        onRequestCompletedListener.onFailed(errorMessageForTimeout);
                                    }
                                }
                            }
                        } else {
                            // The tunnel is stored by port, which is how getHttpTunnelUrl,
                            // getRtspTunnelUrl and getAudioPort find it later.
                            if (servicePort == 80) {
                                mHTTPTunnel = tunnel;
                                Logger.w(LOG_TAG, "http tunnel created for " + getId());
                            } else if (servicePort == 554) {
                                mRTSPTunnel = tunnel;
                                Logger.w(LOG_TAG, "rtsp tunnel created for " + getId());
                            } else if (servicePort == 1122) {
                                mAudioOutTunnel = tunnel;
                                Logger.w(LOG_TAG, "audio out tunnel created for " + getId());
                            }
                            // Only an HTTP tunnel that the status reports as relayed starts or
                            // resets the relay timeout; destroyTunnels cancels that timer.
                            if (servicePort == 80 && isInRelayMode()) {
                                Logger.i("relay timeout manager", "starting timeout! for " + getId());
                                TunnelTimeoutManager.getInstance().startOrResetCount();
                            }
                            onRequestCompletedListener.onRequestCompleted();
                        }
                    }
                });
    }

    /**
     * Called at the start of each retrying operation; it returns a fresh timeout manager and
     * re-enables retries.
     */
    private TimeoutTaskManager initTimoutExecuter() {
        mIsTasksCanceled = false;
        return new TimeoutTaskManager();
    }

    /**
     * Sends the current UTC time to the camera. It is called after every successful login; the
     * result is only logged.
     */
    private void setCameraTime() {

        TimeZone timeZone = TimeZone.getTimeZone("utc");
        Calendar mydate = Calendar.getInstance(timeZone);

        setupCamera(new CameraSetupTimeRequest(mydate), new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                Logger.d(LOG_TAG, "time setup completed");
            }

            @Override
            public void onFailed(String error) {
                Logger.e(LOG_TAG, "failed setting time for camera " + mId + ", " + error);
            }
        });
    }

    /**
     * Sends the time zone string to the camera; the result is only logged and no caller is told.
     */
    public void updateTimeZone(String timeZone) {
        setupCamera(new CameraSetupTimeZoneRequest(timeZone), new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                Logger.d(LOG_TAG, "time zone setup completed");
            }

            @Override
            public void onFailed(String error) {
                Logger.e(LOG_TAG, "failed setting time zone for camera " + mId + ", " + error);
            }
        });
    }

    /**
     * The local name and password change only after the camera accepts them; setPassword also
     * saves the camera list.
     */
    public void setCameraNameAndPassword(final String name, final String password, final OnRequestCompletedListener listener) {
        setupCamera(new CameraSetupIdPasswordRequest(name, password), new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                mName = name;
                setPassword(password);
                listener.onRequestCompleted();
            }

            @Override
            public void onFailed(String error) {
                Logger.e(LOG_TAG, "failed setting name and password for camera " + mId + ", " + error);
                listener.onFailed(error);
            }
        });

    }

    /**
     * Shared path for every CameraSetup request; it needs the HTTP URL and session id, so the
     * connection must be set up first.
     */
    public void setupCamera(CameraSetupRequest cameraSetupRequest, final OnRequestCompletedListener requestListener) {
        String url = getHttpTunnelUrl() + "/API/1.0/CameraSetup";
        JsonRequest.sendCameraSetupRequest(url, getSessionId(), cameraSetupRequest, new JsonRequest.OnRequestListener() {
            @Override
            public void onSuccess(String response) {
                requestListener.onRequestCompleted();
            }

            @Override
            public void onFailed(String error) {
                requestListener.onFailed(error);
            }
        });
    }

    /**
     * Sends a DELETE remote-control action for the given recordings and reports through the same
     * listener.
     */
    public void deletePlaybacks(ArrayList<PlaybacksBaseFragment.Recordable> items, final OnRequestCompletedListener onRequestCompletedListener) {
        DeleteRemoteControlRequest deleteRemoteControlRequest = new DeleteRemoteControlRequest(RemoteControlRequest.Actions.DELETE,
                items);
        setupRemoteControl(deleteRemoteControlRequest, onRequestCompletedListener);
    }

    /**
     * Set up a login session with the camera
     */
    public void createSession(final OnRequestCompletedListener onRequestCompletedListener) {

        Logger.w(LOG_TAG, "in createSession created for " + getId());
        updateConnectionMode();

        final TimeoutTaskManager timeoutTaskExecuter = initTimoutExecuter();

        String url = getHttpTunnelUrl() + "/API/1.0/ChiconyCameraLogin";

        ChiconyCameraLoginRequest chiconyCameraLoginRequest = new ChiconyCameraLoginRequest(mPassword);

        final String finalUrl = url;
        final ChiconyCameraLoginRequest finalChiconyCameraLoginRequest = chiconyCameraLoginRequest;
        JsonRequest.sendLoginRequest(url, chiconyCameraLoginRequest, new JsonRequest.OnLoginRequestListener() {
            @Override
            public void onSuccess(ChiconyCameraLoginResponse loginResponse) {

                Logger.w(LOG_TAG, "session created for " + getId());
                mLoginInfo = loginResponse;
                Logger.i("camera connection handler", "session created");
                setSessionId(mLoginInfo.getSessionId());
                setCameraTime();
                onRequestCompletedListener.onRequestCompleted();
            }

            @Override
            public void onFailed(String error) {
                // The connection flag is cleared on every failure, even when a retry follows, so
                // another connect may start meanwhile.
                mIsConnectionOpenOrOpening.set(false);
                if (ErrorCamera.WrongPassword.getErrorMessage().equals(error))
                    onRequestCompletedListener.onFailed(error);
                else {
                    if (timeoutTaskExecuter.isTimeout()) {
                        if(ErrorCamera.WrongCameraIsOccupied.getErrorMessage().equals(error)){
                            onRequestCompletedListener.onFailed(msContext.getString(R.string.error_osn_agent_resources_limit_reached_user_message));
                        }else{
                            onRequestCompletedListener.onFailed(error);
                        }
                    } else {
                        // The retry reuses the URL and request built above through the final
                        // copies, and passes this same listener so the timeout is shared.
                        if (!mIsTasksCanceled)
                            JsonRequest.sendLoginRequest(finalUrl, finalChiconyCameraLoginRequest, this);
                    }
                }
                Logger.e(LOG_TAG, "failed creating session for camera " + getId() + ", " + error);
            }
        });

    }

    /**
     * Sets the original connection mode of this camera. It is set only once.
     */
    public void updateConnectionMode() {
        // Only the first call sets the mode, so a later switch between direct and tunneled does
        // not change the recorded original mode.
        if (mOriginalConnectionMode == null) {
            mOriginalConnectionMode = (mIsInDirectMode) ? CameraConnectionFragment.ConnectionModes.Direct : CameraConnectionFragment.ConnectionModes.FlirCloud;
        }
    }

    /**
     * Returns a list of available wi-fi networks as seen by camera
     */
    public void requestWifiList(final OnWifiListRequestListener onWifiListRequestListener, boolean shouldRefresh) {
        // A one-element array lets the anonymous listener count retries; after ten failed attempts
        // the listener's onFailed is called.
        final int[] counter = {0};
        final String url = getHttpTunnelUrl() + "/API/1.1/GetHotSpotList";

        JsonRequest.sendPostRequest(url, getSessionId(), new GetHotSpotListRequest(shouldRefresh), new JsonRequest.OnRequestListener() {
            @Override
            public void onSuccess(String response) {

                HotSpotListResponse hotSpotListResponse = null;
                try {
                    JSONObject wifiListResponseJSON = new JSONObject(response);
                    // A reply with a "status" key is the camera's error answer, not a list; a
                    // parse exception is handled the same way.
                    if (!wifiListResponseJSON.has("status")) {//there is actually data, not error from camera
                        Gson gson = new Gson();
                        hotSpotListResponse = gson.fromJson(response, HotSpotListResponse.class);
                    }
                } catch (Exception e) {
                    hotSpotListResponse = null;
                }

                if (hotSpotListResponse != null) {
                    // Sorted strongest first before filtering, so for each SSID the first entry
                    // kept is already the strongest.
                    Collections.sort(hotSpotListResponse.getList(), new WifiNetworkComparator());
                    onWifiListRequestListener.onSuccess(filter(hotSpotListResponse.getList()));
                } else {
                    if (counter[0] < 10) {
                        //try again to obtain the list without initiating scanning
                        JsonRequest.sendPostRequest(url, getSessionId(), new GetHotSpotListRequest(false), this, Camera.this);
                        counter[0]++;
                    } else {
                        onWifiListRequestListener.onFailed();
                    }
                }
            }

            // Keeps one entry per SSID, the one with the strongest signal, and drops null or empty
            // SSIDs. For unsorted input A(70), B(60), A(80): A70 is added, B60 is added, and A80
            // is stronger, so A70 is removed and A80 added, giving [B60, A80].
            private ArrayList<HotSpot> filter(ArrayList<HotSpot> list) {
                HashMap<String, HotSpot> ssidPowerPairs = new HashMap<>();
                ArrayList<HotSpot> freshList = new ArrayList<>();
                for (HotSpot hotspot : list) {
                    //if a specific hotspot is already in the list with weaker signal, replace it
                    if (hotspot.getSsid() != null) {
                        if (ssidPowerPairs.containsKey(hotspot.getSsid()) && hotspot.getSignalStrength() > ssidPowerPairs.get(hotspot.getSsid()).getSignalStrength()) {
                                    freshList.remove(ssidPowerPairs.get(hotspot.getSsid()));
                                    ssidPowerPairs.remove(hotspot.getSsid());
                        }
                        if (!hotspot.getSsid().equals("") && !ssidPowerPairs.containsKey(hotspot.getSsid())) {
                            ssidPowerPairs.put(hotspot.getSsid(), hotspot);
                            freshList.add(hotspot);
                        }
                    }
                }
                ssidPowerPairs.clear();
                return freshList;
            }

            @Override
            public void onFailed(String error) {
                Logger.e(LOG_TAG, "failed getting wifi list for camera " + mId + ", " + error);
                onWifiListRequestListener.onFailed();
            }
        }, Camera.this);
    }

    /**
     * Sends the chosen network's SSID, cipher and password to the camera; error details are logged
     * nowhere and not passed to the listener.
     */
    public void setWifiAccessPoint(HotSpot selectedNetwork, String password, final OnAccessPointListener listener) {
        String url = getHttpTunnelUrl() + "/API/1.0/CloudmodeSetup";
        JsonRequest.sendPostRequest(url, getSessionId(), new CloudModeSetupRequest(selectedNetwork.getSsid(), password, selectedNetwork.getCipher()), new JsonRequest.OnRequestListener() {
            @Override
            public void onSuccess(String response) {
                listener.onSuccess();
            }

            @Override
            public void onFailed(String error) {
                listener.onFailed();
            }
        }, Camera.this);
    }

    /**
     * A null filter asks for the full status; otherwise only the listed items are requested. The
     * Volley Request is returned to the caller.
     */
    public Request getCameraStatus(ArrayList<String> filterItems, final OnStatusRequestListener statusRequestListener) {
        String url = getHttpTunnelUrl() + "/API/1.1/CameraStatus";
        JsonBaseRequest request;

        if (filterItems == null) {
            request = new CameraStatusRequest();
        } else {
            request = new FilteredCameraStatusRequest(filterItems);
        }

        return JsonRequest.sendPostRequest(url, getSessionId(), request, new JsonRequest.OnRequestListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);

                    Iterator<String> it = responseJson.keys();

                    // Keys from the response overwrite stored ones and missing keys are kept, e.g.
                    // stored {a:1,b:2} and response {b:3} give {a:1,b:3}.
                    if (mCameraStatusJson == null) {
                        mCameraStatusJson = new JSONObject();
                    }

                    while (it.hasNext()) {
                        String key = it.next();
                        mCameraStatusJson.put(key, responseJson.get(key));
                    }

                    Gson gson = new Gson();
                    // The whole merged JSON is parsed again, so a filtered reply still produces a
                    // complete CameraStatus.
                    mCameraStatus = gson.fromJson(mCameraStatusJson.toString(), CameraStatus.class);
                    statusRequestListener.onSuccess(mCameraStatus);
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "failed processing camera status response for camera " + mId + ", " + e.getMessage());
                    statusRequestListener.onFailed();
                }
            }

            @Override
            public void onFailed(String error) {
                Logger.e(LOG_TAG, "failed getting camera status for camera " + mId + ", " + error);
                statusRequestListener.onFailed();
            }
        }, this);
    }


    /**
     * Reads the camera's cloud mode settings and passes the parsed CloudSetting to the listener.
     */
    public void getCloudModeInfo(final OnGetCloudModeListener listener) {
        String url = getHttpTunnelUrl() + "/API/1.0/CloudmodeInfo";
        JsonRequest.sendGetRequest(url, getSessionId(), new JsonRequest.OnRequestListener() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                CloudModeInfoResponse cloudModeInfoResponse = gson.fromJson(response, CloudModeInfoResponse.class);
                listener.onSuccess(cloudModeInfoResponse.getCloudInfo());
            }

            @Override
            public void onFailed(String error) {
                Logger.e(LOG_TAG, "failed getting cloud mode info for camera " + mId + ", " + error);
                listener.onFailed();
            }
        }, this);
    }

    /**
     * When the manager is in direct mode, the finder request decides the route: it connects
     * directly if the finder answers, otherwise through tunnels.
     */
    public void connect(final boolean openRtspTunnel, final OnRequestCompletedListener myListener) {

        if (CameraManager.getInstance().isInDirectMode()) {
            RequestsManager.getInstance().getFinderObject(new RequestListener<FinderResponse>() {
                @Override
                public void onRequestSucceeded(FinderResponse response) {
                    mIsInDirectMode = true;
                    internalConnect(openRtspTunnel, myListener);
                }

                @Override
                public void onRequestFailed(VolleyError volleyError) {
                    mIsInDirectMode = false;
                    internalConnect(openRtspTunnel, myListener);
                }
            });
        } else {
            mIsInDirectMode = false;
            internalConnect(openRtspTunnel, myListener);
        }

    }

    /**
     * Wraps the caller's listener so that success starts keep-alive and counts the connection, and
     * failure stops keep-alive. Without a listener the result is sent as a local broadcast
     * instead. The sequence is HTTP tunnel, then optional RTSP tunnel, then login, with login
     * skipped if a session id already exists.
     */
    private void internalConnect(final boolean openRtspTunnel, final OnRequestCompletedListener myListener) {
        final OnRequestCompletedListener onRequestCompletedListener = new OnRequestCompletedListener() {

            @Override
            public void onRequestCompleted() {
                keepAlive();
                // Each successful connect adds one to the count that markConnectionForKill later
                // lowers, so connects and kill marks must be paired.
                mConnectionCount++;
                if (myListener != null)
                    myListener.onRequestCompleted();
                else {
                    //send broadcast
                    Intent intent = new Intent(getIntentForConnectionBroadcast(getId()));
                    intent.putExtra(REQUEST_TYPE, ON_REQUEST_COMPLETED);
                    intent.putExtra(HTTP_BASE_URL, getHttpTunnelUrl());
                    LocalBroadcastManager.getInstance(msContext).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailed(String error) {
                stopKeepAlive();
                if (myListener != null)
                    myListener.onFailed(error);
                else {
                    Intent intent = new Intent(getIntentForConnectionBroadcast(getId()));
                    intent.putExtra(REQUEST_TYPE, ON_REQUEST_FAILED);
                    intent.putExtra(REQUEST_ERROR, error);

                    LocalBroadcastManager.getInstance(msContext).sendBroadcast(intent);
                }
            }
        };

        //a pending kill mark must not close the connection that is being opened
        cancelKillMark();
        // getAndSet makes the first caller the only one that opens the connection; concurrent
        // callers go to the else branch.
        boolean isConnectionOpenOrOpen = mIsConnectionOpenOrOpening.getAndSet(true);
        if (!isConnectionOpenOrOpen) {

            Logger.i("camera connection handler", "in connect after atomic boolean for " + getId());

            //connect call comes when not opening
            updateConnectionMode();

            // Direct mode skips tunnels and logs in against the fixed camera address.
            if (mIsInDirectMode) {
                createSession(onRequestCompletedListener);
            } else {
                createTunnel(80, false, new OnRequestCompletedListener() {
                    @Override
                    public void onRequestCompleted() {
                        if (openRtspTunnel) {
                            createTunnel(554, false, new OnRequestCompletedListener() {
                                @Override
                                public void onRequestCompleted() {
                                    // A session kept from an earlier connection is reused without
                                    // logging in again.
                                    if (getSessionId() == null)
                                        createSession(onRequestCompletedListener);
                                    else
                                        onRequestCompletedListener.onRequestCompleted();
                                }

                                @Override
                                public void onFailed(String error) {
                                    onRequestCompletedListener.onFailed(error);
                                    // Clearing the flag lets a later connect try again; failures
                                    // in createSession clear it themselves.
                                    mIsConnectionOpenOrOpening.set(false);
                                }
                            });
                        } else {
                            if (getSessionId() == null)
                                createSession(onRequestCompletedListener);
                            else
                                onRequestCompletedListener.onRequestCompleted();
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        onRequestCompletedListener.onFailed(error);
                        mIsConnectionOpenOrOpening.set(false);
                    }
                });
            }
        } else {
            // With a session already in place, the call succeeds, first opening the RTSP tunnel if
            // this caller needs it and it is missing.
            if (getSessionId() != null) {//session setup had already completed for connection
                Logger.w(LOG_TAG, "session is already open in connect for " + getId());

                if (mRTSPTunnel == null && openRtspTunnel && !mIsInDirectMode) {
                    createTunnel(554, false, new OnRequestCompletedListener() {
                        @Override
                        public void onRequestCompleted() {
                            if (onRequestCompletedListener != null)
                                onRequestCompletedListener.onRequestCompleted();
                        }

                        @Override
                        public void onFailed(String error) {
                            if (onRequestCompletedListener != null)
                                onRequestCompletedListener.onFailed(error);
                        }
                    });
                } else {
                    if (onRequestCompletedListener != null)
                        onRequestCompletedListener.onRequestCompleted();
                }
            } else if (onRequestCompletedListener != null) {
                // A connection is still being opened and has no session yet, so this caller fails
                // with an empty message.
                onRequestCompletedListener.onFailed("");//already trying to connect
            }
        }
    }

    /**
     * Probes whether a password was already set by logging in with an empty one. Success means the
     * camera is not configured, a wrong-password error means it is, and any other error goes to
     * onSessionFailed. The stored password is restored in every case.
     */
    public void isCameraConfigured(final OnCameraConfiguredListener isConfiguredListener) {
        final String tempPass = mPassword;
        mPassword = "";
        createSession(new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                mPassword = tempPass;
                isConfiguredListener.onCameraConfig(false);
            }

            @Override
            public void onFailed(String error) {
                mPassword = tempPass;
                if (ErrorCamera.WrongPassword.getErrorMessage().equals(error)) {
                    isConfiguredListener.onCameraConfig(true);
                } else {
                    isConfiguredListener.onSessionFailed(error);
                }
            }
        });
    }

    /**
     * Resets all connection values and nullifies the listener (if there was such).
     *
     * @param clearSession If true, session id will be set to null. Otherwise not.
     */
    public void resetConnection(boolean clearSession) {
        Logger.w(LOG_TAG, "resetConnection for " + getId());
        mIsConnectionOpenOrOpening.set(false);
        mHTTPTunnel = null;
        mRTSPTunnel = null;
        if (clearSession) {
            setSessionId(null);
            stopKeepAlive();
        }
        mConnectionCount = 0;
        if (mOnCameraCommunicationDestroyedListener != null) {
            mOnCameraCommunicationDestroyedListener.onSuccess();
            mOnCameraCommunicationDestroyedListener = null;
        }

    }

    /**
     * Destroys the session (using the HTTP tunnel) with the camera and then closes the tunnels.
     *
     * @param shouldLogout If true, this camera will logout as well. Otherwise, it will keep logged.
     */
    public void destroySessionAndTunnels(final boolean shouldLogout) {
        mConnectionCount = 0;
        Logger.i("camera connection handler", "in destroy tunnels, calling cancel on old kill mark for " + getId());
        cancelKillMark();
        stopKeepAlive();
        if (getSessionId() != null && shouldLogout) {//logout only if connection was created, then destroy tunnels anyway
            Logger.w(LOG_TAG, "logging out for " + getId());
            final TimeoutTaskManager sessionTimeoutTaskExecuter = initTimoutExecuter();

            setupRemoteControl(RemoteControlRequest.Actions.LOGOUT, new OnRequestCompletedListener() {
                @Override
                public void onRequestCompleted() {
                    Logger.w(LOG_TAG, "session destroyed for " + getId());
                    setSessionId(null);
                    destroyTunnels(shouldLogout);
                }

                @Override
                public void onFailed(String error) {
                    Logger.e(LOG_TAG, "failed destroying session for camera " + getId() + ", " + error);
                    if (sessionTimeoutTaskExecuter.isTimeout()) {
                        // When logout times out, the destroyed-listener gets onFailed and the
                        // connection is reset, but no tunnel destruction is started.
                        notifyCameraCommunicationDestroyListener(false, shouldLogout);
                    } else {
                        if (!mIsTasksCanceled)
                            //if error from response, try again until not timed out
                            setupRemoteControl(RemoteControlRequest.Actions.LOGOUT, this);
                    }
                }
            });
        } else {
            destroyTunnels(shouldLogout);
        }
    }

    /**
     * The task reads the URL and session id on every run, so it always uses the current tunnel and
     * session; results are only logged.
     */
    private void keepAlive() {
        if (mKeepAliveRunning == false) {
            mScheduledKeepAliveFuture = mKeepAliveScheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    Logger.w(LOG_TAG, "Keep alive activated for " + getId());
                    JsonRequest.sendPostRequest(getHttpTunnelUrl() + "/API/1.1/KeepAlive", getSessionId(),
                            new KeepAliveRequest(getSessionId()),
                            new JsonRequest.OnRequestListener() {
                                @Override
                                public void onSuccess(String response) {
                                    Logger.w(LOG_TAG, "Keep alive success for " + getId());
                                }

                                @Override
                                public void onFailed(String error) {
                                    Logger.w(LOG_TAG, "Keep alive failed for " + getId());
                                }
                            },
                            Camera.this);
                }
            }, KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, TimeUnit.SECONDS);
            mKeepAliveRunning = true;
        }
    }

    /**
     * Cancels with interruption and clears the flag, so the next keepAlive can schedule a fresh
     * task.
     */
    private void stopKeepAlive() {
        if (mScheduledKeepAliveFuture != null) {
            mScheduledKeepAliveFuture.cancel(true);
            mScheduledKeepAliveFuture = null;
            Logger.w(LOG_TAG, "Keep alive canceled for " + getId());
        }

        mKeepAliveRunning = false;
    }

    /**
     * Uses shouldLogout true, so the later resetConnection also clears the session id.
     */
    public void destroyTunnels() {
        destroyTunnels(true);
    }

    /**
     * Destroys the HTTP tunnel first and only then the audio and RTSP tunnels, both started
     * together. Completion is reported only through the RTSP branch; the audio result just clears
     * its field. The HTTP and RTSP steps retry until their own timeouts.
     */
    public void destroyTunnels(final boolean shouldLogout) {
        final TimeoutTaskManager httpTunnelTimeoutTaskExecuter = initTimoutExecuter();
        mIsConnectionOpenOrOpening.set(false);
        // Any relay timeout started in createTunnel is cancelled, since the HTTP tunnel is going
        // away.
        TunnelTimeoutManager.getInstance().cancelTimer();
        destroyTunnel(mHTTPTunnel, new OnTunnelDestroyListener() {
            @Override
            public void onSuccess() {
                Logger.w(LOG_TAG, "http tunnel destroyed for " + getId());
                mHTTPTunnel = null;
                final TimeoutTaskManager rtspTunnelTimeoutTaskExecuter = initTimoutExecuter();
                destroyTunnel(mAudioOutTunnel, new OnTunnelDestroyListener() {
                    @Override
                    public void onSuccess() {
                        mAudioOutTunnel = null;
                    }

                    @Override
                    public void onFailed() {
                        mAudioOutTunnel = null;
                    }
                });

                destroyTunnel(mRTSPTunnel, new OnTunnelDestroyListener() {
                    @Override
                    public void onSuccess() {
                        mRTSPTunnel = null;

                        Logger.w(LOG_TAG, "session and tunnels destroyed successfully for " + getId());
                        notifyCameraCommunicationDestroyListener(true, shouldLogout);
                    }

                    @Override
                    public void onFailed() {
                        Logger.e(LOG_TAG, "failed destroying rtsp tunnel for camera " + getId());
                        if (rtspTunnelTimeoutTaskExecuter.isTimeout()) {
                            notifyCameraCommunicationDestroyListener(false, shouldLogout);
                        } else {
                            // The retry reads the field again, so it targets whatever RTSP tunnel
                            // is stored at that moment.
                            if (!mIsTasksCanceled)
                                //if error from response, try again until not timed out
                                destroyTunnel(mRTSPTunnel, this);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                Logger.e(LOG_TAG, "failed destroying http tunnel for camera " + getId());
                if (httpTunnelTimeoutTaskExecuter.isTimeout()) {
                    notifyCameraCommunicationDestroyListener(false, shouldLogout);
                } else {
                    if (!mIsTasksCanceled)
                        //if error from response, try again until not timed out
                        destroyTunnel(mHTTPTunnel, this);
                }
            }
        });

    }

    /**
     * The listener is taken and cleared before resetConnection, which would otherwise call
     * onSuccess on it. This way it gets exactly one callback, and that callback matches the
     * result.
     */
    private void notifyCameraCommunicationDestroyListener(boolean success, boolean shouldLogout) {
        OnCameraCommunicationDestroyedListener listener = mOnCameraCommunicationDestroyedListener;
        mOnCameraCommunicationDestroyedListener = null;
        resetConnection(shouldLogout);
        if (listener != null) {
            if (success)
                listener.onSuccess();
            else
                listener.onFailed();
        }
    }

    /**
     * OSN API: destroy a tunnel.
     *
     * @param tunnel   OSNTunnelInfo of the relevant tunnel.
     * @param listener
     */
    private void destroyTunnel(OsnTunnelInfo tunnel, final OnTunnelDestroyListener listener) {

        if (tunnel != null) {
            mCommunicationLayer.onDestroyTunnel(tunnel, new CommunicationLayer.OsnTunnelListener() {
                @Override
                public void onGotReply(boolean success, OsnTunnelInfo osnTunnelInfo, OsnStatus osnTunnelStatus
                ) {
                    if (success) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed();
                    }

                }
            });
        } else {//in case tunnel is null, then it is already destroyed
            listener.onSuccess();
        }
    }

    // AUDIO CLIP METHODS

    /**
     * Send camera notification to start recording audio clip and initiate the other necessary actions.
     */
    public void onStartRecording(final OnRequestCompletedListener listener) {


        if (mScheduledStopAudioFuture != null) {
            mScheduledStopAudioFuture.cancel(true);
            mScheduledStopAudioFuture = null;
            startRecordingThread();
            listener.onRequestCompleted();
        } else if (!mIsRecordingAudio) {
            mIsRecordingAudio = true;
            //create a new queue each time we start recording
            mAudioDataQueue = EvictingQueue.create(DEFAULT_QUEUE_MAX_SIZE);
            startRecordingThread();
            Logger.d(LOG_TAG, "Sending audio on");
            setupRemoteControl(RemoteControlRequest.Actions.AUDIO_ON, new OnRequestCompletedListener() {
                @Override
                public void onRequestCompleted() {
                    Logger.e(LOG_TAG, "Sending audio on - completed");
                    if (!isInDirectMode()) {
                        createTunnel(1122, false, new OnRequestCompletedListener() {
                            @Override
                            public void onRequestCompleted() {
                                listener.onRequestCompleted();
                                startAudioSendThread();
                            }

                            @Override
                            public void onFailed(String error) {
                                listener.onFailed("Failed turning audio on");
                                // A failed tunnel runs the forced stop path, which stops the
                                // recorder after 1 ms and sends AUDIO_OFF after 10 ms.
                                onRecordingTaskOffDone(true);
                            }
                        });
                    } else {
                        listener.onRequestCompleted();
                        startAudioSendThread();
                    }
                }

                @Override
                public void onFailed(String error) {
                    Logger.e(LOG_TAG, "failed turning audio on for camera " + mId + ", " + error);
                    listener.onFailed("Failed turning audio on");
                    onRecordingTaskOffDone(true);
                }
            });
        } else {
            listener.onRequestCompleted();
        }


    }

    public void setOnMarshmallowPermissionErrorListener(OnMarshmallowPermissionErrorListener onMarshmallowPermissionErrorListener) {
        mOnMarshmallowPermissionErrorListener = onMarshmallowPermissionErrorListener;
    }

    /**
     * Starts recording audio into the audio queue on a separate thread.<br>
     * If a recorder stop is already scheduled, it is canceled instead and the current recording goes on.
     */
    protected void startRecordingThread() {
        // If a recorder stop is pending, cancelling it keeps the current recorder running, so no
        // second recorder is created.
        final int audioRecordingFrequencyInMS = DEFAULT_AUDIO_RECORDING_FREQUENCY;
        if (mScheduledStopRecordingFuture != null) {
            mScheduledStopRecordingFuture.cancel(true);
            mScheduledStopRecordingFuture = null;
        } else {
            mAudioRecorder = new AudioClipRecorder(new AudioClipListener() {
                @Override
                public boolean heard(short[] buffer, int offset, int length) {
                    // The recorder stops when this returns true, which happens once the send
                    // thread has cleared the queue.
                    if (mAudioDataQueue == null) {
                        return true;
                    }

                    CommunicationLayer.AudioData audioData = new CommunicationLayer.AudioData();
                    audioData.audioData = buffer;
                    audioData.audioDataLength = length;
                    mAudioDataQueue.add(audioData);
                    Logger.d(LOG_TAG, "added to queue new queue size = " + mAudioDataQueue.size());
                    return false; // don't stop
                }

            });
            mAudioRecorder.setOnMarshmallowPermissionErrorListener(mOnMarshmallowPermissionErrorListener);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Recording runs on its own named thread so the caller does not wait on the
                    // recorder.
                    mAudioRecorder.startRecordingForTime(audioRecordingFrequencyInMS, 48000, 2);
                }
            });

            t.setName("AudioRecordingThread");
            t.start();
        }
    }


    /**
     * The listener is kept for the grace-period and completion callbacks; when nothing is
     * recording it completes at once.
     */
    public void onStopRecording(final OnAudioOutRequestCompletedListener listener, boolean forceStop) {

        if (mIsRecordingAudio) {
            mOnAudioOffListener = listener;
            onRecordingTaskOffDone(forceStop);
        } else
            listener.onRequestCompleted();

    }

    /**
     * Schedules two stops: the recorder after 1 ms when forced or 1000 ms otherwise, and audio-off
     * after 10 ms or 5000 ms. For a normal stop the recorder ends at 1 s, and at 5 s the send
     * thread is interrupted and AUDIO_OFF sent; a new onStartRecording in between cancels the
     * audio-off.
     */
    private void onRecordingTaskOffDone(boolean forceStop) {
        // Cancelling the earlier audio-off means only the latest stop request sends AUDIO_OFF.
        if (mScheduledStopAudioFuture != null)
            mScheduledStopAudioFuture.cancel(true);//get rid of the first to allow stopping only after the later one
        int stopRecorderDelay;
        if (forceStop)
            stopRecorderDelay = 1;
        else
            stopRecorderDelay = DEFAULT_AUDIO_RECORDING_FREQUENCY;
        mScheduledStopRecordingFuture = mStopRecordingScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                Logger.d(LOG_TAG, "Recorder off");
                mAudioRecorder.stopRecording();
                mScheduledStopRecordingFuture = null;
            }
        }, stopRecorderDelay, TimeUnit.MILLISECONDS);
        if (mOnAudioOffListener != null) {
            mOnAudioOffListener.onStartGracePeriod();
        }
        int stopAudioDelay;
        if (forceStop)
            stopAudioDelay = 10;
        else
            stopAudioDelay = 5000;//ms
        mScheduledStopAudioFuture = mStopAudioScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // Interrupting the send thread makes it leave its loop, clear and drop the queue,
                // and close the socket.
                if (mAudioSendThread != null)
                    mAudioSendThread.interrupt();
                Logger.d(LOG_TAG, "Sending audio off");

                if (mOnAudioOffListener != null) {
                    mOnAudioOffListener.onEndGracePeriod();
                }
                setupRemoteControl(RemoteControlRequest.Actions.AUDIO_OFF, new OnRequestCompletedListener() {
                    @Override
                    public void onRequestCompleted() {

                        Logger.d(LOG_TAG, "Sending audio off - completed");
                        // The recording flag is cleared whether the camera accepts AUDIO_OFF or
                        // not, so the next start can begin a fresh session.
                        mIsRecordingAudio = false;
                        if (mOnAudioOffListener != null) {
                            mOnAudioOffListener.onRequestCompleted();
                        }

                    }

                    @Override
                    public void onFailed(String error) {
                        Logger.e(LOG_TAG, "failed turning audio off for camera " + mId + ", " + error);
                        mIsRecordingAudio = false;
                        if (mOnAudioOffListener != null) {
                            mOnAudioOffListener.onFailed("Failed turning audio off");
                        }

                    }
                });
                mScheduledStopAudioFuture = null;
            }
        }, stopAudioDelay, TimeUnit.MILLISECONDS);

    }

    /**
     * Only tells the camera to stop audio; local recorder, thread and flag are left unchanged.
     */
    public void sendAudioRecordingOFF() {
        setupRemoteControl(RemoteControlRequest.Actions.AUDIO_OFF, new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                Logger.d(LOG_TAG, String.format("sendAudioRecordingOFF for camera: %s finished", getId()));
            }

            @Override
            public void onFailed(String error) {
                Logger.e(LOG_TAG, "failed turning audio off for camera " + mId + ", " + error);
            }
        });
    }


    /**
     * Pairs with getAudioPort: in direct mode or without a tunnel it gives the camera audio
     * address, otherwise the local tunnel host.
     */
    public String getAudioOutTunnelUrl() {
        if (mIsInDirectMode)
            return Params.CAMERA_AUDIO_ADDRESS;
        if (mAudioOutTunnel == null) {
            return Params.CAMERA_AUDIO_ADDRESS;
        } else {
            return AUDIO_LOCAL_HOST;
        }
    }

    /**
     * Direct mode uses port 1122 on the camera, a missing tunnel gives -1, and otherwise the
     * tunnel's local port is used.
     */
    public int getAudioPort() {
        if (mIsInDirectMode)
            return 1122;
        if (mAudioOutTunnel == null) {
            return -1;
        } else {
            return mAudioOutTunnel.getlocalPort();
        }
    }

    /**
     * The thread opens a socket to the audio address, then takes buffers from the queue, converts
     * them and writes the bytes to the socket until interrupted. It then releases the converter
     * and socket.
     */
    private void startAudioSendThread() {
        mIsRecordingAudio = true;

        mAudioSendThread = new Thread(new Runnable() {
            public boolean mDone;

            @Override
            public void run() {
                //init socket to talk with camera
                mSocketConnection = new SocketConnection();
                // If the socket cannot open, the thread ends at once; the queue and the recording
                // flag are left as they are.
                if (!mSocketConnection.openConnection(getAudioOutTunnelUrl(), getAudioPort())) {
                    Logger.e(LOG_TAG, "failed opening socket for device id = " + getId());
                    return;
                }
                AudioConverter converter = new AudioConverter(AUDIO_GAIN_FACTOR_NUM, AUDIO_GAIN_FACTOR_DEN);
                converter.init(48000, 1);

                // Fixed output buffer; the one-element array is both input and output, set to the
                // capacity before each convert and read back as the number of bytes produced.
                byte[] audioOutputBuffer = new byte[500000];
                int[] audioOutputLenPtr = new int[1];

                while (mAudioDataQueue != null && !Thread.currentThread().isInterrupted()) {
                    try {
                        CommunicationLayer.AudioData audioData = mAudioDataQueue.poll();//get the next audio Data structure object from the queue
                        // Waits in 100 ms steps for data; an interrupt during sleep throws
                        // InterruptedException and ends the loop.
                        while (audioData == null) {
                            Thread.sleep(100);
                            audioData = mAudioDataQueue.poll();
                        }
                        Logger.d(LOG_TAG, "Sending Audio Data,Queue size =" + mAudioDataQueue.size());

                        audioOutputLenPtr[0] = audioOutputBuffer.length;
                        converter.convert(audioData.audioData, audioData.audioDataLength, audioOutputBuffer, audioOutputLenPtr, true);

                        if (mSocketConnection != null) {
                            mSocketConnection.sendDataToSocket(audioOutputBuffer, audioOutputLenPtr[0]);
                        }
                    } catch (InterruptedException e) {
                        Logger.d(LOG_TAG, "RecordSendThread interrupted - terminating");
                        break;
                    }
                }
                // Setting the queue to null here also makes the recorder callback return true,
                // which ends recording.
                mAudioDataQueue.clear();
                mAudioDataQueue = null;
                converter.destroy();

                mSocketConnection.killSocket();
                mSocketConnection = null;
            }
        });
        mAudioSendThread.start();
    }


    /**
     * The response has one count per filter, so the field name is filter.toString() and its value
     * is parsed from a string to an int.
     */
    public void getTotalVideos(final VideoListRequest.Filter filter, final OnTotalVideosRequestListener listener) {

        String url = getHttpTunnelUrl() + "/API/1.0/TotalFileNumber";
        JsonRequest.sendGetRequest(url, getSessionId(), new JsonRequest.OnRequestListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String videoCountString = responseJson.getString(filter.toString());
                    int videoCount = Integer.parseInt(videoCountString);
                    listener.onSuccess(videoCount);
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "failed processing get total videos response for camera " + mId + ", " + e.getMessage());
                    listener.onFailed();
                }
            }

            @Override
            public void onFailed(String error) {
                Logger.e(LOG_TAG, "failed getting total videos for camera " + mId + ", " + error);
                listener.onFailed();
            }
        }, this);
    }

    /**
     * Pages through videos after lastIndex. Examples with 25 videos: lastIndex 0 asks for 1..10;
     * lastIndex 20 gives a requested end of 30, capped to 25; lastIndex 25 gives first index 26,
     * which is past the total, so onAllVideosLoaded is called without a request.
     */
    public void getVideos(final VideoListRequest.Filter filter, int lastIndex, int totalVideos, final OnVideosRequestListener listener) {

        int firstIndex = lastIndex + 1;

        int requestedLastIndex = firstIndex + VIDEOS_COUNT_ON_REQUEST;

        if (firstIndex > totalVideos) {
            listener.onAllVideosLoaded();
            return;
        }
        if (requestedLastIndex <= totalVideos) {
            lastIndex = requestedLastIndex;
        } else {
            lastIndex = totalVideos;//stands for all items
        }
        String url = getHttpTunnelUrl() + "/API/1.1/VideoList";
        JsonRequest.sendPostRequest(url, getSessionId(), new VideoListRequest(firstIndex, lastIndex, filter), new JsonRequest.OnRequestListener() {
            @Override
            public void onSuccess(String response) {
                VideoListResponse videoListResponse = new Gson().fromJson(response, VideoListResponse.class);
                if (videoListResponse == null)
                    listener.onAllVideosLoaded();
                else if (videoListResponse.size() == 0)
                    listener.onAllVideosLoaded();
                else {
                    // Video times are tagged with the camera's time zone from its cached status,
                    // or an empty string when no status is cached.
                    videoListResponse.addTimeZoneToVideosTime(getTimeZone());
                    listener.onSuccess(videoListResponse.getVideosList());
                    // A page with fewer than 9 items counts as the last page, so onAllVideosLoaded
                    // follows onSuccess.
                    if (videoListResponse.size() < 9)//if a result is less than the max allowed
                        listener.onAllVideosLoaded();
                }
            }

            @Override
            public void onFailed(String error) {
                listener.onFailed(error);
            }
        }, this);
    }

    /**
     * Convenience overload for actions that need no extra data, such as LOGOUT, AUDIO_ON and
     * AUDIO_OFF.
     */
    public void setupRemoteControl(RemoteControlRequest.Actions action, OnRequestCompletedListener requestListener) {
        setupRemoteControl(new RemoteControlRequest(action), requestListener);
    }

    /**
     * Shared RemoteControl path used for logout, audio on and off, firmware upgrade and deletion;
     * the response body is ignored.
     */
    public void setupRemoteControl(RemoteControlRequest requestAction, final OnRequestCompletedListener requestListener) {
        String url = getHttpTunnelUrl() + "/API/1.0/RemoteControl";
        JsonRequest.sendPostRequest(url, getSessionId(), requestAction, new JsonRequest.OnRequestListener() {
            @Override
            public void onSuccess(String response) {
                requestListener.onRequestCompleted();
            }

            @Override
            public void onFailed(String error) {
                requestListener.onFailed(error);
            }
        }, this);
    }

    /**
     * The listener is registered as the destroyed-listener, so after the camera accepts the
     * upgrade it is notified once the tunnels are torn down. If the camera refuses, it gets
     * onFailed directly.
     */
    public void upgradeFirmware(final OnCameraCommunicationDestroyedListener listener) {
        setOnCameraCommunicationDestroyedListener(listener);
        setupRemoteControl(RemoteControlRequest.Actions.UPGRADE_FW, new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                destroyTunnels();
            }

            @Override
            public void onFailed(String error) {
                listener.onFailed();
            }
        });
    }

    /**
     * Set a listener for camera disconnection. It is notified once when the tunnels are destroyed and then cleared.
     *
     * @param listener
     */
    public void setOnCameraCommunicationDestroyedListener(OnCameraCommunicationDestroyedListener listener) {
        mOnCameraCommunicationDestroyedListener = listener;
    }

    /**
     * set the is attached status
     *
     * @param isAttached
     */
    public void setAttached(boolean isAttached) {
        mIsAttached = isAttached;
        Logger.d(LOG_TAG, "setAttached(): Setting camera attached = " + mIsAttached + " for camera ID = " + mId);
    }

    /**
     * Determines if the privacy mode on the camera is currently on. If the user changed the switch in the recent seconds, the fake status will be used.
     */
    public boolean isPrivacyModeEnabled() {
        String time = "time: " + FakePrivacyProgressStatusManager.getLogTime(System.currentTimeMillis());

        FakePrivacyProgressStatusManager manager = FakePrivacyProgressStatusManager.getInstance();
        if (manager.isFakeModeValid(getId())) {
            Logger.d(LOG_TAG, "fake privacy mode: " + manager.getFakePrivateMode(getId()) + ", " + time);
            return manager.getFakePrivateMode(getId());
        }

        Logger.d(LOG_TAG, "camera privacy mode: " + (getCameraStatus() != null && getCameraStatus().isPrivacyModeEnabled()) + ", " + time);
        return getCameraStatus() != null && getCameraStatus().isPrivacyModeEnabled();
    }


    /**
     * Determines if this camera is currently available, falling back to the fake online status when it is not attached.
     */
    public boolean isAttached() {
        if (!mIsAttached) {
            return FakeStatusCameraManager.getInstance().getFakeOnlineStatusIfNeeded(getId());
        }
        return mIsAttached;
    }


    public void setUserAccountData(UserListAssetsResponse.UserListAssetsBody.Device.UserAccountData serviceData) {
        mUserAccountData = serviceData;
    }

    public UserListAssetsResponse.UserListAssetsBody.Device.UserAccountData getUserAccountData() {
        return mUserAccountData;
    }

    /**
     * Returns NO_PLAN without account data, BASIC for a basic subscription, and OTHER for any
     * other plan.
     */
    public UserListAssetsResponse.ServicePlans getServicePlan() {
        if (!hasServicePlan()) {
            return UserListAssetsResponse.ServicePlans.NO_PLAN;
        }
        if (hasBasicPlan())
            return UserListAssetsResponse.ServicePlans.BASIC;
        else {
            return UserListAssetsResponse.ServicePlans.OTHER;
        }
    }

    /**
     * Zero unless the camera has a basic plan.
     */
    public int getRemainingRecaps() {
        if (hasBasicPlan())
            return mUserAccountData.getRecapsLeft();
        return 0;
    }

    public void setIsSubscriptionEnabled(boolean isSubscriptionEnabled) {
        mUserAccountData.setIsSubscriptionEnabled(isSubscriptionEnabled);
    }

    public boolean isBasicSubscriptionEnabled() {
        return hasBasicPlan() && mUserAccountData.isSubscriptionEnabled();
    }

    public boolean hasBasicPlan() {
        return hasServicePlan() && mUserAccountData.hasBasicSubscription();
    }

    public boolean hasServicePlan() {
        return (mUserAccountData == null) ? false : mUserAccountData.hasServicePlan();
    }

    /**
     * Falls back to channel "1" when none is set or it is empty.
     */
    public String getChannelId() {
        return TextUtils.isEmpty(mChannelId) ? "1" : mChannelId;
    }

    public void setChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
        if (TextUtils.isEmpty(this.mChannelId))
            Logger.e(LOG_TAG, "channel id is empty for camera " + mId);
    }

    /**
     * The JSON is seeded from the status only when none exists yet; later calls replace just the
     * parsed object and keep the merged JSON.
     */
    public void setCameraStatus(CameraStatus status) {
        if (mCameraStatusJson == null && status != null) {
            try {
                Gson gson = new Gson();
                mCameraStatusJson = new JSONObject(gson.toJson(status));
            } catch (Exception e) {
                Logger.e(LOG_TAG, "failed to init camera status json for camera " + mId + ", " + e.getMessage());
            }

        }
        mCameraStatus = status;
    }

    public TimeLapseStatus getTimeLapseStatus() {
        return mTimeLapseStatus;
    }

    /**
     * Clears the time-lapse state and saves the camera list right away.
     */
    public void clearTimeLapseStatus() {
        mTimeLapseStatus = null;
        CameraManager.getInstance().saveCamerasOnDevice();
    }

    public void createNewTimeLapse(int jobId) {
        this.mTimeLapseStatus = new TimeLapseStatus(jobId);
    }

    /**
     * Unlike setPassword, this does not save the camera list, so the value is not persisted here.
     */
    public void setTemporaryPassword(String tempPassword) {
        this.mPassword = tempPassword;
    }

    public String getSynopsisId() {
        return mSynopsisId;
    }

    public void setSynopsisId(String mSynopsisId) {
        this.mSynopsisId = mSynopsisId;
        CameraManager.getInstance().saveCamerasOnDevice();
    }

    /**
     * A new upgrade handler is created only when none exists or the current one has finished.
     */
    public void startUpgrade(boolean isMandatoryVersionUpdate) {

        if (mFirmwareUpgradeHandler == null || !mFirmwareUpgradeHandler.isUpgradeInProgress()) {
            mFirmwareUpgradeHandler = new FirmwareUpgradeHandler(isMandatoryVersionUpdate, this);
        }


    }

    public boolean isUpgradeInProgress() {
        if (mFirmwareUpgradeHandler == null)
            return false;

        return mFirmwareUpgradeHandler.isUpgradeInProgress();
    }

    public void setIsSwitchingPrivacy(boolean isSwitchingPrivacy) {
        mIsSwitchingPrivacy = isSwitchingPrivacy;
    }

    public boolean isSwitchingPrivacy() {
        return mIsSwitchingPrivacy;
    }

    /**
     * Without an upgrade handler, the listener is told to give up at once.
     */
    public void attachToUpgradeProcess(FirmwareUpgradeHandler.FirmwareUpgradeHandlerListener any) {

        if (mFirmwareUpgradeHandler != null) {
            mFirmwareUpgradeHandler.registerListener(any);
            mFirmwareUpgradeHandler.attach();
        } else
            any.onGiveUp();

    }

    public int getUpdateProgress() {
        if (mFirmwareUpgradeHandler != null)
            return mFirmwareUpgradeHandler.getProgress();
        return 0;
    }

    public boolean getNotificationsEnabled() {
        return mUserAccountData == null ? false : mUserAccountData.isGotPN();
    }

    /**
     * The local flag changes before the request is sent, and the server callbacks are empty, so
     * the local value stays even if the server rejects it.
     */
    public void setNotificationsEnabled(boolean value) {
        UserUpdateNotificationStatusForDeviceRequest.NotificationStatus status;

        if (value) {
            status = UserUpdateNotificationStatusForDeviceRequest.NotificationStatus.ENABLED;
        } else {
            status = UserUpdateNotificationStatusForDeviceRequest.NotificationStatus.DISABLED;
        }
        mUserAccountData.setGotPN(value);//set locally without waiting for the server reply
        RequestsManager.getInstance().setUserUpdateNotificationStatusForDevice(new UserUpdateNotificationStatusForDeviceRequest(
                getId(), SecurePreferences.getInstance().getString("username"), status), new BraleLorRequestListener<BraleLorResponse>(BraleLorResponse.class) {
            @Override
            public void onRequestSucceeded(final BraleLorResponse response) {
            }

            @Override
            public void onRequestLogicallyFailed(final BraleLorResponse response) {
            }

            @Override
            public void onRequestNetworkFailed(VolleyError volleyError) {
            }
        });
    }

    /**
     * True when no separate name is stored, meaning the name is null or equals the id.
     */
    public boolean isNameEqualsId() {
        return mId.equals(mName) || mName == null;
    }

    public String getPackageId() {
        return mUserAccountData != null ? mUserAccountData.getServicePlanId() : null;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Shows the id when no name is set.
     */
    public String getName() {
        return TextUtils.isEmpty(mName) ? mId : mName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getId() {
        return mId;
    }

    public int getAudioQueueSize() {
        return mAudioQueueSize;
    }

    public void setAudioQueueSize(int audioQueueSize) {
        this.mAudioQueueSize = audioQueueSize;
    }

    public boolean isRecordingAudio() {
        return mIsRecordingAudio;
    }

    /**
     * Must run once before any camera connects, since the context and communication layer are
     * static and shared.
     */
    public static void init(Context context) {
        msContext = context;
        mCommunicationLayer = new OsnCommunication(context);
    }

    /**
     * Saves the camera list immediately so the new password is persisted.
     */
    public void setPassword(String password) {
        this.mPassword = password;
        CameraManager.getInstance().saveCamerasOnDevice();
    }

    /**
     * Direct mode or a missing HTTP tunnel gives the fixed camera address; otherwise the local
     * host plus the tunnel's local port.
     */
    public String getHttpTunnelUrl() {
        if (mIsInDirectMode)
            return Params.CAMERA_HTTP_IP_ADDRESS;
        if (mHTTPTunnel == null) {
            return Params.CAMERA_HTTP_IP_ADDRESS;
        }
        return HTTP_LOCAL_HOST + mHTTPTunnel.getlocalPort();
    }

    /**
     * Without a tunnel in tunneled mode it returns "", so getLiveVideoUrl then yields just
     * "/stream1".
     */
    public String getRtspTunnelUrl() {
        if (mIsInDirectMode)
            return Params.CAMERA_RTSP_IP_ADDRESS;
        if (mRTSPTunnel == null)
            return "";
        return RTSP_LOCAL_HOST + mRTSPTunnel.getlocalPort();
    }

    public String getLiveVideoUrl() {
        return getRtspTunnelUrl() + "/stream1";
    }

    /**
     * Reports how the HTTP tunnel is routed: "P2P", "Relay", or "None" in direct mode, without a
     * tunnel status, or for any other status.
     */
    public String getConnectionType() {
        if (mIsInDirectMode)
            return "None";
        if (mHTTPTunnel == null || mHTTPTunnel.gettunnelStatus() == null)
            return "None";

        OsnStatus osnStatus = mHTTPTunnel.gettunnelStatus();

        switch (osnStatus) {
            case OSN_OK_P2P:
                return "P2P";
            case OSN_OK_RALAYED:
                return "Relay";
            default:
                return "None";
        }
    }

    /**
     * Called by createTunnel right after the HTTP tunnel is stored, which is when it is used.
     */
    private boolean isInRelayMode() {
        return !mIsInDirectMode && (mHTTPTunnel.gettunnelStatus() == OsnStatus.OSN_OK_RALAYED);
    }

    public String getAPIVersion() {
        return mCommunicationLayer.getAPIVersion();
    }

    public void setThumbnailUri(Uri currentUri) {
        mThumbnailUri = currentUri.toString();
        CameraManager.getInstance().saveCamerasOnDevice();
    }

    public String getThumbnailUri() {
        return mThumbnailUri;
    }

    public ChiconyCameraLoginResponse getLoginInfo() {
        return mLoginInfo;
    }

    /**
     * Stops the retry loops at their next failure; the next operation that calls
     * initTimoutExecuter turns retries on again.
     */
    public void cancelTaskScheduler() {
        mIsTasksCanceled = true;
    }

    /**
     * Empty names and names equal to the id are not stored, so getName keeps falling back to the
     * id.
     */
    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (!mId.equals(name))
                mName = name;
        } else {
            Logger.e(LOG_TAG, "camera name is empty for camera " + mId);
        }
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getModel() {
        return mModel;
    }

    public boolean isInDirectMode() {
        return mIsInDirectMode;
    }

    public CameraStatus getCameraStatus() {
        return mCameraStatus;
    }

    /**
     * Restores saved values in one step without saving again; the name still goes through
     * setName's checks.
     */
    public void setCameraInfo(String password, String thumbnailUri, TimeLapseStatus
            timeLapseStatus, String synopsisId, boolean isSmartZoneConfigured, String cameraName, int smartZoneBtnDisplayedTimes) {
        mPassword = password;
        mThumbnailUri = thumbnailUri;
        mTimeLapseStatus = timeLapseStatus;
        mSynopsisId = synopsisId;
        mIsSmartZoneConfigured = isSmartZoneConfigured;
        mSmartZoneBtnDisplayedTimes = smartZoneBtnDisplayedTimes;
        setName(cameraName);
    }

    public String getSsid() {
        return "FX-" + getName();
    }

    /**
     * Accepts one or more letters, digits, spaces, underscores or hyphens; an empty name does not
     * match.
     */
    public static boolean validateCameraName(String name) {
        String pattern = "[a-zA-Z0-9 _-]+";
        return Pattern.compile(pattern).matcher(name).matches();
    }

    public boolean isSmartZoneConfigured() {
        return mIsSmartZoneConfigured;
    }

    /**
     * Saves only on the first change from false to true.
     */
    public void setSmartZoneConfigured() {
        if (!isSmartZoneConfigured()) {
            mIsSmartZoneConfigured = true;
            CameraManager.getInstance().saveCamerasOnDevice();
        }
    }

    public CameraConnectionFragment.ConnectionModes getOriginalConnectionMode() {
        return mOriginalConnectionMode;
    }

    public void setUserRole(UserRoles role) {
        mUserRole = role;
    }

    public UserRoles getUserRole() {
        return mUserRole;
    }

    public boolean isUserOwner() {
        return UserRoles.OWNER.equals(mUserRole);
    }

    /**
     * Releases one connection; when none is left, the session and tunnels are destroyed after KILL_TIMEOUT_SECONDS.
     */
    public synchronized void markConnectionForKill() {
        //enable kill mark
        cancelKillMark();
        mConnectionCount--;
        if (mConnectionCount <= 0) {
            mScheduledKillFuture = mKillScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // Resets the count so it does not stay negative after extra releases.
                    mConnectionCount = 0;
                    Logger.i("camera connection handler", "kill mark activated!");
                    // Passing false skips logout, and the reset that follows keeps the session id
                    // for a later reconnect.
                    destroySessionAndTunnels(false);
                    mScheduledKillFuture = null;
                }
            }, KILL_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
    }

    /**
     * Cancel the kill mark, if exists.
     */
    public void cancelKillMark() {
        Logger.i("camera connection handler", "cancel kill mark called");
        if (mScheduledKillFuture != null) {
            mScheduledKillFuture.cancel(true);
            mScheduledKillFuture = null;
            Logger.i("camera connection handler", "kill mark canceled!");
        }
    }

    /**
     * Only the session id decides this; the tunnel fields are not checked.
     */
    public boolean isConnected() {
        return !TextUtils.isEmpty(mSessionId);
    }

    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Every change to the session id also triggers a save of the camera list.
     */
    private void setSessionId(String mSessionId) {
        Logger.i("camera connection handler", "session ID " + (mSessionId == null ? "cleared" : "set"));
        this.mSessionId = mSessionId;
        CameraManager.getInstance().saveCamerasOnDevice();
    }

    /**
     * Returns an empty string until a camera status has been received or set.
     */
    public String getTimeZone() {
        if (getCameraStatus() == null)
            return "";
        return getCameraStatus().getTimeZone();
    }

    /*
    Recreates the transient schedulers and the connection flag after deserialization
     */
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        inputStream.defaultReadObject();
        mIsConnectionOpenOrOpening = new AtomicBoolean(false);
        mKillScheduler = Executors.newScheduledThreadPool(1);
        mStopAudioScheduler = Executors.newScheduledThreadPool(1);
        mKeepAliveScheduler = Executors.newScheduledThreadPool(1);
        mStopRecordingScheduler = Executors.newScheduledThreadPool(1);
    }

    /**
     * On success the camera's integer job id is handed to the listener as a string; a reply that
     * cannot be parsed is reported as a VolleyError.
     */
    public void startTimeLapse(final RequestListener<String> requestListener, int interval, int durationInSeconds) {
        final String url = getHttpTunnelUrl() + "/API/1.0/StartTimeLapse";

        JsonRequest.sendPostRequest(url, getSessionId(),
                new StartTimeLapseRequest(interval, durationInSeconds),
                new JsonRequest.OnRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int jobId = json.getInt("timeLapseJobID");
                            String jobIdString = String.valueOf(jobId);
                            requestListener.onRequestSucceeded(jobIdString);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG, "failed processing time lapse response for camera" + mId + ", " + e.getMessage());
                            requestListener.onRequestFailed(new VolleyError("" + e.getMessage()));
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        Logger.e(LOG_TAG, "failed Starting time lapse for camera " + mId + ", " + error);
                        requestListener.onRequestFailed(new VolleyError(error));
                    }
                }, this);
    }

    /**
     * Sends an empty base request and passes the raw response text to the listener.
     */
    public void stopTimeLapse(final RequestListener<String> requestListener) {
        final String url = getHttpTunnelUrl() + "/API/1.0/StopTimeLapse";

        JsonRequest.sendPostRequest(url, getSessionId(),
                new JsonBaseRequest(),
                new JsonRequest.OnRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            requestListener.onRequestSucceeded(response);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG, "failed processing Stop time lapse response for camera " + mId + ", " + e.getMessage());
                            requestListener.onRequestFailed(new VolleyError("" + e.getMessage()));
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        Logger.e(LOG_TAG, "failed Stopping time lapse for camera " + mId + ", " + error);
                        requestListener.onRequestFailed(new VolleyError("" + error));
                    }
                }, this);
    }

    /**
     * With no time-lapse status or a job id of 0, it returns without calling the listener.
     */
    public void deleteTimeLapseJob(RequestListener<String> requestListener) {
        if (mTimeLapseStatus == null || mTimeLapseStatus.getJobId() == 0) {
            return;
        }
        ArrayList<Integer> timeLapseJobIds = new ArrayList<Integer>() {{
            add(mTimeLapseStatus.getJobId());
        }};

        deleteTimeLapseJobs(timeLapseJobIds, requestListener);
    }

    /**
     * The listener may be null, in which case the result is only logged.
     */
    public void deleteTimeLapseJobs(final ArrayList<Integer> jobIds, final RequestListener<String> requestListener) {
        final String url = getHttpTunnelUrl() + "/API/1.1/DeleteTimeLapseJobs";

        JsonRequest.sendPostRequest(url, getSessionId(),
                new DeleteTimeLapseJobsRequest(jobIds),
                new JsonRequest.OnRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.d(LOG_TAG, "delete time lapse jobs request completed");
                        if (requestListener != null) {
                            requestListener.onRequestSucceeded(response);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        Logger.e(LOG_TAG, "failed deleting time lapse jobs for camera " + mId + ", " + error);
                        if (requestListener != null) {
                            requestListener.onRequestFailed(new VolleyError(error));
                        }
                    }
                }, this);
    }

    /**
     * Requests one page of time-lapse jobs by index and parses it with Gson.
     */
    public void getTimeLapseJobs(final int pageIndex, final RequestListener<GetTimeLapseJobsResponse> requestListener) {
        final String url = getHttpTunnelUrl() + "/API/1.1/GetTimeLapseJobs";

        JsonRequest.sendPostRequest(url, getSessionId(),
                new GetTimeLapseJobsRequest(pageIndex),
                new JsonRequest.OnRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            GetTimeLapseJobsResponse getTimeLapseJobsResponse = new Gson().fromJson(response, GetTimeLapseJobsResponse.class);
                            requestListener.onRequestSucceeded(getTimeLapseJobsResponse);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG, "failed processing Time Lapse Jobs response for camera " + mId + ", " + e.getMessage());
                            requestListener.onRequestFailed(new VolleyError("" + e.getMessage()));
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        Logger.e(LOG_TAG, "failed getting Time Lapse Jobs for camera " + mId + ", " + error);
                        requestListener.onRequestFailed(new VolleyError("" + error));
                    }
                }, this);
    }

    /**
     * Parses the job description with Gson; parse errors become a VolleyError.
     */
    public void describeTimeLapseJob(final int jobId, final RequestListener<DescribeTimeLapseJobResponse> requestListener) {
        final String url = getHttpTunnelUrl() + "/API/1.0/DescribeTimeLapseJob";

        JsonRequest.sendPostRequest(url, getSessionId(),
                new DescribeTimeLapseJobRequest(jobId),
                new JsonRequest.OnRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            DescribeTimeLapseJobResponse getTimeLapseJobsResponse = new Gson().fromJson(response, DescribeTimeLapseJobResponse.class);
                            requestListener.onRequestSucceeded(getTimeLapseJobsResponse);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG, "failed to process Describe Time Lapse Job response for camera " + mId + ", " + e.getMessage());
                            requestListener.onRequestFailed(new VolleyError("" + e.getMessage()));
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        Logger.e(LOG_TAG, "failed to Describe Time Lapse Job for camera " + mId + ", " + error);
                        requestListener.onRequestFailed(new VolleyError("" + error));
                    }
                }, this);


    }

    /**
     * On success the cached status is updated too, so the UI reflects the new alert mode without a
     * new status request.
     */
    public void toggleAlertMode(final boolean turnOn, final OnRequestCompletedListener onAlertModeToggledListener) {
        final String url = getHttpTunnelUrl() + "/API/1.0/SetAlertMode";

        JsonRequest.sendPostRequest(url, getSessionId(),
                new SetAlertModeRequest(turnOn),
                new JsonRequest.OnRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        mCameraStatus.setAlertsMode(turnOn);
                        onAlertModeToggledListener.onRequestCompleted();
                    }

                    @Override
                    public void onFailed(String error) {
                        onAlertModeToggledListener.onFailed("" + error);
                    }
                }, this);
    }

    /**
     * Sends the environment string; the response body is ignored.
     */
    public void setEnvironment(String environment, final OnRequestCompletedListener listener) {
        final String url = getHttpTunnelUrl() + "/API/1.1/SetEnv";

        JsonRequest.sendPostRequest(url, getSessionId(),
                new SetEnvironmentRequest(environment),
                new JsonRequest.OnRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        listener.onRequestCompleted();
                    }

                    @Override
                    public void onFailed(String error) {
                        listener.onFailed("" + error);
                    }
                }, this);
    }


    /**
     * The Request is returned to the caller; a reply that cannot be parsed is reported with a
     * display message from ErrorHandler.
     */
    public Request getAOI(final RequestListener<GetAOIResponse> listener) {
        final String url = getHttpTunnelUrl() + "/API/1.0/GetAOI";

        return JsonRequest.sendGetRequest(url, getSessionId(),
                new JsonRequest.OnRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            GetAOIResponse getAOIResponse = new Gson().fromJson(response, GetAOIResponse.class);
                            listener.onRequestSucceeded(getAOIResponse);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG, "failed processing getAOI response for camera " + mId + ", " + response);
                            listener.onRequestFailed(new VolleyError(ErrorHandler.getErrorMessageToDisplay(e)));
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        listener.onRequestFailed(new VolleyError(error));
                    }
                }, this);
    }

    /**
     * An empty collection is filled in place with indices 1 through 384 before sending, so the
     * caller's collection changes and must accept additions.
     */
    public void setAOI(Collection<Integer> zoneIndices, final RequestListener<GetAOIResponse> listener) {
        final String url = getHttpTunnelUrl() + "/API/1.0/SetAOI";

        if (zoneIndices.size() == 0) {//an empty selection is sent as all zones
            for (int index = 1; index <= 384; index++) {
                zoneIndices.add(index);
            }
        }

        JsonRequest.sendPostRequest(url, getSessionId(),
                new SetAOIRequest(zoneIndices),
                new JsonRequest.OnRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        GetAOIResponse getAOIResponse = new Gson().fromJson(response, GetAOIResponse.class);
                        listener.onRequestSucceeded(getAOIResponse);
                    }

                    @Override
                    public void onFailed(String error) {
                        listener.onRequestFailed(new VolleyError(error));
                    }
                }, this);

    }


    /**
     * updates the json status, which can later be used to update the cameraStatus
     *
     * @param filterItem - the individual field we want to update
     * @param value      the value collected from the settings fragment
     * @param typeToken  return the item to be in this type
     */
    public boolean updateCameraStatusJson(CameraStatus.CameraStatusFilterItems filterItem, Object value, Type typeToken) {
        Gson gson = new Gson();
        try {
            String fieldValue = gson.toJson(value, typeToken);
            mCameraStatusJson.put(filterItem.toString(), fieldValue);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getSmartZoneBtnDisplayedTimes() {
        return mSmartZoneBtnDisplayedTimes;
    }

    /**
     * Counts each display and saves at once so the limit carries over restarts.
     */
    public void onSmartZoneBtnDisplayed() {
        mSmartZoneBtnDisplayedTimes++;
        CameraManager.getInstance().saveCamerasOnDevice();
    }

    /**
     * The button is shown only when smart zone is not configured, the user is the owner, AOI is
     * off and the display limit is not reached. A missing status or AOI raises a
     * NullPointerException here, and the method returns false.
     */
    public boolean shouldDisplaySmartZoneBtn() {
        try {
            boolean wereSmartZoneDisplayedOften = getSmartZoneBtnDisplayedTimes() >= NUMBER_OF_TIMES_TO_DISPLEY_SMART_ZONE_BUTTON;
            boolean isAOIEnabled = getCameraStatus().getAOI().isEnabled();
            return !isSmartZoneConfigured() && isUserOwner() && !isAOIEnabled && !wereSmartZoneDisplayedOften;
        } catch (NullPointerException ex) {
            Logger.e(LOG_TAG, "one of the factors to determine if to display smart zone button is missing for camera " + mId + ", "+ex.getMessage());
            return false;
        }

    }

    /*
     * Represents the Time Lapse progress
     * Holds the job id, video url, file paths, status
     */
    public class TimeLapseStatus implements Serializable {
        private int mJobId;
        private String mVideoUrl;
        private boolean mIsCompleted;
        private boolean mIsRenderingStarted;
        private ArrayList<String> mVideoFilePaths = new ArrayList<>();
        private int mLastRenderedFileNumber;
        private boolean mIsRenderingFailed;

        public TimeLapseStatus(int jobId) {
            mJobId = jobId;
            CameraManager.getInstance().saveCamerasOnDevice();
        }

        public void setVideoUrl(String videoUrl) {
            this.mVideoUrl = videoUrl;
            CameraManager.getInstance().saveCamerasOnDevice();
        }

        public void setJobCompleted() {
            mIsCompleted = true;
            CameraManager.getInstance().saveCamerasOnDevice();
        }

        public void setRenderingStarted() {
            mIsRenderingStarted = true;
            CameraManager.getInstance().saveCamerasOnDevice();
        }

        /**
         * Records the number of the last rendered file together with the new path, so rendering
         * can resume from that number.
         */
        public void addVideoFilePath(String videoFilePath, int lastRenderedFileNumber) {
            mLastRenderedFileNumber = lastRenderedFileNumber;
            mVideoFilePaths.add(videoFilePath);
            CameraManager.getInstance().saveCamerasOnDevice();
        }

        public void setRenderingFailed() {
            mIsRenderingFailed = true;
            CameraManager.getInstance().saveCamerasOnDevice();
        }

        public int getLastRenderedFileNumber() {
            return mLastRenderedFileNumber;
        }

        public int getJobId() {
            return mJobId;
        }

        public String getVideoUrl() {
            return mVideoUrl;
        }

        public boolean isJobCompleted() {
            return mIsCompleted;
        }

        public boolean isRenderingStarted() {
            return mIsRenderingStarted;
        }

        public ArrayList<String> getVideoFilePaths() {
            return mVideoFilePaths;
        }

        public boolean isRenderingFailed() {
            return mIsRenderingFailed;
        }
    }


    /**
     * Orders strongest signal first by subtracting the left strength from the right one.
     */
    private class WifiNetworkComparator implements Comparator<HotSpot> {
        @Override
        public int compare(HotSpot left, HotSpot right) {
            return right.getSignalStrength() - left.getSignalStrength();
        }
    }


    /**
     * Result of getTotalVideos: the count, or a failure without details.
     */
    public interface OnTotalVideosRequestListener {
        void onSuccess(int videoCount);

        void onFailed();
    }

    /**
     * getVideos may call onSuccess and then onAllVideosLoaded for the same page.
     */
    public interface OnVideosRequestListener {
        void onSuccess(ArrayList<VideoListResponse.VideoInfo> videosList);

        void onAllVideosLoaded();

        void onFailed(String error);
    }

    /**
     * Result of setWifiAccessPoint.
     */
    public interface OnAccessPointListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Result of requestWifiList; the list is sorted strongest first and has one entry per SSID.
     */
    public interface OnWifiListRequestListener {
        void onSuccess(ArrayList<HotSpot> list);

        void onFailed();
    }

    /**
     * Result of getCameraStatus with the merged status.
     */
    public interface OnStatusRequestListener {
        void onSuccess(CameraStatus cameraStatus);

        void onFailed();
    }

    /**
     * Result of getCloudModeInfo.
     */
    public interface OnGetCloudModeListener {
        void onSuccess(CloudSetting cloudSetting);

        void onFailed();
    }

    public interface OnGetStandTypeListener {
        void onSuccess(StandTypes standType);

        void onFailed(String error);
    }

    /**
     * Callback for destroying one tunnel; a null tunnel always succeeds.
     */
    public interface OnTunnelDestroyListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * One-shot notice that the session and tunnels were torn down, or that teardown timed out.
     */
    public interface OnCameraCommunicationDestroyedListener {
        void onSuccess();

        void onFailed();
    }

}
