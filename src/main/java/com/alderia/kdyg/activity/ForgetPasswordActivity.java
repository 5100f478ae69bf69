/*
 * Resets a password by phone verification. The user first requests a code for the phone number;
 * the returned code is stored in mCode, and a 60-second countdown starts on the request button
 * through mHandler. Submitting checks the fields, including that the typed code equals mCode, then
 * posts the MD5 of the new password. On success, it clears the cached user and closes the screen.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alderia.kdyg.AppManager;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.ACache;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.MyMethods;
import com.alderia.kdyg.utils.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for resetting the password.
 */
public class ForgetPasswordActivity extends BaseActivity {
	TextView tvCommit;
	TextView tv1;
	EditText ed1;
	EditText ed2;
	EditText ed3;
	EditText ed4;
	/**
	 * Holds the code returned by the server. It stays null until a request succeeds, so every
	 * submit before then fails the code check.
	 */
	private String mCode;

	@Override
	protected String getPageTitle() {
		return "重置密码";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_forget_password;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		goneSetting();

		ed1 = (EditText) findViewById(R.id.view_edit_1);
		ed2 = (EditText) findViewById(R.id.editText2);
		ed3 = (EditText) findViewById(R.id.editText3);
		ed4 = (EditText) findViewById(R.id.editText4);
		tvCommit = (TextView) findViewById(R.id.view_text_commit);

		tv1 = (TextView) findViewById(R.id.view_text_title_1);
		tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode();
			}
		});

		tvCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPassword();
			}
		});
	}

	/**
	 * Validates the phone number before asking for a code. On success it starts the countdown and
	 * reads "vcode" from the response JSON. A parse error is only logged, so mCode keeps its
	 * earlier value.
	 */
	protected void getCode() {

		if (TextUtils.isEmpty(ed1.getText().toString())) {
			T.showShort(mContext, "手机号码不能为空");
		} else if (!MyMethods.isPhone(ed1.getText().toString())) {
			T.showShort(mContext, "手机号码格式不正确");
		} else {
			MyHttpUtils httpUtils = new MyHttpUtils(mContext);
			Map<String, String> m = new HashMap<String, String>();
			m.put("phone", ed1.getText().toString());
			m.put("type", "2");
			m.put("status", "1");
			httpUtils.doPost(HttpUrl.GET_RECOMMENT_CODE, m, new MyHttpUtils.HttpCallback() {

				@Override
				public void over(ResponseModel rm) {
					if (rm.isOk()) {
						mHandler.sendEmptyMessage(HANDLE_MSG_START_TIMER);
						try {
							JSONObject jo = new JSONObject(rm.getResponse()
									.toString());
							mCode = jo.optString("vcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, true, true);
		}
	}

	/**
	 * Checks run in order, and the first failure shows its toast and stops: phone, code present,
	 * code matching mCode, password present, confirmation matching.
	 */
	protected void setPassword() {
		if (TextUtils.isEmpty(ed1.getText().toString())) {
			T.showShort(mContext, "手机号码不能为空");
		} else if (TextUtils.isEmpty(ed2.getText().toString())) {
			T.showShort(mContext, "验证码不能为空");
		} else if (!ed2.getText().toString().equals(mCode)) {

			T.showShort(mContext, "验证码错误");

		} else if (TextUtils.isEmpty(ed3.getText().toString())) {
			T.showShort(mContext, "密码不能为空");
		} else if (!ed3.getText().toString().equals(ed4.getText().toString())) {
			T.showShort(mContext, "密码不一致");
		} else {
			MyHttpUtils httpUtils = new MyHttpUtils(mContext);
			Map<String, String> m = new HashMap<String, String>();
			m.put("phone", ed1.getText().toString());
			// The new password is sent only as its MD5 digest, together with the verified code.
			m.put("password", MyMethods.getMD5(ed3.getText().toString()));
			m.put("type", "1");
			m.put("code", mCode);
			httpUtils.doPost(HttpUrl.FORGET_PSW, m, new MyHttpUtils.HttpCallback() {
				@Override
				public void over(ResponseModel response) {
					if (response.isOk()) {
						// The cached user record is removed so the old credentials are not used
						// after the reset.
						ACache.get(mContext).remove(Contants.ACACHE_USER);
						AppManager.getInstance().finishActivity(
								(Activity) mContext);
					}
				}
			}, true, true);
		}

	}

	// counts down once per second until the code may be requested again
	private Handler mHandler = new Handler() {
		// Each tick shows the remaining count and reposts itself one second later. Starting at 60,
		// it shows (60) down to (0), which is 61 ticks. It then restores the button text, makes it
		// clickable again, and resets the counter for the next request.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HANDLE_MSG_START_TIMER:
				if (timeOfGetCode >= 0) {
					// The button stays unclickable during the countdown, so a new code cannot be
					// requested while it runs.
					tv1.setClickable(false);
					tv1.setText("(" + timeOfGetCode + ")");
					timeOfGetCode--;
					mHandler.sendEmptyMessageDelayed(HANDLE_MSG_START_TIMER,
							1000);
				} else {
					tv1.setText("重新获取");
					tv1.setClickable(true);
					timeOfGetCode = 60;
				}
				break;
			}
		}
	};
	private final int HANDLE_MSG_START_TIMER = 100;

	private int timeOfGetCode = 60;

	@Override
	protected void onDestroy() {
		// Pending ticks are removed so the handler does not update tv1 after the activity is
		// destroyed.
		mHandler.removeMessages(HANDLE_MSG_START_TIMER);
		super.onDestroy();
	}
}
