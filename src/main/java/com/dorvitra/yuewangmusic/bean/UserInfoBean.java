/*
 * A user's profile page data: two images (image and index_image), text for love, specialty, sign,
 * sex and type_name, counts of attentions, dynamics, fans, gifts and photos, and the attention
 * flag; there are no setters, so a change needs a fresh object.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    private String image;
    private String index_image;
    /**
     * love and specialty are single strings; any list they hold is not split here.
     */
    private String love;
    private String nick_name;
    private String sex;
    private String sign;
    private String specialty;
    private String type_name;
    /**
     * Counts left unset stay 0 and attention stays false.
     */
    private int attentionCount;
    private int dynamicCount;
    private int fansCount;
    private int giftCount;
    private int photoCount;
    private boolean attention;

    public String getImage() {
        return image;
    }

    public String getIndex_image() {
        return index_image;
    }

    public String getLove() {
        return love;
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

    public String getSpecialty() {
        return specialty;
    }

    public String getType_name() {
        return type_name;
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    public int getDynamicCount() {
        return dynamicCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public boolean isAttention() {
        return attention;
    }
}
