/*
 * Shows a two-column grid of shine cards beneath a swipeable banner header, loaded page by page
 * from the "shinerecommend" endpoint. initView builds the views and wires refresh, load-more, tab
 * and pager listeners, and initData sets up the grid and adapter and sends the first request;
 * initData uses rv_recyc, so initView has to run first. getDataFromNet records the page and
 * category each request was sent for and ignores any reply that no longer matches. It merges
 * accepted results into shineList and bannerBeanList and then posts UPDATA_SUCCESS, whose handler
 * redraws both adapters and stops the spinners. The fields page and type are shared by the
 * listeners, switchType and the network callbacks.
 */
package com.privolor.android.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.model.domain.BannerBean;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.recyclerview.XRecyclerView;
import com.privolor.android.view.activity.ShineEventActivity;
import com.privolor.android.view.activity.ShineVideoInfoActivity;
import com.privolor.android.view.activity.StarPlanActivity;

import java.util.ArrayList;
import java.util.List;

public class ShineFragmentTemp extends BaseFragment {

    private static final int NEW_DATA = 1;
    private static final int OLD_DATA = 2;
    private ViewPager topViewPager;
    /**
     * Index of the lit banner dot. fillViewPage resets it to 0 and onPageSelected moves it.
     */
    private int currentImagePager;
    private LinearLayout ll_banner_points;
    private XRecyclerView rv_recyc;
    private TextView tv_focus;
    private View focus_line;
    private TextView tv_recommend;
    private View recommend_line;
    private ShineAdapter mAdapter;
    private ArrayList<Shine> shineList;
    private FrameLayout fl_focus;
    private FrameLayout fl_recommend;
    private BitmapUtils bitmapUtils;
    private int screenWidth;
    private int CURRENT_TYPE;
    private String banner_json_cache;
    /**
     * One-based page number sent with each request. Refresh and a tab switch reset it to 1, and
     * load-more raises it.
     */
    private int page = 1;
    private final int UPDATA_SUCCESS = 1;
    /**
     * Category sent as the "cat" query value: 0 for the focus tab, 1 for the recommend tab.
     */
    private int type = 0;
    /**
     * SharedPreferences key under which the banner JSON from the last accepted response is stored.
     */
    private final String TOP_BANNER_CACHE_FOCUS_NAME = "shine_focus_banner_cache";


    @Override
    public View initView() {

        View view = View.inflate(mActivity, R.layout.fragment_shine, null);
        // The banner is inflated on its own and added as a header of the list further down, so it
        // scrolls away with the cards.
        View topView = View.inflate(mActivity, R.layout.top_viewpager, null);
        topViewPager = (ViewPager) topView.findViewById(R.id.vp_banner);
        ll_banner_points = (LinearLayout) topView.findViewById(R.id.ll_banner_points);
        rv_recyc = (XRecyclerView) view.findViewById(R.id.rv_recyc);
        rv_recyc.setRefreshProgressStyle(-1);
        rv_recyc.setLoadingMoreProgressStyle(-1);
        rv_recyc.setLoadingMoreEnabled(true);
        rv_recyc.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting before the request means page 1 is sent, and the reply clears
                // shineList instead of appending to it.
                page = 1;
                getDataFromNet();
            }

            @Override
            public void onLoadMore() {
                // The page number goes up before the request is sent. A failed or empty load-more
                // takes it back down, so the next load-more asks for that page again.
                page++;
                getDataFromNet();
            }
        });
        tv_focus = (TextView) view.findViewById(R.id.tv_focus);
        focus_line = view.findViewById(R.id.focus_line);
        tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
        recommend_line = view.findViewById(R.id.recommend_line);
        fl_focus = (FrameLayout) view.findViewById(R.id.fl_focus);
        fl_recommend = (FrameLayout) view.findViewById(R.id.fl_recommend);
        fl_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tabs funnel through switchType, which sets type again, resets the page and
                // reloads.
                type = 0;
                switchType(type);
            }
        });
        fl_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                switchType(type);
            }
        });
        topViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 当页面切换时，要将上一个点变成灰色点
                ll_banner_points.getChildAt(currentImagePager).setEnabled(false);
                // 将当前位置的点，设置为点亮
                ll_banner_points.getChildAt(position).setEnabled(true);
                // The old index is still held when the previous dot is dimmed, so it has to be
                // overwritten only after that.
                currentImagePager = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Added as a header view, so the banner is not one of the positions counted by
        // ShineAdapter.
        rv_recyc.addHeaderView(topView);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // Read once here and used by onBindViewHolder to pick the card height.
        screenWidth = WaveApplication.device_width;
        rv_recyc.setLayoutManager(new GridLayoutManager(mActivity, 2));
        rv_recyc.setAdapter(mAdapter = new ShineAdapter());
        bitmapUtils = WaveApplication.getBitmapUtils();
        shineList = new ArrayList<>();
        CURRENT_TYPE = NEW_DATA;
        getDataFromNet();
    }

    private void getDataFromNet() {
        // Snapshot of the page and category this request is for. Example: on page 3 the user
        // switches tabs, so page becomes 1 and type becomes 1. The page-3 reply then carries
        // reqPage 3, which no longer equals page, so it is dropped without touching the list or
        // posting a message.
        final int reqPage = page;
        final int reqType = type;
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "shinerecommend", new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams params) {
                params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                // The query carries a fixed type of 3, the current category as cat, the page
                // number and a security flag of 1.
                params.addQueryStringParameter("type", "3");
                params.addQueryStringParameter("cat", String.valueOf(type));
                params.addQueryStringParameter("page", String.valueOf(page));
                params.addQueryStringParameter("security", "1");
            }

            @Override
            public void onSuccess(String res) {
                if (reqPage != page || reqType != type) {
                    return;
                }
                // Only an errorno of 0 is parsed. Any other value is handled like a failure, so a
                // load-more page number is taken back.
                if (JsonUtils.getErrorno(res) == 0) {
                    JSONObject jsonObject = JSON.parseObject(res);
                    JSONArray shine_arr = jsonObject.getJSONArray("shine_list");
                    // A page-1 response replaces the list; later pages append. An empty or
                    // missing shine_list on a later page takes the page number back.
                    if (page == 1) {
                        shineList.clear();
                    }
                    if (shine_arr != null && shine_arr.size() > 0) {
                        for (int i = 0; i < shine_arr.size(); i++) {
                            // Each array element is turned back into a string and parsed as a
                            // Shine, then appended in server order.
                            shineList.add(JSON.parseObject(shine_arr.getString(i),Shine.class));
                        }
                    } else if (page > 1) {
                        page--;
                    }
                    // CURRENT_TYPE is set to NEW_DATA in initData and never changed here, so every
                    // successful response rewrites the cached banner JSON and the banner list. A
                    // response without top_banner leaves both as they are.
                    if (CURRENT_TYPE == NEW_DATA && jsonObject.getJSONArray("top_banner") != null) {
                        // The same serialized string is written to the cache and handed to
                        // fillBanner, so both hold identical content.
                        String topBannerString = jsonObject.getJSONArray("top_banner").toJSONString();
                        SpUtils.setParam(mActivity,TOP_BANNER_CACHE_FOCUS_NAME,topBannerString);
                        fillBanner(topBannerString);
                    }
                } else if (page > 1) {
                    page--;
                }
                // The UI update runs through the handler instead of directly inside the network
                // callback.
                handler.sendEmptyMessage(UPDATA_SUCCESS);
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                if (reqPage != page || reqType != type) {
                    return;
                }
                if (page > 1) {
                    page--;
                }
                // A failed request for the current page still posts the same message, so the
                // spinners stop and the list and banner redraw from the data already held.
                handler.sendEmptyMessage(UPDATA_SUCCESS);
            }
        });
    }



    /**
     * Rebuilds bannerBeanList from a JSON array string. The list is cleared first, so a null or
     * empty array leaves no banners. Each element becomes a BannerBean from four string fields,
     * and a missing key gives a null field.
     */
    private void fillBanner(String topBannerString) {
        JSONArray top_banner_list = JSON.parseArray(topBannerString);
        bannerBeanList.clear();
        if (top_banner_list == null || top_banner_list.size() == 0)
            return;

        for (Object object :top_banner_list) {
            JSONObject jsonObj = JSON.parseObject(object.toString());
            String activity_id = jsonObj.getString("activity_id");
            String activity_name = jsonObj.getString("activity_name");
            String activity_image_url = jsonObj.getString("activity_image_url");
            String activity_url = jsonObj.getString("activity_url");
            BannerBean bannerBean = new BannerBean(activity_id,activity_name,activity_image_url,activity_url);
            bannerBeanList.add(bannerBean);
        }
    }

    /**
     * Called on every UPDATA_SUCCESS, including load-more, so the pager gets a new adapter and
     * jumps back to its first page each time. Dots are drawn only for two or more banners.
     * Example: three banners give three 5dp dots, the second and third with a 5dp left margin, and
     * the first one lit.
     */
    protected void fillViewPage() {
        currentImagePager = 0;
        topViewPager.setAdapter(new BannerAdapter());
        ll_banner_points.removeAllViews();
        if (bannerBeanList.size() > 1) {
            // 添加点
            for (int i = 0; i < bannerBeanList.size(); i++) {
                View view = new View(mActivity);
                view.setBackgroundResource(R.drawable.shopping_point_selector);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        UIUtils.dip2px(5), UIUtils.dip2px(5));
                if (i != 0) {
                    params.leftMargin = UIUtils.dip2px(5);
                }
                view.setLayoutParams(params);
                view.setEnabled(false);// 设置点为不可用状态, 显示灰色点
                ll_banner_points.addView(view);
            }
            // 将第0个点设置为可用状态, 显示高亮点
            ll_banner_points.getChildAt(currentImagePager).setEnabled(true);
        }
    }



    /**
     * Value 0 styles the focus tab as selected and 1 the recommend tab. Any other value leaves the
     * styling unchanged but still sets type and reloads. The cards from the previous tab stay on
     * screen until the page-1 reply for the new tab clears them.
     */
    private void switchType(int typeTemp) {
        switch (typeTemp) {
            case 0:
                tv_focus.setTextColor(Color.parseColor("#fb7222"));
                tv_recommend.setTextColor(Color.parseColor("#333333"));
                focus_line.setVisibility(View.VISIBLE);
                recommend_line.setVisibility(View.GONE);
                break;
            case 1:
                tv_focus.setTextColor(Color.parseColor("#333333"));
                tv_recommend.setTextColor(Color.parseColor("#fb7222"));
                focus_line.setVisibility(View.GONE);
                recommend_line.setVisibility(View.VISIBLE);
                break;
        }
        type = typeTemp;
        // 切换分类后从第一页重新加载
        page = 1;
        getDataFromNet();
    }

    /**
     * Handles the single message type posted by both network callbacks. It refreshes the grid,
     * ends both the pull-to-refresh and load-more states, and rebuilds the banner pages and dots.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA_SUCCESS:
                    mAdapter.notifyDataSetChanged();
                    rv_recyc.refreshComplete();
                    rv_recyc.loadMoreComplete();
                    fillViewPage();
                    break;
            }
        }
    };

    /**
     * Binds shineList entries to the card_shine_video layout. The item count is read live from
     * shineList, so notifyDataSetChanged picks up both replaced and appended pages.
     */
    class ShineAdapter extends RecyclerView.Adapter<ShineAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.card_shine_video, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            Shine shine = shineList.get(position);
            // Card height steps with device_width: below 1080 it is 200dp, 1080 up to but not
            // including 1600 gives 250dp, and 1600 or more gives 300dp. Example: 1440 falls in the
            // middle band and gets 250dp.
            int item_height = UIUtils.dip2px(200);
            if (screenWidth >= 1080 && screenWidth < 1600) {
                item_height = UIUtils.dip2px(250);
            } else if (screenWidth >= 1600) {
                item_height = UIUtils.dip2px(300);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item_height);
            holder.rl_relative.setLayoutParams(params);
            // The tag is shown only when shine_goods_is_buy is exactly the string "1"; a null or
            // any other value hides it.
            if ("1".equals(shine.shine_goods_is_buy)) {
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
            // The placeholder is set before the network load so a recycled holder never keeps the
            // previous card's cover. The same applies to the avatar below.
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
                // An explicit empty string clears the nickname left on a recycled holder.
                holder.tv_user_name.setText("");
            }
            holder.tv_shine_des.setText(shine.shine_description);

            // The current Shine is stored on the root view, and the click handler reads it back
            // from the view.
            holder.ll_rootview.setTag(shine);

            holder.ll_rootview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Shine shine = (Shine) v.getTag();
                    // Cards with an activity title only show a toast. Other cards open
                    // ShineVideoInfoActivity, but only when shine_id is non-empty.
                    if (!TextUtils.isEmpty(shine.shine_activity_title)) {
                        //活动晒单只提示
                        UIUtils.showOnceToast("\u8fdb\u6652\u5355\u6d3b\u52a8\u9875\u9762");
                    } else {
                        if(shine != null && !TextUtils.isEmpty(shine.shine_id)){
                            // The Shine object itself goes into the intent as an extra, which
                            // requires Shine to be Serializable or Parcelable.
                            startActivity(new Intent(mActivity, ShineVideoInfoActivity.class).putExtra("shine",shine));
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return shineList.size();
        }

        /**
         * Caches the card's child views once per holder so binding does not repeat findViewById
         * lookups.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_shine_des;
            private TextView tv_play_count;
            private TextView tv_user_name;
            private TextView tv_theme_des;
            private RelativeLayout rl_relative;
            private LinearLayout ll_rootview;
            private ImageView iv_video_cover;
            private ImageView iv_video_tag;
            private CircleImageView riv_icon;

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
    /**
     * Shared by fillBanner, fillViewPage and BannerAdapter. Its contents are replaced in place,
     * and the reference itself never changes.
     */
    private List<BannerBean> bannerBeanList = new ArrayList<>();
    /**
     * One page per banner. Each page is a freshly created center-cropped ImageView whose image is
     * loaded by URL through bitmapUtils.
     */
    class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerBeanList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container,final int position) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bitmapUtils.display(imageView,bannerBeanList.get(position).activity_image_url);
            // The click handler looks the banner up by this stored position in the list as it
            // stands at click time.
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BannerBean bannerBean = bannerBeanList.get(((Integer)v.getTag()));
                    // A URL that is empty or only whitespace opens ShineEventActivity with the
                    // activity id and name. Any other URL opens StarPlanActivity with that URL and
                    // the name as title.
                    if(TextUtils.isEmpty(bannerBean.activity_url.trim())){
                        //没有链接时进入晒单活动页
                        Intent intent = new Intent(mActivity,ShineEventActivity.class);
                        intent.putExtra("event_id",bannerBean.activity_id);
                        intent.putExtra("title", bannerBean.activity_name);
                        startActivity(intent);
                    }else{
                        //打开活动网页
                        Intent intent = new Intent(mActivity, StarPlanActivity.class);
                        intent.putExtra("url", bannerBean.activity_url);
                        intent.putExtra("title", bannerBean.activity_name);
                        startActivity(intent);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added to the container.
            container.removeView((View) object);
        }

    }

}
