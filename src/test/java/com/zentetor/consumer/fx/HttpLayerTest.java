/*
 * Checks the app's HTTP layer in two ways. First, a request sent through the shared
 * RequestsQueueManager queue to a local socket that never answers must fail with a TimeoutError
 * and leave a connectivity-timeout broadcast behind. Second, ErrorHandler must turn error codes,
 * server actions, transport failures and camera error bodies into the string resources and
 * ErrorCamera messages that the screens compare with. Both tests run under Robolectric, so the
 * broadcasts and resources come from its application.
 */
package com.zentetor.consumer.fx;

import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zentetor.consumer.fx.communication.ServerConstants;
import com.zentetor.consumer.fx.server.common.RequestsQueueManager;
import com.zentetor.consumer.fx.server.errorhandeling.ErrorCamera;
import com.zentetor.consumer.fx.server.errorhandeling.ErrorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    @Test
    public void aRequestThatTimesOutSendsTheConnectivityTimeoutBroadcast() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, with a backlog of 5.
        // The socket is never accepted from or written to, so the connection can open but the
        // reply never comes.
        final ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        final AtomicReference<VolleyError> failure = new AtomicReference<VolleyError>();
        StringRequest request = new StringRequest(Request.Method.GET, "http://127.0.0.1:" + silent.getLocalPort() + "/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failure.set(error);
            }
        });
        // A 300 ms timeout, 0 retries and a backoff multiplier of 1 make the request fail once,
        // after about 300 ms, instead of trying again.
        request.setRetryPolicy(new DefaultRetryPolicy(300, 0, 1f));

        RequestsQueueManager.getInstance().getRequestQueue().add(request);

        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failure.get() != null;
            }
        });
        // The socket is closed only after the failure arrived; closing it earlier could turn the
        // failure into a connection error rather than a timeout.
        silent.close();
        assertTrue(failure.get() instanceof TimeoutError);
        boolean broadcast = false;
        // One matching intent among all the broadcasts the application sent is enough, because the
        // OR keeps the flag true once it is set.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= "com.android.myvolley.toolbox.BasicNetwork.CONNECTIVITY_TIMEOUT".equals(intent.getAction());
        }
        assertTrue(broadcast);
    }

    @Test
    public void errorCodesMapToTheMessagesCallersCompareWith() {
        android.content.Context context = RuntimeEnvironment.getApplication();

        assertEquals(context.getString(R.string.wrong_password_username),
                ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.BraleLor, "SIGNATURE_NOT_VALID"));
        assertEquals(context.getString(R.string.error_osn_agent_resources_limit_reached_user_message),
                ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.Osn, "OSN_ERROR_AGENT_RESOURCES_LIMIT_REACHED"));
        assertEquals(context.getString(R.string.error_flir_lorex_error_type_create_user_customer_already_exists_user_message),
                ErrorHandler.getErrorMessageToDisplay(ErrorHandler.ErrorSource.ThinkWrap, "106"));
        assertEquals(context.getString(R.string.error_oz_vision_error_describe_brief_list_not_found_user_message),
                ErrorHandler.getErrorMessageToDisplay(ServerConstants.Actions.analysisDescribeBriefList, "NOT_FOUND"));
        // a failed transport is a server issue; a camera's error reply gives the camera's message
        assertEquals(context.getString(R.string.error_general_server_issue), ErrorHandler.getErrorMessageToDisplay(new TimeoutError()));
        // The test expects ErrorHandler to read a 400 reply whose JSON body carries errorCode "-1"
        // as the camera's WrongPassword error.
        NetworkResponse wrongPassword = new NetworkResponse(400, "{\"errorCode\":\"-1\"}".getBytes(StandardCharsets.UTF_8),
                Collections.<String, String>emptyMap(), false);
        assertEquals(ErrorCamera.WrongPassword.getErrorMessage(), ErrorHandler.getErrorMessageToDisplay(new VolleyError(wrongPassword)));
        // An exception that is not a VolleyError falls back to the general error message.
        assertEquals(context.getString(R.string.error_general_error_message), ErrorHandler.getErrorMessageToDisplay(new Exception("bad json")));
    }
}
