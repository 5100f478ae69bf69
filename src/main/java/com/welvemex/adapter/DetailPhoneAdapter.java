/*
 * Lists one contact's phone numbers, one row per number, each with its location and a message
 * button. The contact's phone and location lists are read in parallel: the row count comes from
 * the phones, and each row reads the location at the same index, so the location list must be at
 * least as long. The shared click listener sends an SMS to the number stored in the pressed
 * button's tag.
 */
package com.welvemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvemex.data.Contact;
import com.welvemex.util.ContactUtils;
import com.welvemex.util.UIUtils;

/**
 * 详情页面展示手机号码的adapter
 * 
 */
public class DetailPhoneAdapter extends BaseAdapter {

	private Context ctx;
	private Contact contact;
	
	public DetailPhoneAdapter(Context ctx, Contact contact) {
		this.ctx = ctx;
		this.contact = contact;
	}
	
	@Override
	public int getCount() {
		return contact.getPhones().size();
	}

	@Override
	public Object getItem(int position) {
		return contact.getPhones().get(position);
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
			convertView = UIUtils.inflate(ctx, "qmy_item_detail_phone");
			holder.tv_phone = (TextView) UIUtils.findViewById(convertView, "tv_phone");
			holder.tv_location = (TextView) UIUtils.findViewById(convertView, "tv_location");
			holder.v_msg = UIUtils.findViewById(convertView, "v_msg");
			holder.v_msg.setOnClickListener(mMsgClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String phone = contact.getPhones().get(position);
		// The button's tag is reset on each bind, so a recycled row messages its current number
		// and not the one it showed before.
		holder.v_msg.setTag(phone);
		holder.tv_phone.setText(phone);
		String location = contact.getLocations().get(position);
		if (TextUtils.isEmpty(location)) {
			holder.tv_location.setText(UIUtils.getString("qmy_detail_unknow_location"));
		}
		else {
			holder.tv_location.setText(location);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_phone;
		TextView tv_location;
		View v_msg;
	}
	
	/**
	 * 发短信
	 */
	private View.OnClickListener mMsgClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ContactUtils.sendSMS(ctx, v.getTag().toString());
		}
	};
}
