/*
 * Shows one brand's detail page: a header with logo, name, description, follow button and follower
 * avatars, then a paged list of the brand's goods or shops. Each fetch goes through getBrandInfo,
 * which builds a request from the current tab ("switch"), sort and page, and fills the shared
 * shops, goods, userList and tagList lists. It then posts a message code to the main-thread
 * handler, which refreshes the adapters and header. The sort bar exists twice, as a list header
 * and as a pinned copy, and setUserItemStatus keeps both copies highlighted alike. Follow clicks
 * update the UI at once through focusUserAvatar and undo that change if the follow request fails.
 */
package com.privolor.android.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.CardAdapter;
import com.privolor.android.controller.listener.toChatOnclicklistener;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Brand;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.Shop;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.tag.TagListView;

import java.util.ArrayList;
import java.util.List;

public class BrandInfoActivity extends BaseActivity {


	private RefreshListView lv_listview;
	/**
	 * The first is the pinned sort bar from the activity layout; the second is the copy inside the
	 * list header. They share view IDs but come from different inflated trees.
	 */
	private LinearLayout ll_main_details_select,ll_details_select;
	/**
	 * The tv_main_* views belong to the pinned bar and the others to the header bar. Every sort
	 * change must update both sets of views.
	 */
	private TextView tv_main_comprehensive,tv_main_new_goods,tv_main_volume,tv_main_price,
	tv_comprehensive,tv_new_goods, tv_volume, tv_price;
	private View v1_main,v2_main,v3_main,v4_main,v1,v2,v3,v4;
	private ImageButton iv_back,iv_more,iv_find,iv_share;
	private Brand brand;
	/**
	 * "1" lists shops and "2" lists goods. The value is sent as the "switch" query parameter and
	 * decides which list a response fills.
	 */
	private String type = "2";
	private LoadingView rl_loading;
	private List<Card> shops;
	private List<Card> goods;
	private CardAdapter shopAdapter;
	private CardAdapter goodAdapter;
	/**
	 * Pages start at 1 and are counted separately per tab. sort is sent only with goods requests;
	 * the handlers use 0, 1, 3, 5 or 6.
	 */
	private int goodPage=1,shopPage=1,sort=0;
	private BitmapUtils bitmapUtils;
	private ImageView iv_logo;
	private TextView tv_focus;
	private TextView tv_brand_name;
	private TextView tv_description,tv_description_btn;
	private TextView tv_interest_num;
	private LinearLayout ll_select;
	private LinearLayout ll_user_list;
	private LinearLayout ll_users;
	private TextView tv_to_chat;
	private TextView tv_goods;
	private TextView tv_shop;
	private String from;
	/**
	 * Holds follower avatar URLs in display order. Its first five entries match the child views of
	 * ll_user_list by index, and focusUserAvatar relies on that.
	 */
	private List<String> userList;
	private Group group;
	/**
	 * Holds the feedback tags from the latest response. A non-empty list makes a follow click open
	 * the tag dialog.
	 */
	private ArrayList<String> tagList;
	private AlertDialog dialog;
	private AlertDialog feedback_dialog;
	/**
	 * Only used as a two-state toggle for the price sort. Each price click flips the state and
	 * picks sort 5 or 6.
	 */
	private final int PRICE_DOWN = 50;
	private final int PRICE_UP = 51;
	private int price_status=PRICE_DOWN;
	/**
	 * The what codes posted to handler by getBrandInfo's callback, so that view updates run on the
	 * main thread.
	 */
	private final int DATA_SHOP=3;
	private final int DATA_GOOD=4;
	private final int DATA_FOCUS=5;
	private final int DATA_USER_AVATAR=6;
	private final int DATA_INIT_TO_CHAT=7;
	/**
	 * Holds the tags checked in the currently open feedback dialog. It is recreated each time the
	 * dialog opens.
	 */
	private ArrayList<String> tagTempList;
	@Override
	protected boolean Condition(){
		return true;
	}
	/**
	 * Stays true until the first goods response has been handled. Until then, goods responses also
	 * parse the fans list and set up the chat button, and the handler fills the header once.
	 */
	private boolean first=true;
	/**
	 * When true, the description is collapsed to one line. Each tap on tv_description_btn inverts
	 * it.
	 */
	private boolean isShowAll = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		brand = (Brand) intent.getSerializableExtra("card");
		from = intent.getStringExtra("from");
		//品牌
		brand.type_id=2;
		// Views must be bound before initData uses them. initListener runs last because its
		// handlers touch the lists that initData creates.
		setContentView(R.layout.activity_brandinfo);
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		// A pull-to-refresh only ends the refresh animation and does not reload anything. Only
		// load-more fetches data.
		lv_listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onPullRefresh() {
				lv_listview.completeRefresh();
			}
			public void onLoadingMore() {
				if(type.equals("1")){
					// Load-more asks for the next page only while fewer items are held than the
					// server total. For example, goods_num 45 with 20 goods loaded sends goodPage
					// 2; with 45 loaded it just ends the loading state.
					if(shops.size()<(brand.shop_num)){
						shopPage++;
						getBrandInfo();
					}else{
						lv_listview.completeRefresh();
					}
				}else{
					if(goods.size()<(brand.goods_num)){
						goodPage++;
						getBrandInfo();
					}else{
						lv_listview.completeRefresh();
					}
				}

			}
		});
		lv_listview.setFuncationStuff(new RefreshListView.FuncationStuff() {

			@Override
			public void setOnScrollFuncation(int firstVisibleItem) {
				// Positions 0 and 1 are the two header views added in initView. While either is on
				// screen the header sort bar is visible, so the pinned copy is hidden.
				if(firstVisibleItem==1||firstVisibleItem==0){
					ll_main_details_select.setVisibility(View.GONE);
				}else{
					ll_main_details_select.setVisibility(View.VISIBLE);
				}
			}
		});

		iv_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mActivity,SearchActivity.class);
				intent.putExtra("brand_id", brand.brand_id);
				startActivity(intent);
			}
		});
		// 分享;
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//发送品牌
				Intent intent = new Intent(mActivity, AllGroupsActivity.class);
				// Packs the brand with its loaded goods into a Chat and hands it to
				// AllGroupsActivity. This passes it as the "send_chat" extra with ext type 10.
				Chat chat = new Chat();
				brand.msg_type = 2;
				brand.brand_goods = new ArrayList<Goods>();
				// getBrandInfo adds only Goods objects to goods, and this cast relies on that.
				for (Card card : goods) {
					brand.brand_goods.add((Goods)card);
				}
				chat.chat_exts = brand;
				chat.chat_ext_type = 10;
				chat.chat_content = "分享了一个品牌";
				intent.putExtra("send_chat", chat);
				startActivity(intent);
			}
		});

		//商品 页面的选择
		tv_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to goods does not refetch; it shows the goods already loaded under the
				// current sort.
				ll_details_select.setVisibility(View.VISIBLE);
				tv_goods.setBackgroundColor(Color.WHITE);
				tv_shop.setBackgroundResource(R.color.login_bg);
				type = "2";
				lv_listview.setAdapter(goodAdapter);
			}
		});
		//店铺 页面的选择
		tv_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sort bar is hidden for shops. The shop list restarts from page 1 with a
				// fresh request each time this tab is chosen.
				ll_details_select.setVisibility(View.GONE);
				rl_loading.setVisibility(View.VISIBLE);
				tv_goods.setBackgroundResource(R.color.login_bg);
				tv_shop.setBackgroundColor(Color.WHITE);
				type = "1";
				shopPage = 1;
				shops.clear();
				lv_listview.setAdapter(shopAdapter);
				getBrandInfo();
			}
		});
		// 返回
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		// 关注
		tv_focus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//弹出对话框
				if(brand.brand_is_follow==0&&tagList.size()!=0){
					tagTempList=new ArrayList<String>();
					AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
					View view =View.inflate(mActivity, R.layout.feedback_pop_window2, null);
					TextView tv_commit=(TextView) view.findViewById(R.id.tv_commit);
					TagListView tlv_tag=(TagListView) view.findViewById(R.id.tlv_tag);
					for(int i=0;i<tagList.size();i++){
						CheckBox cb=(CheckBox) View.inflate(mActivity, R.layout.view_checkbox, null);
						cb.setText(tagList.get(i));
						tlv_tag.addView(cb);
						cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if(isChecked){
									// Checking adds the trimmed tag text and unchecking removes it
									// again, so tagTempList ends up holding what is checked at
									// commit time.
									tagTempList.add(buttonView.getText().toString().trim());
								}else{
									tagTempList.remove(buttonView.getText().toString().trim());
								}
							}
						});
					}
					tv_commit.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							// Joins checked tags with a trailing space each. For example, "A" and
							// "B" give "A B ". No tags checked gives an empty string.
							StringBuffer fb_tag_str= new StringBuffer();
							for(String str:tagTempList){
								fb_tag_str.append(str+" ");
							}

							//反馈标签
							JsonUtils.commitFeedback(1, fb_tag_str.toString(),2, brand.brand_id);
							feedback_dialog.dismiss();
						}
					});
					builder.setView(view);
					feedback_dialog = builder.create();
					feedback_dialog.show();
				}				
				// The request is sent first, then the UI is changed at once. If the request fails,
				// focusBrand's onFailure calls focusUserAvatar again to reverse the change.
				focusBrand();
				focusUserAvatar();
			}
		});
		iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				View view = View.inflate(mActivity, R.layout.dialog_shop_brand_more, null);
				TextView tv_back_home = (TextView) view.findViewById(R.id.tv_back_home);
				TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
				TextView tv_like = (TextView) view.findViewById(R.id.tv_like);
				tv_like.setText("相似品牌");
				tv_like.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent=new Intent(mActivity,SimilarActivity.class);
						intent.putExtra("type_id", "2");
						intent.putExtra("obj_id", brand.brand_id);
						startActivity(intent);
					}
				});
				tv_back_home.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss(); 
						startActivity(new Intent(mActivity, HomeActivity.class));
					}
				});
				tv_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				builder.setView(view);
				dialog = builder.create();
				Window window = dialog.getWindow();
				//对话框置底并铺满屏幕宽度
				window.setGravity(Gravity.BOTTOM);
				dialog.show();
				WindowManager wManager = mActivity.getWindowManager();
				Display display = wManager.getDefaultDisplay();
				WindowManager.LayoutParams params = window.getAttributes();
				// After show(), the window width is set to the display width so the bottom-aligned
				// dialog spans the screen.
				params.width = display.getWidth();
				window.setAttributes(params);
			}
		});
		//添加开聊按钮
		tv_to_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到聊天
				JsonUtils.goToChat(brand.group_info,2, brand.brand_id, mActivity);
			}
		});
		//综合排序
		tv_comprehensive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Tapping the sort already in effect does nothing. A new sort clears goods and
					// restarts at page 1, because pages from different sorts must not be mixed.
					if(sort!=0){
						sort=0;
						goodPage=1;
						goods.clear();
						type = "2";
						setUserItemStatus(sort);
					}
			}
		});
		//上新排序
		tv_new_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(sort!=1){
						sort=1;
						goodPage=1;
						goods.clear();
						type = "2";
						setUserItemStatus(sort);
					}
			}
		});
		//销量排序
		tv_volume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(sort!=3){
						sort=3;
						goodPage=1;
						goods.clear();
						type = "2";
						setUserItemStatus(sort);
					}
			}
		});
		//价格排序
		tv_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other sorts, price has no guard: each tap flips the direction.
				// Starting from PRICE_DOWN, the first tap sends sort 5 and the second sends sort
				// 6.
				type = "2";
				goodPage=1;
				goods.clear();
					if(price_status==PRICE_DOWN){
						sort=5;
						price_status=PRICE_UP;
						tv_price.setText("价格↓");
						tv_main_price.setText("价格↓");
					}else{
						sort=6;
						price_status=PRICE_DOWN;
						tv_price.setText("价格↑");
						tv_main_price.setText("价格↑");
					}
					setUserItemStatus(sort);
			}
		});
		
		//综合排序
		tv_main_comprehensive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(sort!=0){
						sort=0;
						goodPage=1;
						// The pinned bar can be visible while the shop list is shown, so its
						// handlers also switch the list back to goodAdapter.
						lv_listview.setAdapter(goodAdapter);
						goods.clear();
						type = "2";	
						setUserItemStatus(sort);
					}
			}
		});
		//上新排序
		tv_main_new_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(sort!=1){
						sort=1;
						goodPage=1;
						lv_listview.setAdapter(goodAdapter);
						goods.clear();
						type = "2";
						setUserItemStatus(sort);
					}
			}
		});
		//销量排序
		tv_main_volume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(sort!=3){
						sort=3;
						goodPage=1;
						lv_listview.setAdapter(goodAdapter);
						goods.clear();
						type = "2";
						setUserItemStatus(sort);
					}
			}
		});
		//价格排序
		tv_main_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "2";
				goodPage=1;
				lv_listview.setAdapter(goodAdapter);
				goods.clear();
					if(price_status==PRICE_DOWN){
						sort=5;
						price_status=PRICE_UP;
						tv_price.setText("价格↓");
						tv_main_price.setText("价格↓");
					}else{
						sort=6;
						price_status=PRICE_DOWN;
						tv_price.setText("价格↑");
						tv_main_price.setText("价格↑");
					}
					setUserItemStatus(sort);
			}
		});
		// Opens the full follower list for this brand.
		ll_users.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, FocusUserListActivity.class);
				intent.putExtra("list_type","2");
				intent.putExtra("type_id","2");
				intent.putExtra("obj_id",brand.brand_id);
				startActivity(intent);
			}
		});
		tv_description_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShowAll){//正在显示1行,点击之后显示全部
					tv_description.setEllipsize(null);
					tv_description.setPadding(0, 0, 0, 0);
					tv_description.setSingleLine(false);
					isShowAll = false;
					tv_description_btn.setText("收起");
				}else{//正在显示全部,点击之后只显示1行
					tv_description.setEllipsize(TextUtils.TruncateAt.END);
					//留出按钮的位置
					tv_description.setPadding(0, 0, UIUtils.dip2px(50), 0);
					tv_description.setSingleLine(true);
					//skip to top
					lv_listview.setSelection(0);
					isShowAll = true;
					tv_description_btn.setText("显示全文");
				}
			}
		});
	}
	
	/**
	 * 关注/取消关注
	 */
	protected void focusBrand() {

		  // Sends the follow or unfollow request. Its direction comes from is_follow at the moment
		  // setRequestParams is invoked.
		  WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST,"follow",new WaveHttpUtils.NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				params.addBodyParameter("is_follow", String.valueOf(is_follow));
				params.addBodyParameter("type_id", "2");
				params.addBodyParameter("obj_id", brand.brand_id);
			}
			@Override
			public void onSuccess(String res) {
				//might follow or unfollow success
			}
			@Override
			public void onFailure(HttpException exc,String str) {
				UIUtils.showToastSafe("网络异常");
				// Undoes the optimistic change. For example, if is_follow was 1, the click added
				// the avatar, raised the count and set is_follow to 0; this second call takes the
				// other branch and reverses all three.
				focusUserAvatar();
			}
		});
	}

	private void initData() {
		// The lists are created here once and only cleared afterwards, so the adapters built below
		// keep showing the same list objects.
		shops = new ArrayList<Card>();
		goods = new ArrayList<Card>();
		userList = new ArrayList<String>();
		tagList = new ArrayList<String>();
		bitmapUtils = WaveApplication.getBitmapUtils();
		String brand_logo = brand.brand_logo;
		iv_logo.setImageResource(R.drawable.img_shop_placeholder);
		if(!TextUtils.isEmpty(brand_logo)){
			bitmapUtils.display(iv_logo, brand_logo);
		}
		tv_brand_name.setText(brand.brand_name);
		// Sets the follow button and is_follow from the intent's brand before the first response
		// arrives. The DATA_GOOD handler repeats this with server data.
		if(brand.brand_is_follow == 1){
			tv_focus.setText("已关注");
			is_follow = 0;
			tv_focus.setTextColor(Color.parseColor("#fb7222"));
			tv_focus.setBackgroundResource(R.drawable.select_btn_yes_xgc);
		}else{
			tv_focus.setText("+ 关注");
			is_follow = 1;
			tv_focus.setTextColor(Color.parseColor("#ffffff"));
			tv_focus.setBackgroundResource(R.drawable.select_btn_no_xgc);
		}
		// The request is started before the adapters exist. Every update to them goes through
		// handler messages.
		getBrandInfo();
		shopAdapter=new CardAdapter(mActivity, shops,"brand");
		goodAdapter=new CardAdapter(mActivity, goods,"brand");
		lv_listview.setAdapter(goodAdapter);
	}
	private void initView() {
		iv_back=(ImageButton) findViewById(R.id.iv_back);
		iv_find=(ImageButton) findViewById(R.id.iv_find);
		iv_share=(ImageButton) findViewById(R.id.iv_share);
		iv_more=(ImageButton) findViewById(R.id.iv_more);
		// Looked up on the activity's own layout, so these IDs resolve to the pinned bar, not to
		// the header inflated below.
		ll_main_details_select=(LinearLayout) findViewById(R.id.ll_details_select);
		ll_main_details_select.setVisibility(View.GONE);
		tv_main_comprehensive=(TextView) findViewById(R.id.tv_comprehensive);
		tv_main_new_goods=(TextView) findViewById(R.id.tv_new_goods);
		tv_main_volume=(TextView) findViewById(R.id.tv_volume);
		tv_main_price=(TextView) findViewById(R.id.tv_price);
		v1_main=findViewById(R.id.v1);
		v2_main=findViewById(R.id.v2);
		v3_main=findViewById(R.id.v3);
		v4_main=findViewById(R.id.v4);
		tv_to_chat = (TextView) findViewById(R.id.tv_to_chat);
		lv_listview = (RefreshListView)findViewById(R.id.lv_listview);
		rl_loading = (LoadingView)findViewById(R.id.rl_loading);
		// Shows loading until the first response reaches the handler or the request fails.
		rl_loading.setVisibility(View.VISIBLE);
		//head
		View head = View.inflate(this,R.layout.brand_head, null);
		iv_logo = (ImageView) head.findViewById(R.id.iv_logo);
		tv_focus = (TextView) head.findViewById(R.id.tv_focus);
		tv_brand_name = (TextView) head.findViewById(R.id.tv_brand_name);
		tv_description = (TextView) head.findViewById(R.id.tv_description);
		tv_description_btn = (TextView) head.findViewById(R.id.tv_description_btn);
		ll_users = (LinearLayout) head.findViewById(R.id.ll_users);
		tv_interest_num = (TextView) head.findViewById(R.id.tv_interest_num);
		ll_user_list = (LinearLayout) head.findViewById(R.id.ll_user_list);
		ll_select = (LinearLayout) head.findViewById(R.id.ll_select);
		tv_goods = (TextView) head.findViewById(R.id.tv_goods);
		tv_shop = (TextView) head.findViewById(R.id.tv_shop);
		View secondHeader = View.inflate(mActivity, R.layout.item_details_select_header, null);
		ll_details_select = (LinearLayout) secondHeader.findViewById(R.id.ll_details_select);
		tv_comprehensive=(TextView) secondHeader.findViewById(R.id.tv_comprehensive);
		tv_new_goods=(TextView) secondHeader.findViewById(R.id.tv_new_goods);
		tv_volume=(TextView) secondHeader.findViewById(R.id.tv_volume);
		tv_price=(TextView) secondHeader.findViewById(R.id.tv_price);
		v1=secondHeader.findViewById(R.id.v1);
		v2=secondHeader.findViewById(R.id.v2);
		v3=secondHeader.findViewById(R.id.v3);
		v4=secondHeader.findViewById(R.id.v4);
		// The header order fixes positions 0 and 1, which the scroll callback checks.
		lv_listview.addHeaderView(head);
		lv_listview.addHeaderView(secondHeader);

	}
	/**
	 * Created on the thread that constructs the activity. Messages from the HTTP callback
	 * therefore touch views through this handler's looper.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_SHOP:
				rl_loading.setVisibility(View.GONE);
				shopAdapter.notifyDataSetChanged();
				break;
			case DATA_GOOD:
				rl_loading.setVisibility(View.GONE);
				// The header text, follow state and tab counts are filled only on the first goods
				// response. Later pages just refresh the list.
				if(first){
					//品牌详情数据
					if(brand.brand_description != null&&brand.brand_description.trim().length()>0){
						tv_description.setMovementMethod(LinkMovementMethod.getInstance());//添加用户交互能力
						tv_description.setText(brand.brand_description);
						tv_description.setVisibility(View.VISIBLE);
						tv_description_btn.setVisibility(View.VISIBLE);
					}
					if(brand.brand_is_follow == 1){
						tv_focus.setText("已关注");
						is_follow = 0;
						tv_focus.setTextColor(Color.parseColor("#fb7222"));
						tv_focus.setBackgroundResource(R.drawable.select_btn_yes_xgc);
					}else{
						tv_focus.setText("+ 关注");
						is_follow = 1;
						tv_focus.setTextColor(Color.parseColor("#ffffff"));
						tv_focus.setBackgroundResource(R.drawable.select_btn_no_xgc);
					}
					tv_goods.setText("全部商品 "+brand.goods_num);
					tv_shop.setText("全部店铺 "+brand.shop_num);
					goodAdapter.notifyDataSetChanged();
					first = false;
				}else{
					goodAdapter.notifyDataSetChanged();
				}
				break;
			case DATA_USER_AVATAR:
				if(userList.size() > 0){
					ll_users.setVisibility(View.VISIBLE);
					tv_interest_num.setText(brand.brand_follow_num+"人感兴趣");
					int num;
					// At most five avatars are shown. For example, 8 fans show 5 and 3 fans show
					// 3.
					if(userList.size() > 5){
						num = 5;
					}else{
						num = userList.size();
					}
					//inflate avator
					for(int i = 0;i < num;i++){
						CircleImageView civ = createAvatar(userList.get(i));
						ll_user_list.addView(civ);
					}
				}
				break;
			case DATA_INIT_TO_CHAT:
				// The goods/shops tab row appears only if the brand has shops.
				if(brand.shop_num > 0){
					ll_select.setVisibility(View.VISIBLE);
				}
				// add click for enter chat
				tv_to_chat.setOnClickListener(new toChatOnclicklistener(mActivity,group,String.valueOf(brand.type_id),brand.brand_id));
				//设置开聊的数量
				if(group == null || "0".equals(group.group_chat_num)){
					tv_to_chat.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//NULL
					tv_to_chat.setText("开聊");
				}else{
					// Compacts the chat count to three characters plus a suffix. For example, 1500
					// gives 1.5, shown as "1.5k"; 23000 gives 2.3, shown as "2.3w"; and 1 to 999
					// are shown as sent.
					float num = Float.parseFloat(group.group_chat_num);
					if(num >= 1 && num < 1000){
						tv_to_chat.setText(group.group_chat_num);
					}else if(num >= 1000 && num <10000){
						String sub = String.valueOf(num/1000.0).substring(0, 3);
						tv_to_chat.setText(sub+"k");
					}else if(num >= 10000 && num < 100000){
						String sub = String.valueOf(num/10000.0).substring(0, 3);
						tv_to_chat.setText(sub+"w");
					}else if(num >= 10000){
						tv_to_chat.setText("9.9w");
					}
				}
				//隐藏聊天按钮
				tv_to_chat.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 网络获取品牌详情
	 */
	private void getBrandInfo() {
		// The tab is captured when the request is made. Parameters and the list that the response
		// fills then stay tied to it, even if type changes before the reply.
		final String reqType = type;
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET,"brandinfo",new WaveHttpUtils.NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				mParams.addQueryStringParameter("from_page", from);
				mParams.addQueryStringParameter("switch", reqType);
				mParams.addQueryStringParameter("brand_id", brand.brand_id);
				// Goods requests carry sort and goodPage; shop requests carry only shopPage.
				if("2".equals(reqType)){
					mParams.addQueryStringParameter("sort", String.valueOf(sort));
					mParams.addQueryStringParameter("page", String.valueOf(goodPage));
				}else{
					mParams.addQueryStringParameter("page", String.valueOf(shopPage));
				}
			}
			@Override
			public void onSuccess(String json) {
				JSONObject parseObject = JSON.parseObject(json);
				// Every response overwrites the brand fields, including totals used by load-more
				// and counts shown in the header.
				brand.brand_id=parseObject.getString("brand_id");
				brand.brand_name=parseObject.getString("brand_name");
				brand.brand_en_name=parseObject.getString("brand_en_name");
				brand.brand_logo=parseObject.getString("brand_logo");
				brand.brand_name_first_word=parseObject.getString("brand_name_first_word");
				brand.brand_description=parseObject.getString("brand_description");
				brand.shop_num=parseObject.getInteger("shop_num");
				brand.goods_num=parseObject.getInteger("goods_num");
				brand.brand_is_follow=parseObject.getInteger("brand_is_follow");
				brand.brand_follow_num=parseObject.getInteger("brand_follow_num");
				Object groupObj = parseObject.get("group_info");
				if(groupObj != null){
					String group_json = groupObj.toString();
					// An array value for group_info, or no value at all, means there is no group.
					// Only an object is parsed into a Group.
					if(group_json.startsWith("[")){//""/[]
						group = null;
					}else{
						group = JsonUtils.parseGroup(group_json);
					}
				}else{//null
					group = null;
				}
				// Fans and chat setup are read only with the first goods response. userList is
				// appended to, not cleared, so repeating this would duplicate avatars.
				if(reqType.equals("2")&&first==true){
					handler.sendEmptyMessage(DATA_INIT_TO_CHAT);
					//fans avatar list
					JSONArray brand_fans_list = parseObject.getJSONArray("brand_fans_list");
					if(brand_fans_list != null){
						// A fans value whose text starts with "[[" is treated as having no fans,
						// and userList stays as it is.
						if(brand_fans_list.toString().startsWith("[[")){
							brand.brand_fans_list = null;
						}else{
							for(Object object:brand_fans_list){
								String user_avatar=object.toString();
								userList.add(user_avatar);
							}
							if(userList.size() == 0){}else{
								handler.sendEmptyMessage(DATA_USER_AVATAR);	
							}
						}
					}
				}
				if(reqType.equals("1")){
					JSONArray shop_list=parseObject.getJSONArray("shop_list");
					if(shop_list!=null)
						for (Object object :shop_list) {
							String shop_json = object.toString();
							Shop shop=JSON.parseObject(shop_json, Shop.class);
							// Each shop is tagged with type_id 1 before it joins the list.
							shop.type_id=1;
							shops.add(shop);
						}
				}else{
					JSONArray goods_list=parseObject.getJSONArray("brand_goods");
					if(goods_list!=null){
						if(goods_list.toString().startsWith("[[")){
							brand.brand_goods = null;
						}else{
							for (Object object :goods_list) {
								String good_json = object.toString();
								Goods good=JSON.parseObject(good_json,Goods.class);
								// Each goods item is tagged with type_id 3.
								good.type_id=3;
								goods.add(good);
							}
						}
					}
				}
				// feedback_tag must be present, because a missing array makes this loop throw;
				// tagList is refilled from each response.
				JSONArray tagJsonArray=parseObject.getJSONArray("feedback_tag");
				tagList.clear();
				for(Object tagObj:tagJsonArray){
					tagList.add(tagObj.toString());
				}
				// The message is chosen by the type the request was sent with, so a response that
				// lands after the tab switched still goes to its own list.
				if(reqType.equals("2")){
					handler.sendEmptyMessage(DATA_GOOD);
				}else{
					handler.sendEmptyMessage(DATA_SHOP);
				}
				// Ends any pull or load-more state once the lists have been filled.
				lv_listview.completeRefresh();
			}
			@Override
			public void onFailure(HttpException exc,String str) {
				UIUtils.showToastSafe("网络异常");
				// Rolls the page back so the next load-more asks for the same page again. For
				// example, a failed goodPage 3 returns to 2, and a retry sends 3; page 1 is never
				// lowered.
				if("2".equals(reqType)){
					if(goodPage>1) goodPage--;
				}else if(shopPage>1){
					shopPage--;
				}
				lv_listview.completeRefresh();
				rl_loading.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Starts a fetch using the sort and page already set by the caller, then highlights the chosen
	 * column in both bars.
	 */
	private void setUserItemStatus(int sort) {
		rl_loading.setVisibility(View.VISIBLE);
		getBrandInfo();
		// Each case colors the chosen label orange and the rest grey, and shows only the matching
		// underline view in each bar.
		switch (sort) {
		case 1:
			tv_comprehensive.setTextColor(Color.parseColor("#666666"));
			tv_new_goods.setTextColor(Color.parseColor("#fb7222"));
			tv_volume.setTextColor(Color.parseColor("#666666"));
			tv_price.setTextColor(Color.parseColor("#666666"));
			v1.setVisibility(View.INVISIBLE);
			v2.setVisibility(View.VISIBLE);
			v3.setVisibility(View.INVISIBLE);
			v4.setVisibility(View.INVISIBLE);
			tv_main_comprehensive.setTextColor(Color.parseColor("#666666"));
			tv_main_new_goods.setTextColor(Color.parseColor("#fb7222"));
			tv_main_volume.setTextColor(Color.parseColor("#666666"));
			tv_main_price.setTextColor(Color.parseColor("#666666"));
			v1_main.setVisibility(View.INVISIBLE);
			v2_main.setVisibility(View.VISIBLE);
			v3_main.setVisibility(View.INVISIBLE);
			v4_main.setVisibility(View.INVISIBLE);
			break;
		case 3:
			tv_comprehensive.setTextColor(Color.parseColor("#666666"));
			tv_new_goods.setTextColor(Color.parseColor("#666666"));
			tv_volume.setTextColor(Color.parseColor("#fb7222"));
			tv_price.setTextColor(Color.parseColor("#666666"));
			v1.setVisibility(View.INVISIBLE);
			v2.setVisibility(View.INVISIBLE);
			v3.setVisibility(View.VISIBLE);
			v4.setVisibility(View.INVISIBLE);
			tv_main_comprehensive.setTextColor(Color.parseColor("#666666"));
			tv_main_new_goods.setTextColor(Color.parseColor("#666666"));
			tv_main_volume.setTextColor(Color.parseColor("#fb7222"));
			tv_main_price.setTextColor(Color.parseColor("#666666"));
			v1_main.setVisibility(View.INVISIBLE);
			v2_main.setVisibility(View.INVISIBLE);
			v3_main.setVisibility(View.VISIBLE);
			v4_main.setVisibility(View.INVISIBLE);
			break;
		case 0:
			tv_comprehensive.setTextColor(Color.parseColor("#fb7222"));
			tv_new_goods.setTextColor(Color.parseColor("#666666"));
			tv_volume.setTextColor(Color.parseColor("#666666"));
			tv_price.setTextColor(Color.parseColor("#666666"));
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.INVISIBLE);
			v3.setVisibility(View.INVISIBLE);
			v4.setVisibility(View.INVISIBLE);
			tv_main_comprehensive.setTextColor(Color.parseColor("#fb7222"));
			tv_main_new_goods.setTextColor(Color.parseColor("#666666"));
			tv_main_volume.setTextColor(Color.parseColor("#666666"));
			tv_main_price.setTextColor(Color.parseColor("#666666"));
			v1_main.setVisibility(View.VISIBLE);
			v2_main.setVisibility(View.INVISIBLE);
			v3_main.setVisibility(View.INVISIBLE);
			v4_main.setVisibility(View.INVISIBLE);
			break;
		// Covers sort 5 and 6, both of which highlight the price column.
		default:
			tv_comprehensive.setTextColor(Color.parseColor("#666666"));
			tv_new_goods.setTextColor(Color.parseColor("#666666"));
			tv_volume.setTextColor(Color.parseColor("#666666"));
			tv_price.setTextColor(Color.parseColor("#fb7222"));
			v1.setVisibility(View.INVISIBLE);
			v2.setVisibility(View.INVISIBLE);
			v3.setVisibility(View.INVISIBLE);
			v4.setVisibility(View.VISIBLE);
			tv_main_comprehensive.setTextColor(Color.parseColor("#666666"));
			tv_main_new_goods.setTextColor(Color.parseColor("#666666"));
			tv_main_volume.setTextColor(Color.parseColor("#666666"));
			tv_main_price.setTextColor(Color.parseColor("#fb7222"));
			v1_main.setVisibility(View.INVISIBLE);
			v2_main.setVisibility(View.INVISIBLE);
			v3_main.setVisibility(View.INVISIBLE);
			v4_main.setVisibility(View.VISIBLE);
			break;
		}
	}
/**
 * 1: 下次点击为关注 / 0: 下次点击为取消关注
 */
private int is_follow = 0;

/**
 * Updates follow state locally and flips is_follow, so two calls in a row cancel each other out.
 * Each call also moves brand_follow_num by one.
 */
private void focusUserAvatar() {
	if(is_follow == 1){
		brand.brand_follow_num++;
		tv_interest_num.setText(brand.brand_follow_num+"人感兴趣");
		tv_focus.setText("已关注");
		tv_focus.setTextColor(Color.parseColor("#fb7222"));
		tv_focus.setBackgroundResource(R.drawable.select_btn_yes_xgc);
		brand.brand_is_follow = 1;
		ll_users.setVisibility(View.VISIBLE);
		// The new avatar goes to the front of both userList and the row. If five are already
		// shown, the last view is dropped so the row still holds at most five.
		userList.add(0,user.user_avatar_img);
		if(ll_user_list.getChildCount() == 5){
			ll_user_list.removeViewAt(4);//移除最后一个头像
		}
		//inflate my avatar
		CircleImageView myCiv = createAvatar(WaveApplication.getInstance().getUser_2().user_avatar_img);
		ll_user_list.addView(myCiv,0);
		is_follow = 0;
	}else{
		brand.brand_follow_num--;
		tv_interest_num.setText(brand.brand_follow_num+"人感兴趣");
		tv_focus.setText("+ 关注");
		tv_focus.setTextColor(Color.parseColor("#ffffff"));
		tv_focus.setBackgroundResource(R.drawable.select_btn_no_xgc);
		brand.brand_is_follow = 0;
		// An index below 5 means the avatar has a matching view at the same row index. For
		// example, with 7 avatars and this one at index 2, view 2 is removed, userList[5] is
		// appended, and then the entry is dropped, leaving 6.
		if(userList.indexOf(user.user_avatar_img) != -1&&userList.indexOf(user.user_avatar_img)<5){
			ll_user_list.removeViewAt(userList.indexOf(user.user_avatar_img));//remove avator
			if(userList.size() > 5){
				CircleImageView myCiv = createAvatar(userList.get(5));
				ll_user_list.addView(myCiv);//添加多出的头像
			}
			userList.remove(user.user_avatar_img);
		}
		if(ll_user_list.getChildCount() == 0){
			ll_users.setVisibility(View.GONE);
		}
		is_follow = 1;
	}
	};
	/**
	 * Builds a 40dp square avatar view with 8dp left and right margins, ready to add to
	 * ll_user_list.
	 */
	private CircleImageView createAvatar(String avatar_image){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(40), UIUtils.dip2px(40));
		params.setMargins(UIUtils.dip2px(8), 0, UIUtils.dip2px(8), 0);
		CircleImageView civ = (CircleImageView) View.inflate(mActivity, R.layout.view_circle_image, null);
		civ.setLayoutParams(params);
		civ.setImageUrl(avatar_image);
		return civ;
	}
}
