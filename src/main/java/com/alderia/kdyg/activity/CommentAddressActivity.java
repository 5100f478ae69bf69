/*
 * Lists two saved-address entries; each row opens the same people list, with true for senders and
 * false for recipients.
 */
package com.alderia.kdyg.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.alderia.kdyg.R;
import com.alderia.kdyg.utils.StartActivityUtils;

public class CommentAddressActivity extends BaseActivity implements OnClickListener {
	LinearLayout lin1, lin2;

	@Override
	protected String getPageTitle() {
		return "常用地址";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_comment_address;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		// Both rows share this activity as their click listener.
		lin1=(LinearLayout) findViewById(R.id.layout_lin_1);
		lin2=(LinearLayout) findViewById(R.id.layout_lin_2);
		lin1.setOnClickListener(this);
		lin2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Rows are told apart by view id; any other view that reaches this listener does nothing.
		switch (v.getId()) {
		//发件人
		case R.id.layout_lin_1:
				StartActivityUtils.startSendPeopleList(mContext, true);
		 break;
		//收件人
		case R.id.layout_lin_2:
			StartActivityUtils.startSendPeopleList(mContext,false);
			 break;

		default:
			break;
		}
		
	}
}
