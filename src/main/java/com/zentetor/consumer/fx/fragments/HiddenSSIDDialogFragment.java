/*
 * Fills the parent dialog's subtitle area with a form for joining a hidden network: a name field,
 * a security spinner and a password field. Every text change and every spinner selection reruns
 * updateJoinUI, which enables the parent's join button once the name is non-empty; password length
 * is not checked. getHotSpot and getPassword turn the form into the values the parent hands to its
 * listener on OK.
 */
package com.zentetor.consumer.fx.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.responses.camera.HotSpot;

public class HiddenSSIDDialogFragment extends HiddenSSIDDialogFragmentParent {
	private EditText mPasswordText;
	private EditText mSSIDText;
	private Spinner mSpinner;
	private ViewGroup mPasswordLayout;

	private boolean mNameNotEmpty = false;
	private boolean mPasswordLengthEnough = false;

	@Override
	protected void initUi(View inflatedView) {
		FrameLayout subtileContainer = (FrameLayout) inflatedView
				.findViewById(R.id.dialog_subtitle_container);
		// Clears whatever the parent layout put in the subtitle container before the form is
		// added.
		subtileContainer.removeAllViews();

		View popupContent = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_hidden_ssid, null);
		mPasswordText = (EditText) popupContent
				.findViewById(R.id.hidden_ssid_password);
		mSSIDText = (EditText) popupContent.findViewById(R.id.hidden_ssid_name);
		mSpinner = (Spinner) popupContent
				.findViewById(R.id.hidden_ssid_security_spinner);
		mPasswordLayout = (ViewGroup) popupContent
				.findViewById(R.id.hidden_ssid_password_layout);

		mPasswordText.addTextChangedListener(mSSIDPasswordWatcher);
		mSSIDText.addTextChangedListener(mSSIDNAmeWatcher);

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.wifi_security_options,
				R.layout.hidden_ssid_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.hidden_ssid_spinner_dropdown_item);
		// Apply the adapter to the spinner
		mSpinner.setAdapter(adapter);

		final String[] stringArray = getResources().getStringArray(
				R.array.wifi_security_options);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the entry whose text is exactly "None" hides the password row; any password
				// already typed stays and getPassword still returns it.
				if (stringArray[position].equals("None")) {
					mPasswordLayout.setVisibility(View.GONE);
				} else {
					mPasswordLayout.setVisibility(View.VISIBLE);
				}
				updateJoinUI();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		subtileContainer.addView(popupContent);

		// The parent setup assigns mOkButton, so the updateJoinUI call that reaches setJoinEnabled
		// must come after it.
		super.initUi(inflatedView);
		updateJoinUI();
	}

	private void verifyPasswordLength(int length) {
		// any password length is accepted
		mPasswordLengthEnough = true;
	}

	private void verifyNameLength(int length) {
		// Example: the name "a" has length 1 and sets the flag to true; clearing the field gives 0
		// and false.
		if (length == 0) {
			mNameNotEmpty = false;
		} else {
			mNameNotEmpty = true;
		}
	}

	private void updateJoinUI() {
		verifyPasswordLength(mPasswordText.getText().length());
		verifyNameLength(mSSIDText.getText().length());

		// Both flags must be true; since the password flag is always set, the name alone decides.
		if (mNameNotEmpty && mPasswordLengthEnough) {
			setJoinEnabled(true);
		} else {
			setJoinEnabled(false);
		}
	}

	private final TextWatcher mSSIDNAmeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// updateJoinUI recomputes both flags at once from the still-unchanged text, so the
			// final state comes from afterTextChanged.
			mNameNotEmpty = false;
			updateJoinUI();
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateJoinUI();
		}
	};

	private final TextWatcher mSSIDPasswordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			mPasswordLengthEnough = false;
			updateJoinUI();
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateJoinUI();
		}
	};

	@Override
	protected String getPassword() {
		// Returns an empty string until the view has been created.
		if(null != mPasswordText) {
			return mPasswordText.getText().toString();
		}
		else
		{
			return "";
		}
	}

	@Override
	protected HotSpot getHotSpot() {
		// Returns null when the name field is missing or empty.
		if(null == mSSIDText || null == mSSIDText.getText() || TextUtils.isEmpty(mSSIDText.getText().toString())) {
			return null;
		}
		String SSID = mSSIDText.getText().toString();

		String encryptionSelected = (String) mSpinner.getSelectedItem();
		String encryption = encryptionSelected;
		// Only the label "WPA 2" is rewritten, to "WPA2"; every other label, including "None", is
		// sent as shown.
		if ("WPA 2".equals(encryptionSelected)) {
			encryption = "WPA2";
		}

		return new HotSpot(SSID, encryption);
	}
}
