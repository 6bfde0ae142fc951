package com.privolor.android.controller.holder;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMCmdMessageBody;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.privolor.android.app.R;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.utils.BeanUtils;
import com.privolor.android.controller.utils.SmileUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.fragment.GroupFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversation list row: avatars chosen by chat type, last message preview and time, mute state,
 * unread badge and a quit or delete action.
 */
public class GroupListHolder extends BaseHolder<Group> {

    private CircleImageView riv_icon;
    private CircleImageView riv_icon2;
    private CircleImageView riv_icon3;
    private TextView tv_group_name;
    private TextView tv_chat;
    private TextView tv_time;
    private ImageView iv_lock;
    private TextView tv_unread;
    private TextView tv_rec_msg;
    private TextView tv_quit;
    private ImageView iv_unread;

    public GroupListHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.item, null);
        riv_icon = (CircleImageView) view.findViewById(R.id.riv_icon);
        riv_icon3 = (CircleImageView) view.findViewById(R.id.riv_icon3);
        riv_icon2 = (CircleImageView) view.findViewById(R.id.riv_icon2);
        tv_chat = (TextView) view.findViewById(R.id.tv_chat);
        tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        iv_lock = (ImageView) view.findViewById(R.id.iv_lock);
        tv_unread = (TextView) view.findViewById(R.id.tv_unread);
        tv_rec_msg = (TextView) view.findViewById(R.id.tv_rec_msg);
        tv_quit = (TextView) view.findViewById(R.id.tv_quit);
        iv_unread = (ImageView) view.findViewById(R.id.iv_unread);
        return view;
    }

    @Override
    public void setData(final Group group, int position) {
        super.setData(group, position);
        // chat_type "0" shows two avatars from group_logos. "1" and "12" show the single
        // group_logo. Any other type leaves the avatar views as the recycled row had them.
        if("0".equals(group.chat_type)){
            riv_icon.setVisibility(View.VISIBLE);
            riv_icon2.setVisibility(View.VISIBLE);
            riv_icon3.setVisibility(View.GONE);
            if(group.group_logos!=null&&group.group_logos.size()>0){
                // Only lists of one or two logos are drawn; with three or more, neither branch
                // runs. With exactly one logo, riv_icon2 shows the default icon.
                if(group.group_logos.size()==1){
                    riv_icon.setImageResource(R.drawable.wave_buddy_icon);
                    riv_icon.setImageUrl(group.group_logos.get(0), UIUtils.dip2px(100), UIUtils.dip2px(100));
                    riv_icon2.setImageResource(R.drawable.wave_buddy_icon3);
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
        }else if("1".equals(group.chat_type) || "12".equals(group.chat_type)){
            riv_icon.setVisibility(View.GONE);
            riv_icon2.setVisibility(View.GONE);
            riv_icon3.setVisibility(View.VISIBLE);
            riv_icon3.setImageResource(R.drawable.wave_buddy_icon);
            riv_icon3.setImageUrl(group.group_logo, UIUtils.dip2px(100), UIUtils.dip2px(100));
        }

        tv_group_name.setText(group.group_name);

        Chat chat = group.last_msg;
        // If the stored group has no last message, it is read from the chat SDK's conversation and
        // saved back, so later binds skip this lookup. msg_body is cleared before saving.
        if(chat==null){
            EMConversation conversation = EMChatManager.getInstance().getConversation(group.group_im_id);
            EMMessage lastMessage = conversation.getLastMessage();
            if(lastMessage!=null){
                //数据库查不到lastmsg，则去环信数据库查找并在本地数据库记录
                chat = BeanUtils.EMMessage2Chat(lastMessage);
                chat.msg_body = null;
                group.last_msg = chat;
                GroupDao.getInstance().motifyGroup(group);
            }
        }

        if(chat==null){
            tv_chat.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
        }else{
            tv_chat.setVisibility(View.VISIBLE);

            String text_content;
            if(chat.user_info!=null){
                text_content = chat.user_info.user_nickname+":"+chat.chat_content;
            }else{
                text_content = chat.chat_content;
            }
            Spannable span = SmileUtils.getSmiledText(context, text_content);
            // 设置内容
            tv_chat.setText(span, TextView.BufferType.SPANNABLE);

            tv_time.setVisibility(View.VISIBLE);

            SimpleDateFormat formatter;

            long currentTime = System.currentTimeMillis();
            // Messages older than 24 hours (24*3600*1000 = 86,400,000 ms) show year/month/day;
            // newer ones show hours and minutes. chat_create_time must be in milliseconds.
            if((currentTime-chat.chat_create_time)>(24*3600*1000)){
                formatter = new SimpleDateFormat("yy/MM/dd");
            }else{
                formatter = new SimpleDateFormat("HH:mm");
            }
            tv_time.setText(formatter.format(new Date(chat.chat_create_time)));
        }
        // No quit action on groups whose group_object_id is the signed-in user, or on chat_type
        // "12". Types other than "0" and "1" keep the label from the previous bind.
        if(WaveApplication.getInstance().getUser_2().user_id.equals(group.group_object_id) || "12".equals(group.chat_type)){
            tv_quit.setVisibility(View.GONE);
        }else {
            tv_quit.setVisibility(View.VISIBLE);
            if("0".equals(group.chat_type)){
                tv_quit.setText("\u9000\u7fa4");
            }else if("1".equals(group.chat_type)){
                tv_quit.setText("\u5220\u9664");
            }
        }

        tv_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "1": the local record is removed first, then a CMD message with type "9"
                // and the user's id is sent to group_id. A send failure is only logged; the local
                // record is already gone.
                if("1".equals(group.chat_type)){
                    GroupDao.getInstance().delGroup(group.group_id);

                    EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    cmdMsg.setAttribute("type", "9");
                    cmdMsg.setChatType(EMMessage.ChatType.Chat);
                    String action = "action1";//action可以自定义
                    EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
                    cmdMsg.setReceipt(group.group_id);//设置要发给谁,用户username或者群聊groupid
                    cmdMsg.setAttribute("user_id", WaveApplication.getInstance().getUser_2().user_id);
                    cmdMsg.addBody(cmdBody);
                    try {
                        EMChatManager.getInstance().sendMessage(cmdMsg);
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }else{
                    // Other types: remove the record and mark the conversation read so it stops
                    // counting as unread, then quit on the server. The result goes to the handler
                    // of home fragment 1, which is cast to GroupFragment.
                    GroupDao.getInstance().delGroup(group.group_id);
                    EMConversation conversation = EMChatManager.getInstance().getConversation(group.group_im_id);
                    conversation.markAllMessagesAsRead();
                    WaveHttpUtils.quitGroup(group,((GroupFragment) HomeActivity.getInstance().getHomeFragment(1)).handler);
                }
            }
        });



        tv_rec_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The locked state is read from the DAO on each click, not from the row. lockGroup
                // stores "true" or an empty string, and getGroupLocked returning 1 counts as
                // locked.
                if (GroupDao.getInstance().getGroupLocked(group.group_im_id)!=1) {
                    GroupDao.getInstance().lockGroup(group.group_id,"true");
                    tv_rec_msg.setText("\u53d6\u6d88\u5c4f\u853d");
                    iv_lock.setVisibility(View.VISIBLE);
                } else {
                    GroupDao.getInstance().lockGroup(group.group_id,"");
                    tv_rec_msg.setText("\u5c4f\u853d\u6d88\u606f");
                    iv_lock.setVisibility(View.GONE);
                }
            }
        });
        //更新屏蔽情况
        if(GroupDao.getInstance().getGroupLocked(group.group_im_id)!=1){
            tv_rec_msg.setText("\u5c4f\u853d\u6d88\u606f");
            iv_lock.setVisibility(View.GONE);
        }else{
            tv_rec_msg.setText("\u53d6\u6d88\u5c4f\u853d");
            iv_lock.setVisibility(View.VISIBLE);
        }

        EMConversation conversation = EMChatManager.getInstance().getConversation(group.group_im_id);
        int num = conversation.getUnreadMsgCount();
        // A muted group shows only the dot (iv_unread) and no count. Counts 1–9 are padded with
        // spaces (5 becomes " 5 "), 10–998 are shown as they are, and 999 or more shows "999+".
        if(num>0){
            if (GroupDao.getInstance().getGroupLocked(group.group_im_id)!=1) {
                tv_unread.setVisibility(View.VISIBLE);
                iv_unread.setVisibility(View.GONE);
                if(num<10){
                    tv_unread.setText(" " + num + " ");
                }else if(num>=10&&num<999){
                    tv_unread.setText(String.valueOf(num));
                }else{
                    tv_unread.setText("999+");
                }
            } else {
                iv_unread.setVisibility(View.VISIBLE);
                tv_unread.setVisibility(View.GONE);
            }
        }else{
            tv_unread.setVisibility(View.GONE);
            iv_unread.setVisibility(View.GONE);
        }
    }

}
