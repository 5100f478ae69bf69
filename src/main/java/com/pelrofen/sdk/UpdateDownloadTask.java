/*
 * Downloads engine updates on a worker thread. It queries the update URLs, records checkTime so
 * InitEngine skips checks for a week, downloads the library and template into cacheDir, and passes
 * both paths to updateCallback.
 */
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
			String libraryPath = null;
			String templatePath = null;
			
			String[] updateUrls = sdk.queryUpdateUrls();
			// save check update time
			sdk.authManager.putLongPref("KEY_LAST_CHECK_UPDATE_TIME", checkTime);
			if (updateUrls[0] != null) {
				libraryPath = sdk.cacheDir.getAbsolutePath() + "/libBCREngine.so";
				FileOutputStream fos = new FileOutputStream(new File(libraryPath));
				BCRSDK.downloadTo(sdk, updateUrls[0], fos);
				
			}
			
			if (updateUrls[1] != null) {
				templatePath = sdk.cacheDir.getAbsolutePath() + "/tmp.dat";
				FileOutputStream fos = new FileOutputStream(new File(templatePath));
				BCRSDK.downloadTo(sdk, updateUrls[1], fos);
			} 
			
			// The callback fires only when a library URL was returned; templatePath stays null if
			// no template URL came back.
			if (libraryPath != null) {
			
				if (sdk.updateCallback != null) {
					sdk.updateCallback.onEngineUpdate(libraryPath, templatePath);
				}
			}
		} catch (BaseException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
