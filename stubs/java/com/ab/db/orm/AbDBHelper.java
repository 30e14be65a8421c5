// Stand-in for AndBase's AbDBHelper (AndBase is not served on Maven Central): one table per
// model class, named after the class, with a column per declared non-static field.
package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class AbDBHelper extends SQLiteOpenHelper {
	private final Class<?>[] mModelClasses;

	public AbDBHelper(Context context, String name, CursorFactory factory, int version, Class<?>[] modelClasses) {
		super(context, name, factory, version);
		mModelClasses = modelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> c : mModelClasses) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + c.getSimpleName() + " (");
			String sep = "";
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
					continue;
				}
				sql.append(sep).append(f.getName()).append(' ').append(columnType(f.getType()));
				sep = ", ";
			}
			db.execSQL(sql.append(')').toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> c : mModelClasses) {
			db.execSQL("DROP TABLE IF EXISTS " + c.getSimpleName());
		}
		onCreate(db);
	}

	private static String columnType(Class<?> type) {
		if (type == int.class || type == long.class || type == short.class || type == byte.class
				|| type == boolean.class || type == Integer.class || type == Long.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}
}
