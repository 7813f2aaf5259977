/*
 * Vertical layout containing a ViewPager that fills the free height, a 1px divider, and a 56dp row
 * of icon-and-title tabs. The chained setters only store configuration, which build() applies.
 * build installs a FragmentPagerAdapter over fragmentList and creates one tab per entry in
 * titleItems. It keeps tabs and pages in step: a tap jumps to that page, and each page change
 * restyles the tabs through select. The tab count comes from titleItems and the page count from
 * fragmentList, two separate inputs.
 */
package com.elviza.views.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航：上面是放 fragment 的 ViewPager（canScroll 时可左右滑动），下面一排 图标+标题 的 tab
 */
public class EasyNavigationBar extends LinearLayout {
    private static final int NORMAL_TEXT_COLOR = Color.parseColor("#666666");
    private static final int SELECT_TEXT_COLOR = Color.parseColor("#333333");

    /**
     * Starts as empty arrays so that build() without setters creates no tabs and select finds no
     * icons, rather than reading null.
     */
    private String[] titleItems = new String[0];
    private int[] normalIconItems = new int[0];
    private int[] selectIconItems = new int[0];
    /**
     * The adapter reads this field on every call; it does not keep a copy taken at build time.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Must be set before build(), which passes it to the adapter.
     */
    private FragmentManager fragmentManager;
    private boolean canScroll;

    private NavViewPager viewPager;
    private LinearLayout tabLayout;
    /**
     * iconViews and titleViews are parallel lists indexed by tab position. build fills them and
     * select reads them.
     */
    private final List<ImageView> iconViews = new ArrayList<>();
    private final List<TextView> titleViews = new ArrayList<>();

    public EasyNavigationBar(Context context) {
        super(context);
        init();
    }

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        viewPager = new NavViewPager(getContext());
        // FragmentPagerAdapter requires the ViewPager to have a view id and throws without one. A
        // view created in code has none, so one is generated here.
        viewPager.setId(View.generateViewId());
        // Height 0 with weight 1 lets the pager take all the height left after the divider and the
        // tab row.
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        View line = new View(getContext());
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tabLayout = new LinearLayout(getContext());
        tabLayout.setOrientation(HORIZONTAL);
        tabLayout.setBackgroundColor(Color.WHITE);
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public EasyNavigationBar titleItems(String[] titleItems) {
        this.titleItems = titleItems;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] normalIconItems) {
        this.normalIconItems = normalIconItems;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] selectIconItems) {
        this.selectIconItems = selectIconItems;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public EasyNavigationBar canScroll(boolean canScroll) {
        this.canScroll = canScroll;
        return this;
    }

    /**
     * Call after the setters. Each call rebuilds the tabs, sets a new adapter and adds one more
     * page change listener.
     */
    public EasyNavigationBar build() {
        viewPager.canScroll = canScroll;
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches
        // RESUMED; the other fragments stop at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the list's own instances; the adapter never creates fragments itself.
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        // Clearing first keeps a repeated build() from duplicating tabs or leaving stale entries
        // in the parallel lists.
        tabLayout.removeAllViews();
        iconViews.clear();
        titleViews.clear();
        for (int i = 0; i < titleItems.length; i++) {
            // Final copy of i so each click lambda captures its own tab index.
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            tab.addView(icon, new LayoutParams(dp(24), dp(24)));
            TextView title = new TextView(getContext());
            title.setText(titleItems[i]);
            title.setTextSize(12);
            title.setGravity(Gravity.CENTER);
            tab.addView(title, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Passing false jumps without the scroll animation. The page change listener then
            // restyles the tabs; re-tapping the current tab fires no page change.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position, false));
            // Width 0 with weight 1 makes the tabs share the row width equally.
            tabLayout.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            iconViews.add(icon);
            titleViews.add(title);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // No page change event fires for the starting page, so the initial tab is styled directly.
        select(viewPager.getCurrentItem());
        return this;
    }

    /**
     * Example: with 3 tabs and position 1, tab 1 gets selectIconItems[1] and #333333, while tabs 0
     * and 2 get their normalIconItems entries and #666666. If an icon array is shorter than the
     * tab count, the extra tabs keep their current image; titles are always recoloured.
     */
    private void select(int position) {
        for (int i = 0; i < iconViews.size(); i++) {
            boolean selected = i == position;
            int[] icons = selected ? selectIconItems : normalIconItems;
            if (i < icons.length) {
                iconViews.get(i).setImageResource(icons[i]);
            }
            titleViews.get(i).setTextColor(selected ? SELECT_TEXT_COLOR : NORMAL_TEXT_COLOR);
        }
    }

    /**
     * canScroll 为 false 时不响应左右滑动
     */
    private static class NavViewPager extends ViewPager {
        /**
         * Copied from the outer bar in build().
         */
        boolean canScroll;

        NavViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When canScroll is false, both touch methods return false, so swipes are neither
            // taken from children nor handled and only tab taps change pages. When it is true,
            // normal ViewPager behaviour applies.
            return canScroll && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return canScroll && super.onTouchEvent(ev);
        }
    }
}
