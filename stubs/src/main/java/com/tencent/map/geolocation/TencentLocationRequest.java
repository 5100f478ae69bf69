package com.tencent.map.geolocation;

/** Stand-in for the Tencent location SDK's request: how often a fix is wanted and how much address it holds. */
public class TencentLocationRequest {

	long interval = 5000;
	int requestLevel;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public TencentLocationRequest setRequestLevel(int requestLevel) {
		this.requestLevel = requestLevel;
		return this;
	}
}
