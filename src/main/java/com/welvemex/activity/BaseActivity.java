/*
 * Shared base for the screens: it removes the title bar, locks portrait orientation, and offers
 * helpers that look strings and views up by resource name for toasts, the part title, a back
 * button and a progress dialog.
 */
package com.welvemex.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.welvemex.util.UIUtils;

public class BaseActivity extends FragmentActivity {
	private ProgressDialog mProgress;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// From API 11 the title lives in the action bar, which is hidden if present; older
		// versions drop the title feature instead, which must be requested before content is set.
		if(Build.VERSION.SDK_INT >= 11){
			if (getActionBar() != null) {
				getActionBar().hide();
			}
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
	}
	
	public void toastRes(String name) {
		toast(UIUtils.getString(name));
	}
	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	protected void setPartTitleRes(String name) {
		setPartTitle(UIUtils.getString(name));
	}
	protected void setPartTitle(String name) {
		setPartTitle(name, false);
	}
	protected void setPartTitleRes(String name, boolean showBack) {
		setPartTitle(UIUtils.getString(name), showBack);
	}
	protected void setPartTitle(String name, boolean showBack) {
		// Both views are looked up by id name and may be absent from a layout, so each is
		// null-checked; with showBack the back view finishes the activity, otherwise it is removed
		// from layout.
		TextView title = (TextView) UIUtils.findViewById(this, "tv_title");
		if(title != null)
			title.setText(name);
		
		final View back = UIUtils.findViewById(this, "v_back");
		if(back != null) {
			if(showBack) {
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(v == back) {
							finish();
						}
					}
				});
			} else {
				back.setVisibility(View.GONE);
			}
		}
	}
	public void showProgressRes(String name) {
		// The dialog is indeterminate and can be cancelled with the back key but not by touching
		// outside; each call replaces mProgress, so dismissProgress only closes the latest dialog.
		mProgress = ProgressDialog.show(this, null, 
				UIUtils.getString(name), true, true);
		mProgress.setCanceledOnTouchOutside(false);
	}
	public void dismissProgress() {
		if(mProgress != null)
			mProgress.dismiss();
	}
}
