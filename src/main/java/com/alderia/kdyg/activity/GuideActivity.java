/*
 * Shows a three-page swipeable intro. onCreate builds three GuideFragment pages, stores them in
 * fragmentList and exposes them through GuideAdapter. Each page gets its own drawable, a 1-based
 * page number and the shared ViewPager. A CirclePageIndicator is bound to the same pager to show
 * the current page, and getCurItem lets other code read the pager's current index.
 */
package com.alderia.kdyg.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;

import com.alderia.kdyg.R;
import com.alderia.kdyg.fragment.GuideFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity {

	private ViewPager viewPager;
	private GuideAdapter grideAdapter;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	int NUM_PAGE = 3;
	CirclePageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The no-title feature has to be requested before setContentView; requesting it after the
		// content is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		/* 初始化引导图片列表 */
		GuideFragment guideFragment1 = new GuideFragment();
		guideFragment1.setParameter(R.drawable.guide_1, 1, viewPager);
		GuideFragment guideFragment2 = new GuideFragment();
		guideFragment2.setParameter(R.drawable.guide_2, 2, viewPager);
		GuideFragment guideFragment3 = new GuideFragment();
		guideFragment3.setParameter(R.drawable.guide_3, 3, viewPager);
		fragmentList.add(guideFragment1);
		fragmentList.add(guideFragment2);
		fragmentList.add(guideFragment3);
		/* 初始化Adapter */
		grideAdapter = new GuideAdapter(getSupportFragmentManager());
		viewPager.setAdapter(grideAdapter);
		// The indicator reads the pager's adapter, so it is bound only after setAdapter.
		indicator.setViewPager(viewPager);
	}

	class GuideAdapter extends FragmentStatePagerAdapter {
		public GuideAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			// Fixed at three; it must not exceed fragmentList's size because getItem indexes that
			// list directly.
			return NUM_PAGE;
		}

	}

	public int getCurItem() {
		Log.e("aa", viewPager.getCurrentItem() + "");
		return viewPager.getCurrentItem();
	}


}
