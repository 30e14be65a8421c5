// Stand-in for Baidu's radar RadarNearbyResult: one page of a nearby search.
package com.baidu.mapapi.radar;

import java.util.ArrayList;
import java.util.List;

public class RadarNearbyResult {
	public List<RadarNearbyInfo> infoList = new ArrayList<RadarNearbyInfo>();
	/** This page, 0-based. */
	public int pageIndex;
	/** The number of pages. */
	public int pageNum;
}
