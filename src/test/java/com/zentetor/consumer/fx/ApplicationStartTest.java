package com.zentetor.consumer.fx;

import android.content.Intent;

import com.dalrenix.sdk.PPEventsManager;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.application.LogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void startingTheApplicationStartsTheLogServiceAndTheEventsSdk() {
        FlirFxApplication application = (FlirFxApplication) RuntimeEnvironment.getApplication();

        assertSame(application, FlirFxApplication.getContext());
        Intent started = Shadows.shadowOf(application).getNextStartedService();
        assertEquals(LogService.class.getName(), started.getComponent().getClassName());
        assertNotNull(PPEventsManager.getInstance());
    }
}
