/*
 * Lists the users who collected a goods item and opens a user's profile when a row is tapped. The
 * goods ID is read from the host GoodsUserListActivity. Pages of collectors come from the userlist
 * endpoint into list, and a Handler message shows them through a FansHolder adapter. Load-more
 * asks for page plus one, and the page field moves only when that response succeeds, so failures
 * need no rollback.
 */
package com.privolor.android.view.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.holder.FansHolder;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.view.activity.GoodsUserListActivity;
import com.privolor.android.view.activity.UserInfoActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**收藏过这件商品的人列表*/
public class CollectGoodsUserFragment extends BaseFragment {
	/**
	 * The current page. The refresh listener resets it to 1 and a successful load-more advances it.
	 */
	private int page = 1;
	private RefreshListView lv;
	private List<User> list;
	private String goods_id;
	private UserListAdapter adapter;
	private LoadingView rl_loading;
	private TextView tv_no_data;
	@Override
	public View initView() {
		// The host must be a GoodsUserListActivity. goods_id is read once here and used for every
		// request.
		GoodsUserListActivity ula = (GoodsUserListActivity)mActivity;
		goods_id = ula.goods_id;
		View view = View.inflate(mActivity, R.layout.fragment_basefragment, null);
		list = new ArrayList<User>();
		lv = (RefreshListView)view.findViewById(R.id.lv);
		rl_loading = (LoadingView)view.findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
		tv_no_data = (TextView)view.findViewById(R.id.tv_no_data);
		tv_no_data.setText("还没人收藏过这个商品");
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and position list.size()+1 are not users, so only the rows between
				// them open a profile. The row at position 1 is list element 0.
				if(position != 0 && position != list.size() + 1) {
					Intent intent = new Intent(mActivity, UserInfoActivity.class);
					intent.putExtra("userInfo", (Serializable) list.get(position - 1));
					startActivity(intent);
				}
			}
		});
		lv.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onPullRefresh() {
				page = 1;
				getDataFromNet(page);
			}

			@Override
			public void onLoadingMore() {
				// Requests the next page without moving the field. For example, with page at 2
				// this asks for 3, and page becomes 3 only if that response succeeds.
				getDataFromNet(page + 1);
			}
		});
		return view;
	}

	@Override
	public void initData() {
		getDataFromNet(page);
	}

	/**
	 * Shows the empty-state text when the list is empty. The adapter is created around list on the
	 * first message; later messages only notify it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(list.size() == 0) {
				tv_no_data.setVisibility(View.VISIBLE);
			} else {
				tv_no_data.setVisibility(View.GONE);
			}
			if(adapter == null) {
				adapter = new UserListAdapter(list);
				lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * The page argument shadows the field, so the callbacks see the page this request asked for,
	 * and only a success copies it into the field.
	 */
	protected void getDataFromNet(final int page) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userlist",new WaveHttpUtils.NetWorkCallBack() {
			
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				// list_type 3 and type_id 3, with the goods ID as obj_id, select users who
				// collected the item; the buyers fragment sends list_type 1.
				params.addQueryStringParameter("list_type", "3");
				params.addQueryStringParameter("type_id", "3");
				params.addQueryStringParameter("obj_id", goods_id);
				params.addQueryStringParameter("page", String.valueOf(page));
			}
			@Override
			public void onSuccess(String decode) {
				rl_loading.setVisibility(View.GONE);
				
				if(JsonUtils.getErrorno(decode) == 0) {
					// Commits the requested page only for an errorno of 0. An error code or a
					// failure leaves page unchanged, so the next load-more asks for the same page
					// again.
					CollectGoodsUserFragment.this.page = page;
					JSONObject parseObject = JSON.parseObject(decode);
					Integer next_page = parseObject.getInteger("next_page");
					if(next_page == 0) {
						lv.isNoMoreData();
					}
					// Only a first-page response clears the list; later pages append to it.
					if(page == 1) {
						list.clear();
					}
					JSONArray userList = parseObject.getJSONArray("user_list");
					for (Object obj : userList) {
						User user = JSON.parseObject(obj.toString(), User.class);
						list.add(user);
					}
					handler.sendEmptyMessage(0);
				} else {
					UIUtils.showToastSafe(JsonUtils.getShowMsg(decode));
				}
				lv.completeRefresh();
			}
			
			@Override
			public void onFailure(HttpException exc, String message) {
				lv.completeRefresh();
				rl_loading.setVisibility(View.GONE);
			}
		});
	}
	
	class UserListAdapter extends BaseListViewAdapter<User>{
		public UserListAdapter(List<User> data) {
			super(data);
		}
		@Override
		public BaseHolder getHolder() {
			return new FansHolder(mActivity);
		}
		
	}
}
