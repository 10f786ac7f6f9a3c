/*
 * Sends string-bodied HTTP requests to cameras through the shared Volley request queue and reports
 * the results to small callback interfaces. The GET and POST calls wrap the caller's listener. A
 * failure whose message equals the invalid-session error triggers camera.createSession, and if
 * that succeeds the request is sent once more with the camera's new session id. The resend uses
 * the caller's listener directly, so a second session failure is not retried again. Every received
 * body passes through parseResponse, which turns camera error payloads into failures and otherwise
 * requires valid JSON. Login is handled separately: it parses the body during network parsing and
 * takes the session from the Set-Cookie header.
 */
package com.zentetor.consumer.fx.communication;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupRequest;
import com.zentetor.consumer.fx.communication.requests.camera.ChiconyCameraLoginRequest;
import com.zentetor.consumer.fx.communication.requests.camera.JsonBaseRequest;
import com.zentetor.consumer.fx.communication.responses.camera.ChiconyCameraLoginResponse;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.server.common.RequestsQueueManager;
import com.zentetor.consumer.fx.server.errorhandeling.ErrorCamera;
import com.zentetor.consumer.fx.server.errorhandeling.ErrorHandler;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.gson.FlirGsonBuilder;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonRequest {
	private static final String LOG_TAG = JsonRequest.class.getSimpleName();

	/**
	 * Callback for generic requests; onSuccess receives the trimmed response text that passed
	 * parseResponse.
	 */
	public interface OnRequestListener {
		public void onSuccess(String response);

		public void onFailed(String errorMessage);
	}

	/**
	 * Callback for login; on success the parsed login response already carries the session taken
	 * from the Set-Cookie header.
	 */
	public interface OnLoginRequestListener {
		public void onSuccess(ChiconyCameraLoginResponse response);

		public void onFailed(String errorMessage);
	}

	/**
	 * One shared Gson instance serializes request bodies and also parses the login response.
	 */
	private static Gson msGson = FlirGsonBuilder.createGenericGsonObject();

	/**
	 * Queues a GET that sends the session id as the Cookie header. If the camera answers with the
	 * invalid-session message, a new session is created and the same URL is requested once more.
	 * If session creation fails, the caller gets the original error message, not the reason
	 * creation failed. The returned Request is only the first attempt, so cancelling it does not
	 * cancel a retry.
	 */
	public static Request sendGetRequest(final String url, String sessionID, final OnRequestListener listener, final Camera camera) {

		return actualSendRequest(Request.Method.GET, url, sessionID, null, new OnRequestListener() {

			@Override
			public void onSuccess(String response) {

				listener.onSuccess(response);
			}

			@Override
			public void onFailed(final String errorMessage) {

				if (errorMessage.equals(ErrorCamera.WrongInvalidSessionKey.getErrorMessage())) {
					Logger.w(LOG_TAG, "Got WrongInvalidSessionKey will login again for cameraID = " + camera.getId());

					camera.createSession(new OnRequestCompletedListener() {

						@Override
						public void onRequestCompleted() {
							// The retry reads the session id from the camera after createSession
							// completes, rather than reusing the sessionID argument.
							actualSendRequest(Request.Method.GET, url, camera.getSessionId(), null, listener, camera);
						}

						@Override
						public void onFailed(String reason) {

							listener.onFailed(errorMessage);
						}
					});
				} else {
					listener.onFailed(errorMessage);
				}
			}
		}, camera);
	}

	/**
	 * The session id becomes the whole Cookie header value as it is, with no name=value wrapping
	 * added here.
	 */
	private static Map<String, String> createHeader(String sessionID) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", sessionID);
		return headers;
	}

	/**
	 * Same re-login-and-retry flow as sendGetRequest; the retry serializes the same request object
	 * again as its JSON body.
	 */
	public static Request sendPostRequest(final String url, String sessionID, final JsonBaseRequest request, final OnRequestListener listener,
			final Camera camera) {

		return actualSendRequest(Request.Method.POST, url, sessionID, request, new OnRequestListener() {

			@Override
			public void onSuccess(String response) {
				listener.onSuccess(response);
			}

			@Override
			public void onFailed(final String errorMessage) {
				if (errorMessage.equals(ErrorCamera.WrongInvalidSessionKey.getErrorMessage())) {
					Logger.w(LOG_TAG, "Got WrongInvalidSessionKey will login again for cameraID = " + camera.getId());

					camera.createSession(new OnRequestCompletedListener() {

						@Override
						public void onRequestCompleted() {
							actualSendRequest(Request.Method.POST, url, camera.getSessionId(), request, listener, camera);
						}

						@Override
						public void onFailed(String reason) {

							listener.onFailed(errorMessage);
						}
					});
				} else {
					listener.onFailed(errorMessage);
				}
			}
		}, camera);
	}

	/**
	 * Builds and queues the StringRequest shared by GET and POST. Transport errors go through
	 * ErrorHandler to produce a display message, and received bodies go through parseResponse. The
	 * body is the Gson JSON of request, or no body when request is null, which is how GET sends
	 * nothing.
	 */
	private static StringRequest actualSendRequest(final int methodType, final String url, final String sessionID, final JsonBaseRequest request, final OnRequestListener listener, final Camera camera) {

		StringRequest jsObjRequest = new StringRequest(methodType, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				parseResponse(response, listener, camera);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onFailed(ErrorHandler.getErrorMessageToDisplay(error));
			}
		}) {
			@Override
			public byte[] getBody() throws AuthFailureError {
				if (request != null) {
					// getBytes with no argument encodes with the platform default charset.
					return msGson.toJson(request).getBytes();
				}
				return null;

			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return createHeader(sessionID);
			}
		};

		// Adding request to request queue.
		RequestsQueueManager.getInstance().getRequestQueue().add(jsObjRequest);

		return jsObjRequest;
	}

	/**
	 * Overload for callers without a camera; parseResponse does not read the camera argument.
	 */
	private static void parseResponse(String response, final OnRequestListener listener) {
		parseResponse(response, listener, null);
	}

	/**
	 * Decides success or failure for a received body. If ErrorCamera.fromResponse maps it to an
	 * entry with a message, the request fails with that message. An entry with a null message
	 * counts as success. If there is no entry, the trimmed text must parse as a JSON object;
	 * otherwise the caller gets ErrorHandler's message for the parse exception.
	 */
	private static void parseResponse(String response, final OnRequestListener listener, final Camera camera) {
		if (response != null) {
			// Trimming happens before both the error lookup and the JSON check, so surrounding
			// whitespace or a trailing newline does not cause a parse failure.
			response = response.trim();
		}
		ErrorCamera error = ErrorCamera.fromResponse(response);
		if (error == null) {
			try {
				// The JSONObject is built only to validate the text; the listener still receives
				// the string.
				new JSONObject(response);
			} catch (Exception e) {
				Logger.e(LOG_TAG, "response is not a json");
				listener.onFailed(ErrorHandler.getErrorMessageToDisplay(e));
				return;
			}
			listener.onSuccess(response);
		} else {
			if (error.getErrorMessage() != null) {
				listener.onFailed((error.getErrorMessage()));
			} else {
				listener.onSuccess(response);
			}
		}
	}

	/**
	 * Posts a camera setup request whose body comes from its own toJson rather than from Gson.
	 * Unlike GET and POST there is no session retry. Transport errors pass the raw VolleyError
	 * message on, and that message may be null.
	 */
	public static Request sendCameraSetupRequest(String url, String sessionID, final CameraSetupRequest request, final OnRequestListener listener) {
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				parseResponse(response, listener);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				listener.onFailed(error.getMessage());
			}
		}

		) {
			@Override
			public byte[] getBody() throws AuthFailureError {
				return request.toJson().getBytes();

			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return createHeader(sessionID);

			}
		};

		// Adding request to request queue.
		RequestsQueueManager.getInstance().getRequestQueue().add(jsObjRequest);

		return jsObjRequest;
	}

	/**
	 * Login sends no Cookie header; the session comes back in the Set-Cookie header of the
	 * response. All result handling happens in parseNetworkResponse, which Volley runs on its
	 * network thread before delivery. The listener is therefore called from that thread, and the
	 * Response.Listener has nothing to do.
	 */
	public static Request sendLoginRequest(final String url, final ChiconyCameraLoginRequest request, final OnLoginRequestListener listener) {

		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				listener.onFailed(error.getMessage());
			}
		}) {
			@Override
			public byte[] getBody() throws AuthFailureError {
				return msGson.toJson(request).getBytes();

			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// new String(response.data) decodes with the platform default charset and ignores
				// any charset given in the response headers.
				JsonRequest.parseResponse(new String(response.data), new OnRequestListener() {

					@Override
					public void onSuccess(String responseString) {
						ChiconyCameraLoginResponse result = null;
						String sessionId = "";
						try {
							result = msGson.fromJson(responseString, ChiconyCameraLoginResponse.class);
							// response here is the enclosing NetworkResponse, so the header is
							// read from the HTTP response itself. A missing Set-Cookie leaves
							// sessionId null, and the login then fails with an empty message.
							sessionId = response.headers.get("Set-Cookie");
						} catch (Exception e) {
							result = null;
						}

						if (sessionId == null) {
							listener.onFailed("");
						} else {
							result.setSession(sessionId);
							listener.onSuccess(result);
						}
					}

					@Override
					public void onFailed(String errorMessage) {
						listener.onFailed(errorMessage);
					}
				});

				// The superclass result is still returned so Volley finishes the request normally.
				return super.parseNetworkResponse(response);
			}

		};

		// Adding request to request queue.
		RequestsQueueManager.getInstance().getRequestQueue().add(jsObjRequest);

		return jsObjRequest;

	}

}
