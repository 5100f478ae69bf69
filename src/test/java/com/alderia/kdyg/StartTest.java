/*
 * Robolectric tests that follow the start of the app through the intents each activity starts.
 * launcher asks the package manager for the activity that handles MAIN/LAUNCHER in this package,
 * and next builds an activity from an intent and returns the intent it starts in turn. On the
 * first run, the launcher leads to the guide; its enter button becomes visible only on the third
 * page and opens sign-in, and a later launch skips the guide. With isFirst saved as "0" and a
 * cached user, sign-in goes straight on to the home.
 */
package com.alderia.kdyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alderia.kdyg.activity.GuideActivity;
import com.alderia.kdyg.activity.MyMainActivity;
import com.alderia.kdyg.activity.SignInActivity;
import com.alderia.kdyg.model.User;
import com.alderia.kdyg.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher, the guide on the first run, sign-in, and a cached user's way to the home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the activity of the intent and returns the intent of the activity it starts in turn. */
	static Intent next(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null if the activity started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent launcher() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity that answers the launcher intent.
		String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)
				.get(0).activityInfo.name;
		return main.setClassName(RuntimeEnvironment.getApplication(), name);
	}

	/**
	 * Depth-first search for the first view with the id that is itself VISIBLE; the children of a
	 * hidden group are still searched, and null is returned when none matches.
	 */
	static View visible(View v, int id) {
		if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = visible(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void firstRunShowsGuideWhoseLastPageOpensSignIn() throws Exception {
		Intent guide = next(launcher());
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

		Activity a = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		// On the first page the enter button is not visible.
		assertEquals(null, visible(a.getWindow().getDecorView(), R.id.enterBtn));
		((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		visible(a.getWindow().getDecorView(), R.id.enterBtn).performClick();
		assertEquals(SignInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The guide finishes itself once it has opened sign-in.
		assertTrue(a.isFinishing());

		// the guide is shown once only
		assertEquals(SignInActivity.class.getName(), next(launcher()).getComponent().getClassName());
	}

	@Test
	public void cachedUserGoesThroughSignInToTheHome() throws Exception {
		// The value "0" marks the guide as already seen, so the launcher goes straight to sign-in.
		ACache.get(RuntimeEnvironment.getApplication()).put("isFirst", "0");
		User user = new User();
		user.setUserId("7");
		user.setPhone("13800000007");
		ACache.get(RuntimeEnvironment.getApplication()).put("user", user);

		Intent signIn = next(launcher());
		assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
		assertEquals(MyMainActivity.class.getName(), next(signIn).getComponent().getClassName());
	}
}
