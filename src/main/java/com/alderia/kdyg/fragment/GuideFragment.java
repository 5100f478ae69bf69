/*
 * Shows one page of a guide ViewPager, using a full-size decoded bitmap as its background.
 * setParameter must run before the view is created, because initUI reads the image resource and
 * page number. Only page number 3 shows the enter button, which opens SignInActivity and finishes
 * the host activity. The decoded bitmap is recycled in onDestroy.
 */
package com.alderia.kdyg.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.alderia.kdyg.R;
import com.alderia.kdyg.activity.SignInActivity;

public class GuideFragment extends Fragment
{
	protected View view;

	// 当前页的编号
	private int pageNum;

	private int guideImgRes;

	private View enterBtn;

	LinearLayout guidImg;

	Handler handler;

	BitmapUtils bitmapUtils;

	// 引导页所在的ViewPager
	private ViewPager viewPager;

	Bitmap guideBitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_guide, container, false);

		initUI();
		return view;
	}

	/**
	 * Must be called before the fragment's view is created; otherwise guideImgRes and pageNum are
	 * still 0 when initUI reads them.
	 */
	public void setParameter(int guideImgRes, int pageNum, ViewPager vp)
	{
		this.guideImgRes = guideImgRes;
		this.pageNum = pageNum;
		this.viewPager = vp;
	}

	/**
	 * Needs the ViewPager passed in through setParameter; it logs the current page index and then
	 * returns it.
	 */
	public int getCurItem()
	{
		Log.e("aa", viewPager.getCurrentItem() + "");
		return viewPager.getCurrentItem();
	}

	public void initUI()
	{
		bitmapUtils = new BitmapUtils(getActivity());
		enterBtn = view.findViewById(R.id.enterBtn);
		guidImg = (LinearLayout) view.findViewById(R.id.guidImg);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes the image at full resolution with no downscaling.
		options.inSampleSize = 1;
		guideBitmap = BitmapFactory.decodeResource(this.getResources(), guideImgRes, options);
		Drawable drawable = new BitmapDrawable(guideBitmap);
		guidImg.setBackgroundDrawable(drawable);
		// 判断是否是最后一页.
		if (pageNum == 3)
		{
			enterBtn.setVisibility(View.VISIBLE);

			enterBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivity(new Intent(getActivity(), SignInActivity.class));
					getActivity().finish();
				}
			});
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The bitmap was decoded by this fragment, so it is released here when the fragment is
		// destroyed.
		if (guideBitmap != null)
		{
			guideBitmap.recycle();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
