/*
 * Describes one gift as four strings and an int price in a Serializable holder. Every field is
 * read and written only through its own getter and setter, with no checks between them.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class GiftBean implements Serializable {
    private String gift_id;
    private String gift_image;
    private String gift_detail;
    private String gift_name;
    /**
     * An int with no unit or bounds enforced here; it starts at 0, and a setter call can store any
     * value, negative included.
     */
    private int price;

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getGift_image() {
        return gift_image;
    }

    public void setGift_image(String gift_image) {
        this.gift_image = gift_image;
    }

    public String getGift_detail() {
        return gift_detail;
    }

    public void setGift_detail(String gift_detail) {
        this.gift_detail = gift_detail;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
