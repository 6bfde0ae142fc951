package com.privolor.android.controller.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.privolor.android.app.R;
import com.privolor.android.controller.dao.InviteDao;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.view.CircleImageView;

/**
 * Invite helper row: avatars chosen by chat type, group name, goods image, message preview, unread
 * dot and a delete action.
 */
public class InviteHolder extends BaseHolder<Group> {

    private CircleImageView riv_icon;
    private CircleImageView riv_icon2;
    private CircleImageView riv_icon3;
    private TextView tv_group_name;
    private ImageView iv_goods_img;
    private TextView tv_del;
    private ImageView iv_unread;
    private TextView tv_chat;
    /**
     * The application's shared BitmapUtils, used here for the goods image.
     */
    private BitmapUtils bitmapUtils = WaveApplication.getBitmapUtils();

    public InviteHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.item_invite_helper, null);
        riv_icon = (CircleImageView) view.findViewById(R.id.riv_icon);
        riv_icon3 = (CircleImageView) view.findViewById(R.id.riv_icon3);
        riv_icon2 = (CircleImageView) view.findViewById(R.id.riv_icon2);
        iv_unread = (ImageView) view.findViewById(R.id.iv_unread);
        iv_goods_img = (ImageView) view.findViewById(R.id.iv_goods_img);
        tv_del = (TextView) view.findViewById(R.id.tv_del);
        tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
        tv_chat = (TextView) view.findViewById(R.id.tv_chat);

        // The unread dot is stored on the row view under R.id.add_second, so code that holds only
        // the view can reach it.
        view.setTag(R.id.add_second,iv_unread);
        return view;
    }

    @Override
    public void setData(final Group group, int position) {
        super.setData(group, position);
        if("0".equals(group.chat_type)){
            riv_icon.setVisibility(View.VISIBLE);
            riv_icon2.setVisibility(View.VISIBLE);
            riv_icon3.setVisibility(View.GONE);
            if(group.group_logos!=null&&group.group_logos.size()>0){
                // With one logo only riv_icon is set; riv_icon2 keeps whatever it showed before.
                if(group.group_logos.size()==1){
                    riv_icon.setImageResource(R.drawable.wave_buddy_icon);
                    riv_icon.setImageUrl(group.group_logos.get(0), UIUtils.dip2px(100), UIUtils.dip2px(100));
                }
                if(group.group_logos.size()==2){
                    riv_icon.setImageResource(R.drawable.wave_buddy_icon);
                    riv_icon.setImageUrl(group.group_logos.get(0), UIUtils.dip2px(100), UIUtils.dip2px(100));
                    riv_icon2.setImageResource(R.drawable.wave_buddy_icon3);
                    riv_icon2.setImageUrl(group.group_logos.get(1), UIUtils.dip2px(100), UIUtils.dip2px(100));
                }
            }else {
                riv_icon.setImageResource(R.drawable.wave_buddy_icon);
                riv_icon2.setImageResource(R.drawable.wave_buddy_icon3);
            }
        }else if(group.chat_type.equals("1") || group.chat_type.equals("12")){
            riv_icon.setVisibility(View.GONE);
            riv_icon2.setVisibility(View.GONE);
            riv_icon3.setVisibility(View.VISIBLE);
            riv_icon3.setImageResource(R.drawable.wave_buddy_icon);
            riv_icon3.setImageUrl(group.group_logo, UIUtils.dip2px(100), UIUtils.dip2px(100));
        }

        tv_group_name.setText(group.group_name);

        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only removes the stored invite by group_id; nothing here refreshes the row.
                InviteDao.getInstance().deleteInviteById(group.group_id);
            }
        });

        // The placeholder is set before loading so a recycled row does not keep the previous goods
        // image. The view is hidden when there is no image URL.
        iv_goods_img.setImageResource(R.drawable.bg_1);
        if(!TextUtils.isEmpty(group.goods_image)){
            iv_goods_img.setVisibility(View.VISIBLE);
            bitmapUtils.display(iv_goods_img,group.goods_image);
        }else{
            iv_goods_img.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(group.show_msg)){
            tv_chat.setText(group.show_msg);
        }else{
            tv_chat.setText("");
        }

        //设置未读
        if(InviteDao.getInstance().selectIsReadById(group.group_id)==1){
            iv_unread.setVisibility(View.VISIBLE);
        }else{
            iv_unread.setVisibility(View.GONE);
        }
    }

}
