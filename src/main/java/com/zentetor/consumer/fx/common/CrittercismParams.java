/*
 * Holds a single shared constant, the app identifier used for Crittercism.
 */
package com.zentetor.consumer.fx.common;

public class CrittercismParams {

	public static final String CRITTERCISM_APP_ID = "YOUR_CRITTERCISM_APP_ID";

}
