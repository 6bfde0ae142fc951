/*
 * STAND-IN (part of the backend replacement, see Backend.java): follows, fans, friends, groups
 * (with the CMD messages the server raises through the chat relay), shines and comments,
 * deletion of own content, feedback, reports, shares.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.Backend.ok;
import static backend.FeedApi.paged;
import static backend.Store.o;

class SocialApi {
    static Store s() { return Backend.store; }

    static void register(Map<String, Backend.Api> m) {
        m.put("follow", SocialApi::follow);
        m.put("followuser", r -> {
            String uid = r.p("user_id") == null || r.p("user_id").isEmpty() ? r.user().getString("user_id") : s().need(s().users, r.p("user_id"), "用户").getString("user_id");
            List<JSONObject> all = s().objectsOf(s().follows, uid, 8).stream().map(s().users::get).collect(Collectors.toList());
            JSONObject o = paged(r, "follow_list", all, u -> s().userBrief(u, r.me, r));
            o.put("follow_num", all.size());
            return o;
        });
        m.put("followshop", r -> paged(r, "follow_list", s().objectsOf(s().follows, r.user().getString("user_id"), 1).stream().map(s().shops::get)
                .collect(Collectors.toList()), x -> s().shopOut(x, r.me, r)));
        m.put("followbrand", r -> paged(r, "follow_list", s().objectsOf(s().follows, r.user().getString("user_id"), 2).stream().map(s().brands::get)
                .collect(Collectors.toList()), x -> s().brandOut(x, r.me, r)));
        m.put("fansuser", r -> {
            String uid = s().need(s().users, r.p("obj_id"), "用户").getString("user_id");
            List<JSONObject> all = s().whoHas(s().follows, 8, uid).stream().map(s().users::get).collect(Collectors.toList());
            java.util.Collections.reverse(all);
            JSONObject o = paged(r, "fans_list", all, u -> s().userBrief(u, r.me, r));
            o.put("fans_num", all.size());
            return o;
        });
        m.put("userlist", SocialApi::userlist);
        m.put("getfriend", r -> {
            String me = r.user().getString("user_id");
            JSONObject o = ok();
            o.put("user_list", s().users.values().stream().filter(u -> s().follows(me, u.getString("user_id")) && s().follows(u.getString("user_id"), me))
                    .map(u -> o("user_id", u.getString("user_id"), "user_nickname", u.getString("user_nickname"), "user_avatar_img", r.url(u.getString("avatar"))))
                    .collect(Collectors.toList()));
            return o;
        });
        m.put("mobiup", r -> {
            JSONObject me = r.user();
            JSONArray hits = new JSONArray();
            for (String sent : r.arr("mobis")) {
                String digits = sent.replaceAll("\\D", "");
                if (digits.startsWith("86") && digits.length() == 13) digits = digits.substring(2);
                JSONObject u = s().userByMobile(digits);
                if (u != null && u != me)
                    hits.add(o("user_mobile", sent, "user_id", u.getString("user_id"), "user_nickname", u.getString("user_nickname"), "user_avatar_img", r.url(u.getString("avatar"))));
            }
            JSONObject o = ok();
            o.put("exist_mobi_list", hits);
            return o;
        });
        m.put("groupjoin", SocialApi::groupjoin);
        m.put("groupinfo", r -> {
            JSONObject g = s().need(s().groups, r.p("group_id"), "群组");
            JSONObject o = ok();
            o.put("user_total_num", String.valueOf(s().members(g).size()));
            o.put("group_info", groupCard(g, r));
            o.put("user_list", s().members(g).stream().map(id -> s().userBrief(s().users.get(id), r.me, r)).collect(Collectors.toList()));
            return o;
        });
        m.put("groupinfos", r -> {
            List<String> ims = r.arr("im_ids");
            JSONObject o = ok();
            o.put("group_list", s().groups.values().stream().filter(g -> ims.contains(g.getString("group_im_id"))).map(g -> groupCard(g, r)).collect(Collectors.toList()));
            return o;
        });
        m.put("groupblockuser", r -> {
            JSONObject g = s().need(s().groups, r.p("group_id"), "群组");
            if (!g.getString("user_id").equals(r.user().getString("user_id"))) throw new Backend.Fail("只有群主可以移除成员");
            String uid = r.need("user_id");
            if (uid.equals(g.getString("user_id")) || !g.getJSONArray("members").remove(uid)) throw new Backend.Fail("该用户不在群中");
            g.getJSONArray("blocked").add(uid);
            r.cmd(uid, "6", "group_im_ids", JSON.toJSONString(new String[]{g.getString("group_im_id")}));
            return ok();
        });
        m.put("usergroup", r -> {
            List<JSONObject> all = s().groupsOf(r.user().getString("user_id"));
            if (r.p("page") == null || r.p("page").isEmpty()) {
                JSONObject o = ok();
                o.put("group_list", all.stream().map(g -> groupCard(g, r)).collect(Collectors.toList()));
                o.put("next_page", 0);
                return o;
            }
            return paged(r, "group_list", all, g -> groupCard(g, r));
        });
        m.put("pulluser", r -> {
            JSONObject g = s().need(s().groups, r.p("group_id"), "群组");
            if (!s().members(g).contains(r.user().getString("user_id"))) throw new Backend.Fail("你不在该群中");
            for (String uid : r.arr("user_ids")) pull(r, g, s().need(s().users, uid, "用户"));
            return o("errorno", 0, "show_msg", "邀请已发送");
        });
        m.put("groupshine", r -> {
            JSONObject g = s().need(s().groups, r.p("group_id"), "群组");
            List<JSONObject> all = new ArrayList<>();
            for (String uid : s().members(g)) all.addAll(s().shinesOf(uid));
            JSONObject o = ok();
            o.put("shine_list", Store.page(all, r.pi("page", 1), Store.PAGE).stream().map(x -> s().shineOut(x, r.me, r)).collect(Collectors.toList()));
            return o;
        });
        // Leave a group (for the missing WaveHttpUtils.quitGroup): body group_id.
        m.put("groupquit", r -> {
            JSONObject g = s().need(s().groups, r.p("group_id"), "群组");
            String uid = r.user().getString("user_id");
            if (!g.getJSONArray("members").remove(uid)) throw new Backend.Fail("你不在该群中");
            if (uid.equals(g.getString("user_id")) && !s().members(g).isEmpty()) g.put("user_id", s().members(g).get(0));
            return ok();
        });
        // Rename a group (for the missing EditGroupNameActivity): body group_id, group_name; members get CMD 5.
        m.put("groupedit", r -> {
            JSONObject g = s().need(s().groups, r.p("group_id"), "群组"), u = r.user();
            if (!s().members(g).contains(u.getString("user_id"))) throw new Backend.Fail("你不在该群中");
            String name = r.need("group_name");
            if (name.length() > 20) throw new Backend.Fail("群名不能超过20个字");
            g.put("group_name", name);
            for (String m2 : s().members(g))
                if (!m2.equals(u.getString("user_id")))
                    r.groupCmd(m2, g.getString("group_im_id"), "5", "group_id", g.getString("group_id"), "group_name", name, "user_id", u.getString("user_id"),
                            "user_nickname", u.getString("user_nickname"), "msg", "修改群名为\"" + name + "\""); // the client puts the renamer's nickname in front
            return ok();
        });
        m.put("shinerecommend", SocialApi::shinerecommend);
        m.put("shineinfo", r -> {
            JSONObject x = s().shines.get(r.p("shine_id"));
            if (x == null) throw new Backend.Fail("该晒单已删除");
            JSONObject o = ok();
            o.putAll(s().shineOut(x, r.me, r));
            return o;
        });
        m.put("shinegetcomment", r -> {
            String id = s().need(s().shines, r.p("shine_id"), "晒单").getString("shine_id");
            List<JSONObject> all = s().comments.values().stream().filter(c -> c.getString("shine_id").equals(id)).collect(Collectors.toList());
            JSONObject o = ok();
            o.put("list", Store.page(all, r.pi("page", 1), Store.PAGE).stream().map(c -> s().commentOut(c, r)).collect(Collectors.toList()));
            return o;
        });
        m.put("shineaddcomment", r -> {
            JSONObject u = r.user();
            String id = s().need(s().shines, r.p("shine_id"), "晒单").getString("shine_id");
            String text = r.p("text") == null ? "" : r.p("text").trim();
            if (text.isEmpty()) throw new Backend.Fail("评论不能为空！");
            String at = r.p("at_user_id");
            String cid = String.valueOf(s().nextComment++);
            s().comments.put(cid, o("id", cid, "shine_id", id, "user_id", u.getString("user_id"), "content", text,
                    "at_user_id", at != null && s().users.containsKey(at) ? at : null, "time", Store.now()));
            return o("errorno", 0, "show_msg", "", "comment_id", cid);
        });
        m.put("shinedelcomment", r -> {
            JSONObject c = s().need(s().comments, r.p("comment_id"), "评论");
            String uid = r.user().getString("user_id");
            JSONObject sh = s().shines.get(c.getString("shine_id"));
            if (!uid.equals(c.getString("user_id")) && (sh == null || !uid.equals(sh.getString("user_id")))) throw new Backend.Fail("不能删除别人的评论");
            s().comments.remove(c.getString("id"));
            return ok();
        });
        m.put("shineusercomment", r -> {
            String uid = r.user().getString("user_id");
            int p = r.pi("page", 1);
            if (p <= 1) s().commentsReadAt.put(uid, Store.now() + 1);
            JSONObject o = ok();
            o.put("list", Store.page(s().commentsOnShinesOf(uid), p, Store.PAGE).stream().map(c -> {
                JSONObject co = s().commentOut(c, r);
                co.put("shine_info", s().shineOut(s().shines.get(c.getString("shine_id")), r.me, r));
                return co;
            }).collect(Collectors.toList()));
            return o;
        });
        m.put("shineaddvideo", r -> {
            JSONObject u = r.user();
            String goods = r.p("shine_goods");
            if (goods != null && !goods.isEmpty()) s().need(s().goods, goods, "商品");
            String id = String.valueOf(s().nextShine++);
            s().shines.put(id, o("shine_id", id, "user_id", u.getString("user_id"), "goods_id", goods == null || goods.isEmpty() ? null : goods,
                    "shine_desc", r.need("shine_desc"), "shine_img", r.need("shine_img"), "shine_video", r.need("shine_video"),
                    "video_time", String.valueOf(r.pi("video_time", 0)), "view_num", 0, "time", Store.now()));
            return o("errorno", 0, "show_msg", "", "shine_id", id, "share_url", r.url("/page/shine/" + id));
        });
        m.put("shineactivitylist", r -> {
            String act = s().need(s().banners, r.p("id"), "活动").getString("activity_id");
            List<JSONObject> all = s().shines.values().stream().filter(x -> act.equals(x.getString("activity_id"))).collect(Collectors.toList());
            JSONObject o = ok();
            o.put("shine_list", Store.page(all, r.pi("page", 1), Store.PAGE).stream().map(x -> s().shineOut(x, r.me, r)).collect(Collectors.toList()));
            return o;
        });
        m.put("usershinelist", r -> {
            String uid = r.p("user_id") == null || r.p("user_id").isEmpty() ? r.user().getString("user_id") : s().need(s().users, r.p("user_id"), "用户").getString("user_id");
            JSONObject o = ok();
            o.put("shine_list", Store.page(s().shinesOf(uid), r.pi("page", 1), Store.PAGE).stream().map(x -> s().shineOut(x, r.me, r)).collect(Collectors.toList()));
            return o;
        });
        m.put("like", r -> {
            String uid = r.user().getString("user_id");
            if (!"4".equals(r.p("type_id"))) throw new Backend.Fail("参数错误");
            String id = s().need(s().shines, r.p("obj_id"), "晒单").getString("shine_id");
            if ("1".equals(r.p("is_like"))) s().likes.add(uid + "|4|" + id); else s().likes.remove(uid + "|4|" + id);
            return ok();
        });
        m.put("videodone", r -> {
            JSONObject x = s().need(s().shines, r.p("shine_id"), "晒单");
            x.put("view_num", x.getIntValue("view_num") + 1);
            return ok();
        });
        m.put("ugcdel", SocialApi::ugcdel);
        m.put("feedback", r -> {
            String uid = r.user().getString("user_id"), fb = r.p("fb_type_id"), type = r.p("type_id"), obj = r.p("obj_id") == null ? "" : r.p("obj_id");
            s().feedbacks.add(o("user_id", uid, "fb_type_id", fb, "fb_tag_str", r.p("fb_tag_str"), "type_id", type, "obj_id", obj, "time", Store.now()));
            if (!"1".equals(fb)) // "not interested" (0) or a removed system card (no fb_type_id; a null type_id is an ad card)
                s().hidden.computeIfAbsent(uid, k -> new HashSet<>()).add((type == null || type.isEmpty() ? "15" : type) + "|" + obj);
            return ok();
        });
        m.put("report", SocialApi::report);
        m.put("sharefeedback", r -> {
            s().shares.add(o("user_id", r.user().getString("user_id"), "url", r.p("url"), "time", Store.now()));
            return ok();
        });
    }

    /** Group as group_card / group_info / group_list carry it; chat_type tells the client's local table group ("0") from the helper ("12"). */
    static JSONObject groupCard(JSONObject g, Backend.Req r) {
        JSONObject o = s().groupOut(g, r.me, r);
        o.put("chat_type", g.getString("group_id").equals(Store.HELPER) ? "12" : "0");
        return o;
    }

    static JSONObject follow(Backend.Req r) {
        String uid = r.user().getString("user_id"), type = r.need("type_id"), obj = r.need("obj_id");
        switch (type) {
            case "1": s().need(s().shops, obj, "店铺"); break;
            case "2": s().need(s().brands, obj, "品牌"); break;
            case "8":
                s().need(s().users, obj, "用户");
                if (obj.equals(uid)) throw new Backend.Fail("不能关注自己");
                break;
            default: throw new Backend.Fail("参数错误");
        }
        boolean on = "1".equals(r.p("is_follow"));
        if (on) s().follows.add(uid + "|" + type + "|" + obj); else s().follows.remove(uid + "|" + type + "|" + obj);
        return o("errorno", 0, "show_msg", on ? "已关注" : "已取消");
    }

    static JSONObject userlist(Backend.Req r) {
        String lt = r.need("list_type"), type = r.need("type_id"), obj = r.need("obj_id");
        List<JSONObject> rows = new ArrayList<>();
        if (lt.equals("1") && type.equals("3")) {
            String gid = s().need(s().goods, obj, "商品").getString("goods_id");
            for (JSONObject b : s().buys) {
                if (!b.getString("goods_id").equals(gid) || b.getIntValue("secret") == 1) continue;
                JSONObject u = s().users.get(b.getString("user_id"));
                JSONObject row = s().userBrief(u, r.me, r);
                JSONObject sh = s().shinesOf(u.getString("user_id")).stream().filter(x -> gid.equals(x.getString("goods_id"))).findFirst().orElse(null);
                row.put("shine_id", sh == null ? "" : sh.getString("shine_id"));
                row.put("shine_status", FeedApi.shineStatus(u.getString("user_id"), gid));
                row.put("shine_video_time", sh == null ? "0" : sh.getString("video_time"));
                rows.add(row);
            }
        } else if (lt.equals("2") && (type.equals("1") || type.equals("2"))) {
            s().need(type.equals("1") ? s().shops : s().brands, obj, type.equals("1") ? "店铺" : "品牌");
            for (String id : s().whoHas(s().follows, type, obj)) rows.add(s().userBrief(s().users.get(id), r.me, r));
        } else if (lt.equals("3") && (type.equals("3") || type.equals("5"))) {
            s().need(type.equals("3") ? s().goods : s().lists, obj, type.equals("3") ? "商品" : "清单");
            for (String id : s().whoHas(s().favs, type, obj)) rows.add(s().userBrief(s().users.get(id), r.me, r));
        } else throw new Backend.Fail("参数错误");
        return paged(r, "user_list", rows, x -> x);
    }

    static JSONObject newGroup(String name, String type, String obj, String owner, String logo, List<String> tags) {
        String id = String.valueOf(s().nextGroup++);
        JSONArray members = new JSONArray();
        members.add(owner);
        JSONObject g = o("group_id", id, "group_im_id", "8" + id, "group_name", name, "group_type_id", type, "group_object_id", obj,
                "user_id", owner, "group_logo", logo, "group_tags", tags, "group_status", "0", "group_create_time", String.valueOf(Store.now()),
                "members", members, "blocked", new JSONArray());
        s().groups.put(id, g);
        return g;
    }

    /** Pull a user into a group: directly (CMD 4 to all members) when they allow it, else an invitation (CMD 10). */
    static void pull(Backend.Req r, JSONObject g, JSONObject target) {
        JSONObject puller = r.me;
        String uid = target.getString("user_id");
        if (s().members(g).contains(uid)) return;
        if ("1".equals(target.getString("pull_set"))) {
            g.getJSONArray("members").add(uid);
            g.getJSONArray("blocked").remove(uid);
            for (String m : s().members(g))
                r.groupCmd(m, g.getString("group_im_id"), "4", "group_id", g.getString("group_id"), "group_im_id", g.getString("group_im_id"), "group_logo", r.url(g.getString("group_logo")),
                        "group_name", g.getString("group_name"), "group_type_id", g.getString("group_type_id"),
                        "pull_user_id", puller.getString("user_id"), "pull_user_nickname", puller.getString("user_nickname"),
                        "user_id", uid, "user_nickname", target.getString("user_nickname"),
                        "msg1", "邀请" + target.getString("user_nickname") + "加入了群聊", "msg2", puller.getString("user_nickname") + "邀请你加入了群聊");
        } else {
            r.cmd(uid, "10", "group_id", g.getString("group_id"), "group_im_id", g.getString("group_im_id"), "user_id", puller.getString("user_id"),
                    "user_nickname", puller.getString("user_nickname"), "user_avatar_img", r.url(puller.getString("avatar")),
                    "group_name", g.getString("group_name"), "show_msg", puller.getString("user_nickname") + "邀请你加入群聊「" + g.getString("group_name") + "」",
                    "group_logos", JSON.toJSONString(s().groupOut(g, null, r).get("group_logos")));
        }
    }

    static JSONObject groupjoin(Backend.Req r) {
        JSONObject me = r.user();
        String uid = me.getString("user_id");
        JSONObject g;
        String gid = r.p("group_id"), type = r.p("type_id"), obj = r.p("obj_id");
        if (gid != null && !gid.isEmpty()) {
            g = s().need(s().groups, gid, "群组");
            if (g.getJSONArray("blocked").contains(uid)) throw new Backend.Fail("你已被移出该群");
            if (!s().members(g).contains(uid)) g.getJSONArray("members").add(uid);
        } else if ("0".equals(type)) {
            String name = r.need("group_name");
            List<String> pulled = r.arr("user_list");
            if (pulled.isEmpty()) throw new Backend.Fail("请选择你要加入群组的人");
            for (String id : pulled) s().need(s().users, id, "用户");
            g = newGroup(name, "0", "0", uid, me.getString("avatar"), r.arr("group_tags"));
            for (String id : pulled) pull(r, g, s().users.get(id));
        } else {
            if (type == null || obj == null || obj.isEmpty()) throw new Backend.Fail("参数错误");
            String logo;
            switch (type) {
                case "1": logo = s().need(s().shops, obj, "店铺").getString("shop_logo"); break;
                case "2": logo = s().need(s().brands, obj, "品牌").getString("brand_logo"); break;
                case "3": logo = s().need(s().goods, obj, "商品").getString("goods_image"); break;
                case "5": logo = s().goods.get(s().need(s().lists, obj, "清单").getJSONArray("items").getJSONObject(0).getString("goods_id")).getString("goods_image"); break;
                case "8": logo = s().need(s().users, obj, "用户").getString("avatar"); break;
                default: throw new Backend.Fail("参数错误");
            }
            g = s().groupOf(type, obj);
            if (g == null) g = newGroup(s().objectName(type, obj), type, obj, uid, logo, new ArrayList<>());
            if (g.getJSONArray("blocked").contains(uid)) throw new Backend.Fail("你已被移出该群");
            if (!s().members(g).contains(uid)) g.getJSONArray("members").add(uid);
        }
        JSONObject o = ok();
        o.put("group_card", groupCard(g, r));
        return o;
    }

    static JSONObject shinerecommend(Backend.Req r) {
        String cat = r.p("cat") == null ? "1" : r.p("cat");
        List<JSONObject> all = new ArrayList<>(s().shines.values());
        java.util.Collections.reverse(all); // newest first
        if (cat.equals("0")) {
            String uid = r.me == null ? "" : r.me.getString("user_id");
            all = all.stream().filter(x -> s().follows(uid, x.getString("user_id"))).collect(Collectors.toList());
        } else if (cat.equals("1")) {
            all.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("view_num") + 10 * s().whoHas(s().likes, 4, x.getString("shine_id")).size()).reversed());
        }
        JSONObject o = ok();
        o.put("shine_list", Store.page(all, r.pi("page", 1), Store.PAGE).stream().map(x -> s().shineOut(x, r.me, r)).collect(Collectors.toList()));
        o.put("top_banner", FeedApi.banners("shine", r));
        return o;
    }

    static JSONObject ugcdel(Backend.Req r) {
        String uid = r.user().getString("user_id"), type = r.need("type_id"), obj = r.need("obj_id");
        if (type.equals("4")) {
            JSONObject x = s().need(s().shines, obj, "晒单");
            if (!uid.equals(x.getString("user_id"))) throw new Backend.Fail("只能删除自己的晒单");
            s().shines.remove(obj);
            s().comments.values().removeIf(c -> obj.equals(c.getString("shine_id")));
            s().likes.removeIf(k -> k.endsWith("|4|" + obj));
        } else if (type.equals("5")) {
            JSONObject x = s().need(s().lists, obj, "清单");
            if (!uid.equals(x.getString("user_id"))) throw new Backend.Fail("只能删除自己的清单");
            s().lists.remove(obj);
            s().favs.removeIf(k -> k.endsWith("|5|" + obj));
        } else throw new Backend.Fail("参数错误");
        return ok();
    }

    /** A report: stored, and (as the client's confirmation text says) the reported user is banned for a while, told by CMD 1. */
    static JSONObject report(Backend.Req r) {
        JSONObject me = r.user();
        String type = r.need("type_id"), obj = r.p("obj_id");
        List<String> opts = r.arr("options");
        s().reports.add(o("user_id", me.getString("user_id"), "type_id", type, "obj_id", obj, "obj_content", r.p("obj_content"),
                "options", opts, "reason", r.p("reason"), "from", r.p("from"), "time", Store.now()));
        String target = null;
        switch (type) {
            case "4": target = s().shines.containsKey(obj) ? s().shines.get(obj).getString("user_id") : null; break;
            case "103": target = s().comments.containsKey(obj) ? s().comments.get(obj).getString("user_id") : null; break;
            case "8": target = s().users.containsKey(obj) ? obj : null; break;
            case "9": target = s().groups.containsKey(obj) ? s().groups.get(obj).getString("user_id") : null; break;
            case "5": target = s().lists.containsKey(obj) ? s().lists.get(obj).getString("user_id") : null; break;
        }
        if (target == null || target.equals(me.getString("user_id")) || target.equals(Store.HELPER)) return o("errorno", 0, "show_msg", "举报已提交");
        int secs = s().config.getIntValue("report_ban_seconds");
        String label = opts.isEmpty() || opts.get(0).isEmpty() ? "其他" : opts.get(0);
        String reason = "你因被举报“" + label + "”被暂时封禁";
        s().bans.put(target, o("reason", reason, "until", Store.now() + secs));
        r.cmd(target, "1", "blocklist_reason", reason, "remain_time", secs);
        return o("errorno", 0, "show_msg", "举报成功");
    }
}
