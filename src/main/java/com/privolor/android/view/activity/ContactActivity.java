package com.privolor.android.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.holder.ContactHolder;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Contacts;
import com.privolor.android.model.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactActivity extends BaseActivity {

	private ImageView iv_back;
	private ListView lv_contact;
	private ArrayList<Contacts> contacts_list;
	private LoadingView rl_loading;   //进度条
	private String sms_content;
	private HashMap<String, Contacts> contact_map;
	private final int DATA_CONTACT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sms_content = this.getIntent().getStringExtra("message");  //短信内容
		setContentView(R.layout.activity_contact);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_contact = (ListView) findViewById(R.id.lv_contact);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
	}

	private void initData() {
		contacts_list = new ArrayList<Contacts>();
		contact_map = WaveHttpUtils.getContacts(mActivity);  //获取手机通讯录
		commitContact();
	}
	private void commitContact() {


		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "mobiup", new WaveHttpUtils.NetWorkCallBack() {
			
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", user.uniqid);
				// Phone numbers from the address book are sent as indexed fields mobis[0],
				// mobis[1], ..., with null entries and keys skipped so indices stay contiguous.
				Iterator<Map.Entry<String, Contacts>> iter = contact_map.entrySet().iterator();
				int i=0;
				while (iter.hasNext()) {
				 Map.Entry<String, Contacts> entry = iter.next();
				  if(entry == null)continue;
				  String key = entry.getKey();
				  if(key == null)continue;
				  params.addBodyParameter("mobis["+i+"]", key);
				  i++;
				}
			}
			
			@Override
			public void onSuccess(String result) {
				int error_no = JsonUtils.getErrorno(result);
				if(error_no==0){
					JSONObject ret_json = JSON.parseObject(result);
					JSONArray jsonArr = ret_json.getJSONArray("exist_mobi_list");
					if(jsonArr!=null){
						for (int i = 0; i < jsonArr.size(); i++) {
							JSONObject user_obj = jsonArr.getJSONObject(i);
							// Each returned "user_mobile" must match a key sent in the request
							// exactly; a number missing from contact_map gives null and the next
							// line throws.
							Contacts contacts = contact_map.get(user_obj.getString("user_mobile"));
							contacts.avatar = user_obj.getString("user_avatar_img");
							contacts.id = user_obj.getString("user_id");
							contacts.nickname = user_obj.getString("user_nickname");
							contacts.is_user = true;
						}
						// Every outcome, including failure and error responses, ends in
						// formatContactList, so the loading view always closes and plain contacts
						// still show.
						formatContactList();
					}else{
						formatContactList();
					}
				}else{
					formatContactList();
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				formatContactList();
			}
		});
	}
	
	private void formatContactList(){
		Iterator<Map.Entry<String, Contacts>> iter = contact_map.entrySet().iterator();
		while (iter.hasNext()) {
		 Map.Entry<String, Contacts> entry = iter.next();
		    Contacts con = entry.getValue();
		    if(con.is_user){
		    	// Inserting at index 0 puts registered users ahead of all non-users, though in
		    	// reverse of map iteration order.
		    	contacts_list.add(0, con);  //如果是用户则加在所有非用户人群前面
		    }else {
		    	contacts_list.add(con);
			}
		}
		
		// The list is built inside the network callback and handed to the handler so the adapter
		// is set on the handler's thread.
		handler.sendEmptyMessage(DATA_CONTACT);
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case DATA_CONTACT:
				rl_loading.setVisibility(View.GONE);
				// A new adapter is created per message; calling formatContactList twice would add
				// every contact to contacts_list again.
				ContactAdapter adapter = new ContactAdapter(contacts_list);
				lv_contact.setAdapter(adapter);
				break;
			}
		};
	}; 

	private void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}
	
	class ContactAdapter extends BaseListViewAdapter<Contacts> {
		
		public ContactAdapter(List<Contacts> list) {
			super(list);
		}

		@Override
		public BaseHolder<Contacts> getHolder() {
			// Each row holder gets the SMS text passed in through the "message" extra.
			return new ContactHolder(mActivity,sms_content);
		}

		
	}

	@Override
	protected boolean Condition() {
		return true;
	}
	
	

}
