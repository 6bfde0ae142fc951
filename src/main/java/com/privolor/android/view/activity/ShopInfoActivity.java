/*
 * Shows one shop's page: a header with logo, name, follow button and up to five fan avatars, a
 * pageable goods list with sort tabs, and a bottom menu. Each fetch goes through getDataFromNet
 * with the current sort and page; its callback updates the shared shop object and the goods,
 * userList and tagList lists, then posts DATA_ codes to handler, which redraws the header and
 * refreshes the adapter. Following is kept in is_follow, which always holds the value the next tap
 * will send, so focusBrand must send it before focusUserAvatar flips it. The sort tabs exist
 * twice, once as a list header and once pinned above the list, and setUserItemStatus keeps both in
 * step.
 */
package com.privolor.android.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.CardAdapter;
import com.privolor.android.controller.listener.toChatOnclicklistener;
import com.privolor.android.controller.utils.CyptoUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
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

public class ShopInfoActivity extends BaseActivity {
	/**
	 * Feedback tag texts from the latest successful reply, offered as checkboxes when a tap is
	 * about to follow the shop.
	 */
	private ArrayList<String> tagList;
	/**
	 * Tags checked in the open feedback dialog; replaced by a new list each time the dialog is
	 * built.
	 */
	private ArrayList<String> tagTempList;
	private AlertDialog dialog;
	private AlertDialog feedback_dialog;
	private List<Card> goods;
	private Shop shop;
	private CircleImageView iv_logo;
	private TextView tv_shopname;
	private TextView tv_shop_comefrom;
	private TextView tv_goods_num;
	private TextView tv_focus_num;
	private TextView tv_focus;
	private LinearLayout ll_users;
	/**
	 * True until the first DATA_SHOP_INFO is handled; while true, a sort-0 reply also loads fan
	 * avatars and shop info.
	 */
	private boolean first = true;
	private LinearLayout ll_user_list;
	/**
	 * Fan avatar URLs in server order; the header shows at most the first five as views in
	 * ll_user_list, index for index.
	 */
	private List<String> userList;
	/**
	 * Value sent to the server on the next follow tap: 1 while not following, 0 while following,
	 * so it is always the inverse of shop.shop_is_follow.
	 */
	private int is_follow = 0;
	/**
	 * What codes posted to handler; the handler has cases for 1, 5 and 6.
	 */
	private final int DATA_USER_AVATAR = 1;
	private final int DATA_GOODS = 5;
	private final int DATA_SHOP_INFO=6;
	private final int DATA_FOCUS=7;
	private RefreshListView lv_listview;
	private LoadingView rl_loading;
	private CardAdapter adapter;
	/**
	 * Sort code sent to the server: 0, 1 and 3 from the first three tabs, 5 or 6 from the price
	 * tab.
	 */
	private int sort = 0;
	/**
	 * Page last requested; sort taps reset it to 1 and load-more raises it by one.
	 */
	private int page = 1;
	private LinearLayout ll_details_select;
	private TextView tv_main_comprehensive;
	private TextView tv_main_new_goods;
	private TextView tv_main_volume;
	private TextView tv_main_price;
	private TextView tv_comprehensive;
	private TextView tv_new_goods;
	private TextView tv_volume;
	private TextView tv_price;
	private View v1;
	private View v2;
	private View v3;
	private View v4;
	private View v1_main;
	private View v2_main;
	private View v3_main;
	private View v4_main;
	private final int PRICE_DOWN = 50;
	private final int PRICE_UP = 51;
	/**
	 * Toggles on every price tap: PRICE_DOWN means the next tap selects sort 5 and shows a down
	 * arrow, PRICE_UP the reverse with sort 6.
	 */
	private int price_status = PRICE_DOWN;
	private ImageButton iv_find;
	private ImageButton iv_share;
	private ImageView iv_more;
	private String from;
	private TextView tv_to_chat;
	/**
	 * Chat group from the reply's group_info; null when the reply has none or sends an array
	 * there.
	 */
	private Group group;

	/**
	 * Builds one 40dp square avatar with 8dp left and right margins, so each header avatar has the
	 * same size and spacing.
	 */
	private CircleImageView createAvatar(String avatar_image) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(40), UIUtils.dip2px(40));
		params.setMargins(UIUtils.dip2px(8), 0, UIUtils.dip2px(8), 0);
		CircleImageView civ = (CircleImageView) View.inflate(mActivity,
				R.layout.view_circle_image, null);
		civ.setLayoutParams(params);
		civ.setImageUrl(avatar_image);
		return civ;
	}

	/**
	 * Updates the header to the state is_follow asks for, then flips is_follow. Following puts the
	 * user's avatar first in userList and in the views, dropping the fifth view first so at most
	 * five show. Unfollowing removes the avatar only if it is among the first five views; if
	 * userList has more than five entries, the sixth moves in. Example: seven URLs with the user
	 * at index 2: view 2 is removed, userList.get(5) is appended to make five views again, and the
	 * list shrinks to six.
	 */
	private void focusUserAvatar() {
		if (is_follow == 1) {
			tv_focus.setText("已关注");
			tv_focus.setTextColor(Color.parseColor("#fb7222"));
			tv_focus.setBackgroundResource(R.drawable.select_btn_yes_xgc);
			shop.shop_is_follow = 1;
			shop.shop_follow_num++;
			tv_focus_num.setText(shop.shop_follow_num+"人感兴趣");
			ll_users.setVisibility(View.VISIBLE);
			userList.add(0, user.user_avatar_img);
			// Five is the view limit; removing index 4 makes room for the new first avatar.
			if (ll_user_list.getChildCount() == 5) {
				ll_user_list.removeViewAt(4);
			}
			CircleImageView myCiv = createAvatar(WaveApplication.getInstance().getUser_2().user_avatar_img);
			ll_user_list.addView(myCiv, 0);
			is_follow = 0;
		} else {
			tv_focus.setText("+ 关注");
			tv_focus.setTextColor(Color.parseColor("#ffffff"));
			tv_focus.setBackgroundResource(R.drawable.select_btn_no_xgc);
			shop.shop_is_follow = 0;
			shop.shop_follow_num--;
			tv_focus_num.setText(shop.shop_follow_num+"人感兴趣");
			// Views match userList by position only for the first five, so the list index is also
			// the view index.
			if (userList.indexOf(user.user_avatar_img) != -1&&userList.indexOf(user.user_avatar_img)<5) {
				ll_user_list.removeViewAt(userList.indexOf(user.user_avatar_img));
				if (userList.size() > 5) {
					CircleImageView myCiv = createAvatar(userList.get(5));
					ll_user_list.addView(myCiv);
				}
				// Removed after reading get(5), so the sixth entry is still at index 5 when it is
				// taken.
				userList.remove(user.user_avatar_img);
			}
			// Hides the fan row once the last avatar view is gone.
			if (ll_user_list.getChildCount() == 0) {
				ll_users.setVisibility(View.GONE);
			}
			is_follow = 1;
		}
	}
	/**
	 * Sends the current is_follow to the server. It must run before focusUserAvatar, which flips
	 * is_follow. The header is updated without waiting for this reply; a network failure shows a
	 * toast and flips the header back.
	 */
	protected void focusBrand() {
		// type_id 1 and obj_id name this shop to the follow endpoint; the reply is decoded with
		// CyptoUtils before its errorno is read.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams mParams = WaveApplication.getParams_2();
		mParams.setHeader("uniqid", user.uniqid);
		mParams.addBodyParameter("is_follow", String.valueOf(is_follow));
		mParams.addBodyParameter("type_id", "1");
		mParams.addBodyParameter("obj_id", shop.shop_id);
		httpUtils.send(HttpRequest.HttpMethod.POST, WaveApplication.getUri() + "follow?tn=json", mParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String decode = CyptoUtils.decode(response.result);
						int errorno = JsonUtils.getErrorno(decode);
						if (errorno==0) {
							handler.sendEmptyMessage(DATA_FOCUS);
						}
						
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						UIUtils.showToastSafe("网络异常");
						focusUserAvatar();
					}
				});
	
	}
	/**
	 * Applies network results to the views; created in a field initializer, so it handles messages
	 * on the thread that built the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DATA_USER_AVATAR:
				// Draws at most the first five avatars, e.g. eight URLs give five views, three
				// give three.
				if (userList.size() > 0) {
					ll_users.setVisibility(View.VISIBLE);
					tv_focus_num.setText(shop.shop_follow_num+"人感兴趣");
					int num;
					if (userList.size() > 5) {
						num = 5;
					} else {
						num = userList.size();
					}
					for (int i = 0; i < num; i++) {
						CircleImageView civ = createAvatar(userList.get(i));
						ll_user_list.addView(civ);
					}
				}
				break;
			case DATA_GOODS:
				rl_loading.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case DATA_SHOP_INFO:
				// The chat listener gets the group, which may be null, along with the shop's type
				// and id.
				tv_to_chat.setOnClickListener(new toChatOnclicklistener(mActivity, group, shop.type_id+"", shop.shop_id));
				// A missing group or a count of "0" shows plain "开聊" without an icon.
				if(group==null||"0".equals(group.group_chat_num)){
					tv_to_chat.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					tv_to_chat.setText("开聊");
				}else{
					// Counts are shortened to three characters: 2345 gives 2.345, cut to "2.3k";
					// 45678 gives 4.5678, cut to "4.5w"; 100000 and above fall to the last branch
					// and show "9.9w".
					float num = Float.parseFloat(group.group_chat_num);
					if(num>=1&&num<1000){
						tv_to_chat.setText(group.group_chat_num);
					}else if(num>=1000&&num<10000){
						String sub=String.valueOf(num/1000.0).substring(0, 3);
						tv_to_chat.setText(sub+"k");
					}else if(num>=10000&&num<100000){
						String sub=String.valueOf(num/10000.0).substring(0, 3);
						tv_to_chat.setText(sub+"w");
					}else if(num>=10000){
						tv_to_chat.setText("9.9w");
					}
				}
				// Runs after the text is set, so the chat button ends hidden whatever count was
				// shown.
				tv_to_chat.setVisibility(View.GONE);
				rl_loading.setVisibility(View.GONE);
				tv_goods_num.setText("共"+shop.shop_goods_num+"件商品");
				// Resets the follow button and is_follow from the server's follow flag, overriding
				// what initData set from the intent.
				if(shop.shop_is_follow==1){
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
				// Later replies then skip the fan list and this block.
				first = false;
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The shop arrives as a Serializable extra under "card" and is used as passed; type_id is
		// forced to 1 before any view reads it.
		shop = (Shop) intent.getSerializableExtra("card");
		from = intent.getStringExtra("from");
		shop.type_id = 1;
		// The layout must be set before initView looks up views, and initView must run before
		// initData writes to them.
		setContentView(R.layout.activity_shopinfo);
		initView();
		initData();
		initListener();
	}


	/**
	 * Creates the lists before the first request because its callback fills them, shows what the
	 * intent carried until the reply arrives, and starts loading page 1 with sort 0.
	 */
	private void initData() {
		goods = new ArrayList<Card>();
		userList = new ArrayList<String>();
		tagList = new ArrayList<String>();
		String shop_logo = shop.shop_logo;
		// Placeholder first, so an empty or null logo URL leaves the default image.
		iv_logo.setImageResource(R.drawable.img_shop_placeholder);
		if (!TextUtils.isEmpty(shop_logo)) {
			iv_logo.setImageUrl(shop_logo);
		}
		tv_shopname.setText(shop.shop_name);
		tv_shop_comefrom.setText(shop.channel_name);
		// A null count from the intent is shown as zero goods.
		if(shop.shop_goods_num!=null){
			tv_goods_num.setText("共"+shop.shop_goods_num+"件商品");
		}else{
			tv_goods_num.setText("共0件商品");
		}
		if(shop.shop_is_follow==1){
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
		getDataFromNet(sort, page);
		// The adapter holds the same goods list the callback appends to, so notifyDataSetChanged
		// is enough to show new items.
		adapter = new CardAdapter(mActivity, goods,"shop");
		lv_listview.setAdapter(adapter);
	}

	

	/**
	 * Requests one page of shop info and goods; sort and page are copies taken at call time, so
	 * later taps do not change an in-flight request.
	 */
	private void getDataFromNet(final int sort, final int page) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET,"shopinfo" , new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams mParams) {
				mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				mParams.addQueryStringParameter("shop_id", shop.shop_id);
				mParams.addQueryStringParameter("sort", String.valueOf(sort));
				mParams.addQueryStringParameter("page", String.valueOf(page));
				// from_page comes from the intent's "from" extra and may be null.
				mParams.addQueryStringParameter("from_page", from);
			}

			@Override
			public void onSuccess(String json) {
				int errorno = JsonUtils.getErrorno(json);
				// On success the shop fields are overwritten from the reply, so the header always
				// reflects the server, not the intent.
				if(errorno==0){
					JSONObject jsonObject = JSON.parseObject(json);
					shop.shop_id = jsonObject.getString("shop_id");
					shop.shop_name = jsonObject.getString("shop_name");
					shop.shop_logo = jsonObject.getString("shop_logo");
					shop.shop_name_first_word =  jsonObject.getString("shop_name_first_word");
					shop.shop_is_recommend = jsonObject.getString("shop_is_recommend");
					shop.shop_status = jsonObject.getString("shop_status");
					shop.shop_create_time = jsonObject.getString("shop_create_time");
					shop.shop_follow_num = jsonObject.getInteger("shop_follow_num");
					shop.shop_is_follow = jsonObject.getInteger("shop_is_follow");
					shop.shop_goods_num = jsonObject.getString("goods_num");
					shop.is_show_hot = jsonObject.getInteger("is_show_hot");
					shop.channel_name = jsonObject.getString("channel_name");
					shop.shop_new_goods_num = jsonObject.getString("shop_new_goods_num");
					
					Object object = jsonObject.get("group_info");
					if(object!=null){
						String group_json = object.toString();
						// An array in group_info, such as an empty one, is treated as no group;
						// only an object is parsed.
						if(group_json.startsWith("[")){
							group=null;
						}else{
							group = JsonUtils.parseGroup(group_json);
						}
					}else{
						group=null;
					}
					// Fans and shop info are read only on the first load and only with sort 0.
					if (sort == 0&&first) {
						JSONArray shop_fans_list = jsonObject
								.getJSONArray("shop_fans_list");
						// Arrays whose text starts with "[[" hold a nested array and are skipped,
						// as are null ones.
						if(shop_fans_list!=null&&!shop_fans_list.toString().startsWith("[[")){
							for (Object obj : shop_fans_list) {
								String user_avatar = obj.toString();
								userList.add(user_avatar);
							}
							if(userList.size()!=0){
								handler.sendEmptyMessage(DATA_USER_AVATAR);
							}
						}
						handler.sendEmptyMessage(DATA_SHOP_INFO);
					}
					JSONArray shop_goods = jsonObject.getJSONArray("shop_goods");
					if(shop_goods!=null&&!shop_goods.toString().startsWith("[[")){
						// Each item becomes a Goods with type_id 3 and is appended, so pages
						// accumulate until a sort tap clears goods.
						for (Object obj : shop_goods) {
							String goods_json = obj.toString();
							Goods good = JSON.parseObject(goods_json, Goods.class);
							good.type_id=3;
							goods.add(good);
						}
					}
					// Posted even when no goods came, so the loading view is hidden either way.
					handler.sendEmptyMessage(DATA_GOODS);
					JSONArray tagJsonArray = jsonObject.getJSONArray("feedback_tag");
					// tagList is refilled from every successful reply, including later pages.
					tagList.clear();
					for (Object tagObj : tagJsonArray) {
						tagList.add(tagObj.toString());
					}
					lv_listview.completeRefresh();
				}else{
					// A server-side error hides loading and shows the server's own message; page
					// is not rolled back here.
					rl_loading.setVisibility(View.GONE);
					lv_listview.completeRefresh();
					UIUtils.showToastSafe(JsonUtils.getShowMsg(json));
				}
			}

			@Override
			public void onFailure(HttpException exc, String msg) {
				UIUtils.showToastSafe("网络异常");
				// Rolls the field back only for load-more pages, so the next load-more asks for
				// the same page again: page 3 failing leaves page at 2, and the next scroll
				// requests 3.
				if (page > 1) {
					ShopInfoActivity.this.page--;
				}
				lv_listview.completeRefresh();
				rl_loading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Binds two copies of the sort tabs: the tv_main_ set and v1_main to v4_main sit in the
	 * activity layout and start hidden, the others sit in a list header.
	 */
	private void initView() {
		iv_find = (ImageButton) findViewById(R.id.iv_find);
		iv_share = (ImageButton) findViewById(R.id.iv_share);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		ll_details_select = (LinearLayout) findViewById(R.id.ll_details_select);
		ll_details_select.setVisibility(View.GONE);
		tv_main_comprehensive = (TextView) findViewById(R.id.tv_comprehensive);
		tv_main_new_goods = (TextView) findViewById(R.id.tv_new_goods);
		tv_main_volume = (TextView) findViewById(R.id.tv_volume);
		tv_main_price = (TextView) findViewById(R.id.tv_price);
		v1_main = findViewById(R.id.v1);
		v2_main = findViewById(R.id.v2);
		v3_main = findViewById(R.id.v3);
		v4_main = findViewById(R.id.v4);
		tv_to_chat = (TextView) findViewById(R.id.tv_to_chat);
		lv_listview = (RefreshListView) findViewById(R.id.lv_listview);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		// Loading stays visible until a reply or failure hides it.
		rl_loading.setVisibility(View.VISIBLE);

		View shop_head = View.inflate(mActivity, R.layout.shop_head, null);
		iv_logo = (CircleImageView) shop_head.findViewById(R.id.iv_logo);
		tv_shopname = (TextView) shop_head.findViewById(R.id.tv_shopname);
		tv_goods_num = (TextView) shop_head.findViewById(R.id.tv_goods_num);
		tv_shop_comefrom = (TextView) shop_head
				.findViewById(R.id.tv_shop_comefrom);
		tv_focus = (TextView) shop_head.findViewById(R.id.tv_focus);
		ll_users = (LinearLayout) shop_head.findViewById(R.id.ll_users);
		ll_user_list = (LinearLayout) shop_head
				.findViewById(R.id.ll_user_list);
		tv_focus_num = (TextView) shop_head.findViewById(R.id.tv_focus_num);

		View shop_header2 = View.inflate(mActivity,
				R.layout.item_details_select_header, null);
		tv_comprehensive = (TextView) shop_header2
				.findViewById(R.id.tv_comprehensive);
		tv_new_goods = (TextView) shop_header2.findViewById(R.id.tv_new_goods);
		tv_volume = (TextView) shop_header2.findViewById(R.id.tv_volume);
		tv_price = (TextView) shop_header2.findViewById(R.id.tv_price);
		v1 = shop_header2.findViewById(R.id.v1);
		v2 = shop_header2.findViewById(R.id.v2);
		v3 = shop_header2.findViewById(R.id.v3);
		v4 = shop_header2.findViewById(R.id.v4);

		// Order matters: shop_head is added first, then the sort tabs, which the scroll check
		// below relies on.
		lv_listview.addHeaderView(shop_head);
		lv_listview.addHeaderView(shop_header2);
	}

	/**
	 * Ignores the View it is given and closes the activity.
	 */
	public void finish(View view){
		this.finish();
	}
	@Override
	protected boolean Condition() {
		return true;
	}
	

	private void initListener() {
		lv_listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			// Pull-to-refresh only ends the animation; no data is fetched.
			public void onPullRefresh() {
				lv_listview.completeRefresh();
			}

			public void onLoadingMore() {
				page = page + 1;
				getDataFromNet(sort, page);
			}
		});
		lv_listview.setFuncationStuff(new RefreshListView.FuncationStuff() {
			@Override
			public void setOnScrollFuncation(int firstVisibleItem) {
				// The pinned sort bar appears once the list scrolls past the first two positions
				// and hides again near the top.
				if (firstVisibleItem == 1 || firstVisibleItem == 0) {
					ll_details_select.setVisibility(View.GONE);
				} else {
					ll_details_select.setVisibility(View.VISIBLE);
				}
			}
		});
		tv_focus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// The feedback dialog opens only when the tap will follow and the last reply carried
			// tags; the follow request below runs either way, without waiting for the dialog.
			if (shop.shop_is_follow==0&&tagList.size() != 0) {
				tagTempList = new ArrayList<String>();
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				View view = View.inflate(mActivity, R.layout.feedback_pop_window2, null);
				TextView tv_commit = (TextView) view.findViewById(R.id.tv_commit);
				TagListView tlv_tag = (TagListView) view.findViewById(R.id.tlv_tag);
				for(int i=0;i<tagList.size();i++){
					CheckBox cb = (CheckBox) View.inflate(mActivity, R.layout.view_checkbox, null);
					cb.setText(tagList.get(i));
					tlv_tag.addView(cb);
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								// Text is trimmed on add and remove, so unchecking removes the
								// same string that checking added.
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
						// Checked tags are joined with a space after each, e.g. "A" and "B" give
						// "A B ".
						StringBuffer fb_tag_str = new StringBuffer();
						for(String str:tagTempList){
							fb_tag_str.append(str+" ");
						}
						JsonUtils.commitFeedback(1,fb_tag_str.toString(), 1, shop.shop_id);
						feedback_dialog.dismiss();
					}
				});
				builder.setView(view);
				feedback_dialog = builder.create();
				feedback_dialog.show();
			}
				// focusBrand must come first: it sends the current is_follow, which
				// focusUserAvatar then flips.
				focusBrand();
				focusUserAvatar();
			}
		});
		tv_comprehensive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each sort tab acts only when its sort is not already chosen; it resets page,
				// empties goods and lets setUserItemStatus refetch and highlight.
				if (sort != 0) {
					sort = 0;
					page = 1;
					goods.clear();
					setUserItemStatus(sort);
				}
			}
		});
		tv_new_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sort != 1) {
					sort = 1;
					page = 1;
					goods.clear();
					setUserItemStatus(sort);
				}
			}
		});
		tv_volume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sort != 3) {
					sort = 3;
					page = 1;
					goods.clear();
					setUserItemStatus(sort);
				}
			}
		});
		tv_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The price tab acts on every tap, alternating between sort 5 and 6 and updating
				// the labels in both bars.
				page = 1;
				goods.clear();
				if (price_status == PRICE_DOWN) {
					sort = 5;
					price_status = PRICE_UP;
					tv_price.setText("价格↓");
					tv_main_price.setText("价格↓");
				} else {
					sort = 6;
					price_status = PRICE_DOWN;
					tv_price.setText("价格↑");
					tv_main_price.setText("价格↑");
				}
				setUserItemStatus(sort);
			}
		});
		// The pinned tabs do the same as the header tabs, but also set the adapter again, which
		// ListView uses to reset the list to its top.
		tv_main_comprehensive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sort != 0) {
					sort = 0;
					page = 1;
					lv_listview.setAdapter(adapter);
					goods.clear();
					setUserItemStatus(sort);
				}
			}
		});
		tv_main_new_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sort != 1) {
					sort = 1;
					page = 1;
					lv_listview.setAdapter(adapter);
					goods.clear();
					setUserItemStatus(sort);
				}
			}
		});
		tv_main_volume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sort != 3) {
					sort = 3;
					page = 1;
					lv_listview.setAdapter(adapter);
					goods.clear();
					setUserItemStatus(sort);
				}
			}
		});
		tv_main_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
				lv_listview.setAdapter(adapter);
				goods.clear();
				if (price_status == PRICE_DOWN) {
					sort = 5;
					price_status = PRICE_UP;
					tv_price.setText("价格↓");
					tv_main_price.setText("价格↓");
				} else {
					sort = 6;
					price_status = PRICE_DOWN;
					tv_price.setText("价格↑");
					tv_main_price.setText("价格↑");
				}
				setUserItemStatus(sort);
			}
		});
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the shop as a chat message of extension type 7; shop.msg_type is set on
				// the shared shop object before it is attached.
				Intent intent = new Intent(mActivity,AllGroupsActivity.class);
				Chat chat = new Chat();
				shop.msg_type=1;
				chat.chat_exts=shop;
				chat.chat_ext_type=7;
				chat.chat_content="分享了一个店铺";
				intent.putExtra("send_chat", chat);
				startActivity(intent);
			}
		});
		iv_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,SearchActivity.class);
				intent.putExtra("shop_id", shop.shop_id);
				startActivity(intent);
			}
		});
		iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a bottom menu whose buttons dismiss through the dialog field, which is
				// assigned below before any button can be tapped.
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				View view = View.inflate(mActivity, R.layout.dialog_shop_brand_more, null);
				TextView tv_back_home = (TextView) view.findViewById(R.id.tv_back_home);
				TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
				TextView tv_like = (TextView) view.findViewById(R.id.tv_like);
				tv_like.setText("相似店铺");
				tv_like.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(mActivity,SimilarActivity.class);
						intent.putExtra("type_id", "1");
						intent.putExtra("obj_id", shop.shop_id);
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
				// The dialog is shown first, then its window width is set to the display width
				// from the deprecated getWidth.
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				WindowManager wManager = mActivity.getWindowManager(); 
				@SuppressWarnings("deprecation")
				Display display = wManager.getDefaultDisplay();
				WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes(); 
				attributes.width = display.getWidth(); 
				dialog.getWindow().setAttributes(attributes); 
			}
		});
		ll_users.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, FocusUserListActivity.class);
				// Opens the full follower list for this shop: list type "2", type "1" and the shop
				// id.
				intent.putExtra("list_type", "2");
				intent.putExtra("type_id", "1");
				intent.putExtra("obj_id", shop.shop_id);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows loading and starts a fetch of the current page before restyling; both bars get the
	 * same selection, with #fb7222 for the chosen tab and its underline visible, #666666 and
	 * hidden underlines for the rest.
	 */
	private void setUserItemStatus(int sort) {
		rl_loading.setVisibility(View.VISIBLE);
		getDataFromNet(sort, page);
		switch (sort) {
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
		// Sort 7 changes no styling.
		case 7:

			break;
		// Sort 5 also lands here through default, so both price orders highlight the price tab.
		case 6:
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
