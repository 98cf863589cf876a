/*
 * Three-tab screen for calls, mobile data and per-app data usage. A ViewPager pages through one
 * fragment per tab title and the TabLayout mirrors it; the opening tab comes from the intent's
 * page extra.
 */
package com.valrevex.cardreader;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valrevex.cardreader.com.aiia.cardreader.views.AppDataUsage;
import com.valrevex.cardreader.com.aiia.cardreader.views.CallsUsage;
import com.valrevex.cardreader.com.aiia.cardreader.views.DataUsageMobile;

public class UsageHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The titles array sets both the page count and the tab labels, so a new tab needs an
        // entry here and a case in getItem.
        final int[] titles = {R.string.tab_calls, R.string.tab_mobile_data, R.string.tab_app_data};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the pager has no fragment for that position yet; any position
                // beyond 1 gets the per-app page.
                switch (position) {
                    case 0:
                        return new CallsUsage();
                    case 1:
                        return DataUsageMobile.newInstance("", "");
                    default:
                        return AppDataUsage.newInstance("", "");
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getResources().getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // Defaults to tab 0; ViewPager clamps values outside 0 to 2 to the nearest page.
        viewPager.setCurrentItem(getIntent().getIntExtra("page", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
