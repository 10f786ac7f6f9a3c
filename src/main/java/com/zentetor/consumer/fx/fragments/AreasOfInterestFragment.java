/*
 * Builds the phone variant of the hot-zone editor on AreasOfInterestBaseFragment. It supplies the
 * layout and routes the floating menu's save, clear and cancel to the base class handlers. It also
 * enables or disables the menu and its save and clear buttons together, and adds a help item that
 * opens the tutorial.
 */
package com.zentetor.consumer.fx.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.views.AOIFloatingMenu;

/**
 * The phone's hot-zone screen: the grid over the live picture, with a floating menu to save,
 * clear or leave, and help in the action bar.
 */
public class AreasOfInterestFragment extends AreasOfInterestBaseFragment {

    private AOIFloatingMenu mFloatingMenu;

    public AreasOfInterestFragment() {
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.aoi_fragment;
    }

    @Override
    protected void initUi() {
        super.initUi();
        // Without this call, the fragment's onCreateOptionsMenu is never invoked and the help item
        // does not appear.
        setHasOptionsMenu(true);
        // The lookup reads mRootView, so the layout must already be inflated when initUi runs.
        mFloatingMenu = (AOIFloatingMenu) mRootView.findViewById(R.id.aoi_floating_menu);
        mFloatingMenu.addListener(new AOIFloatingMenu.IAoiFloaingMenuListener() {
            @Override
            public void onSaveClicked() {
                // Qualified with the outer class because the anonymous listener declares methods
                // of the same names; an unqualified call would recurse into the listener itself.
                AreasOfInterestFragment.this.onSaveClicked();
            }

            @Override
            public void onClearClicked() {
                AreasOfInterestFragment.this.onClearClicked();
            }

            @Override
            public void onCancelClicked() {
                AreasOfInterestFragment.this.onCancelClicked();
            }
        });
    }

    @Override
    protected void enableControls(boolean enable) {
        mFloatingMenu.setEnabled(enable);
        // Besides the menu itself, the save and clear buttons are switched one by one; cancel is
        // not touched here.
        mRootView.findViewById(R.id.aoi_menu_btn_save).setEnabled(enable);
        mRootView.findViewById(R.id.aoi_menu_btn_clear).setEnabled(enable);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the action_settings id for the help item, and onOptionsItemSelected matches on
        // that id.
        menu.add(Menu.NONE, R.id.action_settings, Menu.NONE, R.string.menu_help);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            showTutorial();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
