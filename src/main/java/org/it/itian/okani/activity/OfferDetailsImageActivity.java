/*
 * Pages through an offer's photos, main photo first and then the additional ones, and shows the
 * current photo's name in the toolbar. onCreate builds the image list from the intent's offer and
 * passes it, with the store's images folder, to the pager adapter. setHeaderText keeps the title
 * in step with the selected page, starting at position 0.
 */
package org.it.itian.okani.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.it.itian.okani.R;
import org.it.itian.okani.adapter.OfferImagePagerAdapter;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.customViews.ExtendedViewPager;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.utl.RegexUtil;

public class OfferDetailsImageActivity extends BaseActivity
{
    public static final String OFFER_ARG = "Offer_OBj";

    private Offer mobjOffer;
    /**
     * Index 0 is the main photo, followed by the additional photos in their order; indexes match
     * pager positions.
     */
    private List<String> offerImages;

    private ExtendedViewPager mViewPager;
    private OfferImagePagerAdapter mAdapter;
    private CustomFontTextView txtToolbarHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details_image);
        setAppToolBar(R.id.app_toolbar, false);

        txtToolbarHeader = (CustomFontTextView) findViewById(R.id.txt_header_image_name);

        mobjOffer = getIntent().getParcelableExtra(OFFER_ARG);
        offerImages = new ArrayList<>();
        offerImages.addAll(mobjOffer.getAdditionalPhotos());
        // Inserted at 0 after the others are added, so the main photo comes first.
        offerImages.add(0, mobjOffer.getMainPhoto());

        mViewPager = (ExtendedViewPager)findViewById(R.id.viewpager);
        // An offer with no store has no images folder, as in OfferDAO.getImagePath.
        mAdapter = new OfferImagePagerAdapter(getSupportFragmentManager(), offerImages,
                mobjOffer.getStore() == null ? null : mobjOffer.getStore().getImagesFolderName());
        mViewPager.setAdapter(mAdapter);

        setHeaderText(0);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only page selection updates the header; scroll progress and scroll state changes are
        // ignored.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position)
            {
                setHeaderText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Shows the name of the image at the pager position. A name that RegexUtil accepts as an image
     * loses everything from its last dot, so shop.sale.jpg shows as shop.sale; any other name is
     * shown as it is.
     */
    private void setHeaderText(int imagePosition)
    {
        String imageName = offerImages.get(imagePosition);
        if(RegexUtil.validateImage(imageName))
        {
            //Remove Image Extension if Exist
            imageName = imageName.substring(0, imageName.lastIndexOf("."));
        }

        txtToolbarHeader.setText(imageName);
    }
}
