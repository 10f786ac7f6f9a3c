package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the horizontal list library's list view (see AbsHListView).
 */
public class HListView extends AbsHListView {

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With true the list starts scrolled to its last item.
     */
    public void setStackFromRight(boolean stackFromRight) {
        // False is ignored here, unlike in the library.
        if (stackFromRight) {
            scrollToEnd();
        }
    }
}
