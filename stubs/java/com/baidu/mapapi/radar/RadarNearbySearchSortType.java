// Stand-in for Baidu's radar RadarNearbySearchSortType: the order of a nearby search.
package com.baidu.mapapi.radar;

public enum RadarNearbySearchSortType {
	distance_from_near_to_far, distance_from_far_to_near
}
