/*
 * Runs the login screen. If ACache holds a User object under ACACHE_USER, it becomes
 * Contants.user, MyMainActivity opens, and this activity is finished. Otherwise SignIn checks the
 * form and posts the phone, the MD5 of the password and the push registration id. Only after an OK
 * sign-in does getUserDetail request the profile, merge its fields into the user, cache it and
 * open the main screen, so the two requests always run in that order.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

public class SignInActivity extends BaseActivity implements View.OnClickListener {

	EditText edPhone;
	EditText edPassword;
	TextView tvForgetPassword;
	TextView tvSignIn;
	TextView tvSignUp;

	@Override
	protected String getPageTitle() {
		return "登陆";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_sign_in;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		// Hides the settings entry and the top-right view on this screen.
		goneSetting();
		topRightView.setVisibility(View.INVISIBLE);
		User user = (User) ACache.get(mContext).getAsObject(Contants.ACACHE_USER);
		// A user is cached only after a completed getUserDetail, so its presence skips the login
		// form; the view setup below still runs in that case.
		if (user != null) {
			Contants.user = user;
			Intent intent = new Intent();
			intent.setClass(mContext, MyMainActivity.class);
			startActivity(intent);
			AppManager.getInstance().finishActivity((Activity) mContext);
		}

		edPhone = (EditText) findViewById(R.id.view_edit_1);
		edPassword = (EditText) findViewById(R.id.editText2);
		tvForgetPassword = (TextView) findViewById(R.id.view_text_title_1);
		tvSignIn = (TextView) findViewById(R.id.view_text_2);
		tvSignUp = (TextView) findViewById(R.id.view_text_3);

		tvForgetPassword.setOnClickListener(this);
		tvSignIn.setOnClickListener(this);
		tvSignUp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.view_text_title_1:
			intent.setClass(mContext, ForgetPasswordActivity.class);
			startActivity(intent);
			break;

		case R.id.view_text_2:
			SignIn();
			break;

		case R.id.view_text_3:
			intent.setClass(mContext, SignUpActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Checks run in order: empty phone, phone format, empty password. The first failure shows a
	 * toast and sends no request.
	 */
	private void SignIn() {
		if (TextUtils.isEmpty(edPhone.getText().toString())) {
			T.showShort(mContext, "手机号码不能为空");
		} else if (!MyMethods.isPhone(edPhone.getText().toString())) {
			T.showShort(mContext, "手机号码格式不正确");
		} else if (TextUtils.isEmpty(edPassword.getText().toString())) {
			T.showShort(mContext, "密码不能为空");

		} else {
			MyHttpUtils httpUtils = new MyHttpUtils(mContext);
			Map<String, String> m = new HashMap<String, String>();
			final String phone = edPhone.getText().toString();
			// The password is sent as its MD5 hash, and that hash, not the typed text, is what
			// gets stored on the user object.
			final String pwd = MyMethods.getMD5(edPassword.getText().toString());
			m.put("phone", phone);
			m.put("password", pwd);
			String regId = Contants.getRegId(mContext);
			// When no push registration id is available, a fixed placeholder string is sent as the
			// token instead.
			if (regId != null) {
				m.put("token", regId);
			} else {
				m.put("token", "xiaomi_push:regid_is_null");
			}
			String url = HttpUrl.SIGN_IN;
			httpUtils.doPost(url, m, new MyHttpUtils.HttpCallback() {

				@Override
				public void over(ResponseModel response) {
					if (response.isOk()) {
						// If the response parses to null, an empty User is used; phone and hashed
						// password always come from the form input, not the response.
						User user = JSON.parseObject(response.getResponse().toString(), User.class);
						if (user == null) {
							user = new User();
						}
						user.setPassword(pwd);
						user.setPhone(phone);
						L.i(user.toString());
						Contants.user = user;
						getUserDetail(user);
					}
				}
			}, true, true);
		}
	}

	/**
	 * Queries getUserDetails with the user id in both parameters. Only an OK response caches the
	 * user and opens MyMainActivity; a failed request leaves Contants.user set from sign-in, with
	 * nothing cached and no navigation.
	 */
	protected void getUserDetail(final User u) {
		if (u != null) {
			MyHttpUtils httpUtils = new MyHttpUtils(mContext);
			Map<String, String> m = new HashMap<String, String>();
			m.put("baseId", "getUserDetails");
			m.put("paramenter1", u.getUserId());
			m.put("paramenter2", u.getUserId());
			String url = HttpUrl.BASE_URL_2;
			httpUtils.doPost(url, m, new MyHttpUtils.HttpCallback() {

				@Override
				public void over(ResponseModel response) {
					if (response.isOk()) {
						User user = (User) MyJsonUtils.JsonO(response.getResponse().toString(), User.class);
						// A null profile stores u unchanged; otherwise only avatar, name, coupon
						// count, client number and client password are copied into u, so the
						// sign-in fields stay as they were.
						if (user == null) {
							user = u;
						} else {
							u.setAvatar(user.avatar);
							u.setUserName(user.getUserName());
							u.setCouponNum(user.getCouponNum());
							u.setClientNumber(user.getClientNumber());
							u.setClientPwd(user.getClientPwd());
						}
						L.i(u.toString());
						Contants.user = u;
						// Caching here is what lets the next launch skip the form in initChild.
						ACache.get(mContext).put(Contants.ACACHE_USER, u);
						Intent intent = new Intent();
						intent.setClass(mContext, MyMainActivity.class);
						startActivity(intent);
						AppManager.getInstance().finishActivity((Activity) mContext);
					}
				}
			}, true, false);
		}
	}
}
