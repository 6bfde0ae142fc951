/*
 * Search screen with a text box and a grid of hot tags fetched from the "search" endpoint.
 * initView wires up the views and starts the tag request. On success the tags go into mTags and
 * the handler lays them out two per row. The search button and each tag both open
 * SearchResultActivity with the chosen text in the "tag" extra.
 */
package com.privolor.android.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.model.view.TagTextView;
import com.privolor.android.view.activity.SearchResultActivity;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment {
    private ImageButton ib_search;
    private TextView tv_title;
    private EditText et_content;
    private View view;
    private InputMethodManager search_input;
    /**
     * Filled only by the network callback and read by the handler when it builds the rows.
     */
    private ArrayList<String> mTags;//网络请求获取到的标签数据
    private LinearLayout ll_hot_tag;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                LinearLayout ll_parent = null;
                //每两个标签一行
                for (int i = 0; i < mTags.size(); i += 2) {
                    if (i % 2 == 0) {
                        ll_parent = new LinearLayout(mActivity);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        ll_parent.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    // If i is the last index, the row gets one tag; otherwise it gets tags i and
                    // i+1. For example, with 5 tags, rows at i=0 and i=2 hold two tags each, and
                    // at i=4 the check 5 > 4 gives a one-tag row.
                    if (i + 1 > mTags.size() - 1) {//当前这一行有几个标签，要根据标签个数进行分配
                        TagTextView tagTextView=createTagView(i);
                        ll_parent.addView(tagTextView);
                    } else {
                        for (int j = 0; j < 2; j++) {
                            TagTextView tagTextView=createTagView(j + i);
                            ll_parent.addView(tagTextView);
                        }
                    }
                    ll_hot_tag.addView(ll_parent);
                    }
                }
            }
        };
    //创建标签
    private TagTextView createTagView(int num) {
        TagTextView tv0 = new TagTextView(mActivity);
        // Width 0 with weight 1 makes tags in a row share the width equally, so a lone tag fills
        // its row.
        tv0.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        tv0.setPadding(0, UIUtils.dip2px(8), 0, UIUtils.dip2px(8));
        tv0.setBackgroundResource(R.drawable.selector_tag_bg_xgc);
        tv0.setText(mTags.get(num));
        tv0.setTextColor(Color.parseColor("#666666"));
        // The label is stored as the view's tag so the shared click handler can read it back from
        // the clicked view.
        tv0.setTag(mTags.get(num));
        tv0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv0.setGravity(Gravity.CENTER);
        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mActivity, SearchResultActivity.class);
                intent.putExtra("tag",(String)v.getTag());
                startActivity(intent);
            }
        });
        return tv0;
    }

    @Override
    public View initView() {
        view = View.inflate(mActivity, R.layout.activity_search, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        //隐藏返回键
        view.findViewById(R.id.ib_return).setVisibility(View.GONE);
        et_content = (EditText) view.findViewById(R.id.et_content);
        ll_hot_tag=(LinearLayout)view.findViewById(R.id.ll_hot_tag);
        ib_search = (ImageButton) view.findViewById(R.id.ib_search);
        ib_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input is trimmed, so whitespace alone counts as empty and only shows a toast.
                String tag=et_content.getText().toString().trim();
                if(TextUtils.isEmpty(tag)){
                    UIUtils.showToastSafe("搜索不能为空..");
                }else{
                    Intent intent=new Intent(mActivity, SearchResultActivity.class);
                    intent.putExtra("tag",tag);
                    startActivity(intent);
                }
                // The box is cleared on both paths, whether or not a search started.
                et_content.setText("");
            }
        });
        // The request starts while the view is being built, so ll_hot_tag must already be assigned
        // before this call.
        initdata();//请求获取标签
        return view;
    }

    private void initdata() {
        // Each call starts a new list, so tags from an earlier call are not reused.
        mTags = new ArrayList<>();
        //获取热门标签
        WaveHttpUtils.sendHttpConnect(
                HttpRequest.HttpMethod.GET,
                WaveApplication.local("http://api.service.example/1_0_0/"),
                "search",
                new WaveHttpUtils.NetWorkCallBack() {

                    @Override
                    public void setRequestParams(RequestParams mParams) {
                        // Here the uniqid header comes from WaveApplication.getName(), and the
                        // base address comes from WaveApplication.local.
                        mParams.setHeader("uniqid", WaveApplication.getName());
                    }

                    @Override
                    public void onSuccess(String json) {
                        // A server error shows the server's message, and no tags are added.
                        if(JsonUtils.getErrorno(json)!=0){
                            UIUtils.showToastSafe(JsonUtils.getShowMsg(json));
                        }else{
                            JSONObject jsonObject= JSON.parseObject(json);
                            JSONArray jsonArray=jsonObject.getJSONArray("hot");
                            // If the "hot" array is missing, no message is sent and no rows are
                            // built.
                            if(jsonArray!=null){
                                for(Object object:jsonArray){
                                    mTags.add(object.toString());
                                }
                                handler.sendEmptyMessage(0);//后台数据加载完毕，通知主线程更新界面
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String errorMsg) {
                        UIUtils.showOnceToast("网络异常");

                    }
                });
    }
}
