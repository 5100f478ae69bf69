/*
 * Shows one contact's details on a two-page ViewPager. Page 0 lists the call logs for that
 * contact, and page 1 lists its phone numbers with collect, delete and edit actions. The intent
 * extra is either a Contact, or a CallLog that is matched against the loaded contacts by exact
 * phone string or else wrapped in a Contact with a null id. onCreate has to run findViews, init
 * and setListeners in that order, because init uses the found views and setListeners needs the
 * lists and title count that init fills. A receiver registered in init and removed in onDestroy
 * reloads the contact and re-queries call logs, and the results are copied into mCallLogs by
 * mCallLogQueryListener.
 */
package com.welvemex.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvemex.adapter.DetailCallLogAdapter;
import com.welvemex.adapter.DetailPhoneAdapter;
import com.welvemex.adapter.ViewPagerAdapter;
import com.welvemex.data.CallLog;
import com.welvemex.data.Contact;
import com.welvemex.util.ContactUtils;
import com.welvemex.util.LocationUtils;
import com.welvemex.util.UIUtils;
import com.welvemex.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String EXTRA_DATA = "Data";

	private ViewGroup vg_back;
	private ViewGroup vg_sub_title;
	private View v_cursor;
	private TextView tv_title;
	private ViewPager vp_content;
	private View v_collection;
	private View v_delete_calllog;
	private View v_delete_contact;
	private View v_edit_contact;

	/**
	 * Index 0 is the call-log list and index 1 the phone list, matching the page order;
	 * setListeners, the receiver and onItemClick all depend on this order.
	 */
	private List<ListView> mPageLVs = new ArrayList<ListView>();
	/**
	 * Count of tab headers in vg_sub_title. It divides the screen width for the cursor and bounds
	 * the loop in setListeners, which calls mPageLVs.get(i), so it can be at most two.
	 */
	private int mTitleCount;
	private ViewGroup.MarginLayoutParams mCursorLP;

	private Contact mContact;
	/**
	 * The adapter holds this same list instance, so it is only ever cleared and refilled, never
	 * reassigned.
	 */
	private List<CallLog> mCallLogs = new ArrayList<CallLog>();
	private DetailCallLogAdapter mCallLogAdapter;
	private ContactUtils.CallLogQueryListener mCallLogQueryListener = new ContactUtils.CallLogQueryListener() {

		@Override
		public void onQuerySuccess(List<CallLog> callLogs) {
			mCallLogs.clear();
			mCallLogs.addAll(callLogs);
			mCallLogAdapter.notifyDataSetChanged();
		}
	};

	private BroadcastReceiver mContactReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a contacts-complete broadcast reloads the contact, and only a saved one. Both
			// registered actions, including logs-complete, fall through to refresh the call log.
			if (intent.getAction().equals(ContactUtils.ACTION_CONTACTS_COMPLETE) && mContact.getId() != null) {
				List<Contact> contacts = ContactUtils.loadContacts();
				// If the list is empty the loop body never runs, so the activity keeps its old
				// contact and stays open.
				for (int i = 0; i < contacts.size(); i++) {
					Contact contact = contacts.get(i);
					// The contact is matched by id; a number with no saved contact has a null id and
					// is not looked up.
					if (contact.getId().equals(mContact.getId())) {
						mContact = contact;
						// A new adapter is set because the old one was built with the replaced
						// Contact object.
						mPageLVs.get(1).setAdapter(new DetailPhoneAdapter(ContactDetailActivity.this, mContact));
						v_collection.setSelected(mContact.isCollection());
						break;
					}

					// the contact no longer exists
					if (i == contacts.size() - 1) {
						finish();
					}
				}
			}

			updateCallLogs();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.setContentView(this, "qmy_activity_contact_detail");

		findViews();

		init();

		setListeners();
	}

	private void findViews() {
		vg_back = (ViewGroup) UIUtils.findViewById(this, "vg_back");
		vg_sub_title = (ViewGroup) UIUtils.findViewById(this, "vg_sub_title");
		v_cursor = UIUtils.findViewById(this, "v_cursor");
		tv_title = (TextView) UIUtils.findViewById(this, "tv_title");
		vp_content = (ViewPager) UIUtils.findViewById(this, "vp_content");
	}

	@SuppressLint("InflateParams")
	private void init() {
		// A Contact extra is used as-is; any other extra is cast to CallLog.
		Serializable extra = getIntent().getSerializableExtra(EXTRA_DATA);
		if (extra instanceof Contact) {
			mContact = (Contact) extra;
		} else {
			CallLog callLog = (CallLog) extra;
			String phone = callLog.getPhone();
			List<Contact> contacts = ContactUtils.loadContacts();
			// Each contact's phones are compared by exact string equality, and the first contact
			// holding the number wins; the outer break stops the scan once mContact is set.
			for (Contact contact : contacts) {
				List<String> phones = contact.getPhones();
				for (String p : phones) {
					if (p.equals(phone)) {
						mContact = contact;
						break;
					}
				}
				if (mContact != null) {
					break;
				}
			}

			if (mContact == null) {
				// The number has no saved contact, so a Contact with a null id is built from it.
				// It carries the call log's name, the single number and its looked-up location,
				// and is not collected. The null id makes checkContactRelation refuse collect,
				// delete and edit.
				mContact = new Contact(null, callLog.getName(), Arrays.asList(phone), Arrays.asList(LocationUtils.query(phone)), false);
			}
		}

		if (!TextUtils.isEmpty(mContact.getName())) {
			tv_title.setText(mContact.getName());
		}

		mTitleCount = vg_sub_title.getChildCount();

		List<View> views = new ArrayList<View>();
		View view = UIUtils.inflate(this, "qmy_page_contact_detail_calllog");
		views.add(view);
		mPageLVs.add((ListView) UIUtils.findViewById(view, "lv_content"));
		mCallLogAdapter = new DetailCallLogAdapter(this, mCallLogs);
		mPageLVs.get(0).setAdapter(mCallLogAdapter);
		v_delete_calllog = UIUtils.findViewById(view, "v_delete_calllog");
		v_delete_calllog.setOnClickListener(this);
		view = UIUtils.inflate(this, "qmy_page_contact_detail_phone");
		views.add(view);
		mPageLVs.add((ListView) UIUtils.findViewById(view, "lv_content"));
		mPageLVs.get(1).setAdapter(new DetailPhoneAdapter(this, mContact));
		vp_content.setAdapter(new ViewPagerAdapter(views));
		v_collection = UIUtils.findViewById(view, "v_collection");
		v_collection.setOnClickListener(this);
		v_delete_contact = UIUtils.findViewById(view, "v_delete_contact");
		v_delete_contact.setOnClickListener(this);
		v_edit_contact = UIUtils.findViewById(view, "v_edit_contact");
		v_edit_contact.setOnClickListener(this);

		mCursorLP = (ViewGroup.MarginLayoutParams) v_cursor.getLayoutParams();
		// The cursor spans one header, e.g. a 1080-pixel screen with two headers gives a 540-pixel
		// cursor.
		mCursorLP.width = Utils.getScreenWidth() / mTitleCount;
		v_cursor.requestLayout();

		updateCallLogs();

		IntentFilter filter = new IntentFilter(ContactUtils.ACTION_CONTACTS_COMPLETE);
		filter.addAction(ContactUtils.ACTION_LOGS_COMPLETE);
		registerReceiver(mContactReceiver, filter);

		v_collection.setSelected(mContact.isCollection());

		// The screen opens on the phone page.
		vp_content.setCurrentItem(1, true);
	}

	private void updateCallLogs() {
		ContactUtils.queryCallLogsByContact(mContact, mCallLogQueryListener);
	}

	private void setListeners() {
		vg_back.setOnClickListener(this);
		for (int i = 0; i < mTitleCount; i++) {
			vg_sub_title.getChildAt(i).setOnClickListener(this);
			mPageLVs.get(i).setOnItemClickListener(this);
		}
		vp_content.setOnPageChangeListener(mPageChangeListener);
	}

	@Override
	public void onClick(View v) {
		if (v == vg_back) {
			finish();
		} else if (v == v_delete_calllog) {
			// For a number with no saved contact nothing is left to show after its logs are
			// deleted, so the screen closes. Otherwise the list is emptied locally without waiting
			// for a new query.
			ContactUtils.deleteCallLog(mContact);
			if (TextUtils.isEmpty(mContact.getId())) {
				finish();
			} else {
				mCallLogs.clear();
				mCallLogAdapter.notifyDataSetChanged();
			}
		} else if (v == v_collection) {
			if (checkContactRelation()) {
				if (v_collection.isSelected()) {
					ContactUtils.cancelCollection(mContact);
				} else {
					ContactUtils.collection(mContact);
				}
				// The selected state flips only after the ContactUtils call returns.
				v_collection.setSelected(!v_collection.isSelected());
			}
		} else if (v == v_delete_contact) {
			if (checkContactRelation()) {
				// A return of 0 is treated as nothing deleted and shows a toast; any other value
				// closes the screen.
				if (ContactUtils.deleteContact(this, mContact) == 0) {
					toastRes("qmy_detail_cant_delete_contact");
				} else {
					finish();
				}
			}
		} else if (v == v_edit_contact) {
			if (checkContactRelation()) {
				ContactUtils.editContact(this, mContact.getId());
			}
		} else {
			// Any other clicked view is taken as a tab header, and its index in vg_sub_title picks
			// the page.
			vp_content.setCurrentItem(vg_sub_title.indexOfChild(v), true);
		}
	}

	/**
	 * Checks whether the shown number belongs to a saved contact; shows a toast if not.
	 */
	private boolean checkContactRelation() {
		boolean ret = !TextUtils.isEmpty(mContact.getId());
		if (!ret) {
			toastRes("qmy_detail_no_contact");
		}
		return ret;
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The page scroll offset is scaled down by the header count to slide the cursor. E.g.
			// with width 540, position 0, 540 pixels into the scroll and two headers, the left
			// margin is 0 + 540 / 2 = 270.
			mCursorLP.leftMargin = mCursorLP.width * position + positionOffsetPixels / mTitleCount;
			v_cursor.requestLayout();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// On the phone page, id is used as the index into both phones and locations, so the call
		// gets a one-number Contact with the matching location. On the call-log page, id indexes
		// mCallLogs.
		Utils.call(this, parent == mPageLVs.get(1) ? new Contact(mContact.getId(), mContact.getName(), Arrays.asList(mContact
				.getPhones().get((int) id)), Arrays.asList(mContact.getLocations().get((int) id)), false) : mCallLogs.get((int) id));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(mContactReceiver);
		super.onDestroy();
	}
}
