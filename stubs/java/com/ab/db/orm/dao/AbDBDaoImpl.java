// Stand-in for AndBase's AbDBDaoImpl (AndBase is not served on Maven Central): the app only
// constructs its DAO, so only the helper and the model class are kept.
package com.ab.db.orm.dao;

import com.ab.db.orm.AbDBHelper;

public class AbDBDaoImpl<T> {
	protected final AbDBHelper mDbHelper;
	protected final Class<T> mClazz;

	public AbDBDaoImpl(AbDBHelper dbHelper, Class<T> clazz) {
		mDbHelper = dbHelper;
		mClazz = clazz;
	}
}
