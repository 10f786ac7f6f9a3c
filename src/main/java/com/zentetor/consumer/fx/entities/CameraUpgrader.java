/*
 * Decides whether a camera the user owns needs new firmware, then either reports a forced upgrade
 * or asks the user through a dialog before starting the upgrade. upgradeFirmwareIfNeeded stores
 * the camera and activity in fields and, on a background thread, requests the camera's SD and
 * firmware status and then the firmware version list before handing off to
 * showDialogIfUpgradeAvailable. The dialog's OK button calls forceUpgrade, which checks the SD
 * card and then either reboots the camera before upgrading or upgrades it directly. The public
 * showDialogIfUpgradeAvailable reads mCamera and mActivity without a null check, so it needs
 * upgradeFirmwareIfNeeded to have run first; forceUpgrade checks both.
 */
package com.zentetor.consumer.fx.entities;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.communication.listeners.OnFirmwareDetailsListener;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.RemoteControlRequest;
import com.zentetor.consumer.fx.communication.responses.FirmwareVersionsResponse;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.listeners.OnUpgradeStarted;
import com.zentetor.consumer.fx.managers.FirmwareDetailsManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CameraUpgrader {

    private static final String LOG_TAG = "CameraUpgrader";
    /**
     * forceUpgrade compares the SD card's getFree() value against this threshold and also prints
     * it in the insufficient-space message.
     */
    private static final int MIN_FREE_SIZE_FOR_UPGRADE = 100; // mb

    private Camera mCamera;
    /**
     * Only ever set to true in this class, so once a forced upgrade is detected, every later
     * dialog from this instance uses the forced title.
     */
    private boolean mforceUpgrade;
    private FragmentActivity mActivity;
    private CameraUpgrader.CameraUpgraderDialogCallback mDialogCallback;
    private CameraUpgraderForceUpgradeCallback mForceUpgradeCallback;
    /**
     * isProblematicFirmware treats a plain numeric firmware version below this value as
     * problematic, for example "1100".
     */
    private static final int PROBLEMATIC_FIRMWARE_UPPER_LIMIT = 1150;
    /**
     * When true, a successful upgrade start also calls CameraListActivity.startAndFold with the
     * stored activity.
     */
    private boolean mShouldFoldToCameraList = true;

    public interface CameraUpgraderDialogCallback {
        /**
         * Receives the force flag and returns whether the dialog should appear; the caller's
         * override argument can still force it on.
         */
        boolean shouldShowUpgradeDialog(boolean forceUpgrade);
    }

    public interface CameraUpgraderForceUpgradeCallback {
        void forceUpgradeDetected();
    }

    public void setDialogCallback(CameraUpgrader.CameraUpgraderDialogCallback dialogCallback) {
        mDialogCallback = dialogCallback;
    }

    public void setForceUpgradeDetectedCallback(CameraUpgraderForceUpgradeCallback callback) {
        mForceUpgradeCallback = callback;
    }

    public void setShouldFoldToCameraList(boolean shouldFoldToCameraList) {
        mShouldFoldToCameraList = shouldFoldToCameraList;
    }

    public void upgradeFirmwareIfNeeded(final Camera camera, FragmentActivity activity) {
        // Uses no dialog override and no start listener.
        upgradeFirmwareIfNeeded(camera, activity, false, null);
    }

    public void upgradeFirmwareIfNeeded(final Camera camera, FragmentActivity activity, final boolean shouldOverrideShowDialog, final OnUpgradeStarted onUpgradeStarted) {
        // Non-owners and cameras in privacy mode return here before the camera and activity fields
        // are touched, so these fields keep whatever an earlier call set.
        if (!camera.isUserOwner()) {
            return;
        }

        if (camera.isPrivacyModeEnabled()) {
            return;
        }

        // These fields are shared with the callbacks below and with showDialogIfUpgradeAvailable,
        // forceUpgrade and isProblematicFirmware, so they must be set before the thread starts.
        mCamera = camera;
        mActivity = activity;

        // The whole check runs on a new thread, and the callbacks may also run off the UI thread,
        // which is why the dialog is later posted through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A camera in direct mode gets no status request, so no dialog or force callback
                // follows.
                if (!camera.isInDirectMode()) {
                    getCameraStatus();
                }
            }

            private void getCameraStatus() {
                // Limits the status request to SD and firmware data: forceUpgrade needs the SD
                // values and the upgrade checks need the firmware values.
                ArrayList<String> filter = new ArrayList<String>() {{
                    add(CameraStatus.CameraStatusFilterItems.SD.toString());
                    add(CameraStatus.CameraStatusFilterItems.firmware.toString());
                }};
                camera.getCameraStatus(filter, new Camera.OnStatusRequestListener() {

                    @Override
                    public void onSuccess(CameraStatus cameraStatus) {
                        RequestsManager.getInstance().getFirmwareVersions(new OnRequestCompletedListener() {

                            @Override
                            public void onRequestCompleted() {
                                // Reads the status stored on mCamera rather than the listener's
                                // argument, and the same stored status is what the later steps
                                // read.
                                CameraStatus cameraStatus = mCamera.getCameraStatus();
                                if (cameraStatus.getFirmware().isUpgradeNeeded() || isProblematicFirmware()) {
                                    List<FirmwareVersionsResponse.Product> products =
                                            FirmwareDetailsManager.getInstance().getFirmwareVersions().getProducts();
                                    FirmwareVersionsResponse.Product regularProduct = null;
                                    // Picks the first product whose model matches the camera and
                                    // whose type is UPGRADE_REGULAR; when none matches,
                                    // regularProduct stays null and the dialog path is taken.
                                    for (FirmwareVersionsResponse.Product product : products) {
                                        if (product.getModel().equals(mCamera.getModel())) {
                                            if (FirmwareVersionsResponse.UPGRADE_REGULAR.equals(product.getType())) {
                                                regularProduct = product;
                                                break;
                                            }
                                        }
                                    }

                                    if (regularProduct != null) {
                                        // Both sides go through normalizeFirmwareVersion, so a
                                        // force value "1200_x" (1200) against a current "1150"
                                        // (1150) marks the upgrade as forced.
                                        if (normalizeFirmwareVersion(regularProduct.getForce()) >
                                                normalizeFirmwareVersion(cameraStatus.getFirmware().getFirmwareVersion())) {
                                            // In the forced branch only the callback is notified;
                                            // no dialog is shown here.
                                            mforceUpgrade = true;
                                            if (mForceUpgradeCallback != null) {
                                                mForceUpgradeCallback.forceUpgradeDetected();
                                            }
                                        } else {
                                            showDialogIfUpgradeAvailable(shouldOverrideShowDialog, onUpgradeStarted);
                                        }
                                    } else {
                                        showDialogIfUpgradeAvailable(shouldOverrideShowDialog, onUpgradeStarted);
                                    }
                                }
                            }

                            @Override
                            public void onFailed(String error) {
                                // Failure to fetch the version list does not stop the check: the
                                // dialog path still runs on the status already held.
                                showDialogIfUpgradeAvailable(shouldOverrideShowDialog, onUpgradeStarted);
                            }
                        });

                    }

                    @Override
                    public void onFailed() {
                        // When the status request fails, the failure is only logged and the user
                        // sees nothing.
                        Logger.e(LOG_TAG, "failed getting camera status for firmware upgrade for camera " + mCamera.getId());
                    }
                });
            }
        }).start();
    }

    /**
     * Checks again for a needed upgrade, fetches that version's details, and only then decides on
     * the UI thread whether to show the dialog.
     */
    public void showDialogIfUpgradeAvailable(final boolean shouldOverrideShowDialog, final OnUpgradeStarted onUpgradeStarted) {
        final CameraStatus.Firmware firmware = mCamera.getCameraStatus().getFirmware();
        if (firmware.isUpgradeNeeded() || isProblematicFirmware()) {
            // The key for the details request is built from the model and the version reported by
            // FirmwareDetailsManager.
            String newFirmwareVersion = FirmwareDetailsManager.getNewFirmwareVersion(mCamera);
            String key = FirmwareDetailsManager.getFirmwareKey(mCamera.getModel(), newFirmwareVersion);
            RequestsManager.getInstance().getFirmwareDetails(key, new OnFirmwareDetailsListener() {
                @Override
                public void firmwareDetailsFinished() {
                    boolean shouldShowUpgradeDialog;
                    if (mDialogCallback != null) {
                        // The callback sees mforceUpgrade, which the version check may have set
                        // before this call.
                        shouldShowUpgradeDialog = mDialogCallback.shouldShowUpgradeDialog(mforceUpgrade);
                    } else {
                        // no callback attached, show dialog regardless from which state we are coming
                        shouldShowUpgradeDialog = true;
                    }

                    // The override can only turn the dialog on, never suppress one the callback
                    // asked for.
                    shouldShowUpgradeDialog = shouldShowUpgradeDialog || shouldOverrideShowDialog;

                    if (shouldShowUpgradeDialog) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String message = getFirmwareUpdateSubtitle(firmware);
                                    boolean shouldDisplaySubtitle = !TextUtils.isEmpty(message);
                                    // A null or empty subtitle sets shouldDisplaySubtitle to
                                    // false, and the title switches on the shared force flag.
                                    String title = mforceUpgrade ? mActivity.getString(R.string.force_firmware_available) :
                                            mActivity.getString(R.string.new_firmware_available);
                                    DialogManager.showDialog(title,
                                            message,
                                            true,
                                            mActivity.getString(R.string.update),
                                            shouldDisplaySubtitle,
                                            mActivity,
                                            new InputDialogFragment.OnDialogInputChoiceListener() {
                                                @Override
                                                public void onOk(String message) {
                                                    // OK starts the upgrade first and then notifies the
                                                    // listener, so onUpgradeStarted runs whether or not
                                                    // forceUpgrade found a usable SD card.
                                                    forceUpgrade();
                                                    if (onUpgradeStarted != null) {
                                                        onUpgradeStarted.onUpgradeStarted();
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {
                                                    if (onUpgradeStarted != null) {
                                                        onUpgradeStarted.onUpgradeCanceled();
                                                    }
                                                }
                                            });
                                } catch (Exception exception) {
                                    // Any exception while building or showing the dialog is only
                                    // logged, so the listener gets neither callback.
                                    Logger.e(LOG_TAG, "failed to show upgrade firmware dialog for camera " + mCamera.getId() + ", " +
                                            exception.getMessage());
                                }
                            }
                        });
                    }
                }
            });
        } else {
            Logger.w(LOG_TAG, "firmware upgrade checked but not needed");
        }
    }

    /**
     * Returns null when the model or new version is missing or no details are stored under their
     * key; otherwise it prefixes the details with the "what's new" text and a line break.
     */
    private String getFirmwareUpdateSubtitle(CameraStatus.Firmware firmware) {
        String modelName = mCamera.getModel();
        String newVersion = firmware.getNewFirmwareVersion();
        String message = null;
        if (modelName != null && newVersion != null) {
            String key = FirmwareDetailsManager.getFirmwareKey(modelName, newVersion);
            String details = FirmwareDetailsManager.getInstance().getFirmwareDetails(key);
            if (!TextUtils.isEmpty(details)) {
                message = mActivity.getString(R.string.whats_new) + "\n" + details;
            }
        }
        return message;
    }

    /**
     * @return true if no upgrade is flagged but the numeric firmware version is below
     * {@link #PROBLEMATIC_FIRMWARE_UPPER_LIMIT}
     */
    private boolean isProblematicFirmware() {
        // Unlike normalizeFirmwareVersion, the version is parsed as is, so a value like "1.1.0"
        // throws NumberFormatException and counts as not problematic.
        CameraStatus cameraStatus = mCamera.getCameraStatus();
        CameraStatus.Firmware firmware = cameraStatus.getFirmware();
        if (firmware != null) {
            if (!firmware.isUpgradeNeeded()) {
                int version;
                try {
                    version = Integer.valueOf(firmware.getFirmwareVersion());
                    return version < PROBLEMATIC_FIRMWARE_UPPER_LIMIT;
                } catch (NumberFormatException exception) {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Needs upgradeFirmwareIfNeeded to have set the camera and activity, and reads the SD status
     * that its filtered status request asked for.
     */
    public void forceUpgrade() {

        if (mCamera == null || mActivity == null) {
            Logger.e(LOG_TAG, "force upgrade called in bad state (null camera or activity)");
            return;
        }

        final CameraStatus cameraStatus = mCamera.getCameraStatus();
        // Checks run in order (SD present, then enough free space, then firmware kind), and each
        // failed check shows its own dialog.
        if (cameraStatus.getSd().isSDCardIn()) {
            if (cameraStatus.getSd().getFree() >= MIN_FREE_SIZE_FOR_UPGRADE) {
                // For problematic firmware the camera is first sent a remote REBOOT, and
                // startUpgrade(true) runs only after that request completes.
                if (isProblematicFirmware()) {
                    mCamera.setupRemoteControl(RemoteControlRequest.Actions.REBOOT, new OnRequestCompletedListener() {
                        @Override
                        public void onRequestCompleted() {
                            mCamera.startUpgrade(true);
                            if (mShouldFoldToCameraList) {
                                CameraListActivity.startAndFold(mActivity);
                            }
                        }

                        @Override
                        public void onFailed(String failureReason) {
                            DialogManager.showDialog(R.string.failed_to_upgrade_firmware, mActivity);
                        }
                    });
                } else {
                    // Other firmware is upgraded directly, and startUpgrade(false) runs only on
                    // success.
                    mCamera.upgradeFirmware(new Camera.OnCameraCommunicationDestroyedListener() {
                        @Override
                        public void onSuccess() {
                            mCamera.startUpgrade(false);
                            if (mShouldFoldToCameraList) {
                                CameraListActivity.startAndFold(mActivity);
                            }
                        }

                        @Override
                        public void onFailed() {
                            DialogManager.showDialog(R.string.failed_to_upgrade_firmware, mActivity);
                        }
                    });
                }
            } else {
                // The message joins part 1, the threshold with the "mb" string, and part 2.
                String message = mActivity.getString(R.string.free_space_sd_part_1) +
                        " " + MIN_FREE_SIZE_FOR_UPGRADE + mActivity.getString(R.string.mb) +
                        " " + mActivity.getString(R.string.free_space_sd_part_2);
                DialogManager.showDialog(mActivity.getString(R.string.insufficient_storage_space),
                        message, mActivity);
            }
        } else {
            DialogManager.showDialog(mActivity.getString(R.string.new_firmware_available), mActivity.getString(R.string.no_sd_card_found_please_insert_in_order_to_upgrade), mActivity);
        }
    }

    /**
     * This method translate version to version number: the part before the first "_" is kept
     * and any non-number characters are removed
     *
     * @param version original firmware version
     * @return version number, or -1 if it cannot be parsed
     */
    private static int normalizeFirmwareVersion(String version) {
        // Null input returns -1, as does any input with no digits before the first underscore.
        if (version != null) {
            String[] split = version.split("_");
            // Keeps only the text before the first "_" and strips every non-digit, so "1.2.3_beta"
            // becomes "123" and then 123.
            String versionString = split[0].replaceAll("[^\\d]", "");
            try {
                return Integer.valueOf(versionString);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        return -1;
    }

}
