/*
 * Recharge record screen: onCreate inflates its layout, looks up the list view, then sets the
 * title from the string resource named qmy_recoder_title.
 */
package com.welvemex.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.welvemex.util.UIUtils;

/**
 * 充值记录
 * 
 */
public class RechargeRecoderActivity extends BaseActivity {

	private ListView lv_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.setContentView(this, "qmy_activity_recharge_recoder");
		findViews();
		init();
	}
	
	private void findViews() {
		lv_content = (ListView) UIUtils.findViewById(this, "lv_content");
	}
	
	private void init() {
		setPartTitleRes("qmy_recoder_title", true);
	}
	
}
