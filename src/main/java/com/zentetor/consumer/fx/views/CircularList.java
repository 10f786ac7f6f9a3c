package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The round list of the direct-mode screen that holds the camera box.
 */
public class CircularList extends FrameLayout {

    public CircularList(Context context) {
        super(context);
    }

    /**
     * Gives the view the place an item of the list has: centred, as wide as the list.
     */
    public void setLayoutParams(View view) {
        // Sets the given child's params, not this list's; FrameLayout params are the kind this
        // parent reads.
        view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
