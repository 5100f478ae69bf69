/*
 * Walks the user through a three-level address pick: provinces, then the cities of the chosen
 * province, then the districts of the chosen city. Each level is its own instance of this screen.
 * It is started with a "type" extra and the partly filled address, fetches its list from the
 * server and shows it through the inner adapter. Tapping a province or city writes its id and name
 * into the address and opens the next level. Tapping a district, or finding no districts, returns
 * the address with result code 10 and closes, and each parent forwards that result in
 * onActivityResult and closes too.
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
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.AddressModle;
import com.alderia.kdyg.model.Area;
import com.alderia.kdyg.model.City;
import com.alderia.kdyg.model.Province;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.StartActivityUtils;
import com.alderia.kdyg.utils.T;
import com.alderia.kdyg.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickAddressActivity extends BaseActivity {

	public static final String INTENT_ADDRESS = "address";

	/**
	 * Address being built; each level adds its own id and name, so a child screen reads the
	 * province or city id its parent set.
	 */
	AddressModle mAm;
	TextView tvCommit1;
	TextView tvCommit2;
	ListView listView;
	Adapter adapter;

	/**
	 * Values of the "type" extra: 0 lists provinces, 1 cities and 2 districts; mType selects the
	 * request, the title, the rows shown and the click action.
	 */
	public static final int TYPT_1 = 0;
	public static final int TYPT_2 = 1;
	public static final int TYPT_3 = 2;

	private int mType = TYPT_1;

	@Override
	protected String getPageTitle() {
		return "选择区域";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_send_people_list;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		// Without a "type" extra the screen starts at the province level, and without an address
		// it starts from an empty one.
		mType = getIntent().getIntExtra("type", TYPT_1);
		mAm = (AddressModle) getIntent().getSerializableExtra("address");
		if (mAm == null) {
			mAm = new AddressModle();
		}
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the list filled for the current level; the other two lists
				// stay null on this screen.
				switch (mType) {
				case TYPT_1:
					mAm.setProvincialId(adapter.mProvinces.get(position)
							.getProvincialId());
					mAm.setProvincialName(adapter.mProvinces.get(position)
							.getName());
					StartActivityUtils.startPickAddress(mContext, TYPT_2, mAm);
					break;
				case TYPT_2:
					mAm.setCityId(adapter.mCities.get(position).getCityId());
					mAm.setCityName(adapter.mCities.get(position).getName());
					StartActivityUtils.startPickAddress(mContext, TYPT_3, mAm);
					break;
				case TYPT_3:
					mAm.setDistrictId(adapter.mAreas.get(position)
							.getDistrictId());
					mAm.setDistrictName(adapter.mAreas.get(position).getName());
					Intent i = new Intent();
					i.putExtra(INTENT_ADDRESS, mAm);
					// Result code 10 is the value the parent screens check in onActivityResult
					// before forwarding the address.
					setResult(10, i);
					AppManager.getInstance().finishActivity(
							(Activity) mContext);
					break;
				}
			}
		});

		// The loading state lasts until a request callback calls onLoaded or onLoadFailed.
		onLoading();
		pick2GetServer();
	}

	/**
	 * Holds one list per level, but only the list matching mType is filled on a given screen, and
	 * size mirrors that list.
	 */
	class Adapter extends BaseAdapter {
		int size = 0;

		List<Province> mProvinces;
		List<City> mCities;
		List<Area> mAreas;

		/**
		 * Appends rather than replaces, so a second call would show both batches; each load method
		 * calls it once per successful response.
		 */
		public void setProvinceAndNotice(List<Province> provinces) {
			if (mProvinces == null)
				mProvinces = new ArrayList<Province>();
			mProvinces.addAll(provinces);
			size = mProvinces.size();
			notifyDataSetChanged();
		}

		public void setCityAndNotice(List<City> cities) {
			if (mCities == null)
				mCities = new ArrayList<City>();
			mCities.addAll(cities);
			size = mCities.size();
			notifyDataSetChanged();
		}

		public void setAreaAndNotice(List<Area> areas) {
			if (mAreas == null)
				mAreas = new ArrayList<Area>();
			mAreas.addAll(areas);
			size = mAreas.size();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Rows are never looked up through getItem; the click listener reads the lists
			// directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_pick_address, null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView
						.findViewById(R.id.view_text_1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (mType) {
			case TYPT_1:
				Province p = mProvinces.get(position);
				ViewUtils.setTvText(holder.tv1, p.getName());
				break;
			case TYPT_2:
				ViewUtils.setTvText(holder.tv1, mCities.get(position).getName());
				break;
			case TYPT_3:
				ViewUtils.setTvText(holder.tv1, mAreas.get(position).getName());
				break;
			default:
				break;
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 106 or 107 with result code 10, the finished address from the child
		// level is passed on with the same result code and this screen closes; any other result,
		// such as backing out, leaves this screen open.
		switch (requestCode) {
		case 106:
			if (resultCode == 10) {
				AddressModle a = (AddressModle) data
						.getSerializableExtra("address");
				Intent i = new Intent();
				i.putExtra(INTENT_ADDRESS, a);
				setResult(10, i);
				AppManager.getInstance().finishActivity((Activity) mContext);
			}
			break;
		case 107:
			if (resultCode == 10) {
				AddressModle a = (AddressModle) data
						.getSerializableExtra("address");
				Intent i = new Intent();
				i.putExtra(INTENT_ADDRESS, a);
				setResult(10, i);
				AppManager.getInstance().finishActivity((Activity) mContext);
			}
			break;
		}
	}

	/**
	 * Sets the title for the level and starts the matching request; it is also what the reload
	 * listener calls.
	 */
	private void pick2GetServer() {
		switch (mType) {
		case TYPT_1:
			topTitle.setText("选择区域：省");
			getInfoFromServer();
			break;
		case TYPT_2:
			topTitle.setText("选择区域：市");
			getInfoFromServer2();
			break;
		case TYPT_3:
			topTitle.setText("选择区域：区");
			getInfoFromServer3();
			break;
		default:
			break;
		}
	}

	private void getInfoFromServer() {
		MyHttpUtils h = new MyHttpUtils(mContext);
		Map<String, String> m = new HashMap<String, String>();
		m.put("baseId", "getProvincials");
		h.doPost(HttpUrl.BASE_URL_2, m, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(ResponseModel rm) {
				if (rm.isOk()) {
					List<Province> provinces = JSON.parseArray(rm.getResponse()
							.toString(), Province.class);
					if (provinces == null || provinces.size() == 0) {
						T.showShort(mContext, "系统繁忙");
						// An empty province list is treated as a failure and offers a reload, as
						// an empty city list is.
						onLoadFailed(onReloadListener, null);
						return;
					}
					adapter.setProvinceAndNotice(provinces);
					onLoaded();
				} else {
					onLoadFailed(onReloadListener, null);
				}
			}
		}, true, false);
	}

	/**
	 * Given to every failure path; it retries the request for this screen's level.
	 */
	View.OnClickListener onReloadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pick2GetServer();
		}
	};

	private void getInfoFromServer2() {
		MyHttpUtils h = new MyHttpUtils(mContext);
		Map<String, String> m = new HashMap<String, String>();
		m.put("baseId", "getCitysByProvincialId");
		// The province id comes from the address the parent screen passed in.
		m.put("paramenter1", mAm.getProvincialId());
		h.doPost(HttpUrl.BASE_URL_2, m, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(ResponseModel rm) {
				if (rm.isOk()) {
					List<City> cities = JSON.parseArray(rm.getResponse().toString(),
							City.class);
					if (cities == null || cities.size() == 0) {
						T.showShort(mContext, "系统繁忙");
						onLoadFailed(onReloadListener, null);
						return;
					}
					adapter.setCityAndNotice(cities);
					onLoaded();
				} else {
					onLoadFailed(onReloadListener, null);
				}
			}
		}, true, false);
	}

	private void getInfoFromServer3() {
		MyHttpUtils h = new MyHttpUtils(mContext);
		Map<String, String> m = new HashMap<String, String>();
		m.put("baseId", "getDistrictsByCityId");
		m.put("paramenter1", mAm.getCityId());
		h.doPost(HttpUrl.BASE_URL_2, m, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(ResponseModel rm) {
				if (rm.isOk()) {
					List<Area> areas = JSON.parseArray(rm.getResponse().toString(),
							Area.class);
					// Unlike the province and city levels, an empty district list is not a
					// failure: the address is returned with only province and city set by this
					// chain, and the screen closes.
					if (areas == null || areas.size() == 0) {
						T.showShort(mContext, "暂无区!");
						Intent i = new Intent();
						i.putExtra(INTENT_ADDRESS, mAm);
						setResult(10, i);
						AppManager.getInstance().finishActivity(
								(Activity) mContext);
					} else {
						adapter.setAreaAndNotice(areas);
					}
					// Runs on both branches so the loading state is cleared even when the screen
					// is closing.
					onLoaded();
				} else {
					onLoadFailed(onReloadListener, null);
				}
			}
		}, true, false);
	}
}
