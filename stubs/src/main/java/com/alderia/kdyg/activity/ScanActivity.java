package com.alderia.kdyg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the camera barcode scanner that StartActivityUtils.startScanPic21 opens (a device: no camera here).
 * Like the scanner once it has read a waybill, it returns at once with result 10 and the number in the extra
 * "number": the number handed to it in its own intent's "number" extra, else {@link #number}, which a test or a
 * run sets. With neither it is cancelled, as when the user backs out of the scanner.
 */
public class ScanActivity extends Activity {

	public static String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String scanned = getIntent().getStringExtra("number");
		if (scanned == null) {
			scanned = number;
		}
		if (scanned != null) {
			setResult(10, new Intent().putExtra("number", scanned));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
