/*
 * Turns sections into the flat row list that BaseAdapter serves: each section takes one header row
 * and then its items, so a section of n items spans n + 1 rows. Subclasses supply the section and
 * item data through the abstract methods. The final overrides map each flat position to a section
 * and a place in it, where -1 means the header. Both lookups walk the sections from the first on
 * every call, so each row costs time in the number of sections.
 */
package com.zentetor.consumer.fx.views.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of rows grouped in sections: the list sees each section as its header row followed
 * by the section's items.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    /**
     * The view types 0 and 1 must stay below the 2 that getViewTypeCount returns, or the list's
     * view recycling rejects them.
     */
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // The + 1 is the section's header row: sections of 2 and 3 items give 3 + 4 = 7 rows.
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int flatPosition) {
        int section = getSectionForPosition(flatPosition);
        int position = getPositionInSectionForPosition(flatPosition);
        return position < 0 ? null : getItem(section, position);
    }

    @Override
    public final long getItemId(int flatPosition) {
        int section = getSectionForPosition(flatPosition);
        int position = getPositionInSectionForPosition(flatPosition);
        return position < 0 ? -1 : getItemId(section, position);
    }

    @Override
    public final View getView(int flatPosition, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(flatPosition);
        int position = getPositionInSectionForPosition(flatPosition);
        // Headers and items report different view types, so each builder is only handed a
        // convertView of its own kind to reuse.
        return position < 0 ? getSectionHeaderView(section, convertView, parent) : getItemView(section, position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int flatPosition) {
        return isSectionHeader(flatPosition) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    public boolean isSectionHeader(int flatPosition) {
        return getPositionInSectionForPosition(flatPosition) < 0;
    }

    public int getSectionForPosition(int flatPosition) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int end = start + getCountForSection(section) + 1;
            if (flatPosition < end) {
                return section;
            }
            start = end;
        }
        // A position past the last row maps to the last section; with no sections this gives -1.
        return getSectionCount() - 1;
    }

    /**
     * The item's place in its section, -1 for the section's header row.
     */
    public int getPositionInSectionForPosition(int flatPosition) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int end = start + getCountForSection(section) + 1;
            if (flatPosition < end) {
                // With sections of 2 and 3 items, position 0 gives -1 (the first header), 2 gives
                // 1, 3 gives -1 (the second header, start 3) and 5 gives 1.
                return flatPosition - start - 1;
            }
            start = end;
        }
        // Positions past the last row come out as -1, so isSectionHeader counts them as headers
        // and getItem returns null for them.
        return -1;
    }
}
