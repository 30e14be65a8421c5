/*
 * One comment on a work with its author's details, also used as a client-made section header row
 * when type is 1; only love, praised, title and type can change after parsing.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class CommentsUsers implements Serializable {
    private String content;
    private String createtime;
    private String image;
    private String nick_name;
    private String sex;
    private String user_id;
    private String works_comment_id;
    /**
     * love and praised are the only server fields with setters, so a row can be updated in place,
     * for example praised set true and love raised from 4 to 5, without fetching the list again.
     */
    private int love;
    private boolean praised;
    // set by the client for section header rows (type 1), kept out of JSON
    private transient String title;
    /**
     * Rows parsed from the server keep type 0 and title null, since neither is filled by parsing.
     */
    private transient int type;

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getImage() {
        return image;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getSex() {
        return sex;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getWorks_comment_id() {
        return works_comment_id;
    }

    public int getLove() {
        return love;
    }

    public void setLove(int love) {
        this.love = love;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
