package com.zentetor.consumer.fx.views.zipper;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose rows belong to groups, each group with a header that floats over the list.
 */
public interface FloatingHeaderListAdapter {

    /**
     * convertView is the header shown so far, or null, and may be reused.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Rows with the same id share one header.
     */
    long getHeaderId(int position);
}
