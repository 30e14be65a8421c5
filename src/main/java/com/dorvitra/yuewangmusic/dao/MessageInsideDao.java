/*
 * Gives LocalMessage records a data-access object built on the ab ORM base class, backed by the
 * database DBInsideHelper opens from the given context.
 */
package com.dorvitra.yuewangmusic.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.dorvitra.yuewangmusic.db.DBInsideHelper;
import com.dorvitra.yuewangmusic.model.LocalMessage;

/**
 * 本地数据库,数据库操作方法
 */
public class MessageInsideDao extends AbDBDaoImpl<LocalMessage> {
	public MessageInsideDao(Context context) {
		super(new DBInsideHelper(context), LocalMessage.class);
	}
}
