/*
 * Runs the last camera-setup step. The phone rejoins its last known Wi-Fi and the camera manager
 * switches to cloud mode, then the fragment polls for internet access every five seconds. Once the
 * internet is reachable, it registers the camera if it is not already known and retries tunnel
 * creation until it succeeds or seventy seconds pass. Control runs from onResume through
 * restartConnectionCheck, the connectivity runnable, addNewCamera and startTunnelCreation to the
 * tunnel runnable, which ends in the summary fragment or the troubleshoot activity. Both loops are
 * posted on mHandler, mConnectionSucceeded decides which loop onResume restarts, and onPause
 * removes both. Subclasses replace the UI hooks.
 */
package com.zentetor.consumer.fx.fragments.CameraSetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.TroubleshootActivity;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.fragments.Troubleshoot.TroubleshootBaseFragment;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.ConnectivityUtils;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.zentetor.consumer.fx.utils.imagecrop.ImageCropperAsyncTask;

public class TunnelCameraFragment extends CameraSetupFragment {

    private final String LOG_TAG = TunnelCameraFragment.class.getSimpleName();

    /**
     * Held only when the host activity implements it, and called when the troubleshooter returns
     * result code 156.
     */
    public interface BackPressedListener {
        public void backPressed();
    }

    private Handler mHandler;

    /**
     * Set once the failure UI is shown, so that UI is not shown again, and so a later success
     * knows the dots animation was cancelled and must be restarted.
     */
    private boolean mConnectionFailed;
    private TextView mErrorText;
    protected View mSearchingProgressLayout;
    private String mWifiName;
    private String mWifiPassword;
    private BackPressedListener mBackPressedListener;
    private ImageView mWhiteDots;
    private ImageView mBlueDots;
    private View mOnProgressLayout;
    /**
     * Once true, onResume goes straight to tunnel creation instead of polling again.
     */
    private boolean mConnectionSucceeded = false;
    /**
     * Reset by every startTunnelCreation, so each resume gets a fresh seventy-second window.
     */
    private long mTunnelStartTime;
    public static final int MAX_TUNNEL_WAIT_TIME = 70000;

    /**
     * Set when the fragment instance is created and never reset, so the twenty-second failure
     * window counts from creation, including any time spent paused.
     */
    private long mConnectionStartTime = System.currentTimeMillis();
    /**
     * Polls for internet every DELAY_MILLI_SECONDS. On success it stops rescheduling itself; on
     * failure it reschedules while the screen is resumed, so polling continues after the failure
     * UI is shown until onPause.
     */
    private Runnable mCheckNetworkConnectivityRunnable = new Runnable() {
        @Override
        public void run() {
            RequestsManager.getInstance().checkConnectionToInternet(new RequestListener() {
                @Override
                public void onRequestSucceeded(Object response) {
                    // Set before addNewCamera so that a resume after this point skips the
                    // connectivity loop.
                    mConnectionSucceeded = true;
                    // The animation is cancelled only in showFailureConnectingWifi, so it is
                    // restarted only when that path has run.
                    if (mConnectionFailed) {
                        new ImageCropperAsyncTask(mWhiteDots, mBlueDots, true).execute();
                    }
                    updateUiElementsStateOnResume();
                    addNewCamera();
                }

                @Override
                public void onRequestFailed(VolleyError error) {
                    // The first check runs five seconds after resume. For example, a failure
                    // twenty-one seconds after creation shows the failure UI once, and later
                    // failures skip this branch and keep polling.
                    if (System.currentTimeMillis() - mConnectionStartTime > MAX_CONNECTION_WAIT_TIME && !mConnectionFailed) {
                        //time to show failure
                        showFailureConnectingWifi();
                    }
                    // Paused, onResume restarts the check instead.
                    if (isResumed()) {
                        restartConnectionCheck();
                    }
                }
            });
        }
    };

    private Runnable mTunnelRunnable = new Runnable() {
        @Override
        public void run() {
            mCamera.createTunnel(80, true, new OnRequestCompletedListener() {
                @Override
                public void onRequestCompleted() {
                    // On success the connection is marked and the flow moves on with
                    // wasCameraFound true.
                    mCamera.markConnectionForKill();
                    moveToSummaryFragment(true);
                }

                @Override public void onFailed(String error) {
                    // A failure that arrives while paused neither retries nor opens the
                    // troubleshooter; onResume starts tunnel creation again.
                    if (!isResumed()) {
                        return;
                    }
                    // Example: with tunnel creation started at t=0, a failure at 72 s opens the
                    // troubleshooter, while a failure at 40 s retries after five seconds.
                    if (System.currentTimeMillis() - mTunnelStartTime > MAX_TUNNEL_WAIT_TIME) {
                        Intent troubleshootIntent = new Intent(getActivity(), TroubleshootActivity.class);
                        // The reason, camera id and Wi-Fi credentials travel to the
                        // troubleshooter. Its answer comes back in onActivityResult, which looks
                        // at resultCode and not at the request code.
                        troubleshootIntent.putExtra("troubleshootExtra", TroubleshootBaseFragment.TroubleshootReasons.FailedCreatingTunnel);
                        troubleshootIntent.putExtra("camera_extra", mCamera.getId());
                        troubleshootIntent.putExtra("wifiName", mWifiName);
                        troubleshootIntent.putExtra("password", mWifiPassword);
                        startActivityForResult(troubleshootIntent, 0);
                    } else {
                        mHandler.postDelayed(mTunnelRunnable, DELAY_MILLI_SECONDS);
                    }
                }
            });
        }
    };

    /**
     * Milliseconds of failed polling before the failure UI appears. DELAY_MILLI_SECONDS spaces
     * both the polls and the tunnel retries.
     */
    public static final int MAX_CONNECTION_WAIT_TIME = 20000;
    public static final int DELAY_MILLI_SECONDS = 5000;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // For any other host the listener stays null.
        if (activity instanceof BackPressedListener)
            mBackPressedListener = (BackPressedListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = ScreenUtils.inflateCorrectViewForFragment(inflater, container, R.layout.tunnel_camera_fragment, R.layout.tablet_black_margins);

        //reconnect to last known wifi
        ConnectivityUtils.reconnectToLastKnownWifi();

        //switch to cloud mode
        CameraManager.getInstance().switchToCloudMode();

        //init wifi details
        mWifiName = getArguments().getString("wifiName");
        mWifiPassword = getArguments().getString("password");

        // Bound to the thread running onCreateView. Every runnable and every posted UI change goes
        // through this handler.
        mHandler = new Handler();
        //init buttons
        initUi(fragmentView);

        return fragmentView;
    }

    private void initUi(View fragmentView) {
        initErrorTextView(fragmentView);

        mOnProgressLayout = fragmentView.findViewById(R.id.tunneling_on_progress_layout);
        mSearchingProgressLayout = fragmentView.findViewById(R.id.tunnel_searching_progress_layout);
        mWhiteDots = (ImageView) fragmentView.findViewById(R.id.dots_white_icon);
        mBlueDots = (ImageView) fragmentView.findViewById(R.id.dots_blue_icon);

        // Starts the dots animation that showFailureConnectingWifi cancels.
        new ImageCropperAsyncTask(mWhiteDots, mBlueDots, true).execute();
    }

    /**
     * An overridable hook. The landscape subclass leaves it empty, so mErrorText is never set
     * there and its own state hooks do not touch it.
     */
    protected void initErrorTextView(View fragmentView) {
        mErrorText = (TextView) fragmentView.findViewById(R.id.custom_list_view_empty);
        mErrorText.setText(R.string.no_internet_connection);
        TextView cameraNameTextView = (TextView) fragmentView.findViewById(R.id.tunnel_camera_name);
        // This view is optional in the layout. When present it shows the camera name and the Wi-Fi
        // name.
        if (cameraNameTextView != null) {
            cameraNameTextView.setText(getActivity().getString(R.string.looking_for, mCamera.getName(), mWifiName));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //clean runnables
        mHandler.removeCallbacks(mCheckNetworkConnectivityRunnable);
        mHandler.removeCallbacks(mTunnelRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Chooses which loop to restart, depending on whether internet access has already been
        // confirmed.
        if (!mConnectionSucceeded) {
            restartConnectionCheck();
        } else {
            startTunnelCreation();
        }
    }

    /**
     * Called on every connectivity success, and so it also undoes the failure UI.
     */
    protected void updateUiElementsStateOnResume() {
        mOnProgressLayout.setVisibility(View.VISIBLE);
        mErrorText.setVisibility(View.GONE);
    }

    private void restartConnectionCheck() {
        // The first check is delayed rather than immediate.
        mHandler.postDelayed(mCheckNetworkConnectivityRunnable, DELAY_MILLI_SECONDS);
    }

    private void showFailureConnectingWifi() {
        // The flag is set before the UI change is posted, so later failures skip this method.
        ImageCropperAsyncTask.cancel();
        mConnectionFailed = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateUiElementsStateOnWifiConnectionFailed();
            }
        });
    }

    protected  void updateUiElementsStateOnWifiConnectionFailed() {
        mOnProgressLayout.setVisibility(View.GONE);
        mErrorText.setVisibility(View.VISIBLE);
    }

    private void addNewCamera() {
        // A camera that is already known is only saved locally. Otherwise it is registered, and if
        // that fails the tunnel is skipped and the summary opens with wasCameraFound false.
        if (CameraManager.getInstance().containsCamera(mCamera.getId())) {
            CameraManager.getInstance().saveCamerasOnDevice();
            startTunnelCreation();

        } else {
            CameraManager.getInstance().addNewCamera(mCamera, new OnRequestCompletedListener() {
                @Override
                public void onRequestCompleted() {
                    startTunnelCreation();
                }

                @Override
                public void onFailed(String error) {
                    moveToSummaryFragment(false);
                }

            });

        }
    }

    private void moveToSummaryFragment(final boolean cameraAddedToCloud) {
        // Posted to the handler. wasCameraFound is true only after a completed tunnel, and Owner
        // compares the camera's role with OWNER.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //move back to progress bar
                callBackProgressListener();

                //create bundle of booleans
                Bundle bundle = new Bundle();
                bundle.putBoolean("wasCameraFound", cameraAddedToCloud);
                bundle.putBoolean("Owner", Camera.UserRoles.OWNER.equals(mCamera.getUserRole()));

                //move to the next fragment
                CameraSetupSummaryFragment setupFragment = new CameraSetupSummaryFragment();
                setupFragment.setArguments(bundle);

                // Replaces this fragment in the setup container with the summary.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.camera_set_up_container, setupFragment)
                        .commit();
            }
        });
    }

    private void startTunnelCreation() {
        mTunnelStartTime = System.currentTimeMillis();
        // The first attempt runs at once, and retries are spaced by DELAY_MILLI_SECONDS.
        mHandler.post(mTunnelRunnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK the troubleshooter's own resultCode extra defaults to 0: 156 calls
        // backPressed, 189 finishes the host activity, and any other value does nothing.
        // RESULT_CANCELED finishes the host activity.
        if(resultCode == Activity.RESULT_OK){
            int resultCodeFromTroubleshoot = data.getIntExtra("resultCode", 0);
            switch (resultCodeFromTroubleshoot) {
                case 156:
                    mBackPressedListener.backPressed();
                    break;

                case 189:
                    getActivity().finish();
                    break;

                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        }
    }
}
