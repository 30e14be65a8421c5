/*
 * One user photo: path and user_pics_id; path alone has a setter, so the path can be rewritten
 * after parsing.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class UserPhotosBean implements Serializable {
    private String path;
    private String user_pics_id;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUser_pics_id() {
        return user_pics_id;
    }
}
