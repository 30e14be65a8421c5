/*
 * Holds one style entry as three strings: an id, an image and a name. Each is null until its
 * setter runs, and no accessor validates or trims the value.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class UserLoveBean implements Serializable {
    private String works_style_id;
    private String style_image;
    private String style_name;

    public String getWorks_style_id() {
        return works_style_id;
    }

    public void setWorks_style_id(String works_style_id) {
        this.works_style_id = works_style_id;
    }

    public String getStyle_image() {
        return style_image;
    }

    public void setStyle_image(String style_image) {
        this.style_image = style_image;
    }

    public String getStyle_name() {
        return style_name;
    }

    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }
}
