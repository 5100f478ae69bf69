/*
 * Runs one outgoing call from dial to teardown. init resolves a number and display name from the
 * intent extra, then either refuses the call or registers mCallStateListener with QMService and
 * dials. State callbacks update the label, the wake lock and the proximity mode. A 500 ms chain
 * through choosePoint and mPointsRunnable animates the dot row and refreshes the timer once the
 * call is confirmed. While the screen is paused during a live call, a notification that cannot be
 * cleared leads back here. onDestroy releases the wake lock, hangs up, passes null to
 * addCallStateListener, and calls Client.query one second later.
 */
package com.welvemex.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvemex.data.CallLog;
import com.welvemex.data.ClientInfo;
import com.welvemex.data.Contact;
import com.welvemex.http.Client;
import com.welvemex.util.CallProximityManager;
import com.welvemex.util.CallsUtils;
import com.welvemex.util.ContactUtils;
import com.welvemex.util.KeyguardWrapper;
import com.welvemex.util.UIUtils;
import com.welvemex.view.Keypad;
import com.tordelin.lib.CallStateListener;
import com.tordelin.lib.QMService;

import java.io.Serializable;
import java.util.List;

/**
 * Full-screen call screen. It dials on create and finishes when the call service reports a hangup
 * or CallStateListener.CALL_STATE_DISCONNECTED.
 */
public class InCallActivity extends BaseActivity implements View.OnClickListener, CallProximityManager.ProximityDirector {

	/**
	 * The same id is used to post the notification in onPause and to cancel it in onResume and
	 * onDestroy.
	 */
	public static final int ID_CALLING = 13432143;

	public static final String EXTRA_DATA = "Data";
	/**
	 * Indexes 0 to 9 hold the digit keys, 10 holds plus and 11 holds pound; mKeypadListener maps
	 * input onto this layout.
	 */
	private static final int[] DTMF_KEYCODE = new int[] { KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
			KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9,
			KeyEvent.KEYCODE_PLUS, KeyEvent.KEYCODE_POUND };

	private EditText et_phone;
	private TextView tv_state;
	private View v_over;
	private View v_mute;
	private View v_dtmf;
	private Keypad k_dtmf;
	private View v_speaker;
	private ViewGroup vg_points;

	private int mPointsCount;
	private int mCurPointIndex = 0;
	private Runnable mPointsRunnable = new Runnable() {

		@Override
		public void run() {
			// The index wraps around, e.g. with three dots it runs 0, 1, 2, 0.
			if (++mCurPointIndex > mPointsCount - 1) {
				mCurPointIndex = 0;
			}
			choosePoint(mCurPointIndex);

			updateCallTime();
		}
	};

	private String name;
	private String phone;
	/**
	 * Zero means the call has not yet been confirmed. It is set once on CALL_STATE_CONFIRMED, and
	 * updateCallTime does nothing until then.
	 */
	private long callStartTime;

	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set only by the hang-up button. Once set, onPause posts no notification and neither onPause
	 * nor onResume touches proximity tracking.
	 */
	private boolean isHangup;
	private KeyguardWrapper keyguardManager;
	private CallProximityManager proximityManager;
	private CallStateListener mCallStateListener = new CallStateListener() {

		@Override
		public void onIncomingCall(String fromId, String fromUri, String callId) {

		}

		@Override
		public void onHangUp(String errorMessage, int errorCode) {
			sendBroadcast(new Intent(ContactUtils.ACTION_MINUTE));

			finish();
		}

		@Override
		public void onDialFailed(String errorMessage, int errorCode) {
		}

		@Override
		public void onAnswer(String remoteAddress) {

		}

		@Override
		public void onAlerting(String remoteAddress) {

		}

		@Override
		public void onMuteStateChanged(boolean switchOn) {
			v_mute.setSelected(switchOn);
			proximityManager.updateProximitySensorMode();
		}

		@Override
		public void onSpeakerStateChanged(boolean switchOn) {
			v_speaker.setSelected(switchOn);
			proximityManager.updateProximitySensorMode();
		}

		@Override
		public void onCallStateChanged(int callState) {
			tv_state.setText(CallsUtils.getStringCallState(callState, InCallActivity.this));

			// call being set up: keep the screen on
			if (callState == CALL_STATE_CALLING || callState == CALL_STATE_EARLY || callState == CALL_STATE_CONNECTING) {
				// The lock is not reference-counted, so the isHeld check only avoids redundant
				// acquires across repeated setup states.
				if (wakeLock != null && !wakeLock.isHeld()) {
					wakeLock.acquire();
				}
			} else if (callState == CALL_STATE_CONFIRMED) {
				// talking: start counting the call time once
				if (callStartTime == 0) {
					callStartTime = System.currentTimeMillis();
					updateCallTime();
				}
			} else if (callState == CALL_STATE_DISCONNECTED) {
				finish();
			}

			// Runs for every state, including after finish() on disconnect.
			proximityManager.updateProximitySensorMode();
		}
	};

	private Keypad.KeypadListener mKeypadListener = new Keypad.KeypadListener() {

		@Override
		public void onInputChanged(String input) {
			// -1 marks an unsupported key. A digit such as "7" maps straight to index 7. "+" and
			// "#" make Integer.valueOf throw, and the catch maps them to 10 and 11. Input such as
			// "*" or "12" leaves -1, so nothing is echoed or sent.
			int code = -1;
			try {
				code = DTMF_KEYCODE[Integer.valueOf(input)];
			} catch (Exception e) {
				if ("+".equals(input)) {
					code = DTMF_KEYCODE[10];
				} else if ("#".equals(input)) {
					code = DTMF_KEYCODE[11];
				}
			}

			if (code != -1) {
				try {
					// Failures while echoing the key or sending the tone are swallowed.
					et_phone.append(input);
					et_phone.setSelection(et_phone.length());
					QMService.sendDTMF(InCallActivity.this, code);
				} catch (Exception e) {

				}
			}
		}

	};

	private Animation mPadShow;
	private Animation mPadHidden;
	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the hide animation sets GONE, and only when it ends, so the pad stays visible
			// while it fades. showDtmfPad sets VISIBLE before the show animation starts.
			if (animation == mPadHidden) {
				k_dtmf.setVisibility(View.GONE);
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// SYSTEM_UI_FLAG_HIDE_NAVIGATION exists only from API level 14.
		if (Build.VERSION.SDK_INT >= 14) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		super.onCreate(savedInstanceState);
		UIUtils.setContentView(this, "qmy_activity_in_call");

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// This lock brightens and wakes the screen, and keeps it on briefly after release. Because
		// it is not reference-counted, one release frees it however many times it was acquired.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "com.welvemex.activity.InCallActivity");
		wakeLock.setReferenceCounted(false);
		proximityManager = new CallProximityManager(this, this);
		keyguardManager = KeyguardWrapper.getKeyguardManager(this);

		proximityManager.startTracking();

		findViews();

		init();

		setListeners();
	}

	private void findViews() {
		et_phone = (EditText) UIUtils.findViewById(this, "et_phone");
		tv_state = (TextView) UIUtils.findViewById(this, "tv_state");
		v_over = UIUtils.findViewById(this, "v_over");
		v_mute = UIUtils.findViewById(this, "v_mute");
		v_speaker = UIUtils.findViewById(this, "v_speaker");
		v_dtmf = UIUtils.findViewById(this, "v_dtmf");
		vg_points = (ViewGroup) UIUtils.findViewById(this, "vg_points");
		k_dtmf = (Keypad) UIUtils.findViewById(this, "k_dtmf");
	}

	private void init() {
		mPadShow = UIUtils.loadAnimation("qmy_alpha_0_1");
		mPadHidden = UIUtils.loadAnimation("qmy_alpha_1_0");

		Serializable extra = getIntent().getSerializableExtra(EXTRA_DATA);
		// Each cast attempt that throws falls through to the next, including a Contact with no
		// phones. The last resort uses the extra's string form as the number.
		try {
			Contact contact = (Contact) extra;
			name = contact.getName();
			phone = contact.getPhones().get(0);
		} catch (Exception e) {
			try {
				CallLog callLog = (CallLog) extra;
				name = callLog.getName();
				phone = callLog.getPhone();
			} catch (Exception e1) {
				phone = extra.toString();
			}
		}
		// When no name came with the extra, it is looked up from the first contact whose phone
		// list contains the exact number.
		if (name == null) {
			List<Contact> contacts = ContactUtils.loadContacts();
			for (Contact contact : contacts) {
				if (contact.getPhones().contains(phone)) {
					name = contact.getName();
					break;
				}
			}
		}

		et_phone.setText(TextUtils.isEmpty(name) ? phone : name);
		et_phone.setSelection(et_phone.length());

		k_dtmf.setDTMFType(true);

		startMovePoints();

		ClientInfo ci = ClientInfo.load();
		// An empty number or the user's own number is not dialled, and the listener is never
		// registered; the screen closes after one second.
		if (TextUtils.isEmpty(phone)) {
			toastRes("qmy_call_phone_error");
			finishWithDelay();
		} else if (phone.equals(ci.getPhone())) {
			toastRes("qmy_call_myself");
			finishWithDelay();
		} else {
			// The listener is registered before dial so that state callbacks triggered by dialling
			// reach it.
			QMService.addCallStateListener(mCallStateListener);

			QMService.dial(this, phone, ci.getPhone());
		}
	}

	private void finishWithDelay() {
		v_over.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		keyguardManager.unlock();
	}

	@Override
	protected void onStop() {
		super.onStop();
		keyguardManager.lock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID_CALLING);
		if (!isHangup) {
			proximityManager.startTracking();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!isHangup) {
			// The notification reopens this activity. Its title uses the app label and its text
			// uses whatever et_phone currently shows, a name or a number.
			CharSequence name = getPackageManager().getApplicationLabel(getApplicationInfo());
			Intent intent = new Intent(this, InCallActivity.class);
			showNotification(this, intent, name + "直拨", "与" + et_phone.getText().toString() + "正在通话中...", ID_CALLING);

			proximityManager.stopTracking();
			proximityManager.release(0);
		}
	}

	@SuppressLint("Wakelock")
	@Override
	protected void onDestroy() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID_CALLING);
		proximityManager.stopTracking();
		proximityManager.release(0);

		// Hangs up on every exit path, including back press and finishWithDelay, not only
		// service-reported ends.
		QMService.hangUp();
		QMService.addCallStateListener(null);

		// Posted on v_over, so it runs on the main thread one second after teardown starts.
		v_over.postDelayed(new Runnable() {

			@Override
			public void run() {
				Client.query(null);
			}
		}, 1000);

		super.onDestroy();
	}

	private void startMovePoints() {
		mPointsCount = vg_points.getChildCount();
		mCurPointIndex = 0;
		choosePoint(mCurPointIndex);
	}

	private void choosePoint(int index) {
		ImageView iv;
		for (int i = 0; i < mPointsCount; i++) {
			iv = (ImageView) vg_points.getChildAt(i);
			if (index == i) {
				UIUtils.setImageResource(iv, "qmy_phone_active_dot");
			} else {
				UIUtils.setImageResource(iv, "qmy_phone_dot");
			}
		}
		// Each call reposts mPointsRunnable, which calls back here, so the dots advance every 500
		// ms; nothing in this class removes the callback.
		vg_points.postDelayed(mPointsRunnable, 500);
	}

	@SuppressLint("DefaultLocale")
	private void updateCallTime() {
		if (callStartTime > 0) {
			// Minutes do not roll over into hours. E.g. 125,000 ms gives 125 s and "02:05", and
			// 3700 s gives "61:40".
			int totalSecond = (int) ((System.currentTimeMillis() - callStartTime) / 1000);
			int minute = totalSecond / 60;
			int second = totalSecond % 60;
			String callTime = String.format("%02d:%02d", minute, second);
			tv_state.setText(callTime);
		}
	}

	private void setListeners() {
		v_over.setOnClickListener(this);
		v_mute.setOnClickListener(this);
		v_dtmf.setOnClickListener(this);
		v_speaker.setOnClickListener(this);

		k_dtmf.setKeypadListener(mKeypadListener);

		mPadShow.setAnimationListener(mAnimListener);
		mPadHidden.setAnimationListener(mAnimListener);
	}

	@Override
	public void onClick(View v) {
		if (v == v_over) {
			isHangup = true;
			QMService.hangUp();
		} else if (v == v_speaker) {
			try {
				// Requests the opposite of the shown state. The button only changes when
				// onSpeakerStateChanged reports back, and the mute button likewise waits for
				// onMuteStateChanged.
				QMService.setSpeakerphone(!v_speaker.isSelected());
			} catch (Exception e) {

			}
		} else if (v == v_mute) {
			try {
				QMService.setMicMute(!v_mute.isSelected());
			} catch (Exception e) {

			}
		} else if (v == v_dtmf) {
			// Unlike speaker and mute, the keypad toggle flips locally at once.
			v_dtmf.setSelected(!v_dtmf.isSelected());
			showDtmfPad(v.isSelected());
		}
	}

	private void showDtmfPad(boolean show) {
		if (show) {
			k_dtmf.setVisibility(View.VISIBLE);
			k_dtmf.startAnimation(mPadShow);
		} else {
			k_dtmf.startAnimation(mPadHidden);
		}
	}

	@Override
	public boolean shouldActivateProximity() {
		// Proximity handling is always enabled while the tracker asks.
		return true;
	}

	@Override
	public void onProximityTrackingChanged(boolean acquired) {

	}

	/***
	 * 显示不可清除的通话中notification
	 * 
	 * @param context
	 * @param intent
	 * @param title
	 * @param message
	 * @param id
	 */
	public static void showNotification(Context context, Intent intent, String title, String message, int id) {
		// Uses the app's icon and no ticker text. FLAG_NO_CLEAR stops the notification from being
		// dismissed with clear-all. Using id as the request code with FLAG_UPDATE_CURRENT updates
		// any existing pending intent for this id instead of adding another.
		Notification notification = new Notification(context.getApplicationInfo().icon, null, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_NO_CLEAR;
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, pendingIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notification);
	}
}
