/*
 * Shows a two-page pager for recharging by card or by Alipay, with a row of title tabs and a
 * cursor under them that follows the pager. init sizes the cursor to one tab's width, and the
 * page-change listener shifts it as pages scroll. Clicking a tab scrolls the pager to that tab's
 * index.
 */
package com.welvemex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.welvemex.adapter.FragmentAdapter;
import com.welvemex.fragment.BaseFragment;
import com.welvemex.fragment.RechargeAlipayFragment;
import com.welvemex.fragment.RechargeCardFragment;
import com.welvemex.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值
 * 
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * cursor移动的幅度属性信息
	 */
	private ViewGroup.MarginLayoutParams mCursorLP;
	
	/**
	 * 底部滑动的cursor
	 */
	private View v_cursor;
	
	/**
	 * 标题栏分段控制器
	 */
	private ViewGroup vg_title;
	
	/**
	 * fragment页面列表
	 */
	private ViewPager vp_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.setContentView(this, "qmy_activity_recharge");
		findViews();
		init();
		setListeners();
	}
	
	private void findViews() {
		v_cursor = UIUtils.findViewById(this, "v_cursor");
		vg_title = (ViewGroup) UIUtils.findViewById(this, "vg_title");
		vp_content = (ViewPager) UIUtils.findViewById(this, "vp_content");
	}
	
	private void init() {
		setPartTitleRes("qmy_recharge_title", true);
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();
		fragments.add(new RechargeCardFragment());
		fragments.add(new RechargeAlipayFragment());
		vp_content.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
		
		// 设置cursor的宽度，使得cursor占据tab宽度
		mCursorLP = (ViewGroup.MarginLayoutParams) v_cursor.getLayoutParams();
		// Screen width is split evenly by the tab count; for example, 1080 px over 2 tabs gives
		// 540 px. This fits only when the tab row spans the whole screen.
		mCursorLP.width = getResources().getDisplayMetrics().widthPixels / vg_title.getChildCount();
		v_cursor.requestLayout();
	}
	
	private void setListeners() {
		for (int i = 0, count = vg_title.getChildCount(); i < count; i++) {
			vg_title.getChildAt(i).setOnClickListener(this);
		}
		vp_content.setOnPageChangeListener(mPageChangeListener);
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// cursor随页面滑动而移动
			mCursorLP.leftMargin = position * mCursorLP.width + positionOffsetPixels / vg_title.getChildCount();
			v_cursor.requestLayout();
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onClick(View v) {
		// indexOfChild maps the clicked tab to its page index; listeners are set only on the tabs,
		// so the index here is never -1.
		vp_content.setCurrentItem(vg_title.indexOfChild(v), true);
	}

}
