/*
 * Robolectric tests that drive the profile screens against a backend started once per class,
 * checking both what the screens show and what the server holds, read back through App.api. The
 * static helpers are shared with SettingsJobsTest: myPage signs in and opens the "me" tab, open
 * pulls the next matching intent off Robolectric's started list and starts it, click and find
 * locate views by their text, rows strips header wrappers from list adapters, and returnTo
 * delivers a finished child's result. Because open consumes intents as it scans, each expected
 * screen must be opened in the order the app starts it.
 */
package com.privolor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.User;
import com.privolor.android.view.activity.ChatActivity;
import com.privolor.android.view.activity.Dialog_Sync_Activity;
import com.privolor.android.view.activity.EditUserInfoActivity;
import com.privolor.android.view.activity.FansListActivity;
import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.activity.MyAttentionUserActivity;
import com.privolor.android.view.activity.MyProductActivity;
import com.privolor.android.view.activity.ShoppingAccountActivity;
import com.privolor.android.view.activity.StarPlanActivity;
import com.privolor.android.view.activity.SyncAccountLoginActivity;
import com.privolor.android.view.activity.UserInfoActivity;
import com.privolor.android.view.fragment.MyCollectProductFragment;
import com.privolor.android.view.fragment.MyProductFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** My page, profiles, fans and following, my goods, shopping-account sync. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Runs once before any test in the class, so every test talks to the same backend and shares
     * its state.
     */
    @BeforeClass
    public static void backend() {
        App.backend();
    }

    // ---- shared steps ----

    /** Starts the app (a later start: no intro), signs in and opens the "me" tab; returns home once my page has loaded. */
    static Activity myPage(String mobile, String password) {
        // commit writes synchronously, so the flag is already stored when App.launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("is_first_install", 0).edit().putBoolean("first_install", false).commit();
        Activity start = open(App.launch(), HomeActivity.class);
        // drop whatever else the start opened, so that signIn follows its own screens
        while (shadowOf(start).getNextStartedActivity() != null) { }
        Activity home = App.signIn(mobile, password);
        // This click switches to the "me" tab; the menu rows under ll_menu_function are filled
        // from the server's reply, so the wait below is the signal that my page has loaded.
        home.findViewById(R.id.tv_user).performClick();
        App.await(() -> ((ViewGroup) home.findViewById(R.id.ll_menu_function)).getChildCount() > 0);
        return home;
    }

    /** Clicks the first clickable view that holds (or is) a text view showing exactly this text. */
    static void click(View root, String text) {
        // find searches depth first and returns the first match in child order, so with duplicate
        // labels the one earlier in the tree is clicked.
        View v = find(root, text);
        assertTrue("no " + text, v != null);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static View find(View v, String text) {
        // The view text is trimmed before the exact comparison, so "已关注" also matches a label
        // shown as " 已关注".
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        // Unlike find, this keeps leading and trailing spaces, which is why one assertion below
        // expects " 已关注".
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // ListView wraps its adapter in HeaderViewListAdapter once headers or footers exist;
        // unwrapping means getCount and getItem see data rows only. With one header, list position
        // 1 is data row 0 here.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Starts the next activity of this type that the app has started (Robolectric keeps one list of
     * started intents for the whole app, for-result ones included); others before it are dropped.
     */
    static Activity open(Activity from, Class<? extends Activity> type) {
        // One-element array so the lambda passed to await can hand the matched intent back out.
        Intent[] next = new Intent[1];
        App.await(() -> {
            // Every intent read here is removed, and any that doesn't match is printed and lost,
            // so a later open for that type will not find it.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return (next[0] = i) != null;
                System.out.println("skipped " + i);
            }
            // Returning false makes await call the lambda again, which picks up intents the app
            // starts after this point.
            return false;
        });
        return App.start(next[0]);
    }

    /** Hands the finished child's result back to the activity that started it for a result. */
    static void returnTo(Activity parent, Activity child) {
        // The child must already have called finish; its result code and data are then read from
        // its shadow.
        assertTrue(child.isFinishing());
        // receiveResult matches the intent against the parent's pending for-result request and
        // calls the parent's onActivityResult with the child's code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }


    @Test
    public void myPageShowsMeAndTheServersMenuRows() {
        String mobile = App.register("123456");
        Activity home = myPage(mobile, "123456");
        // The default nickname is "n" plus the mobile from index 3 on, e.g. 13812345678 gives
        // n12345678.
        assertEquals("n" + mobile.substring(3), text(home, R.id.tv_nickname));
        assertEquals("还没有个人签名!", text(home, R.id.tv_signature));
        assertEquals("0", text(home, R.id.tv_fans_num));
        assertEquals("0", text(home, R.id.tv_focus_num));
        View menu = home.findViewById(R.id.ll_menu_function);
        click(menu, "会员中心");
        // Read directly rather than through open because the VIP row should start StarPlanActivity
        // as the very next intent, carrying a url extra.
        Intent vip = shadowOf(home).getNextStartedActivity();
        assertEquals(StarPlanActivity.class.getName(), vip.getComponent().getClassName());
        assertTrue(vip.getStringExtra("url").endsWith("/page/vip"));
        click(menu, "同步购物账号");
        open(home, ShoppingAccountActivity.class);
        // the user is kept for the next start
        assertEquals(mobile, com.privolor.android.controller.utils.SpUtils.spToUser(home).user_mobile);
    }


    @Test
    public void aUsersProfileFollowsChatsAndShowsTabs() {
        String mobile = App.register("123456");
        Activity home = myPage(mobile, "123456");
        // The session id set by sign-in; the follow-list queries below use it.
        String uniqid = WaveApplication.getName();
        // my own profile: the gear leads to the editor
        home.findViewById(R.id.ll_userinfo).performClick();
        Activity mine = open(home, UserInfoActivity.class);
        // The profile is ready once its loading overlay has gone.
        App.await(() -> mine.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        mine.findViewById(R.id.iv_set).performClick();
        open(mine, EditUserInfoActivity.class);

        // another user's profile, opened with the user as the fans/following lists and cards pass it
        User other = new User();
        other.user_id = "10002";
        Activity profile = App.start(new Intent(home, UserInfoActivity.class).putExtra("userInfo", other));
        App.await(() -> profile.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // A fresh account follows nobody, so the button starts unfollowed and the server's follow
        // list starts empty.
        assertEquals("加关注", text(profile, R.id.tv_btn_follow));
        int fans = Integer.parseInt(text(profile, R.id.tv_fans_num));
        profile.findViewById(R.id.tv_btn_follow).performClick();
        // The follow click updates the label (with its leading space) and the fan count locally,
        // before the server confirms; the waits that follow check the server side.
        assertEquals(" 已关注", text(profile, R.id.tv_btn_follow));
        assertEquals(String.valueOf(fans + 1), text(profile, R.id.tv_fans_num));
        App.await(() -> App.api("GET", "followuser", uniqid, "page=1").getJSONArray("follow_list").size() == 1);
        profile.findViewById(R.id.tv_btn_follow).performClick();
        assertEquals("加关注", text(profile, R.id.tv_btn_follow));
        App.await(() -> App.api("GET", "followuser", uniqid, "page=1").getJSONArray("follow_list").isEmpty());

        ListView list = profile.findViewById(R.id.rlv_userinfo);
        App.await(() -> rows(list).getCount() == 2);
        profile.findViewById(R.id.ll_group_userinfo).performClick();
        assertEquals(2, rows(list).getCount());
        // Position headerCount - 1 is the last header, the tab strip, so this click starts nothing
        // and the next intent checked comes from the click after it.
        list.performItemClick(null, list.getHeaderViewsCount() - 1, 0); // the tab strip opens nothing
        // Position headerCount + 1 is data row 1, the second group; its id must match the group
        // extra of the chat it starts.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0); // the last group opens its chat
        assertEquals(((Group) rows(list).getItem(1)).group_id, ((Group) shadowOf(profile).getNextStartedActivity().getSerializableExtra("group")).group_id);
        profile.findViewById(R.id.ll_shine_userinfo).performClick();
        assertEquals(1, rows(list).getCount());

        profile.findViewById(R.id.ll_chat_userinfo).performClick();
        Activity chat = open(profile, ChatActivity.class);
        assertTrue(App.screen(chat).contains("小美"));
    }


    @Test
    public void fansAndFollowingListsOpenProfilesAndFollowBack() {
        String mobile = App.register("123456");
        // A second account becomes my fan: it signs in through the API for its own session id and
        // follows me (type_id 8 with my user_id).
        String fan = App.register("123456");
        Activity home = myPage(mobile, "123456");
        User me = WaveApplication.getInstance().getUser_2();
        JSONObject fanUser = App.api("POST", "login", null, "type=1&name=" + fan + "&passwd=123456");
        String fanUniqid = fanUser.getString("uniqid");
        App.api("POST", "follow", fanUniqid, "is_follow=1&type_id=8&obj_id=" + me.user_id);
        App.api("POST", "follow", me.uniqid, "is_follow=1&type_id=8&obj_id=10002");

        home.findViewById(R.id.ll_fans).performClick();
        Activity fans = open(home, FansListActivity.class);
        ListView fansList = fans.findViewById(R.id.lv_fans);
        App.await(() -> rows(fansList).getCount() == 1);
        View row = rows(fansList).getView(0, null, fansList);
        TextView follow = row.findViewById(R.id.tv_attention);
        assertEquals("+ 关注", follow.getText().toString());
        follow.performClick();
        assertEquals("已关注", follow.getText().toString());
        App.await(() -> App.api("GET", "followuser", me.uniqid, "page=1").getJSONArray("follow_list").size() == 2);
        // The button toggles on each tap, so the server's list goes 2, 1, 2 over the three taps.
        follow.performClick(); // a second tap unfollows, a third follows again
        App.await(() -> App.api("GET", "followuser", me.uniqid, "page=1").getJSONArray("follow_list").size() == 1);
        follow.performClick();
        App.await(() -> App.api("GET", "followuser", me.uniqid, "page=1").getJSONArray("follow_list").size() == 2);
        fansList.performItemClick(row, 1, 0);
        Activity fanProfile = open(fans, UserInfoActivity.class);
        // The profile opened from the fans list carries the fan as its userInfo extra.
        assertEquals(fanUser.getString("user_id"), ((User) fanProfile.getIntent().getSerializableExtra("userInfo")).user_id);

        home.findViewById(R.id.ll_focus).performClick();
        Activity following = open(home, MyAttentionUserActivity.class);
        ListView followList = following.findViewById(R.id.lv_fans);
        App.await(() -> rows(followList).getCount() == 2);
        // Order in the following list is not relied on, so either row may hold the followed user.
        assertTrue("小美".equals(((User) rows(followList).getItem(0)).user_nickname) || "小美".equals(((User) rows(followList).getItem(1)).user_nickname));
    }


    @Test
    public void myGoodsListsCollectedAndBoughtAndLocksABoughtOne() {
        // This fixed account comes with goods on the backend: one collected, three bought.
        Activity home = myPage("13800000000", "123456");
        String uniqid = WaveApplication.getName();
        home.findViewById(R.id.ll_my_commodity).performClick();
        MyProductActivity goods = (MyProductActivity) open(home, MyProductActivity.class);
        MyCollectProductFragment collected = null;
        MyProductFragment bought = null;
        // Both tabs are fragments of MyProductActivity; they are picked out by type, not by
        // position.
        for (android.support.v4.app.Fragment f : goods.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyCollectProductFragment) collected = (MyCollectProductFragment) f;
            if (f instanceof MyProductFragment) bought = (MyProductFragment) f;
        }
        ListView collectedList = collected.getView().findViewById(R.id.lv);
        ListView boughtList = bought.getView().findViewById(R.id.lv);
        App.await(() -> rows(collectedList).getCount() == 1 && rows(boughtList).getCount() == 3);
        assertEquals("5", ((Goods) rows(collectedList).getItem(0)).goods_id);

        int at = -1;
        // Finds the row of goods 4; the loop runs over all three rows and keeps the last match.
        for (int i = 0; i < 3; i++) if ("4".equals(((Goods) rows(boughtList).getItem(i)).goods_id)) at = i;
        View row = rows(boughtList).getView(at, null, boughtList);
        assertEquals(View.GONE, row.findViewById(R.id.rl_lock).getVisibility());
        row.performLongClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_lock).getVisibility());
        // Of the three bought goods the unlocked list holds 2 before this, so locking goods 4
        // drops it to 1 and unlocking brings it back to 2.
        App.await(() -> App.api("GET", "userbuy", uniqid, "is_secret=0&page=1").getJSONArray("goods_list").size() == 1);
        row.performLongClick();
        assertEquals(View.GONE, row.findViewById(R.id.rl_lock).getVisibility());
        App.await(() -> App.api("GET", "userbuy", uniqid, "is_secret=0&page=1").getJSONArray("goods_list").size() == 2);

        // Requests are sent to a proxy at the loopback discard port, so every call fails, and the
        // empty nonProxyHosts makes the local backend go through that proxy too.
        System.setProperty("http.proxyHost", "127.0.0.1"); // with no network (a dead proxy) the lock flips back, and says so
        System.setProperty("http.proxyPort", "9");
        System.setProperty("http.nonProxyHosts", "");
        try {
            row.performLongClick();
            App.await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Cleared in finally so the tests that follow reach the backend directly again.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        // After the failed call the item keeps buy_is_secret 0 and a freshly bound row shows no
        // lock.
        assertEquals(0, ((Goods) rows(boughtList).getItem(at)).buy_is_secret);
        assertEquals(View.GONE, rows(boughtList).getView(at, null, boughtList).findViewById(R.id.rl_lock).getVisibility());
    }


    @Test
    public void syncingAShopRefreshesItsLastSyncTime() throws Exception {
        String mobile = App.register("123456");
        Activity home = myPage(mobile, "123456");
        click(home.findViewById(R.id.ll_menu_function), "同步购物账号");
        Activity shops = open(home, ShoppingAccountActivity.class);

        // an unsupported shop says so, and any touch closes the notice
        shops.findViewById(R.id.rl_sync_jumei).performClick();
        // A shop row with no sync support opens this notice instead of a login page.
        Activity notice = open(shops, Dialog_Sync_Activity.class);
        assertTrue(App.screen(notice).contains("暂不支持同步"));
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) is enough to finish the notice.
        notice.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(notice.isFinishing());

        shops.findViewById(R.id.rl_sync_taobao).performClick();
        Activity login = open(shops, SyncAccountLoginActivity.class);
        WebView web = login.findViewById(R.id.wv_login);
        String page = shadowOf(web).getLastLoadedUrl();
        // The first shop row loads its login page from the backend path /page/channel/1.
        assertTrue(page, page.endsWith("/page/channel/1"));
        // the WebView would load the login page, the user signs in, and the page goes on to sync_success
        String done = page + "/sync_success";
        // The test makes the page's final request itself, sending the WebView's cookies for the
        // page so the server records the sync for this signed-in session.
        HttpURLConnection c = (HttpURLConnection) new URL(done).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(page));
        assertEquals(200, c.getResponseCode());
        // Telling the WebViewClient that the sync_success URL has finished loading makes the login
        // screen show the success dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, done);
        Activity synced = open(login, Dialog_Sync_Activity.class);
        assertTrue(App.screen(synced).contains("同步成功"));
        click(synced.getWindow().getDecorView(), "确定");
        // Confirming finishes the login screen; its result goes back to the shop list, which then
        // shows the last sync time and a resync label.
        returnTo(shops, login);
        App.await(() -> text(shops, R.id.tv_time1).startsWith("上次同步时间："));
        assertEquals("再次同步", text(shops, R.id.tv_sync_taobao));
    }

    @Test
    public void backOnTheSyncDoneDialogAlsoHandsTheSyncBack() {
        // a later start of a signed-in user tracks no screen before the sync
        RuntimeEnvironment.getApplication().getSharedPreferences("is_first_install", 0).edit().putBoolean("first_install", false).commit();
        Activity home = open(App.launch(), HomeActivity.class);
        // Empties WaveApplication's activity list so the final assertion only sees activities
        // added after this point.
        WaveApplication.clearActivity();
        // url_num "1" selects the same channel page as the first shop row above.
        Activity login = App.start(new Intent(home, SyncAccountLoginActivity.class).putExtra("url_num", "1"));
        WebView web = login.findViewById(R.id.wv_login);
        // No server request is made here; only the finished-page callback for the sync_success URL
        // drives the dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl() + "/sync_success");
        open(login, Dialog_Sync_Activity.class).onBackPressed();
        assertTrue(login.isFinishing());
        // Pressing back on the dialog still finishes the login screen with result code 11, the
        // same hand-back as the confirm button.
        assertEquals(11, shadowOf(login).getResultCode());
        assertTrue(WaveApplication.getActivities().isEmpty());
    }
}
