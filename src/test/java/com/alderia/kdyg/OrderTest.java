/*
 * Robolectric tests that drive the ordering screens against a local courier server and check
 * either the toast a screen shows or the order record the server keeps. Each test starts signed
 * in, opens screens by tapping the home's grid entries, and moves through the address list, the
 * region picker, the time dialog and the coupon dialog. The helpers chain screens the way Android
 * would: open builds the activity that the previous screen started for a result and records its
 * request code in requests, and back waits for that screen to finish and hands its result to the
 * caller. HTTP answers arrive on other threads, so until polls and idles the main looper until a
 * condition holds. Tests that change the server's user record put it back in finally blocks,
 * whether or not their assertions pass.
 */
package com.alderia.kdyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.alderia.kdyg.R.id.*;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.alderia.kdyg.activity.*;
import com.alderia.kdyg.http.HttpUrl;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.*;
import com.alderia.kdyg.utils.*;
import com.alibaba.fastjson.*;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.*;

import server.CourierServer;

/** Ordering: directed and fast orders, the address book, coupons, and the checks. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	CourierServer server;
	JSONObject me;
	MyMainActivity home;
	/**
	 * Maps each screen built by open to the request code it was started with, so that back can
	 * call onActivityResult with the same code.
	 */
	final Map<Activity, Integer> requests = new HashMap<>();

	@Before
	public void signedIn() throws Exception {
		idle();
		server = CourierServer.start();
		me = server.user("13800138000");
		me.put("token", Contants.getRegId(RuntimeEnvironment.getApplication()));
		// couponNum starts at 3; the coupon test expects it to read 2 after one coupon has been
		// used.
		Contants.user = JSON.parseObject("{userId:'1',phone:'13800138000',userName:'张三',couponNum:'3'}", User.class);
		// Both values lie outside the valid ranges of latitude (±90) and longitude (±180).
		Contants.lat = 91; // no position yet: the home locates the device (tencent.location)
		Contants.lng = 181;
		home = Robolectric.buildActivity(MyMainActivity.class).setup().get();
	}

	@Test
	public void directedOrderFromACouriersCard() {
		// A one-element array lets the callback lambda assign the result, since a local variable
		// captured by a lambda must be effectively final.
		KdgModel[] km = new KdgModel[1]; // the courier as the card has it from the server
		new MyHttpUtils(home).doPost(HttpUrl.BASE_URL_2, new HashMap<>(Map.of("baseId", "getCourierDetails", "paramenter1", "31")),
				rm -> km[0] = JSON.parseObject(rm.getResponse().toString(), KdgModel.class), false, false);
		// The callback runs only when the server has answered, so the test waits for it before
		// starting the order screen with the parsed courier.
		until(() -> km[0] != null);
		StartActivityUtils.startSrueOrder(home, km[0], 22.5405, 113.9344);
		SureOrderActivity order = open(home, SureOrderActivity.class);
		// t joins the texts of the title, company and courier views with single spaces.
		assertEquals("定向下单 顺丰快递 王师傅 13700000031", t(order, tx_base_title, view_text_kuaidi, view_text_title_1));
		until(() -> t(order, view_text_2).equals("张三 13800138000")); // the default sender
		pick(order, layout_rl_3, "李四");
		click(order, view_text_4_2);
		edit(order, view_edit_1, "2.5");
		// Index 0 of the time list is saved as gatherDate "上午", as the assertion below shows.
		pickTime(order, 0);
		// A directed order carries the courier's id (31) and type 1, while the fast orders in the
		// other test carry type 2 and a null courierId.
		assertEquals("31 1 包裹 2.5 上午 广东省深圳市南山区科技园科苑路15号 广东省广州市天河区天河路208号", fields(submit(order,
				"恭喜您已成功向该快递员王师傅下单，请耐心等待快递员收件!"), "courierId", "type", "packType", "packWeight",
				"gatherDate", "jAddress", "sAddress"));
	}

	@Test
	public void addressBookAddsEditsAndDeletes() {
		// The assertions read this array after each save, so the app's saves, edits and deletes
		// land in this same array.
		JSONArray book = me.getJSONArray("addresses");
		try {
			entry(7);
			CommentAddressActivity menu = open(home, CommentAddressActivity.class);
			click(menu, layout_lin_1);
			SendPeopleListActivity list = open(menu, SendPeopleListActivity.class);
			// With a null name, row returns the list's footer, whose commit view adds a new
			// address.
			row(list, null).findViewById(view_text_commit).performClick(); // add
			SendPeopleInfoActivity form = open(list, SendPeopleInfoActivity.class);
			edit(form, view_edit_2, "1391111");
			// A seven-digit phone is rejected with a toast when the form is committed.
			check(form, "手机号码格式不正确");
			fill(form, "王五", "13911112222", "东城路1号", "广东省", "东莞市"); // a city without districts
			click(form, layout_lin_1); // not the default
			click(form, view_text_commit);
			back(list, form);
			// Status 2 marks an entry that is not the default, and districtName is null because
			// the chosen city has no district level.
			assertEquals("2 东莞市 null", fields(byName(book, "王五"), "status", "cityName", "districtName"));
			row(list, "王五").findViewById(view_image_2).performClick(); // edit
			form = open(list, SendPeopleInfoActivity.class);
			fill(form, "王六", "13911113333", "中关村1号", "北京市", "北京市", "海淀区");
			click(form, layout_lin_1); // the default now
			click(form, view_text_commit);
			back(list, form);
			// Making the edited entry the default turns the former default's status from 1 to 2,
			// so the expected string ends in 2.
			assertEquals("1 13911113333 海淀区 中关村1号 2", fields(byName(book, "王六"), "status", "phone", "districtName",
					"address") + " " + byName(book, "张三").getString("status"));
			row(list, "王六").findViewById(view_image_1).performClick(); // select
			// The footer's second commit view deletes the selected rows after the confirmation
			// dialog.
			row(list, null).findViewById(view_text_commit_2).performClick();
			dialog(bt_review_yes);
			until(() -> column(list, view_text_title_1).equals(List.of("张三")));
			assertNull(byName(book, "王六"));
		} finally {
			// Removes the entries this test added and makes the seeded sender the default again,
			// even if an assertion failed midway.
			book.removeIf(r -> ((JSONObject) r).getString("name").startsWith("王"));
			byName(book, "张三").put("status", "1");
		}
	}

	@Test
	public void fastOrdersFromTheHomeWithoutAndWithACoupon() {
		// An address without a district, which the order must still turn into a full sAddress.
		JSONObject noDistrict = JSON.parseObject("{commonId:'61',type:'1',name:'王五',phone:'1',"
				+ "provincialName:'广东省',cityName:'东莞市',address:'东城路1号'}");
		// A coupon of value 8 with a count of 2; using it should lower the count to 1.
		JSONObject mine = JSON.parseObject("{favorableId:'62',favorableName:'8',num:'2'}");
		me.getJSONArray("addresses").add(noDistrict);
		me.getJSONArray("favorables").add(mine);
		try {
			SureOrderActivity order = fastOrder("王五");
			pickCoupon(order);
			click(order, layout_lin_juan);
			// The coupon dialog offers a skip button; declining leaves no coupon on the order.
			dialog(bt_review_skip); // declined
			assertEquals("不使用优惠卷", t(order, view_text_juan));
			// reservePrice 12 and packWeight 1 come from fastOrder, and favorableId is null
			// because the coupon was declined.
			assertEquals("2 null 12 文件 1 马上 广东省东莞市东城路1号 null 22.5405 113.9344", fields(submit(order, "恭喜您已成功下单"),
					"type", "courierId", "reservePrice", "packType", "packWeight", "gatherDate", "sAddress", "favorableId",
					"latitude", "longitude"));
			order = fastOrder("李四");
			// pickCoupon returns the count shown next to the coupon in the ticket list.
			assertEquals("2张", pickCoupon(order));
			assertEquals("使用8元优惠卷", t(order, view_text_juan));
			assertEquals("62 8", fields(submit(order, "恭喜您已成功下单"), "favorableId", "favorableName"));
			// One order with the coupon lowers the server's count from 2 to 1 and the signed-in
			// user's couponNum from 3 to 2.
			assertEquals("1 2", mine.getString("num") + " " + Contants.user.getCouponNum());
		} finally {
			me.getJSONArray("addresses").remove(noDistrict);
			me.getJSONArray("favorables").remove(mine);
		}
	}

	@Test
	public void orderScreenShowsItsChecks() {
		JSONObject sender = byName(me.getJSONArray("addresses"), "张三");
		sender.put("status", "2"); // no default sender
		try {
			entry(2);
			SureOrderActivity order = open(home, SureOrderActivity.class);
			// With no default sender, the screen reports this with a toast once it loads.
			until(() -> "暂无默认地址".equals(ShadowToast.getTextOfLatestToast()));
			// Each check taps commit again after one more field is filled, so the order of the
			// checks follows the order in which the screen validates its fields.
			check(order, "请选择寄件人信息");
			pick(order, layout_rl_2, "张三");
			check(order, "请选择收件人信息");
			pick(order, layout_rl_3, "李四");
			check(order, "请填写重量");
			edit(order, view_edit_1, "1");
			check(order, "请输入预订价格");
			edit(order, view_edit_3, "5");
			edit(order, view_edit_2, ""); // the time list always gives one: none here
			check(order, "请填写取件时间");
			pickTime(order, 2);
			// The agreement starts accepted, so this tap clears it and the last check reports it.
			click(order, lin1);
			check(order, "您未同意快件运送契约条款!");
		} finally {
			sender.put("status", "1");
		}
	}

	/**
	 * Taps the home grid's entry at position i, using i as the item id too.
	 */
	void entry(int i) {
		((GridView) home.findViewById(grid_entries)).performItemClick(null, i, i);
	}

	/**
	 * Entry 2 opens the order screen without a courier; the test waits for the default sender to
	 * load, then sets a weight of 1 and a price of 12.
	 */
	SureOrderActivity fastOrder(String receiver) {
		entry(2);
		SureOrderActivity order = open(home, SureOrderActivity.class);
		until(() -> t(order, view_text_2).equals("张三 13800138000"));
		pick(order, layout_rl_3, receiver);
		edit(order, view_edit_1, "1");
		edit(order, view_edit_3, "12");
		return order;
	}

	/**
	 * Tapping a row closes the address list with the chosen entry as its result, which back then
	 * hands to the order screen.
	 */
	void pick(SureOrderActivity order, int row, String name) {
		click(order, row);
		SendPeopleListActivity list = open(order, SendPeopleListActivity.class);
		row(list, name).performClick();
		back(order, list);
	}

	/** Picks the coupon "8元"; returns the count shown. */
	String pickCoupon(SureOrderActivity order) {
		click(order, layout_lin_juan);
		dialog(bt_review_yes);
		FreeTicketActivity tickets = open(order, FreeTicketActivity.class);
		int i = tap(tickets, view_text_2, "8元优惠券");
		back(order, tickets);
		// Reads the count from the same row index that tap used, after the ticket screen has
		// closed.
		return column(tickets, view_text_3).get(i);
	}

	static void pickTime(SureOrderActivity order, int index) {
		click(order, view_edit_2);
		((ListView) ShadowDialog.getLatestDialog().findViewById(listView1)).performItemClick(null, index, 0);
		idle();
	}

	/** Returns the order that the server keeps. */
	JSONObject submit(SureOrderActivity order, String success) {
		click(order, view_text_commit);
		// Waits for the success dialog, whose title view holds the message passed in.
		until(() -> {
			TextView tv = (TextView) ShadowDialog.getLatestDialog().findViewById(view_text_title_1);
			return tv != null && tv.getText().toString().equals(success);
		});
		// Advancing the clock by 2 s lets the screen close itself after showing the dialog, which
		// the next line asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(order.isFinishing());
		// The newest order is taken to be the last element of the server's list.
		return server.orders().getJSONObject(server.orders().size() - 1);
	}

	static void check(Activity a, String message) {
		click(a, view_text_commit);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** Fills the address form, the region through the picker. */
	void fill(SendPeopleInfoActivity form, String name, String phone, String address, String... region) {
		edit(form, view_edit_1, name);
		edit(form, view_edit_2, phone);
		edit(form, view_edit_4, address);
		// Tapping the region field opens the first level of the picker.
		click(form, view_edit_3);
		region(form, 0, region);
	}

	/** Picks places[type] in the picker that `caller` opened, and the next levels. */
	void region(Activity caller, int type, String... places) {
		PickAddressActivity level = open(caller, PickAddressActivity.class);
		if (type < places.length) {
			tap(level, view_text_1, places[type]);
			if (type < 2) {
				region(level, type + 1, places);
			}
		}
		back(caller, level); // a city without districts closes the picker at its last level
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 1500 times with a 20 ms pause, about 30 s, and idles the main looper each round
	 * so that posted HTTP answers run; the final assert fails the test on timeout.
	 */
	static void until(BooleanSupplier done) {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(20_000_000);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	<T extends Activity> T open(Activity from, Class<T> cls) {
		// Takes the next activity the screen started for a result and checks its class before
		// building it with the same intent.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, started.intent).setup().get();
		requests.put(screen, started.requestCode);
		idle();
		return screen;
	}

	/** Hands the result of `screen`, once it closes, to `caller`. */
	void back(Activity caller, Activity screen) {
		until(screen::isFinishing);
		// Delivers the screen's result code and data to the caller under the request code recorded
		// when open built it.
		shadowOf(caller).callOnActivityResult(requests.get(screen), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		// the caller's reload (if any) has answered: an extra here is the caller's own object, not a copy
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps the list's row that shows `text`; returns its index. */
	static int tap(Activity a, int id, String text) {
		// Waits until a row shows text, then clicks that row's position in the list.
		until(() -> column(a, id).contains(text));
		int i = column(a, id).indexOf(text);
		((ListView) a.findViewById(listView1)).performItemClick(null, i, 0);
		idle();
		return i;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void dialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	static void edit(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String t(Activity a, int... ids) {
		// Texts are joined with single spaces, so three ids give "a b c".
		return Arrays.stream(ids).mapToObj(id -> ((TextView) a.findViewById(id)).getText()).collect(Collectors.joining(" "));
	}

	/** The texts of the view `id` in each row of the screen's list (footers left out). */
	static List<String> column(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(listView1);
		// Each row view is built fresh by the adapter with no view to reuse, and "" + text turns a
		// null text into "null".
		return IntStream.range(0, lv.getCount() - lv.getFooterViewsCount())
				.mapToObj(i -> "" + ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText()).collect(Collectors.toList());
	}

	/** The row of the address `name` once loaded; the footer for null. */
	static View row(SendPeopleListActivity list, String name) {
		until(() -> name == null || column(list, view_text_title_1).contains(name));
		ListView lv = (ListView) list.findViewById(listView1);
		// The footer is taken to be the last item of the list.
		int i = name == null ? lv.getCount() - 1 : column(list, view_text_title_1).indexOf(name);
		return lv.getAdapter().getView(i, null, lv);
	}

	static String fields(JSONObject o, String... keys) {
		// A missing key gives null from getString, which the join writes as "null"; this is why
		// several expected strings contain "null".
		return Arrays.stream(keys).map(o::getString).collect(Collectors.joining(" "));
	}

	static JSONObject byName(JSONArray rows, String name) {
		// Returns the first entry with that name, or null when none is left, as the deletion check
		// expects.
		return rows.stream().map(r -> (JSONObject) r).filter(r -> name.equals(r.getString("name"))).findFirst().orElse(null);
	}
}
