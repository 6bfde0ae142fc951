/*
 * Shows search results for a space-separated tag query in two tabs, chat groups and goods, with
 * the query terms shown as removable chips in a scrollable bar. The terms from the "tag" extra are
 * parsed into strList. initData then resets all paging, sort and channel state and starts a group
 * search. getDataFromNet builds a GET request from the terms and the shared fields type, page,
 * sort, shop_id, brand_id and channel_id. Its callback parses only the array for the current type
 * into groupList or goodsList, then posts FILL_DATA so the handler can switch the tab display and
 * refresh the matching adapter. The callback reads type and the page counters when the reply
 * arrives, so changing them between request and reply changes where the data goes.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.CardAdapter;
import com.privolor.android.controller.adapter.SearchResultChatAdapter;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.view.ClickableHorizontalScrollView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.tag.Tag;
import com.privolor.android.model.view.tag.TagListView;
import com.privolor.android.model.view.tag.TagView;

import java.util.ArrayList;
import java.util.List;

/**
 * mActivity and user, used throughout, are not declared here and come from BaseActivity; mActivity
 * is static, because the static clear() below reads it.
 */
public class SearchResultActivity extends BaseActivity{

	/** 返回按钮 */
	private ImageView iv_return;
	/** 搜索框 */
	private ClickableHorizontalScrollView hs_content;
	/** 已选tag容器 */
	private LinearLayout ll_tag_content;
	/** 加载界面 */
	private LoadingView rl_loading;
	/** 无数据 */
	private TextView tv_no_data;
	private HorizontalScrollView hs_tags;
	/**
	 * Receives the suggestion chips built in the DATA_SEARCH_TAG branch of the handler.
	 */
	private LinearLayout ll_tags;
	/** 综合 */
	private TextView tv_comprehensive;
	/** 新品 */
	private TextView tv_new_goods;
	/** 销量 */
	private TextView tv_volume;
	/** 价格 */
	private TextView tv_price;
	/** 渠道名 */
	private TextView tv_channel_name;
	/** 商品 */
	private RefreshListView lv_listview;
	/**
	 * Channel tag list, filled by DATA_TAG_LIST and hidden again by every sort button and by a
	 * channel click.
	 */
	private TagListView tlv_tag;
	private View v_line;
	/** 综合 */
	private View v1;
	/** 新品 */
	private View v2;
	/** 销量 */
	private View v3;
	/** 价格 */
	private View v4;
	private View v5;
	/** 购物精灵 */
	private TextView tv_chat_result;
	/** 商品精灵 */
	private TextView tv_goods_result;
	/**
	 * Built on goodsList, which is created once in initView and afterwards only cleared and
	 * appended to, so the list this adapter gets is the one json2Goods fills.
	 */
	private CardAdapter adapter;
	/** 商品精灵界面 */
	private LinearLayout ll_good_result;
	/** 商品精灵商品 */
	private List<Card> goodsList;
	/** 购物精灵 */
	private RefreshListView rlv_chat_result;
	/** 某tag消息类型 */
	private final String ABOUT_GROUP="9";
	/** 某tag商品类型 */
	private final String ABOUT_GOODS="3";
	/** 控制, tag消息还是tag商品 */
	private String type = ABOUT_GROUP;
	
	/** 查看、切换商品页码 */
	private int goodspage = 1;
	/** 查看、切换tag消息群页码 */
	private int grouppage = 1;
	/** 排序 */
	private int sort = 0;
	/** 渠道id */
	private int channel_id = 0;
	/** 是否第一次点击商品 */
	private boolean is_first_click_goods = false;
	/** 价格降序 */
	private final int PRICE_DOWN = 50;
	/** 价格升序 */
	private final int PRICE_UP = 51;
	/** 控制价格升序还是降序 */
	private int price_status = PRICE_DOWN;
	/** 标签 */
	private ArrayList<Tag> tagList;
	/** 频道tag */
	private TagView tempTagView;
	/** 是否显示频道 */
	private boolean isShowTag = true;
	/** 更新界面 */
	private final int FILL_DATA = 1;
	/** 频道标签列表 */
	private final int DATA_TAG_LIST = 6;
	/**
	 * Message code that turns searchTagList into clickable suggestion chips in ll_tags.
	 */
	private final int DATA_SEARCH_TAG = 7;
	/** 群组消息adapter */
	private SearchResultChatAdapter srcAdapter;
	/** 传入的tag */
	private String tag;
	/**
	 * Optional intent extras, added to the request only when non-null.
	 */
	private String shop_id,brand_id;
	/** 搜索tag */
	public String sword;
	/** tag标签 */
	private ArrayList<String> searchTagList;
	/** 群组分组列表 */
	private ArrayList<Group> groupList;
	/**
	 * Current query terms, one per chip in ll_tag_content. Each chip's view tag holds the same
	 * string, so a click can remove exactly its own term.
	 */
	private ArrayList<String> strList;

	/**
	 * Built as a field initializer of the activity, so the no-argument Handler binds to the main
	 * looper and handleMessage may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILL_DATA:
				// The tab display follows the reply's type. resetStatus is called here too, so a
				// reply shows its tab even if the user switched tabs meanwhile.
				if(type.equals(ABOUT_GOODS)){
					//切到商品table
					if(!is_first_click_goods){
						is_first_click_goods = true;
					}
					resetStatus(type);
					
					// The empty-result text is only managed for goods; the group branch leaves it
					// as it is.
					if(goodsList.size() == 0){
						tv_no_data.setVisibility(View.VISIBLE);
					}else{
						tv_no_data.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
					lv_listview.completeRefresh();
				}else{
					resetStatus(type);
					// The chat adapter is created on the first group reply. Later replies only
					// notify it, and the first page size is passed again only when grouppage is 1,
					// so later pages keep the first page's count.
					if(srcAdapter == null){
						srcAdapter = new SearchResultChatAdapter(mActivity, tag, groupList);
						srcAdapter.setFirstPageSize(groupList.size());
						rlv_chat_result.setAdapter(srcAdapter);
					}else{	
						if(grouppage == 1){
							srcAdapter.setFirstPageSize(groupList.size());
						}
						srcAdapter.notifyDataSetChanged();
					}
					rlv_chat_result.completeRefresh();
				}
				break;
			case DATA_TAG_LIST:
				tlv_tag.setTags(tagList);
				break;
			case DATA_SEARCH_TAG:
				// Each suggestion becomes a chip. Tapping it adds the term to the query unless the
				// term is already present, then reloads goods from page 1.
				for (int i = 0; i < searchTagList.size(); i++) {
					TextView tagView = getTagView(true);
					tagView.setText(searchTagList.get(i));
					tagView.setTag(searchTagList.get(i));
					ll_tags.addView(tagView);
					tagView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!strList.contains((String)v.getTag())){
								TextView tag_View = getTagView(false);
								tag_View.setTag((String)v.getTag());
								tag_View.setText((String)v.getTag() + " ×");
								tag_View.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Removing the last remaining term closes the screen.
										if(strList.size()==1){
											mActivity.finish();
										}
										strList.remove((String)v.getTag());
										ll_tag_content.removeView(v);
										// Unlike the chips built in initData, this listener resets
										// only the goods page and keeps the current type.
										goodspage = 1;
										
										rl_loading.setVisibility(View.VISIBLE);
										getDataFromNet(sort, goodspage, channel_id);
									}
								});
								// Inserting at strList.size() before adding the term puts the chip
								// after the existing term chips and in front of the 60dp spacer.
								// For example, with two terms the spacer sits at index 2; the new
								// chip goes to 2 and the spacer moves to 3.
								ll_tag_content.addView(tag_View,strList.size());
								strList.add((String)v.getTag());
								goodspage=1;
								
								rl_loading.setVisibility(View.VISIBLE);
								getDataFromNet(sort, goodspage, channel_id);
							}
						}
					});
				}				
				break;
			}
		};
	};
	
	/**
	 * Exposes the handler so DATA_TAG_LIST and DATA_SEARCH_TAG can be posted from outside; this
	 * class itself only sends FILL_DATA.
	 */
	public Handler getHandler() {
		return handler;
	};
	
	/**
	 * 分组和商品点击变色
	 * @param type 当前类型 
	 */
	private void resetStatus(String type){
		// Swaps the two tab buttons' colors and backgrounds and shows one result pane. It also
		// sets status, which the tab click listeners check so that tapping the active tab does
		// nothing.
		if(type.equals(ABOUT_GOODS))
		{
			tv_chat_result.setTextColor(Color.parseColor("#ffffff"));
			tv_goods_result.setTextColor(Color.parseColor("#fb7222"));
			tv_chat_result.setBackgroundResource(R.drawable.select_btn_search_left_default_xgc);
			tv_goods_result.setBackgroundResource(R.drawable.select_btn_search_right_selected_xgc);
			status = STATUS_GOODS;
			rlv_chat_result.setVisibility(View.GONE);
			ll_good_result.setVisibility(View.VISIBLE);
		}else{
			tv_chat_result.setTextColor(Color.parseColor("#fb7222"));
			tv_goods_result.setTextColor(Color.parseColor("#ffffff"));
			tv_chat_result.setBackgroundResource(R.drawable.select_btn_search_left_selected_xgc);
			tv_goods_result.setBackgroundResource(R.drawable.select_btn_search_right_default_xgc);
			status = STATUS_CHAT;
			rlv_chat_result.setVisibility(View.VISIBLE);
			ll_good_result.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A running instance gets a new query. Old chips and the spacer are removed first, strList is
	 * rebuilt from the new extras, and initData resets the search. Views and listeners from
	 * onCreate stay in place.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		ll_tag_content.removeAllViews();
		tag = intent.getStringExtra("tag");
		shop_id = intent.getStringExtra("shop_id");
		brand_id = intent.getStringExtra("brand_id");
		strList = new ArrayList<String>();
    	// Splitting on a single space leaves empty pieces where spaces repeat. For example, "a  b"
    	// gives "a", "", "b", and the isEmpty check drops the middle one.
    	String[] tags = tag.trim().split(" ");
    	for (int i = 0; i < tags.length; i++) {
    		if(!TextUtils.isEmpty(tags[i]))
    			strList.add(tags[i]);
		}
		initData();
	}
		
	@Override
	protected boolean Condition() {
		return false;
	}
	/**
	 * Order matters. strList must exist before initData builds chips from it, initView must run
	 * before initData because initData clears the lists and sets views that initView creates, and
	 * initListener comes last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		tag = intent.getStringExtra("tag");
		shop_id = intent.getStringExtra("shop_id");
		brand_id = intent.getStringExtra("brand_id");
		strList = new ArrayList<String>();
    	String[] tags = tag.trim().split(" ");
    	for (int i = 0; i < tags.length; i++) {
    		if(!TextUtils.isEmpty(tags[i]))
    			strList.add(tags[i]);
		}
    	setContentView(R.layout.activity_search_result);
		initView();
		initData();
		initListener();
		
	}
	/**
	 * The four data lists are created here once; the adapters and the parsing methods work on
	 * these same instances.
	 */
	private void initView(){
		iv_return = (ImageView) findViewById(R.id.iv_return);
		hs_content = (ClickableHorizontalScrollView) findViewById(R.id.hs_content);
		ll_tag_content = (LinearLayout) findViewById(R.id.ll_tag_content);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		hs_tags = (HorizontalScrollView) findViewById(R.id.hs_tags);
		ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
		tv_comprehensive = (TextView) findViewById(R.id.tv_comprehensive);
		tv_new_goods = (TextView) findViewById(R.id.tv_new_goods);
		tv_volume = (TextView) findViewById(R.id.tv_volume);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_channel_name = (TextView) findViewById(R.id.tv_channel_name);
		lv_listview = (RefreshListView) findViewById(R.id.lv_listview);
		tlv_tag = (TagListView) findViewById(R.id.tlv_tag);
		v_line = (View) findViewById(R.id.v_line);
		v1 = (View) findViewById(R.id.v1);
		v2 = (View) findViewById(R.id.v2);
		v3 = (View) findViewById(R.id.v3);
		v4 = (View) findViewById(R.id.v4);
		v5 = (View) findViewById(R.id.v5);
		tv_chat_result = (TextView) findViewById(R.id.tv_chat_result);
		tv_goods_result = (TextView) findViewById(R.id.tv_goods_result);
		ll_good_result = (LinearLayout) findViewById(R.id.ll_good_result);
		rlv_chat_result = (RefreshListView) findViewById(R.id.rlv_chat_result);
		tagList = new ArrayList<Tag>();
		searchTagList = new ArrayList<String>();
		goodsList = new ArrayList<Card>();
		groupList = new ArrayList<Group>();
		adapter = new CardAdapter(mActivity,goodsList,"search");
		lv_listview.setAdapter(adapter);
	}
	
	/**
	 * Puts every piece of search state back to its default: group tab, page 1 for both tabs, sort
	 * 0 with the first sort button highlighted, no channel, and empty lists. It then rebuilds the
	 * term chips and starts the first group search.
	 */
	private void initData(){
		goodspage = 1;
		grouppage = 1;
		type = ABOUT_GROUP;
		resetStatus(type);
		is_first_click_goods = false;
		sort = 0;
		channel_id = 0;
		tv_channel_name.setText("渠道");
		tagList.clear();
		searchTagList.clear();
		goodsList.clear();
		groupList.clear();
		// srcAdapter is still null on the first call. On a new intent it is told the first page is
		// empty so it redraws the cleared groupList.
		if(srcAdapter != null){
			srcAdapter.setFirstPageSize(0);
			srcAdapter.notifyDataSetChanged();
		}
		
		tv_comprehensive.setTextColor(Color.parseColor("#fb7222"));
		tv_new_goods.setTextColor(Color.parseColor("#666666"));
		tv_volume.setTextColor(Color.parseColor("#666666"));
		tv_price.setTextColor(Color.parseColor("#666666"));
		v1.setVisibility(View.VISIBLE);
		v2.setVisibility(View.INVISIBLE);
		v3.setVisibility(View.INVISIBLE);
		v4.setVisibility(View.INVISIBLE);
		tlv_tag.setVisibility(View.GONE);
		
		// These chips reset more than the suggestion chips do. They reset both pages, both lists
		// and the goods flag, and return to the group tab before searching again.
		for (int i = 0; i < strList.size(); i++) {
			TextView tagView = getTagView(false);
			tagView.setText(strList.get(i) + " ×");
			tagView.setTag(strList.get(i));
			tagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(strList.size() == 1)
					{
						mActivity.finish();
					}
					strList.remove((String)v.getTag());
					ll_tag_content.removeView(v);
					goodspage = 1;
					grouppage = 1;
					goodsList.clear();
					groupList.clear();
					is_first_click_goods = false;
					type = ABOUT_GROUP;
					resetStatus(type);
					
					rl_loading.setVisibility(View.VISIBLE);
					getDataFromNet(sort, grouppage, channel_id);
				}
			});
			ll_tag_content.addView(tagView);
		}
		// A 60dp empty view goes after the chips at index strList.size(); new chips are later
		// inserted before it.
		View v_space = new View(mActivity);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(60), 0);
		v_space.setLayoutParams(params);
		ll_tag_content.addView(v_space,strList.size());
		
		
		rl_loading.setVisibility(View.VISIBLE);
		getDataFromNet(sort, grouppage, channel_id);
	}
	/**
	 * 获取tag标签
	 * @return 返回白色tag标签
	 */
	private TextView getTagView(boolean isSearchTag){
		// isSearchTag picks between the suggestion and query chip backgrounds. Both kinds get
		// white 12sp centered text, the same padding and a 10dp left margin in a LinearLayout.
		TextView tv_tag = new TextView(mActivity);
		if(isSearchTag){
			tv_tag.setBackgroundResource(R.drawable.shap_sreach_tagview_xgc);
		}else{
			tv_tag.setBackgroundResource(R.drawable.shap_tagview_xgc);
		}
		tv_tag.setGravity(Gravity.CENTER);
		tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv_tag.setTextColor(Color.WHITE);
		tv_tag.setPadding(UIUtils.dip2px(10), UIUtils.dip2px(7), UIUtils.dip2px(10), UIUtils.dip2px(8));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(UIUtils.dip2px(10), 0, 0, 0);
		tv_tag.setLayoutParams(params);
		return tv_tag;
	}
	/**
	 * 获取搜索结果
	 * @param sort 排序
	 * @param page 页数
	 * @param channel_id 渠道id
	 */
	private synchronized void getDataFromNet(int sort,int page,int channel_id){
		// The app signature is set from the user's uniqid before the shared params are fetched,
		// and the uniqid is also sent as a header.
		WaveApplication.setAppSign(user.uniqid);
		RequestParams params = WaveApplication.getParams_2();
		
		params.setHeader("uniqid", user.uniqid);
		
		// Terms are joined with no separator. For example, ["red","dress"] gives the query
		// "reddress".
		StringBuffer sb = new StringBuffer();
		for (String str : strList) {
			sb.append(str);
		}
		sword = sb.toString();
		params.addQueryStringParameter("query", sword);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("page", String.valueOf(page));
		params.addQueryStringParameter("sort", String.valueOf(sort));
		if(shop_id != null)
			params.addQueryStringParameter("shop_id", shop_id);
		if(brand_id != null)
			params.addQueryStringParameter("brand_id", brand_id);
		// A channel_id of 0 means no channel filter, so the parameter is left out; shop_id and
		// brand_id are likewise omitted when null.
		if(channel_id != 0)
			params.addQueryStringParameter("channel_id", String.valueOf(channel_id));
		
		HttpUtils httpUtils = JsonUtils.getHttpUtils();
		
		httpUtils.send(HttpRequest.HttpMethod.GET, WaveApplication.local("https://api.shop-search.example/1_0_0/search?tn=json"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure both lists get completeRefresh, and the page counter of the current
				// type advanced by onLoadingMore is rolled back.
				if(type.equals(ABOUT_GOODS)){
					if(goodspage > 1) goodspage -= 1;
				}else{
					if(grouppage > 1) grouppage -= 1;
				}
				lv_listview.completeRefresh();
				rlv_chat_result.completeRefresh();
                rl_loading.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				// An errorno of 0 marks success. Otherwise the server's message is shown once as a
				// toast and both lists stay as they were.
				if(JsonUtils.getErrorno(result) == 0)
				{
					JSONObject parseObject = JSON.parseObject(result);
					
					// Page 1 replaces the current tab's list, and later pages append. For example,
					// with goodspage 2 the page-1 goods stay and the new ones are added after
					// them.
					if(type.equals(ABOUT_GOODS) && goodspage == 1)
					{
						goodsList.clear();
					}else if(type.equals(ABOUT_GROUP) && grouppage == 1){
						groupList.clear();
					}
					JSONArray group_jsonArr = parseObject.getJSONArray("group_data");
					JSONArray goods_jsonArr = parseObject.getJSONArray("goods_data");
					
					// Only the array of the current "type" is parsed, so a reply adds only to the
					// list it was requested for.
					if(type.equals(ABOUT_GOODS)){
						json2Goods(goods_jsonArr);
					}else{
						json2Groups(group_jsonArr);
					}
					
					// Parsing happens here, but the adapters and tab display are updated through
					// the handler's FILL_DATA branch.
					handler.sendEmptyMessage(FILL_DATA);
				}else{
					UIUtils.showOnceToast(JsonUtils.getShowMsg(result));
				}
                 // The loading view is hidden on both the success and error paths.
                 rl_loading.setVisibility(View.GONE);
			}
		});
	}

	private void initListener(){
		tv_chat_result.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching back to groups only changes the display, because initData already
				// loaded the group results.
				if(status!=STATUS_CHAT){
					type = ABOUT_GROUP;
					resetStatus(type);
				}
			}
		});
		tv_goods_result.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(status!=STATUS_GOODS){
					type = ABOUT_GOODS;
					resetStatus(type);
					//首次切到商品时加载数据
					if(!is_first_click_goods){
						rl_loading.setVisibility(View.VISIBLE);
						getDataFromNet(sort, goodspage, channel_id);
					}
				}
			}
		});
		
		// Tapping the query bar opens the search screen with "isSecond" set and the current terms,
		// so the user can edit them.
		hs_content.setOnCustomListener(new ClickableHorizontalScrollView.CustomListener() {
			
			@Override
			public void clickableEvent() {
				Intent intent = new Intent(mActivity, SearchActivity.class);
				intent.putExtra("isSecond", true);
				intent.putStringArrayListExtra("tagList", strList);
				mActivity.startActivity(intent);
			}
		});
		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// A pull-down restarts from page 1 and load-more asks for the next page. The page counter
		// must be set before the call, because getDataFromNet gets it as an argument and onFailure
		// later rolls it back.
		lv_listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				goodspage = 1;
				getDataFromNet(sort,goodspage,channel_id);
			}

			@Override
			public void onLoadingMore() {
				goodspage += 1;
				getDataFromNet(sort,goodspage,channel_id);
			}
		});
		
		rlv_chat_result.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				grouppage = 1;
				getDataFromNet(sort,grouppage,channel_id);
			}

			@Override
			public void onLoadingMore() {
				grouppage += 1;
				getDataFromNet(sort,grouppage,channel_id);
			}
		});
		
		// A user with no user_id is sent to login instead. Positions are one higher than adapter
		// indexes, so position 1 opens item 0; position 0 and the row at getAbsTypePosition()+1
		// open nothing.
		rlv_chat_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(TextUtils.isEmpty(WaveApplication.getInstance().getUser_2().user_id))
				{
			       //跳转登录界面
					mActivity.startActivity(new Intent(mActivity, LoginRegistActivity.class));
					return;
				}
				if(position>0 && position!=srcAdapter.getAbsTypePosition()+1){
					Intent intent = new Intent(mActivity, ChatActivity.class);
					intent.putExtra("is_invite", true);
					intent.putExtra("group",srcAdapter.getItem(position-1));
					mActivity.startActivity(intent);
				}
			}
		});
		
		// Each of the first three sort buttons does nothing while its sort is already active.
		// Otherwise it clears the channel, restarts at page 1, fetches, moves the highlight and
		// underline to itself, and hides the channel list.
		tv_comprehensive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(sort!=0)
				{
					goodspage = 1;
					sort = 0;
					channel_id =0;
					lv_listview.setAdapter(adapter);
					rl_loading.setVisibility(View.VISIBLE);
	
					getDataFromNet(sort,goodspage,channel_id);
					
					
					tv_comprehensive.setTextColor(Color.parseColor("#fb7222"));
					tv_new_goods.setTextColor(Color.parseColor("#666666"));
					tv_volume.setTextColor(Color.parseColor("#666666"));
					tv_price.setTextColor(Color.parseColor("#666666"));
					v1.setVisibility(View.VISIBLE);
					v2.setVisibility(View.INVISIBLE);
					v3.setVisibility(View.INVISIBLE);
					v4.setVisibility(View.INVISIBLE);
					tlv_tag.setVisibility(View.GONE);
					isShowTag = true;
				}
			}
		});
		tv_new_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if(sort!=1)
				{
					goodspage = 1;
					sort = 1;
					channel_id =0;
					lv_listview.setAdapter(adapter);
					rl_loading.setVisibility(View.VISIBLE);

					getDataFromNet(sort,goodspage,channel_id);
					
					
					tv_comprehensive.setTextColor(Color.parseColor("#666666"));
					tv_new_goods.setTextColor(Color.parseColor("#fb7222"));
					tv_volume.setTextColor(Color.parseColor("#666666"));
					tv_price.setTextColor(Color.parseColor("#666666"));
					v1.setVisibility(View.INVISIBLE);
					v2.setVisibility(View.VISIBLE);
					v3.setVisibility(View.INVISIBLE);
					v4.setVisibility(View.INVISIBLE);
					tlv_tag.setVisibility(View.GONE);
					isShowTag = true;
				}
			}
		});
		// 按成交量排序
		tv_volume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(sort!=3)
				{
					goodspage = 1;
					sort = 3;
					channel_id =0;
					lv_listview.setAdapter(adapter);
					rl_loading.setVisibility(View.VISIBLE);
	
					getDataFromNet(sort,goodspage,channel_id);
					
					tv_comprehensive.setTextColor(Color.parseColor("#666666"));
					tv_new_goods.setTextColor(Color.parseColor("#666666"));
					tv_volume.setTextColor(Color.parseColor("#fb7222"));
					tv_price.setTextColor(Color.parseColor("#666666"));
					v1.setVisibility(View.INVISIBLE);
					v2.setVisibility(View.INVISIBLE);
					v3.setVisibility(View.VISIBLE);
					v4.setVisibility(View.INVISIBLE);
					tlv_tag.setVisibility(View.GONE);
					isShowTag = true;
				}
			}
		});
		
		// The price button has no guard, so every click refetches and reverses the direction. The
		// first click sends sort 5 and shows ↓, the second sends sort 6 and shows ↑, and so on.
		tv_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goodspage = 1;
				channel_id =0;
				lv_listview.setAdapter(adapter);
				tv_price.setTextColor(Color.parseColor("#fb7222"));
				tv_comprehensive.setTextColor(Color.parseColor("#666666"));
				tv_new_goods.setTextColor(Color.parseColor("#666666"));
				tv_volume.setTextColor(Color.parseColor("#666666"));
				v1.setVisibility(View.INVISIBLE);
				v2.setVisibility(View.INVISIBLE);
				v3.setVisibility(View.INVISIBLE);
				v4.setVisibility(View.VISIBLE);
				tlv_tag.setVisibility(View.GONE);
				isShowTag = true;
				rl_loading.setVisibility(View.VISIBLE);

				if(price_status == PRICE_DOWN)
				{
					//获取降序
					sort = 5;
					getDataFromNet(sort,goodspage,channel_id);
					price_status = PRICE_UP;
					tv_price.setText("价格↓");
				}else
				{
					//获取升序
					sort = 6;
					getDataFromNet(sort,goodspage,channel_id);
					price_status = PRICE_DOWN;
					tv_price.setText("价格↑");
				}
			}
		});
		// Highlights the tapped channel and restores the previous one through tempTagView, so only
		// one channel looks selected. It then reloads goods for that channel from page 1 and shows
		// its title.
		tlv_tag.setOnTagClickListener(new TagListView.OnTagClickListener() {
			
			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				tagView.setTextColor(Color.parseColor("#fb7222"));
				tagView.getTextColors();
				tagView.setBackgroundResource(R.drawable.shap_btn_yes_default_xgc);
                if(tempTagView != null){
                	tempTagView.setTextColor(Color.parseColor("#333333"));
                	tempTagView.setBackgroundResource(R.drawable.tag_normal);
                }
                tempTagView = tagView;
                
                goodspage = 1;
				// Sort -1 marks a channel filter; getDataFromNet sends channel_id with it.
				sort = -1;
				channel_id = tag.getId();
				lv_listview.setAdapter(adapter);
				rl_loading.setVisibility(View.VISIBLE);

				getDataFromNet(sort,goodspage,channel_id);
				tv_channel_name.setText(tag.getTitle());
				tlv_tag.setVisibility(View.GONE);
				isShowTag = true;
			}
		});
	}
	
	/**json转集合
	 * @param group_jsonArr
	 */
	private void json2Groups(JSONArray group_jsonArr){ 
		// Appends one Group per non-null entry to groupList; a null or empty array adds nothing.
		if(group_jsonArr != null && group_jsonArr.size() > 0){
			for(int i=0;i < group_jsonArr.size();i++){
				JSONObject json_group = group_jsonArr.getJSONObject(i);
				if(json_group != null){
					Group group = new Group();
					
					group.group_id = json_group.getString("group_id");
					group.group_user_num = json_group.getInteger("group_user_num");
					group.group_im_id =json_group.getString("group_im_id");
					group.user_id =  json_group.getString("user_id");
					group.hot_tag_image =  json_group.getString("hot_tag_image");
					group.group_create_time = json_group.getString("group_create_time");
					
					// last_msg is set only when a send time is present, and the time must be
					// numeric, because Long.valueOf throws NumberFormatException otherwise.
					String chat_send_time = json_group.getString("last_chat_send_time");
					if(!TextUtils.isEmpty(chat_send_time))
					{
						Chat chat = new Chat();
						chat.chat_content = json_group.getString("last_chat_content");
						chat.chat_create_time = Long.valueOf(chat_send_time);
						group.last_msg = chat;
					}
					group.group_name =  json_group.getString("group_name");
					
					// Tag parsing is wrapped so that a malformed group_tags value leaves
					// group_tags null instead of stopping the whole parse; logos are read without
					// such a guard.
					try {
						JSONArray tag_arr = json_group.getJSONArray("group_tags");
						if(tag_arr != null && tag_arr.size() > 0){
							ArrayList<String> tag_lists = new ArrayList<String>();
							for(int j=0;j < tag_arr.size();j++){
								tag_lists.add(tag_arr.getString(j));
							}
							group.group_tags = tag_lists;							
						}
					} catch (Exception e) {
						group.group_tags = null;						
					}

					
					JSONArray group_logos = json_group.getJSONArray("group_logos");
					if(group_logos != null && group_logos.size() > 0){
						ArrayList<String> logos_lists = new ArrayList<String>();
						for(int j=0;j < group_logos.size();j++){
							logos_lists.add(group_logos.getString(j));
						}
						group.group_logos = logos_lists;							
					}
					
					// Every group parsed here gets chat_type "0".
					group.chat_type = "0";
					groupList.add(group);
				}
			}
		}
	}
	
	/**
	 * json转商品
	 * @param goods_jsonArr
	 */
	private void json2Goods(JSONArray goods_jsonArr)
	{
		// Only entries with type_id 3 and a non-null "item" object become Goods; all other entries
		// are skipped. Each result is fixed to type_id 3 and msg_type 3.
		if(goods_jsonArr != null && goods_jsonArr.size() > 0){
			for(int i=0;i < goods_jsonArr.size();i++){
				JSONObject json_good = goods_jsonArr.getJSONObject(i);
				if(json_good != null && json_good.getInteger("type_id") == 3){
					JSONObject good_item = json_good.getJSONObject("item");
					if(good_item != null){
						Goods goods = new Goods();
						String good_id = good_item.getString("goods_id");
						goods.goods_id = good_id;
						goods.goods_name = good_item.getString("goods_name");
						goods.channel_name = good_item.getString("channel_name");
						goods.brand_id = good_item.getString("brand_id");
						goods.goods_channel_id =good_item.getString("goods_channel_id");
						goods.shop_id = good_item.getString("shop_id");
						goods.goods_sale_price = good_item.getString("goods_sale_price");
						goods.goods_image =  good_item.getString("goods_image");
						goods.shine_first_money = good_item.getString("shine_first_money");
						goods.type_id = 3;
						goods.msg_type = 3;
						
						JSONArray imgs_arr = good_item.getJSONArray("goods_imgs");
						if(imgs_arr != null && imgs_arr.size() > 0){
							ArrayList<String> imgs_list = new ArrayList<String>();
							//如果只有一张图片即加载两张
							if(imgs_arr.size() == 1){
								imgs_list.add(imgs_arr.getString(0));
								imgs_list.add(imgs_arr.getString(0));
							}
							else{
								for(int j=0;j < imgs_arr.size();j++){
									imgs_list.add(imgs_arr.getString(j));
								}
							}
							goods.goods_imgs = imgs_list;
						}
						
						goodsList.add(goods);
					}
				}
			}
		}
		
	}
	
		/**
		 * status starts as STATUS_CHAT to match the group tab that initData selects.
		 */
		private final int STATUS_CHAT = 9;
		private long[] mHits = new long[2];
		private final int STATUS_GOODS = 10;
    	private int status = STATUS_CHAT;
	    /**
	     * Finishes the activity held in mActivity and then runs the default back handling.
	     */
	    @Override
		    public void onBackPressed() {
	    mActivity.finish();
		super.onBackPressed();
	}
	 /**
	  * Static, so other screens can close this one without holding a reference. It finishes
	  * whatever activity mActivity currently holds, if any.
	  */
	 public static void clear() {
	        if (mActivity != null) {
	        	mActivity.finish();
	        }
	    }
}
