package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The progress shown on a camera while it goes into or out of privacy mode.
 */
public class PrivacyProgressBarView extends ProgressBar {

    public enum PrivacyProgressBarSwitchMode {
        SWITCH_MODE_PRIVATE, SWITCH_MODE_ONLINE
    }

    public PrivacyProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrivacyProgressBarVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden bar takes no room in the layout.
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Into privacy the bar fills; out of it the bar runs back.
     */
    public void setSwitchingMode(PrivacyProgressBarSwitchMode switchingMode) {
        // Mirroring around the vertical axis makes the same progress run from the other side.
        // Every mode but online is drawn unmirrored.
        setRotationY(switchingMode == PrivacyProgressBarSwitchMode.SWITCH_MODE_ONLINE ? 180 : 0);
    }
}
