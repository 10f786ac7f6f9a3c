package com.zentetor.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for an FX camera, a device that cannot be had here: its HTTP API on 127.0.0.1, with a
 * login session, the status it reports and what the app writes into it (setup, remote control,
 * hot zones, the network it joins for the cloud, time-lapse jobs), its recordings, and a TCP port
 * that takes the push-to-talk bytes. Cameras register by id, so that a tunnel to a camera reaches
 * its stand-in.
 */
public class CameraStandIn extends StandInServer {

    private static final Map<String, CameraStandIn> CAMERAS = new ConcurrentHashMap<String, CameraStandIn>();

    /** Stream sizes by the "RTSP" port of a camera. */
    private static final Map<Integer, int[]> STREAM_SIZES = new ConcurrentHashMap<Integer, int[]>();

    private final String mId;
    private String mName;
    private String mPassword;
    private String mSession;
    private final JsonObject mStatus;
    private Integer mRefusal;
    private final JsonArray mVideos = new JsonArray();
    private final JsonArray mHotSpots = new JsonArray();
    private JsonArray mAoi = new JsonArray();
    private JsonObject mCloudSetting = new JsonObject();
    private final JsonArray mTimeLapseJobs = new JsonArray();
    private final List<String> mRemoteControlActions = Collections.synchronizedList(new ArrayList<String>());
    private final ServerSocket mAudioSocket;
    private final ServerSocket mRtspSocket;
    private final ByteArrayOutputStream mAudioReceived = new ByteArrayOutputStream();

    /**
     * @param password the password set on the camera; "" for a camera not set up yet
     */
    public CameraStandIn(String id, String name, String password) {
        mId = id;
        mName = name;
        mPassword = password;
        mStatus = JsonParser.parseString("{\"SD\":{\"status\":true,\"size\":32000,\"free\":20000},\"standType\":\"NO_STAND\","
                + "\"humidity\":{\"status\":\"disabled\",\"humidityLevel\":40,\"humidityMin\":20,\"humidityMax\":80},"
                + "\"temperature\":{\"status\":\"disabled\",\"tempUnits\":\"C\",\"tempValue\":22,\"tempMin\":10,\"tempMax\":30},"
                + "\"power\":{\"batteryStatus\":80,\"powerConnection\":1},\"recorderStatus\":0,\"privacyMode\":0,"
                + "\"audio\":{\"status\":\"enabled\",\"sensitivityLevel\":3},\"motion\":{\"status\":\"enabled\",\"sensitivityLevel\":3},"
                + "\"aoi\":{\"status\":\"disabled\"},\"firmware\":{\"firmwareVersionCurrent\":\"1.0.0\",\"firmwareVersionNew\":\"1.0.0\",\"firmwareUpgrade\":0},"
                + "\"time\":{\"timeStamp\":\"2026-12-13T12:00:00+00:00\",\"timezone-dst\":\"UTC\",\"timeZone\":\"UTC\"},\"formatStatus\":0,"
                + "\"nightLight\":\"OFF\",\"streamType\":\"RTP_H264_HD\",\"dewarp\":false,\"notification\":\"ON\",\"wifiNetworkName\":\"home\","
                + "\"microphone\":\"ON\",\"irStatus\":\"AUTO\",\"alerts\":true,"
                + "\"channels\":{\"channel_id\":\"1\",\"channelname\":\"main\",\"channel_url_mask\":\"/stream1\"},\"flipStatus\":\"OFF\"}")
                .getAsJsonObject();
        try {
            mAudioSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
            mRtspSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        acceptAudio();
        STREAM_SIZES.put(mRtspSocket.getLocalPort(), new int[]{1280, 720});
        // On the camera's own network the app asks for the stream at its address and HTTP port.
        STREAM_SIZES.put(getPort(), new int[]{1280, 720});
        CAMERAS.put(id, this);
    }

    public static CameraStandIn get(String id) {
        return CAMERAS.get(id);
    }

    /**
     * The width and height of the video on an "RTSP" port, or null.
     */
    public static int[] getStreamSize(int rtspPort) {
        return STREAM_SIZES.get(rtspPort);
    }

    /**
     * The local port that reaches this camera's service (80 HTTP, 554 RTSP, 1122 push-to-talk).
     */
    public int getServicePort(int servicePort) {
        switch (servicePort) {
            case 80:
                return getPort();
            case 554:
                return mRtspSocket.getLocalPort();
            case 1122:
                return mAudioSocket.getLocalPort();
            default:
                return -1;
        }
    }

    public String getId() {
        return mId;
    }

    public synchronized String getName() {
        return mName;
    }

    public synchronized String getPassword() {
        return mPassword;
    }

    public synchronized JsonObject getStatus() {
        return mStatus.deepCopy();
    }

    public synchronized JsonArray getAoi() {
        return mAoi.deepCopy();
    }

    /** While set (a test's own call), setup and remote-control requests answer this error code. */
    public synchronized void refuseChanges(Integer errorCode) {
        mRefusal = errorCode;
    }

    /** Sets what the camera reports, as a test's own call (e.g. the stand it stands on). */
    public synchronized void setStatus(String name, String value) {
        mStatus.addProperty(name, value);
    }

    /** Offers a newer firmware, as a test's own call. */
    public synchronized void offerFirmware(String version) {
        mStatus.getAsJsonObject("firmware").addProperty("firmwareVersionNew", version);
        mStatus.getAsJsonObject("firmware").addProperty("firmwareUpgrade", 1);
    }

    public synchronized JsonObject getCloudSetting() {
        return mCloudSetting.deepCopy();
    }

    public List<String> getRemoteControlActions() {
        return new ArrayList<String>(mRemoteControlActions);
    }

    public synchronized int getAudioBytesReceived() {
        return mAudioReceived.size();
    }

    public synchronized void addHotSpot(String ssid, String cipher, int signalStrength) {
        JsonObject hotSpot = new JsonObject();
        hotSpot.addProperty("ssid", ssid);
        hotSpot.addProperty("cipher", cipher);
        hotSpot.addProperty("signalStrength", signalStrength);
        mHotSpots.add(hotSpot);
    }

    /**
     * A recording on the SD card: trigger "Motion", "Audio" or "Manual", filter "manual",
     * "automatic" or "photo".
     */
    public synchronized void addVideo(String name, String filter, String trigger, String isoTime, int lengthSeconds) {
        JsonObject video = new JsonObject();
        video.addProperty("name", name);
        video.addProperty("filter", filter);
        video.addProperty("trigger", trigger);
        video.addProperty("time", isoTime);
        video.addProperty("length", lengthSeconds);
        video.addProperty("size", "2 MB");
        video.addProperty("file", "/media/" + name + ".mp4");
        video.addProperty("thumbnail", "/media/" + name + ".jpg");
        mVideos.add(video);
    }

    /** The camera's last frame of a time-lapse job. */
    private static final int TIME_LAPSE_FRAMES = 3;

    @Override
    protected synchronized Reply answer(String method, String path, String query, Map<String, List<String>> headers, String body) {
        if (path.equals("/API/1.0/Finder")) {
            JsonObject finder = new JsonObject();
            finder.addProperty("key", mId);
            finder.addProperty("cameraName", mName);
            finder.addProperty("cameraModel", "FX");
            finder.addProperty("cameraIP", "127.0.0.1");
            finder.addProperty("macAddress", "00:00:00:00:00:00");
            finder.addProperty("lastWifiError", 0);
            finder.addProperty("upTime", 1);
            finder.addProperty("connectionMode", "cloud");
            return Reply.json(finder);
        }
        if (path.equals("/API/1.0/ChiconyCameraLogin")) {
            String password = parseObject(body).has("password") ? parseObject(body).get("password").getAsString() : "";
            if (!password.equals(mPassword)) {
                return error(-1);
            }
            mSession = "session=" + UUID.randomUUID();
            JsonObject login = new JsonObject();
            login.addProperty("agentVersion", "2.0");
            login.addProperty("firmwareVersion", mStatus.getAsJsonObject("firmware").get("firmwareVersionCurrent").getAsString());
            return Reply.json(login).header("Set-Cookie", mSession);
        }
        if (path.startsWith("/media/") || path.startsWith("/timelapse/")) {
            return new Reply(200, path.endsWith(".jpg") ? "image/jpeg" : "video/mp4", StandInMedia.bytesOf(path));
        }
        List<String> cookies = headers.get("Cookie");
        if (mSession == null || cookies == null || !cookies.contains(mSession)) {
            return error(-2);
        }
        JsonObject request = path.contains("RemoteControl") ? new JsonObject() : parseObject(body);
        switch (path) {
            case "/API/1.1/KeepAlive":
                return ok();
            case "/API/1.1/CameraStatus":
                return cameraStatus(request.get("getCameraStatus"));
            case "/API/1.0/CameraSetup":
                return cameraSetup(request.get("cameraSetup"));
            case "/API/1.0/RemoteControl":
                return remoteControl(body);
            case "/API/1.0/TotalFileNumber":
                JsonObject totals = new JsonObject();
                for (String filter : new String[]{"manual", "automatic", "photo"}) {
                    totals.addProperty(filter, videos(filter).size());
                }
                return Reply.json(totals);
            case "/API/1.1/VideoList":
                return videoList(request.getAsJsonObject("getVideoList"));
            case "/API/1.1/GetHotSpotList":
                JsonObject list = new JsonObject();
                list.add("hotSpotList", mHotSpots.deepCopy());
                return Reply.json(list);
            case "/API/1.0/CloudmodeSetup":
                mCloudSetting = request.getAsJsonObject("cloudSetting");
                mStatus.addProperty("wifiNetworkName", mCloudSetting.get("ssid").getAsString());
                return ok();
            case "/API/1.0/CloudmodeInfo":
                JsonObject info = new JsonObject();
                info.add("cloudInfo", mCloudSetting.deepCopy());
                return Reply.json(info);
            case "/API/1.0/SetAlertMode":
                mStatus.addProperty("alerts", Boolean.parseBoolean(request.get("alerts").getAsString()));
                return ok();
            case "/API/1.0/GetAOI":
                return aoi();
            case "/API/1.0/SetAOI":
                mAoi = request.getAsJsonArray("AOI");
                return aoi();
            case "/API/1.0/StartTimeLapse":
                JsonObject job = new JsonObject();
                job.addProperty("id", mTimeLapseJobs.size() + 1);
                job.addProperty("status", 101);
                job.add("interval", request.get("interval"));
                mTimeLapseJobs.add(job);
                JsonObject started = new JsonObject();
                started.addProperty("timeLapseJobID", job.get("id").getAsInt());
                return Reply.json(started);
            case "/API/1.0/StopTimeLapse":
                for (JsonElement each : mTimeLapseJobs) {
                    if (each.getAsJsonObject().get("status").getAsInt() == 101) {
                        each.getAsJsonObject().addProperty("status", 200);
                    }
                }
                return ok();
            case "/API/1.1/GetTimeLapseJobs":
                JsonObject jobs = new JsonObject();
                jobs.add("jobs", mTimeLapseJobs.deepCopy());
                return Reply.json(jobs);
            case "/API/1.0/DescribeTimeLapseJob":
                JsonObject description = new JsonObject();
                description.addProperty("baseUrl", "/timelapse/");
                description.addProperty("firstFileId", 1);
                description.addProperty("lastFileId", TIME_LAPSE_FRAMES);
                return Reply.json(description);
            case "/API/1.1/DeleteTimeLapseJobs":
                JsonArray ids = request.getAsJsonArray("timeLapseJobList");
                for (int index = mTimeLapseJobs.size() - 1; index >= 0; index--) {
                    if (ids.contains(mTimeLapseJobs.get(index).getAsJsonObject().get("id"))) {
                        mTimeLapseJobs.remove(index);
                    }
                }
                return ok();
            default:
                return null;
        }
    }

    /** Seconds between the pictures of the time-lapse job started last. */
    public synchronized int getTimeLapseInterval() {
        return mTimeLapseJobs.get(mTimeLapseJobs.size() - 1).getAsJsonObject().get("interval").getAsInt();
    }

    /** Takes the SD card out or puts it back, as a test's own call. */
    public synchronized void setSdCardIn(boolean in) {
        mStatus.getAsJsonObject("SD").addProperty("status", in);
    }

    /**
     * Moves a time-lapse job on, as the camera does when its duration is over.
     */
    public synchronized void finishTimeLapseJobs() {
        for (JsonElement each : mTimeLapseJobs) {
            each.getAsJsonObject().addProperty("status", 200);
        }
    }

    private Reply cameraStatus(JsonElement filter) {
        if (filter == null || !filter.isJsonArray()) {
            return Reply.json(mStatus.deepCopy());
        }
        JsonObject filtered = new JsonObject();
        for (JsonElement name : filter.getAsJsonArray()) {
            if (mStatus.has(name.getAsString())) {
                filtered.add(name.getAsString(), mStatus.get(name.getAsString()).deepCopy());
            }
        }
        return Reply.json(filtered);
    }

    private Reply cameraSetup(JsonElement setup) {
        if (mRefusal != null) {
            return error(mRefusal);
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        if (setup.isJsonArray()) {
            for (JsonElement item : setup.getAsJsonArray()) {
                items.add(item.getAsJsonObject());
            }
        } else {
            items.add(setup.getAsJsonObject());
        }
        for (JsonObject item : items) {
            String kind = item.get("item").getAsString();
            switch (kind) {
                case "ID_PASSWORD":
                    mName = item.get("cameraName").getAsString();
                    mPassword = item.get("password").getAsString();
                    break;
                case "MICROPHONE":
                    mStatus.addProperty("microphone", item.get("enable").getAsString());
                    break;
                case "DEWARP":
                    mStatus.addProperty("dewarp", "ON".equals(item.get("enable").getAsString()));
                    break;
                case "MOTION_DETECTION":
                case "AUDIO_DETECTION":
                    JsonObject detection = mStatus.getAsJsonObject(kind.equals("MOTION_DETECTION") ? "motion" : "audio");
                    detection.addProperty("status", "ON".equals(item.get("enable").getAsString()) ? "enabled" : "disabled");
                    detection.addProperty("sensitivityLevel", item.get("sensitivity").getAsInt());
                    break;
                case "TEMPERATURE_ALERT":
                    JsonObject temperature = mStatus.getAsJsonObject("temperature");
                    temperature.addProperty("status", "ON".equals(item.get("enable").getAsString()) ? "enabled" : "disabled");
                    temperature.addProperty("tempUnits", item.get("type").getAsString());
                    temperature.addProperty("tempMax", item.get("max").getAsInt());
                    temperature.addProperty("tempMin", item.get("min").getAsInt());
                    break;
                case "HUMIDITY_ALERT":
                    JsonObject humidity = mStatus.getAsJsonObject("humidity");
                    humidity.addProperty("status", "ON".equals(item.get("enable").getAsString()) ? "enabled" : "disabled");
                    humidity.addProperty("humidityMax", item.get("max").getAsInt());
                    humidity.addProperty("humidityMin", item.get("min").getAsInt());
                    break;
                case "TIMEZONE":
                    mStatus.getAsJsonObject("time").addProperty("timeZone", item.get("timezone-dst").getAsString());
                    mStatus.getAsJsonObject("time").addProperty("timezone-dst", item.get("timezone-dst").getAsString());
                    break;
                case "STREAM_RESOLUTION":
                    mStatus.addProperty("streamType", "HD".equals(item.get("resolution").getAsString()) ? "RTP_H264_HD" : "RTP_H264_WVGA");
                    break;
                default:
                    break;
            }
        }
        return ok();
    }

    /**
     * The body of a delete names each file under its own "file" key, so it is read as text.
     */
    private Reply remoteControl(String body) {
        if (mRefusal != null) {
            return error(mRefusal);
        }
        Matcher action = Pattern.compile("\"action\"\\s*:\\s*\"(\\w+)\"").matcher(body);
        if (!action.find()) {
            return error(-4);
        }
        String name = action.group(1);
        mRemoteControlActions.add(name);
        switch (name) {
            case "ENTER_PRIVACY":
                mStatus.addProperty("privacyMode", 1);
                break;
            case "UPGRADE_FW":
                // The camera installs the firmware it offered and reports it as its own.
                JsonObject firmware = mStatus.getAsJsonObject("firmware");
                firmware.add("firmwareVersionCurrent", firmware.get("firmwareVersionNew"));
                firmware.addProperty("firmwareUpgrade", 0);
                break;
            case "LEAVE_PRIVACY":
                mStatus.addProperty("privacyMode", 0);
                break;
            case "VIDEO_START":
                mStatus.addProperty("recorderStatus", 1);
                break;
            case "VIDEO_STOP":
                mStatus.addProperty("recorderStatus", 0);
                break;
            case "IR_ON":
            case "IR_OFF":
            case "IR_AUTO":
                mStatus.addProperty("irStatus", name.substring(3));
                break;
            case "FLIP_ON":
            case "FLIP_OFF":
            case "FLIP_AUTO":
                mStatus.addProperty("flipStatus", name.substring(5));
                break;
            case "FORMATSD":
                for (int index = mVideos.size() - 1; index >= 0; index--) {
                    mVideos.remove(index);
                }
                break;
            case "DELETE":
                Matcher file = Pattern.compile("\"file\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
                while (file.find()) {
                    for (int index = mVideos.size() - 1; index >= 0; index--) {
                        if (mVideos.get(index).getAsJsonObject().get("file").getAsString().equals(file.group(1))) {
                            mVideos.remove(index);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return ok();
    }

    private List<JsonObject> videos(String filter) {
        List<JsonObject> videos = new ArrayList<JsonObject>();
        for (JsonElement video : mVideos) {
            if (video.getAsJsonObject().get("filter").getAsString().equals(filter)) {
                videos.add(video.getAsJsonObject());
            }
        }
        return videos;
    }

    /** Items start..end, counted from 1. */
    private Reply videoList(JsonObject request) {
        List<JsonObject> videos = videos(request.get("filter").getAsString());
        JsonArray page = new JsonArray();
        for (int index = request.get("start").getAsInt(); index <= request.get("end").getAsInt() && index <= videos.size(); index++) {
            page.add(videos.get(index - 1).deepCopy());
        }
        JsonObject list = new JsonObject();
        list.add("videoList", page);
        return Reply.json(list);
    }

    private Reply aoi() {
        JsonObject aoi = new JsonObject();
        aoi.add("AOI", mAoi.deepCopy());
        return Reply.json(aoi);
    }

    private static Reply ok() {
        return Reply.json(new JsonObject());
    }

    private static Reply error(int code) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", String.valueOf(code));
        return Reply.json(error);
    }

    /** Takes every push-to-talk connection and keeps the bytes sent on it. */
    private void acceptAudio() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mAudioSocket.isClosed()) {
                    try (Socket socket = mAudioSocket.accept(); InputStream in = socket.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            synchronized (CameraStandIn.this) {
                                mAudioReceived.write(buffer, 0, read);
                            }
                        }
                    } catch (IOException e) {
                        // the socket closed
                    }
                }
            }
        }, "camera stand-in audio");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void stop() {
        STREAM_SIZES.remove(getPort());
        super.stop();
        CAMERAS.remove(mId);
        STREAM_SIZES.remove(mRtspSocket.getLocalPort());
        try {
            mAudioSocket.close();
            mRtspSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
