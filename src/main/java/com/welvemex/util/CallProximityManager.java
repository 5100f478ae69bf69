/*
 * Ties the proximity sensor to a screen-off wake lock during calls. startTracking registers for
 * sensor events, and each reading takes the lock when something is near and the director allows
 * it, otherwise releases it. The director decides and is told each time the lock is taken or let
 * go. stopTracking only stops the events, so a lock already held stays held until release is
 * called.
 */
package com.welvemex.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

/**
 * Turns the screen off while something is near the proximity sensor during a call (the phone at the
 * ear), as long as the director wants it.
 */
public class CallProximityManager implements SensorEventListener {

	public interface ProximityDirector {
		boolean shouldActivateProximity();

		void onProximityTrackingChanged(boolean acquired);
	}

	private final ProximityDirector director;
	private final SensorManager sensorManager;
	private final Sensor sensor;
	private final PowerManager.WakeLock screenOff;
	private boolean tracking;

	public CallProximityManager(Context context, ProximityDirector director) {
		this.director = director;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The lock is null when the device lacks this level; startTracking then never registers,
		// so the sensor callbacks never touch the lock.
		screenOff = pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)
				? pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "qmy:proximity") : null;
	}

	public void startTracking() {
		if (!tracking && sensor != null && screenOff != null) {
			// tracking becomes true only when registration succeeds, so a failed attempt can be
			// retried.
			tracking = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void stopTracking() {
		if (tracking) {
			sensorManager.unregisterListener(this);
			tracking = false;
		}
	}

	/** Lets the screen on again; flags as for WakeLock.release(int). */
	public void release(int flags) {
		// Nothing happens unless the lock is held, so the director is told false only after a
		// true.
		if (screenOff != null && screenOff.isHeld()) {
			screenOff.release(flags);
			director.onProximityTrackingChanged(false);
		}
	}

	public void updateProximitySensorMode() {
		if (!director.shouldActivateProximity()) {
			release(0);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Near means a reading below the sensor's maximum range capped at 5. With a maximum of 8
		// the cut is 5; with a maximum of 1 it is 1, so a sensor reading exactly its maximum
		// counts as far.
		boolean near = event.values[0] < Math.min(sensor.getMaximumRange(), 5f);
		if (near && director.shouldActivateProximity()) {
			// Repeated near readings neither acquire the lock again nor notify the director again.
			if (!screenOff.isHeld()) {
				screenOff.acquire();
				director.onProximityTrackingChanged(true);
			}
		} else {
			release(0);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
