/*
 * Drives sign-up, sign-in, password reset and change, log-out and the form checks through the
 * screens under Robolectric, against a CourierServer started before each test. Each step builds
 * the activity the previous one started (open, next), fills fields and taps a button (tap), then
 * reads toasts, the cache and the server's user records. tap keeps running the main looper while a
 * dialog shows, so a test moves on only once the server call has returned. After each test the
 * seed user's password is set back, since some tests change it.
 */
package com.alderia.kdyg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alderia.kdyg.activity.ChangeMyPswActivity;
import com.alderia.kdyg.activity.ForgetPasswordActivity;
import com.alderia.kdyg.activity.MyMainActivity;
import com.alderia.kdyg.activity.SignInActivity;
import com.alderia.kdyg.activity.SignUpActivity;
import com.alderia.kdyg.model.User;
import com.alderia.kdyg.utils.ACache;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.MyMethods;
import com.welvemex.data.ClientInfo;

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

/** The account jobs through their screens, on the courier backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Phone of the seed account on the server; most tests sign it in with "123456".
	 */
	static final String SEED = "13800138000";
	CourierServer server;

	@Before
	public void start() throws Exception {
		shadowOf(getMainLooper()).idle(); // push registration gives the token
		server = CourierServer.start();
		// Marks the first run as done, so the launcher opens the sign-in screen that signInScreen
		// expects.
		ACache.get(RuntimeEnvironment.getApplication()).put("isFirst", "0");
	}

	@After
	public void restoreSeedPassword() {
		// The server keeps MD5 hashes, so this is the form that the reset and change tests
		// overwrite.
		server.user(SEED).put("password", MyMethods.getMD5("123456"));
	}

	/** Starts the screen of the intent. */
	static Activity open(Intent intent) throws Exception {
		// The screen class comes from the intent's component. setup runs create, start and resume,
		// and the idle runs what they posted.
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		shadowOf(getMainLooper()).idle();
		return a;
	}

	/** The screen that `a` opened last. */
	static Activity next(Activity a) throws Exception {
		// Takes the next intent from the shadow's queue, so each start can be followed only once;
		// with none, open fails on a null intent.
		return open(shadowOf(a).getNextStartedActivity());
	}

	/** Types the texts into the fields of the ids (in pairs), then taps `button` and waits for the server. */
	static void tap(Activity a, int button, Object... fields) throws Exception {
		// fields alternate view id and text, so (a, "x", b, "y") fills two fields; an odd count
		// fails on the last id.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		a.findViewById(button).performClick();
		// Up to 1500 rounds of 20ms, about 30 seconds, while the latest dialog is showing. On
		// time-out it returns anyway, and the caller's assertions fail.
		for (int i = 0; i < 1500; i++) {
			shadowOf(getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d == null || !d.isShowing()) {
				return;
			}
			Thread.sleep(20);
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The sign-in screen that the launcher (after the first run) opens. */
	static Activity signInScreen() throws Exception {
		return next(open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
	}

	static Activity signIn(String phone, String password) throws Exception {
		Activity in = signInScreen();
		// view_text_2 is the sign-in button, view_edit_1 the phone and editText2 the password.
		tap(in, R.id.view_text_2, R.id.view_edit_1, phone, R.id.editText2, password);
		return in;
	}

	@Test
	public void signUpInTwoStepsOpensTheHomeWithTheUserCached() throws Exception {
		Activity in = signInScreen();
		// view_text_3 on the sign-in screen starts the sign-up screen.
		tap(in, R.id.view_text_3);
		Activity up = next(in);
		String phone = "13700000401";
		tap(up, R.id.view_text_title_1, R.id.view_edit_1, phone);
		// server.sms gives the code sent to the phone; codes under "1" are used for sign-up, and
		// under "2" (below) for the reset.
		tap(up, R.id.view_text_commit, R.id.editText2, server.sms("1", phone));
		assertEquals("注册(2/2)", ((TextView) up.findViewById(R.id.tx_base_title)).getText().toString());
		// The second step takes the password twice and a referrer's phone, which is recorded on
		// the new user.
		tap(up, R.id.view_text_commit, R.id.editText3, "pw401", R.id.editText4, "pw401", R.id.editText5, SEED);
		Activity home = next(up);
		assertEquals(MyMainActivity.class, home.getClass());
		((GridView) home.findViewById(R.id.grid_entries)).performItemClick(null, 10, 10); // 免费电话
		// The dialer client behind the free-call entry must hold the id and key that the server
		// gave the new user.
		assertEquals(server.user(phone).getString("clientNumber") + " " + server.user(phone).getString("clientPwd"),
				ClientInfo.load().getId() + " " + ClientInfo.load().getKey()); // the dialer's VoIP client
		User cached = (User) ACache.get(up).getAsObject("user");
		assertEquals(phone, cached.getPhone());
		assertEquals(server.user(phone).getString("userId"), cached.getUserId());
		assertEquals(SEED, server.user(phone).getString("referrerPhone"));
		assertEquals(MyMethods.getMD5("pw401"), server.user(phone).getString("password"));
	}

	@Test
	public void signInFetchesTheDetailsOpensTheHomeAndTheNextLaunchGoesStraightThere() throws Exception {
		Activity in = signIn(SEED, "123456");
		assertEquals(MyMainActivity.class, next(in).getClass());
		// Sign-in finishes itself once the home is started.
		assertTrue(in.isFinishing());
		User u = (User) ACache.get(in).getAsObject("user");
		assertEquals("张三", u.getUserName());
		assertEquals("3", u.getCouponNum());
		assertEquals("60001", u.getClientNumber());
		assertEquals("a1b2c3d4", u.getClientPwd());
		assertEquals(MyMethods.getMD5("123456"), u.getPassword());
		// The device's push id is stored as the user's token on the server.
		assertEquals(Contants.getRegId(in), server.user(SEED).getString("token"));
		// A new launch finds the cached user and opens the home directly.
		assertEquals(MyMainActivity.class, next(signInScreen()).getClass());
	}

	@Test
	public void forgottenPasswordIsResetBySmsCode() throws Exception {
		Activity in = signInScreen();
		tap(in, R.id.view_text_title_1);
		Activity reset = next(in);
		assertEquals(ForgetPasswordActivity.class, reset.getClass());
		tap(reset, R.id.view_text_title_1, R.id.view_edit_1, SEED);
		tap(reset, R.id.view_text_commit, R.id.editText2, server.sms("2", SEED), R.id.editText3, "new402",
				R.id.editText4, "new402");
		assertTrue(reset.isFinishing());
		// The old password now fails, with the toast checked below.
		signIn(SEED, "123456");
		assertEquals("手机号或密码错误", toast());
		assertEquals(MyMainActivity.class, next(signIn(SEED, "new402")).getClass());
	}

	/**
	 * Set by settings(), so tests can check the home's own state after leaving it.
	 */
	Activity home;

	/** Signs the seed user in through the screens and opens the settings from the home's entry. */
	Activity settings() throws Exception {
		home = next(signIn(SEED, "123456"));
		GridView grid = (GridView) home.findViewById(R.id.grid_entries);
		int i = 0;
		// The settings entry is found by its label rather than a fixed position.
		while (!"设置".equals(grid.getItemAtPosition(i))) {
			i++;
		}
		grid.performItemClick(null, i, i);
		return next(home);
	}

	@Test
	public void changedPasswordSendsBackToSignInWhereItWorks() throws Exception {
		Activity set = settings();
		// layout_lin_1 in settings opens the password change.
		tap(set, R.id.layout_lin_1);
		Activity change = next(set);
		assertEquals(ChangeMyPswActivity.class, change.getClass());
		tap(change, R.id.view_text_commit, R.id.view_edit_1, "123456", R.id.view_edit_2, "new403", R.id.view_edit_3, "new403");
		assertEquals("修改成功", toast());
		assertTrue(change.isFinishing());
		Activity in = next(change);
		assertEquals(SignInActivity.class, in.getClass());
		tap(in, R.id.view_text_2, R.id.view_edit_1, SEED, R.id.editText2, "new403");
		assertEquals(MyMainActivity.class, next(in).getClass());
	}

	@Test
	public void logOutClearsTheCacheAndOpensSignIn() throws Exception {
		Activity set = settings();
		// view_text_commit in settings signs out.
		tap(set, R.id.view_text_commit);
		assertEquals(SignInActivity.class, next(set).getClass());
		assertTrue(home.isFinishing());
		assertNull(Contants.user);
		assertNull(ACache.get(set).getAsObject("user"));
		// Signing out clears the token on the server as well.
		assertNull(server.user(SEED).getString("token"));
	}

	@Test
	public void callAnsweredSignedInElsewhereClearsTheUserAndOpensSignIn() throws Exception {
		Activity set = settings();
		// A token from another device makes the server answer the sign-out as signed in elsewhere.
		server.user(SEED).put("token", "another-device");
		tap(set, R.id.view_text_commit);
		assertEquals("您的账号已在其他设备登录，请重新登录", toast());
		assertTrue(set.isFinishing());
		assertEquals(SignInActivity.class, next(set).getClass());
		assertNull(Contants.user);
		assertNull(ACache.get(set).getAsObject("user"));
	}

	/** Taps `button` with the fields given and returns the message shown. */
	static String said(Activity a, int button, Object... fields) throws Exception {
		// Clears earlier toasts, so a null result means this tap showed none.
		ShadowToast.reset();
		tap(a, button, fields);
		return toast();
	}

	@Test
	public void signInFormChecksItsFields() throws Exception {
		Activity in = signInScreen();
		int go = R.id.view_text_2, phone = R.id.view_edit_1, pwd = R.id.editText2;
		assertEquals("手机号码不能为空", said(in, go, phone, "", pwd, "123456"));
		assertEquals("手机号码格式不正确", said(in, go, phone, "1380013800", pwd, "123456"));
		assertEquals("密码不能为空", said(in, go, phone, SEED, pwd, ""));
		// Each failed check stays on the sign-in screen.
		assertNull(shadowOf(in).getNextStartedActivity());
	}

	@Test
	public void signUpFormChecksPhoneCodeAndPasswords() throws Exception {
		Activity up = open(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));
		int getCode = R.id.view_text_title_1, go = R.id.view_text_commit, phone = R.id.view_edit_1, code = R.id.editText2;
		assertEquals("手机号码不能为空", said(up, getCode, phone, ""));
		assertEquals("该手机号已注册", said(up, getCode, phone, SEED));
		// The commit checks the phone too, not only the code request.
		assertEquals("手机号码格式不正确", said(up, go, phone, "23700000404", code, "1"));
		String mine = "13700000404";
		tap(up, getCode, phone, mine);
		assertEquals("验证码不能为空", said(up, go, code, ""));
		assertEquals("验证码错误", said(up, go, code, "x" + server.sms("1", mine)));
		tap(up, go, code, server.sms("1", mine));
		int pwd = R.id.editText3, again = R.id.editText4;
		assertEquals("密码不能为空", said(up, go, pwd, "", again, ""));
		assertEquals("密码不一致", said(up, go, pwd, "pw404", again, "pw405"));
		// No account is created by steps that failed or stopped short.
		assertNull(server.user(mine));
	}

	@Test
	public void passwordFormsCheckCodeAndOldPassword() throws Exception {
		Activity reset = open(new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class));
		int go = R.id.view_text_commit;
		assertEquals("手机号码格式不正确", said(reset, R.id.view_text_title_1, R.id.view_edit_1, "138"));
		tap(reset, R.id.view_text_title_1, R.id.view_edit_1, SEED);
		assertEquals("验证码错误", said(reset, go, R.id.editText2, "000000x", R.id.editText3, "a", R.id.editText4, "a"));
		// Fields keep their text between taps: editText3 still holds "a", so "b" in editText4 does
		// not match.
		assertEquals("密码不一致", said(reset, go, R.id.editText2, server.sms("2", SEED), R.id.editText4, "b"));

		// settings() signs in and returns the settings screen, used here only as the intent's
		// context.
		Activity change = open(new Intent(settings(), ChangeMyPswActivity.class));
		int old = R.id.view_edit_1, pwd = R.id.view_edit_2, again = R.id.view_edit_3;
		assertEquals("原密码不能为空", said(change, go, old, "", pwd, "n", again, "n"));
		assertEquals("新密码不能为空", said(change, go, old, "123456", pwd, "", again, ""));
		// The old-password field still holds "123456" from the line above.
		assertEquals("密码不一致", said(change, go, pwd, "n", again, "m"));
		// The new fields both hold "n" now, leaving only the old password wrong.
		assertEquals("原密码错误", said(change, go, old, "654321", again, "n"));
		// None of the failed attempts changed the stored password.
		assertEquals(MyMethods.getMD5("123456"), server.user(SEED).getString("password"));
	}
}
