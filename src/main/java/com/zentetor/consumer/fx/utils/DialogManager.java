/*
 * Shows dialog fragments from any FragmentActivity, with the text and options taken from the
 * arguments and from defaults. Each public showDialog overload writes its arguments into the
 * shared static fields and leaves the others at their defaults. It then calls the private
 * showDialog, which builds an InputDialogFragment from those fields, shows it and restores the
 * defaults. The fields are plain statics without synchronization, so a call gets its own settings
 * only if no other showDialog call runs between its assignments and the build. The list,
 * hidden-SSID and permission dialogs build straight from their arguments and never touch the
 * shared fields.
 */
package com.zentetor.consumer.fx.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.fragments.CustomDialogFragment;
import com.zentetor.consumer.fx.fragments.HiddenSSIDDialogFragment;
import com.zentetor.consumer.fx.fragments.HiddenSSIDDialogFragmentParent;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.listeners.OnDialogPermissionListener;

import java.util.ArrayList;

public class DialogManager {

	/**
	 * Resource ids are resolved through this application context, so the int overloads do not need
	 * the activity for strings. The static block calls getString on it, so the application context
	 * must exist when this class is first loaded.
	 */
	private static final Context mContext = FlirFxApplication.getContext();

	// fields
	private static String mTitle;
	private static String mSubtitle;
	private static boolean mShowCancelButton;
	private static String mOkButtonText;
	private static String mCancelButtonText;
	private static boolean mShowAlertImage;
	/**
	 * Every public overload assigns this before the build. resetMembers clears it after each call,
	 * so nothing carries one caller's activity into the next call.
	 */
	private static FragmentActivity mActivity;
	private static InputDialogFragment.OnDialogInputChoiceListener mListener;
	/**
	 * Defaults to true, and only the overload taking showSubSubtitleEnabled ever changes it.
	 */
	private static boolean mShowSubtitles;

	static {
		// Fills in the defaults at class load, so the first call starts from the same state as
		// every call after a reset.
		resetMembers();
	}

	/**
	 * Each overload relies on these values for any option it does not take: the general error
	 * message as title, no subtitle, no cancel button, the standard OK and Cancel labels, no alert
	 * image, subtitles shown, and no activity or listener.
	 */
	private static void resetMembers() {
		mTitle = mContext.getString(R.string.error_general_error_message);
		mSubtitle = null;
		mShowCancelButton = false;
		mOkButtonText = mContext.getString(R.string.ok);
		mCancelButtonText = mContext.getString(R.string.cancel);
		mShowAlertImage = false;
		mActivity = null;
		mListener = null;
		mShowSubtitles = true;
	}

	/**
	 * The int overloads resolve resource ids through mContext, and the String overloads pass the
	 * text as given. For example, showDialog(someSubtitleId, activity) gives the general error
	 * title, that subtitle, a single OK button and a null listener.
	 */
	public static InputDialogFragment showDialog(int subtitle,
	        FragmentActivity activity) {
		mActivity = activity;
		mSubtitle = mContext.getString(subtitle);
		return showDialog();
	}

	public static InputDialogFragment showDialog(int subtitle,
	        FragmentActivity activity, InputDialogFragment.OnDialogInputChoiceListener listener) {
		mActivity = activity;
		mListener = listener;
		mSubtitle = mContext.getString(subtitle);
		return showDialog();
	}

	public static InputDialogFragment showDialog(String subtitle,
	        FragmentActivity activity) {
		mActivity = activity;
		mSubtitle = subtitle;
		return showDialog();
	}

	public static InputDialogFragment showDialog(String subtitle,
	        FragmentActivity activity, InputDialogFragment.OnDialogInputChoiceListener listener) {
		mActivity = activity;
		mListener = listener;
		mSubtitle = subtitle;
		return showDialog();
	}

	public static InputDialogFragment showDialog(int title, int subtitle,
	        FragmentActivity activity) {
		mActivity = activity;
		mTitle = mContext.getString(title);
		mSubtitle = mContext.getString(subtitle);
		return showDialog();
	}

	public static InputDialogFragment showDialog(String title, String subtitle,
	        FragmentActivity activity) {
		mActivity = activity;
		mTitle = title;
		mSubtitle = subtitle;
		return showDialog();
	}
	
	public static InputDialogFragment showDialog(int title, int subtitle, FragmentActivity activity,
	        InputDialogFragment.OnDialogInputChoiceListener listener) {
		mActivity = activity;
		mListener = listener;
		mTitle = mContext.getString(title);
		mSubtitle = mContext.getString(subtitle);
		return showDialog();
	}

	public static InputDialogFragment showDialog(String title, String subtitle,
	        FragmentActivity activity, InputDialogFragment.OnDialogInputChoiceListener listener) {
		mActivity = activity;
		mListener = listener;
		mTitle = title;
		mSubtitle = subtitle;
		return showDialog();
	}

	/**
	 * The cancel button stays hidden because mShowCancelButton keeps its default of false. The
	 * default cancel label set by resetMembers is therefore never shown.
	 */
	public static InputDialogFragment showDialog(int title, int subtitle,
	        int okButtonText, boolean showAlertImage,
	        FragmentActivity activity, InputDialogFragment.OnDialogInputChoiceListener listener) {
		mTitle = mContext.getString(title);
		mSubtitle = mContext.getString(subtitle);
		mActivity = activity;
		mListener = listener;
		mOkButtonText = mContext.getString(okButtonText);
		mShowAlertImage = showAlertImage;
		return showDialog();
	}

	/**
	 * The only int overload that sets every button option, including the cancel label.
	 */
	public static InputDialogFragment showDialog(int title, int subtitle,
	        boolean showCancel, int okButtonText, int cancelButtonText,
	        boolean showAlertImage, FragmentActivity activity,
	        InputDialogFragment.OnDialogInputChoiceListener listener) {
		mTitle = mContext.getString(title);
		mSubtitle = mContext.getString(subtitle);
		mActivity = activity;
		mListener = listener;
		mOkButtonText = mContext.getString(okButtonText);
		mCancelButtonText = mContext.getString(cancelButtonText);
		mShowCancelButton = showCancel;
		mShowAlertImage = showAlertImage;
		return showDialog();
	}

	public static InputDialogFragment showDialog(int title, int subtitle,
	        boolean showCancel, FragmentActivity activity,
	        InputDialogFragment.OnDialogInputChoiceListener listener) {
		mActivity = activity;
		mListener = listener;
		mTitle = mContext.getString(title);
		mSubtitle = mContext.getString(subtitle);
		mShowCancelButton = showCancel;
		return showDialog();
	}

	public static InputDialogFragment showDialog(int title, int subtitle,
	        boolean showCancel, int okButtonText, FragmentActivity activity,
	        InputDialogFragment.OnDialogInputChoiceListener listener) {
		mActivity = activity;
		mListener = listener;
		mTitle = mContext.getString(title);
		mSubtitle = mContext.getString(subtitle);
		mShowCancelButton = showCancel;
		mOkButtonText = mContext.getString(okButtonText);
		return showDialog();
	}

	public static InputDialogFragment showDialog(String title, String subtitle,
	        String okButtonText, FragmentActivity activity,
	        InputDialogFragment.OnDialogInputChoiceListener listener) {
		mTitle = title;
		mSubtitle = subtitle;
		mOkButtonText = okButtonText;
		mActivity = activity;
		mListener = listener;
		return showDialog();
	}

	public static InputDialogFragment showDialog(String title, String subtitle,
	        boolean showCancel, FragmentActivity activity,
	        InputDialogFragment.OnDialogInputChoiceListener listener) {
		mActivity = activity;
		mListener = listener;
		mTitle = title;
		mSubtitle = subtitle;
		mShowCancelButton = showCancel;
		return showDialog();
	}

	public static InputDialogFragment showDialog(String title, String subtitle,
	        boolean showCancel, String okButtonText, FragmentActivity activity,
	        InputDialogFragment.OnDialogInputChoiceListener listener) {
		mActivity = activity;
		mListener = listener;
		mTitle = title;
		mSubtitle = subtitle;
		mShowCancelButton = showCancel;
		mOkButtonText = okButtonText;
		return showDialog();
	}

	/**
	 * After the dialog is shown, or fails to show, mShowSubtitles goes back to true, so the change
	 * lasts for this one dialog only.
	 */
	public static InputDialogFragment showDialog(String title, String subtitle,
	        boolean showCancel, String okButtonText,
	        boolean showSubSubtitleEnabled, FragmentActivity activity,
	        InputDialogFragment.OnDialogInputChoiceListener listener) {
		mActivity = activity;
		mListener = listener;
		mTitle = title;
		mSubtitle = subtitle;
		mShowCancelButton = showCancel;
		mOkButtonText = okButtonText;
		mShowSubtitles = showSubSubtitleEnabled;
		return showDialog();
	}

	public static InputDialogFragment showDialog(String title, String subtitle,
	        boolean showCancel, String okButtonText, String cancelButtonText,
	        FragmentActivity activity, InputDialogFragment.OnDialogInputChoiceListener listener) {
		mActivity = activity;
		mListener = listener;
		mTitle = title;
		mSubtitle = subtitle;
		mShowCancelButton = showCancel;
		mOkButtonText = okButtonText;
		mCancelButtonText = cancelButtonText;
		return showDialog();
	}

    /**
     * Builds the dialog from the current field values with the edit field always off, shows it,
     * and resets the fields on both success and failure. A null mActivity makes
     * getSupportFragmentManager throw, and the catch then logs the error and returns null.
     */
    private static InputDialogFragment showDialog() {

		try {
			InputDialogFragment customDialogFragment = new InputDialogFragment()

			.showCancelButton(mShowCancelButton)

			.setTitle(mTitle)

			.setSubtitle(mSubtitle)

			.setShowEditField(false)

			.setOkButtonText(mOkButtonText)

			.setCancelButtonText(mCancelButtonText)

			.setDialogListener(mListener)

			.showSubSubtitleEnabled(mShowSubtitles)

			.showAlertImage(mShowAlertImage);

			// The fragment is added under an empty tag, so a tag lookup cannot tell apart the
			// dialogs shown here.
			customDialogFragment.show(mActivity.getSupportFragmentManager(),
			        "");

			// Runs when show succeeds. If show throws, the catch below resets the fields so the
			// next call starts from the defaults.
			resetMembers();

			return customDialogFragment;
		} catch (Exception e) {
			Logger.e(DialogManager.class.getSimpleName(),
			        "failed showing dialog, " + e.getMessage());
			resetMembers();
			// Null means the dialog was not shown. Callers that use the result must check for null
			// first.
			return null;
		}
	}

	/**
	 * Always shows a cancel button, and takes the OK and Cancel labels from the activity rather
	 * than from mContext. The shared fields are not read or changed. A failure is only logged, and
	 * the caller is not told of it.
	 */
	public static void showDialog(String title, ArrayList<String> missingList,
	        FragmentActivity activity,
	        InputDialogFragment.OnDialogInputChoiceListener listener) {
		try {
			CustomDialogFragment customDialogFragment = (CustomDialogFragment) new CustomDialogFragment()

			.setMissing(missingList)

			.showCancelButton(true)

			.setTitle(title)

			.setShowEditField(false)

			.setOkButtonText(activity.getString(R.string.ok))

			.setCancelButtonText(activity.getString(R.string.cancel))

			.setDialogListener(listener);

			customDialogFragment.show(activity.getSupportFragmentManager(), "");
		} catch (Exception e) {
			Logger.e(DialogManager.class.getSimpleName(),
			        "failed showing dialog, " + e.getMessage());
		}
	}

	/**
	 * The OK button is labelled with the join string, and the listener uses the SSID-specific
	 * callback interface. As in the list variant, a failure is only logged.
	 */
	public static void showHiddenSSIDDialog(String title,
	        FragmentActivity activity,
	        HiddenSSIDDialogFragmentParent.OnSSIDDialogInputChoiceListener listener) {
		try {
			HiddenSSIDDialogFragment customDialogFragment = (HiddenSSIDDialogFragment) new HiddenSSIDDialogFragment()

					.showCancelButton(true)

					.setTitle(title)

					.setOkButtonText(activity.getString(R.string.join))

					.setCancelButtonText(activity.getString(R.string.cancel))

					.setDialogListener(listener);

			customDialogFragment.show(activity.getSupportFragmentManager(), "");
		} catch (Exception e) {
			Logger.e(DialogManager.class.getSimpleName(),
			        "failed showing dialog, " + e.getMessage());
		}
	}

	/**
	 * Uses a platform AlertDialog that cannot be dismissed by back or an outside tap, so the user
	 * must pick one of the two buttons. Cancel dismisses the dialog and calls onCancel. OK calls
	 * onOk and then opens this app's system details screen.
	 */
	public static void showPermissionDialog(final FragmentActivity activity,
	        String title, String message,
	        final OnDialogPermissionListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title)

		.setMessage(message)

		.setNegativeButton(activity.getString(R.string.cancel),
		        new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				        if (listener != null)
					        listener.onCancel();
			        }
		        })

		.setPositiveButton(activity.getString(R.string.ok),
		        new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        if (listener != null)
					        listener.onOk();
				        // onOk runs before the settings screen is launched, so the listener sees
				        // the choice while this activity is still in front.
				        Intent intent = new Intent(
				                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				        String packageName = activity.getPackageName();
				        // A "package:" URI carrying this app's package name tells the settings
				        // screen which app's details to open.
				        intent.setData(Uri.fromParts("package", packageName,
				                null));
				        activity.startActivity(intent);
			        }
		        })

		.setCancelable(false);
		// Showing a dialog for a finishing activity can fail with a window token error. In that
		// case the dialog is skipped, and neither listener method is ever called.
		if (!activity.isFinishing()) {
			builder.create().show();
		}
	}
}
