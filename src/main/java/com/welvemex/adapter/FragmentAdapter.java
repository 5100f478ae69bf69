/*
 * Backs a ViewPager with a list of fragments, page i being element i. The list is held rather than
 * copied, so the page count follows later changes to it.
 */
package com.welvemex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvemex.fragment.BaseFragment;

import java.util.List;

/** Pages of fragments, one a page in list order. */
public class FragmentAdapter extends FragmentPagerAdapter {

	private final List<BaseFragment> fragments;

	public FragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
