/*
 * Tests the like, follow, store and comments actions of an offer card. openFavourites seeds a
 * city, a store, a signed-in user and offers that the user has all favourited. It leaves the
 * store, the user, the newest offer and its favourite key in fields, which the tests then check
 * against the mapper. JUnit builds a fresh instance for each test, so these fields do not carry
 * over between tests.
 */
package org.it.itian.okani;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.it.itian.okani.activity.CommentsActivity;
import org.it.itian.okani.activity.FavouritesActivity;
import org.it.itian.okani.activity.StoreProfileActivity;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Favourites;
import org.it.itian.okani.database.orm.Follows;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.database.orm.User;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The actions of an offer card, in the favourites list that shows the cards.
 */
public class OfferCardTest extends AppTestSupport {

    private Store mobjStore;
    private Offer mobjOffer;
    private User mobjUser;
    /**
     * Offer id, a colon, then time stamp: the second key Favourites is loaded with.
     */
    private String mstrOfferKey;

    @Test
    public void likeAndFollowAreSavedAndUndone() {
        View objCard = firstCard(openFavourites(1));
        View objLike = objCard.findViewById(R.id.btn_like);
        View objUnlike = objCard.findViewById(R.id.btn_unlike);
        // The offer is a favourite, so the unlike button shows first.
        assertEquals(View.VISIBLE, objUnlike.getVisibility());

        objUnlike.performClick();
        // The button flips at once, before the delete has reached the mapper.
        assertEquals(View.VISIBLE, objLike.getVisibility());
        waitFor("favourite deleted", () -> mapper().load(Favourites.class, mobjUser.getHashKey(), mstrOfferKey) == null);
        objLike.performClick();
        assertEquals(View.GONE, objLike.getVisibility());
        waitFor("favourite saved", () -> mapper().load(Favourites.class, mobjUser.getHashKey(), mstrOfferKey) != null);

        View objFollow = objCard.findViewById(R.id.btn_follow);
        View objUnfollow = objCard.findViewById(R.id.imv_unfollow);
        // The store is not followed, so the card shows follow.
        objFollow.performClick();
        assertEquals(View.VISIBLE, objUnfollow.getVisibility());
        waitFor("follow saved", () -> mapper().load(Follows.class, mobjUser.getHashKey(), mobjStore.getId()) != null);
        objUnfollow.performClick();
        // Unfollow asks for confirmation in a popup, and its unfollow action is pressed in the
        // latest popup window.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_action_unfollow).performClick();
        assertEquals(View.VISIBLE, objFollow.getVisibility());
        waitFor("follow deleted", () -> mapper().load(Follows.class, mobjUser.getHashKey(), mobjStore.getId()) == null);
    }

    @Test
    public void storeAndCommentsOpenWithTheCardsOffer() {
        FavouritesActivity objActivity = openFavourites(1);
        View objCard = firstCard(objActivity);

        objCard.findViewById(R.id.txt_store_name).performClick();
        // The store page is started for a result, carrying the card's store under STORE_ARG.
        ShadowActivity.IntentForResult objStorePage = shadowOf(objActivity).getNextStartedActivityForResult();
        assertEquals(StoreProfileActivity.class.getName(), objStorePage.intent.getComponent().getClassName());
        assertEquals(mobjStore.getId(), ((Store) objStorePage.intent.getParcelableExtra(StoreProfileActivity.STORE_ARG)).getId());

        objCard.findViewById(R.id.btn_comments).performClick();
        // Comments are started without a result, carrying the offer, matched here by its time
        // stamp.
        Intent objComments = shadowOf(objActivity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), objComments.getComponent().getClassName());
        assertEquals(mobjOffer.getTimeStamp(), ((Offer) objComments.getParcelableExtra(CommentsActivity.OFFER_ARG)).getTimeStamp());
    }

    /** Undone on the card's own offer, though the card was scrolled away before the failure came. */
    @Test
    public void aFailedLikeIsUndone() {
        // Six cards, so the list can scroll the first one away.
        FavouritesActivity objActivity = openFavourites(6);
        View objCard = firstCard(objActivity);
        RecyclerView objRecycler = (RecyclerView) objActivity.findViewById(R.id.recy_offers);

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        objCard.findViewById(R.id.btn_unlike).performClick();
        // Scrolls far past the end, so the first card's view leaves the screen and may be reused
        // for another row.
        objRecycler.scrollBy(0, 100_000);
        waitForSnackbar(objActivity, "No Connection available..");
        objRecycler.scrollToPosition(0);
        // The card is found again, since its old view may now show another offer.
        objCard = firstCard(objActivity);
        assertEquals(View.VISIBLE, objCard.findViewById(R.id.btn_unlike).getVisibility());
        assertEquals(View.GONE, objCard.findViewById(R.id.btn_like).getVisibility());
        // The favourite was never deleted.
        assertNotNull(mapper().load(Favourites.class, mobjUser.getHashKey(), mstrOfferKey));
    }

    /**
     * The favourites of a user who liked offers of a store that the user does not follow; the
     * newest, the first card's, is mobjOffer.
     */
    private FavouritesActivity openFavourites(int nOffers) {
        City objCity = newCity();
        mobjStore = newStore("Card Store");
        mobjUser = signIn(objCity);
        // Every seeded offer is favourited. The loop leaves the last offer from newOffers, and its
        // key, in the fields.
        for (Offer objOffer : newOffers(mobjStore, objCity, nOffers)) {
            mobjOffer = objOffer;
            mstrOfferKey = mobjOffer.getId() + ":" + mobjOffer.getTimeStamp();
            mapper().save(new Favourites(mobjUser.getHashKey(), mstrOfferKey));
        }
        return launch(FavouritesActivity.class);
    }

    /** The first card of the activity's list, once loaded. */
    private static View firstCard(FavouritesActivity objActivity) {
        RecyclerView objRecycler = (RecyclerView) objActivity.findViewById(R.id.recy_offers);
        // Both the holder at position 0 and its offer image must exist, so a row without the image
        // does not count.
        waitFor("a card", () -> objRecycler.findViewHolderForAdapterPosition(0) != null
                && objRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imv_offer) != null);
        return objRecycler.findViewHolderForAdapterPosition(0).itemView;
    }
}
