package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class WorksPhoto implements Serializable {
    private String path;

    public String getPath() {
        return path;
    }
}
