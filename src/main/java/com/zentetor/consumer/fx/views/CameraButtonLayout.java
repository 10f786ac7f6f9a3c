/*
 * Shows a camera's state as a labelled button inflated from a layout. Its text, enabled state,
 * icon and icon-side padding are switched for each CameraState.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.CameraState;

public class CameraButtonLayout extends RelativeLayout {

	private TextView mButtonText;

	/**
	 * Resolved during instance initialisation, after the superclass constructor has given the view
	 * its context and resources.
	 */
	private final int DRAWABLE_PADDING = getResources().getDimensionPixelSize(R.dimen.camera_state_drawable_padding);

	public CameraButtonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
    }

	public CameraButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CameraButtonLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
        inflate(context, R.layout.camera_state_drawable, this);
        mButtonText = (TextView) findViewById(R.id.camera_button_text);
    }
	
	public void setCameraState(CameraState state) {
		// A null state throws NullPointerException from the switch; a state not listed only
		// triggers the redraw and leaves the button as it was.
		switch (state) {
		case ONLINE:
			mButtonText.setText(getContext().getString(R.string.camera_button_online));
			mButtonText.setEnabled(true);
			mButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_on_line_selector, 0, 0, 0);
			// setPadding replaces all four paddings, so DRAWABLE_PADDING sits only on the side
			// opposite the icon.
			mButtonText.setPadding(0,0, DRAWABLE_PADDING, 0);
			break;
		case PRIVATE:
			mButtonText.setText(getContext().getString(R.string.camera_button_private));
			mButtonText.setEnabled(true);
			// In the private state the icon moves to the right and the padding moves to the left.
			mButtonText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_privacy_selector, 0);
			mButtonText.setPadding(DRAWABLE_PADDING,0, 0, 0);
			break;
		case OFFLINE:
			mButtonText.setText(getContext().getString(R.string.camera_button_offline));
			mButtonText.setEnabled(false);
			mButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_on_line_disable, 0, 0, 0);
			mButtonText.setPadding(0,0, DRAWABLE_PADDING, 0);
			break;
		}
		mButtonText.invalidate();
	}

}
