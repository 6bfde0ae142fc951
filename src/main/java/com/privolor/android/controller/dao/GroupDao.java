/*
 * Keeps chat groups in one SQLite table. Each row stores the group id, IM id, name, chat type,
 * enabled flag, lock value and last message time as columns, plus the whole Group as JSON in the
 * _images column. Every read parses that JSON and then overwrites group_id, chat_type, group_name
 * and group_im_id from their own columns, so those columns take precedence over the JSON.
 * addGroup, deleteGroup, delGroup and delGroupByImId notify observers on the content URI ending in
 * dbchange, and addGroup also removes the matching invite through InviteDao. As in CardDao, the
 * synchronized methods serialize on the single instance from getInstance.
 */
package com.privolor.android.controller.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.db.WaveDBOpenHelper;
import com.privolor.android.model.domain.Group;

import java.util.ArrayList;

public class GroupDao {
	public static final String TABLE_NAME = "_group_";
	public static final String COLUMN_GROUP_ID = "_id";
	public static final String COLUMN_GROUP_LOGOS = "_images";
	public static final String COLUMN_GROUP_NAME = "_name";
	public static final String COLUMN_GROUP_IM_ID = "_im_id";
	public static final String COLUMN_GROUP_LOCK = "_receive_message";
	public static final String COLUMN_CHAT_TYPE = "_chat_type";
	public static final String COLUMN_CHAT_ABLE = "_is_able";
	public static final String COlUMN_GROUP_LAST_MSG_TIME = "_last_msg_time";

	private static volatile GroupDao groupDao = null;
	private WaveDBOpenHelper helper;
	/**
	 * The application context passed by getInstance; it is used only to reach the content resolver
	 * for change notifications.
	 */
	private Context context;

	private GroupDao(Context context) {
		helper = WaveDBOpenHelper.getInstance(context);
		this.context = context;
	}

	public static GroupDao getInstance() {
		if (groupDao == null) {
			synchronized (WaveApplication.class) {
				if (groupDao == null) {
					groupDao = new GroupDao(WaveApplication.getApplication());
				}
			}
		}
		return groupDao;
	}

	public static void clearInstance() {
		groupDao = null;
	}

	/**
	 * Stores the current epoch milliseconds as text. selectAllGroup and selectAllChatType sort by
	 * this column descending, so the touched group moves to the front. Text ordering matches
	 * numeric ordering only while the values have the same number of digits.
	 */
	public synchronized void upDataGroupLastMsgTime(String im_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COlUMN_GROUP_LAST_MSG_TIME,
				String.valueOf(System.currentTimeMillis()));
		db.update(TABLE_NAME, values, COLUMN_GROUP_IM_ID + "=?",
				new String[] { im_id });
	}

	/**
	 * 更新对应group
	 * 
	 * @param group
	 */
	public synchronized void motifyGroup(Group group) {
		// Rewrites only the JSON column. Because reads overwrite id, chat type, name and IM id
		// from their own columns, changes to those four fields in the JSON never show up.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_GROUP_LOGOS, JSON.toJSONString(group));
		db.update(TABLE_NAME, values, COLUMN_GROUP_ID + "=?",
				new String[] { group.group_id });
	}

	/**
	 * 设置群是否可用
	 */
	public synchronized void motifyGroupIsAble(String group_im_id, int is_able) {

		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_CHAT_ABLE, is_able);
		
		db.update(TABLE_NAME, values, COLUMN_GROUP_IM_ID + "=?",
				new String[] { group_im_id });

	}

	/**
	 * Returns 0 when no row has this IM id, the same value addGroup writes for a new group, so a
	 * missing group and a disabled one look alike.
	 */
	public synchronized int getGroupIsAble(String group_im_id) {

		int able = 0;

		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[] { COLUMN_CHAT_ABLE },
				COLUMN_GROUP_IM_ID + "=?", new String[] { group_im_id }, null,
				null, null);

		if (cursor.moveToFirst()) {
			able = cursor.getInt(0);
		}
		cursor.close();

		return able;
	}

	/**
	 * 添加组
	 * 
	 * @param group
	 *            加入的时候
	 */
	public synchronized void addGroup(Group group) {

		if (group == null)
			return;

		// If a row with this group id already exists, the method does nothing: no update, no
		// invite removal and no notification. selectGroupById returns null for an empty id, so
		// such a group goes on to be inserted.
		Group g = selectGroupById(group.group_id);
		
		// 再往数据库里存之前先去表里看看，是否存在
		if (g == null) {

			SQLiteDatabase db = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(COLUMN_GROUP_ID, group.group_id);
			values.put(COLUMN_GROUP_LOGOS, JSON.toJSONString(group));
			values.put(COLUMN_GROUP_NAME, group.group_name);
			values.put(COLUMN_GROUP_IM_ID, group.group_im_id);

			// Only "0", "1" and "12" are stored as given; null or any other value is stored as
			// "0". For example, "5" becomes "0".
			if (group.chat_type == null) {
				values.put(COLUMN_CHAT_TYPE, "0");
			} else if (group.chat_type.equals("0")
					|| group.chat_type.equals("1")
					|| group.chat_type.equals("12")) {
				values.put(COLUMN_CHAT_TYPE, group.chat_type);
			} else {
				values.put(COLUMN_CHAT_TYPE, "0");
			}
			// New groups always start with the enabled flag at 0.
			values.put(COLUMN_CHAT_ABLE, 0);
			// The last message time is written only when it is non-empty; otherwise the column is
			// left out of the insert.
			if (!TextUtils.isEmpty(group.last_msg_time)) {
				values.put(COlUMN_GROUP_LAST_MSG_TIME, group.last_msg_time);
			}

			db.insert(TABLE_NAME, null, values);

			// These two steps run only after a new row was inserted.
			InviteDao.getInstance().deleteInviteById(group.group_id);
			context.getContentResolver()
					.notifyChange(
							Uri.parse("content://com.privolor.android/dbchange"),
							null);
		}
	}

	/**
	 * 删除组
	 * 
	 * @param im_ids
	 */
	public synchronized void deleteGroup(String[] im_ids) {
		SQLiteDatabase db = helper.getWritableDatabase();

		// 每个im id一个占位符
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < im_ids.length; i++) {
			placeholders.append(i == 0 ? "?" : ",?");
		}
		db.delete(TABLE_NAME, COLUMN_GROUP_IM_ID + " in (" + placeholders + ")", im_ids);
		
		context.getContentResolver().notifyChange(
				Uri.parse("content://com.privolor.android/dbchange"), null);
	}

	/***
	 * 删除组
	 * 
	 * @param group_id
	 */
	public synchronized void delGroup(String group_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_GROUP_ID + "=?", new String[] { group_id });
		context.getContentResolver().notifyChange(
				Uri.parse("content://com.privolor.android/dbchange"), null);
	}

	/**
	 * Besides deleting the row, this resets the unread count of the chat SDK conversation for the
	 * same IM id.
	 */
	public synchronized void delGroupByImId(String im_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_GROUP_IM_ID + "=?", new String[] { im_id });
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(im_id);
		conversation.resetUnreadMsgCount();
		context.getContentResolver().notifyChange(
				Uri.parse("content://com.privolor.android/dbchange"), null);
	}

	/**
	 * 查询所有的组
	 */
	public synchronized ArrayList<Group> selectAllGroup() {

		SQLiteDatabase db = helper.getReadableDatabase();

		// Returns all groups, most recent message first.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
				COlUMN_GROUP_LAST_MSG_TIME + " desc");
		ArrayList<Group> groups = new ArrayList<Group>();
		while (cursor.moveToNext()) {
			String group = cursor.getString(cursor
					.getColumnIndex(COLUMN_GROUP_LOGOS));
			// The JSON supplies the remaining fields; the four assignments below replace their
			// JSON values with the column values.
			Group pertain_group = JSON.parseObject(group, Group.class);
			pertain_group.group_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_GROUP_ID));
			pertain_group.chat_type = cursor.getString(cursor
					.getColumnIndex(COLUMN_CHAT_TYPE));
			pertain_group.group_name = cursor.getString(cursor
					.getColumnIndex(COLUMN_GROUP_NAME));
			pertain_group.group_im_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_GROUP_IM_ID));

			groups.add(pertain_group);
		}
		cursor.close();
		return groups;
	}

	/**
	 * 查询群
	 * 
	 * @param chat_type
	 *            聊天类型
	 * @return
	 */
	public synchronized ArrayList<Group> selectAllChatType(String chat_type) {

		SQLiteDatabase db = helper.getReadableDatabase();

		// Same row-to-Group conversion and ordering as selectAllGroup, limited to one chat type,
		// which is compared as text such as "12".
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_CHAT_TYPE + "=?",
				new String[] { chat_type }, null, null,
				COlUMN_GROUP_LAST_MSG_TIME + " desc");
		ArrayList<Group> groups = new ArrayList<Group>();
		while (cursor.moveToNext()) {
			String group = cursor.getString(cursor
					.getColumnIndex(COLUMN_GROUP_LOGOS));
			Group pertain_group = JSON.parseObject(group, Group.class);
			pertain_group.group_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_GROUP_ID));
			pertain_group.chat_type = cursor.getString(cursor
					.getColumnIndex(COLUMN_CHAT_TYPE));
			pertain_group.group_name = cursor.getString(cursor
					.getColumnIndex(COLUMN_GROUP_NAME));
			pertain_group.group_im_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_GROUP_IM_ID));

			groups.add(pertain_group);
		}
		cursor.close();
		return groups;
	}

	/**
	 * 根据组的ID查询组
	 * 
	 * @param group_id
	 * @return
	 */
	public synchronized Group selectGroupById(String group_id) {

		Group pertain_group = null;
		if (!TextUtils.isEmpty(group_id)) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, COLUMN_GROUP_ID + "=?",
					new String[] { group_id }, null, null, null);
			// Only the first matching row is read.
			if (cursor.moveToNext()) {
				String group = cursor.getString(cursor
						.getColumnIndex(COLUMN_GROUP_LOGOS));
				pertain_group = JSON.parseObject(group, Group.class);
				pertain_group.group_id = cursor.getString(cursor
						.getColumnIndex(COLUMN_GROUP_ID));
				pertain_group.chat_type = cursor.getString(cursor
						.getColumnIndex(COLUMN_CHAT_TYPE));
				pertain_group.group_name = cursor.getString(cursor
						.getColumnIndex(COLUMN_GROUP_NAME));
				pertain_group.group_im_id = cursor.getString(cursor
						.getColumnIndex(COLUMN_GROUP_IM_ID));

			}
			cursor.close();
		}
		return pertain_group;
	}

	/**
	 * 更新组名
	 * 
	 * @param group_id
	 * @param new_name
	 */
	public synchronized void updataGroupName(String group_id, String new_name) {
		// Only the name column changes. The stored JSON keeps the old name, but reads overwrite
		// group_name from this column, so the new name is what callers see.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_GROUP_NAME, new_name);
		db.update(TABLE_NAME, values, COLUMN_GROUP_ID + "=?",
				new String[] { group_id });
	}

	/**
	 * 更新群信息
	 * 
	 * @param group_id
	 * @param group
	 */
	public synchronized void updataGroupInfo(String group_id, Group group) {
		// The row is found by the group_id argument, while the id column is set from
		// group.group_id, so this call can change a group's id. Chat type is written without
		// addGroup's normalization, and the lock and enabled columns are left untouched.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_GROUP_ID, group.group_id);
		values.put(COLUMN_GROUP_LOGOS, JSON.toJSONString(group));
		values.put(COLUMN_GROUP_NAME, group.group_name);
		values.put(COLUMN_GROUP_IM_ID, group.group_im_id);
		values.put(COLUMN_CHAT_TYPE, group.chat_type);
		if (!TextUtils.isEmpty(group.last_msg_time)) {
			values.put(COlUMN_GROUP_LAST_MSG_TIME, group.last_msg_time);
		}
		db.update(TABLE_NAME, values, COLUMN_GROUP_ID + "=?",
				new String[] { group_id });
	}

	/**
	 * 通过im id查询组
	 * 
	 * @param group_im_id
	 * @return
	 */
	public synchronized Group selectGroupByImId(String group_im_id) {
		Group pertain_group = null;
		if (!TextUtils.isEmpty(group_im_id)) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null,
					COLUMN_GROUP_IM_ID + "=?", new String[] { group_im_id },
					null, null, null);
			if (cursor.moveToNext()) {
				String group = cursor.getString(cursor
						.getColumnIndex(COLUMN_GROUP_LOGOS));
				pertain_group = JSON.parseObject(group, Group.class);
				pertain_group.group_id = cursor.getString(cursor
						.getColumnIndex(COLUMN_GROUP_ID));
				pertain_group.chat_type = cursor.getString(cursor
						.getColumnIndex(COLUMN_CHAT_TYPE));
				pertain_group.group_name = cursor.getString(cursor
						.getColumnIndex(COLUMN_GROUP_NAME));
				pertain_group.group_im_id = cursor.getString(cursor
						.getColumnIndex(COLUMN_GROUP_IM_ID));

			}
			cursor.close();
		}
		return pertain_group;
	}

	/***
	 * 群加密
	 * 
	 * @param group_id
	 * @param lock
	 */
	public synchronized boolean lockGroup(String group_id, String lock) {
		
		boolean phase = false;
		// Returns false and writes nothing when no row has this group id. Otherwise the lock value
		// is stored as given.
		Group group = this.selectGroupById(group_id);
		
		if (group != null) {
			
			SQLiteDatabase db = helper.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_GROUP_LOCK, lock);

			db.update(TABLE_NAME, values, COLUMN_GROUP_ID + "=?",
					new String[] { group_id });
			
			phase = true;
		}
		return phase;
	}

	/**
	 * 返回chat_type为12的群
	 * 
	 * @return
	 */
	public synchronized Group getWaveGroup() {
		Group pertain_group = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Returns the first group whose chat type is "12", or null if there is none.
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_CHAT_TYPE + "=?",
				new String[] { "12" }, null, null, null);
		if (cursor.moveToNext()) {
			String group = cursor.getString(cursor
					.getColumnIndex(COLUMN_GROUP_LOGOS));
			pertain_group = JSON.parseObject(group, Group.class);
			pertain_group.group_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_GROUP_ID));
			pertain_group.chat_type = cursor.getString(cursor
					.getColumnIndex(COLUMN_CHAT_TYPE));
			pertain_group.group_name = cursor.getString(cursor
					.getColumnIndex(COLUMN_GROUP_NAME));
			pertain_group.group_im_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_GROUP_IM_ID));

		}
		cursor.close();
		return pertain_group;
	}

	/**
	 * 判断群是否加密
	 * 
	 * @param groupId
	 * @return 1 已加密 0 未加密 -1查询失败
	 */
	public synchronized int getGroupLocked(String groupId) {
		
		// Returns -1 only for a null id. A non-null id is matched against the IM id column, and
		// the result is 1 only when the lock column holds exactly "true"; any other value or a
		// missing row gives 0.
		int phase = -1;

		if (groupId == null) {
			phase = -1;
			return phase;
		}

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_GROUP_IM_ID
				+ "=? and " + COLUMN_GROUP_LOCK + "=?", new String[] { groupId,
				"true" }, null, null, null);
		if (cursor.moveToNext()) {
			phase = 1;
			cursor.close();
		} else {
			phase = 0;
			cursor.close();
		}
		return phase;

	}

	/**
	 * Clears the whole table without sending a change notification.
	 */
	public synchronized void deleteAllGroup() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}

	// 查询聊天类型，默认"0"
	public synchronized String getChatType(String group_id) {
		// Looks up by group id and returns "0" when no row matches.
		String type = "0";
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME,
				new String[] { COLUMN_CHAT_TYPE }, COLUMN_GROUP_ID + "=?",
				new String[] { group_id }, null, null, null);
		if (cursor.moveToFirst()) {
			type = cursor.getString(0);
		}
		cursor.close();
		return type;
	}

}
