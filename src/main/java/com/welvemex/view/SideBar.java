/*
 * Draws a column of 28 keys, each in an equal slice of the view's height, and maps a touch's
 * vertical position to one key. While a finger is down, each touch event reports the key under it
 * to the listener and shows it in the optional letter toast. Lifting or cancelling hides the toast
 * and reports nothing. setSelectKey only highlights a key, and redraws only when the key changes.
 */
package com.welvemex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welvemex.util.UIUtils;

/**
 * The letter index beside the contact list: the favourites key, A to Z and '#'. Touching a key tells
 * the listener and shows the key in the letter toast while the finger is down.
 */
public class SideBar extends View {

	public static final char[] KEYS = "★ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(char letter);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView letterToast;
	/**
	 * A character code, not an index: onDraw compares it with each KEYS char, so -1 highlights
	 * nothing.
	 */
	private int selectKey = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public void setLetterToast(TextView letterToast) {
		this.letterToast = letterToast;
	}

	/** Highlights the key of the list's first visible section. */
	public void setSelectKey(int key) {
		if (selectKey != key) {
			selectKey = key;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = (float) getHeight() / KEYS.length;
		for (int i = 0; i < KEYS.length; i++) {
			paint.setColor(KEYS[i] == selectKey ? UIUtils.getColor("qmy_siderbar_current") : Color.GRAY);
			// The baseline sits three quarters down each slice: with a height of 560, h is 20 and
			// the first key is drawn at 15.
			canvas.drawText(String.valueOf(KEYS[i]), getWidth() / 2f, h * (i + 1) - h / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The slice under the finger is clamped to 0..27, so touches above or below the view still
		// pick an end key. With a height of 560, y = 100 gives 100/560*28 = 5, the key E.
		int i = Math.max(0, Math.min(KEYS.length - 1, (int) (event.getY() / getHeight() * KEYS.length)));
		boolean up = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
		if (letterToast != null) {
			letterToast.setText(i == 0 ? UIUtils.getString("qmy_sidebar_top") : String.valueOf(KEYS[i]));
			letterToast.setVisibility(up ? GONE : VISIBLE);
		}
		if (!up && listener != null) {
			listener.onTouchingLetterChanged(KEYS[i]);
		}
		return true;
	}
}
