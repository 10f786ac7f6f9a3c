/*
 * Wraps a ListView in a FrameLayout and puts the header of the first visible row's group on top of
 * it. The inner list's scroll listener drives updateHeader. It asks the adapter for a new header
 * view only when the group id of the first visible row changes. It then passes each scroll event
 * on to the listener set through setOnScrollListener.
 */
package com.zentetor.consumer.fx.views.zipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list whose first visible row's group header floats at the top.
 */
public class FloatingHeaderListView extends FrameLayout {

    private final ListView mListView;
    private FloatingHeaderListAdapter mAdapter;
    private View mHeader;
    /**
     * -1 means no header is shown yet; a group whose id is also -1 matches it, so no header is
     * built for that group.
     */
    private long mHeaderId = -1;
    private AbsListView.OnScrollListener mOnScrollListener;

    public FloatingHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateHeader(firstVisibleItem, totalItemCount);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * The bound makes the adapter both a list adapter and a header source; resetting the id makes
     * the next scroll build a header for the new adapter.
     */
    public <A extends BaseAdapter & FloatingHeaderListAdapter> void setAdapter(A adapter) {
        mAdapter = adapter;
        mHeaderId = -1;
        mListView.setAdapter(adapter);
    }

    /**
     * The inner list's own listener must stay in place to keep the header updated, so an outside
     * listener is kept here and called from it.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    private void updateHeader(int firstVisibleItem, int totalItemCount) {
        if (mAdapter == null || totalItemCount == 0) {
            return;
        }
        long headerId = mAdapter.getHeaderId(firstVisibleItem);
        if (headerId == mHeaderId) {
            return;
        }
        mHeaderId = headerId;
        // The old header is passed as convertView so the adapter can refill it; if the adapter
        // returns that same view, it is already attached and nothing is swapped.
        View header = mAdapter.getHeaderView(firstVisibleItem, mHeader, this);
        if (header != mHeader) {
            if (mHeader != null) {
                removeView(mHeader);
            }
            mHeader = header;
            // It is added after the list, so it is drawn above the list's rows.
            addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
