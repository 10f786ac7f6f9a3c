/*
 * Gives the licences dialog library the name and text of the PinnedHeaderListView licence. The
 * summary and the full text are the same constant, and the version and URL are empty strings.
 */
package com.zentetor.consumer.fx.licenses;

import android.content.Context;

import de.psdev.licensesdialog.licenses.License;

/**
 * The licence of the pinned-header list view code in views.pinnedheaderlistview, shown with the
 * open source notices.
 */
public class PinnedHeaderListViewLicence extends License {

    private static final String TEXT = "Permission is hereby granted to use, copy, modify and distribute this "
            + "software, provided that the copyright notice is kept with it.";

    @Override
    public String getName() {
        // The name the licences dialog shows for this notice.
        return "PinnedHeaderListView";
    }

    @Override
    public String readSummaryTextFromResources(Context context) {
        // Both text methods return TEXT, so the summary and the full notice read the same.
        return TEXT;
    }

    @Override
    public String readFullTextFromResources(Context context) {
        return TEXT;
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }
}
