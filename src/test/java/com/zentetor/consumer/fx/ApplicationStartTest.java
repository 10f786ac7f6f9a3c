/*
 * Checks under Robolectric that bringing up the application starts LogService. The application
 * object exists before the test body runs, and the first service intent it started must name that
 * class.
 */
package com.zentetor.consumer.fx;

import android.content.Intent;

import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.application.LogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void startingTheApplicationStartsTheLogService() {
        FlirFxApplication application = (FlirFxApplication) RuntimeEnvironment.getApplication();

        Intent started = Shadows.shadowOf(application).getNextStartedService();
        assertEquals(LogService.class.getName(), started.getComponent().getClassName());
    }
}
