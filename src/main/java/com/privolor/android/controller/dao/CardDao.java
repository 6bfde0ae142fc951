/*
 * Stores cards in one SQLite table. Each row holds the card id, type, sub-type, location and is_my
 * flag as columns, plus the whole card as JSON in the content column. Reads rebuild each card with
 * BeanUtils.switchType2Card from the type, sub-type and JSON. Writes go through the private add,
 * reached via addCard, which first checks existing rows with selectCardByID and hasRow. Every
 * public method is synchronized on the one instance returned by getInstance, so calls through it
 * run one at a time.
 */
package com.privolor.android.controller.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.privolor.android.controller.utils.BeanUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.db.WaveDBOpenHelper;
import com.privolor.android.model.domain.Card;

import java.util.ArrayList;

public class CardDao {
	public static final String TABLE_NAME = "_card";
	public static final String COLUMN_NAME_CARD_ID = "_obj_id";
	public static final String COLUMN_NAME_CARD_TYPE_ID = "_type_id";
	public static final String COLUMN_NAME_CARD_SUB_TYPE_ID = "_sub_type_id";
	public static final String COLUMN_NAME_CARD_LOCATION = "_location";
	public static final String COLUMN_NAME_CARD_IS_MY = "_is_my";
	public static final String COLUMN_NAME_CARD_CONTENT = "_content";

	private static volatile CardDao cardDao = null;
	private WaveDBOpenHelper helper;

	private CardDao(Context context) {
		helper = WaveDBOpenHelper.getInstance(context);
	}

	/**
	 * Lazy singleton bound to the application context. Double-checked locking on
	 * WaveApplication.class, on a volatile field.
	 */
	public static CardDao getInstance() {
		if (cardDao == null) {
			synchronized (WaveApplication.class) {
				if (cardDao == null) {
					cardDao = new CardDao(WaveApplication.getApplication());
				}
			}
		}
		return cardDao;
	}

	/**
	 * Only drops the static reference, so the next getInstance call builds a new CardDao; the
	 * database helper is not closed here.
	 */
	public static void clearInstance() {
		cardDao = null;
	}

	/**
	 * 首页添加卡片
	 * 
	 * 先判断插入的卡片在表中是否存在 如果存在 判断，是否相同，如果location相同或者inmy相同
	 * 
	 * 
	 * @param card
	 */
	public synchronized boolean addCard(Card card) {
		// True only when a new row was inserted; a duplicate or a null card gives false.
		boolean phase = false;

		if (card != null) {
			// The lookup is by obj_id alone, so c is the last row with that id. The home check
			// below looks at every row with that id; is_my is compared with c only.
			Card c = selectCardByID(card.obj_id);
			
			if (c == null) {
				
				// 如果不存在就插入
				add(card);
				phase = true;
				
			} else {
				/**
				 * 如果存在，判断是否相同，如果相同直接返回
				 * 
				 * 如果不相同的话，插入
				 */
				
				if ("home".equals(card.location)
						&& hasRow(card.obj_id, COLUMN_NAME_CARD_LOCATION, "home")) {
					
					// 如果都是主页卡片的情况

				} else if (!TextUtils.isEmpty(card.is_my)
						&& card.is_my.equals(c.is_my)) {
					
				} else {
					// Reached when the card is not a home card whose id already has a home row,
					// and its is_my is empty or differs from the last matching row. Example: a row
					// (id "a", location "home", is_my "1") exists; adding (id "a", location
					// "list", is_my "1") matches is_my and returns false; with is_my "0" it
					// inserts and returns true.
					add(card);
					phase = true;
				}

			}

		}

		return phase;

	}
	
	/**
	 * True if at least one row has this id and the given column equals value. The column name is
	 * concatenated into the SQL, so callers pass one of the column constants.
	 */
	private boolean hasRow(String id, String column, String value) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_CARD_ID + "=? and " + column + "=?",
				new String[] { id, value }, null, null, null);
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	/**
	 * Inserts without any duplicate check, so callers go through addCard. Location and is_my are
	 * kept as columns only for filtering; reads rebuild the card from type, sub-type and the JSON
	 * content.
	 */
	private void add(Card card){
		
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_CARD_ID, card.obj_id);
		values.put(COLUMN_NAME_CARD_TYPE_ID, card.type_id);
		values.put(COLUMN_NAME_CARD_LOCATION, card.location);
		values.put(COLUMN_NAME_CARD_IS_MY, card.is_my);
		values.put(COLUMN_NAME_CARD_SUB_TYPE_ID, card.sub_type_id);
		values.put(COLUMN_NAME_CARD_CONTENT,
				JSON.toJSONString(card));

		db.insert(TABLE_NAME, null, values);
	}

	/**
	 * 删除卡片
	 * 
	 * @param card_id
	 * @return
	 */
	public synchronized boolean deleteCard(String card_id) {
		boolean phase = false;
		// A null or empty id returns false with no database access. Otherwise it returns true even
		// when no row matched, and it removes every row with that id across all locations.
		if (!TextUtils.isEmpty(card_id)) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(TABLE_NAME, "_obj_id=?", new String[] { card_id });
			phase = true;
		}
		return phase;
	}

	/**
	 * 更新卡片
	 * 
	 * @param card
	 */
	public synchronized void updataCard(Card card) {

		// Only type, sub-type and JSON content are rewritten. Rows are matched on id, location and
		// is_my together, so a copy of the same card at another location or with another is_my
		// keeps its old content.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(COLUMN_NAME_CARD_TYPE_ID, card.type_id);
		values.put(COLUMN_NAME_CARD_SUB_TYPE_ID, card.sub_type_id);
		values.put(COLUMN_NAME_CARD_CONTENT, JSON.toJSONString(card));

		db.update(TABLE_NAME, values,
				COLUMN_NAME_CARD_ID + "=? and " + COLUMN_NAME_CARD_LOCATION
						+ "=? and " + COLUMN_NAME_CARD_IS_MY + " is ?",
				new String[] { card.obj_id, card.location, card.is_my });

	}

	/**
	 * Removes every row at this location, whatever its is_my value.
	 */
	public synchronized void deleteHomeCard(String location) {
		SQLiteDatabase db = helper.getWritableDatabase();
		
		db.delete(TABLE_NAME, COLUMN_NAME_CARD_LOCATION + "=?", new String[] { location });
	}
	
	/**
	 * A null id returns null without a query.
	 */
	public synchronized Card selectCardByID(String id) {

		Card card = null;

		if (id == null)
			return null;

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_CARD_ID + "=?",
				new String[] { id }, null, null, null);

		// When several rows share the id, each iteration replaces card, so the last row read wins.
		// Null is returned if no row matches or switchType2Card returns null for that row.
		while (cursor.moveToNext()) {
			String type_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_CARD_TYPE_ID));
			String sub_type_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_CARD_SUB_TYPE_ID));
			String content = cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_CARD_CONTENT));

			card = BeanUtils.switchType2Card(type_id, sub_type_id, content);
		}
		cursor.close();

		return card;

	}

	/**
	 * 查询所有的主界面卡片
	 * 
	 * @return
	 */
	public synchronized ArrayList<Card> selectHomeCardList(String location) {
		// The result is never null. It is empty when no row has this location, and rows that
		// switchType2Card cannot turn into a card are skipped.
		ArrayList<Card> cards = new ArrayList<Card>();

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null,
				COLUMN_NAME_CARD_LOCATION + "=?", new String[] { location },
				null, null, null);

		while (cursor.moveToNext()) {
			String type_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_CARD_TYPE_ID));
			String sub_type_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_CARD_SUB_TYPE_ID));
			String content = cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_CARD_CONTENT));

			Card card = BeanUtils.switchType2Card(type_id, sub_type_id, content);

			if (card != null) {
				cards.add(card);
			}

		}
		cursor.close();

		return cards;

	}

	/**
	 * Deletes only rows matching both location and is_my.
	 */
	public synchronized void deleteCardList(String location, String is_my) {
		SQLiteDatabase db = helper.getWritableDatabase();	
		db.delete(TABLE_NAME, COLUMN_NAME_CARD_LOCATION + "=? and " + COLUMN_NAME_CARD_IS_MY + "=?", new String[] { location, is_my });
	}

	/**
	 * Same row-to-card conversion as selectHomeCardList, with is_my added to the filter; rows that
	 * do not convert are skipped.
	 */
	public synchronized ArrayList<Card> selectCardList(String location, String is_my) {
		ArrayList<Card> cards = new ArrayList<Card>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_CARD_LOCATION + "=? and " + COLUMN_NAME_CARD_IS_MY + "=?", new String[] {location, is_my}, null, null, null);
		while (cursor.moveToNext()) {
			String type_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_CARD_TYPE_ID));
			String sub_type_id = cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_CARD_SUB_TYPE_ID));
			String content = cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_CARD_CONTENT));
			Card card = BeanUtils.switchType2Card(type_id, sub_type_id, content);
			if (card != null) {
				cards.add(card);
			}
		}
		cursor.close();
		return cards;
	}
}
