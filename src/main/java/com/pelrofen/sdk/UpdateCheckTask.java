/*
 * Runs BCRSDK.checkUpdates on a worker thread, printing and dropping any BaseException.
 */
package com.pelrofen.sdk;

final class UpdateCheckTask implements Runnable {
	
	private BCRSDK sdk;

	UpdateCheckTask(BCRSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public final void run() {
		try {
			BCRSDK.checkUpdates(sdk);
		} catch (BaseException e) {
			e.printStackTrace();
		}
	}
}
