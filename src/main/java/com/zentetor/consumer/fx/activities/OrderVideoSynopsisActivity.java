/*
 * Lets the user order a recap for one camera. onCreate looks the camera up by its id and sets up
 * the time-range control with the camera's time zone and remaining recap count. The control's
 * order callback then sends the chosen range to the cloud. The camera is kept in a field because
 * both the request and its success handler use it.
 */
package com.zentetor.consumer.fx.activities;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.requests.bralelor.CreateSynopsisRequest;
import com.zentetor.consumer.fx.communication.responses.bralelor.CreateSynopsisResponse;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.ISO8601;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.views.zipper.ZipperControlView;

import java.util.Calendar;

/**
 * Ordering a recap of a camera ("camera_extra"): the user picks the time range on the time
 * ladder, and the recap is ordered from the cloud; the screen then closes with RESULT_OK.
 */
public class OrderVideoSynopsisActivity extends BaseConnectivityActivity {

    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unknown or missing id gives no camera, and the screen closes before any layout is
        // set, so nothing else in the class runs with a null camera.
        mCamera = CameraManager.getInstance().getCamera(getIntent().getStringExtra("camera_extra"));
        if (mCamera == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_order_video_synopsis);
        getActionBar().setTitle(R.string.order_synopsys_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        ZipperControlView zipperControl = (ZipperControlView) findViewById(R.id.zipper_control);
        // The view's own defaults: 3 to 12 hours, 12 first, over the week (168 hours) before now.
        zipperControl.initData(3, 12, 12, 168, mCamera.getTimeZone(), mCamera.getRemainingRecaps());
        zipperControl.setListener(new ZipperControlView.ZipperControlListener() {
            @Override
            public void onOrder(Calendar startTime, Calendar endTime) {
                orderRecap(startTime, endTime);
            }
        });
    }

    private void orderRecap(Calendar startTime, Calendar endTime) {
        ProgressDialogManager.show(this);
        // Both ends of the range are sent as ISO 8601 strings, together with the camera id.
        CreateSynopsisRequest request = new CreateSynopsisRequest(ISO8601.fromCalendar(startTime),
                ISO8601.fromCalendar(endTime), mCamera.getId());
        RequestsManager.getInstance().createSynopsis(request, new RequestListener<CreateSynopsisResponse>() {
            @Override
            public void onRequestSucceeded(CreateSynopsisResponse response) {
                ProgressDialogManager.dismiss();
                // On success the returned recap id is stored on the camera object, and the caller
                // then gets RESULT_OK.
                mCamera.setSynopsisId(response.getBriedId());
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFailed(VolleyError error) {
                ProgressDialogManager.dismiss();
                // On failure the screen stays open and only a toast reports the error, so the user
                // can order again.
                Toaster.show(error.getMessage());
            }
        });
    }
}
