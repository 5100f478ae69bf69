/*
 * Shows a list of orders whose dates fall between a start day and an end day that the user picks,
 * and opens an order's detail screen when a row is tapped. The fragment's type decides which
 * server query is sent, which detail screen opens and how each row is filled. Both date text views
 * start at today. The request reads its date range from those text views, so they must be filled
 * before each fetch. The list is fetched on init, when the check button passes the date test, and
 * on resume while Contants.isSuccess is set. Each successful response replaces the adapter's rows.
 */
package com.alderia.kdyg.fragment;

import com.alderia.kdyg.http.HttpUrl;
import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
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
import com.alderia.kdyg.utils.T;
import com.alderia.kdyg.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistorySendFragment extends BaseFragment {
	/**
	 * Set only through newIntance; a fragment built any other way keeps 0, which equals
	 * TYPE_ALL_SEND.
	 */
	int type;
	public static final int TYPE_1 = 1, TYPE_2 = 2,TYPE_ALL_SEND=0,TYPE_ALL_GET=3;
	/**
	 * Calendar values seeded from today; the plain fields back the start date and the 2-suffixed
	 * fields back the end date.
	 */
	private int mYear, mMonth, mDay, mYear2, mMonth2, mDay2;
	ListView listView;
	TextView tvTime1, tvTime2, tvCommit;
	Adapter adapter;
	DatePickerDialog dialog1, dialog2;
	
	public static HistorySendFragment newIntance(int type) {
		HistorySendFragment f = new HistorySendFragment();
		f.type = type;
		return f;
	}
	@Override
	protected int getContentRes() {
		return R.layout.fragment_history_send;
	}

	@Override
	protected void init(View v) {
		listView = (ListView) v.findViewById(R.id.listView1);
		tvTime1 = (TextView) v.findViewById(R.id.text_time_begin);
		tvTime2 = (TextView) v.findViewById(R.id.text_time_end);
		tvCommit = (TextView) v.findViewById(R.id.text_check);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are read straight from mInfos by position, because the adapter's getItem
				// returns null.
				Order o=adapter.mInfos.get(position);
				// Received-order lists open the detail screen for received orders; every other
				// type opens the normal order detail.
				if(type==TYPE_ALL_GET) StartActivityUtils.startOrderDetailForGet(mContext,o); else
				StartActivityUtils.startOrderDetail(mContext,o);
			}
		});
		// The date text views must hold today's dates before the first fetch, because
		// getInfoFromServer reads its range from them.
		setTimeModule();
		getInfoFromServer();
	}

	/**
	 * 提交之前的检查
	 */
	private void tryAndCommit() {
		// Both days are turned into start-of-day values, so only the calendar day is compared.
		long begin = MyMethods.convert2long(tvTime1.getText().toString()
				+ " 00:00:00", null);
		long end = MyMethods.convert2long(tvTime2.getText().toString()
				+ " 00:00:00", null);
		// Equal days pass this test, so a single-day range is allowed.
		if (begin > end) {
			T.showShort(mContext, "开始时间不能大于结束时间!");
		} else {
			getInfoFromServer();
		}
	}

	private void setTimeModule() {
		/** 获取当前的年、月、日 */
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is 0; the display below adds 1.
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mYear2 = mYear;
		mMonth2 = mMonth;
		mDay2 = mDay;
		tvTime1.setOnClickListener(timeOnClickListener);
		tvTime2.setOnClickListener(timeOnClickListener);
		tvCommit.setOnClickListener(timeOnClickListener);
		// For the fifth day of March, mMonth is 2 and the text shows year-3-5.
		setDate(mYear, mMonth+1, mDay, tvTime1);
		setDate(mYear2, mMonth2+1, mDay2, tvTime2);
		// Each dialog is built once and opens at today's date; its listener writes the picked date
		// into the matching text view.
		dialog1 = new DatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear = year;
						// DatePicker also reports zero-based months, so picking March gives 2 and
						// stores 3, the value shown in the text.
						mMonth = monthOfYear + 1;
						mDay = dayOfMonth;
						setDate(mYear, mMonth, mDay, tvTime1);
					}
				}, mYear, mMonth, mDay);
		dialog2 = new DatePickerDialog(
				mContext, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear2 = year;
						mMonth2 = monthOfYear + 1;
						mDay2 = dayOfMonth;
						setDate(mYear2, mMonth2, mDay2, tvTime2);
					}
				}, mYear2, mMonth2, mDay2);

	}

	View.OnClickListener timeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves all three views and dispatches on the clicked view's id.
			switch (v.getId()) {
			case R.id.text_time_begin:
				dialog1.show();
				break;
			case R.id.text_time_end:
				dialog2.show();
				break;
			case R.id.text_check:
				tryAndCommit();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// A foreground return refreshes the list only while the shared success flag is set.
		if(Contants.isSuccess){
			getInfoFromServer();
		}
	}
	protected void setDate(int year, int month, int day, TextView tvTime) {
		StringBuffer buffer = new StringBuffer();
		// No zero padding is added, so month 3 day 5 becomes year-3-5. tryAndCommit parses this
		// same text.
		buffer.append(year).append('-').append(month).append('-').append(day);
		if (tvTime != null)
			tvTime.setText(buffer);
	}

	private void getInfoFromServer() {
		MyHttpUtils h=new MyHttpUtils(mContext);
		Map<String, String> m=new HashMap<String, String>();
		// Sent orders are queried by user id and received orders by phone number. The other types
		// add no query id or first parameter.
		if(type==TYPE_ALL_SEND){
			m.put("baseId", "getOrdersByUserId1");
			m.put("paramenter1",Contants.user.getUserId());
		}else if(type==TYPE_ALL_GET){
			m.put("baseId", "getHistoryOrder1");
			m.put("paramenter1",Contants.user.getPhone());
		}
		
		// The start is sent as the beginning of its day and the end as the last second of its day,
		// so both end days are included.
		m.put("paramenter2",tvTime1.getText().toString()+" 00:00:00");
		m.put("paramenter3", tvTime2.getText().toString()+" 23:59:59");
		h.doPost(HttpUrl.BASE_URL_2,m, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(ResponseModel rm) {
				// A failed response leaves the current rows as they are.
				if(rm.isOk()){
					 List<Order> os = JSON.parseArray(rm.getResponse().toString(),Order.class);
					 adapter.setAndNotice(os);
				}
			}
		},true,true);
	}
	/**
	 * Rows are kept in mInfos. It stays null until the first successful load, and getCount treats
	 * null as empty.
	 */
	class Adapter extends BaseAdapter{
		protected List<Order> mInfos;
		class ViewPeople{
			ImageView iv1, iv2;
			TextView tv1, tv2, tv3;
		}
		/**
		 * The holder is a single shared field that is reassigned on every getView, either to a new
		 * holder or to the one tagged on the reused row.
		 */
		ViewHolder holder;
		class ViewHolder {
			TextView tvTop;
			ViewPeople vp1;
			ViewPeople vp2;
			TextView tvBottom;
			ImageView state;
			public ViewHolder() {
				vp1=new ViewPeople();
				vp2=new ViewPeople();
			}
		}
		
		public List<Order> getmInfos() {
			return mInfos;
		}
		public void setmInfos(List<Order> mInfos) {
			this.mInfos = mInfos;
		}
		public void clearInfos(){
			if(mInfos!=null){
				mInfos.clear();
			}
		}
		/**
		 * A null list is ignored and keeps the current rows. Otherwise the orders are copied into
		 * the adapter's own list, so later clears do not touch the caller's list.
		 */
		public void setAndNotice(List<Order> infos){
			if(infos!=null){
				if(mInfos==null){
					mInfos=new ArrayList<Order>();
				}else{
					mInfos.clear();
				}
				mInfos.addAll(infos);
				notifyDataSetChanged();
			}
		}
		@Override
		public int getCount() {
			return mInfos!=null?mInfos.size():0;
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
			// A new row is inflated only when no recycled view is passed in. Its child views are
			// looked up once and cached in the holder through the view's tag.
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_send_history, null);
				holder=new ViewHolder();
				holder.tvTop=(TextView) convertView.findViewById(R.id.view_text_top);
				holder.tvBottom=(TextView) convertView.findViewById(R.id.view_text_bottom);
				holder.vp1.tv1=(TextView) convertView.findViewById(R.id.view_text_1);
				holder.vp1.tv2=(TextView) convertView.findViewById(R.id.view_text_1_3);
				holder.vp1.tv3=(TextView) convertView.findViewById(R.id.view_text_1_1);
				holder.vp1.iv1=(ImageView) convertView.findViewById(R.id.view_chat_1);
				holder.vp1.iv2=(ImageView) convertView.findViewById(R.id.view_phone_1);
				holder.vp2.tv1=(TextView) convertView.findViewById(R.id.view_text_2);
				holder.vp2.tv2=(TextView) convertView.findViewById(R.id.view_text_3);
				holder.vp2.tv3=(TextView) convertView.findViewById(R.id.view_text_2_1);
				holder.vp2.iv1=(ImageView) convertView.findViewById(R.id.view_chat);
				holder.vp2.iv2=(ImageView) convertView.findViewById(R.id.view_phone);
				holder.state=(ImageView) convertView.findViewById(R.id.image_state);
				convertView.findViewById(R.id.view_not_use_1).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.view_not_use_2).setVisibility(View.INVISIBLE);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// The order is captured as final, so the phone listeners set below dial the numbers of
			// the row being bound, even on a recycled view.
			final Order o=mInfos.get(position);
			// TYPE_1 rows show the order time at the top; all other types show the tracking
			// number.
			if(type==TYPE_1){
				ViewUtils.setTvText(holder.tvTop, "下单时间:"+o.getjDate());
			}else{
				String s = ViewUtils.appendS("快递单号:", o.getOrderNumber());
				ViewUtils.setTvText(holder.tvTop,s);
			}
			ViewUtils.setTvText(holder.vp1.tv1, o.getjName());
			ViewUtils.setTvText(holder.vp1.tv2, o.getjPhone());
			ViewUtils.setTvText(holder.vp1.tv3, "寄件地址:"+o.getjAddress());
			ViewUtils.setTvText(holder.vp2.tv1, o.getsName());
			ViewUtils.setTvText(holder.vp2.tv2, o.getsPhone());
			ViewUtils.setTvText(holder.vp2.tv3, "收件地址:"+o.getsAddress());
			// Listeners and icons are set again on every bind, so a recycled row never keeps the
			// previous order's handlers.
			holder.vp1.iv1.setImageResource(R.drawable.pic_chat_gray);
			holder.vp1.iv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			holder.vp1.iv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Calls the sender's phone; the second contact's icon below calls the
					// recipient's phone.
					MyMethods.startPhone(o.getjPhone(),mContext);
				}
			});
			
			holder.vp2.iv1.setImageResource(R.drawable.pic_chat_gray);
			holder.vp2.iv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			holder.vp2.iv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyMethods.startPhone(o.getsPhone(),mContext);
				}
			});
			if(type==TYPE_ALL_SEND){
				holder.state.setImageDrawable(null);// 已取消：不盖章（复用的行不留旧章）
				// Statuses 1 and 2 get the unfinished stamp and statuses 3 and 4 get the finished
				// stamp. Any other status keeps the cleared image.
				if(o.getStatus().equals("1")||o.getStatus().equals("2")){
					holder.state.setImageResource(R.drawable.icon_history_no_finish);
				}else if (o.getStatus().equals("3")||o.getStatus().equals("4")) {
					holder.state.setImageResource(R.drawable.icon_history_finish);
				}
			}else{
				// Only the all-sent list shows stamps. For other types the stamp view is hidden
				// but still takes up its space.
				holder.state.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
	}
	

}
