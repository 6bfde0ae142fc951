/*
 * Shows a RecyclerView list of received comments, one item_receiver_comment row per CommentBean.
 * onBindViewHolder fills the avatar, name, time, the commented item's picture and the comment
 * text. Each holder attaches its click listeners once and reads getPosition() when clicked to find
 * its current comment. An avatar click opens UserInfoActivity. A row click notifies the optional
 * listener and opens ShineVideoInfoActivity when the comment carries a shine with an id.
 */
package com.privolor.android.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.privolor.android.app.R;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.CommentBean;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.view.activity.ShineVideoInfoActivity;
import com.privolor.android.view.activity.UserInfoActivity;

import java.util.List;

/**
 * 评论通知列表
 */
public class ReciverCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<CommentBean> commentList;
	private Context context;
	private LayoutInflater mLayoutInflater;
	/**
	 * Taken from WaveApplication, so image loading here uses the app's shared BitmapUtils.
	 */
	private BitmapUtils bitmapUtil;
	/**
	 * The shine from the most recent row click; it is shared by all holders and overwritten on
	 * each click.
	 */
	private Shine shine;
	/**
	 * Stays null until setOnCommentItemClickListener is called; the row click checks for null
	 * before using it.
	 */
	private OnCommentItemClickListener mOnCommentItemClickListener;

	public ReciverCommentAdapter(Context context, List<CommentBean> commentList) {
		this.context = context;
		this.commentList = commentList;
		this.mLayoutInflater = LayoutInflater.from(context);
		bitmapUtil = WaveApplication.getBitmapUtils();
	}

	@Override
	public VideoCommentHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Inflating with the parent and false applies the RecyclerView's layout params without
		// attaching the view; the RecyclerView attaches it.
		return new VideoCommentHolder(mLayoutInflater.inflate(
				R.layout.item_receiver_comment, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		VideoCommentHolder commentHolder = (VideoCommentHolder) viewHolder;

		CommentBean commentBean = commentList.get(position);

		commentHolder.civ_avatar.setImageUrl(commentBean.user_avatar_img);
		commentHolder.tv_user_name.setText(commentBean.user_nickname);
		commentHolder.tv_user_time.setText(commentBean.comment_time);

		bitmapUtil.display(commentHolder.iv_shine, commentBean.shine_info.shine_image_url);

		if (!TextUtils.isEmpty(commentBean.mentioned_user_nickname)) {
			// When the comment replies to someone, the nickname is shown in orange, e.g. nickname
			// "x" and content "ok" give "回复x: ok".
			commentHolder.tv_shine_comment.setText(Html.fromHtml("回复<font color=\"#fb7222\">" + commentBean.mentioned_user_nickname + "</font>: " + commentBean.content));
		} else {
			commentHolder.tv_shine_comment.setText(commentBean.content);
		}
	}

	@Override
	public int getItemCount() {
		return commentList.size();
	}

	/**
	 * viewHolder
	 */
	class VideoCommentHolder extends RecyclerView.ViewHolder {
		CircleImageView civ_avatar;
		TextView tv_user_name;
		TextView tv_shine_comment;
		TextView tv_user_time;
		ImageView iv_shine;

		public VideoCommentHolder(View itemView) {
			super(itemView);

			civ_avatar = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
			tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
			tv_shine_comment = (TextView) itemView.findViewById(R.id.tv_shine_comment);
			tv_user_time = (TextView) itemView.findViewById(R.id.tv_user_time);
			iv_shine = (ImageView) itemView.findViewById(R.id.iv_shine);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnCommentItemClickListener.onCommentItemClick(v, getPosition());
				}
			});

			civ_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getPosition() is read at click time, so this listener, set once per holder,
					// follows whatever comment the holder is bound to now.
					Intent intent = new Intent(context, UserInfoActivity.class);
					User user = new User();
					// The User passed as "userInfo" carries only the id and avatar taken from the
					// comment.
					user.user_id = commentList.get(getPosition()).user_id;
					user.user_avatar_img = commentList.get(getPosition()).user_avatar_img;
					intent.putExtra("userInfo", user);
					intent.putExtras(intent);
					context.startActivity(intent);
				}
			});

			// Row click: notifies the listener when one is set, then opens the detail page of the
			// commented item.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnCommentItemClickListener != null) {
						mOnCommentItemClickListener.onCommentItemClick(v, getPosition());
					}
					// The comment's shine_info is kept in the adapter's shine field and passed as
					// the "shine" extra.
					shine = commentList.get(getPosition()).shine_info;
					// The detail page opens only when the shine exists and has a non-empty
					// shine_id; otherwise the click only notifies the listener.
					if (shine != null && !TextUtils.isEmpty(shine.shine_id)) {
						context.startActivity(new Intent(context, ShineVideoInfoActivity.class)
								.putExtra("shine", shine));
					}
				}
			});
		}
	}

	public void setOnCommentItemClickListener(OnCommentItemClickListener ItemClickListener) {
		this.mOnCommentItemClickListener = ItemClickListener;
	}

	public interface OnCommentItemClickListener {
		/**
		 * Receives the clicked row view and that row's adapter position.
		 */
		void onCommentItemClick(View view, int postion);
	}
}
