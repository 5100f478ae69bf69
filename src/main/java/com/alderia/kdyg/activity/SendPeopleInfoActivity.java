/*
 * Collects a sender's or recipient's name, phone, region and street address, checks them, and
 * posts them to the server as a saved common address, then hands the address back to the caller.
 * The "isSend" extra picks sender or recipient mode, and an "address" extra switches the screen
 * into editing that entry. The region comes from a picker activity, whose result writes region ids
 * and names into mAm. On commit, the form text is copied into that same model before save2Server
 * posts it. The default flag is kept as a Boolean tag on checkImage and is read only when posting.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderia.kdyg.AppManager;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.interfaces.CallBack;
import com.alderia.kdyg.model.AddressModle;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.DialogUtils;
import com.alderia.kdyg.utils.MyMethods;
import com.alderia.kdyg.utils.StartActivityUtils;
import com.alderia.kdyg.utils.T;
import com.alderia.kdyg.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class SendPeopleInfoActivity extends BaseActivity implements OnClickListener {

	EditText nameEdit;

	EditText phoneEdit;

	TextView regionText;

	EditText addressEdit;

	TextView titleText;

	TextView tvCommit;

	/**
	 * Sender mode when true: the posted type becomes "2" instead of "1", and name and phone are
	 * prefilled from the logged-in user.
	 */
	private boolean isSend;

	private boolean isAdd;

	/**
	 * True only when the caller passed an existing address; save2Server then adds its commonId so
	 * the server updates that entry.
	 */
	private boolean isSave;

	/**
	 * The model that gathers region data from the picker and text from the form before posting; it
	 * is never null after initChild.
	 */
	private AddressModle mAm;

	ImageView checkImage;

	View defaultRow;

	public static final int REQUEST_COMMENT_LIST = 100;

	@Override
	protected String getPageTitle() {
		return "发件人信息";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_send_people_info;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		isSend = getIntent().getBooleanExtra("isSend", false);
		isAdd = getIntent().getBooleanExtra("isAdd", false);
		mAm = (AddressModle) getIntent().getSerializableExtra("address");
		// Computed before mAm is replaced by a blank model below, so it still reflects whether the
		// caller supplied an address.
		isSave = mAm == null ? false : true;

		nameEdit = (EditText) findViewById(R.id.view_edit_1);
		phoneEdit = (EditText) findViewById(R.id.view_edit_2);
		regionText = (TextView) findViewById(R.id.view_edit_3);
		addressEdit = (EditText) findViewById(R.id.view_edit_4);
		titleText = (TextView) findViewById(R.id.view_text_title_1);
		tvCommit = (TextView) findViewById(R.id.view_text_commit);
		checkImage = (ImageView) findViewById(R.id.view_image_5);
		defaultRow = findViewById(R.id.layout_lin_1);

		titleText.setOnClickListener(this);
		titleText.setVisibility(View.GONE);
		regionText.setOnClickListener(this);
		tvCommit.setOnClickListener(this);
		defaultRow.setOnClickListener(this);

		if (mAm == null) {
			// New addresses start marked as default, so the checkbox starts checked.
			mAm = new AddressModle();
			mAm.setStatus("1");
		}

		// the image's tag holds whether the address is marked as default
		if (mAm.getStatus().equals("1")) {
			// onClick and save2Server cast this tag straight to boolean, so it is set here before
			// any click or commit can happen.
			checkImage.setTag(true);
			checkImage.setImageResource(R.drawable.pic_square_check);
		} else {
			checkImage.setTag(false);
			checkImage.setImageResource(R.drawable.pic_square_no_check);
		}

		// In recipient mode the default row is hidden, but its tag still holds the status set
		// above and is still posted.
		if (!isSend) {
			topTitle.setText("收件人信息");
			titleText.setText("从常用收件地址中选择");
			defaultRow.setVisibility(View.GONE);
		} else {
			nameEdit.setText(Contants.user.getUserName());
			phoneEdit.setText(Contants.user.getPhone());
		}

		// Runs after the sender prefill, so an edited entry's stored name and phone replace the
		// user's own.
		if (isSave) {
			titleText.setVisibility(View.GONE);
			setView(mAm);
		}

	}

	/**
	 * Does nothing on null; shows the region as province, city and district joined by single
	 * spaces.
	 */
	private void setView(AddressModle mAm2) {
		if (mAm2 != null) {
			ViewUtils.setEdText(nameEdit, mAm2.getName());
			ViewUtils.setEdText(phoneEdit, mAm2.getPhone());
			String regionName = ViewUtils.appendS(mAm2.getProvincialName(), " ", mAm2.getCityName(), " ", mAm2.getDistrictName());
			ViewUtils.setTvText(regionText, regionName);
			ViewUtils.setEdText(addressEdit, mAm2.getAddress());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 for request 105 is handled; any other request or result leaves the
		// form unchanged.
		if (requestCode == 105 && resultCode == 10) {
			AddressModle address = (AddressModle) data.getSerializableExtra("address");
			if (address != null) {
				String regionName = ViewUtils.appendS(address.getProvincialName(), address.getCityName(), address.getDistrictName());
				regionText.setText(regionName);
				if (mAm == null) {
					mAm = address;
				} else {
					mAm.setProvincialId(address.getProvincialId());
					mAm.setCityId(address.getCityId());
					mAm.setDistrictId(address.getDistrictId());
					mAm.setProvincialName(address.getProvincialName());
					mAm.setCityName(address.getCityName());
					mAm.setDistrictName(address.getDistrictName());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_text_title_1:
			StartActivityUtils.startSendPeopleList(mContext, isSend);
			break;
		case R.id.view_edit_3:
			StartActivityUtils.startPickAddress(mContext, PickAddressActivity.TYPT_1, null);
			break;
		case R.id.view_text_commit:
			tryAndCommit();
			break;
		case R.id.layout_lin_1:
			// Flips the Boolean tag and swaps the icon to match; save2Server turns true into
			// status "1" and false into "2".
			boolean b = (boolean) checkImage.getTag();
			b = b ? false : true;
			checkImage.setTag(b);
			if (b)
				checkImage.setImageResource(R.drawable.pic_square_check);
			else
				checkImage.setImageResource(R.drawable.pic_square_no_check);
			break;
		}

	}

	/**
	 * Checks run in order and only the first failing message is shown; nothing is sent until every
	 * field passes, including the phone pattern in MyMethods.isPhone.
	 */
	private void tryAndCommit() {
		if (TextUtils.isEmpty(nameEdit.getText())) {
			T.showShort(mContext, "姓名不能为空");
		} else if (TextUtils.isEmpty(phoneEdit.getText())) {
			T.showShort(mContext, "手机号码不能为空");
		} else if (!MyMethods.isPhone(phoneEdit.getText().toString())) {
			T.showShort(mContext, "手机号码格式不正确");
		} else if (TextUtils.isEmpty(regionText.getText())) {
			T.showShort(mContext, "区域不能为空");
		} else if (TextUtils.isEmpty(addressEdit.getText())) {
			T.showShort(mContext, "详细地址不能为空");
		} else {
			if (mAm != null) {
				mAm.setName(nameEdit.getText().toString());
				mAm.setPhone(phoneEdit.getText().toString());
				mAm.setAddress(addressEdit.getText().toString());
				// Region ids are not set here; they are already in mAm from the picker result or
				// from the passed-in address.
				String type = isSend ? "2" : "1";
				mAm.setType(type);
			}
			commit2Server(mAm);
		}

	}

	/**
	 * Passes the model straight to save2Server.
	 */
	private void commit2Server(AddressModle aM) {
		save2Server(aM);
	}

	/**
	 * Asks whether to keep the address as a common one: yes posts it, no returns it with result 10
	 * without any request.
	 */
	private void notice2Save(final AddressModle aM) {
		DialogUtils.getTvWithIsSure(mContext, new CallBack() {

			@Override
			public Object callBack(Object obj) {
				save2Server(aM);

				return null;
			}
		}, new CallBack() {

			@Override
			public Object callBack(Object obj) {
				Intent i = new Intent();
				i.putExtra("address", aM);
				setResult(10, i);
				AppManager.getInstance().finishActivity((Activity) mContext);
				return null;
			}

		}, "是否将收件人保存为常用收件人");
	}

	/**
	 * Posts every field to UPDATE_COMMON; on an ok response it returns the address under "address"
	 * with result 10 and closes, and otherwise the screen stays open for another try.
	 */
	protected void save2Server(final AddressModle aM) {
		MyHttpUtils http = new MyHttpUtils(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", aM.getPhone());
		params.put("address", aM.getAddress());
		params.put("name", aM.getName());
		params.put("provincialId", aM.getProvincialId());
		params.put("cityId", aM.getCityId());
		params.put("districtId", aM.getDistrictId());
		params.put("type", aM.getType() + "");
		params.put("token", Contants.getRegId(mContext));
		params.put("status", (boolean) checkImage.getTag() ? "1" : "2");
		if (isSave) {
			// Reads commonId from the field mAm, which is the same object as aM on the
			// tryAndCommit path.
			params.put("commonId", mAm.getCommonId());
		}
		http.doPost(HttpUrl.UPDATE_COMMON, params, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(ResponseModel rm) {
				if (rm.isOk()) {
					Intent i = new Intent();
					i.putExtra("address", aM);
					setResult(10, i);
					AppManager.getInstance().finishActivity((Activity) mContext);
				}

			}
		}, true, true);

	}

}
