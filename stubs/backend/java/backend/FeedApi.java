/*
 * STAND-IN (part of the backend replacement, see Backend.java): home feed, goods/shops/brands,
 * favourites and purchases, lists (清单), and the search/ask family on the 1_0_0 hosts.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static backend.Backend.ok;
import static backend.Store.o;

class FeedApi {
    static final int LIMIT = 6;
    /** Order of card kinds in the home feed (server type codes). */
    static final String[] PATTERN = {"3", "1", "3", "4", "5", "3", "2", "8", "13", "3", "9", "15", "4", "5", "14"};

    static Store s() { return Backend.store; }

    static void register(Map<String, Backend.Api> m, Map<String, Backend.Api> search) {
        m.put("userindex", FeedApi::userindex);
        m.put("userextindex", FeedApi::userextindex);
        m.put("goodsinfo", FeedApi::goodsinfo);
        m.put("goodsdescimg", FeedApi::goodsdescimg);
        m.put("goodsencrypt", FeedApi::goodsencrypt);
        m.put("shopinfo", FeedApi::shopinfo);
        m.put("brandinfo", FeedApi::brandinfo);
        m.put("similarlist", FeedApi::similarlist);
        m.put("fav", FeedApi::fav);
        m.put("userfav", r -> {
            JSONObject u = r.user();
            List<JSONObject> all = s().objectsOf(s().favs, u.getString("user_id"), 3).stream().map(s().goods::get).collect(Collectors.toList());
            return paged(r, "goods_list", all, g -> s().goodsOut(g, u, r));
        });
        m.put("userbuy", r -> {
            JSONObject u = r.user(); // whose purchases: the header names the user
            List<JSONObject> all = s().buysOf(u.getString("user_id"), "1".equals(r.p("is_secret"))).stream()
                    .map(b -> s().goods.get(b.getString("goods_id"))).collect(Collectors.toList());
            return paged(r, "goods_list", all, g -> s().goodsOut(g, u, r));
        });
        m.put("userlists", r -> {
            JSONObject u = r.user();
            String uid = u.getString("user_id");
            List<JSONObject> all = "3".equals(r.p("lists_type_id"))
                    ? s().objectsOf(s().favs, uid, 5).stream().map(s().lists::get).collect(Collectors.toList()) : s().listsOf(uid);
            return paged(r, "lists_list", all, l -> s().listOut(l, u, r));
        });
        m.put("listsinfo", FeedApi::listsinfo);
        m.put("listsadd", r -> saveList(r, null));
        m.put("listsedit", r -> saveList(r, ownList(r)));
        m.put("listsadditem", r -> {
            JSONObject l = ownList(r);
            for (Map<String, String> it : r.rows("list_items")) {
                s().need(s().goods, it.get("obj_id"), "商品");
                for (Object x : l.getJSONArray("items"))
                    if (((JSONObject) x).getString("goods_id").equals(it.get("obj_id"))) throw new Backend.Fail("该商品已在清单中");
                l.getJSONArray("items").add(o("goods_id", it.get("obj_id"), "desc", it.get("desc") == null ? "" : it.get("desc")));
            }
            return ok();
        });
        m.put("grouplists", r -> {
            JSONObject g = s().need(s().groups, r.p("group_id"), "群组");
            List<JSONObject> all = new ArrayList<>();
            for (String uid : s().members(g)) all.addAll(s().listsOf(uid));
            return paged(r, "lists_list", all, l -> {
                JSONObject o = s().listOut(l, r.me, r);
                o.put("type_id", 5); // a list card, as the feed's list cards are
                return o;
            });
        });
        search.put("search", FeedApi::search);
        search.put("relative_tags", FeedApi::relativeTags);
        search.put("ask", FeedApi::ask);
    }

    /** {key: page of items, next_page}. */
    static JSONObject paged(Backend.Req r, String key, List<JSONObject> all, java.util.function.Function<JSONObject, JSONObject> f) {
        int p = r.pi("page", 1);
        JSONObject o = ok();
        o.put(key, Store.page(all, p, Store.PAGE).stream().map(f).collect(Collectors.toList()));
        o.put("next_page", Store.nextPage(all.size(), p, Store.PAGE));
        return o;
    }

    static JSONObject card(String type, String sub, JSONObject item, String tagImg, int index) {
        item.put("card_offset", String.valueOf(index));
        return o("type_id", type, "sub_type_id", sub, "item", item, "show_tag_img", tagImg, "card_offset", String.valueOf(index));
    }

    static String tagOf(JSONObject goods, Backend.Req r) {
        String m = goods.getString("shine_first_money");
        return m == null || m.isEmpty() ? "" : r.url(s().config.getString("reward_tag_img"));
    }

    /** The home feed of a viewer (null = guest): every kind of card, the viewer's categories first, minus hidden cards. */
    static List<JSONObject> feed(JSONObject viewer, Backend.Req r) {
        String uid = viewer == null ? "" : viewer.getString("user_id");
        Set<String> hid = s().hidden.getOrDefault(uid, Collections.emptySet());
        JSONArray cats = viewer == null || viewer.getJSONArray("categories") == null ? new JSONArray() : viewer.getJSONArray("categories");
        Map<String, Deque<JSONObject>> q = new HashMap<>();
        List<JSONObject> gl = new ArrayList<>(s().goods.values());
        gl.sort(Comparator.comparingInt(g -> cats.contains(g.getIntValue("cate_id")) ? 0 : 1));
        q.put("3", new ArrayDeque<>(gl.stream().filter(g -> !hid.contains("3|" + g.getString("goods_id"))).map(g -> s().goodsOut(g, viewer, r)).collect(Collectors.toList())));
        q.put("1", new ArrayDeque<>(s().shops.values().stream().filter(x -> !hid.contains("1|" + x.getString("shop_id"))).map(x -> s().shopOut(x, viewer, r)).collect(Collectors.toList())));
        q.put("2", new ArrayDeque<>(s().brands.values().stream().filter(x -> !hid.contains("2|" + x.getString("brand_id"))).map(x -> s().brandOut(x, viewer, r)).collect(Collectors.toList())));
        List<JSONObject> sh = new ArrayList<>(s().shines.values());
        Collections.reverse(sh);
        q.put("4", new ArrayDeque<>(sh.stream().filter(x -> !hid.contains("4|" + x.getString("shine_id"))).map(x -> s().shineOut(x, viewer, r)).collect(Collectors.toList())));
        List<JSONObject> ll = new ArrayList<>(s().lists.values());
        Collections.reverse(ll);
        q.put("5", new ArrayDeque<>(ll.stream().filter(x -> !hid.contains("5|" + x.getString("list_id"))).map(x -> s().listOut(x, viewer, r)).collect(Collectors.toList())));
        q.put("8", new ArrayDeque<>(s().users.values().stream().filter(u -> !u.getString("user_id").equals(uid) && !u.getString("user_id").equals(Store.HELPER)
                && u.getString("user_nickname") != null && !u.getString("user_nickname").isEmpty() && !hid.contains("8|" + u.getString("user_id"))).map(u -> {
            JSONObject o = s().userFull(u, viewer, r);
            o.remove("uniqid");
            o.put("is_fav", o.getIntValue("user_is_follow"));
            if (s().groupOf(8, u.getString("user_id")) != null) o.put("group_info", s().groupBrief(s().groupOf(8, u.getString("user_id"))));
            return o;
        }).collect(Collectors.toList())));
        q.put("9", new ArrayDeque<>(s().groups.values().stream().filter(g -> !g.getString("group_id").equals(Store.HELPER) && !hid.contains("9|" + g.getString("group_id")))
                .map(g -> s().groupOut(g, viewer, r)).collect(Collectors.toList())));
        q.put("13", new ArrayDeque<>(s().articles.values().stream().filter(a -> !hid.contains("13|" + a.getString("article_id"))).map(a -> {
            JSONObject o = new JSONObject(true);
            o.putAll(a);
            o.put("article_banner_img", r.url(a.getString("article_banner_img")));
            o.put("article_url", r.url("/page/article/" + a.getString("article_id")));
            o.put("article_from_url", r.url("/page/article/" + a.getString("article_id")));
            return o;
        }).collect(Collectors.toList())));
        q.put("15", new ArrayDeque<>(s().ads.values().stream().filter(a -> !hid.contains("15|" + a.getString("ads_id")))
                .map(a -> o("ads_id", a.getString("ads_id"), "ads_title", a.getString("ads_title"), "ads_image", r.url(a.getString("ads_image")),
                        "ads_url", r.url("/page/ad/" + a.getString("ads_id")))).collect(Collectors.toList())));
        q.put("14", new ArrayDeque<>(s().surveys.values().stream().filter(x -> !hid.contains("13|" + x.getString("survey_id"))).map(x -> { // articles and surveys share type 13 and their ids
            JSONObject o = new JSONObject(true); // a survey card shows as an article card: a banner that opens the survey page
            o.putAll(x);
            o.put("article_banner_img", r.url(x.getString("article_banner_img")));
            o.put("article_from_url", r.url("/page/survey/" + x.getString("survey_id")));
            return o;
        }).collect(Collectors.toList())));
        List<JSONObject> out = new ArrayList<>();
        if (viewer != null && !hid.contains("100|") && s().config.getJSONObject("import_times").getJSONArray(uid) == null) {
            JSONObject f = s().config.getJSONObject("import_card");
            out.add(card("100", "1", o("bg_img", r.url(f.getString("bg_img")), "msg", f.getJSONArray("msg")), "", 0));
        }
        for (boolean any = true; any; ) {
            any = false;
            for (String t : PATTERN) {
                JSONObject item = q.get(t).poll();
                if (item == null) continue;
                any = true;
                out.add(card(t, "", item, t.equals("3") ? tagOf(s().goods.get(item.getString("goods_id")), r) : "", out.size()));
            }
        }
        return out;
    }

    /** Cards of one user (ChangeOtherActivity, type 3): shines, lists, public purchases, groups. */
    static List<JSONObject> userCards(JSONObject u, JSONObject viewer, Backend.Req r) {
        String uid = u.getString("user_id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : s().shinesOf(uid)) out.add(card("4", "", s().shineOut(x, viewer, r), "", out.size()));
        for (JSONObject x : s().listsOf(uid)) out.add(card("5", "", s().listOut(x, viewer, r), "", out.size()));
        for (JSONObject b : s().buysOf(uid, false)) out.add(card("3", "", s().goodsOut(s().goods.get(b.getString("goods_id")), viewer, r), "", out.size()));
        for (JSONObject g : s().groupsOf(uid)) if (!g.getString("group_id").equals(Store.HELPER)) out.add(card("9", "", s().groupOut(g, viewer, r), "", out.size()));
        return out;
    }

    static JSONObject userindex(Backend.Req r) {
        String type = r.p("type") == null ? "1" : r.p("type");
        List<JSONObject> all;
        int start;
        if (type.equals("3")) {
            all = userCards(s().need(s().users, r.p("ta_id"), "用户"), r.me, r);
            start = r.pi("offset", 0);
        } else {
            all = feed(r.me, r);
            if (r.p("page") != null) start = (Math.max(r.pi("page", 1), 1) - 1) * LIMIT;
            else if (type.equals("2")) start = r.pi("offset", 0);
            else if (type.equals("5")) start = r.pi("offset", -1) + 1;
            else start = 0;
        }
        List<JSONObject> cards = start >= all.size() ? new ArrayList<>() : all.subList(Math.max(start, 0), Math.min(all.size(), Math.max(start, 0) + LIMIT));
        JSONObject o = ok();
        o.put("card_list", cards);
        o.put("list_limit", cards.size());
        o.put("top_banner", banners("home", r));
        return o;
    }

    static List<JSONObject> banners(String place, Backend.Req r) {
        return s().banners.values().stream().filter(b -> b.getJSONArray("place").contains(place))
                .map(b -> o("activity_id", b.getString("activity_id"), "activity_name", b.getString("activity_name"),
                        "activity_image_url", r.url(b.getString("activity_image_url")), "activity_url", r.url(b.getString("activity_url"))))
                .collect(Collectors.toList());
    }

    static JSONObject userextindex(Backend.Req r) {
        List<JSONObject> all = feed(r.me, r);
        int pages = (all.size() + LIMIT - 1) / LIMIT;
        String cursor = r.p("obj_str");
        int p = cursor == null || cursor.isEmpty() ? 1 : Integer.parseInt(cursor);
        JSONObject o = ok();
        o.put("card_list", Store.page(all, p, LIMIT));
        List<String> next = new ArrayList<>();
        if (p == 1) for (int i = 2; i <= pages; i++) next.add(String.valueOf(i));
        o.put("list_next", next);
        return o;
    }

    static JSONObject goodsinfo(Backend.Req r) {
        JSONObject g = s().need(s().goods, r.p("goods_id"), "商品");
        String id = g.getString("goods_id");
        JSONObject o = ok();
        o.put("goods_info", s().goodsOut(g, r.me, r));
        String money = g.getString("shine_first_money");
        o.put("shine_first_money_url", r.url("/page/shinemoney?goods_id=" + id));
        o.put("shine_first_money_string", money == null || money.isEmpty() ? "" : "首个晒单奖励￥" + money);
        Set<String> people = new LinkedHashSet<>();
        s().buys.stream().filter(b -> b.getString("goods_id").equals(id)).forEach(b -> people.add(b.getString("user_id")));
        people.addAll(s().whoHas(s().favs, 3, id));
        o.put("goods_interested_num", people.size());
        o.put("goods_interested_list", people.stream().map(uid -> o("user_avatar_img", r.url(s().users.get(uid).getString("avatar")),
                "shine_status", shineStatus(uid, id))).collect(Collectors.toList()));
        o.put("goods_selected_chat_list", s().comments.values().stream().filter(c -> s().shines.containsKey(c.getString("shine_id"))
                && id.equals(s().shines.get(c.getString("shine_id")).getString("goods_id"))).limit(5)
                .map(c -> o("user_avatar_img", r.url(s().users.get(c.getString("user_id")).getString("avatar")), "chat_content", c.getString("content")))
                .collect(Collectors.toList()));
        o.put("feedback_tag", s().feedbackTags(3));
        return o;
    }

    /** "0" no video shine of the goods, "10" shine by a non-buyer, "20" shine by a buyer. */
    static String shineStatus(String uid, String gid) {
        boolean shined = s().shinesOf(uid).stream().anyMatch(x -> gid.equals(x.getString("goods_id")));
        return !shined ? "0" : s().buyOf(uid, gid) != null ? "20" : "10";
    }

    static JSONObject goodsdescimg(Backend.Req r) {
        JSONObject g = s().need(s().goods, r.p("goods_id"), "商品");
        StringBuilder html = new StringBuilder("<p>" + g.getString("goods_name") + "</p>");
        for (Object k : g.getJSONArray("goods_imgs")) html.append("<img src=\"").append(r.url((String) k)).append("\" width=\"100%\"/>");
        JSONObject o = ok();
        o.put("html_content", html.toString());
        return o;
    }

    static JSONObject goodsencrypt(Backend.Req r) {
        JSONObject b = s().buyOf(r.user().getString("user_id"), r.need("goods_id"));
        if (b == null) throw new Backend.Fail("你没有购买过该商品");
        b.put("secret", "1".equals(r.p("encrypt")) ? 1 : 0);
        return ok();
    }

    static JSONObject shopinfo(Backend.Req r) {
        JSONObject sh = s().need(s().shops, r.p("shop_id"), "店铺");
        String id = sh.getString("shop_id");
        JSONObject o = ok();
        o.putAll(s().shopOut(sh, r.me, r));
        o.put("shop_is_recommend", "0");
        o.put("shop_is_follow", o.getIntValue("is_fav"));
        o.put("is_show_hot", 1);
        o.put("shop_fans_list", s().whoHas(s().follows, 1, id).stream().map(u -> r.url(s().users.get(u).getString("avatar"))).collect(Collectors.toList()));
        List<JSONObject> gl = Store.sortGoods(s().goodsOfShop(id), r.pi("sort", 0));
        int p = r.pi("page", 1);
        o.put("shop_goods", Store.page(gl, p, Store.PAGE).stream().map(g -> s().goodsOut(g, r.me, r)).collect(Collectors.toList()));
        o.put("next_page", Store.nextPage(gl.size(), p, Store.PAGE));
        o.put("feedback_tag", s().feedbackTags(1));
        return o;
    }

    static JSONObject brandinfo(Backend.Req r) {
        JSONObject b = s().need(s().brands, r.p("brand_id"), "品牌");
        String id = b.getString("brand_id");
        JSONObject o = ok();
        o.putAll(s().brandOut(b, r.me, r));
        List<JSONObject> gl = Store.sortGoods(s().goodsOfBrand(id), r.pi("sort", 0));
        List<JSONObject> shl = s().shops.values().stream().filter(x -> id.equals(x.getString("brand_id"))
                || s().goodsOfShop(x.getString("shop_id")).stream().anyMatch(g -> id.equals(g.getString("brand_id")))).collect(Collectors.toList());
        o.put("goods_num", gl.size());
        o.put("shop_num", shl.size());
        o.put("brand_is_follow", o.getIntValue("is_fav"));
        o.put("brand_fans_list", s().whoHas(s().follows, 2, id).stream().map(u -> r.url(s().users.get(u).getString("avatar"))).collect(Collectors.toList()));
        int p = r.pi("page", 1);
        if ("1".equals(r.p("switch"))) {
            o.put("shop_list", Store.page(shl, p, Store.PAGE).stream().map(x -> s().shopOut(x, r.me, r)).collect(Collectors.toList()));
            o.put("next_page", Store.nextPage(shl.size(), p, Store.PAGE));
            o.remove("brand_goods");
        } else {
            o.put("brand_goods", Store.page(gl, p, Store.PAGE).stream().map(g -> s().goodsOut(g, r.me, r)).collect(Collectors.toList()));
            o.put("next_page", Store.nextPage(gl.size(), p, Store.PAGE));
        }
        o.put("feedback_tag", s().feedbackTags(2));
        return o;
    }

    static JSONObject similarlist(Backend.Req r) {
        String type = r.need("type_id"), obj = r.need("obj_id");
        List<JSONObject> items;
        switch (type) {
            case "3": items = s().similarGoods(s().need(s().goods, obj, "商品")).stream().map(g -> s().goodsOut(g, r.me, r)).collect(Collectors.toList()); break;
            case "1": items = s().shops.values().stream().filter(x -> !x.getString("shop_id").equals(obj)).map(x -> s().shopOut(x, r.me, r)).collect(Collectors.toList()); break;
            case "2": items = s().brands.values().stream().filter(x -> !x.getString("brand_id").equals(obj)).map(x -> s().brandOut(x, r.me, r)).collect(Collectors.toList()); break;
            case "5": items = s().lists.values().stream().filter(x -> !x.getString("list_id").equals(obj)).map(x -> s().listOut(x, r.me, r)).collect(Collectors.toList()); break;
            case "8": items = s().users.values().stream().filter(x -> !x.getString("user_id").equals(obj) && !x.getString("user_id").equals(Store.HELPER))
                    .map(x -> { JSONObject u = s().userFull(x, r.me, r); u.remove("uniqid"); return u; }).collect(Collectors.toList()); break;
            default: throw new Backend.Fail("参数错误");
        }
        List<JSONObject> cards = new ArrayList<>();
        for (JSONObject it : Store.page(items, r.pi("page", 1), Store.PAGE)) cards.add(o("type_id", type, "item", it));
        JSONObject o = ok();
        o.put("card_list", cards);
        return o;
    }

    static JSONObject fav(Backend.Req r) {
        String uid = r.user().getString("user_id"), type = r.need("type_id"), obj = r.need("obj_id");
        if (type.equals("3")) s().need(s().goods, obj, "商品");
        else if (type.equals("5")) s().need(s().lists, obj, "清单");
        else throw new Backend.Fail("参数错误");
        boolean on = "1".equals(r.p("is_fav"));
        if (on) s().favs.add(uid + "|" + type + "|" + obj); else s().favs.remove(uid + "|" + type + "|" + obj);
        return o("errorno", 0, "show_msg", on ? "已收藏" : "已取消");
    }

    static JSONObject listsinfo(Backend.Req r) {
        JSONObject l = s().need(s().lists, r.p("lists_id"), "清单");
        JSONObject o = ok();
        o.putAll(s().listOut(l, r.me, r));
        o.put("list_fav_list", s().whoHas(s().favs, 5, l.getString("list_id")).stream().map(u -> r.url(s().users.get(u).getString("avatar"))).collect(Collectors.toList()));
        o.put("feedback_tag", s().feedbackTags(5));
        return o;
    }

    static JSONObject ownList(Backend.Req r) {
        JSONObject l = s().need(s().lists, r.p("list_id"), "清单");
        if (!l.getString("user_id").equals(r.user().getString("user_id"))) throw new Backend.Fail("只能修改自己的清单");
        return l;
    }

    /** listsadd (l == null) / listsedit: name and the complete item list. */
    static JSONObject saveList(Backend.Req r, JSONObject l) {
        JSONObject u = r.user();
        String name = r.need("list_name");
        JSONArray items = new JSONArray();
        for (Map<String, String> it : r.rows("list_items")) {
            s().need(s().goods, it.get("obj_id"), "商品");
            items.add(o("goods_id", it.get("obj_id"), "desc", it.get("desc") == null ? "" : it.get("desc")));
        }
        if (items.isEmpty()) throw new Backend.Fail("清单里还没有商品");
        if (l == null) {
            String id = String.valueOf(s().nextList++);
            l = o("list_id", id, "user_id", u.getString("user_id"), "list_description", "", "recommend_reason", "",
                    "list_create_time", Store.fmt("yyyy-MM-dd HH:mm:ss", Store.now()));
            s().lists.put(id, l);
        }
        l.put("list_name", name);
        l.put("items", items);
        JSONObject o = ok();
        o.put("list_id", l.getString("list_id"));
        return o;
    }

    // ---- 1_0_0: search / relative_tags / ask ----

    static boolean matches(String query, List<String> fields) {
        if (query == null || query.trim().isEmpty()) return true;
        String q = query.trim();
        for (String f : fields) if (f != null && !f.isEmpty() && (q.contains(f) || f.contains(q))) return true;
        return false;
    }

    static List<String> goodsWords(JSONObject g) {
        List<String> w = new ArrayList<>(g.getJSONArray("tags").toJavaList(String.class));
        w.add(g.getString("goods_name"));
        w.add(s().catName(g.getString("cate_id")));
        JSONObject b = s().brands.get(g.getString("brand_id"));
        if (b != null) w.add(b.getString("brand_name"));
        return w;
    }

    static JSONObject search(Backend.Req r) {
        String type = r.p("type"), query = r.p("query");
        JSONObject o = ok();
        if (type == null || type.isEmpty()) {
            o.put("hot", s().config.getJSONArray("hot"));
        } else if (type.equals("8")) {
            List<String> words = new ArrayList<>();
            if (query != null && !query.isEmpty()) words.add(query);
            if (r.p("tags") != null) for (String t : r.p("tags").split(",")) if (!t.isEmpty()) words.add(t);
            String self = r.user().getString("user_id");
            List<JSONObject> others = s().users.values().stream().filter(u -> !u.getString("user_id").equals(self) && !u.getString("user_id").equals(Store.HELPER)
                    && u.getString("user_nickname") != null && !u.getString("user_nickname").isEmpty()).collect(Collectors.toList());
            List<JSONObject> hit = others.stream().filter(u -> {
                List<String> f = new ArrayList<>(s().userTags(u));
                f.add(u.getString("user_nickname"));
                return words.stream().anyMatch(w -> matches(w, f));
            }).collect(Collectors.toList());
            // Nobody matches the words: suggest everyone else.
            o.put("user_data", (hit.isEmpty() ? others : hit).stream().map(u -> o("user_id", u.getString("user_id"), "user_nickname", u.getString("user_nickname"),
                    "user_avatar_img", r.url(u.getString("avatar")), "user_tags", s().userTags(u))).collect(Collectors.toList()));
        } else if (type.equals("3") || type.equals("9")) {
            int p = r.pi("page", 1);
            List<JSONObject> goods = new ArrayList<>(), groups = new ArrayList<>();
            if (type.equals("3")) {
                String shop = r.p("shop_id"), brand = r.p("brand_id"), channel = r.p("channel_id"); // a search inside a shop, brand or channel
                List<JSONObject> gl = Store.sortGoods(s().goods.values().stream().filter(g -> matches(query, goodsWords(g))
                        && (shop == null || shop.equals(g.getString("shop_id"))) && (brand == null || brand.equals(g.getString("brand_id")))
                        && (channel == null || channel.equals(g.getString("goods_channel_id")))).collect(Collectors.toList()), r.pi("sort", 0));
                for (JSONObject g : Store.page(gl, p, Store.PAGE)) {
                    JSONObject go = s().goodsOut(g, r.me, r);
                    JSONObject item = new JSONObject(true);
                    for (String k : new String[]{"goods_id", "goods_name", "channel_name", "brand_id", "goods_channel_id", "shop_id", "goods_sale_price", "goods_image", "shine_first_money", "goods_imgs"})
                        item.put(k, go.get(k));
                    goods.add(o("type_id", 3, "item", item));
                }
            } else {
                List<JSONObject> gl = s().groups.values().stream().filter(g -> !g.getString("group_id").equals(Store.HELPER)).filter(g -> {
                    List<String> f = new ArrayList<>(g.getJSONArray("group_tags").toJavaList(String.class));
                    f.add(g.getString("group_name"));
                    return matches(query, f);
                }).collect(Collectors.toList());
                for (JSONObject g : Store.page(gl, p, Store.PAGE)) {
                    JSONObject go = s().groupOut(g, r.me, r);
                    go.put("hot_tag_image", s().members(g).size() > 2 ? r.url(s().config.getString("hot_tag_img")) : "");
                    // the result row (SearchResultChatAdapter) always reads a last message; the relay's messages are not kept here
                    go.put("last_chat_content", "");
                    go.put("last_chat_send_time", String.valueOf(System.currentTimeMillis()));
                    groups.add(go);
                }
            }
            o.put("group_data", groups);
            o.put("goods_data", goods);
        } else throw new Backend.Fail("参数错误");
        return o;
    }

    static JSONObject relativeTags(Backend.Req r) {
        String q = r.p("query");
        Set<String> tags = new LinkedHashSet<>();
        for (JSONObject g : s().goods.values()) if (matches(q, goodsWords(g))) tags.addAll(g.getJSONArray("tags").toJavaList(String.class));
        if (tags.isEmpty()) tags.addAll(s().config.getJSONArray("hot").toJavaList(String.class));
        JSONObject o = ok();
        o.put("tags", tags.stream().limit(10).collect(Collectors.toList()));
        return o;
    }

    static JSONObject ask(Backend.Req r) {
        JSONObject u = r.user();
        String self = u.getString("user_id");
        if (r.p("question") != null) { // ask a question to people with these channel tags
            List<String> tags = r.arr("tags");
            long n = s().users.values().stream().filter(x -> !x.getString("user_id").equals(self) && !x.getString("user_id").equals(Store.HELPER)
                    && s().userTags(x).stream().anyMatch(t -> tags.isEmpty() || tags.contains(t))).count();
            s().questions.add(o("user_id", self, "question", r.need("question"), "tags", tags, "goods_id", r.p("goods_id"), "time", Store.now()));
            return o("errorno", 0, "show_msg", "已向" + n + "位用户提问", "ask_num", (int) n);
        }
        String gid = s().need(s().goods, r.p("goods_id"), "商品").getString("goods_id");
        List<String> to = r.arr("to_user_ids").stream().filter(id -> !id.equals(self) && s().buyOf(id, gid) != null).distinct().collect(Collectors.toList());
        if (to.isEmpty()) throw new Backend.Fail("请选择买过该商品的人");
        s().questions.add(o("user_id", self, "goods_id", gid, "to_user_ids", to, "time", Store.now()));
        JSONObject o = o("errorno", 0, "show_msg", "已向" + to.size() + "位买家发出提问");
        o.put("user_list", to);
        return o;
    }
}
