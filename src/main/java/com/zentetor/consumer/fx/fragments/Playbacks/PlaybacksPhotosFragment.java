/*
 * Playbacks list variant for photos: pressing an item opens a photo display activity, sharing goes
 * through the file utilities, and list rows show only the size, with no divider and no length.
 * Thumbnails load from the full image URI.
 */
package com.zentetor.consumer.fx.fragments.Playbacks;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.DisplayPhotosActivity;
import com.zentetor.consumer.fx.communication.listeners.OnShareRequestCompletedListener;
import com.zentetor.consumer.fx.utils.FileUtils;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.Toaster;

public class PlaybacksPhotosFragment extends PlaybacksFragment {

    @Override
    protected void playbackPressed(Recordable recordable) {
        GoogleAnalyticsTracker.sendEvent("Playbacks List Event", "Playbacks list playback pressed");
        startDisplayActivity(recordable, new Intent(getActivity(), DisplayPhotosActivity.class));
    }

    @Override
	protected void shareVideo(Recordable recordable) {
        String url = mCamera.getHttpTunnelUrl() + recordable.getUri();
        // The progress dialog appears only if the callback reports that a download started;
        // completion and failure both dismiss it, and failure also shows a toast.
        FileUtils.shareImageFromCacheIfPossible(getActivity(), url, recordable.getName(), new OnShareRequestCompletedListener() {
            @Override
            public void onStartedDownload() {
                ProgressDialogManager.show(getActivity());
            }

            @Override
            public void onRequestCompleted() {
                ProgressDialogManager.dismiss();
            }

            @Override
            public void onFailed(String message) {
                ProgressDialogManager.dismiss();
                Toaster.show(R.string.failed_to_share_photo);
            }
        });

    }

    @Override
	protected void initSize(TextView tvVideoSize, String fileSize) {
        // The size string is shown as given, with no further formatting.
        tvVideoSize.setText(fileSize);
    }

    @Override
	protected void initSizeDivider(TextView divider) {
        // Hides the divider; a null divider is skipped.
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initPlaybackLength(TextView tvPlaybackLength, Recordable item) {
        tvPlaybackLength.setVisibility(View.GONE);
    }

    @Override
    public String getThumbnailURL(Recordable videoInfo) {
        String cameraHttpPath = mCamera.getHttpTunnelUrl();
        // Uses the item's own URI as the thumbnail, so each row loads the full photo.
        return cameraHttpPath + videoInfo.getUri();
    }
}
