/*
 * Robolectric tests of the validation and error paths of sign-in, SMS-code sign-in and
 * registration, each driving the real screens through helpers shared with AccountJobsTest and App.
 * A test types into fields, taps a button, then reads back the latest toast, dialog or started
 * intent. Checks made during the click itself are read straight away. Server answers arrive over
 * background HTTP, so App.await idles the main looper until the expected toast, dialog or text
 * appears. The login helper at the end is the shared step for the phone-and-password checks.
 */
package com.privolor.android.app;

import static com.privolor.android.app.AccountJobsTest.chooser;
import static com.privolor.android.app.AccountJobsTest.enterCode;
import static com.privolor.android.app.AccountJobsTest.mobile;
import static com.privolor.android.app.AccountJobsTest.sheet;
import static com.privolor.android.app.AccountJobsTest.splash;
import static com.privolor.android.app.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.view.activity.BanActivity;
import com.privolor.android.view.activity.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks and error paths that sign-in and registration rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test so that every request in the class reaches one local backend
        // process; App.backend returns at once when the wave.server property is already set.
        App.backend();
    }

    /** SplashActivity checks phone and password before asking; a wrong password is the server's answer, the third opens 无法登陆. */
    @Test
    public void signInChecksTheFieldsAndTheServerRefusesAWrongPassword() {
        Activity splash = splash("");
        assertFalse(App.screen(splash).contains("登录中")); // the overlay only while signing in
        // The four field checks are read without await, so they must show during the click. An
        // empty phone, an empty password, a 5-character password and a 10-digit phone each give
        // their own message, and the phone is checked before the password.
        assertEquals("请输入手机号", login(splash, "", "123456"));
        assertEquals("密码不能为空", login(splash, "13800000000", ""));
        assertEquals("密码格式不正确", login(splash, "13800000000", "12345"));
        assertEquals("请输入正确手机号", login(splash, "1380000000", "123456"));
        // Three wrong passwords in a row. The message is the same each time, so each round records
        // the toast count first and waits for it to grow; comparing the latest text alone could
        // not tell a new toast from the last one.
        for (int i = 0; i < 3; i++) {
            int toasts = ShadowToast.shownToastCount();
            login(splash, "13800000000", "654321");
            App.await(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        }
        // After the third refusal, the latest dialog must be the sheet that holds
        // tv_checkcode_login.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing() && sheet.findViewById(R.id.tv_checkcode_login) != null);
        // No refusal may start another activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** A ban of 30 days counts down from its 720 hours and stays; it is not lifted at the first tick. */
    @Test
    public void aMonthLongBanStays() {
        // 30 * 24 * 3600 = 2,592,000 seconds, passed in seconds, is 720 hours on the display.
        Activity ban = App.start(new Intent(RuntimeEnvironment.getApplication(), BanActivity.class)
                .putExtra("blocklist_reason", "测试封禁").putExtra("remain_time", 30 * 24 * 3600));
        TextView time = ban.findViewById(R.id.tv_time);
        String shown = time.getText().toString();
        // Accepts either the first value or one already ticked (719:59:ss).
        assertTrue(shown, shown.matches("720:00:00|719:59:\\d\\d"));
        // Waits for the display to change; it must then read 719:59:.. while the activity is not
        // finishing, so a long remaining time is neither cut short nor treated as over.
        App.await(() -> !time.getText().toString().equals(shown));
        assertTrue(time.getText().toString().startsWith("719:59:"));
        assertFalse(ban.isFinishing());
    }

    /** The SMS code step refuses a short code and a code other than the one sent. */
    @Test
    public void aWrongSmsCodeIsRefused() {
        Activity step1 = sheet(splash(""), R.id.tv_checkcode_login);
        // A 3-digit number fails the step's own phone check before any code is sent.
        type(step1, R.id.et_phonenum, "123");
        step1.findViewById(R.id.tv_next).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.et_phonenum, "13900000000");
        step1.findViewById(R.id.tv_next).performClick();
        // The valid number leads on; follow waits for that intent and opens the code screen.
        Activity check = App.follow(step1);

        type(check, R.id.et_check_code, "123");
        check.findViewById(R.id.tv_next).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(check, R.id.et_check_code, "12345"); // codes have 4 digits
        // A 5-digit code needs the server's answer, so the tap repeats in each await round until
        // the server's message is the latest toast.
        App.await(() -> {
            check.findViewById(R.id.tv_next).performClick();
            return "验证码输入有误".equals(ShadowToast.getTextOfLatestToast());
        });
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    /** Regist_1 needs the agreement; the code step asks for a 6-20 character password. */
    @Test
    public void registrationNeedsTheAgreementAndAValidPassword() {
        Activity regist1 = App.follow(chooser(R.id.tv_regist));
        type(regist1, R.id.et_phonenum, mobile());
        ((CheckBox) regist1.findViewById(R.id.cb_protocol)).setChecked(false);
        regist1.findViewById(R.id.tv_regist).performClick();
        assertEquals("请同意边逛边聊用户协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(regist1).getNextStartedActivity());

        ((CheckBox) regist1.findViewById(R.id.cb_protocol)).setChecked(true);
        regist1.findViewById(R.id.tv_regist).performClick();
        Activity check = App.follow(regist1);
        type(check, R.id.et_password, "abc");
        type(check, R.id.et_check_code, "1234");
        // The code has a valid 4 digits but the password has only 3 characters, so the refusal
        // comes from the 6-20 rule.
        check.findViewById(R.id.tv_next).performClick();
        assertEquals("密码由6-20位字母、数字或符号组成", ShadowToast.getTextOfLatestToast());
    }

    /** Registering a number that has an account offers to sign in, which opens home. */
    @Test
    public void anAlreadyRegisteredNumberOffersSignIn() {
        Activity regist1 = App.follow(chooser(R.id.tv_regist));
        // The number of seed user 10001, so the server finds it already registered once the code
        // is entered.
        type(regist1, R.id.et_phonenum, "13800000000");
        regist1.findViewById(R.id.tv_regist).performClick();
        Activity check = App.follow(regist1);
        type(check, R.id.et_password, "123456");
        enterCode(check, "13800000000");
        // The offer comes from the server, so the test waits for any showing dialog before reading
        // its title.
        App.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("你已注册,是否直接登录?", ((TextView) offer.findViewById(R.id.tv_title)).getText().toString());
        offer.findViewById(R.id.tv_yes).performClick();
        // Accepting signs in: the next screen is HomeActivity, and the application's current user
        // is 10001.
        assertEquals(HomeActivity.class, App.follow(check).getClass());
        assertEquals("10001", WaveApplication.getInstance().getUser_2().user_id);
    }

    /** Types phone and password, taps 登录, returns the latest message. */
    private static String login(Activity splash, String phone, String password) {
        type(splash, R.id.et_phonenum, phone);
        type(splash, R.id.et_password, password);
        splash.findViewById(R.id.tv_login).performClick();
        // This is the latest toast, which may be an older one if this click shows none. Callers
        // that wait for server answers compare toast counts instead.
        return ShadowToast.getTextOfLatestToast();
    }
}
