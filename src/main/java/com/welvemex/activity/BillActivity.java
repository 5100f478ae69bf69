/*
 * Shows call bills one page per month, for as many months as vg_title has children, ending with
 * the current month. A month key like "yyyy-03" ties together a title view's tag, a list adapter
 * and its backing list. Cached bills from Bill.loadBills show at once. Choosing a tab or page then
 * queries the server once per month, and the listener refreshes that month's list and the time and
 * money totals on its tab.
 */
package com.welvemex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.welvemex.adapter.BillAdapter;
import com.welvemex.adapter.ViewPagerAdapter;
import com.welvemex.data.BillInfo;
import com.welvemex.http.Bill;
import com.welvemex.http.Bill.BillListener;
import com.welvemex.util.UIUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillActivity extends BaseActivity implements OnClickListener {
	private ViewGroup vg_title;
	private View v_cursor;
	private ViewPager vp_bill;
	/**
	 * mTitleCount is the number of month tabs; mCursorWidth is the screen width divided evenly
	 * among them.
	 */
	private int mTitleCount, mCursorWidth;
	/**
	 * Both maps are keyed by the month string and share the same list instance the adapter
	 * displays, so showBills can refresh a page in place.
	 */
	private Map<String, BillAdapter> mAdapters = new HashMap<String, BillAdapter>();
	private Map<String, List<BillInfo>> mBills = new HashMap<String, List<BillInfo>>();
	/**
	 * Months whose server query has succeeded; they are not queried again while this activity
	 * lives.
	 */
	private List<String> mCompleteDate = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.setContentView(this, "qmy_activity_bill");
		findViews();
		init();
		setListeners();
	}
	
	private void findViews() {
		v_cursor = UIUtils.findViewById(this, "v_cursor");
		vp_bill = (ViewPager) UIUtils.findViewById(this, "vp_bill");
		vg_title = (ViewGroup) UIUtils.findViewById(this, "vg_title");
	}
	
	@SuppressLint("InflateParams")
	private void init() {
		setPartTitleRes("qmy_bill_title", true);
		List<View> views = new ArrayList<View>();
		mTitleCount = vg_title.getChildCount();
		// Tab i is offset i-mTitleCount+1 months from now, so with 3 tabs opened in March, tabs 0,
		// 1 and 2 show January, February and March; Calendar.MONTH is 0-based, hence the +1.
		for (int i=0; i<mTitleCount; i++) {
			Calendar cale = Calendar.getInstance();
			cale.add(Calendar.MONTH, i-mTitleCount+1);
			String month = String.valueOf(cale.get(Calendar.MONTH)+1);
			int year = cale.get(Calendar.YEAR);
			// 0+month is string concatenation, padding "3" to "03" so keys sort and match the
			// server format.
			if(month.length()==1)
				month = 0+month;
			final String date = year + "-" + month;
			ViewGroup title = (ViewGroup) vg_title.getChildAt(i);
			title.setTag(date);
			
			// Only earlier months get a month label; the last tab keeps the text its layout gives
			// it.
			if(i<(mTitleCount-1)) {
				TextView tv = (TextView) title.getChildAt(0);
				tv.setText(UIUtils.getString("qmy_bill_month_formatter", month));
			}
			
			View view = UIUtils.inflate(this, "qmy_activity_part_bill");
			ListView lv = (ListView) UIUtils.findViewById(view, "lv_bill");
			List<BillInfo> bills = new ArrayList<BillInfo>();
			BillAdapter adapter = new BillAdapter(this, bills);
			lv.setAdapter(adapter);
			
			mAdapters.put(date, adapter);
			mBills.put(date, bills);
			// Shows locally loaded bills right away; this must follow the two puts, since
			// showBills reads both maps.
			showBills(date, Bill.loadBills(date));
			
			views.add(view);
		}
		vp_bill.setAdapter(new ViewPagerAdapter(views));
		initCursor();
		// Starts on the current month, which also triggers its first query.
		chooseTitle(mTitleCount-1);
	}
	
	private void initCursor() {
		mCursorWidth = getResources().getDisplayMetrics().widthPixels / mTitleCount;
		android.view.ViewGroup.LayoutParams lp = v_cursor.getLayoutParams();
		lp.width = mCursorWidth;
		v_cursor.requestLayout();
	}
	
	private void chooseTitle(int index) {
		// Syncs the pager to the tab; a tab already selected returns early, so repeated clicks and
		// the page callback fired by setCurrentItem don't query twice.
		if(vp_bill.getCurrentItem() != index)
			vp_bill.setCurrentItem(index, true);
		if(vg_title.getChildAt(index).isSelected())
			return;
		for (int i=0; i<mTitleCount; i++) {
			View title = vg_title.getChildAt(i);
			if(index!=i) {
				title.setSelected(false);
			} else {
				title.setSelected(true);
				String date = (String) title.getTag();
				if(!mCompleteDate.contains(date)){
					// The spinner is shown only when the month has nothing cached to display.
					mShowProgress = mBills.get(date).isEmpty();
					Bill.query(date, mQueryBillListener);
				}
			}
		}
	}
	
	private void showBills(String date, List<BillInfo> bills) {
		List<BillInfo> bs = mBills.get(date);
		// Totals are summed over the new bills; money strings are parsed with Double.valueOf, so a
		// non-numeric amount throws NumberFormatException.
		int totalSeconds = 0;
		double totalMoney = 0;
		bs.clear();
		bs.addAll(bills);
		mAdapters.get(date).notifyDataSetChanged();
		for (BillInfo bill : bills) {
			totalSeconds += bill.getCallSecond();
			totalMoney += Double.valueOf(bill.getMoney());
		}
		// The tab is found by its date tag; its children 1 and 2 hold the time and money totals.
		ViewGroup title = (ViewGroup) vg_title.findViewWithTag(date);
		TextView tvTime = (TextView) title.getChildAt(1);
		// Bills of 50 s and 70 s total 120 s and show as 2 minutes; 50 s alone stays in seconds,
		// and minutes are truncated, so 119 s shows as 1.
		if(totalSeconds < 60) {
			tvTime.setText(UIUtils.getString("qmy_bill_second_formatter", totalSeconds));
		} else {
			tvTime.setText(UIUtils.getString("qmy_bill_minute_formatter", totalSeconds/60));
		}
		// Money is shown with two decimals, so 1.5 becomes 1.50.
		DecimalFormat format = new DecimalFormat("0.00");
		TextView tvMoney = (TextView) title.getChildAt(2);
		tvMoney.setText(UIUtils.getString("qmy_bill_money_formatter", format.format(totalMoney)));
	}
	
	private void setListeners() {
		vp_bill.setOnPageChangeListener(mPageChangeListener);
		for (int i=0; i<mTitleCount; i++) {
			vg_title.getChildAt(i).setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		chooseTitle(vg_title.indexOfChild(v));
	}
	
	private boolean mShowProgress = true;
	private BillListener mQueryBillListener = new BillListener() {
		@Override
		public void onQuerySuccess(String date, List<BillInfo> bills) {
			// Marks the month complete before showing its bills, so later selections skip the
			// query.
			mCompleteDate.add(date);
			showBills(date, bills);
			if(bills.isEmpty())
				toastRes("qmy_bill_empty");
			super.onQuerySuccess(date, bills);
		}
		
		@Override
		public void onStart() {
			if(mShowProgress)
				showProgressRes("qmy_http_waitting");
			super.onStart();
		}
		
		@Override
		public void onFailed(String reason) {
			toast(reason);
			super.onFailed(reason);
		}
		
		@Override
		public void onFinish() {
			dismissProgress();
			super.onFinish();
		}
	};
	
	private OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			chooseTitle(position);
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			android.view.ViewGroup.LayoutParams lp = v_cursor.getLayoutParams();
			((MarginLayoutParams) lp).leftMargin = mCursorWidth * position + positionOffsetPixels / mTitleCount; 
			v_cursor.requestLayout();
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
