package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe, not served by Maven Central): the first child
 * is the bottom view (e.g. a delete button), the last child the surface over it. Swiping the surface to the left
 * opens the row and shows the bottom view; swiping it to the right, or tapping it, closes it again. A tap on a
 * closed row is the list's item click.
 */
public class SwipeLayout extends FrameLayout {

	/** Told when the row opens (used by BaseSwipeAdapter's Single mode). */
	public interface SwipeListener {
		/**
		 * Only onOpen is kept; the library's SwipeListener also has onStartOpen, onStartClose,
		 * onClose, onUpdate and onHandRelease.
		 */
		void onOpen(SwipeLayout layout);
	}

	private SwipeListener listener;
	private boolean open;
	private float downX;
	private final int touchSlop;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListener(SwipeListener listener) {
		this.listener = listener;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * The surface jumps to place at once, where the library's open() animates it.
	 */
	public void open() {
		View surface = getChildAt(getChildCount() - 1);
		View bottom = getChildAt(0);
		if (surface == null || surface == bottom) {
			return;
		}
		surface.setTranslationX(-bottom.getWidth());
		open = true;
		if (listener != null) {
			listener.onOpen(this);
		}
	}

	public void close() {
		if (getChildCount() > 0) {
			getChildAt(getChildCount() - 1).setTranslationX(0);
		}
		open = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (dx < -touchSlop) {
				open();
			} else if (dx > touchSlop || open) {
				close();
			} else if (getParent() instanceof AdapterView) {
				// a tap: the row's click goes on to its list
				AdapterView<?> list = (AdapterView<?>) getParent();
				int position = list.getPositionForView(this);
				if (position != AdapterView.INVALID_POSITION) {
					list.performItemClick(this, position, list.getItemIdAtPosition(position));
				}
			}
		}
		return true;
	}
}
