/*
 * Draws a divider drawable between neighbouring items of a RecyclerView laid out by a
 * LinearLayoutManager, vertical or horizontal. getItemOffsets reserves the divider's thickness
 * before every item but the first, and onDrawOver paints the divider into that gap after the
 * children are drawn. Both methods do nothing extra when no drawable is set, and any other layout
 * manager makes getOrientation throw.
 */
package com.zentetor.consumer.fx.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable mDivider;

	/**
	 * Reads the theme's listDivider from the given attributes. If the theme defines none, mDivider
	 * is null and the decoration adds no space and draws nothing.
	 */
	public DividerItemDecoration(Context context, AttributeSet attrs) {
		final TypedArray styledAttributes = context
		        .obtainStyledAttributes(attrs, new int[] { android.R.attr.listDivider });
		mDivider = styledAttributes.getDrawable(0);
		styledAttributes.recycle();
	}

	public DividerItemDecoration(Drawable divider) {
		mDivider = divider;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
	        RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		if (mDivider == null) {
			return;
		}
		// Position 0 gets no offset, so dividers only appear between items: three items get two
		// gaps. A view with no adapter position (-1) is also skipped.
		if (parent.getChildPosition(view) < 1) {
			return;
		}

		if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
			outRect.top = mDivider.getIntrinsicHeight();
		} else {
			outRect.left = mDivider.getIntrinsicWidth();
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent) {
		if (mDivider == null) {
			super.onDrawOver(c, parent);
			return;
		}

		// Initialization needed to avoid compiler warning
		int left = 0, right = 0, top = 0, bottom = 0, size = 0;
		int orientation = getOrientation(parent);
		int childCount = parent.getChildCount();

		if (orientation == LinearLayoutManager.VERTICAL) {
			size = mDivider.getIntrinsicHeight();
			left = parent.getPaddingLeft();
			right = parent.getWidth() - parent.getPaddingRight();
		} else { // horizontal
			size = mDivider.getIntrinsicWidth();
			top = parent.getPaddingTop();
			bottom = parent.getHeight() - parent.getPaddingBottom();
		}

		// Starts at 1 to match the offset rule. In a vertical list each divider ends at the
		// child's top edge less its top margin and reaches size pixels above it. For example, a
		// child top of 200 with no margin and a 2px divider gives top 198 and bottom 200.
		for (int i = 1; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
			        .getLayoutParams();
			if (orientation == LinearLayoutManager.VERTICAL) {
				bottom = child.getTop() - params.topMargin;
				top = bottom - size;
			} else { // horizontal
				left = child.getLeft() - params.leftMargin;
				right = left + size;
			}
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}

	/**
	 * Returns the orientation of the RecyclerView.
	 * 
	 * @return orientation of the RecyclerView
	 */
	private int getOrientation(RecyclerView parent) {
		// Both the offset and draw passes need the orientation, so any other layout manager fails
		// here with an IllegalStateException.
		if (parent.getLayoutManager() instanceof LinearLayoutManager) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) parent
			        .getLayoutManager();
			return layoutManager.getOrientation();
		} else {
			throw new IllegalStateException(
			        "DividerItemDecoration can only be used with a LinearLayoutManager.");
		}
	}
}
