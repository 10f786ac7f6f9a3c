/*
 * Swaps the shown image by zone type. The allow and delete images come from XML attributes, and
 * the no-zone image is whatever src the view was given.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zentetor.consumer.fx.R;

/**
 * An image that shows whether the dragged item is over a zone that takes it, a zone that deletes
 * it, or no zone.
 */
public class DropZoneAffectedImageView extends ImageView {

    public enum ZoneType {
        NoZone, AllowZone, DeleteZone
    }

    /**
     * The image set by src in the layout, captured after construction.
     */
    private Drawable mNoZoneDrawable;
    private final Drawable mAllowZoneDrawable;
    private final Drawable mDeleteZoneDrawable;

    public DropZoneAffectedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropZoneAffected);
        mAllowZoneDrawable = a.getDrawable(R.styleable.DropZoneAffected_allow_zone);
        mDeleteZoneDrawable = a.getDrawable(R.styleable.DropZoneAffected_delete_zone);
        a.recycle();
        // Read after super has applied the layout's src, so the normal image is what the XML
        // declared.
        mNoZoneDrawable = getDrawable();
    }

    /**
     * An allow or delete image left out of the XML falls back to the normal image, so an
     * undeclared zone shows no change.
     */
    public void setOnZoneTypeChanged(ZoneType zoneType) {
        switch (zoneType) {
            case AllowZone:
                setImageDrawable(mAllowZoneDrawable != null ? mAllowZoneDrawable : mNoZoneDrawable);
                break;
            case DeleteZone:
                setImageDrawable(mDeleteZoneDrawable != null ? mDeleteZoneDrawable : mNoZoneDrawable);
                break;
            default:
                setImageDrawable(mNoZoneDrawable);
                break;
        }
    }
}
