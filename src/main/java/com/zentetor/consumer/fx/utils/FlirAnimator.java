/*
 * Runs four staged view animations over a FrameLayout that holds two pie controls and a separate
 * layout container, then tells registered listeners which one ended. The constructor adds a
 * container-filling background image and, on the first pre-draw, computes mScale from a 1084 by
 * 1921 design canvas and creates the piece images; until then every public animation logs and
 * returns. Each public method disables both pies and closes an open pie menu before building its
 * AnimatorSet. The pies slide out, the background zooms down from 12x while the layout container
 * shrinks, and pieces are attached, animated and removed. The background then zooms back and
 * bringBackPies slides the pies in, re-enables them and notifies listeners.
 */
package com.zentetor.consumer.fx.utils;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.views.piecontrol.PieControl;
import com.zentetor.consumer.fx.views.piecontrol.PieControl.OnMenuClosedListener;

import java.util.ArrayList;

/**
 * Animates the camera images shown between the two pie controls.
 */
public class FlirAnimator {
    /**
     * Log tag passed to Logger.d when an animation is requested before the scale is known.
     */
    private static final String TAG = "FlirAnimator";
    /**
     * Uniform design-to-screen factor set by calcScale. A value of 0 means the first pre-draw has
     * not run yet, and each public animation method checks for 0 before touching the piece images,
     * which are created in that same pre-draw callback.
     */
    private float mScale = 0;
    /**
     * Durations in milliseconds for the ObjectAnimators. Steps that run in parallel share one
     * value, so the 600 ms background zoom and container shrink end together, and a listener on
     * any one of them marks the end of the whole step.
     */
    private final int ANIM_DURATION_PIES_OUT = 600;
    private final int ANIM_DURATION_CAM_SCALEIN = 600;
    private final int ANIM_DURATION_CAM_SCALEOUT = 600;

    private final int ANIM_DURATION_CAM_SCALEOUT2 = 600;
    private final int ANIM_DURATION_CAM_SCALEIN_2 = 600;
    private final int ANIM_DURATION_CENTER_CAM = 600;
    /**
     * The handle rotation and the camSecurity move both take 375 ms. In outdoor on, the
     * camSecurity drop therefore starts 375 ms after the upper-camera slide ends.
     */
    private final int ANIM_DURATION_ROTATE_HANDLES = 375;
    private final int ANIM_DURATION_SECURITY_DOWN = 375;
    private final int ANIM_DURATION_CAM_LOWER_IN = 600;
    /**
     * The glare sweep takes a full second to cross from translation −2000·mScale to +2000·mScale.
     */
    private final int ANIM_DURATION_GLARE = 1000;


    /**
     * Piece geometry is given in design-canvas units, where the canvas is glareWidth by
     * glareHeight. initAnimationImages multiplies each size by mScale and each position by mScale,
     * then subtracts half the overflow.
     */
    private final int upperCamHeight = 473;
    private final int upperCamWidth = 459;
    private final int upperCamX = 58;
    private final int upperCamY = 466;
    private ImageView upperCam;

    private final int camStandHeight = 825;
    private final int camStandWidth = 627;
    private final int camStandX = 228;
    private final int camStandY = 147;
    private ImageView camStand;

    /**
     * Both handles share one size. The left one starts at a negative design X, so part of it lies
     * left of the canvas; the outdoor sequences rotate the handles by ±90 degrees and back.
     */
    private final int handleWidth = 586;
    private final int handleHeight = 169;
    private final int handleLeftX = -201;
    private final int handleLeftY = 229;
    private final int handleRightX = 698;
    private final int handleRightY = 229;
    private ImageView handleLeft;
    private ImageView handleRight;

    /**
     * Design Y 0 puts camSecurity at the top edge of the canvas. Outdoor on attaches it starting
     * 1000·mScale higher and drops it here.
     */
    private final int camSecurityHeight = 853;
    private final int camSecurityWidth = 745;
    private final int camSecurityX = 168;
    private final int camSecurityY = 0;
    private ImageView camSecurity;

    /**
     * camLower is used only by the indoor sequences, which slide it in from the right or out to
     * the left.
     */
    private final int camLowerHeight = 466;
    private final int camLowerWidth = 707;
    private final int camLowerX = 262;
    private final int camLowerY = 1217;
    private ImageView camLower;

    /**
     * The glare's size equals the design canvas. calcScale derives mScale from these two values,
     * so they also define the space that every other coordinate refers to.
     */
    private final int glareHeight = 1921;
    private final int glareWidth = 1084;
    private ImageView glare;
    /**
     * A solid-colour view sized 380 by 340 design units at design Y 526. It is attached only in
     * the outdoor sequences, and its X is set when it is added.
     */
    private ImageView uglyAssPatch;


    /**
     * Listeners are notified in insertion order when the final pie slide ends. Duplicates are
     * kept, so a listener added twice is called twice.
     */
    private ArrayList<OnAnimationEndedLstener> mListeners = new ArrayList<FlirAnimator.OnAnimationEndedLstener>();

    /**
     * Identifies which public sequence finished: OutdoorIn comes from animationOutdoorOn,
     * OutdoorOut from animationOutdoorOff, IndoorIn from animationIndoorOn and IndoorOut from
     * animationIndoorOff.
     */
    public enum Animations {
        IndoorIn,
        IndoorOut,
        OutdoorIn,
        OutdoorOut
    }

    /**
     * Called from bringBackPies once both pies are enabled again and the background image is set
     * INVISIBLE.
     */
    public interface OnAnimationEndedLstener {
        public void onAnimationEnded(Animations type);
    }

    /**
     * Each pie is slid off by its own width, left pie to negative X and right pie to positive X,
     * then back to translation 0. Both are disabled at the start of a sequence and enabled again
     * only at its very end.
     */
    private PieControl rightPie;
    private PieControl leftPie;
    /**
     * Parent of the background image and of every piece image. Pieces are added and removed as a
     * sequence runs, and a View can have only one parent. Starting a sequence while pieces from
     * another are still attached therefore makes addView throw IllegalStateException.
     */
    private FrameLayout mContainer;
    /**
     * Optional hook run after a pie menu finishes closing and before the animation proper starts.
     * It is not run when no menu was open.
     */
    private Runnable mOnPieCloseListener;

    /**
     * Width and height ratios between the container and the design canvas. mScale takes the larger
     * one, so the scaled canvas covers the container on both axes.
     */
    private float mScaleX;

    private float mScaleY;

    /**
     * Pixels by which the scaled canvas overflows the container. At least one of the two is 0, and
     * half of each is subtracted from positions so the overflow is split evenly between opposite
     * edges.
     */
    private float mCenterDiffY;

    private float mCenterDiffX;

    /**
     * Image that shows a whole scene and is zoomed through scale and translation. It is made
     * visible while a sequence runs.
     */
    private ImageView mBGImage;

    /**
     * Supplied view that is shrunk to 0.3x and moved while the background zooms to 1x, then
     * restored to scale 1 and translation or position 0.
     */
    private View mLayoutContainer;

    /**
     * Stores the views and attaches the background image with FrameLayout's default params, which
     * fill the container. Sizes are unknown until layout, so the scale and the piece images are
     * set up in a one-shot pre-draw listener.
     */
    public FlirAnimator(final FrameLayout container, View layoutContainer, PieControl leftPie, PieControl rightPie) {
        this.mContainer = container;
        this.rightPie = rightPie;
        this.leftPie = leftPie;
        mLayoutContainer = layoutContainer;

        mBGImage = new ImageView(mContainer.getContext());
        // CENTER_CROP fills the view with the drawable while keeping its aspect ratio, and crops
        // whatever overflows.
        mBGImage.setScaleType(ScaleType.CENTER_CROP);
        // INVISIBLE hides the image but keeps it in layout, so its size is known when a sequence
        // shows it.
        mBGImage.setVisibility(View.INVISIBLE);
        mContainer.addView(mBGImage);

        container.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed first so that the setup runs on the first pre-draw only
                // and the piece views are never rebuilt.
                container.getViewTreeObserver().removeOnPreDrawListener(this);
                // The container has its real size by now. calcScale must run before initImages is
                // relied on, since the public methods test mScale to decide whether the pieces
                // exist.
                calcScale();
                initImages();
                // Returning false cancels this drawing pass. Because the listener is already gone,
                // the next pass proceeds normally.
                return false;
            }
        });
    }

    /**
     * Replaces any earlier hook. Null is allowed, since each caller checks for null before running
     * it.
     */
    public void setOnPieCloseListener(Runnable onPieCloseListener) {
        mOnPieCloseListener = onPieCloseListener;
    }

    /**
     * Creates one ImageView per piece, with its drawable set as the background and WRAP_CONTENT
     * params. Nothing is attached here: the pieces are added to the container only during
     * sequences, and initAnimationImages later overwrites each width and height.
     */
    protected void initImages() {
        upperCam = new ImageView(mContainer.getContext());
        camStand = new ImageView(mContainer.getContext());
        handleLeft = new ImageView(mContainer.getContext());
        handleRight = new ImageView(mContainer.getContext());
        camSecurity = new ImageView(mContainer.getContext());
        camLower = new ImageView(mContainer.getContext());
        glare = new ImageView(mContainer.getContext());
        uglyAssPatch = new ImageView(mContainer.getContext());

        upperCam.setBackgroundResource(R.drawable.cam_upper);
        camStand.setBackgroundResource(R.drawable.cam_stand);
        handleLeft.setBackgroundResource(R.drawable.handle_left);
        handleRight.setBackgroundResource(R.drawable.handle_right);
        camSecurity.setBackgroundResource(R.drawable.cam_security_lower1);
        camLower.setBackgroundResource(R.drawable.cam_lower);
        glare.setBackgroundResource(R.drawable.light);
        // This piece gets a solid colour from a colour resource instead of a drawable.
        uglyAssPatch.setBackgroundColor(mContainer.getContext().getResources().getColor(R.color.flir_background));

        // WRAP_CONTENT is only a starting value. initAnimationImages casts these params to
        // FrameLayout.LayoutParams and replaces width and height, so they must stay FrameLayout
        // params.
        upperCam.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        upperCam.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        camStand.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        handleLeft.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        handleRight.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        camSecurity.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        camLower.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        glare.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        uglyAssPatch.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Example: a 1200 by 1600 container gives mScaleX = 1200/1084 ≈ 1.107 and mScaleY = 1600/1921
     * ≈ 0.833, so mScale ≈ 1.107. mCenterDiffX is then 0 and mCenterDiffY ≈ 2126.6 − 1600 = 526.6.
     * A container of zero width and height leaves mScale at 0, which keeps every animation
     * blocked.
     */
    private void calcScale() {
        float containerWidth = mContainer.getWidth();
        float containerHeight = mContainer.getHeight();
        // containerWidth is a float, so this is float division and fractional ratios are kept.
        mScaleX = containerWidth / glareWidth;
        mScaleY = containerHeight / glareHeight;
        mScale = Math.max(mScaleX, mScaleY);

        mCenterDiffY = (glareHeight * mScale - containerHeight);
        mCenterDiffX = (glareWidth * mScale - containerWidth);
    }

    /**
     * Resets the background scale, sizes every piece from its design size and places it at its
     * design position minus half the overflow. It runs at the start of each sequence, so
     * translations left by a previous run are overwritten. Rotation is not touched here.
     */
    private void initAnimationImages() {

        /*************
         * mBGImage
         ************/
        mBGImage.setScaleX(1f);
        mBGImage.setScaleY(1f);

        /*************
         * upperCam
         ************/
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) upperCam.getLayoutParams();
        // The (int) cast truncates: 459 × 1.107 = 508.1 becomes 508 px.
        params.width = (int) (upperCamWidth * mScale);
        params.height = (int) (upperCamHeight * mScale);

        upperCam.setScaleX(1f);
        upperCam.setScaleY(1f);

        // The params object is changed in place rather than set again, so requestLayout is what
        // makes the new size take effect.
        upperCam.requestLayout();

        /*************
         * camStand
         ************/
        FrameLayout.LayoutParams camStandParams = (FrameLayout.LayoutParams) camStand.getLayoutParams();
        camStandParams.width = (int) (camStandWidth * mScale);
        camStandParams.height = (int) (camStandHeight * mScale);
        camStand.requestLayout();

        /*************
         * camSecurity
         ************/
        FrameLayout.LayoutParams camSecurityParams = (FrameLayout.LayoutParams) camSecurity.getLayoutParams();
        camSecurityParams.width = (int) (camSecurityWidth * mScale);
        camSecurityParams.height = (int) (camSecurityHeight * mScale);
        camSecurity.requestLayout();

        /*************
         * handleLeft
         ************/
        FrameLayout.LayoutParams handleLeftLayoutParam = (FrameLayout.LayoutParams) handleLeft.getLayoutParams();
        handleLeftLayoutParam.width = (int) (handleWidth * mScale);
        handleLeftLayoutParam.height = (int) (handleHeight * mScale);
        handleLeft.requestLayout();

        /*************
         * handleRight
         ************/
        FrameLayout.LayoutParams handleRightParams = (FrameLayout.LayoutParams) handleRight.getLayoutParams();
        handleRightParams.width = (int) (handleWidth * mScale);
        handleRightParams.height = (int) (handleHeight * mScale);
        handleRight.requestLayout();

        /*************
         * camLower
         ************/
        FrameLayout.LayoutParams camLowerParams = (FrameLayout.LayoutParams) camLower.getLayoutParams();
        camLowerParams.width = (int) (camLowerWidth * mScale);
        camLowerParams.height = (int) (camLowerHeight * mScale);
        camLower.requestLayout();

        /*************
         * glare
         ************/
        FrameLayout.LayoutParams glareParams = (FrameLayout.LayoutParams) glare.getLayoutParams();
        glareParams.width = (int) (glareWidth * mScale);
        glareParams.height = (int) (glareHeight * mScale);
        camLower.requestLayout();

        /*************
         * uglyAssPatch
         ************/
        FrameLayout.LayoutParams uAssPatchParams = (FrameLayout.LayoutParams) uglyAssPatch.getLayoutParams();
        // The patch size is written inline as 380 by 340 design units rather than kept in a field.
        uAssPatchParams.width = (int) (380 * mScale);
        uAssPatchParams.height = (int) (340 * mScale);
        camLower.requestLayout();

        /*************
         * Set image positions
         ************/
        upperCam.setY((float) (upperCamY * mScale - mCenterDiffY * .5));
        upperCam.setX((float) (upperCamX * mScale - mCenterDiffX * .5));

        camStand.setY((float) (camStandY * mScale - mCenterDiffY * .5));
        camStand.setX((float) (camStandX * mScale - mCenterDiffX * .5));

        camSecurity.setY((float) (camSecurityY * mScale - mCenterDiffY * .5));
        camSecurity.setX((float) (camSecurityX * mScale - mCenterDiffX * .5));

        // The handles are placed through translation rather than setX/setY. The two agree for a
        // child laid out at the container's top-left corner, and the outdoor animations move the
        // handles through their translation.
        handleLeft.setTranslationY((float) (handleLeftY * mScale - mCenterDiffY * .5));
        handleLeft.setTranslationX((float) (handleLeftX * mScale - mCenterDiffX * .5));

        handleRight.setTranslationY((float) (handleRightY * mScale - mCenterDiffY * .5));
        handleRight.setTranslationX((float) (handleRightX * mScale - mCenterDiffX * .5));

        camLower.setY((float) (camLowerY * mScale - mCenterDiffY * .5));
        camLower.setX((float) (camLowerX * mScale - mCenterDiffX * .5));

        // Only Y is set here; addUglyAssPatch sets X at the moment the view is attached.
        uglyAssPatch.setY((float) (526 * mScale - .5 * mCenterDiffY));
    }

    /**
     * Starts outdoor on. Pieces are sized and placed before any pie is touched, both pies are
     * disabled, and phase two waits for an open menu to finish closing. The right pie is checked
     * first, so when both menus are open only the right one is closed.
     */
    public void animationOutdoorOn() {

        // mScale is 0 until the first pre-draw. Returning here avoids using piece images that
        // initImages has not created yet.
        if (mScale == 0) {
            Logger.d(TAG, "can't start animation. scale is not calculated.");
            return;
        }

        // Phase two's swap reads upperCam.getX() for the patch, so these positions must be set
        // before that point.
        initAnimationImages();

        rightPie.disable();
        leftPie.disable();
        if (rightPie.isMenuOpen()) {
            // One-shot listener: it unregisters itself in the post-close callback, runs the close
            // hook and only then starts phase two.
            rightPie.addOnMenuClosedListener(new OnMenuClosedListener() {

                @Override
                public void onMenuPreClosedListener() {}

                @Override
                public void onMenuPostClosedListener() {
                    rightPie.removeOnMenuClosedListener(this);
                    if (mOnPieCloseListener != null) {
                        mOnPieCloseListener.run();
                    }

                    outdoorOnPhaseTwo();
                }
            });
            // Phase two is started only from the post-close callback above, not from this branch
            // directly.
            rightPie.closeMenu();
        } else if (leftPie.isMenuOpen()) {
            leftPie.addOnMenuClosedListener(new OnMenuClosedListener() {

                @Override
                public void onMenuPreClosedListener() {}

                @Override
                public void onMenuPostClosedListener() {
                    leftPie.removeOnMenuClosedListener(this);
                    if (mOnPieCloseListener != null) {
                        mOnPieCloseListener.run();
                    }

                    outdoorOnPhaseTwo();
                }
            });
            leftPie.closeMenu();
        } else {
            // No menu is open, so the close hook is skipped and the animation starts at once.
            outdoorOnPhaseTwo();
        }
    }

    /**
     * First AnimatorSet of the outdoor-on chain. Pies slide out from 0 to 600 ms. The background
     * zooms from 12x to 3.5x from 600 to 1200 ms, then to 1x while the layout container shrinks to
     * 0.3x from 1200 to 1800 ms. The end of the container's Y move swaps in the piece images and
     * starts phase three as a separate set.
     */
    private void outdoorOnPhaseTwo() {
        AnimatorSet animator = new AnimatorSet();
        // Each pie's width is read now, when the set is built, so the pies must already be laid
        // out.
        ObjectAnimator leftPieOut = ObjectAnimator
                .ofFloat(leftPie, View.TRANSLATION_X, -leftPie.getWidth())
                .setDuration(ANIM_DURATION_PIES_OUT);
        ObjectAnimator rightPieOut = ObjectAnimator
                .ofFloat(rightPie, View.TRANSLATION_X, rightPie.getWidth())
                .setDuration(ANIM_DURATION_PIES_OUT);

        animator.playTogether(leftPieOut, rightPieOut);

        // Only rightPieOut is listened to, because both slides start together and share one
        // duration.
        rightPieOut.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                mBGImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });

        // BGImage
        setBgImageResource(R.drawable.camera_security_large_out);
        // At 12x the translation is 12 times a design offset. With the pivot at the view's centre,
        // scaling moves the point (−260, −240)·mScale from centre to (−3120, −2880)·mScale, and
        // this offset brings it back to the centre.
        mBGImage.setX(260 * mScale * 12);
        mBGImage.setY(240 * mScale * 12);
        mBGImage.setScaleX(12f);
        mBGImage.setScaleY(12f);
        mBGImage.setVisibility(View.VISIBLE);

        // At 3.5x the translation is 3.5 × (260, 140)·mScale, which keeps a point 140 rather than
        // 240 above centre fixed, so this zoom also pans vertically.
        ObjectAnimator bgScaleInX = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEIN);
        ObjectAnimator bgScaleInY = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEIN);
        ObjectAnimator bgPosInX = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_X, 3.5f * 260 * mScale).setDuration(ANIM_DURATION_CAM_SCALEIN);
        ObjectAnimator bgPosInY = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_Y, 3.5f * 140 * mScale).setDuration(ANIM_DURATION_CAM_SCALEIN);
        // Each zoom animator waits for the right pie's slide; since both pies end together,
        // waiting for one is enough.
        animator.play(bgScaleInX).after(rightPieOut);
        animator.play(bgScaleInY).after(rightPieOut);
        animator.play(bgPosInY).after(rightPieOut);
        animator.play(bgPosInX).after(rightPieOut);

        ObjectAnimator bgScaleOut2X = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 1.0f).setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator bgScaleOut2Y = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 1.0f).setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator bgPosOut2Y = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_Y, 0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator bgPosOut2X = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_X, 0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);

        // These start when the 3.5x zoom ends. bgScaleInX alone is the anchor because the four
        // zoom-in animators share one duration.
        animator.play(bgScaleOut2X).after(bgScaleInX);
        animator.play(bgScaleOut2Y).after(bgScaleInX);
        animator.play(bgPosOut2Y).after(bgScaleInX);
        animator.play(bgPosOut2X).after(bgScaleInX);

        //Layout Container
        ObjectAnimator ImageContainerOutScaleX = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_X, .3f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        // The layout container shrinks to 0.3x and moves to (−250, −130)·mScale over the same 600
        // ms as the background's zoom to 1x.
        ObjectAnimator ImageContainerOutScaleY = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_Y, .3f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);

        ObjectAnimator imageContainerPosX = ObjectAnimator
                .ofFloat(mLayoutContainer, View.TRANSLATION_X, -250 * mScale)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator imageContainerPosY = ObjectAnimator
                .ofFloat(mLayoutContainer, View.TRANSLATION_Y, -130 * mScale)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        animator.play(ImageContainerOutScaleX).after(bgScaleInX);
        animator.play(ImageContainerOutScaleY).after(bgScaleInX);
        animator.play(imageContainerPosX).after(bgScaleInX);
        animator.play(imageContainerPosY).after(bgScaleInX);

        // The end of this Y move coincides with the end of the other 1x-zoom animators. It hands
        // over to the piece images and starts phase three while this set finishes its last
        // callbacks.
        imageContainerPosY.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                outdoorSwapImageBGWithIndividualImages();
                outdoorOnPhaseThree();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        animator.start();
    }

    /**
     * Changes the image content, which is scaled by CENTER_CROP. The piece images instead carry
     * their drawables as backgrounds.
     */
    private void setBgImageResource(int resourceId) {
        mBGImage.setImageResource(resourceId);
    }

    /**
     * Second outdoor-on set, run on the pieces. From 0 to 600 ms upperCam, the patch and the
     * container's X translation move. From 600 to 975 ms the handles move and rotate. From 975 to
     * 1350 ms camSecurity drops, and from 1350 to 2350 ms the glare sweeps. The set's end restores
     * the single background and starts phase four.
     */
    private void outdoorOnPhaseThree() {
        AnimatorSet animator = new AnimatorSet();
        // upperCam and uglyAssPatch both move to translation X 313·mScale, while the container
        // returns from −250·mScale to translation X 0.
        ObjectAnimator upperCamOutX = ObjectAnimator
                .ofFloat(upperCam, View.TRANSLATION_X, 313 * mScale).setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator imagesContainerIn = ObjectAnimator
                .ofFloat(mLayoutContainer, View.TRANSLATION_X, 0).setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator imagesContainerInX = ObjectAnimator
                .ofFloat(uglyAssPatch, View.TRANSLATION_X, 313 * mScale).setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        animator.playTogether(upperCamOutX, imagesContainerIn, imagesContainerInX);
        // Handle targets use the same scale-and-half-overflow formula as initAnimationImages:
        // design (0, 597) at −90 degrees for the left handle and (486, 599) at +90 degrees for the
        // right.
        ObjectAnimator handleLeftPosX = ObjectAnimator
                .ofFloat(handleLeft, View.TRANSLATION_X, 0 * mScale - .5f * mCenterDiffX).setDuration(ANIM_DURATION_ROTATE_HANDLES);
        ObjectAnimator handleLeftPosY = ObjectAnimator
                .ofFloat(handleLeft, View.TRANSLATION_Y, 597 * mScale - .5f * mCenterDiffY).setDuration(ANIM_DURATION_ROTATE_HANDLES);
        ObjectAnimator handleLeftRot = ObjectAnimator
                .ofFloat(handleLeft, View.ROTATION, -90).setDuration(ANIM_DURATION_ROTATE_HANDLES);

        ObjectAnimator handleRightPosX = ObjectAnimator
                .ofFloat(handleRight, View.TRANSLATION_X, 486 * mScale - .5f * mCenterDiffX).setDuration(ANIM_DURATION_ROTATE_HANDLES);
        ObjectAnimator handleRightPosY = ObjectAnimator
                .ofFloat(handleRight, View.TRANSLATION_Y, 599 * mScale - .5f * mCenterDiffY).setDuration(ANIM_DURATION_ROTATE_HANDLES);
        ObjectAnimator handleRightRot = ObjectAnimator
                .ofFloat(handleRight, View.ROTATION, 90).setDuration(ANIM_DURATION_ROTATE_HANDLES);

        // All six handle animators wait on upperCamOutX, which ends together with the other two
        // slides.
        animator.play(handleLeftPosX).after(upperCamOutX);
        animator.play(handleLeftPosY).after(upperCamOutX);
        animator.play(handleRightPosX).after(upperCamOutX);
        animator.play(handleRightPosY).after(upperCamOutX);
        animator.play(handleLeftRot).after(upperCamOutX);
        animator.play(handleRightRot).after(upperCamOutX);

        // camSecurity is attached only now, so it draws above everything added before it. This
        // translation replaces the one from initAnimationImages, and the animator brings it down
        // to −0.5·mCenterDiffY.
        camSecurity.setTranslationY(-1000 * mScale);
        mContainer.addView(camSecurity);
        ObjectAnimator camSecurityPos = ObjectAnimator
                .ofFloat(camSecurity, View.TRANSLATION_Y, 0 - .5f * mCenterDiffY).setDuration(ANIM_DURATION_SECURITY_DOWN);
        // The drop starts when the right handle's rotation ends; every handle animator shares that
        // end time.
        animator.play(camSecurityPos).after(handleRightRot);

        // The start value is set directly because a one-value ofFloat reads the current
        // translation when the animator starts, here 1350 ms in.
        glare.setTranslationX(-2000 * mScale);
        ObjectAnimator glareAnim = ObjectAnimator
                .ofFloat(glare, View.TRANSLATION_X, 2000 * mScale)
                .setDuration(ANIM_DURATION_GLARE);
        animator.play(glareAnim).after(camSecurityPos);

        // This listener sits on the whole set, so it runs after the glare, which is the last
        // animator.
        animator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // back to the single background image
                setBgImageResource(R.drawable.camera_security_large);
                // The background is moved to the top of the container's child order, then the
                // pieces are removed. camLower is not in this list, and neither outdoor sequence
                // attaches it.
                mBGImage.bringToFront();
                mContainer.removeView(upperCam);
                mContainer.removeView(camStand);
                mContainer.removeView(camSecurity);
                mContainer.removeView(handleLeft);
                mContainer.removeView(handleRight);
                mContainer.removeView(glare);
                mContainer.removeView(uglyAssPatch);
                // Phase four starts from this callback, so it runs only after the pieces are gone.
                outdoorOnPhaseFore();

            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        animator.start();
    }

    /**
     * Last outdoor-on set, run on the single background. From 0 to 600 ms the background zooms to
     * 3.5x with Y translation 3.5 × 140·mScale, while the layout container returns to scale 1 and
     * translation 0. From 600 to 1200 ms the background zooms to 12x with Y translation 12 ×
     * 240·mScale. bringBackPies then reports OutdoorIn.
     */
    private void outdoorOnPhaseFore() {
        AnimatorSet animator = new AnimatorSet();
        ObjectAnimator bgScaleInX = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 3.5f).setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        // The unnamed animators start together with bgScaleInX and share its duration, so
        // anchoring the 12x step on bgScaleInX also waits for them.
        animator.playTogether(bgScaleInX,
                ObjectAnimator.ofFloat(mBGImage, View.SCALE_Y, 3.5f).setDuration(ANIM_DURATION_CAM_SCALEOUT2),
                ObjectAnimator.ofFloat(mBGImage, View.TRANSLATION_Y, 3.5f * 140 * mScale).setDuration(ANIM_DURATION_CAM_SCALEOUT2),
                ObjectAnimator.ofFloat(mLayoutContainer, View.SCALE_X, 1).setDuration(ANIM_DURATION_CAM_SCALEOUT2),
                ObjectAnimator.ofFloat(mLayoutContainer, View.SCALE_Y, 1).setDuration(ANIM_DURATION_CAM_SCALEOUT2),
                ObjectAnimator.ofFloat(mLayoutContainer, View.TRANSLATION_X, 0).setDuration(ANIM_DURATION_CAM_SCALEOUT2),
                ObjectAnimator.ofFloat(mLayoutContainer, View.TRANSLATION_Y, 0).setDuration(ANIM_DURATION_CAM_SCALEOUT2));

        ObjectAnimator bgScaleOut2X = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 12.0f).setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator bgScaleOut2Y = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 12.0f).setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator bgPosOut2Y = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_Y, 12f * 240 * mScale)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        animator.play(bgScaleOut2X).after(bgScaleInX);
        animator.play(bgScaleOut2Y).after(bgScaleInX);
        animator.play(bgPosOut2Y).after(bgScaleInX);
        bringBackPies(animator,Animations.OutdoorIn);

        animator.start();
    }

    /**
     * Adds the pie return to the end of the given set, so it must be called before that set
     * starts. When the set ends, a new set slides both pies to translation 0. The end of the left
     * slide re-enables the pies, sets the background INVISIBLE and reports animationNum.
     */
    private void bringBackPies(AnimatorSet animator, final Animations animationNum) {
        final ObjectAnimator leftPieIn = ObjectAnimator
                .ofFloat(leftPie, View.TRANSLATION_X, 0)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        final ObjectAnimator rightPieIn = ObjectAnimator
                .ofFloat(rightPie, View.TRANSLATION_X, 0)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        animator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Two single-item playTogether calls start both animators with the set, the same
                // as one call with both.
                AnimatorSet set = new AnimatorSet();
                set.playTogether(leftPieIn);
                set.playTogether(rightPieIn);
                set.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        leftPieIn.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            // Only the left slide is listened to, because it starts with the right one and shares
            // its duration.
            @Override
            public void onAnimationEnd(Animator animation) {
                leftPie.enable();
                rightPie.enable();
                // This runs after the outdoor-off set's own GONE listener, so every sequence
                // leaves the background INVISIBLE.
                mBGImage.setVisibility(View.INVISIBLE);

                // The loop iterates the live list. A listener that adds or removes listeners from
                // onAnimationEnded makes this for-each loop throw ConcurrentModificationException.
                for (OnAnimationEndedLstener listener : mListeners) {
                    listener.onAnimationEnded(animationNum);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
    }

    /**
     * Runs when outdoor on's container shrink ends. The background switches to cctv_bg and the
     * pieces stack in add order: glare lowest, then camStand, the handles, upperCam and
     * uglyAssPatch. The layout container is then raised within its parent, and upperCam is raised
     * last.
     */
    private void outdoorSwapImageBGWithIndividualImages() {
        setBgImageResource(R.drawable.cctv_bg);
        mContainer.addView(glare);
        mContainer.addView(camStand);
        mContainer.addView(handleLeft);
        mContainer.addView(handleRight);
        mContainer.addView(upperCam);
        // The patch X is upperCam's current X plus 60 units scaled by mScaleX. It must be read
        // after initAnimationImages has placed upperCam.
        addUglyAssPatch(upperCam.getX() + 60 * mScaleX);
        mLayoutContainer.bringToFront();
        upperCam.bringToFront();
    }

	/**
	 * X is set before the view is attached; its Y comes from initAnimationImages.
	 */
	private void addUglyAssPatch(float x) {
	    uglyAssPatch.setX(x);
	    mContainer.addView(uglyAssPatch);
    }

	/**
	 * Starts outdoor off with the same guard, sizing, pie disabling and menu handling as
	 * animationOutdoorOn, then continues in outdoorOffPhaseTwo.
	 */
	public void animationOutdoorOff() {
        if (mScale == 0) {
            Logger.d(TAG, "can't start animation. scale is not calculated.");
            return;
        }
        initAnimationImages();

        rightPie.disable();
        leftPie.disable();
        // Same one-shot close handling as outdoor on; only the right menu is closed when both are
        // open.
        if (rightPie.isMenuOpen()) {
            rightPie.addOnMenuClosedListener(new OnMenuClosedListener() {

                @Override
                public void onMenuPreClosedListener() {}

                @Override
                public void onMenuPostClosedListener() {
                    rightPie.removeOnMenuClosedListener(this);
                    if (mOnPieCloseListener != null) {
                        mOnPieCloseListener.run();
                    }

                    outdoorOffPhaseTwo();
                }
            });
            rightPie.closeMenu();
        } else if (leftPie.isMenuOpen()) {
            leftPie.addOnMenuClosedListener(new OnMenuClosedListener() {

                @Override
                public void onMenuPreClosedListener() {}

                @Override
                public void onMenuPostClosedListener() {
                    leftPie.removeOnMenuClosedListener(this);
                    if (mOnPieCloseListener != null) {
                        mOnPieCloseListener.run();
                    }

                    outdoorOffPhaseTwo();
                }
            });
            leftPie.closeMenu();
        } else {
            outdoorOffPhaseTwo();
        }
    }

    /**
     * Single set for outdoor off. Pies move out (0–600 ms) and the background zooms 12x→3.5x
     * (600–1200). It then goes to 1x while the container shrinks (1200–1800), and the pieces are
     * attached. camSecurity rises (1800–2175), the handles rotate back (2175–2550) and upperCam,
     * patch and container slide (2550–3150). The glare sweeps (3150–4150), and its end restores
     * the single image. The background zooms to 3.5x and then 12x (4150–5350) before the pies
     * return.
     */
    private void outdoorOffPhaseTwo() {
        AnimatorSet animator = new AnimatorSet();
        ObjectAnimator leftPieOut = ObjectAnimator
                .ofFloat(leftPie, View.TRANSLATION_X, -leftPie.getWidth())
                .setDuration(ANIM_DURATION_PIES_OUT);
        ObjectAnimator rightPieOut = ObjectAnimator
                .ofFloat(rightPie, View.TRANSLATION_X, rightPie.getWidth())
                .setDuration(ANIM_DURATION_PIES_OUT);

        animator.playTogether(leftPieOut, rightPieOut);

        rightPieOut.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                mBGImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });

        // BGImage
        setBgImageResource(R.drawable.camera_security_large);
        // Only Y is offset at 12x. X is set to 0, so unlike outdoor on this zoom does not pan
        // horizontally.
        mBGImage.setY(240 * mScale * 12);
        mBGImage.setX(0);
        mBGImage.setScaleX(12f);
        mBGImage.setScaleY(12f);
        mBGImage.setVisibility(View.VISIBLE);

        ObjectAnimator bgScaleInX = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEIN);
        ObjectAnimator bgScaleInY = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEIN);
        // Y translation is 3.5 × 140·mScale at 3.5x, then 0 at 1x. X keeps the value setX gave it
        // above.
        ObjectAnimator bgPosInY = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_Y, 3.5f * 140 * mScale).setDuration(ANIM_DURATION_CAM_SCALEIN);

        animator.play(bgScaleInX).after(rightPieOut);
        animator.play(bgScaleInY).after(rightPieOut);
        animator.play(bgPosInY).after(rightPieOut);

        ObjectAnimator bgScaleOut2X = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 1.0f).setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator bgScaleOut2Y = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 1.0f).setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator bgPosOut2Y = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_Y, 0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);

        animator.play(bgScaleOut2X).after(bgScaleInX);
        animator.play(bgScaleOut2Y).after(bgScaleInX);
        animator.play(bgPosOut2Y).after(bgScaleInX);

        //Layout Container
        ObjectAnimator ImageContainerOutScaleX = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_X, .3f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator ImageContainerOutScaleY = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_Y, .3f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);

        // The container only moves up, by −130·mScale. Its X translation is animated later, to
        // −313·mScale.
        ObjectAnimator imageContainerPosY = ObjectAnimator
                .ofFloat(mLayoutContainer, View.TRANSLATION_Y, -130 * mScale)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        animator.play(ImageContainerOutScaleX).after(bgScaleInX);
        animator.play(ImageContainerOutScaleY).after(bgScaleInX);
        animator.play(imageContainerPosY).after(bgScaleInX);

        imageContainerPosY.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            // Attaches the pieces at fixed design positions. The handles are rotated ±90 degrees
            // at (0, 597) and (486, 599), upperCam sits at X 312 and uglyAssPatch at X 347. The
            // layout container is raised within its parent before upperCam and then camSecurity
            // are added above it. camSecurity keeps the design Y from initAnimationImages.
            @Override
            public void onAnimationEnd(Animator animation) {
                setBgImageResource(R.drawable.cctv_bg);

                mContainer.addView(glare);
                mContainer.addView(camStand);
                addUglyAssPatch(347 * mScale - mCenterDiffX * .5f);

                handleLeft.setRotation(-90);
                handleLeft.setX(0 * mScale - .5f * mCenterDiffX);
                handleLeft.setY(597 * mScale - .5f * mCenterDiffY);

                handleRight.setRotation(90);
                handleRight.setX(486 * mScale - .5f * mCenterDiffX);
                handleRight.setY(599 * mScale - .5f * mCenterDiffY);

                mContainer.addView(handleLeft);
                mContainer.addView(handleRight);
                mLayoutContainer.bringToFront();

                upperCam.setX(312 * mScale - .5f * mCenterDiffX);

                mContainer.addView(upperCam);
                mContainer.addView(camSecurity);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });

        // camSecurity starts at its design position and rises to translation −1000·mScale, the
        // reverse of outdoor on's drop.
        ObjectAnimator camSecurityPos = ObjectAnimator
                .ofFloat(camSecurity, View.TRANSLATION_Y, -1000 * mScale).setDuration(ANIM_DURATION_SECURITY_DOWN);
        animator.play(camSecurityPos).after(imageContainerPosY);

        // The targets are the handles' design start positions, (−201, 229) and (698, 229), with
        // rotation back to 0.
        ObjectAnimator handleLeftPosX = ObjectAnimator
                .ofFloat(handleLeft, View.TRANSLATION_X, -201 * mScale - .5f * mCenterDiffX).setDuration(ANIM_DURATION_ROTATE_HANDLES);
        ObjectAnimator handleLeftPosY = ObjectAnimator
                .ofFloat(handleLeft, View.TRANSLATION_Y, 229 * mScale - .5f * mCenterDiffY).setDuration(ANIM_DURATION_ROTATE_HANDLES);
        ObjectAnimator handleLeftRot = ObjectAnimator
                .ofFloat(handleLeft, View.ROTATION, 0).setDuration(ANIM_DURATION_ROTATE_HANDLES);

        ObjectAnimator handleRightPosX = ObjectAnimator
                .ofFloat(handleRight, View.X, 698 * mScale - .5f * mCenterDiffX).setDuration(ANIM_DURATION_ROTATE_HANDLES);
        ObjectAnimator handleRightPosY = ObjectAnimator
                .ofFloat(handleRight, View.Y, 229 * mScale - .5f * mCenterDiffY).setDuration(ANIM_DURATION_ROTATE_HANDLES);
        ObjectAnimator handleRightRot = ObjectAnimator
                .ofFloat(handleRight, View.ROTATION, 0).setDuration(ANIM_DURATION_ROTATE_HANDLES);

        animator.play(handleLeftPosX).after(camSecurityPos);
        animator.play(handleLeftPosY).after(camSecurityPos);
        animator.play(handleRightPosX).after(camSecurityPos);
        animator.play(handleRightPosY).after(camSecurityPos);
        animator.play(handleLeftRot).after(camSecurityPos);
        animator.play(handleRightRot).after(camSecurityPos);

        // upperCam and uglyAssPatch return to translation X 0, and the layout container moves to
        // −313·mScale, all after the handles finish.
        ObjectAnimator upperCamOutX = ObjectAnimator
                .ofFloat(upperCam, View.TRANSLATION_X, 0).setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator imagesContainerIn = ObjectAnimator
                .ofFloat(mLayoutContainer, View.TRANSLATION_X, -313 * mScale).setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator imagesContainerInX = ObjectAnimator
                .ofFloat(uglyAssPatch, View.TRANSLATION_X, 0).setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        // Anchored on handleLeftPosX, which ends together with the other handle animators.
        animator.play(upperCamOutX).after(handleLeftPosX);
        animator.play(imagesContainerIn).after(handleLeftPosX);
        animator.play(imagesContainerInX).after(handleLeftPosX);

        // The start value is set directly because the one-value ofFloat reads the current
        // translation when the glare starts, 3150 ms in.
        glare.setTranslationX(-2000 * mScale);
        ObjectAnimator glareAnim = ObjectAnimator
                .ofFloat(glare, View.TRANSLATION_X, 2000 * mScale)
                .setDuration(ANIM_DURATION_GLARE);

        animator.play(glareAnim).after(imagesContainerIn);
        glareAnim.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // back to the single background image
                setBgImageResource(R.drawable.camera_security_large_out);
                // The replacement drawable is camera_security_large_out, the one outdoor on starts
                // from. The background is raised before the pieces are removed.
                mBGImage.bringToFront();
                mContainer.removeView(upperCam);
                mContainer.removeView(camStand);
                mContainer.removeView(camSecurity);
                mContainer.removeView(handleLeft);
                mContainer.removeView(handleRight);
                mContainer.removeView(glare);
                mContainer.removeView(uglyAssPatch);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });

        // The background zooms to 3.5x and then 12x with translations of 3.5 and 12 × (260,
        // 240)·mScale. At both steps the point (−260, −240)·mScale from its centre stays fixed
        // there, while the container returns to scale 1 and translation 0.
        ObjectAnimator bgScaleInX2 = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator bgScaleInY2 = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator bgPosInX2 = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_X, 260 * mScale * 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        ObjectAnimator bgPosInY2 = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_Y, 240 * mScale * 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        ObjectAnimator containerScaleInX2 = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_X, 1)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator containerScaleInY2 = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_Y, 1)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        ObjectAnimator containerPosInX2 = ObjectAnimator
                .ofFloat(mLayoutContainer, View.TRANSLATION_X, 0)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator containerPosInY2 = ObjectAnimator
                .ofFloat(mLayoutContainer, View.TRANSLATION_Y, 0)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        animator.play(bgScaleInX2).after(glareAnim);
        animator.play(bgScaleInY2).after(glareAnim);
        animator.play(bgPosInX2).after(glareAnim);
        animator.play(bgPosInY2).after(glareAnim);
        animator.play(containerScaleInX2).after(glareAnim);
        animator.play(containerScaleInY2).after(glareAnim);
        animator.play(containerPosInX2).after(glareAnim);
        animator.play(containerPosInY2).after(glareAnim);

        ObjectAnimator bgScaleInX3 = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 12.0f).setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator bgScaleInY3 = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 12.0f).setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator bgPosInX3 = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_X, 260 * mScale * 12.0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        ObjectAnimator bgPosInY3 = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_Y, 240 * mScale * 12.0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        animator.play(bgScaleInX3).after(bgScaleInX2);
        animator.play(bgScaleInY3).after(bgScaleInX2);
        animator.play(bgPosInX3).after(bgScaleInX2);
        animator.play(bgPosInY3).after(bgScaleInX2);
        // The set-level end sets the background GONE. bringBackPies, registered after this, sets
        // it INVISIBLE once the pies are back.
        animator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                mBGImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        bringBackPies(animator,Animations.OutdoorOut);

        animator.start();
    }

    /**
     * Starts indoor on with the same guard and menu handling as the outdoor methods. Here
     * initAnimationImages is called inside animationIndoorPhaseTwo, so it runs only after an open
     * menu has closed.
     */
    public void animationIndoorOn() {
        if (mScale == 0) {
            Logger.d(TAG, "can't start animation. scale is not calculated.");
            return;
        }

        rightPie.disable();
        leftPie.disable();
        if (rightPie.isMenuOpen()) {
            rightPie.addOnMenuClosedListener(new OnMenuClosedListener() {

                @Override
                public void onMenuPreClosedListener() {}

                @Override
                public void onMenuPostClosedListener() {
                    rightPie.removeOnMenuClosedListener(this);
                    if (mOnPieCloseListener != null) {
                        mOnPieCloseListener.run();
                    }

                    animationIndoorPhaseTwo();
                }
            });
            rightPie.closeMenu();
        } else if (leftPie.isMenuOpen()) {
            leftPie.addOnMenuClosedListener(new OnMenuClosedListener() {

                @Override
                public void onMenuPreClosedListener() {}

                @Override
                public void onMenuPostClosedListener() {
                    leftPie.removeOnMenuClosedListener(this);
                    if (mOnPieCloseListener != null) {
                        mOnPieCloseListener.run();
                    }

                    animationIndoorPhaseTwo();
                }
            });
            leftPie.closeMenu();
        } else {
            animationIndoorPhaseTwo();
        }
    }

    /**
     * Single set for indoor on. Pies move out (0–600 ms) and the camera_noacc_large_no_bottom
     * background zooms 12x→3.5x (600–1200). It then goes to 1x while the container shrinks to 0.3x
     * and moves down (1200–1800). camLower slides in with overshoot (1800–2400) and the glare
     * sweeps (2400–3400). The background goes to 3.5x with the container restored (3400–4000),
     * then to 12x (4000–4600), and the pies return.
     */
    private void animationIndoorPhaseTwo() {
        initAnimationImages();
        AnimatorSet animator = new AnimatorSet();
        ObjectAnimator leftPieOut = ObjectAnimator
                .ofFloat(leftPie, View.TRANSLATION_X, -leftPie.getWidth())
                .setDuration(ANIM_DURATION_PIES_OUT);
        ObjectAnimator rightPieOut = ObjectAnimator
                .ofFloat(rightPie, View.TRANSLATION_X, rightPie.getWidth())
                .setDuration(ANIM_DURATION_PIES_OUT);

        animator.playTogether(leftPieOut, rightPieOut);

        rightPieOut.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                mBGImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });

        // BGImage
        setBgImageResource(R.drawable.camera_noacc_large_no_bottom);
        // Translation is 0 at every zoom step, so this zoom keeps the view centre fixed and does
        // not pan.
        mBGImage.setTranslationX(0 * mScale * 12);
        mBGImage.setTranslationY(0 * mScale * 12);
        mBGImage.setScaleX(12f);
        mBGImage.setScaleY(12f);
        mBGImage.setVisibility(View.VISIBLE);

        ObjectAnimator bgScaleInX = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEIN);
        ObjectAnimator bgScaleInY = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEIN);
        ObjectAnimator bgPosInX = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_X, 0 * mScale * 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEIN);

        ObjectAnimator bgPosInY = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_Y, 0 * mScale * 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEIN);
        animator.play(bgScaleInX).after(rightPieOut);
        animator.play(bgScaleInY).after(rightPieOut);
        animator.play(bgPosInY).after(rightPieOut);
        animator.play(bgPosInX).after(rightPieOut);

        ObjectAnimator bgScaleOut2X = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 1.0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator bgScaleOut2Y = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 1.0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator bgPosOut2Y = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_Y, 0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator bgPosOut2X = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_X, 0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);

        animator.play(bgScaleOut2X).after(bgScaleInX);
        animator.play(bgScaleOut2Y).after(bgScaleInX);
        animator.play(bgPosOut2Y).after(bgScaleInX);
        animator.play(bgPosOut2X).after(bgScaleInX);

        //Layout Container
        ObjectAnimator ImageContainerOutScaleX = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_X, .3f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator ImageContainerOutScaleY = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_Y, .3f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        // A positive 120·mScale moves the container down, whereas the outdoor sequences move it
        // up.
        ObjectAnimator imageContainerPosY = ObjectAnimator
                .ofFloat(mLayoutContainer, View.TRANSLATION_Y, 120 * mScale)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        animator.play(ImageContainerOutScaleX).after(bgScaleInX);
        animator.play(ImageContainerOutScaleY).after(bgScaleInX);
        animator.play(imageContainerPosY).after(bgScaleInX);

        //Setup Images
        upperCam.setTranslationX(312 * mScale - .5f * mCenterDiffX);
        // upperCam is placed at design (312, 733) through translation, before it is attached.
        upperCam.setTranslationY(733 * mScale - .5f * mCenterDiffY);
        // glare is attached first, so upperCam and camLower, added after it, draw above it.
        mContainer.addView(glare);

        // upperCam is attached INVISIBLE; glareAnim's onAnimationStart shows it 2400 ms in,
        // together with the sweep.
        upperCam.setVisibility(View.INVISIBLE);
        mContainer.addView(upperCam);

        // camLower starts far right, at X 1500·mScale, and is attached last, so it draws on top.
        camLower.setX(1500 * mScale);
        mContainer.addView(camLower);

        // The target equals camLower's design X from initAnimationImages (262).
        // OvershootInterpolator passes the target and settles back on it. The slide starts when
        // the container shrink ends, 1800 ms in.
        ObjectAnimator cameLowerPos = ObjectAnimator
                .ofFloat(camLower, View.TRANSLATION_X, 262 * mScale - .5f * mCenterDiffX).setDuration(ANIM_DURATION_CAM_LOWER_IN);
        cameLowerPos.setInterpolator(new OvershootInterpolator());
        animator.play(cameLowerPos).after(ImageContainerOutScaleX);

        // Glare
        glare.setTranslationX(-2000 * mScale);
        ObjectAnimator glareAnim = ObjectAnimator
                .ofFloat(glare, View.TRANSLATION_X, 2000 * mScale)
                .setDuration(ANIM_DURATION_GLARE);
        glareAnim.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                upperCam.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the glare's end, camera_noacc_large replaces the no_bottom drawable and the
                // temporary pieces are removed in the same callback, so only the background is
                // left for the final zoom.
                mContainer.removeView(glare);
                mContainer.removeView(upperCam);
                setBgImageResource(R.drawable.camera_noacc_large);
                mContainer.removeView(camLower);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        animator.play(glareAnim).after(cameLowerPos);

        ObjectAnimator bgScaleInX2 = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator bgScaleInY2 = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        ObjectAnimator containerScaleInX2 = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_X, 1)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator containerScaleInY2 = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_Y, 1)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        // View.Y sets top plus translation to 0, so this ends at translation 0 only when the
        // container's layout top is 0.
        ObjectAnimator containerPosInY2 = ObjectAnimator
                .ofFloat(mLayoutContainer, View.Y, 0)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        // These start when the glare ends, and bgScaleInX2 is the anchor for the final 12x zoom.
        animator.play(bgScaleInX2).after(glareAnim);
        animator.play(bgScaleInY2).after(glareAnim);
        animator.play(containerScaleInX2).after(glareAnim);
        animator.play(containerScaleInY2).after(glareAnim);
        animator.play(containerPosInY2).after(glareAnim);

        // Scale the background back up
        ObjectAnimator bgScaleInX3 = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 12.0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator bgScaleInY3 = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 12.0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        animator.play(bgScaleInX3).after(bgScaleInX2);
        animator.play(bgScaleInY3).after(bgScaleInX2);
        // Called before start so that its set-level end listener is already registered.
        bringBackPies(animator,Animations.IndoorIn);
        animator.start();
    }

    /**
     * Starts indoor off with the same gating as indoor on. Its phase two calls initAnimationImages
     * only after an open menu has closed.
     */
    public void animationIndoorOff() {
        if (mScale == 0) {
            Logger.d(TAG, "can't start animation. scale is not calculated.");
            return;
        }

        rightPie.disable();
        leftPie.disable();
        if (rightPie.isMenuOpen()) {
            rightPie.addOnMenuClosedListener(new OnMenuClosedListener() {

                @Override
                public void onMenuPreClosedListener() {}

                @Override
                public void onMenuPostClosedListener() {
                    rightPie.removeOnMenuClosedListener(this);
                    if (mOnPieCloseListener != null) {
                        mOnPieCloseListener.run();
                    }

                    animationIndoorPhaseTwoOff();
                }
            });
            rightPie.closeMenu();
        } else if (leftPie.isMenuOpen()) {
            leftPie.addOnMenuClosedListener(new OnMenuClosedListener() {

                @Override
                public void onMenuPreClosedListener() {}

                @Override
                public void onMenuPostClosedListener() {
                    leftPie.removeOnMenuClosedListener(this);
                    if (mOnPieCloseListener != null) {
                        mOnPieCloseListener.run();
                    }

                    animationIndoorPhaseTwoOff();
                }
            });
            leftPie.closeMenu();
        } else {
            animationIndoorPhaseTwoOff();
        }
    }

    /**
     * Single set for indoor off, timed like indoor on up to 1800 ms but starting from
     * camera_noacc_large. When the container shrink ends, the no_bottom drawable and the pieces
     * are swapped in. camLower leaves left with anticipation (1800–2400 ms) and the glare sweeps
     * and removes the pieces (2400–3400). The background and container are restored, the
     * background returns to 12x, and the pies return with IndoorOut.
     */
    private void animationIndoorPhaseTwoOff() {
        initAnimationImages();
        AnimatorSet animator = new AnimatorSet();
        ObjectAnimator leftPieOut = ObjectAnimator
                .ofFloat(leftPie, View.TRANSLATION_X, -leftPie.getWidth())
                .setDuration(ANIM_DURATION_PIES_OUT);
        ObjectAnimator rightPieOut = ObjectAnimator
                .ofFloat(rightPie, View.TRANSLATION_X, rightPie.getWidth())
                .setDuration(ANIM_DURATION_PIES_OUT);

        animator.playTogether(leftPieOut, rightPieOut);

        rightPieOut.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                mBGImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });

        // BGImage
        setBgImageResource(R.drawable.camera_noacc_large);
        // Starts from camera_noacc_large, the drawable indoor on ends with. Translation stays 0 at
        // every zoom step.
        mBGImage.setTranslationX(0 * mScale * 12);
        mBGImage.setTranslationY(0 * mScale * 12);
        mBGImage.setScaleX(12f);
        mBGImage.setScaleY(12f);
        mBGImage.setVisibility(View.VISIBLE);

        ObjectAnimator bgScaleInX = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEIN);
        ObjectAnimator bgScaleInY = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEIN);
        ObjectAnimator bgPosInX = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_X, 0 * mScale * 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEIN);

        ObjectAnimator bgPosInY = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_Y, 0 * mScale * 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEIN);
        animator.play(bgScaleInX).after(rightPieOut);
        animator.play(bgScaleInY).after(rightPieOut);
        animator.play(bgPosInY).after(rightPieOut);
        animator.play(bgPosInX).after(rightPieOut);

        ObjectAnimator bgScaleOut2X = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 1.0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator bgScaleOut2Y = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 1.0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator bgPosOut2Y = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_Y, 0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator bgPosOut2X = ObjectAnimator
                .ofFloat(mBGImage, View.TRANSLATION_X, 0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);

        animator.play(bgScaleOut2X).after(bgScaleInX);
        animator.play(bgScaleOut2Y).after(bgScaleInX);
        animator.play(bgPosOut2Y).after(bgScaleInX);
        animator.play(bgPosOut2X).after(bgScaleInX);

        //Layout Container
        ObjectAnimator ImageContainerOutScaleX = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_X, .3f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        ObjectAnimator ImageContainerOutScaleY = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_Y, .3f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        // The container moves down 120·mScale, as in indoor on.
        ObjectAnimator imageContainerPosY = ObjectAnimator
                .ofFloat(mLayoutContainer, View.TRANSLATION_Y, 120 * mScale)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT);
        animator.play(ImageContainerOutScaleX).after(bgScaleInX);
        animator.play(ImageContainerOutScaleY).after(bgScaleInX);
        animator.play(imageContainerPosY).after(bgScaleInX);

        // Swap in the individual images before camLower slides out
        ImageContainerOutScaleX.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs at 1800 ms. upperCam goes to design (312, 731), and camLower stays at its
                // initAnimationImages position; add order puts both above glare.
                setBgImageResource(R.drawable.camera_noacc_large_no_bottom);

                upperCam.setTranslationX(312 * mScale - .5f * mCenterDiffX);
                upperCam.setTranslationY(731 * mScale - .5f * mCenterDiffY);
                mContainer.addView(glare);
                mContainer.addView(upperCam);
                mContainer.addView(camLower);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });

        // AnticipateInterpolator first pulls camLower slightly right, then moves it to translation
        // −1200·mScale. Its right edge then sits at (−1200 + 707)·mScale, left of the container.
        ObjectAnimator cameLowerPos = ObjectAnimator
                .ofFloat(camLower, View.TRANSLATION_X, -1200 * mScale)
                .setDuration(ANIM_DURATION_CAM_LOWER_IN);
        cameLowerPos.setInterpolator(new AnticipateInterpolator());
        // Scheduled after ImageContainerOutScaleX, the same animator whose end listener attaches
        // camLower.
        animator.play(cameLowerPos).after(ImageContainerOutScaleX);

        // Glare anim
        glare.setTranslationX(-2000 * mScale);
        ObjectAnimator glareAnim = ObjectAnimator
                .ofFloat(glare, View.TRANSLATION_X, 2000 * mScale)
                .setDuration(ANIM_DURATION_GLARE);
        glareAnim.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the pieces attached at 1800 ms; the background keeps the no_bottom
                // drawable for the final zoom.
                mContainer.removeView(glare);
                mContainer.removeView(upperCam);
                mContainer.removeView(camLower);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        animator.play(glareAnim).after(cameLowerPos);

        ObjectAnimator bgScaleInX2 = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator bgScaleInY2 = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 3.5f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        ObjectAnimator containerScaleInX2 = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_X, 1)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator containerScaleInY2 = ObjectAnimator
                .ofFloat(mLayoutContainer, View.SCALE_Y, 1)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator containerPosInY2 = ObjectAnimator
                .ofFloat(mLayoutContainer, View.Y, 0)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        animator.play(bgScaleInX2).after(glareAnim);
        animator.play(bgScaleInY2).after(glareAnim);
        animator.play(containerScaleInX2).after(glareAnim);
        animator.play(containerScaleInY2).after(glareAnim);
        animator.play(containerPosInY2).after(glareAnim);

        // Scale the background back up
        ObjectAnimator bgScaleInX3 = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_X, 12.0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);
        ObjectAnimator bgScaleInY3 = ObjectAnimator
                .ofFloat(mBGImage, View.SCALE_Y, 12.0f)
                .setDuration(ANIM_DURATION_CAM_SCALEOUT2);

        animator.play(bgScaleInX3).after(bgScaleInX2);
        animator.play(bgScaleInY3).after(bgScaleInX2);
        bringBackPies(animator,Animations.IndoorOut);
        animator.start();
    }

    /**
     * Listeners are called from bringBackPies at the end of every sequence. Removal drops only the
     * first matching entry.
     */
    public void addAnimationEndedListeners(OnAnimationEndedLstener listener) {
        mListeners.add(listener);
    }

    public void removeAnimationEndedListeners(OnAnimationEndedLstener listener) {
        mListeners.remove(listener);
    }
}
