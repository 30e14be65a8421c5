/*
 * One image entry for the nearby view: a path and a title, both read-only.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class NearbyImageBean implements Serializable {
    private String path;
    private String title;

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }
}
