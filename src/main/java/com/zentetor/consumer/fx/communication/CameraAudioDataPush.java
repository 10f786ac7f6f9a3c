/*
 * A Volley POST request that sends one chunk of microphone audio to the camera's MobileAudio
 * endpoint and reports success only when the reply text contains "OK". A caller builds it either
 * from an AudioData of 16-bit samples, which getBody turns into bytes when Volley asks for the
 * body, or from a raw byte buffer that the constructor copies. Volley then calls getUrl,
 * getHeaders, getBodyContentType and getBody to form the request, and parseNetworkResponse on the
 * reply.
 */
package com.zentetor.consumer.fx.communication;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zentetor.consumer.fx.utils.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Allows the user of this request to push audio data to the camera in order to
 * playback the microphone
 * 
 */
public class CameraAudioDataPush extends XmlRequest<Boolean, IncomingParserEvents> {
    private final String CAMERA_AUDIO_DATA_RELATIVE = "/API/1.0/MobileAudio";

    /** audio data to send */
    private CommunicationLayer.AudioData mAudioData;
    private byte[] mRawBuffer;
    private int mRawBufferSize;
    private String mSessionId;

    /**
     * Leaves mRawBuffer null, so getBody takes the sample branch.
     */
    public CameraAudioDataPush(String url, String sessionId, CommunicationLayer.AudioData audioData,
            Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);

        mAudioData = audioData;
        mSessionId = sessionId;
    }

    /**
     * Copies only the first rawBufferSize bytes, so the caller may refill its own buffer
     * afterwards; arraycopy throws IndexOutOfBoundsException if rawBufferSize exceeds
     * rawBuffer.length.
     */
    public CameraAudioDataPush(String url, String sessionId, byte[] rawBuffer, int rawBufferSize,
            Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        mRawBuffer = new byte[rawBufferSize];
        System.arraycopy(rawBuffer, 0, mRawBuffer, 0, rawBufferSize);
        mRawBufferSize = rawBufferSize;
        mAudioData = null;
        mSessionId = sessionId;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + CAMERA_AUDIO_DATA_RELATIVE;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = Collections.emptyMap();
        // With a null or empty session id the request carries no headers at all.
        if (mSessionId != null && !mSessionId.isEmpty()) {
            headers = new HashMap<String, String>();
            Logger.i("RemoteControlRequest", "getHeaders() cookie is " + mSessionId);
            headers.put("Cookie", mSessionId);
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "audio/aac";
    }

    @Override
    public byte[] getBody() {
        byte[] buf;
        if (mAudioData != null) {
            // Two bytes per 16-bit sample; only the first audioDataLength samples are sent.
            buf = new byte[mAudioData.audioDataLength * 2];
            int bufIdx = 0;
            // Each 16-bit sample is written low byte first
            try {
                for (int i = 0; i < mAudioData.audioDataLength; i++) {
                    buf[bufIdx++] = (byte) (mAudioData.audioData[i] & 0xFF);
                    // A sample of 0x1234 gives bytes 0x34 then 0x12, and -2 (0xFFFE) gives 0xFE
                    // then 0xFF.
                    buf[bufIdx++] = (byte) ((mAudioData.audioData[i] >> 8) & 0xFF);
                }
            } catch (Exception e) {
            }
        } else {
            buf = mRawBuffer;
        }

        return buf;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        String str = new String(response.data);
        Logger.d("CameraAudioPushRequest", "Response is " + str);

        // Any reply containing "OK" counts as success, so the listener only ever receives true;
        // other replies go to the error listener with an empty VolleyError.
        boolean criteria = str.contains("OK");
        return criteria ? Response.success(criteria, HttpHeaderParser.parseCacheHeaders(response)) : Response
                .<Boolean>error(new VolleyError());
    }

}
