/*
 * Pager adapter for search with an offers page and a stores page, each built for the user given to
 * the constructor and titled from string resources.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.it.itian.okani.R;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.fragment.BaseFeedFragment;
import org.it.itian.okani.fragment.SearchOffersFragment;
import org.it.itian.okani.fragment.SearchStoresFragment;

/*
view pager adapter for search activity
 */

public class SearchViewPagerAdapter extends FragmentStatePagerAdapter {
    private static final int OFFERS_FRAGMENT = 0;
    private static final int STORES_FRAGMENT = 1;
    private BaseFeedFragment mobjFragment;
    /**
     * -1 matches no position, so the first getItem call always builds a fragment.
     */
    private int mintSelectedPosition = -1;
    private int[] mTitles = {R.string.offers, R.string.stores};
    private Context mContext;
    private User mobjUser;

    public SearchViewPagerAdapter(Context context, FragmentManager fm, User user) {
        super(fm);
        mobjUser = user;
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the fragment for the last requested position is cached, so switching back to an
        // earlier position builds a new fragment for the same user. Positions above 1 return null,
        // and getPageTitle throws for them because mTitles has two entries.
        if (mintSelectedPosition == position) {
            return mobjFragment;
        } else {
            mintSelectedPosition = position;
            mobjFragment = null;
            switch (position) {
                case OFFERS_FRAGMENT:
                    mobjFragment = SearchOffersFragment.newInstance(mobjUser);
                    break;
                case STORES_FRAGMENT:
                    mobjFragment = SearchStoresFragment.newInstance(mobjUser);
                    break;
            }
            return mobjFragment;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mTitles[position]);
    }
}
