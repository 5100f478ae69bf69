/*
 * Exercises the order history, the parcels-received list, the order detail in several states and
 * parcel tracking, through the screens under Robolectric with a CourierServer. Setup binds the
 * seed account's token to this device, sets the signed-in user in Contants directly and opens the
 * home. Each test adds its own orders to the server, and the teardown drops every order not
 * present before. Screens are followed through startActivityForResult: open checks and builds the
 * started screen, and back hands its result to the caller. until polls, running the main looper,
 * for work that finishes on other threads.
 */
package com.alderia.kdyg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.alderia.kdyg.R.id.*;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.alderia.kdyg.activity.*;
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
import org.robolectric.shadows.*;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.CourierServer;

/** History, parcels received, order detail by status, tracking: on this test's own orders, of March 2025. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	CourierServer server;
	List<Object> before;
	MyMainActivity home;
	/**
	 * Request code of the last screen that open followed, which back needs to route the result.
	 */
	int request; // of the screen last opened

	@Before
	public void signedIn() throws Exception {
		idle();
		server = CourierServer.start();
		// The token must match this device's push id, or server calls are answered as signed in
		// elsewhere, as AccountTest shows.
		server.user("13800138000").put("token", Contants.getRegId(RuntimeEnvironment.getApplication()));
		Contants.user = JSON.parseObject("{userId:'1',phone:'13800138000',userName:'张三',couponNum:'0'}", User.class);
		// A copy, since the server's list is changed in place; retainAll later keeps only orders
		// equal to one in it.
		before = new ArrayList<>(server.orders());
		home = Robolectric.buildActivity(MyMainActivity.class).setup().get();
	}

	@After
	public void dropMyOrders() {
		server.orders().retainAll(before);
	}

	/** An order made on 2025-3-`day`, sent by me or else to me; courier 32 (中通) when directed (type 1). */
	JSONObject order(String id, boolean mine, int day, String status, String type) {
		// %1$s reuses the id, so "h1" gets the number "Hh1", and userId "1" matches the user of
		// setup when mine. The day is written after a literal 0, so only days 1 to 9 make a valid
		// date.
		JSONObject o = JSON.parseObject(String.format("{orderId:'%s',orderNumber:'H%1$s',userId:'%s',sPhone:'%s',type:'%s',"
				+ "jDate:'2025-03-0%d 10:00:00',packType:'包裹',packWeight:'3',gatherDate:'下午',jName:'王五',jPhone:'13911112222',"
				+ "jAddress:'广东省东莞市东城路1号',sName:'李四',sAddress:'广东省广州市天河区天河路208号'}", id, mine ? "1" : "2",
				mine ? "13900139000" : "13800138000", type, day));
		// The list holds this very object, so tests read the server's later changes through the
		// returned order and can edit it in place.
		server.orders().add(o);
		server.setOrderStatus(id, status, type.equals("1") ? "32" : null);
		return o;
	}

	@Test
	public void historyTabsByDateRangeAndACancelledOrderInIt() {
		JSONObject sent = order("h1", true, 5, "1", "1");
		order("h2", false, 6, "3", "1");
		// Entry 4 of the home grid opens the history.
		entry(4);
		HistorySendActivity history = open(home, HistorySendActivity.class);
		View tab = page(history, 0);
		// Start after end, which the check rejects with a toast.
		dates(tab, 9, 1);
		click(tab, text_check);
		assertEquals("开始时间不能大于结束时间!", ShadowToast.getTextOfLatestToast());
		dates(tab, 1, 9);
		click(tab, text_check);
		View row = row(tab, "快递单号:Hh1");
		assertEquals(R.drawable.icon_history_no_finish, stamp(row));
		// The row's phone button dials the order's other party.
		click(row, view_phone);
		assertEquals("tel:13900139000", started(history).intent.getDataString());
		OrderDetailActivity detail = detail(history, tab, row, false);
		assertEquals("等待接单", text(detail, view_biaozhi));
		click(detail, view_text_commit_1);
		click(ShadowDialog.getLatestDialog(), bt_review_yes); // asked once
		until(() -> "取消寄件成功".equals(ShadowToast.getTextOfLatestToast()));
		// Both the screen and the server's order (status 5) show the cancel.
		assertEquals("已取消收件 5", text(detail, view_biaozhi) + " " + sent.getString("status"));
		click(tab, text_check);
		// After a new query, the cancelled row has no stamp drawable.
		until(() -> stamp(row(tab, "快递单号:Hh1")) == 0);

		((ViewPager) history.findViewById(view_view_pager)).setCurrentItem(1);
		View got = page(history, 1);
		dates(got, 1, 9);
		click(got, text_check);
		detail(history, got, row(got, "快递单号:Hh2"), true);
	}

	@Test
	public void parcelsReceivedOpenAsTheReceiver() {
		order("h3", false, 7, "3", "1");
		// Entry 5 opens the received list, which is searched from its content root.
		entry(5);
		View list = open(home, HistoryGetActivity.class).findViewById(android.R.id.content);
		OrderDetailActivity detail = detail(home, list, row(list, "快递单号:Hh3"), true);
		// For the receiver, the second button turns to tracking once the detail has loaded.
		until(() -> text(detail, view_text_commit_2).equals("查询物流信息"));
		assertEquals(View.GONE, detail.findViewById(view_text_commit_1).getVisibility()); // no rating
	}

	@Test
	public void untakenFastOrderIsChangedIntoANewOrder() {
		// A type "2" order still waiting, with no courier assigned.
		JSONObject old = order("h4", true, 8, "1", "2");
		OrderDetailActivity detail = detail(old);
		until(() -> text(detail, view_biaozhi).equals("无快递员抢单"));
		click(detail, view_text_commit_1);
		click(ShadowDialog.getLatestDialog(), bt_review_yes);
		// Confirming the change opens the order form.
		SureOrderActivity form = open(detail, SureOrderActivity.class);
		// The old order is gone from the server before the form is sent.
		assertFalse(server.orders().contains(old));
		assertEquals("王五 13911112222 广东省东莞市东城路1号 李四 13900139000 3 下午",
				text(form, view_text_2, view_text_2_1, text_1, view_edit_1, view_edit_2));
		((TextView) form.findViewById(view_edit_3)).setText("15");
		click(form, view_text_commit);
		until(() -> "恭喜您修改完毕".equals(text(ShadowDialog.getLatestDialog(), view_text_title_1)));
		// Lets two seconds of delayed work pass, after which the form has finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(form.isFinishing());
		// The new order is the last in the server's list.
		JSONObject made = server.orders().getJSONObject(server.orders().size() - 1);
		for (String key : new String[] { "type", "packType", "packWeight", "gatherDate", "jName", "jAddress", "sPhone" }) {
			assertEquals(old.get(key), made.get(key));
		}
		// The form's result makes the detail close too.
		back(detail, form);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void collectedOrderIsRatedThenTrackedNewestFirst() {
		JSONObject o = order("h5", true, 9, "2", "1");
		server.setOrderStatus("h5", "3", "32"); // the courier has collected it
		// Two tracking entries for the order's number Hh5.
		server.addLogistics("zhongtong", "Hh5", "2025-03-10 08:00:00", "已签收");
		server.addLogistics("zhongtong", "Hh5", "2025-03-09 18:00:00", "已揽收");
		OrderDetailActivity detail = detail(o);
		until(() -> text(detail, view_text_commit_1).equals("快递员评价"));
		click(detail, view_text_commit_1);
		Dialog say = ShadowDialog.getLatestDialog();
		// Picks an option in the rating dialog, then submits it.
		click(say, layout_lin_2);
		click(say, view_text_commit);
		until(() -> "恭喜，评价成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The server's order now has status 4 and evaluate 4, and the detail shows it finished.
		assertEquals("4 4 已完成", o.getString("status") + " " + o.getString("evaluate") + " " + text(detail, view_biaozhi));
		// The same button now opens tracking.
		click(detail, view_text_commit_1);
		SerchPostActivity track = open(detail, SerchPostActivity.class);
		until(() -> rows(track).equals(List.of("2025-03-10 08:00:00 已签收", "2025-03-09 18:00:00 已揽收")));
	}

	@Test
	public void orderOfAnUnlistedCompanyIsTrackedWithoutACompanyAlsoBySearch() {
		JSONObject o = order("h6", true, 9, "4", "1"); // finished
		o.put("companyName", "极兔"); // not among the companies that tracking knows
		// An entry for the same number under another company, which must not be shown.
		server.addLogistics("shunfeng", "Hh6", "2025-03-10 08:00:00", "顺丰的另一件");
		OrderDetailActivity detail = detail(o);
		until(() -> text(detail, view_text_commit_1).equals("查询物流信息"));
		click(detail, view_text_commit_1);
		SerchPostActivity track = open(detail, SerchPostActivity.class);
		assertEquals("Hh6 极兔", text(track, view_edit_1, view_edit_2));
		until(() -> "暂无物流信息~".equals(ShadowToast.getTextOfLatestToast())); // its own lookup
		// Counting toasts tells a new toast from the earlier one with the same text.
		int shown = ShadowToast.shownToastCount();
		click(track, tv_title_right); // search
		until(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("暂无物流信息~ []", ShadowToast.getTextOfLatestToast() + " " + rows(track));
	}

	@Test
	public void trackingFromTheHomeByScanPickerAndRecentNumbers() {
		// Clears the recent numbers, so the list at the end holds only this test's numbers.
		ACache.get(home).remove(SerchPostActivity.ACACHE_KEY_OF_ORDER_NUMBER);
		entry(3);
		SerchPostActivity track = open(home, SerchPostActivity.class);
		AutoCompleteTextView number = (AutoCompleteTextView) track.findViewById(view_edit_1);
		number.setText("7350000000001");
		click(track, view_edit_2);
		PickComplyActivity picker = open(track, PickComplyActivity.class);
		StickyListHeadersListView list = (StickyListHeadersListView) picker.findViewById(R.id.list);
		for (int i : new int[] { 8, 9 }) { // the 9 common companies, then the others
			assertEquals(i < 9 ? "常用快递公司" : "快递公司", text(list.getAdapter().getHeaderView(i, null, list), view_edit_1));
		}
		AutoCompleteTextView typed = (AutoCompleteTextView) picker.findViewById(autoCompleteTextView1);
		typed.setText("中通快递");
		// Picking the first suggestion selects the company and closes the picker.
		typed.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertTrue(picker.isFinishing());
		// Hands the picked company back to the tracking screen.
		back(track, picker);
		assertEquals("中通快递", text(track, view_edit_2));
		click(track, tv_title_right); // search
		// Three entries, the newest first.
		until(() -> rows(track).size() == 3 && rows(track).get(0).equals("2026-12-02 08:05:00 广州市天河区网点派件中"));

		// Set while the scanner is built and reset to null right after, so it does not reach later
		// tests; back then puts this number in the field.
		ScanActivity.number = "7350000000009";
		click(track, view_serch);
		ScanActivity scanner = open(track, ScanActivity.class);
		ScanActivity.number = null;
		back(track, scanner);
		assertEquals("7350000000009", number.getText().toString());
		click(track, tv_title_right);
		until(() -> "暂无物流信息~".equals(ShadowToast.getTextOfLatestToast()));
		number.setText("7350000000001"); // the recent numbers, newest first, filtered by what is typed
		until(() -> number.getAdapter().getCount() == 1);
		// Picking the suggestion fills the field.
		number.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("7350000000001", number.getText().toString());
	}

	static List<String> rows(SerchPostActivity track) {
		ListView lv = (ListView) track.findViewById(listView1);
		// Builds each item through the adapter, so items off screen count too.
		return IntStream.range(0, lv.getCount()).mapToObj(i -> text(lv.getAdapter().getView(i, null, lv), layout_lin_1))
				.collect(Collectors.toList());
	}

	/** Sets the page's date range to 2025-3-`from` .. 2025-3-`to` through its date pickers. */
	static void dates(View page, int from, int to) {
		for (int id : new int[] { text_time_begin, text_time_end }) {
			click(page, id);
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// Month index 2 is the third month, as DatePicker months start at 0.
			picker.updateDate(2025, 2, id == text_time_begin ? from : to);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Lets the pick reach the page before the next picker opens.
			idle();
		}
	}

	static View row(View page, String top) {
		ListView lv = (ListView) page.findViewById(listView1);
		View[] found = new View[1];
		// Searches only the rows laid out as children; the array lets the lambda keep what it
		// found.
		until(() -> (found[0] = IntStream.range(0, lv.getChildCount()).mapToObj(lv::getChildAt)
				.filter(r -> text(r, view_text_top).equals(top)).findFirst().orElse(null)) != null);
		return found[0];
	}

	OrderDetailActivity detail(Activity from, View page, View row, boolean asReceiver) {
		ListView lv = (ListView) page.findViewById(listView1);
		// The row's child index is passed as its position.
		return open(from, OrderDetailActivity.class, () -> lv.performItemClick(row, lv.indexOfChild(row), 0), asReceiver);
	}

	OrderDetailActivity detail(JSONObject o) {
		// Starts the detail directly with the order, without going through a list.
		return open(home, OrderDetailActivity.class, () -> StartActivityUtils.startOrderDetail(home, o.toJavaObject(Order.class)), false);
	}

	static int stamp(View row) {
		ImageView iv = (ImageView) row.findViewById(image_state);
		// 0 when no stamp is set, else the resource id that the drawable was made from.
		return iv.getDrawable() == null ? 0 : shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	static View page(HistorySendActivity history, int i) {
		ViewPager pager = (ViewPager) history.findViewById(view_view_pager);
		// Waits for both pages to be attached before taking one.
		until(() -> pager.getChildCount() == 2);
		return pager.getChildAt(i);
	}

	void entry(int i) {
		((GridView) home.findViewById(grid_entries)).performItemClick(null, i, i);
	}

	<T extends Activity> T open(Activity from, Class<T> cls) {
		return open(from, cls, () -> {}, false);
	}

	<T extends Activity> T open(Activity from, Class<T> cls, Runnable start, boolean asReceiver) {
		start.run();
		ShadowActivity.IntentForResult s = started(from);
		Intent intent = s.intent;
		request = s.requestCode;
		// Class and isGet are checked as one string, e.g. "…OrderDetailActivityfalse" when not
		// opened as the receiver.
		assertEquals(cls.getName() + asReceiver, intent.getComponent().getClassName() + intent.getBooleanExtra("isGet", false));
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return screen;
	}

	/** Hands the result of the screen last opened to `caller`. */
	void back(Activity caller, Activity screen) {
		// Uses the request code saved by open, so this follows the screen that open returned last.
		shadowOf(caller).callOnActivityResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	static ShadowActivity.IntentForResult started(Activity from) {
		ShadowActivity.IntentForResult[] s = new ShadowActivity.IntentForResult[1];
		// Once found, s[0] short-circuits the check, so the queue is not popped again on until's
		// final assert.
		until(() -> s[0] != null || (s[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		return s[0];
	}

	/** The texts of the views `ids` in an activity, a dialog or a view. */
	static String text(Object in, int... ids) {
		// A missing view reads as "", and the texts are joined by spaces.
		return Arrays.stream(ids).mapToObj(id -> find(in, id)).map(v -> v == null ? "" : "" + ((TextView) v).getText())
				.collect(Collectors.joining(" "));
	}

	static View find(Object in, int id) {
		// Anything that is not an activity or a dialog is taken as a view.
		return in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
	}

	static void click(Object in, int id) {
		find(in, id).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void until(BooleanSupplier done) {
		// Up to 1500 rounds of 20ms, about 30 seconds, running the main looper after each wait;
		// the assert then fails the test if the condition never held.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(20_000_000);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
