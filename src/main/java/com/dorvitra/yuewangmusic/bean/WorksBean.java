package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;
import java.util.List;

public class WorksBean implements Serializable {
    private String works_id;
    private String work_title;
    private String path;
    private String cover;
    private String lyrics;
    private String image;
    private String nick_name;
    private String sex;
    private String type_name;
    private String user_id;
    private String createtime;
    private String attention;
    private int commentsCount;
    private int flowerCount;
    private int hits;
    private boolean favorite;
    private boolean love;
    private List<FlowerUsers> flowerUsers;
    private List<WorksPhoto> photos;

    public String getWorks_id() {
        return works_id;
    }

    public String getWork_title() {
        return work_title;
    }

    public String getPath() {
        return path;
    }

    public String getCover() {
        return cover;
    }

    public String getLyrics() {
        return lyrics;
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

    public String getType_name() {
        return type_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getAttention() {
        return attention;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    public int getHits() {
        return hits;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isLove() {
        return love;
    }

    public List<FlowerUsers> getFlowerUsers() {
        return flowerUsers;
    }

    public List<WorksPhoto> getPhotos() {
        return photos;
    }
}
