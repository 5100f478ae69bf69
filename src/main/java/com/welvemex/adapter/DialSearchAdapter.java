/*
 * Filters the contacts from ContactUtils against the dial-pad input and shows the matches in a
 * list. search rebuilds the match list and notifies the view, and getView fills a recycled row
 * with a contact's name and first number. Positions index that list, so they hold only until the
 * next search.
 */
package com.welvemex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvemex.data.Contact;
import com.welvemex.util.ContactUtils;
import com.welvemex.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts that match the digits typed on the dial pad: a number containing them, or a name
 * whose pinyin spells them on the keypad's letters (2 = ABC ... 9 = WXYZ).
 */
public class DialSearchAdapter extends BaseAdapter {

	/**
	 * Holds the keypad digit for each letter A to Z, indexed by the letter minus 'A'.
	 */
	private static final String T9 = "22233344455566677778889999";

	private final Context ctx;
	private final List<Contact> contacts = new ArrayList<Contact>();

	public DialSearchAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void search(String input) {
		contacts.clear();
		// Empty input leaves the list empty rather than matching every contact.
		if (input.length() > 0) {
			for (Contact contact : ContactUtils.loadContacts()) {
				StringBuilder keys = new StringBuilder();
				for (char c : contact.getPinyin().toCharArray()) {
					// Letters map to digits and other characters stay as they are. Pinyin "CAO"
					// becomes "226" ('C'-'A'=2 gives '2', 'A' gives '2', 'O'-'A'=14 gives '6'), so
					// the input "26" matches it.
					keys.append(c >= 'A' && c <= 'Z' ? T9.charAt(c - 'A') : c);
				}
				boolean match = keys.indexOf(input) != -1;
				for (String phone : contact.getPhones()) {
					// A contact also matches when any of its numbers contains the input as a
					// substring; every number is checked, even after a match.
					match |= phone.contains(input);
				}
				if (match) {
					contacts.add(contact);
				}
			}
		}
		// The view is notified for empty input too, so the shown list clears.
		notifyDataSetChanged();
	}

	public Contact getContactByPosition(int position) {
		return contacts.get(position);
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = UIUtils.inflate(ctx, "qmy_item_dial_search");
		}
		Contact contact = contacts.get(position);
		((TextView) UIUtils.findViewById(convertView, "tv_name")).setText(contact.getName());
		((TextView) UIUtils.findViewById(convertView, "tv_phone")).setText(contact.getPhones().get(0));
		return convertView;
	}
}
