/*
 * Stores group invitations in the _invite table, one row per group id, with the whole Group
 * serialized to JSON plus separate columns for id, IM id, chat type and a read flag. A lazily
 * created singleton wraps the shared WaveDBOpenHelper, and every public method is synchronized on
 * that instance, so calls through it do not interleave. Lookups parse the JSON back to a Group and
 * then overwrite its id, IM id and chat type from their own columns. Adding and deleting rows post
 * change notifications on content URIs under dbchange.
 */
package com.privolor.android.controller.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.db.WaveDBOpenHelper;
import com.privolor.android.model.domain.Group;

import java.util.ArrayList;

public class InviteDao {


	// 表名
	public static final String TABLE_NAME = "_invite";
	// 邀请表字段名
	public static final String COLUMN_GROUP_ID = "_id";

	public static final String COLUMN_CONTENT = "_content";
	public static final String COLUMN_IM_ID = "_im_id";
	public static final String COLUMN_CHAT_TYPE = "_chat_type";
	public static final String COLUMN_IS_READ = "_isread";
	/**
	 * Declared volatile so that the unlocked null test in getInstance only ever sees a fully
	 * constructed instance.
	 */
	private static volatile InviteDao inviteDao = null;
	private Context context;

	public static InviteDao getInstance() {
		if (inviteDao == null) {
			// The lock is on the application class; the second null check stops two threads that
			// both passed the first check from each building an instance.
			synchronized (WaveApplication.class) {
				if (inviteDao == null) {
					inviteDao = new InviteDao(WaveApplication.getApplication());
				}
			}
		}
		return inviteDao;
	}

	public static void clearInstance() {
		// After clearing, the next getInstance call builds a fresh DAO from the application
		// context.
		inviteDao = null;
	}

	private InviteDao(Context context) {
		helper = WaveDBOpenHelper.getInstance(context);
		this.context = context;
	}

	private WaveDBOpenHelper helper;

	/**
	 * 保存邀请到数据库
	 * 
	 * @param group
	 */

	public synchronized void addGroup(Group group) {

		if (group == null) {
			return;
		}
		// If a row with this group id already exists, the call does nothing: no second row is
		// written and no notification is sent. A null or empty group_id makes selectGroupById
		// return null, so such a group is still inserted.
		Group g = selectGroupById(group.group_id);
		if (g != null) {//如果邀请表中已经存在的邀请按钮不再添加
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_GROUP_ID, group.group_id);
		values.put(COLUMN_CONTENT, JSON.toJSONString(group));
		values.put(COLUMN_IM_ID, group.group_im_id);
		values.put(COLUMN_CHAT_TYPE, group.chat_type);
		// New rows start with the read flag at 1, which is the value IsHaveUnReadInvite counts.
		values.put(COLUMN_IS_READ, 1);
		db.insert(TABLE_NAME, null, values);

		// Observers of the inviteadd URI are notified only after an insert has been attempted,
		// never for a skipped duplicate.
		context.getContentResolver().notifyChange(
				Uri.parse("content://com.privolor.android/dbchange/inviteadd"),
				null);
	}

	public synchronized ArrayList<Group> selectAllGroup() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// There is no selection and no ordering, so every row comes back in whatever order SQLite
		// yields.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		ArrayList<Group> contacts = new ArrayList<Group>();
		while (cursor.moveToNext()) {
			String userJson = cursor.getString(cursor
					.getColumnIndex(COLUMN_CONTENT));
			Group contact = JSON.parseObject(userJson, Group.class);
			contact.group_id = cursor
					.getString(cursor.getColumnIndex(COLUMN_GROUP_ID));
			contact.chat_type = cursor.getString(cursor
					.getColumnIndex(COLUMN_CHAT_TYPE));
			contact.group_im_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_IM_ID));
			contact.chat_type = cursor.getString(cursor
					.getColumnIndex(COLUMN_CHAT_TYPE));
			// Inserting at index 0 reverses the cursor order. For example, rows returned as A, B,
			// C end up as the list C, B, A.
			contacts.add(0, contact);
		}
		cursor.close();
		return contacts;
	}

	public synchronized Group selectGroupById(String userId) {
		// A null or empty id skips the query and returns null.
		if (!TextUtils.isEmpty(userId)) {// 如果传值不为空才执行方法
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, COLUMN_GROUP_ID + "=?",
					new String[] { userId }, null, null, null);
			while (cursor.moveToNext()) {
				String userJson = cursor.getString(cursor
						.getColumnIndex(COLUMN_CONTENT));
				Group contact = JSON.parseObject(userJson, Group.class);
				contact.group_im_id = cursor.getString(cursor
						.getColumnIndex(COLUMN_IM_ID));
				contact.group_id = cursor.getString(cursor
						.getColumnIndex(COLUMN_GROUP_ID));
				contact.chat_type = cursor.getString(cursor
						.getColumnIndex(COLUMN_CHAT_TYPE));

				// Only the first matching row is used, and the cursor is closed before returning.
				cursor.close();
				return contact;
			}
			cursor.close();
		}
		return null;
	}
	//查询IS_READ是否已读
	public synchronized int selectIsReadById(String userId) {
		if (!TextUtils.isEmpty(userId)) {// 如果传值不为空才执行方法
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_IS_READ}, COLUMN_GROUP_ID + "=?",
					new String[] { userId }, null, null, null);
			while (cursor.moveToNext()) {
				// Index 0 is the read flag, because it is the only column projected.
				int result = cursor.getInt(0);
				cursor.close();
				return result;
			}
			cursor.close();
		}
		return -1;
	}

	/**
	 * Works the same way as selectGroupById but matches on the IM id column.
	 */
	public synchronized Group selectGroupByImId(String userId) {

		if (!TextUtils.isEmpty(userId)) {// 如果传值不为空才执行方法
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, COLUMN_IM_ID + "=?",
					new String[] { userId }, null, null, null);
			while (cursor.moveToNext()) {
				String userJson = cursor.getString(cursor
						.getColumnIndex(COLUMN_CONTENT));
				Group contact = JSON.parseObject(userJson, Group.class);
				contact.group_im_id = cursor.getString(cursor
						.getColumnIndex(COLUMN_IM_ID));
				contact.group_id = cursor.getString(cursor
						.getColumnIndex(COLUMN_GROUP_ID));
				contact.chat_type = cursor.getString(cursor
						.getColumnIndex(COLUMN_CHAT_TYPE));

				cursor.close();
				return contact;
			}
			cursor.close();
		}
		return null;
	}

	/**
	 * Mirrors selectIsReadById, keyed by IM id, and returns -1 for an empty id or no match.
	 */
	public synchronized int selectIsReadByImId(String userId) {

		if (!TextUtils.isEmpty(userId)) {// 如果传值不为空才执行方法
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_IS_READ}, COLUMN_IM_ID + "=?",
					new String[] { userId }, null, null, null);
			while (cursor.moveToNext()) {
				int result = cursor.getInt(0);
				cursor.close();
				return result;
			}
			cursor.close();
		}
		return -1;
	}
	
	/**
	 * Sets the read flag on every row with this group id. Unlike add and delete, it does not check
	 * for an empty id and sends no change notification.
	 */
	public synchronized void updataIsReadById(String userId,int isread) {

		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_IS_READ, isread);
		db.update(TABLE_NAME, values, COLUMN_GROUP_ID + "=?",new String[] { userId });
	
	}
	
	/**
	 * Sets the read flag on every row with this IM id, with no empty check and no notification.
	 */
	public synchronized void updataIsReadByImId(String userId,int isread) {

		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_IS_READ, isread);
		db.update(TABLE_NAME, values, COLUMN_IM_ID + "=?",new String[] { userId });
	
	}

	public synchronized void deleteInviteById(String userId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes by group id. The invitedelete notification that follows is posted even when no
		// row matched.
		db.delete(TABLE_NAME, COLUMN_GROUP_ID + "=?", new String[] { userId });

		context.getContentResolver().notifyChange(
				Uri.parse("content://com.privolor.android/dbchange/invitedelete"), null);

	}

	public synchronized void deleteInviteByImId(String userId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes by IM id, followed by the same invitedelete notification as deleteInviteById.
		db.delete(TABLE_NAME, COLUMN_IM_ID + "=?", new String[] { userId });

		context.getContentResolver().notifyChange(Uri.parse(
				"content://com.privolor.android/dbchange/invitedelete"), null);
	}



	public synchronized Group selectLastGroup() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		// moveToLast returns false on an empty cursor, so the result is null for an empty table.
		// Otherwise the body runs once and returns the row the cursor yields last.
		while (cursor.moveToLast()) {
			String userJson = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
			Group contact = JSON.parseObject(userJson, Group.class);
			contact.group_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_GROUP_ID));
			contact.chat_type = cursor.getString(cursor
					.getColumnIndex(COLUMN_CHAT_TYPE));
			contact.group_im_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_IM_ID));
			contact.chat_type = cursor.getString(cursor
					.getColumnIndex(COLUMN_CHAT_TYPE));
			cursor.close();
			return  contact;
		}
		cursor.close();
		return null;
	}

	/**
	 * 查询邀请表中是否有未读的邀请
	 * @return
	 */
	public synchronized boolean IsHaveUnReadInvite() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A row counts as unread when its flag equals "1", the value addGroup writes. Any added
		// invite whose flag has not been updated therefore makes this true.
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_IS_READ + "=?",
				new String[] { "1" }, null, null, null);
		// A null cursor is reported as having no unread invites.
		if (cursor == null) {
			return false;
		}
		boolean hasUnRead = cursor.getCount() != 0;
		cursor.close();
		return hasUnRead;
	}


}
