/*
 * Base screen that wraps each subclass layout in a shared frame with a top bar, a loading view and
 * a load-failed view. onCreate inflates getContentRes into the frame, sets the title from
 * getPageTitle, wires the back and right icons, injects views, then calls initChild and finally
 * goneSetting. Each instance registers with AppManager on creation and unregisters in onDestroy.
 * The onLoading, onLoaded and onLoadFailed methods switch between the three states, and touching
 * empty space hides the soft keyboard.
 */
package com.alderia.kdyg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.alderia.kdyg.AppManager;
import com.alderia.kdyg.MainActivity;
import com.alderia.kdyg.R;

public abstract class BaseActivity extends Activity {
	protected Context mContext;

	private TextView layout_loading;

	private TextView layout_loading_failed;

	protected TextView topTitle;

	protected ImageView topLeftImageView;
	protected ImageView topRightView;
	/**
	 * Fetched in onCreate and used by onTouchEvent to hide the keyboard.
	 */
	InputMethodManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which the platform requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 设置内容布局
		setContentView(R.layout.activity_base);
		AppManager.getInstance().addActivity(this);
		mContext = this;
		layout_loading = (TextView) findViewById(R.id.view_loading);
		layout_loading_failed = (TextView) findViewById(R.id.view_load_fail);
		// Inflated with no parent, so the root's XML layout params are dropped and MATCH_PARENT
		// params are supplied when it is added.
		View mContent = LayoutInflater.from(this).inflate(getContentRes(), null);
		mContent.setBackgroundResource(R.color.app_bg);
		FrameLayout layout_base_content = (FrameLayout) findViewById(R.id.layout_base_content);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layout_base_content.addView(mContent, layoutParams);

		// 加入顶部TopBar 返回等按钮
		topTitle = (TextView) findViewById(R.id.tx_base_title);
		topRightView = (ImageView) findViewById(R.id.iv_right);
		topLeftImageView = (ImageView) findViewById(R.id.iv_base_back);
		// 设置标题
		String title = getPageTitle();
		// An empty or null title leaves the layout's default text.
		if (!TextUtils.isEmpty(title))
			topTitle.setText(title);
		// 顶部左侧返回键点击时间监听
		topLeftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.this.onBackButtonClicked(v);
			}
		});
		topRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BaseActivity.this, MainActivity.class));
			}
		});
		// Runs after the content is attached, so annotated fields in subclasses can find their
		// views, and before initChild uses them.
		ViewUtils.inject(this);
		initChild(savedInstanceState);
		// Called after initChild, so the right icon is hidden unless a subclass overrides
		// goneSetting.
		goneSetting();
	}

	protected void onBackButtonClicked(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super already finishes the activity; this call also drops it from the AppManager list.
		AppManager.getInstance().finishActivity(this);
	}

	/**
	 * 添加标题
	 * 
	 * @param title
	 */
	protected void setPageTitle(String title) {
		if (!TextUtils.isEmpty(title))
			topTitle.setText(title);
	}

	/**
	 * 加载中
	 */
	protected void onLoading() {
		layout_loading.setVisibility(View.VISIBLE);
		layout_loading_failed.setVisibility(View.GONE);
		// INVISIBLE keeps the content's space in the layout while the loading text shows.
		findViewById(R.id.layout_base_content).setVisibility(View.INVISIBLE);
	}

	/**
	 * 加载完毕
	 */
	protected void onLoaded() {
		layout_loading.setVisibility(View.GONE);
		layout_loading_failed.setVisibility(View.GONE);
		findViewById(R.id.layout_base_content).setVisibility(View.VISIBLE);
	}

	/**
	 * 加载失败
	 */
	protected void onLoadFailed() {
		layout_loading.setVisibility(View.GONE);
		layout_loading_failed.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_base_content).setVisibility(View.INVISIBLE);
	}

	/**
	 * 加载失败，点击重新加载
	 * 
	 * @param onclick
	 * @param tag
	 */
	protected void onLoadFailed(View.OnClickListener onclick, Object tag) {
		// The listener and tag stay on the failure view after later onLoaded or onLoading calls.
		layout_loading_failed.setOnClickListener(onclick);
		layout_loading_failed.setTag(tag);
		onLoadFailed();
	}

	protected void goneSetting() {
		topRightView.setVisibility(View.GONE);
	}

	protected void showProgresDialog() {

	}

	protected void cloesProgressDialog() {

	}

	protected abstract String getPageTitle();

	protected abstract void initChild(Bundle savedInstanceState);

	protected abstract int getContentRes();

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().removeActivity(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				// onTouchEvent only sees touches that no child view consumed, so tapping empty
				// space closes the keyboard.
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(event);
	}

}
