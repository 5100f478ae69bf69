/*
 * Template for fragments: onCreateView inflates the subclass's layout, caches the host activity as
 * mContext and then calls init, so subclasses can use mView and mContext inside init.
 */
package com.alderia.kdyg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

	protected View mView;
	protected Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from the root of the layout are not applied
		// against the container.
		mView = inflater.inflate(getContentRes(), null);
		mContext = getActivity();
		init(mView);

		return mView;
	}

	protected abstract int getContentRes();

	protected abstract void init(View v);
}
