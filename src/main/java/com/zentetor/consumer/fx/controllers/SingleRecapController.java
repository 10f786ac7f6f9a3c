/*
 * Runs a recap button for one camera. The button is a folder layout holding a normal image, a
 * progress image and a text. A click checks direct mode, ownership and the service plan before
 * opening the order screen, or opens the finished synopsis. startRequestingSynopsisStatus looks
 * for a started or in-progress synopsis; if it finds one, it posts a Runnable to a Handler that
 * requests that synopsis's status and reposts itself every 5 seconds while mIsTasksRunning stays
 * true, updating a cropped progress image and percentage. The completion, failure and reset paths
 * share the flag fields through resetMembers and resetSynopsisView. The static
 * tryStartRecapActivity runs the same plan checks without an instance, after first looking for a
 * recap already in progress.
 */
package com.zentetor.consumer.fx.controllers;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.OrderVideoSynopsisActivity;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.communication.requests.bralelor.GetSynopsisListRequest;
import com.zentetor.consumer.fx.communication.responses.bralelor.CreateSynopsisResponseBody;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetSynopsisListResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisStatusResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.UserListAssetsResponse;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.listeners.BraleLorRequestListener;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.FlirMarketingManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.pandaEvents.PandaHelper;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.utils.imagecrop.ImageCropper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SingleRecapController {
    private static final String LOG_TAG = SingleRecapController.class.getSimpleName();
    private Camera mCamera;
    /**
     * Delay restartRequest waits after an in-progress status answer before the runnable sends the
     * next status request.
     */
    private static final long PROGRESS_POLLING_TIME_IN_MILLIS = 5000L;
    /**
     * Set by the first in-progress response that changes the percentage; while true, a click shows
     * a toast instead of ordering, and resetMembers clears it.
     */
    private boolean mIsCreatingSynopsisInProgress = false;
    /**
     * Set only when a status poll reports completion; resetMembers does not clear it, so later
     * clicks keep opening the finished synopsis.
     */
    private boolean mIsCreatingSynopsisFinished = false;
    /**
     * -1 differs from any non-negative progress value, so the first in-progress response always
     * redraws the progress views.
     */
    private int mLastSynopsisStatusPercentage = -1;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the constructor must
     * run on a thread that has one; every poll runs on that thread.
     */
    private Handler mSynopsisStatusHandler;
    private AtomicBoolean mCurrentlyGettingSynopsisStatusUpdates = new AtomicBoolean(false);
    private TextView mSynopsisText;
    private View mSynopsisFolderLayout;
    private ImageView mSynopsisNormal;
    private ImageView mSynopsisProgress;
    private TextView mSynopsisProgressTextView;
    /**
     * Built once by continueWithInProgressRecap and reused, so restartRequest always reposts this
     * same instance.
     */
    private Runnable mSynopsisStatusRunnable;
    /**
     * Id of the last completed synopsis, copied from the camera just before the camera's synopsis
     * id is cleared.
     */
    private String mLastSuccessfulBriefId;
    /**
     * Logo width in pixels for the text span; it stays 0 until the folder image has been measured.
     */
    private int mRecapLogoWidth = 0;
    /**
     * Once set by handleFailedRecap, the click handler returns at once; no shown code sets it back
     * to false.
     */
    private boolean mFailedRecap = false;
    /**
     * Static, so it switches every instance to the test status requests.
     */
    private static boolean TEST_RECAP = false;
    private final FragmentActivity mActivity;
    /**
     * Gates only the 5-second repost; clearing it lets any post already queued run once more.
     */
    private boolean mIsTasksRunning;


    /**
     * Expects the folder layout to contain the progress image, normal image and text ids. It finds
     * those views, sizes the logo once layout is known, shows the idle state and installs the
     * click handler.
     */
    public SingleRecapController(ViewGroup synopsisFolderLayout, TextView recapText, Camera camera, final FragmentActivity activity) {
        mActivity = activity;
        mSynopsisFolderLayout = synopsisFolderLayout;
        mSynopsisText = recapText;
        mCamera = camera;
        mSynopsisStatusHandler = new Handler();
        mSynopsisProgress = (ImageView) mSynopsisFolderLayout.findViewById(R.id.synopsis_folder_progress);
        mSynopsisNormal = (ImageView) mSynopsisFolderLayout.findViewById(R.id.synopsis_folder_normal);
        mSynopsisProgressTextView = (TextView) mSynopsisFolderLayout.findViewById(R.id.synopsis_folder_text);

        // The image width is unknown before layout, so sizing waits for a pre-draw pass.
        if (mRecapLogoWidth == 0) {
            mSynopsisNormal.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Pre-draw can fire while the image still has width 0; the listener stays
                    // registered until a non-zero width is seen, then removes itself, so sizing
                    // runs once. Returning true lets every frame draw.
                    if (mSynopsisNormal.getWidth() != 0) {
                        TypedValue typedValue = new TypedValue();
                        mActivity.getResources().getValue(R.dimen.recap_text_image_multiplier, typedValue, true);
                        float floatValue = typedValue.getFloat();
                        // The multiplier is read as a float from a dimension resource; for
                        // example, an image 200 px wide with a multiplier of 0.9 gives a 180 px
                        // logo.
                        mRecapLogoWidth = (int) (mSynopsisNormal.getWidth() * floatValue);
                        setRecapLogoSpan(R.drawable.rapid_recap_logo);
                        mSynopsisNormal.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });

        } else {
            setRecapLogoSpan(R.drawable.rapid_recap_logo);
        }

        resetSynopsisView();

        mSynopsisFolderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream open Flir Recap pressed");

                // After a failed status poll the button ignores clicks entirely, before any other
                // check.
                if (mFailedRecap) {
                    return;
                }
                if (mCamera.isInDirectMode()) {
                    showFeatureNotSupportedInDirectModeDialog(mActivity);

                } else if (!mCamera.isUserOwner()) {
                    Toaster.show(R.string.available_only_for_the_owner_of_the_camera);

                } else {
                    // Direct mode and ownership are checked first. A running recap only toasts,
                    // and a finished one with a known id opens its synopsis; anything else goes to
                    // the plan check.
                    if (mIsCreatingSynopsisInProgress) {
                        Toaster.show(R.string.synopsis_in_progress);
                        return;
                    }
                    if (mIsCreatingSynopsisFinished && mLastSuccessfulBriefId != null) {
                        viewSynopsis();
                    } else {
                        ProgressDialogManager.show(mActivity);
                        // Fetches the account's assets again so the plan and recap count come from
                        // the server rather than from mCamera.
                        RequestsManager.getInstance().getUserListAssets(new RequestListener<UserListAssetsResponse>() {
                            @Override
                            public void onRequestSucceeded(UserListAssetsResponse response) {
                                ProgressDialogManager.dismiss();
                                // The camera is looked up in the extracted map by this
                                // controller's camera id.
                                Camera cameraToInspect = response.extractCameras().get(mCamera.getId());
                                // NO_PLAN offers a purchase dialog. BASIC shows a
                                // disabled-subscription dialog, offers a purchase when 0 recaps
                                // remain, and otherwise opens the order screen. OTHER always opens
                                // it, and any other plan only dismisses the progress dialog.
                                switch (cameraToInspect.getServicePlan()) {
                                    case NO_PLAN:
                                        showBuyPackageDialog(R.string.purchase_plan__dialog_title, R.string.purchase_plan__dialog_sub_title, R.string.purchase_plan__dialog_ok, mActivity);
                                        break;
                                    case BASIC:
                                        if (!cameraToInspect.isBasicSubscriptionEnabled()) {
                                            DialogManager.showDialog(R.string.subscription_is_disabled, R.string.please_enable_subscription, mActivity);
                                        } else if (cameraToInspect.getRemainingRecaps() == 0) {
                                            showBuyPackageDialog(R.string.alert, R.string.no_free_recaps_left_dialog_subtitle, R.string.learn_more, mActivity);
                                        } else {
                                            continueToOrderRecapScreen(cameraToInspect);
                                        }
                                        break;
                                    case OTHER:
                                        continueToOrderRecapScreen(cameraToInspect);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            private void continueToOrderRecapScreen(Camera cameraToInspect) {
                                // Copies the fresh account data onto the controller's camera; the
                                // order screen receives only the camera id as an extra.
                                mCamera.setUserAccountData(cameraToInspect.getUserAccountData());
                                Intent intent = new Intent(mActivity, OrderVideoSynopsisActivity.class);
                                intent.putExtra("camera_extra", mCamera.getId());
                                mActivity.startActivityForResult(intent, 10);
                            }

                            @Override
                            public void onRequestFailed(VolleyError error) {
                                ProgressDialogManager.dismiss();
                                // When the error message equals the general server-issue string,
                                // it is shown as is; every other failure gets the generic
                                // order-screen failure dialog.
                                if (mActivity.getString(R.string.error_general_server_issue).equals(error.getMessage())) {
                                    DialogManager.showDialog(error.getMessage(), mActivity);
                                } else {
                                    DialogManager.showDialog(R.string.failed_starting_recap_order_screen, mActivity);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Static form of the click flow for callers without a controller. It first asks for this
     * camera's synopses filtered to Started and In Progress; a match stores its id on the camera
     * and toasts. A failed lookup still continues to the plan check.
     */
    public static void tryStartRecapActivity(final Camera camera, final FragmentActivity activity, final Fragment fragment) {
        GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream open Flir Recap pressed");

        if (camera.isInDirectMode()) {
            showFeatureNotSupportedInDirectModeDialog(activity);
        } else if (!camera.isUserOwner()) {
            Toaster.show(R.string.available_only_for_the_owner_of_the_camera);

        } else {
            ArrayList<String> synopsisStatusFilter = new ArrayList<>();
            synopsisStatusFilter.add("Started");
            synopsisStatusFilter.add("In Progress");

            ProgressDialogManager.show(activity);
            RequestsManager.getInstance().getSynopsisList(new GetSynopsisListRequest(camera.getId(), synopsisStatusFilter), new RequestListener<GetSynopsisListResponse>() {
                @Override
                public void onRequestSucceeded(GetSynopsisListResponse response) {
                    ArrayList<GetSynopsisListResponse.Synopsis> synopsisList = response.getSynopsisList();
                    // Only the first listed synopsis is used; a null or empty list means none is
                    // running.
                    if (synopsisList != null && synopsisList.size() > 0) {
                        camera.setSynopsisId(synopsisList.get(0).getId());
                        // On the other paths the progress dialog stays open through
                        // continueRecapStartFlow until the assets request answers.
                        ProgressDialogManager.dismiss();
                        Toaster.show(R.string.synopsis_in_progress);
                    } else {
                        continueRecapStartFlow();
                    }
                }

                @Override
                public void onRequestFailed(VolleyError error) {
                    continueRecapStartFlow();
                }

                private void continueRecapStartFlow() {
                    RequestsManager.getInstance().getUserListAssets(new RequestListener<UserListAssetsResponse>() {
                        @Override
                        public void onRequestSucceeded(UserListAssetsResponse response) {
                            ProgressDialogManager.dismiss();
                            Camera cameraToInspect = response.extractCameras().get(camera.getId());
                            switch (cameraToInspect.getServicePlan()) {
                                case NO_PLAN:
                                    showBuyPackageDialog(R.string.purchase_plan__dialog_title, R.string.purchase_plan__dialog_sub_title, R.string.purchase_plan__dialog_ok, activity);
                                    break;
                                case BASIC:
                                    if (!cameraToInspect.isBasicSubscriptionEnabled()) {
                                        DialogManager.showDialog(R.string.subscription_is_disabled, R.string.please_enable_subscription, activity);
                                    } else if (cameraToInspect.getRemainingRecaps() == 0) {
                                        showBuyPackageDialog(R.string.alert, R.string.no_free_recaps_left_dialog_subtitle, R.string.learn_more, activity);
                                    } else {
                                        continueToOrderRecapScreen(cameraToInspect);
                                    }
                                    break;
                                case OTHER:
                                    continueToOrderRecapScreen(cameraToInspect);
                                    break;
                                default:
                                    break;
                            }
                        }

                        private void continueToOrderRecapScreen(Camera cameraToInspect) {
                            camera.setUserAccountData(cameraToInspect.getUserAccountData());
                            // Starting through the fragment, when one is given, delivers the
                            // result to that fragment; otherwise the activity receives it.
                            if (fragment != null) {
                                Intent intent = new Intent(fragment.getActivity(), OrderVideoSynopsisActivity.class);
                                intent.putExtra("camera_extra", camera.getId());
                                fragment.startActivityForResult(intent, 10);
                            } else {
                                Intent intent = new Intent(activity, OrderVideoSynopsisActivity.class);
                                intent.putExtra("camera_extra", camera.getId());
                                activity.startActivityForResult(intent, 10);
                            }
                        }

                        @Override
                        public void onRequestFailed(VolleyError error) {
                            ProgressDialogManager.dismiss();
                            if (activity.getString(R.string.error_general_server_issue).equals(error.getMessage())) {
                                DialogManager.showDialog(error.getMessage(), activity);
                            } else {
                                DialogManager.showDialog(R.string.failed_starting_recap_order_screen, activity);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens the synopsis screen for mLastSuccessfulBriefId, which is set by the completion branch.
     */
    protected void viewSynopsis() {
        Intent intent = com.zentetor.consumer.fx.managers.ClassLoader.getSynopsisActivity(mCamera, mLastSuccessfulBriefId, false);
        mActivity.startActivity(intent);
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Clears only the flag. A poll already posted still sends one more request, but its
     * in-progress answer is not reposted.
     */
    public void stopRecapPolling() {
        mIsTasksRunning = false;
    }

    public boolean isTaskRunning() {
        return mIsTasksRunning;
    }

    /**
     * The flag is set before the lookup so that the first in-progress status answer schedules the
     * next poll. With no matching synopsis, the view and flags return to idle; a failed lookup
     * marks the recap as failed.
     */
    public void startRequestingSynopsisStatus() {
        mIsTasksRunning = true;
        ArrayList<String> synopsisStatusFilter = new ArrayList<>();
        synopsisStatusFilter.add("Started");
        synopsisStatusFilter.add("In Progress");
        if (!TEST_RECAP) {
            RequestsManager.getInstance().getSynopsisList(new GetSynopsisListRequest(mCamera.getId(), synopsisStatusFilter), new RequestListener<GetSynopsisListResponse>() {
                @Override
                public void onRequestSucceeded(GetSynopsisListResponse response) {
                    ArrayList<GetSynopsisListResponse.Synopsis> synopsisList = response.getSynopsisList();
                    if (synopsisList != null && synopsisList.size() > 0) {
                        mCamera.setSynopsisId(synopsisList.get(0).getId());
                        continueWithInProgressRecap();
                    } else {
                        resetSynopsisView();
                        resetMembers();
                    }
                }

                @Override
                public void onRequestFailed(VolleyError error) {
                    handleFailedRecap();
                }
            });
        } else {
            // Test mode resets the test status source and polls at once with whatever synopsis id
            // the camera already holds.
            RequestsManager.resetSynopsisStatusTest();
            continueWithInProgressRecap();
        }
    }

    /**
     * Builds a one-character spannable and replaces that character with the drawable, sized from
     * mRecapLogoWidth. For example, width 180 gives 180 / 4.8723404 ≈ 36.94, cast to 36 px high;
     * while the width is 0 the bounds are 0×0.
     */
    private void setRecapLogoSpan(int resId) {
        // single placeholder character that the logo image span replaces
        SpannableStringBuilder recapLogo = new SpannableStringBuilder("a");
        Drawable recapLogoDrawable = FlirFxApplication.getContext().getResources().getDrawable(resId);
        double logoRatio = 4.8723404;
        double logoHeight = (mRecapLogoWidth / logoRatio);
        recapLogoDrawable.setBounds(0, 0, mRecapLogoWidth, (int) logoHeight);
        // The span covers the single placeholder at [0,1).
        recapLogo.setSpan(new ImageSpan(recapLogoDrawable), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mSynopsisText.setText(recapLogo, TextView.BufferType.SPANNABLE);
    }

    /**
     * Creates the runnable on the first call only, then posts it for immediate execution.
     */
    private void continueWithInProgressRecap() {
        if (mSynopsisStatusRunnable == null) {
            mSynopsisStatusRunnable = new Runnable() {
                @Override
                public void run() {
                    // Until the progress text view exists, the runnable reposts itself without
                    // delay instead of requesting status.
                    if (mSynopsisProgressTextView == null) {
                        mSynopsisStatusHandler.post(mSynopsisStatusRunnable);
                        return;
                    }

                    BraleLorRequestListener requestSynopsisStatusHandle = new BraleLorRequestListener<SynopsisStatusResponse>(SynopsisStatusResponse.class) {
                        @Override
                        public void onRequestSucceeded(final SynopsisStatusResponse response) {
                            Logger.v(LOG_TAG, "brief status response: " + "id:" + mCamera.getSynopsisId() + " progress: " + response.getProgress() + " in progress? " + response.isInProgress() + " complete? " + response.isCompleted());
                            // Checked in order: in progress, completed, failed, then any other
                            // status, which is treated as an unreadable status.
                            if (response.isInProgress()) {
                                // Redraws only when the percentage changes. For example, answers
                                // of 40, 40 and 55 crop and relabel at 40, skip the second 40, and
                                // update at 55.
                                if (mLastSynopsisStatusPercentage != response.getProgress()) {
                                    mLastSynopsisStatusPercentage = response.getProgress();
                                    mIsCreatingSynopsisInProgress = true;

                                    if (mSynopsisProgress != null) {
                                        // Crops the progress drawable according to the percentage
                                        // and shows it with a "%" label.
                                        ImageCropper.cropImage(response.getProgress(), mSynopsisProgress, R.drawable.btn_video_synopsis_progress);
                                        mSynopsisProgressTextView.setText(response.getProgress() + "%");
                                    }
                                }
                                // The only place a poll is rescheduled; completed, failed and
                                // unknown answers end the cycle.
                                if (mIsTasksRunning) {
                                    restartRequest();
                                }

                            } else if (response.isCompleted()) {
                                doOnTaskCompleted();

                            } else if (response.isFailed()) {
                                doOnRequestStatusFailedTasks(R.string.failed_recap);

                            } else {
                                doOnRequestStatusFailedTasks(R.string.failed_getting_synopsis_status);
                            }

                        }

                        // Saves the id before clearing it on the camera, switches to the play
                        // image, the play text and the gray logo, and stops polling. It leaves
                        // mIsCreatingSynopsisFinished true, so the next click opens the synopsis.
                        protected void doOnTaskCompleted() {
                            mLastSuccessfulBriefId = mCamera.getSynopsisId();
                            mIsCreatingSynopsisFinished = true;
                            mSynopsisProgressTextView.setText(mSynopsisFolderLayout.getContext().getString(R.string.play_recap));
                            mSynopsisProgress.setImageBitmap(null);
                            mSynopsisNormal.setBackgroundResource(R.drawable.btn_video_synopsis_play_selector);
                            mCamera.setSynopsisId(null);
                            resetMembers();
                            setRecapLogoSpan(R.drawable.flir_recap_logo_gray);
                        }

                        @Override
                        public void onRequestLogicallyFailed(SynopsisStatusResponse response) {
                            handleFailedRecap();
                        }

                        // Shows the toast, then returns to idle. Unlike handleFailedRecap it
                        // leaves mFailedRecap unchanged, so the user can still start a new order.
                        private void doOnRequestStatusFailedTasks(int string) {
                            Toaster.show(string);
                            resetMembers();
                            resetSynopsisView();
                        }

                        @Override
                        public void onRequestNetworkFailed(VolleyError error) {
                            handleFailedRecap();
                        }

                    };

                    // Both requests carry the camera's current synopsis id wrapped in a
                    // CreateSynopsisResponseBody.
                    if (TEST_RECAP) {
                        RequestsManager.getInstance().getSynopsisStatusTest(new CreateSynopsisResponseBody(mCamera.getSynopsisId()), requestSynopsisStatusHandle);
                    } else {
                        RequestsManager.getInstance().getSynopsisStatus(new CreateSynopsisResponseBody(mCamera.getSynopsisId()), requestSynopsisStatusHandle);
                    }


                }

                // Reposts the same runnable after PROGRESS_POLLING_TIME_IN_MILLIS.
                private void restartRequest() {
                    mSynopsisStatusHandler.postDelayed(mSynopsisStatusRunnable, PROGRESS_POLLING_TIME_IN_MILLIS);
                }
            };
        }
        mSynopsisStatusHandler.post(mSynopsisStatusRunnable);
    }

    /**
     * Acts only when both progress views exist. It clears the progress image, its background and
     * the text, restores the done selector, and puts back the colour logo.
     */
    private void resetSynopsisView() {
        if (mSynopsisProgressTextView != null && mSynopsisProgress != null) {
            mSynopsisProgress.setBackgroundResource(0);
            mSynopsisProgress.setImageBitmap(null);
            mSynopsisProgressTextView.setText("");
            mSynopsisNormal.setBackgroundResource(R.drawable.btn_video_synopsis_done_selector);
            setRecapLogoSpan(R.drawable.rapid_recap_logo);
        }
    }

    /**
     * Order matters: resetSynopsisView blanks the text, so the error text must be set after it.
     * The normal image is then disabled, and mFailedRecap blocks the click handler.
     */
    private void handleFailedRecap() {

        mFailedRecap = true;
        resetMembers();
        resetSynopsisView();
        mSynopsisProgressTextView.setText(R.string.synopsis_error);
        mSynopsisNormal.setEnabled(false);

    }

    /**
     * Stops polling, clears the in-progress flag and restores the -1 sentinel. It leaves the
     * finished flag, the last successful id and mFailedRecap as they are.
     */
    private void resetMembers() {
        mIsTasksRunning = false;
        mIsCreatingSynopsisInProgress = false;
        mCurrentlyGettingSynopsisStatusUpdates.set(false);
        mLastSynopsisStatusPercentage = -1;
    }

    private static void showFeatureNotSupportedInDirectModeDialog(FragmentActivity activity) {
        DialogManager.showDialog(R.string.attention,
                R.string.video_synopsis_not_available_on_direct_mode, activity);
    }

    /**
     * OK reads the plan purchase URL from the marketing info, sends an event carrying "Package"
     * and that URL, and opens the URL with ACTION_VIEW; Cancel does nothing.
     */
    private static void showBuyPackageDialog(int title, int subTitle, int okButtonText, final FragmentActivity activity) {
        try {
        DialogManager.showDialog(title, subTitle, true, okButtonText, activity, new InputDialogFragment.OnDialogInputChoiceListener() {
            @Override
            public void onOk(String userInput) {
                String url = FlirMarketingManager.getInstance().getMarketingInfo().getServicePlanPurchaseURL();
                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Refer", "Package");
                eventMap.put("url", url);
                PandaHelper.send("WebReference", eventMap);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            @Override
            public void onCancel() {
            }
        });
        } catch (Exception e) {
            // An exception thrown while showing the dialog is logged and swallowed, so the
            // caller's flow continues without a dialog.
            Logger.e(LOG_TAG,"failed to show buy packageDialog, "+e.getMessage());
        }
    }
}
