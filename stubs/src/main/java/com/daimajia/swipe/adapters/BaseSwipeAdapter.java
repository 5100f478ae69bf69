package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for AndroidSwipeLayout's BaseSwipeAdapter: a list adapter whose rows hold a SwipeLayout. A row is made
 * by generateView once and filled by fillValues each time it is shown; in Single mode opening a row closes the
 * others.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeLayout.SwipeListener {

	private Attributes.Mode mode = Attributes.Mode.Single;
	private final Set<SwipeLayout> layouts = new HashSet<SwipeLayout>();

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = generateView(position, parent);
			SwipeLayout layout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
			if (layout == null) {
				throw new IllegalStateException("can not find SwipeLayout in target view");
			}
			layout.setSwipeListener(this);
			layouts.add(layout);
		} else {
			((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).close();
		}
		fillValues(position, convertView);
		return convertView;
	}

	public void setMode(Attributes.Mode mode) {
		this.mode = mode;
	}

	public void closeAllItems() {
		for (SwipeLayout layout : layouts) {
			layout.close();
		}
	}

	@Override
	public void onOpen(SwipeLayout opened) {
		if (mode == Attributes.Mode.Single) {
			for (SwipeLayout layout : layouts) {
				if (layout != opened) {
					layout.close();
				}
			}
		}
	}
}
