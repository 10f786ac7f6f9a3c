/*
 * An ImageButton that adds one custom drawable state, R.attr.isPrivate. The flag is read from the
 * view's XML attributes when it is built and can later be changed with setIsPrivate.
 * onCreateDrawableState appends the state only while the flag is set, so a state-list drawable can
 * show a different image for private cameras.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zentetor.consumer.fx.R;

/**
 * This ImageButton extension supports only one additional drawable state: "private".
 */
public class CameraStateImageButton extends ImageButton {

    private static final int[] STATE_PRIVACY = {R.attr.isPrivate};

    private boolean mIsPrivate = false;

    public CameraStateImageButton(Context context) {
        super(context);

        init(context, null);
    }

    public CameraStateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public CameraStateImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * The one-argument constructor passes null attrs, which leaves the flag at its default of
     * false.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CameraStateImageButton, 0, 0);
        if (a != null) {
            mIsPrivate = a.getBoolean(0, false);
            a.recycle();

            refreshDrawableState();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (mIsPrivate) {
            // The extra slot leaves room for the merged privacy state in the returned array.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_PRIVACY);

            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    public void setIsPrivate(boolean enabled) {
        // Refreshes drawable state only when the value actually changes.
        if (mIsPrivate != enabled) {
            mIsPrivate = enabled;

            refreshDrawableState();
        }
    }
}
