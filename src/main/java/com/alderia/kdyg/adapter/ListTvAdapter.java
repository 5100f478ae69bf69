/*
 * Shows a list of strings, one per row, in the view_text_1 of item_pick_address. getView reuses a
 * recycled row when it is given one and only rebinds its text.
 */
package com.alderia.kdyg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alderia.kdyg.R;

import java.util.List;

/**
 * 一行一个文字的列表
 */
public class ListTvAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mInfos;

	public ListTvAdapter(Context context, List<String> infos) {
		mContext = context;
		mInfos = infos;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows and does not fail.
		return mInfos != null ? mInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false applies the row's layout params without attaching the row;
			// the list attaches it itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pick_address, parent, false);
		}
		((TextView) convertView.findViewById(R.id.view_text_1)).setText(mInfos.get(position));
		return convertView;
	}
}
