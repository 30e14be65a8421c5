// Stand-in for Baidu's radar RadarSearchError: how a radar request ended.
package com.baidu.mapapi.radar;

public enum RadarSearchError {
	RADAR_NO_ERROR, RADAR_NO_RESULT, RADAR_NETWORK_ERROR
}
