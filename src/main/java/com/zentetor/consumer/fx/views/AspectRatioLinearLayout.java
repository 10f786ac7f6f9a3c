/*
 * Sizes a LinearLayout so that its height is always its width times a ratio read from XML,
 * ignoring the height the parent asks for.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zentetor.consumer.fx.R;

public class AspectRatioLinearLayout extends LinearLayout {

	/**
	 * Height-to-width ratio; it is 1, a square, when no attribute is given or the view is built in
	 * code.
	 */
	private float mCustomRatio;

	public AspectRatioLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttributes(context, attrs);
	}

	public AspectRatioLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context, attrs);
	}

	public AspectRatioLinearLayout(Context context) {
		super(context);
		mCustomRatio = 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Get the width measurement
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Calculate the height that keeps the aspect ratio
		int height = (int) (width * mCustomRatio);

		// Set the new measurements
		int _widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int _heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

		super.onMeasure(_widthMeasureSpec, _heightMeasureSpec);
	}

	private void parseAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout);
		// Parse the custom ratio defined on the xml
		mCustomRatio = a.getFloat(0, 1);
		a.recycle();
	}

}
