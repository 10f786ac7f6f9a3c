/*
 * Reuses the recordings pager to show photos. Each item becomes a share-enabled photo page built
 * from the item's url, and the right-hand portrait panel is hidden.
 */
package com.zentetor.consumer.fx.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.fragments.PhotoFragment;

public class DisplayPhotosActivity extends DisplayManualsActivity {

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

		// Runs after onCreate has set the layout; a null lookup result is skipped.
		View photoRightView = findViewById(R.id.playback_portrait_views_right);
		if (photoRightView != null) {
			photoRightView.setVisibility(View.GONE);
		}
	}

    @Override
	protected Fragment createFragment(ItemModel item) {

		Fragment fragment = new PhotoFragment();
		final Bundle bundle = new Bundle();
		bundle.putString("photoUrl", item.getUrl());
		bundle.putBoolean("shareEnabled", true);
		fragment.setArguments(bundle);

		return fragment;
	}
}
