/*
 * Hosts a floating menu panel that the user drags around inside this layout and that reports Save,
 * Clear and Cancel taps to every registered listener. onInterceptTouchEvent takes events whose
 * point lies in either drag zone. onTouchEvent records on ACTION_DOWN whether a drag may capture
 * the panel and feeds each event to a ViewDragHelper, whose callback reads that flag and clamps
 * the panel inside bounds fixed at the first layout. That first layout also starts a slide toward
 * the bottom-right corner, which computeScroll advances frame by frame.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.Logger;

import java.util.ArrayList;

public class AOIFloatingMenu extends LinearLayout {

	private static String LOG_TAG = AOIFloatingMenu.class.getSimpleName();
	
	private int mDragRange = 0;
	private ViewDragHelper mDragHelper;
	private View mDragZoneTop;
	private View mDragZoneBottom;
	private ViewGroup mMenuContainer;
	/**
	 * Set on each ACTION_DOWN in onTouchEvent and returned by tryCaptureView, so the panel can
	 * only be captured by a gesture that began in a drag zone.
	 */
	private boolean mShouldTryCapture = false;
	private boolean mFirstTime = true;
	/**
	 * These are the largest top and left values the clamp allows. They are computed once from the
	 * sizes seen at the first layout and are not updated when the size changes later.
	 */
	private int mBottomBound;
	private int mRightBound;
	private ArrayList<IAoiFloaingMenuListener> mListeners;
	
	public AOIFloatingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AOIFloatingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AOIFloatingMenu(Context context) {
		super(context);
		init();
	}

	protected void init() {
		mListeners = new ArrayList<IAoiFloaingMenuListener>();
		View view = inflate(getContext(), R.layout.aoi_floating_menu_layout, this);
		mDragZoneTop = view.findViewById(R.id.aoi_drag_zone_top); 
		mDragZoneBottom = view.findViewById(R.id.aoi_drag_zone_buttom); 
		mMenuContainer = (ViewGroup) view.findViewById(R.id.aoi_menu_container); 
		mDragHelper = ViewDragHelper.create(this, 1.f, new MyCallback());
		mDragZoneBottom.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Touches that reach a zone's own listener go to the same drag helper and are
				// always consumed.
				mDragHelper.processTouchEvent(event);
				return true;
			}
		});
		mDragZoneTop.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				mDragHelper.processTouchEvent(event);
				return true;
			}
		});
		view.findViewById(R.id.aoi_menu_btn_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				for (IAoiFloaingMenuListener listener : mListeners) {
					listener.onCancelClicked();
				}
			}
		});
		view.findViewById(R.id.aoi_menu_btn_clear).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				for (IAoiFloaingMenuListener listener : mListeners) {
					listener.onClearClicked();
				}
			}
		});
		view.findViewById(R.id.aoi_menu_btn_save).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				for (IAoiFloaingMenuListener listener : mListeners) {
					listener.onSaveClicked();
				}
			}
		});
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mFirstTime) {
			// Example: a 1000x600 layout with a 300x100 panel gives bounds of 500 (bottom) and 700
			// (right), and the slide target (690, 490) sits 10 px inside the bottom-right corner.
			mBottomBound = getHeight() - mMenuContainer.getHeight();
			mRightBound = getWidth() - mMenuContainer.getWidth(); 
			int seventy_dp_in_px = 10;
			int bottmY = getHeight() - mMenuContainer.getHeight() - seventy_dp_in_px;
			int rightX = getWidth() - mMenuContainer.getWidth() - seventy_dp_in_px;
			// The slide only animates while computeScroll keeps calling continueSettling;
			// mFirstTime stops it from being restarted on later layouts.
			mDragHelper.smoothSlideViewTo(mMenuContainer, rightX, bottmY);
			mFirstTime = false;
		}
	}
	
	public void addListener(IAoiFloaingMenuListener listener) {
		mListeners.add(listener);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		boolean isInsideZone = isPointInsideView(x, y, mDragZoneBottom) || isPointInsideView(x, y, mDragZoneTop);
		// Only events whose point lies in a drag zone are stolen from child views, so taps on the
		// menu buttons outside the zones still reach them.
		return isInsideZone;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mShouldTryCapture = isPointInsideView(x, y, mDragZoneBottom) || isPointInsideView(x, y, mDragZoneTop);
		}
		try {
			// Exceptions from the drag helper are logged and swallowed rather than thrown out of
			// the touch dispatch.
			mDragHelper.processTouchEvent(ev);
		} catch (Exception e) {
			Logger.e(LOG_TAG, "failed processing Touch Event, " + e.getMessage()); 
		}
		// Touches outside the panel are declined here, so this layout does not consume them.
		return isPointInsideView(x, y, mMenuContainer);
	}
	
	public boolean isDragging() {
		return mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
	}
	
	@Override
	public void computeScroll() {
		if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
	}
	
	/**
	 * Both the event point and the view are compared in screen coordinates; the point is converted
	 * by adding this layout's screen offset. Example: with the layout at screen (0, 100), a touch
	 * at (20, 30) becomes (20, 130). That lies inside a view at (10, 120) sized 50x20, because the
	 * right and bottom edges are exclusive.
	 */
	private boolean isPointInsideView(int x, int y, View view){
	    int location[] = new int[2];
	    view.getLocationOnScreen(location);
	    int viewX = location[0];
	    int viewY = location[1];
	    int myLocationOnScreen [] = new int[2];
		getLocationOnScreen(myLocationOnScreen);
		int absX = myLocationOnScreen[0] + x;
		int absY = myLocationOnScreen[1] + y;
	    //point is inside view bounds
	    if ( ( absX >= viewX  &&  absX < ( viewX + view.getWidth())) &&
	            ( absY >= viewY ) &&  ( absY<( viewY + view.getHeight()))){ 
	        return true;
	    }
	    else{
	        return false;
	    }
	}

	private class MyCallback extends ViewDragHelper.Callback {
		
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return mShouldTryCapture;
		}
		
		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// Keeps the panel's top between 0 and mBottomBound; for example, 520 becomes 500 when
			// the bound is 500.
			return Math.min(mBottomBound, Math.max(0, top));
		}
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return Math.min(mRightBound, Math.max(0, left));
		}

		
	}
	
	public interface IAoiFloaingMenuListener {
		void onSaveClicked();
		void onClearClicked();
		void onCancelClicked();
	}

}
