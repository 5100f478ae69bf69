/*
 * ViewPager whose touch paging can be switched off. With the flag false, both touch hooks return
 * false, so swipes neither page it nor are taken from its children.
 */
package com.alderia.kdyg.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭滑动翻页的 ViewPager：setResult(true) 可滑动，false 只能由代码翻页
 */
public class NoScrollViewPager extends ViewPager {
	private boolean isScroll = true;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResult(boolean isScroll) {
		this.isScroll = isScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The flag is checked before super, so while paging is off the pager's own drag handling
		// is never reached.
		return isScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isScroll && super.onTouchEvent(ev);
	}
}
