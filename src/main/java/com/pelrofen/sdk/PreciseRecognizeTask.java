/*
 * Runs server-side recognition on a worker thread. It fetches a vCard for the scaled image through
 * BCRSDK.fetchPreciseVcf, parses it into a ContactInfo and reports through
 * onReceivePrecisedResult. An empty response or any exception gives code -1 with a null
 * ContactInfo, and success gives 0.
 */
package com.pelrofen.sdk;

import android.text.TextUtils;

final class PreciseRecognizeTask implements Runnable {
	
	private BCRSDK sdk;
	private final String imagePath;
	private final BCRSDK.ResultCallback callback;

	PreciseRecognizeTask(BCRSDK sdk, String imagePath, BCRSDK.ResultCallback callback) {
		this.sdk = sdk;
		this.imagePath = imagePath;
		this.callback = callback;
	}

	@Override
	public final void run() {
		ContactInfo result = null;
		int resultCode = 0;
		try {
			final String vcf = BCRSDK.fetchPreciseVcf(sdk, imagePath);
			if (!TextUtils.isEmpty(vcf)) {
				result = new ContactInfo.Builder()
					.appendVcf(vcf)
					.create();
			} else {
				resultCode = -1;
			}
			
		} catch (BaseException e) {
			e.printStackTrace();
			resultCode = -1;
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = -1;
		}
		
		// The callback runs on this worker thread, not the thread that called RecognizeCard.
		if (callback != null) {
			callback.onReceivePrecisedResult(resultCode, result);
		}
	}
}
