/*
 * Binds CallLog entries to rows inflated from qmy_item_call_log, and reuses recycled rows through
 * a ViewHolder kept in the row's tag. Each row shows the name (or the phone when the name is
 * empty), then the phone with its location, the time, and an icon and name colour chosen by call
 * type. One click listener is shared by every row's more button. getView stores the current
 * CallLog in that button's tag, so the listener opens ContactDetailActivity for the right entry.
 */
package com.welvemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvemex.activity.ContactDetailActivity;
import com.welvemex.data.CallLog;
import com.welvemex.util.UIUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 话单页面的adapter
 * 
 */
public class CallLogAdapter extends BaseAdapter {

	private Context ctx;
	private List<CallLog> callLogs;
	/**
	 * Both colours are read once in the constructor and reused for every row: the normal colour
	 * for incoming and outgoing calls, the alert colour for missed calls.
	 */
	private int mColorNormal;
	private int mColorAlert;
	
	public CallLogAdapter(Context ctx, List<CallLog> callLogs) {
		this.ctx = ctx;
		this.callLogs = callLogs;
		mColorNormal = UIUtils.getColor("qmy_dial_name_text_normal");
		mColorAlert = UIUtils.getColor("qmy_dial_name_text_alert");
	}
	
	@Override
	public int getCount() {
		return callLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return callLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = UIUtils.inflate(ctx, "qmy_item_call_log");
			holder = new ViewHolder();
			holder.tv_name = (TextView) UIUtils.findViewById(convertView, "tv_name");
			holder.tv_phone = (TextView) UIUtils.findViewById(convertView, "tv_phone");
			holder.tv_time = (TextView) UIUtils.findViewById(convertView, "tv_time");
			holder.iv_type = (ImageView) UIUtils.findViewById(convertView, "iv_type");
			holder.v_more = UIUtils.findViewById(convertView, "v_more");
			// 点击查看详情
			holder.v_more.setOnClickListener(mMoreClickListener);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		CallLog callLog = callLogs.get(position);
		// Reset on every bind, because a recycled row would otherwise still point at the call log
		// it showed before.
		holder.v_more.setTag(callLog);
		if (TextUtils.isEmpty(callLog.getName())) {
			holder.tv_name.setText(callLog.getPhone());
		}
		else {
			holder.tv_name.setText(callLog.getName());
		}
		holder.tv_phone.setText(callLog.getPhone() + " " + callLog.getLocation());
		holder.tv_time.setText(callLog.getTime());
		// Any type other than incoming, outgoing or missed leaves the icon and colour of whatever row was recycled.
		switch (callLog.getType()) {
		case Calls.INCOMING_TYPE:
			UIUtils.setImageResource(holder.iv_type, "qmy_callin_icon");
			holder.tv_name.setTextColor(mColorNormal);
			break;
		case Calls.OUTGOING_TYPE:
			UIUtils.setImageResource(holder.iv_type, "qmy_callout_icon");
			holder.tv_name.setTextColor(mColorNormal);
			break;
		case Calls.MISSED_TYPE:
			// Missed calls reuse the incoming icon and differ from incoming calls only by the
			// alert colour of the name.
			UIUtils.setImageResource(holder.iv_type, "qmy_callin_icon");
			holder.tv_name.setTextColor(mColorAlert);
			break;
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_type;
		TextView tv_name;
		TextView tv_phone;
		TextView tv_time;
		View v_more;
	}
	
	/**
	 * 更多按钮的点击事件
	 */
	private View.OnClickListener mMoreClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is a CallLog set in getView; it is passed as Serializable under the key
			// ContactDetailActivity.EXTRA_DATA.
			ctx.startActivity(new Intent(ctx, ContactDetailActivity.class).putExtra(ContactDetailActivity.EXTRA_DATA, (Serializable) v.getTag()));
		}
	};
}
