/*
 * Chat screen with a peer taken from Contants.curTargetUser: it shows that user's name as the
 * title, and the right-hand title button fetches that user's courier details and opens the order
 * screen with them and the stored location.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.KdgModel;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.StartActivityUtils;

import java.util.HashMap;
import java.util.Map;

public class ConversationActivity extends BaseFragmentActivity {

	TextView tvOrder;

	@Override
	protected String getPageTitle() {
		return "dfdf";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_conversation;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		if (Contants.curTargetUser != null) {
			topTitle.setText(Contants.curTargetUser.getName());
		}

		goneSetting();

		tvOrder = (TextView) findViewById(R.id.tv_title_right);
		// The order button is shown only when a target user is set, which is what lets
		// getDetailFromServer read curTargetUser without a check.
		tvOrder.setVisibility(Contants.curTargetUser != null ? View.VISIBLE : View.GONE);

		tvOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDetailFromServer();
			}
		});
	}

	/**
	 * Asks BASE_URL_2 for the courier details of the current target user. A parsed KdgModel goes
	 * to the order screen along with Contants.lat and Contants.lng.
	 */
	private void getDetailFromServer() {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> m = new HashMap<String, String>();
		m.put("baseId", "getCourierDetails");
		m.put("paramenter1", Contants.curTargetUser.getUserId());
		httpUtils.doPost(HttpUrl.BASE_URL_2, m, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(ResponseModel rm) {
				if (rm.isOk()) {
					KdgModel k = JSON.parseObject(rm.getResponse().toString(),
							KdgModel.class);
					if (k != null) {
						StartActivityUtils.startSrueOrder(mContext, k,
								Contants.lat, Contants.lng);
					}
				} else {
					onLoadFailed();
				}
			}
		}, true, false);
	}

}
