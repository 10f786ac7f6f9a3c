/*
 * Shows a dialog with no title that does not close on an outside touch; it has a close control and
 * an image that opens the camera purchase page taken from the marketing info.
 */
package com.zentetor.consumer.fx.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.managers.FlirMarketingManager;

public class GetACameraDialogFragment extends DialogFragment  {
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// The title feature is also removed on the window, on top of the no-title style set in
		// onCreate; requestFeature must run before the dialog's content is set.
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);		
		getDialog().setCanceledOnTouchOutside(false);
		View inflatedView = inflater.inflate(R.layout.get_camera_dialog_fragment, container,
				false);
		initUi(inflatedView);		
		return inflatedView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FlirDialog);		
	}

	private void initUi(View inflatedView) {							
		inflatedView.findViewById(R.id.get_camera_dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		inflatedView.findViewById(R.id.get_camera_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is read at click time, so the current marketing info is used, and it is
				// opened with ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(FlirMarketingManager.getInstance().getMarketingInfo().getCameraPurchaseURL())));
			}
		});
	}
}
