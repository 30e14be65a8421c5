package com.dorvitra.yuewangmusic.bean;

/**
 * A row of "fansList": the same fields as a row of "attentionsList".
 */
public class FansBean extends AttentionsBean {
}
