/*
 * Base activity that wraps its base context with CalligraphyContextWrapper, so subclasses get
 * Calligraphy's custom fonts when views inflate.
 */
package com.zentetor.consumer.fx.activities;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 为了使用 typekit calligraphy, 这个类应该继承使用的aocitivity
 */
public class CalligraphyActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
