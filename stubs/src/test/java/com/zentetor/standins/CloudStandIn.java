package com.zentetor.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the camera cloud (its account, cloud and customer-service servers, one server
 * here): accounts and their cameras, sign-up, cloud recordings and recaps. Every signed action is
 * checked against the user's password. It is a sign-in and billing service, so it is kept plain:
 * a camera has no service plan until a test gives it one.
 */
public class CloudStandIn extends StandInServer {

    private static final String ACTIONS = "/1.1/osn/";
    private static final String CUSTOMER_SERVICE = "/rest/bean/FLIR/v1/CloudServices/";

    private final Map<String, String> mPasswords = new HashMap<String, String>();
    private final Map<String, List<String>> mUserDevices = new HashMap<String, List<String>>();
    private final Map<String, JsonObject> mDevices = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> mPlans = new HashMap<String, JsonObject>();
    private final Map<String, JsonArray> mRecordings = new HashMap<String, JsonArray>();
    private final Map<String, JsonArray> mBriefs = new HashMap<String, JsonArray>();
    private final Map<String, JsonObject> mBriefData = new HashMap<String, JsonObject>();
    private final List<String> mActions = new ArrayList<String>();
    private final Map<String, String> mPushRecipients = new HashMap<String, String>();

    public synchronized void addUser(String email, String password) {
        mPasswords.put(email, password);
        mUserDevices.put(email, new ArrayList<String>());
    }

    public synchronized boolean hasUser(String email) {
        return mPasswords.containsKey(email);
    }

    /**
     * A camera of the user's account; its status is the one its stand-in reports.
     */
    public synchronized void addCamera(String email, CameraStandIn camera) {
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", camera.getId());
        device.addProperty("name", camera.getName());
        device.addProperty("owner", email);
        device.add("status", camera.getStatus());
        mDevices.put(camera.getId(), device);
        mUserDevices.get(email).add(camera.getId());
    }

    /**
     * A device of the user's account that has not reported to the cloud yet: it has no device info.
     */
    public synchronized void addUnreportedDevice(String email, String deviceId) {
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", deviceId);
        device.addProperty("owner", email);
        mDevices.put(deviceId, device);
        mUserDevices.get(email).add(deviceId);
    }

    public synchronized List<String> getCameraIds(String email) {
        return new ArrayList<String>(mUserDevices.get(email));
    }

    /**
     * Only a test gives a camera a plan: "hours" of cloud recordings kept, recaps left.
     */
    public synchronized void setServicePlan(String deviceId, String planId, int hours, int recaps) {
        JsonObject plan = new JsonObject();
        plan.addProperty("plan_id", planId);
        plan.addProperty("playback_view", hours);
        plan.addProperty("description", planId + ": " + hours + " hours of recordings");
        plan.addProperty("recaps", recaps);
        plan.addProperty("status", "ENABLED");
        mPlans.put(deviceId, plan);
    }

    public synchronized void addRecording(String deviceId, String startIso, String endIso, String eventType) {
        JsonObject recording = new JsonObject();
        recording.addProperty("device_id", deviceId);
        recording.addProperty("channel_id", "1");
        recording.addProperty("start_time", startIso);
        recording.addProperty("end_time", endIso);
        recording.addProperty("event_type", eventType);
        recording.addProperty("name", "alarm " + startIso);
        recording.addProperty("thumbnail", getUrl() + "/storage/" + deviceId + "/" + startIso.hashCode() + ".jpg");
        recordings(deviceId).add(recording);
    }

    /** Where the user's pushes go: the recipient the app associated last (URL-encoded JSON). */
    public synchronized String getPushRecipient(String email) {
        return mPushRecipients.get(email);
    }

    public synchronized List<String> getActions() {
        return new ArrayList<String>(mActions);
    }

    private JsonArray recordings(String deviceId) {
        if (!mRecordings.containsKey(deviceId)) {
            mRecordings.put(deviceId, new JsonArray());
        }
        return mRecordings.get(deviceId);
    }

    private JsonArray briefs(String deviceId) {
        if (!mBriefs.containsKey(deviceId)) {
            mBriefs.put(deviceId, new JsonArray());
        }
        return mBriefs.get(deviceId);
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, Map<String, List<String>> headers, String body) {
        if (path.equals("/connectivity")) {
            return Reply.json(new JsonObject());
        }
        if (path.startsWith(CUSTOMER_SERVICE)) {
            return customerService(path.substring(CUSTOMER_SERVICE.length()), form(query));
        }
        if (path.startsWith("/storage/")) {
            return new Reply(200, path.endsWith(".jpg") ? "image/jpeg" : "video/mp4", StandInMedia.bytesOf(path));
        }
        if (!path.startsWith(ACTIONS)) {
            return null;
        }
        String action = path.substring(ACTIONS.length());
        mActions.add(action);
        Map<String, String> form = form(body);
        String user = form.get("user");
        String data = form.get("data");
        if (!mPasswords.containsKey(user)) {
            return failed("USER_DOES_NOT_EXIST");
        }
        if (!signature(data, form.get("domain"), form.get("timestamp"), user, mPasswords.get(user)).equals(form.get("signature"))) {
            return failed("SIGNATURE_NOT_VALID");
        }
        JsonObject request = parseObject(data);
        switch (action) {
            case "userDescribeAccounts":
                JsonObject account = new JsonObject();
                account.addProperty("account_id", "account-" + user);
                return succeeded(account);
            case "userListAssets":
                JsonArray devices = new JsonArray();
                for (String deviceId : mUserDevices.get(user)) {
                    devices.add(asset(deviceId, user));
                }
                JsonObject assets = new JsonObject();
                assets.add("devices", devices);
                return succeeded(assets);
            case "userAddDevice":
            case "accountAddDevice":
                String added = request.get("device_id").getAsString();
                if (!mDevices.containsKey(added)) {
                    return failed("DEVICE_DOES_NOT_EXIST");
                }
                if (mUserDevices.get(user).contains(added)) {
                    return failed("DEVICE_ALREADY_ATTACHED");
                }
                mUserDevices.get(user).add(added);
                return succeeded(null);
            case "userRemoveDevice":
                mUserDevices.get(user).remove(request.get("device_id").getAsString());
                return succeeded(null);
            case "deviceIsOwned":
                return mDevices.containsKey(request.get("device_id").getAsString()) ? succeeded(null) : failed("DEVICE_DOES_NOT_EXIST");
            case "servicePlanDescribe":
                for (JsonObject plan : mPlans.values()) {
                    if (plan.get("plan_id").getAsString().equals(request.get("plan_id").getAsString())) {
                        JsonObject servicePlan = new JsonObject();
                        servicePlan.add("plan_data", plan.deepCopy());
                        return succeeded(servicePlan);
                    }
                }
                return failed("NOT_FOUND");
            case "servicePlanStatusUpdate":
                for (JsonObject plan : mPlans.values()) {
                    if (plan.get("plan_id").getAsString().equals(request.get("plan_id").getAsString())) {
                        plan.addProperty("status", request.get("status").getAsString());
                    }
                }
                return succeeded(null);
            case "storageGetTimeline":
                String timelineDevice = request.getAsJsonObject("device").get("device_id").getAsString();
                if (!mPlans.containsKey(timelineDevice)) {
                    return failed("USER_NOT_AUTHORIZED");
                }
                JsonObject timeline = new JsonObject();
                timeline.add("recordings", recordings(timelineDevice).deepCopy());
                return succeeded(timeline);
            case "storageDownload":
            case "streamVOD":
                JsonObject download = new JsonObject();
                download.addProperty("url", getUrl() + "/storage/" + request.getAsJsonObject("camera").get("device_id").getAsString()
                        + "/" + request.get("start_time").getAsString().hashCode() + ".mp4");
                return succeeded(download);
            case "storageDelete":
                JsonArray kept = new JsonArray();
                String deleteDevice = request.getAsJsonObject("camera").get("device_id").getAsString();
                for (JsonElement recording : recordings(deleteDevice)) {
                    if (!recording.getAsJsonObject().get("start_time").equals(request.get("start_time"))) {
                        kept.add(recording);
                    }
                }
                mRecordings.put(deleteDevice, kept);
                return succeeded(null);
            case "analysisCreateBrief":
                return createBrief(request);
            case "analysisDescribeBriefList":
                JsonObject list = new JsonObject();
                list.add("briefs", briefs(request.get("device_id").getAsString()).deepCopy());
                return succeeded(list);
            case "analysisDescribeBriefStatus":
                JsonObject status = new JsonObject();
                status.addProperty("status", mBriefData.containsKey(request.get("brief_id").getAsString()) ? "Completed" : "Failure");
                status.addProperty("progress", 100);
                return succeeded(status);
            case "analysisDescribeBrief":
                JsonObject brief = mBriefData.get(request.get("brief_id").getAsString());
                return brief == null ? failed("NOT_FOUND") : succeeded(brief.deepCopy());
            case "userAssociateMobileForPNS":
                mPushRecipients.put(user, request.get("recipient").getAsString());
                return succeeded(null);
            case "userUpdateNotificationStatusForDevice":
                return succeeded(null);
            default:
                return failed("API ERROR");
        }
    }

    /**
     * A recap of the range, made at once: one chapter with one object.
     */
    private Reply createBrief(JsonObject request) {
        String deviceId = request.get("device_id").getAsString();
        if (!mPlans.containsKey(deviceId)) {
            return failed("NOT_AUTHORIZED");
        }
        String briefId = "brief-" + (mBriefData.size() + 1);
        JsonObject[] recap = recap(getUrl(), briefId, request.get("start_time").getAsString(), request.get("end_time").getAsString());
        briefs(deviceId).add(recap[0]);
        mBriefData.put(briefId, recap[1]);

        JsonObject created = new JsonObject();
        created.addProperty("brief_id", briefId);
        return succeeded(created);
    }

    /**
     * A recap of the range, as a list of recaps holds it and as its data reads: one chapter with
     * one object, whose pictures and videos the server at the given address serves.
     */
    static JsonObject[] recap(String serverUrl, String briefId, String start, String end) {
        JsonObject entry = new JsonObject();
        entry.addProperty("brief_id", briefId);
        entry.addProperty("start_time", start);
        entry.addProperty("end_time", end);
        JsonObject metaData = new JsonObject();
        metaData.addProperty("number_of_chapters", 1);
        metaData.addProperty("number_of_objects", 1);
        entry.add("meta_data", metaData);

        JsonObject object = new JsonObject();
        object.addProperty("video_url", serverUrl + "/storage/" + briefId + "/object.mp4");
        object.addProperty("start_time", start);
        object.addProperty("length", 5000);
        object.addProperty("relative_time", 0);
        JsonArray objects = new JsonArray();
        objects.add(object);
        JsonObject chapter = new JsonObject();
        chapter.addProperty("start_time", start);
        chapter.addProperty("length", 60000);
        chapter.addProperty("video_path", serverUrl + "/storage/" + briefId + "/chapter.mp4");
        chapter.addProperty("cover_image_path", serverUrl + "/storage/" + briefId + "/cover.jpg");
        chapter.add("objects", objects);
        JsonArray chapters = new JsonArray();
        chapters.add(chapter);
        JsonObject data = new JsonObject();
        data.addProperty("start_time", start);
        data.addProperty("end_time", end);
        data.add("chapters", chapters);
        return new JsonObject[] {entry, data};
    }

    private JsonObject asset(String deviceId, String user) {
        JsonObject device = mDevices.get(deviceId);
        boolean owner = user.equals(device.get("owner").getAsString());
        JsonObject accountData = new JsonObject();
        accountData.addProperty("accountId", "account-" + user);
        accountData.addProperty("deviceId", deviceId);
        accountData.addProperty("role", owner ? "OWNER" : "EXTERNAL");
        accountData.addProperty("userId", user);
        JsonObject plan = mPlans.get(deviceId);
        if (plan != null) {
            accountData.addProperty("servicePlanId", plan.get("plan_id").getAsString());
            accountData.addProperty("servicePlanName", plan.get("plan_id").getAsString());
            accountData.addProperty("remainingRecaps", plan.get("recaps").getAsInt());
            accountData.addProperty("servicePlanStatus", plan.get("status").getAsString());
        }
        JsonObject asset = new JsonObject();
        asset.add("userAccountData", accountData);
        if (!device.has("status")) {
            return asset;
        }
        // The name and status are those the camera reports.
        CameraStandIn camera = CameraStandIn.get(deviceId);
        JsonObject generalInfo = new JsonObject();
        generalInfo.addProperty("cameraName", camera != null ? camera.getName() : device.get("name").getAsString());
        generalInfo.addProperty("cameraModel", "FX");
        generalInfo.addProperty("key", deviceId);
        JsonObject deviceInfoObjects = new JsonObject();
        deviceInfoObjects.add("device_status", camera != null ? camera.getStatus() : device.get("status").deepCopy());
        deviceInfoObjects.add("general_info", generalInfo);
        // A running camera keeps its link to the cloud; a stopped one has lost it.
        JsonObject connectivity = new JsonObject();
        connectivity.addProperty("status", camera != null ? "ATTACHED" : "DETACHED");
        JsonObject deviceInfo = new JsonObject();
        deviceInfo.add("deviceinfo", deviceInfoObjects);
        deviceInfo.addProperty("deviceid", deviceId);
        deviceInfo.add("p2pcloudconnectivity", connectivity);
        asset.add("device_info", deviceInfo);
        return asset;
    }

    /** Sign-up and password reset: form arguments arg1 (e-mail) ... arg4 (password). */
    private Reply customerService(String operation, Map<String, String> arguments) {
        JsonObject reply = new JsonObject();
        if (operation.equals("createNewUser")) {
            String email = arguments.get("arg1");
            if (mPasswords.containsKey(email)) {
                reply.addProperty("status", "failed");
                reply.addProperty("errorCode", "106");
            } else if (arguments.get("arg4") == null || arguments.get("arg4").isEmpty()) {
                reply.addProperty("status", "failed");
                reply.addProperty("errorCode", "104");
            } else {
                addUser(email, arguments.get("arg4"));
                reply.addProperty("status", "ok");
                reply.addProperty("profileId", "profile-" + email);
            }
        } else if (operation.equals("resetPassword")) {
            if (mPasswords.containsKey(arguments.get("arg1"))) {
                reply.addProperty("status", "y");
            } else {
                reply.addProperty("status", "n");
                reply.addProperty("errorCode", "91");
            }
        } else {
            return null;
        }
        return Reply.json(reply);
    }

    static Reply succeeded(JsonObject body) {
        JsonObject reply = new JsonObject();
        reply.addProperty("succeed", true);
        if (body != null) {
            reply.add("body", body);
        }
        return Reply.json(reply);
    }

    private static Reply failed(String errorCode) {
        JsonObject reply = new JsonObject();
        reply.addProperty("succeed", false);
        reply.addProperty("error_code", errorCode);
        return Reply.json(reply);
    }

    /** HMAC-SHA256 with the password of the request's lines, in Base64. */
    private static String signature(String data, String domain, String timestamp, String user, String password) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String signed = data + "\n" + domain + "\n" + timestamp + "\n" + user;
            return Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<String, String>();
        if (encoded == null) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                try {
                    form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return form;
    }
}
