/*
 * Runs when a push notification is tapped: it restores the trigger and ids from the extras, picks
 * the screen for that trigger and starts it at once if the user is logged in. Otherwise it starts
 * MainActivity with a list of screens to open and, for synopsis pushes, the synopsis and device
 * ids.
 */
package com.zentetor.consumer.fx.utils.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.activities.MainActivity;
import com.zentetor.consumer.fx.activities.TimeLapseActivity;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.LoginManager;

import java.util.ArrayList;

public class HandleNotificationService extends IntentService {
  private static final String LOG_TAG = HandleNotificationService.class.getSimpleName();

  /**
   * Extra keys shared with GcmIntentService.createIntent; the device and synopsis keys are reused
   * on the MainActivity intent.
   */
  public static final String EXTRA_DEVICE_ID = "DEVICE_ID";
  public static final String EXTRA_CHANNEL_ID = "CHAN_ID";
  public static final String EXTRA_TRIGGER = "TRIGGER";
  public static final String EXTRA_TIME = "TIME";
  public static final String EXTRA_SYNOPSIS_ID = "SYN_ID";

  public HandleNotificationService(String name) {
    super(name);
  }

  public HandleNotificationService() {
    super("HandleNotificationService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    CameraManager cameraManager = CameraManager.getInstance();

    boolean isUserLoggedIn = LoginManager.getInstance().isLoggedIn();
    // valueOf needs the exact enum name written by createIntent; a missing or unknown value throws
    // here.
    GcmIntentService.PushTrigger trigger =
        GcmIntentService.PushTrigger.valueOf(intent.getStringExtra(EXTRA_TRIGGER));

    String deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
    String synopsisId = intent.getStringExtra(EXTRA_SYNOPSIS_ID);

    ArrayList<Intent> intentsToLoad = new ArrayList<>();

    Intent mIntent = null;
    Intent camerasListIntent = new Intent(getApplicationContext(), CameraListActivity.class);

    // For example LOW_BATTERY opens the camera list, while MOTION falls to default and opens the
    // video screen with deviceId under "camera_extra".
    switch (trigger) {
      case DISCONNECTED:
      case LOW_BATTERY:
        mIntent = new Intent(getApplicationContext(), CameraListActivity.class);
        break;

      case SYNOPSIS:
        // When logged out, a SYNOPSIS push leaves mIntent null; the logged-out branch below does
        // not use mIntent for SYNOPSIS and passes the ids to MainActivity instead.
        if (isUserLoggedIn) {
          mIntent = com.zentetor.consumer.fx.managers.ClassLoader.getSynopsisActivity(cameraManager.getCamera(deviceId),
              synopsisId);
        }
        break;

      case TIME_LAPSE:
        mIntent = new Intent(getApplicationContext(), TimeLapseActivity.class);
        mIntent.putExtra("camera_extra", deviceId);
        break;

      default:
        mIntent = new Intent(getApplicationContext(), com.zentetor.consumer.fx.managers.ClassLoader.getVideoScreenClass());
        mIntent.putExtra("camera_extra", deviceId);
        break;
    }

    if (isUserLoggedIn) {
      // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
      mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(mIntent);
    } else {
      // Not logged in: the main activity receives the screens to open
      Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
      mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      // The list order is camera list first, then the target screen; for AUDIO that is [camera
      // list, video screen], while DISCONNECTED adds only mIntent, which is already the camera
      // list.
      switch (trigger) {
        case SYNOPSIS:
          intentsToLoad.add(camerasListIntent);
          mainIntent.putExtra(EXTRA_SYNOPSIS_ID, synopsisId);
          mainIntent.putExtra(EXTRA_DEVICE_ID, deviceId);
          break;

        case DISCONNECTED:
        case LOW_BATTERY:
          intentsToLoad.add(mIntent);
          break;

        default:
          intentsToLoad.add(camerasListIntent);
          intentsToLoad.add(mIntent);
          break;
      }

      // MainActivity reads the list of screens under the key "intentExtra".
      mainIntent.putExtra("intentExtra", intentsToLoad);
      startActivity(mainIntent);
    }
  }
}
