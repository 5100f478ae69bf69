/*
 * Lists contacts from ContactUtils.loadContacts with a letter side bar, a search box and a
 * new-contact button. mContacts is the one list shared with ContactAdapter: the
 * ACTION_CONTACTS_COMPLETE receiver and the search filter both clear and refill it in place, then
 * notify the adapter. Touching a side-bar letter jumps the list to that section, and scrolling
 * highlights the section of the first visible row. Tapping a row opens ContactDetailActivity with
 * that contact, and the new-contact button passes the current search text to
 * ContactUtils.newContact.
 */
package com.welvemex.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvemex.activity.ContactDetailActivity;
import com.welvemex.adapter.ContactAdapter;
import com.welvemex.data.Contact;
import com.welvemex.util.ContactUtils;
import com.welvemex.util.UIUtils;
import com.welvemex.view.SideBar;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * The adapter holds this same object, so it is only changed in place and never reassigned.
	 * Each change is followed by notifyDataSetChanged.
	 */
	private List<Contact> mContacts = new ArrayList<Contact>();

	private SideBar					sb_key;
	private TextView				tv_key;
	private ListView				lv_contact;
	private ContactAdapter			mContactAdapter;
	private View					v_new_contact;
	private EditText				et_search;

	@Override
	@SuppressLint("InflateParams")
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = UIUtils.inflate(inflater, "qmy_fragment_contact");
		findViews(root);
		init();
		setListeners();
		return root;
	}

	/**
	 * 查找视图
	 * 
	 * @param root
	 */
	private void findViews(View root) {
		lv_contact = (ListView) UIUtils.findViewById(root, "lv_contact");
		tv_key = (TextView) UIUtils.findViewById(root, "tv_key");
		sb_key = (SideBar) UIUtils.findViewById(root, "sb_key");
		v_new_contact = UIUtils.findViewById(root, "v_new_contact");
		et_search = (EditText) UIUtils.findViewById(root, "et_search");
	}

	/**
	 * 初始化程序
	 */
	@SuppressLint("InflateParams")
	private void init() {
		// The receiver is registered before the first load and unregistered in onDestroy.
		getActivity().registerReceiver(mReceiver, new IntentFilter(ContactUtils.ACTION_CONTACTS_COMPLETE));
		mContacts.addAll(ContactUtils.loadContacts());
		mContactAdapter = new ContactAdapter(getActivity(), mContacts);
		lv_contact.setAdapter(mContactAdapter);
		// tv_key is handed to the side bar to display the touched letter.
		sb_key.setLetterToast(tv_key);
	}

	private BroadcastReceiver	mReceiver			= new BroadcastReceiver() {

														@Override
														public void onReceive(Context context, Intent intent) {
															String action = intent.getAction();
															if (ContactUtils.ACTION_CONTACTS_COMPLETE.equals(action)) {
																// Clearing and refilling the list in place keeps the
																// adapter's reference valid after a reload.
																mContacts.clear();
																mContacts.addAll(ContactUtils.loadContacts());
																mContactAdapter.notifyDataSetChanged();
															}
														}
													};
	
	@Override
    public void onDestroy() {
    	// Releases the receiver registered in init.
    	getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		v_new_contact.setOnClickListener(this);
		sb_key.setOnTouchingLetterChangedListener(mLetterListener);
		lv_contact.setOnScrollListener(this);
		et_search.addTextChangedListener(mSearchChangedListener);
		lv_contact.setOnItemClickListener(this);
	}

	/**
	 * 当字母变化时触发
	 */
	private SideBar.OnTouchingLetterChangedListener mLetterListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(char letter) {
			// The adapter maps the letter to the first position of its section, and the list
			// scrolls there.
			lv_contact.setSelection(mContactAdapter.getPositionForSection(letter));
		}
	};

	public void onClick(View v) {
		if (v == v_new_contact) {
			// Passes the current search text as typed, which may be empty.
			ContactUtils.newContact(getActivity(), et_search.getText().toString());
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// An empty list has no section to look up.
		if (totalItemCount < 1)
			return;
		// Highlights on the side bar the section of the topmost visible row, looked up through the
		// adapter.
		sb_key.setSelectKey(mContactAdapter.getSectionForPosition(firstVisibleItem));
	}

	/**
	 * 搜索监听器
	 */
	private TextWatcher	mSearchChangedListener	= new TextWatcher() {

													public void onTextChanged(CharSequence s, int start, int before, int count) {
														// The list is refiltered on every text change, with
														// a fresh load each time.
														onSearchTextChanged();
													}

													public void beforeTextChanged(CharSequence s, int start, int count, int after) {
													}

													public void afterTextChanged(Editable s) {
													}
												};

	/**
	 * 当搜索文本被改变时调用
	 */
	@SuppressLint("DefaultLocale")
	private void onSearchTextChanged() {
		String search = et_search.getText().toString();
		mContacts.clear();
		// An empty query restores the full list.
		if (TextUtils.isEmpty(search)) {
			mContacts.addAll(ContactUtils.loadContacts());
		} else {
			List<Contact> contacts = ContactUtils.loadContacts();
			for (Contact contact : contacts) {
				String pinyin = contact.getPinyin();
				String name = contact.getName();
				// The pinyin is compared only with the upper-cased query, and the name with both
				// cases. Example: "Zh" is tested as "ZH" and "zh", never as "Zh" itself.
				if (pinyin.indexOf(search.toUpperCase()) != -1 || name.indexOf(search.toUpperCase()) != -1 || name.indexOf(search.toLowerCase()) != -1) {
					mContacts.add(contact);
				} else {
					// Phones are searched only when the name test fails. The query is used as
					// typed, and break stops a contact from being added once per matching number.
					List<String> phones = contact.getPhones();
					for (int i = 0; i < phones.size(); i++) {
						if (phones.get(i).indexOf(search) != -1) {
							mContacts.add(contact);
							break;
						}
					}
				}
			}
		}
		mContactAdapter.notifyDataSetChanged();
	}

	/**
	 * 当联系人被选择时调用
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id is cast to int and used as the index into mContacts, which holds the filtered
		// list.
		startActivity(new Intent(getActivity(), ContactDetailActivity.class).putExtra(ContactDetailActivity.EXTRA_DATA, mContacts.get((int) id)));
	}
}
