/*
 * Converts Easemob chat messages into the app's Chat records and back, and parses card JSON into
 * domain card objects. EMMessage2Chat reads an incoming message's type, body and attributes; a
 * text message carrying customInfo JSON goes to switchType2Chat, which for goods and shine cards
 * calls switchType2Card to build the card. Chat2EMMessage reverses the mapping, using
 * chat_ext_type to rebuild a group-chat send message from a stored Chat. switchType2Card maps a
 * numeric type id to a card subclass and fills its type_id and obj_id. The static Random and
 * colors palette are shared state used when group cards get a background color.
 */
package com.privolor.android.controller.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.Ads;
import com.privolor.android.model.domain.Article;
import com.privolor.android.model.domain.Brand;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Function;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.Orders;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.domain.Shop;
import com.privolor.android.model.domain.Survey;
import com.privolor.android.model.domain.User;

import java.util.ArrayList;
import java.util.Random;

/**
 * 为了分层一切Bean的转化和解析写在这里
 */
public class BeanUtils {

	private static int limit;

	/**
	 * Builds a Chat in stages: common fields, then status, then sender info attributes, then
	 * fields for each message type. Failures while reading attributes are caught, so the caller
	 * can get a partly filled Chat rather than an exception.
	 */
	public static Chat EMMessage2Chat(EMMessage message) {

		Chat chat = new Chat();
		// Both chat_from_im_id and user_id take the sender id. msg_body keeps the raw body object,
		// so Chat2EMMessage can attach it again for voice, image and video messages.
		chat.chat_create_time = message.getMsgTime();
		chat.chat_from_im_id = message.getFrom();
		chat.user_id = message.getFrom();
		chat.chat_msg_id = message.getMsgId();
		chat.chate_to_im_id = message.getTo();
		chat.chat_msg_type = message.getType().toString();
		chat.msg_body = message.getBody();

		// SUCCESS maps to 1, FAIL to 0 and INPROGRESS to 2. Any other status leaves chat_status at
		// the Chat default.
		if (message.status == EMMessage.Status.SUCCESS) {
			chat.chat_status = 1;
		} else if (message.status == EMMessage.Status.FAIL) {
			chat.chat_status = 0;
		} else if (message.status == EMMessage.Status.INPROGRESS) {
			chat.chat_status = 2;
		}
		// userLocation is read only after userInfo is read and parsed. If the userInfo attribute
		// is missing, the exception skips the location read as well.
		try {
			String json = message.getStringAttribute("userInfo");
			User user = JSON.parseObject(json, User.class);
			chat.user_info = user;
			chat.user_location = message.getStringAttribute("userLocation");

		} catch (EaseMobException e) {
		}
		// The type is matched by its enum name, so each branch below handles one EMMessage.Type.
		String type = message.getType().toString();

		// The text body becomes the content first. If customInfo JSON is present, its msg_type
		// picks a card. Any exception, including a missing customInfo attribute, is caught and the
		// plain text content is kept.
		if ("TXT".equals(type)) {
			try {
				TextMessageBody body = (TextMessageBody) message.getBody();

				chat.chat_content = body.getMessage();
				String chat_ext = message.getStringAttribute("customInfo");

				if (!TextUtils.isEmpty(chat_ext)) {
					// For example, customInfo {"msg_type":1,...} is parsed as a Shop, and the
					// content becomes "[店铺]" with ext type 7.
					JSONObject object = JSON.parseObject(chat_ext);
					int msg_type = object.getIntValue("msg_type");
					chat = BeanUtils.switchType2Chat(msg_type, chat, chat_ext);

				}
			} catch (Exception e) {

			}
		} else if ("LOCATION".equals(type)) {
			chat.chat_ext_type = 3;

		} else if ("IMAGE".equals(type)) {

			// The local path goes into url and the remote URL into thumb_url. Ext type 2 is the
			// value Chat2EMMessage maps back to an IMAGE message.
			ImageMessageBody body = (ImageMessageBody) message.getBody();
			chat.url = body.getLocalUrl();
			chat.thumb_url = body.getRemoteUrl();
			chat.chat_content = "[图片]";
			chat.chat_ext_type = 2;

		} else if ("VIDEO".equals(type)) {
			chat.chat_ext_type = 4;
			chat.chat_content = "[视频]";

		} else if ("VOICE".equals(type)) {
			// second holds the voice length reported by the body. Ext type 1 maps back to a VOICE
			// message in Chat2EMMessage.
			VoiceMessageBody body = (VoiceMessageBody) message.getBody();
			chat.second = body.getLength();
			chat.thumb_url = (body.getRemoteUrl());
			chat.url = body.getLocalUrl();
			chat.chat_ext_type = 1;
			chat.chat_content = "[语音]";

		} else if ("CMD".equals(type)) {
			// Only cmd types "4" and "5" set content. For type 4, the content depends on who the
			// current user is: the pulled user sees "你"+msg1; the acting user (user_id, read as an
			// int and turned into a string for comparison) sees msg2 and gets last_chat_content
			// "is_my"; anyone else sees the pulled user's nickname followed by msg1.
			try {
				String cmd_type = message.getStringAttribute("type");
				if("4".equals(cmd_type)){
					String pull_user_id = message.getStringAttribute("pull_user_id");
					String user_id = String.valueOf(message.getIntAttribute("user_id"));
					String pull_user_nickname = message.getStringAttribute("pull_user_nickname");
					if(pull_user_id.equals(WaveApplication.getInstance().getUser_2().user_id)){
						chat.chat_content = "你"+message.getStringAttribute("msg1");
					}else if(user_id.equals(WaveApplication.getInstance().getUser_2().user_id)){
						chat.last_chat_content = "is_my";
						chat.chat_content = message.getStringAttribute("msg2");
					}else{
						chat.chat_content = pull_user_nickname+message.getStringAttribute("msg1");
					}
				}else if("5".equals(cmd_type)){
					// For type 5, the group name and title line are updated. The title reads
					// "你"+msg for the acting user and nickname+msg for others.
					String group_id = message.getStringAttribute("group_id");
					String group_name = message.getStringAttribute("group_name");
					String user_id = message.getStringAttribute("user_id");
					String user_nickname = message.getStringAttribute("user_nickname");
					String msg = message.getStringAttribute("msg");
					// When the group is not stored locally, only the stored name update runs and
					// the recipient and content are left unset.
					Group group = GroupDao.getInstance().selectGroupById(group_id);
					// The stored group name is updated whether or not the lookup found a group.
					GroupDao.getInstance().updataGroupName(group_id,group_name);
					if (group != null) {
						group.group_name = group_name;
						if(user_id.equals(WaveApplication.getInstance().getUser_2().user_id)) {
							group.group_tittle_1 = "你" + msg;
						}else{
							group.group_tittle_1 = user_nickname + msg;
						}
						chat.chate_to_im_id = group.group_im_id;
						chat.chat_content = group.group_tittle_1;
					}
				}
				// This runs for every CMD message that reaches this point, including cmd types
				// other than 4 and 5. An exception thrown earlier skips it, and the sender and ext
				// type are then left as set above.
				chat.chat_from_im_id = WaveApplication.getInstance().getUser_2().user_id;
				chat.chat_ext_type = 32;//按照协议，32就是cmd

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return chat;

	}

	private static Random random = new Random();

	/**
	 * Six background colors for group cards. switchType2Card picks one with random.nextInt(6).
	 */
	public static String [] colors = new String []{
		"#ffda0a",
		"#f3776b",
		"#91a8d1",
		"#9795a3",
		"#035084",
		"#7dc255"};
	


	/**
	 * Text-like ext types 0 and 5 to 13 carry their card, when present, as customInfo JSON; voice,
	 * images and videos reuse the stored message body. Any failure, including an unlisted type leaving message null,
	 * is swallowed. The result may be null or partly filled.
	 */
	public static EMMessage Chat2EMMessage(Chat chat) {

		EMMessage message = null;

		try {

			// The ext type chooses the message type. Ext types 0 and 5 to 13 are all sent as text,
			// with the card in customInfo.
			switch (chat.chat_ext_type) {
			case 0:
			case 5:
			case 6:
			case 7: 
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:

			{
				message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				Card card = chat.chat_exts;
				if (card != null) {
					// msg_type is copied from type_id before serialization, so the receiver's
					// EMMessage2Chat finds it in customInfo and passes it to switchType2Chat.
					card.msg_type = card.type_id;
					String customInfo = JSON.toJSONString(card);
					message.setAttribute("customInfo", customInfo);
				}
				TextMessageBody body = new TextMessageBody(chat.chat_content);
				message.addBody(body);


				break;
			}
			case 1: {
				message = EMMessage.createSendMessage(EMMessage.Type.VOICE);

				// This casts the body object that EMMessage2Chat stored. If msg_body holds a
				// different body type, the ClassCastException is caught and message stays as
				// created without a body.
				VoiceMessageBody body = (VoiceMessageBody) chat.msg_body;
				message.addBody(body);

				break;
			}
			// Location messages are created without any body.
			case 3: {
				message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);

				break;
			}
			case 4: {
				message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);

				VideoMessageBody body = (VideoMessageBody) chat.msg_body;
				message.addBody(body);

				break;
			}
			case 2: {
				message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);

				ImageMessageBody body = (ImageMessageBody) chat.msg_body;
				message.addBody(body);

				break;
			}

			default:
				break;
			}

			// The sender profile is serialized to JSON under userInfo, which EMMessage2Chat parses
			// back into a User. Every message built here is marked as a group chat.
			User user = chat.user_info;
			String user_json = JSON.toJSONString(user);
			
			message.setFrom(chat.chat_from_im_id);
			message.setAttribute("userInfo", user_json);
			message.setChatType(EMMessage.ChatType.GroupChat);
			message.setTo(chat.chate_to_im_id);
			message.setMsgId(chat.chat_msg_id);
			// The message time comes from chat_send_time, not from chat_create_time.
			message.setMsgTime(Long.valueOf(chat.chat_send_time));

		} catch (Exception e) {
		}

		return message;

	}

	/**
	 * Returns null for a null or empty string. Otherwise only shine_id is read into a new Shine,
	 * and every other field is left at its default.
	 */
	public static Shine jsonToBean(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {

			Shine shine = new Shine();
			shine.shine_id = JSON.parseObject(json).getString("shine_id");
			return shine;
		}

	}

	/**
	 * 根据msg_type把扩展json转化成Chat数据
	 */
	public static Chat switchType2Chat(int msg_type, Chat chat,
			String chat_ext_json) {
		// Sets the card, placeholder content and chat_ext_type from msg_type. An unlisted msg_type
		// such as 6 returns the chat unchanged. Types 100, 110, 120 and 130 also set the sender to
		// the current user.
		switch (msg_type) {
		case 1:
			Shop shop = JSON.parseObject(chat_ext_json, Shop.class);
			chat.chat_exts = shop;
			chat.chat_content = "[店铺]";
			chat.chat_ext_type = 7;

			break;
		case 2:
			Brand brand = JSON.parseObject(chat_ext_json, Brand.class);
			chat.chat_exts = brand;
			chat.chat_content = "[品牌]";
			chat.chat_ext_type = 10;

			break;
		case 3:
			// Goods and shine cards go through switchType2Card with the same numeric id as a
			// string and an empty sub type, which also fills their type_id and obj_id.
			Goods goods = (Goods) BeanUtils.switchType2Card(
					String.valueOf(msg_type), "", chat_ext_json);
			chat.chat_ext_type = 6;
			chat.chat_content = "[商品]";
			chat.chat_exts = goods;
			break;
		case 4:
			Shine shine = (Shine) BeanUtils.switchType2Card(
					String.valueOf(msg_type), "", chat_ext_json);
			chat.chat_ext_type = 12;
			chat.chat_content = "[晒单]";
			chat.chat_exts = shine;

			break;
		case 5:
			Orders orders = JSON.parseObject(chat_ext_json, Orders.class);
			chat.chat_exts = orders;
			chat.chat_content = "[清单]";
			chat.chat_ext_type = 13;
			break;
		case 7:
			Article article = JSON.parseObject(chat_ext_json, Article.class);
			chat.chat_exts = article;
			chat.chat_content = "[专题]";
			chat.chat_ext_type = 9;
			break;
		case 8:
			User user = JSON.parseObject(chat_ext_json, User.class);
			chat.chat_exts = user;
			chat.chat_content = "[用户]";
			chat.chat_ext_type = 5;
			break;
		case 9:
			Group group = JSON.parseObject(chat_ext_json, Group.class);
			chat.chat_exts = group;
			chat.chat_content = "[群组]";
			chat.chat_ext_type = 8;
			break;
		case 100:
			chat.chat_ext_type = 28;
			chat.chat_from_im_id = WaveApplication.getInstance().getUser_2().user_id;
			chat.chat_content="[通知]";
			chat.chat_exts = JSON.parseObject(chat_ext_json, com.privolor.android.model.domain.User.class);
			break;
			
		case 110:
			chat.chat_ext_type = 29;
			chat.chat_from_im_id = WaveApplication.getInstance().getUser_2().user_id;
			chat.chat_content="[通知]";
			chat.chat_exts = JSON.parseObject(chat_ext_json, com.privolor.android.model.domain.User.class);
			break;
			
			
		case 120:
			chat.chat_ext_type = 30;
			chat.chat_from_im_id = WaveApplication.getInstance().getUser_2().user_id;
			chat.chat_content="[同步结果]";
			// Type 120 stores the raw ext JSON string in url instead of parsing it into a card.
			chat.url = chat_ext_json;
			break;
				
		case 130:
			chat.chat_ext_type = 31;
			chat.chat_content="[官方活动]";
			chat.chat_from_im_id = WaveApplication.getInstance().getUser_2().user_id;
			chat.chat_exts = JSON.parseObject(chat_ext_json, com.privolor.android.model.domain.Article.class);
			break;
		default:
			break;
		}
		return chat;
	}

	/**
	 * Parses type_id with Integer.valueOf, so a non-numeric id throws NumberFormatException.
	 * Unlisted ids return null. The card's type_id does not always equal the input: 13 becomes 7,
	 * 14 becomes 12, 100 becomes 10 or 13, 101 becomes 14 and 102 becomes 16.
	 */
	public static Card switchType2Card(String type_id, String sub_type_id,
			String json) {
		Card card = null;

		switch (Integer.valueOf(type_id)) {

		case 1:

			Shop shop = new Shop();
			JSONObject shopObj = JSONObject.parseObject(json);
			shop.shop_id = shopObj.getString("shop_id");
			shop.channel_name = shopObj.getString("channel_name");
			shop.shop_logo = shopObj.getString("shop_logo");
			shop.shop_name = shopObj.getString("shop_name");
			// The JSON key goods_num fills shop_goods_num.
			shop.shop_goods_num = shopObj.getString("goods_num");
			shop.shop_new_goods_num = shopObj.getString("shop_new_goods_num");
			shop.shop_name_first_word = shopObj
					.getString("shop_name_first_word");
			shop.shop_goods_avg_price = shopObj
					.getString("shop_goods_avg_price");
			shop.card_offset = shopObj.getString("card_offset");
			shop.recommend_reason = shopObj.getString("recommend_reason");
			shop.shop_description = shopObj.getString("shop_description");
			shop.group_info = shopObj.getObject("group_info", Group.class);
			shop.is_fav = shopObj.getIntValue("is_fav");
			shop.type_id = 1;
			shop.obj_id = shop.shop_id;
			// getIntValue returns 0 for a missing key, so list_limit is set only when the JSON
			// gives a nonzero value. Otherwise the Shop default is kept.
			if (shopObj.getIntValue("list_limit") != 0) {
				shop.list_limit = shopObj.getIntValue("list_limit");
			}

			// When shop_goods_imgs is absent, the result is an empty list, never null. Each entry
			// is converted with toString.
			JSONArray shop_goods_imgs = shopObj.getJSONArray("shop_goods_imgs");
			shop.shop_goods_imgs = new ArrayList<String>();
			if (shop_goods_imgs != null) {

				for (Object object : shop_goods_imgs) {
					shop.shop_goods_imgs.add((String) object.toString());

				}
			}

			card = shop;
			break;

		case 2:

			Brand brand = new Brand();
			card = brand;
			JSONObject brandObj = JSONObject.parseObject(json);
			brand.brand_id = brandObj.getString("brand_id");
			brand.brand_logo = brandObj.getString("brand_logo");
			// The JSON key brand_summary fills brand_description.
			brand.brand_description = brandObj.getString("brand_summary");
			brand.brand_en_name = brandObj.getString("brand_en_name");
			brand.brand_backgroud = brandObj.getString("brand_backgroud");
			brand.brand_name_first_word = brandObj
					.getString("brand_name_first_word");
			brand.brand_goods_num = brandObj.getString("goods_num");
			brand.brand_new_goods_num = brandObj
					.getString("brand_new_goods_num");
			brand.card_offset = brandObj.getString("card_offset");
			brand.brand_name_pinyin = brandObj.getString("brand_name_pinyin");
			brand.brand_name = brandObj.getString("brand_name");
			brand.brand_ext_id = brandObj.getString("brand_ext_id");
			brand.show_time = brandObj.getString("show_time");
			brand.recommend_reason = brandObj.getString("recommend_reason");
			if (brandObj.getIntValue("list_limit") != 0) {
				brand.list_limit = brandObj.getIntValue("list_limit");
			}

			brand.is_fav = brandObj.getIntValue("is_fav");
			brand.group_info = brandObj.getObject("group_info", Group.class);

			brand.obj_id = brand.brand_id;
			brand.type_id = 2;

			// If brand_goods is absent, brand.brand_goods is left as the Brand default. A nested
			// array such as [[...]] becomes an empty list, and any other value is parsed as a list
			// of Goods.
			Object brand_goods = brandObj.get("brand_goods");

			if (brand_goods != null) {
				String brand_goods_json = brand_goods.toString();

				// 嵌套数组无法解析成Goods列表，按空列表处理
				if (brand_goods_json.startsWith("[[")) {

					brand.brand_goods = new ArrayList<Goods>();
				} else {
					brand.brand_goods = JSON.parseArray(brand_goods_json,
							Goods.class);

				}
			}
			break;

		case 3:
			/**
			 * 商品
			 * 
			 */
			Goods goods = new Goods();
			card = goods;
			JSONObject goods_obj = JSON.parseObject(json);
			goods.channel_name = goods_obj.getString("channel_name");

			/**
			 * 增加商品在用户反馈的tag
			 * 
			 */

			JSONArray jsonArray = goods_obj.getJSONArray("feedback_tag");
			goods.feedback_tag = new ArrayList<String>();
			// A null or empty feedback_tag array leaves the empty list that was just created.
			if (jsonArray == null || jsonArray.size() <= 0) {
			} else {
				for (Object object : jsonArray) {
					goods.feedback_tag.add((String) object.toString());
				}
			}
			goods.goods_create_time = goods_obj.getString("goods_create_time");
			goods.goods_id = (goods_obj.getString("goods_id"));
			// obj_id repeats goods_id, in line with the obj_id set from each card's own id in the
			// other cases.
			goods.obj_id = (goods_obj.getString("goods_id"));
			goods.goods_image = (goods_obj.getString("goods_image"));
			goods.goods_imgs = new ArrayList<String>();

			/**
			 * 将商品轮播图添加到数组中
			 * 
			 */

			JSONArray goods_imgs_array = goods_obj.getJSONArray("goods_imgs");
			if (goods_imgs_array == null || goods_imgs_array.size() <= 0) {
			} else {
				for (Object object : goods_imgs_array) {
					goods.goods_imgs.add((String) object.toString());
				}
			}
			goods.goods_market_price = (goods_obj
					.getString("goods_market_price"));
			goods.goods_name = (goods_obj.getString("goods_name"));
			goods.goods_sale_price = (goods_obj.getString("goods_sale_price"));
			goods.goods_status = (goods_obj.getString("goods_status"));
			goods.card_offset = goods_obj.getString("card_offset");
			goods.location = goods_obj.getString("location");
			goods.recommend_reason = goods_obj.getString("recommend_reason");
			goods.recommend_time = goods_obj.getString("recommend_time");
			goods.show_time = goods_obj.getString("show_time");
			goods.chat_num = goods_obj.getString("chat_num");
			goods.shine_first_money = goods_obj
					.getString("shine_first_money");// 第一张晒单的金额
			if (goods_obj.getIntValue("list_limit") != 0) {
				goods.list_limit = goods_obj.getIntValue("list_limit");
			}
			goods.is_fav = goods_obj.getIntValue("is_fav");
			goods.group_info = goods_obj.getObject("group_info", Group.class);

			goods.type_id = 3;
			// msg_type is set to 3 as well as type_id, matching the goods case in switchType2Chat.
			goods.msg_type = 3;

			break;

		case 4:
			Shine shine = JSON.parseObject(json, Shine.class);

			shine.type_id = 4;
			shine.obj_id = shine.shine_id;

			card = shine;
			break;

		case 5:
			Orders orders = JSON.parseObject(json, Orders.class);
			orders.type_id = 5;
			// obj_id comes from list_id. is_home_page is always set to 1 for orders built here.
			orders.obj_id = orders.list_id;
			orders.is_home_page = 1;

			card = orders;
			break;
		case 8:
			User user = JSON.parseObject(json, User.class);
			user.type_id = 8;
			user.obj_id = user.user_id;

			card = user;
			break;
		case 9:
			Group group = JSON.parseObject(json, Group.class);
			group.type_id = 9;
			group.obj_id = group.group_id;
			group.chat_type = "0";
			
			// nextInt(6) returns 0 to 5, so i indexes one of the six palette colors.
			int i = random.nextInt(6);
			if(i>5){
				group.group_bg_color = colors[0];
			}else{
				group.group_bg_color = colors [i];
			}
			card = group;
			break;

		case 13:

			Article article = JSON.parseObject(json, Article.class);
			// Input id 13 produces an Article with type_id 7.
			article.type_id = 7;
			article.obj_id = article.article_id;
			card = article;

			break;

		case 14:
			Survey survey = JSON.parseObject(json, Survey.class);
			// Input id 14 produces a Survey with type_id 12.
			survey.type_id = 12;
			survey.obj_id = survey.survey_id;
			card = survey;
			break;

		case 15:
			Ads ads = new Ads();
			JSONObject ads_obj = JSON.parseObject(json);
			ads.ads_id = ads_obj.getString("ads_id");
			ads.ads_title = ads_obj.getString("ads_title");
			ads.ads_image = ads_obj.getString("ads_image");
			ads.ads_url = ads_obj.getString("ads_url");
			ads.type_id = 15;
			// As with the other cards, a missing or zero list_limit keeps the Ads default.
			if (ads_obj.getIntValue("list_limit") != 0) {
				ads.list_limit = ads_obj.getIntValue("list_limit");
			}
			ads.card_offset = ads_obj.getString("card_offset");
			ads.obj_id = ads.ads_id;
			card = ads;
			break;

		case 100:
			Function function = JSON.parseObject(json, Function.class);
			// sub_type_id "1" gives type_id 10, and any other sub type gives 13.
			if (sub_type_id.equals("1")) {
				function.type_id = 10;
			} else {
				function.type_id = 13;
			}
			card = function;
			break;
		case 101:
			// {"current_time":1409730405}，秒转成毫秒
			card = new Card();
			JSONObject timeObject = JSON.parseObject(json);
			// For example, a current_time of 1409730405 makes show_time "1409730405000".
			card.show_time = String.valueOf(timeObject
					.getLong("current_time") * 1000);
			card.type_id = 14;
			break;
		case 102:
			card = new Card();
			JSONObject cardObject = JSON.parseObject(json);
			// Id 102 produces a plain Card that carries only show_msg and type_id 16.
			card.type_id = 16;
			card.show_msg = cardObject.getString("show_msg");
			break;
		default:break;
		}

		return card;
	}

}
