/*
 * Lists a camera's automatic recordings over the time window allowed by its service plan.
 * requestVideos stops with a message for a non-owner, for direct mode or for a missing plan id.
 * Otherwise it fetches the service plan once, caches it, and calls getVideoFromServer, which asks
 * for a timeline page that starts after the recordings already loaded. Pages are appended through
 * the base addPlaybacks, and an empty page or one with fewer than twenty items ends loading. Share
 * and delete build one StreamVodRequest per recording from its start and end times. Share hands
 * the returned download URL to mVideoShareExecuter, and delete collects one result per request
 * before updating the list.
 */
package com.zentetor.consumer.fx.fragments.Playbacks;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.DisplayAutomaticsActivity;
import com.zentetor.consumer.fx.communication.requests.bralelor.GetTimeLineRequest;
import com.zentetor.consumer.fx.communication.requests.bralelor.StreamVodRequest;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetTimeLineResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.ServicePlanResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.StorageDeleteResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.StorageDownloadResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.UserListAssetsResponse;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ISO8601;
import com.zentetor.consumer.fx.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;

public class AutomaticPlaybacksFragment extends PlaybacksBaseFragment {

    private static final String LOG_TAG = "AutomaticPlaybacksFragment";

    /**
     * Null until getServicePlan succeeds, then kept. Its playback view value, in hours, sets the
     * timeline window and is passed to the display activity.
     */
    private ServicePlanResponse.ServicePlan mCurrentServicePlan = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Loading starts as soon as the view exists.
        requestVideos();  // start loading videos

        return view;
    }

    @Override
    protected void shareVideo(final Recordable recordableToShare) {
        GoogleAnalyticsTracker.sendEvent("Playbacks List Event", "Automatic Playbacks list share pressed");

        mLoadingListener.onLoading();

        // (1) call storageDownload request
        final GetTimeLineResponse.GetTimeLineResponseBody.RecordingInfo recordingToShare = (GetTimeLineResponse.GetTimeLineResponseBody.RecordingInfo) recordableToShare;
        // Items here must be RecordingInfo. The camera, channel and the clip's start and end times
        // identify the clip to download.
        StreamVodRequest streamVodRequest = new StreamVodRequest(mCamera.getId(), mCamera.getChannelId(), recordingToShare.getStartTime(), recordingToShare.getEndTime());
        RequestsManager.getInstance().storageDownload(streamVodRequest, new RequestListener<StorageDownloadResponse>() {
            @Override
            public void onRequestSucceeded(StorageDownloadResponse response) {
                // Loading stops on both outcomes. Only success hands the URL on for download and
                // sharing.
                mLoadingListener.onStopLoading();
                // (2) start download the video in background and share
                mVideoShareExecuter.downloadAndShareVideo(response.getUrl(), recordableToShare.getName());
            }

            @Override
            public void onRequestFailed(VolleyError error) {
                mLoadingListener.onStopLoading();
                DialogManager.showDialog(R.string.failed_to_share_video, getActivity());
            }
        });
    }

    @Override
    protected void deletePlaybacks(final ActionMode mode, final ArrayList<Recordable> playbacksToDelete) {
        GoogleAnalyticsTracker.sendEvent("Playbacks List Event", "Automatic Playbacks list delete playback pressed");

        // Shared by every listener in the loop. The batch is done when the two sizes add up to the
        // number requested. Example: with three selected, two successes and one failure, the third
        // callback updates the list with the two deleted items and shows the failure dialog. An
        // empty selection sends no request and never updates the list.
        final ArrayList<Recordable> playbacksDeleted = new ArrayList<Recordable>();
        final ArrayList<Recordable> failedToDelete = new ArrayList<Recordable>();

        for (final Recordable recordable : playbacksToDelete) {
            GetTimeLineResponse.GetTimeLineResponseBody.RecordingInfo recordingInfo = (GetTimeLineResponse.GetTimeLineResponseBody.RecordingInfo)recordable;
            StreamVodRequest streamVodRequest = new StreamVodRequest(mCamera.getId(), mCamera.getChannelId(), recordingInfo.getStartTime(), recordingInfo.getEndTime());
            RequestsManager.getInstance().storageDelete(streamVodRequest, new RequestListener<StorageDeleteResponse>() {
                @Override
                public void onRequestSucceeded(StorageDeleteResponse response) {
                    playbacksDeleted.add(recordable);
                    updateListViewIfRequestsCompleted(playbacksDeleted, failedToDelete, mode, playbacksToDelete.size());
                }

                @Override
                public void onRequestFailed(VolleyError error) {
                    failedToDelete.add(recordable);
                    updateListViewIfRequestsCompleted(playbacksDeleted, failedToDelete, mode, playbacksToDelete.size());
                }

                private synchronized void updateListViewIfRequestsCompleted(ArrayList<Recordable> playbacksDeleted, ArrayList<Recordable> failedToDelete, ActionMode mode, int numberOfRequests) {
                    if (playbacksDeleted.size() + failedToDelete.size() == numberOfRequests) {
                        updateListViewAfterDeletion(mode, playbacksDeleted);

                        if (failedToDelete.size() > 0) {
                            DialogManager.showDialog(R.string.failed_to_delete_playbacks, getActivity());
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void playbackPressed(Recordable recordingInfo) {
        GoogleAnalyticsTracker.sendEvent("Playbacks List Event", "Automatic Playbacks list playback pressed");

        // Goes straight to the display step, which the landscape subclass replaces with an inline
        // player.
        automaticPlaybackDownloaded(recordingInfo);
    }

    protected void automaticPlaybackDownloaded(Recordable recordingInfo) {
        Intent displayActivityIntent = new Intent(getActivity(), DisplayAutomaticsActivity.class);
        // Passes the cached plan's playback view value as RECORDING_RETENTION.
        displayActivityIntent.putExtra("RECORDING_RETENTION", mCurrentServicePlan.getPlanData().getPlaybackView());
        startDisplayActivity(recordingInfo, displayActivityIntent);
    }

    @Override
    protected void playbackChecked(int itemID, boolean checked) {
        // A check counts only for non-negative ids, while an uncheck always decrements and removes
        // the selection.
        if (checked) {
            if (itemID >= 0) {
                mPlaybacksChecked++;
                mAdapter.setNewSelection(itemID, checked);
            }
        } else {
            mPlaybacksChecked--;
            mAdapter.removeSelection(itemID);
        }
    }

    @Override
    protected void resetData() {
        // Only the list is cleared. The cached plan survives, so a refresh skips the plan request.
        mVideos.clear();
    }

    @Override
    public void requestVideos() {
        // Nothing loads while detached or before a camera is set.
        if (getActivity() == null) {
            Logger.e(LOG_TAG, "activity is null");
            return;
        }
        if (mCamera == null) {
            Logger.e(LOG_TAG, "camera is null");
            return;
        }

        final UserListAssetsResponse.UserListAssetsBody.Device.UserAccountData userAccountData = mCamera.getUserAccountData();

        // Checks run in order, and the first one that matches decides the message shown.
        if (!mCamera.isUserOwner()) {
            playbacksLoadEnded(R.string.available_only_for_the_owner_of_the_camera);
        } else if (mCamera.isInDirectMode()) {
            playbacksLoadEnded(R.string.not_available_in_direct_mode);
        }  else if (userAccountData == null) {
            playbacksLoadEnded(R.string.no_service_plan_error);
        } else if (TextUtils.isEmpty(userAccountData.getServicePlanId())) {
            playbacksLoadEnded(R.string.no_service_plan_error);
        } else if (mCurrentServicePlan != null) {
            getVideoFromServer();
        } else {
            RequestsManager.getInstance().getServicePlan(userAccountData.getServicePlanId(), new RequestListener<ServicePlanResponse>() {
                @Override
                public void onRequestSucceeded(ServicePlanResponse response) {
                    mCurrentServicePlan = response.getBody();

                    getVideoFromServer();
                }

                @Override
                public void onRequestFailed(VolleyError response) {
                    playbacksLoadEnded(R.string.failed_loading_automatic_playbacks);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Timeline requests are tagged with this fragment. Cancelling them before the base refresh
        // stops a stale page from being appended.
        RequestsManager.getInstance().cancelAllRequestsWithTag(this);

        super.onRefresh();
    }

    private void getVideoFromServer() {
        Calendar toTime = Calendar.getInstance();
        String endTime = ISO8601.fromCalendar(toTime);
        // The window ends now and starts playbackView hours earlier. For example, a value of 24 at
        // 15:00 gives a start of 15:00 the previous day.
        toTime.add(Calendar.HOUR_OF_DAY, -mCurrentServicePlan.getPlanData().getPlaybackView());
        String startTime = ISO8601.fromCalendar(toTime);
        // One-based index: 1 for an empty list or a pending clear, otherwise the loaded count plus
        // one, so 40 loaded items give 41.
        int startIndex = ((mVideos.size() == 0) || mClearDataOnNextResponse) ? 1 : mVideos.size() + 1;
        // The channel id must be numeric, because it is parsed to an int.
        GetTimeLineRequest getTimeLineRequest = new GetTimeLineRequest(startIndex, mCamera.getId(), Integer.parseInt(mCamera.getChannelId()), startTime, endTime);
        RequestsManager.getInstance().getTimeLine(getTimeLineRequest, this, new RequestListener<GetTimeLineResponse>() {
            @Override
            public void onRequestSucceeded(GetTimeLineResponse response) {
                // Times are shifted to the camera's time zone before they are added.
                response.addTimeZoneToVideosTime(mCamera.getTimeZone());
                if (response.getRecordings().size() == 0) {
                    allPlaybacksLoaded();
                } else {
                    addPlaybacks(response.getRecordings());
                    // A page shorter than twenty is treated as the last one.
                    if (response.getRecordings().size() < 20) {
                        allPlaybacksLoaded();
                    }
                }
            }

            @Override
            public void onRequestFailed(VolleyError response) {
                // On failure the list is emptied before the error message is shown.
                clearList();
                playbacksLoadEnded(R.string.failed_loading_automatic_playbacks);
            }
        });
    }

    @Override
    public String getThumbnailURL(Recordable recordingInfo) {
        // The thumbnail comes from the recording itself.
        return recordingInfo.getThumbnail();
    }

    @Override
    protected void initSize(TextView sizeText, String sizeString) {
        // Automatic recordings show no size, and the divider is hidden too when the layout has
        // one.
        sizeText.setVisibility(View.GONE);
    }

    @Override
    protected void initSizeDivider(TextView sizeDividerText) {
        if (sizeDividerText != null) {
            sizeDividerText.setVisibility(View.GONE);
        }
    }
}
