// Stand-in for Baidu Map SDK's LatLng (the SDK is not served on Maven Central): a position.
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
