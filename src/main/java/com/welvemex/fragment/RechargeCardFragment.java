/*
 * Submits a recharge card password to the server. A click or the keyboard's done action calls
 * recharge, which accepts only a 12-character entry and passes it to Client.cardRecharge. The
 * outcome returns on mRechargeListener, which wraps the request in a progress indicator owned by
 * the host activity, cast to BaseActivity.
 */
package com.welvemex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welvemex.activity.BaseActivity;
import com.welvemex.http.Client;
import com.welvemex.util.UIUtils;
import com.welvemex.util.Utils;

public class RechargeCardFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

	private EditText	et_pwd;
	private View		v_recharge;

	@Override
	@SuppressLint("InflateParams")
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = UIUtils.inflate(inflater, "qmy_fragment_recharge_card");
		findViews(root);
		setListeners();
		return root;
	}

	private void findViews(View root) {
		v_recharge = UIUtils.findViewById(root, "v_recharge");
		et_pwd = (EditText) UIUtils.findViewById(root, "et_pwd");
	}

	private void setListeners() {
		v_recharge.setOnClickListener(this);
		et_pwd.setOnEditorActionListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) recharge();
		// Returning false keeps the editor's default handling after the recharge attempt.
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == v.getId()) recharge();
	}

	private void recharge() {
		String pwd = et_pwd.getText().toString();
		// Only the length is checked, so any 12 characters are sent; 11 or 13 show the error and
		// refocus the field.
		if (pwd.length() != 12) {
			et_pwd.setError(UIUtils.getString("qmy_recharge_pwd_error"));
			et_pwd.requestFocus();
		} else {
			Utils.hiddenKeypad(getActivity());
			Client.cardRecharge(pwd, mRechargeListener);
		}
	}

	private Client.ClientListener	mRechargeListener	= new Client.ClientListener() {

													@Override
													public void onCardRechargeSuccess() {
														// On success the field is cleared. Then, 15000 ms
														// later, Client.query with a null listener reloads
														// account data, announced only by the
														// ACTION_CLIENT_UPDATE broadcast.
														et_pwd.setText("");
														((BaseActivity) getActivity())
																.toastRes("qmy_recharge_success");
														v_recharge.postDelayed(new Runnable() {
															@Override
															public void run() {
																Client.query(null);
															}
														}, 15000);
														super.onCardRechargeSuccess();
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
												};

}
