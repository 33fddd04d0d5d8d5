package com.belbeza.lucid.mobile.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe paging can be switched off at runtime.
 */
public class LockableViewPager extends ViewPager {

	public boolean swipeLocked;
	
	public LockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public boolean canScrollHorizontally(int direction) {
        
		// if swipe locked, return disabled result; otherwise, use default
        return !swipeLocked && super.canScrollHorizontally(direction);
    }
	
	/**
	 * Returning false while locked also stops the pager from taking gestures away from its
	 * children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		// if swipe locked, return disable result; otherwise, use default
		return !swipeLocked && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// if swipe locked, return disabled result; otherwise, use default
		return !swipeLocked && super.onTouchEvent(event);
	}

	/**
	 * Takes effect from the next touch event; setCurrentItem still changes pages while locked.
	 */
	public void setSwipeLocked(boolean swipeLocked) {
		this.swipeLocked = swipeLocked;
	}
}
