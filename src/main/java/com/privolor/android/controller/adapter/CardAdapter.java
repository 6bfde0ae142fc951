/*
 * Binds a feed of Card objects to list rows, choosing a layout for each card type and caching the
 * looked-up child views in a ViewHolder stored in each row's tag. getView maps a card to view type
 * type_id - 1, inflates or reuses the row, and then sets texts and images, mostly through the
 * application's BitmapUtils. It also sets click handlers that open detail activities with the card
 * as an extra. The host activity's class name and the from string are both fixed at construction,
 * and they decide which bottom bars, chat bubbles and like toggles appear. Three inner flows post
 * to the server: a follow or favourite toggle, a card deletion that then asks the host's handler
 * to drop the card, and a long-press lock toggle for bought goods that flips local state first and
 * reverts it if the request fails.
 */
package com.privolor.android.controller.adapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.dao.CardDao;
import com.privolor.android.controller.listener.FeedBackOnclickListener;
import com.privolor.android.controller.listener.toChatOnclicklistener;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.Ads;
import com.privolor.android.model.domain.Article;
import com.privolor.android.model.domain.Brand;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Function;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.ListItem;
import com.privolor.android.model.domain.Orders;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.domain.Shop;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.view.activity.BrandInfoActivity;
import com.privolor.android.view.activity.ChangeOtherActivity;
import com.privolor.android.view.activity.ChatActivity;
import com.privolor.android.view.activity.GoodsInfoActivity;
import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.activity.LoginRegistActivity;
import com.privolor.android.view.activity.OrdersInfoActivity;
import com.privolor.android.view.activity.ShineInfoActivity;
import com.privolor.android.view.activity.ShopInfoActivity;
import com.privolor.android.view.activity.ShoppingAccountActivity;
import com.privolor.android.view.activity.StarPlanActivity;
import com.privolor.android.view.activity.SurveyActivity;
import com.privolor.android.view.activity.UserInfoActivity;
import com.privolor.android.view.fragment.HomeFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Only the constructor sets is_home and from. getView's one-way visibility changes (hiding
 * rl_root, tv_chat or ib_more) therefore stay consistent when rows are recycled within the same
 * list.
 */
@SuppressLint({ "CutPasteId", "NewApi" })
public class CardAdapter extends BaseAdapter {

	// 卡片类型（对应card的type_id）
	public static final int ELSE_CARD = -1;
	// These values are card type_ids, and getView switches on type_id - 1, so SHOP_CARD is view
	// type 0 and is handled by case SHOP_CARD - 1. ELSE_CARD is the exception: it is compared with
	// the view type itself, so it catches a card whose type_id is 0.
	public static final int SHOP_CARD = 1;

	public static final int BRAND_CARD = 2;
	public static final int GOODS_CARD = 3;
	public static final int SHINE_CARD = 4;
	public static final int ORDERS_CARD = 5;
	// VOTE_CARD, like NEWBRAND_CARD, has no case of its own in getView's switch.
	public static final int VOTE_CARD = 6;
	public static final int ARTICLE_CARD = 7;
	public static final int USER_CARD = 8;
	public static final int GROUP_CARD = 9;
	public static final int IMPORT_CARD = 10;
	public static final int NEWBRAND_CARD = 11;
	public static final int SURVEY_CARD = 12;
	public static final int RESULT_CARD = 13;
	public static final int TIME_CARD = 14;
	public static final int ACTIVITY_CARD = 15;
	public static final int CATEGORY_CARD = 16;

	// The list reference is kept as passed in, so changes the caller makes to it show up after
	// notifyDataSetChanged. getCount accepts a null list, but getItem and getView index into it
	// directly.
	private List<Card> data;
	private Activity activity;
	// The goods case and its long-click listener both write this field. Each goods binding and
	// each long press replaces it with the holder of the row in hand.
	private ViewHolder goodsHolder;
	// Source label of the list. getView compares it with "hot", "home" and "other" through
	// from.equals, so it must not be null when the list holds shop, brand, goods, shine, orders or
	// user cards. It is also passed on to the shop, brand, goods and orders detail screens as the
	// "from" extra.
	private String from;
	private boolean is_home = false;// 判断是否是首页

	// Fully qualified class name of the host activity. It sets is_home, and handDeleteMessage uses
	// it to pick the handler that receives removal messages. The comparison is exact, so a
	// subclass of HomeActivity does not match.
	private String className;
	// Taken from WaveApplication instead of being created per adapter. The display calls in
	// getView load card images through it, while avatar views load their own URLs through
	// setImageUrl.
	private BitmapUtils bitmapUtils;

	// activity must be non-null because its class name is read at once. data may be null, in which
	// case getCount reports zero rows.
	public CardAdapter(Activity activity, List<Card> data, String from) {
		this.activity = activity;
		this.className = activity.getClass().getName();
		// Only these two hosts keep the bottom bar and chat bubble; getView hides them for any
		// other host. They are also the only two hosts handDeleteMessage can deliver to.
		if (className.equals("com.privolor.android.view.activity.HomeActivity") || className.equals("com.privolor.android.view.activity.ChangeOtherActivity")) {
			is_home = true;
		} else {
			is_home = false;
		}
		this.data = data;
		this.from = from;
		bitmapUtils = WaveApplication.getBitmapUtils();
	}

	@Override
	public int getViewTypeCount() {
		// The seventeen slots cover view types 0 to 16, which under getItemViewType's mapping is
		// type_id 1 to 17.
		return 17;
	}

	@Override
	public int getItemViewType(int position) {
		Card card = data.get(position);
		// Example: a Goods card with type_id 3 yields 2, which getView handles in case GOODS_CARD
		// - 1. ListView only hands back a recycled row of the same view type, which is what lets
		// each case cast the row's tag to a ViewHolder filled with its own fields.
		return card.type_id - 1;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Card getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, and getView also stamps it on the row with setId.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Card card = data.get(position);
		// 视图类型为 type_id - 1
		int type = getItemViewType(position);
		// Most cases follow the same steps. Each casts the card to its subclass; when convertView
		// is null it inflates the layout and caches the child views in a ViewHolder tag, otherwise
		// it reuses the tag. It then binds data and listeners. The cast throws ClassCastException
		// if a card's type_id does not match its class.
		switch (type) {

		// There is no layout for this type: a new empty TextView is returned each time, and
		// convertView is never reused.
		case ELSE_CARD:
			convertView = new TextView(activity);
			break;
		case CardAdapter.SHOP_CARD - 1: {
			final Shop shop = (Shop) card;
			ViewHolder shopHolder;
			if (convertView == null) {
				shopHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.card_shop, null);
				shopHolder.ivs = new ArrayList<ImageView>();
				shopHolder.civ_avatar = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
				shopHolder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
				shopHolder.tv_chat = (TextView) convertView.findViewById(R.id.tv_chat);
				shopHolder.tv_card_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
				shopHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				shopHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_reason);
				shopHolder.ivs.add((ImageView) convertView.findViewById(R.id.iv_image1));
				shopHolder.ivs.add((ImageView) convertView.findViewById(R.id.iv_image2));
				shopHolder.ivs.add((ImageView) convertView.findViewById(R.id.iv_image3));
				shopHolder.ivs.add((ImageView) convertView.findViewById(R.id.iv_image4));
				shopHolder.ivs.add((ImageView) convertView.findViewById(R.id.iv_image5));
				shopHolder.ivs.add((ImageView) convertView.findViewById(R.id.iv_image6));
				shopHolder.ivs.add((ImageView) convertView.findViewById(R.id.iv_image7));
				shopHolder.ivs.add((ImageView) convertView.findViewById(R.id.iv_image8));
				shopHolder.ivs.add((ImageView) convertView.findViewById(R.id.iv_image9));
				shopHolder.ivs.add((ImageView) convertView.findViewById(R.id.iv_image10));
				shopHolder.ll_goods = (LinearLayout) convertView.findViewById(R.id.ll_imgs);
				shopHolder.rl_lock = (RelativeLayout) convertView.findViewById(R.id.ll_des);
				shopHolder.tv_commend = (TextView) convertView.findViewById(R.id.tv_commend);
				shopHolder.ib_more = (ImageButton) convertView.findViewById(R.id.ib_more);
				shopHolder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);

				// The holder rides in the row's tag, so the else branch below gets the same views
				// back without calling findViewById again.
				convertView.setTag(shopHolder);
			} else {
				shopHolder = (ViewHolder) convertView.getTag();

			}

			// Rows in a list hosted outside HomeActivity and ChangeOtherActivity lose the bottom
			// bar. tv_chat may still be shown again just below, because from is checked
			// separately.
			if (!is_home) {
				shopHolder.rl_root.setVisibility(View.GONE);
				shopHolder.tv_chat.setVisibility(View.GONE);
			}

			// From the hot list the bubble opens the card's group chat and shows its chat count.
			// From home or other it becomes a like/unlike toggle with no text. Any other from
			// value leaves tv_chat as the step above set it.
			if (from.equals("hot")) {
				shopHolder.ib_more.setVisibility(View.GONE);
				shopHolder.tv_chat.setVisibility(View.VISIBLE);
				shopHolder.tv_chat.setBackgroundResource(R.drawable.tochat_bubble);
				Group shop_group = shop.group_info;
				if (shop_group != null) {
					// The counter rules, repeated for each card type: "0" shows "开聊", a count
					// above 999 shows "999+", and anything else shows the raw number, so "42"
					// shows 42 and "1500" shows 999+. group_chat_num must be a non-null numeric
					// string, because Integer.valueOf throws NumberFormatException otherwise. A
					// null group shows "开聊".
					if (shop_group.group_chat_num.equals("0") || Integer.valueOf(shop_group.group_chat_num) > 999) {
						if (Integer.valueOf(shop_group.group_chat_num) > 999) {
							shopHolder.tv_chat.setText("999+");
						} else {
							shopHolder.tv_chat.setText("开聊");
						}
					} else {
						shopHolder.tv_chat.setText(shop_group.group_chat_num);
					}
				} else {
					shopHolder.tv_chat.setText("开聊");
				}
				// The type passed is the literal 1, which equals this shop's type_id on this
				// branch; the other card types pass their own type_id. shop_group may be null here
				// and is handed over as it is.
				shopHolder.tv_chat.setOnClickListener(new toChatOnclicklistener(activity, shop_group, String.valueOf(1), shop.shop_id));
			} else if (from.equals("home") || from.equals("other")) {
				shopHolder.tv_chat.setVisibility(View.VISIBLE);
				shopHolder.tv_chat.setText("");
				// is_fav 0 shows the unlike icon, and any other value shows the like icon.
				// onCollectionListener flips both the field and the icon after a successful
				// request.
				if (shop.is_fav == 0) {
					shopHolder.tv_chat.setBackgroundResource(R.drawable.unlike);
				} else {
					shopHolder.tv_chat.setBackgroundResource(R.drawable.like);
				}
				// The listener keeps a reference to this TextView and changes its background
				// itself on success, without going through getView.
				shopHolder.tv_chat.setOnClickListener(new onCollectionListener(shop, shopHolder.tv_chat));
			}

			// 加载数据
			String shop_logo = shop.shop_logo;
			// CircleImageView loads the URL itself. An empty logo gets the shop placeholder, so a
			// recycled row never keeps the previous shop's logo.
			if (TextUtils.isEmpty(shop_logo)) {
				shopHolder.civ_avatar.setImageResource(R.drawable.img_shop_placeholder);
			} else {
				shopHolder.civ_avatar.setImageUrl(shop_logo);
			}

			shopHolder.tv_card_name.setText(shop.shop_name);
			shopHolder.tv_from.setText(shop.channel_name);

			// The price and description rows are hidden when their text is empty and made visible
			// again otherwise, because a recycled row may have hidden them for an earlier shop.
			if (!TextUtils.isEmpty(shop.shop_goods_avg_price)) {
				shopHolder.tv_price.setVisibility(View.VISIBLE);
				shopHolder.tv_price.setText("均价 ￥" + shop.shop_goods_avg_price);
			} else {
				shopHolder.tv_price.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(shop.shop_description)) {
				shopHolder.rl_lock.setVisibility(View.GONE);
			} else {
				shopHolder.rl_lock.setVisibility(View.VISIBLE);
				shopHolder.tv_type.setText(shop.shop_description);
			}

			List<String> shop_goods_imgs = shop.shop_goods_imgs;
			// There are two rows of five image slots. More than 5 images fills the first row. More
			// than 9 images also fills and shows the second row (indexes 5..9). So 6 to 9 images
			// show only the first five, and 5 or fewer load nothing and clear the first row.
			shopHolder.ll_goods.setVisibility(View.GONE);
			if (shop_goods_imgs != null && shop_goods_imgs.size() > 5) {
				for (int i = 0; i < 5; i++) {
					bitmapUtils.display(shopHolder.ivs.get(i), shop_goods_imgs.get(i));
				}
				if (shop_goods_imgs.size() > 9) {
					shopHolder.ll_goods.setVisibility(View.VISIBLE);
					for (int i = 5; i < 10; i++) {
						bitmapUtils.display(shopHolder.ivs.get(i), shop_goods_imgs.get(i));
					}
				}
			} else {
				for (int i = 0; i < 5; i++) {
					shopHolder.ivs.get(i).setImageDrawable(null);
				}
			}
			shopHolder.tv_commend.setText(shop.recommend_reason);

			// FeedBackOnclickListener and onCollectionListener send obj_id as the object id. The
			// collection listener was created above, before this line, but it reads card.obj_id
			// only when its request is built on click, so the value is in place by then.
			shop.obj_id = shop.shop_id;
			shopHolder.ib_more.setOnClickListener(new FeedBackOnclickListener(activity, shop));
			// A new click listener replaces the one bound for the card this row showed before, so
			// a tap opens the shop currently shown.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ShopInfoActivity.class);
					intent.putExtra("card", shop);// 传递商家实体Bean
					intent.putExtra("from", from);// 传递判断是否是首页进入
					activity.startActivity(intent);
				}
			});
			break;

		}
		case CardAdapter.BRAND_CARD - 1: {
			final Brand newBrand = (Brand) card;
			ViewHolder newBrandHolder;
			if (convertView == null) {
				newBrandHolder = new ViewHolder();
				// Brand rows use card_brand_new. Their civ_image view is handled as a plain
				// ImageView and loaded through bitmapUtils, unlike the shop avatar, which loads
				// its own URL.
				convertView = View.inflate(activity, R.layout.card_brand_new, null);

				newBrandHolder.tv_chat = (TextView) convertView.findViewById(R.id.tv_chat);
				newBrandHolder.iv_image = (ImageView) convertView.findViewById(R.id.civ_image);
				newBrandHolder.tv_card_name = (TextView) convertView.findViewById(R.id.tv_card_name);
				newBrandHolder.tv_from = (TextView) convertView.findViewById(R.id.tv_new_num);
				newBrandHolder.tv_commend = (TextView) convertView.findViewById(R.id.tv_commend);
				newBrandHolder.ib_more = (ImageButton) convertView.findViewById(R.id.ib_more);

				newBrandHolder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_bg);
				newBrandHolder.iv_image1 = (ImageView) convertView.findViewById(R.id.iv_image1);
				newBrandHolder.iv_image3 = (ImageView) convertView.findViewById(R.id.iv_image3);
				newBrandHolder.iv_image4 = (ImageView) convertView.findViewById(R.id.iv_image4);
				newBrandHolder.tv_goods1_price = (TextView) convertView.findViewById(R.id.tv_goods1_price);
				newBrandHolder.tv_goods2_price = (TextView) convertView.findViewById(R.id.tv_goods2_price);
				newBrandHolder.tv_goods3_price = (TextView) convertView.findViewById(R.id.tv_goods3_price);
				newBrandHolder.tv_goods4_price = (TextView) convertView.findViewById(R.id.tv_goods4_price);

				newBrandHolder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);

				convertView.setTag(newBrandHolder);
			} else {
				newBrandHolder = (ViewHolder) convertView.getTag();

			}

			if (!is_home) {
				newBrandHolder.rl_root.setVisibility(View.GONE);
				newBrandHolder.tv_chat.setVisibility(View.GONE);
			}

			if (from.equals("hot")) {
				newBrandHolder.ib_more.setVisibility(View.GONE);
				newBrandHolder.tv_chat.setVisibility(View.VISIBLE);
				newBrandHolder.tv_chat.setBackgroundResource(R.drawable.tochat_bubble);
				Group brand_group = newBrand.group_info;
				if (brand_group != null) {
					if (brand_group.group_chat_num.equals("0") || Integer.valueOf(brand_group.group_chat_num) > 999) {
						if (Integer.valueOf(brand_group.group_chat_num) > 999) {
							newBrandHolder.tv_chat.setText("999+");
						} else {

							newBrandHolder.tv_chat.setText("开聊");
						}
					} else {

						newBrandHolder.tv_chat.setText(brand_group.group_chat_num);
					}
				} else {
					newBrandHolder.tv_chat.setText("开聊");
				}
				newBrandHolder.tv_chat.setOnClickListener(new toChatOnclicklistener(activity, brand_group, String.valueOf(newBrand.type_id), newBrand.brand_id));
			} else if (from.equals("home") || from.equals("other")) {
				newBrandHolder.tv_chat.setVisibility(View.VISIBLE);
				newBrandHolder.tv_chat.setText("");
				if (newBrand.is_fav == 0) {
					newBrandHolder.tv_chat.setBackgroundResource(R.drawable.unlike);
				} else {
					newBrandHolder.tv_chat.setBackgroundResource(R.drawable.like);
				}
				newBrandHolder.tv_chat.setOnClickListener(new onCollectionListener(newBrand, newBrandHolder.tv_chat));
			}

			// An empty logo falls back to the shop placeholder, and an empty brand_backgroud falls
			// back to bg_1 in the same way.
			String newbrand_logo = newBrand.brand_logo;
			if (!TextUtils.isEmpty(newbrand_logo)) {

				bitmapUtils.display(newBrandHolder.iv_image, newbrand_logo);
			} else {
				newBrandHolder.iv_image.setImageResource(R.drawable.img_shop_placeholder);
			}

			newBrandHolder.tv_card_name.setText(newBrand.brand_name);

			// When brand_new_goods_num is not null it must be numeric. Example: "5" shows "5个商品上新"
			// in orange 0xFFFB7222. Null or "0" shows the total in grey, such as "共120商品" when
			// brand_goods_num is 120.
			if (newBrand.brand_new_goods_num != null && Integer.valueOf(newBrand.brand_new_goods_num) > 0) {
				newBrandHolder.tv_from.setTextColor(0xFFFB7222);
				newBrandHolder.tv_from.setText(newBrand.brand_new_goods_num + "个商品上新");
			} else {
				newBrandHolder.tv_from.setTextColor(0xff999999);
				newBrandHolder.tv_from.setText("共" + newBrand.brand_goods_num + "商品");
			}

			String brand_backgroud = newBrand.brand_backgroud;
			if (TextUtils.isEmpty(brand_backgroud)) {
				newBrandHolder.iv_tag.setImageResource(R.drawable.bg_1);
			} else {
				bitmapUtils.display(newBrandHolder.iv_tag, brand_backgroud);
			}

			newBrandHolder.tv_commend.setText(newBrand.recommend_reason);
			List<Goods> brand_goods = newBrand.brand_goods;
			// brand_goods must not be null. Slots past the last goods get an empty price and a
			// placeholder image, so a recycled row shows no stale goods.
			newBrandHolder.iv_image4.setImageResource(R.drawable.bg_1);
			newBrandHolder.tv_goods4_price.setText("");
			// The four slots nest by count, and the second goods gets only a price because the
			// holder has no image view for it. Example with two goods: slot 1 gets image and
			// price, slot 2 gets its price, slot 3 is reset in the inner else, and slot 4 was
			// already reset above.
			if (brand_goods.size() > 0) {
				Goods goods1 = brand_goods.get(0);
				bitmapUtils.display(newBrandHolder.iv_image1, goods1.goods_image, new MyBitmapLoadListener());
				newBrandHolder.tv_goods1_price.setText("￥" + goods1.goods_sale_price);
				if (brand_goods.size() > 1) {
					Goods goods2 = brand_goods.get(1);
					newBrandHolder.tv_goods2_price.setText("￥" + goods2.goods_sale_price);
					if (brand_goods.size() > 2) {
						Goods goods3 = brand_goods.get(2);
						bitmapUtils.display(newBrandHolder.iv_image3, goods3.goods_image, new MyBitmapLoadListener());
						newBrandHolder.tv_goods3_price.setText("￥" + goods3.goods_sale_price);
						if (brand_goods.size() > 3) {
							Goods goods4 = brand_goods.get(3);
							bitmapUtils.display(newBrandHolder.iv_image4, goods4.goods_image, new MyBitmapLoadListener());
							newBrandHolder.tv_goods4_price.setText("￥" + goods4.goods_sale_price);
						}
					} else {
						newBrandHolder.iv_image3.setImageResource(R.drawable.bg_1);
						newBrandHolder.tv_goods3_price.setText("");
					}
				} else {
					newBrandHolder.tv_goods2_price.setText("");
					newBrandHolder.iv_image3.setImageResource(R.drawable.bg_1);
					newBrandHolder.tv_goods3_price.setText("");
				}
			} else {
				newBrandHolder.iv_image1.setImageResource(R.drawable.bg_1);
				newBrandHolder.tv_goods1_price.setText("");
				newBrandHolder.tv_goods2_price.setText("");
				newBrandHolder.iv_image3.setImageResource(R.drawable.bg_1);
				newBrandHolder.tv_goods3_price.setText("");
			}

			// As with the shop, obj_id is filled here, and the listeners read it only when
			// clicked.
			newBrand.obj_id = newBrand.brand_id;
			newBrandHolder.ib_more.setOnClickListener(new FeedBackOnclickListener(activity, newBrand));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, BrandInfoActivity.class);
					intent.putExtra("card", newBrand);// 传递品牌实体Bean
					intent.putExtra("from", from);// 传递判断是否是首页进入
					activity.startActivity(intent);
				}
			});
			break;
		}
		case CardAdapter.GOODS_CARD - 1: {
			final Goods goods = (Goods) card;

			if (convertView == null) {
				// Unlike the other cases, this writes the shared goodsHolder field, which the
				// long-click listener below also assigns.
				goodsHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.card_goods, null);
				goodsHolder.iv_image1 = (ImageView) convertView.findViewById(R.id.iv_image1);
				goodsHolder.rl_lock = (RelativeLayout) convertView.findViewById(R.id.rl_lock);
				goodsHolder.tv_chat = (TextView) convertView.findViewById(R.id.tv_chat);
				goodsHolder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
				goodsHolder.tv_card_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
				goodsHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				goodsHolder.ib_more = (ImageButton) convertView.findViewById(R.id.ib_more);
				goodsHolder.tv_commend = (TextView) convertView.findViewById(R.id.tv_commend);
				goodsHolder.tv_reword_price = (TextView) convertView.findViewById(R.id.tv_reword_price);
				goodsHolder.ll_card_good_reword = (LinearLayout) convertView.findViewById(R.id.ll_card_good_reword);
				goodsHolder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
				convertView.setTag(goodsHolder);

				// iv_tag is looked up after setTag, but it still lands in the cached holder
				// because the tag refers to the same object.
				goodsHolder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
			} else {
				goodsHolder = (ViewHolder) convertView.getTag();
			}

			if (!is_home) {
				goodsHolder.rl_root.setVisibility(View.GONE);
				goodsHolder.tv_chat.setVisibility(View.GONE);
			}

			if (from.equals("hot")) {
				goodsHolder.ib_more.setVisibility(View.GONE);
				goodsHolder.tv_chat.setVisibility(View.VISIBLE);
				goodsHolder.tv_chat.setBackgroundResource(R.drawable.tochat_bubble);
				Group goods_group = goods.group_info;
				if (goods_group != null) {
					if (goods_group.group_chat_num.equals("0") || Integer.valueOf(goods_group.group_chat_num) > 999) {
						if (Integer.valueOf(goods_group.group_chat_num) > 999) {
							goodsHolder.tv_chat.setText("999+");
						} else {
							goodsHolder.tv_chat.setText("开聊");
						}
					} else {
						goodsHolder.tv_chat.setText(goods_group.group_chat_num);
					}
				} else {
					goodsHolder.tv_chat.setText("开聊");
				}
				goodsHolder.tv_chat.setOnClickListener(new toChatOnclicklistener(activity, goods_group, String.valueOf(goods.type_id), goods.goods_id));
			} else if (from.equals("home") || from.equals("other")) {
				goodsHolder.tv_chat.setVisibility(View.VISIBLE);
				goodsHolder.tv_chat.setText("");
				if (goods.is_fav == 0) {
					goodsHolder.tv_chat.setBackgroundResource(R.drawable.unlike);
				} else {
					goodsHolder.tv_chat.setBackgroundResource(R.drawable.like);
				}
				goodsHolder.tv_chat.setOnClickListener(new onCollectionListener(goods, goodsHolder.tv_chat));
			}

			// INVISIBLE rather than GONE keeps the space that the reward area takes in the layout,
			// whether or not a first-shine reward is set.
			if (TextUtils.isEmpty(goods.shine_first_money)) {
				goodsHolder.ll_card_good_reword.setVisibility(View.INVISIBLE);
			} else {
				goodsHolder.ll_card_good_reword.setVisibility(View.VISIBLE);
				goodsHolder.tv_reword_price.setText("￥" + goods.shine_first_money);
			}

			// Only cards whose location is "menu_buygoods" show the lock overlay and respond to a
			// long press; buy_is_secret 0 means unlocked. The comparison starts from the literal,
			// so a null location falls to the else branch. That branch also clears the overlay and
			// the long-click listener, so a recycled row does not carry them over.
			if ("menu_buygoods".equals(goods.location)) {
				if (goods.buy_is_secret == 0) {
					goodsHolder.rl_lock.setVisibility(View.GONE);
				} else {
					goodsHolder.rl_lock.setVisibility(View.VISIBLE);
				}
				// 长按切换商品的加密状态
				convertView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// The holder is read back from the pressed row's tag, so the overlay
						// toggled belongs to the row actually pressed, even if another binding has
						// since replaced goodsHolder.
						goodsHolder = (ViewHolder) v.getTag();

						// The local flag and the lock overlay flip before the request is sent.
						// setGoodsEncrypt sends the new value, and the local card is only saved
						// through CardDao once the server answers with errorno 0; a failure flips
						// them back.
						if (goods.buy_is_secret == 0) {
							goods.buy_is_secret = 1;
							goodsHolder.rl_lock.setVisibility(View.VISIBLE);
						} else {
							goods.buy_is_secret = 0;
							goodsHolder.rl_lock.setVisibility(View.GONE);
						}
						setGoodsEncrypt(goods);
						return true;
					}
				});
			} else {
				goodsHolder.rl_lock.setVisibility(View.GONE);
				convertView.setOnLongClickListener(null);
			}

			List<String> goods_imgs = goods.goods_imgs;
			// Only the first image is shown. With no images the picture is cleared, so a recycled
			// row shows nothing instead of the previous goods.
			if (goods_imgs != null && goods_imgs.size() > 0) {
				bitmapUtils.display(goodsHolder.iv_image1, goods_imgs.get(0), new MyBitmapLoadListener());
			} else {
				goodsHolder.iv_image1.setImageDrawable(null);
			}

			if (!TextUtils.isEmpty(goods.channel_name)) {
				goodsHolder.tv_from.setVisibility(View.VISIBLE);
				goodsHolder.tv_from.setText(goods.channel_name);
			} else {
				goodsHolder.tv_from.setVisibility(View.GONE);
			}

			goodsHolder.tv_card_name.setText(goods.goods_name);
			goodsHolder.tv_price.setText("￥" + goods.goods_sale_price);
			goodsHolder.tv_commend.setText(goods.recommend_reason);
			goods.obj_id = goods.goods_id;
			goodsHolder.ib_more.setOnClickListener(new FeedBackOnclickListener(activity, goods));

			if (TextUtils.isEmpty(goods.show_tag_img)) {
				goodsHolder.iv_tag.setVisibility(View.GONE);
			} else {
				goodsHolder.iv_tag.setVisibility(View.VISIBLE);
				bitmapUtils.display(goodsHolder.iv_tag, goods.show_tag_img);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// getUser_2 must return a user object. An empty user_id counts as not logged
					// in and opens the login screen instead of the detail page.
					if (TextUtils.isEmpty(WaveApplication.getInstance().getUser_2().user_id)) {
						activity.startActivity(new Intent(activity, LoginRegistActivity.class));
					}else {
						Intent intent = new Intent(activity, GoodsInfoActivity.class);
						intent.putExtra("from", from);
						intent.putExtra("card", goods);// 传递商品实体Bean
						activity.startActivity(intent);
					}
				}
			});

			break;
		}
		case CardAdapter.SHINE_CARD - 1: {
			final Shine shine = (Shine) card;
			ViewHolder shineHolder;
			if (convertView == null) {
				shineHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.card_shine, null);

				shineHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				shineHolder.civ_avatar = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
				shineHolder.tv_card_name = (TextView) convertView.findViewById(R.id.tv_user_name);
				shineHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_shine_content);
				shineHolder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
				shineHolder.tv_commend = (TextView) convertView.findViewById(R.id.tv_commend);
				shineHolder.ib_more = (ImageButton) convertView.findViewById(R.id.ib_more);
				shineHolder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
				convertView.setTag(shineHolder);
			} else {
				shineHolder = (ViewHolder) convertView.getTag();

			}

			// Shine rows show the bottom bar only when from is "home", and the choice is reset
			// both ways on every binding. This card has no chat bubble.
			if (from.equals("home")) {
				shineHolder.rl_root.setVisibility(View.VISIBLE);
			} else {
				shineHolder.rl_root.setVisibility(View.GONE);
			}

			bitmapUtils.display(shineHolder.iv_image, shine.shine_image_url);
			String avatar_img = shine.user_avatar_img;
			if (TextUtils.isEmpty(avatar_img)) {

				shineHolder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			} else {
				shineHolder.civ_avatar.setImageUrl(avatar_img);
			}
			shineHolder.tv_card_name.setText(shine.user_nickname);

			shineHolder.tv_type.setText(shine.shine_description);
			shineHolder.tv_commend.setText(shine.recommend_reason);
			shineHolder.ib_more.setOnClickListener(new FeedBackOnclickListener(activity, shine));
			// ShineInfoActivity gets the card under the "shine" key and gets no "from" extra,
			// unlike the shop, brand, goods and orders detail screens.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ShineInfoActivity.class);
					intent.putExtra("shine", shine);// 传递晒单实体
					activity.startActivity(intent);
				}
			});
			break;

		}
		case CardAdapter.ORDERS_CARD - 1: {
			// 清单实体
			final Orders orders = (Orders) card;
			// 一个清单
			ViewHolder ordersHolder;
			// Orders rows show up to two list items. The first has an image, name, description,
			// price and channel. The second, inside ll_goods, has the same fields except the
			// image.
			if (convertView == null) {
				ordersHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.card_orders, null);

				ordersHolder.civ_avatar = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
				ordersHolder.tv_card_name = (TextView) convertView.findViewById(R.id.tv_card_name);
				ordersHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_user_name);
				ordersHolder.tv_chat = (TextView) convertView.findViewById(R.id.tv_chat);

				ordersHolder.iv_image1 = (ImageView) convertView.findViewById(R.id.iv_image1);
				ordersHolder.tv_goods1_from = (TextView) convertView.findViewById(R.id.tv_goods1_from);
				ordersHolder.tv_goods2_from = (TextView) convertView.findViewById(R.id.tv_goods2_from);
				ordersHolder.tv_goods1_price = (TextView) convertView.findViewById(R.id.tv_goods1_price);
				ordersHolder.tv_goods2_price = (TextView) convertView.findViewById(R.id.tv_goods2_price);
				ordersHolder.tv_goods1_name = (TextView) convertView.findViewById(R.id.tv_goods1_name);
				ordersHolder.tv_goods2_name = (TextView) convertView.findViewById(R.id.tv_goods2_name);
				ordersHolder.tv_goods1_des = (TextView) convertView.findViewById(R.id.tv_goods1_des);
				ordersHolder.tv_goods2_des = (TextView) convertView.findViewById(R.id.tv_goods2_des);

				ordersHolder.tv_from = (TextView) convertView.findViewById(R.id.tv_orders_num);
				ordersHolder.tv_commend = (TextView) convertView.findViewById(R.id.tv_commend);
				ordersHolder.ib_more = (ImageButton) convertView.findViewById(R.id.ib_more);

				ordersHolder.ll_goods = (LinearLayout) convertView.findViewById(R.id.ll_goods1);
				ordersHolder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
				ordersHolder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
				convertView.setTag(ordersHolder);
			} else {
				ordersHolder = (ViewHolder) convertView.getTag();

			}
			if (!is_home) {
				ordersHolder.rl_root.setVisibility(View.GONE);
				ordersHolder.tv_chat.setVisibility(View.GONE);
			}

			if (from.equals("hot")) {
				ordersHolder.ib_more.setVisibility(View.GONE);
				ordersHolder.tv_chat.setVisibility(View.VISIBLE);
				ordersHolder.tv_chat.setBackgroundResource(R.drawable.tochat_bubble);
				Group orders_group = orders.group_info;
				if (orders_group != null) {
					if (orders_group.group_chat_num.equals("0") || Integer.valueOf(orders_group.group_chat_num) > 999) {
						if (Integer.valueOf(orders_group.group_chat_num) > 999) {
							ordersHolder.tv_chat.setText("999+");
						} else {

							ordersHolder.tv_chat.setText("开聊");
						}
					} else {

						ordersHolder.tv_chat.setText(orders_group.group_chat_num);
					}
				} else {
					ordersHolder.tv_chat.setText("开聊");
				}
				ordersHolder.tv_chat.setOnClickListener(new toChatOnclicklistener(activity, orders_group, String.valueOf(orders.type_id), orders.list_id));
			} else if (from.equals("home") || from.equals("other")) {
				ordersHolder.tv_chat.setVisibility(View.VISIBLE);
				ordersHolder.tv_chat.setText("");
				if (orders.is_fav == 0) {
					ordersHolder.tv_chat.setBackgroundResource(R.drawable.unlike);
				} else {
					ordersHolder.tv_chat.setBackgroundResource(R.drawable.like);
				}
				ordersHolder.tv_chat.setOnClickListener(new onCollectionListener(orders, ordersHolder.tv_chat));
			}

			// 加载数据
			String orders_url = orders.user_avatar_img;
			if (!TextUtils.isEmpty(orders_url)) {

				ordersHolder.civ_avatar.setImageUrl(orders_url);
			}

			if (!TextUtils.isEmpty(orders.user_nickname)) {
				ordersHolder.tv_type.setText(orders.user_nickname);
			}

			if (!TextUtils.isEmpty(orders.list_name)) {
				ordersHolder.tv_card_name.setText(orders.list_name);
			}

			// list_item_num is a numeric string, and list_items must hold that many entries up to
			// two, because items 0 and 1 are read by index. Example: "3" fills both slots, shows
			// ll_goods and makes the footer read "此清单共3个商品". "1" fills slot one and hides
			// ll_goods.
			String num = orders.list_item_num;
			if (num != null && Integer.valueOf(num) > 0) {
				ListItem listItem = orders.list_items.get(0);
				bitmapUtils.display(ordersHolder.iv_image1, listItem.list_item_object_image, new MyBitmapLoadListener());
				ordersHolder.tv_goods1_name.setText(listItem.goods_name);
				ordersHolder.tv_goods1_des.setText(orders.list_items.get(0).list_item_object_description);
				ordersHolder.tv_goods1_price.setText("￥" + listItem.goods_sale_price);
				ordersHolder.tv_goods1_from.setText(listItem.channel_name);
				if (Integer.valueOf(num) > 1) {
					ordersHolder.ll_goods.setVisibility(View.VISIBLE);
					ListItem listItem2 = orders.list_items.get(1);
					ordersHolder.tv_goods2_name.setText(listItem2.goods_name);
					ordersHolder.tv_goods2_des.setText(listItem2.list_item_object_description);
					ordersHolder.tv_goods2_price.setText("￥" + listItem2.goods_sale_price);
					ordersHolder.tv_goods2_from.setText(listItem2.channel_name);
				} else {
					ordersHolder.ll_goods.setVisibility(View.GONE);
				}
			}

			if (TextUtils.isEmpty(orders.show_tag_img)) {
				ordersHolder.iv_tag.setVisibility(View.GONE);
			} else {
				ordersHolder.iv_tag.setVisibility(View.VISIBLE);
				bitmapUtils.display(ordersHolder.iv_tag, orders.show_tag_img);
			}
			ordersHolder.tv_from.setText("此清单共" + orders.list_item_num + "个商品");
			ordersHolder.tv_commend.setText(orders.recommend_reason);

			orders.obj_id = orders.list_id;
			ordersHolder.ib_more.setOnClickListener(new FeedBackOnclickListener(activity, orders));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, OrdersInfoActivity.class);
					intent.putExtra("card", orders);// 传递清单实体Bean
					intent.putExtra("from", from);// 传递判断是否是首页进入
					activity.startActivity(intent);
				}
			});
			break;
		}
		case CardAdapter.ARTICLE_CARD - 1: {
			final Article article = (Article) card;
			ViewHolder articleHolder;
			if (convertView == null) {
				articleHolder = new ViewHolder();
				// Article, survey and activity cards all inflate card_article and bind the same
				// two views, a banner and a delete icon. Each has its own view type, so rows are
				// recycled only within that type.
				convertView = View.inflate(activity, R.layout.card_article, null);
				articleHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				articleHolder.iv_image1 = (ImageView) convertView.findViewById(R.id.iv_delete);

				convertView.setTag(articleHolder);
			} else {
				articleHolder = (ViewHolder) convertView.getTag();

			}

			String article_banner_img = article.article_banner_img;
			if (!TextUtils.isEmpty(article_banner_img)) {
				bitmapUtils.display(articleHolder.iv_image, article_banner_img, new MyBitmapLoadListener());
			}
			// The delete icon posts feedback for this card and then has the host remove it. A tap
			// on the row instead opens the article's article_url in StarPlanActivity.
			articleHolder.iv_image1.setOnClickListener(new DeleteCardListener(article));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, StarPlanActivity.class);
					intent.putExtra("url", article.article_url);
					activity.startActivity(intent);
				}
			});
			break;
		}
		case CardAdapter.USER_CARD - 1: {
			final User user = (User) card;
			ViewHolder userHolder;
			if (convertView == null) {
				userHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.card_user, null);
				userHolder.civ_avatar = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
				userHolder.tv_chat = (TextView) convertView.findViewById(R.id.tv_chat);
				userHolder.tv_card_name = (TextView) convertView.findViewById(R.id.tv_card_name);
				userHolder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
				userHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_tags);
				userHolder.ib_more = (ImageButton) convertView.findViewById(R.id.ib_more);
				userHolder.tv_commend = (TextView) convertView.findViewById(R.id.tv_commend);

				userHolder.tv_goods1_name = (TextView) convertView.findViewById(R.id.tv_chats);
				userHolder.tv_goods2_name = (TextView) convertView.findViewById(R.id.tv_goods);
				userHolder.tv_goods3_name = (TextView) convertView.findViewById(R.id.tv_orders);
				userHolder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
				convertView.setTag(userHolder);
			} else {
				userHolder = (ViewHolder) convertView.getTag();

			}

			if (!is_home) {
				userHolder.rl_root.setVisibility(View.GONE);
				userHolder.tv_chat.setVisibility(View.GONE);
			}

			if (from.equals("hot")) {
				userHolder.ib_more.setVisibility(View.GONE);
				userHolder.tv_chat.setVisibility(View.VISIBLE);
				userHolder.tv_chat.setBackgroundResource(R.drawable.tochat_bubble);
				Group user_group = user.group_info;
				if (user_group != null) {
					if (user_group.group_chat_num.equals("0") || Integer.valueOf(user_group.group_chat_num) > 999) {
						if (Integer.valueOf(user_group.group_chat_num) > 999) {
							userHolder.tv_chat.setText("999+");
						} else {
							userHolder.tv_chat.setText("开聊");
						}
					} else {
						userHolder.tv_chat.setText(user_group.group_chat_num);
					}
				} else {
					userHolder.tv_chat.setText("开聊");
				}
				userHolder.tv_chat.setOnClickListener(new toChatOnclicklistener(activity, user_group, String.valueOf(user.type_id), user.user_id));
			} else if (from.equals("home") || from.equals("other")) {
				userHolder.tv_chat.setVisibility(View.VISIBLE);
				userHolder.tv_chat.setText("");
				if (user.is_fav == 0) {
					userHolder.tv_chat.setBackgroundResource(R.drawable.unlike);
				} else {
					userHolder.tv_chat.setBackgroundResource(R.drawable.like);
				}
				userHolder.tv_chat.setOnClickListener(new onCollectionListener(user, userHolder.tv_chat));
			}

			String user_url = user.user_avatar_img;
			if (!TextUtils.isEmpty(user_url)) {
				userHolder.civ_avatar.setImageUrl(user_url);
			} else {
				userHolder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			}
			userHolder.tv_commend.setText(user.recommend_reason);
			userHolder.tv_card_name.setText(user.user_nickname);

			// An empty GPS address shows a fixed placeholder text instead.
			if (TextUtils.isEmpty(user.user_gps_address)) {
				userHolder.tv_from.setText("DX3906星系");
			} else {
				userHolder.tv_from.setText(user.user_gps_address);
			}
			// The holder's goods-name fields are reused here. The layout views tv_chats, tv_goods
			// and tv_orders receive the user's group count, bought count and list count, each
			// turned into text with String.valueOf.
			userHolder.tv_goods1_name.setText(String.valueOf(user.user_group_num));
			userHolder.tv_goods2_name.setText(String.valueOf(user.user_buy_num));
			userHolder.tv_goods3_name.setText(String.valueOf(user.user_list_num));
			List<String> user_tags = user.user_tags;
			// A recycled row drops the tags of the user it showed before.
			userHolder.ll_root.removeAllViews();
			if (user_tags != null && user_tags.size() > 0) {
				for (String tagName : user_tags) {
					// Each tag is a plain TextView with default styling, built anew on every
					// binding.
					TextView tagView = new TextView(activity);
					tagView.setText(tagName);
					userHolder.ll_root.addView(tagView);
				}
			}
			user.obj_id = user.user_id;
			userHolder.ib_more.setOnClickListener(new FeedBackOnclickListener(activity, user));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The user goes to UserInfoActivity under the "userInfo" key.
					Intent intent = new Intent(activity, UserInfoActivity.class);
					intent.putExtra("userInfo", user);
					activity.startActivity(intent);
				}
			});
			break;
		}
		case CardAdapter.GROUP_CARD - 1: {
			final Group group = (Group) card;
			// 一个组
			ViewHolder groupHolder;
			if (convertView == null) {
				groupHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.card_group, null);
				groupHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
				groupHolder.tv_card_name = (TextView) convertView.findViewById(R.id.tv_group_name);
				groupHolder.riv_icon = (CircleImageView) convertView.findViewById(R.id.riv_icon);
				groupHolder.riv_icon2 = (CircleImageView) convertView.findViewById(R.id.riv_icon2);
				groupHolder.ib_more = (ImageButton) convertView.findViewById(R.id.ib_more);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (ViewHolder) convertView.getTag();
			}
			// Only one or two logos are drawn. With one logo, riv_icon gets it and riv_icon2 is
			// reset to its placeholder; with two, both are filled. Each placeholder is set before
			// the URL, and the requested size is 100 dp, converted to pixels by UIUtils.dip2px.
			if (group.group_logos != null && group.group_logos.size() > 0) {
				if (group.group_logos.size() == 1) {
					groupHolder.riv_icon.setImageResource(R.drawable.wave_buddy_icon);
					groupHolder.riv_icon.setImageUrl(group.group_logos.get(0), UIUtils.dip2px(100), UIUtils.dip2px(100));
					groupHolder.riv_icon2.setImageResource(R.drawable.wave_buddy_icon3);
				}
				if (group.group_logos.size() == 2) {
					groupHolder.riv_icon.setImageResource(R.drawable.wave_buddy_icon);
					groupHolder.riv_icon.setImageUrl(group.group_logos.get(0), UIUtils.dip2px(100), UIUtils.dip2px(100));
					groupHolder.riv_icon2.setImageResource(R.drawable.wave_buddy_icon3);
					groupHolder.riv_icon2.setImageUrl(group.group_logos.get(1), UIUtils.dip2px(100), UIUtils.dip2px(100));
				}
			} else {
				groupHolder.riv_icon.setImageResource(R.drawable.wave_buddy_icon);
				groupHolder.riv_icon2.setImageResource(R.drawable.wave_buddy_icon3);
			}
			// group_bg_color must be a colour string that Color.parseColor accepts, such as
			// "#RRGGBB". Any other text throws IllegalArgumentException, and null fails as well.
			groupHolder.ll_root.setBackgroundColor(Color.parseColor(group.group_bg_color));
			groupHolder.ib_more.setOnClickListener(new FeedBackOnclickListener(activity, group));
			// 加载数据
			groupHolder.tv_card_name.setText(group.group_name);

			// The group is stored on ll_root and read back in onClick, so a tap opens the group
			// currently bound to the reused row. ChatActivity is told with is_invite true that it
			// was opened as an invitation.
			groupHolder.ll_root.setTag(group);
			groupHolder.ll_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Group group = (Group) v.getTag();
					Intent intent = new Intent(activity, ChatActivity.class);
					intent.putExtra("is_invite", true);
					intent.putExtra("group", group);
					activity.startActivity(intent);

				}
			});
			break;
		}
		case CardAdapter.IMPORT_CARD - 1: {
			final Function Import = (Function) card;

			ViewHolder importHolder;
			if (convertView == null) {
				importHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.card_import, null);
				importHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_import);
				importHolder.iv_image1 = (ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(importHolder);
			} else {
				importHolder = (ViewHolder) convertView.getTag();
			}
			// 加载数据
			bitmapUtils.display(importHolder.iv_image, Import.bg_img, new MyBitmapLoadListener());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The import card opens ShoppingAccountActivity with no extras. Its delete
					// icon, like the article's, goes through DeleteCardListener, which maps
					// type_id 10 to "100".
					Intent intent = new Intent(activity, ShoppingAccountActivity.class);
					activity.startActivity(intent);
				}
			});
			importHolder.iv_image1.setOnClickListener(new DeleteCardListener(Import));
			break;
		}
		case CardAdapter.SURVEY_CARD - 1: {
			final Article article = (Article) card;
			ViewHolder article2Holder;
			if (convertView == null) {
				article2Holder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.card_article, null);
				article2Holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				article2Holder.iv_image1 = (ImageView) convertView.findViewById(R.id.iv_delete);

				convertView.setTag(article2Holder);
			} else {
				article2Holder = (ViewHolder) convertView.getTag();

			}

			String url = article.article_banner_img;
			if (!TextUtils.isEmpty(url)) {
				bitmapUtils.display(article2Holder.iv_image, url, new MyBitmapLoadListener());
			}
			article2Holder.iv_image1.setOnClickListener(new DeleteCardListener(article));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Survey cards open article_from_url in SurveyActivity, whereas article cards
					// open article_url in StarPlanActivity.
					Intent intent = new Intent(activity, SurveyActivity.class);
					intent.putExtra("url", article.article_from_url);
					activity.startActivity(intent);
				}
			});
			break;
		}
		case CardAdapter.RESULT_CARD - 1: {
			final Function function = (Function) card;

			ViewHolder resultHolder;
			if (convertView == null) {
				resultHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.card_result, null);
				resultHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_result);
				resultHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_result);
				convertView.setTag(resultHolder);
			} else {
				resultHolder = (ViewHolder) convertView.getTag();

			}
			// msg must not be null, since the for-each loop reads it. The container is emptied
			// first, so a recycled row does not collect lines from earlier cards. Each text gets
			// its own TextView from item_card_result_text.
			ArrayList<String> msg = function.msg;
			resultHolder.ll_root.removeAllViews();
			for (String text : msg) {
				View view = View.inflate(activity, R.layout.item_card_result_text, null);
				TextView tv_result = (TextView) view.findViewById(R.id.tv_result);
				tv_result.setText(text);
				resultHolder.ll_root.addView(tv_result);
			}

			// The result image loads through MyBitmapLoadListener, so it fades in when it comes
			// from the URI. This card sets no click listener.
			bitmapUtils.display(resultHolder.iv_image, function.bg_img, new MyBitmapLoadListener());

			break;
		}
		case CardAdapter.TIME_CARD - 1: {
			ViewHolder timeHolder;
			if (convertView == null) {
				timeHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.card_time, null);

				timeHolder.tv_card_name = (TextView) convertView.findViewById(R.id.tv_time);

				convertView.setTag(timeHolder);
			} else {
				timeHolder = (ViewHolder) convertView.getTag();

			}

			// show_time is a string of epoch milliseconds. Long.valueOf throws
			// NumberFormatException if it is not numeric.
			long show_time = Long.valueOf(card.show_time);
			long times = Math.abs(System.currentTimeMillis() - show_time);
			SimpleDateFormat formatter = null;
			// The age of the time picks the format. The year bound uses 365L so that its product,
			// 31,536,000,000 ms, is computed as a long; as an int it would overflow past
			// 2,147,483,647. The day bound, 86,400,000 ms, fits in an int. Example: a card shown 3
			// hours ago gets "HH:mm", and one from 40 days ago gets "MM-dd HH:mm:ss". Math.abs
			// makes future times count the same way.
			if (times > 365L * 24 * 3600 * 1000) {
				formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			} else if (times > 24 * 3600 * 1000) {
				formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
			} else {
				formatter = new SimpleDateFormat("HH:mm");
			}
			// SimpleDateFormat uses the device's default time zone and locale here, since none is
			// given.
			String time = formatter.format(new Date(show_time));

			// Example: a formatted time of 14:05 yields "以下为14:05的推荐".
			timeHolder.tv_card_name.setText("以下为" + time + "的推荐");

			break;
		}
		case CardAdapter.ACTIVITY_CARD - 1: {
			final Ads ads = (Ads) card;
			ViewHolder adsHolder;
			if (convertView == null) {
				adsHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.card_article, null);
				adsHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				adsHolder.iv_image1 = (ImageView) convertView.findViewById(R.id.iv_delete);

				convertView.setTag(adsHolder);
			} else {
				adsHolder = (ViewHolder) convertView.getTag();

			}

			String img_url = ads.ads_image;
			if (!TextUtils.isEmpty(img_url)) {
				bitmapUtils.display(adsHolder.iv_image, img_url, new MyBitmapLoadListener());
			}
			adsHolder.iv_image1.setOnClickListener(new DeleteCardListener(ads));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Ads open ads_url in StarPlanActivity, the same screen the article card uses.
					Intent intent = new Intent(activity, StarPlanActivity.class);
					intent.putExtra("url", ads.ads_url);
					activity.startActivity(intent);
				}
			});

			break;
		}
		case CardAdapter.CATEGORY_CARD - 1: {

			ViewHolder CategoryHolder;
			if (convertView == null) {
				CategoryHolder = new ViewHolder();
				// Category headers reuse the card_time layout and its tv_time view, and show
				// show_msg as it is instead of a formatted time.
				convertView = View.inflate(activity, R.layout.card_time, null);

				CategoryHolder.tv_card_name = (TextView) convertView.findViewById(R.id.tv_time);

				convertView.setTag(CategoryHolder);
			} else {
				CategoryHolder = (ViewHolder) convertView.getTag();

			}

			CategoryHolder.tv_card_name.setText(card.show_msg);
			break;
		}

		}
		// Each row returned from a handled case carries its position as its view id, matching
		// getItemId.
		convertView.setId(position);

		return convertView;

	}

	// Sends the goods' current buy_is_secret, already flipped by the long-click listener, to the
	// "goodsencrypt" endpoint with the logged-in user's uniqid header. It must be called after
	// that local flip, because the request takes the new value from the Goods object.
	protected void setGoodsEncrypt(final Goods goods) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "goodsencrypt", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams params) {

				params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				params.addBodyParameter("goods_id", goods.goods_id);
				params.addBodyParameter("encrypt", String.valueOf(goods.buy_is_secret));
			}

			@Override
			public void onSuccess(String json) {
				// errorno 0 means success. Only then is the new lock state saved to the local card
				// store. Otherwise the lock flips back and the server's message is shown.
				if (JsonUtils.getErrorno(json) == 0) {
					CardDao.getInstance().updataCard(goods);
				} else {
					goods.buy_is_secret = goods.buy_is_secret == 0 ? 1 : 0;
					notifyDataSetChanged();
					UIUtils.showToastSafe(JsonUtils.getShowMsg(json));
				}

			}

			@Override
			public void onFailure(HttpException exc, String message) {
				// A network failure undoes the local flip. notifyDataSetChanged makes getView
				// rebind the visible rows, which brings the lock overlay back in line with
				// buy_is_secret.
				goods.buy_is_secret = goods.buy_is_secret == 0 ? 1 : 0;
				notifyDataSetChanged();
				UIUtils.showToastSafe("网络异常");
			}
		});
	}

	// One holder class serves every card type. Each case fills only the fields its layout needs
	// and leaves the others null, so a field may be used only within the case that assigned it.
	@SuppressWarnings("unused")
	private class ViewHolder {

		TextView tv_chat;// 开聊

		LinearLayout ll_card_good_reword;
		LinearLayout ll_goods;
		TextView tv_goods1_des;// /一卡描述
		TextView tv_goods2_des;// /二卡描述
		TextView tv_goods3_des;

		TextView tv_card_name;// 卡名
		TextView tv_from;
		TextView tv_type;// 描述
		TextView tv_logo;
		ImageView iv_image1;
		ImageView iv_image3;
		ImageView iv_image4;
		ImageView iv_image;// 卡主图
		CircleImageView civ_avatar;
		/**
		 * The shop's ten goods image slots, in the order iv_image1 to iv_image10; the shop case
		 * indexes 0 to 9 into this list.
		 */
		List<ImageView> ivs;
		/**
		 * The lock overlay for goods; the shop case stores its description row here instead.
		 */
		RelativeLayout rl_lock;
		TextView tv_reword_price;
		TextView tv_price;// 均价
		TextView tv_commend;// 推荐语

		TextView tv_goods1_name;// 具体的商品信息
		TextView tv_goods2_name;// 具体的商品信息
		TextView tv_goods3_name;// 具体的商品信息

		TextView tv_goods1_price;// 具体的商品信息
		TextView tv_goods2_price;// 具体的商品信息
		TextView tv_goods3_price;// 具体的商品信息
		TextView tv_goods4_price;// 具体的商品信息
		TextView tv_goods1_from;// 具体的商品信息
		TextView tv_goods2_from;// 具体的商品信息

		ImageButton ib_more;
		/**
		 * The bottom bar that most card types hide when the host is not one of the two home
		 * activities.
		 */
		RelativeLayout rl_root;

		/**
		 * Holds a different container for each type: the tag row for users, the coloured root for
		 * groups and the text list for result cards.
		 */
		LinearLayout ll_root;
		ViewPager vp_group;

		FrameLayout fl_root;

		CircleImageView riv_icon;// 圆形图片

		CircleImageView riv_icon2;// 圆形图片

		ImageView iv_tag;

	}

	// 自定义callback
	private class MyBitmapLoadListener extends BitmapLoadCallBack<View> {

		/**
		 * Shows the loaded bitmap and fades it in over 200 ms only when BitmapLoadFrom reports
		 * URI, so images served from a cache appear at once.
		 */
		@Override
		public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			((ImageView) container).setImageBitmap(bitmap);
			if (from.toString().equals("URI")) {
				ObjectAnimator oa = ObjectAnimator.ofFloat(container, "alpha", 0.0f, 1.0f).setDuration(200);
				oa.start();
			}
		}

		/**
		 * A failed load leaves the view as it was, and no placeholder is set.
		 */
		@Override
		public void onLoadFailed(View container, String uri, Drawable drawable) {

		}
	}

	/**
	 * 删除卡片
	 */
	private class DeleteCardListener implements View.OnClickListener {
		/**
		 * The card whose delete icon was tapped; its type_id and obj_id go into the feedback
		 * request.
		 */
		private Card card;
		/**
		 * The server-side type code is set in setRequestParams from the card's type_id. It is kept
		 * per listener, and each binding creates a new listener.
		 */
		private String type_id;

		public DeleteCardListener(Card card) {
			this.card = card;
		}

		@Override
		public void onClick(View v) {

			// Both callbacks end in handDeleteMessage, and the response body is never parsed.
			WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "feedback", new WaveHttpUtils.NetWorkCallBack() {
				@Override
				public void setRequestParams(RequestParams params) {
					params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
					/**
					 * （2）type_id：int，信息类型编号（100:第三方导入清单 13:攻略文章（或调查表）)
					 */
					if (card.type_id == 10) {
						type_id = "100";// 第三方导入清单
					} else if (card.type_id == 7 || card.type_id == 12) {
						type_id = "13";// 攻略文章（或调查表）
					}
					params.addBodyParameter("type_id", type_id);
					// obj_id is sent only when it is non-empty. getView does not set obj_id for
					// article, import, survey or ads cards, so it comes from the card as received.
					if (!TextUtils.isEmpty(card.obj_id))
						params.addBodyParameter("obj_id", String.valueOf(card.obj_id));
				}

				@Override
				public void onSuccess(String json) {
					// The removal is posted through a Handler instead of editing data here, so the
					// host that owns the list makes the change.
					handDeleteMessage(card);
				}

				@Override
				public void onFailure(HttpException exc, String msg) {

					handDeleteMessage(card);

				}
			});
		}
	}

	/**
	 * 向接收Handler发送消息，移除卡片（无论反馈卡片删除，是否操作成功）
	 * 
	 * @param card
	 */
	private void handDeleteMessage(Card card) {
		// Message.obtain takes a message from the platform's pool rather than allocating a new one
		// each time.
		Message msg = Message.obtain();
		// REMOVE_CARD is the code the receiving handlers treat as "remove this card". msg.obj
		// carries the card to remove.
		msg.what = HomeFragment.REMOVE_CARD;
		msg.obj = card;
		// The message goes to page 0 of HomeActivity's fragments or to ChangeOtherActivity's
		// handler. Any other host activity fails here with a ClassCastException.
		if (className.equals("com.privolor.android.view.activity.HomeActivity")) {
			HomeFragment fragment = (HomeFragment) ((HomeActivity) activity).getHomeFragment(0);
			fragment.handler.sendMessage(msg);
		} else {
			((ChangeOtherActivity) activity).handler.sendMessage(msg);
		}

	}

	// Toggles a card's like state on the server. The endpoint and parameter name are chosen once
	// per listener from the card's type_id, and the value sent is the opposite of the current
	// is_fav.
	private class onCollectionListener implements View.OnClickListener {

		private TextView tv_chat;
		private Card card;
		private String url;
		private String param;

		/**
		 * 收藏或关注
		 */
		public onCollectionListener(Card card, TextView tv_chat) {
			this.card = card;
			this.tv_chat = tv_chat;
			// type_id 3 (goods) and 5 (orders) are favourited through "fav" with is_fav. Shops,
			// brands and users are followed through "follow" with is_follow. In both cases the
			// local flag is is_fav.
			if (card.type_id == 3 || card.type_id == 5) {
				param = "is_fav";
				url = "fav";
			} else {
				param = "is_follow";
				url = "follow";
			}
		}

		@Override
		public void onClick(View v) {
			WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, url, new WaveHttpUtils.NetWorkCallBack() {
				@Override
				public void setRequestParams(RequestParams params) {
					params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);

					// Example: is_fav 0 sends 1 to add the like, and is_fav 1 sends 0 to cancel
					// it.
					if (card.is_fav == 0) {
						params.addBodyParameter(param, "1");
					} else {
						params.addBodyParameter(param, "0");
					}
					params.addBodyParameter("type_id", String.valueOf(card.type_id));
					// obj_id was set in getView for shop, brand, goods, orders and user cards
					// before any click could reach this point.
					params.addBodyParameter("obj_id", card.obj_id);
				}

				@Override
				public void onSuccess(String json) {
					// The JSON body is not checked for an error code. The flag and icon flip only
					// here, so a request that reaches onFailure leaves both unchanged.
					if (card.is_fav == 0) {
						card.is_fav = 1;
						tv_chat.setBackgroundResource(R.drawable.like);
						if (url.equals("fav")) {
							UIUtils.showOnceToast("已收藏");
						} else {
							UIUtils.showOnceToast("已关注");
						}
					} else {
						card.is_fav = 0;
						tv_chat.setBackgroundResource(R.drawable.unlike);
						UIUtils.showOnceToast("已取消");
					}
				}

				@Override
				public void onFailure(HttpException exc, String msg) {
					// On network failure only a toast appears, and is_fav and the icon keep their
					// state.
					UIUtils.showOnceToast("网络异常");
				}
			});

		}

	}

}
