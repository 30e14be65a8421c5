/*
 * One received message: its content and createtime, plus image, nick_name and send_user_id, all
 * strings with getters only; createtime stays unparsed text.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class MyMessageBean implements Serializable {
    private String content;
    private String createtime;
    private String image;
    private String nick_name;
    private String send_user_id;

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

    public String getSend_user_id() {
        return send_user_id;
    }
}
