/*
 * toJson places whatever a subclass's toJsonString returns as the value of a cameraSetup key.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

public abstract class CameraSetupRequest extends JsonBaseRequest {
    public String toJson() {
        return "{\"cameraSetup\" : " + toJsonString() + "}";
    }
    public abstract String toJsonString();
}
