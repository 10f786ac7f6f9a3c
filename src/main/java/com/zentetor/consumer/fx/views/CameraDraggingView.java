/*
 * Inflates the model_dragging_view layout into itself; CameraDraggableViewItem uses it as the
 * dragged view of its DraggableItem.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zentetor.consumer.fx.R;

public class CameraDraggingView extends RelativeLayout {

	public CameraDraggingView(Context context) {
		super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.model_dragging_view, this, true);
	}
}
