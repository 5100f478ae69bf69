/*
 * Lists orders for the logged-in user. initChild wires the ListView to the inner Adapter and then
 * calls getInfoFromServer. That method posts a getHistoryOrder request keyed by the user's phone
 * and, on success, parses the JSON array into Order objects for Adapter.setAndNotice. Each row
 * shows the order number, a formatted date and two contact blocks, one from the j* fields and one
 * from the s* fields, each with a dial button. Tapping a row opens the detail screen for the Order
 * at that position.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.Order;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.MyMethods;
import com.alderia.kdyg.utils.StartActivityUtils;
import com.alderia.kdyg.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryGetActivity extends BaseActivity {

	Adapter adapter;
	ListView listView;

	@Override
	protected String getPageTitle() {
		return "我收到的";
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
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps straight into mInfos; rows exist only after data has arrived, so
				// mInfos is non-null here.
				Order order = adapter.mInfos.get(position);
				StartActivityUtils.startOrderDetailForGet(mContext, order);
			}

		});
		getInfoFromServer();
	}

	private void getInfoFromServer() {
		MyHttpUtils http = new MyHttpUtils(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("baseId", "getHistoryOrder");
		// With no logged-in user the phone parameter is sent blank instead of failing.
		String number = "";
		if (Contants.user != null) {
			number = Contants.user.getPhone();
		}
		map.put("paramenter1", number);
		http.doPost(HttpUrl.BASE_URL_2, map,
				new MyHttpUtils.HttpCallback() {

					@Override
					public void over(ResponseModel response) {
						// On a failed response nothing is shown and the list keeps its previous
						// rows.
						if (response.isOk()) {
							List<Order> infos = JSON.parseArray(response
									.getResponse().toString(), Order.class);
							adapter.setAndNotice(infos);
						}
					}
				}, true, true);
	}

	class Adapter extends BaseAdapter {

		protected List<Order> mInfos;

		/**
		 * Ignores null, creates the backing list on first use and then appends, so a second call
		 * adds rows after the existing ones rather than replacing them; for example, 3 rows
		 * followed by 2 more gives a count of 5.
		 */
		public void setAndNotice(List<Order> infos) {
			if (infos == null) {
				return;
			}
			if (mInfos == null) {
				mInfos = new ArrayList<Order>();
			}
			mInfos.addAll(infos);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reports zero rows until setAndNotice has supplied data, so getView is not asked for
			// a row before mInfos exists.
			return mInfos != null ? mInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reused on every call: it holds the views of whichever row getView is binding at that
		 * moment.
		 */
		ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row inflates the layout once and caches its views in a holder stored as the
			// view's tag; recycled rows reuse that holder instead of looking the views up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_history_get, null);
				holder = new ViewHolder();
				holder.tvTop = (TextView) convertView
						.findViewById(R.id.view_text_top);
				holder.tvTopLeft = (TextView) convertView
						.findViewById(R.id.view_text_top_2);
				holder.tvBottom = (TextView) convertView
						.findViewById(R.id.view_text_bottom);
				holder.vp1.tv1 = (TextView) convertView
						.findViewById(R.id.view_text_1);
				holder.vp1.tv2 = (TextView) convertView
						.findViewById(R.id.view_text_1_3);
				holder.vp1.tv3 = (TextView) convertView
						.findViewById(R.id.view_text_1_1);
				holder.vp1.iv1 = (ImageView) convertView
						.findViewById(R.id.view_chat_1);
				holder.vp1.iv2 = (ImageView) convertView
						.findViewById(R.id.view_phone_1);
				holder.vp2.tv1 = (TextView) convertView
						.findViewById(R.id.view_text_2);
				holder.vp2.tv2 = (TextView) convertView
						.findViewById(R.id.view_text_3);
				holder.vp2.tv3 = (TextView) convertView
						.findViewById(R.id.view_text_2_1);
				holder.vp2.iv1 = (ImageView) convertView
						.findViewById(R.id.view_chat);
				holder.vp2.iv2 = (ImageView) convertView
						.findViewById(R.id.view_phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Order order = mInfos.get(position);
			// The date string is converted to a long and then formatted for display before being
			// shown in the top-left text.
			long time = MyMethods.convert2long(order.getjDate(), null);
			String timeStr = MyMethods.getShowTime(time);
			ViewUtils.setTvText(holder.tvTopLeft, timeStr);
			String text = ViewUtils.appendS("快递单号:", order.getOrderNumber());
			ViewUtils.setTvText(holder.tvTop, text);
			ViewUtils.setTvText(holder.vp1.tv1, order.getjName());
			ViewUtils.setTvText(holder.vp1.tv2, order.getjPhone());
			ViewUtils.setTvText(holder.vp1.tv3, "寄件地址:" + order.getjAddress());
			ViewUtils.setTvText(holder.vp2.tv1, order.getsName());
			ViewUtils.setTvText(holder.vp2.tv2, order.getsPhone());
			ViewUtils.setTvText(holder.vp2.tv3, "收件地址:" + order.getsAddress());
			holder.vp1.iv1.setImageResource(R.drawable.pic_chat_gray);
			holder.vp1.iv1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			// Each dial button captures this row's final order, and listeners are replaced on
			// every bind, so a recycled view dials the number of the order it currently shows.
			holder.vp1.iv2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MyMethods.startPhone(order.getjPhone(), mContext);
				}
			});
			holder.vp2.iv1.setImageResource(R.drawable.pic_chat_gray);
			holder.vp2.iv1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			holder.vp2.iv2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MyMethods.startPhone(order.getsPhone(), mContext);
				}
			});
			return convertView;
		}

		class ViewPeople {
			TextView tv1, tv2, tv3;
			ImageView iv1, iv2;
		}

		/**
		 * Groups the three header texts with one ViewPeople block for each party of the order.
		 */
		class ViewHolder {
			ViewPeople vp1 = new ViewPeople();
			ViewPeople vp2 = new ViewPeople();
			TextView tvTop, tvTopLeft, tvBottom;
		}

	}

}
