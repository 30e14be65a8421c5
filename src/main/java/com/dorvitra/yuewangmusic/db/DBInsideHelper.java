/*
 * Describes the local database for the ab ORM helper: its file name, its schema version and
 * LocalMessage as its only table class.
 */
package com.dorvitra.yuewangmusic.db;

import android.content.Context;

import com.ab.db.orm.AbDBHelper;
import com.dorvitra.yuewangmusic.model.LocalMessage;

/**
 * 数据库初始化创建表
 */
public class DBInsideHelper extends AbDBHelper {
	private static final String DBNAME = "dorvitra.db";
	private static final int DBVERSION = 3;
	private static final Class<?>[] clazz = {LocalMessage.class };

	public DBInsideHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
		System.out.println("！！！！！！！！创建数据库和表成功");
	}
}
