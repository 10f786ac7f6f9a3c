/*
 * Builds the cameraSetup body that sets the camera name and password under the ID_PASSWORD item.
 * Both values are free user text, so toJsonString escapes backslashes and quotes before placing
 * each between quotes, keeping the object's structure intact.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.google.gson.annotations.SerializedName;

public class CameraSetupIdPasswordRequest extends CameraSetupRequest {

    @SerializedName("cameraSetup") private IdPasswordCameraSetup mIdPasswordCameraSetup;

    public CameraSetupIdPasswordRequest(String cameraName, String password) {
        mIdPasswordCameraSetup = new IdPasswordCameraSetup(cameraName, password);
    }

    @Override
    public String toJsonString() {
        return mIdPasswordCameraSetup.toJsonString();
    }

    public static class IdPasswordCameraSetup extends CameraSetup {
        public IdPasswordCameraSetup(String cameraName , String password) {
            super(CameraSetupItems.ID_PASSWORD);
            this.mName = cameraName;
            this.mPassword = password;
        }

        @SerializedName("cameraName") protected String mName;
        @SerializedName("password") protected String mPassword;

        @Override
        public String toJsonString() {
            return "{\"item\":\"" + mItem + "\",\"cameraName\":\"" + escape(mName) + "\",\"password\":\"" + escape(mPassword) + "\"}";
        }

        // Escapes backslashes and quotes so the value stays inside its JSON string
        private static String escape(String value) {
            // A null value stays null, and the concatenation then writes the text null between the
            // quotes.
            if (value == null) {
                return null;
            }
            // Backslashes are doubled first so the backslashes added for quotes are not doubled
            // again; the input a"b comes out as a\"b.
            return value.replace("\\", "\\\\").replace("\"", "\\\"");
        }
    }
}
