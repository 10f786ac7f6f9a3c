/*
 * Hides the soft keyboard for an activity or a fragment. Both paths need a window token from some
 * view in that window and do nothing when none is found.
 */
package com.zentetor.consumer.fx.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtil {

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            hideKeyboard(activity, activity.getCurrentFocus());
        }
    }

    public static void hideKeyboard(Fragment fragment) {
        if (fragment.getActivity() != null) {
            // Any view attached to the window gives the same token, so the fragment's root view is
            // preferred and the focused view is used only when it is missing.
            View view = fragment.getView() != null ? fragment.getView() : fragment.getActivity().getCurrentFocus();
            hideKeyboard(fragment.getActivity(), view);
        }
    }

    private static void hideKeyboard(Context context, View view) {
        // With no view, for example when nothing has focus, there is no token and the keyboard is
        // left as is.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
