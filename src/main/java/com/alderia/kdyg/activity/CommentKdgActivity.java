/*
 * Shows the signed-in user's frequent couriers, loaded from the server into a list, and lets the
 * user tick couriers and delete them in one request. On create, the activity fetches the list and
 * hands it to the inner Adapter, whose mInfos and isSelect arrays are shared state read by every
 * other method. The delete flow runs from the footer button through a confirm dialog to deleteKdg,
 * which collects the ticked ids and posts them. On success, updaeList rebuilds the list from the
 * unticked rows. When started with the isOrder extra, tapping a row opens that courier's details.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.interfaces.CallBack;
import com.alderia.kdyg.model.KdgModel;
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

/**
 * List of the user's frequent couriers, with deletion of the selected ones.
 */
public class CommentKdgActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Footer button that starts the delete flow; it is hidden when the server returns no couriers.
	 */
	TextView tvCommit;
	ListView listView;
	Adapter adapter;
	/**
	 * Read from the "isOrder" intent extra; only when true do rows respond to taps.
	 */
	boolean isOrder;

	@Override
	protected String getPageTitle() {
		return "常用快递员";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_send_people_list;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		isOrder = getIntent().getBooleanExtra("isOrder", false);
		listView = (ListView) findViewById(R.id.listView1);

		// The footer is inflated without a parent and added before setAdapter, so it sits below
		// the courier rows and counts as one extra list position.
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.bottom_list_send_people, null);
		tvCommit = (TextView) v.findViewById(R.id.view_text_commit);
		// The footer layout has a second button that this screen does not use.
		v.findViewById(R.id.view_text_commit_2).setVisibility(View.GONE);
		tvCommit.setText("删除常用快递员");
		tvCommit.setBackgroundResource(R.drawable.selector_sign_in_bt);
		adapter = new Adapter();
		listView.addFooterView(v);
		listView.setAdapter(adapter);

		tvCommit.setOnClickListener(this);

		if (isOrder) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the footer view is not a courier entry
					if (position <= adapter.mInfos.size() - 1) {
						KdgModel k = adapter.mInfos.get(position);
						StartActivityUtils.startKdgInfo(mContext, k,
								Contants.lat, Contants.lng);
					}
				}
			});
		}

		onLoading();
		getInfoFromServer();
	}

	/**
	 * Posts the courier-list query to the shared BASE_URL_2 endpoint, naming the query in "baseId"
	 * and passing the user id as "paramenter1".
	 */
	private void getInfoFromServer() {
		MyHttpUtils h = new MyHttpUtils(mContext);
		Map<String, String> m = new HashMap<String, String>();
		m.put("baseId", "getComCourierByUserId");
		// Falls back to an empty id when no user is stored in Contants.user.
		String id = "";
		if (Contants.user != null) {
			id = Contants.user.getUserId();
		}
		m.put("paramenter1", id);

		h.doPost(HttpUrl.BASE_URL_2, m, new MyHttpUtils.HttpCallback() {

			@Override
			public void over(ResponseModel rm) {
				if (rm.isOk()) {
					List<KdgModel> ks = JSON.parseArray(rm.getResponse()
							.toString(), KdgModel.class);
					if (ks != null) {
						// New data is appended to mInfos, and the selection array is rebuilt to
						// the new size with every row unticked.
						adapter.setAndNotic(ks);
					}
					// An empty or unparsable result shows a toast and hides the delete button,
					// since there is nothing to delete.
					if (ks == null || ks.size() == 0) {
						T.showShort(mContext, "没有常用快递员~");
						tvCommit.setVisibility(View.INVISIBLE);
					}
					onLoaded();
				} else {
					// On failure, the loading view offers a retry that repeats this same request.
					onLoadFailed(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getInfoFromServer();
						}
					}, null);
				}
			}
		}, true, true);
	}

	/**
	 * Shows the first a+1 star images and hides the rest, so a=2 leaves stars 0–2 visible and 3–4
	 * gone.
	 */
	private void initStart(int a, ImageView[] ivs) {
		for (int i = 0; i < ivs.length; i++) {
			ivs[i].setVisibility(i < a + 1 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_text_commit:
			noticeAndCommit();
			break;

		default:
			break;
		}
	}

	/**
	 * The delete request is sent only after the user confirms in the dialog.
	 */
	private void noticeAndCommit() {
		DialogUtils.getTvWithIsSure(mContext, new CallBack() {

			@Override
			public Object callBack(Object o) {
				deleteKdg();
				return null;
			}
		}, null, "是否确定删除?");

	}

	/**
	 * Sends the ticked courier ids as one comma-joined string. If nothing is ticked, it only shows
	 * a toast and makes no request.
	 */
	private void deleteKdg() {
		MyHttpUtils h = new MyHttpUtils(mContext);
		Map<String, String> m = new HashMap<String, String>();
		m.put("token", Contants.getRegId(mContext));
		String s = getAllDeleteKdg();
		if (TextUtils.isEmpty(s)) {
			T.showShort(mContext, "请选择需删除的快递员");
		} else {
			m.put("comCourierIds", s);
			h.doPost(HttpUrl.DELETE_KDG, m, new MyHttpUtils.HttpCallback() {

				@Override
				public void over(ResponseModel rm) {
					if (rm.isOk()) {
						updaeList();
					}
				}
			}, true, true);
		}
	}

	/**
	 * Runs after a successful delete: it keeps the indices of unticked rows, which are exactly the
	 * rows not sent for deletion. With isSelect {true,false,true}, only index 1 is kept.
	 */
	protected void updaeList() {
		List<Integer> inS = new ArrayList<Integer>();
		for (int a = 0; a < adapter.isSelect.length; a++) {
			if (!adapter.isSelect[a]) {
				inS.add(a);
			}
		}
		adapter.updateView(inS);
	}

	/**
	 * Builds the id string with a comma after each ticked id, so ticked ids 7 and 9 give "7,9,".
	 * An empty result means nothing is ticked.
	 */
	private String getAllDeleteKdg() {
		StringBuffer s = new StringBuffer("");
		for (int a = 0; a < adapter.isSelect.length; a++) {
			if (adapter.isSelect[a]) {
				s.append(adapter.mInfos.get(a).getComCourierId() + ",");
			}
		}

		return s.toString();
	}

	/**
	 * Binds one row. The circle image reflects isSelect[pos], and the rank string "1"–"5" becomes
	 * 1–5 visible stars. A rank outside "1"–"5" matches no case, so initStart is not called.
	 */
	public void setView(ViewHolder holder, KdgModel k, int pos) {
		if (adapter.isSelect[pos]) {
			holder.iv1.setImageResource(R.drawable.pic_cicle_press);
		} else {
			holder.iv1.setImageResource(R.drawable.pic_cicle_no_press);
		}
		ViewUtils.setTvText(holder.tv1, k.getCourierName());
		ViewUtils.setTvText(holder.tv2, k.getPhone());
		ViewUtils.setTvText(holder.tv3, k.getCompanyName());

		switch (k.getRank()) {
		case "1":
			initStart(0, holder.ivs);

			break;
		case "2":
			initStart(1, holder.ivs);

			break;
		case "3":
			initStart(2, holder.ivs);

			break;
		case "4":
			initStart(3, holder.ivs);

			break;
		case "5":
			initStart(4, holder.ivs);

			break;
		}

	}

	/**
	 * Holds the courier rows in mInfos and a same-length isSelect array of tick states, indexed by
	 * list position.
	 */
	class Adapter extends BaseAdapter {
		List<KdgModel> mInfos;
		ViewHolder holder;
		boolean[] isSelect;

		public void setAndNotic(List<KdgModel> ks) {
			if (mInfos == null) {
				mInfos = new ArrayList<KdgModel>();
			}
			mInfos.addAll(ks);
			// Replacing the array clears all earlier ticks whenever data is added.
			isSelect = new boolean[mInfos.size()];
			notifyDataSetChanged();
		}

		public void updateView(int position) {
			if (mInfos != null && position >= 0 && position < mInfos.size()) {
				mInfos.remove(position);
				notifyDataSetChanged();
			}
		}

		/**
		 * Rebuilds mInfos from the given indices in their order, then resets every tick, so
		 * positions and isSelect stay aligned after removal.
		 */
		public void updateView(List<Integer> indexes) {
			if (mInfos != null) {
				List<KdgModel> kept = new ArrayList<KdgModel>();
				for (Integer i : indexes) {
					kept.add(mInfos.get(i));
				}
				mInfos.clear();
				mInfos.addAll(kept);
				isSelect = new boolean[mInfos.size()];
				notifyDataSetChanged();
				return;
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row views are recycled: a new row is inflated and tagged only when convertView is
			// null, otherwise the stored holder is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_comment_kdg, null);

				holder = new ViewHolder();
				holder.iv1 = (ImageView) convertView
						.findViewById(R.id.view_image_1);
				holder.ivs[0] = (ImageView) convertView
						.findViewById(R.id.view_start_1);
				holder.ivs[1] = (ImageView) convertView
						.findViewById(R.id.view_start_2);
				holder.ivs[2] = (ImageView) convertView
						.findViewById(R.id.view_start_3);
				holder.ivs[3] = (ImageView) convertView
						.findViewById(R.id.view_start_4);
				holder.ivs[4] = (ImageView) convertView
						.findViewById(R.id.view_start_5);

				holder.tv1 = (TextView) convertView
						.findViewById(R.id.view_text_title_1);
				holder.tv2 = (TextView) convertView
						.findViewById(R.id.view_text_title_2);
				holder.tv3 = (TextView) convertView
						.findViewById(R.id.view_text_kuaidi);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			KdgModel k = mInfos.get(position);
			setView(holder, k, position);

			// The listener is attached again on every bind, so it always toggles the position
			// currently shown by this recycled view. It updates the image directly instead of
			// notifying the adapter.
			holder.iv1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView iv = (ImageView) v;
					boolean b = isSelect[position] ? false : true;
					isSelect[position] = b;

					if (b) {
						iv.setImageResource(R.drawable.pic_cicle_press);
					} else {
						iv.setImageResource(R.drawable.pic_cicle_no_press);
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches one row's views; ivs holds the five star images in display order.
	 */
	class ViewHolder {
		ImageView iv1;
		ImageView[] ivs = new ImageView[5];

		TextView tv1;
		TextView tv2;
		TextView tv3;
	}
}
