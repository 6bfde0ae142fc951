/*
 * Handles a click by posting a "groupjoin" request and then opening ChatActivity for the group it
 * returns. If the held group already has an id, only that id is sent. Otherwise a new empty Group
 * is sent by type_id and obj_id, and it is filled from the response's group_card. On success, on
 * the main thread, the group is refreshed or inserted in the local GroupDao before the chat
 * starts. Failures show either the server's message or a network-error toast.
 */
package com.privolor.android.controller.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.Group;
import com.privolor.android.view.activity.ChatActivity;

/**
 * 进入聊天
 *
 */
public class toChatOnclicklistener implements View.OnClickListener{
	private Group group;
	private String type_id;
	private String obj_id;
	private Context context;
	public toChatOnclicklistener( Context context ,Group group,String type_id,String obj_id) {
		super();
		this.group = group;
		this.type_id = type_id;
		this.obj_id = obj_id;
		this.context = context;
	}
	public void onClick(View v) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST,
				"groupjoin", new WaveHttpUtils.NetWorkCallBack() {
					@Override
					public void setRequestParams(RequestParams mParams) {
						mParams.setHeader("uniqid",WaveApplication.getInstance().getUser_2().uniqid);
						// A null group or one without an id is replaced here by a new empty Group,
						// because onSuccess writes the returned card into this same field.
						if (group != null && group.group_id != null) {
							mParams.addBodyParameter("group_id",group.group_id);
						} else {
							group = new Group();
							mParams.addBodyParameter("type_id",type_id);
							mParams.addBodyParameter("obj_id",obj_id);
						}
					}

					@Override
					public void onSuccess(String json) {
						// Only an error number of 0 counts as success; any other value shows the
						// message the server sent back.
						int errorno = JsonUtils.getErrorno(json);
						if (errorno == 0) {
							JSONObject json2 = JSON.parseObject(json);
							Object group_card = json2.get("group_card");
							// The card's fields are copied only when it is a JSON object, that is
							// when its text starts with "{"; otherwise the group keeps whatever
							// values it already had.
							if(group_card.toString().startsWith("{"))
							{
								JSONObject group_obj = JSON.parseObject(group_card.toString());
								group.group_name = group_obj.getString("group_name");
								group.group_status = group_obj.getString("group_status");
								group.group_object_id = group_obj.getString("group_object_id");
								group.group_user_num = group_obj.getInteger("group_user_num");
								group.group_type_id = group_obj.getString("group_type_id");
								group.group_im_id = group_obj.getString("group_im_id");
								group.group_id = group_obj.getString("group_id");
								group.user_id = group_obj.getString("user_id");
								group.group_logo = group_obj.getString("group_logo");
								group.group_create_time = group_obj.getString("group_create_time");
							}
							
							UIUtils.runInMainThread(new Runnable() {
								@Override
								public void run() {
									// A group already stored locally only gets its last-message
									// time updated, keyed by group_im_id; a new one is stamped
									// with the current epoch milliseconds and then inserted.
									Group temp = GroupDao.getInstance().selectGroupById(group.group_id);
									if (temp != null) {
										GroupDao.getInstance().upDataGroupLastMsgTime(
												group.group_im_id);
									} else {
										group.last_msg_time = "" + System.currentTimeMillis();
										GroupDao.getInstance().addGroup(group);
									}

									Intent intent = new Intent(context,ChatActivity.class);
									// ChatActivity receives the whole group under the extra key
									// "group".
									intent.putExtra("group", group);
									context.startActivity(intent);
								}
							});
						} else {
							UIUtils.showToastSafe(JsonUtils.getShowMsg(json));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						UIUtils.showToastSafe("网络异常");
					}
				});

	}
}
