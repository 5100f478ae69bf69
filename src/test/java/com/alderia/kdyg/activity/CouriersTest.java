/*
 * Robolectric tests of the courier screens reached from the home, run against the local courier
 * server: the nearby map, a courier's card, the search by address and the frequent-courier list.
 * signedIn saves the user's frequent couriers and replaces them with an empty list; restore puts
 * that list back and removes any couriers a test added to the server. start builds the activity
 * named by a started intent, open taps a home entry and builds the screen it opens, and await
 * polls up to 600 times with a 50 ms sleep, about 30 s, idling the main looper between polls. The
 * tests read screen fields such as mapview, adapter and listview directly.
 */
package com.alderia.kdyg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alderia.kdyg.R;
import com.alderia.kdyg.model.CourierModel;
import com.alderia.kdyg.model.KdgModel;
import com.alderia.kdyg.model.User;
import com.alderia.kdyg.utils.Contants;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import listLoadMore.LoadingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CourierServer;

/** Couriers from the home: the nearby map, a courier's card, finding couriers by address, frequent couriers. */
@RunWith(RobolectricTestRunner.class)
public class CouriersTest {

	CourierServer server;
	JSONObject user;
	/**
	 * added collects the couriers a test puts on the server, so that restore can remove exactly
	 * those.
	 */
	JSONArray common, added = new JSONArray();
	MyMainActivity home;

	@Before
	public void signedIn() throws Exception {
		idle();
		server = CourierServer.start();
		user = server.user("13800138000");
		user.put("token", Contants.getRegId(RuntimeEnvironment.getApplication()));
		common = user.getJSONArray("comCouriers");
		user.put("comCouriers", new JSONArray());
		User u = new User();
		u.setUserId("1");
		u.setPhone("13800138000");
		Contants.user = u;
		// Both values lie outside the valid ranges of latitude (±90) and longitude (±180).
		Contants.lat = 91; // no position yet
		Contants.lng = 181;
		home = Robolectric.buildActivity(MyMainActivity.class).setup().get();
	}

	@After
	public void restore() {
		user.put("comCouriers", common);
		server.couriers().removeAll(added);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the HTTP answers show what is awaited. */
	static void await(Callable<Boolean> shown) throws Exception {
		for (int i = 0; i < 600 && !shown.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(shown.call());
	}

	static <T extends Activity> T start(Intent intent) throws Exception {
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		T a = (T) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
		idle();
		return a;
	}

	/** Taps the home's entry and starts the screen it opens. */
	<T extends Activity> T open(int entry) throws Exception {
		((GridView) home.findViewById(R.id.grid_entries)).performItemClick(null, entry, entry);
		return start(shadowOf(home).getNextStartedActivity());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the VISIBLE views among ids; with four of five star views shown, the result is 4.
	 */
	static int stars(View v, int... ids) {
		int n = 0;
		for (int id : ids) {
			n += v.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	/** The courier markers on the map (the "me" marker has no label). */
	static List<View> markers(NearKdgActivity map) {
		List<View> found = new ArrayList<View>();
		for (int i = 0; i < map.mapview.getChildCount(); i++) {
			// Only courier markers contain a title view, so the device's own marker is skipped.
			if (map.mapview.getChildAt(i).findViewById(R.id.view_text_title_1) != null) {
				found.add(map.mapview.getChildAt(i));
			}
		}
		return found;
	}

	NearKdgActivity map() throws Exception {
		final NearKdgActivity map = open(0);
		// The server's seed data has three couriers near the position, so the map is ready once
		// three markers are shown.
		await(() -> markers(map).size() == 3);
		return map;
	}

	static KdgModel km(Intent intent) {
		return (KdgModel) intent.getSerializableExtra("km");
	}

	@Test
	public void mapCentresOnTheLocationAndShowsTheNearCouriers() throws Exception {
		final NearKdgActivity map = map();
		assertEquals("顺丰", text(markers(map).get(0), R.id.view_text_title_1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View me = map.mapview.getChildAt(3); // 2 s later, the device's own marker: at the centre
		// The device's marker is centred horizontally on the map, within 1 px.
		assertEquals(map.mapview.getWidth() / 2f, me.getX() + me.getWidth() / 2f, 1);
		// Its bottom edge, the tip of the pin, sits at the map's vertical centre.
		assertEquals(map.mapview.getHeight() / 2f, me.getY() + me.getHeight(), 1);

		markers(map).get(1).performClick();
		Intent card = shadowOf(map).getNextStartedActivity();
		assertEquals(KdgInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("32", km(card).getCourierId());
		// The card also receives the device's latitude as an extra.
		assertEquals(22.5405, card.getDoubleExtra("latitude", 0), 1e-9);

		map.findViewById(R.id.tv_title_right).performClick(); // 刷新
		// A refresh clears the markers at once and the server's answer fills them again.
		assertEquals(0, markers(map).size());
		await(() -> markers(map).size() == 3);

		map.findViewById(R.id.view_bt).performClick();
		Intent list = shadowOf(map).getNextStartedActivity();
		assertEquals(CommentKdgActivity.class.getName(), list.getComponent().getClassName());
		// The list is opened with isOrder set to true.
		assertTrue(list.getBooleanExtra("isOrder", false));
	}

	@Test
	public void noCourierNearLeavesTheMapEmpty() throws Exception {
		String here = System.getProperty("tencent.location");
		// The property moves the device far from every seeded courier; the old value is put back
		// in finally because system properties are shared by the whole JVM.
		System.setProperty("tencent.location", "39.9087,116.3975,20");
		try {
			home = Robolectric.buildActivity(MyMainActivity.class).setup().get(); // the home locates the device here
			NearKdgActivity map = open(0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Only the device's own marker appears.
			await(() -> map.mapview.getChildCount() == 1); // the device's own marker
			// A further wait shows that no courier marker arrives late.
			Thread.sleep(300);
			idle();
			assertEquals(0, markers(map).size());
		} finally {
			System.setProperty("tencent.location", here);
		}
	}

	@Test
	public void cardShowsTheCourierCallsChatsOrdersAndSetsHimFrequent() throws Exception {
		NearKdgActivity map = map();
		markers(map).get(1).performClick();
		KdgInfoActivity card = start(shadowOf(map).getNextStartedActivity());
		View v = card.getWindow().getDecorView();
		// The test waits for both the name and the areas, which fill the card once the server
		// answers.
		await(() -> text(v, R.id.view_text_2).equals("刘师傅") && !text(v, R.id.view_text_4).isEmpty());
		assertEquals("中通 13700000032 南山区科技园,南山区蛇口", text(v, R.id.view_text_title_1) + " "
				+ text(v, R.id.view_text_3) + " " + text(v, R.id.view_text_4));
		assertEquals(4, stars(v, R.id.view_image_1, R.id.view_image_2, R.id.view_image_3, R.id.view_image_4, R.id.view_image_5));

		card.findViewById(R.id.lin_phone).performClick();
		Intent dial = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13700000032", dial.getAction() + " " + dial.getData());
		card.findViewById(R.id.layout_lin_3).performClick();
		Intent chat = shadowOf(card).getNextStartedActivity();
		assertEquals("32", chat.getData().getQueryParameter("targetId"));
		// The chat intent carries only a URI, so the package manager resolves which activity
		// handles it before that activity is built.
		Activity talk = start(chat.setClassName(card, card.getPackageManager().resolveActivity(chat, 0).activityInfo.name));
		assertEquals(ConversationActivity.class + " 刘师傅", talk.getClass() + " " + text(talk.getWindow().getDecorView(), R.id.tx_base_title));
		card.findViewById(R.id.layout_lin_1).performClick();
		Intent order = shadowOf(card).getNextStartedActivity();
		assertEquals(SureOrderActivity.class.getName() + " 32", order.getComponent().getClassName() + " " + km(order).getCourierId());

		card.findViewById(R.id.layout_lin_2).performClick();
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.view_text_title_1) != null);
		assertEquals("成功设置刘师傅为常用快递员", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.view_text_title_1));
		// now frequent: a blue pin on the map, and in the list
		map.findViewById(R.id.tv_title_right).performClick();
		await(() -> markers(map).size() == 3);
		// The frequent courier's pin uses the blue drawable, while the others keep the plain one.
		assertEquals(R.drawable.pic_map_marker_blue, shadowOf(((android.widget.ImageView) markers(map).get(1)
				.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.pic_map_marker, shadowOf(((android.widget.ImageView) markers(map).get(0)
				.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
		final CommentKdgActivity list = open(6);
		// The frequent list, entry 6, now holds just this courier.
		await(() -> list.adapter.getCount() == 1);
		assertEquals("刘师傅", list.adapter.mInfos.get(0).getCourierName());
	}

	@Test
	public void restingCourierTakesNoOrder() throws Exception {
		NearKdgActivity map = map();
		// The third seeded courier is resting, so tapping order shows a toast and starts no order
		// screen.
		markers(map).get(2).performClick();
		KdgInfoActivity card = start(shadowOf(map).getNextStartedActivity());
		await(() -> text(card.getWindow().getDecorView(), R.id.view_text_2).equals("陈师傅"));
		card.findViewById(R.id.layout_lin_1).performClick();
		assertEquals("亲，您常用的快递小哥正在休息", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(card).getNextStartedActivity());
	}

	@Test
	public void findCouriersFromTheLocationPageByPage() throws Exception {
		for (int i = 0; i < 25; i++) { // 25 couriers serve the street of the location
			// Ids run from 50 to 524, and the phone is "1360000" + (1000 + i), so i = 20 gives
			// 13600001020.
			added.add(JSON.parseObject("{courierId:'5" + i + "',courierName:'小哥" + i + "',companyName:'申通',phone:'1360000"
					+ (1000 + i) + "',areas:[{provinceName:'广东省',cityName:'深圳市',districtsName:'南山区',address:'科苑路'}]}"));
		}
		server.couriers().addAll(added);
		final SerchNearKdgActivity find = open(1);
		// The first page holds 20 of the 25 couriers.
		await(() -> find.adapter.getCount() == 20);
		assertEquals("科苑路 深圳市南山区粤海街道", find.editAdress.getText() + " " + find.textAdressDetail.getText());

		// first = 1 and visible = 20 of a total of 21 reach the footer; the idle scroll state then
		// loads the next page.
		find.listManager.onScroll(find.listview, 1, 20, 21); // scrolled to the footer
		find.listManager.onScrollStateChanged(find.listview, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds the remaining 5, for 25 in all.
		await(() -> find.adapter.getCount() == 25);
		assertEquals("小哥0 小哥24", ((CourierModel) find.adapter.getItem(0)).getCourierName() + " "
				+ ((CourierModel) find.adapter.getItem(24)).getCourierName());
		// Position 25, after the 25 couriers, is the footer, which says no more can be loaded.
		LoadingView footer = (LoadingView) find.listview.getAdapter().getView(25, null, find.listview);
		assertEquals("亲，没有更多可加载了~", footer.textView.getText().toString());

		find.listview.performItemClick(null, 20, 20);
		// Tapping the row at position 20 dials that courier's number.
		assertEquals("tel:13600001020", shadowOf(find).getNextStartedActivity().getData().toString());

		find.editAdress.setText("科技园"); // a new search starts again at its first page
		find.serch.performClick();
		// The new search finds only the 3 seeded couriers and not the 25 added ones.
		await(() -> find.adapter.getCount() == 3);
	}

	@Test
	public void emptyAddressIsRefusedAndAFruitlessSearchSaysSo() throws Exception {
		final SerchNearKdgActivity find = open(1);
		await(() -> find.adapter.mInfos != null); // the screen's own search, for the fix's street, has been answered
		ShadowToast.reset();
		find.editAdress.setText("科技园");
		find.serch.performClick();
		await(() -> find.adapter.getCount() == 3);
		find.editAdress.setText("火星路");
		find.serch.performClick();
		// A street with no couriers empties the list and shows a toast.
		await(() -> find.adapter.getCount() == 0);
		assertEquals("没搜索到哦~", ShadowToast.getTextOfLatestToast());
		find.editAdress.setText("");
		find.serch.performClick();
		// The empty address is refused at once, without waiting for the server.
		assertEquals("请输入您的当前地址", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void frequentCouriersAreListedDeletedAndOpened() throws Exception {
		user.getJSONArray("comCouriers").add(JSON.parseObject("{comCourierId:'901',courierId:'31'}"));
		user.getJSONArray("comCouriers").add(JSON.parseObject("{comCourierId:'902',courierId:'32'}"));
		final CommentKdgActivity list = open(6);
		await(() -> list.listView.getChildCount() == 3); // two rows and the delete footer
		list.tvCommit.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_review_yes).performClick();
		// Confirming a delete with nothing selected shows a toast.
		assertEquals("请选择需删除的快递员", ShadowToast.getTextOfLatestToast());

		// Ticks the first row's selection before deleting.
		list.listView.getChildAt(0).findViewById(R.id.view_image_1).performClick();
		list.tvCommit.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_review_yes).performClick();
		await(() -> list.listView.getChildCount() == 2);
		// The server keeps only the frequent courier that was not deleted.
		assertEquals("[{\"comCourierId\":\"902\",\"courierId\":\"32\"}]", user.getJSONArray("comCouriers").toJSONString());
		ViewGroup row = (ViewGroup) list.listView.getChildAt(0);
		assertEquals("刘师傅", text(row, R.id.view_text_title_1));
		assertEquals(4, stars(row, R.id.view_start_1, R.id.view_start_2, R.id.view_start_3, R.id.view_start_4, R.id.view_start_5));

		// Tapping the remaining row opens that courier's card.
		list.listView.performItemClick(row, 0, 0);
		Intent card = shadowOf(list).getNextStartedActivity();
		assertEquals(KdgInfoActivity.class.getName() + " 32", card.getComponent().getClassName() + " " + km(card).getCourierId());
	}
}
