/*
 * Drives the app's shine screens end to end under Robolectric against a backend that App.backend()
 * starts once for the class. Each test seeds users, shines and comments through App.api calls made
 * with a user's uniqid. It then signs in, moves between screens with App.follow or App.start, and
 * polls with App.await until the asynchronous loads land. Results are checked on screen and again
 * in the server's JSON. The static helpers walk the view tree to find cells, rows and text, and
 * pick the pager page that is shown. They also fake gestures, Enter presses, backgrounding, and
 * the round trip of an activity started for result.
 */
package com.privolor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.view.recyclerview.XRecyclerView;
import com.privolor.android.view.activity.CreateShineResultActivity;
import com.privolor.android.view.activity.CreateShineVideoActivity;
import com.privolor.android.view.activity.GoodsInfoActivity;
import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.activity.LoginRegistActivity;
import com.privolor.android.view.activity.MyCommentListActivity;
import com.privolor.android.view.activity.ShineEventActivity;
import com.privolor.android.view.activity.ShineInfoActivity;
import com.privolor.android.view.activity.ShineVideoInfoActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/** Shines (video reviews). */
@RunWith(RobolectricTestRunner.class)
public class ShineJobsTest {

    /**
     * Mobile of an existing account that tests sign in to with password "123456"; tests that need
     * a clean state register fresh users instead.
     */
    static final String ME = "13800000000";

    /**
     * Runs once before any test. There is no per-test database reset here, so tests mark their
     * data with System.nanoTime() and pick out their own rows among those left by earlier tests.
     */
    @BeforeClass
    public static void backend() {
        App.backend();
    }

    /** The shine tabs (最新), load more, pull to refresh, then a topic's grid from the banner. */
    @Test
    public void browseShinesAndATopic() {
        // A fresh user posts eleven shines tagged -0 to -10; the test expects the newest (-10) on
        // the first load and reaches the oldest (-0) only through load more.
        String other = uniqid(App.register("123456")), tag = "b" + System.nanoTime();
        for (int i = 0; i < 11; i++) {
            addShine(other, tag + "-" + i);
        }
        HomeActivity home = (HomeActivity) App.signIn(ME, "123456");
        XRecyclerView grid = newest(home);
        App.await(() -> texts(grid).contains(tag + "-10"));

        loadMore(grid);
        App.await(() -> {
            // Each poll scrolls to the current last item so that newly appended cells get laid
            // out; texts() only reads views that are attached.
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            // collect appends '\n' after every text, so this matches only a description that ends
            // in "-0".
            return texts(grid).contains(tag + "-0\n");
        });

        // Posted after the grid has loaded, so it can only appear through a refresh.
        addShine(other, tag + "-new");
        // Waiting for -10 again confirms the top of the list is laid out before the pull gesture
        // starts there.
        grid.scrollToPosition(0);
        App.await(() -> texts(grid).contains(tag + "-10"));
        pullDown(grid);
        App.await(() -> texts(grid).contains(tag + "-new"));

        ViewPager banner = (ViewPager) grid.findViewById(R.id.vp_banner);
        // The banner page tagged 0 opens a topic; the assertions below expect certain seeded
        // shines in that topic and one that is not in it.
        banner.findViewWithTag(0).performClick();
        Activity topic = App.follow(home);
        assertTrue(topic instanceof ShineEventActivity);
        App.await(() -> App.screen(topic).contains("夏天穿超清爽"));
        assertTrue(App.screen(topic).contains("夏日晒单季"));
        assertFalse(App.screen(topic).contains("青轴打字声音"));
        cell(topic, "夏天穿超清爽").performClick();
        Activity video = App.follow(topic);
        assertEquals(ShineVideoInfoActivity.class, video.getClass());
        // Passes once the video's comment list has a row whose comment contains that text.
        App.await(() -> row(video, "好看！") != null);
    }

    /** Like, comment (empty refused), reply, delete my comment, follow the author, delete my own shine. */
    @Test
    public void watchAShine() {
        // The viewer is the user signed in on the device; the author acts only through App.api,
        // like a second device.
        String viewer = App.register("123456"), author = App.register("123456"), tag = "w" + System.nanoTime();
        String me = uniqid(viewer), other = uniqid(author);
        String theirs = addShine(other, tag + "-theirs");
        // The author's comment on his own shine is the target of the reply, report and long-press
        // steps below.
        App.api("POST", "shineaddcomment", other, "shine_id=" + theirs + "&text=" + tag + "-hello");
        addShine(me, tag + "-mine");
        HomeActivity home = (HomeActivity) App.signIn(viewer, "123456");
        ListView feed = (ListView) home.getHomeFragment(0).getView().findViewById(R.id.rlv_list);
        // Waits for more than four feed rows before scanning, so the loop below has cards to look
        // at.
        App.await(() -> feed.getCount() > 4);
        // Starts after the header views because getItemAtPosition counts them. The loop has no
        // upper bound and stops at the first card whose type_id is 4, which must open a
        // ShineInfoActivity.
        for (int i = feed.getHeaderViewsCount(); ; i++) {
            if (((Card) feed.getItemAtPosition(i)).type_id == 4) {
                feed.getAdapter().getView(i, null, feed).performClick();
                break;
            }
        }
        Activity image = App.follow(home);
        assertEquals(ShineInfoActivity.class, image.getClass());
        App.await(() -> App.screen(image).contains(tag + "-mine"));
        // Finished so the grid steps below work from the home screen again.
        image.finish();

        XRecyclerView grid = newest(home);
        App.await(() -> texts(grid).contains(tag + "-mine"));
        cell(home, tag + "-theirs").performClick();
        Activity v = App.follow(home);
        App.await(() -> row(v, tag + "-hello") != null);

        v.findViewById(R.id.fl_shine_like).performClick();
        // row(v, "") is the list header (position 0), which holds the author's follow and report
        // controls.
        row(v, "").findViewById(R.id.tv_focus).performClick();
        // The like and follow flags are read back from the server as the strings "1".
        App.await(() -> "1".equals(shine(me, theirs).getString("user_is_like")));
        App.await(() -> "1".equals(shine(me, theirs).getString("user_is_follow")));
        assertEquals("已关注", ((TextView) row(v, "").findViewById(R.id.tv_focus)).getText().toString());

        v.findViewById(R.id.fl_shine_comment).performClick();
        EditText input = (EditText) v.findViewById(R.id.et_content);
        // Two spaces count as empty: a toast refuses the comment.
        enter(input, "  ");
        assertEquals("评论不能为空！", ShadowToast.getTextOfLatestToast());
        enter(input, tag + "-mine-comment");
        App.await(() -> row(v, tag + "-mine-comment") != null);

        row(v, tag + "-hello").performLongClick();
        // A long press on someone else's comment opens a popup whose second entry is the report
        // option, not delete.
        assertEquals("举报", ((TextView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(1)).getText().toString());
        v.findViewById(R.id.iv_more).performClick();
        // On another user's shine the more menu hides its delete entry.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_delete).getVisibility());
        // A tap on a comment switches the input to reply mode. The hint is "回复n" plus the author's
        // mobile from its fourth character, e.g. mobile 13912345678 gives "回复n12345678".
        row(v, tag + "-hello").performClick();
        assertEquals("回复n" + author.substring(3), input.getHint().toString());
        enter(input, tag + "-reply");
        App.await(() -> row(v, tag + "-reply") != null);
        // The reply is stored as a mention of the author's nickname, not only as text.
        App.await(() -> comments(me, theirs).contains("\"mentioned_user_nickname\":\"n" + author.substring(3)));
        assertTrue(comments(me, theirs).contains(tag + "-reply"));
        v.findViewById(R.id.btn_back).performClick(); // then a plain comment: no 回复 in front
        v.findViewById(R.id.fl_shine_comment).performClick();
        enter(input, tag + "-plain");
        App.await(() -> row(v, tag + "-plain") != null);
        assertEquals(tag + "-plain", ((TextView) row(v, tag + "-plain").findViewById(R.id.tv_shine_comment)).getText().toString());

        // The report screen from the comment and the one from the shine header should both name
        // the author as the reported user.
        row(v, tag + "-hello").performLongClick(); // 举报 their comment, then their shine: the report names them
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        assertTrue(ShoppingListJobsTest.report(App.follow(v)).contains("被举报人n" + author.substring(3) + "即刻起"));
        row(v, "").findViewById(R.id.tv_report).performClick();
        assertTrue(ShoppingListJobsTest.report(App.follow(v)).contains("被举报人n" + author.substring(3) + "即刻起"));

        // A long press on the viewer's own comment gives a popup whose second entry deletes it.
        row(v, tag + "-mine-comment").performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
        // The closing quote anchors the match to the end of the JSON string value, so only that
        // exact comment text counts.
        App.await(() -> !comments(me, theirs).contains(tag + "-mine-comment\""));
        // The row leaves the screen as well as the server.
        App.await(() -> row(v, tag + "-mine-comment") == null);

        v.finish();
        cell(home, tag + "-mine").performClick();
        Activity own = App.follow(home);
        App.await(() -> App.screen(own).contains(tag + "-mine"));
        // Chatting with oneself is refused with a toast.
        own.findViewById(R.id.fl_shine_chat).performClick();
        assertEquals("问你自己吧", ShadowToast.getTextOfLatestToast());
        own.findViewById(R.id.iv_more).performClick();
        // Delete in the more menu asks for confirmation. The positive button removes the shine,
        // the screen finishes, and the author's list no longer holds it.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.await(own::isFinishing);
        assertFalse(App.api("GET", "usershinelist", me, "page=1").toJSONString().contains(tag + "-mine"));
    }

    /** The next page of comments leaves the video as it plays: the mobile-data question is not asked again. */
    @Test
    public void moreCommentsKeepTheVideo() throws Exception {
        // One shine by a fresh user with twelve comments gives a second comment page to load.
        String other = uniqid(App.register("123456")), tag = "c" + System.nanoTime();
        String id = addShine(other, tag);
        for (int i = 0; i < 12; i++) {
            App.api("POST", "shineaddcomment", other, "shine_id=" + id + "&text=" + tag + "-" + i);
        }
        HomeActivity home = (HomeActivity) App.signIn(ME, "123456");
        newest(home);
        App.await(() -> cell(home, tag) != null);
        cell(home, tag).performClick();
        Activity v = App.follow(home);
        RecyclerView list = (RecyclerView) v.findViewById(R.id.list_shine_comment);
        // 11 items means the header at position 0 plus a first page of ten comments.
        App.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        // Off wifi, opening the video asks about mobile data; the positive button lets it play.
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog(); // not on wifi
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A 100000 px tall layout binds every item, so the last comment counts as shown when the
        // scroll ends.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000); // a screen tall enough for every comment: the last one is shown
        // dispatchOnScrollStateChanged is private to RecyclerView; calling it with IDLE reaches
        // the list's scroll listeners, which ask for the next page.
        java.lang.reflect.Method stopped = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        stopped.setAccessible(true);
        stopped.invoke(list, RecyclerView.SCROLL_STATE_IDLE); // the scroll ends at the last comment: the next page
        // 13 items: the header plus all twelve comments after the second page.
        App.await(() -> list.getAdapter().getItemCount() == 13);
        assertTrue(row(v, "") != null);
        // Still the same dialog object, so loading more did not ask the mobile-data question
        // again.
        assertTrue(asked == ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Goods → recorder → cover, goods pick → empty description refused → publish → result; the shine is the author's. */
    @Test
    public void publishAVideoShineAboutAGoods() {
        HomeActivity home = (HomeActivity) App.signIn(ME, "123456");
        XRecyclerView grid = newest(home);
        // Waits until the banner has built its first page before tapping it.
        App.await(() -> grid.findViewById(R.id.vp_banner) != null && ((ViewPager) grid.findViewById(R.id.vp_banner)).findViewWithTag(0) != null);
        ((ViewPager) grid.findViewById(R.id.vp_banner)).findViewWithTag(0).performClick();
        Activity topic = App.follow(home);
        App.await(() -> App.screen(topic).contains("夏天穿超清爽"));
        cell(topic, "夏天穿超清爽").performClick();
        Activity video = App.follow(topic);
        App.await(() -> App.screen(video).contains("查看商品详情"));
        // From a video's goods link to the goods page, whose rl_goto_shine starts the recorder.
        video.findViewById(R.id.tv_shine_goods).performClick();
        Activity goods = App.follow(video);
        assertTrue(goods instanceof GoodsInfoActivity);

        goods.findViewById(R.id.rl_goto_shine).performClick();
        // Nothing is done in the recorder; forResult waits until it finishes by itself and passes
        // its result back to the goods page.
        forResult(goods, recorder -> { });
        Activity create = App.follow(goods);
        assertTrue(create instanceof CreateShineVideoActivity);
        create.findViewById(R.id.iv_cover).performClick();
        forResult(create, cover -> {
            RecyclerView covers = (RecyclerView) cover.findViewById(R.id.recycler_cover);
            // The third cover shown is picked as the shine's cover.
            covers.getChildAt(2).findViewById(R.id.image_cover).performClick();
        });
        create.findViewById(R.id.fl_goods_link).performClick();
        Goods[] picked = new Goods[1];
        forResult(create, pick -> {
            ListView list = (ListView) pick.findViewById(R.id.lv);
            App.await(() -> list.getCount() > 2);
            // Picks the list item at position 1; the goods is read from the result's "good" extra
            // to compare with the server later.
            list.performItemClick(null, 1, 0);
            picked[0] = (Goods) shadowOf(pick).getResultIntent().getSerializableExtra("good");
        });

        create.findViewById(R.id.tv_issue).performClick();
        // Publishing without a description is refused with a toast.
        assertEquals("请输入描述", ShadowToast.getTextOfLatestToast());
        String desc = "p" + System.nanoTime();
        ((EditText) create.findViewById(R.id.tv_des)).setText(desc);
        create.findViewById(R.id.tv_issue).performClick();
        Activity result = App.follow(create);
        assertEquals(CreateShineResultActivity.class, result.getClass());

        String me = uniqid(ME);
        // The first entry of the user's shine list is taken as the one just published.
        JSONObject shine = App.api("GET", "usershinelist", me, "page=1").getJSONArray("shine_list").getJSONObject(0);
        assertEquals(desc, shine.getString("shine_description"));
        assertEquals(picked[0].goods_id, shine.getString("goods_id"));
        // The cover must land under /video/10001/ as a .jpg, and both cover and video URLs must
        // answer HTTP 200.
        assertTrue(shine.getString("shine_image_url").matches(".*/video/10001/\\w+\\.jpg"));
        assertEquals(200, status(shine.getString("shine_image_url")));
        assertEquals(200, status(shine.getString("shine_video_url")));
        // Deleted with ugcdel type_id 4 so that later runs see the same shine list for this
        // account.
        App.api("POST", "ugcdel", me, "type_id=4&obj_id=" + shine.getString("shine_id")); // leaves 小K's shines as seeded
    }

    /** 我的 (unread badge) → 我的晒单 (own shines) → the comments received; the badge is then gone. */
    @Test
    public void myShinesAndTheCommentsIReceived() {
        String mobile = App.register("123456"), me = uniqid(mobile), tag = "m" + System.nanoTime();
        String mine = addShine(me, tag + "-mine");
        // A third fresh user comments on the shine, which gives its owner an unread comment.
        App.api("POST", "shineaddcomment", uniqid(App.register("123456")), "shine_id=" + mine + "&text=" + tag + "-nice");
        HomeActivity home = (HomeActivity) App.signIn(mobile, "123456");
        // The backend is asked again on return to the foreground, which brings the unread count.
        backgroundAndBack(home);
        App.await(() -> !"0".equals(home.getMsg_num()));
        home.findViewById(R.id.tv_user).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_unread_comment).getVisibility());

        // My lists leads to the user's own shines.
        home.findViewById(R.id.ll_my_lists).performClick();
        Activity shines = App.follow(home);
        App.await(() -> App.screen(shines).contains(tag + "-mine"));
        assertTrue(App.screen(shines).contains("我的晒单"));
        shines.findViewById(R.id.ll_has_comment).performClick();
        // ll_has_comment starts its screen for result, so it is taken from the for-result queue
        // and started by hand.
        Activity comments = App.start(shadowOf(shines).getNextStartedActivityForResult().intent);
        assertTrue(comments instanceof MyCommentListActivity);
        App.await(() -> App.screen(comments).contains(tag + "-nice"));
        ((RecyclerView) comments.findViewById(R.id.list_comment)).getChildAt(0).performClick();
        Activity watched = App.follow(comments);
        App.await(() -> App.screen(watched).contains(tag + "-mine"));
        watched.finish();
        comments.finish();
        shines.finish();

        // Pause and resume make home read the count again; after the comments were seen the badge
        // hides and the server reports msg_num 0.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        App.await(() -> home.findViewById(R.id.tv_unread_comment).getVisibility() == View.GONE);
        assertEquals(0, App.api("GET", "startup", me, null).getIntValue("msg_num"));
    }

    /** A failed cover upload is told, nothing is posted, and the shine can be published again. */
    @Test
    public void aFailedUploadCanBeRetried() {
        HomeActivity home = (HomeActivity) App.signIn(ME, "123456");
        // A path in the cache directory that doesn't exist, used as both video and cover, so the
        // cover upload has to fail.
        String gone = new File(home.getCacheDir(), "none/thumbnail.png").getPath(), desc = "f" + System.nanoTime();
        Activity create = App.start(new Intent(home, CreateShineVideoActivity.class).putExtra("video_path", gone)
                .putExtra("thumArray", new String[]{gone}).putExtra("key", desc));
        ((EditText) create.findViewById(R.id.tv_des)).setText(desc);
        create.findViewById(R.id.tv_issue).performClick();
        // After a failure the publish button reads "重新发布" and the screen stays open for another
        // try.
        App.await(() -> "重新发布".equals(((TextView) create.findViewById(R.id.tv_issue)).getText().toString()));
        assertEquals("封面上传失败", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // The description never reaches the user's shine list.
        assertFalse(App.api("GET", "usershinelist", uniqid(ME), "page=1").toJSONString().contains(desc));
    }

    /** A visitor's tap on a shine leads to sign-in, not to the shine. */
    @Test
    public void aVisitorIsSentToSignIn() {
        // Marks the first install as done so that launching leads straight to the home screen,
        // with no one signed in.
        RuntimeEnvironment.getApplication().getSharedPreferences("is_first_install", 0).edit()
                .putBoolean("first_install", false).commit();
        HomeActivity home = (HomeActivity) App.follow(App.launch());
        newest(home);
        App.await(() -> cell(home, "") != null);
        // "" matches any description, so the first visible cell is tapped.
        cell(home, "").performClick();
        // The next started activity is read directly, because the sign-in screen is what was
        // started.
        assertEquals(LoginRegistActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- screens

    /** Opens the 晒单 tab, then its 最新 page; returns that page's grid once laid out. */
    static XRecyclerView newest(HomeActivity home) {
        // The shine tab is home fragment 2; fl_newest selects its newest page.
        home.findViewById(R.id.tv_shine).performClick();
        View fragment = home.getHomeFragment(2).getView();
        fragment.findViewById(R.id.fl_newest).performClick();
        ViewPager pager = (ViewPager) fragment.findViewById(R.id.viewPager_shine);
        XRecyclerView[] grid = new XRecyclerView[1];
        App.await(() -> {
            // ViewPager keeps neighbouring pages as children. The shown one is laid out (width >
            // 0) with its left edge at the pager's scrollX: a 480 px page at index 1 sits at left
            // 480 when scrollX is 480.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.getLeft() == pager.getScrollX() && page.getWidth() > 0) {
                    grid[0] = (XRecyclerView) page.findViewById(R.id.rv_recyc);
                }
            }
            return grid[0] != null;
        });
        return grid[0];
    }

    /** The card (ll_rootview) of a grid cell whose description contains the text. */
    static View cell(Activity activity, String text) {
        // Searches the whole window, so cells of any visible list or pager page count; the first
        // match in tree order wins.
        return find(activity.getWindow().getDecorView(), R.id.ll_rootview, R.id.tv_shine_des, text);
    }

    /** The row of the comment list whose comment contains the text (scrolled into view), or null; "" gives the header. */
    static View row(Activity activity, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_shine_comment);
        // "" starts at position 0 so it returns the header. Other texts start at 1 and skip it. A
        // missing adapter gives null.
        for (int i = text.isEmpty() ? 0 : 1; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Items are bound only once scrolled into view; idling the main looper lets the layout
            // run so findViewHolderForAdapterPosition finds a holder.
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView comment = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.tv_shine_comment);
            if (comment != null && comment.getText().toString().contains(text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * Depth-first, parent before children. A view counts only when it has the outer id, is
     * VISIBLE, and its inner TextView contains the text; the first hit is returned, otherwise
     * null.
     */
    static View find(View view, int outer, int inner, String text) {
        if (view.getId() == outer && view.getVisibility() == View.VISIBLE) {
            TextView t = (TextView) view.findViewById(inner);
            if (t != null && t.getText().toString().contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), outer, inner, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Joins every TextView's text under the view, each followed by '\n', hidden ones too, so
     * callers can match whole texts.
     */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The app goes to the background and comes back (BaseActivity then asks startup again). */
    static void backgroundAndBack(Activity activity) {
        // The process is reported as cached before pause and stop, and as foreground again before
        // restart, so the activity sees the real move to the background and back.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        foreground(activity, false);
        in.callActivityOnPause(activity);
        in.callActivityOnStop(activity);
        foreground(activity, true);
        in.callActivityOnRestart(activity);
        in.callActivityOnStart(activity);
        in.callActivityOnResume(activity);
    }

    /**
     * Replaces the shadowed process list with a single entry for this package, so the importance
     * set here is all the app can read.
     */
    static void foreground(Activity activity, boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), android.os.Process.myPid(), null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(info));
    }

    /** Types the text and presses Enter. */
    static void enter(EditText input, String text) {
        // Both the down and up events are sent, as a real key press would send them.
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Scrolls to the adapter's last item; when the scroll stops the list asks for more. */
    static void loadMore(XRecyclerView grid) {
        // Scrolls to the second-to-last adapter item, idles 100 ms so the scroll settles, then
        // reports the idle state directly to trigger the list's load more.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        grid.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Drags the list down by about 300 px and lets go. */
    static void pullDown(XRecyclerView grid) {
        // Six moves of 50 px each, 20 ms apart, from y 50 to 350; that makes 300 px down, and the
        // finger lifts at 200 ms.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 6; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, 50 + 50 * i, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 350, 0));
    }

    /** Runs the activity that `from` started for result, lets `act` work in it, and hands its result back. */
    static void forResult(Activity from, java.util.function.Consumer<Activity> act) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Waits until `from` has asked for an activity for result; the assignment inside the
        // lambda keeps the request.
        App.await(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        // Also takes the next entry off the plain started-activity queue.
        shadowOf(from).getNextStartedActivity();
        Activity child = App.start(next[0].intent);
        act.accept(child);
        App.await(child::isFinishing);
        // Hands the child's result code and intent to `from`'s onActivityResult under the original
        // request intent.
        shadowOf(from).receiveResult(next[0].intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    // ---- the backend stand-in, as another device of the same user would use it

    static String uniqid(String mobile) {
        // Logs in through the API as a second device and returns the user's uniqid. Every user
        // made by these tests uses password 123456.
        return App.api("POST", "login", null, "type=1&name=" + mobile + "&passwd=123456").getString("uniqid");
    }

    /**
     * Posts a video shine with fixed media paths and a 3 s length; returns the new shine_id.
     */
    static String addShine(String uniqid, String desc) {
        return App.api("POST", "shineaddvideo", uniqid, "shine_desc=" + desc
                + "&shine_img=seed/shine/1.png&shine_video=seed/shine/1.mp4&video_time=3").getString("shine_id");
    }

    /**
     * Shine details as seen by that user, including the user_is_like and user_is_follow flags.
     */
    static JSONObject shine(String uniqid, String id) {
        return App.api("POST", "shineinfo", uniqid, "shine_id=" + id);
    }

    /**
     * Only the first page of comments, as a JSON string for substring checks.
     */
    static String comments(String uniqid, String id) {
        return App.api("GET", "shinegetcomment", uniqid, "shine_id=" + id + "&page=1").toJSONString();
    }

    /**
     * Opens the URL and returns its HTTP status; any failure becomes an unchecked
     * IllegalStateException so callers need no throws clause.
     */
    static int status(String url) {
        try {
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
