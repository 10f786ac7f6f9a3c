/*
 * Draws a section header over the list's top rows, taken from the SectionedBaseAdapter set on it,
 * and turns raw click positions into section and position pairs. Other adapters still list
 * normally but get no pinned header and no clicks through the inner listener.
 */
package com.zentetor.consumer.fx.views.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of sections whose current section header stays pinned at the top while its items
 * scroll under it. Clicks are reported by section and position.
 */
public class PinnedHeaderListView extends ListView {

    private SectionedBaseAdapter mAdapter;
    private View mPinnedHeader;
    /**
     * -1 means no header built yet; setAdapter resets it along with the header.
     */
    private int mPinnedSection = -1;

    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            PinnedHeaderListView list = (PinnedHeaderListView) adapterView;
            // Header views added to the list come before the adapter's rows, so they are
            // subtracted; clicks on them, or on footers past the adapter's count, are dropped.
            int flatPosition = rawPosition - list.getHeaderViewsCount();
            if (list.mAdapter == null || flatPosition < 0 || flatPosition >= list.mAdapter.getCount()) {
                return;
            }
            int section = list.mAdapter.getSectionForPosition(flatPosition);
            int position = list.mAdapter.getPositionInSectionForPosition(flatPosition);
            // A negative position in section marks the section's own header row.
            if (position < 0) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, position, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        mPinnedHeader = null;
        mPinnedSection = -1;
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the pinned header sits on top of them.
        super.dispatchDraw(canvas);
        int flatPosition = getFirstVisiblePosition() - getHeaderViewsCount();
        if (mAdapter == null || flatPosition < 0 || flatPosition >= mAdapter.getCount() || getChildCount() == 0) {
            return;
        }
        int section = mAdapter.getSectionForPosition(flatPosition);
        // The header view is built and laid out only when the top row's section changes, not on
        // every frame.
        if (section != mPinnedSection || mPinnedHeader == null) {
            mPinnedHeader = mAdapter.getSectionHeaderView(section, section == mPinnedSection ? mPinnedHeader : null, this);
            mPinnedSection = section;
            // Exactly the list's width, and as tall as the header wants.
            mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinnedHeader.layout(0, 0, getWidth(), mPinnedHeader.getMeasuredHeight());
        }
        // The next section's header pushes the pinned one up as it arrives.
        int offset = 0;
        int nextFlat = flatPosition + 1;
        if (nextFlat < mAdapter.getCount() && mAdapter.isSectionHeader(nextFlat) && getChildCount() > 1) {
            int nextTop = getChildAt(1).getTop();
            // With a 40 px header and the next header row's top at 25 px, the offset is -15 and
            // the pinned header is drawn 15 px higher; once that row is 40 px or more down, the
            // offset stays 0.
            offset = Math.min(0, nextTop - mPinnedHeader.getHeight());
        }
        canvas.save();
        canvas.translate(0, offset);
        mPinnedHeader.draw(canvas);
        canvas.restore();
    }
}
