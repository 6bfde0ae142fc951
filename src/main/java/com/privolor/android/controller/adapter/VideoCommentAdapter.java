/*
 * Feeds a RecyclerView that shows one video post and its comments. Adapter position 0 is a header
 * with the post's author, counts, an optional goods card, a follow button and a VideoView, and
 * each later position n shows commentList.get(n - 1). Each header bind copies that header's video
 * views into public fields, which the progress loop and the network dialog then act on. A
 * long-press on a comment opens a popup whose delete choice calls the server and, on an errorno of
 * 0, removes the row through removeData. Follow taps, video completion and deletion go through
 * WaveHttpUtils with the logged-in user's uniqid header, and the Context must be an Activity
 * because two paths cast it to one.
 */
package com.privolor.android.controller.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.FileUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.CommentBean;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.popupview.CommentPopup;
import com.privolor.android.view.activity.GoodsInfoActivity;
import com.privolor.android.view.activity.ReportActivity;
import com.privolor.android.view.activity.UserInfoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 描述：视频评论适配器
 */
public class VideoCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType gives TYPE_COMMENT_HEADER for position 0 only and
     * TYPE_COMMENT_ITEM for every other position.
     */
    private final int TYPE_COMMENT_HEADER = 0;
    private final int TYPE_COMMENT_ITEM = 1;
    private LayoutInflater mLayoutInflater;
    private Context context;
    private Shine shine;
    /**
     * Held by reference from the constructor, so removeData and addItem change the caller's list.
     * Its indexes are always one less than adapter positions because of the header.
     */
    private List<CommentBean> commentList;
    private OnCommentItemClickListener mOnCommentItemClickListener;
    private OnCommentItemLongClickListener mOnCommentItemLongClickListener;
    /**
     * These five fields point at the views of the header bound most recently. runProgress, the
     * dialog's continue button and the rebound check in fillUserInfo read them, so they are null
     * until the header is first bound.
     */
    public VideoView mVideoView;
    public ImageView iv_control;
    public ProgressBar pb_video_loading;
    public ProgressBar pb_video_shine;
    public View v_control;

    /**
     * Created with no looper argument, so it posts to the thread that builds the adapter.
     * runProgress touches views, which needs that thread to be the main thread.
     */
    private Handler handlerVideo = new Handler();

    /**
     * context must be an Activity, because runProgress and the comment long-press both cast it.
     */
    public VideoCommentAdapter(Context context, List<CommentBean> commentList, Shine shine) {
        this.context = context;
        this.commentList = commentList;
        this.shine = shine;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public VideoCommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_COMMENT_HEADER) {
            return new VideoHeaderHolder(mLayoutInflater.inflate(R.layout.item_shine_video_header, parent, false));
        } else if (viewType == TYPE_COMMENT_ITEM) {
            return new VideoCommentHolder(mLayoutInflater.inflate(R.layout.item_shine_video_comment, parent, false));
        }
        // Not reached by this adapter's own rows, since getItemViewType returns only the two codes
        // above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The header check must come first. VideoHeaderHolder extends VideoCommentHolder, so the
        // second branch would also match the header and read commentList.get(-1).
        if (viewHolder instanceof VideoHeaderHolder) {
            final VideoHeaderHolder headerHolder = (VideoHeaderHolder) viewHolder;
            fillUserInfo(headerHolder);
        } else if (viewHolder instanceof VideoCommentHolder) {
            VideoCommentHolder commentHolder = (VideoCommentHolder) viewHolder;
            // Comments start at adapter position 1: position 3 reads list index 2.
            final CommentBean commentBean = commentList.get(position - 1);
            //用户头像
            commentHolder.civ_avatar.setImageUrl(commentBean.user_avatar_img);
            //用户昵称
            commentHolder.tv_user_name.setText(commentBean.user_nickname);
            //评论内容
            if(!TextUtils.isEmpty(commentBean.mentioned_user_nickname)) {
                // A reply puts the mentioned nickname in orange through Html.fromHtml, so the
                // nickname and the content are parsed as HTML. Without a mention, the content is
                // set as plain text.
                commentHolder.tv_shine_comment.setText(Html.fromHtml("回复<font color=\"#fb7222\">" + commentBean.mentioned_user_nickname + "</font>: " + commentBean.content));
            }else
                commentHolder.tv_shine_comment.setText(commentBean.content);
        }
    }

    /**
    * 填充用户信息
    * @param headerHolder 头Holder
    */
    private void fillUserInfo(final VideoHeaderHolder headerHolder) {
        // A rebind of the header that already plays (a refresh, a scroll back) keeps the video.
        boolean rebound = mVideoView == headerHolder.sv_video;
        // The comment title row shows only when the list holds at least one comment.
        if(commentList.size() > 0)
            headerHolder.ll_comment_title.setVisibility(View.VISIBLE);
        else
            headerHolder.ll_comment_title.setVisibility(View.GONE);
        //用户头像
        headerHolder.civ_avatar.setImageUrl(shine.user_avatar_img);
        //用户昵称
        headerHolder.tv_user_name.setText(shine.user_nickname);
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        // The stored time is parsed as yy-MM-dd HH:mm:ss and shown as MM-dd only. If parsing
        // throws, time stays 0, and the header shows the month and day of the epoch instant in the
        // device's time zone.
        long time = 0;
        try {
            time = formatter.parse(shine.shine_create_time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatter1 = new SimpleDateFormat("MM-dd");
        String video_create_time = formatter1.format(new Date(time));
        //视频时间
        headerHolder.tv_video_info.setText(video_create_time);
        //用户头像
        headerHolder.civ_avatar.setImageUrl(shine.user_avatar_img);
        //用户昵称
        headerHolder.tv_user_name.setText(shine.user_nickname);
        //观看数量
        headerHolder.tv_video_read_num.setText(shine.shine_view_num);
        //喜欢数量
        headerHolder.tv_video_like_num.setText(shine.shine_like_num);
        //视频描述
        headerHolder.tv_shine_des.setText(shine.shine_description);
        // These reassignments must come after the rebound check reads mVideoView. Otherwise the
        // comparison would always be true, and a new header view would never get its video URI.
        mVideoView = headerHolder.sv_video;
        iv_control = headerHolder.iv_control;
        v_control = headerHolder.v_control;
        pb_video_loading = headerHolder.pb_video_loading;
        pb_video_shine = headerHolder.pb_video_shine;
        // The goods card shows only when goods_info exists and has a non-empty goods_id. Otherwise
        // it is hidden.
        if(shine.goods_info != null && !TextUtils.isEmpty(shine.goods_info.goods_id)) {
            //商品详情
            headerHolder.rl_goods_info.setVisibility(View.VISIBLE);
            headerHolder.tv_goods_name.setText(shine.goods_info.goods_name);
            headerHolder.tv_goods_price.setText("¥ " + shine.goods_info.goods_sale_price);
            WaveApplication.getBitmapUtils().display(headerHolder.iv_goods_img, shine.goods_info.goods_image_key);
        }else
            headerHolder.rl_goods_info.setVisibility(View.GONE);
        //关注按钮
        if(!WaveApplication.getInstance().getUser_2().user_id.equals(shine.user_id)) {
            if ("1".equals(shine.user_is_follow)) {
                headerHolder.tv_focus.setText("已关注");
                headerHolder.tv_focus.setTextColor(Color.parseColor("#fb7222"));
                headerHolder.tv_focus.setBackgroundResource(R.drawable.select_btn_yes_xgc);
            } else {
                headerHolder.tv_focus.setText("+ 关注");
                headerHolder.tv_focus.setTextColor(Color.parseColor("#ffffff"));
                headerHolder.tv_focus.setBackgroundResource(R.drawable.select_btn_no_xgc);
            }
        }else
            headerHolder.tv_focus.setVisibility(View.GONE);
        // Everything above runs on each bind. The steps below set the URI, start or ask, and
        // register the completion listener, and they run only for a header view not yet tracked.
        if (rebound)
            return;
        //播放视频
        headerHolder.sv_video.setVideoURI(Uri.parse(shine.shine_video_url));
        headerHolder.sv_video.requestFocus();
        // Plays at once only when WaveHttpUtils reports wifi. On any other network type,
        // showDialogNetType asks the user first.
        if("wifi".equals(WaveHttpUtils.getAPNType(context))) {
            headerHolder.sv_video.start();
            // The progress loop is posted only in the wifi branch. Starting from the dialog does
            // not post it. A loop of an earlier header is taken off first.
            handlerVideo.removeCallbacks(runProgress);
            handlerVideo.post(runProgress);
        }else
            showDialogNetType();
        //播放完成
        headerHolder.sv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                headerHolder.iv_control.setVisibility(View.VISIBLE);
                //播放完成
                videoDone(shine.shine_id);
            }
        });
        // The spinner stays until the prepared listener set in VideoHeaderHolder hides it, and the
        // play icon stays hidden until playback ends or is paused.
        pb_video_loading.setVisibility(View.VISIBLE);
        iv_control.setVisibility(View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_COMMENT_HEADER : TYPE_COMMENT_ITEM;
    }

    @Override
    public int getItemCount() {
        // One more than the comment count, for the header. An empty list still gives 1, which
        // shows the header alone.
        return commentList.size() + 1;
    }

    /**
     * This listener gets every item tap, the header's included. The header tap arrives with
     * position 0, because the header holder inherits the item listeners.
     */
    public void setOnCommentItemClickListener(OnCommentItemClickListener ItemClickListener) {
        mOnCommentItemClickListener = ItemClickListener;
    }

    public void setOnCommentItemLongClickListener(OnCommentItemLongClickListener itemLongClickListener) {
        mOnCommentItemLongClickListener = itemLongClickListener;
    }

    /**
     * 描述：关注用户
     * @param follow
     * 1为关注  0为取消
     */
    private void focusUser(final String follow, final String userid) {
        // POSTs to follow with is_follow, type_id 8 and the target user as obj_id. The reply is
        // not read, and a failure only shows a toast, so the button state already set by the tap
        // stays as it is.
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "follow", new WaveHttpUtils.NetWorkCallBack() {

            @Override
            public void setRequestParams(RequestParams mParams) {
                mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                mParams.addBodyParameter("is_follow", follow);
                mParams.addBodyParameter("type_id", "8");
                mParams.addBodyParameter("obj_id", userid);
            }

            @Override
            public void onSuccess(String json) {
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                UIUtils.showToastSafe("网络异常");
            }


        });
    }
    
    /**
     * 弹出网络提醒对话框
     */
    private void showDialogNetType() {
        // Shown on non-wifi networks before anything plays. The continue button starts whatever
        // view mVideoView points to at tap time, and cancel leaves the video loaded but not
        // started.
        new AlertDialog.Builder(context).setTitle("流量提醒").setMessage("正在使用移动网络，继续使用可能产生流量费用。")
                .setPositiveButton("继续使用", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mVideoView.start();
                    }

                }
                ).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * 描述：视频播放完成
     */
    private void videoDone(final String shine_id_param) {
        // GETs videodone with shine_id as a query parameter. The reply is ignored, and a failure
        // shows a toast.
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "videodone", new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams mParams) {
                mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                mParams.addQueryStringParameter("shine_id", shine_id_param);
            }

            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onFailure(HttpException exception, String message) {
                UIUtils.showToastSafe("网络异常");
            }
        });
    }

    /**
     * Reschedules itself every 1000 ms once posted, until the screen finishes. The progress is a
     * percentage: 30000 ms played of 120000 ms gives 25.
     */
    private Runnable runProgress = new Runnable() {
        private int currentPosition;
        private int duration;
        private int buffer;
        @Override
        public void run() {
            // This check is the loop's only exit. Without it, the 1000 ms repost below would keep
            // running after the screen closes.
            if (((Activity) context).isFinishing())
                return;
            currentPosition = mVideoView.getCurrentPosition();//当前播放位置
            duration = mVideoView.getDuration();//媒体总长度
            // Integer math truncates: 59999 ms of 120000 ms gives 49, not 50.
            int time = currentPosition * 100 / duration;
            pb_video_shine.setProgress(time);
            // Reposts this same Runnable, so the chain goes on until the finishing check returns.
            handlerVideo.postDelayed(runProgress, 1000);
        }
    };
    /**
     * 删除评论
     * @param comment_id 评论ID
     */
    private void deleteComment(final String comment_id, final int position) {
        // GETs shinedelcomment with the comment id. Only an errorno of 0, as read by JsonUtils,
        // removes the row, and any other reply shows a one-time toast.
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "shinedelcomment", new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams mParams) {
                mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                mParams.addQueryStringParameter("comment_id", comment_id);
            }

            @Override
            public void onSuccess(String json) {
                if (JsonUtils.getErrorno(json) == 0) {
                    JSON.parseObject(json);
                    //从列表中移除数据
                    removeData(position);
                } else {
                    UIUtils.showOnceToast("网络异常");
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                UIUtils.showToastSafe("网络异常");
            }
        });
    }

    /**
     * 删除一条数据
     *
     * @param position
     */
    public void removeData(int position) {
        // Takes an adapter position, so it must be 1 or more. Position 2 removes list index 1 and
        // animates row 2 away.
        commentList.remove(position - 1);
        notifyItemRemoved(position);
    }

    /**
     * 新增一条数据
     *
     * @param model
     */
    public void addItem(CommentBean model, int positionToAdd) {
        // positionToAdd is also an adapter position, from 1 to size + 1. A value of 1 puts the
        // comment at index 0, just under the header.
        commentList.add(positionToAdd - 1, model);
        notifyItemInserted(positionToAdd);
    }


    /**
     * Holder for comment rows. VideoHeaderHolder extends it, so this constructor also runs for the
     * header, finds these ids in the header layout and sets the tap, long-press and avatar
     * listeners there.
     */
    class VideoCommentHolder extends RecyclerView.ViewHolder {
        CircleImageView civ_avatar;
        TextView tv_user_name;
        TextView tv_shine_comment;

        public VideoCommentHolder(View itemView) {
            super(itemView);
            civ_avatar = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            tv_shine_comment = (TextView) itemView.findViewById(R.id.tv_shine_comment);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition() is read at tap time, so the listener gets the row's current
                    // adapter position and not the one it was bound at.
                    mOnCommentItemClickListener.onCommentItemClick(v, getPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //头部没有对应的评论
                    if (getPosition() < 1) {
                        // Returning false leaves the long-press unhandled on the header row.
                        return false;
                    }
                    // Same minus-one mapping as onBindViewHolder.
                    final CommentBean commentBean = commentList.get(getPosition() - 1);
                    System.out.println(commentBean.user_id + "----" + shine.user_id);
                    final CommentPopup mCommentPopup;
                    // The popup gets mode 1 when the comment's author is the logged-in user and 0
                    // otherwise. Which choices each mode offers is decided inside CommentPopup.
                    if(commentBean.user_id.equals(WaveApplication.getInstance().getUser_2().user_id))
                        mCommentPopup = new CommentPopup((Activity) context, 1);
                    else
                        mCommentPopup = new CommentPopup((Activity) context, 0);
                    //初始化长按弹出菜单的样式及点击事件
                    mCommentPopup.setViewStyle();//设置popupwindow的样式
                    mCommentPopup.setOnCommentPopupClickListener(new CommentPopup.OnCommentPopupClickListener() {

                        @Override
                        public void onPasteClick(View v) {
                            FileUtils.copy(commentBean.content, context);

                        }

                        // Passes the position current at the delete tap. The row is removed only
                        // after the server answers with errorno 0.
                        @Override
                        public void onDeleteClick(View v) {
                            //删除评论
                            deleteComment(commentBean.id, getPosition());
                        }

                        @Override
                        public void onReportClick(View v) {
                            // Opens the report screen for this comment with come_from comment,
                            // type_id 103, and the comment's id, text and author nickname.
                            Intent intent = new Intent(context, ReportActivity.class);
                            intent.putExtra("come_from", "comment");
                            intent.putExtra("type_id", "103");
                            intent.putExtra("obj_id", commentBean.id);
                            intent.putExtra("obj_content", commentBean.content);
                            intent.putExtra("user_name", commentBean.user_nickname);
                            context.startActivity(intent);
                        }
                    });
                    mCommentPopup.showPopupWindow(v);
                    return true;
                }
            });
            //进入用户详情
            civ_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds a User with only the commenter's id and avatar and passes it as
                    // userInfo.
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    User user = new User();
                    user.user_id = commentList.get(getPosition() - 1).user_id;
                    user.user_avatar_img = commentList.get(getPosition() - 1).user_avatar_img;
                    intent.putExtra("userInfo", user);
                    intent.putExtras(intent);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Header holder. Its civ_avatar and tv_user_name hide the parent's fields of the same name,
     * but findViewById returns the same views. The avatar listener set below therefore replaces
     * the comment one and opens the post author's profile instead.
     */
    class VideoHeaderHolder extends VideoCommentHolder {
        CircleImageView civ_avatar;
        TextView tv_user_name;
        TextView tv_shine_des;
        TextView tv_report;
        TextView tv_focus;
        TextView tv_video_like_num;
        TextView tv_video_read_num;
        TextView tv_video_info;
        RelativeLayout rl_goods_info;
        ImageView iv_goods_img;
        TextView tv_goods_name;
        TextView tv_goods_price;
        LinearLayout ll_comment_title;
        VideoView sv_video;
        ImageView iv_control;
        View v_control;
        ProgressBar pb_video_loading;
        ProgressBar pb_video_shine;

        public VideoHeaderHolder(View itemView) {
            super(itemView);
            civ_avatar = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            tv_shine_des = (TextView) itemView.findViewById(R.id.tv_shine_des);
            tv_report = (TextView) itemView.findViewById(R.id.tv_report);
            tv_focus = (TextView) itemView.findViewById(R.id.tv_focus);
            tv_video_like_num = (TextView) itemView.findViewById(R.id.tv_video_like_num);
            tv_video_read_num = (TextView) itemView.findViewById(R.id.tv_video_read_num);
            tv_video_info = (TextView) itemView.findViewById(R.id.tv_video_info);
            rl_goods_info = (RelativeLayout) itemView.findViewById(R.id.rl_goods_info);
            iv_goods_img = (ImageView) itemView.findViewById(R.id.iv_goods_img);
            tv_goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tv_goods_price = (TextView) itemView.findViewById(R.id.tv_goods_price);
            ll_comment_title = (LinearLayout) itemView.findViewById(R.id.ll_comment_title);
            sv_video = (VideoView) itemView.findViewById(R.id.sv_video);
            iv_control = (ImageView) itemView.findViewById(R.id.iv_control);
            v_control = itemView.findViewById(R.id.v_control);
            pb_video_loading = (ProgressBar) itemView.findViewById(R.id.pb_video_loading);
            pb_video_shine = (ProgressBar) itemView.findViewById(R.id.pb_video_shine);
            tv_focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only "0" counts as not followed here, and any other value, null included,
                    // takes the unfollow branch. The shared shine field and the button change at
                    // once, before the request answers.
                    if("0".equals(shine.user_is_follow)) {
                        shine.user_is_follow = "1";
                        //关注用户
                        focusUser("1", shine.user_id);
                        tv_focus.setText("已关注");
                        tv_focus.setTextColor(Color.parseColor("#fb7222"));
                        tv_focus.setBackgroundResource(R.drawable.select_btn_yes_xgc);
                    }else {
                        shine.user_is_follow = "0";
                        //取消关注用户
                        focusUser("0", shine.user_id);
                        tv_focus.setText("+ 关注");
                        tv_focus.setTextColor(Color.parseColor("#ffffff"));
                        tv_focus.setBackgroundResource(R.drawable.select_btn_no_xgc);
                    }
                }
            });
            // A tap on the video area pauses only while the video is playing and brings back the
            // play icon. It never resumes playback.
            v_control.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sv_video.isPlaying()) {
                        sv_video.pause();
                        iv_control.setVisibility(View.VISIBLE);
                    }
                }
            });
            iv_control.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play icon fades over 1000 ms, and playback starts only when the fade
                    // ends. Clicks are off until then, so repeated taps cannot start more fades.
                    AlphaAnimation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(1000);
                    animation.setFillAfter(true);
                    iv_control.startAnimation(animation);
                    iv_control.setClickable(false);
                    iv_control.setVisibility(View.GONE);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iv_control.clearAnimation();
                            iv_control.setClickable(true);
                            sv_video.start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });
            // 设置监听事件
            sv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The prepared callback means the video can play, so the loading spinner shown
                    // in fillUserInfo is hidden here.
                    pb_video_loading.setVisibility(View.GONE);
                    // 关闭循环播放
                    mp.setLooping(false);
                }
            });
            sv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    UIUtils.showOnceToast("该视频已被删除");
                    // Returning true marks the error as handled, so VideoView shows only this
                    // toast and not its own error dialog.
                    return true;
                }
            });
            tv_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the whole post, passed as the shine extra with come_from shineinfo.
                    context.startActivity(new Intent(context, ReportActivity.class).putExtra("come_from", "shineinfo").putExtra("shine", shine));
                }
            });
            rl_goods_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // goods_name is cleared on the shared goods object itself before that object
                    // is passed as card.
                    shine.goods_info.goods_name = "";
                    context.startActivity(new Intent(context, GoodsInfoActivity.class).putExtra("card", shine.goods_info));
                }
            });
            //进入用户详情
            civ_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the post author's profile, with only the id and avatar filled in.
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    User user = new User();
                    user.user_id = shine.user_id;
                    user.user_avatar_img = shine.user_avatar_img;
                    intent.putExtra("userInfo", user);
                    intent.putExtras(intent);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Receives adapter positions: 0 is the header, and comments start at 1.
     */
    public interface OnCommentItemClickListener {
        public void onCommentItemClick(View view, int position);
    }

    public interface OnCommentItemLongClickListener {
        public void onCommentItemLongClick(View view, int position);
    }

}
