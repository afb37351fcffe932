/*
 * Supplies the three main tabs, home, explore and profile, to a view pager. Each fragment is built
 * for the user given to the constructor and told its own position. getItem caches only the most
 * recently created fragment and returns it again for a repeated position. Tab text comes from
 * getTitle instead of getPageTitle, and setTabIcons decorates an existing tab layout with icons
 * and a custom view.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.it.itian.okani.R;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.fragment.BaseFragment;
import org.it.itian.okani.fragment.ExploreFragment;
import org.it.itian.okani.fragment.HomeFragment;
import org.it.itian.okani.fragment.UserProfileFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter{

    /**
     * These positions match the order of mtabIcons and the cases in getItem and getTitle.
     */
    private static final int HOME_FRAGMENT = 0;
    private static final int SEARCH_FRAGMENT = 1;
    private static final int PROFILE_FRAGMENT = 2;

    private Context mContext;
    private int mintSelectedPosition;
    private TabLayout mTabLayout;
    private BaseFragment mobjFragment;
    private User mobjUser;
    private int[] mtabIcons = {
            R.drawable.tab_home_icon,
            R.drawable.tab_explore_icon,
            R.drawable.tab_user_icon
    };

    public ViewPagerAdapter(FragmentManager objManager, Context objContext, User objUser, TabLayout objTabLayout) {
        super(objManager);
        mContext = objContext;
        // Starting at -1, which no tab uses, makes the first getItem call always build a fragment.
        mintSelectedPosition = -1;
        mTabLayout = objTabLayout;
        mobjUser = objUser;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment objFragment;

        if (mintSelectedPosition == position) {
            objFragment = mobjFragment;

        } else {
            mintSelectedPosition = position;
            mobjFragment = null;

            // A position outside 0 to 2 matches no case, so mobjFragment stays null and null is
            // returned.
            switch (position){

                case HOME_FRAGMENT:
                    mobjFragment = HomeFragment.newInstance(mobjUser);
                    mobjFragment.setPosition(HOME_FRAGMENT);
                    break;

                case SEARCH_FRAGMENT:
                    mobjFragment = ExploreFragment.newInstance(mobjUser);
                    mobjFragment.setPosition(SEARCH_FRAGMENT);
                    break;

                case PROFILE_FRAGMENT:
                    mobjFragment = UserProfileFragment.newInstance(mobjUser);
                    mobjFragment.setPosition(PROFILE_FRAGMENT);
                    break;
            }

            objFragment = mobjFragment;
        }

        return objFragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returning null keeps the pager from giving the tabs any text; titles are fetched
        // separately through getTitle.
        return null;
    }

    public CharSequence getTitle(int position) {
        // This default is returned for any position outside the three tab constants.
        String strTitle = "Okani" ;

        switch (position){

            case HOME_FRAGMENT:
                strTitle = mContext.getString(R.string.home);
                break;

            case SEARCH_FRAGMENT:
                strTitle = mContext.getString(R.string.explore);
                break;

            case PROFILE_FRAGMENT:
                strTitle = mContext.getString(R.string.profile);
                break;

        }
        return strTitle;
    }

    public void setTabIcons() {
        // The tab layout must already hold at least three tabs, because getTabAt returns null for
        // an index it does not have.
        for(int i= 0 ; i < mtabIcons.length ; i++){
            mTabLayout.getTabAt(i).setIcon(mtabIcons[i]);
            mTabLayout.getTabAt(i).setCustomView(R.layout.view_home_tab);
        }

        // Marks the first tab's custom view as selected so the home tab starts highlighted.
        mTabLayout.getTabAt(0).getCustomView().setSelected(true);
    }
}
