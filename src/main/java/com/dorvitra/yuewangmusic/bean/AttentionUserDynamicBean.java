/*
 * Adds only users_id to UserDynamicBean, so feed rows keep every dynamic field and getter.
 */
package com.dorvitra.yuewangmusic.bean;

/**
 * A row of "dynamicList" in the followed and hot feeds: a user's dynamic plus who posted it.
 */
public class AttentionUserDynamicBean extends UserDynamicBean {
    private String users_id;

    public String getUsers_id() {
        return users_id;
    }
}
