/*
 * Drives the search, goods, buying, shop and brand screens under Robolectric. The backend starts
 * once for the class, and App.freshDatabase() resets its data before and after every test. Tests
 * sign in through ShoppingJobsTest helpers and open screens from feed cards or goods pages, then
 * poll with App.await. Results are checked through adapter items rather than views. items and
 * groups read list contents and drop header and footer rows. firstLoaded loads more until a card
 * type shows up. awaitFollowShown reopens a page until the server's follow state appears on it.
 */
package com.privolor.android.app;

import static com.privolor.android.app.ShoppingJobsTest.feed;
import static com.privolor.android.app.ShoppingJobsTest.first;
import static com.privolor.android.app.ShoppingJobsTest.goodsPage;
import static com.privolor.android.app.ShoppingJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privolor.android.controller.adapter.SearchResultChatAdapter;
import com.privolor.android.model.domain.Brand;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.Orders;
import com.privolor.android.model.view.HomeListView;
import com.privolor.android.model.view.tag.Tag;
import com.privolor.android.model.view.tag.TagListView;
import com.privolor.android.view.activity.BrandInfoActivity;
import com.privolor.android.view.activity.BuyGoodsActivity;
import com.privolor.android.view.activity.BuyedUserListActivity;
import com.privolor.android.view.activity.ChatActivity;
import com.privolor.android.view.activity.FocusUserListActivity;
import com.privolor.android.view.activity.GoodsInfoActivity;
import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.activity.OrdersInfoActivity;
import com.privolor.android.view.activity.SearchActivity;
import com.privolor.android.view.activity.SearchResultActivity;
import com.privolor.android.view.activity.ShopInfoActivity;
import com.privolor.android.view.activity.ShowBigImage;
import com.privolor.android.view.activity.SimilarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Search, goods, buying, shops. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingDetailJobsTest {

    /**
     * Starts the backend once before any test in the class.
     */
    @BeforeClass
    public static void backend() {
        App.backend();
    }

    /**
     * Runs before and after every test, so each one sees the same data and leaves none behind.
     */
    @Before
    @After
    public void freshDatabase() {
        App.freshDatabase();
    }

    /** The items of a list (without its header and footer views). */
    static List<Object> items(ListView list) {
        // Unwraps a HeaderViewListAdapter so header and footer views are not counted; a list
        // without an adapter gives an empty list.
        android.widget.ListAdapter a = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        List<Object> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add(a.getItem(i));
        }
        return out;
    }

    /** The group names of the search result's 群聊 tab (the row at getAbsTypePosition starts a new group chat). */
    static List<String> groups(ListView list) {
        List<String> names = new ArrayList<>();
        // The result list is expected to be wrapped in a HeaderViewListAdapter once filled; until
        // then no names are reported.
        if (!(list.getAdapter() instanceof HeaderViewListAdapter)) {
            return names;
        }
        SearchResultChatAdapter a = (SearchResultChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        try {
            for (int i = 0; i < a.getCount(); i++) {
                // The row at getAbsTypePosition is skipped because it starts a new group chat
                // rather than naming one.
                if (i != a.getAbsTypePosition()) {
                    names.add(a.getItem(i).group_name);
                }
            }
        } catch (IndexOutOfBoundsException e) { // filled on the HTTP thread: not complete yet
            // A half-filled adapter gives an empty list, so a waiting App.await just polls again.
            names.clear();
        }
        return names;
    }

    /** Opens the feed's first card of the type (CardAdapter.*_CARD) with a tap. */
    static Activity openCard(HomeActivity home, int type) throws Exception {
        HomeListView list = feed(home);
        // Builds the card's view for its position and taps it, so no scrolling is needed; the
        // activity it starts is returned.
        list.getAdapter().getView(firstLoaded(list, type), null, list).performClick();
        return App.follow(home);
    }

    /** Loads more until a card of the type is there; returns its position. */
    static int firstLoaded(ListView list, int type) throws Exception {
        // first returns a negative position while no card of the type is loaded. Each round
        // records the card count, scrolls to the end, and waits for the count to grow.
        while (first(list, type) < 0) {
            int before = ShoppingJobsTest.cards(list);
            ShoppingJobsTest.scrollToEnd(list);
            App.await(() -> ShoppingJobsTest.cards(list) > before);
        }
        return first(list, type);
    }

    @Test
    public void searchGoodsAndGroupChats() {
        // Signs in to an existing account.
        HomeActivity home = signIn("13800000000");
        home.getHomeFragment(0).getView().findViewById(R.id.tv_search).performClick();
        Activity search = App.follow(home);
        search.findViewById(R.id.ib_search).performClick();
        // An empty query is refused with a toast.
        assertEquals("搜索不能为空..", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_content)).setText("耳机 连衣裙");
        search.findViewById(R.id.ib_search).performClick();
        SearchResultActivity result = (SearchResultActivity) App.follow(search);

        ListView chats = (ListView) result.findViewById(R.id.rlv_chat_result);
        App.await(() -> groups(chats).contains("数码交流") && groups(chats).contains("碎花连衣裙"));
        result.findViewById(R.id.tv_goods_result).performClick();
        ListView goods = (ListView) result.findViewById(R.id.lv_listview);
        App.await(() -> items(goods).size() == 2);
        result.findViewById(R.id.tv_price).performClick(); // 价格↓: 蓝牙耳机, 碎花连衣裙
        // 价格 toggles between descending and ascending on each tap; the two goods are priced 299
        // and 199.
        App.await(() -> prices(goods).equals(Arrays.asList(299.0, 199.0)));
        result.findViewById(R.id.tv_price).performClick(); // 价格↑
        App.await(() -> prices(goods).equals(Arrays.asList(199.0, 299.0)));
        TagListView channels = (TagListView) result.findViewById(R.id.tlv_tag); // the channel list (渠道), as its tags come
        // The channel tags are set by hand with id 6; tapping one keeps only that channel's goods,
        // here the one at 299.
        channels.setTags(Arrays.asList(new Tag(6, "京东")));
        channels.getChildAt(0).performClick(); // only that channel's goods
        App.await(() -> prices(goods).equals(Arrays.asList(299.0)));
        assertEquals("京东", ((TextView) result.findViewById(R.id.tv_channel_name)).getText().toString());

        LinearLayout words = (LinearLayout) result.findViewById(R.id.ll_tag_content);
        // Each search word is shown with " ×"; tapping it removes that word and searches again
        // with the rest.
        assertEquals("耳机 ×", ((TextView) words.getChildAt(0)).getText().toString());
        words.getChildAt(0).performClick(); // remove a word: searched again with 连衣裙
        App.await(() -> groups(chats).contains("碎花连衣裙") && !groups(chats).contains("数码交流"));
        // With no words left, the result screen finishes.
        words.getChildAt(0).performClick(); // removing the last word ends the search
        assertTrue(result.isFinishing());
    }

    @Test
    public void viewAGoods() throws Exception {
        HomeActivity home = signIn("13800000000");
        // Card type 3 opens a goods page.
        Activity page = openCard(home, 3);
        assertTrue(page instanceof GoodsInfoActivity);
        App.await(() -> page.findViewById(R.id.rl_loading).getVisibility() != View.VISIBLE);
        // The goods name comes from the "card" extra of the page's intent and must show on screen.
        String name = ((Goods) page.getIntent().getSerializableExtra("card")).goods_name;
        assertTrue(App.screen(page).contains(name));

        ((ViewPager) page.findViewById(R.id.vp_goods_images)).getChildAt(0).performClick();
        Activity big = App.follow(page);
        assertTrue(big instanceof ShowBigImage);
        // Passes once the big image view has a drawable loaded.
        App.await(() -> ((ImageView) big.findViewById(R.id.image)).getDrawable() != null); // served by the stand-in

        page.findViewById(R.id.rl_similar).performClick();
        Activity similar = App.follow(page);
        assertTrue(similar instanceof SimilarActivity);
        App.await(() -> !items((ListView) similar.findViewById(R.id.lv_listview)).isEmpty());

        page.findViewById(R.id.ll_users).performClick(); // the buyers
        Activity buyers = App.follow(page);
        assertTrue(buyers instanceof BuyedUserListActivity);
        App.await(() -> !items((ListView) buyers.findViewById(R.id.rlv_user_buyed)).isEmpty());
    }

    @Test
    public void buyAGoods() {
        HomeActivity home = signIn("13800000000");
        // Goods 4 opens its purchase page in the app's WebView.
        Activity page = goodsPage("4"); // sold on 京东: the goodsjump page in the app's browser
        page.findViewById(R.id.ll_buy).performClick();
        Activity buy = App.follow(page);
        assertTrue(buy instanceof BuyGoodsActivity);
        String url = shadowOf((WebView) buy.findViewById(R.id.wv_goods_web)).getLastLoadedUrl();
        // The URL is built from the backend's base address returned by App.backend(), and the page
        // it serves must name the goods.
        assertEquals(App.backend() + "/4_0_0/goodsjump?goods_id=4", url);
        assertTrue(App.get("/4_0_0/goodsjump?goods_id=4").contains("蓝牙耳机"));
        // With no page history, back closes the purchase screen.
        buy.findViewById(R.id.iv_back).performClick(); // no page history: back ends the screen
        assertTrue(buy.isFinishing());

        Activity tmall = goodsPage("1"); // sold on 天猫: the trade SDK, whose stand-in answers unpaid
        tmall.findViewById(R.id.ll_buy).performClick();
        // For goods 1 no activity is started and the goods page stays open.
        assertNull(shadowOf(tmall).getNextStartedActivity()); // nothing was bought, nothing opens
        assertTrue(!tmall.isFinishing());
    }

    @Test
    public void viewAShopAndABrand() throws Exception {
        // First-install flag off, then a launch, so the label tabs are fetched before signing in.
        RuntimeEnvironment.getApplication().getSharedPreferences("is_first_install", 0).edit().putBoolean("first_install", false).commit();
        App.follow(App.launch()); // the start fetches the label tabs (init)
        // A newly registered user, so the follows and chat joins here start from nothing.
        HomeActivity home = signIn(App.register("123456")); // a user of this test: it follows and joins chats
        ((ViewGroup) home.findViewById(R.id.ll_tab)).getChildAt(3).performClick(); // 热聊: a brand card's chat bubble
        ListView hot = (ListView) home.getHomeFragment(5).getView().findViewById(R.id.rlv_home);
        App.await(() -> ShoppingJobsTest.cards(hot) > 0);
        // Card type 2 is a brand card; with no group_info yet, its chat is joined by brand_id.
        int at = firstLoaded(hot, 2);
        Brand brand = (Brand) hot.getItemAtPosition(at);
        assertNull(brand.group_info); // no chat yet: it is joined by the brand's id
        ShoppingJobsTest.cardView(hot, at).findViewById(R.id.tv_chat).performClick();
        assertEquals(brand.brand_id, ((Group) App.follow(home).getIntent().getSerializableExtra("group")).group_object_id);

        // Type 1 opens a shop page and type 2 a brand page; both share these controls.
        for (int type : new int[] {1, 2}) { // a shop card, a brand card
            Activity page = openCard(home, type);
            assertTrue(page instanceof ShopInfoActivity || page instanceof BrandInfoActivity);
            ListView goods = (ListView) page.findViewById(R.id.lv_listview);
            App.await(() -> !items(goods).isEmpty());
            page.findViewById(R.id.tv_price).performClick(); // 价格↓, then ↑
            // size() > 1 keeps the order check meaningful; the prices must equal their sorted
            // copy, descending first, then ascending after the second tap.
            App.await(() -> prices(goods).size() > 1 && prices(goods).equals(sorted(prices(goods), true)));
            page.findViewById(R.id.tv_price).performClick();
            App.await(() -> prices(goods).equals(sorted(prices(goods), false)));

            String before = ((TextView) page.findViewById(R.id.tv_focus)).getText().toString();
            // Follow toggles, so a second tap restores the text. Each state is also confirmed on a
            // freshly opened page, which loads it from the server.
            page.findViewById(R.id.tv_focus).performClick(); // follow (or unfollow), on the server too
            String after = ((TextView) page.findViewById(R.id.tv_focus)).getText().toString();
            assertTrue(!before.equals(after));
            awaitFollowShown(page.getIntent(), after);
            page.findViewById(R.id.tv_focus).performClick(); // a second tap undoes
            assertEquals(before, ((TextView) page.findViewById(R.id.tv_focus)).getText().toString());
            awaitFollowShown(page.getIntent(), before);

            page.findViewById(R.id.ll_users).performClick();
            assertTrue(App.follow(page) instanceof FocusUserListActivity);

            page.findViewById(R.id.iv_find).performClick(); // search inside
            Activity find = App.follow(page);
            assertTrue(find instanceof SearchActivity);
            // Search inside a shop or brand shows its own title and carries that page's obj_id as
            // shop_id or brand_id.
            assertEquals(type == 1 ? "店铺推荐" : "品牌推荐", ((TextView) find.findViewById(R.id.tv_title)).getText().toString());
            Card card = (Card) page.getIntent().getSerializableExtra("card");
            assertEquals(card.obj_id, find.getIntent().getStringExtra(type == 1 ? "shop_id" : "brand_id"));
            ((EditText) find.findViewById(R.id.et_content)).setText("耳机 连衣裙"); // goods of shops and brands 1 and 2
            find.findViewById(R.id.ib_search).performClick();
            Activity result = App.follow(find);
            result.findViewById(R.id.tv_goods_result).performClick();
            ListView found = (ListView) result.findViewById(R.id.lv_listview);
            App.await(() -> !items(found).isEmpty() && result.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
            // Each goods found must belong to that shop or brand, judged by shop_id or brand_id by
            // type.
            for (Object g : items(found)) { // only this shop's or brand's goods
                assertEquals(card.obj_id, type == 1 ? ((Goods) g).shop_id : ((Goods) g).brand_id);
            }

            // tv_to_chat joins the group and opens its chat.
            page.findViewById(R.id.tv_to_chat).performClick(); // groupjoin, then its chat
            assertTrue(App.follow(page) instanceof ChatActivity);
        }
    }

    /** Opens the page again until it shows this follow state from the server. */
    static void awaitFollowShown(Intent intent, String text) {
        // Each poll opens a new page from the same intent and waits for its goods list to load,
        // since tv_focus shows the server's state only after that.
        App.await(() -> {
            Activity again = App.start(intent);
            App.await(() -> !items((ListView) again.findViewById(R.id.lv_listview)).isEmpty());
            return text.equals(((TextView) again.findViewById(R.id.tv_focus)).getText().toString());
        });
    }

    @Test
    public void goneGoodsAndListsAndGoodsOffTheShelf() {
        HomeActivity home = signIn("13800000000");
        // Goods 999 doesn't exist: a toast says so.
        goodsPage("999");
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());

        // Goods 8 has goods_status 0, so tapping buy starts nothing.
        Activity off = goodsPage("8"); // goods_status 0: 购买 does nothing
        off.findViewById(R.id.ll_buy).performClick();
        assertNull(shadowOf(off).getNextStartedActivity());

        Orders orders = new Orders();
        orders.list_id = "999"; // a deleted list: a dialog that only closes the screen
        // Orders with list_id 999 points to a deleted list; its dialog's sure button only closes
        // the screen.
        Activity list = App.start(new Intent(home, OrdersInfoActivity.class).putExtra("card", orders).putExtra("from", "home"));
        App.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertTrue(list.isFinishing());
    }

    /**
     * Prices in list order, parsed from goods_sale_price; a non-numeric price throws
     * NumberFormatException.
     */
    static List<Double> prices(ListView list) {
        List<Double> p = new ArrayList<>();
        for (Object o : items(list)) {
            p.add(Double.parseDouble(((Goods) o).goods_sale_price));
        }
        return p;
    }

    /**
     * Sorts a copy and leaves the input untouched; down gives highest first, e.g. [199.0, 299.0]
     * becomes [299.0, 199.0].
     */
    static List<Double> sorted(List<Double> p, boolean down) {
        List<Double> s = new ArrayList<>(p);
        s.sort(down ? Collections.reverseOrder() : Comparator.naturalOrder());
        return s;
    }
}
