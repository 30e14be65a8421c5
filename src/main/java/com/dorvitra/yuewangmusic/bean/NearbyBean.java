/*
 * One nearby user: profile text fields plus counts of fans, gifts and works; distance is the only
 * field with a setter, so a screen may rewrite it after parsing.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class NearbyBean implements Serializable {
    /**
     * Kept as text, not a number, so sorting or arithmetic needs parsing first.
     */
    private String distance;
    private String find;
    private String image;
    private String nick_name;
    private String sex;
    private String specialty;
    private String tag;
    private String users_id;
    /**
     * A count never set stays at Java's default 0.
     */
    private int fansCount;
    private int giftCount;
    private int worksCount;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getFind() {
        return find;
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

    public String getSpecialty() {
        return specialty;
    }

    public String getTag() {
        return tag;
    }

    public String getUsers_id() {
        return users_id;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getWorksCount() {
        return worksCount;
    }
}
