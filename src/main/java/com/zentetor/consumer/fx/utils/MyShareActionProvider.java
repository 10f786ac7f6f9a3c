/*
 * Subclasses the platform ShareActionProvider without adding behaviour, only forwarding the
 * context.
 */
package com.zentetor.consumer.fx.utils;

import android.content.Context;
import android.widget.ShareActionProvider;

public class MyShareActionProvider extends ShareActionProvider {

	public MyShareActionProvider(Context context) {
		super(context);
	}

}
