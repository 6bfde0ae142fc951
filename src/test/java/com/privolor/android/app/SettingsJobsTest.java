/*
 * Robolectric tests for the settings screens: editing the profile, changing the password, binding
 * a new mobile, group-invite and cache settings, log-out and the about page. Nearly every test
 * registers a fresh account, reaches the settings screen through myPage and the gear, then moves
 * between screens with the helpers imported from ProfileJobsTest. Results are checked on screen,
 * through the latest toast, and on the server through App.api. The local helpers wait for a toast
 * text, set EditText contents and read the signed-in user from WaveApplication.
 */
package com.privolor.android.app;

import static com.privolor.android.app.ProfileJobsTest.click;
import static com.privolor.android.app.ProfileJobsTest.open;
import static com.privolor.android.app.ProfileJobsTest.myPage;
import static com.privolor.android.app.ProfileJobsTest.returnTo;
import static com.privolor.android.app.ProfileJobsTest.rows;
import static com.privolor.android.app.ProfileJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.User;
import com.privolor.android.view.activity.AboutWaveActivity;
import com.privolor.android.view.activity.BoundMobile_1_Activity;
import com.privolor.android.view.activity.BoundMobile_2_Activity;
import com.privolor.android.view.activity.BoundMobile_3_Activity;
import com.privolor.android.view.activity.ChatActivity;
import com.privolor.android.view.activity.EditNickNameActivity;
import com.privolor.android.view.activity.EditPullUserActivity;
import com.privolor.android.view.activity.EditSignatureActivity;
import com.privolor.android.view.activity.EditUserInfoActivity;
import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.activity.LoginRegistActivity;
import com.privolor.android.view.activity.MotifyPwdActivity;
import com.privolor.android.view.activity.MyCategoryEditActivity;
import com.privolor.android.view.activity.SettingActivity;
import com.privolor.android.view.activity.WaveProtocolActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Random;

/** Editing my profile, password, mobile, settings, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * One backend for the whole class, started before the first test.
     */
    @BeforeClass
    public static void backend() {
        App.backend();
    }

    /** A fresh account signed in, on the settings screen reached from my page's gear. */
    static Activity settings(String mobile) {
        // The gear on my page opens the settings screen.
        Activity home = myPage(mobile, "123456");
        home.findViewById(R.id.iv_setting).performClick();
        return open(home, SettingActivity.class);
    }

    static void toast(String text) {
        // Only the latest toast is compared, so a leftover toast with the same text also satisfies
        // the wait; ShadowToast.reset is used where that matters.
        App.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Sets the text directly, with no key events; EditText still notifies its text watchers.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static User me() {
        // Read on every call, so the await lambdas below see the user as it changes after server
        // replies.
        return WaveApplication.getInstance().getUser_2();
    }


    @Test
    public void editingMyProfileShowsEachChangeAndKeepsItForTheNextStart() {
        String mobile = App.register("123456");
        Activity edit = open(clickThen(settings(mobile), R.id.tv_edit_user), EditUserInfoActivity.class);
        String uid = me().user_id;

        edit.findViewById(R.id.rl_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        // The camera choice must start an image-capture intent for a result; that intent is used
        // to send the result back.
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 64×64 red bitmap sent under the "data" extra, the key a camera capture returns its
        // thumbnail in.
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        App.await(() -> me().user_avatar_img != null && me().user_avatar_img.contains("/avatar/" + uid + "/"));
        // The avatar URL starts with the backend's base URL; removing that prefix leaves the path
        // App.get expects, and the file must not be empty.
        assertTrue(App.get(me().user_avatar_img.substring(App.backend().length())).length() > 0);

        // Built from the mobile from index 5 on (six digits for an eleven-digit number), so each
        // fresh account gets its own nickname and avoids names already taken.
        String nick = "改" + mobile.substring(5);
        edit.findViewById(R.id.rl_nickname).performClick();
        Activity nickname = open(edit, EditNickNameActivity.class);
        type(nickname, R.id.et_nickname, nick);
        nickname.findViewById(R.id.tv_right).performClick();
        // The editor finishes only after the server accepts the change, so the result is handed
        // back after that wait.
        App.await(nickname::isFinishing);
        returnTo(edit, nickname);
        assertEquals(nick, text(edit, R.id.tv_nickname));

        edit.findViewById(R.id.rl_signature).performClick();
        Activity signature = open(edit, EditSignatureActivity.class);
        type(signature, R.id.et_signature, "天天开心");
        signature.findViewById(R.id.tv_right).performClick();
        App.await(signature::isFinishing);
        returnTo(edit, signature);
        assertEquals("天天开心", text(edit, R.id.tv_signature));

        edit.findViewById(R.id.rl_sex).performClick();
        // tv_set1 is the male option; the server stores it as sex "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_set1).performClick();
        assertEquals("男", text(edit, R.id.tv_sex));
        App.await(() -> "1".equals(me().user_sex));

        edit.findViewById(R.id.rl_birthday).performClick();
        Dialog birth = ShadowDialog.getLatestDialog();
        // Confirming the date picker without changing it keeps its default, 1990-01-01.
        click(birth.getWindow().getDecorView(), "确定");
        assertEquals("1990-01-01", text(edit, R.id.tv_birthday));
        App.await(() -> "1990-01-01".equals(me().user_birthday));

        edit.findViewById(R.id.rl_set_catgory).performClick();
        Activity categories = open(edit, MyCategoryEditActivity.class);
        ListView list = categories.findViewById(R.id.lv_categorys);
        App.await(() -> list.getAdapter() != null && rows(list).getCount() == 3);
        // Selects data row 1 of the three categories; the server's list must then show is_selected
        // 1 at index 1.
        list.performItemClick(rows(list).getView(1, null, list), 1, 1);
        categories.findViewById(R.id.tv_right).performClick();
        App.await(categories::isFinishing);
        assertEquals(1, App.api("GET", "categorylist", me().uniqid, "type=1").getJSONArray("categorys").getJSONObject(1).getIntValue("is_selected"));

        // the next start: nothing in memory, the app restores the user from its preferences
        WaveApplication.getInstance().clearUser();
        WaveApplication.setName(null);
        RuntimeEnvironment.getApplication().getSharedPreferences("is_first_install", 0).edit().putBoolean("first_install", false).commit();
        Activity home = open(App.launch(), HomeActivity.class);
        Activity setting = open(clickThen(home, R.id.tv_user, R.id.iv_setting), SettingActivity.class);
        Activity again = open(clickThen(setting, R.id.tv_edit_user), EditUserInfoActivity.class);
        assertEquals(nick, text(again, R.id.tv_nickname));
        assertEquals("天天开心", text(again, R.id.tv_signature));
        assertEquals("男", text(again, R.id.tv_sex));
        assertEquals("1990-01-01", text(again, R.id.tv_birthday));
    }

    /** Clicks the views in order, returns the activity. */
    static Activity clickThen(Activity a, int... ids) {
        // The clicks run in the given order, so the view for a later id must already be on screen
        // after the earlier clicks.
        for (int id : ids) a.findViewById(id).performClick();
        return a;
    }


    @Test
    public void changingThePasswordNeedsTheOldOneAndTheNewOneSignsIn() {
        String mobile = App.register("123456");
        Activity pwd = open(clickThen(settings(mobile), R.id.tv_motify_pwd), MotifyPwdActivity.class);
        type(pwd, R.id.et_old_password, "999999");
        type(pwd, R.id.et_new_password, "abc123");
        pwd.findViewById(R.id.tv_yes).performClick();
        // A wrong old password keeps the screen open; after the right one the screen finishes and
        // the new password signs in.
        toast("手机号或密码错误");
        assertFalse(pwd.isFinishing());
        type(pwd, R.id.et_old_password, "123456");
        pwd.findViewById(R.id.tv_yes).performClick();
        toast("密码修改成功");
        assertTrue(pwd.isFinishing());
        assertEquals(HomeActivity.class, App.signIn(mobile, "abc123").getClass());
    }


    @Test
    public void bindingANewMobileChecksPasswordAndCode() {
        String mobile = App.register("123456");
        Activity bound1 = open(clickThen(settings(mobile), R.id.tv_bound_account_num), BoundMobile_1_Activity.class);
        assertEquals(mobile, text(bound1, R.id.tv_mobile));
        Activity bound2 = open(clickThen(bound1, R.id.rl_bound_mobile), BoundMobile_2_Activity.class);
        assertEquals(mobile, text(bound2, R.id.et_phonenum));
        type(bound2, R.id.et_password, "000000");
        bound2.findViewById(R.id.tv_login).performClick();
        toast("手机号或密码输入错误");
        type(bound2, R.id.et_password, "123456");
        bound2.findViewById(R.id.tv_login).performClick();
        Activity bound3 = open(bound2, BoundMobile_3_Activity.class);

        // The number added to 100000000 lies in [0, 899999998], so the suffix always has nine
        // digits and the whole mobile has eleven.
        String fresh = "15" + (100000000 + new Random().nextInt(899999999));
        type(bound3, R.id.et_phonenum, fresh);
        bound3.findViewById(R.id.tv_get_code).performClick();
        String[] code = new String[1];
        // Polls the debug SMS endpoint until a code exists and the screen's private realPhone
        // field holds the same number, i.e. both the server and the screen know the request.
        App.await(() -> (code[0] = sms(fresh)) != null && fresh.equals(org.robolectric.util.ReflectionHelpers.getField(bound3, "realPhone")));
        // A wrong code always differs from the real one: "0001" if the real code is "0000",
        // otherwise "0000".
        type(bound3, R.id.et_checkcode, code[0].equals("0000") ? "0001" : "0000");
        bound3.findViewById(R.id.tv_yes).performClick();
        toast("验证码输入有误");
        // Resetting means the wait below needs a new toast, not the one just checked.
        ShadowToast.reset();
        // The right code with another number is refused too, so the code is checked against the
        // number it was sent to.
        type(bound3, R.id.et_phonenum, "15" + (100000000 + new Random().nextInt(899999999)));
        type(bound3, R.id.et_checkcode, code[0]);
        bound3.findViewById(R.id.tv_yes).performClick();
        toast("验证码输入有误");
        type(bound3, R.id.et_phonenum, fresh);
        bound3.findViewById(R.id.tv_yes).performClick();
        App.await(() -> bound3.isFinishing() && bound2.isFinishing());
        // Resuming the first screen by hand makes it read the user again and show the new mobile.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(bound1);
        assertEquals(fresh, text(bound1, R.id.tv_mobile));
        // Signing in with the new number gives the same session id, so the account was moved, not
        // duplicated.
        assertEquals(me().uniqid, App.api("POST", "login", null, "type=1&name=" + fresh + "&passwd=123456").getString("uniqid"));
    }

    static String sms(String mobile) {
        try {
            return App.get("/debug/sms?mobile=" + mobile);
        } catch (IllegalStateException e) {
            return null;
        }
    }


    @Test
    public void settingsClearTheCacheSwitchGroupInvitesAndLogOut() {
        Activity setting = settings(App.register("123456"));
        // Group invites start switched on for a new account.
        App.await(() -> "已开启".equals(text(setting, R.id.tv_pull_user)));
        setting.findViewById(R.id.tv_group_invite).performClick();
        Activity invites = open(setting, EditPullUserActivity.class);
        CheckBox allow = invites.findViewById(R.id.cb_pull_user);
        assertTrue(allow.isChecked());
        allow.setChecked(false);
        // Unchecking must reach both the server's is_set and the local pulluserset preference,
        // whose read defaults to "1" when absent.
        App.await(() -> "0".equals(App.api("GET", "pullusersetinfo", me().uniqid, null).getString("is_set"))
                && "0".equals(com.privolor.android.controller.utils.SpUtils.getParam(invites, "pulluserset", "1")));
        invites.findViewById(R.id.ib_left).performClick();
        returnTo(setting, invites);
        assertEquals("已关闭", text(setting, R.id.tv_pull_user));

        File cached = new File(WaveApplication.getCachePath() + "avatar", "a.png");
        cached.getParentFile().mkdirs();
        try {
            // createNewFile returns false when the file already exists, so either result is
            // accepted.
            assertTrue(cached.createNewFile() || cached.exists());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        setting.findViewById(R.id.tv_clear_cache).performClick();
        App.await(() -> !cached.exists());
        App.await(() -> {
            // Each poll moves the main looper 500 ms forward so the delayed success toast can be
            // posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return "清理成功".equals(ShadowToast.getTextOfLatestToast());
        });

        setting.findViewById(R.id.tv_exit).performClick();
        // Logging out finishes settings and opens sign-in; back from there lands on home, which
        // still reports that sign-in is needed.
        assertTrue(setting.isFinishing());
        Activity signedOut = open(setting, LoginRegistActivity.class);
        signedOut.onBackPressed();
        Activity home = open(signedOut, HomeActivity.class);
        assertTrue(((HomeActivity) home).jumpLoginRegist());
    }


    @Test
    public void aboutShowsTheAgreementAndOpensTheFeedbackChat() {
        Activity about = open(clickThen(settings(App.register("123456")), R.id.tv_about_wave), AboutWaveActivity.class);
        assertTrue(text(about, R.id.tv_version).startsWith("当前版本号"));
        about.findViewById(R.id.tv_wave_protocol).performClick();
        Activity protocol = open(about, WaveProtocolActivity.class);
        String url = shadowOf((WebView) protocol.findViewById(R.id.wv_star)).getLastLoadedUrl();
        // The agreement URL comes from the WebView; its page, fetched from the backend, must
        // contain the agreement title.
        assertTrue(App.get(url.substring(App.backend().length())).contains("用户协议"));

        about.findViewById(R.id.tv_idea).performClick();
        Activity chat = open(about, ChatActivity.class);
        assertTrue(App.screen(chat).contains("边逛边聊小助手"));
        type(chat, R.id.et_content, "建议加个夜间模式");
        chat.findViewById(R.id.tv_send).performClick();
        // The sent suggestion must then appear in the feedback chat.
        App.await(() -> App.screen(chat).contains("建议加个夜间模式"));
    }

    @Test
    public void nicknameAndMobileEditorsRefuseEmptyTakenOrShortInput() {
        Activity home = myPage(App.register("123456"), "123456");
        Activity nickname = App.start(new Intent(home, EditNickNameActivity.class));
        // A single space counts as empty, and a taken nickname is refused too; in both cases the
        // screen stays open.
        type(nickname, R.id.et_nickname, " ");
        nickname.findViewById(R.id.tv_right).performClick();
        toast("昵称不能为空");
        type(nickname, R.id.et_nickname, "小美");
        nickname.findViewById(R.id.tv_right).performClick();
        toast("该昵称已被使用");
        assertFalse(nickname.isFinishing());

        Activity bound2 = App.start(new Intent(home, BoundMobile_2_Activity.class));
        // Each editor is started directly and submitted with the required field empty or
        // malformed, so each check only needs the toast it shows.
        bound2.findViewById(R.id.tv_login).performClick();
        toast("密码不能为空");
        Activity bound3 = App.start(new Intent(home, BoundMobile_3_Activity.class));
        bound3.findViewById(R.id.tv_get_code).performClick();
        toast("请输入手机号");
        // A seven-digit number is rejected as badly formed, after the empty field was rejected as
        // missing.
        type(bound3, R.id.et_phonenum, "1380000");
        bound3.findViewById(R.id.tv_get_code).performClick();
        toast("手机号格式不正确");
    }
}
