/*
 * Shows the camera's time-lapse screen by picking one of several fragments from the camera's local
 * time-lapse status and the job list fetched from the server. Control starts when the listener
 * returned by getCameraConnectListener has onRequestCompleted called, which runs
 * continueToNextStage. That method either goes straight to the share screen when a video URL is
 * known or requests the job list, and checkTimeLapseStatus then chooses the fragment.
 * replaceFragment asks the camera to delete every job except the active one before installing a
 * fragment. The progress dialog shown in onCreate stays up until a fragment is installed, the
 * error text is shown, or the activity pauses.
 */
package com.zentetor.consumer.fx.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetTimeLapseJobsResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetTimeLapseJobsResponse.TimeLapseData;
import com.zentetor.consumer.fx.entities.Camera.TimeLapseStatus;
import com.zentetor.consumer.fx.fragments.TimeLapse.OrderTimeLapseFragment;
import com.zentetor.consumer.fx.fragments.TimeLapse.PrepareVideoTimeLapseFragment;
import com.zentetor.consumer.fx.fragments.TimeLapse.ShareTimeLapseFragment;
import com.zentetor.consumer.fx.fragments.TimeLapse.TimeLapseBaseFragment;
import com.zentetor.consumer.fx.fragments.TimeLapse.TimeLapseFailedFragment;
import com.zentetor.consumer.fx.fragments.TimeLapse.TimeLapseInProgressFragment;
import com.zentetor.consumer.fx.fragments.TimeLapse.TimeLapseReadyFragment;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeLapseActivity extends CameraConnectedActivity implements CameraConnectedActivity.CameraConnected {

    /**
     * The list's empty-state view, reused to hold the load-failure message; showError is the only
     * code here that makes it visible.
     */
    private TextView mErrorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GoogleAnalyticsTracker.sendScreenView("Screen TimeLapse");
        ScreenUtils.setOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_lapse);

        getActionBar().setIcon(R.drawable.action_bar_flir_logo);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Dismissed by replaceFragment, showError or onPause, whichever comes first.
        ProgressDialogManager.show(this);
        initUi();
    }

    private void initUi() {
        mErrorMessage = (TextView) findViewById(R.id.custom_list_view_empty);
        mErrorMessage.setText(R.string.failed_to_load_time_lapse_screen);
    }

    /**
     * Does nothing when mCamera is null, so the progress dialog stays and no fragment appears. A
     * non-empty video URL skips the server round trip entirely; a null status or an empty URL both
     * fall through to the job request.
     */
    private void continueToNextStage() {

        if (mCamera != null) {
            TimeLapseStatus status = mCamera.getTimeLapseStatus();

            if (status != null) {
                if (!TextUtils.isEmpty(status.getVideoUrl())) {
                    // A null job list makes deleteOtherJobs skip deletion, so no jobs are removed
                    // on this path.
                    replaceFragment(new ShareTimeLapseFragment(), null);
                } else {
                    checkTimeLapseStatus();
                }
            } else {
                checkTimeLapseStatus();
            }
        }
    }

    /**
     * The branches are checked in a fixed order: a locally started render wins, then a server job
     * in progress, then a ready job, and otherwise the order screen. getJob returns 0 when no job
     * of that kind exists, which the two else-if tests rely on.
     */
    private void checkTimeLapseStatus() {
        mCamera.getTimeLapseJobs(0, new RequestListener<GetTimeLapseJobsResponse>() {
            @Override
            public void onRequestSucceeded(GetTimeLapseJobsResponse aGetTimeLapseJobsResponse) {
                // 101 = job in progress, 200 = job ready
                int inProgressJobId = aGetTimeLapseJobsResponse
                        .getJob(101);
                int readyJobId = aGetTimeLapseJobsResponse
                        .getJob(200);

                TimeLapseStatus status = mCamera.getTimeLapseStatus();
                // When a render was started locally, only a ready job whose id equals the status
                // job id leads to the prepare-video screen. For example, status job 7 with no
                // ready job (readyJobId 0) gives 7 != 0 and shows the failed screen.
                if (status != null && status.isRenderingStarted()) {
                    if (status.getJobId() == readyJobId) {
                        if (status.isRenderingFailed()) {
                            replaceFragment(new TimeLapseFailedFragment(), aGetTimeLapseJobsResponse.getJobs());
                        } else {
                            replaceFragment(new PrepareVideoTimeLapseFragment(), aGetTimeLapseJobsResponse.getJobs());

                        }
                    } else {
                        replaceFragment(new TimeLapseFailedFragment(), aGetTimeLapseJobsResponse.getJobs());
                    }
                } else if (inProgressJobId != 0) {
                    // Runs before replaceFragment, so deleteOtherJobs reads the camera status
                    // after createNewTimeLapse and compares job ids against it.
                    mCamera.createNewTimeLapse(inProgressJobId);
                    replaceFragment(new TimeLapseInProgressFragment(), aGetTimeLapseJobsResponse.getJobs());
                } else if (readyJobId != 0) {
                    mCamera.createNewTimeLapse(readyJobId);
                    // The status is read back right after createNewTimeLapse and marked completed
                    // before the ready fragment is built.
                    mCamera.getTimeLapseStatus().setJobCompleted();
                    replaceFragment(new TimeLapseReadyFragment(), aGetTimeLapseJobsResponse.getJobs());
                } else {
                    // No render started and no job of either kind, so the user is offered a new
                    // time lapse; deleteOtherJobs deletes nothing here if the camera has no
                    // status.
                    replaceFragment(new OrderTimeLapseFragment(), aGetTimeLapseJobsResponse.getJobs());
                }
            }

            @Override
            public void onRequestFailed(VolleyError aError) {
                // No fragment is installed on failure; the dialog is dismissed and the message
                // shown.
                showError();
            }
        });
    }
    private void showError() {
        ProgressDialogManager.dismiss();
        mErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Deletion runs before the transaction, and the fragment gets only the camera id under
     * "camera_extra"; it must find everything else through the camera.
     */
    private void replaceFragment(TimeLapseBaseFragment aFragment, List<TimeLapseData> aAllJobs) {
        deleteOtherJobs(aAllJobs);

        Bundle args = new Bundle();
        args.putString("camera_extra", mCamera.getId());
        aFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, aFragment).commit();
        ProgressDialogManager.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A job response arriving after a pause still calls replaceFragment, which dismisses the
        // dialog again.
        ProgressDialogManager.dismiss();
    }

    /**
     * Keeps only the job matching the status job id. For example, active id 12 with jobs [12, 15,
     * 20] deletes [15, 20]; with [12] alone no request is sent. Nothing happens if the status or
     * the list is null, and the null listener means the delete result is ignored.
     */
    private void deleteOtherJobs(List<TimeLapseData> aAllJobs) {
        TimeLapseStatus status = mCamera.getTimeLapseStatus();
        if (status != null) {
            int activeJobId = status.getJobId();
            if (aAllJobs != null) {
                ArrayList<Integer> jobIdsToDelete = new ArrayList<Integer>();

                for (TimeLapseData job : aAllJobs) {
                    if (job.getId() != activeJobId) {
                        jobIdsToDelete.add(job.getId());
                    }
                }

                if (jobIdsToDelete.size() > 0) {
                    mCamera.deleteTimeLapseJobs(jobIdsToDelete, null);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        switch (aItem.getItemId()) {
            // The action-bar up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(aItem);
        }
    }

    @Override
    public OnRequestCompletedListener getCameraConnectListener() {
        return new OnRequestCompletedListener(){
            @Override
            public void onRequestCompleted() {
                continueToNextStage();
            }

            // A failed camera connection does nothing here, so the progress dialog stays and no
            // fragment is shown.
            @Override public void onFailed(String failMessage) { }
        };
    }

    @Override
    public boolean shouldOpenRTSPTunnel() {
        return true;
    }
}
