/*
 * Shows the app settings screen inside a dialog with no title, styled by FlirDialog. The child
 * fragment manager places the settings fragment into a holder view in the dialog's own layout.
 */
package com.zentetor.consumer.fx.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;

/**
 * The tablet's settings dialog over the camera tiles: the app settings.
 */
public class CameraInformationDialogFragment extends DialogFragment {

    public CameraInformationDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, so it sits in onCreate rather than
        // onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FlirDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_information_fragment_dialog, container, false);
        // On a restore the child fragment manager re-adds the settings fragment itself, so adding
        // it again here would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.camera_infromation_fragment_holder, new AppSettingsFragment()).commit();
        }
        return view;
    }
}
