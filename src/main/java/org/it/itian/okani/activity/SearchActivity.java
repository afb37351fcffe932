/*
 * Sets up the toolbar with an up button, then hands the pager a SearchViewPagerAdapter built from
 * the application context, the fragment manager and the inherited mobjUser. It links the tabs to
 * that pager and reports every edit of the search box on the default EventBus. The activity keeps
 * no search state of its own; the latest posted text is the only query.
 */
package org.it.itian.okani.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.R;
import org.it.itian.okani.adapter.SearchViewPagerAdapter;
import org.it.itian.okani.customViews.CustomFontEditText;
import org.it.itian.okani.events.SearchEvent;

/**
 * Search box above two tabs, offers and stores. Each change of the text is posted as a
 * SearchEvent, which both tabs search for; an empty text clears their results.
 */
public class SearchActivity extends BaseActivity {
    private CustomFontEditText metxtSearch;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setAppToolBar(R.id.app_toolbar, false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        metxtSearch = (CustomFontEditText) findViewById(R.id.etxt_search);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mViewPager.setAdapter(new SearchViewPagerAdapter(getApplicationContext(), getSupportFragmentManager(), mobjUser));
        // Runs after setAdapter, so the tabs are built from the adapter's pages straight away.
        mTabLayout.setupWithViewPager(mViewPager);

        metxtSearch.addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged acts; TextWatcher requires these two callbacks as well.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Fires after every change, deletions included, so typing "shoe" posts "s", "sh",
            // "sho" and then "shoe", one event each.
            @Override
            public void afterTextChanged(Editable s) {
                // Spaces alone count as an empty search.
                EventBus.getDefault().post(new SearchEvent(s.toString().trim()));
            }
        });
    }
}
