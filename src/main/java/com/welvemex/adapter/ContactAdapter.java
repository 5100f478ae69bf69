/*
 * Binds a list of Contact entries to rows inflated from qmy_item_contact, and shows a letter
 * header above the first row of each group. A group is a run of contacts that share one sort
 * value, and that value also serves as the section number, so headers come out right only when the
 * list is ordered by that value.
 */
package com.welvemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvemex.data.Contact;
import com.welvemex.util.UIUtils;
import com.welvemex.view.SideBar;

import java.util.List;

/**
 * 联系人页面的adapter
 * 
 */
@SuppressLint("InflateParams")
public class ContactAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	private List<Contact> contacts;
	
	public ContactAdapter(Context context, List<Contact> contacts) {
		this.context = context;
		this.contacts = contacts;
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int pos) {
		return contacts.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = UIUtils.inflate(context, "qmy_item_contact");
			holder.tv_name = (TextView) UIUtils.findViewById(view, "tv_name");
			holder.tv_letter = (TextView) UIUtils.findViewById(view, "tv_letter");
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Contact contact = contacts.get(position);
		// 获取对应的分区开始位置是否为position
		int sectionStart = getPositionForSection(getSectionForPosition(position));
		// The header shows only on a group's first row; for example, with sort values A, A, B,
		// positions 0 and 2 get a header and position 1 does not.
		if (sectionStart == position) {
			holder.tv_letter.setVisibility(View.VISIBLE);
			int sort = contact.getSort();
			// The first and last SideBar keys get labels from string resources instead of the text
			// of the sort value.
			if (sort == SideBar.KEYS[0]) {
				holder.tv_letter.setText(UIUtils.getString("qmy_sidebar_top"));
			}
			else if (sort == SideBar.KEYS[SideBar.KEYS.length - 1]) {
				holder.tv_letter.setText(UIUtils.getString("qmy_sidebar_end"));
			}
			else {
				holder.tv_letter.setText(contact.getSort() + "");
			}
		} else {
			holder.tv_letter.setVisibility(View.GONE);
		}
		holder.tv_name.setText(contact.getName());
		return view;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 根据分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		return contacts.get(position).getSort();
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the start, so each call can cost a full pass over the list; it returns
		// -1 when no contact has that sort value.
		for (int i = 0; i < getCount(); i++) {
			if (contacts.get(i).getSort() == section) {
				return i;
			}
		}

		return -1;
	}
	
	private class ViewHolder {
		TextView tv_name;
		TextView tv_letter;
	}
}
