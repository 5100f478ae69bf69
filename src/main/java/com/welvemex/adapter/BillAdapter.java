/*
 * Binds a list of BillInfo entries to rows inflated from qmy_item_bill, one row per entry, and
 * reuses recycled rows through a ViewHolder kept in the row's tag. Each row shows the phone, date,
 * money and call duration, with the duration split into minutes and seconds.
 */
package com.welvemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvemex.data.BillInfo;
import com.welvemex.util.UIUtils;

import java.util.List;

/**
 * 话单页面的适配器
 * 
 */
public class BillAdapter extends BaseAdapter {

	private Context ctx;
	private List<BillInfo> bills;
	
	public BillAdapter(Context ctx, List<BillInfo> bills) {
		this.ctx = ctx;
		this.bills = bills;
	}
	
	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int position) {
		return bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay with an entry if the list is reordered.
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = UIUtils.inflate(ctx, "qmy_item_bill");
			holder.tv_date = (TextView) UIUtils.findViewById(convertView, "tv_date");
			holder.tv_duration = (TextView) UIUtils.findViewById(convertView, "tv_duration");
			holder.tv_phone = (TextView) UIUtils.findViewById(convertView, "tv_phone");
			holder.tv_money = (TextView) UIUtils.findViewById(convertView, "tv_money");
			convertView.setTag(holder);
		}
		else {
			// A recycled row already holds its looked-up views in its tag, so no view lookup is
			// repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		BillInfo bill = bills.get(position);
		holder.tv_phone.setText(bill.getPhone());
		// The duration is split into whole minutes and leftover seconds before formatting; for
		// example, 135 seconds gives 2 and 15.
		int min = (int)(bill.getCallSecond() / 60);
		int second = (int) (bill.getCallSecond() % 60);
		holder.tv_duration.setText(UIUtils.getString("qmy_bill_duration_formatter", min, second));
		holder.tv_date.setText(bill.getDate());
		holder.tv_money.setText(bill.getMoney());
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_phone;
		TextView tv_date;
		TextView tv_duration;
		TextView tv_money;
	}

}
