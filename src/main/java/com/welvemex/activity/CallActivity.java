/*
 * Starts a call-back to one number and animates progress dots while it waits. The intent extra is
 * read as a Contact, then as a CallLog, then as any object's text; when no name comes with it, the
 * name is looked up in the contacts. After checks on the number, the balance and the client's own
 * number, QMService.callBack is started. On success the call is logged and a phone-state receiver
 * starts AutoAnswerIntentService when the phone rings; the screen closes when the user returns to
 * it.
 */
package com.welvemex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvemex.data.CallLog;
import com.welvemex.data.ClientInfo;
import com.welvemex.data.Contact;
import com.welvemex.http.Client;
import com.welvemex.service.AutoAnswerIntentService;
import com.welvemex.util.ContactUtils;
import com.welvemex.util.UIUtils;
import com.tordelin.lib.CallBackListener;
import com.tordelin.lib.QMService;

import java.io.Serializable;
import java.util.List;

public class CallActivity extends BaseActivity implements OnClickListener {
	public static final String EXTRA_DATA = "Data"; 
	private TextView tv_phone;
	private View v_over;
	private ViewGroup vg_points;
	/**
	 * mCurPointIndex cycles through the children of vg_points to animate the dots.
	 */
	private int mPointsCount, mCurPointIndex = 0;
	private String name, phone;
	/**
	 * isFirst marks the first onResume; isFinish stops the receiver being registered after
	 * onDestroy.
	 */
	private boolean isFirst = true, isFinish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.setContentView(this, "qmy_activity_call");
		findViews();
		init();
		setListeners();
	}
	
	private void findViews() {
		tv_phone = (TextView) UIUtils.findViewById(this, "tv_phone");
		v_over = UIUtils.findViewById(this, "v_over");
		vg_points = (ViewGroup) UIUtils.findViewById(this, "vg_points");
	}
	
	private void init() {
		Serializable extra = getIntent().getSerializableExtra(EXTRA_DATA);
		// A failed cast throws ClassCastException and falls through to the next form; a Contact
		// supplies its first phone only if it has any.
		try {
			Contact contact = (Contact) extra;
			name = contact.getName();
			if (!contact.getPhones().isEmpty()) phone = contact.getPhones().get(0);
		} catch (Exception e) {
			try {
				CallLog callLog = (CallLog) extra;
				name = callLog.getName();
				phone = callLog.getPhone();
			} catch (Exception e1) {
				phone = extra.toString();
			}
		}
		// When only a number was given, the first contact listing that exact number supplies the
		// name.
		if(name == null) {
			List<Contact> contacts = ContactUtils.loadContacts();
			Contact contact;
			for (int i=0, length=contacts.size(); i<length; i++) {
				contact = contacts.get(i);
				if(contact.getPhones().contains(phone)) {
					name = contact.getName();
					break;
				}
			}
		}
		tv_phone.setText(TextUtils.isEmpty(name) ? phone : name);
		startMovePoints();
		
		ClientInfo ci = ClientInfo.load();
		// Checks run in this order: missing number, balance at or below zero, then calling one's
		// own number; each shows a toast and closes after a second.
		if(TextUtils.isEmpty(phone)) {
			toastRes("qmy_call_phone_error");
			finishWithDelay();
		} else if(Double.valueOf(ci.getBalance()).doubleValue() <= 0) {
			toastRes("qmy_call_no_balance");
			finishWithDelay();
		} else if(phone.equals(ci.getPhone())) {
			toastRes("qmy_call_myself");
			finishWithDelay();
		} else {
			// Passes the target number twice, along with the client's own phone.
			QMService.callBack(phone, phone, ci.getPhone(), mCallListener);
		}
	}
	
	private void startMovePoints() {
		mPointsCount = vg_points.getChildCount();
		mCurPointIndex = 0;
		choosePoint(mCurPointIndex);
	}
	
	private void choosePoint(int index) {
		for (int i=0; i<mPointsCount; i++) {
			ImageView iv = (ImageView) vg_points.getChildAt(i);
			if(index==i) {
				UIUtils.setImageResource(iv, "qmy_phone_active_dot");
			} else {
				UIUtils.setImageResource(iv, "qmy_phone_dot");
			}
		}
		// Each call reschedules the runnable, so the dots advance every 500 ms until onDestroy
		// removes it.
		vg_points.postDelayed(mPointsRunnable, 500);
	}
	
	private void finishWithDelay() {
		v_over.postDelayed(new Runnable() {
			@Override
			public void run() {
				CallActivity.this.finish();
			}
		}, 1000);
	}
	
	private void setListeners() {
		v_over.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v == v_over) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		// Coming back to this screen after the call closes it
		if(!isFirst)
			finish();
		isFirst = false;
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver was never registered, as when the callback has
		// not succeeded; the catch then also skips the delayed Client.query.
		vg_points.removeCallbacks(mPointsRunnable);
		try {
			unregisterReceiver(mPhoneReceiver);
			v_over.postDelayed(new Runnable() {
				@Override
				public void run() {
					Client.query(null);
				}
			}, 1000);
		} catch (Exception e) {
		}
		isFinish = true;
		super.onDestroy();
	}
	
	private Runnable mPointsRunnable = new Runnable() {
		@Override
		public void run() {
			mCurPointIndex++;
			// Wraps back to the first dot after the last: with 3 dots the index goes 0, 1, 2, 0.
			if(mCurPointIndex>(mPointsCount-1))
				mCurPointIndex = 0;
			choosePoint(mCurPointIndex);
		}
	};
	
	private CallBackListener mCallListener = new CallBackListener() {
		@Override
		public void onCallBackSuccess() {
			// Registers the receiver only while the activity is alive; priority 1000 lets it
			// receive the phone-state broadcast early.
			ContactUtils.insertCallLog(phone, 0, Calls.OUTGOING_TYPE);
			if(!isFinish) {
				IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
				filter.setPriority(1000);
				registerReceiver(mPhoneReceiver, filter);
			}
		}
		
		@Override
		public void onCallBackFailed(int errorCode) {
			// -1 maps to the network error message, 21 to no balance, 25 and 53 to the phone
			// error, and any other code to a general failure; every case then closes the screen
			// after a second.
			switch (errorCode) {
	        case -1:
	        	toastRes("qmy_http_ex_net");
	        	break;
	        case 21:
	        	toastRes("qmy_call_no_balance");
	        	break;
	        case 25:
	        case 53:
	        	toastRes("qmy_call_phone_error");
	        	break;
	        default:
	        	toastRes("qmy_call_failed");
				break;
			}
			finishWithDelay();
		}
	};
	
	private BroadcastReceiver mPhoneReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE); 
			// Only the ringing state starts AutoAnswerIntentService; other states and a missing
			// extra are ignored.
			if(state!= null && state.equals(TelephonyManager.EXTRA_STATE_RINGING))
				context.startService(new Intent(context, AutoAnswerIntentService.class));
		}
		
	};
}
