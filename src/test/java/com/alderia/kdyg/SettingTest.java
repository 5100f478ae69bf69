/*
 * Robolectric tests of the settings screen against the local courier server. They cover the push
 * switches saved in ACache and read back when the application is created again, the notifications
 * shown for pass-through messages depending on those switches, the update check with its download,
 * and the common-questions row. restore runs after each test: it turns all three switches back on
 * and sets the server's version record to "1" with no apk. await polls up to 1200 times with a 25
 * ms sleep, about 30 s, and idles the main looper so that background HTTP answers reach the
 * screen.
 */
package com.alderia.kdyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderia.kdyg.activity.CommentQutionseActivity;
import com.alderia.kdyg.activity.SettingActivity;
import com.alderia.kdyg.utils.ACache;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.CourierServer;

/** Settings: the push switches, the update check and download, the common questions. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	final Application app = RuntimeEnvironment.getApplication();

	static NotificationManager notices(Context c) {
		return (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void restore() throws Exception {
		KdygConfig.IS_MSG = KdygConfig.IS_VOICE = KdygConfig.IS_SHAPE = true;
		CourierServer.start().setVersion("1", "", null);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	SettingActivity settings() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return s;
	}

	/**
	 * Returns the resource id the switch's drawable was created from, for comparison with pic_open
	 * and pic_close.
	 */
	int icon(SettingActivity s, int id) {
		return shadowOf(((ImageView) s.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps 检查更新 and waits for what it shows: a toast, or the dialog of a newer version. */
	static void checkUpdate(SettingActivity s) throws InterruptedException {
		// Clearing the toasts keeps an earlier toast from ending the wait at once.
		ShadowToast.reset();
		s.findViewById(R.id.layout_lin_6).performClick();
		// A ProgressDialog is also an AlertDialog, so it is excluded; its showing alone does not
		// mean the check has been answered.
		await(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
	}

	/** Taps 确认 of the latest dialog and runs the tap, which the dialog posts to the main looper. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's tap is posted to the main looper, so one task must run before its
		// effect can be seen.
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void pushSwitchesAreSavedReadAtNextStartAndFollowedByPushNotices() throws Exception {
		SettingActivity s = settings();
		assertEquals(R.drawable.pic_open, icon(s, R.id.view_image_2));
		// Each tap toggles one switch row, so all three end up off.
		for (int row : new int[] { R.id.layout_lin_3, R.id.layout_lin_4, R.id.layout_lin_5 }) {
			s.findViewById(row).performClick();
		}
		assertEquals(R.drawable.pic_close, icon(s, R.id.view_image_1));
		assertEquals(R.drawable.pic_close, icon(s, R.id.view_image_3));
		// The switch is saved as "0" when off.
		assertEquals("0", ACache.get(app).getAsString("isVoice"));

		// next start: the application reads the saved switches back
		KdygConfig.IS_MSG = KdygConfig.IS_VOICE = KdygConfig.IS_SHAPE = true;
		app.onCreate();
		// Recreating the application reads the saved "0" values and overrides the true values set
		// just above.
		assertFalse(KdygConfig.IS_MSG || KdygConfig.IS_VOICE || KdygConfig.IS_SHAPE);
		s = settings();
		assertEquals(R.drawable.pic_close, icon(s, R.id.view_image_2));

		MiPushClient.sendPassThroughMessage(app, "快件已签收");
		shadowOf(Looper.getMainLooper()).idle();
		// With the message switch off, a pass-through message produces no notification.
		assertEquals(0, shadowOf(notices(app)).size());
		// Turning the first row's switch back on makes the same message produce a notification.
		s.findViewById(R.id.layout_lin_3).performClick();
		MiPushClient.sendPassThroughMessage(app, "快件已签收");
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(notices(app)).getAllNotifications().get(0);
		assertEquals("快件已签收", n.extras.getString(Notification.EXTRA_TEXT));
		// Sound and vibration are still off, so neither default flag is set on the notification.
		assertEquals(0, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
	}

	@Test
	public void newerVersionAsksThenDownloadsWithProgressAndDeletesAnApkWithoutTheAppsSignature() throws Exception {
		// the app's resources apk: its package, but unsigned (and Robolectric reads no apk signature anyway)
		CourierServer.start().setVersion("2", "修复若干问题", Files.readAllBytes(Paths.get(app.getApplicationInfo().sourceDir)));
		SettingActivity s = settings();
		checkUpdate(s);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The update text of the version record appears as the dialog's title.
		assertEquals("修复若干问题", shadowOf(ask).getTitle().toString());
		confirm();
		Notification progress = shadowOf(notices(s)).getAllNotifications().get(0);
		// During the download a notification with the custom progress layout is shown.
		assertEquals(R.layout.notify_version_update, progress.contentView.getLayoutId());

		await(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the progress notification is removed and no installer is started.
		assertEquals(0, shadowOf(notices(s)).size());
		assertNull(shadowOf(s).getNextStartedActivity());
		File dir = new File(Environment.getExternalStorageDirectory(), "dcg");
		assertTrue(dir.isDirectory());
		// The download directory exists, but the file for version 2 is gone.
		assertFalse(new File(dir, "kdyg-2.apk").exists());
	}

	@Test
	public void failedDownloadSaysSoAndLetsTheUserTryAgain() throws Exception {
		CourierServer.start().setVersion("3", "新版本", null); // the record names an apk the server doesn't have
		SettingActivity s = settings();
		checkUpdate(s);
		confirm();
		await(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, shadowOf(notices(s)).size());

		checkUpdate(s);
		confirm();
		// A second attempt is not refused as already running, so the first failure cleared the
		// in-progress state, and a new progress notification appears.
		assertNotEquals("正在更新中", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(notices(s)).size());
		await(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sameVersionSaysUpToDateAndUnreachableServerSaysNetworkError() throws Exception {
		SettingActivity s = settings();
		checkUpdate(s); // the seed record: versionId 1, the app's versionCode
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		ProxySelector direct = ProxySelector.getDefault();
		// Setting the JVM-wide default proxy makes the request fail; it is restored in finally so
		// that later tests connect directly.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1))); // nothing listens there
		try {
			checkUpdate(s);
		} finally {
			ProxySelector.setDefault(direct);
		}
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commonQuestionsRowOpensItsScreen() {
		SettingActivity s = settings();
		s.findViewById(R.id.layout_lin_2).performClick();
		CommentQutionseActivity q = Robolectric
				.buildActivity(CommentQutionseActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("常见问题", ((TextView) q.findViewById(R.id.tx_base_title)).getText().toString());
	}
}
