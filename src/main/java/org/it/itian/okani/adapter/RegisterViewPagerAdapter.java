/*
 * Pager adapter with two fixed pages, sign in then sign up, that builds each page's fragment in
 * getItem and takes the tab titles from string resources. setTabCustomFont walks a TabLayout's tab
 * views and applies the app font to their text.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.it.itian.okani.R;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.fragment.LoginFragment;
import org.it.itian.okani.fragment.RegisterFragment;
import org.it.itian.okani.utl.FontCache;

/*
view pager adapter for sign in and sign up pages
 */

public class RegisterViewPagerAdapter extends FragmentStatePagerAdapter {
    private static final int LOGIN_FRAGMENT = 0;
    private static final int REGISTER_FRAGMENT = 1;
    private Fragment mobjFragment;
    /**
     * Starts at -1, so the first getItem call always builds a fragment.
     */
    private int mintSelectedPosition;
    private int[] mTitles = {R.string.signIn, R.string.signUp};
    private Context mContext;

    public RegisterViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        mintSelectedPosition = -1;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the last requested position is cached: asking for 0, then 1, then 0 builds three
        // fragments, while asking for 0 twice returns the same one. Positions other than 0 and 1
        // return null.
        if (mintSelectedPosition == position) {
            return mobjFragment;
        } else {
            mintSelectedPosition = position;
            mobjFragment = null;
            switch (position) {
                case LOGIN_FRAGMENT:
                    mobjFragment = new LoginFragment();
                    break;
                case REGISTER_FRAGMENT:
                    mobjFragment = new RegisterFragment();
                    break;
            }
            return mobjFragment;
        }
    }

    @Override
    public int getCount() {
        // Fixed at 2 to match mTitles; getPageTitle would throw for any position past the end of
        // that array.
        return 2;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mTitles[position]);
    }

    /**
     * set custom font on tab layout
     * @param tabLayout
     */
    public void setTabCustomFont(TabLayout tabLayout) {

        // Assumes the TabLayout's first child holds one ViewGroup per tab; only tabs that exist
        // when this is called get the font.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);

        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(FontCache.getTypeface(CustomFontTextView.FONT_NAME,mContext));
                }
            }
        }
    }
}
