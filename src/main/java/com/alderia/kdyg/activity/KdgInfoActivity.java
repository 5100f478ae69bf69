/*
 * Shows one courier's profile: company, name, phone, a star rank and the addresses they serve.
 * initChild reads the KdgModel and options from the Intent, then fires two independent requests
 * keyed by the courier id. getDetailFromServer fills the main fields through setView and ends the
 * loading state, while getSendAddress fills tv4 on its own. The click handler uses the model
 * field, which setView replaces with the fuller server copy, to start an order, mark the courier
 * as a favorite, open a chat or dial the phone.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alderia.kdyg.AppManager;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.KdgModel;
import com.alderia.kdyg.model.KdgSendAddress;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.DialogUtils;
import com.alderia.kdyg.utils.L;
import com.alderia.kdyg.utils.MyMethods;
import com.alderia.kdyg.utils.StartActivityUtils;
import com.alderia.kdyg.utils.T;
import com.alderia.kdyg.utils.ValuesUtils;
import com.alderia.kdyg.utils.ViewUtils;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KdgInfoActivity extends BaseActivity implements OnClickListener {

	@Override
	protected String getPageTitle() {
		return "";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_kdg_info;
	}

	ImageView[] ivs = new ImageView[5];
	LinearLayout lin1, lin2, lin3;
	TextView tv1, tv2, tv3, tv4;
	private KdgModel model;
	private Handler mHandler;

	@Override
	protected void initChild(Bundle savedInstanceState) {
		model = (KdgModel) getIntent().getSerializableExtra("km");
		// isJustView defaults to false and the coordinates default to 0 when the caller did not
		// pass them; the coordinates are only passed on when an order is started.
		mIsJustView = getIntent().getBooleanExtra("isJustView", false);
		longitude = getIntent().getDoubleExtra("longitude", 0);
		latitude = getIntent().getDoubleExtra("latitude", 0);
		mHandler = new Handler();
		if (model != null) {
			topTitle.setText(model.getCourierName());
		}
		tv1 = (TextView) findViewById(R.id.view_text_title_1);
		tv2 = (TextView) findViewById(R.id.view_text_2);
		tv3 = (TextView) findViewById(R.id.view_text_3);
		tv4 = (TextView) findViewById(R.id.view_text_4);
		ivs[0] = (ImageView) findViewById(R.id.view_image_1);
		ivs[1] = (ImageView) findViewById(R.id.view_image_2);
		ivs[2] = (ImageView) findViewById(R.id.view_image_3);
		ivs[3] = (ImageView) findViewById(R.id.view_image_4);
		ivs[4] = (ImageView) findViewById(R.id.view_image_5);
		lin1 = (LinearLayout) findViewById(R.id.layout_lin_1);
		lin2 = (LinearLayout) findViewById(R.id.layout_lin_2);
		lin3 = (LinearLayout) findViewById(R.id.layout_lin_3);
		lin1.setOnClickListener(this);
		lin2.setOnClickListener(this);
		lin3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		findViewById(R.id.lin_phone).setOnClickListener(this);
		// Without a model there is no courier id to query, so the page goes straight to its failed
		// state and logs it.
		if (model != null) {
			onLoading();
			getDetailFromServer(model);
			getSendAddress(model);
		} else {
			onLoadFailed();
			L.e(KdgInfoActivity.class.getName() + "kdgmodel is null");
		}
	}

	private void getSendAddress(KdgModel model) {
		MyHttpUtils http = new MyHttpUtils(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("baseId", "getSendByCourierId");
		map.put("paramenter1", model.getCourierId());
		http.doPost(HttpUrl.BASE_URL_2, map,
				new MyHttpUtils.HttpCallback() {

					@Override
					public void over(ResponseModel response) {
						if (response.isOk()) {
							List<KdgSendAddress> addresses = JSON.parseArray(
									response.getResponse().toString(),
									KdgSendAddress.class);
							if (addresses == null) {
								addresses = new ArrayList<KdgSendAddress>();
							}
							// Joins addresses with commas and then drops the trailing one, so A
							// and B become "A,B," and then "A,B"; an empty list leaves last at -1,
							// so nothing is deleted and tv4 gets an empty string.
							StringBuffer sb = new StringBuffer();
							for (KdgSendAddress add : addresses) {
								sb.append(add.getAddress()).append(',');
							}
							int last = sb.length() - 1;
							if (last >= 0) {
								sb.deleteCharAt(last);
							}
							ViewUtils.setTvText(tv4, sb.toString());
						} else {
							// A failed response shows a fixed placeholder text instead of
							// addresses.
							ViewUtils.setTvText(tv4, "未知");
						}
					}
				}, true, false);
	}

	private void getDetailFromServer(KdgModel model) {
		MyHttpUtils http = new MyHttpUtils(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("baseId", "getCourierDetails");
		map.put("paramenter1", model.getCourierId());
		http.doPost(HttpUrl.BASE_URL_2, map,
				new MyHttpUtils.HttpCallback() {

					@Override
					public void over(ResponseModel response) {
						if (response.isOk()) {
							KdgModel detail = JSON.parseObject(response
									.getResponse().toString(), KdgModel.class);
							setView(detail);
						} else {
							onLoadFailed();
						}
					}
				}, true, false);
	}

	/**
	 * A null parse result counts as a load failure; otherwise the server copy replaces the model
	 * from the Intent before the texts and stars are filled.
	 */
	private void setView(KdgModel model) {
		if (model == null) {
			onLoadFailed();
			return;
		}
		this.model = model;
		ViewUtils.setTvText(tv1, model.getCompanyName());
		ViewUtils.setTvText(tv2, model.getCourierName());
		ViewUtils.setTvText(tv3, model.getPhone());
		initStart(ValuesUtils.s2I(model.getRank()));
		onLoaded();
	}

	private double latitude, longitude;
	private boolean mIsJustView;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_lin_1:
			// In view-only mode this button just closes the page; otherwise an order is started
			// only when getIsWork is "1", and in every other case a toast is shown.
			if (mIsJustView) {
				AppManager.getInstance().finishActivity((Activity) mContext);
			} else {
				if (model.getIsWork().equals("1")) {
					StartActivityUtils.startSrueOrder(mContext, model, latitude,
							longitude);
				} else {
					T.showShort(mContext, "亲，您常用的快递小哥正在休息");
				}
			}
			break;
		case R.id.layout_lin_2:
			setCommentKdg2Server();
			break;
		case R.id.view_text_4:
			// Shows tv4's full address text in a dialog.
			DialogUtils.getTextDl(mContext, tv4.getText()
					.toString(), true);
			break;
		case R.id.layout_lin_3:
			// Stores the courier's id, name and avatar in Contants.mapTargeUser under that id
			// before opening the chat with the same id.
			UserInfo info = new UserInfo(model.getCourierId(),
					model.getCourierName(), Uri.parse(model.getAvatar()));
			Contants.mapTargeUser.put(model.getCourierId(), info);
			MyMethods.startRongImChatPerson(model.getCourierId(), mContext);
			break;
		case R.id.lin_phone:
			MyMethods.startPhone(model.getPhone(), mContext);
			break;
		}

	}

	private void setCommentKdg2Server() {
		MyHttpUtils http = new MyHttpUtils(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", Contants.getRegId(mContext));
		map.put("courierId", model.getCourierId());
		http.doPost(HttpUrl.SET_COMMONT_KDG, map,
				new MyHttpUtils.HttpCallback() {

					@Override
					public void over(ResponseModel response) {
						if (response.isOk()) {
							// The confirmation dialog closes itself after 1000 ms through
							// mHandler, which was created in initChild.
							final Dialog dl = DialogUtils.getTextDl(mContext,
									"成功设置" + model.getCourierName()
											+ "为常用快递员", true);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									dl.dismiss();
								}
							}, 1000);
						}
					}
				}, true, true);
	}

	/**
	 * Makes the first count star views visible, so a rank of 3 shows images 1 to 3; ivs holds five
	 * views, so count must lie between 0 and 5.
	 */
	private void initStart(int count) {
		for (int i = 0; i < count; i++) {
			ivs[i].setVisibility(View.VISIBLE);
		}
	}
}
