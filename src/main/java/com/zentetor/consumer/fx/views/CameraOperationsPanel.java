/*
 * Shows one of five camera-control layouts (CCTV, connected, offline, connecting, wrong password),
 * or nothing, inside a shared container, and forwards button presses to a single listener.
 * switchState records the new State and either swaps the sub-view at once or slides the old one
 * out to the left and the new one in from the left. Buttons with the same id in different layouts
 * map to the same callback, so onClick works no matter which layout is showing. The talk button
 * has its own touch handling that tells a short tap from a hold. Setters update the record, mute
 * and detection widgets in both layouts that have them. Nothing is reported until setListener has
 * been called.
 */
package com.zentetor.consumer.fx.views;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.dordatec.components.dragdropmanager.DragAndDropManager;
import com.dordatec.components.dragdropmanager.dropzone.DropZone;

import java.util.concurrent.TimeUnit;

public class CameraOperationsPanel extends FrameLayout implements View.OnClickListener {

    /**
     * Length in milliseconds of each half of an animated switch: sliding the old view out takes
     * 600 ms and sliding the new one in takes another 600 ms, so 1200 ms in total when a view was
     * already showing.
     */
    private static final int ANIMATION_DURATION = 600;

    /**
     * Chooses the check icon in setDetectionStateImage; Off has no case of its own and takes the
     * default icon there.
     */
    public enum DetectionStates {
        On,
        Off,
        Disabled
    }

    /**
     * Every value except Blank maps to one inflated sub-view; Blank leaves the container empty.
     */
    public enum State {
        Blank, Connecting, Offline, Connected, Cctv, WrongPassword
    }

    /**
     * Called from onClick and from the talk button's touch listener, only while a listener is set.
     */
    public interface ICameraOperationsPanelListener {
        void onSettingsClicked();
        void onShareClicked();
        void onPlaybacksClicked();
        void onTimeLapseClicked();
        void onRecordClicked();
        void onMuteClicked();
        void onAudioOutClicked();
        void onTriggerAudioClicked();
        void onTriggerMovementClicked();
        void onAudioOutDown();
        void onAudioOutUp();
        void onAudioOutSingleTap();
        void onOrderRecapClicked();
    }

    private ViewGroup mRecapButton;
    /**
     * Registered with the shared DragAndDropManager at High priority; setupDropZone replaces it
     * rather than adding a second one.
     */
    private DropZone mDropZone;
    private TextView mRecapTextView;
    private static String LOG_TAG = "CameraOperationsPanel";
    private FrameLayout mContainer;
    /**
     * The sub-view now in mContainer, or null after Blank; animateViewOut uses null to skip the
     * slide-out step.
     */
    private View mActiveView;

    private View mCctvView;
    private View mConnectedView;
    private View mOfflineView;
    private View mConnectingView;
    private View mWrongPasswordView;
    private View mSivuvator;

    private ImageView mIntercomIcon;
    private TextView mIntercomText;
    private ToggleImageButton mMuteIcon;
    /**
     * Index 0 holds the connected layout's record widgets and index 1 the CCTV layout's; the text
     * and icon arrays are read together by index.
     */
    private TextView[] mRecordNowTextArray = new TextView[2];
    private ToggleImageButton[] mRecordNowIconArray = new ToggleImageButton[2];
    private ImageView mTriggerAudioIconCctv;
    private ImageView mTriggerMovementIconCctv;
    /**
     * Set by mPressRunnable once a touch has lasted past the hold threshold; on release it picks
     * onAudioOutUp over a single tap, and it is cleared after every release.
     */
    private boolean mWasPressedLaunched;
    private ImageView mTriggerAudioIconConnected;
    private ImageView mTriggerMovementIconConnected;
    private SelfDismissingPopUpWindow mIntercomTapPopUp;

    /**
     * Null until init's first switchState(Blank) call, which is why that first call is not ignored
     * as a repeat.
     */
    private State mState;
    private ICameraOperationsPanelListener mListener;

    /**
     * Distance, in pixels, of both slide animations.
     */
    private int mScreenWidth;

    public CameraOperationsPanel(Context context) {
        super(context);
        init();
    }

    public CameraOperationsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraOperationsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * initViews must run before switchState because the switch methods add the inflated sub-views
     * to mContainer.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cameras_menu, this, true);

        mSivuvator = findViewById(R.id.cameras_menu_progress_bar);
        // An empty listener still makes the progress view clickable, so taps on it are consumed
        // instead of reaching views underneath.
        mSivuvator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mContainer = (FrameLayout) findViewById(R.id.cameras_menu_main);

        initViews();
        // Blank without animation only empties the container, so the screen width is not needed
        // yet.
        switchState(State.Blank, false);
        setupDropZone();

        mScreenWidth = ScreenUtils.getScreenSize(getContext()).x;
    }

    /**
     * Removing the earlier zone first keeps the manager from holding two zones for this panel.
     */
    private void setupDropZone() {
        if (mDropZone != null) {
            DragAndDropManager.getInstance().removeDropZone(mDropZone);
        }
        mDropZone = new DropZone(this, DropZone.Priority.High);
        DragAndDropManager.getInstance().addDropZone(mDropZone);
    }

    /**
     * Sub-views are inflated with no parent and added to mContainer only when their state is
     * chosen. The offline layout wires only settings and playbacks, the wrong-password layout only
     * settings, and the connecting layout no buttons.
     */
    private void initViews() {
        mCctvView = inflate(getContext(), R.layout.cameras_menu_cctv, null);
        mCctvView.findViewById(R.id.cameras_menu_btn_settings).setOnClickListener(this);
        mCctvView.findViewById(R.id.cameras_menu_btn_share).setOnClickListener(this);
        mCctvView.findViewById(R.id.cameras_menu_btn_talk).setOnClickListener(this);
        mCctvView.findViewById(R.id.cameras_menu_btn_playbacks).setOnClickListener(this);
        mCctvView.findViewById(R.id.cameras_menu_btn_timelapse).setOnClickListener(this);
        mCctvView.findViewById(R.id.cameras_menu_btn_record).setOnClickListener(this);
        mRecapButton = (ViewGroup) mCctvView.findViewById(R.id.cameras_menu_btn_recap);
        mRecapButton.setOnClickListener(this);
        mRecapTextView = (TextView) mCctvView.findViewById(R.id.cameras_menu_text_recap);
        mCctvView.findViewById(R.id.cameras_menu_trigger_audio_btn).setOnClickListener(this);
        mCctvView.findViewById(R.id.cameras_menu_trigger_movement_btn).setOnClickListener(this);
        mIntercomIcon = (ImageView) mCctvView.findViewById(R.id.cameras_menu_icon_talk);
        mIntercomText = (TextView) mCctvView.findViewById(R.id.cameras_menu_tv_talk);
        mTriggerAudioIconCctv = (ImageView) mCctvView.findViewById(R.id.cameras_menu_trigger_audio_ic);
        mTriggerMovementIconCctv = (ImageView) mCctvView.findViewById(R.id.cameras_menu_trigger_movement_ic);

        mConnectedView = inflate(getContext(), R.layout.cameras_menu_connected, null);
        mConnectedView.findViewById(R.id.cameras_menu_btn_settings).setOnClickListener(this);
        mConnectedView.findViewById(R.id.cameras_menu_btn_playbacks).setOnClickListener(this);
        mConnectedView.findViewById(R.id.cameras_menu_btn_record).setOnClickListener(this);
        mConnectedView.findViewById(R.id.cameras_menu_btn_mute).setOnClickListener(this);
        mConnectedView.findViewById(R.id.cameras_menu_btn_timelapse).setOnClickListener(this);
        mConnectedView.findViewById(R.id.cameras_menu_btn_share).setOnClickListener(this);
        mConnectedView.findViewById(R.id.cameras_menu_trigger_audio_btn).setOnClickListener(this);
        mConnectedView.findViewById(R.id.cameras_menu_trigger_movement_btn).setOnClickListener(this);
        mMuteIcon = (ToggleImageButton) mConnectedView.findViewById(R.id.cameras_menu_icon_mute);
        mRecordNowIconArray[0] = (ToggleImageButton) mConnectedView.findViewById(R.id.cameras_menu_icon_record);//connected view
        mRecordNowIconArray[1] = (ToggleImageButton) mCctvView.findViewById(R.id.cameras_menu_icon_record);//cctv view
        mRecordNowTextArray[0] = (TextView) mConnectedView.findViewById(R.id.cameras_menu_tv_record);
        mRecordNowTextArray[1] = (TextView) mCctvView.findViewById(R.id.cameras_menu_tv_record);
        mTriggerAudioIconConnected = (ImageView) mConnectedView.findViewById(R.id.cameras_menu_trigger_audio_ic);
        mTriggerMovementIconConnected = (ImageView) mConnectedView.findViewById(R.id.cameras_menu_trigger_movement_ic);

        mOfflineView = inflate(getContext(), R.layout.cameras_menu_offline, null);
        mOfflineView.findViewById(R.id.cameras_menu_btn_settings).setOnClickListener(this);
        mOfflineView.findViewById(R.id.cameras_menu_btn_playbacks).setOnClickListener(this);

        mConnectingView = inflate(getContext(), R.layout.cameras_menu_connecting, null);

        mWrongPasswordView = inflate(getContext(), R.layout.cameras_menu_wrong_password, null);
        mWrongPasswordView.findViewById(R.id.cameras_menu_btn_settings).setOnClickListener(this);

        // When a listener is set, this touch listener consumes down and up/cancel events, so talk
        // presses reach the listener through onAudioOutDown/Up/SingleTap rather than through
        // onClick.
        mCctvView.findViewById(R.id.cameras_menu_btn_talk).setOnTouchListener(getAudioOutTouchListener());
        // Share starts disabled in both layouts until a caller enables it.
        setEnableStateOfShareButton(false);
    }

    public void setEnableStateOfShareButton(boolean isEnabled) {
        mCctvView.findViewById(R.id.cameras_menu_btn_share).setEnabled(isEnabled);
        mConnectedView.findViewById(R.id.cameras_menu_btn_share).setEnabled(isEnabled);
    }

    /**
     * On down, the icon is marked pressed and mPressRunnable is scheduled 300 ms later. On up or
     * cancel, the icon is unpressed and the flag decides the callback. For example, a release
     * after 150 ms removes the runnable before it runs, so onAudioOutSingleTap fires and the popup
     * shows. A release after 500 ms comes after onAudioOutDown, so onAudioOutUp fires. A cancel is
     * handled the same way as a release.
     */
    private View.OnTouchListener getAudioOutTouchListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mListener == null) {
                    // Returning false leaves the event unconsumed, so normal click handling runs;
                    // onClick then returns early as well.
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        mIntercomIcon.setPressed(true);
                        mHandler.postDelayed(mPressRunnable, TOUCH_TIME_THRESHOLD_MILLIS);
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mIntercomIcon.setPressed(false);

                        if (mWasPressedLaunched) {
                            mListener.onAudioOutUp();
                        } else {
                            mListener.onAudioOutSingleTap();
                            showPTTPopUp(view.getContext());
                        }
                        mWasPressedLaunched = false;
                        // Drops a still-pending hold check after a quick tap; the runnable's
                        // isPressed test would also stop it because the icon was just unpressed.
                        mHandler.removeCallbacks(mPressRunnable);
                        return true;
                    default:
                        return false;
                }
            }
        };
    }

    /**
     * Created on the constructing thread's Looper, so the hold check runs on that same (UI)
     * thread.
     */
    private Handler mHandler = new Handler();

    private final long TOUCH_TIME_THRESHOLD_MILLIS = 300;

    /**
     * Does nothing if the icon was released before the threshold passed, so a late run cannot
     * report a hold.
     */
    Runnable mPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIntercomIcon.isPressed()) {
                mListener.onAudioOutDown();
                mWasPressedLaunched = true;
            }
        }
    };

    /**
     * The popup and its content are created on first use and reused afterwards, with a one-second
     * delay set on the popup. The content is measured before the offsets are computed because a
     * view that has never been shown reports a width and height of 0.
     */
    private void showPTTPopUp(Context context) {
        int[] location = new int[2];
        mIntercomIcon.getLocationOnScreen(location);
        final View contentView;
        if (mIntercomTapPopUp == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = layoutInflater.inflate(
                    R.layout.intercom_single_tap_popup, null);
            mIntercomTapPopUp = new SelfDismissingPopUpWindow(contentView,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mIntercomTapPopUp.setDelay(1, TimeUnit.SECONDS);
        } else {
            contentView = mIntercomTapPopUp.getContentView();
        }
        contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int xOffset = calculateIntercomXOffset(contentView);
        int yOffset = calculateIntercomYOffset(contentView);
        // Both offsets are negated so the popup moves up and left from its default spot below the
        // icon's left edge.
        mIntercomTapPopUp.showAsDropDown(mIntercomIcon, -xOffset, -yOffset);
    }

    /**
     * Uses the real height once laid out, otherwise the measured one. Popup height plus icon
     * height lifts the popup from below the icon to just above it. With an 80 px popup and a 48 px
     * icon the offset is 128, so the popup's bottom lines up with the icon's top.
     */
    private int calculateIntercomYOffset(View contentView) {
        int popupHeight;
        if (contentView.getHeight() == 0) {
            popupHeight = contentView.getMeasuredHeight();
        } else {
            popupHeight = contentView.getHeight();
        }
        int intercomButtonHeight = mIntercomIcon.getHeight();
        int yOffset = popupHeight + intercomButtonHeight;
        return yOffset;
    }

    /**
     * Half the popup width minus 21 dp, with the dp value truncated to whole pixels. For a 200 px
     * popup at density 2, 21 dp is 42 px, giving 100 − 42 = 58, so the popup moves 58 px left of
     * the icon's left edge.
     */
    private int calculateIntercomXOffset(View contentView) {
        int widthCorrection = (int) ScreenUtils.dpToPx(21);
        int popupWidth;
        if (contentView.getWidth() == 0) {
            popupWidth = contentView.getMeasuredWidth();
        } else {
            popupWidth = contentView.getWidth();
        }
        int xOffset = popupWidth / 2 - widthCorrection;
        return xOffset;
    }

    /**
     * Dispatches by view id, so the same button id in any layout triggers the same callback;
     * unknown ids are only logged.
     */
    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        final int id = v.getId();
        switch (id) {
            case R.id.cameras_menu_btn_settings:
                mListener.onSettingsClicked();
                break;
            case R.id.cameras_menu_btn_share:
                mListener.onShareClicked();
                break;
            case R.id.cameras_menu_btn_talk:
                mListener.onAudioOutClicked();
                break;
            case R.id.cameras_menu_btn_playbacks:
                mListener.onPlaybacksClicked();
                break;
            case R.id.cameras_menu_btn_timelapse:
                mListener.onTimeLapseClicked();
                break;
            case R.id.cameras_menu_btn_record:
                mListener.onRecordClicked();
                break;
            case R.id.cameras_menu_btn_recap:
                mListener.onOrderRecapClicked();
                break;
            case R.id.cameras_menu_btn_mute:
                mListener.onMuteClicked();
                break;
            case R.id.cameras_menu_trigger_audio_btn:
                mListener.onTriggerAudioClicked();
                break;
            case R.id.cameras_menu_trigger_movement_btn:
                mListener.onTriggerMovementClicked();
                break;
            default:
                Logger.d(LOG_TAG, "onClick(): unknow item id.");
                break;
        }
    }

    /**
     * Null and repeated states are ignored. mState is updated before any view change, so getState
     * already returns the target state while a slide is still running.
     */
    public void switchState(final State state, boolean animation) {
        Logger.d(LOG_TAG, "switchState(): " + state);
        if (state == null || (state.equals(mState))) {
            return;
        }
        mState = state;

        if (!animation) {
            switch (mState) {
                case Blank:
                    switchToBlankMode();
                    break;
                case Connecting:
                    switchToConnectingMode();
                    break;
                case Offline:
                    switchToOfflineMode();
                    break;
                case Connected:
                    switchToConnectedMode();
                    break;
                case Cctv:
                    switchToCctvMode();
                    break;
                case WrongPassword:
                    switchToWrongPasswordMode();
                    break;
                default:
                    break;
            }
        } else {
            animateViewOut(state);
        }
    }

    /**
     * With no active view it goes straight to the slide-in. Otherwise the current view slides left
     * by the screen width, accelerating, and when that finishes the container is cleared and the
     * new view slides in.
     */
    private void animateViewOut(final State state) {
        if (mActiveView == null) {
            animateViewIn(state);
            return;
        }
        mActiveView.animate().translationXBy(-mScreenWidth).setDuration(ANIMATION_DURATION)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing happens only at the end, so the old view stays visible while it
                        // slides out.
                        mContainer.removeAllViews();
                        animateViewIn(state);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    /**
     * Blank takes the immediate path and returns with no animation. Every other state parks its
     * view one screen width to the left, adds it, and slides it right by the same amount to rest
     * at zero, slowing as it arrives. setTranslationX resets any translation left over from an
     * earlier slide-out of the same view.
     */
    private void animateViewIn(State state) {
        switch (state) {
            case Blank:
                switchToBlankMode();
                return;
            case Connecting:
                mActiveView = mConnectingView;
                break;
            case Offline:
                mActiveView = mOfflineView;
                break;
            case Connected:
                mActiveView = mConnectedView;
                break;
            case Cctv:
                mActiveView = mCctvView;
                break;
            case WrongPassword:
                mActiveView = mWrongPasswordView;
                break;
        }
        final View view = mActiveView;
        view.setTranslationX(-mScreenWidth);
        mContainer.addView(view);
        view.animate()
                .translationXBy(mScreenWidth)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * Each switchTo method empties the container before adding its view, so at most one sub-view
     * is shown, and each keeps mActiveView in step for later animated switches.
     */
    private void switchToBlankMode() {
        mContainer.removeAllViews();
        mActiveView = null;
    }

    private void switchToConnectingMode() {
        mContainer.removeAllViews();
        mContainer.addView(mConnectingView);
        mActiveView = mConnectingView;
    }

    private void switchToOfflineMode() {
        mContainer.removeAllViews();
        mContainer.addView(mOfflineView);
        mActiveView = mOfflineView;
    }

    private void switchToConnectedMode() {
        mContainer.removeAllViews();
        mContainer.addView(mConnectedView);
        mActiveView = mConnectedView;
    }

    private void switchToCctvMode() {
        mContainer.removeAllViews();
        mContainer.addView(mCctvView);
        mActiveView = mCctvView;
    }

    private void switchToWrongPasswordMode() {
        mContainer.removeAllViews();
        mContainer.addView(mWrongPasswordView);
        mActiveView = mWrongPasswordView;
    }

    public void setListener(ICameraOperationsPanelListener listener) {
        mListener = listener;
    }

    public State getState() {
        return mState;
    }

    /**
     * Applied to both copies of the widgets. The label reads stop recording only when recording in
     * MANUAL mode, the icon uses the disabled image in MOTION mode, and the checked state follows
     * isRecording. recordingState must be non-null because equals is called on it, and a null
     * widget ends the loop.
     */
    public void setRecordNowState(boolean isRecording, CameraStatus.RecordingState recordingState) {
        for (int i = 0; i < mRecordNowTextArray.length; i++) {
            TextView recordNowTextView = mRecordNowTextArray[i];
            ToggleImageButton recordNowIconImageButton = mRecordNowIconArray[i];
            if (recordNowIconImageButton == null || recordNowTextView == null) {
                return;
            }
            recordNowTextView.setText(isRecording && recordingState.equals(CameraStatus.RecordingState.MANUAL) ? R.string.stop_recording : R.string.record_now);
            if (recordingState.equals(CameraStatus.RecordingState.MOTION)) {
                recordNowIconImageButton.setImageResource(R.drawable.btn_record_now_disable);
            } else {
                recordNowIconImageButton.setImageResource(R.drawable.record_now_panel_selector);
            }
            recordNowIconImageButton.setChecked(isRecording);
        }
    }

    /**
     * Only the connected layout has a mute icon; null is checked because this may be called before
     * the views exist.
     */
    public void setMuteState(boolean isEnabled) {
        if (mMuteIcon == null) {
            return;
        }
        mMuteIcon.setChecked(isEnabled);
    }

    /**
     * Disables share, record, talk, mute and both detection buttons in every layout that has them,
     * and switches the detection icons to their disabled image.
     */
    public void moveToDisableState() {
        setEnableStateOfShareButton(false);
        disableRecordingButtons();
        disabledIntercom();
        disabledMic();
        disableRecordingTriggers();
    }

    /**
     * Re-enables the same controls except share. Icons set by moveToDisableState keep their
     * disabled images until setRecordNowState and setTrigger*State are called again.
     */
    public void moveToEnabledState() {
        for (ToggleImageButton recordNowIconImageButton : mRecordNowIconArray) {
            if (recordNowIconImageButton != null) {
                recordNowIconImageButton.setEnabled(true);
            }
        }
        mCctvView.findViewById(R.id.cameras_menu_btn_record).setEnabled(true);
        mConnectedView.findViewById(R.id.cameras_menu_btn_record).setEnabled(true);
        mCctvView.findViewById(R.id.cameras_menu_btn_talk).setEnabled(true);
        mConnectedView.findViewById(R.id.cameras_menu_btn_mute).setEnabled(true);
        mCctvView.findViewById(R.id.cameras_menu_trigger_audio_btn).setEnabled(true);
        mCctvView.findViewById(R.id.cameras_menu_trigger_movement_btn).setEnabled(true);
        mConnectedView.findViewById(R.id.cameras_menu_trigger_audio_btn).setEnabled(true);
        mConnectedView.findViewById(R.id.cameras_menu_trigger_movement_btn).setEnabled(true);
    }

    /**
     * Icons change first, then the buttons that hold them are disabled in both layouts.
     */
    private void disableRecordingTriggers() {
        setTriggerMovementState(DetectionStates.Disabled);
        setTriggerAudioState(DetectionStates.Disabled);
        mCctvView.findViewById(R.id.cameras_menu_trigger_audio_btn).setEnabled(false);
        mCctvView.findViewById(R.id.cameras_menu_trigger_movement_btn).setEnabled(false);
        mConnectedView.findViewById(R.id.cameras_menu_trigger_audio_btn).setEnabled(false);
        mConnectedView.findViewById(R.id.cameras_menu_trigger_movement_btn).setEnabled(false);
    }

    private void disabledIntercom() {
        mCctvView.findViewById(R.id.cameras_menu_btn_talk).setEnabled(false);
    }

    private void disabledMic() {
        mConnectedView.findViewById(R.id.cameras_menu_btn_mute).setEnabled(false);
    }

    /**
     * Resets each record label to record now and shows the disabled icon, then disables the outer
     * record buttons in both layouts.
     */
    private void disableRecordingButtons() {
        for (int i = 0; i < mRecordNowTextArray.length; i++) {
            TextView recordNowTextView = mRecordNowTextArray[i];
            ToggleImageButton recordNowIconImageButton = mRecordNowIconArray[i];
            if (recordNowIconImageButton == null || recordNowTextView == null) {
                return;
            }
            recordNowTextView.setText(R.string.record_now);
            recordNowIconImageButton.setImageResource(R.drawable.btn_record_now_disable);
            recordNowIconImageButton.setEnabled(false);
        }
        mCctvView.findViewById(R.id.cameras_menu_btn_record).setEnabled(false);
        mConnectedView.findViewById(R.id.cameras_menu_btn_record).setEnabled(false);

    }

    /**
     * Updates the connected and CCTV copies together so both layouts always show the same
     * detection state.
     */
    public void setTriggerAudioState(DetectionStates state) {
        setDetectionStateImage(mTriggerAudioIconConnected, state);
        setDetectionStateImage(mTriggerAudioIconCctv, state);
    }

    public void setTriggerMovementState(DetectionStates state) {
        setDetectionStateImage(mTriggerMovementIconCctv, state);
        setDetectionStateImage(mTriggerMovementIconConnected, state);
    }

    /**
     * Null image views are skipped. On gives the checked icon, Disabled the disabled icon, and Off
     * the unchecked icon.
     */
    private void setDetectionStateImage(ImageView imageVIew, DetectionStates state) {
        if (imageVIew != null) {
            int imageRes;
            switch (state) {
                case On:
                    imageRes = R.drawable.check_on_selector;
                    break;
                case Disabled:
                    imageRes = R.drawable.check_off_disabled_selector;
                    break;
                default:
                    imageRes = R.drawable.check_off_selector;
            }
            imageVIew.setImageResource(imageRes);
        }
    }

    /**
     * Lets callers change the recap button, which exists only in the CCTV layout.
     */
    public ViewGroup getRecapButton() {
        return mRecapButton;
    }

    public TextView getRecapTextView() {
        return mRecapTextView;
    }

}
