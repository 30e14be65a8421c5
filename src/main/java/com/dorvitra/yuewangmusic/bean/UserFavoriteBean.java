/*
 * Gathers the data for one work entry: path strings, identifiers, a title, a nickname, a creation
 * time and four int counters, all in a Serializable holder. The accessors only move values in and
 * out. Nothing recomputes a count or checks that the paths and ids agree with each other.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class UserFavoriteBean implements Serializable {
    private String path;
    private String works_id;
    /**
     * Kept as a string, so this class does no date parsing or format check; the format is whatever
     * the caller stores.
     */
    private String createtime;
    private String work_path;
    private String work_title;
    private String nick_name;
    /**
     * These four counters default to 0 and are stored as given; raising one, for example hits from
     * 5 to 6, is up to the caller through setHits.
     */
    private int hits;
    private int list;
    private int commentCount;
    private int favoriteCount;

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getWork_path() {
        return work_path;
    }

    public void setWork_path(String work_path) {
        this.work_path = work_path;
    }

    public int getList() {
        return list;
    }

    public void setList(int list) {
        this.list = list;
    }

    public String getWorks_id() {
        return works_id;
    }

    public void setWorks_id(String works_id) {
        this.works_id = works_id;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getWork_title() {
        return work_title;
    }

    public void setWork_title(String work_title) {
        this.work_title = work_title;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
