/*
 * A two-step registration screen. On page one the user enters a phone number and requests a code:
 * getCode posts the number, starts a countdown through mHandler, and stores the server's "vcode"
 * in mCode. Committing on page one checks the phone format and compares the typed code with mCode,
 * then startSecendPage swaps in the password and referrer rows. Committing on page two checks the
 * passwords and the agreement box, then signUp2Server posts phone, MD5 password, code and push id.
 * On success the user is saved to Contants.user and ACache, and MyMainActivity is opened.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alderia.kdyg.AppManager;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.model.User;
import com.alderia.kdyg.utils.ACache;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.L;
import com.alderia.kdyg.utils.MyJsonUtils;
import com.alderia.kdyg.utils.MyMethods;
import com.alderia.kdyg.utils.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * The only message the countdown handler acts on, used both to start the countdown and for
	 * each later tick.
	 */
	private final int HANDLE_MSG_START_TIMER = 100;
	
	RelativeLayout rlPhone;//手机
	RelativeLayout rlCode;//验证码
	RelativeLayout rlPasswordInput;//输入密码
	RelativeLayout rlConfirmPasswordInput;//确认密码
	RelativeLayout rlReferrer;//推荐人
	
	LinearLayout linContainer;//内容器
	
	ImageView ivCheck;//勾选框
	
	TextView tvGetCode;//获取验证码

	TextView tvCommit;
	
	EditText edPhone;//输入手机号码
	EditText edCode;//输入验证码
	EditText edPassword;//输入密码
	EditText edConfirmPassword;//输入确认密码
	EditText edReferrerPhone;//输入推荐人

	/**
	 * Starts true, so the agreement counts as accepted until the box is tapped; page-two submit is
	 * refused while it is false.
	 */
	private boolean isCheck = true;//勾选框状态

	/**
	 * 1 for the phone/code step and 2 after startSecendPage; tryAndStart branches on it.
	 */
	private int pageIndex = 1;
	
	private String mPhone;//获取手机号
	private String mPsw;//获取密码
	/**
	 * Stays null until a code request succeeds, so until then the page-one equals(mCode) check
	 * fails for any typed text.
	 */
	private String mCode;//获取验证码

	/**
	 * Seconds left in the countdown; the handler resets it to 60 once it has run below zero.
	 */
	private int timeOfGetCode = 60;

	@Override
	protected String getPageTitle() {
		return "注册(1/2)";
	}
	
	@Override
	protected int getContentRes() {
		return R.layout.activity_sign_up;
	}
	
	@Override
	protected void initChild(Bundle savedInstanceState) {

		goneSetting();

		rlPhone = (RelativeLayout) findViewById(R.id.layout_rl_1);
		rlCode = (RelativeLayout) findViewById(R.id.layout_rl_2);
		rlPasswordInput = (RelativeLayout) findViewById(R.id.layout_rl_3);
		rlConfirmPasswordInput = (RelativeLayout) findViewById(R.id.layout_rl_4);
		rlReferrer = (RelativeLayout) findViewById(R.id.layout_rl_5);

		linContainer = (LinearLayout) findViewById(R.id.layout_lin_1);

		ivCheck = (ImageView) findViewById(R.id.view_image_1);

		tvGetCode = (TextView) findViewById(R.id.view_text_title_1);
		tvCommit = (TextView) findViewById(R.id.view_text_commit);

		edPhone = (EditText) findViewById(R.id.view_edit_1);
		edCode = (EditText) findViewById(R.id.editText2);
		edPassword = (EditText) findViewById(R.id.editText3);
		edConfirmPassword = (EditText) findViewById(R.id.editText4);
		edReferrerPhone = (EditText) findViewById(R.id.editText5);

		tvGetCode.setOnClickListener(this);
		ivCheck.setOnClickListener(this);
		tvCommit.setOnClickListener(this);

	}
	/**
	 * 获取验证码
	 */
	protected void getCode() {
		// Only emptiness is checked here; the phone format is checked on commit.
		if (TextUtils.isEmpty(edPhone.getText().toString())) {
			T.showShort(mContext, "手机号码不能为空");
			return;
		}

		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", edPhone.getText().toString());
		params.put("type", "1");
		params.put("status", "1");

		httpUtils.doPost(HttpUrl.GET_RECOMMENT_CODE, params, new MyHttpUtils.HttpCallback() {

			@Override
			public void over(ResponseModel response) {
				if (response.isOk()) {
					// The countdown starts before the body is parsed, so the button locks even if
					// parsing throws.
					mHandler.sendEmptyMessage(HANDLE_MSG_START_TIMER);

					try {
						// 服务器返回的验证码，用于本地校验
						JSONObject jsonObject = new JSONObject(response.getResponse().toString());
						mCode = jsonObject.optString("vcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, true, true);
	}
	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_text_commit:
			tryAndStart();
			break;
		case R.id.view_image_1:
			// Flips the flag and swaps the drawable so the image always matches isCheck.
			if (isCheck) {
				isCheck = false;
				ivCheck.setImageResource(R.drawable.pic_square_no_check);
			}else {
				isCheck = true;
				ivCheck.setImageResource(R.drawable.pic_square_check);
			}
			break;
		case R.id.view_text_title_1:
			getCode();
			break;
		default:
			break;
		}
	}
	/**
	 * 尝试开始
	 */
	private void tryAndStart() {
		// Each tap validates only the current page's fields, in order; the first failure shows a
		// toast and nothing else happens.
		if (pageIndex == 1) {
			// 输入手机号码
			if (TextUtils.isEmpty(edPhone.getText().toString())) {
				T.showShort(mContext, "手机号码不能为空");
			} else if (!MyMethods.isPhone(edPhone.getText().toString())) {
				T.showShort(mContext, "手机号码格式不正确");
			} else if (TextUtils.isEmpty(edCode.getText().toString())) {
				T.showShort(mContext, "验证码不能为空");
			} else if (!edCode.getText().toString().equals(mCode)) {
				T.showShort(mContext, "验证码错误");
			} else {
				// The phone is captured here because its row is hidden on page two and
				// signUp2Server reads mPhone, not the field.
				mPhone = edPhone.getText().toString();
				startSecendPage();
			}
		} else if (pageIndex == 2) {
			// 输入密码
			if (TextUtils.isEmpty(edPassword.getText().toString())) {
				T.showShort(mContext, "密码不能为空");
			} else if (!edPassword.getText().toString()
					.equals(edConfirmPassword.getText().toString())) {
				T.showShort(mContext, "密码不一致");
			} else if (!isCheck) {
				T.showShort(mContext, "您未同意用户协议!");
			} else {
				mPsw = edPassword.getText().toString();
				signUp2Server();
			}
		}
	}
	/**
	 * 注册到服务器
	 */
	private void signUp2Server() {
		//	phone	:	手机号
		//	password	:	密码(MD5)
		//	code	:	验证码
		//	token	:	推送注册ID
		//	referrerPhone	:	推荐人手机号（允许为空）
		
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", mPhone);
		// The password is sent hashed, while mPsw keeps the plain text so the callback can hash it
		// again for the saved User.
		params.put("password", MyMethods.getMD5(mPsw));
		params.put("code", mCode);
		params.put("token", Contants.getRegId(mContext));
		
		// The referrer key is left out entirely when the field is empty; it is never validated.
		if (!TextUtils.isEmpty(edReferrerPhone.getText())) {
			params.put("referrerPhone", edReferrerPhone.getText().toString());
		}
		
		httpUtils.doPost(HttpUrl.SIGN_UP, params, new MyHttpUtils.HttpCallback() {

			@Override
			public void over(ResponseModel response) {
				if (response.isOk()) {
					User user = JSON.parseObject(response.getResponse().toString(), User.class);
					// If parsing yields null, an empty User is built so the phone and password
					// hash are still cached.
					if (user == null) {
						user = new User();
					}
					user.setPassword(MyMethods.getMD5(mPsw));
					user.setPhone(mPhone);
					
					L.i(user.toString());
					
					Contants.user = user;
					ACache.get(mContext).put(Contants.ACACHE_USER, user);
					// All activities tracked by AppManager are finished before the main screen is
					// started.
					AppManager.getInstance().finishActivities();
					
					//去主页面
					Intent intent = new Intent();
					intent.setClass(mContext, MyMainActivity.class);
					startActivity(intent);
				}
			}
		}, true, true);
	}
	/**
	 * 获取用户详情
	 */
	protected void getUserDetail(final User u) {
		
		// baseId	：getUserDetails
		// paramenter1	：当前用户ID (获取头像与名字)
		// paramenter2	：当前用户ID (获取优惠券)
		
		if (u == null) {
			// A null user means there is no id to query, so the request is skipped.
			return;
		}
		
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("baseId", "getUserDetails");
		params.put("paramenter1", u.getUserId());
		params.put("paramenter2", u.getUserId());
		
		httpUtils.doPost(HttpUrl.BASE_URL_2, params, new MyHttpUtils.HttpCallback() {

			@Override
			public void over(ResponseModel response) {
				if (response.isOk()) {
					User user = (User) MyJsonUtils.JsonO(response.getResponse().toString(), User.class);
					// If the details can't be parsed, u is saved unchanged; otherwise only avatar,
					// name and coupon count are copied onto u.
					if (user == null) {
						user = u;
					} else {
						u.setAvatar(user.avatar);
						u.setUserName(user.getUserName());
						u.setCouponNum(user.getCouponNum());
					}
					
					L.i(u.toString());
					Contants.user = u;
					ACache.get(mContext).put(Contants.ACACHE_USER, u);
					
					//去主页面
					Intent intent = new Intent();
					intent.setClass(mContext, MyMainActivity.class);
					startActivity(intent);
					// Unlike signUp2Server, only this activity is finished, after the main screen
					// is started.
					AppManager.getInstance().finishActivity((Activity)mContext);
				}
			}
		}, true, false);
	}

	private void startSecendPage() {
		// pageIndex changes first so the next commit runs the page-two checks.
		pageIndex = 2;
		rlPhone.setVisibility(View.GONE);
		rlCode.setVisibility(View.GONE);
		rlPasswordInput.setVisibility(View.VISIBLE);
		rlConfirmPasswordInput.setVisibility(View.VISIBLE);
		rlReferrer.setVisibility(View.VISIBLE);
		topTitle.setText("注册(2/2)");
	}

	/**
	 * 获取验证码的计时器
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HANDLE_MSG_START_TIMER:
				// Each tick shows the value, decrements it and posts itself again after 1000 ms.
				// Starting from 60, it shows (60) down to (0) over 61 ticks; at -1 the button
				// reads "重新获取" and unlocks.
				if (timeOfGetCode >= 0) {
					// Locking the button keeps getCode from starting a second self-posting chain
					// mid-countdown.
					tvGetCode.setClickable(false);
					tvGetCode.setText("("+timeOfGetCode+")");
					timeOfGetCode--;
					mHandler.sendEmptyMessageDelayed(HANDLE_MSG_START_TIMER,
							1000);
				} else {
					tvGetCode.setText("重新获取");
					tvGetCode.setClickable(true);
					timeOfGetCode = 60;
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pending ticks are removed so the handler does not update views after the activity is
		// destroyed.
		mHandler.removeMessages(HANDLE_MSG_START_TIMER);
		super.onDestroy();
	}
}
