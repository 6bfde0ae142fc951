/*
 * Shows the home card feed: cards cached in the local database are shown first, otherwise the
 * first page comes from the "userindex" endpoint, and pull-to-refresh and load-more ask the same
 * endpoint for newer or older cards. Each successful request fills newCardList and posts
 * DATA_SUCESS to handler. The handler merges the batch into cardList through setData2ListView on
 * its own thread, then updates the banner and the top button in updataUI. The shared offset grows
 * by each response's list_limit and is sent with every request, and a refresh also replaces the
 * cached cards with the new batch.
 */
package com.privolor.android.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.CardAdapter;
import com.privolor.android.controller.dao.CardDao;
import com.privolor.android.controller.utils.BeanUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.view.HomeListView;
import com.privolor.android.model.view.LoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @category 首页列表Fragment
 */
public class HomeListFragment extends BaseFragment {


    /**
     * Key for the cached home cards in CardDao; it is also written into each parsed card's
     * location and passed to the adapter.
     */
    private static final String FROM = "home";
    /**
     * Sent to the server as the "type" query parameter and carried in msg.obj, so the handler
     * knows whether to prepend or append the batch.
     */
    private static final int NEW_DATA = 1;
    private static final int OLD_DATA = 2;
    /**
     * Message code for a completed fetch; HomeSortFragment declares its own constant with the same
     * value.
     */
    public static final int DATA_SUCESS = 200;


    private LoadingView lv_loading;
    private TextView tv_result;// 更新条目
    protected HomeListView listView;// 设置listview下载刷新监听
    protected List<Card> cardList;//所有列表数据
    protected List<Card> newCardList;//最新下载过来的所有数据
    protected CardAdapter mCardAdapter;//所有列表数据的适配器
    protected View view;// 需要全局仓促，因为listView滚动时使用
    private Button btn_top;
    /**
     * Uptimes of the last two taps on btn_top, oldest first; a double tap means both entries fall
     * within 500 ms.
     */
    private long[] mHits = new long[2];//为回到顶部数组,长度为两个

    /**
     * Running server offset: restored from a cached card's list_limit on start, increased by
     * list_limit after each successful response, and sent as the "offset" parameter.
     */
    private int offset = 0;// 加载老数据时，标志位
    private SharedPreferences sharedPreferences;// 轻量级数据存储

    /**
     * Becomes false after the first NEW_DATA batch with cards, so later refreshes add a time
     * separator and scroll.
     */
    private boolean is_first = true;// 标志第一次打开列表的标志位
    /**
     * Size of the last batch: setData2ListView writes it and updataUI reads it.
     */
    private int newCardNum;
    private int label_id;// 标签的id

    public HomeListFragment() {

    }

    @SuppressLint("ValidFragment")
    public HomeListFragment(int label_id) {
        this.label_id = label_id;
    }

    /**
     * @category 处理列表数据
     * @description type:1-新数据加载, 2-老数据加载, NEW_DATA = 1, OLD_DATA = 2;
     */
    public Handler handler = new Handler() {

        // Built with the no-argument constructor, so messages run on the looper of the thread that
        // created the fragment; list and banner updates for a successful fetch happen here rather
        // than in the network callback.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DATA_SUCESS:
                    int type = (Integer) msg.obj;

                    // 下拉刷新和上拉加载完成
                    listView.completeRefresh();
                    // The batch must be merged before updataUI runs, because updataUI reads the
                    // newCardNum that setData2ListView sets.
                    setData2ListView(type);// 将数据添加到列表
                    lv_loading.setVisibility(View.GONE);// 加载隐藏
                    // 更新ui情况
                    updataUI(type);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * @category 更新ui情况
     * @description type = 1,显示更新条目 type = 2 刚打开 第一次打开
     */
    private void updataUI(int type) {
        // For a refresh it shows the batch size, or an all-read notice when newCardNum is 0, for
        // one second; for load-more it shows the back-to-top hint once.
        if (type == NEW_DATA) {
            // 如果有新数据在放开区域
            if (newCardNum != 0) {
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("个性化推荐:" + newCardNum + "条更新");
            } else {
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("你已看完所有推荐");
            }

            // 提醒框显示一秒钟后消失；
            final Timer timer = new Timer();
            // TimerTask runs on the Timer's own thread, so hiding the banner is posted to the UI
            // thread, and cancel() ends that thread after its single run.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            tv_result.setVisibility(View.GONE);
                        }
                    });

                }
            }, 1000);// 1s后执行task

        } else if (type == OLD_DATA) {
            // 让回顶功能
            sharedPreferences = mActivity.getSharedPreferences("is_first",
                    Context.MODE_PRIVATE);
            // The flag defaults to true, so the hint appears on the first load-more; commit() then
            // stores false and later runs skip it.
            boolean home_feedback = sharedPreferences.getBoolean("home_top",
                    true);
            if (home_feedback) {

                btn_top.setText("双击这里,回到顶部");
                btn_top.setBackgroundColor(0xfffec72e);
                sharedPreferences.edit().putBoolean("home_top", false)
                        .commit();
            }
        }
    }

    /**
     * 初始化视图
     */

    @Override
    public View initView() {
        // Inflates the list layout and wires the double-tap button and the refresh listener;
        // initData uses listView, so it must run after this.
        view = View.inflate(mActivity, R.layout.fragment_home_list, null);
        listView = (HomeListView) view.findViewById(R.id.rlv_home);
        tv_result = (TextView) view.findViewById(R.id.tv_result);
        lv_loading = (LoadingView) view.findViewById(R.id.lv_loading);
        lv_loading.setVisibility(View.VISIBLE);
        btn_top = (Button) view.findViewById(R.id.btn_top);
        btn_top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any tap clears the one-time hint text and its colour, even when it is not a
                // double tap.
                btn_top.setText("");
                btn_top.setBackgroundColor(0x00000000);

                //当双击页面时，将手机时间赋值给数组的最后一项
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                //如果手机时间小于500毫秒即双击事件，将listview页面滚动要最上方
                if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
                    listView.setSelection(0);
                }
            }
        });
        // 初始化下拉刷新事件监听
        listView.setOnRefreshListener(new HomeListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
                // 获取服务器数据 1：刷新数据 2：加载老数据
                getDataForServer(NEW_DATA);//为最新数据
            }

            @Override
            public void onLoadingMore() {
                // 获取服务器数据 1：刷新数据 2：加载老数据
                getDataForServer(OLD_DATA);//为老数据
            }
        });

        return view;
    }


    /**
     * 初始化数据
     */
    @SuppressWarnings("unchecked")
    @Override
    public void initData() {
        // The adapter holds this list object itself, so every later change goes into cardList and
        // is followed by notifyDataSetChanged.
        cardList = new ArrayList<Card>();
        // 获取本地数据库的数据并获取通用类型的数据
        newCardList = CardDao.getInstance().selectHomeCardList(FROM);

        mCardAdapter = new CardAdapter(mActivity, cardList, FROM);//设置适配器
        // 给listView设置item数据适配器（绑定）
        listView.setAdapter(mCardAdapter);
        if (newCardList.size() > 0) {//如果本地数据库有服务器存储的老数据
            // Each card saved from one response carries that response's list_limit, so the first
            // cached card supplies the offset; the cached cards then go through the handler as a
            // NEW_DATA batch.
            offset = newCardList.get(0).list_limit;//获取本地存储的偏倚值
            Message msg = Message.obtain();
            msg.what = HomeListFragment.DATA_SUCESS;
            msg.obj = NEW_DATA;
            handler.sendMessage(msg);
        } else {
            getDataForServer(NEW_DATA);//获取最新数据
        }
    }

    /**
     * @params type:2-老数据加载 type:1-新数据加载
     * @category 将数据添加到listView列表
     */
    protected void setData2ListView(int type) {
        // An empty batch changes nothing; only load-more shows a notice for it.
        newCardNum = newCardList.size();
        if (newCardNum == 0) {
            if (OLD_DATA == type)
                UIUtils.showOnceToast("没有更多内容啦，回到顶部下拉刷新试试吧!");
        } else {
            // A refresh puts new cards on top: with is_first false and 3 new cards, the list
            // becomes new cards 0 to 2, the time separator at 3, then the older cards.
            if (type == NEW_DATA) {
                if (!is_first) {
                    Card timeCard = new Card();
                    timeCard.type_id = 14;
                    timeCard.show_time = String.valueOf(System.currentTimeMillis());
                    cardList.add(0, timeCard);
                }
                cardList.addAll(0, newCardList);
                mCardAdapter.notifyDataSetChanged();
                listView.setSelection(newCardNum + 1);

                // 先将原始数据清空
                CardDao.getInstance().deleteHomeCard(FROM);
                // 再将读取到的数据更新
                for (int i = 0; i < newCardNum; i++) {
                    CardDao.getInstance().addCard(newCardList.get(i));
                }
                if (!is_first) {
                    listScrollDown();
                }
                is_first = false;

            } else if (type == OLD_DATA) {
                cardList.addAll(newCardList);
                mCardAdapter.notifyDataSetChanged();
            }
            // Cleared so the next response starts appending into an empty shared list.
            newCardList.clear();
        }
    }

    protected Runnable run_scroll_down = new Runnable() {
        public void run() {
            // Scrolls by minus half the device height over 1500 ms, which moves the view back
            // toward the top of the list.
            listView.smoothScrollBy(-WaveApplication.device_height / 2, 1500);
        }
    };

    protected void listScrollDown() {
        // Removes any pending scroll first, so repeated refreshes queue at most one.
        listScrollOff();
        handler.postDelayed(run_scroll_down, 0);

    }

    protected void listScrollOff() {
        handler.removeCallbacks(run_scroll_down);
    }

    /**
     * @params type:1 刷新数据 type:2 加载老数据
     * @category 获取服务器保存的数据
     */
    protected void getDataForServer(final int type) {
        // GET request carrying the user's uniqid header plus label_id, type and the current offset
        // as query parameters.
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userindex",
                new WaveHttpUtils.NetWorkCallBack() {

                    @Override
                    public void setRequestParams(RequestParams mParams) {
                        mParams.setHeader("uniqid",
                                WaveApplication.getInstance().getUser_2().uniqid);
                        mParams.addQueryStringParameter("label_id", String.valueOf(label_id));
                        mParams.addQueryStringParameter("type", String.valueOf(type));
                        mParams.addQueryStringParameter("offset", String.valueOf(offset));
                    }

                    @Override
                    public void onSuccess(String json) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        if (jsonObject != null) {
                            // 服务器偏移量
                            int limit = jsonObject.getIntValue("list_limit");
                            // 每次加完后更新
                            offset += limit;
                            // 读取卡片集合
                            JSONArray card_list_array = jsonObject.getJSONArray("card_list");
                            if (card_list_array != null && card_list_array.size() != 0) {
                                for (Object object : card_list_array) {
                                    JSONObject jsonObj = JSON.parseObject(object.toString());
                                    String type_id = jsonObj.getString("type_id");
                                    String sub_type_id = jsonObj.getString("sub_type_id");
                                    Object itemObject = jsonObj.get("item");
                                    // BeanUtils picks the card class from type_id and sub_type_id;
                                    // items it returns null for are dropped.
                                    Card card = BeanUtils.switchType2Card(type_id, sub_type_id, itemObject.toString());
                                    if (card != null) {
                                        card.list_limit = limit;
                                        card.show_tag_img = jsonObj.getString("show_tag_img");
                                        card.location = FROM;
                                        newCardList.add(card);
                                    }
                                }
                            }

                            Message msg = Message.obtain();
                            msg.what = DATA_SUCESS;
                            msg.obj = type;
                            // The type travels in the message, so refresh and load-more share one
                            // path; a null jsonObject posts nothing and leaves the refresh
                            // indicator running.
                            handler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void onFailure(HttpException exc, String errorMsg) {
                        UIUtils.showToastSafe("网络异常");
                        // On failure the refresh indicator and loading view are reset directly
                        // here, and newCardList and offset stay unchanged.
                        listView.completeRefresh();
                        lv_loading.setVisibility(View.GONE);// 加载隐藏

                    }
                });
    }

    /**
     * @params card
     * @category 当在主页列表删除卡片时执行
     */
    public void removeCard(Card card) {
        // Removes the card from the shown list and deletes its cached row by obj_id.
        cardList.remove(card);
        mCardAdapter.notifyDataSetChanged();
        CardDao.getInstance().deleteCard(card.obj_id);
    }
}
