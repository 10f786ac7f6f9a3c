/*
 * Sends one cloud request through RequestsManager with stored credentials. It checks that the
 * refusal reaches the listener as a VolleyError whose message is the mapped device-does-not-exist
 * string.
 */
package com.zentetor.consumer.fx;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.communication.responses.bralelor.BraleLorResponse;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static com.zentetor.consumer.fx.StandIns.isSet;
import static org.junit.Assert.assertEquals;

/**
 * A refusal of the cloud, in the shape its stand-in sends, read into the error message the app
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponsesTest {

    @Test
    public void aRefusedCloudRequestFailsWithItsMappedMessage() {
        // Called only for its side effect; the returned cloud is not used.
        StandIns.cloud();
        // The credentials are stored under the keys username and password before the request is
        // sent.
        SecurePreferences.getInstance().setString("username", StandIns.USER);
        SecurePreferences.getInstance().setString("password", StandIns.PASSWORD);

        final AtomicReference<VolleyError> refused = new AtomicReference<VolleyError>();
        // The request is for an id the test cloud does not hold, so it is refused and the error
        // reaches onRequestFailed.
        RequestsManager.getInstance().userAddDevice("fxv999999999", new RequestListener<BraleLorResponse>() {
            @Override
            public void onRequestSucceeded(BraleLorResponse response) {
            }

            @Override
            public void onRequestFailed(VolleyError error) {
                refused.set(error);
            }
        });
        StandIns.waitFor(isSet(refused));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_oz_vision_error_device_does_not_exist_user_message),
                refused.get().getMessage());
    }
}
