/*
 * Shows a fixed help page: only a title and a layout are supplied, and initChild binds nothing.
 */
package com.alderia.kdyg.activity;

import android.os.Bundle;

import com.alderia.kdyg.R;

/**
 * 常见问题
 */
public class CommentQutionseActivity extends BaseActivity {

	@Override
	protected String getPageTitle() {
		return "常见问题";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_comment_qutionse;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
	}
}
