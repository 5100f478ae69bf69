/*
 * Lists the user's saved sender or recipient addresses from the server and lets the user pick one,
 * edit one, add one, or multi-select and delete. initChild shows the loading state and calls
 * getInfoFromServer. That call fills the inner Adapter, shows an empty panel, or offers a retry
 * that fetches again. Selection lives in each AddressModle's select flag, set by tapping a row's
 * circle icon. Deletion sends the selected commonIds, and on success the unselected rows are kept
 * locally instead of reloading. Returning from the add or edit screen with result 10 triggers a
 * new fetch.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alderia.kdyg.AppManager;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.interfaces.CallBack;
import com.alderia.kdyg.model.AddressModle;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.DialogUtils;
import com.alderia.kdyg.utils.StartActivityUtils;
import com.alderia.kdyg.utils.T;
import com.alderia.kdyg.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendPeopleListActivity extends BaseActivity implements OnClickListener {

	ListView listView;

	TextView tvCommit1;

	TextView tvCommit2;

	Adapter adapter;

	/**
	 * Sender mode when true; sent as list type "2", otherwise "1", matching the type the info
	 * screen posts.
	 */
	private boolean isSend;

	LinearLayout emptyLayout;

	@Override
	protected String getPageTitle() {
		return "常用发件地址";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_send_people_list;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		isSend = getIntent().getBooleanExtra("isSend", false);

		listView = (ListView) findViewById(R.id.listView1);
		// The add and delete buttons come from a separately inflated footer, so they are looked up
		// on v rather than on the activity and scroll under the rows.
		View v = LayoutInflater.from(mContext).inflate(R.layout.bottom_list_send_people, null);
		tvCommit1 = (TextView) v.findViewById(R.id.view_text_commit);
		tvCommit2 = (TextView) v.findViewById(R.id.view_text_commit_2);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_lin);

		if (!isSend) {
			topTitle.setText("常用收件地址");
		} else {
			tvCommit1.setText("新增发件地址");
			tvCommit2.setText("删除发件地址");
		}

		adapter = new Adapter();
		// The footer is added before setAdapter, which older Android releases require.
		listView.addFooterView(v);
		listView.setAdapter(adapter);

		tvCommit1.setOnClickListener(this);
		tvCommit2.setOnClickListener(this);

		// Row taps are handled by the listener each row gets in getView.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		onLoading();
		getInfoFromServer();

	}

	/**
	 * For example, isSend true sends paramenter1 "2" with the user's id; the response is parsed
	 * with fastjson into AddressModle objects.
	 */
	private void getInfoFromServer() {
		int type = isSend ? 2 : 1;
		MyHttpUtils http = new MyHttpUtils(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("baseId", "getUserAddress");
		params.put("paramenter1", type + "");
		params.put("paramenter2", Contants.getUser().getUserId());
		http.doPost(HttpUrl.BASE_URL_2, params, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(ResponseModel rm) {
				if (rm.isOk()) {
					List<AddressModle> modles = JSON.parseArray(rm.getResponse().toString(), AddressModle.class);
					// Both a null and an empty parse lead to the empty panel rather than an empty
					// list.
					if (modles != null && modles.size() != 0) {
						adapter.setAndNotice(modles);
					} else {
						setViewNotList();
					}
					// Called for both the filled and the empty outcome; only a failed response
					// takes the retry path.
					onLoaded();
				} else {
					onLoadFailed(onReloadListener, null);
				}

			}
		}, true, false);

	}

	/**
	 * Also called by Adapter.updateView when a deletion removes the last row; the delete button is
	 * hidden because nothing is left to select.
	 */
	protected void setViewNotList() {
		emptyLayout.setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(R.id.view_text_1);
		tv.setVisibility(View.VISIBLE);
		tv.setText("常用发件地址空空如也，赶紧添加吧~");
		tvCommit2.setVisibility(View.GONE);
	}

	/**
	 * Given to onLoadFailed so a retry repeats the same fetch.
	 */
	OnClickListener onReloadListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getInfoFromServer();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_text_commit:
			StartActivityUtils.startSendPeopleInfoForAdd(mContext, isSend);
			break;
		case R.id.view_text_commit_2:
			noticeDel();
			break;
		}

	}

	/**
	 * An empty id string means no row is selected; otherwise deletion starts only on confirm,
	 * because the cancel callback is null.
	 */
	private void noticeDel() {
		String selected = getAllDelete();
		if (TextUtils.isEmpty(selected)) {
			T.showShort(mContext, "请选择需删除的收件地址");
		} else {
			DialogUtils.getTvWithIsSure(mContext, new CallBack() {

				@Override
				public Object callBack(Object obj) {
					deletList();
					return null;
				}
			}, null, "确定删除？");
		}

	}

	protected void deletList() {
		MyHttpUtils http = new MyHttpUtils(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Contants.getRegId(mContext));
		// The ids are rebuilt at send time, so a selection changed while the dialog was open is
		// still included.
		String ids = getAllDelete();
		params.put("commonIds", ids);
		http.doPost(HttpUrl.DELETE_ADDRESS, params, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(ResponseModel rm) {
				if (rm.isOk()) {
					// On a failed response the list and its selections stay as they were.
					updaeList();
				}

			}
		}, true, true);

	}

	// keeps only the entries that were not selected for deletion
	protected void updaeList() {
		// Indexes are taken before the adapter rebuilds, so they match current positions: with
		// rows 0, 1 and 2 and row 1 selected, this passes [0, 2].
		List<Integer> inS = new ArrayList<Integer>();
		for (int index = 0; index < adapter.mInfos.size(); index++) {
			if (!adapter.mInfos.get(index).isSelect())
				inS.add(index);
		}
		adapter.updateView(inS);

	}

	// comma-separated ids of the selected entries
	private String getAllDelete() {
		StringBuffer s = new StringBuffer("");
		for (int index = 0; index < adapter.mInfos.size(); index++) {
			if (adapter.mInfos.get(index).isSelect()) {
				// Each id is followed by a comma, the last one too: ids 7 and 9 give "7,9,".
				s.append(adapter.mInfos.get(index).getCommonId() + ",");
			}
		}
		return s.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes refetch on result 10; 1022 also hides the empty panel and restores
		// the delete button, which setViewNotList hid.
		if (requestCode == 1022
				&& resultCode == 10) {
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.GONE);
				tvCommit2.setVisibility(View.VISIBLE);
			}
			getInfoFromServer();
		}
		if (requestCode == 1021
				&& resultCode == 10) {
			getInfoFromServer();
		}

	}

	/**
	 * mInfos is null until the first successful load, and getCount returns 0 then.
	 */
	class Adapter extends BaseAdapter {
		private List<AddressModle> mInfos;

		/**
		 * Replaces the whole contents rather than appending, so a refetch never duplicates rows.
		 */
		public void setAndNotice(List<AddressModle> addresses) {
			if (mInfos == null) {
				mInfos = new ArrayList<AddressModle>();
			} else {
				mInfos.clear();
			}
			mInfos.addAll(addresses);
			notifyDataSetChanged();
		}

		/**
		 * Position of the row whose edit icon was last tapped, -1 until then; updateAndNotice
		 * writes into that slot only when it is in range.
		 */
		int mIndexOfEdit = -1;

		public void updateAndNotice(AddressModle address) {
			if (mInfos != null) {
				if (mIndexOfEdit >= 0 && mIndexOfEdit < mInfos.size()) {
					mInfos.set(mIndexOfEdit, address);
				}
				notifyDataSetChanged();
			}
		}

		/**
		 * Removes a single row; an out-of-range position changes nothing and skips the refresh.
		 */
		public void updateView(int position) {
			if (mInfos != null) {
				if (position >= 0 && position < mInfos.size()) {
					mInfos.remove(position);
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * Rebuilds the list from the kept indexes in the order given, then clears every select
		 * flag so no stale selection carries over.
		 */
		public void updateView(List<Integer> indexes) {
			if (mInfos != null) {
				List<AddressModle> kept = new ArrayList<AddressModle>();
				for (Integer i : indexes) {
					kept.add(mInfos.get(i));
				}
				mInfos.clear();
				mInfos.addAll(kept);
				for (AddressModle modle : mInfos) {
					modle.setSelect(false);
				}
				notifyDataSetChanged();
				if (mInfos.size() == 0) {
					setViewNotList();
				}
			}
		}

		@Override
		public int getCount() {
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
		 * One holder field is shared by all rows and reassigned on each getView call, so it refers
		 * only to the row being bound.
		 */
		ViewHolder holder;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_send_people_list, null);
				holder = new ViewHolder();
				holder.selectImage = (ImageView) convertView.findViewById(R.id.view_image_1);
				holder.editImage = (ImageView) convertView.findViewById(R.id.view_image_2);
				holder.nameText = (TextView) convertView.findViewById(R.id.view_text_title_1);
				holder.phoneText = (TextView) convertView.findViewById(R.id.view_text_2);
				holder.addressText = (TextView) convertView.findViewById(R.id.view_text_3);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AddressModle am = mInfos.get(position);
			ViewUtils.setTvText(holder.nameText, am.getName());
			ViewUtils.setTvText(holder.phoneText, am.getPhone());
			String s = ViewUtils.appendS(am.getProvincialName(), " ", am.getCityName(), " ", am.getDistrictName(), " ", am.getAddress());
			ViewUtils.setTvText(holder.addressText, s);
			// The icon is taken from the model's flag, so a recycled view shows the state of its
			// new row.
			boolean b = am.isSelect();
			am.setSelect(b);
			if (am.isSelect()) {
				holder.selectImage.setImageResource(R.drawable.pic_cicle_press);
			} else {
				holder.selectImage.setImageResource(R.drawable.pic_cicle_no_press);
			}

			// Toggles the model's flag and updates only the tapped icon, without a full refresh.
			holder.selectImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView iv = (ImageView) v;
					boolean b = am.isSelect() ? false : true;
					am.setSelect(b);
					if (am.isSelect()) {
						iv.setImageResource(R.drawable.pic_cicle_press);
					} else {
						iv.setImageResource(R.drawable.pic_cicle_no_press);
					}
				}
			});

			// Records the position for updateAndNotice, then opens the info screen in update mode
			// with that address.
			holder.editImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mIndexOfEdit = position;
					StartActivityUtils.startSendPeopleInfoForUpdate(mContext, isSend,
							mInfos.get(position));
				}
			});

			// Returns the picked address with the same result code 10 and "address" key that
			// SendPeopleInfoActivity uses, so the caller can handle both the same way.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("address", am);
					setResult(10, i);
					AppManager.getInstance().finishActivity((Activity) mContext);
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView selectImage;
			ImageView editImage;
			TextView nameText;
			TextView phoneText;
			TextView addressText;
		}

	}

}
