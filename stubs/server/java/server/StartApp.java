package server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the replacement servers on 127.0.0.1, then the app's launcher through the
 * manifest's MAIN/LAUNCHER intent under Robolectric, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("courier backend: " + CourierServer.start().url());
		CardLicenceServer.start(0);
		CallBackServer.start(0);
		VoipRestServer.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity launcher = Robolectric.buildActivity(cls, main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		System.out.println("launcher: " + launcher.getClass().getName());
		// a launcher that hands on and closes: the first screen is the one it opens
		while (next != null && launcher.isFinishing()) {
			System.out.println("opens: " + next.getComponent().getClassName());
			cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			launcher = Robolectric.buildActivity(cls, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(launcher).getNextStartedActivity();
		}
		System.out.println("shows: " + texts(launcher.getWindow().getDecorView()));
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			sb.append('[').append(((TextView) v).getText()).append(']');
		} else if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
			sb.append("[page ").append(((ViewPager) v).getCurrentItem() + 1).append('/')
					.append(((ViewPager) v).getAdapter().getCount()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
