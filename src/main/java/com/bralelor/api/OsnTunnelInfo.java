/*
 * Holds one tunnel's device id, service port, local port and status. Statuses can be set either as
 * an OsnStatus or as a raw int, which is mapped by ordinal.
 */
package com.bralelor.api;

/**
 * Description: This class contains the tunnels information
 */

public class OsnTunnelInfo {


    private int servicePort;
    private int localPort;
    private OsnStatus tunnelStatus;
    private String deviceId;

    public OsnTunnelInfo(){
        servicePort=0;
        localPort=0;
        // A new tunnel starts at OSN_ERROR_CANNOT_CONNECT_TO_AGENT with zero ports and an empty
        // device id.
        tunnelStatus=OsnStatus.OSN_ERROR_CANNOT_CONNECT_TO_AGENT;
        deviceId="";

    }

    /**
     * Copies the fields of another OsnTunnelInfo. The device id String is shared, not duplicated.
     */
    public OsnTunnelInfo(OsnTunnelInfo inf){
        servicePort=inf.servicePort;
        localPort=inf.localPort;
        tunnelStatus=inf.tunnelStatus;
        deviceId=inf.deviceId;

    }

    /**
     * The int status goes through OsnStatus.fromInteger, so for example 1 becomes OSN_OK_P2P.
     */
    public OsnTunnelInfo(String devId, int svcPort, int lPort, int tunnelStatus){
        this.servicePort=svcPort;
        this.localPort=lPort;
        this.tunnelStatus=OsnStatus.fromInteger(tunnelStatus);
        this.deviceId=devId;

    }

    public int getservicePort(){

        return servicePort;
    }
    public int getlocalPort(){
        return localPort;
    }
    public OsnStatus gettunnelStatus(){
        return tunnelStatus;
    }

    /**
     * Returns the ordinal, the inverse of fromInteger, so the value round-trips through
     * settunnelStatus(int).
     */
    public int gettunnelStatusValue(){
        return tunnelStatus.ordinal();
    }

    public   String getdeviceId(){
        return deviceId;
    }

    public void setservicePort(int port){
        this.servicePort=port;

    }
    public void setlocalPort(int port){
        this.localPort=port;
    }
    public void settunnelStatus(OsnStatus status){
        this.tunnelStatus=status;
    }
    /**
     * Out-of-range values of 14 or more are stored as OSN_ERROR.
     */
    public void settunnelStatus(int status){
        this.tunnelStatus=OsnStatus.fromInteger(status);
    }
    public void setdeviceId(String id){
        this.deviceId=id;
    }
}
