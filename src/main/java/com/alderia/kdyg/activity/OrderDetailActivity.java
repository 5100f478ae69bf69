/*
 * Shows the details of one express order and the actions allowed in its current state. The order
 * passed in the intent only supplies an id; getInfoFromServer fetches the full order by that id.
 * In the reply, initValue must run before setView, because setView picks its per-state init method
 * by switching on mType, which initValue sets. Each action (cancel, rate, modify) confirms through
 * a dialog, posts to the server and, on success, redraws the page locally or opens another screen.
 * mHandler holds a delayed dialog dismissal, and onDestroy clears it.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.alderia.kdyg.interfaces.CallBack;
import com.alderia.kdyg.model.KdgModel;
import com.alderia.kdyg.model.Order;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.DialogUtils;
import com.alderia.kdyg.utils.StartActivityUtils;
import com.alderia.kdyg.utils.T;

import java.util.HashMap;
import java.util.Map;

/**
 * 快单详情界面
 */
public class OrderDetailActivity extends BaseActivity {
	/**
	 * Supplies only the order id for the detail request; setView draws the server copy, not this
	 * object.
	 */
	Order mOrder;
	/**
	 * mType holds one of the display-mode constants below and is set by initValue; mType2 is the
	 * numeric order type, where 1 keeps the courier row visible in init1 and init4.
	 */
	private int mType, mType2;
	/**
	 * These are display modes, not server status codes; initValue maps each status string onto one
	 * of them.
	 */
	public static final int TYPE_KDG_1 = 1;// 等待接单
	public static final int TYPE_KDG_2 = 2;// 等待收件
	public static final int TYPE_KDG_3 = 3;// 已取消收件

	public static final int TYPE_NOT_KDG_1 = 11;// 暂未有快递员来揽件
	public static final int NOT_SAY = 12;// 尚未评价
	public static final int FINISH = 13;// 已评价
	RelativeLayout rl1;
	RelativeLayout rl2;
	RelativeLayout rl3;
	LinearLayout lin1;
	View tvMiddleBt;
	ImageView ivAgree;
	/**
	 * Five star images; initStart makes the first level+1 of them visible.
	 */
	ImageView[] ivs = new ImageView[5];
	EditText ed1;
	EditText ed2;
	TextView tv1;
	TextView tv2;
	TextView tv2_1;
	TextView tv3;
	TextView tvGet1;
	TextView tvGet2;
	TextView tv4_1;
	TextView tv4_2;
	TextView tv4_3;
	TextView tvKuaidi;
	TextView tvCommit1;
	TextView tvCommit2;
	TextView tvBiaozhi;
	/**
	 * Read from the intent; in the NOT_SAY mode it hides the rating button and the middle button.
	 */
	private boolean isGet;
	TextView tvYouHui;
	Handler mHandler;

	@Override
	protected String getPageTitle() {
		return "快单详情";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_order_detail;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		// Used only by init2 to dismiss a tip dialog after a delay.
		mHandler = new Handler();
		// Falls back to an empty Order when the extra is missing, so later calls never dereference
		// null.
		mOrder = (Order) getIntent().getSerializableExtra("order");
		if (mOrder == null) {
			mOrder = new Order();
		}
		isGet = getIntent().getBooleanExtra("isGet", false);
		rl1 = (RelativeLayout) findViewById(R.id.layout_rl_1);
		rl2 = (RelativeLayout) findViewById(R.id.layout_rl_2);
		rl3 = (RelativeLayout) findViewById(R.id.layout_rl_3);
		lin1 = (LinearLayout) findViewById(R.id.layout_lin_1);
		ivAgree = (ImageView) findViewById(R.id.view_image_4);
		ivs[0] = (ImageView) findViewById(R.id.view_start_1);
		ivs[1] = (ImageView) findViewById(R.id.view_start_2);
		ivs[2] = (ImageView) findViewById(R.id.view_start_3);
		ivs[3] = (ImageView) findViewById(R.id.view_start_4);
		ivs[4] = (ImageView) findViewById(R.id.view_start_5);
		ed1 = (EditText) findViewById(R.id.view_edit_1);
		ed2 = (EditText) findViewById(R.id.view_edit_2);
		tv1 = (TextView) findViewById(R.id.view_text_title_1);
		tv2 = (TextView) findViewById(R.id.view_text_2);
		tv2_1 = (TextView) findViewById(R.id.view_text_2_1);
		tv3 = (TextView) findViewById(R.id.view_text_3);
		tv4_1 = (TextView) findViewById(R.id.view_text_4_1);
		tv4_2 = (TextView) findViewById(R.id.view_text_4_2);
		tv4_3 = (TextView) findViewById(R.id.view_text_4_3);
		tvKuaidi = (TextView) findViewById(R.id.view_text_kuaidi);
		tvCommit1 = (TextView) findViewById(R.id.view_text_commit_1);
		tvCommit2 = (TextView) findViewById(R.id.view_text_commit_2);
		tvMiddleBt = findViewById(R.id.view_middle_bt);
		tvGet1 = (TextView) findViewById(R.id.text_1);
		tvGet2 = (TextView) findViewById(R.id.text_2);
		tvYouHui = (TextView) findViewById(R.id.view_you_hui);
		initView();
		// The loading state lasts until setView calls onLoaded, or until a failure shows the error
		// view.
		onLoading();
		getInfoFromServer();
	}

	private void initView() {
		tvBiaozhi = (TextView) findViewById(R.id.view_biaozhi);
		tvBiaozhi.setVisibility(View.VISIBLE);
		// A one-millisecond animation, so the label appears tilted by -30 degrees almost at once.
		tvBiaozhi.animate().rotation(-30).setDuration(1);
	}

	private void setView(final Order o) {
		// This is reached when the reply parses to null; the error view's retry repeats the whole
		// request.
		if (o == null) {
			// 使用错误界面
			onLoadFailed(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getInfoFromServer();
				}
			}, null);
			return;
		}
		// Opens the courier's info screen, built from the order's courier id and name plus the
		// stored Contants coordinates.
		rl1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KdgModel km = new KdgModel();
				km.setCourierId(o.getCourierId());
				km.setCourierName(o.getCourierName());
				StartActivityUtils.startKdgInfo(mContext, km, Contants.lat, Contants.lng);
			}
		});
		// There is no default branch, so an unmatched mType leaves the status label and buttons
		// unchanged.
		switch (mType) {
		case TYPE_KDG_1:
			init1(o);
			break;
		case TYPE_KDG_2:
			init2(o);
			break;
		case TYPE_KDG_3:
			init3(o);
			break;
		case TYPE_NOT_KDG_1:
			init4(o);
			break;
		case NOT_SAY:
			init5(o);
			break;
		case FINISH:
			init6(o);
			break;
		}
		// A string switch throws NullPointerException on a null pack type; any unlisted value
		// leaves all three tabs unchanged.
		switch (o.getPackType()) {
		case "其他":
			initBagType(2);
			break;
		case "包裹":
			initBagType(1);
			break;
		case "文件":
			initBagType(0);
			break;
		}
		setKdgView(o);
		setSendPeopleView(o);
		setGetPeopleView(o);
		if (o.getFavorableName() != null) {
			tvYouHui.setText("已使用" + o.getFavorableName() + "元优惠卷");
		} else {
			tvYouHui.setText("没有使用优惠卷");
		}
		ed1.setText(o.getPackWeight());
		ed2.setText(o.getGatherDate());
		// The weight and date fields only display values and cannot be edited here.
		ed1.setEnabled(false);
		ed2.setEnabled(false);
		onLoaded();
	}

	/**
	 * 已完成
	 */
	private void init6(final Order order) {
		// The label is made visible again because init5 hides it and sayOrder calls init6 after a
		// successful rating.
		tvBiaozhi.setVisibility(View.VISIBLE);
		tvBiaozhi.setText("已完成");
		tvCommit2.setVisibility(View.GONE);
		tvMiddleBt.setVisibility(View.GONE);
		tvCommit1.setText("查询物流信息");
		tvCommit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartActivityUtils.startSerchPostUseOrder(mContext, order);
			}
		});
	}

	/**
	 * 尚未评价
	 */
	private void init5(final Order order) {
		tvBiaozhi.setVisibility(View.GONE);
		tvMiddleBt.setVisibility(View.VISIBLE);
		// When isGet is set, only the tracking button is left.
		if (isGet) {
			tvCommit1.setVisibility(View.GONE);
			tvMiddleBt.setVisibility(View.GONE);
		}
		tvCommit1.setText("快递员评价");
		tvCommit2.setText("查询物流信息");
		tvCommit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rating dialog passes back an Integer rank, which sayOrder sends to the
				// server.
				DialogUtils.getSayDl(mContext, new CallBack() {
					@Override
					public Object callBack(Object o) {
						int rank = (Integer) o;
						sayOrder(rank, order);
						return null;
					}
				}, true);
			}
		});
		tvCommit2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartActivityUtils.startSerchPostUseOrder(mContext, order);
			}
		});
	}

	/**
	 * 暂无快递员来拿包裹
	 */
	private void init4(final Order o) {
		// Any order type other than 1 hides both the courier title and the courier row.
		if (mType2 != 1) {
			findViewById(R.id.view_text_1).setVisibility(View.GONE);
			rl1.setVisibility(View.GONE);
		}
		tvBiaozhi.setText("无快递员抢单");
		tvCommit2.setVisibility(View.GONE);
		tvMiddleBt.setVisibility(View.GONE);
		tvCommit1.setText("修改订单");
		tvCommit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateOrder(o);
			}
		});
	}

	/**
	 * 已取消收件
	 */
	private void init3(Order o) {
		tvBiaozhi.setText("已取消收件");
		// cancleSendNow also calls this after a successful cancel; the middle button was already
		// hidden by init1 or init2.
		tvCommit1.setVisibility(View.GONE);
		tvCommit2.setVisibility(View.GONE);
	}

	/**
	 * 等待收件
	 */
	private void init2(final Order o) {
		tvBiaozhi.setText("等待收件");
		tvCommit2.setVisibility(View.GONE);
		tvMiddleBt.setVisibility(View.GONE);
		tvCommit1.setText("取消寄件");
		tvCommit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dl = DialogUtils
						.getTextDl(mContext, "取消寄件请与快递员沟通好！", true);
				// A tip is shown for 1.5 s, then dismissed, and only then does cancleSend ask for
				// confirmation.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dl.dismiss();
						cancleSend(o);
					}
				}, 1500);

			}
		});

	}

	/**
	 * 等待接单
	 */
	private void init1(final Order o) {
		if (mType2 != 1) {
			findViewById(R.id.view_text_1).setVisibility(View.GONE);
			rl1.setVisibility(View.GONE);
		}
		tvBiaozhi.setText("等待接单");
		tvCommit2.setVisibility(View.GONE);
		tvMiddleBt.setVisibility(View.GONE);

		tvCommit1.setText("取消寄件");
		tvCommit1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike init2, this mode asks for confirmation at once, with no tip first.
				DialogUtils.getTvWithIsSure(mContext, new CallBack() {

					@Override
					public Object callBack(Object oo) {
						cancleSendNow(o);
						return null;
					}
				}, null, "您确定要取消寄件吗?");
			}
		});
	}

	private void initBagType(int type) {
		// Exactly one of the three tabs gets the pressed background: 0 is tv4_1, 1 is tv4_2 and 2
		// is tv4_3.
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
		}
	}

	/**
	 * level is zero-based and must stay below 5: rank 3 gives initStart(2), which shows stars 0 to
	 * 2. Stars are only shown here, never hidden.
	 */
	private void initStart(int level) {
		for (int i = 0; i < level + 1; i++) {
			ivs[i].setVisibility(View.VISIBLE);
		}
	}

	private void setKdgView(Order o) {
		tvKuaidi.setText(o.getCompanyName());
		tv1.setText(o.getCourierName() + " " + o.getPhone());
		if (o.getRank() != null) {
			// parseInt throws NumberFormatException if the rank is not numeric; a rank of 0 shows
			// no stars.
			int rank = Integer.parseInt(o.getRank());
			initStart(rank - 1);
		}
	}

	private void setGetPeopleView(Order o) {
		// The receiver is drawn in the two tvGet rows from the s-prefixed fields, while tv3 is
		// hidden.
		tv3.setVisibility(View.GONE);
		tvGet1.setVisibility(View.VISIBLE);
		tvGet2.setVisibility(View.VISIBLE);
		tvGet1.setText(o.getsName() + " " + o.getsPhone());
		tvGet2.setText(o.getsAddress());
	}

	private void setSendPeopleView(Order o) {
		// The sender comes from the j-prefixed fields.
		tv2.setText(o.getjName() + " " + o.getjPhone());
		tv2_1.setText(o.getjAddress());
	}

	private void getInfoFromServer() {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> params = new HashMap<String, String>();
		// The server selects the operation by baseId; the key "paramenter1" is sent exactly as
		// spelled.
		params.put("baseId", "getOrderById");
		params.put("paramenter1", mOrder.getOrderId());
		httpUtils.doPost(HttpUrl.BASE_URL_2, params,
				new MyHttpUtils.HttpCallback() {
					@Override
					public void over(ResponseModel rm) {
						if (rm.isOk()) {
							Order o = JSON.parseObject(rm.getResponse()
									.toString(), Order.class);
							if (o != null) {
								// initValue runs before setView, and setView still receives a null
								// o so it can show the error view.
								initValue(o.getType(), o.getStatus());
							}
							setView(o);
						} else {
							onLoadFailed(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getInfoFromServer();
								}
							}, null);
						}
					}
				}, true, true);
	}

	protected void initValue(String type, String status) {
		// parseInt throws on a non-numeric type. For example, type "2" with status "1" gives
		// mType2 = 2 and mType = TYPE_NOT_KDG_1, so init4 hides the courier row. An unlisted
		// status leaves mType unchanged.
		mType2 = Integer.parseInt(type);
		switch (status) {
		case "1":
			if (type.equals("1")) {
				mType = TYPE_KDG_1;
			} else {
				mType = TYPE_NOT_KDG_1;
			}
			break;
		case "2":
			mType = TYPE_KDG_2;
			break;
		case "3":
			mType = NOT_SAY;
			break;
		case "4":
			mType = FINISH;
			break;
		case "5":
			mType = TYPE_KDG_3;
			break;
		}
	}

	private void cancleSend(final Order order) {
		DialogUtils.getTvWithIsSure(mContext, new CallBack() {
			@Override
			public Object callBack(Object o) {
				cancleSendNow(order);
				return null;
			}
		}, null, "确认取消寄件吗");
	}

	private void cancleSendNow(final Order o) {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> params = new HashMap<String, String>();
		// The token is the registration id returned by Contants.getRegId.
		params.put("token", Contants.getRegId(mContext));
		params.put("orderId", o.getOrderId());
		httpUtils.doPost(HttpUrl.CANCLE_ORDER, params,
				new MyHttpUtils.HttpCallback() {
					@Override
					public void over(ResponseModel rm) {
						if (rm.isOk()) {
							// On success the page switches to the cancelled mode locally without
							// reloading; a failed reply changes nothing here.
							init3(o);
							T.showShort(mContext, "取消寄件成功");
						}
					}
				}, true, true);
	}

	private void sayOrder(int rank, final Order o) {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Contants.getRegId(mContext));
		params.put("orderId", o.getOrderId());
		// The rank is sent as a decimal string.
		params.put("rank", rank + "");
		httpUtils.doPost(HttpUrl.SAY_ORDER, params,
				new MyHttpUtils.HttpCallback() {
					@Override
					public void over(ResponseModel rm) {
						if (rm.isOk()) {
							T.showShort(mContext, "恭喜，评价成功！");
							// The page then switches to the finished mode, which replaces the
							// rating button with the tracking button.
							init6(o);
						}
					}
				}, true, true);

	}

	protected void updateOrder(final Order order) {
		// The confirmation warns that modifying the order deletes the old one; the request is sent
		// only after the user confirms.
		DialogUtils.getTvWithIsSure(mContext, new CallBack() {
			@Override
			public Object callBack(Object o) {
				updateOrderNow(order);
				return null;
			}
		}, null, "修改订单将会删除旧的订单，确认修改吗？");
	}

	protected void updateOrderNow(final Order o) {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Contants.getRegId(mContext));
		params.put("orderId", o.getOrderId());
		httpUtils.doPost(HttpUrl.UPDATE_ORDER, params,
				new MyHttpUtils.HttpCallback() {
					@Override
					public void over(ResponseModel rm) {
						if (rm.isOk()) {
							// Only after the server accepts is the edit screen opened with this
							// order.
							StartActivityUtils.startSrueOrderForFastAndUpdate(
									mContext, o);
						}
					}
				}, true, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 108 with result code 10 sets the shared Contants.isSuccess flag and closes
		// this activity through AppManager.
		if (requestCode == 108 && resultCode == 10) {
			Contants.isSuccess = true;
			AppManager.getInstance().finishActivity((Activity) mContext);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the pending dismiss-and-confirm runnable from init2 so it cannot run after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
