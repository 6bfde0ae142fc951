/*
 * Drives the account flows end to end under Robolectric. Each test starts real activities, types
 * into their fields, clicks views and follows the intents they start, while the app talks to the
 * HTTP backend that App.backend() provides for the class. Setup outside the flow under test goes
 * straight to the backend through api, such as creating accounts at a given registration step or
 * filing a report. SMS codes and request logs are read from the backend's /debug endpoints.
 * Answers arrive asynchronously, so checks wait on a condition through App.await instead of
 * assuming the state is already there.
 */
package com.privolor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privolor.android.controller.utils.CyptoUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.User;
import com.privolor.android.view.activity.BanActivity;
import com.privolor.android.view.activity.ChangeOtherActivity;
import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.activity.LoginRegistActivity;
import com.privolor.android.view.activity.Regist_1_Activity;
import com.privolor.android.view.activity.Regist_2_Activity;
import com.privolor.android.view.activity.Regist_3_Activity;
import com.privolor.android.view.activity.Regist_4_Activity;
import com.privolor.android.view.activity.ResetPWD_Step_2_Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Random;

/** Start-up, sign-in, registration and password jobs, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs once before any test, since every test and helper reaches the backend through
     * App.backend().
     */
    @BeforeClass
    public static void backend() {
        App.backend();
    }

    /** A banned account's next start shows the ban with its countdown; the appeal is sent. */
    @Test
    public void aBanAtStartupShowsTheReasonAndCountdownAndTheAppealIsSent() {
        // Account x is complete (step 2); the test relies on this single report with type_id 8
        // from another account leaving x banned at its next start.
        JSONObject x = account(2);
        String reporter = api("login", null, "type=1&name=13900000000&passwd=123456").getString("uniqid");
        api("report", reporter, "type_id=8&obj_id=" + x.getString("user_id"));
        App.signIn(x.getString("mobile"), "123456");

        Activity ban = next(laterStart(), BanActivity.class);
        assertTrue(text(ban, R.id.tv_reason).contains("被暂时封禁"));
        String shown = text(ban, R.id.tv_time);
        // The countdown is hours:minutes:seconds and must start between 02:00:00 and 03:59:59,
        // e.g. 02:59:58; the await that follows proves it ticks.
        assertTrue(shown, shown.matches("0[23]:\\d\\d:\\d\\d"));
        App.await(() -> !text(ban, R.id.tv_time).equals(shown));

        ban.findViewById(R.id.tv_complain).performClick();
        Activity complain = App.follow(ban);
        clickText(complain, "提交");
        // Submitting with no reason must be refused with this toast while the screen stays open.
        assertEquals("请填写申诉理由", ShadowToast.getTextOfLatestToast());
        type(complain, R.id.et_content, "我没有违规");
        clickText(complain, "提交");
        App.await(() -> "申诉成功!".equals(ShadowToast.getTextOfLatestToast()) && complain.isFinishing());
    }

    /** Phone + password opens home signed in; the user is kept (SpUtils) for the next start. */
    @Test
    public void signInWithPhoneAndPasswordOpensHomeAndIsKeptForTheNextStart() {
        Activity home = App.signIn("13800000000", "123456");
        assertEquals(HomeActivity.class, home.getClass());
        // jumpLoginRegist returning false is what the test takes as home being in the signed-in
        // state.
        assertFalse(((HomeActivity) home).jumpLoginRegist());

        WaveApplication.getInstance().clearUser(); // the next start is a new process
        // With the in-memory user cleared, arriving home as user 10001 can only come from what the
        // sign-in kept.
        Activity again = next(laterStart(), HomeActivity.class);
        assertFalse(((HomeActivity) again).jumpLoginRegist());
        assertEquals("10001", WaveApplication.getInstance().getUser_2().user_id);
    }

    /** 无法登陆 → 验证码登录 → the code sent by SMS signs in. */
    @Test
    public void signInWithAnSmsCode() {
        Activity splash = splash("13900000000");
        Activity step1 = sheet(splash, R.id.tv_checkcode_login);
        assertEquals("获取验证码", text(step1, R.id.tv_next));
        step1.findViewById(R.id.tv_next).performClick();
        Activity check = App.follow(step1);
        enterCode(check, "13900000000");
        // The code screen leads straight to home; 10002 is the user id the backend holds for
        // 13900000000.
        assertEquals(HomeActivity.class, App.follow(check).getClass());
        assertEquals("10002", WaveApplication.getInstance().getUser_2().user_id);
    }

    /** Regist_1 → code + password → avatar (to the upload store) + nickname → sex + birthday → home. */
    @Test
    public void registerANewAccount() {
        // A random 136 number, so each run registers a number that is very unlikely to exist
        // already.
        String mobile = mobile();
        Activity regist1 = App.follow(chooser(R.id.tv_regist));
        type(regist1, R.id.et_phonenum, mobile);
        regist1.findViewById(R.id.tv_regist).performClick();
        Activity check = App.follow(regist1);
        type(check, R.id.et_password, "abc12345");
        enterCode(check, mobile);

        Activity regist2 = App.follow(check);
        assertEquals(Regist_2_Activity.class, regist2.getClass());
        regist2.findViewById(R.id.fl_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        // The camera intent is answered directly with a 120x120 red bitmap in the data extra, so
        // no camera is involved.
        ShadowActivity.IntentForResult camera = shadowOf(regist2).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(regist2).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The nickname is n plus the last eight digits, e.g. 13612345678 gives n12345678.
        String nickname = "n" + mobile.substring(3);
        type(regist2, R.id.et_nickname, nickname);
        regist2.findViewById(R.id.tv_next).performClick();

        Activity regist3 = next(regist2, Regist_3_Activity.class); // after the camera's intent
        String avatar = WaveApplication.getInstance().getUser_2().user_avatar_img;
        // The avatar key must lie under avatar/<user_id>/ and the uploaded file must be fetchable
        // from the backend with a non-empty body.
        assertTrue(avatar, avatar.startsWith("avatar/" + WaveApplication.getInstance().getUser_2().user_id + "/"));
        assertTrue(App.get("/" + avatar).length() > 0);
        regist3.findViewById(R.id.iv_male).performClick();
        regist3.findViewById(R.id.ll_date).performClick();
        // Confirming the date dialog unchanged must give 1990-01-01, which is checked after
        // reaching home.
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("1990", text(regist3, R.id.tv_year));
        regist3.findViewById(R.id.tv_next).performClick();

        assertEquals(HomeActivity.class, App.follow(regist3).getClass());
        User user = WaveApplication.getInstance().getUser_2();
        assertEquals(nickname, user.user_nickname);
        assertEquals("1", user.user_sex);
        assertEquals("1990-01-01", user.user_birthday);
    }

    /** A login answered with user_status 0 resumes registration; at step 310 the chosen categories are sent. */
    @Test
    public void anInterruptedRegistrationIsFinished() {
        // Step 0 (registered only) resumes at Regist_2; step 1 (also named) resumes at Regist_4 to
        // pick categories.
        assertEquals(Regist_2_Activity.class, App.signIn(account(0).getString("mobile"), "123456").getClass());

        Activity regist4 = App.signIn(account(1).getString("mobile"), "123456");
        assertEquals(Regist_4_Activity.class, regist4.getClass());
        ListView list = (ListView) regist4.findViewById(R.id.lv_categorys);
        // The category list loads asynchronously, and at least two rows are needed because the
        // first two are clicked.
        App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        clickText(regist4, "完成");
        assertEquals(HomeActivity.class, App.follow(regist4).getClass());
        assertEquals("1", WaveApplication.getInstance().getUser_2().user_status);
        String saved = regist4.getSharedPreferences("_startup", Context.MODE_PRIVATE).getString("category", "");
        // Both clicked categories must end up in the JSON array saved under category in _startup.
        assertEquals(2, JSON.parseArray(saved).size());
    }

    /** 无法登陆 → 重置密码 → code → new password → home; then the new password signs in. */
    @Test
    public void resetAForgottenPasswordThenSignInWithTheNewOne() {
        String mobile = account(2).getString("mobile");
        Activity step1 = sheet(splash(mobile), R.id.tv_resetpwd);
        // The reset screen is prefilled with the phone typed on the sign-in screen.
        assertEquals(mobile, text(step1, R.id.et_phonenum));
        step1.findViewById(R.id.tv_next).performClick();
        Activity check = App.follow(step1);
        enterCode(check, mobile);
        Activity step2 = App.follow(check);
        assertEquals(ResetPWD_Step_2_Activity.class, step2.getClass());
        type(step2, R.id.et_password, "abc12345");
        step2.findViewById(R.id.tv_yes).performClick();
        assertEquals(HomeActivity.class, App.follow(step2).getClass());

        // Clears the current user so the sign-in below starts with no one signed in and has to use
        // the new password.
        WaveApplication.getInstance().clearUser();
        assertEquals(HomeActivity.class, App.signIn(mobile, "abc12345").getClass());
        assertEquals(mobile, WaveApplication.getInstance().getUser_2().user_mobile);
    }

    /** Home → 我的 → 随便看看 → a sample user's cards; a tap leads to registration. */
    @Test
    public void aVisitorLooksAroundAndATapLeadsToRegistration() {
        Activity home = next(laterStart(), HomeActivity.class);
        home.findViewById(R.id.tv_user).performClick();
        Activity chooser = App.follow(home);
        chooser.findViewById(R.id.tv_tourist).performClick();
        Activity visitor = App.follow(chooser);
        ListView list = (ListView) visitor.findViewById(R.id.lv_list);
        assertTrue(list.getAdapter().getCount() >= 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity other = App.follow(visitor);
        assertEquals(ChangeOtherActivity.class, other.getClass());
        App.await(() -> other.findViewById(R.id.loadingview).getVisibility() == View.GONE);

        // A down/up pair at (200, 400), 50 ms apart, acts as a tap on the card area; for a visitor
        // it must start Regist_1_Activity.
        long now = SystemClock.uptimeMillis();
        other.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 400, 0));
        other.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 400, 0));
        assertEquals(Regist_1_Activity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    /** N3: every request carries the device headers and app_sign; background sends logout, coming back runs startup. */
    @Test
    public void sessionUpkeep() {
        next(laterStart(), HomeActivity.class);
        App.signIn("13800000000", "123456");
        // A second HomeActivity goes through pause/stop and then restart/resume while
        // ActivityManager reports background and then foreground, so the lifecycle sees the app
        // leave and come back.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        foreground(false);
        home.pause().stop();
        foreground(true);
        home.restart().resume();

        String udid = WaveApplication.getDeviceUdid();
        // The request log for this device must show logout and then a later startup; (?s) lets .*
        // run across lines.
        App.await(() -> App.get("/debug/requests?udid=" + udid).matches("(?s).*GET /4_0_0/logout .*GET /4_0_0/startup .*"));
        String[] lines = App.get("/debug/requests?udid=" + udid).split("\n");
        assertTrue(lines.length > 6);
        for (String line : lines) {
            // The spaces on both sides of sign=<udid> make the match cover the whole sign value,
            // not just a prefix.
            assertTrue(line, line.contains(" sign=" + udid + " "));
            for (String h : new String[]{"app_version", "app_build", "device_version", "device_platform", "device_udid", "device_width",
                    "device_height", "device_longitude", "device_latitude", "device_maadress", "network_type", "carrier", "app_sign"}) {
                // Each header name must be a whole item in the comma- or =-separated list, e.g.
                // =app_version, or ,carrier at the end of the line, so app_sign cannot match
                // inside a longer name.
                assertTrue(line, line.matches(".*[=,]" + h + "(,.*|$)"));
            }
        }
    }

    // ---- shared steps

    /** A later start (the intro was seen): the launcher activity. */
    static Activity laterStart() {
        // commit() writes synchronously, unlike apply(), so the launched activity already reads
        // first_install as false.
        RuntimeEnvironment.getApplication().getSharedPreferences("is_first_install", 0).edit().putBoolean("first_install", false).commit();
        return App.launch();
    }

    /** LoginRegistActivity with one of its entries tapped. */
    static Activity chooser(int entry) {
        Activity chooser = App.start(new Intent(RuntimeEnvironment.getApplication(), LoginRegistActivity.class));
        chooser.findViewById(entry).performClick();
        return chooser;
    }

    /** The sign-in screen with the phone typed. */
    static Activity splash(String mobile) {
        Activity splash = App.follow(chooser(R.id.tv_login));
        type(splash, R.id.et_phonenum, mobile);
        return splash;
    }

    /** 无法登陆 sheet of the sign-in screen, one of its rows tapped; returns the screen it opens. */
    static Activity sheet(Activity splash, int row) {
        splash.findViewById(R.id.tv_unlogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        return App.follow(splash);
    }

    /** Types the code last sent by SMS to the number into CheckCodeActivity until it is taken (the answer may still be on its way). */
    static void enterCode(Activity check, String mobile) {
        // Each attempt reads the latest code, and null means the SMS is not logged yet. After
        // typing and clicking, an unchanged toast count counts as acceptance, while any new toast
        // makes the wait try again.
        App.await(() -> {
            String code = smsCode(mobile);
            if (code == null) {
                return false;
            }
            int toasts = ShadowToast.shownToastCount();
            type(check, R.id.et_check_code, code);
            check.findViewById(R.id.tv_next).performClick();
            return ShadowToast.shownToastCount() == toasts;
        });
    }

    /**
     * Returns the body of /debug/sms for the number as the code, or null for any status other than
     * 200. I/O problems are rethrown as IllegalStateException so lambdas can call this.
     */
    static String smsCode(String mobile) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(App.backend() + "/debug/sms?mobile=" + mobile).openConnection();
            return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the activity starts one of the given type (skipping others), then starts it. */
    static Activity next(Activity from, Class<? extends Activity> type) {
        // A one-element array lets the lambda hand the matching intent out.
        Intent[] found = new Intent[1];
        App.await(() -> {
            Intent i;
            // Each getNextStartedActivity call removes an intent, so skipped intents are gone for
            // later calls; the loop drains until it finds a match or the queue is empty.
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return App.start(found[0]);
    }

    /** The app in the foreground or background, as ActivityManager reports it. */
    static void foreground(boolean yes) {
        // A single process entry with the app's package name and the given importance replaces the
        // shadow's whole process list.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        info.importance = yes ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    /** A fresh account (password 123456) made on the backend: step 0 just registered, 1 also named (step_num 310), 2 complete. */
    static JSONObject account(int step) {
        String mobile = mobile();
        JSONObject u = api("reg", null, "mobile=" + mobile + "&passwd=123456");
        if (step >= 1) {
            // Step 1 sends nickname, a placeholder avatar key, sex and birthday; step 2 adds one
            // category. The checks are cumulative, so step 2 includes step 1.
            api("reginfo", u.getString("uniqid"), "step=1&nickname=n" + mobile.substring(3) + "&avatar_img=avatar/x&sex=1&birthday=1990-1-1");
        }
        if (step >= 2) {
            api("reginfo", u.getString("uniqid"), "step=2&category_ids[0]=1");
        }
        // The mobile is added to the reg answer so callers can sign in with it.
        u.put("mobile", mobile);
        return u;
    }

    static String mobile() {
        // Zero-padded to eight digits, so 42 gives 13600000042; the result is always eleven
        // digits.
        return "136" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** A main-API call made straight to the backend stand-in (a setup step outside the app), its answer decoded. */
    static JSONObject api(String endpoint, String uniqid, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(App.backend() + "/4_0_0/" + endpoint + "?tn=json").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (uniqid != null) {
                c.setRequestProperty("uniqid", uniqid);
            }
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            // The body goes through CyptoUtils.decode before JSON parsing. Any errorno other than
            // 0 fails the test, with the whole answer as the message.
            JSONObject o = JSON.parseObject(CyptoUtils.decode(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
            assertEquals(o.toJSONString(), 0, o.getIntValue("errorno"));
            return o;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void clickText(Activity a, String text) {
        // Fails with the text as message when no view in the window shows exactly that text.
        assertTrue(text, clickText(a.getWindow().getDecorView(), text));
    }

    static void clickText(Dialog d, String text) {
        assertTrue(text, clickText(d.getWindow().getDecorView(), text));
    }

    private static boolean clickText(View view, String text) {
        // Depth-first search in which contentEquals compares against the displayed CharSequence;
        // the first match is clicked and ends the search.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
