package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils 2's BitmapUtils: loads an image from its URL on a background thread and shows it in the
 * view on the main thread, or the configured failure image when it can't be had.
 */
public class BitmapUtils {

	private int loadFailedImage;

	public BitmapUtils(Context context) {
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	/**
	 * There is no memory or disk cache, so each call fetches the image again; xUtils' BitmapUtils
	 * caches it.
	 */
	public <T extends View> void display(final T container, final String uri) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap shown = bitmap;
				main.post(new Runnable() {
					public void run() {
						show(container, shown);
					}
				});
			}
		}.start();
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			if (bitmap != null) {
				((ImageView) view).setImageBitmap(bitmap);
			} else if (loadFailedImage != 0) {
				((ImageView) view).setImageResource(loadFailedImage);
			}
		} else if (bitmap == null && loadFailedImage != 0) {
			view.setBackgroundResource(loadFailedImage);
		}
	}
}
