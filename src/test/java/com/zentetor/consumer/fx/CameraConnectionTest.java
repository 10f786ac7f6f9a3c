package com.zentetor.consumer.fx;

import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupMicrophoneRequest;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.standins.CameraStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class CameraConnectionTest {

    private CameraStandIn mStandIn;
    private Camera mCamera;

    @Before
    public void connectToTheCamera() {
        mStandIn = StandIns.camera(StandIns.CAMERA_ID, "porch");
        mCamera = StandIns.connectedCamera(StandIns.CAMERA_ID);
    }

    @Test
    public void loggingInThroughTheTunnelGivesASessionAtTheCameraStandIn() {
        assertEquals("http://127.0.0.1:" + mStandIn.getPort(), mCamera.getHttpTunnelUrl());
        assertNotNull(mCamera.getSessionId());
        assertEquals("porch", mCamera.getName());
    }

    @Test
    public void aSettingWrittenToTheCameraIsReadBack() {
        final AtomicReference<String> written = new AtomicReference<String>();
        mCamera.setupCamera(new CameraSetupMicrophoneRequest(CameraStatus.OnOffStates.OFF), done(written));
        StandIns.waitFor(isSet(written));
        final AtomicReference<CameraStatus> status = new AtomicReference<CameraStatus>();
        mCamera.getCameraStatus(null, new Camera.OnStatusRequestListener() {
            @Override
            public void onSuccess(CameraStatus cameraStatus) {
                status.set(cameraStatus);
            }

            @Override
            public void onFailed() {
            }
        });
        StandIns.waitFor(isSet(status));
        assertFalse(status.get().isMicEnabled());
        assertEquals("OFF", mStandIn.getStatus().get("microphone").getAsString());
    }

    static OnRequestCompletedListener done(final AtomicReference<String> result) {
        return new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                result.set("ok");
            }

            @Override
            public void onFailed(String error) {
                result.set("failed: " + error);
            }
        };
    }

    static Callable<Boolean> isSet(final AtomicReference<?> reference) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reference.get() != null;
            }
        };
    }
}
