/*
 * Checks an email address against Android's built-in address pattern; null counts as invalid.
 */
package com.zentetor.consumer.fx.utils;

import android.util.Patterns;

public class ValidationUtils {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
