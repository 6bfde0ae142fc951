/*
 * Lets the user pick categories and save the choice. initData fetches "categorylist" with type 1
 * into cateList and copies every entry marked is_selected into tempCateList; the handler then puts
 * cateList into a fresh adapter. A row tap flips the entry's is_selected flag, adds or removes it
 * in tempCateList and swaps the check image. Tapping the "完成" title posts the cate_id of each
 * entry in tempCateList to "categoryedit". On errorno 0 the selected list is stored as JSON under
 * "category" in the "_startup" preferences, result code 1 is set and the screen closes.
 */
package com.privolor.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.holder.CategoryHolder;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Category;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑我的分类界面
 * 
 */
public class MyCategoryEditActivity extends BaseActivity {
	private TitleView tv_titleview;
	private ListView lv_categorys;
	private ArrayList<Category> cateList;
	private LoadingView rl_loading;
	/**
	 * Selected subset of cateList, holding the same Category objects. It must stay in step with
	 * each entry's is_selected flag, and it is what gets sent and saved.
	 */
	private ArrayList<Category> tempCateList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_4);
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		lv_categorys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's check image is read from the view tag stored under R.id.add_second
				// rather than looked up by id.
				ImageView iv_select = (ImageView) view.getTag(R.id.add_second);
				// The flag on the Category decides the direction of the toggle, so a second tap on
				// the same row undoes the first.
				if(cateList.get(position).is_selected){
					tempCateList.remove(cateList.get(position));
					cateList.get(position).is_selected = false;
					iv_select.setImageResource(R.drawable.icon_reg_unchecked);
				}else{
					tempCateList.add(cateList.get(position));
					cateList.get(position).is_selected = true;
					iv_select.setImageResource(R.drawable.icon_reg_checked);
				}
			}});
		
		tv_titleview.setRightOnclick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loading view stays up until commitRegsitInfo's callback hides it on success
				// or failure.
				rl_loading.setVisibility(View.VISIBLE);
				commitRegsitInfo();
			}
		});
	}

	protected void commitRegsitInfo() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "categoryedit",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams params) {
						params.setHeader("uniqid", user.uniqid);
						// Builds indexed form fields from the selection in its current order:
						// cate_ids 3 and 7 give category_ids[0]=3 and category_ids[1]=7. With
						// nothing selected, no category field is sent.
						for(int i = 0; i < tempCateList.size(); i ++){
							params.addBodyParameter("category_ids["+i+"]", String.valueOf(tempCateList.get(i).cate_id));
						}
					}

					@Override
					public void onFailure(HttpException exception,
							String errorMsg) {
						rl_loading.setVisibility(View.GONE);
						UIUtils.showToastSafe("网络异常");
					}

					@Override
					public void onSuccess(String res) {
						rl_loading.setVisibility(View.GONE);
						if (JsonUtils.getErrorno(res) == 0) {
							
							// Only the selected categories are saved, serialized with fastjson;
							// commit() writes the preference before the screen finishes.
							String categories_json = JSON.toJSONString(tempCateList);
							getSharedPreferences("_startup",
									Context.MODE_PRIVATE).edit()
									.putString("category", categories_json).commit();
							setResult(1,new Intent());
							mActivity.finish();
						} else {
							// A non-zero errorno keeps the screen open and shows the server's
							// message, so the selection can be sent again.
							UIUtils.showToastSafe(JsonUtils.getShowMsg(res));
						}
					}
				});
	}

	private void initData() {
		cateList = new ArrayList<Category>();
		tempCateList = new ArrayList<Category>();
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "categorylist",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams params) {
						params.setHeader("uniqid", user.uniqid);
						params.addQueryStringParameter("type", "1");
					}

					@Override
					public void onSuccess(String res) {
						rl_loading.setVisibility(View.GONE);
						if (JsonUtils.getErrorno(res) == 0) {
							JSONArray categorys_array = JSON.parseObject(res).getJSONArray(
									"categorys");
							// A missing or empty "categorys" array sends no message, so no adapter
							// is set and the list stays blank.
							if (categorys_array != null
									&& categorys_array.size() > 0) {
								for (int i = 0; i < categorys_array.size(); i++) {
									JSONObject json_Obj = categorys_array.getJSONObject(i);
									Category cate = new Category();
									cate.cate_id = json_Obj
											.getInteger("cate_id");
									cate.cate_name = json_Obj
											.getString("cate_name");
									cate.cate_logo = json_Obj
											.getString("cate_logo");
									cate.cate_summary = json_Obj
											.getString("cate_summary");
									// A missing is_selected makes getInteger return null and the
									// unboxing throw, and an unparsable value throws too. The
									// empty catch leaves select at 0, so such entries count as not
									// selected.
									int select = 0;
									try {
										select = json_Obj.getInteger("is_selected");
									} catch (Exception e) {
									}
									if (select == 1) {
										cate.is_selected = true;
									} else {
										cate.is_selected = false;
									}
									
									// Entries already selected on the server start out in
									// tempCateList, so saving without changes sends the same set
									// back.
									if(cate.is_selected){
										tempCateList.add(cate);
									}
									cateList.add(cate);
								}
								handler.sendEmptyMessage(0);
							}
						}
					}

					@Override
					public void onFailure(HttpException exception,
							String errorMsg) {
						rl_loading.setVisibility(View.GONE);
						UIUtils.showToastSafe("网络异常");
					}
				});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Each message builds a new adapter over cateList, which is complete by the time the
			// message is sent.
			CategorysAdapter adapter = new CategorysAdapter(cateList);
			lv_categorys.setAdapter(adapter);
		};
	};

	private void initView() {
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		tv_titleview.setTitle("设置分类");
		tv_titleview.setLeftOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mActivity.finish();
			}
		});
		tv_titleview.setRightVisibility();
		tv_titleview.setRightTitle("完成");
		tv_titleview.setRightTitleColor(Color.parseColor("#fb7222"));
		lv_categorys = (ListView) findViewById(R.id.lv_categorys);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		rl_loading.setText("加载中");
		// The loading view shows while the category list loads and is hidden by either callback of
		// initData's request.
		rl_loading.setVisibility(View.VISIBLE);
	}

	@Override
	protected boolean Condition() {
		return true;
	}
	
	class CategorysAdapter extends BaseListViewAdapter<Category> {

		public CategorysAdapter(List<Category> list) {
			super(list);
		}
		
		@Override
		public BaseHolder getHolder() {
			return new CategoryHolder(mActivity);
		}
		
	}
}
