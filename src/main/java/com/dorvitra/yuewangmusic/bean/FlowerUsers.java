/*
 * Holds a flower count, a sender id and an image string, serializable as one object.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class FlowerUsers implements Serializable {
    /**
     * Defaults to 0 when never set, and no range check stops a negative value.
     */
    private int flowerCount;
    private String send_user_id;
    private String image;

    public int getFlowerCount() {
        return flowerCount;
    }

    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }

    public String getSend_user_id() {
        return send_user_id;
    }

    public void setSend_user_id(String send_user_id) {
        this.send_user_id = send_user_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
