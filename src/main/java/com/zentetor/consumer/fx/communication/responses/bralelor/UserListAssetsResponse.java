/*
 * Parses the reply that lists a user's devices, as mapped by Gson, and turns it into Camera
 * entities. The body holds a list of devices. Each device pairs its account data with an optional
 * device_info block, and the status, general info and peer-to-peer connectivity objects nested in
 * that block are read through null-guarded getters. extractCameras walks the devices and keeps
 * those whose id contains one of two markers. It copies their fields into new Camera objects and
 * returns them keyed by id in list order. Missing device_info parts come out as null or false, but
 * every device must carry account data, because its id is read from there.
 */
package com.zentetor.consumer.fx.communication.responses.bralelor;

import android.text.TextUtils;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.utils.Logger;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Only the body field is mapped here, and both public accessors, extractCameras and getBody, go
 * through it.
 */
public class UserListAssetsResponse extends BraleLorResponse {

    /**
     * Used by UserAccountData.getDeviceId, which logs on every call.
     */
    private static final String LOG_TAG                   = UserListAssetsResponse.class.getSimpleName();
    /**
     * Substrings checked by extractCameras; a device id that contains either one becomes a Camera.
     */
    private static final String LIT                       = "lit";
    private static final String FXV                       = "fxv";

    /**
     * Null when the reply has no body key; extractCameras needs it to be present.
     */
    @SerializedName("body")
    private UserListAssetsBody  mBody;

    public LinkedHashMap<String, Camera> extractCameras() {
        return mBody.extractCameras();
    }

    public class UserListAssetsBody {
        @SerializedName("devices")
        private ArrayList<Device> mDevices;

        public ArrayList<Device> getDevices() {
            return mDevices;
        }

        /**
         * Builds a new map on each call, ordered as the devices appear in the reply. An empty
         * devices array gives an empty map, but the array itself must be present.
         */
        public LinkedHashMap<String, Camera> extractCameras() {

            LinkedHashMap<String, Camera> cameras = new LinkedHashMap<>();

            for (UserListAssetsResponse.UserListAssetsBody.Device device : mDevices) {
                // Reading the id needs userAccountData on the device, and the contains checks
                // below need a non-null deviceId.
                String deviceId = device.getId();
                // Case-sensitive substring test anywhere in the id: ids such as cam-fxv-01 or lit2
                // are kept, while CAM-FXV-01 or cam-01 are skipped.
                if (deviceId.contains(FXV) || deviceId.contains(LIT)) {
                    Camera camera = new Camera();
                    camera.setId(deviceId);

                    // A device missing device info or its device info objects gets a null model.
                    camera.setModel(device.getGeneralInfo() == null ? null : device.getGeneralInfo()
                                                                                   .getCameraModel());
                    // Status, name and channel come from device_info and are null when that block
                    // or the objects nested in it are missing.
                    camera.setCameraStatus(device.getDeviceStatus());
                    camera.setName(device.getDeviceName());
                    camera.setUserAccountData(device.getUserAccountData());
                    camera.setUserRole(device.getUserRole());
                    camera.setChannelId(device.getChannelId());

                    // A repeated id replaces the earlier Camera but keeps the position of its
                    // first insertion, because LinkedHashMap keeps the original order when a key
                    // is put again. The attached flag is set after the put and still reaches the
                    // stored Camera, because the map holds the same reference.
                    cameras.put(deviceId, camera);

                    camera.setAttached(device.isAttached());
                }
            }

            return cameras;
        }

        /**
         * One entry of the devices array: account data is dereferenced without a check, while
         * device_info and everything under it may be absent.
         */
        public class Device {
            @SerializedName("device_info")
            private DeviceInfo       mDeviceInfo;
            @SerializedName("userAccountData")
            private UserAccountData  mUserAccountData;

            public String getId() {
                return mUserAccountData.getDeviceId();
            }

            public Camera.UserRoles getUserRole() {
                return mUserAccountData.getUserRole();
            }

            public String getDeviceName() {
                return mDeviceInfo == null ? null : mDeviceInfo.getDeviceName();
            }

            public CameraStatus getDeviceStatus() {
                return mDeviceInfo == null ? null : mDeviceInfo.getDeviceStatus();
            }

            public UserAccountData getUserAccountData() {
                return mUserAccountData;
            }

            /**
             * Returns the same value as getDeviceStatus.
             */
            public CameraStatus getCameraStatus() {
                return mDeviceInfo == null ? null : mDeviceInfo.getDeviceStatus();
            }

            public String getChannelId() {
                return mDeviceInfo == null ? null : mDeviceInfo.getChannelId();
            }

            /**
             * Null when device_info or its deviceinfo object is missing; it reads the nested
             * private field directly, which the enclosing classes permit.
             */
            public DeviceInfo.DeviceInfoObjects.GeneralInfo getGeneralInfo() {
                if (mDeviceInfo == null || mDeviceInfo.mDeviceInfoObjects == null) {
                    return null;
                }

                return mDeviceInfo.mDeviceInfoObjects.getGeneralInfo();
            }

            /**
             * False when device_info is absent; otherwise the peer-to-peer connectivity status
             * decides.
             */
            public boolean isAttached() {
                if (mDeviceInfo == null) {
                    return false;
                }

                return mDeviceInfo.isAttached();
            }

            /**
             * Handed to Camera as a whole through setUserAccountData; setGotPN and
             * setIsSubscriptionEnabled change its fields after parsing.
             */
            public class UserAccountData implements Serializable {
                @SerializedName("accountId")
                private String               mAccountId;
                @SerializedName("deviceId")
                private String               mDeviceId;
                @SerializedName("role")
                private String               mRole;
                @SerializedName("remainingRecaps")
                private Integer              mRemainingRecaps;
                @SerializedName("servicePlanExpirationDate")
                private String               mServicePlanExpirationDate;
                @SerializedName("userId")
                private String               mUserId;
                @SerializedName("servicePlanId")
                private String               mServicePlanId;
                @SerializedName("servicePlanName")
                private String               mServicePlanName;
                @SerializedName("recapRenewalDate")
                private String               mRecapRenewalDate;
                @SerializedName("subscription-mode")
                private Integer              mSubscriptionMode;

                @SerializedName("servicePlanStatus")
                private SubscriptionStatuses mServicePlanStatus;
                /**
                 * Stays false when the key is absent from the reply.
                 */
                @SerializedName("gotPN")
                private boolean              mGotPN;

                /**
                 * Logs the account and device ids at debug level on every read, which includes
                 * each device visited by extractCameras.
                 */
                public String getDeviceId() {

                    Logger.d(LOG_TAG, "Account Id = " + mAccountId + ", Device Id = " + mDeviceId);
                    return mDeviceId;
                }

                public String getServicePlanId() {
                    return mServicePlanId;
                }

                public Camera.UserRoles getUserRole() {
                    // valueOf needs role to match a Camera.UserRoles constant name exactly,
                    // including case; a missing role raises NullPointerException and an unknown
                    // one raises IllegalArgumentException.
                    Camera.UserRoles role = Camera.UserRoles.valueOf(mRole);
                    return role;
                }

                /**
                 * False for both a missing and an empty plan id.
                 */
                public boolean hasServicePlan() {
                    return !TextUtils.isEmpty(mServicePlanId);
                }

                public boolean isGotPN() {
                    return mGotPN;
                }

                public void setGotPN(boolean gotPN) {
                    this.mGotPN = gotPN;
                }

                /**
                 * A missing count reads as 0; hasBasicSubscription tells that case apart from a
                 * real 0.
                 */
                public int getRecapsLeft() {
                    return mRemainingRecaps != null ? mRemainingRecaps : 0;
                }

                /**
                 * false maps to SUSPENDED; REMOVED can only come from the parsed reply.
                 */
                public void setIsSubscriptionEnabled(boolean enabled) {
                    if (enabled) {
                        this.mServicePlanStatus = SubscriptionStatuses.ENABLED;
                    } else {
                        this.mServicePlanStatus = SubscriptionStatuses.SUSPENDED;
                    }
                }

                /**
                 * True whenever remainingRecaps was present in the reply, including a value of 0.
                 */
                public boolean hasBasicSubscription() {
                    return mRemainingRecaps != null;
                }

                /**
                 * Needs the status to have been set, either by the reply or by
                 * setIsSubscriptionEnabled; SUSPENDED and REMOVED both give false.
                 */
                public boolean isSubscriptionEnabled() {
                    return mServicePlanStatus.equals(SubscriptionStatuses.ENABLED);
                }

                public String getServicePlanName() {
                    return mServicePlanName;
                }

                /**
                 * Returns the same string resource id whatever the plan fields hold.
                 */
                public int getSubscriptionName() {
                    return R.string.plan_basic;
                }
            }

            /**
             * Maps the device_info block; its getters return null or false when the nested object
             * they need is missing.
             */
            public class DeviceInfo {
                @SerializedName("servertime")
                private String                   mServerTimeTime;
                @SerializedName("devicetime")
                private String                   mDeviceTime;
                @SerializedName("deviceinfo")
                private DeviceInfoObjects        mDeviceInfoObjects;
                @SerializedName("deviceid")
                private String                   mDeviceId;
                @SerializedName("p2pcloudconnectivity")
                private DeviceP2pCloudConnectivity mP2pCloudConnectivity;

                public String getChannelId() {
                    return mDeviceInfoObjects == null ? null : mDeviceInfoObjects.getChannelId();
                }

                public boolean isAttached() {
                    if (mP2pCloudConnectivity == null) {
                        return false;
                    }

                    return mP2pCloudConnectivity.isAttached();
                }

                public CameraStatus getDeviceStatus() {
                    return mDeviceInfoObjects != null ? mDeviceInfoObjects.getDeviceStatus() : null;
                }

                public String getDeviceName() {
                    return mDeviceInfoObjects == null ? null : mDeviceInfoObjects.getDeviceName();
                }

                public class DeviceInfoObjects {
                    @SerializedName("device_status")
                    private CameraStatus mDeviceStatus;
                    @SerializedName("general_info")
                    private GeneralInfo mGeneralInfo;

                    public String getDeviceName() {
                        return mGeneralInfo == null ? null : mGeneralInfo.getDeviceName();
                    }

                    public GeneralInfo getGeneralInfo() {
                        return mGeneralInfo;
                    }

                    public String getChannelId() {
                        // Only the status is null-checked, so a status that is present must carry
                        // a channel for this to return.
                        return mDeviceStatus == null ? null : mDeviceStatus.getChannel().getChannelId();
                    }

                    public CameraStatus getDeviceStatus() {
                        return mDeviceStatus;
                    }

                    public class GeneralInfo {
                        @SerializedName("lastUpgradeError")
                        private int    mLastUpgradeError;
                        @SerializedName("lastWifiError")
                        private int    mLastWifiError;
                        @SerializedName("cameraModel")
                        private String mCameraModel;
                        @SerializedName("cameraName")
                        private String mCameraName;
                        @SerializedName("connectionMode")
                        private String mConnectionMode;
                        @SerializedName("key")
                        private String mKey;
                        @SerializedName("cameraIP")
                        private String mCameraIp;
                        @SerializedName("upTime")
                        private int    mUpTime;
                        @SerializedName("factoryDefaults")
                        private int    mFactoryDefaults;

                        public String getDeviceName() {
                            return this.mCameraName;
                        }

                        public String getCameraModel() {
                            return this.mCameraModel;
                        }

                    }

                }

                /**
                 * The device's peer-to-peer cloud link; of its fields, only status is read here.
                 */
                public class DeviceP2pCloudConnectivity {
                    private static final String ATTACHED = "ATTACHED";
                    @SerializedName("status")
                    private String mStatus;
                    @SerializedName("remote_ip")
                    private String mRemoteIp;
                    @SerializedName("local_ip")
                    private String mLocalIp;
                    @SerializedName("device_type")
                    private String mDeviceType;
                    @SerializedName("connected_clients_number")
                    private int mConnectedClientsNumber;
                    @SerializedName("version")
                    private String mVersion;
                    @SerializedName("client_connections")
                    private ArrayList<ClientConnection> mClientConnections;

                    public boolean isAttached() {
                        // Exact, case-sensitive match on ATTACHED; a null status gives false
                        // because the constant is the receiver of equals.
                        return ATTACHED.equals(mStatus);
                    }

                    public class ClientConnection {
                        @SerializedName("type")
                        private String mType;
                        @SerializedName("client_id")
                        private String mClientId;
                        @SerializedName("client_public_ip")
                        private String mClientPublicIp;
                        @SerializedName("client_private_ip")
                        private String mClientPrivateIp;
                    }

                }
            }
        }

    }

    /**
     * Gson maps the servicePlanStatus strings onto these constants by name.
     */
    public enum SubscriptionStatuses {
        ENABLED, SUSPENDED, REMOVED;

    }

    public enum ServicePlans {
        NO_PLAN, BASIC, OTHER;
    }

    /**
     * Null when the reply had no body.
     */
    public UserListAssetsBody getBody() {
        return mBody;
    }
}
