package com.lidroid.xutils;

import android.app.Activity;

/**
 * Stand-in for xUtils 2's ViewUtils. inject() fills the fields and methods that carry xUtils' view annotations;
 * no class of the project carries one, so there is nothing to fill.
 */
public class ViewUtils {

	public static void inject(Activity activity) {
	}
}
