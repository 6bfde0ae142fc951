/*
 * STAND-IN (part of the backend replacement, see Backend.java): the web pages the app opens in
 * its WebViews: goodsjump, the agreement page, and the activity/article/ad/survey/shine/rule/
 * channel pages whose URLs the API hands out. Each page carries the six wave_share_* meta tags
 * the client's JS reads, and a link to a second page so WebView history can step back.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class Pages {

    static void serve(HttpExchange ex) throws IOException {
        Backend.Req r = new Backend.Req(ex);
        String html;
        synchronized (Backend.store) { html = page(r); }
        if (html == null) Backend.send(ex, 404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
        else Backend.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(Backend.Req r, String title, String intro, String image, String body) {
        String url = r.url(r.path + (r.ex.getRequestURI().getRawQuery() == null ? "" : "?" + r.ex.getRequestURI().getRawQuery()));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\">"
                + "<meta name=\"wave_share_html_title\" content=\"" + esc(title) + "\">"
                + "<meta name=\"wave_share_html_intro\" content=\"" + esc(intro) + "\">"
                + "<meta name=\"wave_share_html_image_url\" content=\"" + esc(image) + "\">"
                + "<meta name=\"wave_share_html_url\" content=\"" + esc(url) + "\">"
                + "<meta name=\"wave_share_contacts_message\" content=\"" + esc(title + " " + url) + "\">"
                + "<meta name=\"wave_board_set_message\" content=\"" + esc(intro) + "\">"
                + "</head><body><h1 id=\"title\">" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String link(String href, String text) { return "<p><a id=\"next\" href=\"" + esc(href) + "\">" + esc(text) + "</a></p>"; }

    /**
     * The step after a channel login (SyncAccountLoginActivity waits for an address holding
     * sync_success): records the import time of that channel for the user that the WebView's
     * uniqid cookie names, which favimporttime then answers.
     */
    static String synced(Backend.Req r, String channel) {
        String cookie = r.ex.getRequestHeaders().getFirst("Cookie"), uniqid = null;
        if (cookie != null) for (String c : cookie.split(";\\s*")) if (c.startsWith("uniqid=")) uniqid = c.substring(7);
        JSONObject u = Backend.store.userByUniqid(uniqid);
        if (u == null) return html(r, "同步失败", "请先登录", "", "<p>请先登录后再同步。</p>");
        com.alibaba.fastjson.JSONObject all = Backend.store.config.getJSONObject("import_times");
        com.alibaba.fastjson.JSONArray times = all.getJSONArray(u.getString("user_id"));
        if (times == null) all.put(u.getString("user_id"), times = new com.alibaba.fastjson.JSONArray());
        times.removeIf(t -> channel.equals(((JSONObject) t).getString("channel_id")));
        times.add(Store.o("channel_id", channel, "stats_create_time", Store.fmt("yyyy-MM-dd HH:mm:ss", Store.now())));
        return html(r, "同步成功", "购物记录已同步", "", "<p>渠道 " + esc(channel) + " 的购物记录已同步。</p>");
    }

    static String page(Backend.Req r) {
        Store s = Backend.store;
        String path = r.path;
        if (path.equals("/4_0_0/goodsjump")) {
            JSONObject g = s.goods.get(r.p("goods_id"));
            if (g == null) return null;
            String img = r.url(g.getString("goods_image"));
            return html(r, g.getString("goods_name"), "￥" + g.getString("goods_sale_price") + " " + g.getString("channel_name"), img,
                    "<img src=\"" + esc(img) + "\" width=\"100%\"><p id=\"price\">￥" + esc(g.getString("goods_sale_price")) + "</p>"
                            + link("/page/goods/" + g.getString("goods_id"), "去" + g.getString("channel_name") + "购买"));
        }
        if (path.equals("/static/protocol.html"))
            return html(r, "用户协议", "使用本应用前请阅读本协议", "", "<p>1. 用户注册后可浏览商品、参与群聊和发布晒单。</p>"
                    + "<p>2. 请勿发布违法、侵权或骚扰内容，违者将被封禁。</p>" + link("/static/privacy.html", "隐私政策"));
        if (path.equals("/static/privacy.html"))
            return html(r, "隐私政策", "我们如何使用你的信息", "", "<p>我们只在提供服务所需的范围内使用你的手机号和头像。</p>");
        String[] seg = path.substring("/page/".length()).split("/");
        String kind = seg[0], id = seg.length > 1 ? seg[1] : "";
        boolean more = seg.length > 2;
        if (kind.equals("channel") && more && seg[2].equals("sync_success")) return synced(r, id);
        if (more) return html(r, "更多内容", "", "", "<p>" + esc(kind + " " + id) + "</p><p><a href=\"javascript:history.back()\">返回</a></p>");
        switch (kind) {
            case "activity": {
                JSONObject b = s.banners.get(id);
                if (b == null) return null;
                StringBuilder body = new StringBuilder("<p>" + esc(b.getString("activity_desc")) + "</p><ul>");
                for (JSONObject x : s.shines.values())
                    if (id.equals(x.getString("activity_id"))) body.append("<li><a href=\"/page/shine/").append(x.getString("shine_id")).append("\">").append(esc(x.getString("shine_desc"))).append("</a></li>");
                return html(r, b.getString("activity_name"), b.getString("activity_desc"), r.url(b.getString("activity_image_url")),
                        body + "</ul>" + link(path + "/rules", "活动规则"));
            }
            case "article": {
                JSONObject a = s.articles.get(id);
                if (a == null) return null;
                return html(r, a.getString("article_name"), a.getString("article_author"), r.url(a.getString("article_banner_img")),
                        "<p>" + esc(a.getString("article_content")) + "</p>" + link(path + "/source", "阅读原文"));
            }
            case "ad": {
                JSONObject a = s.ads.get(id);
                if (a == null) return null;
                return html(r, a.getString("ads_title"), a.getString("ads_title"), r.url(a.getString("ads_image")), link(path + "/detail", "查看详情"));
            }
            case "shine": {
                JSONObject x = s.shines.get(id);
                if (x == null) return null;
                JSONObject g = s.goods.get(x.getString("goods_id"));
                return html(r, x.getString("shine_desc"), s.users.get(x.getString("user_id")).getString("user_nickname") + "的晒单", r.url(x.getString("shine_img")),
                        "<img src=\"" + esc(r.url(x.getString("shine_img"))) + "\" width=\"100%\">"
                                + (g == null ? link(path + "/more", "更多") : link("/4_0_0/goodsjump?goods_id=" + g.getString("goods_id"), g.getString("goods_name"))));
            }
            case "survey":
                return html(r, "问卷调查", "说说你的看法", "", "<form action=\"" + esc(path) + "/done\"><label><input type=\"radio\" name=\"a\" value=\"1\">喜欢</label>"
                        + "<label><input type=\"radio\" name=\"a\" value=\"0\">一般</label><button id=\"next\" type=\"submit\">提交</button></form>");
            case "rule":
                return html(r, "视频晒单规则", s.config.getString("video_shine_rule_text"), "", "<p>" + esc(s.config.getString("video_shine_rule_text")) + "</p>" + link(path + "/x/more", "常见问题"));
            case "shinemoney": {
                JSONObject g = s.goods.get(r.p("goods_id"));
                String money = g == null ? "" : g.getString("shine_first_money");
                return html(r, "晒单赚钱", "首个晒单奖励", "", "<p>" + (money == null || money.isEmpty() ? "该商品暂无晒单奖励" : "购买后第一个发布视频晒单可获得￥" + esc(money)) + "</p>"
                        + link(path + "/x/more", "奖励规则"));
            }
            case "channel":
                return html(r, "登录购物账号", "同步你的购物记录", "", "<p>渠道 " + esc(id) + " 的登录页</p><form action=\"" + esc(path) + "/sync_success\">"
                        + "<input name=\"account\"><input name=\"password\" type=\"password\"><button id=\"next\" type=\"submit\">登录并同步</button></form>"
                        + link(path + "/help", "登录遇到问题"));
            case "vip":
                return html(r, "会员中心", "会员权益", "", "<p>会员可以优先参加晒单活动。</p>" + link(path + "/x/more", "会员权益"));
            case "download":
                return html(r, "下载新版本", "下载", "", "<p>当前已是最新版本。</p>");
            case "goods": {
                JSONObject g = s.goods.get(id);
                return g == null ? null : html(r, g.getString("channel_name"), g.getString("goods_name"), "", "<p>已跳转到" + esc(g.getString("channel_name")) + "</p>");
            }
            default:
                return null;
        }
    }
}
