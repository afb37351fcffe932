/*
 * Pages through offer images, creating one OfferDetailsImageFragment per image path, with the page
 * count fixed when the adapter is built. getItem remembers the last fragment it made and returns
 * it again when the same position is requested twice in a row. Otherwise it builds a new fragment,
 * prefixing the folder name and a slash when a folder is given.
 */
package org.it.itian.okani.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import org.it.itian.okani.fragment.BaseFragment;
import org.it.itian.okani.fragment.OfferDetailsImageFragment;

public class OfferImagePagerAdapter extends FragmentStatePagerAdapter {

    private List<String> mlstImages;
    private final int mSize;
    private BaseFragment mobjFragment;
    private int mintSelectedPosition;
    private String mstrImageFolderName;

    public OfferImagePagerAdapter(FragmentManager fm, List<String> images,String imageFolderName) {
        super(fm);
        // The size is captured once, so adding to or removing from the list later does not change
        // getCount.
        mSize = images.size();
        mlstImages = images;
        // -1 matches no page index, so the first getItem call always creates a fragment.
        mintSelectedPosition = -1;
        mstrImageFolderName = imageFolderName;

    }

    @Override
    public Fragment getItem(int position) {
        if(mintSelectedPosition == position){
            return mobjFragment;
        }else{
            mintSelectedPosition = position;
            if(mstrImageFolderName != null && !mstrImageFolderName.isEmpty()) {
                // For example, folder offers and image a.jpg give the path offers/a.jpg.
                String imagePath = mstrImageFolderName + "/" + mlstImages.get(mintSelectedPosition);
                mobjFragment = OfferDetailsImageFragment.newInstance(imagePath);
            }else {
                mobjFragment = OfferDetailsImageFragment.newInstance(mlstImages.get(mintSelectedPosition));
            }
            return mobjFragment;
        }
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
