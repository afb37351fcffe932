/*
 * Supplies three tutorial pages to a view pager, each a TutorialFragment made for its position.
 * getItem keeps the last fragment it created and that fragment's position. It returns the same
 * instance when asked again for that position and creates a new one otherwise.
 */
package org.it.itian.okani.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.it.itian.okani.fragment.TutorialFragment;

public class TutorialViewPagerAdapter extends FragmentStatePagerAdapter {

	private int mintSelectedPosition;
	private TutorialFragment mobjFragment;

	public TutorialViewPagerAdapter(FragmentManager objManager) {
		super(objManager);
		// Starting at -1, which no page uses, makes the first getItem call always create a
		// fragment.
		mintSelectedPosition = -1;
	}

	@Override
	public Fragment getItem(int intPosition) {
		TutorialFragment objFragment;

		if (mintSelectedPosition == intPosition) {
			objFragment = mobjFragment;

		} else {
			mintSelectedPosition = intPosition;
			mobjFragment = null;

			mobjFragment = TutorialFragment.newInstance(intPosition);
			objFragment = mobjFragment;
		}
		return objFragment;
	}

	@Override
	public int getCount() {
		// Fixed page count, so positions 0 to 2 are the only ones requested.
		return 3;
	}


}
