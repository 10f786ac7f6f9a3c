package com.zentetor.consumer.fx;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.communication.requests.bralelor.GetTimeLineRequest;
import com.zentetor.consumer.fx.communication.requests.camera.VideoListRequest;
import com.zentetor.consumer.fx.communication.responses.bralelor.BraleLorResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetTimeLapseJobsResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetTimeLineResponse;
import com.zentetor.consumer.fx.communication.responses.camera.VideoListResponse;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.SecurePreferences;
import com.zentetor.standins.CameraStandIn;
import com.zentetor.standins.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static com.zentetor.consumer.fx.CameraConnectionTest.done;
import static com.zentetor.consumer.fx.CameraConnectionTest.isSet;
import static org.junit.Assert.assertEquals;

/**
 * The replies of the camera and the cloud, in the shapes their stand-ins send, read into the
 * response classes through the app's own requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponsesTest {

    private Camera connectedCamera(String id) {
        CameraStandIn standIn = StandIns.camera(id, "garden");
        standIn.addVideo("m_0001", "manual", "Motion", "2026-12-13T10:15:00+00:00", 95);
        return StandIns.connectedCamera(id);
    }

    @Test
    public void cameraRepliesParseIntoRecordingsAndTimeLapseJobs() {
        Camera camera = connectedCamera("fxv200000001");
        final AtomicReference<ArrayList<VideoListResponse.VideoInfo>> videos = new AtomicReference<ArrayList<VideoListResponse.VideoInfo>>();
        camera.getVideos(VideoListRequest.Filter.manual, 0, 1, new Camera.OnVideosRequestListener() {
            @Override
            public void onSuccess(ArrayList<VideoListResponse.VideoInfo> videosList) {
                videos.set(videosList);
            }

            @Override
            public void onAllVideosLoaded() {
            }

            @Override
            public void onFailed(String error) {
            }
        });
        StandIns.waitFor(isSet(videos));
        VideoListResponse.VideoInfo video = videos.get().get(0);
        assertEquals("m_0001", video.getName());
        assertEquals(VideoListResponse.Triggers.Motion, video.getTrigger());
        assertEquals(95, video.getLengthInSeconds());
        assertEquals("/media/m_0001.mp4", video.getUri());
        assertEquals("12/13/26", video.getDate());

        AtomicReference<String> started = new AtomicReference<String>();
        camera.startTimeLapse(listener(started), 10, 3600);
        StandIns.waitFor(isSet(started));
        final AtomicReference<GetTimeLapseJobsResponse> jobs = new AtomicReference<GetTimeLapseJobsResponse>();
        camera.getTimeLapseJobs(0, listener(jobs));
        StandIns.waitFor(isSet(jobs));
        assertEquals(1, jobs.get().getJob(101));
        assertEquals(0, jobs.get().getJob(200));
    }

    @Test
    public void cloudRepliesParseIntoRecordingsAndAFailedReplyIntoItsMessage() {
        CloudStandIn cloud = StandIns.cloud();
        StandIns.camera("fxv200000002", "yard");
        cloud.setServicePlan("fxv200000002", "basic", 24, 3);
        cloud.addRecording("fxv200000002", "2026-12-13T08:00:00+00:00", "2026-12-13T08:00:30+00:00", "m");
        SecurePreferences.getInstance().setString("username", StandIns.USER);
        SecurePreferences.getInstance().setString("password", StandIns.PASSWORD);

        final AtomicReference<GetTimeLineResponse> timeline = new AtomicReference<GetTimeLineResponse>();
        RequestsManager.getInstance().getTimeLine(new GetTimeLineRequest(1, "fxv200000002", 1,
                "2026-12-12T00:00:00+00:00", "2026-12-14T00:00:00+00:00"), this, listener(timeline));
        StandIns.waitFor(isSet(timeline));
        GetTimeLineResponse.GetTimeLineResponseBody.RecordingInfo recording = timeline.get().getRecordings().get(0);
        assertEquals("fxv200000002", recording.getDeviceId());
        assertEquals(30, recording.getLengthInSeconds());
        assertEquals(VideoListResponse.Triggers.Motion, recording.getTrigger());

        final AtomicReference<VolleyError> refused = new AtomicReference<VolleyError>();
        RequestsManager.getInstance().userAddDevice("fxv999999999", new RequestListener<BraleLorResponse>() {
            @Override
            public void onRequestSucceeded(BraleLorResponse response) {
            }

            @Override
            public void onRequestFailed(VolleyError error) {
                refused.set(error);
            }
        });
        StandIns.waitFor(isSet(refused));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_oz_vision_error_device_does_not_exist_user_message),
                refused.get().getMessage());
    }

    private static <T> RequestListener<T> listener(final AtomicReference<T> result) {
        return new RequestListener<T>() {
            @Override
            public void onRequestSucceeded(T response) {
                result.set(response);
            }

            @Override
            public void onRequestFailed(VolleyError error) {
            }
        };
    }
}
