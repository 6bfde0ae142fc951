/*
 * Builds one tab's two-column grid of shine videos, with a banner carousel as its header, and
 * fills it page by page from the "shinerecommend" endpoint. The constructor inflates the views,
 * creates the list adapter and sends the first request, then attaches the refresh, load-more and
 * banner page listeners. Every request goes through getDataFromNet, which reads the shared page
 * and CURRENT_TYPE fields to decide whether to replace or extend shineList. On the first load or a
 * refresh it also rebuilds bannerBeanList, the carousel adapter and its indicator dots.
 * ShineAdapter and BannerAdapter read those two lists directly, so each change to them is followed
 * by notifyDataSetChanged or a new adapter.
 */
package com.privolor.android.view.fragment.shinePager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.SpUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.BannerBean;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.recyclerview.XRecyclerView;
import com.privolor.android.view.activity.LoginRegistActivity;
import com.privolor.android.view.activity.ShineEventActivity;
import com.privolor.android.view.activity.ShineVideoInfoActivity;
import com.privolor.android.view.activity.StarPlanActivity;

import java.util.ArrayList;
import java.util.List;

public class ShinePager {

    /**
     * Values for CURRENT_TYPE: NEW_DATA marks the first load and pull-to-refresh, OLD_DATA marks
     * load-more.
     */
    private final static int NEW_DATA = 0x000001;
    private final static int OLD_DATA = 0x000002;
    private TextView tv_no_data;
    private XRecyclerView rv_recyc;

    private LoadingView lv_loading;
    RelativeLayout rl_top; // 　顶部ViewPager
    View topView;
    private ViewPager topViewPager; // 　顶部ViewPager
    private LinearLayout ll_banner_points; // 顶部　点
    /**
     * Index of the indicator dot that is now enabled; it is reset to 0 whenever the carousel is
     * rebuilt.
     */
    private int currentImagePager; // 当前图片页面
    private Context context;
    private ArrayList<Shine> shineList;
    private ShineAdapter mAdapter; // RecycleView Adapter
    private View mView;
    private BitmapUtils bitmapUtils;
    /**
     * One-based page number sent with each request; refresh resets it to 1 and load-more raises
     * it.
     */
    private int page = 1;
    // 刷新或加载更多
    private int CURRENT_TYPE;
    private int screenWidth;
    private int tabCate; // 请求参数 cat
    private List<BannerBean> bannerBeanList = new ArrayList<>();
    /**
     * Prefix of the shared-preferences key for the raw banner JSON; tabCate is appended, so tab 2
     * writes under "shine_banner_cache_2".
     */
    private final String TOP_BANNER_CACHE_FOCUS_NAME = "shine_banner_cache_";


    /**
     * The calls run in this order because initData and addListener use views that initPager looks
     * up; the first request is sent before the listeners are attached.
     */
    public ShinePager(Context context, int tabCate) {
        this.context = context;
        this.tabCate = tabCate;
        this.initPager();
        this.initData();
        this.addListener();
    }

    public void initPager() {
        this.bitmapUtils = WaveApplication.getBitmapUtils();
        this.screenWidth = WaveApplication.device_width;
        this.mView = View.inflate(context, R.layout.pager_shine, null);
        tv_no_data = (TextView) getViewById(R.id.tv_no_data);
        rv_recyc = (XRecyclerView) getViewById(R.id.rv_recyc);
        lv_loading = (LoadingView) getViewById(R.id.lv_loading);
        topView = View.inflate(context, R.layout.top_viewpager, null);
        rl_top = (RelativeLayout) topView.findViewById(R.id.rl_top);
        topViewPager = (ViewPager) topView.findViewById(R.id.vp_banner);
        ll_banner_points = (LinearLayout) topView.findViewById(R.id.ll_banner_points);

        rv_recyc.setRefreshProgressStyle(-1);
        rv_recyc.setLoadingMoreProgressStyle(-1);
        rv_recyc.setLoadingMoreEnabled(true);//设置是否可加载更多;
        // Two columns, so each row holds two video cards.
        rv_recyc.setLayoutManager(new GridLayoutManager(context, 2));
        rv_recyc.addHeaderView(topView);
    }

    private void initData() {

        mAdapter = new ShineAdapter();
        rv_recyc.setAdapter(mAdapter);
        shineList = new ArrayList<>();
        lv_loading.setVisibility(View.VISIBLE);
        CURRENT_TYPE = NEW_DATA;
        getDataFromNet();
    }

    private void addListener() {
        rv_recyc.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page; onSuccess then replaces the list and rebuilds the
                // banners.
                page = 1;
                CURRENT_TYPE = NEW_DATA;
                getDataFromNet();
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the request. onFailure rolls it back, but an
                // empty page keeps it raised.
                page++;
                CURRENT_TYPE = OLD_DATA;
                getDataFromNet();
            }
        });
        topViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //在选中回调
            @Override
            public void onPageSelected(int position) {
                // Moves the highlight from the old dot to the new one. This relies on
                // ll_banner_points holding one dot per banner page, which fillViewPage builds only
                // when there are two or more banners.
                ll_banner_points.getChildAt(currentImagePager).setEnabled(false);
                ll_banner_points.getChildAt(position).setEnabled(true);
                currentImagePager = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void getDataFromNet() {
        // Records which page this request is for, so each callback can tell whether page has moved
        // on since it was sent.
        final int reqPage = page;
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET,
                "shinerecommend",
                new WaveHttpUtils.NetWorkCallBack() {

                    @Override
                    public void setRequestParams(RequestParams params) {
                        // The uniqid header comes from the current user; the query carries type,
                        // cat (this tab's tabCate), page and security.
                        params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                        params.addQueryStringParameter("type", "3");
                        params.addQueryStringParameter("cat", String.valueOf(tabCate));
                        params.addQueryStringParameter("page", String.valueOf(page));
                        params.addQueryStringParameter("security", "1");
                    }

                    @Override
                    public void onSuccess(String res) {
                        // A load-more answer that arrives after a refresh reset the page is dropped.
                        if (reqPage != page) {
                            return;
                        }
                        // The full-screen loader is hidden after the first accepted answer,
                        // whether it succeeded or not.
                        lv_loading.setVisibility(View.GONE);
                        // A non-zero errorno skips all parsing, but the list is still notified and
                        // both spinners are stopped below.
                        if (JsonUtils.getErrorno(res) == 0) {
                            JSONObject jsonObject = JSON.parseObject(res);
                            JSONArray shine_arr = jsonObject.getJSONArray("shine_list");
                            if (shine_arr != null && shine_arr.size() > 0) {
                                // Page 1 replaces the list here. A refresh that comes back empty
                                // clears the list in the else branch below.
                                if (page == 1) {
                                    //刷新状态还是加载更多清空数据源到第一页
                                    shineList.clear();
                                    tv_no_data.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < shine_arr.size(); i++) {
                                    // Each element is serialized back to text and parsed into a
                                    // Shine, then appended in server order after any earlier
                                    // pages.
                                    shineList.add(JSON.parseObject(shine_arr.getString(i), Shine.class));
                                }
                            } else {
                                // On load-more, an empty page leaves the list as it was.
                                if (CURRENT_TYPE == NEW_DATA) {
                                    shineList.clear();
                                    tv_no_data.setVisibility(View.VISIBLE);
                                }
                            }

                            // Banners are rebuilt only on the first load or a refresh, never when
                            // pages are appended.
                            if (CURRENT_TYPE == NEW_DATA && jsonObject.getJSONArray("top_banner") != null) {
                                //刷新顶部banner数据
                                String topBannerString = jsonObject.getJSONArray("top_banner").toJSONString();
                                // The raw array is saved for this tab before it is parsed and
                                // shown.
                                SpUtils.setParam(context, TOP_BANNER_CACHE_FOCUS_NAME + String.valueOf(tabCate), topBannerString);
                                JSONArray top_banner_list = JSON.parseArray(topBannerString);
                                // An empty banner array hides the whole header. A later refresh
                                // that brings banners back shows it again.
                                if (top_banner_list.size() > 0) {
                                    rl_top.setVisibility(View.VISIBLE);
                                    // fillBanner must run first, because fillViewPage builds both
                                    // the pages and the dots from bannerBeanList.
                                    fillBanner(topBannerString);
                                    fillViewPage(); //填充ViewPager控件数据
                                } else {
                                    rl_top.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Runs for every accepted answer. Calling both completion methods stops
                        // whichever spinner, refresh or load-more, is showing.
                        mAdapter.notifyDataSetChanged();
                        rv_recyc.refreshComplete();
                        rv_recyc.loadMoreComplete();
                    }

                    @Override
                    public void onFailure(HttpException exc, String message) {
                        if (reqPage != page) {
                            return;
                        }
                        lv_loading.setVisibility(View.GONE);
                        // Undoes the increment from onLoadMore so the same page is requested again
                        // next time; a failed request for page 3 sets page back to 2. Page 1 is
                        // never lowered.
                        if (CURRENT_TYPE == OLD_DATA && page > 1) {
                            page--;
                        }
                        rv_recyc.refreshComplete();
                        rv_recyc.loadMoreComplete();
                    }
                });
    }

    /**
     * initPager always sets mView in the constructor, so this returns the inflated pager layout.
     */
    public View getView() {
        if (mView != null) {
            return mView;
        }
        return null;
    }

    private View getViewById(int id) {
        return mView.findViewById(id);
    }


    /**
     * Binds shineList to card_shine_video cards and holds no data of its own.
     */
    class ShineAdapter extends RecyclerView.Adapter<ShineAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.card_shine_video, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // position indexes shineList directly, and getItemCount returns its size.
            Shine shine = shineList.get(position);
            // Every card's top area gets a fixed height of 200dp, whatever the column width.
            int item_height = UIUtils.dip2px(200);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, item_height);
            holder.rl_relative.setLayoutParams(params);
            // Compared as the string "1"; null or any other value hides the tag.
            if (("1").equals(shine.shine_goods_is_buy)) {
                holder.iv_video_tag.setVisibility(View.VISIBLE);
            } else {
                holder.iv_video_tag.setVisibility(View.GONE);
            }
            holder.tv_play_count.setText(shine.shine_view_num);
            if (!TextUtils.isEmpty(shine.shine_activity_title)) {
                holder.tv_theme_des.setVisibility(View.VISIBLE);
                holder.tv_theme_des.setText(shine.shine_activity_title);
            } else {
                holder.tv_theme_des.setVisibility(View.GONE);
            }
            // The placeholders are set before loading so that a recycled card does not keep the
            // previous item's image while the new one loads or when the URL is empty.
            holder.iv_video_cover.setImageResource(R.drawable.bg_1);
            if (!TextUtils.isEmpty(shine.shine_image_url)) {
                bitmapUtils.display(holder.iv_video_cover, shine.shine_image_url);
            }

            holder.riv_icon.setImageResource(R.drawable.wave_buddy_icon);
            if (!TextUtils.isEmpty(shine.user_avatar_img)) {
                holder.riv_icon.setImageUrl(shine.user_avatar_img, UIUtils.dip2px(80), UIUtils.dip2px(80));
            }
            if (!TextUtils.isEmpty(shine.user_nickname)) {
                holder.tv_user_name.setText(shine.user_nickname);
            } else {
                // The name is cleared explicitly for the same recycling reason.
                holder.tv_user_name.setText("");
            }
            holder.tv_shine_des.setText(shine.shine_description);
            // The tag carries the bound Shine, so the listener opens the item that this recycled
            // view is showing now.
            holder.ll_rootview.setTag(shine);
            holder.ll_rootview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Shine shine = (Shine) v.getTag();
                    // A user object with a non-empty user_id counts as logged in; anyone else is
                    // sent to the login screen. A logged-in click on an item without a shine_id
                    // does nothing.
                    if (WaveApplication.getInstance().getUser_2() != null && !TextUtils.isEmpty(WaveApplication.getInstance().getUser_2().user_id)) {
                        if (shine != null && !TextUtils.isEmpty(shine.shine_id)) {
                            context.startActivity(new Intent(context, ShineVideoInfoActivity.class)
                                    .putExtra("shine", shine));
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginRegistActivity.class));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return shineList.size();
        }

        /**
         * Looks up each card's views once, so binding does not search the layout again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout rl_relative;
            private CircleImageView riv_icon;
            private TextView tv_user_name;
            private TextView tv_theme_des;
            private TextView tv_shine_des;
            private TextView tv_play_count;
            private ImageView iv_video_tag;
            private ImageView iv_video_cover;
            private LinearLayout ll_rootview;

            public MyViewHolder(View view) {
                super(view);
                tv_shine_des = (TextView) view.findViewById(R.id.tv_shine_des);
                tv_play_count = (TextView) view.findViewById(R.id.tv_play_count);
                tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
                tv_theme_des = (TextView) view.findViewById(R.id.tv_theme_des);
                rl_relative = (RelativeLayout) view.findViewById(R.id.rl_relative);
                ll_rootview = (LinearLayout) view.findViewById(R.id.ll_rootview);
                iv_video_cover = (ImageView) view.findViewById(R.id.iv_video_cover);
                iv_video_tag = (ImageView) view.findViewById(R.id.iv_video_tag);
                riv_icon = (CircleImageView) view.findViewById(R.id.riv_icon);
            }
        }
    }

    //顶部轮播图 Adapter
    class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Pages come straight from bannerBeanList, which fillBanner fills before fillViewPage
            // installs a new adapter.
            return bannerBeanList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置center_crop
            bitmapUtils.display(imageView, bannerBeanList.get(position).activity_image_url);
            // The position is stored in the tag so that the click listener can look up its banner.
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerBean bannerBean = bannerBeanList.get((int) v.getTag());
                    // A blank activity_url, after trimming, opens the event screen with
                    // activity_id; any other value opens StarPlanActivity with that URL. Both pass
                    // activity_name as the title.
                    if (TextUtils.isEmpty(bannerBean.activity_url.trim())) {
                        Intent intent = new Intent(context, ShineEventActivity.class);
                        intent.putExtra("event_id", bannerBean.activity_id);
                        intent.putExtra("title", bannerBean.activity_name);
                        context.startActivity(intent);

                    } else {
                        Intent intent = new Intent(context, StarPlanActivity.class);
                        intent.putExtra("url", bannerBean.activity_url);
                        intent.putExtra("title", bannerBean.activity_name);
                        context.startActivity(intent);
                    }
                }
            });
            // The page view is added to the container here and removed in destroyItem, because
            // PagerAdapter leaves both to the adapter.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    //填充Banner
    private void fillBanner(String topBannerString) {
        JSONArray top_banner_list = JSON.parseArray(topBannerString);
        // The list is cleared first, so a null or empty array leaves the carousel with no banners.
        bannerBeanList.clear();
        if (top_banner_list == null || top_banner_list.size() == 0)
            return;
        for (Object object : top_banner_list) {
            // Fields are copied by key; a key that is missing yields null in the BannerBean.
            JSONObject jsonObj = JSON.parseObject(object.toString());
            String activity_id = jsonObj.getString("activity_id");
            String activity_name = jsonObj.getString("activity_name");
            String activity_image_url = jsonObj.getString("activity_image_url");
            String activity_url = jsonObj.getString("activity_url");
            BannerBean bannerBean = new BannerBean(activity_id, activity_name, activity_image_url, activity_url);
            bannerBeanList.add(bannerBean);
        }
    }

    //  顶部ViewPager控件数据填充
    protected void fillViewPage() {
        // The index is reset before the listener can fire, so onPageSelected disables dot 0, which
        // is the one enabled below.
        currentImagePager = 0;
        // A new adapter is set each time instead of calling notifyDataSetChanged, so the pager
        // starts again on the first banner.
        topViewPager.setAdapter(new BannerAdapter());
        ll_banner_points.removeAllViews();
        // A single banner gets no dots. With three banners, three 5dp dots are added 5dp apart,
        // and only the first is enabled.
        if (bannerBeanList.size() > 1) {
            for (int i = 0; i < bannerBeanList.size(); i++) {
                View view = new View(context);
                view.setBackgroundResource(R.drawable.shopping_point_selector);// 把shopping-pointselector设置给view；
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(5), UIUtils.dip2px(5));// 测量大小
                if (i != 0) {// 不是第一个点
                    params.leftMargin = UIUtils.dip2px(5);// 设置左边距
                }
                view.setLayoutParams(params);
                // The enabled state drives the selector drawable, and only the current page's dot
                // is enabled.
                view.setEnabled(false); //默认都是灰色的
                ll_banner_points.addView(view);// 把点加入线性布局
            }
            ll_banner_points.getChildAt(currentImagePager)
                    .setEnabled(true);
        }
    }
}
