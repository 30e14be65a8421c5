// Stand-in for Baidu's radar RadarNearbyInfo: one user found by a nearby search.
package com.baidu.mapapi.radar;

public class RadarNearbyInfo {
	public String userID;
	/** Metres from the search centre. */
	public int distance;
}
