/*
 * Binds a user who bought a goods item to a list row showing avatar, nickname and a shine video
 * badge with its duration. The play button opens the video screen, and the chat button opens a
 * one-to-one chat carrying the goods supplied by setGoods. focusUser posts to the follow endpoint;
 * when it returns errorno 0, the Handler flips both the cached follow state and the model's follow
 * state on the main thread. refreshIconStatus picks the badge style from shine_status, and
 * formatVideoTime renders the duration as mm:ss.
 */
package com.privolor.android.controller.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.view.activity.ChatActivity;
import com.privolor.android.view.activity.ShineVideoInfoActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BuyedGoodsHolder extends BaseHolder<User>{
	private CircleImageView civ_head;
	private TextView tv_fans_nickname;
	private ImageView iv_buyed_play,iv_buyed_chat;

	private LinearLayout ll_buyed_shine;
	private ImageView iv_buyed_playIcon;
	private TextView tv_buyed_videoTime;
	
	/**
	 * Mirrors the bound user's user_is_follow, and is toggled by the handler after a follow
	 * request succeeds.
	 */
	private int is_follow;
	private String user_id;
	
	private Goods good;
	/**
	 * This goods object is sent to ChatActivity as the good extra; if it is not set before a chat
	 * click, that extra carries null.
	 */
	public void setGoods(Goods good) {
		this.good = good;
	}

	public BuyedGoodsHolder(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = View.inflate(context,R.layout.item_buyed_list, null);
		civ_head = (CircleImageView) view.findViewById(R.id.civ_head);
		tv_fans_nickname = (TextView) view.findViewById(R.id.tv_fans_nickname);
		ll_buyed_shine = (LinearLayout) view.findViewById(R.id.ll_buyed_shine);
		iv_buyed_playIcon = (ImageView) view.findViewById(R.id.iv_buyed_playIcon);
		tv_buyed_videoTime = (TextView) view.findViewById(R.id.tv_buyed_videoTime);
		iv_buyed_play = (ImageView) view.findViewById(R.id.iv_buyed_play);
		iv_buyed_chat = (ImageView) view.findViewById(R.id.iv_buyed_chat);
		
		civ_head.setErrorImageId(R.drawable.bg_1);
		return view;
	}

	@Override
	public void setData(User mData, int position) {
		super.setData(mData, position);
		
		// The placeholder is set first so a recycled row does not show the previous user's avatar
		// while the URL loads.
		civ_head.setImageResource(R.drawable.bg_1);
		// The avatar is requested at 80dp, converted to pixels, for both width and height.
		civ_head.setImageUrl(mData.user_avatar_img, UIUtils.dip2px(80), UIUtils.dip2px(80));
		tv_fans_nickname.setText(mData.user_nickname);
		
		
		iv_buyed_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only shine_id is filled, so the video screen receives a Shine with just that
				// field.
				Shine shine = new Shine();
				shine.shine_id = mData.shine_id;
				Intent intent = new Intent(context, ShineVideoInfoActivity.class);
				intent.putExtra("shine", shine);
				context.startActivity(intent);
			}
		});

		iv_buyed_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a one-to-one chat entry keyed by the user id. The group id, IM id and
				// user id all take user_id, the name and logo take the nickname and avatar, and
				// chat_type is "1".
				Group group = new Group();
				group.group_id = mData.user_id;
				group.group_im_id = mData.user_id;
				group.user_id = mData.user_id;
				group.user_nickname = mData.user_nickname;
				group.user_avatar_img = mData.user_avatar_img;
				group.group_name = mData.user_nickname;
				group.group_logo = mData.user_avatar_img;
				group.show_msg = mData.user_nickname+"想和你聊聊";
				group.chat_type = "1";

				// The group is added to GroupDao only when no entry with that id exists, which
				// keeps a single conversation per user.
				if (GroupDao.getInstance().selectGroupById(
						group.group_id) == null) {
					GroupDao.getInstance().addGroup(group);
				}

				Intent intent = new Intent(context,
						ChatActivity.class);
				intent.putExtra("group", group);
				intent.putExtra("message_type", "is_good");
				intent.putExtra("good", good);
				context.startActivity(intent);
			}
		});

		// Cached so the follow handler can toggle it later.
		is_follow = mData.user_is_follow;
		user_id = mData.user_id;

		refreshIconStatus(mData.shine_status, mData.shine_video_time);

		}
	
	/**
	 * Sends a follow (1) or unfollow (0) for the given user, with type_id 8 and the current user's
	 * uniqid header.
	 */
	protected void focusUser(final int follow, final String userid) {

		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "follow",
				
				new WaveHttpUtils.NetWorkCallBack() {
					@Override
					public void setRequestParams(RequestParams mParams) {
						mParams.setHeader("uniqid", WaveApplication
								.getInstance().getUser_2().uniqid);
						mParams.addBodyParameter("is_follow", String.valueOf(follow)); // 1:关注
																					// 0:取消关注
						mParams.addBodyParameter("type_id", "8");
						mParams.addBodyParameter("obj_id", userid);
					}

					@Override
					public void onSuccess(String json) {
						int errorno = JsonUtils.getErrorno(json);
						// Only errorno 0 triggers the toggle. Other error codes do nothing, and
						// network failures show a toast.
						if (errorno == 0) {// 关注成功
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(HttpException exc, String message) {
						UIUtils.showToastSafe("网络异常");
					}
				});
	}
	
	// 关注请求成功后切换关注状态
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			User data = getData();
			// The handler toggles instead of applying the requested value: 0 becomes 1 and any
			// other value becomes 0. It updates both the cached field and the bound User.
			if (is_follow == 0) {
				is_follow = 1;
				data.user_is_follow = 1;
			} else {
				is_follow = 0;
				data.user_is_follow = 0;
			}
		}
	};

	/**
	 * "0" hides the shine area and play button; "20" gets the golden style with the play button shown;
	 * any other value gets the plain style with play hidden.
	 */
	private void refreshIconStatus(String shine_status, String videoTime) {
		//根据shine_status来改变小视频图标
		if("0".equals(shine_status)){
			//没有小视频
			ll_buyed_shine.setVisibility(View.GONE);
			iv_buyed_play.setVisibility(View.INVISIBLE);
			tv_buyed_videoTime.setText("");
		}else{
			
			// Status "10" leaves this false, the same as any unlisted status, so only "20" selects
			// the golden style.
			boolean isGoldenShine = false;
			
			if("10".equals(shine_status)){
				//未购买
				
			}else if("20".equals(shine_status)){
				//已购买
				isGoldenShine = true;
				
			}
			
			// The status "0" branch hides this layout again for a recycled row.
			ll_buyed_shine.setVisibility(View.VISIBLE);
			
			if(isGoldenShine){
				ll_buyed_shine.setBackgroundResource(R.drawable.buyed_golden_shine);
				iv_buyed_playIcon.setBackgroundResource(R.drawable.buyed_play_black);
				tv_buyed_videoTime.setTextColor(context.getResources().getColor(R.color._3));
				iv_buyed_play.setVisibility(View.VISIBLE);
			}else{
				ll_buyed_shine.setBackgroundResource(R.drawable.buyed_has_shine);
				iv_buyed_playIcon.setBackgroundResource(R.drawable.buyed_play_white);
				tv_buyed_videoTime.setTextColor(context.getResources().getColor(R.color._f));
				iv_buyed_play.setVisibility(View.INVISIBLE);
			}
			// The duration is shown in both styles.
			tv_buyed_videoTime.setText(formatVideoTime(videoTime));
		}
		
	}
	
	//秒换成视频时间格式00:00
	String formatVideoTime(String videoTime){
		//设置秒数
		
		int seconds = Integer.parseInt(videoTime);
		
		// For example, "125" gives 2 minutes and 5 seconds, shown as "02:05". Minutes are not
		// wrapped into hours, so "3725" gives "62:05". A null or non-numeric value makes parseInt
		// throw NumberFormatException.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

}
