/*
 * Shows the last sync time for two shopping channels and lets the user start a sync for each of
 * them. initData first fills a channel-id-to-time map from the JSON array cached under "sync_time"
 * and updates the labels. It then asks the "favimporttime" endpoint for fresh times; the network
 * callback merges them into the same map and posts to the handler, which writes the whole map back
 * to the cache and refreshes the labels. The rows for channel ids "1" and "6" open
 * SyncAccountLoginActivity for a result, and a result code of 11 repeats the fetch, while the
 * other two rows only open Dialog_Sync_Activity.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.SpUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.TitleView;

import java.util.HashMap;
import java.util.Map;

public class ShoppingAccountActivity extends BaseActivity {
    private RelativeLayout rl_sync_jumei, rl_sync_jingdong, rl_sync_taobao, rl_sync_yihaodian;
    private TextView tv_sync_jumei, tv_sync_jingdong, tv_sync_taobao, tv_sync_yihaodian, tv_time1, tv_time2;
    /**
     * Request code passed to startActivityForResult; onActivityResult does not compare against it,
     * so only the result code decides whether to refetch.
     */
    private final int SYNC_TIME = 10;
    /**
     * Keys are channel_id strings and values are stats_create_time strings exactly as received; a
     * later put for the same channel replaces the earlier time, so network values override cached
     * ones. Created in initData, so the handler and the network callback rely on initData having
     * run first.
     */
    private Map<String, String> map;
    /**
     * Built with the no-argument constructor while the activity is being constructed, so messages
     * are handled on the main looper and the TextView updates below run there rather than on the
     * network callback's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //将本次更新的时间存入本地
            JSONArray merged_time = new JSONArray();
            // Rebuilds the cache from the whole map, not just the latest response, so channels the
            // server omitted keep their time. Example: cache holds {"1": A} and the server returns
            // only {"6": B}; the stored array then holds entries for both "1" and "6".
            for (Map.Entry<String, String> entry : map.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("channel_id", entry.getKey());
                item.put("stats_create_time", entry.getValue());
                merged_time.add(item);
            }
            SpUtils.setParam(mActivity, "sync_time", merged_time.toString());

            // Only ids "1" and "6" have labels; any other channel id is cached but not shown.
            if (map.get("1") != null) {
                tv_time1.setText("上次同步时间：" + map.get("1"));
                tv_sync_taobao.setText("再次同步");
            }
            if (map.get("6") != null) {
                tv_time2.setText("上次同步时间：" + map.get("6"));
                tv_sync_jingdong.setText("再次同步");
            }
        }
    };

    @Override
    protected boolean Condition() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_account);
        initView();
        initData();
        initListener();
    }


    private void initData() {
        map = new HashMap<>();

        // Missing preference falls back to the empty string, which the isEmpty check below treats
        // as "nothing cached".
        String sync_time = (String) SpUtils.getParam(mActivity, "sync_time", "");
        if (!TextUtils.isEmpty(sync_time)) {
            JSONArray parseArray = JSON.parseArray(sync_time);
            for (int i = 0; i < parseArray.size(); i++) {
                Object object = parseArray.get(i);
                // Each element is turned back into a string and re-parsed, so every entry must
                // itself be a JSON object with channel_id and stats_create_time.
                JSONObject obj_time = JSON.parseObject(object.toString());
                String channel_id = obj_time.getString("channel_id"); //更新类型
                // If the cached array repeats a channel id, the last entry wins both in the map
                // and on the label.
                map.put(channel_id, obj_time.getString("stats_create_time"));
                if ("1".equals(channel_id)) {
                    tv_time1.setText("上次同步时间：" + obj_time.getString("stats_create_time"));
                    tv_sync_taobao.setText("再次同步");
                } else if ("6".equals(channel_id)) {
                    tv_time2.setText("上次同步时间：" + obj_time.getString("stats_create_time"));
                    tv_sync_jingdong.setText("再次同步");
                }
            }
        }

        // The request is asynchronous, so the cached times are shown first and may be replaced
        // when the response arrives.
        getTimeFromNet(); //从网络获取数据

    }

    private void initListener() {
        // The row and its text both start the same login screen; "url_num" carries the same
        // channel id string that the map and labels use.
        rl_sync_taobao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SyncAccountLoginActivity.class);
                intent.putExtra("url_num", "1");
                startActivityForResult(intent, SYNC_TIME);
            }
        });

        tv_sync_taobao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SyncAccountLoginActivity.class);
                intent.putExtra("url_num", "1");
                startActivityForResult(intent, SYNC_TIME);
            }
        });
        rl_sync_jingdong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SyncAccountLoginActivity.class);
                intent.putExtra("url_num", "6");
                startActivityForResult(intent, SYNC_TIME);
            }
        });

        tv_sync_jingdong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SyncAccountLoginActivity.class);
                intent.putExtra("url_num", "6");
                startActivityForResult(intent, SYNC_TIME);
            }
        });


        // These rows use startActivity instead of startActivityForResult, so returning from them
        // never triggers a refetch.
        rl_sync_jumei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, Dialog_Sync_Activity.class));
            }
        });
        tv_sync_jumei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, Dialog_Sync_Activity.class));
            }
        });

        rl_sync_yihaodian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, Dialog_Sync_Activity.class));
            }
        });

        tv_sync_yihaodian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, Dialog_Sync_Activity.class));
            }
        });
    }

    private void initView() {
        TitleView tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
        tv_titleview.setLeftOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        tv_titleview.setTitle("同步购物车");


        // All lookups must finish here because initData writes to tv_time1, tv_time2 and the sync
        // labels, and initListener attaches to the rows.
        tv_sync_taobao = (TextView) findViewById(R.id.tv_sync_taobao);
        tv_sync_jingdong = (TextView) findViewById(R.id.tv_sync_jingdong);
        tv_sync_jumei = (TextView) findViewById(R.id.tv_sync_jumei);
        tv_sync_yihaodian = (TextView) findViewById(R.id.tv_sync_yihaodian);

        rl_sync_taobao = (RelativeLayout) findViewById(R.id.rl_sync_taobao);
        rl_sync_jingdong = (RelativeLayout) findViewById(R.id.rl_sync_jingdong);
        rl_sync_jumei = (RelativeLayout) findViewById(R.id.rl_sync_jumei);
        rl_sync_yihaodian = (RelativeLayout) findViewById(R.id.rl_sync_yihaodian);
        tv_time1 = (TextView) findViewById(R.id.tv_time1);
        tv_time2 = (TextView) findViewById(R.id.tv_time2);
    }


    private void getTimeFromNet() {

        // POST identified by the current user's uniqid header; the response carries the last
        // import time per channel in "last_import_items".
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "favimporttime", new WaveHttpUtils.NetWorkCallBack() {

            @Override
            public void setRequestParams(RequestParams params) {
                params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
            }

            @Override
            public void onSuccess(String res) {
                JSONObject jsonObject = JSON.parseObject(res);
                JSONArray list_items_json_array = jsonObject.getJSONArray("last_import_items"); //更新数据列表
                // A missing or empty list returns without posting, so the labels and the stored
                // cache keep what initData loaded.
                if (list_items_json_array == null || list_items_json_array.size() == 0) {
                    return;
                }
                for (int i = 0; i < list_items_json_array.size(); i++) {
                    Object object = list_items_json_array.get(i);
                    JSONObject obj_time = JSON.parseObject(object.toString());
                    String channel_id = obj_time.getString("channel_id"); //更新类型
                    String updata_time = obj_time.getString("stats_create_time");//更新时间
                    // Written from the callback, then read by the handler after sendMessage below;
                    // the handler re-reads the whole map rather than the message payload.
                    map.put(channel_id, updata_time);
                }

                Message msg = new Message();
                msg.obj = list_items_json_array;

                handler.sendMessage(msg);

            }

            @Override
            public void onFailure(HttpException exception, String error) {

                // On failure only a toast appears; the cached times already shown stay in place.
                UIUtils.showToastSafe("网络异常");
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result with code 11 reloads the times from the server, which then reach the
        // labels through the same handler path as the first load.
        if (resultCode == 11) { //同步成功
            getTimeFromNet(); //从网络获取同步时间
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
