/*
 * Opens the screen that a notification intent points to. onHandleIntent reads the device id,
 * synopsis id, demo flag and PushTrigger from the extras and maps the trigger to a target activity
 * intent. When the user is logged in, it starts that intent in a new task. Otherwise it starts
 * MainActivity with a list of intents under "intentExtra", plus the synopsis details for recaps.
 * GcmIntentService and LocalNotificationAlarmReceiver write these extras.
 */
package com.zentetor.consumer.fx.utils.notification;

import android.app.IntentService;
import android.content.Intent;

import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.activities.MainActivity;
import com.zentetor.consumer.fx.activities.TimeLapseActivity;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.ClassLoader;
import com.zentetor.consumer.fx.managers.LoginManager;
import com.zentetor.consumer.fx.utils.notification.GcmIntentService.PushTrigger;

import java.util.ArrayList;

public class HandleNotificationService extends IntentService {

    private static final String LOG_TAG = "HandleNotificationService";

    /**
     * These key values form the contract with the senders, so a renamed value must change on both
     * sides.
     */
    public static final String EXTRA_DEVICE_ID = "DEVICE_ID";
    public static final String EXTRA_CHANNEL_ID = "CHAN_ID";
    public static final String EXTRA_TRIGGER = "TRIGGER";
    public static final String EXTRA_TIME = "TIME";
    public static final String EXTRA_SYNOPSIS_ID = "SYN_ID";
    public static final String EXTRA_DEMO = "EXTRA_DEMO";

    public HandleNotificationService(String name) {
        super(name);
    }

    /**
     * The system creates an IntentService through its no-argument constructor, which names the
     * worker thread after LOG_TAG.
     */
    public HandleNotificationService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        CameraManager cameraManager = CameraManager.getInstance();
        // Login state is read once, so the target choice and the start path below use the same
        // value.
        boolean isLoggedIn = LoginManager.getInstance().isLoggedIn();
        String deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
        Intent handleActivity = null;
        String synopsisId = intent.getStringExtra(EXTRA_SYNOPSIS_ID);
        // build the stack intents if didn't log in yet
        ArrayList<Intent> intentArrayList = new ArrayList<Intent>();
        // add the camera list intent for the correct back behaviour
        Intent cameraListIntent = new Intent(getApplicationContext(), CameraListActivity.class);
        // get trigger type from intent
        PushTrigger pushTrigger = (PushTrigger) intent.getSerializableExtra(EXTRA_TRIGGER);

        // A null trigger, from an unknown or missing code, falls back to the camera list.
        if (null != pushTrigger) {
            // trigger can be null if parsing error occurred
            switch (pushTrigger) {
                case RECAP:
                case RECAP_24_HOURS_AFTER_FIRST_CAMERA:
                    // open the synopsis screen only when logged in
                    if (isLoggedIn) {
                        boolean isDemo = intent.getBooleanExtra(EXTRA_DEMO, false);
                        handleActivity = ClassLoader.getSynopsisActivity(cameraManager.getCamera(deviceId), synopsisId, isDemo);
                    }
                    break;

                case TIME_LAPSE:
                    handleActivity = new Intent(getApplicationContext(), TimeLapseActivity.class);
                    // add the current camera to show
                    handleActivity.putExtra("camera_extra", deviceId);
                    break;

                case MOTION:
                case AUDIO:
                case HUMIDITY:
                case TEMPERATURE:
                    // go to video screen
                    handleActivity = new Intent(getApplicationContext(), ClassLoader.getVideoScreenClass());
                    handleActivity.putExtra("camera_extra", deviceId);
                    break;

                case LOW_BATTERY:
                case DISCONNECTED:
                    handleActivity = new Intent(getApplicationContext(), CameraListActivity.class);
                    break;


                // Every current PushTrigger constant has a case, so this is reached only if a
                // constant is added. The logged-in start below needs handleActivity set, so a new
                // constant needs a case here too.
                default:
                    break;
            }
        } else {
            handleActivity = new Intent(getApplicationContext(), CameraListActivity.class);
        }

        // FLAG_ACTIVITY_NEW_TASK is needed because an activity started from a service has no
        // existing task to join.
        if (isLoggedIn) {
            handleActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(handleActivity);  // Go to activity
        } else {
            Intent mainActivtity = new Intent(getApplicationContext(), MainActivity.class);
            mainActivtity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The list order depends on the trigger. A null trigger gives the camera list alone,
            // and a recap gives the camera list plus synopsis extras. Time-lapse and sensor
            // triggers give the camera list and then the target, and low battery or disconnected
            // give only handleActivity. Example: MOTION for device "d1" gives the camera list
            // intent, then a video screen intent with camera_extra "d1".
            if (null == pushTrigger) {
                intentArrayList.add(cameraListIntent);
            } else {
                switch (pushTrigger) {
                    case RECAP:
                    case RECAP_24_HOURS_AFTER_FIRST_CAMERA:
                        // go to the camera list and pass the info to the Main Activity
                        // in order to jump to syn automatically after login
                        intentArrayList.add(cameraListIntent);
                        mainActivtity.putExtra(EXTRA_SYNOPSIS_ID, synopsisId);
                        mainActivtity.putExtra(EXTRA_DEVICE_ID, deviceId);
                        mainActivtity.putExtra(EXTRA_DEMO, intent.getBooleanExtra(EXTRA_DEMO, false));
                        break;
                    case TIME_LAPSE:
                    case MOTION:
                    case AUDIO:
                    case HUMIDITY:
                    case TEMPERATURE:
                        // build the stack with camera list and above
                        intentArrayList.add(cameraListIntent);
                        intentArrayList.add(handleActivity);
                        break;
                    case LOW_BATTERY:
                    case DISCONNECTED:
                        intentArrayList.add(handleActivity);
                        break;
                    default:
                        break;
                }
            }


            mainActivtity.putExtra("intentExtra", intentArrayList);
            startActivity(mainActivtity);
        }
    }
}
