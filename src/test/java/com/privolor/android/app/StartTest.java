package com.privolor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.activity.SetUpActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (README): the launcher, the intro on a first start, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() {
        App.backend();
    }

    @Test
    public void firstStartShowsTheIntroThenHome() {
        Activity welcome = App.launch();
        System.out.println("== " + welcome.getClass().getSimpleName() + "\n" + App.screen(welcome));
        Activity setup = App.follow(welcome);
        assertTrue(setup instanceof SetUpActivity);
        System.out.println("== " + setup.getClass().getSimpleName() + "\n" + App.screen(setup));

        ((ViewPager) setup.findViewById(R.id.vp_setup_images)).setCurrentItem(3, false);
        swipeLeft(setup);
        Activity home = App.follow(setup);
        assertTrue(home instanceof HomeActivity);
        System.out.println("== " + home.getClass().getSimpleName() + "\n" + App.screen(home));

    }

    @Test
    public void aLaterStartSkipsTheIntro() {
        RuntimeEnvironment.getApplication().getSharedPreferences("is_first_install", 0).edit()
                .putBoolean("first_install", false).commit();
        assertEquals(HomeActivity.class, App.follow(App.launch()).getClass());
    }

    static void swipeLeft(Activity activity) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 310, 0));
    }
}
