/*
 * Robolectric tests of the home feed, its label tabs, hiding cards and favourites, run against the
 * backend that App.backend starts once per class. Each test signs in, waits for the feed, then
 * drives the lists the way a finger would (a scroll-listener call, a pull-down touch sequence,
 * clicks on rows built through the adapter). Every check on the network polls with App.await until
 * the list, a toast or a screen shows the result. The static helpers are shared with the other
 * test classes in this package.
 */
package com.privolor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.privolor.android.controller.dao.CardDao;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.view.HomeListView;
import com.privolor.android.model.view.tag.TagListView;
import com.privolor.android.view.activity.GoodsInfoActivity;
import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.activity.ShineEventActivity;
import com.privolor.android.view.activity.StarPlanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The home feed, cards, favourites. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingJobsTest {

    @BeforeClass
    public static void backend() {
        App.backend();
    }

    /**
     * Runs both before and after each test, so every test starts on the same seeded data and
     * leaves none of its own behind.
     */
    @Before
    @After
    public void freshDatabase() {
        App.freshDatabase();
    }

    static HomeActivity signIn(String mobile) {
        // The password is the one the tests pass to App.register, so seeded and newly registered
        // users both sign in here.
        return (HomeActivity) App.signIn(mobile, "123456");
    }

    static HomeListView feed(HomeActivity home) {
        HomeListView list = (HomeListView) home.getHomeFragment(0).getView().findViewById(R.id.rlv_list);
        // The count includes the header and footer views, so waiting for more than 4 entries means
        // the first page of cards has arrived.
        App.await(() -> list.getAdapter().getCount() > 4);
        return list;
    }

    /** Cards in the list (without header and footer views). */
    static int cards(ListView list) {
        // The cast holds only while the list has header or footer views, because only then does
        // ListView wrap its adapter in a HeaderViewListAdapter.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Scrolls to the end of the list: the list asks for more. */
    static void scrollToEnd(ListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        // A layout pass at a 480x800 size gives the list its children without a window, so the
        // last position is really on screen.
        list.layout(0, 0, 480, 800);
        // The scroll listener is private to AbsListView; it is read by reflection and handed an
        // IDLE state, as at the end of a fling.
        java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static void pullDown(ListView list) {
        list.setSelection(0);
        list.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        // One gesture with a single down time: down at y 10, a move to y 600 50 ms later, and up
        // at 100 ms, a 590-pixel drag from the top.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void browseTheHomeFeed() throws Exception {
        HomeActivity home = signIn("13800000000");
        HomeListView list = feed(home);
        int first = cards(list);
        // Paging to the end-of-feed toast must add cards beyond the first page.
        assertTrue(loadAll(list, END) > first);
        // Each matching row's view is passed back as the convertView for the next card of that
        // type, and its texts must equal those of a freshly built view.
        for (int type : new int[]{2, 8}) { // a row handed back for another brand or user shows that one alone
            View row = cardView(list, first(list, type));
            for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + cards(list); i++) {
                if (((Card) list.getItemAtPosition(i)).type_id == type) {
                    View reused = list.getAdapter().getView(i, row, list);
                    assertEquals(ShineJobsTest.texts(cardView(list, i)), ShineJobsTest.texts(reused));
                    row = reused;
                }
            }
        }
        pullDown(list);
        // A pull-down reloads from the first page, so the card count falls back to the first
        // page's size.
        App.await(() -> cards(list) == first);
        assertEquals(2, list.getHeaderViewsCount()); // the pull header and the banner, once

        ViewPager banners = (ViewPager) list.findViewById(R.id.vp_banner);
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            banners.getChildAt(i).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            // Example: an extra of ".../page/activity/2" is recorded as "activity/2" after the
            // class name. The set makes the order of the two pages irrelevant.
            opened.add(next.getComponent().getClassName() + (next.hasExtra("url") ? " " + next.getStringExtra("url").replaceAll(".*/page/", "") : ""));
        }
        assertEquals(new HashSet<>(Arrays.asList(ShineEventActivity.class.getName(), StarPlanActivity.class.getName() + " activity/2")), opened);
    }

    /**
     * The toast the home feed shows once it has nothing more to load.
     */
    static final String END = "没有啦！~\\(≧▽≦)/~待会儿再来吧，小编正在哼哧哼哧地找好东西为你推荐~";

    /** Loads more until the list says it has no more; returns how many cards it then shows. */
    static int loadAll(ListView list, String end) throws Exception {
        // At most 30 rounds; a round ends when more cards arrive or the end toast shows. A stale
        // toast with the same text ends the loop at once, so callers reset ShadowToast first.
        for (int i = 0; i < 30 && !end.equals(ShadowToast.getTextOfLatestToast()); i++) {
            int before = cards(list);
            scrollToEnd(list);
            App.await(() -> cards(list) > before || end.equals(ShadowToast.getTextOfLatestToast()));
        }
        // Fails when 30 rounds were not enough to reach the end.
        assertEquals(end, ShadowToast.getTextOfLatestToast());
        return cards(list);
    }

    @Test
    public void theLabelTabs() throws Exception {
        // Marks the app as already installed before launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("is_first_install", 0).edit().putBoolean("first_install", false).commit();
        App.follow(App.launch()); // the start fetches the label tabs (init)
        HomeActivity home = signIn("13800000000");
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.ll_tab);
        String[] ends = {"没有更多内容啦，回到顶部下拉刷新试试吧!", "没有更多内容啦，回到顶部下拉刷新试试吧!", "暂无更多数据"};
        // Tab children 2 to 4 open fragments 4 to 6. The first two share an end text, so the toast
        // is reset before each tab.
        for (int x = 0; x < 3; x++) { // 首页 (HomeListFragment), 热聊 (HotListFragment), 分类 (HomeSortFragment)
            tabs.getChildAt(2 + x).performClick();
            ListView list = (ListView) home.getHomeFragment(4 + x).getView().findViewById(R.id.rlv_home);
            App.await(() -> cards(list) > 0);
            int first = cards(list);
            ShadowToast.reset();
            assertTrue(loadAll(list, ends[x]) > first);
        }
    }

    /** The position of the first card of the app's type (CardAdapter.*_CARD), -1 if none is loaded. */
    static int first(ListView list, int type) {
        // i counts cards only; the header count is added to reach the list position, and that
        // position is what is returned.
        for (int i = 0; i < cards(list); i++) {
            if (((Card) list.getItemAtPosition(i + list.getHeaderViewsCount())).type_id == type) {
                return i + list.getHeaderViewsCount();
            }
        }
        return -1;
    }

    static View cardView(ListView list, int position) {
        // A null convertView makes the adapter build a fresh view.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void hideACardWithFeedback() throws Exception {
        HomeActivity home = signIn(App.register("123456")); // what it hides stays hidden for this user
        HomeListView list = feed(home);
        // A type-3 card, the kind the favourite test treats as a goods card.
        int at = first(list, 3);
        Card goods = (Card) list.getItemAtPosition(at);
        CardDao.getInstance().addCard(goods); // as the label tabs cache it
        cardView(list, at).findViewById(R.id.ib_more).performClick();
        TagListView tags = (TagListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tlv_tag);
        assertEquals("  不感兴趣  ", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        // The hidden card must leave both the list and the local card cache.
        App.await(() -> !contains(list, goods));
        assertNull(CardDao.getInstance().selectCardByID(goods.obj_id));
        Card shine = (Card) list.getItemAtPosition(first(list, 4));
        cardView(list, first(list, 4)).findViewById(R.id.ib_more).performClick(); // no tags: no popup, gone at once
        App.await(() -> !contains(list, shine));

        // The outer wait repeats the pull-down until the refreshed page lacks both cards; the
        // inner wait holds until the state label shows "下拉刷新" again, i.e. that refresh has
        // finished.
        App.await(() -> { // the server leaves them out from now on, once the feedback (sent in the background) is in
            pullDown(list);
            App.await(() -> ((TextView) list.findViewById(R.id.tv_state)).getText().toString().equals("下拉刷新"));
            return !contains(list, goods) && !contains(list, shine);
        });

        ShadowToast.reset(); // a survey card's delete keeps it away too
        // Loads every page so a type-12 survey card is present.
        loadAll(list, END);
        Card survey = (Card) list.getItemAtPosition(first(list, 12));
        cardView(list, first(list, 12)).findViewById(R.id.iv_delete).performClick();
        App.await(() -> !contains(list, survey));
        pullDown(list);
        App.await(() -> ((TextView) list.findViewById(R.id.tv_state)).getText().toString().equals("下拉刷新"));
        ShadowToast.reset();
        loadAll(list, END);
        // After a refresh and a full reload the deleted survey must stay absent.
        assertTrue(!contains(list, survey));
    }

    static boolean contains(ListView list, Card card) {
        // Every position is checked, headers included; items that are not Cards are skipped, and a
        // match needs the same type_id and obj_id.
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof Card && ((Card) o).type_id == card.type_id && card.obj_id.equals(((Card) o).obj_id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void favouriteFromTheFeedAndTheGoodsPage() {
        HomeActivity home = signIn(App.register("123456")); // a user of this test: the seed users keep their favourites
        HomeListView list = feed(home);
        int at = first(list, 3);
        // tv_chat on a type-3 card toggles the favourite; the toast text reports each state.
        TextView heart = (TextView) cardView(list, at).findViewById(R.id.tv_chat);
        heart.performClick();
        App.await(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        heart.performClick();
        App.await(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()));

        int n = interested("3", -1); // a goods this user has not bought
        Activity page = goodsPage("3");
        page.findViewById(R.id.tv_collect).performClick(); // like
        // The page shows n + 1 right after the tap, before the server is asked again.
        assertTrue(App.screen(page).contains((n + 1) + "人感兴趣"));
        // Reopening the page until it reads n + 1 proves the server counted the like.
        interested("3", n + 1); // counted on the server
        page.findViewById(R.id.tv_collect).performClick(); // a second tap undoes
        interested("3", n);
    }

    /** Opens the goods page and reads the count of interested people it shows, waiting for {@code expected} (-1: any). */
    static int interested(String goodsId, int expected) {
        // A one-element array, because the lambda cannot assign a local variable.
        int[] n = {-1};
        App.await(() -> {
            Activity page = goodsPage(goodsId);
            // Keeps digits only, e.g. "12人感兴趣" becomes "12".
            String shown = ((TextView) page.findViewById(R.id.tv_focus_num)).getText().toString().replaceAll("\\D", "");
            // A hidden users row or a text with no digits counts as 0.
            n[0] = page.findViewById(R.id.ll_users).getVisibility() == View.VISIBLE && !shown.isEmpty() ? Integer.parseInt(shown) : 0;
            // Each poll opens a new page; -1 accepts the first reading.
            return expected == -1 || n[0] == expected;
        });
        return n[0];
    }

    /** The goods page (as a card tap opens it), once it has loaded. */
    static Activity goodsPage(String goodsId) {
        Goods goods = new Goods();
        // Only the id is set; the page fetches the rest itself.
        goods.goods_id = goodsId;
        Activity page = App.start(new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("card", goods).putExtra("from", "home"));
        // Loaded once the loading overlay is no longer visible.
        App.await(() -> page.findViewById(R.id.rl_loading).getVisibility() != View.VISIBLE);
        return page;
    }
}
