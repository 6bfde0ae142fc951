/*
 * Static helpers for the app's HTTP API and local files. Requests start from
 * WaveApplication.getParams_2(), may carry a "uniqid" header, and are sent asynchronously with
 * xUtils HttpUtils to WaveApplication.getUri() plus an endpoint name and "?tn=json". Callbacks
 * built here pass each body through CyptoUtils.decode before fastjson parsing; initApp instead
 * takes the result handed over by WaveHttpUtils. getErrorno and getShowMsg read the common
 * "errorno" and "show_msg" fields, and callers treat 0 as success and toast the message otherwise.
 * initApp and startUp share the "_startup" SharedPreferences, where "block_word_tag" saved by one
 * is sent back as a query parameter on later init and startup requests.
 */
package com.privolor.android.controller.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.Group;
import com.privolor.android.view.activity.BanActivity;
import com.privolor.android.view.activity.ChatActivity;
import com.privolor.android.view.activity.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class JsonUtils {
	
	/**
	 * 提取错误码
	 * @param jsonStr
	 * @return
	 */
	public static int getErrorno(String jsonStr) {
		// Default 1 survives when the text is null, is not a JSON object, or lacks "errorno"
		// (getInteger then returns null and unboxing throws, caught below), so every parse failure
		// reads as not-success.
		int errorno = 1;
		try {
			JSONObject jsob = JSON.parseObject(jsonStr);
			errorno = jsob.getInteger("errorno");
		} catch (Exception e) {
			
		}
		return errorno;
	}
	
	/**
	 * 提取信息
	 * @param msg
	 * @return
	 */
	public static String getShowMsg(String msg){
		// Fallback is kept only when parsing throws; a parsed object without "show_msg" makes
		// getString return null, and null is returned.
		String show_msg = "网络异常";
		try {
			JSONObject jsonObject = JSON.parseObject(msg);
			show_msg = jsonObject.getString("show_msg");
		} catch (Exception e) {
		}
		return show_msg;
	}

	/**
	 * b为true说明是get请求
	 */
	public static void getJsonFile(String uniqid,boolean b,String args,String[] keys,String[] values) {
		
		// b true sends GET, false sends POST, with the same params and the same response handling;
		// keys and values are parallel arrays, so values needs at least keys.length entries or the
		// loop throws.
		RequestParams params = WaveApplication.getParams_2();
		if(uniqid != null && !TextUtils.isEmpty(uniqid)){
			params.setHeader("uniqid", uniqid);
		}
		for (int i = 0; i < keys.length; i++) {
			params.addBodyParameter(keys[i],values[i]);
		}
		HttpUtils  http = new HttpUtils();
		if(b){
			http.send(HttpMethod.GET,
					WaveApplication.getUri()+args+"?tn=json", params,
					new RequestCallBack<String>() {
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The decoded body overwrites a file named "234" at the external
							// storage root; nothing reaches the caller, and onFailure does
							// nothing.
							String resJsonStr = responseInfo.result;
							String decode = CyptoUtils.decode(resJsonStr);
							
							FileWriter fileWriter = null;
							PrintWriter printWriter =null ;
							try {
								fileWriter = new FileWriter(new File(Environment.getExternalStorageDirectory(),"234"));
								printWriter = new PrintWriter(fileWriter);
								printWriter.write(decode);
								printWriter.flush();
							} catch (IOException e) {
								e.printStackTrace();
							}finally{
								// The PrintWriter wraps the FileWriter, so it is closed first and
								// the FileWriter after it.
								IOUtils.close(printWriter);
								IOUtils.close(fileWriter);
							}
							
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {}
					});
		}else{
			http.send(HttpMethod.POST, WaveApplication.getUri()+args+"?tn=json",params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Same handling as the GET branch: decode, then overwrite "234" at the
							// external storage root.
							FileWriter fileWriter = null;
							PrintWriter printWriter =null ;
							String resJsonStr = responseInfo.result;
							String decode = CyptoUtils.decode(resJsonStr);
							try {
								fileWriter = new FileWriter(new File(Environment.getExternalStorageDirectory(),"234"));
								printWriter = new PrintWriter(fileWriter);
								printWriter.write(decode);
								printWriter.flush();
							} catch (IOException e) {
								e.printStackTrace();
							}finally{
								IOUtils.close(printWriter);
								IOUtils.close(fileWriter);
							}
							
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							
						}
					});
		}
		
	}
	
	public static synchronized HttpUtils getHttpUtils() {
		// A new instance per call; cache expiry 0 keeps GET responses from being served out of the
		// xUtils cache.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		return httpUtils;
	}
	/**
	 * 将解密后的json串写入到SD卡
	 */
	public static void writeFile(String decode,String file_path) {
		
		FileWriter fileWriter = null;
		try {
			// Path is the external storage root plus "/" + file_path + ".txt", so "log" becomes
			// "<root>/log.txt"; existing content is replaced and IO errors are only printed.
			fileWriter = new FileWriter(Environment.getExternalStorageDirectory()+"/"+file_path+".txt");
			fileWriter.write(decode);
			fileWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			IOUtils.close(fileWriter);
		}
		
	}
	/**
	 * 将UUID写入到指定文件中
	 */
	public static void writeUUIDToFile(String decode,String file_path) {
		FileWriter fileWriter = null;
		try {
			// Unlike writeFile, file_path is used exactly as given, with no root or extension
			// added; existing content is replaced.
			fileWriter = new FileWriter(file_path);
			fileWriter.write(decode);
			fileWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			IOUtils.close(fileWriter);
		}
		
	}
	/**
	 * 读取本地文件
	 * @param filepath
	 * @return
	 */
	public static String readerFile(String filepath){
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(filepath));
			// Reads in 1024-byte chunks into memory, and toString decodes with the platform
			// default charset; null is returned when the file is missing or a read fails.
			byte[] buf = new byte[1024];
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			int len = 0;
			while((len = fis.read(buf)) != -1){
				sb.write(buf, 0, len);
			}
			return sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			IOUtils.close(fis);
		}
		return null;
	}
	
	
	/**
	 * 解析和本人相关群组的信息
	 */
	
	public static Group parseGroup(String jsonStr) {
		// Only group_id and group_chat_num are filled, and other fields keep their defaults; a
		// null or non-object jsonStr makes parseObject fail or return null, and the method throws.
		Group group = new Group();
		JSONObject object = JSON.parseObject(jsonStr);
		group.group_id =object.getString("group_id");    	
        group.group_chat_num =object.getString("group_chat_num");
		
		return group;
		
	}
	/**
	 * 加入群组并进入聊天页面
	 */
	public static void goToChat(final Group group,int type_id,String obj_id,final Activity activity) {
		// A non-null group joins by its group_id; a null group sends type_id and obj_id instead,
		// and the server answers with the group's card.
		HttpUtils http = new HttpUtils();
		RequestParams mParams = WaveApplication.getParams_2();
		// getUser_2() must be non-null here, since its uniqid is read directly.
		mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
		if (group != null) {
			mParams.addBodyParameter("group_id", group.group_id);
		}else{
			
			mParams.addBodyParameter("type_id",String.valueOf(type_id));
			mParams.addBodyParameter("obj_id", obj_id);
		}
		http.send(HttpMethod.POST, WaveApplication.getUri()+"groupjoin?tn=json", mParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						String jsonString = CyptoUtils.decode(responseInfo.result);
						int errorno = getErrorno(jsonString);
						// On success the Group for ChatActivity is either the caller's or one
						// built from "group_card", with chat_type fixed to "0"; group_user_num
						// unboxes, so the card must contain it.
						if (errorno==0) {
							 Intent intent = new Intent(activity, ChatActivity.class);
							 Group group1 = null;
							if (group==null) {
								group1 = new Group();
								JSONObject object = JSON.parseObject(jsonString);
								JSONObject json_group_card =object.getJSONObject("group_card");
								group1.group_user_num=json_group_card.getInteger("group_user_num");
								group1.group_id =json_group_card.getString("group_id");
								group1.group_name=json_group_card.getString("group_name");
								group1.group_im_id=json_group_card.getString("group_im_id");
								group1.group_type_id=json_group_card.getString("group_type_id");
								group1.group_logo=json_group_card.getString("group_logo");
								group1.group_object_id=json_group_card.getString("group_object_id");
								group1.user_id=json_group_card.getString("user_id");
								group1.group_status=json_group_card.getString("group_status");
								group1.group_create_time=json_group_card.getString("group_create_time");
								group1.chat_num=json_group_card.getString("chat_num");
								group1.chat_type="0";
							}else {
								group1 = group;
							}
							// Upsert by group_id: a stored group gets its last message time
							// refreshed, looked up by group_im_id, and a new one is added with
							// last_msg_time set to the current time in milliseconds.
							Group groupById = GroupDao.getInstance().selectGroupById(group1.group_id);
							if (groupById!=null) {
								GroupDao.getInstance().upDataGroupLastMsgTime(group1.group_im_id);
							} else {
								group1.last_msg_time=String.valueOf(System.currentTimeMillis());
								GroupDao.getInstance().addGroup(group1);
							}
							// This putExtra overload needs Group to be Serializable or Parcelable;
							// ChatActivity reads it back under the "group" key.
							intent.putExtra("group",group1);
							activity.startActivity(intent);
						} else {
							// Non-zero errorno shows the server's show_msg as a toast, and a
							// transport failure does nothing.
							UIUtils.showToastSafe(getShowMsg(jsonString));
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}
		});
	}
	/**
	 * 举报
	 * @param fb_type_id 举报的类型
	 * @param fb_tag_str 用户选择举报内容的标签集合
	 * @param type_id 被举报内容的类型
	 * @param obj_id 被举报内容的id
	 */
	public static void commitFeedback(int fb_type_id,String fb_tag_str,int type_id,String obj_id) {
		// Report is sent and forgotten: the success and failure callbacks are empty, so the caller
		// learns nothing of the outcome.
		HttpUtils http = new HttpUtils();
		RequestParams mParams = WaveApplication.getParams_2();
		mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
		mParams.addBodyParameter("fb_type_id", String.valueOf(fb_type_id));
		mParams.addBodyParameter("fb_tag_str", fb_tag_str);
		mParams.addBodyParameter("type_id",String.valueOf(type_id));

		mParams.addBodyParameter("obj_id", obj_id);
		http.send(HttpMethod.POST, WaveApplication.getUri()+"feedback?tn=json", mParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
				}
			

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}
		});
	}
	
	/**
	 * Calls the "init" endpoint through WaveHttpUtils, whose setRequestParams hook adds the saved
	 * block_word_tag. On errorno 0 the server config is copied into "_startup" prefs, and the
	 * handler then gets 1000 on success, on an error code and on failure alike. Every key read
	 * below as a primitive, and "channel_login_url", must be present, or the callback throws
	 * before the handler is messaged.
	 */
	public static void initApp(final Context context,final Handler handler) {
		final SharedPreferences spf=context.getSharedPreferences("_startup", 0);
		WaveHttpUtils.sendHttpConnect(HttpMethod.GET, "init", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void onSuccess(final String result) {
				int errorno = getErrorno(result);
				if (errorno==0) {
					JSONObject jsob= JSON.parseObject(result);
					JSONArray jsarray = jsob.getJSONArray("user_list");
					
					
					
					// These two values go through SpUtils, not into the "_startup" prefs edited
					// below.
					String video_shine_rule_text = jsob.getString("video_shine_rule_text");
					SpUtils.setParam(context,"video_shine_rule_text", video_shine_rule_text);
					String video_shine_rule_url =  jsob.getString("video_shine_rule_url");
					SpUtils.setParam(context,"video_shine_rule_url", video_shine_rule_url);
					
					String filter_warning_words = jsob.getString("filter_warning_words");
					String filter_error_words = jsob.getString("filter_error_words");
					
					
					
					String refresh_show = jsob.getString("refresh_show");
					
					// getFloat and getInteger return boxed values, so a missing key throws on
					// unboxing here.
					float chat_limit_sec = jsob.getFloat("chat_limit_sec");
					int force_update = jsob.getInteger("force_update");
					int version_code = jsob.getInteger("version_code");
					String app_download_url = jsob.getString("app_download_url");
					String block_word_tag = jsob.getString("block_word_tag");
					
					Object json_login_url = jsob.get("channel_login_url");
					
					String updata_array = jsob.getString("app_update_note");
					JSONArray jsonArray = jsob.getJSONArray("index_labels");
					
					
					// channel_login_url is re-parsed from its string form, and keys "1" to "8" are
					// copied into prefs under the same names.
					JSONObject json_login_url_obj = JSON.parseObject(json_login_url.toString());
					
					String str_1 = json_login_url_obj.getString("1");
					String str_2 = json_login_url_obj.getString("2");
					String str_3 = json_login_url_obj.getString("3");
					String str_4 = json_login_url_obj.getString("4");
					String str_5 = json_login_url_obj.getString("5");
					String str_6 = json_login_url_obj.getString("6");
					String str_7 = json_login_url_obj.getString("7");
					String str_8 = json_login_url_obj.getString("8");
					
					SharedPreferences.Editor editor = spf.edit();
					editor.putString("user_list",jsarray.toString());
					editor.putString("1",str_1);
					editor.putString("2",str_2);
					editor.putString("3",str_3);
					editor.putString("4",str_4);
					editor.putString("5",str_5);
					editor.putString("6",str_6);
					editor.putString("7",str_7);
					editor.putString("8",str_8);
					
					editor.putInt("version_code",version_code);
					editor.putString("app_download_url",app_download_url);
					editor.putString("block_word_tag",block_word_tag);
					editor.putString("updata_array",updata_array);
					
					// Labels are flattened into indexed keys, with the count stored under
					// "index_array_size"; the second label, for example, is stored as "label_id1",
					// "temp_id1", "no_selected_img1" and "selected_img1". A null or empty array
					// leaves the earlier entries and count as they were.
					if(jsonArray!=null&&jsonArray.size()>0){
						editor.putInt("index_array_size", jsonArray.size());
						for (int x = 0; x < jsonArray.size(); x++) {
							JSONObject json_Obj = jsonArray.getJSONObject(x);
							int label_id = json_Obj.getInteger("label_id");
							int temp_id = json_Obj.getInteger("temp_id");
							String no_selected_img = json_Obj.getString("no_selected_img");
							String selected_img = json_Obj.getString("selected_img");
							
							editor.putInt("label_id"+x, label_id);
							editor.putInt("temp_id"+x, temp_id);
							editor.putString("no_selected_img"+x, no_selected_img);
							editor.putString("selected_img"+x, selected_img);
						}
					}
					
					
					editor.putString("refresh_show",refresh_show);
					editor.putFloat("chat_limit_sec",chat_limit_sec);
					editor.putInt("force_update",force_update);
					// Filter word lists are written only when non-empty, so an empty value from
					// the server keeps the list already stored.
					if (!TextUtils.isEmpty(filter_warning_words)) {
						editor.putString("filter_warning_words",filter_warning_words);
					}
					if (!TextUtils.isEmpty(filter_error_words)) {
						editor.putString("filter_error_words",filter_error_words);
					}
					// commit writes synchronously, so the values are stored before the handler's
					// receiver runs.
					editor.commit();
				}
				// Sent after an errorno other than 0 too, so the caller goes on whether or not
				// config was stored.
				handler.sendEmptyMessage(1000);
			}
			
			@Override
			public void setRequestParams(RequestParams mParams) {
				// Echoes the tag saved by an earlier init or startup response; it is left out
				// while none is stored.
				String string = spf.getString("block_word_tag","");
				if (!TextUtils.isEmpty(string)) {
					mParams.addQueryStringParameter("block_word_tag", string);
				}
			}

			@Override
			public void onFailure(HttpException exc, String msg) {
				handler.sendEmptyMessage(1000);
				UIUtils.showToastSafe("网络异常");
			}
			
		});
		
	}
	
	public static void startUp(final Context context, final String uniqid,final Handler handler) {
		final SharedPreferences spf=context.getSharedPreferences("_startup", 0);
		
		// Calls "startup" with the given uniqid and the saved block_word_tag, caching GET results
		// for 5000 ms. Unless the user is blocked, the handler (if non-null) gets 100 when uniqid
		// is non-null and 10 when it is null. A block opens BanActivity instead and sends no
		// handler message.
		RequestParams mParams = WaveApplication.getParams_2();
		mParams.setHeader("uniqid", uniqid);
		HttpUtils httpUtils = new HttpUtils();
		
		String string = spf.getString("block_word_tag","");
		
		if (!TextUtils.isEmpty(string)) {
			mParams.addQueryStringParameter("block_word_tag", string);
		}
		
		httpUtils.configCurrentHttpCacheExpiry(5000);
		
		httpUtils.send(HttpMethod.GET, WaveApplication.getUri()+"startup?tn=json",mParams, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String arg1) {
				if (handler != null) {
					if (uniqid!=null) {
						handler.sendEmptyMessage(100);
					} else {
						handler.sendEmptyMessage(10);
					}
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				String decode = CyptoUtils.decode(result);
				
				int errorno = getErrorno(decode);
				if (errorno==0) {
					JSONObject object = JSON.parseObject(decode);
					JSONObject json_block_info = object.getJSONObject("block_info");
					String msg_num = object.getString("msg_num");
					// msg_num is passed on only when the context is a HomeActivity.
					if (context instanceof HomeActivity) {
						((HomeActivity)context).setMsg_num(msg_num);
					}
					
					// No "block_info" means not banned: the flag is cleared and the new
					// block_word_tag is stored for the next init or startup request.
					if (json_block_info==null) {
						WaveApplication.ban_user=false;
						String block_word_tag = object.getString("block_word_tag");
						// The array is read and its value discarded.
						object.getJSONArray("app_update_note");
						SharedPreferences.Editor syncEditor = spf.edit();
						syncEditor.putString("block_word_tag",block_word_tag);
						syncEditor.commit();
						if (handler != null) {
							if (uniqid!=null) {
								handler.sendEmptyMessage(100);
							} else {
								handler.sendEmptyMessage(10);
							}
						}
					} else {
						// getDeviceUdid() must be non-null for the equals below; a match opens
						// BanActivity with only "block_device", and any other value passes the
						// reason and the remaining time.
						WaveApplication.ban_user=true;
						String blocklist_reason = json_block_info.getString("blocklist_reason");
						Integer remain_time = json_block_info.getInteger("remain_time");
						String device_udid = json_block_info.getString("device_udid");
						if (WaveApplication.getDeviceUdid().equals(device_udid)) {
							Intent intent = new Intent(context,BanActivity.class);
							intent.putExtra("block_device", true);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,BanActivity.class);
							intent.putExtra("blocklist_reason", blocklist_reason);
							intent.putExtra("remain_time", remain_time);
							context.startActivity(intent);
						}
						
					}
				} else {
					
					// A server error shows its show_msg, then messages the handler just as a
					// success or a failure does.
					UIUtils.showToastSafe(getShowMsg(decode));
					if (handler != null) {
						if (uniqid!=null) {
							handler.sendEmptyMessage(100);
						} else {
							handler.sendEmptyMessage(10);
						}
					}
				}
			}
		});
		
		
	}
	
}
