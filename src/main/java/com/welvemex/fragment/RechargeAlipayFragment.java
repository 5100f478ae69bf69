/*
 * Takes an amount from a text field, checks it, asks the server for a recharge order, then hands
 * that order to Alipay for payment. A click or the keyboard's done action calls recharge, which
 * validates the amount and calls Client.alipayRecharge. The server reply arrives on
 * mRechargeListener. Its inner payListener receives the payment result and, on success, schedules
 * an account refresh. Every callback casts the host activity to BaseActivity, so the fragment must
 * sit in one.
 */
package com.welvemex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welvemex.activity.BaseActivity;
import com.welvemex.alipay.Alipay;
import com.welvemex.data.AlipayOrderInfo;
import com.welvemex.http.Client;
import com.welvemex.util.UIUtils;
import com.welvemex.util.Utils;

public class RechargeAlipayFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

	private EditText	et_money;
	private View		v_recharge;

	@Override
	@SuppressLint("InflateParams")
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up by resource name through UIUtils; findViews must run before
		// setListeners, which dereferences both views.
		View root = UIUtils.inflate(inflater, "qmy_fragment_recharge_alipay");
		findViews(root);
		setListeners();
		return root;
	}

	private void findViews(View root) {
		v_recharge = UIUtils.findViewById(root, "v_recharge");
		et_money = (EditText) UIUtils.findViewById(root, "et_money");
	}

	private void setListeners() {
		v_recharge.setOnClickListener(this);
		et_money.setOnEditorActionListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) recharge();
		// Returning false leaves the event unconsumed, so the editor's default handling still
		// runs.
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == v.getId()) recharge();
	}

	private void recharge() {
		String money = et_money.getText().toString();
		// An empty field or a number below 1 is rejected: "0" shows the error and refocuses the
		// field, while "50" is sent on as the string "50".
		if (TextUtils.isEmpty(money) || Long.valueOf(money) < 1) {
			et_money.setError(UIUtils.getString("qmy_recharge_money_error"));
			et_money.requestFocus();
		} else {
			Utils.hiddenKeypad(getActivity());
			Client.alipayRecharge(money, mRechargeListener);
		}
	}

	/**
	 * Each request shows progress in onStart and removes it in onFinish; a failure reason is shown
	 * as a toast.
	 */
	private Client.ClientListener	mRechargeListener	= new Client.ClientListener() {

													@Override
													public void onAlipayRechargeSuccess(AlipayOrderInfo order) {
														// The order already carries the entered amount, set
														// by Client.alipayRecharge; payment continues
														// asynchronously and reports to payListener.
														new Alipay(getActivity(), order, payListener).alipay();
														super.onAlipayRechargeSuccess(order);
													}

													@Override
													public void onStart() {
														((BaseActivity) getActivity()).showProgressRes("qmy_http_waitting");
														super.onStart();
													}

													@Override
													public void onFailed(String reason) {
														((BaseActivity) getActivity()).toast(reason);
														super.onFailed(reason);
													}

													@Override
													public void onFinish() {
														((BaseActivity) getActivity()).dismissProgress();
														super.onFinish();
													}

													private Alipay.AlipayListener	payListener	= new Alipay.AlipayListener() {

																							@Override
																							public void onPaySuccess() {
																								et_money.setText("");
																								((BaseActivity) getActivity())
																										.toastRes("qmy_recharge_success");
																								// After 15000 ms, Client.query reloads account data;
																								// with a null listener the result is announced only
																								// by the ACTION_CLIENT_UPDATE broadcast.
																								v_recharge.postDelayed(new Runnable() {
																									@Override
																									public void run() {
																										Client.query(null);
																									}
																								}, 15000);
																								super.onPaySuccess();
																							}

																							@Override
																							public void onPayFailed(
																									String msg) {
																								((BaseActivity) getActivity())
																										.toast(msg);
																								super.onPayFailed(msg);
																							}
																						};
												};
}
