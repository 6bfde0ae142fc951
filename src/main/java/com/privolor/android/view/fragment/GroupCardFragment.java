/*
 * Builds one card view for a single group. The layout is inflated in the constructor, and initView
 * fills it with the group's avatar, up to three tag chips, two title lines and a background image.
 * It then makes the whole card open the chat screen for that group. The constructor must run
 * before initView, because initView only looks up and fills views in the already inflated layout.
 */
package com.privolor.android.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.tag.TagView;
import com.privolor.android.view.activity.ChatActivity;

import java.util.List;

/**
* group card
*
*/
@SuppressLint("ValidFragment")
public class GroupCardFragment extends BaseFragment {

    private View view;
    private Group group;
    private Activity activity;
    private BitmapUtils bitmapUtils;

    /**
     * Takes the hosting activity and the group directly rather than through arguments. The
     * activity is kept for creating tag views and starting the chat screen, and the image loader
     * is built from it.
     */
    @SuppressLint("ValidFragment")
    public GroupCardFragment(Activity context, Group group) {
        this.group = group;
        this.activity = context;
        bitmapUtils = new BitmapUtils(context);
        view = View.inflate(context, R.layout.card_group_page,null);
    }

    @Override
    public View initView() {
        LinearLayout ll_rootLayout = (LinearLayout)view.findViewById(R.id.ll_root);
        CircleImageView civ_avatar = (CircleImageView) view
                .findViewById(R.id.civ_avatar);
        TextView tv_card_name = (TextView) view.findViewById(R.id.tv_card_name);
        TextView tv_commend = (TextView) view.findViewById(R.id.tv_commend);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_iamge);
        LinearLayout ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);

        String user_url = group.group_user_logo;
        // A null or empty logo leaves the avatar view with whatever image the layout gives it.
        if(!TextUtils.isEmpty(user_url)){
            civ_avatar.setImageUrl(user_url);
        }
        List<String> group_tag_name = group.group_tag_name;
        // Tags are shown only up to the third one: with five tags, indexes 0, 1 and 2 get chips
        // and the rest are ignored; a null or empty list adds none.
        if(group_tag_name != null && group_tag_name.size() > 0){

                String tag1Str = group_tag_name.get(0);
                TagView tv_tag1 = new TagView(activity);
                tv_tag1.setText(tag1Str);
                ll_tags.addView(tv_tag1);
            if(group_tag_name.size() > 1){

                    String tag2Str = group_tag_name.get(1);
                    TagView tv_tag2 = new TagView(activity);
                    tv_tag2.setText(tag2Str);
                    ll_tags.addView(tv_tag2);
                if(group_tag_name.size() > 2){

                        String tag3Str = group_tag_name.get(2);
                        TagView tv_tag3 = new TagView(activity);
                        tv_tag3.setText(tag3Str);
                        ll_tags.addView(tv_tag3);
                    }
                }
            }
        // The second title goes into the name line and the first title into the comment line.
        tv_card_name.setText(group.group_tittle_2);
        tv_commend.setText(group.group_tittle_1);
        bitmapUtils.display(iv_image, group.group_background);
        ll_rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,ChatActivity.class);
                // The whole group object travels under the "group" extra, so Group must be storable
                // in an Intent.
                intent.putExtra("group", group);
                activity.startActivity(intent);

            }
        });

        return view;
    }
}
