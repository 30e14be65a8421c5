/*
 * A work shown on the home page: nick_name, path, work_title and works_id, the id kept as a
 * string, with read-only getters only.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class HomeWorksBean implements Serializable {
    private String nick_name;
    private String path;
    private String work_title;
    private String works_id;

    public String getNick_name() {
        return nick_name;
    }

    public String getPath() {
        return path;
    }

    public String getWork_title() {
        return work_title;
    }

    public String getWorks_id() {
        return works_id;
    }
}
