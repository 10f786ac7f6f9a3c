/*
 * Landscape synopsis list that shows the selected synopsis beside the list, in the recap container
 * under the tag "RECAP_TAG". After a load it checks a row and opens it, and it tells the host
 * activity that the list loaded or that a message is displayed. A no-content message view taken
 * from the activity's layout is shown when a synopsis has no content; it is hidden on each new
 * selection and when the view is destroyed.
 */
package com.zentetor.consumer.fx.fragments.Playbacks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.fragments.ViewSynopsisFragment;
import com.zentetor.consumer.fx.fragments.ViewSynopsisLandFragment;
import com.zentetor.consumer.fx.listeners.PlaybacksLandMessageListener;
import com.zentetor.consumer.fx.utils.Logger;

/**
 * <p>SynopsisListLandFragment - The SynopsisListLandFragment class displays list of synopsis captions, dates and size.</p>
 * the synopsis list will be displayed in landscape orientation, additional view will be added to display the synopsis
 * itself
 *
 */
public class SynopsisListLandFragment extends SynopsisListFragment {

    private static final String LOG_TAG = SynopsisListLandFragment.class.getSimpleName();

    private PlaybacksLandMessageListener mMessageListener;
    private TextView mNoContentError;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // PlaybacksLandMessageListener.
        mMessageListener = (PlaybacksLandMessageListener) activity;
    }

    @Override
    protected void onListItemSelected(String selectedSynopsisTagId, boolean demoExtra) {
        // Each selection replaces the recap fragment with a new one built from the camera id, the
        // selected id, the demo flag and the camera time zone.
        mNoContentError.setVisibility(View.GONE);
        ViewSynopsisFragment viewSynopsisFragment = new ViewSynopsisLandFragment();

        Bundle bundle = new Bundle();
        bundle.putString("camera_extra", this.mCamera.getId()); //camera id
        bundle.putString("BriefId", selectedSynopsisTagId); //selected brief id
        bundle.putBoolean("demoExtra", demoExtra); //is demo mode
        bundle.putString("CameraTimeZone", this.mCamera.getTimeZone()); //camera time zone

        viewSynopsisFragment.setArguments(bundle);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.playbacks_recap_container, viewSynopsisFragment,
                        "RECAP_TAG")
                .commit();
    }

    @Override
    protected void initUi(View view) {
        super.initUi(view);
        // The message view is looked up in the activity's recap container, not in this fragment's
        // view, so the activity layout must contain both ids.
        mNoContentError = (TextView) getActivity().findViewById(R.id.playbacks_recap_container).findViewById(R.id.custom_list_view_empty);
        mNoContentError.setText(R.string.synopsis_with_out_content);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected void clearSelectionOnOpen() {
        //nothing to do
    }

    @Override
    protected void setPlaybackListItemBackground(View view) {
        // set the checked state
        view.setBackgroundResource(R.drawable.playback_checked_list_item);
    }

    @Override
    protected void showEmptyListView(int emptyTextResourceId) {
        clearList();
        super.showEmptyListView(emptyTextResourceId);
        mMessageListener.onMessage();
    }

    @Override
    protected void displayErrorSynopsisWithoutContent() {
        // Any synopsis already shown is removed before the message appears, and then the loading
        // indicator is stopped.
        removeFragment("RECAP_TAG");
        mNoContentError.setVisibility(View.VISIBLE);
        mLoadingListener.onStopLoading();
    }

    private void removeFragment(String tag) {
        try {
            // Any exception, including one caused by a missing activity, is logged and swallowed,
            // so a failed removal does not reach the caller.
            Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            if (frag != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(frag).commit();
            }
        } catch (Exception e) {
            Logger.d(LOG_TAG, "fragment failed to remove, " + e.getMessage());
        }
    }

    @Override
    protected void onLoadListEnded() {
        super.onLoadListEnded();
        if (mSynopsisList.size() > 0) {
            int headerOffset = mListView.getHeaderViewsCount();
            // Row 2 is checked when the list has header views and row 1 otherwise.
            int position = headerOffset > 0 ? 2 : 1;
            mListView.setItemChecked(position, true);
            onSynopsisSelected();
            mMessageListener.onListLoaded();
        }
    }

    @Override
    public void onDestroyView() {
        // The message view belongs to the activity layout and outlives this fragment's view, so it
        // is hidden here first.
        mNoContentError.setVisibility(View.GONE);
        super.onDestroyView();
    }
}
