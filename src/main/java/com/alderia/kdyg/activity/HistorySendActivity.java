/*
 * Hosts two HistorySendFragment tabs in a NoScrollViewPager, one built with TYPE_ALL_SEND and one
 * with TYPE_ALL_GET. initChild puts both fragments into mList, sets AppAdapter on the pager and
 * binds a TabPageIndicator. The indicator takes its tab labels from CONTENT through getPageTitle.
 * setTitleView styles the left and right header texts to mark which one is selected.
 */
package com.alderia.kdyg.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.alderia.kdyg.R;
import com.alderia.kdyg.fragment.HistorySendFragment;
import com.alderia.kdyg.view.NoScrollViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HistorySendActivity extends BaseFragmentActivity {

	private static final String[] CONTENT = new String[] { "我寄过的", "我收到的" };

	@Override
	protected String getPageTitle() {
		return "历史快件";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_main_two;
	}

	TextView tvLeft, tvRight;
	NoScrollViewPager pager;
	AppAdapter adapter;

	@Override
	protected void initChild(Bundle savedInstanceState) {
		goneSetting();
		tvLeft = (TextView) findViewById(R.id.view_title_msg_left);
		tvRight = (TextView) findViewById(R.id.view_title_msg_right);
		pager = (NoScrollViewPager) findViewById(R.id.view_view_pager);
		pager.setResult(true);
		// Marks the left header as selected at start, matching the pager's first page.
		setTitleView(0);
		mList.add(HistorySendFragment.newIntance(HistorySendFragment.TYPE_ALL_SEND));
		mList.add(HistorySendFragment.newIntance(HistorySendFragment.TYPE_ALL_GET));
		adapter = new AppAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.view_indicator);
		indicator.setVisibility(View.VISIBLE);
		indicator.setViewPager(pager);
	}

	/**
	 * Index 0 highlights the left text and dims the right, and index 1 does the reverse; any other
	 * value leaves both unchanged.
	 */
	private void setTitleView(int index) {
		if (index == 0) {
			tvLeft.setBackgroundResource(R.drawable.pic_msg_front);
			tvLeft.setTextColor(getResources().getColor(R.color.app_oringe));
			tvRight.setBackgroundResource(R.drawable.pic_msg_front_bg);
			tvRight.setTextColor(getResources().getColor(R.color.wihte));
		}
		if (index == 1) {
			tvRight.setBackgroundResource(R.drawable.pic_msg_front);
			tvRight.setTextColor(getResources().getColor(R.color.app_oringe));
			tvLeft.setBackgroundResource(R.drawable.pic_msg_front_bg);
			tvLeft.setTextColor(getResources().getColor(R.color.wihte));
		}
	}

	private List<Fragment> mList = new ArrayList<Fragment>();

	class AppAdapter extends FragmentStatePagerAdapter {
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the ViewPager treat every page as changed on
			// notifyDataSetChanged and rebuild it.
			return POSITION_NONE;
		}

		public AppAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the lookup inside CONTENT even if more pages are added: with two
			// labels, position 2 would reuse label 0.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return mList.size();
		}
	}

}
