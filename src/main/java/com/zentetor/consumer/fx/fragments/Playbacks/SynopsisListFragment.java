/*
 * Shows a camera's recaps as a list split into dated sections with pinned titles and
 * swipe-to-refresh, and lets the user open a recap or start a new one. onCreateView looks up the
 * camera from the camera_extra argument and calls getRecaps only for an owner outside direct mode.
 * getRecaps requests completed and partially successful recaps through requestList, stores the
 * sorted sections plus an optional demo section in mSynopsisList, and hands a shallow copy to
 * SynopsisAdapter. After each successful load, a footer is attached and updateFooterState checks
 * the service plan and the recaps still running to choose what the footer shows. Item clicks store
 * section and position in mLastSection and mLastPosition, which onSynopsisSelected, getBriefId and
 * isDemo use as indexes into mSynopsisList.
 */
package com.zentetor.consumer.fx.fragments.Playbacks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.ViewSynopsisActivity;
import com.zentetor.consumer.fx.communication.requests.bralelor.GetSynopsisListRequest;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetSynopsisListBraleLorResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetSynopsisListResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.UserListAssetsResponse;
import com.zentetor.consumer.fx.controllers.SingleRecapController;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.listeners.OnLoadingListener;
import com.zentetor.consumer.fx.listeners.BraleLorRequestListener;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.FlirMarketingManager;
import com.zentetor.consumer.fx.managers.RecapDemoManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.pandaEvents.PandaHelper;
import com.zentetor.consumer.fx.utils.FlirDateUtils;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.views.GeneralSwipeRefreshLayout;
import com.zentetor.consumer.fx.views.pinnedheaderlistview.PinnedHeaderListView;
import com.zentetor.consumer.fx.views.pinnedheaderlistview.SectionedBaseAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * A fragment for displaying synopsis list.
 */
public class SynopsisListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {
    private static final String LOG_TAG = SynopsisListFragment.class
            .getSimpleName();
    /**
     * Sectioned list. Once a footer is added, ListView wraps whatever adapter is set in a
     * HeaderViewListAdapter, which is why getRecaps unwraps it before reuse.
     */
    protected PinnedHeaderListView mListView;
    private TextView mErrorText;
    protected Camera mCamera;
    /**
     * Id of the recap opened last; onSynopsisSelected skips opening when the clicked id equals it.
     * It starts empty, and onRefresh and clearSelectionOnOpen set it to null; TextUtils.isEmpty
     * treats both as nothing selected.
     */
    private String mLastSelectedID = "";
    protected GeneralSwipeRefreshLayout mSwipeLayout;
    /**
     * Empty view of the list. The swipe check looks at this view instead of the list while the
     * list is GONE.
     */
    private ScrollView mEmptyScrollView;
    /**
     * Host activity cast in onAttach; it stays null when the cast fails.
     */
    protected OnLoadingListener mLoadingListener;
    /**
     * Section and row of the last clicked item, read as indexes into mSynopsisList; onRefresh
     * resets both to 0.
     */
    protected int mLastSection;
    protected int mLastPosition;
    /**
     * Recaps grouped by getSortedSynopsisList, one inner list per section, with any demo sections
     * appended last. Only requests made with useList true replace it.
     */
    protected ArrayList<ArrayList<GetSynopsisListResponse.Synopsis>> mSynopsisList;
    /**
     * Footer built by getRecapHeaderView. It is null until the first successful load calls
     * addListFooter, so every visibility update checks it first.
     */
    protected View mListViewHeader;

    /**
     * Stores the host activity as the loading listener. A host that does not implement
     * OnLoadingListener only produces a log entry, because the cast exception is caught.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mLoadingListener = (OnLoadingListener) activity;
        } catch (Exception e) {
            Logger.e(
                    LOG_TAG,
                    activity.getClass().getSimpleName() + " not implementing the "
                            + OnLoadingListener.class.getSimpleName()
                            + " interface");
        }
    }

    /**
     * Inflates the layout, looks up mCamera and picks the starting state. A non-owner gets swipe
     * disabled and an owner-only message. An owner in direct mode gets a not-available message.
     * Any other owner gets a load with the host's loading indicator.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_synopsis_list, container,
                false);
        // The camera is looked up by the id string passed as camera_extra; all code after this
        // reads mCamera.
        mCamera = CameraManager.getInstance().getCamera(
                getArguments().getString("camera_extra"));
        // initUi must run before the branches below, because showEmptyListView and the swipe calls
        // use the views it finds.
        initUi(view);
        if (mCamera.isUserOwner()) {
            if (CameraManager.getInstance().isInDirectMode()) {
                showEmptyListView(R.string.not_available_in_direct_mode);
            } else {
                getRecaps(true);
            }

        } else {
            // With swipe disabled, onRefresh cannot start a load for a camera the user does not
            // own.
            mSwipeLayout.setEnabled(false);
            showEmptyListView(R.string.available_only_for_the_owner_of_the_camera);
        }
        return view;
    }

    /**
     * Reloads the finished recaps. It first puts the footer into its loading state: spinner
     * visible, message and learn-more GONE, and the create button INVISIBLE so it keeps its space.
     * It then requests the statuses Completed and Partial Success with useList true, so the
     * response replaces mSynopsisList. showLoading decides whether the host's indicator is shown:
     * onRefresh passes false, while onCreateView and onActivityResult pass true.
     */
    private void getRecaps(boolean showLoading){
        ArrayList<String> list = new ArrayList<String>();
        list.add("Completed");
        list.add("Partial Success");
        // On the first load this is null, since the footer is attached only after a successful
        // response.
        if (mListViewHeader != null){
            View progressBar = mListViewHeader.findViewById(R.id.custom_progress_bar);
            if (progressBar != null){
                progressBar.setVisibility(View.VISIBLE);
            }
            View message = mListViewHeader.findViewById(R.id.recap_list_progress_message);
            if (message != null){
                message.setVisibility(View.GONE);
            }
            View button = mListViewHeader.findViewById(R.id.create_recap_button);
            if (button != null){
                button.setVisibility(View.INVISIBLE);
            }
            View learnMoreButton = mListViewHeader.findViewById(R.id.learn_more_header);
            if (learnMoreButton != null){
                learnMoreButton.setVisibility(View.GONE);
            }
        }
        // The zero-results case falls through to the same code. An empty answer therefore still
        // re-enables swipe, attaches the footer, refreshes its state and installs the adapter.
        requestList(list, showLoading, new OnRecapsGetCompleted() {
            @Override
            public void onCompletedWithZeroResults() {
                onCompletedWithResults();
            }

            @Override
            public void onCompletedWithResults() {
                mSwipeLayout.setEnabled(true);
                mErrorText.setText("");
                // The footer is added before the first setAdapter call, so ListView wraps the
                // adapter. updateFooterState only starts an asynchronous request, and its
                // callbacks find mListViewHeader already set.
                addListFooter();
                updateFooterState();
                // The first load creates the adapter and later loads reuse it. Because of the
                // footer, getAdapter returns the HeaderViewListAdapter wrapper, so the
                // SynopsisAdapter is unwrapped before setList.
                if (mListView.getAdapter() == null) {
                    // ArrayList.clone makes a shallow copy: the adapter gets its own outer list,
                    // but the section lists and Synopsis objects are still shared with
                    // mSynopsisList.
                    SynopsisAdapter adapter = new SynopsisAdapter((ArrayList<ArrayList<GetSynopsisListResponse.Synopsis>>) mSynopsisList.clone());
                    mListView.setAdapter(adapter);
                } else {
                    SynopsisAdapter adapter
                            = ((SynopsisAdapter) ((HeaderViewListAdapter)mListView.getAdapter()).getWrappedAdapter());
                    adapter.setList((ArrayList<ArrayList<GetSynopsisListResponse.Synopsis>>) mSynopsisList.clone());
                    adapter.notifyDataSetChanged();
                }
                mListView.setVisibility(View.VISIBLE);
                mErrorText.setVisibility(View.GONE);
                // Stops both the host indicator and the swipe spinner, whichever one was started.
                onLoadListEnded();
            }
        },true);
    }

    /**
     * Chooses what the footer shows. The asset request's success only triggers the decision; the
     * response is not read, and the choice comes from mCamera. With a plan other than BASIC, a new
     * recap is allowed. With BASIC it is allowed only when the basic subscription is enabled and
     * at least one recap remains; for example, BASIC with 0 remaining shows learn-more. Without a
     * plan it is not allowed.
     */
    private void updateFooterState(){
        RequestsManager.getInstance().getUserListAssets(new RequestListener<UserListAssetsResponse>() {
            @Override
            public void onRequestSucceeded(UserListAssetsResponse response) {
                boolean showRecapButton = false;
                if (mCamera.hasServicePlan()) {
                    switch (mCamera.getServicePlan()) {
                        case BASIC:
                            if (mCamera.isBasicSubscriptionEnabled() && mCamera.getRemainingRecaps() > 0){
                                showRecapButton = true;
                            }
                            break;
                        default:
                            showRecapButton = true;
                            break;
                    }
                }
                // New recaps are allowed, so this asks for recaps still Started or In Progress.
                // useList is false, so mSynopsisList is left as it is and only the empty-or-not
                // result picks the footer state.
                if (showRecapButton) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add("Started");
                    list.add("In Progress");
                    requestList(list, false, new OnRecapsGetCompleted() {
                        // No recap is running: the spinner hides and the create button becomes
                        // visible.
                        @Override
                        public void onCompletedWithZeroResults() {
                            if (mListViewHeader != null){
                                View progressBar = mListViewHeader.findViewById(R.id.custom_progress_bar);
                                if (progressBar != null){
                                    progressBar.setVisibility(View.GONE);
                                }
                                View message = mListViewHeader.findViewById(R.id.recap_list_progress_message);
                                if (message != null){
                                    message.setVisibility(View.GONE);
                                }
                                View button = mListViewHeader.findViewById(R.id.create_recap_button);
                                if (button != null){
                                    button.setVisibility(View.VISIBLE);
                                }
                                View learnMoreButton = mListViewHeader.findViewById(R.id.learn_more_header);
                                if (learnMoreButton != null){
                                    learnMoreButton.setVisibility(View.GONE);
                                }
                            }
                        }

                        // A recap is already running: the create button stays INVISIBLE and the
                        // progress message is shown instead.
                        @Override
                        public void onCompletedWithResults() {
                            if (mListViewHeader != null){
                                View progressBar = mListViewHeader.findViewById(R.id.custom_progress_bar);
                                if (progressBar != null){
                                    progressBar.setVisibility(View.GONE);
                                }
                                View button = mListViewHeader.findViewById(R.id.create_recap_button);
                                if (button != null){
                                    button.setVisibility(View.INVISIBLE);
                                }
                                View message = mListViewHeader.findViewById(R.id.recap_list_progress_message);
                                if (message != null){
                                    message.setVisibility(View.VISIBLE);
                                }
                                View learnMoreButton = mListViewHeader.findViewById(R.id.learn_more_header);
                                if (learnMoreButton != null){
                                    learnMoreButton.setVisibility(View.GONE);
                                }
                            }
                        }
                    },false);
                } else {
                    // New recaps are not allowed: the create button is GONE and the learn-more
                    // link is shown.
                    if (mListViewHeader != null){
                        View progressBar = mListViewHeader.findViewById(R.id.custom_progress_bar);
                        if (progressBar != null){
                            progressBar.setVisibility(View.GONE);
                        }
                        View message = mListViewHeader.findViewById(R.id.recap_list_progress_message);
                        if (message != null){
                            message.setVisibility(View.GONE);
                        }
                        View button = mListViewHeader.findViewById(R.id.create_recap_button);
                        if (button != null){
                            button.setVisibility(View.GONE);
                        }
                        View learnMoreButton = mListViewHeader.findViewById(R.id.learn_more_header);
                        if (learnMoreButton != null){
                            learnMoreButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // A failed asset request changes nothing, so the footer keeps the state getRecaps gave
            // it, with the spinner on and the buttons hidden.
            @Override
            public void onRequestFailed(VolleyError error) {
            }
        });
    }


    /**
     * Outcome of requestList. It is chosen by whether the raw response list is empty, so a demo
     * section added to mSynopsisList does not count.
     */
    private interface OnRecapsGetCompleted {
        void onCompletedWithResults();
        void onCompletedWithZeroResults();
    }

    /**
     * Attaches the footer once. Later calls see a footer count above zero and keep the existing
     * mListViewHeader.
     */
    private void addListFooter(){
        if (mListView.getFooterViewsCount() == 0){
            mListViewHeader = getRecapHeaderView();
            mListView.addFooterView(mListViewHeader);
        }
    }

    /**
     * Installs a new empty adapter; mSynopsisList and the click indexes are not changed.
     */
    protected void clearList(){
        mListView.setAdapter(new SynopsisAdapter(new ArrayList<ArrayList<GetSynopsisListResponse.Synopsis>>()));
    }

    /**
     * Requests the synopsis list for mCamera, filtered by the given status names. On success with
     * useList true, mSynopsisList is rebuilt from the sorted response, and the demo recap's
     * sections are appended when there is one. A logical failure shows the generic failure
     * message. A network failure whose message matches the not-found user message shows the
     * empty-list text instead. Neither failure path calls completedCallback, so the adapter and
     * footer keep their earlier state.
     */
    private void requestList(final ArrayList<String> list, final boolean showLoading, final OnRecapsGetCompleted completedCallback, final boolean useList) {
        if (showLoading) {
            mLoadingListener.onLoading();
        }
        RequestsManager.getInstance().getSynopsisList(new GetSynopsisListRequest(mCamera.getId(), list),
                new BraleLorRequestListener<GetSynopsisListResponse>(GetSynopsisListResponse.class) {
                    @Override
                    public void onRequestSucceeded(GetSynopsisListResponse response) {
                        String cameraTimeZone = mCamera.getTimeZone();
                        final ArrayList<GetSynopsisListResponse.Synopsis> synopsisList = response
                                .getSynopsisList();
                        if (useList) {
                            // Sorted and grouped using the camera's time zone; each inner list
                            // becomes one list section.
                            mSynopsisList = response.getSortedSynopsisList(cameraTimeZone);
                            //Injection of demo content
                            final RecapDemoManager recapDemoManager = RecapDemoManager.getInstance();
                            GetSynopsisListBraleLorResponse demoResponse = recapDemoManager.getRecapDemo();
                            // Each step of the chain is checked, so a missing body, a null or
                            // empty list, or a null first item skips the demo.
                            if (demoResponse != null && demoResponse.getBody() != null && ((GetSynopsisListResponse) demoResponse.getBody()).getSynopsisList() != null && !((GetSynopsisListResponse) demoResponse.getBody()).getSynopsisList().isEmpty() && ((GetSynopsisListResponse) demoResponse.getBody()).getSynopsisList().get(0) != null){
                                ArrayList<ArrayList<GetSynopsisListResponse.Synopsis>> demoSynopsisList = ((GetSynopsisListResponse) demoResponse.getBody()).getSortedSynopsisList(cameraTimeZone);
                                // Only the first item of the first demo section gets the flag.
                                // getSectionHeaderView reads isDemo on each section's first item,
                                // and addAll places the demo sections after the real ones.
                                demoSynopsisList.get(0).get(0).setDemo(true);
                                mSynopsisList.addAll(demoSynopsisList);
                            }
                        }

                        // The test uses the raw response list, not mSynopsisList. With an empty
                        // response but a demo present, onCompletedWithZeroResults is still called.
                        if (synopsisList.size() == 0) {
                            completedCallback.onCompletedWithZeroResults();
                        } else {
                            completedCallback.onCompletedWithResults();
                        }
                    }

                    @Override
                    public void onRequestLogicallyFailed(
                            GetSynopsisListResponse response) {
                        showEmptyListView(R.string.failed_gettings_synopsis_list);
                    }

                    @Override
                    public void onRequestNetworkFailed(VolleyError error) {
                        // The fragment can be detached when the response arrives; without an
                        // activity no message is shown.
                        if (getActivity() != null){
                            // The error is classified by comparing its message with a string
                            // resource, so a not-found answer is shown as an empty list rather
                            // than as a failure.
                            if (getActivity().getString(R.string.error_oz_vision_error_describe_brief_list_not_found_user_message).equals(error.getMessage())){
                                showEmptyListView(R.string.empty_synopsis_list);
                            } else {
                                showEmptyListView(R.string.failed_gettings_synopsis_list);
                            }
                        }
                    }
                });
    }

    /**
     * Called when the process of loading the playbacks list has ended
     */
    protected void onLoadListEnded() {
        mLoadingListener.onStopLoading();
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * Shows the empty list view with a custom message
     */
    protected void showEmptyListView(int errorStringResId) {
        // The next successful getRecaps clears and hides this text again; the list view's
        // visibility is not changed here.
        mErrorText.setText(getString(errorStringResId));
        mErrorText.setVisibility(View.VISIBLE);
        mLoadingListener.onStopLoading();
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * Swipe-to-refresh handler. Clearing the remembered id and indexes lets any recap be opened
     * after the reload; the host's loading indicator is not shown.
     */
    @Override
    public void onRefresh() {
        mLastSelectedID = null;
        mLastSection = 0;
        mLastPosition = 0;
        getRecaps(false);
    }

    /**
     * Initialize the ui elements of the fragment.
     *
     * @param view The fragment view that contains our components.
     */
    protected void initUi(View view) {
        mErrorText = (TextView) view.findViewById(R.id.recap_list_message);
        mEmptyScrollView = (ScrollView) view.findViewById(R.id.empty_scroll_view);
        mSwipeLayout = (GeneralSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setEnabled(true);
        mSwipeLayout.setColorSchemeResources(R.color.black);
        // The swipe gesture may start only when the visible child is at its top: the list while it
        // is shown, otherwise the empty scroll view. canScrollVertically with -1 asks whether the
        // view can still scroll upward.
        mSwipeLayout.setOnChildScrollUpListener(new GeneralSwipeRefreshLayout.OnChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                ViewGroup v = mListView;
                v = mListView.getVisibility() == View.GONE ?  mEmptyScrollView : v;
                return ViewCompat.canScrollVertically(v, -1);
            }
        });
        mListView = (PinnedHeaderListView) view
                .findViewById(R.id.video_synopsis_list);
        // The empty view is the same scroll view that the swipe check falls back to.
        mListView.setEmptyView(view.findViewById(R.id.empty_scroll_view));
        mListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                GoogleAnalyticsTracker.sendEvent("FLIR Recap Event",
                        "FLIR Recap item pressed");
                // These section-relative indexes are later read from mSynopsisList, not from the
                // adapter's copy, so they assume both still have the same layout.
                mLastSection = section;
                mLastPosition = position;
                onSynopsisSelected();
            }

            // Taps on section titles do nothing.
            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
            }
        });
    }

    /**
     * Called when a synopsis item is clicked.
     */
    protected void onSynopsisSelected() {
        final GetSynopsisListResponse.Synopsis synopsis = mSynopsisList.get(mLastSection).get(mLastPosition);
        // A recap with no metadata, or with zero chapters, only shows a toast and is not opened.
        if (synopsis.getMetaData() != null) {
            if (synopsis.getMetaData().getNumberOfChapters() == 0) {
                displayErrorSynopsisWithoutContent();
            } else {
                String selectedID = getBriefId();
                boolean isDemoExtra = isDemo();

                // Opens only when nothing is remembered or a different recap was clicked. With the
                // base clearSelectionOnOpen, which nulls the id right after opening, the same
                // recap opens again on the next tap.
                if (TextUtils.isEmpty(mLastSelectedID) || !mLastSelectedID.equals(selectedID)) {
                    HashMap<String, String> params = new HashMap<String, String>();

                    mLastSelectedID = selectedID;
                    params.put("RecapID", selectedID);

                    onListItemSelected(selectedID, isDemoExtra);
                    clearSelectionOnOpen();

                    // The analytics event carries the recap id under RecapID, together with the
                    // camera.
                    PandaHelper.send("Recap_Open", params, mCamera);
                }
            }
        } else {
            displayErrorSynopsisWithoutContent();
        }
    }

    /**
     * Forgets the opened id so the duplicate check in onSynopsisSelected passes on the next click.
     */
    protected void clearSelectionOnOpen() {
        mLastSelectedID = null;
    }

    /**
     * Builds the footer for the list. The create button hands off to SingleRecapController with
     * this fragment and its activity. The learn-more link opens the recap demo URL with an
     * ACTION_VIEW intent. The root view's touch listener returns true, so touches the buttons do
     * not take stop at the footer.
     */
    @SuppressLint("ClickableViewAccessibility") private View getRecapHeaderView() {
        View headerView = View.inflate(getActivity(), R.layout.recap_create_header, null);
        View createRecapButton = headerView.findViewById(R.id.create_recap_button);
        createRecapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("FLIR Recap Event",
                        "FLIR Recap New recap button pressed");
                SingleRecapController.tryStartRecapActivity(mCamera, getActivity(), SynopsisListFragment.this);
            }
        });
        View learnMoreButton = headerView.findViewById(R.id.learn_more_header);
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("FLIR Recap Event",
                        "FLIR Recap Learn more pressed");
                // If the marketing info is not initialized, the tap only records the analytics
                // event.
                if (FlirMarketingManager.getInstance().isInitialized()) {
                    String url = FlirMarketingManager.getInstance().getMarketingInfo()
                            .getRecapDemoURL();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Refer", "Playback");
                    params.put("url", url);
                    PandaHelper.send("WebReference", params);
                }
            }
        });

        headerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return headerView;

    }

    protected void displayErrorSynopsisWithoutContent() {
        Toaster.show(R.string.synopsis_with_out_content);
    }

    /**
     * getBriefId and isDemo both read the item at the last clicked section and position, so they
     * give valid results only after a click has set those indexes.
     */
    protected String getBriefId() {
        return mSynopsisList.get(mLastSection).get(mLastPosition).getId();
    }

    protected boolean isDemo() {
        return mSynopsisList.get(mLastSection).get(mLastPosition).isDemo();
    }

    /**
     * Starts ViewSynopsisActivity with the recap id, the demo flag, the camera's time zone and the
     * camera id. The camera id uses the same camera_extra key this fragment reads its own camera
     * from.
     */
    protected void onListItemSelected(String brief, boolean isDemoExtra) {
        Intent viewBriefIntent = new Intent(getActivity(), ViewSynopsisActivity.class);
        viewBriefIntent.putExtra("BriefId", brief);
        viewBriefIntent.putExtra("demoExtra", isDemoExtra);
        viewBriefIntent.putExtra("CameraTimeZone", mCamera.getTimeZone());
        viewBriefIntent.putExtra("camera_extra", mCamera.getId());
        startActivity(viewBriefIntent);
    }

    /**
     * Called on every bind, so recycled rows also get the selector background.
     */
    protected void setPlaybackListItemBackground(View item) {
        item.setBackgroundResource(R.drawable.playbacks_list_item_selector);
    }

    /**
     * Maps each inner list to one pinned section and each Synopsis to one row. It keeps the list
     * it is given by reference; getRecaps passes a shallow copy of mSynopsisList.
     */
    private class SynopsisAdapter extends SectionedBaseAdapter {
        private ArrayList<ArrayList<GetSynopsisListResponse.Synopsis>> mList;

        public SynopsisAdapter(ArrayList<ArrayList<GetSynopsisListResponse.Synopsis>> list) {
            setList(list);
        }

        public void setList(ArrayList<ArrayList<GetSynopsisListResponse.Synopsis>> list) {
            mList = list;
        }

        @Override
        public Object getItem(int section, int position) {
            return mList.get(section).get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return mList.size();
        }

        @Override
        public int getCountForSection(int section) {
            return mList.get(section).size();
        }

        /**
         * Binds one recap row, reusing convertView and its ItemViewHolder when one is given.
         * Times, dates and duration come from the Synopsis. The duration uses R.string.hour only
         * when it is exactly 1; 0 or 3 use R.string.hours.
         */
        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            View header = convertView;
            ItemViewHolder holder;
            if (header == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                header = inflater.inflate(R.layout.play_synopsis_list_item, null);
                holder = new ItemViewHolder();
                holder.duration = (TextView) header.findViewById(R.id.synopsis_list_view_duration);
                holder.endDate = (TextView) header.findViewById(R.id.synopsis_list_view_end_date);
                holder.endTime = (TextView) header.findViewById(R.id.synopsis_list_view_end_time);
                holder.startDate = (TextView) header.findViewById(R.id.synopsis_list_view_start_date);
                holder.startTime = (TextView) header.findViewById(R.id.synopsis_list_view_start_time);
                holder.numberOfChapters = (TextView) header.findViewById(R.id.synopsis_list_view_number_of_chapters);
                holder.numberOfObjects = (TextView) header.findViewById(R.id.synopsis_list_view_number_of_objects);
                holder.numberOfChaptersIcon = (ImageView) header.findViewById(R.id.synopsis_list_view_number_of_chapters_icon);
                holder.numberOfObjectsIcon = (ImageView) header.findViewById(R.id.synopsis_list_view_number_of_objects_icon);
                header.setTag(holder);
            } else {
                holder = (ItemViewHolder) header.getTag();
            }
            setPlaybackListItemBackground(header);
            GetSynopsisListResponse.Synopsis synopsis = (GetSynopsisListResponse.Synopsis) getItem(section, position);
            holder.startTime.setText(synopsis.getStartHour());
            holder.endTime.setText(synopsis.getEndHour());
            holder.startDate.setText(synopsis.getStartDate());
            holder.endDate.setText(synopsis.getEndDate());
            long duration = synopsis.getDuration();
            String durationString = MessageFormat.format("{0} {1}", String.valueOf(duration),
                    duration == 1 ? getString(R.string.hour) : getString(R.string.hours));
            holder.duration.setText(durationString);
            // The count is reset to INVISIBLE first because a recycled row may still show an
            // earlier item's count. Values of -1 or lower stay hidden, and 0 is shown.
            holder.numberOfChapters.setVisibility(View.INVISIBLE);
            if (synopsis.getNumberOfChapters() > -1) {
                holder.numberOfChapters.setVisibility(View.VISIBLE);
                holder.numberOfChapters.setText(String.valueOf(synopsis.getNumberOfChapters()));
            }
            holder.numberOfObjects.setVisibility(View.INVISIBLE);
            if (synopsis.getNumberOfObjects() > -1) {
                holder.numberOfObjects.setVisibility(View.VISIBLE);
                holder.numberOfObjects.setText(String.valueOf(synopsis.getNumberOfObjects()));
            }
            //Adjust the dates shown for the demo recap
            if (synopsis.isDemo()){

                // Because the demo section is last, size() - 2 is the last real section. Its last
                // item's start and end calendars are moved back one day, and those dates are shown
                // for the demo. The item's original calendars are put back afterwards.
                if (mList.size() > 1){
                    // With more than one section, the demo row borrows its dates from the last
                    // real item; an item starting on the 12th makes the demo show the 11th. The
                    // clones keep the original values, because add changes the Calendar objects
                    // the getters return. The demo's own start and end hours, set above, are not
                    // changed.
                    ArrayList<GetSynopsisListResponse.Synopsis> singleDateList = mList.get(mList.size() - 2);
                    GetSynopsisListResponse.Synopsis lastItem = singleDateList.get(singleDateList.size() - 1);
                    Calendar startTime = lastItem.getStartTimeCalendar();
                    Calendar endTime = lastItem.getEndTimeCalendar();
                    Calendar originalStart = (Calendar) startTime.clone();
                    Calendar originalEnd = (Calendar) endTime.clone();
                    startTime.add(Calendar.DAY_OF_YEAR, -1);
                    endTime.add(Calendar.DAY_OF_YEAR, -1);
                    lastItem.setStartTimeCalendar(startTime);
                    lastItem.setEndTimeCalendar(endTime);
                    holder.startDate.setText(lastItem.getStartDate());
                    holder.endDate.setText(lastItem.getEndDate());
                    lastItem.setStartTimeCalendar(originalStart);
                    lastItem.setEndTimeCalendar(originalEnd);
                } else {
                    // With only one section, the demo's calendars are rewritten so it ends now and
                    // starts its own duration earlier; a 2-hour demo bound at 15:00 becomes 13:00
                    // to 15:00. This changes the demo Synopsis itself and runs after the row's
                    // texts were set.
                    Calendar startTime = Calendar.getInstance();
                    Calendar endTime = Calendar.getInstance();
                    startTime.add(Calendar.MILLISECOND, (int)-(synopsis.getEndTimeCalendar().getTimeInMillis() - synopsis.getStartTimeCalendar().getTimeInMillis()));
                    synopsis.setEndTimeCalendar(endTime);
                    synopsis.setStartTimeCalendar(startTime);
                }
            }


            return header;
        }


        /**
         * Titles a section from its first item, so every section must hold at least one item. A
         * demo section gets the demo title. Other sections get the start date, a comma, and then
         * either the today string or the full weekday name in the default locale.
         */
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            View header = convertView;
            HeaderViewHolder holder;
            if (header == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                header = inflater.inflate(R.layout.play_synopsis_header_list_item, null);
                holder = new HeaderViewHolder();
                holder.header = (TextView) header.findViewById(R.id.play_synopsis_header);
                header.setTag(holder);
            } else {
                holder = (HeaderViewHolder) header.getTag();
            }
            String headerText;
            if (mList.get(section).get(0).isDemo()) {
                headerText = getActivity().getString(R.string.demo_recap_header_title);
            } else {
                headerText = mList.get(section).get(0).getStartDate() + ", ";
                Calendar cal = mList.get(section).get(0).getStartCalendar();
                if (FlirDateUtils.isToday(cal)) {
                    headerText += getString(R.string.today);
                } else {
                    headerText += cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
                            Locale.getDefault());
                }
            }
            holder.header.setText(headerText);
            // The listener returns true, so the title view consumes every touch event it receives.
            header.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            return header;
        }

    }

    /**
     * Reloads the list with the host's loading indicator when a result with request code 10
     * returns RESULT_OK; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            getRecaps(true);
        }
    }

    /**
     * Row views are found once per inflated row and stored as its tag, so recycled rows skip the
     * findViewById lookups.
     */
    private static class ItemViewHolder {
        TextView numberOfObjects;
        TextView numberOfChapters;
        TextView startTime;
        TextView endTime;
        TextView startDate;
        TextView endDate;
        TextView duration;
        ImageView numberOfObjectsIcon;
        ImageView numberOfChaptersIcon;

    }

    /**
     * Holds the section title view, stored as the tag of each inflated section header.
     */
    private static class HeaderViewHolder {
        TextView header;
    }
}
