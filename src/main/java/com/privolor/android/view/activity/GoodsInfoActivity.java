/*
 * Shows one product's detail screen. onCreate takes the Goods from the intent, binds the layout,
 * and attaches a separately inflated body to the ScrollView. It then sends two requests. The
 * goods-info reply refreshes the shared goods object and fills goodsImages, userList, chatList and
 * tagList, then posts FILL_VIEWPAGER and FILL_DATA to the handler, which draws the image pager,
 * shop row and avatar strip. The description reply posts FILL_IMAGE with HTML for the WebView.
 * Click listeners then change goods, userList and the avatar strip together when favouriting, and
 * open the buying, sharing, shop, similar-goods and video-recording screens; a recorded video is
 * passed on to the shine-creation screen.
 */
package com.privolor.android.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.Page;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;
import com.umeng.analytics.MobclickAgent;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.Shop;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RoundImageView;
import com.privolor.android.model.view.tag.TagListView;
import com.privolor.android.view.qupai.RecordResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class GoodsInfoActivity extends BaseActivity {

	private ImageView iv_back, iv_share,iv_add_orders,
			iv_more;
	private RoundImageView iv_shop_logo;
	private TextView tv_goods_comefrom,tv_goods_name,
			tv_collect, tv_have_buy, tv_goods_sale, tv_buy,
			tv_focus_num, tv_shopname, tv_similar_num,
			tv_shop_logo, tv_chat_title, tv_pic_title, tv_enter_shop,
			tv_shine_des, tv_to_chat;
	TextView tv_commend_reson;
	private LoadingView rl_loading;
	private FrameLayout fl_shine_rule;
	private LinearLayout ll_tabdetail_points, ll_buy, ll_users, ll_user_list,
			ll_chat_content;
	private ViewPager vp_goods_images;
	/**
	 * The Goods received under "card". The goods-info reply and the favourite toggle change this
	 * object in place, and the same instance goes to the orders, share, buyer-list and video
	 * screens.
	 */
	private Goods goods;
	private ScrollView sv;
	private View v_shop_line;
	private WebView wv_more_pic;
	/**
	 * Image URLs for the pager. It is filled once from goods_imgs, or with the single goods_image
	 * when that array is empty, and the same list is also stored in goods.goods_imgs.
	 */
	private List<String> goodsImages;
	private List<Chat> chatList;
	private String from;
	// 当前图片轮播的页数
	private int currentImagePager;
	private BitmapUtils bitmapUtils;
	/**
	 * Feedback tag labels from the feedback_tag array. The favourite click opens the tag dialog
	 * only when this list is not empty.
	 */
	private ArrayList<String> tagList;
	/**
	 * Users whose avatars make up ll_user_list, kept in the same order as the strip. The favourite
	 * toggle and FILL_ISBUY insert into or remove from the list and the strip at the same index.
	 */
	private List<User> userList;
	/**
	 * Shared by the feedback dialog and the more dialog. Each new dialog replaces this reference,
	 * so dismiss() acts on the dialog created last.
	 */
	private AlertDialog dialog;
	/**
	 * Labels checked in the feedback dialog. A new empty list is made each time the dialog opens.
	 */
	private ArrayList<String> tagTempList;
	RelativeLayout rl_commend_reson;
	private RelativeLayout rl_shop,rl_similar,rl_goto_shine;
	/**
	 * Message codes for handler. The network callbacks post these so that view changes happen in
	 * handleMessage.
	 */
	private final int FILL_VIEWPAGER = 1;
	private final int FILL_DATA = 2;
	private final int FILL_IMAGE = 3;
	private final int FILL_ISBUY = 4;
	/**
	 * Entry for the current user in the avatar strip. Only the avatar URL is copied from user, and
	 * the code finds the current user in userList by comparing avatar URLs.
	 */
	private User myUser;
	private String shine_first_money_string;
	/**
	 * Taken from shine_first_money_url in the goods-info reply and opened by StarPlanActivity when
	 * the shine rule frame is tapped.
	 */
	private String no_buy_url;
	/**
	 * Built in fillData from the goods fields and passed to ShopInfoActivity when the shop row is
	 * tapped.
	 */
	private Shop shop;
	private Group group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取传过来的goods对象
		Intent intent = getIntent();
		// A Goods extra under "card" is required, because its type_id is written on the next
		// statements.
		goods = (Goods) intent.getSerializableExtra("card");
		// Sent unchanged as the from_page query parameter of the goods-info request.
		from = intent.getStringExtra("from");
		// The favourite and similar-goods requests also send the literal "3" as type_id.
		goods.type_id=3;
		setContentView(R.layout.activity_goodsinfo);
		// Order matters: initView finds the views, initData writes into them and starts the
		// requests, and initListener attaches listeners to the same views.
		initView();
		initData();
		initListener();
	}

	@SuppressWarnings("deprecation")
	protected void fillData() {
		tv_goods_name.setText(goods.goods_name);
		// The similar-goods row appears only when similar_num is nonzero, and it shows that count.
		if(goods.similar_num != 0){
			rl_similar.setVisibility(View.VISIBLE);
			tv_similar_num.setText("共"+goods.similar_num+"件商品");
		}
		// Any shop_id other than the string "0", null included, makes the shop row and its divider
		// visible.
		if(!"0".equals(goods.shop_id)){
			rl_shop.setVisibility(View.VISIBLE);
			v_shop_line.setVisibility(View.VISIBLE);
			tv_enter_shop.setText("共"+goods.shop_goods_num+"件商品");
			String shop_logo = goods.shop_logo;
			// An empty logo URL, or a logo load that fails, hides the image and shows
			// shop_name_first_word in the text view in its place.
			if (TextUtils.isEmpty(shop_logo)) {
				iv_shop_logo.setVisibility(View.INVISIBLE);
				tv_shop_logo.setText(goods.shop_name_first_word);
			} else {
				bitmapUtils.display(iv_shop_logo, shop_logo,
						new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View arg0, String arg1,
							Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						iv_shop_logo.setImageBitmap(arg2);
					}

					@Override
					public void onLoadFailed(View arg0, String arg1,
							Drawable arg2) {
						iv_shop_logo.setVisibility(View.INVISIBLE);
						tv_shop_logo.setText(goods.shop_name_first_word);

					}
				});
			}
			tv_shopname.setText(goods.shop_name);
		}
		tv_goods_sale.setText(goods.goods_sale_price);
		// goods_status is parsed as an int. Zero or below marks the item off-shelf and changes the
		// buy button's background; text that is not a number makes parseInt throw.
		if (Integer.parseInt(goods.goods_status) <= 0) {
			tv_buy.setText("已下架");
			ll_buy.setBackgroundResource(R.drawable.shap_btn_buy_xgc);
		}
		tv_goods_comefrom.setText(goods.channel_name);
		if (goods.goods_is_fav == 1) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_collection);
			setBtnColor(drawable, tv_collect);
		}

		if (goods.goods_is_buy == 1) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_bought);
			setBtnColor(drawable, tv_have_buy);
		}
		//给商家加数据
		shop=new Shop();
		shop.shop_id=goods.shop_id;
		shop.shop_name=goods.shop_name;
		shop.shop_logo=goods.shop_logo;
		shop.channel_name=goods.channel_name;
		shop.shop_new_goods_num=goods.shop_new_goods_num;
		shop.shop_name_first_word=goods.shop_name_first_word;
		
		
		// At most four user avatars are shown, then one trailing "more" avatar. With six users the
		// strip gets 4 avatars plus "more", which is 5 children; the click handlers rely on that
		// count of five.
		if (userList != null && userList.size() > 0) {
			ll_users.setVisibility(View.VISIBLE);
			tv_focus_num.setText(goods.goods_interested_num + "人感兴趣");
			int num;
			if (userList.size() > 4) {
				num = 4;
			} else {
				num = userList.size();
			}
			for (int i = 0; i < num; i++) {
				// When an entry's avatar URL matches the current user's, its user_is_buy value is
				// copied into myUser.
				if(userList.get(i).user_avatar_img.equals(myUser.user_avatar_img)){
					myUser.user_is_buy=userList.get(i).user_is_buy;
				}
				RelativeLayout civ = createAvatar(userList.get(i).user_avatar_img,userList.get(i).shine_status);
				ll_user_list.addView(civ);
			}
			// An empty URL makes createAvatar show the more icon, and shine status "0" adds no
			// badge.
			ll_user_list.addView(createAvatar("","0"));
		}

		tv_shine_des.setText(goods.shine_first_money_string);
		fl_shine_rule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mActivity, StarPlanActivity.class);
				intent.putExtra("url", no_buy_url);
				mActivity.startActivity(intent);
			}
		});
		tv_to_chat.setVisibility(View.GONE);
	}

	/**
	 * Marks a toggle button as active. setCompoundDrawables needs explicit bounds, so the drawable
	 * is sized to its minimum width and height before it is placed on the left; then the orange
	 * text colour and selected background are applied.
	 */
	private void setBtnColor(Drawable drawable, TextView v) {
		// 四个参数的分别是左上右下
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		v.setCompoundDrawables(drawable, null, null, null);
		v.setTextColor(Color.parseColor("#fb7222"));
		v.setBackgroundResource(R.drawable.select_btn_yes_xgc);
	}

	

	/**
	 * Adds one view per chat to ll_chat_content, choosing the layout by index parity. Indexes 0,
	 * 2, 4 use the receive layout with chat_bubble, and 1, 3 use the send layout. Names are
	 * hidden, and the avatar comes from chat.user_info.
	 */
	private void infateChatView(List<Chat> chatList) {
		for (int i = 0; i < chatList.size(); i++) {
			Chat chat = chatList.get(i);
			View view;
			TextView tv_content;
			if (i % 2 == 0) {
				view = View.inflate(mActivity, R.layout.item_chat_receive_txt,
						null);
				tv_content = (TextView) view.findViewById(R.id.tv_content);
				tv_content.setBackgroundResource(R.drawable.chat_bubble);
			} else {
				view = View.inflate(mActivity, R.layout.item_chat_send_txt,
						null);
				tv_content = (TextView) view.findViewById(R.id.tv_content);
				tv_content.setBackgroundResource(R.drawable.chat_goods_send);
			}
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setVisibility(View.GONE);
			tv_content.setText(chat.chat_content);
			CircleImageView civ_avatar = (CircleImageView) view
					.findViewById(R.id.civ_avatar);
			civ_avatar.setImageUrl(chat.user_info.user_avatar_img);
			ll_chat_content.addView(view);
		}
	}

	/**
	 * The default Handler constructor binds to the looper of the thread that creates the activity,
	 * so results posted from the network callbacks are applied here.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILL_DATA:
				rl_loading.setVisibility(View.GONE);
				fillData();
				break;
			case FILL_VIEWPAGER:
				rl_loading.setVisibility(View.GONE);
				fillViewPage();
				break;
			// msg.obj carries the html_content string. The title is shown and the HTML is loaded
			// into the WebView as UTF-8 text/html.
			case FILL_IMAGE:
				String html = (String) msg.obj;
				tv_pic_title.setVisibility(View.VISIBLE);
				wv_more_pic.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				break;
			// Puts the current user at the front of the strip as a buyer. The count goes up only
			// when not favourited, because favouriting has already counted them. Any existing
			// avatar of theirs in the first five is removed, then myUser is inserted at index 0
			// with user_is_buy set to 1.
			case FILL_ISBUY:
				if(goods.goods_is_fav == 0){
					goods.goods_interested_num++;
					tv_focus_num.setText(goods.goods_interested_num+"人感兴趣");
				}
				int num;
				int temp_num = -1;
				if(userList.size() > 5){
					num =5;
				}else{
					num = userList.size();
				}
				for (int i = 0; i < num; i++) {
					if(userList.get(i).user_avatar_img.equals(myUser.user_avatar_img)){
						ll_user_list.removeViewAt(i);
						temp_num=i;
					}
				}
				if(temp_num!= -1)userList.remove(temp_num);
				if(ll_user_list.getChildCount()==0){
					ll_users.setVisibility(View.VISIBLE);
				}
				myUser.user_is_buy=1;
				userList.add(0, myUser);
				RelativeLayout myImage= createAvatar(myUser.user_avatar_img,"0");
				// Keeps the strip at five children at most. With 5 children, index 4 is removed
				// and the new avatar is added at 0, leaving 5.
				if(ll_user_list.getChildCount()==5)ll_user_list.removeViewAt(4);
				ll_user_list.addView(myImage,0);
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Attaches every click, page and touch listener. They read goods, userList and myUser, which
	 * initData and the network callbacks set.
	 */
	private void initListener() {

		iv_add_orders.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity, AddOrdersActivity.class);
				intent.putExtra("card", goods);
				startActivity(intent);
			}
		});

		// Moves the enabled dot from currentImagePager to the selected page. fillViewPage creates
		// dots only when there are two or more images.
		vp_goods_images
		.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				ll_tabdetail_points.getChildAt(currentImagePager)
				.setEnabled(false);
				ll_tabdetail_points.getChildAt(position)
				.setEnabled(true);
				currentImagePager = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1,
					int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Opens ShopInfoActivity with the shop built in fillData and "from" set to "goods".
		rl_shop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity, ShopInfoActivity.class);
				intent.putExtra("card", shop);
				intent.putExtra("from", "goods");
				startActivity(intent);
			}
		});
		// Opens SimilarActivity with type_id "3" and this item's goods_id as obj_id.
		rl_similar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SimilarActivity.class);
				intent.putExtra("type_id", "3");
				intent.putExtra("obj_id", goods.goods_id);
				startActivity(intent);
			}
		});
		// Toggles the favourite. The first time with tags available it also opens the feedback
		// dialog. It then sends the fav request without waiting for a reply and updates the count,
		// the button look and the avatar strip on the spot.
		tv_collect.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				//弹窗
				if(goods.goods_is_fav == 0 && tagList.size() != 0){
					// Each checkbox adds its trimmed label to tagTempList when checked and removes
					// it when unchecked; remove deletes the first equal string.
					tagTempList= new ArrayList<>();
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					View view=View.inflate(mActivity,R.layout.feedback_pop_window2, null);
					TextView tv_commit = (TextView) view.findViewById(R.id.tv_commit);
					TagListView tlv_tag = (TagListView) view.findViewById(R.id.tlv_tag);
					for (int i = 0; i < tagList.size(); i++) {
						CheckBox cb = (CheckBox) View.inflate(mActivity, R.layout.view_checkbox, null);
						cb.setText(tagList.get(i));
						tlv_tag.addView(cb);
						cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if(isChecked){
									tagTempList.add(buttonView.getText().toString().trim());
								}else {
									tagTempList.remove(buttonView.getText().toString().trim());
								}

							}
						});
					}
					//提交
					tv_commit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// Joins the checked labels with a trailing space each, so "A" and "B"
							// become "A B ", and submits them with the goods id before closing the
							// dialog.
							StringBuffer fb_tag_str = new StringBuffer();
							for (String str : tagTempList) {
								fb_tag_str.append(str+" ");
							}
							JsonUtils.commitFeedback(1, fb_tag_str.toString(), 3, goods.goods_id);
							dialog.dismiss();
						}
					});
					builder.setView(view);
					dialog = builder.create();
					dialog.show();
				}
				// Runs whether or not the dialog opened, so the favourite takes effect while the
				// dialog is still showing.
				if(goods.goods_is_fav == 0){
					goods.goods_is_fav = 1;
					favGoods(goods.goods_is_fav);
					// The interested count changes only for users who have not bought, the same
					// rule the unfavourite branch applies when it decrements.
					if (goods.goods_is_buy == 0) {
						goods.goods_interested_num++;
						tv_focus_num.setText(goods.goods_interested_num+"人感兴趣");
					
					}
					Drawable drawable = getResources().getDrawable(
							R.drawable.icon_collection);
					setBtnColor(drawable, tv_collect);
					int num;
					if(userList.size() > 4){
						num =4;
					}else{
						num = userList.size();
					}

					// When the current user is already among the first four as a buyer, their
					// avatar is pulsed and the method returns, so no second avatar or list entry
					// is added.
					for (int i = 0; i < num; i++) {
						if(userList.get(i).user_avatar_img.equals(myUser.user_avatar_img)&&userList.get(i).user_is_buy==1){
							
							Animation sa = AnimationUtils.loadAnimation(mActivity, R.anim.goods_avatar_scale);  
							ll_user_list.getChildAt(i).startAnimation(sa);
							
							return;
						
						}
					}
					// An empty strip makes the users section visible. A full strip of 5 (four
					// avatars plus "more") loses index 3, so [a,b,c,d,more] becomes
					// [me,a,b,c,more] after the insert at 0.
					if(ll_user_list.getChildCount()==0){
						ll_users.setVisibility(View.VISIBLE);					
					}else if(ll_user_list.getChildCount()==5){
						ll_user_list.removeViewAt(3);
					}
					RelativeLayout rl;
					rl=createAvatar(myUser.user_avatar_img,"0");
					ll_user_list.addView(rl,0);
					// Added at index 0 to match the avatar just inserted at the front of the
					// strip.
					userList.add(0, myUser);

				}else if(goods.goods_is_fav == 1){
					// 如果取消喜欢了自己的头像消失
					goods.goods_is_fav = 0;
					favGoods(goods.goods_is_fav);
					if (goods.goods_is_buy == 0) {
						goods.goods_interested_num--;
						tv_focus_num.setText(goods.goods_interested_num+"人感兴趣");
					}
					// Restores the unselected look inline, in the same way as setBtnColor but with
					// grey text and the unselected background.
					Drawable drawable = getResources().getDrawable(
							R.drawable.icon_uncollection);
					// 四个参数的分别是左上右下
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_collect.setCompoundDrawables(drawable, null, null, null);
					tv_collect.setTextColor(Color.parseColor("#666666"));
					tv_collect.setBackgroundResource(R.drawable.select_btn_goodsinfo_xgc);
					int num;
					if(userList.size() > 4){
						num =4;
					}else{
						num = userList.size();
					}
					int temp=-1;
					// Only a non-buyer entry of the current user is removed, so a buyer keeps the
					// avatar after unfavouriting. The view and the list entry are both removed at
					// the matched index.
					for (int i = 0; i < num; i++) {
						if(userList.get(i).user_avatar_img.equals(myUser.user_avatar_img)&&userList.get(i).user_is_buy==0){
							ll_user_list.removeViewAt(i);
							temp=i;
							
						}
					}
					if(temp!=-1)userList.remove(temp);
					// With no avatars left, the whole users section is hidden.
					if(ll_user_list.getChildCount()==0){
						ll_users.setVisibility(View.GONE);					
					}
				}
			}
		});
		// Wraps goods in a Chat with the extension type, message type and text set as shown, and
		// hands it to AllGroupsActivity, which receives it as send_chat.
		iv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mActivity, AllGroupsActivity.class);
				Chat chat = new Chat();
				goods.msg_type=3;
				chat.chat_exts = goods;
				chat.chat_ext_type=6;
				chat.chat_content="分享了一个商品";
				intent.putExtra("send_chat", chat);
				startActivity(intent);
			}
		});
		tv_have_buy.setOnClickListener(new View.OnClickListener() {



			@Override
			public void onClick(View arg0) {
				// Only users who have not bought are sent to ShoppingAccountActivity; after
				// buying, a tap does nothing.
				if (goods.goods_is_buy == 0) {
					startActivity(new Intent(mActivity, ShoppingAccountActivity.class));
				}
			}
		});

		ll_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("goods_status");
				// Acts only on available items. Channels other than the two named ones open
				// BuyGoodsActivity, with goods_id passed under "url"; those two channels open a
				// page through the SDK's TradeService.
				if (Integer.parseInt(goods.goods_status) > 0) {
					if(!goods.channel_name.equals("天猫") && !goods.channel_name.equals("淘宝")){
						Intent intent = new Intent(mActivity,
								BuyGoodsActivity.class);
						intent.putExtra("goods_name", goods.goods_name);
						intent.putExtra("url", goods.goods_id);
						startActivity(intent);
					}else{
						TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();

						TradeService itemService = AlibabaSDK
								.getService(TradeService.class);
						// hybrid方式打开url
						
						String url=WaveApplication.local("http://api.goods-portal.example/4_0_0/goodsjump?goods_id=")
								+goods.goods_id;
						// The page URL is the jump endpoint with this item's goods_id appended as
						// a query parameter.
						Page page = new Page(url);
						itemService.show(page, null, mActivity,
								taeWebViewUiSettings, new TradeProcessCallback() {

							@Override
							public void onPaySuccess(TradeResult tradeResult) {
								// The analytics event name is the outcome prefix plus the current
								// year and month in yyyy_MM form, so each month gets a separate
								// event name, each counted with value 1.
								SimpleDateFormat formatter   = new SimpleDateFormat  ("yyyy_MM");     
								String time = formatter.format(new Date(System.currentTimeMillis()));
								MobclickAgent.onEventValue(mActivity, "taobao_trade_ok_"+time, null, 1);
							}

							@Override
							public void onFailure(int code, String msg) {
								SimpleDateFormat formatter   = new SimpleDateFormat  ("yyyy_MM");     
								String time = formatter.format(new Date(System.currentTimeMillis()));
								MobclickAgent.onEventValue(mActivity, "taobao_trade_fail_"+time, null, 1);
							}
						});
					}
				}
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mActivity.finish();
			}
		});
		// Builds a dialog at the bottom of the screen offering home or cancel. After show(), its
		// window width is set to the display width so it spans the screen.
		iv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				View view = View.inflate(mActivity,
						R.layout.dialog_shop_brand_more, null);
				TextView tv_back_home = (TextView) view
						.findViewById(R.id.tv_back_home);
				TextView tv_cancel = (TextView) view
						.findViewById(R.id.tv_cancel);
				TextView tv_like = (TextView) view.findViewById(R.id.tv_like);
				tv_like.setVisibility(View.GONE);

				tv_back_home.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The dialog is dismissed before HomeActivity is started.
						dialog.dismiss();
						startActivity(new Intent(mActivity, HomeActivity.class));
					}
				});

				tv_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

				builder.setView(view);
				dialog = builder.create();
				dialog.getWindow().setGravity(Gravity.BOTTOM);

				dialog.show();
				WindowManager wManager = mActivity.getWindowManager();
				Display display = wManager.getDefaultDisplay(); // 为获取屏幕宽、高
				android.view.WindowManager.LayoutParams attributes = dialog
						.getWindow().getAttributes(); // 获取对话框当前的参数值
				attributes.width = display.getWidth();
				dialog.getWindow().setAttributes(attributes);
			}
		});
		// Opens BuyedUserListActivity with the whole goods object under "good".
		ll_users.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, BuyedUserListActivity.class);
				intent.putExtra("good", goods);
				startActivity(intent);
			}
		});
		
		// Returns false for every event, so the ScrollView still handles all touches itself.
		sv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_DOWN:
					break;
				}
				return false;
			}
		});
		rl_goto_shine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toCreateVideo();
			}
		});
	}

	/**
	 * Opens the recording page through QupaiService; the recorded video comes back in
	 * onActivityResult. When the service is null, meaning the plugin is not initialised, only a
	 * toast is shown.
	 */
	private void toCreateVideo() {
		QupaiService qupaiService= AlibabaSDK.getService(QupaiService.class);
		if (qupaiService == null) {
			Toast.makeText(mActivity, "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
		} else {
			qupaiService.showRecordPage(mActivity, 10001,false,new FailureCallback() {    
                @Override
                 public void onFailure(int i, String s) {
                     Toast.makeText(mActivity, "onFailure:"+s+"CODE"+i, Toast.LENGTH_LONG).show();
                 }
             });
		}
	}
	/**
	 * 喜欢商品
	 */
	public void favGoods(final int status) {
		// Posts is_fav (1 to favourite, 0 to remove), type_id "3" and goods_id, with the user's
		// uniqid header. The reply is not checked; the caller has already updated the screen.
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "fav",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams mParams) {
						mParams.setHeader(
								"uniqid",
								WaveApplication.getInstance().getUser_2().uniqid);
						mParams.addBodyParameter("is_fav", String.valueOf(status));
						mParams.addBodyParameter("type_id", "3");
						mParams.addBodyParameter("obj_id", goods.goods_id);
					}
					@Override
					public void onSuccess(String json) {

					}
					@Override
					public void onFailure(HttpException exc, String str) {
					}
				});
	}


	/**
	 * Sets the pager adapter and, only for two or more images, adds one 5dp dot per image. Every
	 * dot except the first gets a 5dp left margin, so 3 images give margins 0, 5, 5. All dots
	 * start disabled, then the dot at currentImagePager is enabled.
	 */
	protected void fillViewPage() {
		vp_goods_images.setAdapter(new GoodsPagerAdapter());
		if (goodsImages.size() > 1) {
			for (int i = 0; i < goodsImages.size(); i++) {
				View view = new View(mActivity);
				view.setBackgroundResource(R.drawable.goods_point_selector);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						UIUtils.dip2px(5), UIUtils.dip2px(5));
				if (i != 0) {
					params.leftMargin = UIUtils.dip2px(5);
				}
				view.setLayoutParams(params);
				view.setEnabled(false);
				ll_tabdetail_points.addView(view);
			}
			ll_tabdetail_points.getChildAt(currentImagePager).setEnabled(true);
		}
	}

	/**
	 * Views from the activity layout are found directly. Everything inside the scroll area is
	 * looked up in a separately inflated item_goods_info view, which is added to sv only at the
	 * end. The WebView gets JavaScript, single-column layout and wide-viewport fitting.
	 */
	private void initView() {
		sv = (ScrollView) findViewById(R.id.sv);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_add_orders = (ImageView) findViewById(R.id.iv_add_orders);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
		fl_shine_rule = (FrameLayout) findViewById(R.id.fl_shine_rule);
		rl_goto_shine  = (RelativeLayout) findViewById(R.id.rl_goto_shine);
		tv_shine_des = (TextView) findViewById(R.id.tv_shine_des);
		tv_to_chat = (TextView) findViewById(R.id.tv_to_chat);
		View view = View.inflate(mActivity, R.layout.item_goods_info, null);
		v_shop_line  = view.findViewById(R.id.v_shop_line );
		
		rl_similar = (RelativeLayout) view.findViewById(R.id.rl_similar);
		vp_goods_images = (ViewPager) view.findViewById(R.id.vp_goods_images);
		ll_tabdetail_points = (LinearLayout) view
				.findViewById(R.id.ll_tabdetail_points);
		tv_goods_comefrom = (TextView) view
				.findViewById(R.id.tv_goods_comefrom);
		tv_goods_name = (TextView) view
				.findViewById(R.id.tv_goods_name);
		tv_collect = (TextView) view.findViewById(R.id.tv_collect);
		tv_have_buy = (TextView) view.findViewById(R.id.tv_have_buy);
		ll_buy = (LinearLayout) view.findViewById(R.id.ll_buy);
		tv_goods_sale = (TextView) view.findViewById(R.id.tv_goods_sale);
		tv_buy = (TextView) view.findViewById(R.id.tv_buy);

		ll_users = (LinearLayout) view.findViewById(R.id.ll_users);
		tv_focus_num = (TextView) view.findViewById(R.id.tv_focus_num);
		ll_user_list = (LinearLayout) view.findViewById(R.id.ll_user_list);

		rl_shop = (RelativeLayout) view.findViewById(R.id.rl_shop);
		iv_shop_logo = (RoundImageView) view.findViewById(R.id.iv_shop_logo);
		tv_shop_logo = (TextView) view.findViewById(R.id.tv_shop_logo);
		tv_shopname = (TextView) view.findViewById(R.id.tv_shopname);
		
		tv_chat_title = (TextView) view.findViewById(R.id.tv_chat_title);
		tv_pic_title = (TextView) view.findViewById(R.id.tv_pic_title);

		ll_chat_content = (LinearLayout) view.findViewById(R.id.ll_chat_content);

		tv_enter_shop = (TextView) view.findViewById(R.id.tv_enter_shop);
		tv_similar_num = (TextView) view.findViewById(R.id.tv_similar_num);
		rl_commend_reson = (RelativeLayout) view.findViewById(R.id.rl_commend_reson);
		tv_commend_reson= (TextView) view.findViewById(R.id.tv_commend_reson);
		wv_more_pic = (WebView) view.findViewById(R.id.wv_more_pic);
		WebSettings settings = wv_more_pic.getSettings();
		// 设置可以与js交互
		settings.setJavaScriptEnabled(true);

		// 设置可以显示图片缩放按钮
		settings.setBuiltInZoomControls(true);

		// 设置图片自适应大小
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(false);
		sv.addView(view);
	}

	/**
	 * The lists are created before the requests start, because the callbacks add to them. The name
	 * and price from the intent are shown until the reply arrives. bitmapUtils is used by fillData
	 * and the pager adapter, which both run from handler messages.
	 */
	private void initData() {
		goodsImages = new ArrayList<String>();
		chatList = new ArrayList<Chat>();
		tagList = new ArrayList<String>();
		userList = new ArrayList<User>();
		tv_goods_comefrom.setText(goods.channel_name);
		if(!TextUtils.isEmpty(goods.goods_name)){
			// The recommend-reason row shows goods_name and is hidden when that name is empty.
			rl_commend_reson.setVisibility(View.VISIBLE);
			tv_commend_reson.setText(goods.goods_name);
		}else{
			rl_commend_reson.setVisibility(View.GONE);
		}
		tv_goods_sale.setText(goods.goods_sale_price);
		
		myUser=new User();
		myUser.user_avatar_img=user.user_avatar_img;
		myUser.user_is_buy=0;
		// 从网络加载网络数据
		getDataFromNet();
		// 获取图文详情
		getDescImgFromNet();
		bitmapUtils = WaveApplication.getBitmapUtils();
	}

	/**
	 * Builds a 48x45dp avatar cell with 8dp side margins and a 40dp circle aligned to the bottom;
	 * an empty URL shows the more icon. Shine status "0" adds no badge; "10" adds a white-on-blue
	 * "有晒单" badge and "20" a gold "金牌晒单" badge. Any other nonzero status adds a badge with no text
	 * or background set.
	 */
	private RelativeLayout createAvatar(String avatar_image, String shine_status) {
		RelativeLayout relative = new RelativeLayout(mActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				UIUtils.dip2px(48), UIUtils.dip2px(45));
		params.setMargins(UIUtils.dip2px(8), 0, UIUtils.dip2px(8), 0);
		relative.setLayoutParams(params);

		CircleImageView civ = (CircleImageView) View.inflate(mActivity,
				R.layout.view_circle_image, null);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				UIUtils.dip2px(40), UIUtils.dip2px(40));
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		civ.setLayoutParams(params2);
		if(TextUtils.isEmpty(avatar_image)){
			civ.setImageResource(R.drawable.icon_user_list_more);
		}else{
			civ.setImageUrl(avatar_image);
		}

		relative.addView(civ);
		if(!"0".equals(shine_status)){
			TextView tv_buy = new TextView(mActivity);
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tv_buy.setPadding(UIUtils.dip2px(4), UIUtils.dip2px(1), UIUtils.dip2px(4), UIUtils.dip2px(1));
			tv_buy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
			if("10".equals(shine_status)){
				tv_buy.setTextColor(Color.WHITE);
				tv_buy.setBackgroundResource(R.drawable.shap_goodsinfo_blue_circle_xgc);
				tv_buy.setText("有晒单");
			}else if("20".equals(shine_status)){
				tv_buy.setTextColor(Color.parseColor("#e29f28"));
				tv_buy.setBackgroundResource(R.drawable.shap_goodsinfo_gold_circle_xgc);
				tv_buy.setText("金牌晒单");
			}
			tv_buy.setLayoutParams(params3);

			relative.addView(tv_buy);
		}
		return relative;
	}

	/**
	 * GETs goodsdescimg for this goods_id. When errorno is 0 and html_content is not empty, the
	 * HTML goes to FILL_IMAGE; a nonzero errorno shows the server's message, and a network failure
	 * shows a generic toast.
	 */
	private void getDescImgFromNet() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "goodsdescimg",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams mParams) {
						mParams.setHeader(
								"uniqid",
								WaveApplication.getInstance().getUser_2().uniqid);
						mParams.addQueryStringParameter("goods_id",
								goods.goods_id);
					}

					@Override
					public void onSuccess(String json) {
						if (JsonUtils.getErrorno(json) == 0) {
							String content = JSON.parseObject(json).getString(
									"html_content");
							if (!TextUtils.isEmpty(content)) {
								Message msg = new Message();
								msg.what = FILL_IMAGE;
								msg.obj = content;
								handler.sendMessage(msg);
							}

						} else {
							UIUtils.showToastSafe(JsonUtils.getShowMsg(json));
						}
					}

					@Override
					public void onFailure(HttpException exc, String str) {
						UIUtils.showToastSafe("网络异常");
					}
				});
	}

	/**
	 * GETs goodsinfo and copies the reply into goods and the shared lists. It posts FILL_VIEWPAGER
	 * once the images are parsed and FILL_DATA once the users are parsed. An error reply or a
	 * network failure hides the loading view and shows a toast.
	 */
	private void getDataFromNet() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "goodsinfo",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams mParams) {
						mParams.setHeader(
								"uniqid",
								WaveApplication.getInstance().getUser_2().uniqid);
						mParams.addQueryStringParameter("from_page", from);
						mParams.addQueryStringParameter("goods_id",
								goods.goods_id);
					}

					@Override
					public void onSuccess(String json) {
						if (JsonUtils.getErrorno(json) == 0) {
							JSONObject jsonObject = JSON.parseObject(json);
							// no_buy_url and goods.shine_first_money_url are both read from the
							// same shine_first_money_url key.
							no_buy_url = jsonObject.getString("shine_first_money_url");
							JSONObject goods_json = jsonObject.getJSONObject("goods_info");
							goods.shine_first_money_string = jsonObject.getString("shine_first_money_string");
							goods.shine_first_money_url = jsonObject.getString("shine_first_money_url");
							goods.goods_interested_num =  jsonObject.getInteger("goods_interested_num");
							
							goods.goods_id = goods_json.getString("goods_id");
							goods.goods_name = goods_json.getString("goods_name");
							goods.similar_num = goods_json.getInteger("similar_num");
							goods.goods_sale_price = goods_json
									.getString("goods_sale_price");
							goods.goods_market_price = goods_json
									.getString("goods_market_price");
							goods.goods_image_key = goods_json
									.getString("goods_image_key");
							goods.goods_status = goods_json.getString("goods_status");
							goods.goods_ext_id = goods_json.getString("goods_ext_id");
							goods.shop_id = goods_json.getString("shop_id");
							goods.goods_buy_num = goods_json
									.getString("goods_buy_num");
							// shop_goods_num is read only when a shop exists, meaning shop_id is
							// not null and not "0".
							if(goods.shop_id!=null&&!"0".equals(goods.shop_id)){
								goods.shop_goods_num = goods_json.getInteger("shop_goods_num");
							}

							goods.brand_id = goods_json.getString("brand_id");
							goods.goods_channel_id = goods_json
									.getString("goods_channel_id");
							goods.goods_channel_origin_id = goods_json.getString("goods_channel_origin_id");
							goods.goods_channel_origin_url = goods_json
									.getString("goods_channel_origin_url");
							goods.goods_comment_num = goods_json
									.getString("goods_comment_num");
							goods.goods_sale_num = goods_json
									.getString("goods_sale_num");
							goods.channel_name = goods_json.getString("channel_name");
							goods.goods_max_price = goods_json.getDouble("goods_max_price");
							goods.goods_min_price = goods_json.getDouble("goods_min_price");
							goods.goods_image =goods_json.getString("goods_image");
							JSONArray jsonArray = goods_json.getJSONArray("goods_imgs");
							// When goods_imgs is empty, goods_image is used, so the pager always
							// has at least one page.
							if (jsonArray.size() > 0) {
								for (Object obj : jsonArray) {
									String goodsImg = obj.toString();
									goodsImages.add(goodsImg);
								}
							}else{
								goodsImages.add(goods.goods_image);
							}
							goods.goods_imgs = goodsImages;
							// 发送成功的状态
							handler.sendEmptyMessage(FILL_VIEWPAGER);

							goods.goods_is_fav = goods_json
									.getInteger("goods_is_fav");
							goods.goods_is_buy = goods_json.getInteger("goods_is_buy");
							goods.goods_fav_num = goods_json.getInteger("goods_fav_num");
							goods.shop_name = goods_json.getString("shop_name");
							goods.shop_logo = goods_json.getString("shop_logo");
							goods.shop_name_first_word = goods_json
									.getString("shop_name_first_word");
							
							// Chats are parsed only when the array's text does not start with
							// "[[", so an array whose first element is itself an array is skipped.
							JSONArray chatJsonArray = jsonObject.getJSONArray("goods_selected_chat_list");
							if(chatJsonArray != null){
								String chat_json = chatJsonArray.toString();
								if(chatJsonArray != null && !chat_json.startsWith("[[")){
									for (int i = 0; i < chatJsonArray.size(); i++) {
										JSONObject jsonObj = chatJsonArray.getJSONObject(i);
										Chat chat=new Chat();
										String user_avatar = jsonObj.getString("user_avatar_img");
										chat.user_info=new User();
										chat.user_info.user_avatar_img=user_avatar;
										chat.chat_content = jsonObj.getString("chat_content");
										chatList.add(chat);
									}
								} 
							}
							
							JSONArray userJsonArray = jsonObject.getJSONArray("goods_interested_list");
							// An absent array becomes an empty string here, and the same "[["
							// check applies before users are added to userList.
							String user_json = userJsonArray != null ? userJsonArray.toString() : "";

							if(userJsonArray != null && !user_json.startsWith("[[")){
								for (int i = 0; i < userJsonArray.size(); i++) {
									JSONObject jsonObj = userJsonArray.getJSONObject(i);
									User user = new User();
									user.user_avatar_img = jsonObj.getString("user_avatar_img");
									user.shine_status = jsonObj.getString("shine_status");
									userList.add(user);
								}
							}
							// 发送成功的状态
							handler.sendEmptyMessage(FILL_DATA);

							// Tags are added after FILL_DATA is posted; the favourite click reads
							// tagList when it is tapped.
							JSONArray tagJsonArray = jsonObject.getJSONArray("feedback_tag");
							if (tagJsonArray != null) {
								for (Object obj : tagJsonArray) {
									tagList.add(obj.toString());
								}
							}
						} else {
							rl_loading.setVisibility(View.GONE);
							UIUtils.showToastSafe(JsonUtils.getShowMsg(json));
						}
					}

					@Override
					public void onFailure(HttpException exc, String str) {
						UIUtils.showToastSafe("网络异常");
						rl_loading.setVisibility(View.GONE);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		mActivity.finish();
		super.onBackPressed();
	}
	
	/**
	 * Creates one center-cropped ImageView per URL when the pager asks for it. Each view is tagged
	 * with its position, so a tap opens ShowBigImage with that URL. Identity comparison works
	 * because instantiateItem returns the view it adds.
	 */
	class GoodsPagerAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			return goodsImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(mActivity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bitmapUtils.display(imageView, goodsImages.get(position));
			imageView.setTag(position);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, ShowBigImage.class);
					intent.putExtra("path", goodsImages.get((Integer)v.getTag()));
					startActivity(intent);
				}
			});
			container.addView(imageView);
			// return返回任意值，主要此处与第一个参数object匹配即可
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
	
	//视屏录制得到
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted on RESULT_OK. The video path, thumbnails, a key from
		// UIUtils and goods are passed to CreateShineVideoActivity.
		if (resultCode == Activity.RESULT_OK) {
			RecordResult result = new RecordResult(data);
			String videoPath = result.getPath();
			String[] thum = result.getThumbnail();
			Intent intent = new Intent(this, CreateShineVideoActivity.class);
			intent.putExtra("video_path", videoPath);
			intent.putExtra("thumArray", thum);
			intent.putExtra("key", UIUtils.getkey());
			intent.putExtra("goods", goods);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	


	/**
	 * Returns true only while the image pager is on its first page.
	 */
	@Override
	protected boolean Condition() {
		return vp_goods_images.getCurrentItem() == 0;
	}
}
