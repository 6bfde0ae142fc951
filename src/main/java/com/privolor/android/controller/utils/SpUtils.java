/*
 * Wraps one private SharedPreferences file. It offers typed put and get by key, a whole-user save
 * and load done by reflection over the public User fields listed in USER_KEYS, and a full wipe
 * that loginOut uses. Every write uses commit, so it is on disk when the call returns.
 */
package com.privolor.android.controller.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.privolor.android.model.domain.User;

/**
 * One preferences file for the signed-in user and small caches. The user's fields are kept under
 * their field names, so setParam("user_sex", ..) from the edit screens is what spToUser reads.
 */
public class SpUtils {

	private static final String FILE_NAME = "wave_user";

	/**
	 * User fields saved by userToSp and read back by spToUser
	 */
	private static final String[] USER_KEYS = {"user_id", "uniqid", "user_nickname", "user_mobile",
			"user_sex", "user_avatar_img", "user_status", "im_login_name", "im_login_passwd",
			"user_ext_id", "user_is_parent", "user_baby_birthday", "user_birthday",
			"user_gps_address", "user_sexual_orientation", "user_signature", "user_is_married",
			"user_star_status", "user_last_time"};

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 按值的类型保存
	 */
	public static void setParam(Context context, String key, Object object) {
		SharedPreferences.Editor editor = getSp(context).edit();
		// The runtime type picks the putter. Strings, Doubles and any other objects are stored as
		// toString(), and null removes the key.
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object == null ? null : object.toString());
		}
		editor.commit();
	}

	/**
	 * 按默认值的类型读取
	 */
	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = getSp(context);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null or String default reads a string. defaultObject must be one of these five kinds,
		// since any other type fails this cast. Reading a key stored under a different type throws
		// ClassCastException.
		return sp.getString(key, (String) defaultObject);
	}

	/**
	 * 保存用户
	 */
	public static void userToSp(Context context, User user) {
		SharedPreferences.Editor editor = getSp(context).edit();
		for (String key : USER_KEYS) {
			try {
				// getField sees only public fields. A key with no such String field throws and is
				// skipped, while the other keys are still saved.
				editor.putString(key, (String) User.class.getField(key).get(user));
			} catch (Exception e) {
			}
		}
		editor.commit();
	}

	/**
	 * 读取保存的用户, 没有时返回空用户(user_id为空), 不会返回null
	 */
	public static User spToUser(Context context) {
		SharedPreferences sp = getSp(context);
		User user = new User();
		for (String key : USER_KEYS) {
			try {
				// Keys that were never saved come back as null fields.
				User.class.getField(key).set(user, sp.getString(key, null));
			} catch (Exception e) {
			}
		}
		return user;
	}

	/**
	 * 清空
	 */
	public static void clearSp(Context context) {
		getSp(context).edit().clear().commit();
	}
}
