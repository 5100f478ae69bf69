/*
 * Checks the home screen with the seed user signed in directly. Each grid entry starts the screen
 * whose title matches its label. Screens leave AppManager's list once destroyed after their back
 * button. A push saying the account signed in elsewhere finishes the home, clears the user and
 * opens sign-in. Setup registers this device's push id as the user's token on a freshly started
 * CourierServer and caches the user before building the home.
 */
package com.alderia.kdyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.alderia.kdyg.activity.MyMainActivity;
import com.alderia.kdyg.activity.SettingActivity;
import com.alderia.kdyg.activity.SignInActivity;
import com.alderia.kdyg.model.User;
import com.alderia.kdyg.utils.ACache;
import com.alderia.kdyg.utils.Contants;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home: each entry opens its screen, and a screen closed is let go; a push that the account signed in elsewhere
 * sends back to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	ActivityController<MyMainActivity> run;
	MyMainActivity home;

	@Before
	public void signedIn() throws Exception {
		// the seed user, signed in on this device (once push registration has given its id)
		shadowOf(Looper.getMainLooper()).idle();
		// Matching the token to this device's push id keeps server calls from being answered as
		// signed in elsewhere.
		server.CourierServer.start().user("13800138000").put("token", Contants.getRegId(RuntimeEnvironment.getApplication()));
		User user = new User();
		user.setUserId("1");
		user.setPhone("13800138000");
		Contants.user = user;
		// Cached as well as set in Contants, so the clearing of both can be checked.
		ACache.get(RuntimeEnvironment.getApplication()).put("user", user);
		run = Robolectric.buildActivity(MyMainActivity.class).setup();
		home = run.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		// label, screen: each screen's title is its entry's label
		String[][] entries = { { "附近快递员", "NearKdgActivity" }, { "快找小哥", "SerchNearKdgActivity" },
				{ "马上下单", "SureOrderActivity" }, { "快递追击", "SerchPostActivity" }, { "历史快件", "HistorySendActivity" },
				{ "我收到的", "HistoryGetActivity" }, { "常用快递员", "CommentKdgActivity" },
				{ "常用地址", "CommentAddressActivity" }, { "扫一扫支付", "ScanPayActivity" }, { "设置", "SettingActivity" } };
		GridView grid = (GridView) home.findViewById(R.id.grid_entries);
		assertEquals(entries.length + 1, grid.getCount()); // and the dialer's free calls (DialerTest)
		for (int i = 0; i < entries.length; i++) {
			assertEquals(entries[i][0], grid.getItemAtPosition(i));
			grid.performItemClick(null, i, i);
			// The intent is taken from the queue, so the next round of the loop sees only its own
			// start.
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals("com.alderia.kdyg.activity." + entries[i][1], intent.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// tx_base_title is the text of the screen's top bar.
			assertEquals(entries[i][0], ((TextView) screen.findViewById(R.id.tx_base_title)).getText().toString());
		}
	}

	@Test
	public void screensClosedByTheirTopBarBackAreLetGo() throws Exception {
		((GridView) home.findViewById(R.id.grid_entries)).performItemClick(null, 9, 9); // 设置
		// The settings screen is built from the intent that the click started.
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		for (ActivityController<?> screen : new ActivityController<?>[] { setting, run }) {
			Activity a = (Activity) screen.get();
			// Both the settings screen and the home are in the list while alive.
			assertTrue(held().contains(a));
			a.findViewById(R.id.iv_base_back).performClick();
			assertTrue(a.isFinishing());
			// The screen is checked out of the list after its lifecycle runs on to destroy.
			screen.pause().stop().destroy();
			assertFalse(held().contains(a));
		}
	}

	/** The screens that AppManager holds to finish them all at once. */
	static List<?> held() throws Exception {
		// activities is a private static field, read by reflection with a null instance.
		Field f = AppManager.class.getDeclaredField("activities");
		f.setAccessible(true);
		return (List<?>) f.get(null);
	}

	@Test
	public void pushOfASignInElsewhereSendsBackToSignIn() {
		// Sends the pass-through message text to the app.
		MiPushClient.sendPassThroughMessage(home, "您的账号已在其他设备登陆");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SignInActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		// Both the signed-in user and its cached copy are cleared.
		assertNull(Contants.user);
		assertNull(ACache.get(home).getAsObject("user"));
	}
}
