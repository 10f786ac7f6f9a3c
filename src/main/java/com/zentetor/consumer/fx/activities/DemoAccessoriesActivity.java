package com.zentetor.consumer.fx.activities;

import android.os.Bundle;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.fragments.DemoAccessoriesFragment;

/**
 * The cameras and accessories on offer (DemoAccessoriesFragment), opened from the camera list's
 * menu; "watch again" ends it with RESULT_OK.
 */
public class DemoAccessoriesActivity extends BaseConnectivityActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_accessories);
        getActionBar().setTitle(R.string.check_out_our_accessories);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragment by itself. Replacing it again
        // would discard the restored one and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new DemoAccessoriesFragment()).commit();
        }
    }
}
