/*
 * Shows one camera's recordings as a paged list, with pull-to-refresh, load-more on scroll,
 * multi-select delete in a contextual action mode, and sharing. Subclasses fetch, delete and open
 * items through the abstract hooks, then report back through addPlaybacks, allPlaybacksLoaded,
 * playbacksLoadEnded or updateListViewAfterDeletion. mVideos is the same list the adapter is built
 * on, so edits to one show in the other once notifyDataSetChanged runs. onAttach must set
 * mLoadingListener before onCreateView calls it. The camera and filter come from the fragment
 * arguments.
 */
package com.zentetor.consumer.fx.fragments.Playbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.ActivityDataHelper;
import com.zentetor.consumer.fx.communication.requests.camera.VideoListRequest;
import com.zentetor.consumer.fx.communication.responses.camera.VideoListResponse;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.listeners.OnLoadingListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ImageManager;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.VideoMergerExecuter;
import com.zentetor.consumer.fx.utils.VideoShareExecuter;
import com.zentetor.consumer.fx.views.GeneralSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class PlaybacksBaseFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * The tag is taken from PlaybacksFragment, so log lines from every subclass carry that same
     * name.
     */
    private static String LOG_TAG = PlaybacksFragment.class.getSimpleName();
    protected static final int NO_ITEMS_MESSAGE = R.string.no_items_to_display;
    /**
     * True once a subclass calls allPlaybacksLoaded. While it is true, the footer spinner stays
     * off and getView stops asking for more items; resetAllPlaybacksLoaded clears it.
     */
    private boolean mAllVideosLoaded;
    private TextView mEmptyListTextView;
    /**
     * Set while the contextual action mode is open. Clicks then toggle checks instead of opening
     * items, addPlaybacks drops responses, and load-more is suppressed.
     */
    protected boolean mIsInEditMode;
    protected OnLoadingListener mLoadingListener;
    protected ListView mListView;
    protected ScrollView mEmptyScrollView;
    protected PlaybacksAdapter mAdapter;
    protected VideoShareExecuter mVideoShareExecuter;
    protected GeneralSwipeRefreshLayout mSwipeLayout;
    private View mView;
    private View mFooterView;
    /**
     * Backing list for every adapter this fragment creates. Rows are read from it by position.
     */
    protected ArrayList<Recordable> mVideos = new ArrayList<Recordable>();
    protected VideoListRequest.Filter mFilter;
    protected Camera mCamera;
    /**
     * Cleared by playbacksLoadEnded while the fragment is attached; nothing in this class sets it.
     */
    public boolean mPlaybacksRequestInProccess = false;
    /**
     * Count shown in the action mode title. It is zeroed here when the mode starts and on delete;
     * playbackChecked implementations keep it up to date in between.
     */
    protected int mPlaybacksChecked = 0;
    /**
     * Index of the last tapped row. Share and delete in the options menu act on it, getView hides
     * that row's thumbnail, and the tablet path reopens it after a deletion.
     */
    protected int mLastPositionPressed;
    /**
     * Set by onRefresh and consumed by addPlaybacks, which then replaces the list instead of
     * appending to it.
     */
    protected boolean mClearDataOnNextResponse = false;

    /**
     * Guards against duplicate load-more requests from getView. It is set before requestVideos and
     * cleared when addPlaybacks or playbacksLoadEnded runs.
     */
    private boolean mRequestInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called, and called again after invalidateOptionsMenu in
        // playbacksLoadEnded.
        setHasOptionsMenu(true);
        // mLoadingListener was assigned in onAttach, which runs before onCreateView.
        mLoadingListener.onLoading();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String mCameraId = bundle.getString("camera_extra");
            mCamera =  CameraManager.getInstance().getCamera(mCameraId);
            // The filter is passed on to the display activity in startDisplayActivity.
            mFilter = (VideoListRequest.Filter) bundle.getSerializable("playbackTypeExtra");
        } else {
            Logger.e(LOG_TAG, "onCreateView(): FATAL ERROR NO CAMERA.");
        }
        mView = inflater.inflate(R.layout.playbacks_fragment, container, false);
        // Must be looked up before initUi, because showEmptyVideosList writes to this view.
        mEmptyListTextView = (TextView) mView.findViewById(R.id.custom_list_view_empty);
        initUi(mView);
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The hosting activity has to implement OnLoadingListener. If the cast fails, the
            // error is only logged and the field stays null.
            mLoadingListener = (OnLoadingListener) activity;
        } catch (Exception e) {
            Logger.e(LOG_TAG, activity.getClass().getSimpleName() + " not implementing the " + OnLoadingListener.class.getSimpleName() + " interface");
        }

        // Share video executer.
        mVideoShareExecuter = new VideoShareExecuter(activity, true,
                VideoMergerExecuter.VideoTypes.PLAYBACK, new VideoShareExecuter.OnVideoDownloadListener() {
            @Override
            public void onVideoDownloaded(Uri pathOfDownloadedFile) {
                // Once the download finishes, the local file is handed to a system share chooser
                // as an ACTION_SEND stream typed video/mp4.
                Logger.d(LOG_TAG, "onVideoDownloaded(): pathOfDownloaded file = " + pathOfDownloadedFile);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, pathOfDownloadedFile);
                sendIntent.setType("video/mp4");
                startActivity(sendIntent);
            }

            @Override
            public void onCancel() {
                GoogleAnalyticsTracker.sendEvent("Playbacks List Event", "Playbacks list share canceled");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog opened by a delete, so it does not stay on screen after the
        // fragment pauses.
        ProgressDialogManager.dismiss();
    }

    protected void showEmptyVideosList(String text) {
        // The text view is part of the empty view the ListView shows when its adapter has no rows.
        mEmptyListTextView.setText(text);
        mEmptyListTextView.setVisibility(View.VISIBLE);
    }

    private void initUi(View view) {
        // List footer view.
        LayoutInflater layoutInflater = LayoutInflater.from(this.getActivity());
        // Inflated without a parent. It is attached as the list footer and acts as the "loading
        // more" spinner; the edit and all-loaded paths add and remove it.
        mFooterView = layoutInflater.inflate(R.layout.custom_progress_bar_small_fixed_size, null);

        initListView(view);
    }

    @Override
    public void onRefresh() {
        // Both flags are set before requesting, so the next addPlaybacks replaces the list, and
        // getView does not start a second load-more request meanwhile.
        mClearDataOnNextResponse = true;
        mRequestInProgress = true;
        requestVideos();
    }

    private void initListView(View view) {
        // Swipe to Refresh layout.
        mSwipeLayout = (GeneralSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Set the listener.
        mSwipeLayout.setOnRefreshListener(this);
        // Disabled while the action mode is open and enabled again when it closes.
        mSwipeLayout.setEnabled(true);
        // Configure the refreshing colors
        mSwipeLayout.setColorSchemeResources(R.color.black);
        // Check the visible child (list or empty view) for upward scrolling.
        mSwipeLayout.setOnChildScrollUpListener(new GeneralSwipeRefreshLayout.OnChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                // When the list has no rows, setEmptyView hides the list and shows the scroll
                // view, so the check must follow whichever one is visible. A refresh starts only
                // when that view cannot scroll further up (direction -1).
                View list = mListView;
                if (mListView.getVisibility() == View.GONE) {
                    list = mEmptyScrollView;
                }

                return ViewCompat.canScrollVertically(list, -1);
            }
        });

        mListView = (ListView) view.findViewById(R.id.custom_list_view);
        mEmptyScrollView = (ScrollView) view.findViewById(R.id.empty_scroll_view);
        // The list shows or hides this scroll view depending on whether the adapter is empty.
        mListView.setEmptyView(view.findViewById(R.id.empty_scroll_view));
        mListView.setDivider(this.getResources().getDrawable(R.drawable.general_divider));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In edit mode a tap flips the row's check state. The real change comes back
                // through onItemCheckedStateChanged.
                if (mIsInEditMode) {
                    // Making the reverse.
                    mListView.setItemChecked(i, !mAdapter.isPositionChecked(i));
                } else {
                    Recordable playback = mAdapter.getItem(i);
                    mLastPositionPressed = i;
                    playbackPressed(playback);
                    // Redraws the rows so the thumbnail container hides on the newly pressed row
                    // and shows again on the previous one.
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        // Added before any adapter is set; addPlaybacks sets the adapter later.
        mListView.addFooterView(mFooterView);


        initListViewAttributes();
    }

    protected void initListViewAttributes() {
        // Enter contextual menu according to number of selections.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // callback for listView, handling selections and contextual menu.
        mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onPrepareActionMode(ActionMode actionMode,
                                               Menu menu) {
                Logger.d(LOG_TAG, "onPrepareActionMode");
                // Entering edit mode turns off refresh and load-more: the footer is removed and
                // getView sees mIsInEditMode. Returning false means the menu was not changed here.
                mIsInEditMode = true;
                mSwipeLayout.setEnabled(false);
                // Disabling load more item.
                mListView.removeFooterView(mFooterView);
                sendGoogleAnalyticsOnEdit();
                mAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                Logger.d(LOG_TAG, "onDestroyActionMode");
                mIsInEditMode = false;
                mSwipeLayout.setEnabled(true);
                // The footer comes back only if more pages remain. Otherwise the list end stays
                // without a spinner.
                if (!mAllVideosLoaded) {
                    // Enable load more item.
                    mListView.addFooterView(mFooterView);
                }
                sendGoogleAnalyticsOnStopEdit();
                // Clears the position-keyed selection map and redraws, so orange highlights are
                // dropped.
                mAdapter.clearSelection();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Starts the title count at zero for each new action mode.
                mPlaybacksChecked = 0;

                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.contextual_menu, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        mPlaybacksChecked = 0;
                        // Capture selected items into array and delete them.
                        Iterator it = mAdapter.getSelectedItems().entrySet().iterator();
                        ArrayList<Recordable> videosToDelete = new ArrayList<Recordable>();
                        while (it.hasNext()) {
                            Map.Entry pairs = (Map.Entry) it.next();
                            if ((Boolean) pairs.getValue()) {
                                videosToDelete.add(mAdapter.getItem((Integer) pairs.getKey()));
                            }
                        }
                        // Nothing selected, leave the action mode.
                        if (videosToDelete.size() == 0) {
                            mode.finish();
                        } else {
                            ProgressDialogManager.show(getActivity());

                            // Delete files.
                            deletePlaybacks(mode, videosToDelete);
                        }

                        break;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean checked) {
                Logger.d(LOG_TAG, "position = " + i + ", checked = " + checked);
                // The subclass updates mPlaybacksChecked and the selection before the title is
                // rebuilt from the count, for example "3 " followed by the selected_count string.
                playbackChecked(i, checked);
                actionMode.setTitle(mPlaybacksChecked + " " + getResources().getString(R.string.selected_count));
            }
        });
        mListView.setLongClickable(true);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggles the pressed row's check state. Returning false leaves the long press
                // unconsumed.
                mListView.setItemChecked(i, !mAdapter.isPositionChecked(i));
                return false;
            }
        });
    }

    private void sendGoogleAnalyticsOnStopEdit() {
        // Subclasses other than PlaybacksFragment are counted in analytics as the automatic
        // playbacks list.
        if (this instanceof PlaybacksFragment) {
            GoogleAnalyticsTracker.sendEvent("Playbacks List Event",
                    "Playbacks list done editing pressed");
        } else {
            GoogleAnalyticsTracker.sendEvent("Playbacks List Event",
                    "Automatic Playbacks list done editing pressed");
        }

    }

    private void sendGoogleAnalyticsOnEdit() {
        if (this instanceof PlaybacksFragment) {
            GoogleAnalyticsTracker.sendEvent("Playbacks List Event",
                    "Playbacks list edit pressed");
        } else {
            GoogleAnalyticsTracker.sendEvent("Playbacks List Event",
                    "Automatic Playbacks list edit pressed");
        }
    }

    /**
     * Subclasses call updateListViewAfterDeletion once deletion completes. mode is null when the
     * delete comes from the options menu.
     */
    protected abstract void deletePlaybacks(ActionMode mode, ArrayList<Recordable> videosToDelete);

    protected abstract void playbackPressed(Recordable playback);

    protected abstract void playbackChecked(int i, boolean checked);

    /**
     * Results should arrive through addPlaybacks, allPlaybacksLoaded or playbacksLoadEnded. Each
     * of these clears mRequestInProgress.
     */
    protected abstract void requestVideos();

    /**
     * Called from addPlaybacks after mVideos is cleared on a refresh, so subclasses can drop their
     * own paging state.
     */
    protected abstract void resetData();

    protected abstract void shareVideo(Recordable playback);

    protected void updateListViewAfterDeletion(ActionMode mode, ArrayList<Recordable> videosToDelete) {
        Logger.d(LOG_TAG, "files deleted");
        // Delete from lists

        for (Recordable video : videosToDelete) {
            mAdapter.remove(video);
            mVideos.remove(video);
            mAdapter.notifyDataSetChanged();
        }

        mAdapter.clearSelection();

        if (mode != null) {
            mode.finish();
        }
        ProgressDialogManager.dismiss();
        mLoadingListener.onStopLoading();
        // The pressed index resets to the first row because the old index may now be past the end
        // of the list.
        mLastPositionPressed = 0;

        onPlaybacksLoadEnded();

        // With no items left, any fragment tagged VIDEO_TAG is removed and the empty message
        // shows. On a tablet, the item at index 0 is opened instead.
        if (mVideos.size() == 0) {
            // Remove the video fragment if it is still there.
            Fragment frag = getFragmentManager().findFragmentByTag("VIDEO_TAG");
            if (frag != null) {
                getFragmentManager().beginTransaction().remove(frag).commit();
            }
            playbacksLoadEnded(NO_ITEMS_MESSAGE);
        } else {
            // Open the new item, if this is a tablet.
            if (getResources().getBoolean(R.bool.is_tablet)) {
                playbackPressed(mVideos.get(mLastPositionPressed));
            }
        }


    }

    protected void playbacksLoadEnded(int messageId) {
        // Cleared even when the fragment is detached, so a later load-more is not blocked.
        mRequestInProgress = false;
        if (getActivity() != null) {
            // Set no results text.
            mPlaybacksRequestInProccess = false;
            // The default "no items" text shows only when the list is empty. Any other message id,
            // such as an error text, shows even when items are present.
            if (mVideos.isEmpty() || messageId != NO_ITEMS_MESSAGE) {
                showEmptyVideosList(getString(messageId));
            }

            onPlaybacksLoadEnded();

            // Clear options menu if list is empty.
            getActivity().invalidateOptionsMenu();
        }
    }

    protected void onPlaybacksLoadEnded() {
        // Stops both loading indicators, the host's loader and the swipe spinner.
        // updateListViewAfterDeletion reaches it directly, and the load paths reach it through
        // playbacksLoadEnded.
        mLoadingListener.onStopLoading();
        mSwipeLayout.setRefreshing(false);
    }

    protected void allPlaybacksLoaded() {
        mAllVideosLoaded = true;
        // Removing the footer stops the list from showing the load-more spinner after the last
        // page.
        mListView.removeFooterView(mFooterView);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        playbacksLoadEnded(NO_ITEMS_MESSAGE);
    }

    protected void resetAllPlaybacksLoaded() {
        mAllVideosLoaded = false;
        // Checks the count first, so the footer is never added twice when a refresh follows a
        // partial load.
        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFooterView);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void addPlaybacks(ArrayList<? extends Recordable> newList) {
        mRequestInProgress = false;
        // The flag is cleared first. The response is then dropped if the fragment is detached or a
        // selection is open, because selections are keyed by row position.
        if (getActivity() == null || mIsInEditMode) {
            return;
        }

        // On a refresh the old rows and the subclass paging state are discarded, and the footer is
        // restored before the new page is appended.
        if (mClearDataOnNextResponse) {
            mVideos.clear();
            resetData();
            resetAllPlaybacksLoaded();
        }
        mVideos.addAll(newList);
        // Save the current item position, so it won't be reset on update.
        int firstItemVisible = mListView.getFirstVisiblePosition();
        // A new adapter is created for the first page and after a refresh, which also starts an
        // empty selection map. Later pages reuse the adapter and only notify it.
        if (mAdapter == null || mClearDataOnNextResponse) {
            mClearDataOnNextResponse = false;
            mAdapter = new PlaybacksAdapter(getActivity(), mVideos);
            mListView.setAdapter(mAdapter);
        }

        mAdapter.notifyDataSetChanged();
        // Set back last viewed item position.
        mListView.setSelection(firstItemVisible);
        // Runs after every page so the spinners stop and the empty text and menu update.
        playbacksLoadEnded(NO_ITEMS_MESSAGE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The share, edit and delete menu appears only when there are items.
        if (mVideos.size() > 0) {
            inflater.inflate(R.menu.playbacks_menu, menu);
        } else {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.action_playbacks_share:
                    // Share and delete act on the last pressed row. Any exception thrown inside
                    // this switch is logged, and the item then goes to the superclass handler.
                    shareVideo(mVideos.get(mLastPositionPressed));
                    return true;
                case R.id.action_playbacks_edit:
                    if (mAdapter != null) {
                        mListView.setItemChecked(-1, !mAdapter.isPositionChecked(-1));
                    }
                    return true;
                case R.id.action_playbacks_delete:
                    ProgressDialogManager.show(getActivity());
                    // Builds a one-element list holding the last pressed item. deletePlaybacks
                    // gets a null mode, so updateListViewAfterDeletion skips finishing an action
                    // mode.
                    ArrayList<Recordable> selectedItems = new ArrayList<Recordable>() {
                        {
                            add(mVideos.get(mLastPositionPressed));
                        }
                    };
                    deletePlaybacks(null, selectedItems);
                    return true;
            }
        } catch (Exception ex) {
            Logger.e(LOG_TAG, "Error");
            ex.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void startDisplayActivity(Recordable video, Intent intent) {
        intent.putExtra("camera_extra", mCamera.getId());
        String playbacksObjName = "automaticPlaybackContent";
        // The whole item list is stored in ActivityDataHelper under a key rather than put in the
        // intent. The key, the selected index, the camera id and the filter travel as extras.
        ActivityDataHelper.getInstance().addStaticData(playbacksObjName, mAdapter.getItems());
        intent.putExtra("staticValue", playbacksObjName);
        int position = mAdapter.getItems().indexOf(video);
        intent.putExtra("SELECTED_POSITION", position);
        intent.putExtra("FILTER", mFilter);
        // Request code 88 links this launch to the check in onActivityResult.
        startActivityForResult(intent, 88);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 88) {
                    // Renew the active list.
                    String keyForActivityData = data.getStringExtra("staticValue");
                    ArrayList<Recordable> active = (ArrayList<Recordable>) ActivityDataHelper.getInstance().getAndRemove(keyForActivityData);
                    addPlaybacks(active);
                }
                break;
        }
    }

    protected void initSize(TextView size, String str) {
        size.setText(str);
    }

    /**
     * Intentionally left empty; subclasses can override it to fill in the divider.
     */
    protected void initSizeDivider(TextView size_divider) {
    }

    protected void initPlaybackLength(TextView length, Recordable playback) {

        // Despite its name, the variable holds seconds. For example, 45 gives "45" plus the
        // seconds plural for 45, and 125 gives "2:05" plus the minutes plural for 2.
        int lengthInMinutes = playback.getLengthInSeconds();
        String minuteUnit;
        String minuteText;
        if (lengthInMinutes < 60) {
            minuteUnit = getResources()
                    .getQuantityString(R.plurals.seconds,
                            lengthInMinutes);
            minuteText = String.valueOf(lengthInMinutes);
        } else {
            minuteUnit = getResources()
                    .getQuantityString(R.plurals.minutes,
                            lengthInMinutes / 60);
            minuteText = String.format("%d:%02d",
                    lengthInMinutes / 60,
                    lengthInMinutes % 60);
        }
        length.setText(minuteText + " " + minuteUnit);
    }


    /**
     * Each row shows one Recordable from the shared list. The adapter also tracks which rows are
     * checked, keyed by row position, for edit mode.
     */
    protected class PlaybacksAdapter extends ArrayAdapter<Recordable> {
        private ArrayList<Recordable> mRecordables;
        /**
         * Maps row position to its checked flag. A position missing from the map counts as
         * unchecked.
         */
        private HashMap<Integer, Boolean> mSelection;

        public PlaybacksAdapter(Context context,
                                ArrayList<Recordable> playbacks) {
            super(context, R.layout.playback_list_item, playbacks);
            mSelection = new HashMap<Integer, Boolean>();
            // Keeps the same list reference that was passed to the ArrayAdapter superclass.
            mRecordables = playbacks;
        }

        public HashMap<Integer, Boolean> getSelectedItems() {
            return mSelection;
        }

        public void clearSelection() {
            mSelection.clear();
            notifyDataSetChanged();
        }

        public ArrayList<Recordable> getItems() {
            return mRecordables;
        }

        public void clearSelectionWithoutNotifying() {
            mSelection.clear();
        }

        public void setNewSelection(int position, boolean value) {
            mSelection.put(position, value);
            notifyDataSetChanged();
        }

        public boolean isPositionChecked(int position) {
            Boolean result = mSelection.get(position);
            // A position missing from the map maps to null, which is reported as unchecked.
            return result == null ? false : result;
        }

        public void removeSelection(int position) {
            mSelection.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are reused. A new view caches its child lookups in a ViewHolder tag, and a
            // recycled view reads them back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.playback_list_item, null);
                holder = new ViewHolder();
                holder.date = (TextView) convertView.findViewById(R.id.playback_list_item_date);
                holder.size = (TextView) convertView.findViewById(R.id.playback_list_item_size);
                holder.size_divider = (TextView) convertView.findViewById(R.id.playback_list_item_size_divider);
                holder.time = (TextView) convertView.findViewById(R.id.playback_list_item_time);
                holder.length = (TextView) convertView.findViewById(R.id.playback_list_item_length);
                holder.share = (ImageButton) convertView.findViewById(R.id.playback_list_item_share);
                holder.cameraView = (ImageView) convertView.findViewById(R.id.playback_list_item_thumbnail);
                holder.triggerImage = (ImageView) convertView.findViewById(R.id.playback_list_item_type);
                holder.thumbnailContainer = convertView.findViewById(R.id.playback_thumbnail_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Recordable item = getItem(pos);
            holder.date.setText(item.getDate());
            holder.time.setText(item.getTime());

            // Size.
            initSize(holder.size, item.getSize());

            // Playback length.
            initPlaybackLength(holder.length, item);

            // Size divider
            initSizeDivider(holder.size_divider);


            // Add image to the image view.
            ImageManager.loadImageUrlToImageView(getThumbnailURL(item),
                    holder.cameraView, R.drawable.playbacks_image_placeholder);

            // Set the visibility of the thumbnail container according the selection of the item.
            if (holder.thumbnailContainer != null) {
                // The row matching the last pressed position hides its thumbnail container; all
                // other rows show theirs.
                if (pos == mLastPositionPressed) {
                    holder.thumbnailContainer.setVisibility(View.GONE);
                } else {
                    holder.thumbnailContainer.setVisibility(View.VISIBLE);
                }
            }

            switch (item.getTrigger()) {
                case Audio:
                    holder.triggerImage
                            .setBackgroundResource(R.drawable.playback_mic_trigger_icon_small);
                    break;

                case Motion:
                    holder.triggerImage
                            .setBackgroundResource(R.drawable.playback_motion_trigger_icon_small);
                    break;

                case Manual:
                    holder.triggerImage
                            .setBackgroundResource(R.drawable.playback_manual_trigger_icon_small);
                    break;
                default:
                    // Triggers other than Audio, Motion and Manual get no icon. Passing 0 clears
                    // any icon left on a recycled row.
                    holder.triggerImage.setBackgroundResource(0);
                    break;
            }

            // The listener is set again on every bind so a recycled row shares the item it now
            // shows.
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareVideo(item);
                }
            });

            // Load more videos when nearing the end of the list.
            if (pos >= (mVideos.size() - 20) && !mAllVideosLoaded
                    && !mIsInEditMode && mCamera != null && !mRequestInProgress) {
                mRequestInProgress = true;
                requestVideos();
            }

            // Resets the background first, so a recycled row that was highlighted does not keep
            // its orange color.
            setPlaybackListItemBackground(convertView);

            if (mSelection.get(pos) != null) {
                convertView.setBackgroundColor(getResources().getColor(R.color.theme_orange));
            }

            return convertView;
        }
    }

    /**
     * Overridable so subclasses can give rows a different background.
     */
    protected void setPlaybackListItemBackground(View view) {
        view.setBackgroundResource(R.drawable.playbacks_list_item_selector);
    }

    public abstract String getThumbnailURL(Recordable video);

    private static class ViewHolder {
        TextView date;
        TextView time;
        TextView length;
        ImageView cameraView;
        ImageButton share;
        TextView size;
        TextView size_divider;
        ImageView triggerImage;
        View thumbnailContainer;
    }

    /**
     * Clears the shared list. The adapter is built on that list, so after notifying, it shows no
     * rows.
     */
    protected void clearList() {
        mVideos.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Contract for anything the list can show. getTrigger picks the row icon and
     * getLengthInSeconds drives the length text.
     */
    public interface Recordable {
        public VideoListResponse.Triggers getTrigger();
        public String getDate();
        public String getTime();
        public String getSize();
        public int getLengthInSeconds();
        public String getName();
        public String getUri();
        public String getThumbnail();


    }

}
