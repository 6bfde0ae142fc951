/*
 * Home screen fragment: a pull-to-refresh card list with a banner carousel as its header. initView
 * inflates the views and wires the refresh, load-more, search and page-change listeners. initData
 * first renders the banner and list JSON cached in preferences, then requests "userindex". Each
 * response goes through processJsonObject, which stages parsed cards in newCardList and posts a
 * message; the handler then merges them into cardList on its looper via setData2ListView. The
 * fields is_loading, mPage and CURRENT_TYPE are shared between the refresh and load-more paths,
 * and mPage is stepped back when a load-more request yields nothing usable.
 */
package com.privolor.android.view.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.privolor.android.controller.dao.CardDao;
import com.privolor.android.controller.utils.BeanUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.SpUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.model.domain.BannerBean;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Category;
import com.privolor.android.model.view.HomeListView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.activity.SearchActivity;
import com.privolor.android.view.activity.ShineEventActivity;
import com.privolor.android.view.activity.StarPlanActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页内容碎片
 */
public class HomeFragment extends BaseFragment {

	private HomeListView listView;
	private CardAdapter mCardAdapter;
	/** 存储服务器数据 */
	private List<Card> cardList;
	private SharedPreferences sps;

	private List<Category> categories;
	private int currentImagePager;
	private LinearLayout ll_banner_points;

	private View view;
	private Category category;
	private ImageView iv_cata;
	/**
	 * Staging buffer for cards parsed from one response; setData2ListView moves its contents into
	 * cardList and then clears it, but only when it held at least one card.
	 */
	private List<Card> newCardList = new ArrayList<Card>();
	/**
	 * Sent as the "offset" query parameter; nothing in this class changes it from 0.
	 */
	private int offset = 0;
	/**
	 * Blocks overlapping requests; getHomeCardList sets it, and it is cleared when a response
	 * parses, when parsing yields null, or when the request fails.
	 */
	private boolean is_loading = false;
	private HomeActivity activity;
	// 轮转图数据
	private List<BannerBean> bannerBeanList = new ArrayList<BannerBean>();
	private TextView tv_search;
	private LinearLayout ll_title;

	View topView;

	private ViewPager topViewPager;
	private LinearLayout ll_result;
	private TextView tv_result;
	private LoadingView loadingView;

	/** 卡片列表数据请求成功 */
	public static final int CARD_LIST_DATA_SUCESS = 200;
	/** 数据请求成功 */
	private static final int DATA_SUCCESS = 0;
	public static final int EDIT_CATEGORY = 1;
	/** 删除卡片 */
	public static final int REMOVE_CARD = 5;

	private int newCardNum;

	private static final int NEW_DATA = 1;

	private static final int OLD_DATA = 2;

	/**
	 * Mode of the most recent request; onSuccess reads it, not the callback's own type, to decide
	 * whether to cache the banner.
	 */
	private int CURRENT_TYPE = NEW_DATA;

	private BitmapUtils bitmapUtils;
	private String banner_json_cache;
	/**
	 * Preference key for the cached top_banner array, written on refresh and read back in
	 * initData.
	 */
	private final String TOP_BANNER_CACHE_NAME = "banner_cache";
	/**
	 * Preference key for the whole cached "userindex" response, replayed as a NEW_DATA batch on
	 * the next initData.
	 */
	private final String LIST_CACHE_NAME = "list_cache";
	private String list_json_cache;
	/**
	 * 1-based page number; reset to 1 on pull refresh and incremented before each load-more.
	 */
	private int mPage = 1;

	@Override
	public View initView() {

		// The host activity must be a HomeActivity or this cast throws.
		activity = (HomeActivity) mActivity;
		bitmapUtils = WaveApplication.getBitmapUtils();
		view = View.inflate(mActivity, R.layout.fragment_home, null);
		// The banner view is inflated on its own because it is attached as a list header only when
		// fillBanner has banners to show.
		topView = View.inflate(mActivity, R.layout.top_viewpager, null);
		topViewPager = (ViewPager) topView.findViewById(R.id.vp_banner);
		ll_banner_points = (LinearLayout) topView.findViewById(R.id.ll_banner_points);
		tv_search = (TextView) view.findViewById(R.id.tv_search);
		// 搜索栏
		tv_search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(activity,SearchActivity.class));
			}
		});
		loadingView = (LoadingView) view.findViewById(R.id.lv_loading);
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		ll_result = (LinearLayout) view.findViewById(R.id.ll_result);
		tv_result = (TextView) view.findViewById(R.id.tv_result);

		listView = (HomeListView) view.findViewById(R.id.rlv_list);

		if (activity.jumpLoginRegist()) {
			listView.IsVisitor(true);
		}

		// listView加监听
		listView.setOnRefreshListener(new HomeListView.OnRefreshListener() {
			// 下拉
			public void onPullRefresh() {
				CURRENT_TYPE = NEW_DATA;

				// A pull refresh during a running request is ignored; otherwise the page is reset
				// so the request fetches the first page.
				if (is_loading) {

				} else {
					is_loading = true;
					mPage = 1;
					getHomeCardList(CURRENT_TYPE);
				}
			}

			// 滑动
			public void onLoadingMore() {
				if (is_loading) {
					return;
				}
				// The page is advanced before the request; if the request fails or does not parse,
				// it is stepped back, e.g. 3 returns to 2, so the next attempt asks for the same
				// page.
				CURRENT_TYPE = OLD_DATA;
				mPage = mPage + 1;
				getHomeCardList(CURRENT_TYPE);
			}
		});

		// 顶部滚动事件

		topViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int currentPage) {
				// Relies on one dot per page, which fillViewPage creates when there is more than
				// one banner; the old dot is disabled before the new one is enabled.
				ll_banner_points.getChildAt(currentImagePager).setEnabled(false);
				ll_banner_points.getChildAt(currentPage).setEnabled(true);
				currentImagePager = currentPage;
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		return view;
	}

	/** 初始化title */
	private void initTitle() {
		// Inserts a synthetic "首页" category with id 0 at the front; categories must already be
		// non-null, as getCategoryList makes it.
		Category cate = new Category();
		cate.cate_name = "首页";
		cate.cate_id = 0;
		categories.add(0, cate);
		category = cate;
	}

	@Override
	public void initData() {
		super.initData();

		// 读取存储的数据
		if (cardList == null) {
			cardList = new ArrayList<Card>();
		} else {
			cardList.clear();
		}

		mCardAdapter = new CardAdapter(mActivity, cardList, "home");
		listView.setAdapter(mCardAdapter);

		// 缓存轮转图
		banner_json_cache = (String) SpUtils.getParam(mActivity, TOP_BANNER_CACHE_NAME, "");
		banner_json_cache = banner_json_cache.trim();
		if (banner_json_cache != null && !TextUtils.isEmpty(banner_json_cache)) {
			fillBanner(banner_json_cache);
			fillViewPage();
		}
		// 缓存列表
		list_json_cache = (String) SpUtils.getParam(mActivity, LIST_CACHE_NAME, "");
		list_json_cache = list_json_cache.trim();
		if (list_json_cache != null && !TextUtils.isEmpty(list_json_cache)) {
			// The cached list goes through the same parse and handler path as a NEW_DATA response,
			// so it fills the list until fresh data replaces it.
			processJsonObject(list_json_cache, NEW_DATA);
		}

		getHomeCardList(NEW_DATA);
	}

	/**
	 * 获取首页列表界面数据
	 */
	private void getHomeCardList(final int type) {

		is_loading = true;

		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userindex", new WaveHttpUtils.NetWorkCallBack() {

			public void setRequestParams(RequestParams mParams) {

				// The uniqid header is added only when the current user has a non-empty one.
				if (!TextUtils.isEmpty(WaveApplication.getInstance().getUser_2().uniqid)) {
					mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				}

				mParams.addQueryStringParameter("type", String.valueOf(type));
				mParams.addQueryStringParameter("offset", String.valueOf(offset));
				mParams.addQueryStringParameter("encode", "no");
				mParams.addQueryStringParameter("page", String.valueOf(mPage));

			}

			public void onSuccess(String json) {

				// On a non-null result, processJsonObject has already queued the list update and
				// cleared is_loading.
				JSONObject jsonObject = processJsonObject(json, type);

				if (jsonObject == null) {
					if (type == OLD_DATA) {
						mPage = mPage - 1;
					}
					listView.completeRefresh();
					is_loading = false;
					return;
				}

				// Only a refresh stores the banner and the full response as cache, and only when
				// the response contains top_banner.
				if (CURRENT_TYPE == NEW_DATA) {
					JSONArray topBannerArray = jsonObject.getJSONArray("top_banner");
					if (topBannerArray != null) {
						String topBannerString = topBannerArray.toJSONString();
						SpUtils.setParam(mActivity, TOP_BANNER_CACHE_NAME, topBannerString);
						SpUtils.setParam(mActivity, LIST_CACHE_NAME, json);
						fillBanner(topBannerString);
					}
				}

			}

			public void onFailure(HttpException exc, String msg) {
				UIUtils.showToastSafe("网络异常");
				if (type == OLD_DATA) {
					mPage = mPage - 1;
				}
				// Hides the initial loading view even on failure, so a first-load error does not
				// leave the spinner showing.
				loadingView.setVisibility(View.GONE);
				listView.completeRefresh();
				is_loading = false;
			}
		});
	}

	@Nullable
	private JSONObject processJsonObject(String json, int type) {
		JSONObject jsonObject = JSON.parseObject(json);

		if (jsonObject == null) {
			jsonObject = null;
		} else {
			// The response-level list_limit is copied onto every card built from this response.
			int limit = jsonObject.getIntValue("list_limit");
			JSONArray card_list_array = jsonObject.getJSONArray("card_list");
			if ((card_list_array == null || card_list_array.size() == 0)) {

			} else {
				for (Object object : card_list_array) {
					JSONObject jsonObj = JSON.parseObject(object.toString());
					String type_id = jsonObj.getString("type_id");
					String sub_type_id = jsonObj.getString("sub_type_id");
					Object itemObject = jsonObj.get("item");
					// BeanUtils picks the Card form from type_id and sub_type_id; entries it
					// returns null for are skipped.
					Card card = BeanUtils.switchType2Card(type_id, sub_type_id, itemObject.toString());
					if (card != null) {
						card.list_limit = limit;
						card.show_tag_img = jsonObj.getString("show_tag_img");
						newCardList.add(card);
					}
				}
			}

			// 界面更新
			Message msg = Message.obtain();
			msg.what = CARD_LIST_DATA_SUCESS;
			// The type is boxed here and unboxed in handleMessage.
			msg.obj = type;
			handler.sendMessage(msg);

			is_loading = false;
		}
		return jsonObject;
	}

	/**
	 * 设置数据展示在listView
	 * 
	 * @param type
	 *            刷新类型，1下拉刷新，2加载更多
	 */
	private void setData2ListView(int type) {

		newCardNum = newCardList.size();

		// An empty batch leaves the list as it is; only load-more reports that there is nothing
		// more.
		if (newCardNum == 0) {
			if (type == OLD_DATA) {

				UIUtils.showOnceToast("没有啦！~\\(≧▽≦)/~待会儿再来吧，小编正在哼哧哼哧地找好东西为你推荐~");

			}
		} else {
			if (type == NEW_DATA) {
				cardList.clear();
				if (cardList.size() != 0) {
					Card timeCard = new Card();
					timeCard.type_id = 14;
					timeCard.show_time = String.valueOf(System.currentTimeMillis());
					cardList.add(0, timeCard);
					scroll = true;
				}

				// After the clear, the list becomes exactly the new batch, and setSelection(0)
				// scrolls back to the top.
				cardList.addAll(0, newCardList);
				mCardAdapter.notifyDataSetChanged();
				listView.setSelection(0);

			} else if (type == OLD_DATA) {
				// Load-more appends the batch after the cards already shown.
				cardList.addAll(newCardList);
				mCardAdapter.notifyDataSetChanged();
			}
			newCardList.clear();
		}

	}

	@SuppressWarnings("unused")
	private boolean scroll;

	public HomeFragment() {
		super();
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so list and view changes queued
	 * from the network callbacks run there.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CARD_LIST_DATA_SUCESS: {
				int type = (Integer) msg.obj;
				loadingView.setVisibility(View.GONE);
				listView.completeRefresh();
				setData2ListView(type);
				break;
			}

			case REMOVE_CARD:
				// msg.obj must be the Card; it is removed from the shown list and from local
				// storage by its obj_id.
				Card newCard = (Card) msg.obj;
				cardList.remove(newCard);
				mCardAdapter.notifyDataSetChanged();
				CardDao.getInstance().deleteCard(newCard.obj_id);
				break;
			default:
				break;
			}

		};
	};

	/**
	 * 缓存轮转图
	 * 
	 * @param topBannerString
	 */
	private void fillBanner(String topBannerString) {
		// bannerBeanList is cleared before parsing so each call replaces the previous banners; an
		// empty or null array leaves any existing header in place with no pages.
		JSONArray top_banner_list = JSON.parseArray(topBannerString);
		bannerBeanList.clear();

		if ((top_banner_list == null) || top_banner_list.size() == 0) {

		} else {
			// The header is removed before being added so repeated refreshes do not stack
			// duplicate headers.
			listView.removeHeaderView(topView);
			listView.addHeaderView(topView);
			for (Object object : top_banner_list) {

				JSONObject jsonObj = JSON.parseObject(object.toString());
				String activity_id = jsonObj.getString("activity_id");
				String activity_name = jsonObj.getString("activity_name");
				String activity_image_url = jsonObj.getString("activity_image_url");
				String activity_url = jsonObj.getString("activity_url");
				BannerBean bannerBean = new BannerBean(activity_id, activity_name, activity_image_url, activity_url);
				bannerBeanList.add(bannerBean);

			}

		}
		fillViewPage();
	}

	/**
	 * Builds one ImageView per banner on demand and removes it from the container in destroyItem.
	 */
	class BannerAdapter extends PagerAdapter {

		public int getCount() {
			return bannerBeanList.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public Object instantiateItem(ViewGroup container, final int position) {

			final ImageView imageView = new ImageView(mActivity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bitmapUtils.display(imageView, bannerBeanList.get(position).activity_image_url);
			// The position is stored as a tag so the click handler finds the matching banner.
			imageView.setTag(position);
			imageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					BannerBean bannerBean = bannerBeanList.get((Integer) v.getTag());


					// A non-blank URL opens the web page screen; a blank one opens the event
					// screen by activity_id.
					if (!TextUtils.isEmpty(bannerBean.activity_url.trim())) { // 跳转网页
						Intent intent = new Intent(mActivity, StarPlanActivity.class);
						intent.putExtra("url", bannerBean.activity_url);
						intent.putExtra("title", bannerBean.activity_name);
						startActivity(intent);
					} else { // 跳转活动
						Intent intent = new Intent(mActivity, ShineEventActivity.class);
						intent.putExtra("event_id", bannerBean.activity_id);
						intent.putExtra("title", bannerBean.activity_name);
						startActivity(intent);
					}

				}
			});
			container.addView(imageView);
			return imageView;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 顶部轮转图，ViewPager
	 */
	protected void fillViewPage() {

		// A new adapter starts at page 0, so the index used by the dot listener is reset to match.
		currentImagePager = 0;

		topViewPager.setAdapter(new BannerAdapter());

		ll_banner_points.removeAllViews();
		// Dots are drawn only for two or more banners; e.g. 3 banners give 5dp dots with 5dp gaps,
		// 25dp wide in total.
		if (bannerBeanList.size() > 1) {
			for (int i = 0; i < bannerBeanList.size(); i++) {
				View view = new View(mActivity);
				view.setBackgroundResource(R.drawable.shopping_point_selector);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils
						.dip2px(5), UIUtils
						.dip2px(5));
				if (i != 0) {
					params.leftMargin = UIUtils.dip2px(5);
				}
				view.setLayoutParams(params);
				view.setEnabled(false);
				ll_banner_points.addView(view);
			}
			// The first dot starts enabled to mark page 0.
			ll_banner_points.getChildAt(currentImagePager).setEnabled(true);
		}
	}

	private final int DURATION_OF_SCROLL = 1500;
	/**
	 * Scrolls the list up by half the device height over 1.5 seconds; listScrollOff cancels
	 * pending runs of it posted to the handler.
	 */
	private Runnable run_scroll_down = new Runnable() {

		public void run() {
			listView.smoothScrollBy(-WaveApplication.device_height / 2, DURATION_OF_SCROLL);
		}
	};

	/** 取消listView滚动 */
	private void listScrollOff() {
		handler.removeCallbacks(run_scroll_down);
	}

	/** 获取分类列表 */
	private void getCategoryList() {
		// A new list is made on every call, and only categories with is_selected equal to 1 are
		// kept in it.
		categories = new ArrayList<Category>();
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "categorylist", new WaveHttpUtils.NetWorkCallBack() {

			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
				params.addQueryStringParameter("type", "1");
			}

			public void onSuccess(String res) {
				if (JsonUtils.getErrorno(res) == 0) {// 请求成功
					JSONObject resObj = JSON.parseObject(res);
					JSONArray categorys_array = resObj.getJSONArray("categorys");
					if (categorys_array != null && categorys_array.size() > 0) {
						for (int i = 0; i < categorys_array.size(); i++) {
							JSONObject json_Obj = categorys_array.getJSONObject(i);
							Category cate = new Category();
							cate.cate_id = json_Obj.getInteger("cate_id");
							cate.cate_name = json_Obj.getString("cate_name");
							cate.cate_logo = json_Obj.getString("cate_logo");
							cate.cate_summary = json_Obj.getString("cate_summary");
							int select = 0;
							// A missing is_selected yields a null Integer whose unboxing throws;
							// the catch makes that count as 0, so the category is left out.
							try {
								select = json_Obj.getInteger("is_selected");
							} catch (Exception e) {
							}
							if (select == 1) {
								cate.is_selected = true;
								categories.add(cate);
							}
						}

						String categories_json = JSON.toJSONString(categories);
						// The kept categories are stored as JSON under the "category" preference
						// key.
						sps.edit().putString("category", categories_json).commit();

						handler.sendEmptyMessage(DATA_SUCCESS);
					}
				}
			}

			public void onFailure(HttpException exc, String msg) {
				// On failure only a toast is shown, and categories stays empty.
				UIUtils.showToastSafe("网络异常");
			}
		});
	}

}
