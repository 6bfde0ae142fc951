/*
 * STAND-IN (part of the backend replacement, see Backend.java): the in-memory store seeded from
 * seed.json, and the JSON shapes the client binds (User, Goods, Shop, Brand, Orders, Group, Shine,
 * CommentBean). Image fields are stored as keys and turned into absolute URLs per request.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

class Store {
    static final int PAGE = 10;
    static final String HELPER = "10005";
    final SecureRandom rnd = new SecureRandom();

    final JSONObject config;
    final List<JSONObject> categories = new ArrayList<>();
    final Map<String, JSONObject> users = new LinkedHashMap<>(), goods = new LinkedHashMap<>(), shops = new LinkedHashMap<>(),
            brands = new LinkedHashMap<>(), lists = new LinkedHashMap<>(), groups = new LinkedHashMap<>(), shines = new LinkedHashMap<>(),
            comments = new LinkedHashMap<>(), articles = new LinkedHashMap<>(), ads = new LinkedHashMap<>(), banners = new LinkedHashMap<>(),
            surveys = new LinkedHashMap<>();
    final List<JSONObject> buys = new ArrayList<>();
    /** "user|type|obj" for follows (1 shop, 2 brand, 8 user), favourites (3 goods, 5 list), likes (4 shine). */
    final Set<String> follows = new LinkedHashSet<>(), favs = new LinkedHashSet<>(), likes = new LinkedHashSet<>();
    /** Cards a user hid or gave "not interested" feedback on: user -> "type|obj". */
    final Map<String, Set<String>> hidden = new HashMap<>();
    final List<JSONObject> reports = new ArrayList<>(), feedbacks = new ArrayList<>(), complaints = new ArrayList<>(), shares = new ArrayList<>(), questions = new ArrayList<>();
    /** user_id -> {reason, until (unix s)}. */
    final Map<String, JSONObject> bans = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Set<String> signs = new HashSet<>();
    final Map<String, Long> commentsReadAt = new HashMap<>();
    /** Keys of seeded images (served as generated PNGs). */
    final Set<String> seedKeys = new HashSet<>();
    int nextUser = 10100, nextList = 100, nextGroup = 20100, nextShine = 100, nextComment = 1000, nextBuy = 100;

    Store(String seedText) {
        JSONObject s = JSON.parseObject(seedText);
        collectKeys(s);
        config = s.getJSONObject("config");
        for (Object o : s.getJSONArray("categories")) categories.add((JSONObject) o);
        load(s, "shops", "shop_id", shops);
        load(s, "brands", "brand_id", brands);
        load(s, "goods", "goods_id", goods);
        load(s, "articles", "article_id", articles);
        load(s, "ads", "ads_id", ads);
        load(s, "surveys", "survey_id", surveys);
        load(s, "banners", "activity_id", banners);
        load(s, "users", "user_id", users);
        for (JSONObject u : users.values()) {
            u.put("uniqid", token());
            u.put("im_login_name", u.getString("user_id"));
            u.put("im_login_passwd", token().substring(0, 12));
            u.putIfAbsent("user_status", "1");
            u.putIfAbsent("step_num", "0");
            u.putIfAbsent("pull_set", "1");
            for (Object b : u.getJSONArray("buys") == null ? new JSONArray() : u.getJSONArray("buys")) {
                JSONObject bo = (JSONObject) b;
                JSONObject b1 = buy(u.getString("user_id"), bo.getString("goods_id"), bo.getIntValue("secret"));
                if (bo.containsKey("time")) b1.put("time", bo.getLongValue("time"));
                buys.add(b1);
            }
            u.remove("buys");
        }
        load(s, "lists", "list_id", lists);
        load(s, "groups", "group_id", groups);
        load(s, "shines", "shine_id", shines);
        load(s, "comments", "id", comments);
        for (Object f : s.getJSONArray("follows")) follows.add(String.join("|", ((JSONArray) f).toJavaList(String.class)));
        for (Object f : s.getJSONArray("favs")) favs.add(String.join("|", ((JSONArray) f).toJavaList(String.class)));
        for (JSONObject g : groups.values()) g.putIfAbsent("blocked", new JSONArray());
    }

    private void load(JSONObject s, String name, String id, Map<String, JSONObject> into) {
        for (Object o : s.getJSONArray(name)) into.put(((JSONObject) o).getString(id), (JSONObject) o);
    }

    private void collectKeys(Object o) {
        if (o instanceof JSONObject) for (Object v : ((JSONObject) o).values()) collectKeys(v);
        else if (o instanceof JSONArray) for (Object v : (JSONArray) o) collectKeys(v);
        else if (o instanceof String && (((String) o).startsWith("seed/") || ((String) o).startsWith("avatar/"))) seedKeys.add((String) o);
    }

    String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append("0123456789abcdef".charAt(rnd.nextInt(16)));
        return sb.toString();
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String fmt(String pattern, long unix) { return new SimpleDateFormat(pattern).format(new Date(unix * 1000)); }

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** Page p (1-based) of a list; page <= 0 is treated as 1. */
    static <T> List<T> page(List<T> all, int p, int size) {
        int from = (Math.max(p, 1) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static int nextPage(int total, int p, int size) { return Math.max(p, 1) * size < total ? Math.max(p, 1) + 1 : 0; }

    JSONObject buy(String uid, String gid, int secret) {
        return o("buy_id", String.valueOf(nextBuy++), "user_id", uid, "goods_id", gid, "secret", secret, "time", now());
    }

    void forEachImAccount(BiConsumer<String, String> f) {
        for (JSONObject u : users.values()) f.accept(u.getString("im_login_name"), u.getString("im_login_passwd"));
    }

    // ---- look-ups ----

    JSONObject userByUniqid(String uniqid) {
        if (uniqid == null || uniqid.isEmpty()) return null;
        for (JSONObject u : users.values()) if (uniqid.equals(u.getString("uniqid"))) return u;
        return null;
    }

    JSONObject userByMobile(String mobile) {
        if (mobile == null) return null;
        for (JSONObject u : users.values()) if (mobile.trim().equals(u.getString("mobile"))) return u;
        return null;
    }

    JSONObject need(Map<String, JSONObject> m, String id, String what) {
        JSONObject x = id == null ? null : m.get(id);
        if (x == null) throw new Backend.Fail(what + "不存在");
        return x;
    }

    boolean has(Set<String> set, JSONObject user, Object type, Object obj) {
        return user != null && set.contains(user.getString("user_id") + "|" + type + "|" + obj);
    }

    /** Ids of users that have type|obj in the set (followers, favourers, likers). */
    List<String> whoHas(Set<String> set, Object type, Object obj) {
        String suffix = "|" + type + "|" + obj;
        return set.stream().filter(k -> k.endsWith(suffix)).map(k -> k.substring(0, k.indexOf('|'))).collect(Collectors.toList());
    }

    /** Object ids of the given type the user has in the set, most recent first. */
    List<String> objectsOf(Set<String> set, String uid, Object type) {
        String prefix = uid + "|" + type + "|";
        List<String> l = set.stream().filter(k -> k.startsWith(prefix)).map(k -> k.substring(prefix.length())).collect(Collectors.toList());
        java.util.Collections.reverse(l);
        return l;
    }

    boolean follows(String a, String b) { return follows.contains(a + "|8|" + b); }

    List<JSONObject> buysOf(String uid, boolean includeSecret) {
        return buys.stream().filter(b -> b.getString("user_id").equals(uid) && (includeSecret || b.getIntValue("secret") == 0))
                .sorted(Comparator.comparingLong((JSONObject b) -> b.getLongValue("time")).reversed()).collect(Collectors.toList());
    }

    JSONObject buyOf(String uid, String gid) {
        for (JSONObject b : buys) if (b.getString("user_id").equals(uid) && b.getString("goods_id").equals(gid)) return b;
        return null;
    }

    List<String> members(JSONObject g) { return g.getJSONArray("members").toJavaList(String.class); }

    List<String> groupMembersByIm(String imId) {
        for (JSONObject g : groups.values()) if (g.getString("group_im_id").equals(imId)) return members(g);
        return new ArrayList<>();
    }

    /** The chat group of an object (type 1 shop, 2 brand, 3 goods, 5 list, 8 user), or null. */
    JSONObject groupOf(Object type, Object obj) {
        for (JSONObject g : groups.values())
            if (String.valueOf(type).equals(g.getString("group_type_id")) && String.valueOf(obj).equals(g.getString("group_object_id"))) return g;
        return null;
    }

    List<JSONObject> groupsOf(String uid) {
        return groups.values().stream().filter(g -> members(g).contains(uid)).collect(Collectors.toList());
    }

    List<JSONObject> listsOf(String uid) {
        List<JSONObject> l = lists.values().stream().filter(x -> x.getString("user_id").equals(uid)).collect(Collectors.toList());
        java.util.Collections.reverse(l);
        return l;
    }

    List<JSONObject> shinesOf(String uid) {
        List<JSONObject> l = shines.values().stream().filter(x -> x.getString("user_id").equals(uid)).collect(Collectors.toList());
        java.util.Collections.reverse(l);
        return l;
    }

    List<String> feedbackTags(Object type) {
        JSONArray a = config.getJSONObject("feedback_tag").getJSONArray(String.valueOf(type));
        return a == null ? new ArrayList<>() : a.toJavaList(String.class);
    }

    String catName(Object cateId) {
        for (JSONObject c : categories) if (c.getString("cate_id").equals(String.valueOf(cateId))) return c.getString("cate_name");
        return "";
    }

    List<String> userTags(JSONObject u) {
        List<String> t = new ArrayList<>();
        for (Object c : u.getJSONArray("categories") == null ? new JSONArray() : u.getJSONArray("categories")) t.add(catName(c));
        if (u.getJSONArray("geek_tag") != null) t.addAll(u.getJSONArray("geek_tag").toJavaList(String.class));
        return t;
    }

    // ---- JSON shapes the client reads ----

    /** User row: lists of fans/follows/buyers, group members, search results. */
    JSONObject userBrief(JSONObject u, JSONObject viewer, Backend.Req r) {
        String id = u.getString("user_id");
        return o("user_id", id, "user_nickname", u.getString("user_nickname"), "user_avatar_img", r.url(u.getString("avatar")),
                "user_signature", u.getString("user_signature"), "user_sex", u.getString("user_sex"),
                "user_is_follow", viewer != null && follows(viewer.getString("user_id"), id) ? 1 : 0, "user_tags", userTags(u),
                "user_gps_address", u.getString("user_gps_address"), "user_star_status", u.getString("user_star_status"));
    }

    /** Full public profile (userinfo, feed user card, visitor list). Carries uniqid: the client uses it as header for that user's lists. */
    JSONObject userFull(JSONObject u, JSONObject viewer, Backend.Req r) {
        String id = u.getString("user_id");
        JSONObject o = userBrief(u, viewer, r);
        o.put("uniqid", u.getString("uniqid"));
        o.put("user_status", u.getString("user_status"));
        for (String k : new String[]{"user_birthday", "user_is_parent", "user_is_married", "user_baby_birthday", "user_sexual_orientation"})
            o.put(k, u.getString(k) == null ? "" : u.getString(k));
        o.put("user_geek_tag", u.getJSONArray("geek_tag") == null ? new JSONArray() : u.getJSONArray("geek_tag"));
        o.put("user_fans_num", whoHas(follows, 8, id).size());
        o.put("user_follow_num", objectsOf(follows, id, 8).size());
        o.put("user_shine_num", shinesOf(id).size());
        o.put("user_buy_num", buysOf(id, viewer != null && viewer.getString("user_id").equals(id)).size());
        o.put("user_list_num", listsOf(id).size());
        o.put("user_group_num", groupsOf(id).size());
        o.put("user_fav_num", objectsOf(favs, id, 3).size() + objectsOf(favs, id, 5).size());
        o.put("is_friend", viewer != null && follows(viewer.getString("user_id"), id) && follows(id, viewer.getString("user_id")) ? 1 : 0);
        o.put("user_ext_create_time", String.valueOf(u.getLongValue("create_time")));
        return o;
    }

    /** The signed-in user as login/reg/reginfo/passwdreset/sendmobilesms/own userinfo return it. */
    JSONObject session(JSONObject u, Backend.Req r) {
        JSONObject o = Backend.ok();
        o.putAll(userFull(u, u, r));
        o.put("user_mobile", u.getString("mobile"));
        o.put("im_login_name", u.getString("im_login_name"));
        o.put("im_login_passwd", u.getString("im_login_passwd"));
        o.put("step_num", u.getString("step_num"));
        return o;
    }

    JSONObject groupBrief(JSONObject g) {
        if (g == null) return null;
        return o("group_id", g.getString("group_id"), "group_im_id", g.getString("group_im_id"), "group_name", g.getString("group_name"),
                "group_chat_num", String.valueOf(members(g).size()), "group_user_num", members(g).size());
    }

    JSONObject goodsOut(JSONObject g, JSONObject viewer, Backend.Req r) {
        String id = g.getString("goods_id");
        JSONObject shop = shops.get(g.getString("shop_id"));
        List<String> imgs = g.getJSONArray("goods_imgs").toJavaList(String.class).stream().map(r::url).collect(Collectors.toList());
        int fav = has(favs, viewer, 3, id) ? 1 : 0;
        JSONObject mine = viewer == null ? null : buyOf(viewer.getString("user_id"), id);
        double price = g.getDoubleValue("goods_sale_price");
        JSONObject o = o("goods_id", id, "goods_name", g.getString("goods_name"), "goods_sale_price", g.getString("goods_sale_price"),
                "goods_market_price", g.getString("goods_market_price"), "goods_min_price", price, "goods_max_price", g.getDoubleValue("goods_market_price"),
                "goods_image", r.url(g.getString("goods_image")), "goods_image_key", r.url(g.getString("goods_image")), "goods_imgs", imgs,
                "goods_status", g.getString("goods_status"), "channel_name", g.getString("channel_name"), "goods_channel_id", g.getString("goods_channel_id"),
                "goods_channel_origin_id", "o" + id, "goods_channel_origin_url", r.url("/4_0_0/goodsjump?goods_id=" + id), "goods_ext_id", id,
                "goods_create_time", g.getString("goods_create_time"), "goods_sale_num", g.getString("goods_sale_num"),
                "goods_comment_num", String.valueOf(shines.values().stream().filter(s -> id.equals(s.getString("goods_id"))).count()),
                "goods_buy_num", String.valueOf(buys.stream().filter(b -> b.getString("goods_id").equals(id)).count()),
                "goods_fav_num", whoHas(favs, 3, id).size(), "goods_is_fav", fav, "is_fav", fav, "goods_is_buy", mine == null ? 0 : 1,
                "shine_first_money", g.getString("shine_first_money"), "brand_id", g.getString("brand_id"), "shop_id", g.getString("shop_id"),
                "shop_name", shop == null ? "" : shop.getString("shop_name"), "shop_logo", shop == null ? "" : r.url(shop.getString("shop_logo")),
                "shop_name_first_word", shop == null ? "" : shop.getString("shop_name_first_word"),
                "shop_goods_num", shop == null ? 0 : goodsOfShop(shop.getString("shop_id")).size(),
                "similar_num", similarGoods(g).size(), "feedback_tag", feedbackTags(3), "recommend_reason", g.getString("recommend_reason"),
                "chat_num", groupOf(3, id) == null ? "0" : String.valueOf(members(groupOf(3, id)).size()));
        if (groupOf(3, id) != null) o.put("group_info", groupBrief(groupOf(3, id)));
        if (mine != null) {
            o.put("buy_id", mine.getString("buy_id"));
            o.put("buy_is_secret", mine.getIntValue("secret"));
            o.put("buy_create_time", fmt("yyyy-MM-dd HH:mm:ss", mine.getLongValue("time")));
        }
        return o;
    }

    List<JSONObject> goodsOfShop(String shopId) {
        return goods.values().stream().filter(g -> shopId.equals(g.getString("shop_id"))).collect(Collectors.toList());
    }

    List<JSONObject> goodsOfBrand(String brandId) {
        return goods.values().stream().filter(g -> brandId.equals(g.getString("brand_id"))).collect(Collectors.toList());
    }

    List<JSONObject> similarGoods(JSONObject g) {
        return goods.values().stream().filter(x -> x != g && x.getString("cate_id").equals(g.getString("cate_id"))).collect(Collectors.toList());
    }

    /** Goods sorted by the client's sort codes: 0 default, 1 newest, 3 sales, 5 price high-low, 6 price low-high. */
    static List<JSONObject> sortGoods(List<JSONObject> l, int sort) {
        List<JSONObject> s = new ArrayList<>(l);
        if (sort == 1) s.sort(Comparator.comparing((JSONObject g) -> g.getString("goods_create_time")).reversed());
        else if (sort == 3) s.sort(Comparator.comparingInt((JSONObject g) -> g.getIntValue("goods_sale_num")).reversed());
        else if (sort == 5) s.sort(Comparator.comparingDouble((JSONObject g) -> g.getDoubleValue("goods_sale_price")).reversed());
        else if (sort == 6) s.sort(Comparator.comparingDouble((JSONObject g) -> g.getDoubleValue("goods_sale_price")));
        return s;
    }

    JSONObject shopOut(JSONObject s, JSONObject viewer, Backend.Req r) {
        String id = s.getString("shop_id");
        List<JSONObject> gl = goodsOfShop(id);
        List<String> imgs = new ArrayList<>();
        for (int i = 0; !gl.isEmpty() && i < 10; i++) imgs.add(r.url(gl.get(i % gl.size()).getString("goods_image")));
        JSONObject o = o("shop_id", id, "shop_name", s.getString("shop_name"), "shop_logo", r.url(s.getString("shop_logo")),
                "channel_name", s.getString("channel_name"), "goods_num", String.valueOf(gl.size()), "shop_new_goods_num", String.valueOf(Math.min(2, gl.size())),
                "shop_name_first_word", s.getString("shop_name_first_word"), "shop_description", s.getString("shop_description"),
                "shop_goods_avg_price", String.format("%.2f", gl.stream().mapToDouble(g -> g.getDoubleValue("goods_sale_price")).average().orElse(0)),
                "shop_status", "0", "shop_create_time", s.getString("shop_create_time"), "recommend_reason", s.getString("recommend_reason"),
                "is_fav", has(follows, viewer, 1, id) ? 1 : 0, "shop_goods_imgs", imgs, "shop_follow_num", whoHas(follows, 1, id).size());
        if (groupOf(1, id) != null) o.put("group_info", groupBrief(groupOf(1, id)));
        return o;
    }

    JSONObject brandOut(JSONObject b, JSONObject viewer, Backend.Req r) {
        String id = b.getString("brand_id");
        List<JSONObject> gl = goodsOfBrand(id);
        JSONObject o = o("brand_id", id, "brand_name", b.getString("brand_name"), "brand_en_name", b.getString("brand_en_name"),
                "brand_logo", r.url(b.getString("brand_logo")), "brand_backgroud", r.url(b.getString("brand_backgroud")),
                "brand_summary", b.getString("brand_description"), "brand_description", b.getString("brand_description"),
                "brand_name_first_word", b.getString("brand_name_first_word"), "brand_name_pinyin", b.getString("brand_name_pinyin"),
                "brand_ext_id", id, "goods_num", String.valueOf(gl.size()), "brand_new_goods_num", String.valueOf(Math.min(2, gl.size())),
                "recommend_reason", b.getString("recommend_reason"), "is_fav", has(follows, viewer, 2, id) ? 1 : 0,
                "brand_follow_num", whoHas(follows, 2, id).size(),
                "brand_goods", page(gl, 1, 4).stream().map(g -> goodsOut(g, viewer, r)).collect(Collectors.toList())); // the feed card has four goods slots
        if (groupOf(2, id) != null) o.put("group_info", groupBrief(groupOf(2, id)));
        return o;
    }

    JSONObject listOut(JSONObject l, JSONObject viewer, Backend.Req r) {
        String id = l.getString("list_id");
        JSONObject owner = users.get(l.getString("user_id"));
        JSONArray items = new JSONArray();
        int sort = 0;
        for (Object io : l.getJSONArray("items")) {
            JSONObject it = (JSONObject) io;
            JSONObject g = goods.get(it.getString("goods_id"));
            if (g == null) continue;
            items.add(o("list_item_id", id + "_" + sort, "list_id", id, "list_item_object_id", g.getString("goods_id"), "list_item_object_type_id", "3",
                    "list_item_sort", String.valueOf(sort++), "list_item_create_time", l.getString("list_create_time"),
                    "list_item_object_image", r.url(g.getString("goods_image")), "list_item_name", g.getString("goods_name"),
                    "channel_name", g.getString("channel_name"), "list_item_object_description", it.getString("desc") == null ? "" : it.getString("desc"),
                    "goods_name", g.getString("goods_name"), "goods_id", g.getString("goods_id"), "goods_sale_price", g.getString("goods_sale_price")));
        }
        int fav = has(favs, viewer, 5, id) ? 1 : 0;
        JSONObject o = o("list_id", id, "list_name", l.getString("list_name"), "list_description", l.getString("list_description"),
                "list_create_time", l.getString("list_create_time"), "list_item_type_id", "3", "list_item_num", String.valueOf(items.size()),
                "list_items", items, "list_logo", items.isEmpty() ? "" : items.getJSONObject(0).getString("list_item_object_image"),
                "user_id", owner.getString("user_id"), "user_nickname", owner.getString("user_nickname"), "user_avatar_img", r.url(owner.getString("avatar")),
                "list_fav_num", whoHas(favs, 5, id).size(), "list_like_num", 0, "user_is_fav", fav, "is_fav", fav, "list_from", 0,
                "recommend_reason", l.getString("recommend_reason"),
                "chat_num", groupOf(5, id) == null ? "0" : String.valueOf(members(groupOf(5, id)).size()));
        if (groupOf(5, id) != null) o.put("group_info", groupBrief(groupOf(5, id)));
        return o;
    }

    JSONObject groupOut(JSONObject g, JSONObject viewer, Backend.Req r) {
        List<String> m = members(g);
        JSONObject owner = users.get(g.getString("user_id"));
        return o("group_id", g.getString("group_id"), "group_im_id", g.getString("group_im_id"), "group_name", g.getString("group_name"),
                "group_type_id", g.getString("group_type_id"), "group_object_id", g.getString("group_object_id"),
                "group_object_name", objectName(g.getString("group_type_id"), g.getString("group_object_id")),
                "group_logo", r.url(g.getString("group_logo")),
                "group_logos", m.stream().limit(4).map(id -> r.url(users.get(id).getString("avatar"))).collect(Collectors.toList()),
                "group_tags", g.getJSONArray("group_tags") == null ? new JSONArray() : g.getJSONArray("group_tags"),
                "user_id", g.getString("user_id"), "user_nickname", owner == null ? "" : owner.getString("user_nickname"),
                "user_avatar_img", owner == null ? "" : r.url(owner.getString("avatar")),
                "group_status", g.getString("group_status") == null ? "0" : g.getString("group_status"),
                "group_create_time", g.getString("group_create_time"), "group_user_num", m.size(),
                "chat_num", String.valueOf(m.size()), "group_chat_num", String.valueOf(m.size()),
                "user_joined", viewer != null && m.contains(viewer.getString("user_id")) ? 1 : 0, "group_chats", new JSONArray(),
                // what a group card (GroupCardFragment) draws: tag names, owner's avatar, two title lines, background
                "group_tag_name", g.getJSONArray("group_tags") == null ? new JSONArray() : g.getJSONArray("group_tags"),
                "group_user_logo", owner == null ? "" : r.url(owner.getString("avatar")), "group_tittle_2", g.getString("group_name"),
                "group_tittle_1", m.size() + "人在聊", "group_background", r.url(g.getString("group_logo")));
    }

    String objectName(String type, String obj) {
        JSONObject x;
        switch (type == null ? "" : type) {
            case "1": x = shops.get(obj); return x == null ? "" : x.getString("shop_name");
            case "2": x = brands.get(obj); return x == null ? "" : x.getString("brand_name");
            case "3": x = goods.get(obj); return x == null ? "" : x.getString("goods_name");
            case "5": x = lists.get(obj); return x == null ? "" : x.getString("list_name");
            case "8": x = users.get(obj); return x == null ? "" : x.getString("user_nickname");
            default: return "";
        }
    }

    JSONObject shineOut(JSONObject s, JSONObject viewer, Backend.Req r) {
        String id = s.getString("shine_id");
        JSONObject u = users.get(s.getString("user_id"));
        JSONObject g = goods.get(s.getString("goods_id"));
        JSONObject act = banners.get(s.getString("activity_id"));
        String img = r.url(s.getString("shine_img"));
        JSONObject o = o("shine_id", id, "user_id", u.getString("user_id"), "user_nickname", u.getString("user_nickname"),
                "user_avatar_img", r.url(u.getString("avatar")), "shine_name", g == null ? s.getString("shine_desc") : g.getString("goods_name"),
                "shine_description", s.getString("shine_desc"), "shine_image_url", img, "image_height", "400", "shine_image_height", "400",
                "shine_imgs", new String[]{img}, "url_list", new String[]{img},
                "image_lists", o("list", new Object[]{o("url", img, "height", "400")}),
                "shine_video_url", r.url(s.getString("shine_video")), "shine_video_time", s.getString("video_time"),
                "shine_view_num", String.valueOf(s.getIntValue("view_num")), "shine_like_num", String.valueOf(whoHas(likes, 4, id).size()),
                "shine_create_time", fmt("yy-MM-dd HH:mm:ss", s.getLongValue("time")),
                "shine_activity_title", act == null ? "" : act.getString("activity_name"),
                "shine_goods_is_buy", g != null && buyOf(u.getString("user_id"), g.getString("goods_id")) != null ? "1" : "0",
                "user_is_follow", viewer != null && follows(viewer.getString("user_id"), u.getString("user_id")) ? "1" : "0",
                "user_is_like", has(likes, viewer, 4, id) ? "1" : "0", "share_url", r.url("/page/shine/" + id));
        if (g != null) {
            o.put("goods_id", g.getString("goods_id"));
            o.put("goods_name", g.getString("goods_name"));
            o.put("goods_image", r.url(g.getString("goods_image")));
            o.put("goods_info", o("goods_id", g.getString("goods_id"), "goods_name", g.getString("goods_name"), "goods_sale_price", g.getString("goods_sale_price"),
                    "goods_image_key", r.url(g.getString("goods_image")), "goods_image", r.url(g.getString("goods_image"))));
        }
        return o;
    }

    JSONObject commentOut(JSONObject c, Backend.Req r) {
        JSONObject u = users.get(c.getString("user_id"));
        JSONObject at = c.getString("at_user_id") == null ? null : users.get(c.getString("at_user_id"));
        return o("id", c.getString("id"), "content", c.getString("content"), "user_id", u.getString("user_id"),
                "user_nickname", u.getString("user_nickname"), "user_avatar_img", r.url(u.getString("avatar")),
                "comment_time", fmt("MM-dd HH:mm", c.getLongValue("time")),
                "mentioned_user_id", at == null ? "" : at.getString("user_id"), "mentioned_user_nickname", at == null ? "" : at.getString("user_nickname"));
    }

    /** Comments by others on the user's shines. */
    List<JSONObject> commentsOnShinesOf(String uid) {
        List<JSONObject> l = comments.values().stream().filter(c -> {
            JSONObject s = shines.get(c.getString("shine_id"));
            return s != null && s.getString("user_id").equals(uid) && !c.getString("user_id").equals(uid);
        }).collect(Collectors.toList());
        java.util.Collections.reverse(l);
        return l;
    }
}
