/*
 * Base for two-tab screens: a ViewPager shows fragments from list, and two clickable headers take
 * their labels from titles. Header clicks and page scrolling both go through switchTab, which
 * colours the active header and shows its underline, while type records the current tab. titles
 * and isshow must be set before onCreate calls init, because init reads titles[0] and titles[1]
 * and reads isshow once. Subclasses wire the add icon in initAddListener.
 */
package com.privolor.android.model.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.view.fragment.InformationFragmentFactory;

import java.util.ArrayList;

public abstract class BaseUserActivity extends BaseActivity {

    protected ViewPager mViewPager;
    protected ArrayList<Fragment> list;
    FrameLayout fl_stored;
    View stored_line;
    View buyed_line;
    TextView tv_buyed;
    TextView tv_stored;
    FrameLayout fl_buyed;
    /**
     * Needs at least two entries. Its length sets the page count, and list must hold that many
     * fragments.
     */
    protected String[] titles;
    private ImageView iv_return;
    protected ImageView iv_add;
    /**
     * Current tab: 0 for the first header, 1 for the second.
     */
    protected int type = 0;
    protected InformationFragmentFactory factory;

    /**
     * When true, the add icon is hidden. It is read only once, during init.
     */
    protected boolean isshow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basepage);
        factory = InformationFragmentFactory.newInstance();
        init();
    }

    @SuppressWarnings("deprecation")
    protected void init() {
        fl_stored = (FrameLayout) findViewById(R.id.fl_stored);
        tv_stored = (TextView) findViewById(R.id.tv_stored);
        stored_line = (View) findViewById(R.id.stored_line);
        fl_buyed = (FrameLayout) findViewById(R.id.fl_buyed);
        tv_buyed = (TextView) findViewById(R.id.tv_buyed);
        buyed_line = (View) findViewById(R.id.buyed_line);
        tv_stored.setText(titles[0]);
        tv_buyed.setText(titles[1]);
        mViewPager = (ViewPager) findViewById(R.id.id_pager);
        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mAdapter = new TabAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        // This can only hide the icon; nothing here makes it visible again.
        addGone(isshow);
        // 添加监听器
        initAddListener();
        initListener();
    }


    public void addGone(boolean isshow) {
        if (isshow) {
            iv_add.setVisibility(View.GONE);
        }
    }

    public void initListener() {
        fl_stored.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                type = 0;
                switchTab(type);
                // Passing false jumps to the page without the scroll animation.
                mViewPager.setCurrentItem(type, false);

            }
        });
        fl_buyed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                type = 1;
                switchTab(type);
                mViewPager.setCurrentItem(type, false);

            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost page being shown. During a swipe from tab 0 to tab 1 it
                // stays 0 until the pager settles on page 1, so the highlight switches at the end.
                type = position;
                switchTab(type);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public abstract void initAddListener();

    /**
     * Any value other than 0 or 1 leaves the headers unchanged.
     */
    protected void switchTab(int type) {
        switch (type) {
            case 0:
                tv_stored.setTextColor(Color.parseColor("#fb7222"));
                tv_buyed.setTextColor(Color.parseColor("#333333"));
                stored_line.setVisibility(View.VISIBLE);
                buyed_line.setVisibility(View.GONE);
                break;
            case 1:
                tv_stored.setTextColor(Color.parseColor("#333333"));
                tv_buyed.setTextColor(Color.parseColor("#fb7222"));
                stored_line.setVisibility(View.GONE);
                buyed_line.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private FragmentPagerAdapter mAdapter;

    class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Indexes list directly, so list must be filled before the pager asks for a page.
            return list.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside titles whatever position is passed.
            return titles[position % titles.length];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    /**
     * Valid only after init has assigned iv_add.
     */
    public void setRightImage(int resource) {
        iv_add.setImageResource(resource);
    }
}
