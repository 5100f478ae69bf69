package com.pelrofen.sdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

final class UpdateDownloadTask implements Runnable {

	private BCRSDK sdk;
	private final long checkTime;

	UpdateDownloadTask(BCRSDK sdk, long checkTime) {
		this.sdk = sdk;
		this.checkTime = checkTime;
	}

	@Override
	public final void run() {
		try {
			String linkUrl = null;
			String tempUrl = null;
			
			String[] updateUrls = sdk.queryUpdateUrls();
			// save check update time
			sdk.authManager.putLongPref("KEY_LAST_CHECK_UPDATE_TIME", checkTime);
			if (updateUrls[0] != null) {
				linkUrl = sdk.cacheDir.getAbsolutePath() + "/libBCREngine.so";
				FileOutputStream fos = new FileOutputStream(new File(linkUrl));
				BCRSDK.downloadTo(sdk, updateUrls[0], fos);
				
			}
			
			if (updateUrls[1] != null) {
				tempUrl = sdk.cacheDir.getAbsolutePath() + "/tmp.dat";
				FileOutputStream fos = new FileOutputStream(new File(tempUrl));
				BCRSDK.downloadTo(sdk, updateUrls[1], fos);
			} 
			
			if (linkUrl != null) {
			
				if (sdk.updateCallback != null) {
					sdk.updateCallback.onEngineUpdate(linkUrl, tempUrl);
				}
			}
		} catch (BaseException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
