/*
 * Runs a tutorial in a ViewPager with one button that steps forward through pages 0, 1 and 2 and
 * ends the tutorial on page 2. The page listener records the selected index and restyles the
 * button, and the click handler reads that index to choose between advancing and finishing with
 * RESULT_OK. Back presses are ignored, so the button is the only way out.
 */
package org.it.itian.okani.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.adapter.TutorialViewPagerAdapter;
import org.it.itian.okani.customViews.CustomFontTextView;

public class TutorialActivity extends BaseActivity {
	private ViewPager mViewPager;
	/**
	 * Starts at 0, matching the pager's first page before any selection event arrives.
	 * onPageSelected keeps it current for the click handler.
	 */
	private int mintSelectedPosition;
	private CustomFontTextView btnTutorial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		btnTutorial = (CustomFontTextView) findViewById(R.id.btn_tutorial);

		final TutorialViewPagerAdapter viewPagerAdapter = new TutorialViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(viewPagerAdapter);
		// A limit of 2 keeps the pages on either side of the current one created.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				mintSelectedPosition = position;
				// Index 2 is treated as the last page: the button reads start and takes the
				// inverted style. Every other index gets next and the normal style.
				if (mintSelectedPosition == 2) {
					btnTutorial.setText(R.string.start);
					btnTutorial.setBackgroundResource(R.drawable.tutorial_btn_inv);
					btnTutorial.setTextColor(getResources().getColor(R.color.white));
				} else {
					btnTutorial.setText(R.string.next);
					btnTutorial.setBackgroundResource(R.drawable.tutorial_btn);
					btnTutorial.setTextColor(getResources().getColor(R.color.colorSelectedDark));
				}
			}
		});

		btnTutorial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (mintSelectedPosition) {
				case 0:
					mViewPager.setCurrentItem(1);
					break;
				case 1:
					mViewPager.setCurrentItem(2);
					break;
				case 2:
					// Don't show the tutorial on the next run
					OkaniApplication.disableTutorial(getApplicationContext());
					// RESULT_OK tells the calling activity the tutorial was completed rather than
					// left.
					setResult(RESULT_OK);
					finish();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
	}
}
