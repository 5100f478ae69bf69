/*
 * Sets up the scan-to-pay screen: the base activity's hooks supply the title and layout, and
 * initChild binds four text views from that layout and attaches a click listener to the fourth.
 */
package com.alderia.kdyg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alderia.kdyg.R;

public class ScanPayActivity extends BaseActivity {

	TextView tv1;
	TextView tv2;
	TextView tv3;
	TextView tv4;

	@Override
	protected String getPageTitle() {
		return "扫一扫支付";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_scan_pay;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		tv1 = (TextView) findViewById(R.id.view_text_1);
		tv2 = (TextView) findViewById(R.id.view_text_2);
		tv3 = (TextView) findViewById(R.id.view_text_3);
		tv4 = (TextView) findViewById(R.id.view_text_4);
		tv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
}
