package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class FansBean implements Serializable {
    private String image;
    private String nick_name;
    private String sex;
    private String sign;
    private String users_id;

    public String getImage() {
        return image;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public String getUsers_id() {
        return users_id;
    }
}
