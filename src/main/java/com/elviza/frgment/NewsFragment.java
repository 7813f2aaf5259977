/*
 * A fragment with two swipeable pages: bindView looks up the tab bar and the pager, then
 * onLazyLoad creates two JiaoChengFragment pages (arguments 1 and 2), gives the pager an adapter
 * over that list, links the tabs to it, and labels each tab from tabArr.
 */
package com.elviza.frgment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elviza.R;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment {

    ViewPager viewPager;
    TabLayout mTabLayout;
    private List<Fragment> fragmentList = new ArrayList<>();
    private String[] tabArr = new String[]{"运营教程","基础教程"};

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    protected void bindView(View view) {
        mTabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.viewPager);
    }

    @Override
    public void initParmers(Bundle bundle) {

    }

    @Override
    protected void onLazyLoad() {
        // This assumes onLazyLoad runs once per instance, since the list is only ever appended to
        // and getCount reports its full size.
        fragmentList.add(JiaoChengFragment.newInstance(1));
        fragmentList.add(JiaoChengFragment.newInstance(2));

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        mTabLayout.setupWithViewPager(viewPager);
        // Titles are set after setupWithViewPager, because that call builds the tabs from the
        // adapter; getTabAt(1) relies on the adapter holding at least two pages.
        mTabLayout.getTabAt(0).setText(tabArr[0]);
        mTabLayout.getTabAt(1).setText(tabArr[1]);
    }
}
