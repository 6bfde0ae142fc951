/*
 * STAND-IN (part of the backend replacement, see Backend.java): start-up/config, accounts
 * (SMS, registration, login, password) and profile/settings endpoints of the main API.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.Backend.ok;
import static backend.Store.o;

class AccountApi {
    static Store s() { return Backend.store; }

    static void register(Map<String, Backend.Api> m) {
        m.put("init", AccountApi::init);
        m.put("startup", AccountApi::startup);
        m.put("categorylist", AccountApi::categorylist);
        m.put("sign", r -> { String t = s().token(); s().signs.add(t); return o("errorno", 0, "show_msg", "", "sign", t); });
        m.put("sendmobilesms", AccountApi::sendmobilesms);
        m.put("sendsms", AccountApi::sendsms);
        m.put("userinfoget", AccountApi::userinfoget);
        m.put("reg", AccountApi::reg);
        m.put("usercheck", AccountApi::usercheck);
        m.put("reginfo", AccountApi::reginfo);
        m.put("login", AccountApi::login);
        m.put("logout", r -> { if (r.me != null) r.me.put("last_time", Store.now()); return ok(); });
        m.put("passwdreset", AccountApi::passwdreset);
        m.put("userinfo", AccountApi::userinfo);
        m.put("userinfoedit", AccountApi::userinfoedit);
        m.put("usershinenum", AccountApi::usershinenum);
        m.put("categoryedit", r -> { r.user().put("categories", ints(r.arr("category_ids"))); return ok(); });
        m.put("pullusersetinfo", r -> { JSONObject o = ok(); o.put("is_set", r.user().getString("pull_set")); return o; });
        // Set side of pullusersetinfo (for the missing EditPullUserActivity): is_set "1" = others may pull me into groups.
        m.put("pulluserset", r -> { String v = r.need("is_set"); if (!v.equals("0") && !v.equals("1")) throw new Backend.Fail("参数错误"); r.user().put("pull_set", v); return ok(); });
        m.put("favimporttime", r -> {
            JSONArray a = s().config.getJSONObject("import_times").getJSONArray(r.user().getString("user_id"));
            JSONObject o = ok();
            o.put("last_import_items", a == null ? new JSONArray() : a);
            return o;
        });
        m.put("complain", r -> {
            s().complaints.add(o("user_id", r.user().getString("user_id"), "report_id", r.p("report_id"), "reason", r.need("reason"), "time", Store.now()));
            return o("errorno", 0, "show_msg", "申诉已提交");
        });
    }

    static JSONArray ints(List<String> ids) {
        JSONArray a = new JSONArray();
        for (String id : ids) {
            if (s().catName(id).isEmpty()) throw new Backend.Fail("分类不存在");
            a.add(Integer.parseInt(id));
        }
        return a;
    }

    static JSONObject init(Backend.Req r) {
        JSONObject c = s().config, o = ok();
        o.put("user_list", s().users.values().stream().filter(u -> u.getBooleanValue("visitor")).map(u -> s().userFull(u, null, r)).collect(Collectors.toList()));
        o.put("video_shine_rule_text", c.getString("video_shine_rule_text"));
        o.put("video_shine_rule_url", r.url("/page/rule"));
        boolean fresh = c.getString("block_word_tag").equals(r.p("block_word_tag"));
        o.put("filter_warning_words", fresh ? "" : c.getString("filter_warning_words"));
        o.put("filter_error_words", fresh ? "" : c.getString("filter_error_words"));
        o.put("block_word_tag", c.getString("block_word_tag"));
        o.put("refresh_show", c.getString("refresh_show"));
        o.put("chat_limit_sec", c.getFloat("chat_limit_sec"));
        o.put("force_update", c.getIntValue("force_update"));
        o.put("version_code", c.getIntValue("version_code"));
        o.put("app_download_url", r.url("/page/download"));
        JSONObject ch = new JSONObject(true);
        for (int i = 1; i <= 8; i++) ch.put(String.valueOf(i), r.url("/page/channel/" + i));
        o.put("channel_login_url", ch);
        o.put("app_update_note", c.getJSONArray("app_update_note"));
        JSONArray labels = new JSONArray();
        for (Object lo : c.getJSONArray("index_labels")) {
            JSONObject l = (JSONObject) lo;
            labels.add(o("label_id", l.getIntValue("label_id"), "temp_id", l.getIntValue("temp_id"), "label_name", l.getString("label_name"),
                    "no_selected_img", r.url(l.getString("no_selected_img")), "selected_img", r.url(l.getString("selected_img"))));
        }
        o.put("index_labels", labels);
        return o;
    }

    static JSONObject startup(Backend.Req r) {
        JSONObject o = ok();
        JSONObject u = r.me;
        o.put("msg_num", u == null ? "0" : String.valueOf(s().commentsOnShinesOf(u.getString("user_id")).stream()
                .filter(c -> c.getLongValue("time") >= s().commentsReadAt.getOrDefault(u.getString("user_id"), 0L)).count()));
        JSONObject ban = u == null ? null : s().bans.get(u.getString("user_id"));
        if (ban != null && ban.getLongValue("until") > Store.now()) {
            o.put("block_info", o("blocklist_reason", ban.getString("reason"), "remain_time", (int) (ban.getLongValue("until") - Store.now()), "device_udid", ""));
        } else {
            o.put("block_word_tag", s().config.getString("block_word_tag"));
            o.put("app_update_note", s().config.getJSONArray("app_update_note"));
        }
        return o;
    }

    static JSONObject categorylist(Backend.Req r) {
        JSONArray mine = r.me == null || r.me.getJSONArray("categories") == null ? new JSONArray() : r.me.getJSONArray("categories");
        JSONObject o = ok();
        o.put("categorys", s().categories.stream().map(c -> o("cate_id", c.getIntValue("cate_id"), "cate_name", c.getString("cate_name"),
                "cate_logo", r.url(c.getString("cate_logo")), "cate_summary", c.getString("cate_summary"),
                "is_selected", mine.contains(c.getIntValue("cate_id")) ? 1 : 0)).collect(Collectors.toList()));
        return o;
    }

    /** A fresh 4-digit code for the number; the client compares it locally, so it is in the answer too. */
    static String newCode(String mobile) {
        String code = String.format("%04d", s().rnd.nextInt(10000));
        s().sms.put(mobile, code);
        System.out.println("sms " + mobile + " " + code);
        System.out.flush();
        return code;
    }

    static JSONObject sendmobilesms(Backend.Req r) {
        String mobile = r.need("mobile"), type = r.need("msg_type");
        if (!s().signs.contains(r.p("sign"))) throw new Backend.Fail("请求已失效，请重试");
        JSONObject u = s().userByMobile(mobile);
        if ((type.equals("2") || type.equals("3")) && u == null) throw new Backend.Fail("该手机号尚未注册");
        JSONObject o = u == null ? ok() : s().session(u, r);
        o.put("code", newCode(mobile));
        o.putIfAbsent("step_num", "0");
        return o;
    }

    static JSONObject sendsms(Backend.Req r) {
        String mobile = r.need("mobile");
        if (s().userByMobile(mobile) != null) throw new Backend.Fail("该手机号已被注册");
        return o("errorno", 0, "show_msg", "", "code", newCode(mobile));
    }

    static JSONObject userinfoget(Backend.Req r) {
        if (!"2".equals(r.p("get_type"))) throw new Backend.Fail("参数错误");
        JSONObject u = s().userByMobile(r.need("get_value"));
        return u == null ? ok() : s().session(u, r);
    }

    static void checkPasswd(String p) {
        if (p == null || !p.matches("[A-Z0-9a-z._%+\\-?]{6,20}")) throw new Backend.Fail("密码由6-20位字母、数字或符号组成");
    }

    static JSONObject reg(Backend.Req r) {
        String mobile = r.need("mobile"), passwd = r.p("passwd");
        if (s().userByMobile(mobile) != null) throw new Backend.Fail("该手机号已注册");
        checkPasswd(passwd);
        String id = String.valueOf(s().nextUser++);
        JSONObject u = o("user_id", id, "mobile", mobile, "passwd", passwd, "uniqid", s().token(), "im_login_name", id,
                "im_login_passwd", s().token().substring(0, 12), "user_nickname", "", "avatar", "", "user_sex", "", "user_signature", "",
                "user_status", "0", "step_num", "300", "pull_set", "1", "user_star_status", "0", "categories", new JSONArray(), "create_time", Store.now());
        s().users.put(id, u);
        String pw = u.getString("im_login_passwd");
        r.after.add(() -> Backend.im.addAccount(id, pw));
        return s().session(u, r);
    }

    static JSONObject usercheck(Backend.Req r) {
        if (!"1".equals(r.p("check_type"))) throw new Backend.Fail("参数错误");
        String nick = r.need("check_value");
        if (nick.length() > 16) throw new Backend.Fail("昵称不能超过16个字");
        for (JSONObject u : s().users.values())
            if (nick.equals(u.getString("user_nickname")) && u != r.me) throw new Backend.Fail("该昵称已被使用");
        return ok();
    }

    static JSONObject reginfo(Backend.Req r) {
        JSONObject u = r.user();
        if ("1".equals(r.p("step"))) {
            String nick = r.need("nickname");
            for (JSONObject x : s().users.values()) if (x != u && nick.equals(x.getString("user_nickname"))) throw new Backend.Fail("该昵称已被使用");
            u.put("user_nickname", nick);
            u.put("avatar", r.need("avatar_img"));
            u.put("user_sex", r.need("sex"));
            u.put("user_birthday", r.p("birthday"));
            u.put("step_num", "310"); // only the interest categories are left
        } else if ("2".equals(r.p("step"))) {
            u.put("categories", ints(r.arr("category_ids")));
            u.put("user_status", "1");
            u.put("step_num", "0");
        } else throw new Backend.Fail("参数错误");
        return s().session(u, r);
    }

    static JSONObject login(Backend.Req r) {
        JSONObject u = s().userByMobile(r.need("name"));
        if (u == null || u.getString("passwd") == null || !u.getString("passwd").equals(r.p("passwd"))) throw new Backend.Fail("手机号或密码错误");
        u.put("last_time", Store.now());
        return s().session(u, r);
    }

    static JSONObject passwdreset(Backend.Req r) {
        JSONObject u = r.user();
        if (!r.need("mobile").equals(u.getString("mobile"))) throw new Backend.Fail("手机号与账号不符");
        checkPasswd(r.p("passwd"));
        u.put("passwd", r.p("passwd"));
        return s().session(u, r);
    }

    static JSONObject userinfo(Backend.Req r) {
        String id = r.p("user_id");
        JSONObject u = id == null || id.isEmpty() ? r.user() : s().need(s().users, id, "用户");
        JSONObject o;
        if (u == r.me) {
            o = s().session(u, r);
            o.put("menu_ext", s().config.getJSONArray("menu_ext").stream().map(x -> {
                JSONObject e = (JSONObject) x;
                String img = e.getString("image");
                return o("action", e.getString("action"), "content", e.getString("content"),
                        "image", img.startsWith("icon_") ? img : r.url(img), "jump_url", r.url(e.getString("jump_url")));
            }).collect(Collectors.toList()));
        } else {
            o = ok();
            o.putAll(s().userFull(u, r.me, r));
        }
        o.put("feedback_tag", s().feedbackTags(8));
        return o;
    }

    static JSONObject userinfoedit(Backend.Req r) {
        JSONObject u = r.user();
        String type = r.need("type"), v = r.p("value") == null ? "" : r.p("value").trim();
        JSONObject o = ok();
        switch (type) {
            case "1": u.put("avatar", r.need("value")); o.put("user_avatar_img", r.url(v)); break;
            case "2": u.put("user_sex", v); break;
            case "3": u.put("user_is_parent", v); break;
            case "4": u.put("user_is_married", v); break;
            case "5": u.put("user_birthday", v); break;
            case "6": u.put("user_sexual_orientation", v); break;
            case "7": // nickname (for the missing EditNickNameActivity)
                for (JSONObject x : s().users.values()) if (x != u && v.equals(x.getString("user_nickname"))) throw new Backend.Fail("该昵称已被使用");
                u.put("user_nickname", r.need("value"));
                break;
            case "8":
                if (s().userByMobile(v) != null) throw new Backend.Fail("该手机号已被注册");
                u.put("mobile", r.need("value"));
                break;
            case "9": u.put("user_signature", v); break; // signature (for the missing EditSignatureActivity)
            case "11": u.put("user_baby_birthday", v); break;
            default: throw new Backend.Fail("参数错误");
        }
        return o;
    }

    static JSONObject usershinenum(Backend.Req r) {
        String uid = r.user().getString("user_id");
        // Reward: first-shine money of the goods I bought and shined; comments others left on my shines.
        double money = s().shinesOf(uid).stream().map(x -> s().goods.get(x.getString("goods_id")))
                .filter(g -> g != null && s().buyOf(uid, g.getString("goods_id")) != null).distinct()
                .mapToDouble(g -> g.getDoubleValue("shine_first_money")).sum();
        int comments = s().commentsOnShinesOf(uid).size();
        return o("errorno", 0, "show_msg", "", "shine_money_goods_num", String.format("%.2f", money), "shine_video_num", String.valueOf(comments),
                "shine_money_goods_num_string", String.format("￥%.2f", money), "shine_video_num_string", comments + "条");
    }
}
