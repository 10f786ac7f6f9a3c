/*
 * Keeps the user's cameras in an insertion-ordered map keyed by camera id and mirrors that map to
 * a private app file through Java serialization, behind a single instance built in a static
 * initializer. Adding, deleting and refreshing cameras first call the server through
 * RequestsManager, and the map is changed only in the success callback. Each such change sets a
 * structure-changed flag and saves a copy of the map on a background thread. requestCamerasList
 * merges the server list into the map, and loadCamerasInfo overlays fields saved on the device
 * onto cameras that came from the server. A separate direct-mode camera, filled from a finder
 * request, is what getCamera returns for ids the map lacks.
 */
package com.zentetor.consumer.fx.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.responses.bralelor.BraleLorResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.UserListAssetsResponse;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.FinderResponse;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.pandaEvents.PandaHelper;
import com.zentetor.consumer.fx.utils.ConnectivityUtils;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.notification.LocalNotifications;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Structure for camera management in device memory.
 */
public class CameraManager {

    private static final String LOG_TAG = "CameraManager";
    private static final String CAMERAS_FILE_NAME = "cameras_file";
    /**
     * Shared by every save thread, so only one of them deletes and rewrites the cameras file at a
     * time.
     */
    private static final Object SAVE_LOCK = new Object();

    /**
     * Camera id to camera; requestCamerasList and updateDirectModeCamera can replace the whole
     * map, so nothing should keep a reference to it or to its views.
     */
    private LinkedHashMap<String, Camera> mCameras = new LinkedHashMap<>();
    private static CameraManager mInstance;

    /**
     * Taken in the static initializer; used for shared preferences and for reading and writing the
     * cameras file.
     */
    private static Context mContext;

    /**
     * Separator used by extractCameraId; the id is the text after its first occurrence.
     */
    private static final String IP_MODE_DELIMITER = "-";
    /**
     * Camera reached over its own Wi-Fi; it need not be in mCameras, is null until set by
     * updateDirectModeCamera or setDirectModeCamera, and is cleared by switchToCloudMode.
     */
    private Camera mDirectModeCamera;
    /**
     * Set whenever a camera is added to or removed from the map; isCamerasStructureChanged reads
     * and resets it.
     */
    private boolean mIsCamerasStructureChanged;

    static {
        // The context must be assigned before the instance is created, because the constructor
        // reads the cameras file through it.
        mContext = FlirFxApplication.getContext();
        mInstance = new CameraManager();
    }

    /**
     * Starts from the saved map; loadCamerasInfoFromDevice gives an empty map when there is no
     * file or it can't be read, so mCameras is not null here.
     */
    private CameraManager() {
        // get the cameras from device memory
        mCameras = loadCamerasInfoFromDevice();
    }

    public static CameraManager getInstance() {
        return mInstance;
    }

    /**
     * Empties only the in-memory map; the file keeps its cameras until the next save writes the
     * emptied map.
     */
    public void clearFromMemory() {
        if (mCameras != null) {
            mCameras.clear();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public boolean containsCamera(String cameraId) {
        return mCameras.containsKey(cameraId);
    }

    /**
     * A live view of the map as it is now; once the map is replaced, a view taken earlier no
     * longer shows the manager's cameras.
     */
    public Collection<Camera> getCameras() {
        return mCameras.values();
    }

    /**
     * Sorts a copy by name, ignoring case, so "backyard", "Door", "garage" come out in that order;
     * the map itself keeps its insertion order.
     */
    public ArrayList<Camera> getSortedCameras() {
        ArrayList<Camera> result = new ArrayList<>(mCameras.values());
        Collections.sort(result, new Comparator<Camera>() {
            @Override
            public int compare(Camera lhs, Camera rhs) {
                String lhsName = lhs.getName();
                String rhsName = rhs.getName();
                return lhsName.compareToIgnoreCase(rhsName);
            }
        });

        return result;
    }

    /**
     * Fake status is registered before any request, even if the request later fails. A camera
     * already in the map completes at once, with no server call and no change of role.
     */
    public void addNewCamera(final Camera camera, final OnRequestCompletedListener listener) {
        FakeStatusCameraManager.getInstance().addCameraToFakeStatus(camera.getId());
        // the user can be owner or watcher of the camera.
        // if user is not already related to the camera call addNewCamera so he will be as owner.
        if (!mCameras.containsKey(camera.getId())) {
            RequestsManager.getInstance().accountAddDevice(camera.getId(), new RequestListener<BraleLorResponse>() {
                @Override
                public void onRequestSucceeded(BraleLorResponse response) {
                    // Checked before the camera is put in the map, so the count of owned cameras
                    // leaves it out; adding the first owned camera schedules the notification.
                    if (shouldScheduleDemoRecapNotification()) {
                        LocalNotifications.scheduleDemoRecapNotification(camera.getId());
                    }

                    // set camera role and add to camera's list
                    camera.setUserRole(Camera.UserRoles.OWNER);

                    // The map, the flag and the file change only after the server confirms, so a
                    // failed request leaves the local list as it was.
                    mCameras.put(camera.getId(), camera);
                    mIsCamerasStructureChanged = true;
                    saveCamerasOnDevice();
                    PandaHelper.sendConversionBEvent(camera);

                    // return on success
                    listener.onRequestCompleted();
                }

                @Override
                public void onRequestFailed(VolleyError error) {
                    // Joining with "" turns a null message into the text "null" rather than
                    // passing null on.
                    listener.onFailed("" + error.getMessage());
                }
            });
        } else {
            // camera already exists
            listener.onRequestCompleted();
        }
    }

    /**
     * True only when the RECAP_DEMO_NOTIFICATION preference is not set to true and no camera in
     * the map has the OWNER role. For example, a map holding two EXTERNAL cameras gives a count of
     * 0, so the result is true.
     */
    public boolean shouldScheduleDemoRecapNotification() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("RECAP_DEMO_NOTIFICATION", false)) {
            return false;
        }

        int ownedCamerasCount = 0;
        for (Camera camera : mCameras.values()) {
            if (camera.getUserRole().equals(Camera.UserRoles.OWNER)) {
                ownedCamerasCount++;
            }
        }

        return ownedCamerasCount == 0;
    }

    /**
     * Follows the same steps as addNewCamera, but it calls userAddDevice, gives the camera the
     * EXTERNAL role and schedules no demo recap notification.
     */
    public void addExistingCamera(final Camera camera, final OnRequestCompletedListener listener) {
        FakeStatusCameraManager.getInstance().addCameraToFakeStatus(camera.getId());

        // the user can be external of the camera.
        // if user is not already related to the camera call addNewCamera so he will be as external.
        if (!mCameras.containsKey(camera.getId())) {
            RequestsManager.getInstance().userAddDevice(camera.getId(), new RequestListener<BraleLorResponse>() {
                @Override
                public void onRequestSucceeded(BraleLorResponse response) {
                    // set camera role and add to camera's list
                    camera.setUserRole(Camera.UserRoles.EXTERNAL);

                    mCameras.put(camera.getId(), camera);
                    mIsCamerasStructureChanged = true;
                    saveCamerasOnDevice();
                    PandaHelper.sendConversionBEvent(camera);

                    // return on success
                    listener.onRequestCompleted();
                }

                @Override
                public void onRequestFailed(VolleyError error) {
                    // Unlike addNewCamera, the message is passed as is, so the listener can
                    // receive null.
                    listener.onFailed(error.getMessage());
                }
            });
        } else {
            // camera already exists
            listener.onRequestCompleted();
        }
    }

    /**
     * Any id not in the map yields the direct-mode camera whatever its id, so the result may be
     * null or a camera with a different id.
     */
    public Camera getCamera(String cameraId) {
        if (mCameras.containsKey(cameraId)) {
            return mCameras.get(cameraId);
        }
        return mDirectModeCamera;
    }

    /**
     * A null camera does nothing, and the listener is never called.
     */
    public void deleteCamera(final Camera camera, final OnRequestCompletedListener listener) {
        if (camera != null) {
            RequestsManager.getInstance().userRemoveDevice(camera.getId(), new RequestListener<BraleLorResponse>() {
                @Override
                public void onRequestSucceeded(BraleLorResponse response) {
                    mCameras.remove(camera.getId());
                    mIsCamerasStructureChanged = true;
                    saveCamerasOnDevice();

                    listener.onRequestCompleted();
                }

                @Override
                public void onRequestFailed(VolleyError volleyError) {
                    listener.onFailed(volleyError.getMessage());
                }
            });
        }
    }

    /**
     * Returns the text after the first "-", so "FX-abc" gives "abc". With no "-", indexOf gives -1
     * and the whole string is returned.
     */
    public static String extractCameraId(String ip) {
        return ip.substring(ip.indexOf(IP_MODE_DELIMITER) + 1);
    }

    /**
     * Valid only when the id is exactly 12 characters and its first three are ASCII letters:
     * "ABC123456789" passes, while "AB1234567890" fails the letter check.
     */
    public static boolean isIdValid(String cameraId) {
        if (cameraId.length() != 12 || cameraId.length() < 3) {
            return false;
        }

        // check location code
        if (!cameraId.substring(0, 3).matches("[a-zA-Z]+"))  {
            return false;
        }

        return true;
    }

    /**
     * Keeps local cameras when the map already has entries and builds from the server list when it
     * is empty; both paths save and then complete.
     */
    public void requestCamerasList(final OnRequestCompletedListener listener) {
        RequestsManager.getInstance().getUserListAssets(new RequestListener<UserListAssetsResponse>() {
            @Override
            public void onRequestSucceeded(UserListAssetsResponse response) {
                // Merging in place keeps each existing Camera object, so fields the server doesn't
                // send, such as password or thumbnail, survive; only the six listed fields are
                // overwritten.
                if (!mCameras.isEmpty()) {
                    // check for changes and update local cameras with the info from the server.
                    LinkedHashMap<String, Camera> cameraHashMap = response.extractCameras();
                    for (String key : cameraHashMap.keySet()) {
                        Camera camera = cameraHashMap.get(key);
                        Camera localCamera = mCameras.get(key);
                        if (localCamera != null) {
                            // update camera info who we can.
                            localCamera.setCameraStatus(camera.getCameraStatus());
                            localCamera.setName(camera.getName());
                            localCamera.setModel(camera.getModel());
                            localCamera.setUserRole(camera.getUserRole());
                            localCamera.setUserAccountData(camera.getUserAccountData());
                            localCamera.setAttached(camera.isAttached());
                        } else {
                            // A server camera unknown locally is stored as it came, with none of
                            // the device-saved info applied.
                            mIsCamerasStructureChanged = true;
                            // it is a new camera, add it to our list.
                            mCameras.put(key, camera);
                        }
                    }

                    // remove local cameras that are no longer on the server list.
                    Iterator<Map.Entry<String, Camera>> it = mCameras.entrySet().iterator();
                    // Second pass: any local camera whose id the server no longer lists is
                    // dropped.
                    while (it.hasNext()) {
                        Map.Entry<String, Camera> pair = it.next();
                        if (!cameraHashMap.containsKey(pair.getKey())) {
                            // the camera is not on the list so it was deleted.
                            mIsCamerasStructureChanged = true;
                            it.remove(); // avoids a ConcurrentModificationException
                        }
                    }
                } else {
                    // no cameras on local so just get the cameras from server
                    mIsCamerasStructureChanged = true;
                    // With no local cameras, the server's map becomes the map, and the saved file
                    // supplies the extra per-camera info.
                    mCameras = response.extractCameras();

                    // load cameras saved info locally (name, thumbnail, etc)
                    loadCamerasInfo();
                }

                // Saves in both branches, even when the merge changed nothing.
                saveCamerasOnDevice();
                listener.onRequestCompleted();
            }

            @Override
            public void onRequestFailed(VolleyError volleyError) {
                Log.e(LOG_TAG, "failed getting camera list, " + volleyError);
                // As in addNewCamera, a null message becomes the text "null".
                listener.onFailed("" + volleyError.getMessage());
            }
        });
    }

    /**
     * Reads the file into a separate map and, for each saved camera whose id is still in mCameras,
     * passes its password, thumbnail, time-lapse status, synopsis id, smart-zone flag, name and
     * smart-zone button count to setCameraInfo. Saved cameras that are no longer in the map are
     * ignored.
     */
    public void loadCamerasInfo() {
        LinkedHashMap<String, Camera> cameras = loadCamerasInfoFromDevice();

        for (Camera camera : cameras.values()) {
            if (mCameras.containsKey(camera.getId())) {
                mCameras.get(camera.getId()).setCameraInfo(camera.getPassword(), 
                                         camera.getThumbnailUri(), 
                                         camera.getTimeLapseStatus(), 
                                         camera.getSynopsisId(), 
                                         camera.isSmartZoneConfigured(), 
                                         camera.getName(), 
                                         camera.getSmartZoneBtnDisplayedTimes());
            }
        }
    }

    /**
     * Depends only on the current Wi-Fi SSID containing "FX-", not on whether mDirectModeCamera is
     * set.
     */
    public boolean isInDirectMode() {
        return ConnectivityUtils.getCurrentSSID().contains("FX-");
    }

    /**
     * Afterwards getCamera returns null for any id not in the map.
     */
    public void switchToCloudMode() {
        mDirectModeCamera = null;
    }

    public Camera getDirectModeCamera() {
        return mDirectModeCamera;
    }


    /**
     * Requires a direct-mode camera; when it is null this throws NullPointerException.
     */
    public boolean isDirectModeCameraInList() {
        return mCameras.containsKey(mDirectModeCamera.getId());
    }

    /**
     * Each call starts a new thread. Saves hold a lock, so only one of them writes the file at a time.
     */
    public void saveCamerasOnDevice() {
        // The copy is taken on the calling thread, so later map changes don't reach this write. It
        // is shallow, so the Camera objects are shared and edits to them before the write can
        // appear in the file. A null map writes null.
        final LinkedHashMap<String, Camera> snapshot = mCameras != null ? new LinkedHashMap<>(mCameras) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SAVE_LOCK) {
                try {
                    // as we may already have some data in the file we first need to delete it
                    new File(CAMERAS_FILE_NAME).delete();

                    // MODE_PRIVATE opens the file in the app's private files directory and
                    // replaces any earlier content.
                    FileOutputStream fos = mContext.openFileOutput(CAMERAS_FILE_NAME, Context.MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    // Writes a copy of the map taken when the save was requested.
                    oos.writeObject(snapshot);
                    fos.close();
                    oos.close();
                    Logger.d(LOG_TAG, "cameras saved to " + CAMERAS_FILE_NAME);
                } catch (Exception e) {
                    // Failures are only logged; callers are never told that a save failed.
                    Logger.e(LOG_TAG, "failed saving cameras on device, " + e.getMessage());
                }
                }
            }
        }).start();
    }

    /**
     * Never returns null: a missing or unreadable file, or one holding null, gives an empty map.
     * The cast is unchecked, so a file holding some other type fails at the cast and is logged the
     * same way.
     */
    public LinkedHashMap<String, Camera> loadCamerasInfoFromDevice() {
        LinkedHashMap<String, Camera> cameras = null;
        try {
            FileInputStream fis = mContext.openFileInput(CAMERAS_FILE_NAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            cameras = (LinkedHashMap<String, Camera>) ois.readObject();
            ois.close();
            Logger.d(LOG_TAG, "cameras loaded from " + CAMERAS_FILE_NAME);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed loading cameras from device, " + e.getMessage());
        }

        if (cameras == null) {
            cameras = new LinkedHashMap<>();
        }

        return cameras;
    }

    /**
     * On success the matching camera, or a new one holding only the finder's id, becomes the
     * direct-mode camera, takes the finder's camera name, and the map is saved.
     */
    public void updateDirectModeCamera(final OnRequestCompletedListener listener) {
        RequestsManager.getInstance().getFinderObject(new RequestListener<FinderResponse>() {
            @Override
            public void onRequestSucceeded(FinderResponse response) {
                if (mCameras.isEmpty()) {
                    // An empty map is reloaded from the file first, so a camera saved in an
                    // earlier session is found even when the cloud list has not been fetched.
                    mCameras = loadCamerasInfoFromDevice();
                }
                mDirectModeCamera = mCameras.get(response.getKey());

                // A newly created camera is not put in the map, so the save below does not include
                // it.
                if (mDirectModeCamera == null) {
                    mDirectModeCamera = new Camera();
                    mDirectModeCamera.setId(response.getKey());
                }

                // When the camera came from the map, this name change reaches the file, because
                // the snapshot shares the Camera object.
                mDirectModeCamera.setName(response.getCameraName());

                getInstance().saveCamerasOnDevice();

                listener.onRequestCompleted();
            }

            @Override
            public void onRequestFailed(VolleyError volleyError) {
                // On failure the previous direct-mode camera, which may be null, is left as it was
                // and its id is only logged.
                String cameraId = mDirectModeCamera != null ? mDirectModeCamera.getId() : null;
                Logger.e(LOG_TAG, "failed on finder request even when connected to camera " + cameraId + " via wifi, " + volleyError.getMessage());
                listener.onFailed(volleyError.getMessage());
            }
        });
    }

    public void setDirectModeCamera(Camera camera) {
        mDirectModeCamera = camera;
    }

    /**
     * An owner only gets a dialog offering to dial support, and the listener is never called on
     * that path. Anyone else confirms, then deleteCamera runs behind a progress dialog. A null
     * listener is allowed.
     */
    public void removeCamera(final Camera camera, final FragmentActivity activity, final boolean shouldFoldToCameraList, final OnRequestCompletedListener listener) {
        GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings remove camera pressed");
        final String removeCameraTitle = activity.getString(R.string.remove_camera) + " " + camera.getName();

        //  Owner can't remove camera from devices
        if (camera.isUserOwner()) {
            String ownerCantRemoveCameraMessage = activity.getString(R.string.owner_cant_remove_camera);
            String callTechSupportText = activity.getString(R.string.call_technical_support);
            showConfirmationDialog(removeCameraTitle, ownerCantRemoveCameraMessage, callTechSupportText, new InputDialogFragment.OnDialogInputChoiceListener() {
                @Override
                public void onOk(String text) {
                    try {
                        // Any exception while getting the number or starting the dialer is only
                        // logged; the user sees nothing.
                        String phoneNumber = FlirMarketingManager.getInstance().getMarketingInfo().getCustomerSupportPhoneNumber();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phoneNumber));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG, "failed starting phone action, " + e.getMessage());
                    }
                }

                @Override
                public void onCancel() {
                }
            }, activity);
        } else {
            String confirmRemovingCameraMessage = activity.getString(R.string.are_you_sure);
            showConfirmationDialog(removeCameraTitle, confirmRemovingCameraMessage, new InputDialogFragment.OnDialogInputChoiceListener() {
                @Override
                public void onOk(String text) {
                    ProgressDialogManager.show(activity);
                    GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings remove camera confirmation performed");
                    CameraManager.getInstance().deleteCamera(camera, new OnRequestCompletedListener() {
                        @Override
                        public void onRequestCompleted() {
                            ProgressDialogManager.dismiss();

                            if (shouldFoldToCameraList) {
                                // Folding back to the camera list happens before the caller's
                                // listener is told the removal completed.
                                CameraListActivity.startAndFold(activity);
                            }
                            if (listener != null) {
                                listener.onRequestCompleted();
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            ProgressDialogManager.dismiss();
                            DialogManager.showDialog(R.string.failed_to_remove_the_camera_from_your_account, activity);
                            if (listener != null) {
                                listener.onFailed(error);
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings remove camera confirmation canceled");
                    Logger.d(LOG_TAG, "dialog cancel");
                }
            }, activity);
        }
    }

    private void showConfirmationDialog(String title, String description, String buttonsString, InputDialogFragment.OnDialogInputChoiceListener listener, FragmentActivity activity) {
        DialogManager.showDialog(title, description, buttonsString, activity, listener);
    }

    /**
     * Single-button form of the dialog, using the localized OK text.
     */
    private void showConfirmationDialog(String title, String description, InputDialogFragment.OnDialogInputChoiceListener listener, FragmentActivity activity) {
        showConfirmationDialog(title, description, activity.getString(R.string.ok), listener, activity);
    }

    /**
     * Read-and-reset: after two additions the first call returns true and the next call returns
     * false, until another add or remove sets the flag again.
     */
    public boolean isCamerasStructureChanged() {
        if (mIsCamerasStructureChanged) {
            mIsCamerasStructureChanged = false;
            return true;
        }
        return false;
    }
}
