/*
 * Forwards SQL execution, updates and raw queries to the shared database object that
 * DataBase.getDataBase returns for the given context. Each call looks that object up again and
 * adds no handling of its own.
 */
package com.hor.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvovel.jssy.data.DataBase;

/**
 * 应用数据库（DataBase 打开的同一个库）上的读写
 */
public class DataUtils {

	public static void execSQL(Context context, String sql, Object[] bindArgs) {
		DataBase.getDataBase(context).execSQL(sql, bindArgs);
	}

	public static int update(Context context, String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return DataBase.getDataBase(context).update(table, values, whereClause, whereArgs);
	}

	/**
	 * The returned Cursor belongs to the caller, who must close it.
	 */
	public static Cursor rawQuery(Context context, String sql, String... selectionArgs) {
		return DataBase.getDataBase(context).rawQuery(sql, selectionArgs);
	}
}
