/*
 * Builds and submits an express pickup order, either addressed to one courier passed in the intent
 * or, in fast mode, as an open order with a reserve price. initChild reads the intent flags, binds
 * the views and routes every click to onClick, then either fills the form from an existing order
 * (update mode) or fetches the default sender address from the server. Sender, recipient and
 * coupon choices come back through onActivityResult and are kept in mAmSend, mAmGet and mFm.
 * Commit runs tryAndSend2Server, which validates the form and then calls send2server; on success a
 * dialog is shown and the activity finishes two seconds later.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.alderia.kdyg.http.model.FreeTicketModel;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.interfaces.CallBack;
import com.alderia.kdyg.model.AddressModle;
import com.alderia.kdyg.model.KdgModel;
import com.alderia.kdyg.model.Order;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.ACache;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.DialogUtils;
import com.alderia.kdyg.utils.L;
import com.alderia.kdyg.utils.StartActivityUtils;
import com.alderia.kdyg.utils.T;
import com.alderia.kdyg.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 确认下单页面
 */
public class SureOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used only to dismiss the success dialog and finish the activity after a 2000 ms delay.
	 */
	private Handler mHandler;
	private KdgModel kdg;
	private double longitude, latitude;
	// 默认是文件类型
	private int mBagType = 0;

	/**
	 * Rating stars; initStart makes the first rank of them visible.
	 */
	ImageView[] ivs = new ImageView[5];
	EditText ed1;
	TextView ed2;
	EditText ed3;
	private boolean mIsFast, mIsUpdate;
	RelativeLayout rl1, rl2, rl3;
	ImageView ivAgree;
	TextView tv1;
	TextView tv3;
	TextView tv4_1;
	TextView tv4_2;
	TextView tv4_3;
	TextView tvKuaidi;
	TextView tvJuan;
	TextView tvCommit;
	private AddressModle mAmGet, mAmSend;
	LinearLayout lin1;
	View lin2;
	TextView tvSend1, tvSend2;
	TextView tvGet1, tvGet2;
	private Order mOrder;

	@Override
	protected String getPageTitle() {
		return "定向下单";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_sure_order;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Fast mode has no fixed courier and needs a reserve price; update mode prefills the form
		// from an Order extra.
		mIsFast = getIntent().getBooleanExtra("isFast", false);
		kdg = (KdgModel) getIntent().getSerializableExtra("km");
		longitude = getIntent().getDoubleExtra("longitude", 0);
		latitude = getIntent().getDoubleExtra("latitude", 0);
		mIsUpdate = getIntent().getBooleanExtra("isUpdate", false);

		rl1 = (RelativeLayout) findViewById(R.id.layout_rl_1);
		rl2 = (RelativeLayout) findViewById(R.id.layout_rl_2);
		rl3 = (RelativeLayout) findViewById(R.id.layout_rl_3);
		lin1 = (LinearLayout) findViewById(R.id.layout_lin_juan);
		ivAgree = (ImageView) findViewById(R.id.view_image_4);
		ivs[0] = (ImageView) findViewById(R.id.view_start_1);
		ivs[1] = (ImageView) findViewById(R.id.view_start_2);
		ivs[2] = (ImageView) findViewById(R.id.view_start_3);
		ivs[3] = (ImageView) findViewById(R.id.view_start_4);
		ivs[4] = (ImageView) findViewById(R.id.view_start_5);

		ed1 = (EditText) findViewById(R.id.view_edit_1);// 重量

		ed2 = (TextView) findViewById(R.id.view_edit_2);// 取件时间
		ed3 = (EditText) findViewById(R.id.view_edit_3);// 预定价格

		tv1 = (TextView) findViewById(R.id.view_text_title_1);// 派件员信息
		tv3 = (TextView) findViewById(R.id.view_text_3);
		tv4_1 = (TextView) findViewById(R.id.view_text_4_1);
		tv4_2 = (TextView) findViewById(R.id.view_text_4_2);
		tv4_3 = (TextView) findViewById(R.id.view_text_4_3);

		tvKuaidi = (TextView) findViewById(R.id.view_text_kuaidi);
		tvJuan = (TextView) findViewById(R.id.view_text_juan);
		tvCommit = (TextView) findViewById(R.id.view_text_commit);

		lin2 = findViewById(R.id.lin1);
		tvSend1 = (TextView) findViewById(R.id.view_text_2);
		tvSend2 = (TextView) findViewById(R.id.view_text_2_1);
		tvGet1 = (TextView) findViewById(R.id.text_1);
		tvGet2 = (TextView) findViewById(R.id.text_2);
		lin2.setOnClickListener(this);

		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		lin1.setOnClickListener(this);

		tvCommit.setOnClickListener(this);
		tv4_1.setOnClickListener(this);
		tv4_2.setOnClickListener(this);
		tv4_3.setOnClickListener(this);
		ed2.setOnClickListener(this);

		// initView must run before setView, because setView only changes the pack type when the
		// order's label matches, leaving initView's default of 0 otherwise. It also sets the
		// agreement tag that later clicks read.
		initView();
		if (mIsUpdate) {
			mOrder = (Order) getIntent().getSerializableExtra("order");
			setView(mOrder);
		} else
		getDefaultJAddress();
	}

	/**
	 * @category 获取默认寄件地址
	 */
	private void getDefaultJAddress() {
		// Asks the server for the stored default address with type "2" and, on success, parses the
		// response into an AddressModle and shows it as the sender. Only called when not updating
		// an order.
		final MyHttpUtils http = new MyHttpUtils(mContext);
		final Map<String, String> params = new HashMap<>();
		String token = Contants.getRegId(mContext);
		params.put("token", token);
		params.put("type", "2");

		http.doPost(HttpUrl.GET_DEFAULT_COMMON,
				params, new MyHttpUtils.HttpCallback() {

					@Override
					public void over(ResponseModel response) {
						if (response.isOk()) {
							AddressModle am = JSON.parseObject(response
									.getResponse().toString(),
									AddressModle.class);
							setSendPeopleView(am);
						}
					}
				}, true, true);
	}

	/**
	 * 设置订单内容，修改订单时使用{mOrder}进行填充
	 * 
	 * @param order
	 */
	private void setView(Order order) {
		// Only name and phone are copied into the address models; the addresses sent later are
		// read back from tvGet2 and tvSend2, which are filled here with the order's own address
		// strings.
		mAmGet = new AddressModle();
		mAmSend = new AddressModle();
		mAmGet.setName(order.getsName());
		mAmGet.setPhone(order.getsPhone());

		mAmSend.setName(order.getjName());
		mAmSend.setPhone(order.getjPhone());

		tv3.setVisibility(View.GONE);
		tvGet1.setVisibility(View.VISIBLE);
		tvGet2.setVisibility(View.VISIBLE);
		ViewUtils.setTvText(tvGet1,
				order.getsName() + " " + order.getsPhone());
		ViewUtils.setTvText(tvGet2, order.getsAddress());

		findViewById(R.id.view_text_2_3).setVisibility(View.GONE);
		tvSend1.setVisibility(View.VISIBLE);
		tvSend2.setVisibility(View.VISIBLE);
		ViewUtils.setTvText(tvSend1,
				order.getjName() + " " + order.getjPhone());
		ViewUtils.setTvText(tvSend2, order.getjAddress());
		// Maps the stored pack label back to a button index; any other label keeps the current
		// selection.
		switch (order.getPackType()) {
		case "文件":
			initBagType(0);
			break;
		case "包裹":
			initBagType(1);
			break;
		case "其他":
			initBagType(2);
			break;
		default:
			break;
		}

		ed1.setText(order.getPackWeight());
		ed2.setText(order.getGatherDate());
	}

	/**
	 * Shows courier company, name and phone. The rank string is parsed as an integer star count,
	 * e.g. "3" shows ivs[0] to ivs[2].
	 */
	private void setKdgView(KdgModel kdgModel) {
		L.i("快递员详情" + kdgModel.toString());
		if (kdgModel.getCompanyName() != null)
			ViewUtils.setTvText(tvKuaidi, kdgModel.getCompanyName() + "快递");
		String s = ViewUtils.appendS(kdgModel.getCourierName(), " ",
				kdgModel.getPhone());
		ViewUtils.setTvText(tv1, s);
		if (kdgModel.getRank() != null)
			initStart(Integer.parseInt(kdgModel.getRank()));
	}

	private void initView() {
		// Fast mode has no chosen courier, so the courier row is hidden and the layout_lin_2 block
		// is shown instead.
		if (mIsFast) {
			topTitle.setText("马上下单");
			rl1.setVisibility(View.GONE);
			findViewById(R.id.view_text_1).setVisibility(View.GONE);
			findViewById(R.id.layout_lin_2).setVisibility(View.VISIBLE);
		}
		// The agreement checkbox state lives in the view tag as a Boolean, starting as agreed;
		// onClick toggles it and tryAndSend2Server unboxes it.
		ivAgree.setTag(true);

		tvSend1.setText("");
		tvSend2.setText("");

		// Pickup time defaults to the "now" option of the time picker list.
		ed2.setText("马上");
		initBagType(0);
		if (kdg != null)
			setKdgView(kdg);
	}

	/**
	 * Stores the index and highlights only the matching button; an index outside 0 to 2 changes
	 * mBagType but no backgrounds.
	 */
	private void initBagType(int type) {
		mBagType = type;
		switch (type) {
		case 0:
			tv4_1.setBackgroundResource(R.drawable.bg_tv_little_press);
			tv4_2.setBackgroundResource(R.drawable.bg_tv_little_no_press);
			tv4_3.setBackgroundResource(R.drawable.bg_tv_little_no_press);
			break;
		case 1:
			tv4_1.setBackgroundResource(R.drawable.bg_tv_little_no_press);
			tv4_2.setBackgroundResource(R.drawable.bg_tv_little_press);
			tv4_3.setBackgroundResource(R.drawable.bg_tv_little_no_press);
			break;
		case 2:
			tv4_1.setBackgroundResource(R.drawable.bg_tv_little_no_press);
			tv4_2.setBackgroundResource(R.drawable.bg_tv_little_no_press);
			tv4_3.setBackgroundResource(R.drawable.bg_tv_little_press);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the visible text of the selected button, so the server receives the label as shown;
	 * any other index gives null.
	 */
	private String getBagTypeName(int type) {
		String s = null;
		switch (type) {
		case 0:
			s = tv4_1.getText().toString();
			break;
		case 1:
			s = tv4_2.getText().toString();
			break;
		case 2:
			s = tv4_3.getText().toString();
			break;

		default:
			break;
		}
		return s;
	}

	private void initStart(int count) {
		for (int i = 0; i < count; i++) {
			ivs[i].setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_edit_2:
			final TextView tv = (TextView) v;
			final ArrayList<String> ss = new ArrayList<>();
			ss.add("上午");
			ss.add("马上");
			ss.add("下午");
			// The callback receives the picked row index, which indexes the same ss list to set
			// the chosen label on the clicked view.
			DialogUtils.getListTvWithIsSure(mContext, new CallBack() {
				@Override
				public Object callBack(Object o) {
					int i = (int) o;
					tv.setText(ss.get(i));
					return null;
				}
			}, null, ss);
			break;

		case R.id.view_text_commit:
			tryAndSend2Server();
			break;

		case R.id.layout_rl_1:
			StartActivityUtils.startKdgInfoJustForView(mContext, kdg);
			break;
		case R.id.layout_rl_2:
			StartActivityUtils.startSendPeopleList(mContext, true);
			break;
		case R.id.layout_rl_3:
			StartActivityUtils.startSendPeopleList(mContext, false);
			break;
		case R.id.view_text_4_1:
			initBagType(0);
			break;
		case R.id.view_text_4_2:
			initBagType(1);
			break;
		case R.id.view_text_4_3:
			initBagType(2);
			break;

		case R.id.layout_lin_juan:
			String s = "选择优惠卷，只能使用微信支付或支付宝支付支付方式，是否继续选择优惠卷";
			// Confirming opens the coupon chooser, whose result arrives as request 103; cancelling
			// drops any chosen coupon so send2server omits favorableId.
			DialogUtils.getTvWithIsSure(mContext, new CallBack() {

				@Override
				public Object callBack(Object o) {
					StartActivityUtils.startFreeTicket(mContext);
					return null;
				}
			}, new CallBack() {

				@Override
				public Object callBack(Object o) {
					mFm = null;
					tvJuan.setText("不使用优惠卷");
					return null;
				}
			}, s);
			break;

		case R.id.lin1:
			// Flips the agreement tag and its checkbox image; falling into default has no effect.
			Boolean b = (Boolean) ivAgree.getTag();
			if (b) {
				ivAgree.setTag(false);
				ivAgree.setImageResource(R.drawable.pic_square_no_check);
			} else {
				ivAgree.setTag(true);
				ivAgree.setImageResource(R.drawable.pic_square_check);
			}

		default:
			break;
		}
	}

	/**
	 * 尝试发送请求给服务器
	 */
	private void tryAndSend2Server() {
		// Checks run in order and stop at the first failure with a toast: sender, recipient,
		// weight, reserve price (fast mode only), pickup time, then agreement.
		if (mAmSend == null) {
			T.showShort(mContext, "请选择寄件人信息");
			return;
		}
		if (mAmGet == null) {
			T.showShort(mContext, "请选择收件人信息");
			return;
		}
		if (TextUtils.isEmpty(ed1.getText())) {
			T.showShort(mContext, "请填写重量");
			return;
		}
		if (mIsFast && TextUtils.isEmpty(ed3.getText())) {
			T.showShort(mContext, "请输入预订价格");
			return;
		}
		if (TextUtils.isEmpty(ed2.getText())) {
			T.showShort(mContext, "请填写取件时间");
			return;
		}
		boolean b = (boolean) ivAgree.getTag();
		if (!b) {
			T.showShort(mContext, "您未同意快件运送契约条款!");
			return;
		}
		send2server();
	}

	private void send2server() {
		final MyHttpUtils http = new MyHttpUtils(mContext);
		final Map<String, String> params = new HashMap<String, String>();
		String token = Contants.getRegId(mContext);
		params.put("token", token);
		// Fast orders use the location held in Contants; directed orders send the courier id and
		// the coordinates from the intent, which default to 0.
		if (mIsFast) {
			L.i("下单 快快下单 not courierId");
			params.put("longitude", "" + Contants.lng);
			params.put("latitude", "" + Contants.lat);
		} else {
			// Needs kdg, which only comes from the "km" intent extra.
			params.put("courierId", kdg.getCourierId());
			params.put("longitude", "" + longitude);
			params.put("latitude", "" + latitude);
		}
		params.put("packType", getBagTypeName(mBagType));

		params.put("packWeight", ed1.getText().toString());
		params.put("gatherDate", ed2.getText().toString());
		if (mFm == null) {
			L.i("下单，没有优惠卷");
		} else {
			params.put("favorableId", mFm.getFavorableId());
		}
		// Order type sent to the server: 2 for fast orders, 1 for orders to a chosen courier.
		int typeValue = 1;
		if (mIsFast)
			typeValue = 2;
		else
			typeValue = 1;
		params.put("type", typeValue + "");

		if (mIsFast)
			params.put("reservePrice", ed3.getText().toString());

		params.put("sPhone", mAmGet.getPhone());
		// Spaces from the displayed address are removed before sending, e.g. "P C D Road 5"
		// becomes "PCDRoad5".
		String sA = tvGet2.getText().toString().replaceAll(" ", "");
		params.put("sAddress", sA);
		params.put("sName", mAmGet.getName());

		params.put("jPhone", mAmSend.getPhone());
		String sJ = tvSend2.getText().toString().replaceAll(" ", "");
		params.put("jAddress", sJ);
		params.put("jName", mAmSend.getName());

		http.doPost(HttpUrl.GREATE_ORDER,
				params, new MyHttpUtils.HttpCallback() {

					@Override
					public void over(ResponseModel response) {
						if (response.isOk()) {
							if (mFm != null) {
								// 如果有优惠卷，优惠卷相应减去一张
								int i = Integer.parseInt(Contants.user
										.getCouponNum()) - 1;
								if (i >= 0) {
									Contants.user.setCouponNum("" + i);
									ACache.get(mContext).put(Contants.ACACHE_USER,
											Contants.user);
								}

							}
							final String s;

							if (mIsFast) {
								// Only an update in fast mode returns a result, with code 10 and
								// the order as it was received from the intent.
								if (mIsUpdate) {
									s = "恭喜您修改完毕";
									Intent i = new Intent();
									i.putExtra("order", mOrder);
									setResult(10, i);
								} else
									s = "恭喜您已成功下单";
							} else {
								s = "恭喜您已成功向该快递员" + kdg.getCourierName()
										+ "下单，请耐心等待快递员收件!";
							}
							final Dialog dg = DialogUtils.getTextWithPicDl(
									mContext, s, true);
							// Gives the user two seconds to read the message before the dialog
							// closes and the activity is finished through AppManager.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									dg.dismiss();

									AppManager.getInstance().finishActivity(
											(Activity) mContext);
								}
							}, 2000);
						}
					}
				}, true, true);

	}

	protected void refreshOrder(Order order) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 is accepted. Requests 101 and 102 replace the recipient and the
		// sender when an address is returned, and 103 stores the chosen coupon.
		switch (requestCode) {
		case 101:
			if (resultCode == 10) {
				AddressModle am = (AddressModle) data
						.getSerializableExtra("address");
				if (am != null) {
					mAmGet = am;
					setGetPeopleView(am);
				}
			}
			break;
		case 102:
			if (resultCode == 10) {
				AddressModle am = (AddressModle) data
						.getSerializableExtra("address");
				if (am != null) {
					mAmSend = am;
					setSendPeopleView(am);
				}
			}
			break;

		case 103:
			if (resultCode == 10) {
				FreeTicketModel fm = (FreeTicketModel) data
						.getSerializableExtra("freeTicket");
				// Assigned before setFreeTicketView, which reads the coupon's name for the label.
				mFm = fm;
				setFreeTicketView(fm);
			}
			break;

		default:
			break;
		}
	}

	private FreeTicketModel mFm;

	/**
	 * 选中优惠券，显示优惠券信息
	 * 
	 * @param fm
	 */
	private void setFreeTicketView(FreeTicketModel fm) {
		// Label built from the coupon's favorable name followed by the yuan unit.
		tvJuan.setText("使用" + fm.getFavorableName() + "元优惠卷");
	}

	/**
	 * 设置收件人信息
	 * 
	 * @param am
	 */
	private void setGetPeopleView(AddressModle am) {
		// Unlike setSendPeopleView this does not store the model; the caller assigns mAmGet first.
		// The address line joins province, city, district and street with spaces.
		tv3.setVisibility(View.GONE);
		tvGet1.setVisibility(View.VISIBLE);
		tvGet2.setVisibility(View.VISIBLE);
		ViewUtils.setTvText(tvGet1, am.getName() + " " + am.getPhone());
		ViewUtils.setTvText(tvGet2, ViewUtils.appendS(am.getProvincialName(), " ",
				am.getCityName(), " ", am.getDistrictName(), " ",
				am.getAddress()));
	}

	/**
	 * 设置寄件人信息
	 * 
	 * @param am
	 */
	private void setSendPeopleView(AddressModle am) {
		// Null results from the default address request are ignored, so mAmSend stays null and
		// commit asks the user to choose a sender.
		if (am != null) {
			mAmSend = am;
			findViewById(R.id.view_text_2_3).setVisibility(View.GONE);
			tvSend1.setVisibility(View.VISIBLE);
			tvSend2.setVisibility(View.VISIBLE);
			ViewUtils.setTvText(tvSend1, am.getName() + " " + am.getPhone());
			ViewUtils.setTvText(tvSend2, ViewUtils.appendS(am.getProvincialName(), " ",
					am.getCityName(), " ", am.getDistrictName(), " ",
					am.getAddress()));
		}
	}

}
