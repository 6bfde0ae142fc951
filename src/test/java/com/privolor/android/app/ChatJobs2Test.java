package com.privolor.android.app;

import static com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST;
import static com.privolor.android.app.ChatJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.privolor.android.app.wxapi.WXEntryActivity;
import com.privolor.android.controller.dao.*;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.*;
import com.privolor.android.view.activity.*;
import com.privolor.android.view.fragment.GroupFragment;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.*;

/** Sharing, invitations, creating and joining groups, address book, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobs2Test {

    private final ChatJobsTest base = new ChatJobsTest();

    @BeforeClass
    public static void backend() {
        App.backend();
    }

    @Before
    public void fresh() throws Exception {
        base.fresh();
    }

    @After
    public void logout() throws Exception {
        base.logout();
    }

    @Test
    public void shareGoodsToAGroupAShineToAFriendAndToWeChat() {
        Activity home = App.signIn(ME, PW);
        String other = relayLogin(OTHER);
        Goods goods = new Goods();
        goods.goods_id = "1";
        Activity info = App.start(new Intent(home, GoodsInfoActivity.class).putExtra("card", goods));
        App.await(() -> App.screen(info).contains("碎花连衣裙"));
        info.findViewById(R.id.iv_share).performClick();
        Activity groups = App.follow(info);
        ListView list = groups.findViewById(R.id.rlv_listview);
        App.await(() -> position(list, "数码交流") >= 0);
        list.performItemClick(null, position(list, "数码交流"), 0);
        ChatActivity chat = (ChatActivity) App.follow(groups);
        App.await(() -> {
            String got = relayPoll(other);
            return got.contains("分享了一个商品") && got.contains("\\\"msg_type\\\":3");
        });

        Shine shine = new Shine();
        shine.shine_id = "1";
        Activity video = App.start(new Intent(chat, ShineVideoInfoActivity.class).putExtra("shine", shine));
        View share = video.findViewById(R.id.fl_shine_share);
        share.performClick();
        dialog().findViewById(R.id.tv_share_app_friends).performClick();
        Activity friends = App.follow(video);
        App.await(() -> pick(friends.findViewById(R.id.lv_friend), "10002"));
        App.follow(friends);
        App.await(() -> relayPoll(other).contains("分享了一个晒单"));

        // WeChat: the share names the shine's page; WeChat's success callback reports it, a cancel does not
        WXEntryActivity.share_url = "";
        App.await(() -> {
            share.performClick();
            dialog().findViewById(R.id.tv_share_wx_scenesession).performClick();
            return WXEntryActivity.share_url.endsWith("/page/shine/1");
        });
        int before = feedbacks();
        assertTrue(App.start(new Intent(video, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0)).isFinishing());
        App.await(() -> feedbacks() > before);
        assertTrue(App.start(new Intent(video, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2)).isFinishing());
    }

    @Test
    public void invitationUnreadOpenDelete() {
        HomeActivity home = (HomeActivity) App.signIn(ME, PW);
        service();
        String other = relayLogin(OTHER);
        relaySend(other, invitation("20001", "碎花连衣裙")); // a group of the seed that I may join
        relaySend(other, invitation("999", "别的群"));
        App.await(() -> InviteDao.getInstance().selectGroupById("999") != null);

        home.findViewById(R.id.tv_group).performClick();
        View header = groups(home).getAdapter().getView(0, null, groups(home));
        App.await(() -> App.screen(home).contains("小美邀请你加入群聊"));
        assertEquals(View.VISIBLE, header.findViewById(R.id.iv_unread).getVisibility());
        header.performClick();
        Activity invites = App.follow(home);
        ListView rows = invites.findViewById(R.id.lv_fans);
        App.await(() -> position(rows, "碎花连衣裙") > 0);
        View row = rows.getAdapter().getView(position(rows, "碎花连衣裙"), null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_unread).getVisibility());
        rows.performItemClick(row, position(rows, "碎花连衣裙"), 0);
        assertEquals(0, InviteDao.getInstance().selectIsReadById("20001"));
        assertTrue(App.follow(invites).getIntent().getBooleanExtra("is_invite", false));
        App.await(() -> GroupDao.getInstance().selectGroupById("20001") != null);

        rows.getAdapter().getView(position(rows, "别的群"), null, rows).findViewById(R.id.tv_del).performClick();
        App.await(() -> position(rows, "别的群") < 0);
        assertNull(InviteDao.getInstance().selectGroupById("999"));
    }

    @Test
    public void createAGroupWithItsChecksThenJoinAShopGroup() {
        HomeActivity home = (HomeActivity) App.signIn(ME, PW);
        home.findViewById(R.id.tv_group).performClick();
        ((GroupFragment) home.getHomeFragment(1)).getView().findViewById(R.id.tv_right).performClick();
        Activity create = App.follow(home);
        right(create).performClick();
        App.await(() -> "请输入群名".equals(ShadowToast.getTextOfLatestToast()));

        EditText channel = create.findViewById(R.id.et_put_channel);
        for (int i = 1; i <= 5; i++) {
            channel.setText("频道" + i);
            channel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
        assertEquals(View.GONE, channel.getVisibility());
        ViewGroup suggested = create.findViewById(R.id.tlv_tag);
        App.await(() -> suggested.getChildCount() > 0);
        suggested.getChildAt(0).performClick();
        App.await(() -> "频道最多5个".equals(ShadowToast.getTextOfLatestToast()));

        String name = unique("新建群");
        ((EditText) create.findViewById(R.id.et_group_name)).setText(name);
        right(create).performClick();
        forResult(create, pull -> {
            right(pull).performClick();
            App.await(() -> "请选择你要加入群组的人".equals(ShadowToast.getTextOfLatestToast()));
            App.await(() -> pick(pull.findViewById(R.id.lv_fans), "10002"));
            right(pull).performClick();
        });
        assertEquals("邀请已发出", ShadowToast.getTextOfLatestToast());
        App.await(() -> GroupDao.getInstance().selectAllChatType("0").stream().anyMatch(g -> name.equals(g.group_name)));

        Shop shop = new Shop();
        shop.shop_id = "2";
        Activity shopInfo = App.start(new Intent(home, ShopInfoActivity.class).putExtra("card", shop));
        View toChat = shopInfo.findViewById(R.id.tv_to_chat);
        App.await(() -> shadowOf(toChat).getOnClickListener() != null);
        toChat.performClick();
        Group joined = (Group) App.follow(shopInfo).getIntent().getSerializableExtra("group");
        assertNotNull(GroupDao.getInstance().selectGroupById(joined.group_id));
    }

    @Test
    public void addressBookFriendChatAndSmsInvite() {
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        HomeActivity home = (HomeActivity) App.signIn(ME, PW);
        home.findViewById(R.id.tv_group).performClick();
        ((GroupFragment) home.getHomeFragment(1)).getView().findViewById(R.id.tv_contactbook).performClick();
        Activity book = App.follow(home);
        ListView list = book.findViewById(R.id.lv_fans);
        App.await(() -> pick(list, "10002"));
        assertEquals("1", ((Group) App.follow(book).getIntent().getSerializableExtra("group")).chat_type);
        assertNotNull(GroupDao.getInstance().selectGroupById("10002"));

        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View card = list.getAdapter().getView(p, null, list).findViewById(R.id.rl_parent);
            if (card != null) {
                card.performClick();
            }
        }
        Activity contacts = App.follow(book);
        ListView people = contacts.findViewById(R.id.lv_contact);
        App.await(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2);
        String shown = App.screen(contacts); // registered numbers first
        assertTrue(shown.indexOf("小美") < shown.indexOf("张三"));
        people.getAdapter().getView(1, null, people).findViewById(R.id.tv_invite).performClick();
        Intent sms = next(contacts);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13712345678", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").contains("边逛边聊"));
    }

    @Test
    public void rules_chatSendRefusesEmptyForbiddenAndTooFastWarnsOnWarningWords() {
        Activity welcome = App.launch(); // init stores the word lists and the send interval, then the intro opens
        App.await(() -> next(welcome) != null);
        assertTrue(welcome.getSharedPreferences("_startup", 0).contains("filter_error_words"));
        ChatActivity chat = (ChatActivity) openRow((HomeActivity) App.signIn(ME, PW), "边逛边聊小助手");
        EditText input = chat.findViewById(R.id.et_content);
        View send = chat.findViewById(R.id.tv_send);
        int rows = rows(chat);
        send.performClick();
        input.setText("一起赌博吗");
        send.performClick();
        App.await(() -> "消息含有违禁词，不能发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(rows, rows(chat));
        input.setText("加我微信号");
        send.performClick();
        App.await(() -> "请文明聊天".equals(ShadowToast.getTextOfLatestToast()));
        input.setText("再说一句");
        send.performClick();
        App.await(() -> "说话太快了，歇一会儿再发吧".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(rows + 1, rows(chat));
    }

    @Test
    public void rules_noNotificationForAMutedGroupOrABannedUser() {
        HomeActivity home = (HomeActivity) App.signIn(ME, PW);
        service();
        String other = relayLogin(OTHER);
        Group muted = newGroup(unique("静音群")), open = newGroup(unique("封号群"));
        GroupDao.getInstance().lockGroup(muted.group_id, "true");
        relaySend(other, say(muted.group_im_id, "静音"));
        App.await(() -> GroupDao.getInstance().selectGroupById(muted.group_id).last_msg != null);
        WaveApplication.ban_user = true;
        relaySend(other, say(open.group_im_id, "封号"));
        App.await(() -> GroupDao.getInstance().selectGroupById(open.group_id).last_msg != null);
        assertEquals(0, shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void rules_aRemovedMemberCannotRejoin() {
        HomeActivity home = (HomeActivity) App.signIn(ME, PW);
        String her = login(OTHER).getString("uniqid");
        Group g = JSON.parseObject(apiAs(her, POST, "groupjoin", "type_id", "0", "obj_id", "0", "group_name", unique("踢人群"),
                "user_list[0]", "10001").getString("group_card"), Group.class);
        apiAs(her, POST, "groupblockuser", "group_id", g.group_id, "user_id", "10001");
        App.start(new Intent(home, ChatActivity.class).putExtra("group", g).putExtra("is_invite", true));
        App.await(() -> "你已被移出该群".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(GroupDao.getInstance().selectGroupById(g.group_id));
    }

    /** The phone's address book: 小美 (registered) and 张三 (not). */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"小美", "+86 139-0000-0000"});
            c.addRow(new Object[]{"张三", "137 1234 5678"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** sharefeedback calls of user 10001 in the backend stand-in's log. */
    private static int feedbacks() {
        try {
            String log = new String(Files.readAllBytes(Paths.get(System.getProperty("java.io.tmpdir"), "backend.log")), StandardCharsets.UTF_8);
            return log.split("POST /4_0_0/sharefeedback user=10001 ", -1).length - 1;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View dialog() {
        return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().getDecorView();
    }
}
