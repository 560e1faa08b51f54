/*
 * Persists chat contacts (id, nickname, avatar) and two block lists in a local SQLite database
 * reached through one process-wide open helper. Contacts can be replaced wholesale in a
 * transaction, upserted one at a time, or read back as a map keyed by id. Block lists are read
 * from the first row of a separate preference table as dollar-separated strings. Each method that
 * touches the database is synchronized on the DAO instance.
 */
package com.soltenia.android.edinburghtravel.charting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天联系人（昵称、头像）与屏蔽列表的本地数据库
 */
public class UserDao {

	public static final String TABLE_NAME = "uers";
	/**
	 * Primary key of the contact table, so replace() overwrites an existing row with the same id
	 * instead of adding a second one.
	 */
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";

	public static final String PREF_TABLE_NAME = "pref";
	public static final String COLUMN_NAME_DISABLED_GROUPS = "disabled_groups";
	public static final String COLUMN_NAME_DISABLED_IDS = "disabled_ids";

	private final DbOpenHelper helper;

	public UserDao(Context context) {
		helper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存联系人列表
	 */
	public synchronized void saveContactList(List<EaseUser> contactList) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Old rows are deleted first so contacts missing from the new list disappear; a
			// failure part way rolls back both the delete and the inserts, keeping the previous
			// list.
			db.delete(TABLE_NAME, null, null);
			for (EaseUser user : contactList) {
				// replace rather than insert, so a duplicate id within the list keeps its last
				// entry.
				db.replace(TABLE_NAME, null, values(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 获取联系人列表
	 */
	public synchronized Map<String, EaseUser> getContactList() {
		Map<String, EaseUser> users = new HashMap<String, EaseUser>();
		Cursor cursor = helper.getReadableDatabase().rawQuery("select * from " + TABLE_NAME, null);
		while (cursor.moveToNext()) {
			EaseUser user = new EaseUser(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
			user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
			user.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR)));
			users.put(user.getUsername(), user);
		}
		cursor.close();
		return users;
	}

	/**
	 * 保存一个联系人
	 */
	public synchronized void saveContact(EaseUser user) {
		helper.getWritableDatabase().replace(TABLE_NAME, null, values(user));
	}

	public List<String> getDisabledGroups() {
		return getList(COLUMN_NAME_DISABLED_GROUPS);
	}

	public List<String> getDisabledIds() {
		return getList(COLUMN_NAME_DISABLED_IDS);
	}

	private synchronized List<String> getList(String column) {
		List<String> list = new ArrayList<String>();
		// Only the first row is read; an empty table, a null cell or an empty string all give an
		// empty list.
		Cursor cursor = helper.getReadableDatabase().rawQuery("select " + column + " from " + PREF_TABLE_NAME, null);
		if (cursor.moveToFirst()) {
			String value = cursor.getString(0);
			if (value != null && value.length() > 0) {
				// The dollar sign is escaped because split takes a regex: "a$b" gives [a, b], and
				// since split drops trailing empty parts, "a$" gives [a].
				for (String s : value.split("\\$")) {
					list.add(s);
				}
			}
		}
		cursor.close();
		return list;
	}

	private static ContentValues values(EaseUser user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUsername());
		values.put(COLUMN_NAME_NICK, user.getNick());
		values.put(COLUMN_NAME_AVATAR, user.getAvatar());
		return values;
	}

	static class DbOpenHelper extends SQLiteOpenHelper {

		private static DbOpenHelper instance;

		private DbOpenHelper(Context context) {
			super(context, "easeui.db", null, 1);
		}

		static synchronized DbOpenHelper getInstance(Context context) {
			if (instance == null) {
				// The application context is stored, so the static instance does not hold on to a
				// short-lived Activity.
				instance = new DbOpenHelper(context.getApplicationContext());
			}
			return instance;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
					+ COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_AVATAR + " TEXT);");
			db.execSQL("CREATE TABLE " + PREF_TABLE_NAME + " (" + COLUMN_NAME_DISABLED_GROUPS + " TEXT, "
					+ COLUMN_NAME_DISABLED_IDS + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
