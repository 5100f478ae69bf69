package com.welvemex.view.pull;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 刷新头部逻辑接口
 */
public abstract interface ILoadingLayout {

	/**
	 * 释放时加载的标签
	 * 
	 * @param releaseLabel
	 *            - Label to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 当用户开始拉动时加载的标签
	 * 
	 * @param pullLabel
	 *            - Label to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 刷新时加载的标签
	 * 
	 * @param refreshingLabel
	 *            - Label to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置最后更新的标签
	 * 
	 * @param label
	 *            - Label to display
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置显示的Drawable
	 * 
	 * @param imageDrawable
	 *            - Drawable to display
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * 设置文本字体
	 * 
	 * @param tf
	 */
	void setTextTypeface(Typeface tf);
}
