/*
 * Builds the home screen and connects its parts: a three-page banner pager that a self-reposting
 * Runnable advances every four seconds, a grid whose position picks a screen from ENTRIES, and a
 * message area where two tagged fragments share one container with only one shown at a time. Two
 * Handlers registered in Contants.eventBus let other code push events in: forced logout, an empty
 * chat list, refreshed chat names and a new system message. One location fix is requested at start
 * and copied into Contants. onDestroy undoes the timer, the location listener and the handler
 * registrations.
 */
package com.alderia.kdyg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alderia.kdyg.AppManager;
import com.alderia.kdyg.R;
import com.alderia.kdyg.fragment.ChatMsgFragment;
import com.alderia.kdyg.fragment.LunboFragment;
import com.alderia.kdyg.fragment.SystemMsgFragment;
import com.alderia.kdyg.model.LunBo;
import com.alderia.kdyg.model.User;
import com.alderia.kdyg.utils.ACache;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.T;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.welvemex.QMY;

/**
 * 首页：轮播图，各功能入口，聊天消息与系统消息；打开时定位一次（当前坐标）
 */
public class MyMainActivity extends BaseFragmentActivity implements View.OnClickListener, TencentLocationListener {

	/** 入口，与 R.array.home_entries 一一对应 */
	private static final Class<?>[] ENTRIES = { NearKdgActivity.class, SerchNearKdgActivity.class,
			SureOrderActivity.class, SerchPostActivity.class, HistorySendActivity.class, HistoryGetActivity.class,
			CommentKdgActivity.class, CommentAddressActivity.class, ScanPayActivity.class, SettingActivity.class,
			com.welvemex.activity.MainActivity.class };
	/** 免费电话（QMY）的应用账号，与推送的 key 一样由发布方填写 */
	private static final String QMY_APP_ID = "YOUR_QMY_APP_ID", QMY_ACCOUNT_SID = "YOUR_QMY_ACCOUNT_SID",
			QMY_AUTH_TOKEN = "YOUR_QMY_AUTH_TOKEN";
	/**
	 * Serves as both the pager's page count and the modulus in lunbo, so the two always agree;
	 * LunBo(position) receives 0, 1 or 2.
	 */
	private static final int LUNBO_COUNT = 3;
	private static final long LUNBO_DELAY = 4000;

	ViewPager pager;
	TextView tvChat, tvSys, tvEmpty;
	ChatMsgFragment chatFragment;
	SystemMsgFragment sysFragment;
	/**
	 * Set by message 11 and cleared in onResume; setTitleView reads it so the empty text appears
	 * only while the chat tab is active.
	 */
	boolean noChat;
	/**
	 * Current tab, 0 chat or 1 system; message 11 checks it before showing the empty text.
	 */
	int tab;

	private Handler lunboHandler = new Handler();
	/**
	 * Advances the banner and reposts itself, so it keeps running until onDestroy removes it.
	 */
	private Runnable lunbo = new Runnable() {
		@Override
		public void run() {
			// Wraps to the first page: from page 2, (2 + 1) % 3 = 0.
			pager.setCurrentItem((pager.getCurrentItem() + 1) % LUNBO_COUNT);
			lunboHandler.postDelayed(this, LUNBO_DELAY);
		}
	};

	/** "MyMain"：2 账号在其他设备登陆，11 没有聊天记录，12 取到了聊天对象的名字和头像 */
	private Handler myMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Forced logout: both the in-memory user and the cached copy are dropped before every
			// tracked activity closes and sign-in opens.
			if (msg.what == 2) {
				T.showShort(mContext, "您的账号已在其他设备登陆，请重新登录");
				Contants.user = null;
				ACache.get(mContext).remove(Contants.ACACHE_USER);
				AppManager.getInstance().finishActivities();
				startActivity(new Intent(mContext, SignInActivity.class));
				Contants.clear();
			} else if (msg.what == 11) {
				noChat = true;
				// Shows the empty text now only if the chat tab is visible; otherwise setTitleView
				// shows it when the user switches back.
				tvEmpty.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
			} else if (msg.what == 12 && chatFragment.getView() != null) {
				((BaseAdapter) ((ListView) chatFragment.getView().findViewById(R.id.listView1)).getAdapter())
						.notifyDataSetChanged();
			}
		}
	};

	/** "mainTwo"：0 收到新的系统消息 */
	private Handler mainTwoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips the refresh while the system fragment has no view yet.
			if (msg.what == 0 && sysFragment.getView() != null) {
				sysFragment.getInfoFromServer2();
			}
		}
	};

	@Override
	protected String getPageTitle() {
		return getString(R.string.app_name);
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_my_main;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		goneSetting();
		pager = (ViewPager) findViewById(R.id.view_view_pager);
		// FragmentStatePagerAdapter asks for pages on demand and may destroy off-screen ones, so
		// getItem builds a new LunboFragment each time instead of reusing one.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return LunboFragment.newIntance(new LunBo(position));
			}

			@Override
			public int getCount() {
				return LUNBO_COUNT;
			}
		});
		lunboHandler.postDelayed(lunbo, LUNBO_DELAY);

		GridView grid = (GridView) findViewById(R.id.grid_entries);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.item_home_entry,
				getResources().getStringArray(R.array.home_entries)));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes ENTRIES directly, so R.array.home_entries must list
				// its labels in the same order and count.
				Intent intent = new Intent(mContext, ENTRIES[position]);
				// isFast and isOrder are the same extras that StartActivityUtils sets when it
				// opens these screens.
				if (ENTRIES[position] == SureOrderActivity.class) {
					intent.putExtra("isFast", true);
				} else if (ENTRIES[position] == CommentKdgActivity.class) {
					intent.putExtra("isOrder", true);
				} else if (ENTRIES[position] == com.welvemex.activity.MainActivity.class) {
					// 免费电话：QMY 先 init，再以登录用户的 VoIP 账号 showUI（类型 1），然后打开拨号盘
					User user = Contants.getUser();
					QMY.init(getApplicationContext());
					QMY.showUI(mContext, QMY_APP_ID, QMY_ACCOUNT_SID, QMY_AUTH_TOKEN, user.getClientNumber(),
							user.getClientPwd(), user.getPhone(), 1);
				}
				startActivity(intent);
			}
		});

		tvChat = (TextView) findViewById(R.id.view_title_msg_left);
		tvSys = (TextView) findViewById(R.id.view_title_msg_right);
		tvEmpty = (TextView) findViewById(R.id.view_text_empty);
		tvChat.setOnClickListener(this);
		tvSys.setOnClickListener(this);
		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the FragmentManager restores both fragments under their tags, so they
		// are looked up before any are created.
		chatFragment = (ChatMsgFragment) fm.findFragmentByTag("chat");
		sysFragment = (SystemMsgFragment) fm.findFragmentByTag("sys");
		// Both fragments are added in one commit, so finding chat means sys exists too; checking
		// chat alone prevents adding duplicates.
		if (chatFragment == null) {
			chatFragment = new ChatMsgFragment();
			sysFragment = new SystemMsgFragment();
			fm.beginTransaction().add(R.id.layout_msg, chatFragment, "chat").add(R.id.layout_msg, sysFragment, "sys")
					.hide(sysFragment).commit();
		}
		setTitleView(0);

		Contants.eventBus.put("MyMain", myMainHandler);
		Contants.eventBus.put("mainTwo", mainTwoHandler);
		TencentLocationManager.getInstance(mContext).requestLocationUpdates(TencentLocationRequest.create(), this);
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		// Only a successful fix is stored; on an error the listener stays registered and waits for
		// the next update.
		if (error == TencentLocation.ERROR_OK) {
			Contants.lat = location.getLatitude();
			Contants.lng = location.getLongitude();
			Contants.tc = location;
			Contants.accur = location.getAccuracy();
			// Stopping after the first good fix makes this a one-time lookup; onDestroy removes
			// the listener again in case no fix arrived.
			TencentLocationManager.getInstance(mContext).removeUpdates(this);
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}

	@Override
	public void onClick(View v) {
		// Only tvChat and tvSys have this listener, so any view other than tvChat selects the
		// system tab.
		setTitleView(v == tvChat ? 0 : 1);
	}

	/** 0 聊天消息，1 系统消息 */
	private void setTitleView(int index) {
		tab = index;
		// The empty text belongs to the chat list, so it stays hidden on the system tab even when
		// noChat is set.
		tvEmpty.setVisibility(index == 0 && noChat ? View.VISIBLE : View.GONE);
		TextView on = index == 0 ? tvChat : tvSys;
		TextView off = index == 0 ? tvSys : tvChat;
		on.setBackgroundResource(R.drawable.pic_msg_front);
		on.setTextColor(getResources().getColor(R.color.app_oringe));
		off.setBackgroundResource(R.drawable.pic_msg_front_bg);
		off.setTextColor(getResources().getColor(R.color.wihte));
		if (index == 0) {
			// Show and hide happen in one transaction, so the two fragments never appear together.
			getSupportFragmentManager().beginTransaction().show(chatFragment).hide(sysFragment).commit();
		} else {
			getSupportFragmentManager().beginTransaction().show(sysFragment).hide(chatFragment).commit();
		}
	}

	@Override
	protected void onResume() {
		// 聊天列表在 onResume 中刷新，为空时再发 11
		noChat = false;
		// Cleared on each resume so an earlier empty result does not linger; a new message 11 sets
		// it again.
		tvEmpty.setVisibility(View.GONE);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Without this the Runnable keeps reposting and keeps driving the pager after the activity
		// is gone.
		lunboHandler.removeCallbacks(lunbo);
		TencentLocationManager.getInstance(mContext).removeUpdates(this);
		// Removes a key only if it still maps to this instance, so destroying an older home screen
		// does not unregister a newer one's handler.
		if (Contants.eventBus.get("MyMain") == myMainHandler) {
			Contants.eventBus.remove("MyMain");
		}
		if (Contants.eventBus.get("mainTwo") == mainTwoHandler) {
			Contants.eventBus.remove("mainTwo");
		}
		super.onDestroy();
	}
}
