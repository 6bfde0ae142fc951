/*
 * Builds the rows of the chat message list. Each Chat is mapped to one of 33 row types from its
 * extension type and from whether the current user sent it. The layout for that type is inflated
 * once, with its views cached in a ViewHolder stored as the row's tag, and a per-type set method
 * then fills in the avatar, name, content, tap action and long-press action. The flag is_my is
 * shared state: getItemViewType writes it and the set methods read it, so getView recomputes it
 * before any binding. Voice messages share one MediaPlayer, and chat_id, user_id and isPlaying
 * record which message is playing so that taps can start, stop or switch playback. A proximity
 * listener flips the audio mode, and release() must be called to unregister it and free the
 * player.
 */
package com.privolor.android.controller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VideoMessageBody;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.listener.ChatLongClickListener;
import com.privolor.android.controller.utils.BeanUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.SmileUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.Article;
import com.privolor.android.model.domain.Brand;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.ListItem;
import com.privolor.android.model.domain.Orders;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.domain.Shop;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.RoundImageView;
import com.privolor.android.view.activity.ArticleInfoActivity;
import com.privolor.android.view.activity.BrandInfoActivity;
import com.privolor.android.view.activity.BuyGoodsActivity;
import com.privolor.android.view.activity.ChatActivity;
import com.privolor.android.view.activity.EditPullUserActivity;
import com.privolor.android.view.activity.GoodsInfoActivity;
import com.privolor.android.view.activity.MyProductActivity;
import com.privolor.android.view.activity.OrdersInfoActivity;
import com.privolor.android.view.activity.ShineVideoInfoActivity;
import com.privolor.android.view.activity.ShopInfoActivity;
import com.privolor.android.view.activity.ShowBigImage;
import com.privolor.android.view.activity.ShowVideoActivity;
import com.privolor.android.view.activity.UserInfoActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * 聊天内容
 */
@SuppressLint("CutPasteId")
public class ChatContentAdapter extends BaseAdapter {
	/**
	 * Host screen. It serves as the Context for inflating rows, the source of system services, the
	 * launcher of every detail screen, and the target of closeAllMenu before some navigations.
	 */
	private ChatActivity activity;
	/**
	 * Rows are read from this list by position on every call, so any change to it must be followed
	 * by the usual adapter refresh before the list shows it.
	 */
	private List<Chat> data;
	/**
	 * Shared loader taken from the application; the constructor turns off showing originals on
	 * this same instance before any row is bound.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Holder of the row whose voice icon currently shows the playing image, or null when nothing
	 * plays. Rows are recycled, so by the time playback ends this holder may be displaying a
	 * different message.
	 */
	private ViewHolder isPlaying;

	private AudioManager audioManager;// 音频控制器

	private SensorManager _sensorManager;// 传感器管理
	private Sensor mProximiny;// 距离传感器
	/**
	 * Last distance reading from the proximity sensor; only the listener writes it.
	 */
	private float f_proximiny ;// 距离值

	/**
	 * Written as a side effect of getItemViewType for the position just examined, then read by the
	 * set methods to choose sent-only behaviour such as the send progress bar. It is meaningful
	 * only directly after getView's own getItemViewType call.
	 */
	private boolean is_my;// 判断是不是我自己的消息:true---我自己的. false---别人
	/**
	 * Current user's id, read once at construction. It is compared against chat_from_im_id to tell
	 * sent messages from received ones, and against voice sender ids to pick icon variants.
	 */
	private String myuser_id;
	/**
	 * The single player shared by every voice row; only one voice message can play at a time.
	 */
	private MediaPlayer player;// 播放音乐
	private SensorEventListener pEL;// 距离传感器监听
	/**
	 * Message id of the voice clip now playing. The empty string means idle, and the tap handler
	 * in setAudio uses it to decide between starting, stopping and switching.
	 */
	private String chat_id = "";// 聊天记录ID
	/**
	 * Sender id of the clip now playing. stopVoiceAnim needs it to restore the correct idle icon
	 * on the previously playing row.
	 */
	private String user_id;// 发送消息的USER_ID

	/**
	 * Requires the application to already hold a logged-in user from getUser_2(), because its
	 * user_id is read here and used for every row afterwards.
	 */
	public ChatContentAdapter(ChatActivity activity, List<Chat> data) {
		this.activity = activity;
		this.data = data;
		// 初始化
		myuser_id = WaveApplication.getInstance().getUser_2().user_id;
		bitmapUtils = WaveApplication.getBitmapUtils();
		bitmapUtils.configDefaultShowOriginal(false);

		// 距离传感器配置, 贴近耳朵时切换为通话模式
		audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);

		_sensorManager = (SensorManager) activity
				.getSystemService(Context.SENSOR_SERVICE);

		// The proximity sensor whose maximum range the listener below compares each reading
		// against.
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// A reading exactly equal to the sensor's maximum range is treated as nothing nearby, so
		// audio returns to MODE_NORMAL. Any smaller value, for example 0 when the phone is held to
		// the ear, switches the audio manager to MODE_IN_CALL.
		pEL = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				f_proximiny = event.values[0];

				if (f_proximiny == mProximiny.getMaximumRange()) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
				} else {

					audioManager.setMode(AudioManager.MODE_IN_CALL);

				}

			}

			// Accuracy changes do not affect the mode switch, so this callback is left empty.
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};

		// Registered once per adapter; release() unregisters it when the chat screen is destroyed.
		_sensorManager.registerListener(pEL, mProximiny,
				_sensorManager.SENSOR_DELAY_NORMAL);
		// The field is still null at this point, so the player and its completion listener are
		// created exactly once for each adapter.
		if (player == null) {
			player = new MediaPlayer();
			// Voice clips are played on the ring stream rather than the default music stream.
			player.setAudioStreamType(AudioManager.STREAM_RING);
			// Runs when a clip finishes by itself. It clears the playing id, resets the player so
			// the next tap can call setDataSource again, restores the idle icon on the row that
			// was playing, and clears the sender id, returning the tap handler to its idle branch.
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					chat_id = "";
					mp.reset();

					// 音频播放结束，小人停止播放
					if (isPlaying != null) {
						stopVoiceAnim(user_id, isPlaying.iv_image);
						isPlaying = null;
					}
					user_id = "";
				}
			});
		}
	}

	/**
	 * 界面销毁时注销距离传感器, 释放播放器
	 */
	public void release() {
		// Must be called when the chat screen goes away. After this the shared player is released
		// and cannot be used again, so the adapter must not bind or play voice rows afterwards.
		_sensorManager.unregisterListener(pEL);
		player.release();
	}

	@Override
	public int getViewTypeCount() {
		// Types run from 0 to 32. ListView requires every value from getItemViewType to lie below
		// this count, so extension types must keep the result in that range.
		return 33;
	}

	/**
	 * 根据消息类型返回条目类型, 收到的消息类型加14
	 */
	@Override
	public int getItemViewType(int position) {
		// Sent messages keep their extension type, and received ones are shifted up by 14. For
		// example, extension type 2 (image) gives 2 when the current user sent it and 16 when
		// someone else did.
		Chat chat = data.get(position);
		int chat_ext_type = chat.chat_ext_type;
		String chat_from_im_id = chat.chat_from_im_id;
		// Ownership is decided by comparing the current user's id with the sender's im id, and the
		// outcome is stored in is_my for the set methods.
		if (myuser_id.equals(chat_from_im_id)) {
			is_my = true;
		} else {
			is_my = false;

			chat_ext_type = chat_ext_type + 14;

		}
		return chat_ext_type;
	}

	/**
	 * Returns the Chat itself rather than a copy, so callers see and change the list's own object.
	 */
	@Override
	public Chat getItem(int position) {
		return data.get(position);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The Chat is fetched before getItemViewType runs, and that call also refreshes is_my for
		// this position before any set method reads it.
		Chat chat = data.get(position);

		int chat_ext_type = getItemViewType(position);

		// In every case, a null convertView means a fresh layout is inflated and its views cached
		// in a new ViewHolder set as the tag. A non-null convertView comes from the recycler for
		// the same type, so its tag already holds a matching holder, which the set methods fetch
		// again by getTag.
		switch (chat_ext_type) {
		case 0: // 发送的文本
			if (convertView == null) {
				final ViewHolder txtSendHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_send_txt, null);
				txtSendHolder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);
				txtSendHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				txtSendHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				txtSendHolder.tv_text = (TextView) convertView
						.findViewById(R.id.tv_content);
				// Only the sent layouts bind the progress bar. The set methods touch pb only when
				// is_my is true, which holds for every sent type.
				txtSendHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb);
				convertView.setTag(txtSendHolder);
			} else {
				final ViewHolder txtSendHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setTXT(convertView, chat);
			break;
		case 1: // 发送的音频
			if (convertView == null) {
				final ViewHolder audioSendHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_send_audio, null);
				audioSendHolder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);
				audioSendHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				audioSendHolder.tv_user_name = (TextView) convertView

				.findViewById(R.id.tv_name);
				// In the voice layouts tv_like holds the duration label, not a like count.
				audioSendHolder.tv_like = (TextView) convertView
						.findViewById(R.id.tv_times);

				// rl_content is looked up a second time here; the result is the same view as the
				// earlier lookup.
				audioSendHolder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);
				audioSendHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_voice);
				audioSendHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb);
				convertView.setTag(audioSendHolder);
			} else {
				final ViewHolder audioSendHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setAudio(convertView, chat);
			break;
		case 2: // 发送的图片

			if (convertView == null) {
				final ViewHolder imgSendHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_send_image, null);
				imgSendHolder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);
				imgSendHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				imgSendHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				imgSendHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				imgSendHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb);
				convertView.setTag(imgSendHolder);
			} else {
				final ViewHolder imgSendHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setIMG(convertView, chat);
			break;
		case 3: // 发送的位置
			if (convertView == null) {
				final ViewHolder locationSendHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_send_location, null);
				locationSendHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				locationSendHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);

				locationSendHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				// In the location layouts tv_like holds the address text that setLocation fills
				// in.
				locationSendHolder.tv_like = (TextView) convertView
						.findViewById(R.id.tv_address);
				convertView.setTag(locationSendHolder);
			} else {
				final ViewHolder locationSendHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setLocation(convertView, chat);
			break;

		case 4: // 发送的视频
			if (convertView == null) {
				final ViewHolder videoSendHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_send_video, null);
				videoSendHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				videoSendHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				// The video layouts use the id iv_iamge for the thumbnail, which is spelled
				// differently from the iv_image id used by the other layouts.
				videoSendHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_iamge);
				videoSendHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb);
				convertView.setTag(videoSendHolder);
			} else {
				final ViewHolder videoSendHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setVideo(convertView, chat);
			break;
		case 5: // 发送的名片

			if (convertView == null) {
				final ViewHolder userSendHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_send_user, null);
				userSendHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				userSendHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				userSendHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				// Card layouts carry a second avatar, civ_user, for the shared person, separate
				// from the sender's civ_avatar.
				userSendHolder.civ_user = (CircleImageView) convertView
						.findViewById(R.id.civ_header);
				userSendHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				userSendHolder.iv_picture1 = (ImageView) convertView
						.findViewById(R.id.iv_goods1);
				userSendHolder.iv_picture2 = (ImageView) convertView
						.findViewById(R.id.iv_goods2);
				userSendHolder.iv_picture3 = (ImageView) convertView
						.findViewById(R.id.iv_goods3);
				userSendHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb);
				convertView.setTag(userSendHolder);
			} else {
				final ViewHolder userSendHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setUser(convertView, chat);

			break;
		case 6: // 发送的宝贝
			if (convertView == null) {
				final ViewHolder goodsSendHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_send_goods, null);
				goodsSendHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				goodsSendHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				goodsSendHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				goodsSendHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_goods);
				goodsSendHolder.tv_text = (TextView) convertView
						.findViewById(R.id.tv_description);
				goodsSendHolder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				goodsSendHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb);
				convertView.setTag(goodsSendHolder);
			} else {
				final ViewHolder goodsSendHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setGoods(convertView, chat);

			break;
		case 7: // 发送的店铺
			if (convertView == null) {
				final ViewHolder shopSendHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_send_shop, null);
				shopSendHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				shopSendHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				shopSendHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				shopSendHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_shop_name);
				shopSendHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_shop);
				shopSendHolder.iv_picture1 = (ImageView) convertView
						.findViewById(R.id.iv_goods1);
				shopSendHolder.iv_picture2 = (ImageView) convertView
						.findViewById(R.id.iv_goods2);
				shopSendHolder.iv_picture3 = (ImageView) convertView
						.findViewById(R.id.iv_goods3);
				shopSendHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb);
				convertView.setTag(shopSendHolder);
			} else {
				final ViewHolder shopSendHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setShop(convertView, chat);

			break;
		case 8: // 发送的群聊
			if (convertView == null) {
				final ViewHolder groupSendHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_send_group, null);
				groupSendHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				groupSendHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				groupSendHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				// The group logo is a RoundImageView kept in the generic iv_image slot.
				groupSendHolder.iv_image = (RoundImageView) convertView
						.findViewById(R.id.iv_group);
				groupSendHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_group_name);
				groupSendHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb);
				// For group cards tv_price and tv_like hold the first and second chat preview
				// lines, and tv_card_tag shows whether the card is a group or a private chat.
				groupSendHolder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_chat1);
				groupSendHolder.tv_like = (TextView) convertView
						.findViewById(R.id.tv_chat2);
				groupSendHolder.tv_card_tag = (TextView) convertView
						.findViewById(R.id.tv_card_tag);

				convertView.setTag(groupSendHolder);

			} else {
				final ViewHolder groupSendHolder = (ViewHolder) convertView
						.getTag();

			}
			convertView = setGroup(convertView, chat);
			break;
		case 9: // 发送的文章
			if (convertView == null) {
				final ViewHolder articleSendHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_send_article, null);
				articleSendHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				articleSendHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				articleSendHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				articleSendHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				articleSendHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_card_name);
				articleSendHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb);
				convertView.setTag(articleSendHolder);
			} else {
				final ViewHolder articleSendHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setArticle(convertView, chat);
			break;
		case 10: // 发送的品牌
			if (convertView == null) {
				final ViewHolder brandSendHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_send_brand, null);
				brandSendHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				brandSendHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				brandSendHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				brandSendHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_brand_name);
				brandSendHolder.iv_picture1 = (ImageView) convertView
						.findViewById(R.id.iv_goods1);
				brandSendHolder.iv_picture2 = (ImageView) convertView
						.findViewById(R.id.iv_goods2);
				brandSendHolder.iv_picture3 = (ImageView) convertView
						.findViewById(R.id.iv_goods3);
				brandSendHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb);
				convertView.setTag(brandSendHolder);
			} else {
				final ViewHolder brandSendHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setBrand(convertView, chat);
			break;
		// There is no case for type 11, so it falls through to the default branch; the same holds
		// for 25 on the received side.
		case 12: // 发送的Shine
			if (convertView == null) {
				final ViewHolder shineSendHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_send_shine, null);
				shineSendHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				shineSendHolder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);
				shineSendHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				shineSendHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				shineSendHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_content);
				shineSendHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb);
				convertView.setTag(shineSendHolder);
			} else {
				final ViewHolder shineSendHolder = (ViewHolder) convertView
						.getTag();
			}

			convertView = setShine(convertView, chat);
			break;
		case 13: // 发送的订单
			if (convertView == null) {
				final ViewHolder ordersSendHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_send_orders, null);
				ordersSendHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				ordersSendHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				ordersSendHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				ordersSendHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_orders_name);
				ordersSendHolder.iv_picture1 = (ImageView) convertView
						.findViewById(R.id.iv_goods1);
				ordersSendHolder.iv_picture2 = (ImageView) convertView
						.findViewById(R.id.iv_goods2);
				ordersSendHolder.iv_picture3 = (ImageView) convertView
						.findViewById(R.id.iv_goods3);
				ordersSendHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb);

				ordersSendHolder.civ_user = (CircleImageView) convertView
						.findViewById(R.id.civ_user);
				convertView.setTag(ordersSendHolder);
			} else {
				final ViewHolder ordersSendHolder = (ViewHolder) convertView
						.getTag();
			}

			convertView = setOrders(convertView, chat);
			break;

		case 14: // 收到的文本消息
			if (convertView == null) {
				final ViewHolder txtReceiveHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_txt, null);
				txtReceiveHolder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);
				txtReceiveHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				txtReceiveHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				txtReceiveHolder.tv_text = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(txtReceiveHolder);
			} else {
				final ViewHolder txtReceiveHolder = (ViewHolder) convertView
						.getTag();
			}
			// Text rows for both directions share setTXT; is_my, which getItemViewType refreshed
			// at the start of this call, selects the bubble background and whether pb is touched.
			convertView = setTXT(convertView, chat);

			break;
		case 15: // 收到的音频

			if (convertView == null) {
				final ViewHolder audioReceiveHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_audio, null);
				audioReceiveHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				audioReceiveHolder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);
				audioReceiveHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				audioReceiveHolder.tv_like = (TextView) convertView
						.findViewById(R.id.tv_times);

				audioReceiveHolder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);
				audioReceiveHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_voice);
				// Only the received voice layout binds tv_text. setAudio writes to it only on the
				// received branch.
				audioReceiveHolder.tv_text = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(audioReceiveHolder);
			} else {
				final ViewHolder audioReceiveHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setAudio(convertView, chat);
			break;
		case 16: // 收到的图片
			if (convertView == null) {
				final ViewHolder imgReceiveHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_image, null);
				imgReceiveHolder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);
				imgReceiveHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				imgReceiveHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				imgReceiveHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				convertView.setTag(imgReceiveHolder);
			} else {
				final ViewHolder imgReceiveHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setIMG(convertView, chat);

			break;
		case 17: // 收到的位置
			if (convertView == null) {
				final ViewHolder locationReceiveHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_location, null);
				locationReceiveHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				locationReceiveHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);

				locationReceiveHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				locationReceiveHolder.tv_like = (TextView) convertView
						.findViewById(R.id.tv_address);
				convertView.setTag(locationReceiveHolder);
			} else {
				final ViewHolder locationReceiveHolder = (ViewHolder) convertView
						.getTag();
			}

			convertView = setLocation(convertView, chat);
			break;
		case 18: // 收到的视频
			if (convertView == null) {
				final ViewHolder videoReceiveHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_video, null);
				videoReceiveHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				videoReceiveHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				videoReceiveHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_iamge);
				convertView.setTag(videoReceiveHolder);
			} else {
				final ViewHolder videoReceiveHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setVideo(convertView, chat);
			break;
		case 19: // 收到的名片
			if (convertView == null) {
				final ViewHolder userReceiveHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_user, null);
				userReceiveHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				userReceiveHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				userReceiveHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				userReceiveHolder.civ_user = (CircleImageView) convertView
						.findViewById(R.id.civ_header);
				userReceiveHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				userReceiveHolder.iv_picture1 = (ImageView) convertView
						.findViewById(R.id.iv_goods1);
				userReceiveHolder.iv_picture2 = (ImageView) convertView
						.findViewById(R.id.iv_goods2);
				userReceiveHolder.iv_picture3 = (ImageView) convertView
						.findViewById(R.id.iv_goods3);
				convertView.setTag(userReceiveHolder);
			} else {
				final ViewHolder userReceiveHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setUser(convertView, chat);
			break;
		case 20: // 收到的宝贝
			if (convertView == null) {
				final ViewHolder goodsReceiveHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_goods, null);
				goodsReceiveHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				goodsReceiveHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				goodsReceiveHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				goodsReceiveHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_goods);
				goodsReceiveHolder.tv_text = (TextView) convertView
						.findViewById(R.id.tv_description);
				goodsReceiveHolder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				convertView.setTag(goodsReceiveHolder);
			} else {
				final ViewHolder goodsReceiveHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setGoods(convertView, chat);

			break;
		case 21: // 收到的店铺
			if (convertView == null) {
				final ViewHolder shopReceiveHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_shop, null);
				shopReceiveHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				shopReceiveHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				shopReceiveHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				shopReceiveHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_shop_name);
				shopReceiveHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_shop);
				shopReceiveHolder.iv_picture1 = (ImageView) convertView
						.findViewById(R.id.iv_goods1);
				shopReceiveHolder.iv_picture2 = (ImageView) convertView
						.findViewById(R.id.iv_goods2);
				shopReceiveHolder.iv_picture3 = (ImageView) convertView
						.findViewById(R.id.iv_goods3);
				convertView.setTag(shopReceiveHolder);
			} else {
				final ViewHolder shopReceiveHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setShop(convertView, chat);

			break;

		case 22: // 收到的群聊
			if (convertView == null) {
				final ViewHolder groupReceiveHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_group, null);
				groupReceiveHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				groupReceiveHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				groupReceiveHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				groupReceiveHolder.iv_image = (RoundImageView) convertView
						.findViewById(R.id.iv_group);
				groupReceiveHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_group_name);
				groupReceiveHolder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_chat1);
				groupReceiveHolder.tv_like = (TextView) convertView
						.findViewById(R.id.tv_chat2);
				groupReceiveHolder.tv_card_tag = (TextView) convertView
						.findViewById(R.id.tv_card_tag);
				convertView.setTag(groupReceiveHolder);
			} else {
				final ViewHolder groupReceiveHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setGroup(convertView, chat);

			break;
		case 23: // 收到的文章
			if (convertView == null) {
				final ViewHolder articleReceiveHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_article, null);
				articleReceiveHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				articleReceiveHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				articleReceiveHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				articleReceiveHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				articleReceiveHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_card_name);
				convertView.setTag(articleReceiveHolder);
			} else {
				final ViewHolder articleReceiveHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setArticle(convertView, chat);
			break;
		case 24: // 收到的品牌
			if (convertView == null) {
				final ViewHolder brandReceiveHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_brand, null);
				brandReceiveHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				brandReceiveHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				brandReceiveHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				brandReceiveHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_brand_name);
				brandReceiveHolder.iv_picture1 = (ImageView) convertView
						.findViewById(R.id.iv_goods1);
				brandReceiveHolder.iv_picture2 = (ImageView) convertView
						.findViewById(R.id.iv_goods2);
				brandReceiveHolder.iv_picture3 = (ImageView) convertView
						.findViewById(R.id.iv_goods3);

				convertView.setTag(brandReceiveHolder);
			} else {
				final ViewHolder brandReceiveHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setBrand(convertView, chat);
			break;
		case 26: // 收到的Shine
			if (convertView == null) {
				final ViewHolder shineReceiveHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_shine, null);
				shineReceiveHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				shineReceiveHolder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);
				shineReceiveHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				shineReceiveHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				shineReceiveHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_content);
				// Unlike the other received layouts, the received Shine layout also binds pb,
				// though setShine touches it only when is_my is true.
				shineReceiveHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb);
				convertView.setTag(shineReceiveHolder);
			} else {
				final ViewHolder shineReceiveHolder = (ViewHolder) convertView
						.getTag();
			}
			convertView = setShine(convertView, chat);
			break;
		case 27: // 收到的订单
			if (convertView == null) {
				final ViewHolder ordersReceiveHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_orders, null);
				ordersReceiveHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				ordersReceiveHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				ordersReceiveHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				ordersReceiveHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_orders_name);
				ordersReceiveHolder.iv_picture1 = (ImageView) convertView
						.findViewById(R.id.iv_goods1);
				ordersReceiveHolder.iv_picture2 = (ImageView) convertView
						.findViewById(R.id.iv_goods2);
				ordersReceiveHolder.iv_picture3 = (ImageView) convertView
						.findViewById(R.id.iv_goods3);

				ordersReceiveHolder.civ_user = (CircleImageView) convertView
						.findViewById(R.id.civ_user);
				convertView.setTag(ordersReceiveHolder);
			} else {
				final ViewHolder ordersReceiveHolder = (ViewHolder) convertView
						.getTag();
			}

			convertView = setOrders(convertView, chat);
			break;
		// Type 28 is reached by a received message of extension type 14, or by a sent message of
		// extension type 28. Its binding is done inline instead of through a set method.
		case 28: // Wave关注
			ViewHolder waveATHolder;
			if (convertView == null) {
				waveATHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_wave_attention, null);
				waveATHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				waveATHolder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);

				waveATHolder.civ_user = (CircleImageView) convertView
						.findViewById(R.id.iv_user_avatar);
				waveATHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_user_name);

				convertView.setTag(waveATHolder);
			} else {
				waveATHolder = (ViewHolder) convertView
						.getTag();
			}

			// The extension object is the user who is the subject of the notice, while
			// chat.user_info is the sender. Each one gets its own avatar view and its own click
			// target.
			User u = (User) chat.chat_exts;
			String u_url = u.user_avatar_img;
			waveATHolder.civ_user.setOnClickListener(new startUserActivity(u));
			// An empty avatar URL leaves whatever image the recycled view already showed, since no
			// placeholder is set here.
			if (!TextUtils.isEmpty(u_url)) {
				waveATHolder.civ_user.setImageUrl(u_url, UIUtils.dip2px(100),
						UIUtils.dip2px(100));
			}
			String sender_avatar_img = chat.user_info.user_avatar_img;
			if (!TextUtils.isEmpty(sender_avatar_img)) {
				waveATHolder.civ_avatar.setImageUrl(sender_avatar_img,
						UIUtils.dip2px(100), UIUtils.dip2px(100));
			}
			waveATHolder.civ_avatar.setOnClickListener(new startUserActivity(
					chat.user_info));

			waveATHolder.tv_user_name.setText(u.user_nickname);

			waveATHolder.rl_content.setOnLongClickListener(new ChatLongClickListener(
					chat));

			break;
		// Type 29 is reached by a received message of extension type 15, or by a sent message of
		// extension type 29.
		case 29:
			// Wave聚齐
			ViewHolder waveCLHolder;
			if (convertView == null) {
				waveCLHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_wave_collect, null);
				waveCLHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				waveCLHolder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);

				waveCLHolder.civ_user = (CircleImageView) convertView
						.findViewById(R.id.iv_user_avatar);
				waveCLHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				waveCLHolder.tv_like = (TextView) convertView
						.findViewById(R.id.tv_card);

				convertView.setTag(waveCLHolder);
			} else {
				waveCLHolder = (ViewHolder) convertView
						.getTag();
			}

			User user_info = (User) chat.chat_exts;
			String url = user_info.user_avatar_img;
			waveCLHolder.civ_user
					.setOnClickListener(new startUserActivity(user_info));
			if (!TextUtils.isEmpty(url)) {
				waveCLHolder.civ_user.setImageUrl(url, UIUtils.dip2px(100),
						UIUtils.dip2px(100));
			}
			String sender_avatar_img1 = chat.user_info.user_avatar_img;
			if (!TextUtils.isEmpty(sender_avatar_img1)) {
				waveCLHolder.civ_avatar.setImageUrl(sender_avatar_img1,
						UIUtils.dip2px(100), UIUtils.dip2px(100));
			}
			waveCLHolder.civ_avatar.setOnClickListener(new startUserActivity(
					chat.user_info));
			waveCLHolder.tv_user_name.setText(user_info.user_nickname);
			// The list_info order of the subject user supplies the name shown between corner
			// brackets; a null list_info would fail here.
			Orders orders = user_info.list_info;
			waveCLHolder.tv_like.setText("「" + orders.list_name + "」");
			waveCLHolder.rl_content.setOnLongClickListener(new ChatLongClickListener(
					chat));

			break;
		// Type 30 is reached by a received message of extension type 16, or by a sent message of
		// extension type 30. Its content comes from JSON kept in chat.url instead of an extension
		// object.
		case 30:
			// Wave配样结果
			ViewHolder waveRSHolder;
			if (convertView == null) {
				waveRSHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_wave_result, null);
				waveRSHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				// Here ll_root holds the outer clickable area, while ll_content is the container
				// for the extra result lines.
				waveRSHolder.ll_root = (LinearLayout) convertView
						.findViewById(R.id.ll_content);

				waveRSHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_result);

				waveRSHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);

				waveRSHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_result);
				convertView.setTag(waveRSHolder);
			} else {
				waveRSHolder = (ViewHolder) convertView.getTag();
			}
			String sender_avatar_img2 = chat.user_info.user_avatar_img;
			if (!TextUtils.isEmpty(sender_avatar_img2)) {
				waveRSHolder.civ_avatar.setImageUrl(sender_avatar_img2,
						UIUtils.dip2px(100), UIUtils.dip2px(100));
			}
			waveRSHolder.civ_avatar.setOnClickListener(new startUserActivity(
					chat.user_info));
			// The result container is emptied first, so a recycled row does not pile up lines from
			// an earlier message before the new ones are added.
			waveRSHolder.ll_content.removeAllViews();
			String result_json = chat.url;
			// Expects an object with a "msg" array of strings. For example, ["A","B","C"] puts A
			// in the header text and adds B and C as two new TextViews below it. An empty array
			// leaves the header text from a recycled row in place.
			JSONObject result_obj = JSON.parseObject(result_json);

			JSONArray result_array = result_obj.getJSONArray("msg");
			for (int i = 0; i < result_array.size(); i++) {
				if (i == 0) {
					waveRSHolder.tv_card_name.setText(result_array.getString(0));
				} else {
					TextView result = new TextView(activity);
					result.setText(result_array.getString(i));
					waveRSHolder.ll_content.addView(result);
				}
			}

			// Tapping the result opens MyProductActivity with no extras, whichever result is
			// shown.
			waveRSHolder.ll_root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity,
							MyProductActivity.class));
				}
			});
			waveRSHolder.ll_root.setOnLongClickListener(new ChatLongClickListener(
					chat));

			break;
		// Type 31 is reached by a received message of extension type 17, or by a sent message of
		// extension type 31. The extension object is an Article whose banner and name fill the
		// card.
		case 31:
			// 为微品活动
			ViewHolder waveAVHolder;
			if (convertView == null) {
				waveAVHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_chat_receive_wave_activity, null);
				waveAVHolder.civ_avatar = (CircleImageView) convertView
						.findViewById(R.id.civ_avatar);
				waveAVHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);

				waveAVHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);

				waveAVHolder.tv_card_name = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(waveAVHolder);
			} else {
				waveAVHolder = (ViewHolder) convertView
						.getTag();
			}
			final Article waveActivity = (Article) chat.chat_exts;

			bitmapUtils.display(waveAVHolder.iv_image,
					waveActivity.article_banner_img);

			String user_avatar_img = chat.user_info.user_avatar_img;
			if (!TextUtils.isEmpty(user_avatar_img)) {
				waveAVHolder.civ_avatar.setImageUrl(user_avatar_img,
						UIUtils.dip2px(100), UIUtils.dip2px(100));
			}
			waveAVHolder.civ_avatar.setOnClickListener(new startUserActivity(
					chat.user_info));
			waveAVHolder.tv_card_name.setText("「" + waveActivity.article_name
					+ "」");
			// The tap passes the Article under the "card" extra, the same key setArticle uses for
			// ArticleInfoActivity.
			waveAVHolder.ll_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							ArticleInfoActivity.class);
					intent.putExtra("card", waveActivity);
					activity.startActivity(intent);
				}
			});
			waveAVHolder.ll_content.setOnLongClickListener(new ChatLongClickListener(
					chat));

			break;
		// Type 32 is reached by a received message of extension type 18, or by a sent message of
		// extension type 32. The row shows only chat_content as a centred time or notice line.
		case 32: // 时间
			ViewHolder timeHolder;
			if (convertView == null) {
				timeHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.item_chat_time,
						null);
				timeHolder.tv_text = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(timeHolder);
			} else {
				timeHolder = (ViewHolder) convertView.getTag();
			}
			// If chat_content is empty, no text is set. A recycled time row keeps its earlier text.
			timeHolder.tv_text.setOnClickListener(null);
			// The listener and clickable state are cleared before binding, so a recycled time row
			// that once carried the invite link does not stay tappable for a plain time line.
			timeHolder.tv_text.setClickable(false);
			if (!TextUtils.isEmpty(chat.chat_content)) {
				timeHolder.tv_text.setText(chat.chat_content);
				if (!TextUtils.isEmpty(chat.last_chat_content)) {
					// In this fixed text, characters 3 to 5 (exclusive), 设置, are coloured blue to
					// look like a link. The whole TextView is the click target, not just those
					// characters.
					SpannableString ss = new SpannableString("可以去设置群聊邀请状态");
					ss.setSpan(new ForegroundColorSpan(Color.BLUE), 3, 5,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					// append adds to the text set just above, so the notice text comes first, then
					// a line break, then the link text.
					timeHolder.tv_text.append("\n");
					timeHolder.tv_text.append(ss);
					timeHolder.tv_text.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.startActivity(new Intent(activity,
									EditPullUserActivity.class));

						}
					});
				}
			}
			break;

		default:
			// Any type without a case gets a new, empty TextView with no tag. It is created again
			// on every call, because no recycled view of that kind is reused.
			convertView = new TextView(activity);
			break;
		}
		return convertView;
	}

	/**
	 * 设置shine
	 * 
	 * @param convertView
	 * @param chat
	 * @return
	 */
	private View setShine(View convertView, Chat chat) {
		// Fills a Shine row. The extension object supplies the image, the description and the
		// detail screen, and the sender's avatar and nickname come from chat.user_info.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		User user_info = chat.user_info;
		String url = user_info.user_avatar_img;

		// The placeholder is set in both branches, so a recycled row drops the previous avatar
		// before setImageUrl is asked for the new one. The same pattern repeats in every set
		// method.
		if (TextUtils.isEmpty(url)) {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
		} else {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			holder.civ_avatar.setImageUrl(url, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}
		holder.civ_avatar.setOnClickListener(new startUserActivity(user_info));
		holder.tv_user_name.setText(chat.user_info.user_nickname);

		final Shine shine = (Shine) chat.chat_exts;

		// The switch is the sole statement under this brace-less if. Status 0 or 1 hides the
		// progress bar and 2 shows it; any other value leaves it as the recycled row had it.
		if (is_my)
			switch (chat.chat_status) {
			case 0:
				holder.pb.setVisibility(View.GONE);

				break;
			case 1:
				holder.pb.setVisibility(View.GONE);

				break;
			case 2:
				holder.pb.setVisibility(View.VISIBLE);

				break;
			}
		// The first image in shine_imgs is preferred. shine_image_url is the fallback when the
		// list is null or empty, or its first entry is empty.
		if (shine.shine_imgs == null || shine.shine_imgs.size() == 0
				|| TextUtils.isEmpty(shine.shine_imgs.get(0))) {
			bitmapUtils.display(holder.iv_image, shine.shine_image_url);
		} else {
			bitmapUtils.display(holder.iv_image, shine.shine_imgs.get(0));
		}
		// An empty description leaves the text view untouched, so a recycled row can keep the
		// previous Shine's description.
		if (!TextUtils.isEmpty(shine.shine_description)) {
			holder.tv_card_name.setText(shine.shine_description);
		}
		// The whole content area opens the Shine detail screen with the Shine under the "shine"
		// extra.
		holder.rl_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ShineVideoInfoActivity.class);
				intent.putExtra("shine", shine);
				activity.startActivity(intent);
			}
		});

		holder.rl_content.setOnLongClickListener(new ChatLongClickListener(chat));
		return convertView;
	}

	/**
	 * 设置音频
	 * 
	 * @param convertView
	 * @param chat
	 * @return
	 */
	private View setAudio(View convertView, final Chat chat) {
		// Fills a voice row and installs the tap handler that drives the shared player. The holder
		// and the Chat are captured as final so the handler can update isPlaying and read the clip
		// URL later.
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		final User user_info = chat.user_info;
		final String url = user_info.user_avatar_img;
		holder.civ_avatar.setOnClickListener(new startUserActivity(user_info));

		if (TextUtils.isEmpty(url)) {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
		} else {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			holder.civ_avatar.setImageUrl(url, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}
		// The duration in seconds is shown with a trailing double quote as the seconds mark, so 7
		// shows as 7".
		long second = chat.second;
		holder.tv_like.setText(second + "\"");
		android.view.ViewGroup.LayoutParams layoutParams = holder.rl_content
				.getLayoutParams();
		// Bubble width grows 4dp for each second. For a sent clip of 10 s the width is dip2px(60)
		// plus dip2px(37); above 38 s it is fixed at 200dp. Each dip2px call converts separately,
		// so rounding can differ by a pixel.
		if (is_my) {
			if (second > 38) {
				layoutParams.width = UIUtils.dip2px(200);

			} else {
				layoutParams.width = UIUtils.dip2px(60);
				layoutParams.width += UIUtils.dip2px(chat.second * 4 - 3);
			}

			// Send status: 0 or 1 hides the progress bar and 2 shows it.
			switch (chat.chat_status) {
			case 0:
				holder.pb.setVisibility(View.GONE);

				break;
			case 1:
				holder.pb.setVisibility(View.GONE);

				break;
			case 2:
				holder.pb.setVisibility(View.VISIBLE);

				break;
			}

		} else {
			// Received clips can carry text in chat_content, shown in quotes under the bubble. The
			// view is hidden when there is none, so a recycled row does not keep old text.
			if (!TextUtils.isEmpty(chat.chat_content)) {
				holder.tv_text.setText("\"" + chat.chat_content + "\"");
				holder.tv_text.setVisibility(View.VISIBLE);
			} else {
				holder.tv_text.setVisibility(View.GONE);
			}
			// Received bubbles start at 100dp. For example, 5 s gives dip2px(100) plus dip2px(17);
			// above 28 s the width is fixed at 200dp.
			if (second > 28) {
				layoutParams.width = UIUtils.dip2px(200);

			} else {
				layoutParams.width = UIUtils.dip2px(100);
				layoutParams.width += UIUtils.dip2px(chat.second * 4 - 3);
			}
		}
		// The changed params are applied back explicitly, so the new width takes effect on a
		// recycled row too.
		holder.rl_content.setLayoutParams(layoutParams);

		holder.tv_user_name.setText(chat.user_info.user_nickname);
		holder.rl_content.setOnLongClickListener(new ChatLongClickListener(chat));
		holder.rl_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three states are handled. When idle, the tapped clip starts. When the tapped
				// clip is the one playing, it stops. When another clip is playing, the player
				// switches to the tapped one. A tap that matches none of these, such as a
				// non-empty chat_id while the player is not playing, does nothing.
				if (TextUtils.isEmpty(chat_id) && !player.isPlaying()) {
					try {
						startVoiceAnim(user_info.user_id, holder.iv_image);
						isPlaying = holder;
						// setDataSource is valid only on a reset player; the completion listener
						// and every stop path reset it first.
						player.setDataSource(chat.url);
						// 播放
						player.prepare();
						player.start();
					} catch (Exception e) {
						e.printStackTrace();
						player.reset();
						stopVoiceAnim(user_info.user_id, holder.iv_image);
						isPlaying = null;
						return;
					}

					// chat_id and user_id are set only once playback has started.
					chat_id = chat.chat_msg_id;
					// Example: tapping message A sets chat_id to A. Tapping A again while it plays
					// takes the stop branch, and tapping B while A plays takes the switch branch.
					user_id = user_info.user_id;
				} else if (chat_id.equals(chat.chat_msg_id)
						&& player.isPlaying()) {
					// 动画停止
					stopVoiceAnim(user_info.user_id, isPlaying.iv_image);

					// stop() followed by reset() returns the player to its idle state, so the next
					// tap can set a new data source.
					player.stop();
					player.reset();
					chat_id = "";
					isPlaying = null;
					user_id = "";

				} else if (!chat_id.equals(chat.chat_msg_id)
						&& player.isPlaying()) {

					// 切换到新的语音, 上一条的动画停止
					startVoiceAnim(user_info.user_id, holder.iv_image);

					// The previous row's icon is reset using the stored sender id of the message
					// that was playing.
					stopVoiceAnim(user_id, isPlaying.iv_image);

					// reset() drops the current clip without waiting for it to complete, so the
					// completion listener does not run for it.
					player.reset();
					try {
						player.setDataSource(chat.url);
						player.prepare();
						player.start();
					} catch (Exception e) {
						e.printStackTrace();
						player.reset();
						stopVoiceAnim(user_info.user_id, holder.iv_image);
						// A failed switch clears all three tracking fields, because the earlier
						// clip has already been stopped and its icon restored.
						chat_id = "";
						user_id = "";
						isPlaying = null;
						return;
					}
					chat_id = chat.chat_msg_id;
					user_id = user_info.user_id;
					// isPlaying moves to the new row only after the clip has started successfully.
					isPlaying = holder;
				}
			}
		});
		return convertView;

	}

	/**
	 * 停止语音动画显示
	 */
	protected void stopVoiceAnim(String user_id, ImageView imageView) {
		// Restores the idle voice icon. The outgoing or incoming variant is chosen by comparing
		// the given sender id with the current user's id, so a wrong id would give a row the other
		// direction's icon.
		if (myuser_id.equals(user_id)) {
			imageView
					.setImageResource(R.drawable.chat_bubble_icon_voice_my_3);

		} else {
			imageView.setImageResource(R.drawable.chat_bubble_icon_voice_3);

		}
	}

	/**
	 * 开始语音动画显示
	 */
	protected void startVoiceAnim(String user_id, ImageView imageView) {
		// Shows the playing icon, using the outgoing variant for the current user's clips and the
		// incoming variant otherwise.
		if (myuser_id.equals(user_id)) {

			imageView.setImageResource(R.drawable.voice_to_icon);

		} else {
			imageView.setImageResource(R.drawable.voice_from_icon);
		}

	}

	/**
	 * 设置视频
	 * 
	 * @param convertView
	 * @param chat
	 * @return
	 */
	private View setVideo(View convertView, Chat chat) {
		// Fills a video row. When a local VideoMessageBody is attached, it supplies the thumbnail
		// and the data that ShowVideoActivity needs.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		final User user_info = chat.user_info;
		String url = user_info.user_avatar_img;
		holder.civ_avatar.setOnClickListener(new startUserActivity(user_info));

		if (TextUtils.isEmpty(url)) {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
		} else {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			holder.civ_avatar.setImageUrl(url, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}
		holder.tv_user_name.setText(chat.user_info.user_nickname);
		// When msg_body is null, only the thumbnail from chat.thumb_url is shown and no tap
		// handler is set here. A recycled row may therefore still carry an earlier row's handler.
		final VideoMessageBody videoBody = (VideoMessageBody) chat.msg_body;
		if (videoBody == null) {
			// 不是本地videobody实体
			bitmapUtils.display(holder.iv_image, chat.thumb_url);
		} else {
			bitmapUtils.display(holder.iv_image, videoBody.getThumbnailUrl());
			holder.iv_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							ShowVideoActivity.class);
					// The local path, secret and remote URL are passed so the player screen can
					// play the file locally or fetch it remotely.
					intent.putExtra("localpath", videoBody.getLocalUrl());
					intent.putExtra("secret", videoBody.getSecret());
					intent.putExtra("remotepath", videoBody.getRemoteUrl());
					activity.startActivity(intent);
				}
			});
		}
		holder.iv_image.setOnLongClickListener(new ChatLongClickListener(chat));

		// Send status: 0 or 1 hides the progress bar and 2 shows it.
		if (is_my) {
			switch (chat.chat_status) {
			case 0:
				holder.pb.setVisibility(View.GONE);

				break;
			case 1:
				holder.pb.setVisibility(View.GONE);

				break;
			case 2:
				holder.pb.setVisibility(View.VISIBLE);

				break;
			}

		}
		return convertView;
	}

	/**
	 * 设置位置
	 * 
	 * @param convertView
	 * @param chat
	 */
	private View setLocation(View convertView, Chat chat) {
		// Fills a location row, whose address is parsed from chat_content. There is no tap action,
		// only the long-press menu on the map image.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final User user_info = chat.user_info;
		String url = user_info.user_avatar_img;
		holder.civ_avatar.setOnClickListener(new startUserActivity(user_info));

		if (TextUtils.isEmpty(url)) {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
		} else {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			holder.civ_avatar.setImageUrl(url, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}
		holder.tv_user_name.setText(chat.user_info.user_nickname);
		try {
			// Takes the part before the first comma, then the text after its first colon. For
			// example, "a:b,c:d" shows "b". Content with no colon, or null content, throws and is
			// ignored, leaving whatever address the recycled view showed.
			String[] addr = chat.chat_content.split(",")[0].split(":");
			holder.tv_like.setText(addr[1]);

		} catch (Exception e) {
		}
		holder.iv_image.setOnLongClickListener(new ChatLongClickListener(chat));

		return convertView;
	}

	/**
	 * 设置群聊
	 * 
	 * @param convertView
	 * @param chat
	 * @return
	 */
	private View setGroup(View convertView, Chat chat) {
		// 设置群聊的样式
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// json数据
		final Group group = (Group) chat.chat_exts;
		final User user_info = chat.user_info;
		// The stored chat type for this group decides the tag: "0" shows the group label, and any
		// other value, including an unknown group, shows the private-chat label.
		String type = GroupDao.getInstance().getChatType(group.group_id);

		if ("0".equals(type)) {
			// 群聊
			holder.tv_card_tag.setText("群组");

		} else {
			// 私聊
			holder.tv_card_tag.setText("私聊");

		}

		String url = user_info.user_avatar_img;
		holder.civ_avatar.setOnClickListener(new startUserActivity(user_info));

		if (TextUtils.isEmpty(url)) {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
		} else {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			holder.civ_avatar.setImageUrl(url, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}

		holder.tv_user_name.setText(chat.user_info.user_nickname);

		bitmapUtils.display(holder.iv_image, group.group_logo);
		// The group name is prefixed with ten spaces, leaving blank width at the start of the
		// line.
		holder.tv_card_name.setText("          " + group.group_name);
		// The local conversation for the group's im id supplies up to two preview lines from its
		// first two messages.
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(group.group_im_id);
		// A null first message shows a welcome line built from the group name. If the message
		// exists but its converted Chat has no user_info, tv_price is made visible with whatever
		// text it already held.
		EMMessage first_message = conversation.getMessage(0);
		if (first_message != null) {
			Chat first_chat = BeanUtils.EMMessage2Chat(first_message);

			// 获取第一条聊天记录
			holder.tv_price.setVisibility(View.VISIBLE);
			if (first_chat.user_info != null) {
				String content = first_chat.chat_content;
				holder.tv_price
						.setText(first_chat.user_info.user_nickname + ":");
				// SmileUtils turns the message text into a Spannable that is appended after the
				// sender's nickname and a colon.
				Spannable span = SmileUtils.getSmiledText(activity, content);
				holder.tv_price.append(span);
			}
		} else {
			holder.tv_price.setText("欢迎加入" + group.group_name + "群");
		}

		// The second preview line is hidden when there is no second message. It is made visible
		// only when that message converts with a user_info.
		EMMessage second_message = conversation.getMessage(1);
		if (second_message != null) {
			Chat second_chat = BeanUtils.EMMessage2Chat(second_message);
			if (second_chat.user_info != null) {
				// 获取第二条聊天记录
				holder.tv_like.setVisibility(View.VISIBLE);
				String content = second_chat.chat_content;
				holder.tv_like.setText(second_chat.user_info.user_nickname
						+ ":");
				Spannable span = SmileUtils.getSmiledText(activity, content);
				holder.tv_like.append(span);
			}
		} else {
			holder.tv_like.setVisibility(View.GONE);
		}
		holder.ll_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Menus on the current chat screen are closed before the new ChatActivity is
				// opened for the group.
				activity.closeAllMenu();
				Intent intent = new Intent(activity, ChatActivity.class);

				// The group card opens a chat screen for that group with is_invite set to true.
				intent.putExtra("is_invite", true);
				intent.putExtra("group", group);
				activity.startActivity(intent);
			}
		});

		holder.ll_content.setOnLongClickListener(new ChatLongClickListener(chat));
		if (is_my) {
			switch (chat.chat_status) {
			case 0:
				holder.pb.setVisibility(View.GONE);

				break;
			case 1:
				holder.pb.setVisibility(View.GONE);

				break;
			case 2:
				holder.pb.setVisibility(View.VISIBLE);

				break;
			}

		}
		return convertView;
	}

	/**
	 * 设置名片
	 * 
	 * @param convertView
	 * @param chat
	 * @return
	 */
	private View setUser(View convertView, Chat chat) {
		// Fills a name-card row. The extension object is the shared user, shown with its own
		// avatar, nickname and up to three images; the sender comes from chat.user_info.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// json数据
		final User user = (User) chat.chat_exts;

		final User user_info = chat.user_info;
		String url = user_info.user_avatar_img;

		holder.civ_avatar.setOnClickListener(new startUserActivity(user_info));

		if (TextUtils.isEmpty(url)) {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
		} else {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			holder.civ_avatar.setImageUrl(url, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}
		holder.tv_user_name.setText(chat.user_info.user_nickname);

		// An empty avatar URL for the shared user leaves the recycled civ_user image in place.
		String url2 = user.user_avatar_img;
		if (!TextUtils.isEmpty(url2)) {
			holder.civ_user.setImageUrl(url2, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}

		holder.tv_card_name.setText("        " + user.user_nickname);

		List<Card> user_imgs = user.user_imgs;

		// Up to three of the user's images fill the three slots in order. The slots are cleared
		// first, so a recycled row keeps no older images.
		holder.iv_picture1.setImageDrawable(null);
		holder.iv_picture2.setImageDrawable(null);
		holder.iv_picture3.setImageDrawable(null);
		// Slots fill in order by list size: one image fills slot 1, two fill slots 1 and 2, and
		// three or more fill all three, with later images ignored.
		if (user_imgs != null && user_imgs.size() != 0) {
			Card first_card = user_imgs.get(0);
			bitmapUtils.display(holder.iv_picture1, first_card.img);

			if (user_imgs.size() != 1) {
				Card second_card = user_imgs.get(1);
				bitmapUtils.display(holder.iv_picture2, second_card.img);

				if (user_imgs.size() != 2) {
					Card third_card = user_imgs.get(2);
					bitmapUtils.display(holder.iv_picture3, third_card.img);
				}
			}
		}
		// Tapping the card opens the shared user's profile with the "chat" origin, the same extras
		// startUserActivity sends for an avatar.
		holder.ll_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.closeAllMenu();
				Intent intent = new Intent(activity, UserInfoActivity.class);
				intent.putExtra("userInfo", user);
				intent.putExtra("from", "chat");
				activity.startActivity(intent);
			}
		});

		holder.ll_content.setOnLongClickListener(new ChatLongClickListener(chat));
		if (is_my) {
			switch (chat.chat_status) {
			case 0:
				holder.pb.setVisibility(View.GONE);

				break;
			case 1:
				holder.pb.setVisibility(View.GONE);

				break;
			case 2:
				holder.pb.setVisibility(View.VISIBLE);

				break;
			}

		}
		return convertView;
	}

	/**
	 * 设置文章
	 * 
	 * @param convertView
	 * @param chat
	 * @return
	 */
	private View setArticle(View convertView, Chat chat) {
		// Fills an article card with its name and banner; a tap opens ArticleInfoActivity with the
		// Article under "card".
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// json数据
		final Article article = (Article) chat.chat_exts;
		final User user_info = chat.user_info;
		String url = user_info.user_avatar_img;

		holder.civ_avatar.setOnClickListener(new startUserActivity(user_info));

		if (TextUtils.isEmpty(url)) {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
		} else {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			holder.civ_avatar.setImageUrl(url, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}
		holder.tv_user_name.setText(chat.user_info.user_nickname);
		holder.tv_card_name.setText(article.article_name);
		bitmapUtils.display(holder.iv_image, article.article_banner_img);
		holder.ll_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.closeAllMenu();

				Intent intent = new Intent(activity, ArticleInfoActivity.class);
				intent.putExtra("card", article);

				activity.startActivity(intent);
			}
		});

		holder.ll_content.setOnLongClickListener(new ChatLongClickListener(chat));
		// Send status: 0 or 1 hides the progress bar and 2 shows it.
		if (is_my) {
			switch (chat.chat_status) {
			case 0:
				holder.pb.setVisibility(View.GONE);

				break;
			case 1:
				holder.pb.setVisibility(View.GONE);

				break;
			case 2:
				holder.pb.setVisibility(View.VISIBLE);

				break;
			}

		}

		return convertView;
	}

	/**
	 * 设置店铺
	 * 
	 * @param convertView
	 * @param chat
	 * @return
	 */
	private View setShop(View convertView, Chat chat) {
		// Fills a shop card with its logo, name and up to three goods images; a tap opens
		// ShopInfoActivity.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// json数据
		final Shop shop = (Shop) chat.chat_exts;
		final User user_info = chat.user_info;
		String url = user_info.user_avatar_img;

		holder.civ_avatar.setOnClickListener(new startUserActivity(user_info));

		if (TextUtils.isEmpty(url)) {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
		} else {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			holder.civ_avatar.setImageUrl(url, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}
		holder.tv_user_name.setText(chat.user_info.user_nickname);

		holder.tv_card_name.setText("         " + shop.shop_name);

		// An empty logo shows the shop placeholder, so a recycled row never keeps another shop's
		// logo.
		String shop_log = shop.shop_logo;
		if (!TextUtils.isEmpty(shop_log)) {
			bitmapUtils.display(holder.iv_image, shop_log);
		} else {
			holder.iv_image.setImageResource(R.drawable.img_shop_placeholder);
		}

		List<String> shop_goods_imgs = shop.shop_goods_imgs;
		holder.iv_picture1.setImageDrawable(null);
		holder.iv_picture2.setImageDrawable(null);
		holder.iv_picture3.setImageDrawable(null);
		// The goods images fill the three slots in list order after the slots are cleared, the
		// same way setUser fills its images.
		if (shop_goods_imgs != null && shop_goods_imgs.size() != 0) {
			bitmapUtils.display(holder.iv_picture1, shop_goods_imgs.get(0));

			if (shop_goods_imgs.size() != 1) {
				bitmapUtils.display(holder.iv_picture2, shop_goods_imgs.get(1));

				if (shop_goods_imgs.size() != 2) {
					bitmapUtils.display(holder.iv_picture3, shop_goods_imgs.get(2));

				}
			}
		}
		holder.ll_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, ShopInfoActivity.class);
				intent.putExtra("card", shop);
				intent.putExtra("from", "chat");
				activity.startActivity(intent);
			}
		});

		holder.ll_content.setOnLongClickListener(new ChatLongClickListener(chat));
		if (is_my) {
			switch (chat.chat_status) {
			case 0:
				holder.pb.setVisibility(View.GONE);

				break;
			case 1:
				holder.pb.setVisibility(View.GONE);

				break;
			case 2:
				holder.pb.setVisibility(View.VISIBLE);

				break;
			}

		}
		return convertView;
	}

	/**
	 * 设置宝贝
	 * 
	 * @param convertView
	 * @param chat
	 * @return
	 */
	private View setGoods(View convertView, Chat chat) {
		// Fills a goods card. A null extension object still binds the avatar, name and long press,
		// but leaves the image, texts and tap action as the recycled view had them.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// json数据
		final Goods goods = (Goods) chat.chat_exts;
		final User user_info = chat.user_info;
		String url = user_info.user_avatar_img;

		holder.civ_avatar.setOnClickListener(new startUserActivity(user_info));

		if (TextUtils.isEmpty(url)) {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
		} else {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			holder.civ_avatar.setImageUrl(url, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}
		holder.tv_user_name.setText(chat.user_info.user_nickname);

		if (goods != null) {
			// The image is loaded only when a URL exists; otherwise the recycled image stays.
			if (!TextUtils.isEmpty(goods.goods_image))
				bitmapUtils.display(holder.iv_image, goods.goods_image);
			holder.tv_text.setText("          " + goods.goods_name);
			// The sale price is shown after a yen or yuan sign, exactly as the value's string
			// form.
			holder.tv_price.setText("￥" + goods.goods_sale_price);

			holder.ll_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(activity, GoodsInfoActivity.class);
					intent.putExtra("card", goods);
					intent.putExtra("from", "chat");
					activity.startActivity(intent);
				}

			});

		}

		holder.ll_content.setOnLongClickListener(new ChatLongClickListener(chat));
		if (is_my) {
			switch (chat.chat_status) {
			case 0:
				holder.pb.setVisibility(View.GONE);

				break;
			case 1:
				holder.pb.setVisibility(View.GONE);

				break;
			case 2:
				holder.pb.setVisibility(View.VISIBLE);

				break;
			}

		}

		return convertView;
	}

	/**
	 * 设置订单
	 * 
	 * @param convertView
	 * @param chat
	 * @return
	 */
	private View setOrders(View convertView, Chat chat) {
		// Fills an order card with up to three item images, the owner's avatar and the list name;
		// a tap opens OrdersInfoActivity.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// json数据
		final Orders orders = (Orders) chat.chat_exts;
		final User user_info = chat.user_info;
		String url = user_info.user_avatar_img;

		holder.civ_avatar.setOnClickListener(new startUserActivity(user_info));

		if (TextUtils.isEmpty(url)) {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
		} else {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			holder.civ_avatar.setImageUrl(url, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}
		holder.tv_user_name.setText(chat.user_info.user_nickname);

		// list_items supplies the images, one per item in order, filling at most three slots after
		// they are cleared.
		List<ListItem> orders_goods = orders.list_items;

		holder.iv_picture1.setImageDrawable(null);
		holder.iv_picture2.setImageDrawable(null);
		holder.iv_picture3.setImageDrawable(null);
		if (orders_goods != null && orders_goods.size() != 0) {
			ListItem first_item = orders_goods.get(0);
			bitmapUtils.display(holder.iv_picture1,
					first_item.list_item_object_image);

			if (orders_goods.size() != 1) {
				ListItem second_item = orders_goods.get(1);
				bitmapUtils.display(holder.iv_picture2,
						second_item.list_item_object_image);

				if (orders_goods.size() != 2) {
					ListItem third_item = orders_goods.get(2);
					bitmapUtils.display(holder.iv_picture3,
							third_item.list_item_object_image);
				}
			}
		}
		// The order's own user avatar goes into civ_user, separate from the message sender's
		// avatar.
		String url2 = orders.user_avatar_img;
		if (!TextUtils.isEmpty(url2)) {
			holder.civ_user.setImageUrl(url2, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}

		holder.tv_card_name.setText("          " + orders.list_name);
		holder.ll_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, OrdersInfoActivity.class);
				intent.putExtra("card", orders);
				intent.putExtra("from", "chat");
				activity.startActivity(intent);
			}
		});

		holder.ll_content.setOnLongClickListener(new ChatLongClickListener(chat));
		if (is_my) {
			switch (chat.chat_status) {
			case 0:
				holder.pb.setVisibility(View.GONE);

				break;
			case 1:
				holder.pb.setVisibility(View.GONE);

				break;
			case 2:
				holder.pb.setVisibility(View.VISIBLE);

				break;
			}

		}
		return convertView;
	}

	/**
	 * 设置品牌
	 * 
	 * @param convertView
	 * @param chat
	 * @return
	 */
	private View setBrand(View convertView, Chat chat) {
		// Fills a brand card. The logo takes the first picture slot and the first two brand goods
		// take the other two, so at most two goods images appear.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// json数据
		final Brand brand = (Brand) chat.chat_exts;
		final User user_info = chat.user_info;
		String url = user_info.user_avatar_img;

		holder.civ_avatar.setOnClickListener(new startUserActivity(user_info));
		if (TextUtils.isEmpty(url)) {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
		} else {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			holder.civ_avatar.setImageUrl(url, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}
		holder.tv_user_name.setText(chat.user_info.user_nickname);

		// An empty logo shows the shop placeholder in slot 1.
		String brand_logo = brand.brand_logo;
		if (!TextUtils.isEmpty(brand_logo)) {
			bitmapUtils.display(holder.iv_picture1, brand_logo);
		} else {
			holder.iv_picture1
					.setImageResource(R.drawable.img_shop_placeholder);
		}
		holder.tv_card_name.setText("         " + brand.brand_name);

		List<Goods> brand_goods = brand.brand_goods;
		// One goods item fills slot 2; two or more also fill slot 3.
		if (brand_goods != null && brand_goods.size() != 0) {
			Goods first_goods = brand_goods.get(0);
			bitmapUtils.display(holder.iv_picture2, first_goods.goods_image);
			if (brand_goods.size() != 1) {
				Goods second_goods = brand_goods.get(1);
				bitmapUtils.display(holder.iv_picture3, second_goods.goods_image);
			}
		}

		holder.ll_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, BrandInfoActivity.class);
				intent.putExtra("card", brand);
				intent.putExtra("from", "chat");
				activity.startActivity(intent);
			}
		});

		holder.ll_content.setOnLongClickListener(new ChatLongClickListener(chat));
		if (is_my) {
			switch (chat.chat_status) {
			case 0:
				holder.pb.setVisibility(View.GONE);

				break;
			case 1:
				holder.pb.setVisibility(View.GONE);

				break;
			case 2:
				holder.pb.setVisibility(View.VISIBLE);

				break;
			}

		}
		return convertView;
	}

	/**
	 * 设置图片
	 * 
	 * @param convertView
	 * @param chat
	 * @return
	 */
	private View setIMG(View convertView, final Chat chat) {
		// Fills an image row. The sent side shows chat.url, the received side shows
		// chat.thumb_url, and the same split decides what the full-screen viewer opens.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final User user_info = chat.user_info;
		String url = user_info.user_avatar_img;
		holder.civ_avatar.setOnClickListener(new startUserActivity(user_info));

		if (TextUtils.isEmpty(url)) {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
		} else {
			holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			holder.civ_avatar.setImageUrl(url, UIUtils.dip2px(100),
					UIUtils.dip2px(100));
		}
		holder.tv_user_name.setText(chat.user_info.user_nickname);

		// Sent images show the full URL and the send status; received ones show only the
		// thumbnail.
		if (is_my) {
			bitmapUtils.display(holder.iv_image, chat.url);

			switch (chat.chat_status) {
			case 0:
				holder.pb.setVisibility(View.GONE);

				break;
			case 1:
				holder.pb.setVisibility(View.GONE);

				break;
			case 2:
				holder.pb.setVisibility(View.VISIBLE);

				break;
			}

		} else {
			bitmapUtils.display(holder.iv_image, chat.thumb_url);
		}
		holder.iv_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShowBigImage.class);
				// The click handler re-reads the current user from the application and compares it
				// with the sender's im id, instead of using is_my, which may have changed by the
				// time of the tap.
				if (chat.chat_from_im_id.equals(WaveApplication.getInstance()
						.getUser_2().user_id)) {
					// 如果是自己发的消息
					intent.putExtra("path", chat.url);
				} else {
					intent.putExtra("path", chat.thumb_url);
				}

				activity.startActivity(intent);
			}
		});

		holder.iv_image.setOnLongClickListener(new ChatLongClickListener(chat));

		return convertView;
	}

	/**
	 * 设置文本
	 * 
	 * @param convertView
	 * @param chat
	 * @return
	 */
	private View setTXT(View convertView, Chat chat) {
		// Fills a text row. A null user_info skips the avatar and name, leaving those views as the
		// recycled row had them.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		User user_info = chat.user_info;
		if (user_info != null) {
			String url = user_info.user_avatar_img;
			holder.civ_avatar
					.setOnClickListener(new startUserActivity(user_info));
			if (TextUtils.isEmpty(url)) {
				holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
			} else {
				holder.civ_avatar.setImageResource(R.drawable.wave_buddy_icon);
				holder.civ_avatar.setImageUrl(url, UIUtils.dip2px(100),
						UIUtils.dip2px(100));
			}
			holder.tv_user_name.setText(chat.user_info.user_nickname);
		}
		String text_content;
		// Empty content leaves the previous text in a recycled view. Non-empty content has its
		// emoticons rendered, then its http and https links rewritten by SetLinkClickIntercept.
		if (!TextUtils.isEmpty(chat.chat_content)) {
			text_content = chat.chat_content;
			Spannable span = SmileUtils.getSmiledText(activity, text_content);
			// BufferType.SPANNABLE keeps the text a Spannable, which SetLinkClickIntercept checks
			// before it rewrites any links.
			holder.tv_text.setText(span, BufferType.SPANNABLE);

			SetLinkClickIntercept(holder.tv_text);
		}

		// The bubble background is chosen on every bind, so a recycled row always matches this
		// message's direction.
		if (is_my) {
			holder.tv_text
					.setBackgroundResource(R.drawable.select_chat_bubble_my);
			switch (chat.chat_status) {
			case 0:
				holder.pb.setVisibility(View.GONE);

				break;
			case 1:
				holder.pb.setVisibility(View.GONE);

				break;
			case 2:
				holder.pb.setVisibility(View.VISIBLE);

				break;

			default:
				break;

			}

		} else {
			holder.tv_text.setBackgroundResource(R.drawable.select_chat_bubble);
		}

		holder.tv_text.setOnLongClickListener(new ChatLongClickListener(chat));

		return convertView;
	}

	/**
	 * Posts a join request for the group with the user's uniqid header. When errorno is 0 the
	 * group is stored locally and its chat screen is opened; a network failure shows a toast.
	 */
	protected void groupJoin(final Group group) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "groupjoin",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams mParams) {
						String uniqid = WaveApplication.getInstance()
								.getUser_2().uniqid;
						mParams.setHeader("uniqid", uniqid);
						mParams.addBodyParameter("group_id", group.group_id);
					}

					@Override
					public void onSuccess(String json) {
						// Any non-zero errorno is ignored without feedback to the user.
						int errorno = JsonUtils.getErrorno(json);
						if (errorno == 0) {
							// 跳转到群聊
							group.last_msg_time = String.valueOf(System
									.currentTimeMillis());
							GroupDao.getInstance().addGroup(group);
							Intent intent = new Intent(activity,
									ChatActivity.class);
							intent.putExtra("group", group);
							activity.startActivity(intent);

						}

					}

					@Override
					public void onFailure(HttpException exc, String json) {
						UIUtils.showToastSafe("网络异常");
					}
				});

	}

	/**
	 * One holder class serves every layout. Each layout binds only the fields it uses, and several
	 * fields mean different things per layout, so a set method may only touch fields its getView
	 * case bound.
	 */
	private class ViewHolder {
		public RelativeLayout rl_content;

		public CircleImageView civ_avatar;

		public TextView tv_text;

		public LinearLayout ll_content; // 内容

		public LinearLayout ll_root; // 内容
		public ProgressBar pb;

		/**
		 * Holds the price on goods cards and the first preview line on group cards.
		 */
		public TextView tv_price;
		public TextView tv_user_name;
		/**
		 * Holds the voice duration, the location address, the second group preview line, or the
		 * collected list name, depending on the layout.
		 */
		public TextView tv_like;
		public ImageView iv_image;
		public ImageView iv_status; // 状态

		/**
		 * Holds the card title on most layouts, the Shine description, and the first line of a
		 * result message.
		 */
		public TextView tv_card_name;

		public ImageView iv_picture1;
		public ImageView iv_picture2;
		public ImageView iv_picture3;
		public TextView tv_card_tag;
		/**
		 * The second avatar on name-card, order and notice layouts, showing someone other than the
		 * sender.
		 */
		public CircleImageView civ_user;
	}

	/**
	 * 将文本中的http/https链接替换为自定义点击处理
	 * 
	 * @param tv
	 */
	private void SetLinkClickIntercept(TextView tv) {
		// LinkMovementMethod is what delivers taps to the clickable spans; without it the links
		// would not react.
		tv.setMovementMethod(LinkMovementMethod.getInstance());// 不设置 没有点击事件
		// Only Spannable text is processed. Plain text, such as content that was never set, is
		// left alone.
		CharSequence text = tv.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv.getText();
			// Returns early when there are no URLSpans, leaving the text as set.
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			if (urls.length == 0) {
				return;
			}
			SpannableStringBuilder spannable = new SpannableStringBuilder(text);
			LinkedList<String> myurls = new LinkedList<String>();
			// The first pass collects every http and https URL in order, for example two links
			// yield a two-item list, so each replacement span holds the whole list.
			for (URLSpan uri : urls) {
				// 收集所有http/https链接
				String uriString = uri.getURL();
				if (uriString.indexOf("http://") == 0
						|| uriString.indexOf("https://") == 0) {
					myurls.add(uriString);
				}
			}
			// The second pass replaces each http or https URLSpan with a MyURLSpan over the same
			// range. Other schemes, such as mailto, keep their original span.
			for (URLSpan uri : urls) {
				// 为http/https链接设置自定义点击
				String uriString = uri.getURL();
				if (uriString.indexOf("http://") == 0
						|| uriString.indexOf("https://") == 0) {
					MyURLSpan myURLSpan = new MyURLSpan(uriString, myurls);
					// Start and end come from the original Spannable. The builder was copied from
					// it, so the positions line up.
					spannable.setSpan(myURLSpan, sp.getSpanStart(uri),
							sp.getSpanEnd(uri),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					spannable.removeSpan(uri);
				}
			}
			// The rewritten copy replaces the view's text, so later reads of getText see MyURLSpan
			// rather than URLSpan.
			tv.setText(spannable);
		}
	}

	/**
	 * Clickable span for one http or https link. It holds its own URL plus the list of all links
	 * in the message.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;
		private LinkedList<String> mUrls;

		MyURLSpan(String url, LinkedList<String> urls) {
			mUrl = url;
			mUrls = urls;
		}

		@Override
		public void onClick(View widget) {
			// 获得点击的Url并跳转
			String url = new String();
			if (mUrls.size() == 1) {
				String url1 = mUrls.get(0);
				url = url1;
			} else {
				String url1 = mUrls.get(0);
				String url2 = mUrls.get(1);
				url = url1 + "\n" + url2;
			}
			// The tapped link opens BuyGoodsActivity with that span's own URL and the boolean
			// extra set to true.
			Intent intent = new Intent(activity, BuyGoodsActivity.class);
			intent.putExtra("url", mUrl);
			intent.putExtra("extra", true);
			activity.startActivity(intent);
		}
	}

	/**
	 * Click listener that opens a user's profile with the "chat" origin. It is attached to avatars
	 * and to the subject users of notices.
	 */
	private class startUserActivity implements OnClickListener {
		User user;

		public startUserActivity(User user) {
			this.user = user;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, UserInfoActivity.class);
			intent.putExtra("userInfo", user);
			intent.putExtra("from", "chat");
			activity.startActivity(intent);
		}
	}
}
