package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class AttentionUserDynamicBean implements Serializable {
    private String avatar;
    private String cover;
    private String createtime;
    private String detail;
    private String nick_name;
    private String path;
    private String users_id;
    private String work_title;
    private String works_id;
    private int hits;
    private int loveCount;
    private int commentCount;
    // row type set by the client (0 = work, 1 = photos), kept out of JSON
    private transient int type;

    public String getAvatar() {
        return avatar;
    }

    public String getCover() {
        return cover;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDetail() {
        return detail;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getPath() {
        return path;
    }

    public String getUsers_id() {
        return users_id;
    }

    public String getWork_title() {
        return work_title;
    }

    public String getWorks_id() {
        return works_id;
    }

    public int getHits() {
        return hits;
    }

    public int getLoveCount() {
        return loveCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
