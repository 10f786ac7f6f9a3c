package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The tablet's side list of cameras, whose rows can be dragged onto the tiles.
 */
public class DraggableItemsListView extends ListView {

    /**
     * This constructor is the one layout inflation calls.
     */
    public DraggableItemsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
