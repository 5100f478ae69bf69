/*
 * Lets the user choose a courier company from names held in a string array resource, either by
 * tapping a row in a sticky-header list or by picking a suggestion in an autocomplete field over
 * the same names. Both paths end the same way: the chosen index into the names array is returned
 * as the "pos" extra with result code 10 and the screen closes. The list shows the first nine
 * names under one header and the rest under a second.
 */
package com.alderia.kdyg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alderia.kdyg.AppManager;
import com.alderia.kdyg.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PickComplyActivity extends BaseActivity {
	MyAdapter adapter;
	AutoCompleteTextView aCompTextView;
	StickyListHeadersListView stickyList;

	@Override
	protected String getPageTitle() {
		return "查询快递公司";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_pick_comply;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		adapter = new MyAdapter(mContext);
		stickyList.setAdapter(adapter);

		aCompTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		aCompTextView.setThreshold(1);// 设置输入几个字母后开始有联想提示
		// Suggestions come from the adapter's names array, so a picked suggestion can be matched
		// back to its index.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, adapter.names);
		aCompTextView.setAdapter(arrayAdapter);
		aCompTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setResutPick();
			}
		});

	}

	/**
	 * Matches the field text exactly against the names; if nothing matches, no result is set and
	 * the screen stays open.
	 */
	protected void setResutPick() {
		int position = getPosUseName(aCompTextView.getText().toString());
		if (position >= 0) {
			Activity a = (Activity) mContext;
			Intent i = new Intent();
			i.putExtra("pos", position);
			a.setResult(10, i);
			AppManager.getInstance().finishActivity(a);
		}
	}

	/**
	 * Scans every name without stopping early, so with duplicate names the last index wins; -1
	 * means no match.
	 */
	private int getPosUseName(String name) {
		int pos = -1;
		for (int i = 0; i < adapter.names.length; i++) {
			if (adapter.names[i].equals(name)) {
				pos = i;
			}
		}
		return pos;
	}

	public class MyAdapter extends BaseAdapter implements
			StickyListHeadersAdapter {

		private LayoutInflater inflater;
		private String[] names;
		private String[] ids;

		/**
		 * Names and ids are read from two resource arrays; a row's position is its index in names.
		 */
		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			names = context.getResources().getStringArray(
					R.array.wl_company_name);
			ids = context.getResources().getStringArray(R.array.wl_company_id);
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_comply, parent,
						false);
				holder.text = (TextView) convertView
						.findViewById(R.id.view_edit_1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(names[position]);
			// Set again on every bind with the final position captured, so a recycled row reports
			// its current position, not the one it was first built for.
			holder.text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity a = (Activity) mContext;
					Intent i = new Intent();
					i.putExtra("pos", position);
					a.setResult(10, i);
					AppManager.getInstance().finishActivity(a);
				}
			});
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(
						R.layout.item_pick_comply_header, parent, false);
				holder.text = (TextView) convertView
						.findViewById(R.id.view_edit_1);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			String headerText = "常用快递公司";
			// Header id 0 or 1 from getHeaderId selects which of the two section titles is shown.
			if (getHeaderId(position) != 0) {
				headerText = "快递公司";
			}
			holder.text.setText(headerText);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// the first nine entries form the "common companies" section
			if (position < 9) {
				return 0;
			} else {
				return 1;
			}
		}

		class HeaderViewHolder {
			TextView text;
		}

		class ViewHolder {
			TextView text;
		}
	}
}
