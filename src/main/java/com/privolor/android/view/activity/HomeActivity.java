package com.privolor.android.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.BitmapUtils;
import com.privolor.android.app.R;
import com.privolor.android.controller.service.ReceiveMessageService;
import com.privolor.android.controller.utils.SpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.User;
import com.privolor.android.view.fragment.GroupFragment;
import com.privolor.android.view.fragment.HomeFragment;
import com.privolor.android.view.fragment.HomeListFragment;
import com.privolor.android.view.fragment.HomeSortFragment;
import com.privolor.android.view.fragment.HotListFragment;
import com.privolor.android.view.fragment.SearchFragment;
import com.privolor.android.view.fragment.ShineFragment;
import com.privolor.android.view.fragment.UserFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: 底部标签切换 首页、群聊、晒单、我的, 以及启动时 _startup 中 index_labels 描述的标签页
 */
public class HomeActivity extends BaseActivity {

	/**
	 * Fragment indexes: 0 首页, 1 群聊, 2 晒单, 3 我的, then one per _startup label in order.
	 */
	private static final int TAB_HOME = 0;
	private static final int TAB_GROUP = 1;
	private static final int TAB_SHINE = 2;
	private static final int TAB_USER = 3;

	private static HomeActivity instance;

	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Tab views in fragment-index order: the four TextViews, then the label ImageViews.
	 */
	private List<View> tabs = new ArrayList<View>();
	private int current = -1;
	private TextView tv_group_num;
	private SharedPreferences spf;
	private BitmapUtils bitmapUtils;

	/**
	 * 203: a chat message arrived, refresh the unread badge of the 群聊 tab.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 203:
				refreshUnread();
				break;

			default:
				break;
			}
		}
	};

	public static HomeActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		instance = this;
		spf = getSharedPreferences("_startup", 0);
		bitmapUtils = WaveApplication.getBitmapUtils();
		initView();
		// 保存登录用户, 下次启动时仍是登录状态
		if (!jumpLoginRegist()) {
			SpUtils.userToSp(this, WaveApplication.getInstance().getUser_2());
		}
		selectTab(TAB_HOME);
		// 通知sdk UI已就绪, 并启动消息接收服务
		WaveApplication.getInstance().notifyForRecevingEvents();
		startService(new Intent(this, ReceiveMessageService.class));
	}

	private void initView() {
		tv_group_num = (TextView) findViewById(R.id.tv_group_num);
		LinearLayout ll_tab = (LinearLayout) findViewById(R.id.ll_tab);

		fragments.add(new HomeFragment());
		fragments.add(new GroupFragment());
		fragments.add(new ShineFragment());
		fragments.add(new UserFragment());
		tabs.add(findViewById(R.id.tv_home));
		tabs.add(findViewById(R.id.tv_group));
		tabs.add(findViewById(R.id.tv_shine));
		tabs.add(findViewById(R.id.tv_user));

		// 标签页: temp_id 2 热门, 3 排序, 4 搜索, 其他 推荐列表
		int size = spf.getInt("index_array_size", 0);
		for (int x = 0; x < size; x++) {
			int label_id = spf.getInt("label_id" + x, 0);
			switch (spf.getInt("temp_id" + x, 0)) {
			case 2:
				fragments.add(new HotListFragment(label_id));
				break;
			case 3:
				fragments.add(new HomeSortFragment(label_id));
				break;
			case 4:
				fragments.add(new SearchFragment());
				break;
			default:
				fragments.add(new HomeListFragment(label_id));
				break;
			}
			ImageView iv_label = new ImageView(this);
			iv_label.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
			iv_label.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// placed between 群聊 and 晒单
			ll_tab.addView(iv_label, 2 + x);
			tabs.add(iv_label);
		}

		for (int i = 0; i < tabs.size(); i++) {
			final int index = i;
			tabs.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
		}
	}

	private void selectTab(int index) {
		if (index == current) {
			return;
		}
		// 群聊和我的需要登录
		if ((index == TAB_GROUP || index == TAB_USER) && jumpLoginRegist()) {
			startActivity(new Intent(this, LoginRegistActivity.class));
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current != -1) {
			transaction.hide(fragments.get(current));
		}
		Fragment fragment = fragments.get(index);
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.fl_content, fragment);
		}
		transaction.commitNow();
		current = index;

		for (int i = 0; i < tabs.size(); i++) {
			if (i <= TAB_USER) {
				((TextView) tabs.get(i)).setTextColor(i == index ? 0xffff5a5f : 0xff666666);
			} else {
				String key = (i == index ? "selected_img" : "no_selected_img") + (i - TAB_USER - 1);
				bitmapUtils.display((ImageView) tabs.get(i), spf.getString(key, ""));
			}
		}
	}

	/**
	 * 未读消息数 (所有有未读消息的会话之和)
	 */
	private void refreshUnread() {
		int num = 0;
		for (String im_id : EMChatManager.getInstance().getConversationsUnread()) {
			num += EMChatManager.getInstance().getConversation(im_id).getUnreadMsgCount();
		}
		tv_group_num.setText(String.valueOf(num));
		tv_group_num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	public Fragment getHomeFragment(int index) {
		return fragments.get(index);
	}

	/**
	 * 未读评论数, 存在 SpUtils "unReadComment" (MyCommentListActivity 打开时清零)
	 */
	public String getMsg_num() {
		return (String) SpUtils.getParam(this, "unReadComment", "0");
	}

	public void setMsg_num(String msg_num) {
		SpUtils.setParam(this, "unReadComment", TextUtils.isEmpty(msg_num) ? "0" : msg_num);
	}

	/**
	 * @return true 没有登录用户 (游客)
	 */
	public boolean jumpLoginRegist() {
		User current_user = WaveApplication.getInstance().getUser_2();
		return current_user == null || TextUtils.isEmpty(current_user.user_id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		WaveApplication.is_home = true;
		refreshUnread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WaveApplication.is_home = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected boolean Condition() {
		return false;
	}

}
