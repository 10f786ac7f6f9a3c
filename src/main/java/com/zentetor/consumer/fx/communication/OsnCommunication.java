/*
 * Implements the communication layer over a tunnel API plus a private Volley queue. The
 * constructor starts a background thread that creates and initializes the tunnel API and then sets
 * the ready flag. Until then isReady is false: tunnel creation reports not-initialized, and tunnel
 * destruction does nothing. Creating and destroying tunnels runs blocking API calls on their own
 * threads and answers through OsnTunnelListener. Audio pushes go through the queue and answer
 * through ReplyListener with a ReplyData.
 */
package com.zentetor.consumer.fx.communication;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zentetor.consumer.fx.utils.Logger;
import com.bralelor.api.OsnStatus;
import com.bralelor.api.OsnTunnelApi;
import com.bralelor.api.OsnTunnelInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class OsnCommunication implements CommunicationLayer {

	private final static String LOG_TAG = OsnCommunication.class.getSimpleName();

	private OsnTunnelApi mOsnTunnelApi;
	/**
	 * Becomes true only on the init thread, after InitApiCore returns.
	 */
	private Boolean mIsReady;
	private RequestQueue mRequestQueue;

	public OsnCommunication(final Context context) {

		mIsReady = false;

		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (mIsReady) {
					mOsnTunnelApi = new OsnTunnelApi(context);
					mOsnTunnelApi.InitApiCore();
					mIsReady = true;
				}
			}
		}).start();
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Valid once isReady returns true, because the API object is created on the init thread.
	 */
	@Override
	public String getAPIVersion() {
		return mOsnTunnelApi.getAPIVersion();
	}

	/**
	 * Treats any of the three OK statuses (plain, peer-to-peer and relayed) as success.
	 */
	private boolean isStatusOk(OsnStatus status) {
		return (status == OsnStatus.OSN_OK) || (status == OsnStatus.OSN_OK_P2P) || (status == OsnStatus.OSN_OK_RALAYED);
	}

	@Override
	public boolean isReady() {
		return this.mIsReady;
	}

	public static final int HTTP_SERVICE_PORT = 80;
	public static final int RTSP_SERVICE_PORT = 554;
	public static final int AUDIO_OUT_SERVICE_PORT = 1122;

	/**
	 * Creates a tunnel with a 30-second limit. A watcher thread sleeps 30000 ms; if it wakes, it
	 * sets the timeout flag and reports failure with null info and a null status. The worker
	 * reports only if the flag is still unset when its blocking call returns, and it interrupts
	 * the watcher so the watcher ends without replying. For example, a call returning OSN_OK_P2P
	 * after 5 s gives onGotReply(true, info, OSN_OK_P2P). A call returning after 40 s produces
	 * only the timeout failure.
	 */
	@Override
	public void onCreateTunnel(final String deviceId, final int fServicePort, final CommunicationLayer.OsnTunnelListener listener) {

		final AtomicBoolean isTimeout = new AtomicBoolean(false);

		if (isReady()) {
			final Thread timeoutThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(30000);
						Logger.e(LOG_TAG, "tunnel timeout reached for camera " + deviceId);
						isTimeout.set(true);
						listener.onGotReply(false, null, null);

					} catch (InterruptedException e) {
						Logger.w(LOG_TAG, "onCreateTunnel timeout thread interrupted for camera" + deviceId);
					} catch (Exception e) {
						Logger.e(LOG_TAG, "error creating tunnel for camera " + deviceId + ", " + e.getMessage());
					}
				}
			});
			timeoutThread.start();
			new Thread(new Runnable() {

				@Override
				public void run() {
					OsnTunnelInfo tunnelInfo = new OsnTunnelInfo();
					// The call fills in tunnelInfo, which is then handed to the listener.
					OsnStatus stat = mOsnTunnelApi.createTunnel_duble(deviceId, fServicePort, 0, tunnelInfo);
					if (!isTimeout.get()) {
						timeoutThread.interrupt();
						listener.onGotReply(isStatusOk(stat), tunnelInfo, stat);
					}
				}
			}, "Create Tunnel").start();
		} else {
			listener.onGotReply(false, null, OsnStatus.OSN_ERROR_API_NOT_INITIALIZED);
		}
	}

	/**
	 * Destroys the tunnel on a background thread and reports only success or failure. When the API
	 * is not ready it returns without calling the listener.
	 */
	@Override
	public void onDestroyTunnel(final OsnTunnelInfo tunnelInfo, final CommunicationLayer.OsnTunnelListener listener) {

		if (isReady()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					OsnStatus stat = mOsnTunnelApi.destroyTunnel(tunnelInfo);
					listener.onGotReply(isStatusOk(stat), null, null);
				}
			}, "Destroy Tunnel").start();
		}
	}

	/**
	 * Pushes audio as a queued request. Success yields a default ReplyData (ok, no error); any
	 * Volley error yields one marked failed with a fixed message.
	 */
	@Override
	public void onSendAudioData(String cameraId, String sessionId, AudioData fAudioData,
			final ReplyListener replyListener) {

		CameraAudioDataPush cameraEvent = new CameraAudioDataPush(cameraId, sessionId, fAudioData, new Response.Listener<Boolean>() {

			@Override
			public void onResponse(Boolean response) {

				ReplyData rd = new ReplyData();
				replyListener.onGotReply(rd);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				ReplyData rd = new ReplyData();
				rd.setError("Failed to push audio");
				replyListener.onGotReply(rd);
			}
		});

		mRequestQueue.add(cameraEvent);

	}

	/**
	 * Same reply handling as the AudioData overload, but for a raw byte buffer passed with a size.
	 */
	@Override
	public void onSendAudioData(String cameraId, String sessionId, final byte[] bytes, int size,
			final ReplyListener replyListener) {

		CameraAudioDataPush cameraEvent = new CameraAudioDataPush(cameraId, sessionId, bytes, size, new Response.Listener<Boolean>() {

			@Override
			public void onResponse(Boolean response) {

				ReplyData rd = new ReplyData();
				replyListener.onGotReply(rd);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				ReplyData rd = new ReplyData();
				rd.setError("Failed to push audio");
				replyListener.onGotReply(rd);
			}
		});

		mRequestQueue.add(cameraEvent);

	}
}
