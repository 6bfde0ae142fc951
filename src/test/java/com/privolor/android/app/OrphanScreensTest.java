/*
 * Robolectric tests that launch screens nothing else in the app starts, each through an explicit
 * Intent carrying the extras that screen reads, mostly after App.signIn. They then check what
 * appears on screen, the latest toast, the result code and the next activity started. The helpers
 * share the flow: open() builds the launch Intent, shows() polls the rendered screen for text,
 * rowOf() maps a nickname to a list position, and groups() reads the search API so tests can pass
 * real Group objects. App.backend() runs once before every test in the class.
 */
package com.privolor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.alibaba.fastjson.JSON;

import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.domain.User;
import com.privolor.android.view.activity.ChatActivity;
import com.privolor.android.view.activity.CreateGroup_1_Activity;
import com.privolor.android.view.activity.CreateShineActivity;
import com.privolor.android.view.activity.CreateShineResultActivity;
import com.privolor.android.view.activity.CreateShineVideoActivity;
import com.privolor.android.view.activity.GoodsUserListActivity;
import com.privolor.android.view.activity.GroupCardActivity;
import com.privolor.android.view.activity.ImportVideoSelectActivity;
import com.privolor.android.view.activity.MyAttentionBrandActivity;
import com.privolor.android.view.activity.MyAttentionShopActivity;
import com.privolor.android.view.activity.MyListActivity;
import com.privolor.android.view.activity.ShineChooseCoverActivity;
import com.privolor.android.view.activity.UserInfoActivity;
import com.privolor.android.view.activity.UserInfoActivity2;
import com.privolor.android.view.activity.WenWenPullUserActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

/** The screens that no code starts, started as the host would, with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest {

    /**
     * Runs once before any test in the class. The same App.backend() value later serves as the URL
     * prefix of uploaded shine pictures.
     */
    @BeforeClass
    public static void backend() {
        App.backend();
    }

    /**
     * setClass changes and returns the caller's own Intent, so the extras put on it by the test
     * travel unchanged into App.start.
     */
    static Activity open(Class<? extends Activity> screen, Intent extras) {
        return App.start(extras.setClass(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Polls through App.await until the screen's text contains the expected string, so content
     * that loads later is still found.
     */
    static void shows(Activity screen, String text) {
        try {
            App.await(() -> App.screen(screen).contains(text));
        } catch (AssertionError e) {
            // Replaces the bare AssertionError with one naming the missing text and dumping the
            // whole screen, which makes a failed wait readable.
            throw new AssertionError("no " + text + " on\n" + App.screen(screen));
        }
    }

    @Test
    public void followedBrands() {
        // Each test signs in as its own account before opening a screen, because these screens
        // show data for the signed-in user.
        App.signIn("13900000000", "123456");
        Activity brands = open(MyAttentionBrandActivity.class, new Intent());
        shows(brands, "极光");
    }

    @Test
    public void followedShops() {
        App.signIn("13800000000", "123456");
        Activity shops = open(MyAttentionShopActivity.class, new Intent());
        shows(shops, "像素数码专营店");
    }

    @Test
    public void myListsAndCollectedLists() {
        App.signIn("13800000000", "123456");
        Activity lists = open(MyListActivity.class, new Intent());
        shows(lists, "我的清单");
        shows(lists, "数码好物");
        // Tapping fl_buyed switches to the second tab; its empty-state message proves that tab
        // loaded and found no collected lists.
        lists.findViewById(R.id.fl_buyed).performClick();
        shows(lists, "你还没有收藏清单");
    }

    @Test
    public void buyersAndCollectorsOfAGoods() {
        App.signIn("13800000000", "123456");
        Activity users = open(GoodsUserListActivity.class, new Intent().putExtra("goods_id", "1"));
        shows(users, "收藏用户");
        shows(users, "还没人收藏过这个商品");
        users.findViewById(R.id.fl_buyed).performClick();
        shows(users, "小美");
        // Reaches into the pager adapter's fragment at index 1, the tab just opened, to get its
        // ListView. getView() is only non-null once that fragment has been created, which the
        // preceding shows() call waited for.
        ListView buyers = (ListView) ((BaseFragment) ((FragmentPagerAdapter) ((ViewPager) users.findViewById(R.id.id_pager))
                .getAdapter()).getItem(1)).getView().findViewById(R.id.lv);
        int row = rowOf(buyers, "小美");
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one; for example, row 5 with first visible 3 is child 2. The row is passed as
        // both position and id.
        buyers.performItemClick(buyers.getChildAt(row - buyers.getFirstVisiblePosition()), row, row);
        Activity profile = App.follow(users);
        assertTrue(profile instanceof UserInfoActivity);
        // The profile must receive the tapped buyer as the Serializable "userInfo" extra, and its
        // id is checked.
        assertEquals("10002", ((User) profile.getIntent().getSerializableExtra("userInfo")).user_id);
    }

    /** The list position of the user row with this nickname. */
    static int rowOf(ListView list, String nickname) {
        // Scans every adapter position and skips items that are not User rows, such as headers. It
        // returns the first nickname match; for example, if "小美" is the only User at position 2,
        // it returns 2.
        for (int p = 0; p < list.getCount(); p++) {
            Object row = list.getItemAtPosition(p);
            if (row instanceof User && nickname.equals(((User) row).user_nickname)) {
                return p;
            }
        }
        // No match on any position fails the test instead of returning a sentinel.
        throw new AssertionError("no row " + nickname);
    }

    @Test
    public void askTheBuyersOfAGoods() {
        App.signIn("13800000000", "123456");
        Goods goods = new Goods();
        goods.goods_id = "1";
        goods.goods_name = "碎花连衣裙";
        Activity ask = open(WenWenPullUserActivity.class, new Intent().putExtra("goods", goods));
        shows(ask, "小美");
        // Sending before anyone is selected must only produce the "choose a user" toast and keep
        // the screen open.
        ask.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择要提问的用户", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) ask.findViewById(R.id.lv_fans);
        int row = rowOf(list, "小美");
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        ask.findViewById(R.id.tv_right).performClick();
        // Waits for the screen to finish before reading the toast, which reports one buyer asked
        // after a single row was selected.
        App.await(ask::isFinishing);
        assertEquals("已向1位买家发出提问", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void askAQuestionAboutAGoodsShowsHowManyWereAsked() {
        App.signIn("13900000000", "123456");
        // status 1 together with the goods extras opens the question form for goods 4 rather than
        // a group creation flow.
        Activity ask = open(CreateGroup_1_Activity.class, new Intent().putExtra("status", 1)
                .putExtra("goods_id", "4").putExtra("goods_name", "蓝牙耳机").putExtra("query", "蓝牙耳机"));
        shows(ask, "问问");
        // An empty question is rejected with the "enter a question" toast.
        ask.findViewById(R.id.tv_wenwen).performClick();
        assertEquals("请输入问题", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.et_question)).setText("降噪怎么样？");
        ask.findViewById(R.id.tv_wenwen).performClick();
        // Waits until a newer toast replaces the prompt. That toast must parse as a positive
        // integer, the number of users asked; non-numeric text throws NumberFormatException and
        // fails the test.
        App.await(() -> !"请输入问题".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Integer.parseInt(ShadowToast.getTextOfLatestToast()) > 0);
    }

    /** Groups as the group search finds them. */
    static List<Group> groups(String query) throws Exception {
        // Queries search type 9 in JSON form. URL-encoding turns an empty query into "query=",
        // which lists groups without filtering, and the groups array is read from the "group_data"
        // field.
        String found = App.get("/1_0_0/search?tn=json&type=9&query=" + URLEncoder.encode(query, "UTF-8"));
        return JSON.parseArray(JSON.parseObject(found).getString("group_data"), Group.class);
    }

    @Test
    public void browseGroupCardsAndOpenOne() throws Exception {
        App.signIn("13800000000", "123456");
        Group cards = new Group();
        // The empty query must return at least two groups, because the test reads index 1 further
        // down.
        cards.group_list = groups("");
        Activity browser = open(GroupCardActivity.class, new Intent().putExtra("group", cards));
        shows(browser, cards.group_list.get(0).group_name);
        // The next button must move the pager from card 0 to card 1.
        browser.findViewById(R.id.ib_next).performClick();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        Group second = cards.group_list.get(1);
        shows(browser, second.group_tags.get(0));
        ((BaseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1)).getView().findViewById(R.id.ll_root).performClick();
        // Tapping the second card's root must open a chat for that same group, checked by group_id
        // and by its name on screen.
        Activity chat = App.follow(browser);
        assertTrue(chat instanceof ChatActivity);
        assertEquals(second.group_id, ((Group) chat.getIntent().getSerializableExtra("group")).group_id);
        shows(chat, second.group_name);
    }

    @Test
    public void publishAPictureShine() throws Exception {
        App.signIn("13800000000", "123456");
        // A 64x64 PNG in the app's external files dir is the picture the composer will attach.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "shine.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity chat = open(ChatActivity.class, new Intent().putExtra("group", groups("数码交流").get(0)));
        chat.findViewById(R.id.tv_shine).performClick();
        // Robolectric only records activities started for result, so the CreateShineActivity
        // Intent is taken from the chat's shadow and started by hand.
        Intent create = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(CreateShineActivity.class.getName(), create.getComponent().getClassName());
        Activity composer = App.start(create);
        ((EditText) composer.findViewById(R.id.et_content)).setText("新买的裙子");
        ((ViewGroup) composer.findViewById(R.id.gl_pic)).getChildAt(0).performClick();
        Intent pick = shadowOf(composer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the ACTION_PICK request with the PNG's file Uri as the gallery result.
        shadowOf(composer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        composer.findViewById(R.id.tv_send).performClick();
        App.await(composer::isFinishing);
        // Result code 10 carries the new Shine. Its first URL must sit under the backend's
        // /shine/10001/ path, and fetching it with the backend prefix stripped must return a
        // non-empty body.
        assertEquals(10, shadowOf(composer).getResultCode());
        Shine shine = (Shine) shadowOf(composer).getResultIntent().getSerializableExtra("shine");
        assertEquals("新买的裙子", shine.shine_description);
        assertTrue(shine.url_list.get(0).startsWith(App.backend() + "/shine/10001/"));
        assertTrue(App.get(shine.url_list.get(0).substring(App.backend().length())).length() > 0);
        // The composer's result is handed back to the chat under the original Intent, so the chat
        // shows the new shine.
        shadowOf(chat).receiveResult(create, 10, shadowOf(composer).getResultIntent());
        shows(chat, "新买的裙子");
    }

    @Test
    public void pickALocalVideoToImport() throws Exception {
        // A freshly registered account keeps this user's shine list free of other tests' shines.
        String mobile = App.register("123456");
        App.signIn(mobile, "123456");
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dcim.mkdirs();
        File video = new File(dcim, "clip.mp4");
        Files.write(video.toPath(), new byte[1024]);
        // The video file holds 1024 zero bytes. A frame registered for its path lets the screen
        // build a thumbnail without decoding real video.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        Goods goods = new Goods();
        goods.goods_id = "4";
        Activity select = open(ImportVideoSelectActivity.class, new Intent().putExtra("goods", goods));
        GridView grid = (GridView) select.findViewById(R.id.gv_covers);
        // Exactly one grid cell is expected, the single clip under DCIM/Camera.
        App.await(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.fl_root).performClick();
        Activity create = App.follow(select); // the video goes on as a recorded one does
        assertTrue(create instanceof CreateShineVideoActivity);
        // After the pick, the selection screen's loading view must be hidden again.
        assertEquals(android.view.View.GONE, select.findViewById(R.id.lv_loadingview).getVisibility());
        ((EditText) create.findViewById(R.id.tv_des)).setText("本地视频");
        create.findViewById(R.id.tv_issue).performClick();
        assertTrue(App.follow(create) instanceof CreateShineResultActivity);
        // The published shine must appear in this user's list with its description and goods_id
        // "4".
        String shines = App.api("GET", "usershinelist", ShineJobsTest.uniqid(mobile), "page=1").toJSONString();
        assertTrue(shines.contains("本地视频") && shines.contains("\"goods_id\":\"4\""));
    }

    @Test
    public void chooseACoverFromTheCoverFlow() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumbs");
        dir.mkdirs();
        String[] thumbs = new String[3];
        // Writes three 16x16 PNG thumbnails and passes their paths as "thumArray".
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "thumb_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            thumbs[i] = f.getPath();
        }
        Activity chooser = open(ShineChooseCoverActivity.class, new Intent().putExtra("key", "k").putExtra("thumArray", thumbs));
        FancyCoverFlow flow = (FancyCoverFlow) chooser.findViewById(R.id.fcf_cover);
        // With three covers the flow starts on the middle one, position 1.
        assertEquals(1, flow.getSelectedItemPosition());
        flow.setSelection(2);
        chooser.findViewById(R.id.tv_selected).performClick();
        // Confirming returns result code 5 with the path of the item at position 2, the one the
        // test selected.
        assertEquals(5, shadowOf(chooser).getResultCode());
        assertEquals(((File) flow.getAdapter().getItem(2)).getPath(), shadowOf(chooser).getResultIntent().getStringExtra("coverPath"));
    }

    @Test
    @Config(qualifiers = "h2000dp") // a tall screen shows the tab's rows below the profile header without scrolling
    public void olderProfileWithItsTabs() {
        App.signIn("13800000000", "123456");
        User other = new User();
        other.user_id = "10002";
        // Only user_id is set, so the nickname shown must come from the screen's own loading of
        // that user.
        Activity profile = open(UserInfoActivity2.class, new Intent().putExtra("userInfo", other));
        shows(profile, "小美");
        // Each tab tap must load that tab's rows, one a bought goods and one a list.
        profile.findViewById(R.id.ll_buy_goods).performClick();
        shows(profile, "碎花连衣裙");
        profile.findViewById(R.id.ll_list).performClick();
        shows(profile, "夏日穿搭");
    }
}
