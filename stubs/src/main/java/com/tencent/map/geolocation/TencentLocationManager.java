package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent location SDK's TencentLocationManager (a device: no satellite or cell fix here). The
 * position comes from the system property {@code tencent.location}:
 * {@code lat,lng[,accuracy[,province,city,district,town,street,streetNo]]}, read at each fix. While a listener
 * is registered it gets a fix on the main thread at once and then once per interval; without the setting it
 * gets error 404 instead.
 */
public class TencentLocationManager {

	public static final String SETTING = "tencent.location";
	private static final TencentLocationManager INSTANCE = new TencentLocationManager();
	private final Map<TencentLocationListener, Handler> updates = new HashMap<TencentLocationListener, Handler>();

	public static TencentLocationManager getInstance(Context context) {
		return INSTANCE;
	}

	/** @return 0: registered (1 would mean the device can't locate, 2 a wrong key) */
	public synchronized int requestLocationUpdates(final TencentLocationRequest request,
			final TencentLocationListener listener) {
		removeUpdates(listener);
		final Handler handler = new Handler(Looper.getMainLooper());
		updates.put(listener, handler);
		handler.post(new Runnable() {
			public void run() {
				Fix fix = Fix.fromSetting(System.getProperty(SETTING));
				if (fix != null) {
					listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "OK");
				} else {
					listener.onLocationChanged(new Fix(), 404, "no position: " + SETTING + " is not set");
				}
				handler.postDelayed(this, request.interval);
			}
		});
		return 0;
	}

	public synchronized void removeUpdates(TencentLocationListener listener) {
		Handler handler = updates.remove(listener);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	static class Fix implements TencentLocation {
		double lat, lng;
		float accuracy;
		String[] names = new String[6];

		static Fix fromSetting(String value) {
			if (value == null || value.trim().isEmpty()) {
				return null;
			}
			String[] parts = value.split(",");
			Fix fix = new Fix();
			fix.lat = Double.parseDouble(parts[0].trim());
			fix.lng = Double.parseDouble(parts[1].trim());
			fix.accuracy = parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 30;
			for (int i = 3; i < parts.length && i < 9; i++) {
				fix.names[i - 3] = parts[i].trim();
			}
			return fix;
		}

		public double getLatitude() {
			return lat;
		}

		public double getLongitude() {
			return lng;
		}

		public float getAccuracy() {
			return accuracy;
		}

		public String getProvince() {
			return names[0];
		}

		public String getCity() {
			return names[1];
		}

		public String getDistrict() {
			return names[2];
		}

		public String getTown() {
			return names[3];
		}

		public String getStreet() {
			return names[4];
		}

		public String getStreetNo() {
			return names[5];
		}

		public String getAddress() {
			StringBuilder sb = new StringBuilder();
			for (String name : names) {
				if (name != null) {
					sb.append(name);
				}
			}
			return sb.toString();
		}
	}
}
