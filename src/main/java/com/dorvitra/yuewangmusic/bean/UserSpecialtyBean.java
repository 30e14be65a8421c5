/*
 * One specialty label; UserSpecialtyAdapter shows and matches rows by label_name.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class UserSpecialtyBean implements Serializable {
    private String label_name;

    public String getLabel_name() {
        return label_name;
    }
}
