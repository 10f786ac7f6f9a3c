/*
 * Base dialog for choosing a network by hand. Subclasses supply the form through initUi,
 * getHotSpot and getPassword, while this class wires the cancel and OK buttons, the title and the
 * listener. The setters return this for chaining and must be called before the view is created,
 * because initUi reads their values once. OK reports getHotSpot() and getPassword() to the
 * listener only while join is enabled, then closes the dialog if mDismissOnOk is true.
 */
package com.zentetor.consumer.fx.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FixedDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.responses.camera.HotSpot;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.SoftKeyboardUtil;

public abstract class HiddenSSIDDialogFragmentParent extends FixedDialogFragment {
	private String mTitle = "";
	private OnSSIDDialogInputChoiceListener mOnDialogChoiceListener;
	private Button mOkButton;
	/**
	 * When true, an accepted OK closes the dialog; when false, it only hides the keyboard.
	 */
	private boolean mDismissOnOk = true;
	private boolean mCancelButtonVisible = true;
	private String mOkText, mCancelText;
	/**
	 * Set by subclasses through setJoinEnabled; OK clicks are ignored while it is false.
	 */
	private boolean mIsJoinEnabled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		View inflatedView = inflater.inflate(
				R.layout.hidden_ssid_dialog_parent, container, false);
		initUi(inflatedView);
		// A screen view is reported each time the dialog's view is created.
		GoogleAnalyticsTracker.sendScreenView("Screen Manual Network Picker");
		return inflatedView;
	}

	protected void initUi(View inflatedView) {
		Button dialogCancel = (Button) inflatedView.findViewById(R.id.dialog_cancel);
		// A hidden cancel button also hides its separator; after that the listener's onCancel
		// comes only from onCancel(DialogInterface), such as a back press.
		if (mCancelButtonVisible) {
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnDialogChoiceListener != null) {
						mOnDialogChoiceListener.onCancel();
					}
					doMutualClosingTasks();
				}
			});
			if (mCancelText != null) {
				dialogCancel.setText(mCancelText);
			}
		} else {
			dialogCancel.setVisibility(View.GONE);
			View seperator = inflatedView
					.findViewById(R.id.dialog_vertical_seperator);
			seperator.setVisibility(View.GONE);
		}

		mOkButton = (Button) inflatedView.findViewById(R.id.dialog_ok);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A disabled OK is only shown with grey text; the button still receives clicks,
				// and they are dropped here.
				if (mIsJoinEnabled) {
					if (mOnDialogChoiceListener != null) {
						mOnDialogChoiceListener.onOk(getHotSpot(),
								getPassword());
					}

					if (mDismissOnOk) {
						doMutualClosingTasks();
					} else {
						SoftKeyboardUtil.hideKeyboard(HiddenSSIDDialogFragmentParent.this);
					}
				}
			}
		});
		if (mOkText != null) {
			mOkButton.setText(mOkText);
		}

		TextView dialogTitle = (TextView) inflatedView
				.findViewById(R.id.dialog_title);
		dialogTitle.setText(mTitle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes itself on resume when no title was set.
		if (TextUtils.isEmpty(mTitle)) {
			dismiss();
		}
	}

	protected void doMutualClosingTasks() {
		SoftKeyboardUtil.hideKeyboard(this);
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Handles back-key cancels; the cancel button reports onCancel itself and then dismisses.
		SoftKeyboardUtil.hideKeyboard(this);
		super.onCancel(dialog);
		if (mOnDialogChoiceListener != null) {
			mOnDialogChoiceListener.onCancel();
		}
	}

	protected abstract String getPassword();

	protected abstract HotSpot getHotSpot();

	public HiddenSSIDDialogFragmentParent setTitle(String title) {
		mTitle = title;
		return this;
	}

	public HiddenSSIDDialogFragmentParent setDialogListener(
			OnSSIDDialogInputChoiceListener listener) {
		mOnDialogChoiceListener = listener;
		return this;
	}

	public HiddenSSIDDialogFragmentParent setOkButtonText(String okText) {
		mOkText = okText;
		return this;
	}

	public HiddenSSIDDialogFragmentParent setCancelButtonText(String cancelText) {
		mCancelText = cancelText;
		return this;
	}

	public HiddenSSIDDialogFragmentParent showCancelButton(boolean shouldShow) {
		mCancelButtonVisible = shouldShow;
		return this;
	}

	/**
	 * Must run after initUi has assigned mOkButton; only the text color marks the state.
	 */
	protected void setJoinEnabled(boolean isEnabled) {
		this.mIsJoinEnabled = isEnabled;
		if (mIsJoinEnabled) {
			mOkButton.setTextColor(getResources().getColor(
					android.R.color.white));
		} else {
			mOkButton.setTextColor(getResources().getColor(R.color.disabled_gray));
		}
	}

	public interface OnSSIDDialogInputChoiceListener {
		public void onOk(HotSpot ssid, String password);
		public void onCancel();

	}
}
