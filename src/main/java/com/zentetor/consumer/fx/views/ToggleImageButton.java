/*
 * Checked state starts from the checked attribute in the layout, flips on each click, and is added
 * to the drawable state on every refresh.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

import com.zentetor.consumer.fx.R;

/**
 * An image button with an on/off state (drawn through state_checked). The listener hears only real
 * changes, and not again for a change made from inside its own call.
 */
public class ToggleImageButton extends ImageButton implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;
    /**
     * Set only for the length of a listener call; the finally below clears it even if the listener
     * throws.
     */
    private boolean mNotifying;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleImageButton button, boolean isChecked);
    }

    public ToggleImageButton(Context context) {
        this(context, null);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToogleImageButton, defStyle, 0);
        // Unchecked unless the attribute or the style sets it.
        mChecked = a.getBoolean(R.styleable.ToogleImageButton_checked, false);
        a.recycle();
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means an OnClickListener already sees the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value does nothing: no redraw and no listener call.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        // Makes onCreateDrawableState run again with the new flag.
        refreshDrawableState();
        if (mOnCheckedChangeListener != null && !mNotifying) {
            mNotifying = true;
            try {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            } finally {
                mNotifying = false;
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for, the room state_checked takes when merged.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
