package com.welvemex.view.pull;

import android.view.View;

/**
 * Implemented by the wrapped view so PullToRefresh can set its empty view by either path.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls PullToRefreshBase's setEmptyView() method in a way that it sets a
	 * flag to indicate the empty-view is instantiated by PullToRefresh.
	 * 
	 * @param emptyView
	 *            - View to set
	 */
	void setEmptyViewInternal(View emptyView);

	/**
	 * Calls PullToRefreshBase's setEmptyView() method
	 * 
	 * @param emptyView
	 *            - View to set
	 */
	void setEmptyView(View emptyView);
}
