/*
 * Carries a comment total together with a list of CommentsUsers entries, serializable as one
 * object.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentsBean implements Serializable {
    private int commentCount;
    /**
     * Stays null until setPd runs, and nothing here keeps its size equal to commentCount.
     */
    private ArrayList<CommentsUsers> pd;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public ArrayList<CommentsUsers> getPd() {
        return pd;
    }

    public void setPd(ArrayList<CommentsUsers> pd) {
        this.pd = pd;
    }
}
