/*
 * Tests of lists (create, rename, delete, add a goods), of reports on a list, a comment and a chat
 * message, and of the web-page screens' back and close buttons. Data is set up directly through
 * App.api as a freshly registered user, then the screens are driven and the outcome is read back
 * from the server with list() or from toasts. A screen started for a result does not finish the
 * round trip alone under Robolectric: pickGoods and the edit step run the recorded intent with
 * App.start, hand its result code and intent back with receiveResult, then call backTo so the
 * caller resumes. Helpers come from ShoppingJobsTest (signIn, goodsPage) and
 * ShoppingDetailJobsTest (items, openCard).
 */
package com.privolor.android.app;

import static com.privolor.android.app.ShoppingDetailJobsTest.items;
import static com.privolor.android.app.ShoppingJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privolor.android.controller.adapter.CardAdapter;
import com.privolor.android.controller.listener.ChatLongClickListener;
import com.privolor.android.model.domain.Article;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.Orders;
import com.privolor.android.model.domain.Report;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.TitleView;
import com.privolor.android.view.activity.AddOrdersActivity;
import com.privolor.android.view.activity.ArticleInfoActivity;
import com.privolor.android.view.activity.ChatActivity;
import com.privolor.android.view.activity.CreateOrderActivity;
import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.activity.MyProductActivity;
import com.privolor.android.view.activity.OrdersInfoActivity;
import com.privolor.android.view.activity.ReportActivity;
import com.privolor.android.view.activity.StarPlanActivity;
import com.privolor.android.view.activity.SubmitReportActivity;
import com.privolor.android.view.activity.SurveyActivity;
import com.privolor.android.view.fragment.MyListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Lists (清单), reports, web pages. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListJobsTest {

    @BeforeClass
    public static void backend() {
        // Starts the backend once for the whole class.
        App.backend();
    }

    @Before
    @After
    public void freshDatabase() {
        // Before and after each test, so lists, reports and favourites made here never reach
        // another test.
        App.freshDatabase();
    }

    /** A fresh user (App.register) who owns a list of one goods; returns {mobile, list_id}. */
    static String[] userWithList(String name) {
        String mobile = App.register("123456");
        // A form login with type=1 returns the uniqid that later API calls send as the session.
        String uniqid = App.api("POST", "login", null, "type=1&name=" + mobile + "&passwd=123456").getString("uniqid");
        // Creates a list of type_id 3 holding goods 1; the server answers with the new list_id.
        String list = App.api("POST", "listsadd", uniqid, "type_id=3&list_name=" + name + "&list_items[0][obj_id]=1").getString("list_id");
        return new String[] {mobile, list};
    }

    /** The list as the server has it now. */
    static JSONObject list(String id) {
        // Reads the server's copy directly; for a deleted list the reply carries a nonzero
        // errorno, as the delete test checks.
        return JSON.parseObject(App.get("/4_0_0/listsinfo?tn=json&encode=no&lists_id=" + id));
    }

    static Activity openList(Activity from, String id) {
        Orders orders = new Orders();
        orders.list_id = id;
        // The Orders carries only list_id; the page loads everything else.
        Activity page = App.start(new Intent(from, OrdersInfoActivity.class).putExtra("card", orders).putExtra("from", "home"));
        // Loaded once the focus button has a label and at least one goods row is shown.
        App.await(() -> ((TextView) page.findViewById(R.id.tv_focus)).getText().length() > 0 && items((ListView) page.findViewById(R.id.lv_listview)).size() > 0);
        return page;
    }

    /**
     * The title bar's right-hand button is the submit action on these screens.
     */
    static void submit(Activity a) {
        ((TitleView) a.findViewById(R.id.tv_titleview)).findViewById(R.id.tv_right).performClick();
    }

    /** Runs the screen that {@code a} started for a result (MyProductActivity), picks this goods; hands the result back. */
    static void pickGoods(Activity a, String goodsId) {
        // Takes the intent that a started for a result and checks it targets the goods picker.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MyProductActivity.class.getName(), request.intent.getComponent().getClassName());
        FragmentActivity picker = (FragmentActivity) App.start(request.intent);
        // Every fragment's list is searched. A match at item index i is clicked at position i + 1,
        // and returning true ends the polling.
        App.await(() -> { // in 收藏商品 or 已买商品
            for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
                ListView lv = (ListView) f.getView().findViewById(R.id.lv);
                for (int i = 0; i < items(lv).size(); i++) {
                    if (goodsId.equals(((Goods) items(lv).get(i)).goods_id)) {
                        lv.performItemClick(null, i + 1, 0);
                        return true;
                    }
                }
            }
            return false;
        });
        // Picking a goods finishes the picker; its result code and intent are then handed to a as
        // onActivityResult would receive them.
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        backTo(a);
    }

    /** The screen comes to the front again (BaseActivity.mActivity, which the screens finish, is set on resume). */
    static void backTo(Activity a) {
        // Robolectric does not resume a after receiveResult, so onResume is called through
        // instrumentation.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    @Test
    public void viewEditAndDeleteMyList() {
        String[] owner = userWithList("旧名字");
        HomeActivity home = signIn(owner[0]);
        Activity page = openList(home, owner[1]);
        // The owner sees 编辑 on the focus button.
        assertEquals("编辑", ((TextView) page.findViewById(R.id.tv_focus)).getText().toString());
        assertTrue(App.screen(page).contains("碎花连衣裙"));

        page.findViewById(R.id.tv_focus).performClick(); // 编辑
        Activity edit = App.follow(page); // started for a result: the shadow records it as both
        // The same start is read as a for-result request, whose intent receiveResult needs.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        ((EditText) edit.findViewById(R.id.et_ordername)).setText("新名字");
        submit(edit);
        // Submitting saves the name on the server and finishes the edit screen.
        App.await(edit::isFinishing);
        shadowOf(page).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        backTo(page);
        // The new name must appear both on the page and on the server.
        assertEquals("新名字", ((TextView) page.findViewById(R.id.tv_orders_name)).getText().toString());
        assertEquals("新名字", list(owner[1]).getString("list_name"));

        page.findViewById(R.id.iv_more).performClick();
        // The first option in the more-menu dialog is the delete entry.
        TextView delete = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_set0);
        assertEquals("删除清单", delete.getText().toString());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick(); // 确定删除
        // After confirming, the page finishes itself and sets the static list_changed flag.
        App.await(page::isFinishing);
        assertTrue(MyListFragment.list_changed);
        // The server no longer answers for that id.
        assertTrue(list(owner[1]).getIntValue("errorno") != 0);
    }

    @Test
    public void addAGoodsToAListOrCreateOne() {
        String mobile = App.register("123456"); // a user of this test, with a favourite goods to pick
        String uniqid = App.api("POST", "login", null, "type=1&name=" + mobile + "&passwd=123456").getString("uniqid");
        // Makes goods 2 a favourite through the API so the picker can offer it.
        App.api("POST", "fav", uniqid, "is_fav=1&type_id=3&obj_id=2");
        HomeActivity home = signIn(mobile);
        Activity add = addToList("5");
        submit(add);
        // Submitting with no list chosen only shows a toast.
        assertEquals("请选择一个清单", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.ll_create_order).performClick(); // 新建清单, with this goods in it
        Activity create = App.follow(add);
        assertTrue(create instanceof CreateOrderActivity);
        submit(create);
        assertEquals("请设置清单名称", ShadowToast.getTextOfLatestToast());
        // nanoTime makes the name distinct, so the search below finds this list alone.
        String name = "键盘" + System.nanoTime();
        ((EditText) create.findViewById(R.id.et_ordername)).setText(name);
        ListView rows = (ListView) create.findViewById(R.id.lv_goods);
        // Removing the goods row at position 1 leaves the new list with no goods.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.fl_delete).performClick();
        submit(create);
        assertEquals("您还没有添加商品哦", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.ll_add_product).performClick();
        // Adds goods 2 through the picker round trip.
        pickGoods(create, "2");
        submit(create);
        App.await(create::isFinishing);
        // Creating the list also finishes the add screen it came from.
        assertTrue(add.isFinishing());

        Activity again = addToList("5"); // now into the new list
        ListView lists = (ListView) again.findViewById(R.id.lv_orders_list);
        // Polls until the new list appears among the user's lists.
        App.await(() -> items(lists).stream().anyMatch(o -> name.equals(((Orders) o).list_name)));
        int at = 0;
        while (!name.equals(((Orders) items(lists).get(at)).list_name)) {
            at++;
        }
        // items() indexes data only; the header count is added to reach the list position.
        int position = at + lists.getHeaderViewsCount();
        lists.performItemClick(lists.getAdapter().getView(position, null, lists), position, 0);
        submit(again);
        App.await(again::isFinishing);
        String id = ((Orders) items(lists).get(at)).list_id;
        // The list keeps goods 2 from its creation and gets goods 5 as a second item.
        assertEquals(2, list(id).getJSONArray("list_items").size());
        assertEquals("5", list(id).getJSONArray("list_items").getJSONObject(1).getString("goods_id"));
    }

    static Activity addToList(String goodsId) {
        // Opens the goods page, taps its add-to-list icon, and follows to the screen that opens.
        Activity page = ShoppingJobsTest.goodsPage(goodsId);
        page.findViewById(R.id.iv_add_orders).performClick();
        Activity add = App.follow(page);
        assertTrue(add instanceof AddOrdersActivity);
        return add;
    }

    /** Chooses 虚假广告 on the report screen, submits, confirms; returns the confirmation text. */
    static String report(Activity reportScreen) {
        assertTrue(reportScreen instanceof ReportActivity);
        reportScreen.findViewById(R.id.rb_5).performClick();
        reportScreen.findViewById(R.id.submit).performClick();
        Activity confirm = App.follow(reportScreen);
        assertTrue(confirm instanceof SubmitReportActivity);
        // The confirmation text is read before the button is tapped.
        String text = ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString();
        ShadowToast.reset();
        ArrayList<View> button = new ArrayList<>();
        // The confirm button is found by its text "提交".
        confirm.getWindow().getDecorView().findViewsWithText(button, "提交", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        // Any toast means the server replied; the confirm screen must then have finished.
        App.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(confirm.isFinishing());
        return text;
    }

    @Test
    public void reportAListACommentAMessage() {
        String[] other = userWithList("清单"); // reported users are banned for 3 h: a user of this test
        // The nickname the test expects this user to have.
        String nickname = "n" + other[0].substring(3);
        HomeActivity home = signIn("13800000000");
        Activity page = openList(home, other[1]);
        page.findViewById(R.id.iv_more).performClick();
        TextView first = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_set0);
        assertEquals("举报清单", first.getText().toString());
        first.performClick();
        // The confirmation names the reported user and the 3-hour ban.
        assertTrue(report(App.follow(page)).contains("被举报人" + nickname + "即刻起将被封禁3小时"));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

        // a comment of theirs, as VideoCommentAdapter's 举报 opens the report screen
        JSONObject them = App.api("POST", "login", null, "type=1&name=" + other[0] + "&passwd=123456");
        String uniqid = them.getString("uniqid");
        // Adds a comment from the other user on shine 1, so it can be reported.
        String comment = App.api("POST", "shineaddcomment", uniqid, "shine_id=1&text=广告").getString("comment_id");
        report(App.start(new Intent(home, ReportActivity.class).putExtra("come_from", "comment")
                .putExtra("type_id", "103").putExtra("obj_id", comment).putExtra("obj_content", "广告")));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        Activity words = App.start(new Intent(home, ReportActivity.class).putExtra("come_from", "comment")
                .putExtra("type_id", "103").putExtra("obj_id", comment).putExtra("obj_content", "广告"));
        words.findViewById(R.id.rb_4).performClick(); // the words typed under 其他 go with the report
        ((TextView) words.findViewById(R.id.et_text)).setText("盗用我的图片");
        words.findViewById(R.id.submit).performClick();
        // Checks the Report passed to the confirm screen instead of submitting it.
        assertEquals("盗用我的图片", ((Report) shadowOf(words).getNextStartedActivity().getSerializableExtra("report")).reason);
        App.api("GET", "shinedelcomment", uniqid, "comment_id=" + comment); // the seed shine stays as it was

        // a chat message of theirs: 举报 in the message's long-press menu (ChatLongClickListener)
        Group group = new Group();
        // A group screen built from ids alone; the message below is addressed to the same IM id.
        group.group_id = "20002";
        group.group_im_id = "820002";
        group.group_name = "数码交流";
        Activity chatScreen = App.start(new Intent(home, ChatActivity.class).putExtra("group", group));
        Chat message = new Chat();
        message.chat_ext_type = 0;
        message.chat_content = "加我微信";
        // The sender's ids come from the other user's login reply.
        message.user_id = them.getString("user_id");
        message.chat_from_im_id = them.getString("im_login_name");
        message.chate_to_im_id = "820002";
        message.user_info = new User();
        message.user_info.user_nickname = nickname;
        // The long-press listener is called directly on the screen's decor view, then its dialog's
        // report option is tapped.
        new ChatLongClickListener(message).onLongClick(chatScreen.getWindow().getDecorView());
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        assertTrue(report(App.follow(chatScreen)).contains("被举报人" + nickname));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPagesStepBackThenClose() throws Exception {
        HomeActivity home = signIn("13800000000");
        // App.backend() returns the base URL of the running backend.
        String url = App.backend() + "/page/activity/2"; // the banner's page
        Activity star = App.start(new Intent(home, StarPlanActivity.class).putExtra("url", url).putExtra("title", "数码节"));
        WebView web = (WebView) star.findViewById(R.id.wv_star);
        // The screen loads the url extra into its WebView.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(url); // Robolectric's WebView loads nothing: record the visit as a WebView would
        assertTrue(App.get("/page/activity/2").contains("数码节"));
        String rules = url + "/rules"; // its link, served too
        assertTrue(App.get("/page/activity/2").contains("/page/activity/2/rules"));
        // The client keeps the link in the same WebView, so it becomes the last loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, rules); // a tap on the link
        assertEquals(rules, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(rules);
        star.findViewById(R.id.iv_back).performClick(); // back: the previous page
        // With two history entries, back only steps back.
        assertTrue(!star.isFinishing());
        star.findViewById(R.id.iv_back).performClick(); // back with no history: the screen ends
        assertTrue(star.isFinishing());
        Activity again = App.start(new Intent(home, StarPlanActivity.class).putExtra("url", url));
        // One history entry is pushed, so close is tested with a step back still possible.
        shadowOf((WebView) again.findViewById(R.id.wv_star)).pushEntryToHistory(rules);
        again.findViewById(R.id.iv_close).performClick(); // close ends the screen whatever the history
        assertTrue(again.isFinishing());

        Article article = new Article();
        article.article_from_url = App.backend() + "/page/article/1";
        Activity articleScreen = App.start(new Intent(home, ArticleInfoActivity.class).putExtra("card", article));
        // The article's source URL goes straight into the content WebView.
        assertEquals(article.article_from_url, shadowOf((WebView) articleScreen.findViewById(R.id.wv_content)).getLastLoadedUrl());
        assertTrue(App.get("/page/article/1").contains("夏季连衣裙挑选指南"));

        String survey = App.backend() + "/page/survey/3";
        // A survey card from the feed opens the survey screen with survey 3's page.
        Activity surveyScreen = ShoppingDetailJobsTest.openCard(home, CardAdapter.SURVEY_CARD); // the feed's survey card
        assertTrue(surveyScreen instanceof SurveyActivity);
        WebView form = (WebView) surveyScreen.findViewById(R.id.wv_star);
        assertEquals(survey, shadowOf(form).getLastLoadedUrl());
        shadowOf(form).pushEntryToHistory(survey);
        shadowOf(form).pushEntryToHistory(survey + "/more");
        surveyScreen.findViewById(R.id.iv_back).performClick(); // back: the previous page
        assertTrue(!surveyScreen.isFinishing());
        surveyScreen.findViewById(R.id.iv_back).performClick(); // back with no history: the screen ends
        assertTrue(surveyScreen.isFinishing());
        // Restarts the screen from the same intent to test ✕ and submit separately.
        surveyScreen = App.start(surveyScreen.getIntent());
        form = (WebView) surveyScreen.findViewById(R.id.wv_star);
        shadowOf(form).pushEntryToHistory(survey + "/more");
        surveyScreen.findViewById(R.id.iv_close).performClick(); // ✕ ends the screen whatever the history
        assertTrue(surveyScreen.isFinishing());
        surveyScreen = App.start(surveyScreen.getIntent());
        form = (WebView) surveyScreen.findViewById(R.id.wv_star);
        // The served survey page links to its /done address.
        assertTrue(App.get("/page/survey/1").contains("/page/survey/1/done"));
        // Loading a /done URL, here with a query string, ends the survey screen.
        shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, survey + "/done?a=1"); // 提交
        assertTrue(surveyScreen.isFinishing());
    }
}
