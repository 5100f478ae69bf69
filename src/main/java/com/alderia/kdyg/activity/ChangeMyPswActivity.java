/*
 * Password change screen: tryAnd2Server checks the three fields, then send2Server posts the hashed
 * old and new passwords. On success it signs the user out by clearing the cached user, closing
 * every tracked screen and opening sign-in.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alderia.kdyg.AppManager;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.http.utils.MyHttpUtils.HttpCallback;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.ACache;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.MyMethods;
import com.alderia.kdyg.utils.StartActivityUtils;
import com.alderia.kdyg.utils.T;

import java.util.HashMap;
import java.util.Map;

public class ChangeMyPswActivity extends BaseActivity {
	TextView tvCommit;
	EditText ed1, ed2, ed3;

	@Override
	protected String getPageTitle() {
		return "修改登录密码";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_change_my_psw;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		tvCommit = (TextView) findViewById(R.id.view_text_commit);
		ed1 = (EditText) findViewById(R.id.view_edit_1);
		ed2 = (EditText) findViewById(R.id.view_edit_2);
		ed3 = (EditText) findViewById(R.id.view_edit_3);
		tvCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tryAnd2Server();
			}
		});
	}

	protected void tryAnd2Server() {
		// Checks run in order and stop at the first failure; an empty confirm field is caught by
		// the mismatch check.
		if (TextUtils.isEmpty(ed1.getText())) {
			T.showShort(mContext, "原密码不能为空");
		} else if (TextUtils.isEmpty(ed2.getText())) {
			T.showShort(mContext, "新密码不能为空");
		} else if (!ed2.getText().toString().equals(ed3.getText().toString())) {
			T.showShort(mContext, "密码不一致");
		} else {
			send2Server();
		}
	}

	private void send2Server() {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> params = new HashMap<String, String>();
		// Both passwords are sent as MD5 hashes from MyMethods; type is the fixed string "1".
		params.put("token", Contants.getRegId(mContext));
		  
		params.put("password",MyMethods.getMD5( ed1.getText().toString()));
		params.put("type","1");
		params.put("newPassword",MyMethods.getMD5( ed2.getText().toString()));
		
		httpUtils.doPost(HttpUrl.RESET_PSW, params, new HttpCallback() {
			@Override
			public void over(ResponseModel response) {
				// Only a successful response is handled here; other outcomes leave the form as it
				// is.
				if (response.isOk()) {
					T.showShort(mContext, "修改成功");
					Contants.user = null;
					// Writes the cleared user under ACACHE_USER as well as in memory.
					ACache.get(mContext).put(Contants.ACACHE_USER,Contants.user);
					// Clears the tracked screens before sign-in starts, so the new screen is not
					// among those finished.
					AppManager.getInstance().finishActivities();
					StartActivityUtils.startSignIn(mContext);
				}
			}
		}, true, true);
	}

}
