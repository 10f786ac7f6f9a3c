package com.zentetor.standins;

import com.bralelor.api.OsnCApiWrapper;
import com.bralelor.api.OsnStatus;
import com.bralelor.api.OsnTunnelInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native tunnel libraries (not available here): a tunnel to a camera's service
 * is the local port of that camera's stand-in. A test can have the tunnels go through the relay.
 */
@Implements(OsnCApiWrapper.class)
public class ShadowOsnCApiWrapper {

    private static volatile boolean sRelayed;

    /** Whether new tunnels go through the relay rather than straight to the camera. */
    public static void relayTunnels(boolean relayed) {
        sRelayed = relayed;
    }

    @Implementation
    protected static int startup(String crtDir) {
        return OsnStatus.OSN_OK.ordinal();
    }

    @Implementation
    protected static int startup_duble(String crtDir) {
        return OsnStatus.OSN_OK.ordinal();
    }

    @Implementation
    protected static String getAPIVersion() {
        return "stand-in";
    }

    @Implementation
    protected static int shutdown() {
        return OsnStatus.OSN_OK.ordinal();
    }

    @Implementation
    protected static int shutdown_duble() {
        return OsnStatus.OSN_OK.ordinal();
    }

    @Implementation
    protected static int createTunnel(String deviceId, int servicePort, int port, OsnTunnelInfo tunnelInfo) {
        CameraStandIn camera = CameraStandIn.get(deviceId);
        if (camera == null) {
            // The agent spends a while looking for a device that is not there.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            tunnelInfo.settunnelStatus(OsnStatus.OSN_ERROR_INVALID_DEVICE_ID);
            return OsnStatus.OSN_ERROR_INVALID_DEVICE_ID.ordinal();
        }
        int localPort = camera.getServicePort(servicePort);
        if (localPort == -1) {
            tunnelInfo.settunnelStatus(OsnStatus.OSN_ERROR_INVALID_SERVICE_PORT);
            return OsnStatus.OSN_ERROR_INVALID_SERVICE_PORT.ordinal();
        }
        tunnelInfo.setdeviceId(deviceId);
        tunnelInfo.setservicePort(servicePort);
        tunnelInfo.setlocalPort(localPort);
        tunnelInfo.settunnelStatus(sRelayed ? OsnStatus.OSN_OK_RALAYED : OsnStatus.OSN_OK);
        return OsnStatus.OSN_OK.ordinal();
    }

    @Implementation
    protected static int createTunnel_duble(String deviceId, int servicePort, int port, OsnTunnelInfo tunnelInfo) {
        return createTunnel(deviceId, servicePort, port, tunnelInfo);
    }

    @Implementation
    protected static int destroyTunnel(OsnTunnelInfo tunnelInfo) {
        return OsnStatus.OSN_OK.ordinal();
    }

    @Implementation
    protected static int destroyTunnel_duble(OsnTunnelInfo tunnelInfo) {
        return OsnStatus.OSN_OK.ordinal();
    }
}
