/*
 * Lists the signed-in user's coupons, loaded from the server, and returns the tapped coupon to the
 * caller. A tap puts that FreeTicketModel into the result intent under "freeTicket" with result
 * code 10, then finishes the activity. Failed loads show a retry that reuses onReloadListener to
 * repeat the request.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alderia.kdyg.AppManager;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.model.FreeTicketModel;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeTicketActivity extends BaseActivity {
	ListView listView;
	Adapter adapter;

	@Override
	protected String getPageTitle() {
		return "我的优惠卷";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_send_people_list;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new Adapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header or footer, so the position indexes fms directly.
				FreeTicketModel fm = adapter.fms.get(position);
				Intent i = new Intent();
				// Passed as an intent extra, so the model must be Serializable or Parcelable.
				i.putExtra("freeTicket", fm);
				// The result is set before finishing so the caller receives it.
				setResult(10, i);
				AppManager.getInstance().finishActivity((Activity) mContext);
			}
		});
		onLoading();
		getInfoFromServer();
	}

	/**
	 * Queries BASE_URL_2 with the coupon query name and the user id. Contants.user must be set,
	 * since its id is read without a null check.
	 */
	private void getInfoFromServer() {
		MyHttpUtils h = new MyHttpUtils(mContext);
		Map<String, String> m = new HashMap<String, String>();
		m.put("baseId", "getFavorablesByUserId");
		m.put("paramenter1", Contants.user.getUserId());

		h.doPost(HttpUrl.BASE_URL_2, m,
				new MyHttpUtils.HttpCallback() {

					@Override
					public void over(ResponseModel rm) {
						if (rm.isOk()) {
							List<FreeTicketModel> fms = JSON.parseArray(rm
									.getResponse().toString(),
									FreeTicketModel.class);
							// An empty or unparsable response shows a toast but still finishes
							// loading, leaving an empty list.
							if (fms == null || fms.size() == 0) {
								T.showShort(mContext, "没有优惠卷~");
							} else {
								adapter.setAndNotice(fms);
							}
							onLoaded();
						} else {
							onLoadFailed(onReloadListener, null);
						}
					}
				}, true, false);
	}

	/**
	 * Kept as a field so every failed load can offer the same retry action.
	 */
	View.OnClickListener onReloadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getInfoFromServer();
		}
	};

	/**
	 * Holds the coupon list. setAndNotice appends to it, and getItem and getItemId are not used
	 * for lookups.
	 */
	class Adapter extends BaseAdapter {
		private List<FreeTicketModel> fms;
		ViewHolder holder;

		public void setAndNotice(List<FreeTicketModel> fms) {
			if (this.fms == null) {
				this.fms = new ArrayList<FreeTicketModel>();
			}
			this.fms.addAll(fms);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return fms != null ? fms.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_free_ticket, null);
				holder = new ViewHolder();

				holder.tv1 = (TextView) convertView
						.findViewById(R.id.view_text_title_1);
				holder.tv2 = (TextView) convertView
						.findViewById(R.id.view_text_2);
				holder.tv3 = (TextView) convertView
						.findViewById(R.id.view_text_3);
				// tv1 is hidden in every row, although its text is still set during binding.
				holder.tv1.setVisibility(View.GONE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FreeTicketModel fm = fms.get(position);
			// Each row shows the coupon name with a currency suffix and the count with a units
			// suffix, both from the FreeTicketModel at that position.
			holder.tv1.setText(fm.getFavorableName() + "元");
			holder.tv2.setText(fm.getFavorableName() + "元优惠券");
			holder.tv3.setText(fm.getNum() + "张");

			return convertView;
		}

		class ViewHolder {
			TextView tv1;
			TextView tv2;
			TextView tv3;
		}

	}
}
