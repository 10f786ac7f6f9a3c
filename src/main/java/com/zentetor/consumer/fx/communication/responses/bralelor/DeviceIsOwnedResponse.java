package com.zentetor.consumer.fx.communication.responses.bralelor;

/**
 * Reply of the cloud action that RequestsManager posts for it: success flag and error code only.
 */
public class DeviceIsOwnedResponse extends BraleLorResponse {
}
