// Stand-in for Baidu's radar RadarNearbySearchOption: what a nearby search asks for.
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

public class RadarNearbySearchOption {
	LatLng centerPt;
	int pageNum;
	int pageCapacity = 10;
	int radius;
	RadarNearbySearchSortType sortType = RadarNearbySearchSortType.distance_from_near_to_far;

	public RadarNearbySearchOption centerPt(LatLng centerPt) {
		this.centerPt = centerPt;
		return this;
	}

	/** 0-based page. */
	public RadarNearbySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}

	public RadarNearbySearchOption pageCapacity(int pageCapacity) {
		this.pageCapacity = pageCapacity;
		return this;
	}

	/** Metres. */
	public RadarNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}

	public RadarNearbySearchOption sortType(RadarNearbySearchSortType sortType) {
		this.sortType = sortType;
		return this;
	}
}
