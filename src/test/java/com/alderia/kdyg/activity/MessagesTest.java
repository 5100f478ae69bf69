/*
 * Robolectric tests of the home screen's messaging against a local CourierServer: chatting with a
 * courier, the chat list and its unread badges, the system-message tab, and pass-through pushes.
 * Each test starts with the server's message list emptied and gets it back afterwards, so messages
 * a test adds or deletes don't reach the next test. The static helpers drain the main looper and
 * poll until a condition holds, because the screens load their rows from callbacks posted to that
 * looper. The helpers also build whatever activity a click starts, including chat intents that
 * name no class.
 */
package com.alderia.kdyg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alderia.kdyg.KdygConfig;
import com.alderia.kdyg.R;
import com.alderia.kdyg.model.KdgModel;
import com.alderia.kdyg.model.User;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.StartActivityUtils;
import com.alibaba.fastjson.JSONArray;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CourierServer;

/** Messages on the home: chat with a courier, system messages, push. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	CourierServer server;
	/**
	 * Copy of the server's messages taken before each test and put back after it.
	 */
	JSONArray kept;
	ActivityController<MyMainActivity> run;
	MyMainActivity home;

	@Before
	public void backend() throws Exception {
		// Runs main-looper tasks already queued before the server starts.
		idle();
		server = CourierServer.start();
		// Gives the server's record for that phone number the value Contants.getRegId returns for
		// this app.
		server.user("13800138000").put("token", Contants.getRegId(RuntimeEnvironment.getApplication()));
		// Cloned because the next line empties the very list returned by messages().
		kept = (JSONArray) server.messages().clone();
		server.messages().clear();
	}

	@After
	public void restore() {
		server.messages().clear();
		server.messages().addAll(kept);
		// Chained assignment puts all three notification switches back on, since the push test
		// turns two of them off.
		KdygConfig.IS_MSG = KdygConfig.IS_VOICE = KdygConfig.IS_SHAPE = true;
	}

	/** The seed user, signed in, on the home. */
	void signIn() {
		User u = new User();
		u.setUserId("1");
		u.setPhone("13800138000");
		// Set before the activity is built so the home starts with a user signed in.
		Contants.user = u;
		run = Robolectric.buildActivity(MyMainActivity.class).setup();
		home = run.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(Callable<Boolean> shown) throws Exception {
		// Polls up to 600 times at 50 ms, about 30 seconds, idling the looper between tries so
		// posted results get applied. The final assert fails the test if the condition never held.
		for (int i = 0; i < 600 && !shown.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(shown.call());
	}

	static Activity start(Intent intent) throws Exception {
		// Builds the class the intent names by reflection, so any screen a click started can be
		// run; asSubclass throws if that class is not an Activity.
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
		idle();
		return a;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ListView list(Fragment f) {
		// Every tab fragment holds its rows in listView1.
		return (ListView) f.getView().findViewById(R.id.listView1);
	}

	/** The home's system-message tab, once its first load is shown. */
	ListView systemMessages(int rows) throws Exception {
		signIn();
		home.findViewById(R.id.view_title_msg_right).performClick();
		final ListView list = list(home.sysFragment);
		// The wait is on laid-out children, so it ends only once the rows are drawn.
		await(() -> list.getChildCount() == rows);
		return list;
	}

	/** The conversation screen that a chat intent opens, through the manifest's filter. */
	static Activity talk(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent, so each started screen is taken once.
		Intent chat = shadowOf(from).getNextStartedActivity();
		// A chat intent names no class. resolveActivity matches it against the manifest, and
		// setClassName makes it explicit so start can build it.
		return start(chat.setClassName(from, from.getPackageManager().resolveActivity(chat, 0).activityInfo.name));
	}

	/** The messages that the conversation view shows, oldest first. */
	static String said(Activity talk) {
		ListView said = (ListView) talk.findViewById(android.R.id.list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < said.getCount(); i++) {
			// Builds each row with a null convertView, so rows that are not laid out are counted
			// too. Each row is expected to be a TextView.
			sb.append('[').append(((TextView) said.getAdapter().getView(i, null, said)).getText()).append(']');
		}
		return sb.toString();
	}

	@Test
	public void chatWithACourierSendsOrdersFromItAndIsListedUntilDeleted() throws Exception {
		signIn();
		// The second courier in the server's list; later assertions expect the name 刘师傅 and
		// courier id 32.
		KdgModel km = server.couriers().getJSONObject(1).toJavaObject(KdgModel.class);
		StartActivityUtils.startKdgInfo(home, km, 22.5405, 113.9344);
		Activity card = start(shadowOf(home).getNextStartedActivity());
		// Opens the chat, whose intent talk resolves next.
		card.findViewById(R.id.layout_lin_3).performClick();
		final Activity talk = talk(card);
		assertEquals(ConversationActivity.class + " 刘师傅", talk.getClass() + " " + text(talk.getWindow().getDecorView(), R.id.tx_base_title));
		EditText box = (EditText) talk.findViewById(android.R.id.edit);
		// A box holding only a space.
		box.setText(" ");
		talk.findViewById(android.R.id.button1).performClick(); // an empty box sends nothing
		box.setText("明早九点前来取件");
		talk.findViewById(android.R.id.button1).performClick();
		// A single bracketed message shows that the blank press sent nothing.
		assertEquals("[明早九点前来取件]", said(talk));
		talk.findViewById(R.id.tv_title_right).performClick(); // 下单
		// The order screen starts from a callback, so the test waits for its intent.
		await(() -> shadowOf(talk).peekNextStartedActivity() != null);
		Intent order = shadowOf(talk).getNextStartedActivity();
		assertEquals(SureOrderActivity.class.getName() + " 32", order.getComponent().getClassName() + " "
				+ ((KdgModel) order.getSerializableExtra("km")).getCourierId());

		// signed out (which forgets the chat partners' names) and in again: the chat list names the courier
		Contants.clear();
		signIn();
		final ListView list = list(home.chatFragment);
		// The partner's name is fetched again after sign-in, so the wait includes it.
		await(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.view_text_title_1).equals("刘师傅"));
		assertEquals("刚刚 明早九点前来取件", text(list.getChildAt(0), R.id.view_text_title_2) + " " + text(list.getChildAt(0), R.id.tv1));
		list.getChildAt(0).findViewById(R.id.layout_delet).performClick();
		idle();
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getChildCount());
		// no conversation left: the tab says so
		run.pause().resume();
		idle();
		// getCount checks the adapter itself, since no children were left already.
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_text_empty).getVisibility());
	}

	@Test
	public void aCouriersMessageIsListedUnreadUntilItsConversationIsOpened() throws Exception {
		signIn();
		RongIM.getInstance().getRongIMClient().receiveMessage(Conversation.ConversationType.PRIVATE, "33",
				TextMessage.obtain("快件已到楼下")); // the IM cloud delivers it
		run.pause().resume(); // the chat list reloads
		final ListView list = list(home.chatFragment);
		await(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.view_text_title_1).equals("陈师傅"));
		// The unread badge shows 1 for the one received message.
		assertEquals("快件已到楼下 1", text(list.getChildAt(0), R.id.tv1) + " " + text(list.getChildAt(0), R.id.newf_tv_1));

		// Clicks the first row at position 0 with id 0, which starts the chat intent.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity talk = talk(home);
		assertEquals("[快件已到楼下]", said(talk));
		run.pause().resume();
		idle();
		// The badge is hidden only after the list reloads.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.newf_tv_1).getVisibility());
	}

	@Test
	public void chatsReopenedWithNoUserSignedInAndNoPartnerPickedStillShow() throws Exception {
		// as the system reopens the home and a conversation once the app's process has been ended
		RongIM.getInstance().getRongIMClient().receiveMessage(Conversation.ConversationType.PRIVATE, "34",
				TextMessage.obtain("快件放门卫了"));
		Contants.clear();
		// No signIn and no user: the home is built straight after clearing.
		home = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		final ListView list = list(home.chatFragment);
		await(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.view_text_title_1).equals("赵师傅"));
		// Starts the chat with just an id and a name, without a courier model.
		RongIM.getInstance().startPrivateChat(home, "34", "赵师傅");
		Activity talk = talk(home);
		assertEquals("[快件放门卫了]", said(talk));
		assertEquals(View.GONE, talk.findViewById(R.id.tv_title_right).getVisibility()); // no courier to order from
	}

	@Test
	public void systemMessagesAreListedOpenedDeletedAndMarkedRead() throws Exception {
		// Stores one system message for the signed-in phone number.
		server.addMessage("13800138000", "优惠活动", "新用户下单立减5元");
		ListView list = systemMessages(1);
		View row = list.getChildAt(0);
		assertEquals("优惠活动 新用户下单立减5元 刚刚", text(row, R.id.view_text_title_1) + " " + text(row, R.id.tv1) + " "
				+ text(row, R.id.view_text_title_2));
		// Showing the row marks the message read on the server.
		await(() -> "1".equals(server.messages().getJSONObject(0).getString("isRead")));

		list.performItemClick(row, 0, 0);
		// Clicking the row opens a dialog with the message body.
		assertEquals("新用户下单立减5元", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.view_text_title_1));
		row.findViewById(R.id.layout_delet).performClick();
		await(() -> list.getChildCount() == 0);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.messages().size());
	}

	@Test
	public void deletingAMessageTheServerNoLongerHasKeepsItsRow() throws Exception {
		server.addMessage("13800138000", "优惠活动", "新用户下单立减5元");
		ListView list = systemMessages(1);
		// Removes the message on the server only, so the row stays on screen.
		server.messages().clear();
		list.getChildAt(0).findViewById(R.id.layout_delet).performClick();
		await(() -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void pushShowsANotificationAsSetAndRefreshesTheSystemMessages() throws Exception {
		server.addMessage("13800138000", "优惠活动", "新用户下单立减5元");
		final ListView list = systemMessages(1);
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		KdygConfig.IS_SHAPE = false; // sound, no vibration
		server.addMessage("13800138000", "快件签收", "您的快件已签收");
		// Delivers the text as a pass-through push to the app.
		MiPushClient.sendPassThroughMessage(home, "您的快件已签收");
		idle();
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("您的快件已签收", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Defaults hold the sound flag alone, so no vibration is asked for.
		assertEquals(Notification.DEFAULT_SOUND, shown.get(0).defaults);
		// The push also reloads the tab, which now holds both messages.
		await(() -> list.getCount() == 2);

		// Cleared so the last check counts only what the next push shows.
		nm.cancelAll();
		KdygConfig.IS_MSG = false; // no message notices
		MiPushClient.sendPassThroughMessage(home, "您的快件已揽收");
		idle();
		assertEquals(0, shadowOf(nm).size());
	}
}
