/*
 * An ArrayAdapter of cameras in which each row is a CameraDraggableViewItem built for the camera
 * at that position.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zentetor.consumer.fx.entities.Camera;

/**
 * Rows of the side list: one draggable item per camera.
 */
public class DraggableListAdapter extends ArrayAdapter<Camera> {

    public DraggableListAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a new row view on each call, without using convertView.
        return new CameraDraggableViewItem(getContext(), getItem(position));
    }
}
