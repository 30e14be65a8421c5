/*
 * One received gift: gift_image plus a user's image, nick_name, sex and users_id, all strings with
 * getters only and no setters.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class UserGiftBean implements Serializable {
    private String gift_image;
    private String image;
    private String nick_name;
    private String sex;
    private String users_id;

    public String getGift_image() {
        return gift_image;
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

    public String getUsers_id() {
        return users_id;
    }
}
