/*
 * Lays out a header above a view made by the subclass, and refreshes when the user drags down from
 * the top of that view. onInterceptTouchEvent records where a press started. It takes over a
 * downward drag past the touch slop while the inner view is scrolled to its top. onTouchEvent then
 * starts a refresh if the finger lifts more than 64dp below that point. setRefreshing shows the
 * header and calls the listener once, until onRefreshComplete clears the flag and hides the
 * header.
 */
package com.welvemex.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvemex.util.UIUtils;

/**
 * A view that refreshes when pulled down from its top: a header (layout
 * qmy_pull_to_refresh_header_vertical, with the label pull_to_refresh_text) above the refreshable
 * view, which takes the children given in XML. The header shows while refreshing.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final View header;
	private final T refreshableView;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = UIUtils.inflate(context, "qmy_pull_to_refresh_header_vertical");
		header.setVisibility(GONE);
		// super.addView is needed here because this class's addView forwards to the refreshable
		// view, which does not exist yet.
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// This runs inside the constructor, so a subclass's own fields are not yet initialised
		// when createRefreshableView is called.
		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Children declared in XML land in the refreshable view, which must then be a ViewGroup for
	 * this cast to succeed.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setRefreshing() {
		// The flag keeps a second call from calling the listener again before onRefreshComplete.
		if (!refreshing) {
			refreshing = true;
			((android.widget.TextView) UIUtils.findViewById(header, "pull_to_refresh_text"))
					.setText(UIUtils.getString("qmy_pull_to_refresh_refreshing_label"));
			header.setVisibility(VISIBLE);
			if (listener != null) {
				listener.onRefresh(this);
			}
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		}
		// Once this returns true, the rest of the gesture, including the lift, goes to
		// onTouchEvent, which compares against the same downY.
		return event.getAction() == MotionEvent.ACTION_MOVE && refreshableView.getScrollY() == 0
				&& event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a density of 2, the lift must be more than 128 pixels below the press.
		if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - downY > header.getContext().getResources()
				.getDisplayMetrics().density * 64) {
			setRefreshing();
		}
		return true;
	}
}
