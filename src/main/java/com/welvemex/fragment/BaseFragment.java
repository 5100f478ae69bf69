/*
 * Builds the subclass's view once through getContentView and returns the same cached tree on later
 * onCreateView calls, detaching it from its old parent first.
 */
package com.welvemex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
	
	private View mSaveView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call builds the view.
		if (mSaveView == null) {
			mSaveView = getContentView(inflater, container, savedInstanceState);
		} else {
			((ViewGroup) mSaveView.getParent()).removeView(mSaveView);
		}
		return mSaveView;
	}
	
	protected abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

}
