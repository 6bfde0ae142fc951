/*
 * Per-user SQLite helper: the database file is named after the current user's user_id, so each
 * account gets its own file. One static instance is created lazily and reused until closeDB closes
 * it and clears it; the next getInstance then opens the file of whichever user is current. On
 * creation it builds the group, card and invite tables and inserts one default group row. An
 * upgrade from version 1 deletes all EMChatManager conversations, drops a table, creates the group
 * and invite tables and inserts the same default row.
 */
package com.privolor.android.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.Group;

public class WaveDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLite call onUpgrade, which handles only oldVersion 1.
     */
    private static final int DATABASE_VERSION = 2;
    private Context context;
    /**
     * Null until the first getInstance call and again after closeDB.
     */
    private static WaveDBOpenHelper instance;

    /**
     * Group rows are keyed by the text _id. _images holds the whole Group serialised as JSON.
     */
    private static final String GROUP_TABLE_CREATE =
            "create table _group_ (_images TEXT, "
                    + "_name TEXT, " + "_im_id TEXT, " + "_chat_type TEXT, " + "_last_msg_time TEXT, " + "_receive_message TEXT, " + "_is_able Integer,"
                    + "_id TEXT PRIMARY KEY);";

    /**
     * This table has no primary key, so identical rows can be stored.
     */
    private static final String CARD_TABLE_CREATE =
            "create table _card (_obj_id TEXT ,"
                    + "_type_id TEXT ," + "_location TEXT ," + "_is_my TEXT ," + "_sub_type_id TEXT ," + "_content TEXT);";

    private static final String INVITE_TABLE_CREATE =
            "create table _invite (_content TEXT, "
                    + "_im_id TEXT, " + "_chat_type TEXT, " + "_isread Integer, "
                    + "_id TEXT PRIMARY KEY);";

    private WaveDBOpenHelper(Context context) {
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
        this.context = context;
    }


    /**
     * The context argument is not used; the helper is always built on the application instance.
     */
    public static WaveDBOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WaveDBOpenHelper(WaveApplication.getInstance());
        }
        return instance;
    }

    /**
     * 获取当前用户数据据名称
     */
    private static String getUserDatabaseName() {
        // Requires getUser_2() to be non-null when the helper is constructed. For example, user_id
        // 42 gives "42.db", and that name stays fixed for the life of the instance.
        String db_name = WaveApplication.getInstance().getUser_2().user_id + ".db";
        return db_name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(GROUP_TABLE_CREATE);
        db.execSQL(CARD_TABLE_CREATE);
        db.execSQL(INVITE_TABLE_CREATE);
        createWaveHelper(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades from any other old version change nothing.
        if (oldVersion == 1) {
            // 删除以前的环信的聊天记录
            EMChatManager.getInstance().deleteAllConversation();
            db.execSQL("drop table _group");
            db.execSQL(GROUP_TABLE_CREATE);
            db.execSQL(INVITE_TABLE_CREATE);
            createWaveHelper(db);
        }
    }

    /**
     * 创建表后默认插入小助手群组
     */
    private void createWaveHelper(SQLiteDatabase db) {
        Group waveGroup = new Group();
        waveGroup.group_id = "10005";
        waveGroup.group_im_id = "10005";
        waveGroup.group_name = "边逛边聊小助手";
        waveGroup.chat_type = "12";
        waveGroup.group_logo = WaveApplication.local("http://cdn.example/avatar/10005/c8459578f9a78c4afd9cd9aa4ee54b31");
        ContentValues values = new ContentValues();
        values.put("_id", waveGroup.group_id);
        // The full Group goes into _images as JSON, and separate columns repeat its id, name, IM
        // id and chat type. _last_msg_time and _receive_message are left null.
        String jsonData = JSON.toJSONString(waveGroup);
        values.put("_images", jsonData);
        values.put("_name", waveGroup.group_name);
        values.put("_im_id", waveGroup.group_im_id);
        values.put("_chat_type", waveGroup.chat_type);
        values.put("_is_able", 0);
        // SQLiteDatabase.insert returns -1 instead of throwing, for example on a duplicate _id.
        db.insert("_group_", null, values);
    }

    public static void closeDB() {
        if (instance != null) {
            try {
                // getWritableDatabase opens the file if it is not already open, then closes it.
                // Exceptions are only printed, and instance is cleared either way.
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;

        }
    }
}
