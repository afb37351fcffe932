/*
 * Tests OfferDetailsActivity reached three ways: from a favourites card, from an intent carrying
 * an offer, and from a deep link handed to AppInviteApi before HomeActivity launches. The details
 * screen is checked for store, description, prices, image count and extra details, for like,
 * comments and share, and for opening OfferDetailsImageActivity, which pages the images with their
 * names. The @After step clears the invitation so no link reaches the next test.
 */
package org.it.itian.okani;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteApi;

import org.it.itian.okani.activity.CommentsActivity;
import org.it.itian.okani.activity.FavouritesActivity;
import org.it.itian.okani.activity.HomeActivity;
import org.it.itian.okani.activity.LauncherActivity;
import org.it.itian.okani.activity.OfferDetailsActivity;
import org.it.itian.okani.activity.OfferDetailsImageActivity;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Favourites;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.database.orm.User;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offer details, its images, and the deep link that opens it.
 */
public class OfferDetailsTest extends AppTestSupport {

    @After
    public void takeBackInvitation() {
        AppInviteApi.handInvitation(null);
    }

    @Test
    public void detailsOfTheCardsOfferLikeAndComments() {
        City objCity = newCity();
        Store objStore = newStore("Details Store");
        Offer objOffer = newOffer(objStore, objCity, 2, System.currentTimeMillis(), unique("Shoes"));
        objOffer.setAdditionalPhotos(Arrays.asList("side.png", "back.png"));
        objOffer.setDetails(new HashSet<>(Arrays.asList("Leather", "All sizes")));
        // Two extra photos and two details are set, then the offer is saved again so the screen
        // reads them.
        mapper().save(objOffer);
        User objUser = signIn(objCity);
        String strOfferKey = objOffer.getId() + ":" + objOffer.getTimeStamp();
        mapper().save(new Favourites(objUser.getHashKey(), strOfferKey));

        // Opened through favourites, where the user's favourite gives the offer the first card.
        FavouritesActivity objList = launch(FavouritesActivity.class);
        RecyclerView objCards = (RecyclerView) objList.findViewById(R.id.recy_offers);
        waitFor("the card", () -> objCards.findViewHolderForAdapterPosition(0) != null
                && objCards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imv_offer) != null);
        objCards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imv_offer).performClick();
        OfferDetailsActivity objDetails = follow(objList, OfferDetailsActivity.class);

        assertEquals("Details Store", text(objDetails, R.id.txt_store_name));
        assertEquals(objOffer.getDescription(), text(objDetails, R.id.txt_offer_description));
        assertEquals("10", text(objDetails, R.id.txt_price_form));
        assertEquals("20", text(objDetails, R.id.txt_price_to));
        // Three images: the main photo and the two extra ones.
        assertEquals("3", text(objDetails, R.id.txt_images_count));
        RecyclerView objDetailsList = (RecyclerView) objDetails.findViewById(R.id.recyc_offer_details);
        // One row for each of the two details.
        assertEquals(2, objDetailsList.getAdapter().getItemCount());

        objDetails.findViewById(R.id.btn_unlike).performClick();
        assertEquals(View.VISIBLE, objDetails.findViewById(R.id.btn_like).getVisibility());
        // Unlike switches the button at once, and the favourite is deleted afterwards.
        waitFor("favourite deleted", () -> mapper().load(Favourites.class, objUser.getHashKey(), strOfferKey) == null);

        objDetails.findViewById(R.id.btn_comments).performClick();
        Intent objComments = shadowOf(objDetails).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), objComments.getComponent().getClassName());
        assertEquals(objOffer.getTimeStamp(), ((Offer) objComments.getParcelableExtra(CommentsActivity.OFFER_ARG)).getTimeStamp());
    }

    @Test
    public void imagesPageWithTheirNames() throws Exception {
        City objCity = newCity();
        Store objStore = newStore("Images Store");
        Offer objOffer = newOffer(objStore, objCity, 2, System.currentTimeMillis(), "Bag");
        objOffer.setAdditionalPhotos(Arrays.asList("inside.png"));
        // This offer is not saved again. It reaches the screen only as an intent extra, with one
        // extra photo and its store set.
        objOffer.setStore(objStore);
        signIn(objCity);
        putImage(objStore, "main.png");

        OfferDetailsActivity objDetails = launch(OfferDetailsActivity.class,
                new Intent(app(), OfferDetailsActivity.class).putExtra("Offer_Obj", (Parcelable) objOffer));
        // The photo is loaded before sharing, because the share does nothing without it.
        waitForPhoto((ImageView) objDetails.findViewById(R.id.imv_offer_detail));
        // With storage granted, share opens the dialog tagged Dialog.
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        objDetails.findViewById(R.id.btn_share).performClick();
        idle();
        assertNotNull("the share sheet", objDetails.getSupportFragmentManager().findFragmentByTag("Dialog"));

        objDetails.findViewById(R.id.imv_offer_detail).performClick();
        OfferDetailsImageActivity objImages = follow(objDetails, OfferDetailsImageActivity.class);

        ViewPager objPager = (ViewPager) objImages.findViewById(R.id.viewpager);
        // Two pages: the main photo and the one extra.
        assertEquals(2, objPager.getAdapter().getCount());
        // Names are the file names without their extension: main.png shows as main.
        assertEquals("main", text(objImages, R.id.txt_header_image_name));
        waitForPhoto((ImageView) objPager.getChildAt(0).findViewById(R.id.imv_offer_detail));
        objPager.setCurrentItem(1);
        idle();
        // Page 1 shows the extra photo's name, inside.
        assertEquals("inside", text(objImages, R.id.txt_header_image_name));
    }

    @Test
    public void deepLinkOpensTheOfferWhenSignedIn() {
        City objCity = newCity();
        Offer objOffer = newOffer(newStore("Linked Store"), objCity, 3, System.currentTimeMillis(), unique("Linked"));
        signIn(objCity);
        openHomeAsBefore();

        // The link carries the offer id and time stamp as its last two path parts.
        AppInviteApi.handInvitation("https://app.example/offers/" + objOffer.getId() + "/" + objOffer.getTimeStamp());
        // HomeActivity reads the link when it launches and starts the details screen.
        OfferDetailsActivity objDetails = follow(launch(HomeActivity.class), OfferDetailsActivity.class);
        waitFor("the linked offer", () -> objOffer.getDescription().equals(text(objDetails, R.id.txt_offer_description)));
        assertEquals("Linked Store", text(objDetails, R.id.txt_store_name));

        // An offer whose store is gone (of another city, so no feed shows it) shows without one;
        // with its photo not there to share, the share does nothing; its photo opens.
        Offer objStoreless = newOffer(new Store(unique("gone")), newCity(), 3, System.currentTimeMillis(), unique("Storeless"));
        AppInviteApi.handInvitation("https://app.example/offers/" + objStoreless.getId() + "/" + objStoreless.getTimeStamp());
        OfferDetailsActivity objNoStore = follow(launch(HomeActivity.class), OfferDetailsActivity.class);
        waitFor("the offer of no store", () -> objStoreless.getDescription().equals(text(objNoStore, R.id.txt_offer_description)));
        objNoStore.findViewById(R.id.btn_share).performClick();
        idle();
        // No share dialog appears.
        assertNull(objNoStore.getSupportFragmentManager().findFragmentByTag("Dialog"));
        objNoStore.findViewById(R.id.imv_offer_detail).performClick();
        follow(objNoStore, OfferDetailsImageActivity.class);

        AppInviteApi.handInvitation("https://app.example/offers/3/1");
        OfferDetailsActivity objMissing = follow(launch(HomeActivity.class), OfferDetailsActivity.class);
        // A link to an offer that does not exist still opens details, which then finishes itself.
        waitFor("the details of a missing offer closed", objMissing::isFinishing);
    }

    @Test
    public void deepLinkSignedOutGoesToSignIn() {
        openHomeAsBefore();
        AppInviteApi.handInvitation("https://app.example/offers/1/1");
        HomeActivity objHome = launch(HomeActivity.class);
        Intent objNext = shadowOf(objHome).getNextStartedActivity();
        // Signed out, the link sends home to LauncherActivity, and home finishes.
        assertEquals(LauncherActivity.class.getName(), objNext.getComponent().getClassName());
        assertTrue(objHome.isFinishing());
    }

    /** The tutorial seen and the storage permission granted, as on a later run. */
    private static void openHomeAsBefore() {
        OkaniApplication.disableTutorial(app());
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Picasso hands over what it loaded in batches 200 ms apart: let the clock run. */
    private static void waitForPhoto(ImageView objImage) {
        waitFor("the photo", () -> {
            // Each try sleeps 50 ms of the clock, so a batch 200 ms away takes about four tries.
            SystemClock.sleep(50);
            return objImage.getDrawable() != null;
        });
    }

    private static String text(Activity objActivity, int nId) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) objActivity.findViewById(nId)).getText().toString();
    }
}
