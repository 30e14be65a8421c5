/*
 * One play list's header data: cover, title and bz as strings, counts of comments, favorites,
 * hits, shares and works, and a favorite flag; there are no setters.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class PlayListBean implements Serializable {
    private String bz;
    private String cover;
    private String play_list_title;
    private int commentCount;
    private int favoriteCount;
    private int hits;
    private int share_count;
    private int worksCount;
    /**
     * A flag never set stays false, and with no setter this object keeps whatever value it was
     * built with.
     */
    private boolean favorite;

    public String getBz() {
        return bz;
    }

    public String getCover() {
        return cover;
    }

    public String getPlay_list_title() {
        return play_list_title;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getHits() {
        return hits;
    }

    public int getShare_count() {
        return share_count;
    }

    public int getWorksCount() {
        return worksCount;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
