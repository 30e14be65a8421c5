/*
 * One of a user's works: createtime, distance, nick_name, two paths (path and work_path),
 * work_title and works_id as strings, plus comment, hit and love counts; all read-only.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class UserWorksBean implements Serializable {
    private String createtime;
    /**
     * Distance is text, as in NearbyBean, so any numeric use needs parsing.
     */
    private String distance;
    private String nick_name;
    private String path;
    private String work_path;
    private String work_title;
    private String works_id;
    /**
     * Counts never set stay 0.
     */
    private int commentCount;
    private int hits;
    private int loveCount;

    public String getCreatetime() {
        return createtime;
    }

    public String getDistance() {
        return distance;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getPath() {
        return path;
    }

    public String getWork_path() {
        return work_path;
    }

    public String getWork_title() {
        return work_title;
    }

    public String getWorks_id() {
        return works_id;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getHits() {
        return hits;
    }

    public int getLoveCount() {
        return loveCount;
    }
}
