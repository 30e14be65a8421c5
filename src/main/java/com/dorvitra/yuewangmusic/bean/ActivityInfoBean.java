/*
 * Holds one event's details as plain read-only strings; start date and start time are kept as
 * separate, unparsed text fields.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class ActivityInfoBean implements Serializable {
    private String address;
    private String detail;
    private String poster;
    private String startdate;
    private String starttime;
    private String title;

    public String getAddress() {
        return address;
    }

    public String getDetail() {
        return detail;
    }

    public String getPoster() {
        return poster;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getTitle() {
        return title;
    }
}
