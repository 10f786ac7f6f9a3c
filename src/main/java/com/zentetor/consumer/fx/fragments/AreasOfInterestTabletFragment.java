/*
 * Builds the tablet variant of the hot-zone editor on AreasOfInterestBaseFragment. It has its own
 * layout, and its three bar buttons are wired straight to the base class's save, clear and cancel
 * handlers.
 */
package com.zentetor.consumer.fx.fragments;

import android.view.View;

import com.zentetor.consumer.fx.R;

/**
 * The tablet's hot-zone screen: the grid over the live picture with save, clear and cancel in a
 * bar below.
 */
public class AreasOfInterestTabletFragment extends AreasOfInterestBaseFragment {

    public AreasOfInterestTabletFragment() {
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.aoi_fragment_tablet;
    }

    @Override
    protected void initUi() {
        super.initUi();
        // The lookups read mRootView, so the layout must be inflated before initUi runs.
        mRootView.findViewById(R.id.aoi_tablet_menu_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No qualifier is needed here: View.OnClickListener declares only onClick, so this
                // name resolves to the fragment's handler.
                onSaveClicked();
            }
        });
        mRootView.findViewById(R.id.aoi_tablet_menu_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearClicked();
            }
        });
        mRootView.findViewById(R.id.aoi_tablet_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
    }

    @Override
    protected void enableControls(boolean enable) {
        // Only save and clear follow the enabled state; the cancel button is left as it is.
        mRootView.findViewById(R.id.aoi_tablet_menu_save).setEnabled(enable);
        mRootView.findViewById(R.id.aoi_tablet_menu_clear).setEnabled(enable);
    }
}
