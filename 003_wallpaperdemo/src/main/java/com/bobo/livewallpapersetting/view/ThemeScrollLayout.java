/*
 * Lays its children out as full-width pages side by side and scrolls between them by touch.
 * Dragging scrolls the view directly. On release, snapToPage starts a Scroller, and computeScroll
 * moves the view one step per frame until it finishes. A swipe longer than a quarter of the width
 * goes to the next page in its direction; shorter ones settle on the nearest page.
 */
package com.bobo.livewallpapersetting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/** A horizontal pager: its children side by side, a page wide each; after a swipe it snaps to a page. */
public class ThemeScrollLayout extends ViewGroup {
	private final Scroller scroller;
	/**
	 * lastX follows each move for scrollBy; downX keeps the touch start for the swipe's total
	 * distance.
	 */
	private float lastX;
	private float downX;

	public ThemeScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child gets exactly this view's width, so each page fills the screen.
			child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Without an exact height, the pager takes the tallest child's height.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// For example, at a width of 480, child 2 spans 960 to 1440.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
	}

	public int getCurrentPage() {
		// Rounds to the nearest page: scrollX 700 at a width of 480 gives (700 + 240) / 480 = 1.
		return getWidth() == 0 ? 0 : (getScrollX() + getWidth() / 2) / getWidth();
	}

	public void snapToPage(int page) {
		// Clamps the page to the children that exist.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		// The duration in ms equals the distance in pixels, so 240 px takes 240 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Requests another frame so computeScroll runs again until the Scroller is done.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = downX = ev.getX();
		}
		// The pager takes the gesture from its children once a move passes one twentieth of the
		// width, 24 px at 480.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > getWidth() / 20f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float moved = downX - ev.getX();
			int page = getCurrentPage();
			if (Math.abs(moved) > getWidth() / 4f) {
				// scrollX - moved is the scroll at touch down. For example, at width 480 from page
				// 1, dragging 150 px left gives (630 - 150 + 240) / 480 + 1 = 2.
				page = (getScrollX() - (int) moved + getWidth() / 2) / Math.max(1, getWidth()) + (moved > 0 ? 1 : -1);
			}
			snapToPage(page);
			break;
		}
		return true;
	}
}
