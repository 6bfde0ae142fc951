/*
 * End-to-end Robolectric tests of chat, the conversation list, group settings, message receipt,
 * sharing, invitations, group creation and the address book, each signed in as ME (user 10001)
 * against the local backend. The other party, 小美 (user 10002), is played through the backend's
 * chat relay. relayLogin gets her token, relaySend posts messages built with o, msg, say, card,
 * cmd and invitation, and relayPoll reads what reached her. Main-API calls go through apiAs, which
 * runs the app's own HTTP client and awaits its callback. Statics outlive each test in the one
 * JVM, so fresh clears the open chat screen, the DAO singletons and the screen flags before each
 * test, and logout resets the chat manager after it.
 */
package com.privolor.android.app;

import static com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET;
import static com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.*;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.*;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.wxapi.WXEntryActivity;
import com.privolor.android.controller.dao.*;
import com.privolor.android.controller.service.ReceiveMessageService;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.db.WaveDBOpenHelper;
import com.privolor.android.model.domain.*;
import com.privolor.android.view.activity.*;
import com.privolor.android.view.fragment.GroupFragment;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.UUID;
import java.util.function.Consumer;

/** Chat, conversation list, group settings, message receipt; sharing, invitations, creating and joining groups, address book; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Seed accounts: ME is user 10001 and OTHER is 小美, user 10002; both share PW. Many assertions
     * below hard-code these ids.
     */
    static final String ME = "13800000000", OTHER = "13900000000", PW = "123456";

    @BeforeClass
    public static void backend() {
        App.backend();
    }

    /** Statics outlive a Robolectric test (one JVM): the user's DB helpers, the open chat screen, the screen flags. */
    @Before
    public void fresh() throws Exception {
        // The private static that holds the open chat screen is cleared by reflection, so a chat
        // screen from the previous test is not seen as open.
        Field open = ChatActivity.class.getDeclaredField("chatActivity");
        open.setAccessible(true);
        open.set(null, null);
        // Closes the user's database and drops the three DAO singletons, so the next sign-in opens
        // its own database and caches.
        WaveDBOpenHelper.closeDB();
        GroupDao.clearInstance();
        InviteDao.clearInstance();
        CardDao.clearInstance();
        // The screen flags and the ban flag are static as well; a leftover ban_user = true would
        // suppress notifications, as rules_noNotificationForAMutedGroupOrABannedUser shows.
        WaveApplication.is_chat = WaveApplication.is_home = WaveApplication.is_group = WaveApplication.ban_user = false;
    }

    /** The chat stand-in is one per JVM: sign out and drop this app's listeners and conversations. */
    @After
    public void logout() throws Exception {
        EMChatManager.getInstance().logout(null);
        // reset is private and is reached by reflection; it runs after logout so that the next
        // test starts with no listeners or conversations from this one.
        Method reset = EMChatManager.class.getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(EMChatManager.getInstance());
    }

    @Test
    public void chatTextEmojiIncomingCardsLongPressImageVideo() {
        HomeActivity home = (HomeActivity) App.signIn(ME, PW);
        // The message service is built and created by hand, because Robolectric only records the
        // start that HomeActivity makes.
        service();
        String other = relayLogin(OTHER);
        String im = "820002"; // 数码交流: members 10001, 10002
        relaySend(other, say(im, "大家好"));
        // The incoming message stores the group's row; waiting for it means the row exists before
        // the list is opened.
        App.await(() -> GroupDao.getInstance().selectGroupByImId(im) != null);
        ChatActivity chat = (ChatActivity) openRow(home, "数码交流");
        App.await(() -> App.screen(chat).contains("大家好"));

        ((EditText) chat.findViewById(R.id.et_content)).setText("新耳机到了");
        // The text plus the first emoji of the grid are sent as one message. It lands at row 1,
        // after 小美's greeting at row 0, so its content starts with the text and then a bracket.
        chat.findViewById(R.id.tv_expression).performClick();
        ((GridView) chat.findViewById(R.id.gv_expression)).performItemClick(null, 0, 0);
        chat.findViewById(R.id.tv_send).performClick();
        assertTrue(text(chat, 1).startsWith("新耳机到了["));
        App.await(() -> relayPoll(other).contains("新耳机到了"));

        // Three more incoming kinds: a goods card sent as customInfo with msg_type 3, an image and
        // a video. With the two text rows that makes the 5 rows awaited below.
        relaySend(other, msg(im, "TXT", o("message", "分享了一个商品"), card(o("msg_type", 3, "goods_id", "1", "goods_name", "碎花连衣裙"))));
        relaySend(other, msg(im, "IMAGE", o("remote_url", App.backend() + "/seed/goods/1.png", "local_url", ""), card(null)));
        relaySend(other, msg(im, "VIDEO", o("remote_url", App.backend() + "/v.mp4", "thumbnail_url", "", "secret", "s"), card(null)));
        App.await(() -> rows(chat) == 5);
        // Each kind opens its own viewer: the goods card opens GoodsInfoActivity, the image opens
        // ShowBigImage, and the video's intent carries the remote path given in its body.
        rowView(chat, 2).findViewById(R.id.ll_content).performClick();
        assertEquals(GoodsInfoActivity.class.getName(), next(chat).getComponent().getClassName());
        rowView(chat, 3).findViewById(R.id.iv_image).performClick();
        assertEquals(ShowBigImage.class.getName(), next(chat).getComponent().getClassName());
        rowView(chat, 4).findViewById(R.id.iv_iamge).performClick();
        Intent video = next(chat);
        assertEquals(App.backend() + "/v.mp4", video.getStringExtra("remotepath"));
        App.start(video);

        // long press: an image has no 复制 or 分享, my own text no 举报; copy, share, report, delete
        View image = longPress(rowView(chat, 3).findViewById(R.id.iv_image));
        assertEquals(View.GONE, image.findViewById(R.id.copy).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.share).getVisibility());
        View mine = rowView(chat, 1).findViewById(R.id.tv_content);
        assertEquals(View.GONE, longPress(mine).findViewById(R.id.report).getVisibility());
        // Copy puts my text on the clipboard; share opens the group picker.
        longPress(mine).findViewById(R.id.copy).performClick();
        assertTrue(((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString().startsWith("新耳机到了"));
        longPress(mine).findViewById(R.id.share).performClick();
        assertEquals(AllGroupsActivity.class.getName(), next(chat).getComponent().getClassName());
        // Row 0 is 小美's text, not mine, so its menu shows report, which opens ReportActivity.
        longPress(rowView(chat, 0).findViewById(R.id.tv_content)).findViewById(R.id.report).performClick();
        assertEquals(ReportActivity.class.getName(), next(chat).getComponent().getClassName());
        // Deleting row 1 leaves 4 rows: greeting, goods, image, video. The goods card moves up to
        // index 1, where its content reads [商品].
        longPress(mine).findViewById(R.id.delete).performClick();
        App.await(() -> rows(chat) == 4);
        assertEquals("[商品]", text(chat, 1));

        SensorManager sensors = (SensorManager) chat.getSystemService(Context.SENSOR_SERVICE); // leaving lets go of the proximity sensor
        // Exactly one sensor listener is registered while the chat is open, and destroying the
        // activity must remove it.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void conversationListOpenMuteQuitDelete() {
        HomeActivity home = (HomeActivity) App.signIn(ME, PW);
        service();
        String other = relayLogin(OTHER);
        // A fresh group with 小美 in it, stored locally as newGroup does, so its name is unique in
        // the list.
        Group mine = newGroup(unique("列表群"));
        relaySend(other, say("10001", "在吗"));
        App.await(() -> GroupDao.getInstance().selectGroupByImId("10002") != null // and the group's CMD 4 notice has come
                && EMChatManager.getInstance().getConversation(mine.group_im_id).getLastMessage() != null);

        Activity chat = openRow(home, mine.group_name);
        // The chat receives the tapped group as a serializable extra.
        assertEquals(mine.group_im_id, ((Group) chat.getIntent().getSerializableExtra("group")).group_im_id);
        ListView list = groups(home);
        // The row view comes straight from the adapter; its tv_rec_msg button mutes the group,
        // which shows the lock icon and sets the DAO's lock value to 1.
        View row = list.getAdapter().getView(position(list, mine.group_name), null, list);
        row.findViewById(R.id.tv_rec_msg).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_lock).getVisibility());
        assertEquals(1, GroupDao.getInstance().getGroupLocked(mine.group_im_id));
        // Quitting removes the row at once. The server then drops 10001 from the group's
        // user_list; the quotes around the id keep it from matching inside a longer id.
        row.findViewById(R.id.tv_quit).performClick();
        App.await(() -> position(list, mine.group_name) < 0);
        App.await(() -> !api(GET, "groupinfo", "group_id", mine.group_id).getString("user_list").contains("\"10001\""));

        // A private chat row's button reads 删除. Deleting it sends 小美 a CMD of type 9, found as
        // "type":"9" in her poll.
        View privateRow = list.getAdapter().getView(position(list, "小美"), null, list);
        assertEquals("删除", ((TextView) privateRow.findViewById(R.id.tv_quit)).getText().toString());
        privateRow.findViewById(R.id.tv_quit).performClick();
        App.await(() -> position(list, "小美") < 0);
        App.await(() -> relayPoll(other).contains("\"type\":\"9\""));
    }

    @Test
    public void groupSettingsMembersKickAddRenameListsPictures() {
        HomeActivity home = (HomeActivity) App.signIn(ME, PW);
        Group mine = newGroup(unique("设置群"));
        ChatActivity chat = (ChatActivity) openRow(home, mine.group_name);
        // The title bar's right button opens group info. Members load from the server, so the test
        // waits for both the count of 2 and 小美's name.
        right(chat).performClick();
        Activity info = App.follow(chat);
        App.await(() -> App.screen(info).contains("共2个成员") && App.screen(info).contains("小美"));

        info.findViewById(R.id.ib_kick).performClick(); // the owner's kick tile shows the badges
        ((GridLayout) info.findViewById(R.id.gl_users)).getChildAt(1).findViewById(R.id.kick).performClick();
        assertFalse(App.screen(info).contains("小美"));
        App.await(() -> !api(GET, "groupinfo", "group_id", mine.group_id).getString("user_list").contains("小美"));

        info.findViewById(R.id.ib_add).performClick(); // add her back
        // The add button starts a picker for a result. forResult runs it, picks 10002 and
        // confirms, then hands the result back so info shows her again.
        forResult(info, picker -> {
            App.await(() -> pick(picker.findViewById(R.id.lv_fans), "10002"));
            right(picker).performClick();
        });
        App.await(() -> App.screen(info).contains("小美"));

        String name = unique("新群名"); // rename: settings and the chat screen show it
        info.findViewById(R.id.rl_edit_group_name).performClick();
        // The name editor also runs for a result. The new name must reach both the open chat
        // screen and the DAO row.
        forResult(info, editor -> {
            ((EditText) editor.findViewById(R.id.et_group_name)).setText(name);
            right(editor).performClick();
        });
        App.await(() -> App.screen(chat).contains(name));
        assertEquals(name, GroupDao.getInstance().selectGroupById(mine.group_id).group_name);

        info.findViewById(R.id.rl_orders).performClick();
        Activity lists = App.follow(info);
        // Both the lists screen and the pictures screen receive the group's id as the group_id
        // extra.
        assertTrue(lists instanceof OrdersListActivity && mine.group_id.equals(lists.getIntent().getStringExtra("group_id")));
        App.await(() -> App.screen(lists).contains("数码好物")); // the members' lists, drawn as list cards
        info.findViewById(R.id.rl_photos).performClick();
        Activity pictures = App.follow(info);
        assertTrue(pictures instanceof GroupShineActivity && mine.group_id.equals(pictures.getIntent().getStringExtra("group_id")));

        info.findViewById(R.id.btn_quit).performClick(); // quit: home opens once the server has taken it
        assertTrue(App.follow(info) instanceof HomeActivity);
        // Once home has opened, the server's user_list no longer contains 10001.
        assertFalse(api(GET, "groupinfo", "group_id", mine.group_id).getString("user_list").contains("\"10001\""));
    }

    @Test
    public void messageForAGroupNotOnScreenNotifiesThenReordersTheList() {
        HomeActivity home = (HomeActivity) App.signIn(ME, PW);
        service();
        String other = relayLogin(OTHER);
        // Two new groups with 小美 in them; she then writes to a while home, not a's chat, is
        // showing.
        Group a = newGroup(unique("甲群")), b = newGroup(unique("乙群"));
        relaySend(other, say(a.group_im_id, "甲群有人说话"));
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification. Its content intent is the saved intent that opens a's chat,
        // carrying a's group.
        App.await(() -> shadowOf(nm).size() == 1);
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(a.group_im_id, ((Group) open.getSerializableExtra("group")).group_im_id);

        // Opening a's chat and finishing it returns to home's list, where a, which holds the
        // latest message, sorts above b.
        openRow(home, a.group_name).finish();
        ListView list = groups(home);
        assertTrue(position(list, a.group_name) < position(list, b.group_name));
        relaySend(other, say(b.group_im_id, "乙群有人说话"));
        // A message to b moves b to position 1, the first row after the single header row at 0.
        App.await(() -> position(list, b.group_name) == 1);
        assertEquals(1, shadowOf(nm).size()); // the list is on screen: no notification
    }

    @Test
    public void whatCameWhileSignedOutArrivesAtSignInAsOfflineMessages() {
        relaySend(relayLogin(OTHER), say("10001", "你不在时发的")); // I am signed out
        App.signIn(ME, PW);
        java.util.List<com.easemob.EMNotifierEvent.Event> events = new java.util.ArrayList<>();
        // This listener is registered before service() starts the message service, so it also sees
        // the event that brings the messages held while signed out.
        EMChatManager.getInstance().registerEventListener(event -> events.add(event.getEvent())); // beside the app's
        service();
        App.await(() -> GroupDao.getInstance().selectGroupById("10002") != null); // her private chat, with no chat screen open
        assertTrue(events.contains(com.easemob.EMNotifierEvent.Event.EventOfflineMessage));
        // The held text becomes the last message of the conversation keyed by her id.
        assertEquals("你不在时发的", ((TextMessageBody) EMChatManager.getInstance().getConversation("10002").getLastMessage().getBody()).getMessage());
    }

    @Test
    public void cmdMessagesBanPullRenameDeleteInviteChat() {
        App.signIn(ME, PW);
        ReceiveMessageService service = service();
        JSONObject her = login(OTHER);
        // Her API login yields both a relay token, so she can send, and the uniqid with which
        // apiAs acts as her on the main API.
        String other = relayToken(her), uniqid = her.getString("uniqid");

        // 4: she pulls me into a new group; 5: she renames it
        Group g = JSON.parseObject(apiAs(uniqid, POST, "groupjoin", "type_id", "0", "obj_id", "0", "group_name", unique("拉我群"),
                "user_list[0]", "10001").getString("group_card"), Group.class);
        // Her groupjoin with user_list 10001 reaches me as a CMD 4, which stores the group.
        App.await(() -> GroupDao.getInstance().selectGroupById(g.group_id) != null);
        String renamed = unique("改名群");
        // The chat screen is opened on the stored group before the rename, so that the rename
        // notice can be read on screen.
        Activity chat = App.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("group", GroupDao.getInstance().selectGroupById(g.group_id)));
        apiAs(uniqid, POST, "groupedit", "group_id", g.group_id, "group_name", renamed);
        App.await(() -> renamed.equals(GroupDao.getInstance().selectGroupById(g.group_id).group_name));
        App.await(() -> App.screen(chat).contains("小美修改群名为\"" + renamed + "\"")); // the notice names her once
        assertFalse(App.screen(chat).contains("小美小美"));
        chat.finish();

        // the notices are kept in the group's conversation; 2: deleted messages leave it
        EMConversation conv = EMChatManager.getInstance().getConversation(g.group_im_id);
        // The first kept message of the group's conversation is the type 4 notice.
        assertEquals("4", conv.getMessage(0).getStringAttribute("type", null));
        // Her text becomes the last message. CMD 2 carries its id in a JSON array and deletes it,
        // so the last message goes back to a CMD notice.
        relaySend(other, say(g.group_im_id, "撤回我"));
        App.await(() -> conv.getLastMessage().getType() == EMMessage.Type.TXT);
        relaySend(other, cmd(o("type", "2", "msg_id", "[\"" + conv.getLastMessage().getMsgId() + "\"]", "im_id", g.group_im_id)));
        App.await(() -> conv.getLastMessage().getType() == EMMessage.Type.CMD);

        // 10: an invitation; 6: groups deleted; 1: a ban opens the ban screen. A 5 for a group not stored stops none of them
        relaySend(other, cmd(o("type", "5", "group_id", "999", "group_name", "无此群", "user_id", "10002", "user_nickname", "小美", "msg", "修改群名")));
        relaySend(other, invitation("777", "邀请群"));
        // CMD 10 is stored in the invitation DAO under its group_id, 777.
        App.await(() -> InviteDao.getInstance().selectGroupById("777") != null);
        // CMD 6 names groups by im id, yet the stored row disappears when looked up by group_id.
        relaySend(other, cmd(o("type", "6", "group_im_ids", "[\"" + g.group_im_id + "\"]")));
        App.await(() -> GroupDao.getInstance().selectGroupById(g.group_id) == null);
        // 8: she wants to chat (an invitation to a private chat); 9: she deleted our private chat
        relaySend(other, cmd(o("type", "8", "userInfo", o("user_id", "10002", "user_nickname", "小美").toJSONString())));
        App.await(() -> InviteDao.getInstance().selectGroupById("10002") != null);
        assertEquals("Hi，我是小美，想和你聊聊", InviteDao.getInstance().selectGroupById("10002").show_msg);
        // Her private message creates a row keyed by her user id, 10002; CMD 9 then removes it.
        relaySend(other, say("10001", "你好"));
        App.await(() -> GroupDao.getInstance().selectGroupById("10002") != null);
        relaySend(other, cmd(o("type", "9", "user_id", "10002")));
        App.await(() -> GroupDao.getInstance().selectGroupById("10002") == null);
        // CMD 1 sets the static ban flag, and the service starts the ban screen with the reason.
        // remain_time is sent as the string "65" and must arrive as the int 65.
        relaySend(other, cmd(o("type", "1", "blocklist_reason", "测试封禁", "remain_time", "65")));
        App.await(() -> WaveApplication.ban_user);
        Intent ban = shadowOf(service).getNextStartedActivity();
        assertEquals("测试封禁", ban.getStringExtra("blocklist_reason"));
        assertEquals(65, ban.getIntExtra("remain_time", 0));
    }

    @Test
    public void daoRowsRefreshTheOpenListsThroughTheirObservers() {
        HomeActivity home = (HomeActivity) App.signIn(ME, PW);
        service();
        String other = relayLogin(OTHER);
        Group g = newGroup(unique("观察群"));
        openRow(home, g.group_name).finish();
        ListView list = groups(home);
        // The count is taken first, so the private chat must add exactly one row to the open list
        // without it being reopened.
        int rows = list.getAdapter().getCount();
        relaySend(other, say("10001", "私聊你")); // a private chat row appears
        App.await(() -> list.getAdapter().getCount() == rows + 1 && position(list, "小美") >= 0);

        // The invite list starts empty. The invitation must then add an item beyond the header and
        // footer views while the screen stays open.
        Activity invites = App.start(new Intent(home, InviteListActivity.class));
        App.await(() -> App.screen(invites).contains("暂未收到任何邀请"));
        relaySend(other, invitation("778", "观察邀请"));
        ListView shown = invites.findViewById(R.id.lv_fans);
        App.await(() -> shown.getAdapter().getCount() > shown.getHeaderViewsCount() + shown.getFooterViewsCount());
    }

    @Test
    public void shareGoodsToAGroupAShineToAFriendAndToWeChat() {
        Activity home = App.signIn(ME, PW);
        String other = relayLogin(OTHER);
        // Only goods_id is set; the screen loads the rest, so the test waits for the goods name.
        Goods goods = new Goods();
        goods.goods_id = "1";
        Activity info = App.start(new Intent(home, GoodsInfoActivity.class).putExtra("card", goods));
        App.await(() -> App.screen(info).contains("碎花连衣裙"));
        info.findViewById(R.id.iv_share).performClick();
        Activity groups = App.follow(info);
        ListView list = groups.findViewById(R.id.rlv_listview);
        App.await(() -> position(list, "数码交流") >= 0);
        // Picking the seed group sends the goods card into it and opens its chat.
        list.performItemClick(null, position(list, "数码交流"), 0);
        ChatActivity chat = (ChatActivity) App.follow(groups);
        App.await(() -> {
            String got = relayPoll(other);
            // The card's JSON travels as a string inside the message attributes, so in her poll
            // its quotes appear escaped, hence the backslash-quoted match on msg_type 3.
            return got.contains("分享了一个商品") && got.contains("\\\"msg_type\\\":3");
        });

        // A Shine with only shine_id 1. Its share dialog's friends option opens a friend list;
        // picking 10002 sends the shine to her private chat.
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
        // Each await round taps share and picks the session option again until share_url ends with
        // the shine's page path.
        App.await(() -> {
            share.performClick();
            dialog().findViewById(R.id.tv_share_wx_scenesession).performClick();
            return WXEntryActivity.share_url.endsWith("/page/shine/1");
        });
        // feedbacks counts logged sharefeedback calls. Error code 0 must add at least one; both
        // the 0 and the -2 entry activities must finish at once.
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
        // Waiting on 999, the second one sent.
        App.await(() -> InviteDao.getInstance().selectGroupById("999") != null);

        home.findViewById(R.id.tv_group).performClick();
        // Row 0 of the groups list is the invitation header; it shows the latest invitation's text
        // and an unread mark.
        View header = groups(home).getAdapter().getView(0, null, groups(home));
        App.await(() -> App.screen(home).contains("小美邀请你加入群聊"));
        assertEquals(View.VISIBLE, header.findViewById(R.id.iv_unread).getVisibility());
        header.performClick();
        Activity invites = App.follow(home);
        ListView rows = invites.findViewById(R.id.lv_fans);
        // The list also has a header, so a found row sits at a position above 0.
        App.await(() -> position(rows, "碎花连衣裙") > 0);
        View row = rows.getAdapter().getView(position(rows, "碎花连衣裙"), null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_unread).getVisibility());
        // Tapping the invitation sets the DAO's read value for 20001 to 0 and opens a chat with
        // is_invite true; joining then stores group 20001.
        rows.performItemClick(row, position(rows, "碎花连衣裙"), 0);
        assertEquals(0, InviteDao.getInstance().selectIsReadById("20001"));
        assertTrue(App.follow(invites).getIntent().getBooleanExtra("is_invite", false));
        App.await(() -> GroupDao.getInstance().selectGroupById("20001") != null);

        // The row's delete button removes the invitation from both the list and the DAO.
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
        // Confirming with no group name is refused.
        right(create).performClick();
        App.await(() -> "请输入群名".equals(ShadowToast.getTextOfLatestToast()));

        EditText channel = create.findViewById(R.id.et_put_channel);
        // Five channels are entered with the Enter key; after the fifth, the channel input hides.
        for (int i = 1; i <= 5; i++) {
            channel.setText("频道" + i);
            channel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
        assertEquals(View.GONE, channel.getVisibility());
        ViewGroup suggested = create.findViewById(R.id.tlv_tag);
        App.await(() -> suggested.getChildCount() > 0);
        // A sixth channel, added by tapping the first suggested tag once the tags have loaded, is
        // refused with 频道最多5个.
        suggested.getChildAt(0).performClick();
        App.await(() -> "频道最多5个".equals(ShadowToast.getTextOfLatestToast()));

        String name = unique("新建群");
        ((EditText) create.findViewById(R.id.et_group_name)).setText(name);
        right(create).performClick();
        // The pull screen refuses to confirm with nobody picked, then accepts after 10002 is
        // picked.
        forResult(create, pull -> {
            right(pull).performClick();
            App.await(() -> "请选择你要加入群组的人".equals(ShadowToast.getTextOfLatestToast()));
            App.await(() -> pick(pull.findViewById(R.id.lv_fans), "10002"));
            right(pull).performClick();
        });
        assertEquals("邀请已发出", ShadowToast.getTextOfLatestToast());
        // selectAllChatType("0") returns group chats; newGroup stores groups with chat_type 0,
        // while the address-book chat below comes back with chat_type 1.
        App.await(() -> GroupDao.getInstance().selectAllChatType("0").stream().anyMatch(g -> name.equals(g.group_name)));

        Shop shop = new Shop();
        shop.shop_id = "2";
        Activity shopInfo = App.start(new Intent(home, ShopInfoActivity.class).putExtra("card", shop));
        View toChat = shopInfo.findViewById(R.id.tv_to_chat);
        // The chat button only gets its listener once the shop has loaded, so the test waits for
        // it before tapping.
        App.await(() -> shadowOf(toChat).getOnClickListener() != null);
        toChat.performClick();
        Group joined = (Group) App.follow(shopInfo).getIntent().getSerializableExtra("group");
        // Joining the shop's group stores it under the group id that the opened chat carries.
        assertNotNull(GroupDao.getInstance().selectGroupById(joined.group_id));
    }

    @Test
    public void addressBookFriendChatAndSmsInvite() {
        // Registers the Contacts provider under the contacts authority, so the app's contact query
        // reads its two rows.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        HomeActivity home = (HomeActivity) App.signIn(ME, PW);
        home.findViewById(R.id.tv_group).performClick();
        ((GroupFragment) home.getHomeFragment(1)).getView().findViewById(R.id.tv_contactbook).performClick();
        Activity book = App.follow(home);
        ListView list = book.findViewById(R.id.lv_fans);
        App.await(() -> pick(list, "10002"));
        // Picking friend 10002 opens a private chat, chat_type 1, and stores its row under her id.
        assertEquals("1", ((Group) App.follow(book).getIntent().getSerializableExtra("group")).chat_type);
        assertNotNull(GroupDao.getInstance().selectGroupById("10002"));

        // Every row that has an rl_parent is tapped; rows without one are skipped.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View card = list.getAdapter().getView(p, null, list).findViewById(R.id.rl_parent);
            if (card != null) {
                card.performClick();
            }
        }
        Activity contacts = App.follow(book);
        ListView people = contacts.findViewById(R.id.lv_contact);
        // Both provider rows, registered or not, must reach the adapter.
        App.await(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2);
        String shown = App.screen(contacts); // registered numbers first
        assertTrue(shown.indexOf("小美") < shown.indexOf("张三"));
        // Row 1 is 张三, the unregistered number. Its invite opens an SMS to the number with its
        // spaces removed: 137 1234 5678 becomes smsto:13712345678.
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
        // Starting the app stores the filter word lists in the _startup preferences, which the
        // send checks below use.
        assertTrue(welcome.getSharedPreferences("_startup", 0).contains("filter_error_words"));
        ChatActivity chat = (ChatActivity) openRow((HomeActivity) App.signIn(ME, PW), "边逛边聊小助手");
        EditText input = chat.findViewById(R.id.et_content);
        View send = chat.findViewById(R.id.tv_send);
        // The row count before sending. An empty send and a forbidden word must both leave it
        // unchanged.
        int rows = rows(chat);
        send.performClick();
        input.setText("一起赌博吗");
        send.performClick();
        App.await(() -> "消息含有违禁词，不能发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(rows, rows(chat));
        // A warning word is still sent and raises a warning toast. The next text, sent at once, is
        // refused as too fast, so the net change is one row.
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
        // Mutes one group through the DAO; the other stays open but gets a message while ban_user
        // is set.
        GroupDao.getInstance().lockGroup(muted.group_id, "true");
        relaySend(other, say(muted.group_im_id, "静音"));
        // last_msg is set only once the message has been handled, so waiting on it ensures no
        // notification is still pending when the count is read.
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
        // She blocks 10001 from the group she made with me in it.
        apiAs(her, POST, "groupblockuser", "group_id", g.group_id, "user_id", "10001");
        // Opening the chat as an invitation tries to join again; the refusal must leave no group
        // row.
        App.start(new Intent(home, ChatActivity.class).putExtra("group", g).putExtra("is_invite", true));
        App.await(() -> "你已被移出该群".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(GroupDao.getInstance().selectGroupById(g.group_id));
    }

    /** The phone's address book: 小美 (registered) and 张三 (not). */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows are built on the caller's projection, so the query expects two columns, name
            // then number.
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
            // Reads the backend's stderr log, which App.backend appends to backend.log in the temp
            // directory.
            String log = new String(Files.readAllBytes(Paths.get(System.getProperty("java.io.tmpdir"), "backend.log")), StandardCharsets.UTF_8);
            // Splitting with limit -1 keeps trailing empty pieces, so n matches always give n + 1
            // pieces, even when one ends the log.
            return log.split("POST /4_0_0/sharefeedback user=10001 ", -1).length - 1;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View dialog() {
        // The share options come from the latest AlertDialog's decor view.
        return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().getDecorView();
    }

    // ---- helpers ----

    /** CMD 10 as the server sends it when 小美 invites me into a group. */
    static JSONObject invitation(String groupId, String name) {
        // The im id is the group id with an 8 in front, e.g. 777 becomes 8777. The message goes to
        // 10001, so msg sends it as a Chat, not a GroupChat.
        return cmd(o("type", "10", "group_id", groupId, "group_im_id", "8" + groupId, "user_id", "10002", "user_nickname", "小美",
                "user_avatar_img", "", "group_name", name, "show_msg", "小美邀请你加入群聊「" + name + "」", "group_logos", "[]"));
    }

    static JSONObject cmd(JSONObject attributes) {
        // CMD messages go to me as a private Chat, with action1 as the body and the command's
        // fields as attributes.
        return msg("10001", "CMD", o("action", "action1"), attributes);
    }

    /** A group of mine with 小美 in it, made and stored as PullUserActivity does. */
    static Group newGroup(String name) {
        // Created on the server with 10002 as the listed member. chat_type and a current
        // last_msg_time are then set locally before the group is stored.
        Group g = JSON.parseObject(api(POST, "groupjoin", "type_id", "0", "obj_id", "0", "group_name", name, "user_list[0]", "10002")
                .getString("group_card"), Group.class);
        g.chat_type = "0";
        g.last_msg_time = String.valueOf(System.currentTimeMillis());
        GroupDao.getInstance().addGroup(g);
        return g;
    }

    /** Taps this user's row in a people list; false until the row is there. */
    static boolean pick(ListView list, String userId) {
        // The null adapter check lets await call this again before the list has loaded.
        for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
            Object item = list.getAdapter().getItem(p);
            if (item instanceof User && userId.equals(((User) item).user_id)) {
                list.performItemClick(list.getAdapter().getView(p, null, list), p, 0);
                return true;
            }
        }
        return false;
    }

    /** The message service that HomeActivity starts (Robolectric records the start; the test runs it). */
    static ReceiveMessageService service() {
        return Robolectric.buildService(ReceiveMessageService.class).create().get();
    }

    static ListView groups(HomeActivity home) {
        // Fragment 1 of home is the 群聊 tab; its groups list carries a header row.
        return ((GroupFragment) home.getHomeFragment(1)).getView().findViewById(R.id.rlv_groups);
    }

    /** Opens the 群聊 tab and taps the row with this name. */
    static Activity openRow(HomeActivity home, String name) {
        home.findViewById(R.id.tv_group).performClick();
        ListView list = groups(home);
        App.await(() -> position(list, name) >= 0);
        // follow then waits for the chat that the tap starts.
        list.performItemClick(null, position(list, name), 0);
        return App.follow(home);
    }

    /** Position (header included) of this group's row, or -1. */
    static int position(ListView list, String name) {
        // Starts after the header views, so header rows never match; only Group items are compared
        // by name.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object g = list.getAdapter().getItem(i);
            if (g instanceof Group && name.equals(((Group) g).group_name)) {
                return i;
            }
        }
        return -1;
    }

    static View right(Activity a) {
        return a.findViewById(R.id.tv_titleview).findViewById(R.id.tv_right);
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Runs the activity that `from` started for a result until `use` makes it finish, then hands the result back. */
    static void forResult(Activity from, Consumer<Activity> use) {
        next(from); // also in the plain list that follow reads
        // The for-result entry holds the intent and request. The child runs until use makes it
        // finish, and then its result code and intent are handed back to from.
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        Activity child = App.start(r.intent);
        use.accept(child);
        App.await(child::isFinishing);
        shadowOf(from).receiveResult(r.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static ListAdapter messages(ChatActivity chat) {
        // The chat list wraps its adapter because of header views; unwrapping makes the indexes
        // here count messages only.
        return ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter()).getWrappedAdapter();
    }

    static int rows(ChatActivity chat) {
        return messages(chat).getCount();
    }

    static String text(ChatActivity chat, int i) {
        return ((Chat) messages(chat).getItem(i)).chat_content;
    }

    static View rowView(ChatActivity chat, int i) {
        return messages(chat).getView(i, null, chat.findViewById(R.id.lv_chat));
    }

    static View longPress(View v) {
        assertTrue(v.performLongClick());
        return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().getDecorView();
    }

    static JSONObject o(Object... kv) {
        // JSONObject(true) keeps insertion order, so keys come out as given. The arguments
        // alternate key and value, and an odd count fails on the last key.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** Attributes of a message from 小美, with a card as customInfo when given. */
    static JSONObject card(JSONObject customInfo) {
        // userInfo, and customInfo when a card is given, are set as JSON strings, not nested
        // objects.
        JSONObject a = o("userInfo", o("user_id", "10002", "user_nickname", "小美", "user_avatar_img", "").toJSONString());
        if (customInfo != null) {
            a.put("customInfo", customInfo.toJSONString());
        }
        return a;
    }

    static JSONObject say(String to, String text) {
        return msg(to, "TXT", o("message", text), card(null));
    }

    static JSONObject msg(String to, String type, JSONObject body, JSONObject attributes) {
        // A target starting with 8 is a group im id, e.g. 820002, and is sent as GroupChat; a user
        // id such as 10001 is sent as Chat.
        return o("to", to, "chat_type", to.startsWith("8") ? "GroupChat" : "Chat", "type", type, "body", body, "attributes", attributes);
    }

    /** The API's login answer for a seed user (uniqid, chat name and password). */
    static JSONObject login(String mobile) {
        // type 1 is the phone-and-password login. The answer holds uniqid, im_login_name and
        // im_login_passwd.
        return apiAs(null, POST, "login", "type", "1", "name", mobile, "passwd", PW);
    }

    /** Signs the user in on the chat relay as a second chat client; its token. */
    static String relayToken(JSONObject user) {
        JSONObject req = o("name", user.getString("im_login_name"), "password", user.getString("im_login_passwd"));
        // The relay's login answer holds the token that later calls send in X-IM-Token.
        return JSON.parseObject(relay("/im/login", null, req)).getString("token");
    }

    static String relayLogin(String mobile) {
        return relayToken(login(mobile));
    }

    static void relaySend(String token, JSONObject message) {
        relay("/im/send", token, message);
    }

    static String relayPoll(String token) {
        return relay("/im/poll", token, null);
    }

    static String relay(String path, String token, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(App.backend() + path).openConnection();
            if (token != null) {
                c.setRequestProperty("X-IM-Token", token);
            }
            // With a body, setDoOutput turns the request into a POST; without one it stays a GET,
            // as relayPoll uses it.
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject api(HttpRequest.HttpMethod method, String action, String... kv) {
        // Acts as the user that the app has signed in, through that user's uniqid.
        return apiAs(WaveApplication.getInstance().getUser_2().uniqid, method, action, kv);
    }

    /** A call on the main API through the app's own client, as the user of this uniqid (none: no header); the decoded answer. */
    static JSONObject apiAs(String uniqid, HttpRequest.HttpMethod method, String action, String... kv) {
        // The callback comes later, so the answer is kept in a one-element array and awaited while
        // the main looper is idled. A failure stores {}, so callers see missing fields rather than
        // an exception.
        String[] res = new String[1];
        WaveHttpUtils.sendHttpConnect(method, action, new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams params) {
                if (uniqid != null) {
                    params.setHeader("uniqid", uniqid);
                }
                for (int i = 0; i < kv.length; i += 2) {
                    // GET sends the pairs in the query string, any other method in the form body.
                    if (method == GET) {
                        params.addQueryStringParameter(kv[i], kv[i + 1]);
                    } else {
                        params.addBodyParameter(kv[i], kv[i + 1]);
                    }
                }
            }

            @Override
            public void onSuccess(String result) {
                res[0] = result;
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                res[0] = "{}";
            }
        });
        App.await(() -> res[0] != null);
        return JSON.parseObject(res[0]);
    }

    static String unique(String prefix) {
        // Four hex characters of a random UUID give 65,536 values, so names from repeated runs
        // against the same backend seldom clash.
        return prefix + UUID.randomUUID().toString().substring(0, 4);
    }
}
