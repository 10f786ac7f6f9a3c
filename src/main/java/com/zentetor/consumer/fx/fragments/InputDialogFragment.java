/*
 * Builds a configurable dialog with a title, a subtitle area, an optional text field, an optional
 * alert image, an error line and ok/cancel buttons. Callers chain the setters, which only store
 * values, before the dialog is shown. initUi reads those stored values when the view is inflated,
 * so setters called later, except showError, do not change the visible dialog. Button clicks go to
 * an OnDialogInputChoiceListener, and then doMutualClosingTasks hides the soft keyboard and
 * dismisses the dialog. A dialog whose title and subtitle are both empty dismisses itself on
 * resume.
 */
package com.zentetor.consumer.fx.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FixedDialogFragment;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.SoftKeyboardUtil;

/**
 * A dialog fragment with a title, subtitle, optional input field and ok/cancel buttons.
 */
public class InputDialogFragment extends FixedDialogFragment {

	/**
	 * Receives the user's choice; onOk gets the typed text, or null when the input field is
	 * hidden.
	 */
	public interface OnDialogInputChoiceListener {
		void onOk(String inputName);

		void onCancel();
	}

	/**
	 * Holds the subtitle, filled from mSubtitle or, when one is set, from mSubtitleSpannable.
	 */
	private TextView mWifiNameTextView;
	private Spannable mSubtitleSpannable;
	private EditText mInput;
	private OnDialogInputChoiceListener mOnDialogChoiceListener;
	private TextView mErrorTextView;
	private ImageView mAlertImage;
	private String mOkText, mCancelText;

	private View mSubtitleContentLayout;
	/********************************************************************************************
	 * Parameters
	 ********************************************************************************************/
	private String mSubtitle = "";
	private String mTitle = "";
	/**
	 * Plain text with suggestions turned off; setInputType replaces the whole value, so any extra
	 * flags must already be combined by the caller.
	 */
	private int mInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
	private boolean mShowEditField = true;
	private String mEditTextHint;
	private String mErrorText = "";
	private boolean mDismissOnOk = true;
	/**
	 * Set by showError when it runs before the views exist, so that initUi shows the error once
	 * they do.
	 */
	private boolean mDisplayError = false;
	private boolean mShowAlertImage = false;
	private boolean mShowSubtitles = true;
	private boolean mCancelButtonVisible = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title feature has to be requested before the dialog gets its content, so it is done
		// here before inflating.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the dialog do not close it; a back press still cancels it and goes
		// through onCancel.
		getDialog().setCanceledOnTouchOutside(false);
		View view = inflater.inflate(R.layout.input_dialog, container, false);
		initUi(view);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The keyboard opens with the dialog only when there is a field to type into.
		if (mShowEditField) {
			getDialog()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	protected void initUi(View view) {
		mWifiNameTextView = (TextView) view
				.findViewById(R.id.dialog_sub_title);
		mWifiNameTextView.setText(mSubtitle);
		// A spannable subtitle overrides the plain string set just above.
		if (mSubtitleSpannable != null) {
			mWifiNameTextView.setText(mSubtitleSpannable);
		}
		mSubtitleContentLayout = view.findViewById(R.id.subtitle_content_layout);
		if (mShowSubtitles) {
			mSubtitleContentLayout.setVisibility(View.VISIBLE);
		} else {
			mSubtitleContentLayout.setVisibility(View.GONE);
		}
		mInput = ((EditText) view.findViewById(R.id.dialog_input_edit_text));
		mInput.setInputType(mInputType);
		if ( !mShowEditField ) {
			mInput.setVisibility(View.GONE);
		}
		mAlertImage = (ImageView) view.findViewById(R.id.dialog_alert_image);
		if (mShowAlertImage) {
			mAlertImage.setVisibility(View.VISIBLE);
		}
		// The hint is applied only to a visible field, and only when the hint is non-empty.
		if (mShowEditField && !TextUtils.isEmpty(mEditTextHint)) {
			mInput.setHint(mEditTextHint);
		}
		Button cancelButton = (Button) view
				.findViewById(R.id.dialog_cancel);
		// When the cancel button is hidden, the separator between the buttons is hidden too, so
		// the ok button stands alone.
		if ( mCancelButtonVisible ) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The cancel button notifies the listener itself, because dismiss in
					// doMutualClosingTasks does not trigger onCancel(DialogInterface), so the
					// listener is told once.
					if (mOnDialogChoiceListener != null) {
						mOnDialogChoiceListener.onCancel();
					}
					doMutualClosingTasks();
				}
			});
			if ( mCancelText != null ) {
				cancelButton.setText(mCancelText);
			}
		} else {
			cancelButton.setVisibility(View.GONE);
			view.findViewById(R.id.dialog_vertical_seperator).setVisibility(View.GONE);
		}
		
		Button okButton = (Button) view
				.findViewById(R.id.dialog_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnDialogChoiceListener != null) {
					// The typed text is sent only when the field is shown; otherwise the listener
					// gets null.
					if (mShowEditField) {
						mOnDialogChoiceListener.onOk(mInput.getText().toString());
					} else {
						mOnDialogChoiceListener.onOk(null);
					}
				}
				// After dontDismissOnOk the dialog stays open and can still be updated, for
				// example by showError; only the keyboard is hidden.
				if (mDismissOnOk) {
					doMutualClosingTasks();
				} else {
					SoftKeyboardUtil.hideKeyboard(InputDialogFragment.this);
				}
			}
		});
		if ( mOkText != null ) {
			okButton.setText(mOkText);
		}
		
		((TextView) view.findViewById(R.id.dialog_title)).setText(mTitle);
		mErrorTextView = ((TextView) view.findViewById(R.id.dialog_error_text));
		mErrorTextView.setText(mErrorText);
		// Shows an error that was requested before the views existed, then clears the flag so the
		// next view creation does not show it again.
		if (mDisplayError) {
			showError();
			mDisplayError = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A dialog with neither a title nor a subtitle closes as soon as it resumes;
		// TextUtils.isEmpty treats null as empty too.
		if (TextUtils.isEmpty(mSubtitle) && TextUtils.isEmpty(mTitle)) {
			dismiss();
		}
	}

	/**
	 * Closing step shared by both buttons: hide the keyboard first, then dismiss.
	 */
	protected void doMutualClosingTasks() {
		SoftKeyboardUtil.hideKeyboard(InputDialogFragment.this);
		dismiss();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs for a back press and other cancels of the dialog itself; the keyboard is hidden
		// before the superclass handles the cancel.
		SoftKeyboardUtil.hideKeyboard(InputDialogFragment.this);
		
		super.onCancel(dialog);
		if ( mOnDialogChoiceListener != null ) {
			mOnDialogChoiceListener.onCancel();
		}
	}
	
	/********************************************************************************************
	 * Settings
	 ********************************************************************************************/
	
	public InputDialogFragment setTitle(String title) {
		mTitle = title;
		return this;
	}

	public InputDialogFragment showSubSubtitleEnabled(boolean showSubtitlesExtra) {
		mShowSubtitles = showSubtitlesExtra;
		return this;
	}

	public InputDialogFragment setErrorText(String string) {
		this.mErrorText = string;
		return this;
	}
	
	/**
	 * Keeps the dialog open after ok; only the keyboard is hidden then.
	 */
	public InputDialogFragment dontDismissOnOk() {
		mDismissOnOk = false;

		return this;
	}

	public InputDialogFragment setSubtitle(String subtitle) {
		mSubtitle = subtitle;
		return this;
	}

	public InputDialogFragment setInputType(int inputType) {
		mInputType = inputType;
		return this;
	}

	public InputDialogFragment setShowEditField(boolean showEditField) {
		mShowEditField = showEditField;
		return this;
	}

	public InputDialogFragment setEditTextHint(String editTextHint) {
		mEditTextHint = editTextHint;
		return this;
	}

	public InputDialogFragment setDialogListener(OnDialogInputChoiceListener onDialogFragment) {
		mOnDialogChoiceListener = onDialogFragment;
		return this;
	}

	public InputDialogFragment setOkButtonText(String okText) {
		mOkText = okText;
		return this;
	}
	public InputDialogFragment setCancelButtonText(String cancelText) {
		mCancelText = cancelText;
		return this;
	}
	/**
	 * Before initUi runs, mErrorTextView is null and setVisibility throws. The catch sets
	 * mDisplayError so initUi shows the error later; once the view exists, the error line is shown
	 * at once.
	 */
	public InputDialogFragment showError() {
		try {
			mErrorTextView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			mDisplayError = true;
		}
		return this;
	}
	
	public InputDialogFragment showAlertImage(boolean show) {
		mShowAlertImage = show;
		return this;
	}
	
	public InputDialogFragment showCancelButton(boolean visible) {
		mCancelButtonVisible = visible;
		return this;
	}
	
	/**
	 * Returns null until the view has been created.
	 */
	public EditText getInputEditText() {
		return mInput;
	}
	
	public InputDialogFragment setSubtitleSpannable(Spannable spannable) {
		mSubtitleSpannable = spannable;
		return this;
	}
}
