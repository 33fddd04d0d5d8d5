package com.belbeza.lucid.mobile.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * WebView that offers each vertical drag to a nested scrolling parent, so the parent can consume
 * part of the drag before or after the page scrolls.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {

	public int lastMotionY;
	/**
	 * Output arrays reused for every event; index 1 holds the vertical value.
	 */
	public final int[] scrollOffset = new int[2];
	public final int[] scrollConsumed = new int[2];
	/**
	 * Total distance the parent has shifted this view during the current gesture; it is added to
	 * each event so the WebView sees coordinates as if the view had not moved.
	 */
	public int nestedOffsetY;
    public NestedScrollingChildHelper nestedHelper = new NestedScrollingChildHelper(this);
	
	public NestedScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setNestedScrollingEnabled(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		
		boolean result = false;
		// Works on a copy so the caller's event keeps its original coordinates.
		MotionEvent event = MotionEvent.obtain(motionEvent);
		final int actionMasked = event.getActionMasked();
		if (actionMasked == MotionEvent.ACTION_DOWN) {
			nestedOffsetY = 0;
		}
		// Raw local Y, taken before the offset is applied, because lastMotionY is kept in the same
		// coordinates.
		int eventY = (int) event.getY();
		event.offsetLocation(0, nestedOffsetY);
		switch (actionMasked) {
			case MotionEvent.ACTION_DOWN:
				result = super.onTouchEvent(event);
				lastMotionY = eventY;
				startNestedScroll(View.SCROLL_AXIS_VERTICAL);
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves up; lastMotionY 500 and eventY 470 give deltaY
				// 30.
				int deltaY = lastMotionY - eventY;
				// The parent gets first claim on the delta. Whatever it consumed is removed, and
				// if it moved this view, lastMotionY and the event are shifted by the same offset.
				// For example, if 20 of 30 is consumed, 10 is left for the page.
				if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
					deltaY -= scrollConsumed[1];
					lastMotionY = eventY - scrollOffset[1];
					event.offsetLocation(0, -scrollOffset[1]);
					nestedOffsetY += scrollOffset[1];
				}
				result = super.onTouchEvent(event);
				// The rest of the delta is passed as unconsumed; any offset the parent reports
				// here is applied the same way as above.
				if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
					event.offsetLocation(0, scrollOffset[1]);
					nestedOffsetY += scrollOffset[1];
					lastMotionY -= scrollOffset[1];
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			// Up and cancel both end the nested scroll, so the parent is not left mid-scroll.
			case MotionEvent.ACTION_UP:
				result = super.onTouchEvent(event);
				stopNestedScroll();
				break;
		}
		return result;
	}

	// ----------------------------- Nested Scrolling Support ------------------------------- //
	//                                                                                          //

	/**
	 * Enable or disable nested scrolling for this view.
	 * <p>
	 * If this property is set to true the view will be permitted to initiate nested
	 * scrolling operations with a compatible parent view in the current hierarchy.
	 * Disabling nested scrolling while a nested scroll is in progress has the effect of
	 * stopping the nested scroll.
	 *
	 * @param enabled true to enable nested scrolling, false to disable
	 * @see #isNestedScrollingEnabled()
	 */
	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		this.nestedHelper.setNestedScrollingEnabled(enabled);
	}

	/**
	 * Returns true if nested scrolling is enabled for this view.
	 *
	 * @return true if nested scrolling is enabled
	 * @see #setNestedScrollingEnabled(boolean)
	 */
	@Override
	public boolean isNestedScrollingEnabled() {
		return this.nestedHelper.isNestedScrollingEnabled();
	}

	/**
	 * Begin a nestable scroll operation along the given axes.
	 *
	 * @param axes Flags consisting of a combination of {@link View#SCROLL_AXIS_HORIZONTAL} and/or
	 *             {@link View#SCROLL_AXIS_VERTICAL}.
	 * @return true if a cooperative parent was found and nested scrolling has been enabled for
	 * the current gesture.
	 * @see #stopNestedScroll()
	 * @see #dispatchNestedPreScroll(int, int, int[], int[]) 
	 * @see #dispatchNestedScroll(int, int, int, int, int[])
	 */
	@Override
	public boolean startNestedScroll(int axes) {
		return this.nestedHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
	}

	/**
	 * Stop a nested scroll in progress.
	 *
	 * @see #startNestedScroll(int)
	 */
	@Override
	public void stopNestedScroll() {
		this.nestedHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
	}

	/**
	 * Returns true if this view has a nested scrolling parent.
	 */
	@Override
	public boolean hasNestedScrollingParent() {
		return this.nestedHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
	}

	/**
	 * Reports a fling to the nested scrolling parent.
	 *
	 * @param velocityX X velocity in pixels per second
	 * @param velocityY Y velocity in pixels per second
	 * @param consumed  true if the child consumed the fling, false otherwise
	 * @return true if the nested scrolling parent consumed or otherwise reacted to the fling
	 */
	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return this.nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	/**
	 * Reports a fling to the nested scrolling parent before this view handles it.
	 *
	 * @param velocityX Flinging velocity in X direction, in pixels per second
	 * @param velocityY Flinging velocity in Y direction, in pixels per second
	 * @see #dispatchNestedFling(float, float, boolean)
	 */
	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return this.nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	/**
	 * Reports a scroll step to the nested scrolling parent before this view consumes it.
	 *
	 * @param dx       Horizontal scroll distance in pixels
	 * @param dy       Vertical scroll distance in pixels
	 * @param consumed Output parameter for the distance consumed by the parent
	 * @param offsetInWindow Output parameter for the view's offset in pixels
	 * @return true if the parent consumed some or all of the scroll delta
	 */
	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		return this.nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
	}

	/**
	 *
	 * @param dxConsumed                 Horizontal distance in pixels consumed by child
	 * @param dyConsumed                 Vertical distance in pixels consumed by child
	 * @param dxUnconsumed               Horizontal distance in pixels not consumed by child
	 * @param dyUnconsumed               Vertical distance in pixels not consumed by child
	 * @param offsetInWindow Output parameter for offset in pixels offsets
	 * @return true if the event was dispatched to a nested scrolling parent
	 * @see #startNestedScroll(int)
	 * @see #dispatchNestedPreScroll(int, int, int[], int[])
	 */
	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return this.nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	//                                                                                          //
	// ------------------------------ End Nested Scrolling Support --------------------------- //
}
