/*
 * Shows one shine: a swipeable image pager with a dot per image, its description, and the author's
 * avatar and name. The Shine comes from the "shine" extra. With an empty shine_id the passed
 * object is shown as is; otherwise a POST to "shineinfo" fills its fields and setData then runs on
 * the main thread. setData builds the pager and the dots from shine.url_list, so that list must be
 * set before it runs. currentImagePager is shared by the page listener and the dot setup and marks
 * the single enabled dot.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;

public class ShineInfoActivity extends BaseActivity {
    /**
     * Index of the enabled dot; it starts at 0, the first page.
     */
    private int currentImagePager;
    private Shine shine;
    private ViewPager vp_images;
    private TextView tv_content;
    private TitleView title;
    private CircleImageView civ_avatar;
    private TextView tv_user_name;
    private LinearLayout ll_tabdetail_points;
    private TextView tv_group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shine);
        shine = (Shine) getIntent().getSerializableExtra("shine");
        initView();
        // Without an id nothing is fetched, so the passed object must already hold url_list and
        // the user fields that setData reads.
        if (TextUtils.isEmpty(shine.shine_id)) {
            setData();
        } else {
            getData();
        }
    }

    private void getData() {
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "shineinfo", new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams params) {
                params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                params.addBodyParameter("shine_id", shine.shine_id);
            }

            @Override
            public void onFailure(HttpException exc, String msg) {
                // A failure only shows a toast; setData is never called, so the pager and texts
                // stay empty.
                UIUtils.showOnceToast("网络异常");
            }

            @Override
            public void onSuccess(String res) {
                if (JsonUtils.getErrorno(res) == 0) {
                    JSONObject jsonObject = JSON.parseObject(res);
                    shine.user_id = jsonObject.getString("user_id");
                    shine.user_nickname = jsonObject.getString("user_nickname");
                    shine.user_avatar_img = jsonObject.getString("user_avatar_img");
                    shine.shine_name = jsonObject.getString("shine_name");
                    shine.shine_description = jsonObject.getString("shine_description");
                    JSONObject img_obj = jsonObject.getJSONObject("image_lists");
                    // A new list replaces any URLs from the extra; it stays empty when the reply
                    // has no image_lists or list.
                    shine.url_list = new ArrayList<>();
                    if (img_obj != null) {
                        JSONArray url_jsonArr = img_obj.getJSONArray("list");
                        if (url_jsonArr != null && url_jsonArr.size() > 0) {
                            for (int i = 0; i < url_jsonArr.size(); i++) {
                                JSONObject item_url_obj = url_jsonArr.getJSONObject(i);
                                shine.url_list.add(item_url_obj.getString("url"));
                                // Only the first image's height is kept.
                                if (i == 0) {
                                    shine.image_height = item_url_obj.getString("height");
                                }
                            }
                        }
                    }
                    JSONObject goods_obj = jsonObject.getJSONObject("goods_info");

                    // Goods fields change only when goods_info is present; otherwise the values
                    // from the extra remain.
                    if (goods_obj != null) {
                        shine.goods_id = goods_obj.getString("goods_id");
                        shine.goods_image = goods_obj.getString("goods_image_key");
                        shine.goods_name = goods_obj.getString("goods_name");
                    }

                    // setData changes views, so it is posted to the main thread.
                    UIUtils.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                        }
                    });
                } else {
                    // A nonzero errorno shows the server's message instead of the content.
                    UIUtils.showOnceToast(JsonUtils.getShowMsg(res));
                }
            }
        });
    }

    private void initView() {
        vp_images = (ViewPager) findViewById(R.id.vp_images);
        title = (TitleView) findViewById(R.id.title);
        tv_content = (TextView) findViewById(R.id.shine_content);
        civ_avatar = (CircleImageView) findViewById(R.id.civ_avatar);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        ll_tabdetail_points = (LinearLayout) findViewById(R.id.ll_tabdetail_points);
        tv_group = (TextView) findViewById(R.id.tv_group);
        title.setTitle("晒单");
        title.setLeftOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setData() {
        vp_images.setAdapter(new Adapter());
        vp_images.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Disables the old dot before enabling the new one, so exactly one is lit: moving
                // from page 0 to 2 turns dot 0 off and dot 2 on.
                ll_tabdetail_points.getChildAt(currentImagePager).setEnabled(false);
                ll_tabdetail_points.getChildAt(position).setEnabled(true);
                currentImagePager = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // One 5 dp dot per image, each after the first spaced 5 dp to the left, all disabled until
        // the current one is enabled below.
        for (int i = 0; i < shine.url_list.size(); i++) {
            View view = new View(mActivity);
            view.setBackgroundResource(R.drawable.goods_point_selector);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(5), UIUtils.dip2px(5));
            if (i != 0) {
                params.leftMargin = UIUtils.dip2px(5);
            }
            view.setLayoutParams(params);
            view.setEnabled(false);
            ll_tabdetail_points.addView(view);
        }
        // With an empty url_list there is no child here, so this call is skipped.
        if (ll_tabdetail_points.getChildCount() > currentImagePager) {
            ll_tabdetail_points.getChildAt(currentImagePager).setEnabled(true);
        }
        if (!TextUtils.isEmpty(shine.shine_description)) {
            tv_content.setText(shine.shine_description);
        }
        civ_avatar.setImageUrl(shine.user_avatar_img);
        // The profile screen gets a User built from the shine's author fields.
        civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, UserInfoActivity.class);
                User user = new User();
                user.user_id = shine.user_id;
                user.user_avatar_img = shine.user_avatar_img;
                user.user_nickname = shine.user_nickname;
                intent.putExtra("userInfo", user);
                startActivity(intent);
            }
        });
        tv_user_name.setText(shine.user_nickname);
    }

    @Override
    protected boolean Condition() {
        return false;
    }

    private class Adapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The position indexes url_list and is stored as the tag, so a tap opens the full-size
            // view of that same URL.
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String url = shine.url_list.get(position);
            WaveApplication.getBitmapUtils().display(imageView, url);
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ShowBigImage.class);
                    intent.putExtra("path", shine.url_list.get((Integer) v.getTag()));
                    startActivity(intent);
                }
            });
            // Returns the ImageView itself as the page key, which is why isViewFromObject compares
            // identity and destroyItem removes that view.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return shine.url_list.size();
        }
    }
}
