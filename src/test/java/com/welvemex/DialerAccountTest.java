/*
 * Robolectric tests of the dialer's contacts page, its account page and the bill, recharge and
 * call screens the account opens, all against a local VoipRestServer for client 60001. A
 * DialerTest instance is reused to open the dialer and stop SIP afterwards. open consumes the next
 * intent that main started and builds that screen. Most checks wait for the server record and the
 * app's saved ClientInfo to agree, since both are updated by background requests.
 */
package com.welvemex;

import static com.welvemex.DialerTest.click;
import static com.welvemex.DialerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alderia.kdyg.R;
import com.alibaba.fastjson.JSONObject;
import com.welvemex.activity.BillActivity;
import com.welvemex.activity.CallActivity;
import com.welvemex.activity.ContactDetailActivity;
import com.welvemex.activity.MainActivity;
import com.welvemex.activity.RechargeActivity;
import com.welvemex.activity.RechargeRecoderActivity;
import com.welvemex.data.ClientInfo;
import com.welvemex.data.Contact;
import com.welvemex.http.Client;
import com.welvemex.service.AutoAnswerIntentService;
import com.welvemex.util.ContactUtils;
import com.welvemex.view.SideBar;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.CallBackServer;
import server.VoipRestServer;

/** The dialer's contact and account pages, and the screens the account opens, on the VoIP REST replacement. */
@RunWith(RobolectricTestRunner.class)
public class DialerAccountTest {

	/**
	 * Used only for its setup, its main activity and its call-log access, not run as a test.
	 */
	final DialerTest dialer = new DialerTest();
	VoipRestServer rest;
	MainActivity main;
	ViewPager pages;

	@Before
	public void openDialer() throws Exception {
		// Started before the dialer opens, so the dialer's first client query reaches it.
		rest = VoipRestServer.start();
		dialer.openDialer();
		main = dialer.main;
		pages = (ViewPager) main.findViewById(R.id.vp_content);
		// Waits until the app's saved balance matches the server's, so every test starts with the
		// account loaded.
		waitFor(() -> balance().equals(ClientInfo.load().getBalance()));
	}

	@After
	public void close() {
		dialer.stopSip();
	}

	String balance() {
		// The balance in the server's own record for client 60001.
		return rest.client("60001").getString("balance");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	<T extends Activity> T open(Class<T> screen) {
		Intent next = shadowOf(main).getNextStartedActivity();
		// Fails when a different screen was started.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	@Test
	public void contactsSortedSearchedAndOpened() throws Exception {
		// favourites (★), names under a letter and names under none (#), in an order the sort must merge
		String keys = "★★##★B#BB★B#★#B★★A##AAA★BAAAAAA";
		// Inserts 31 contacts: 8 favourites, 10 under A, 6 under B and 7 under #.
		for (int i = 0; i < keys.length(); i++) {
			char k = keys.charAt(i);
			ContentValues v = new ContentValues();
			v.put(Phone.CONTACT_ID, "c" + i);
			// # gives names that begin with a digit, ★ gives 星 names, and a letter gives a name
			// that starts with it.
			v.put(Phone.DISPLAY_NAME, k == '#' ? "1号" + i : k == '★' ? "星" + i : k + "君" + i);
			v.put(Phone.NUMBER, "1770000" + (1000 + i));
			main.getContentResolver().insert(Phone.CONTENT_URI, v);
			if (k == '★') { // kept as the detail's favourite button keeps it
				// The last argument true marks the contact as a favourite.
				ContactUtils.collection(new Contact("c" + i, "", new ArrayList<>(), new ArrayList<>(), true));
			}
		}
		// Empties the cache and reloads it. The 33 counted include two more contacts, sorted under
		// W and Z.
		ContactUtils.loadContacts().clear();
		ContactUtils.query();
		waitFor(() -> ContactUtils.loadContacts().size() == 33);
		pages.setCurrentItem(1);
		ListView list = (ListView) main.findViewById(R.id.lv_contact);
		waitFor(() -> list.getCount() == 33);
		StringBuilder order = new StringBuilder();
		for (Contact c : ContactUtils.loadContacts()) {
			order.append(c.getSort());
		}
		assertEquals("★★★★★★★★AAAAAAAAAABBBBBBWZ#######", order.toString());
		// Section headers show only on a section's first row: favourites fill rows 0–7, A rows
		// 8–17, B rows 18–23, W row 24, Z row 25 and # rows 26–32.
		String[] letters = { "收藏", null, "A", "B", "W", "Z", "#" };
		int[] rows = { 0, 1, 8, 18, 24, 25, 26 };
		for (int i = 0; i < rows.length; i++) {
			TextView letter = (TextView) list.getAdapter().getView(rows[i], null, list).findViewById(R.id.tv_letter);
			// null stands for a hidden header.
			assertEquals(letters[i], letter.getVisibility() == View.VISIBLE ? letter.getText().toString() : null);
		}

		SideBar bar = (SideBar) main.findViewById(R.id.sb_key);
		bar.layout(0, 0, 20, 280); // 10 px a key: 'W' is the 24th
		// y 235 falls in the band from 230 to 240, and the list jumps to the first W row, 24.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 235, 0));
		assertEquals("W", text(main, R.id.tv_key));
		assertEquals(24, list.getSelectedItemPosition());

		EditText search = (EditText) main.findViewById(R.id.et_search);
		// A pinyin spelling, a character and a number prefix each leave one row; s labels a
		// failing query.
		for (String s : new String[] { "zhao", "王", "18600" }) {
			search.setText(s);
			assertEquals(s, 1, list.getCount());
		}
		assertEquals("赵六", ((Contact) list.getItemAtPosition(0)).getName());
		list.performItemClick(null, 0, 0);
		assertEquals("赵六", ((Contact) open(ContactDetailActivity.class).getIntent().getSerializableExtra("Data")).getName());
		((View) list.getParent().getParent()).findViewById(R.id.v_new_contact).performClick();
		Intent insert = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		// The last search text, a number, is passed as the phone to insert.
		assertEquals("18600", insert.getStringExtra("phone"));
	}

	String account(int id) {
		return ((TextView) main.findViewById(R.id.ptrsv_content).findViewById(id)).getText().toString();
	}

	/** To a page, to the end of the scroll (the pager lets go of the pages beyond its neighbours). */
	void swipe(int page) {
		pages.setCurrentItem(page);
		// Idling a second lets the scroll finish, and computeScroll applies the position it
		// reached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pages.computeScroll();
		pages.computeScroll();
	}

	void toAccount() throws Exception {
		swipe(2); // it refreshes itself once
		// The pull-to-refresh header, hidden once a refresh is done.
		View header = ((ViewGroup) main.findViewById(R.id.ptrsv_content)).getChildAt(0);
		waitFor(() -> header.getVisibility() == View.GONE && account(R.id.tv_balance).equals("余额：" + balance() + "元"));
		assertEquals("13800138000", account(R.id.tv_phone));
	}

	@Test
	public void accountShowsClientAndRefreshesOnPull() throws Exception {
		toAccount();
		// fluentPut returns the object, so the put chains onto it.
		rest.client("60001").fluentPut("balance", "3.50").put("mobile", "13800138009");
		View pull = main.findViewById(R.id.ptrsv_content);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then a move and lift at y 300: a pull of 290 pixels.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		waitFor(() -> account(R.id.tv_balance).equals("余额：3.50元") && account(R.id.tv_phone).equals("13800138009"));
		// Puts the server's number back for the later checks.
		rest.client("60001").put("mobile", "13800138000");
		swipe(0); // the dial page, let go on the account page, comes back
		assertTrue(main.findViewById(R.id.lv_logs).isShown());
		swipe(2);
		click(main, R.id.v_recharge_recoder);
		assertEquals("充值记录", text(open(RechargeRecoderActivity.class), R.id.tv_title));
	}

	@Test
	public void billsOfThreeMonthsWithTotals() throws Exception {
		// Dates in the current month so the calls fall on the month tab shown.
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		// Calls of 65 and 30 seconds.
		rest.addCall("60001", "13900139000", month + "-03 10:00:00", 65);
		rest.addCall("60001", "15000001234", month + "-04 11:00:00", 30);
		toAccount();
		click(main, R.id.v_query_bill);
		BillActivity bills = open(BillActivity.class);
		ViewPager tabs = (ViewPager) bills.findViewById(R.id.vp_bill);
		ListView current = (ListView) tabs.getChildAt(1).findViewById(R.id.lv_bill); // the page shown
		waitFor(() -> current.getCount() == 2);
		// The 65-second call shows as 1分5秒 at 0.20, and the header below totals the month at
		// 0.30元.
		assertEquals("13900139000|" + month + "-03 10:00:00|0.20|1分5秒|", row(current.getAdapter().getView(0, null, current)));
		assertEquals("本月|1分钟|0.30元|", row(((ViewGroup) bills.findViewById(R.id.vg_title)).getChildAt(2)));

		View first = ((ViewGroup) bills.findViewById(R.id.vg_title)).getChildAt(0);
		// The first tab is an earlier month with no calls: a toast says so and the pager moves to
		// item 0.
		first.performClick();
		waitFor(() -> "没有话单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, tabs.getCurrentItem());
	}

	static String row(View v) {
		// Flattens a view tree depth-first into each TextView's text followed by |; any other view
		// that is not a group adds nothing.
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(row(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	@Test
	public void rechargeByCardOnceAndByAlipayUnpaid() throws Exception {
		toAccount();
		click(main, R.id.v_recharge);
		RechargeActivity recharge = open(RechargeActivity.class);
		ViewPager tabs = (ViewPager) recharge.findViewById(R.id.vp_content);
		EditText pwd = (EditText) recharge.findViewById(R.id.et_pwd);
		View card = tabs.getChildAt(0).findViewById(R.id.v_recharge);
		pwd.setText("12345");
		click(recharge, card.getId());
		// Five digits are refused on the field, since 12 are required.
		assertEquals("请输入12位充值卡密码", pwd.getError().toString());

		String before = balance();
		pwd.setText("100020003000");
		card.performClick();
		waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
		// BigDecimal adds the card's 50 exactly at the balance's scale, for example 3.50 gives
		// 53.50.
		assertEquals(new java.math.BigDecimal(before).add(new java.math.BigDecimal(50)).toString(), balance());
		// Advances the clock 15 seconds so the app's delayed refresh runs and the saved balance
		// catches up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> balance().equals(ClientInfo.load().getBalance()));

		String kept = balance();
		tabs.setCurrentItem(1);
		((EditText) recharge.findViewById(R.id.et_money)).setText("20");
		View alipay = tabs.getChildAt(1).findViewById(R.id.v_recharge);
		alipay.performClick();
		// Payment fails with code 6001; the server still records an unpaid order for 20 and the
		// balance stays the same.
		waitFor(() -> "支付失败（6001）".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject order = (JSONObject) rest.orders().get(rest.orders().size() - 1);
		assertEquals("60001 20 false", order.get("clientNumber") + " " + order.get("charge") + " " + order.get("paid"));
		assertEquals(kept, balance());

		ClientInfo ci = ClientInfo.load(); // the card again; then with a wrong token, whose reply has no result
		pwd.setText("100020003000");
		for (String token : new String[] { ci.getAuthToken(), "wrong" }) {
			new ClientInfo(ci.getAppId(), ci.getAccountSid(), token, ci.getId(), ci.getKey(), ci.getPhone()).save();
			card.performClick();
			waitFor(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
			// Reset so the next wait needs a fresh toast.
			ShadowToast.reset();
		}
		// The wrong token is still saved, so placing the order fails.
		alipay.performClick();
		waitFor(() -> "下单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(kept, balance());
	}

	@Test
	public void callBackIsMadeOrRefusedWithoutBalance() throws Exception {
		CallBackServer callBack = CallBackServer.start(0);
		rest.client("60001").put("balance", "5.00");
		// Refreshes the saved client so the app knows about the 5.00 balance.
		Client.query(null);
		waitFor(() -> "5.00".equals(ClientInfo.load().getBalance()));
		CallActivity call = Robolectric.buildActivity(CallActivity.class,
				new Intent(main, CallActivity.class).putExtra("Data", "13900139000")).setup().get();
		// Waits until the call log holds three rows for the number.
		waitFor(() -> dialer.calls.query(Calls.CONTENT_URI, null, "number='13900139000'", null, null).getCount() == 3);
		assertEquals("13900139000", callBack.lastBody.getJSONObject("callback").getString("called"));
		assertEquals("王五", text(call, R.id.tv_phone));
		// A ringing broadcast makes the call screen start the auto-answer service.
		call.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
				TelephonyManager.EXTRA_STATE_RINGING));
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> started = shadowOf(main.getApplication()).getAllStartedServices();
		assertEquals(AutoAnswerIntentService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
		assertFalse(call.isFinishing());

		// the balance runs out: the server refuses (21), and once the app knows, it refuses itself
		rest.client("60001").put("balance", "0.00");
		// The first round is refused by the server, which got a request; after the refresh, the
		// second round is refused by the app, with no request sent.
		for (int i = 0; i < 2; i++) {
			callBack.lastBody = null;
			ShadowToast.reset();
			call = Robolectric.buildActivity(CallActivity.class,
					new Intent(main, CallActivity.class).putExtra("Data", "15000001234")).setup().get();
			waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
			// The screen finishes a second after the toast.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(call.isFinishing());
			assertEquals(i == 0, callBack.lastBody != null);
			Client.query(null);
			waitFor(() -> "0.00".equals(ClientInfo.load().getBalance()));
		}
		callBack.stop();
	}
}
