/*
 * Landscape photo playbacks screen: it keeps the landscape list behaviour but shows the selected
 * photo in a PhotoFragment in the same container and under the same "VIDEO_TAG" tag, so the
 * inherited load-ended check finds it. Sharing asks that photo fragment to share its image. The
 * row setup and thumbnail rules repeat the photo variant's because this class extends the
 * landscape fragment, not the photo one.
 */
package com.zentetor.consumer.fx.fragments.Playbacks;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.fragments.PhotoFragment;

/**
 * PlaybacksPhotosLandFragment - integration fragment used for the Playbacks screen when displaying photos only on landscape mode
 */
public class PlaybacksPhotosLandFragment extends PlaybacksLandFragment {

    /**
     * The last photo fragment placed by displayPlayback; it is null after recreation until
     * shareVideo finds it by its tag.
     */
    private PhotoFragment mPhotoFragment;

    @Override
    protected void displayPlayback(Recordable playback) {
        mPhotoFragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        // Only the full photo address is passed, built by prefixing the tunnel URL to the item
        // URI.
        bundle.putString("photoUrl", mCamera.getHttpTunnelUrl() + playback.getUri());

        mPhotoFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.playbacks_video_container, mPhotoFragment, "VIDEO_TAG");
        fragmentTransaction.commit();
    }

    @Override
	protected void shareVideo(Recordable recordable) {
        // Sharing goes through the displayed photo fragment, which after recreation is found by
        // its tag.
        if (mPhotoFragment == null) {
            Object existing = getFragmentManager().findFragmentByTag("VIDEO_TAG");
            if (existing instanceof PhotoFragment) {
                mPhotoFragment = (PhotoFragment) existing;
            }
        }
        if (mPhotoFragment != null) {
            mPhotoFragment.shareImage();
        }
    }

    @Override
    protected void initPlaybackLength(TextView tvPlaybackLength, Recordable item) {
        tvPlaybackLength.setVisibility(View.GONE);
    }

    @Override
    public String getThumbnailURL(Recordable videoInfo) {
        String cameraHttpPath = mCamera.getHttpTunnelUrl();
        return cameraHttpPath + videoInfo.getUri();
    }

    @Override
	protected void initSize(TextView tvVideoSize, String fileSize) {
        tvVideoSize.setText(fileSize);
    }
}
