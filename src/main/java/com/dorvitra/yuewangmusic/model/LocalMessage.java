package com.dorvitra.yuewangmusic.model;

/**
 * 本地保存的私信，数据库表的一行（见DBInsideHelper、MessageInsideDao）
 */
public class LocalMessage {
	private int id;
	private String send_user_id;
	private String accept_user_id;
	private String content;
	private String createtime;
}
