/*
 * One home banner entry: ad_type, the image path and a url, all kept as read-only strings.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class HomeAdsBean implements Serializable {
    private String ad_type;
    private String path;
    private String url;

    public String getAd_type() {
        return ad_type;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
