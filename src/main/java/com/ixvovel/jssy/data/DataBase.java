/*
 * Keeps a single shared SQLite connection to the app database, opened lazily by getDataBase and
 * reopened when the application context changes or the connection was closed. Every open also runs
 * the create-if-not-exists statements, so both tables exist before any query. The search-record
 * helpers go through it, storing each record text once, with the newest holding the highest _id.
 */
package com.ixvovel.jssy.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvovel.jssy.bean.SearchRecord;

import java.util.ArrayList;

/**
 * 应用数据库：书架（table_book）和本地搜索记录（table_search_record）
 */
public class DataBase {

	private static final String DB_NAME = "jssy.db";
	private static final String CREATE_BOOK = "create table if not exists table_book("
			+ "bookorder integer,iconPath text,bookPath text,bookid text,state integer,iconUrl text,"
			+ "downUrl text,bookdesc text,bookname text,booktype integer,book_progress text,"
			+ "probationrate integer,last_read_time integer,is_local text,book_author text,"
			+ "download_progress integer)";
	private static final String CREATE_RECORD = "create table if not exists table_search_record("
			+ "_id integer primary key autoincrement,record text)";

	/**
	 * Shared by all callers. Access through getDataBase is synchronized.
	 */
	private static SQLiteDatabase sDataBase;
	private static Context sContext;

	/** 打开（必要时创建）数据库；换了应用实例时重新打开 */
	public static synchronized SQLiteDatabase getDataBase(Context context) {
		Context app = context.getApplicationContext();
		// Reopens when there is no connection, it was closed, or a different application context
		// arrives. The old connection is closed first.
		if (sDataBase == null || sContext != app || !sDataBase.isOpen()) {
			if (sDataBase != null) {
				sDataBase.close();
			}
			sContext = app;
			sDataBase = app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			// Runs on every reopen. "if not exists" makes repeat runs no-ops, so a changed column
			// list here does not alter a table already on disk.
			sDataBase.execSQL(CREATE_BOOK);
			sDataBase.execSQL(CREATE_RECORD);
		}
		return sDataBase;
	}

	public static void initDataBase(Context context) {
		getDataBase(context);
	}

	/** 保存一条搜索记录，相同的旧记录移到最前 */
	public static void insertSearchRecord(Context context, String record) {
		SQLiteDatabase db = getDataBase(context);
		// Deleting then inserting gives the record a new, larger _id. A repeated search therefore
		// appears once and moves to the top of the descending order.
		db.execSQL("delete from table_search_record where record=?", new Object[] { record });
		db.execSQL("insert into table_search_record(record) values(?)", new Object[] { record });
	}

	/** 搜索记录，最近的在前 */
	public static ArrayList<SearchRecord> getSearchRecord(Context context) {
		ArrayList<SearchRecord> list = new ArrayList<SearchRecord>();
		// Ordering by _id descending lists the newest first. An empty table returns an empty list.
		Cursor cursor = getDataBase(context).rawQuery(
				"select record from table_search_record order by _id desc", null);
		try {
			while (cursor.moveToNext()) {
				list.add(new SearchRecord(cursor.getString(0)));
			}
		} finally {
			// Closed in finally even if reading a row throws.
			cursor.close();
		}
		return list;
	}
}
