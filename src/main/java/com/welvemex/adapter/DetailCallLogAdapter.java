/*
 * Binds a contact's CallLog entries to detail rows inflated from qmy_item_detail_call_log, and
 * reuses recycled rows through a ViewHolder kept in the row's tag. Each row shows a direction
 * icon, the phone, the location (or a fallback text when it is empty), the time, and a duration
 * text picked from the call type and length.
 */
package com.welvemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvemex.data.CallLog;
import com.welvemex.util.UIUtils;

import java.util.List;

/**
 * 详情页面的话单适配器
 * 
 */
public class DetailCallLogAdapter extends BaseAdapter {

	private Context ctx;
	private List<CallLog> callLogs;
	
	public DetailCallLogAdapter(Context ctx, List<CallLog> callLogs) {
		this.ctx = ctx;
		this.callLogs = callLogs;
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
			holder = new ViewHolder();
			convertView = UIUtils.inflate(ctx, "qmy_item_detail_call_log");
			holder.iv_type = (ImageView) UIUtils.findViewById(convertView, "iv_type");
			holder.tv_date = (TextView) UIUtils.findViewById(convertView, "tv_date");
			holder.tv_duration = (TextView) UIUtils.findViewById(convertView, "tv_duration");
			holder.tv_phone = (TextView) UIUtils.findViewById(convertView, "tv_phone");
			holder.tv_location = (TextView) UIUtils.findViewById(convertView, "tv_location");
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		CallLog callLog = callLogs.get(position);
		// Only outgoing calls get the outgoing icon; incoming, missed and any other type all show
		// the incoming icon.
		UIUtils.setImageResource(holder.iv_type, callLog.getType() == Calls.OUTGOING_TYPE ? "qmy_callout_icon" : "qmy_callin_icon");
		holder.tv_phone.setText(callLog.getPhone());
		// TextUtils.isEmpty treats null and the empty string alike, so both show the fallback
		// location text.
		if (TextUtils.isEmpty(callLog.getLocation())) {
			holder.tv_location.setText(UIUtils.getString("qmy_detail_unknow_location"));
		}
		else {
			holder.tv_location.setText(callLog.getLocation());
		}
		holder.tv_date.setText(callLog.getTime());
		// A missed call shows as not answered whatever its duration; an outgoing call with zero duration
		// shows as not connected.
		if (Calls.MISSED_TYPE == callLog.getType()) {
			holder.tv_duration.setText(UIUtils.getString("qmy_detail_no_answer"));
		}
		else if (Calls.OUTGOING_TYPE == callLog.getType() && callLog.getDuration() == 0) {
			holder.tv_duration.setText(UIUtils.getString("qmy_detail_no_talk"));
		}
		else {
			// Any other call, including an incoming call of zero length, is shown as minutes and
			// seconds; for example, 75 seconds gives 1 and 15.
			int min = callLog.getDuration() / 60;
			int second = callLog.getDuration() % 60;
			holder.tv_duration.setText(UIUtils.getString("qmy_detail_duration_formatter", min, second));
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_type;
		TextView tv_phone;
		TextView tv_location;
		TextView tv_date;
		TextView tv_duration;
	}
	
}
