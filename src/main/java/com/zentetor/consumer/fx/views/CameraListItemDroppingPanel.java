/*
 * A dropping panel that closes itself 4 seconds after opening. A close requested while the panel
 * is still animating open is deferred until the opening animation ends.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.util.AttributeSet;

public class CameraListItemDroppingPanel extends DroppingPanel {

	private static String LOG_TAG = CameraListItemDroppingPanel.class.getSimpleName(); 
	private static final int SLIDING_PANEL_DISPLAY_TIME_MILLIS = 4000;
	/**
	 * Set by close while the panel is opening; the opening-animation listener then closes it.
	 */
	protected boolean mCloseRequested = false;
	
	public CameraListItemDroppingPanel(Context context) {
		super(context);
	}

	public CameraListItemDroppingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraListItemDroppingPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void init() {
		super.init();
		setDroppingPanelAnimationListener(new IDroppingPanelAnimationListener() {
			@Override
			public void onOpeningAnimationDone() {
				if (mCloseRequested) {
					close();
				}
			}
			@Override
			public void onClosingAnimationDone() {
			}
		});
	}

	@Override
	public void open() {
		if (!isOpened()) {
			mCloseRequested = false;
			super.open();
			// Calls to open while the panel is already open are ignored, so only one timer is
			// posted per opening.
			postDelayed(mCloseRunnable, SLIDING_PANEL_DISPLAY_TIME_MILLIS );
		}
	}
	
	@Override
	public void toggleOpenClose() {
		// Toggles are dropped while an animation runs.
		if (!mIsAnimating) {
			super.toggleOpenClose();
		}
	}
	
	@Override
	public void close() {
		if (isFullyOpen()) {
			mCloseRequested = false;
			super.close();
			// Removing the timer keeps a stale auto-close from hitting a later opening.
			removeCallbacks(mCloseRunnable);
		} else if (isOpenOrAnimating()) {
			mCloseRequested = true;
		}
	}

	protected Runnable mCloseRunnable = new Runnable() {
		@Override
		public void run() {
			if (isOpened()){
				close();
			}
		}
	};
}
