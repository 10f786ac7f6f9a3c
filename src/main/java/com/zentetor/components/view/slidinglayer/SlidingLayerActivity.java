/*
 * Sets up a screen with one sliding layer pinned to the left, giving it a shadow and an offset
 * taken from resources, and swaps a control button's image while the layer is pressed.
 */
package com.zentetor.components.view.slidinglayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SlidingLayerActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_main);
        final ImageView controlButton = (ImageView) findViewById(R.id.controlButton);
        
        SlidingLayer slidingLeftLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);
        // The cast assumes the layer's parent is a RelativeLayout; the params are changed and set
        // back so the left-alignment rule takes effect.
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) slidingLeftLayer.getLayoutParams();
        rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        slidingLeftLayer.setLayoutParams(rParams);

        //set the shadow width
        slidingLeftLayer.setShadowWidthRes(R.dimen.shadow_width);
        //set the shadow drawable
        slidingLeftLayer.setShadowDrawable(R.drawable.sidebar_shadow);

        //set the layer offset for left
        slidingLeftLayer.setOffsetWidth(getResources().getDimensionPixelOffset(R.dimen.offset_width));
        // Only the pressed and released callbacks are overridden, and they switch between the two
        // button images.
        slidingLeftLayer.setOnInteractListener(new SlidingLayer.SimpleInteractListener() {
            @Override
            public void onPressed() {
                controlButton.setImageResource(R.drawable.live_v_btn_grid_9_pressed);
            }

            @Override
            public void onReleased() {
                controlButton.setImageResource(R.drawable.live_v_btn_grid_9);
            }
        });
    }

}
