/*
 * Pairs a logo string with a yuewangkongjian_id string in a serializable holder; both start null
 * and change only through their setters.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class DorvitraPhoto implements Serializable {
    private String logo;
    private String yuewangkongjian_id;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getYuewangkongjian_id() {
        return yuewangkongjian_id;
    }

    public void setYuewangkongjian_id(String yuewangkongjian_id) {
        this.yuewangkongjian_id = yuewangkongjian_id;
    }
}
