package com.tencent.map.geolocation;

/** Stand-in for the Tencent location SDK's TencentLocation: one position fix. */
public interface TencentLocation {

	int ERROR_OK = 0;

	double getLatitude();

	double getLongitude();

	float getAccuracy();

	String getProvince();

	String getCity();

	String getDistrict();

	String getTown();

	String getStreet();

	String getStreetNo();

	/** The whole address: province, city, district, town, street and number. */
	String getAddress();
}
