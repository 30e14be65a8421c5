/*
 * A venue's details: address, name, phone and a list of DorvitraPhoto pictures; getPics returns
 * the stored list itself, so changing it changes this object, and it is null when never set.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;
import java.util.List;

public class SpaceInfoBean implements Serializable {
    private String address;
    private String dorvitra_name;
    private String phone;
    private List<DorvitraPhoto> pics;

    public String getAddress() {
        return address;
    }

    public String getDorvitra_name() {
        return dorvitra_name;
    }

    public String getPhone() {
        return phone;
    }

    public List<DorvitraPhoto> getPics() {
        return pics;
    }
}
