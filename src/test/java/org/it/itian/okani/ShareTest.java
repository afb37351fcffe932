/*
 * Drives the share button on an offer card in the favourites screen from start to finish. It sets
 * up a city, a store with its main image, one offer, a signed-in user and a favourite that links
 * the user to that offer, then registers three apps whose send activity takes images. The first
 * click, made without the storage permission, must only ask for it. Once the permission is
 * granted, the second click opens the "Dialog" sheet, and `app` finds each row by its label. Each
 * row's click is checked against what it hands on: Facebook link content, an explicit
 * image-and-text send, and a text-only send.
 */
package org.it.itian.okani;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.it.itian.okani.activity.FavouritesActivity;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Favourites;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.database.orm.User;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing an offer from its card, through the sheet of the apps that take an image.
 */
public class ShareTest extends AppTestSupport {

    @Test
    public void shareToFacebookAnAppAndALinkOnlyApp() throws Exception {
        City objCity = newCity();
        Store objStore = newStore("Share Store");
        Offer objOffer = newOffers(objStore, objCity, 1).get(0);
        User objUser = signIn(objCity);
        // The favourite's key is the offer id and its time stamp joined by a colon, so the
        // favourites screen shows this offer; the same pair forms the path of `strLink`.
        mapper().save(new Favourites(objUser.getHashKey(), objOffer.getId() + ":" + objOffer.getTimeStamp()));
        putImage(objStore, "main.png");
        // `installApp` registers each package with a send activity for images, so all three show
        // up in the sheet and the count of three holds.
        installApp("com.facebook.katana", "Facebook");
        installApp("com.example.chat", "Chat");
        installApp("com.linkedin.android", "LinkedIn");
        // This is the expected deep link. The shared URLs carry it as their "link" query parameter
        // rather than being it, which is why the Facebook and text-only checks read that
        // parameter.
        String strLink = "https://app.example/offers/" + objOffer.getId() + "/" + objOffer.getTimeStamp();

        FavouritesActivity objActivity = launch(FavouritesActivity.class);
        RecyclerView objCards = (RecyclerView) objActivity.findViewById(R.id.recy_offers);
        // A null view holder means the adapter has not yet bound position 0, so the wait also
        // requires the card's image view to exist.
        waitFor("the card", () -> objCards.findViewHolderForAdapterPosition(0) != null
                && objCards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imv_offer) != null);
        View objCard = objCards.findViewHolderForAdapterPosition(0).itemView;
        // Picasso hands over what it loaded in batches 200 ms apart: let the clock run.
        waitFor("the offer's photo", () -> {
            // Four polls of 50 ms span one batch interval, so the photo's drawable is set within a
            // few polls instead of staying null.
            SystemClock.sleep(50);
            return ((ImageView) objCard.findViewById(R.id.imv_offer)).getDrawable() != null;
        });

        // Without the storage permission the user is asked for it, and nothing is shared yet.
        objCard.findViewById(R.id.btn_share).performClick();
        // `idle` runs the posted click work, so the permission request is recorded before it is
        // read.
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(objActivity).getLastRequestedPermission().requestedPermissions[0]);
        // No fragment under the "Dialog" tag means the sheet was not shown while the permission
        // was missing.
        assertNull(objActivity.getSupportFragmentManager().findFragmentByTag("Dialog"));

        // The permission is granted on the application's shadow, so the second click finds it.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        objCard.findViewById(R.id.btn_share).performClick();
        idle();
        DialogFragment objSheet = (DialogFragment) objActivity.getSupportFragmentManager().findFragmentByTag("Dialog");
        RecyclerView objApps = (RecyclerView) objSheet.getDialog().findViewById(R.id.recyc_sheet_items);
        // There is one row for each installed app. Any other activity that took image sends would
        // change this count.
        assertEquals(3, objApps.getAdapter().getItemCount());

        // `app` matches the row's label text and clicks its `chooserLayout`, not the label itself.
        app("Facebook", objApps).performClick();
        ShareLinkContent objShared = ShareDialog.getLastSharedContent();
        assertEquals("Share Store", objShared.getContentTitle());
        // The title is the store name, and the description puts the offer text and its two prices
        // on separate lines.
        assertEquals("Offer 1\nPrice From : 10\nPrice To : 20", objShared.getContentDescription());
        assertEquals(strLink, objShared.getContentUrl().getQueryParameter("link"));
        // The image URL is the application's image prefix, then the store id, then the file name
        // put by `putImage`.
        assertEquals(OkaniApplication.IMAGE_URL_CONTXT + objStore.getId() + "/main.png", objShared.getImageUrl().toString());

        app("Chat", objApps).performClick();
        // `getNextStartedActivity` removes the intent it returns, so the later check sees only the
        // third app's intent.
        Intent objSent = shadowOf(objActivity).getNextStartedActivity();
        // The intent targets the activity that `installApp` registered, named after the package
        // plus ".Share".
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.Share"), objSent.getComponent());
        assertEquals(Intent.ACTION_SEND, objSent.getAction());
        Uri objImage = objSent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri must point at a file on disk with content, not an empty one.
        assertTrue(new File(objImage.getPath()).length() > 0);
        // The text begins with the offer text, then the separator " : \n ", then the link.
        assertTrue(objSent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Offer 1 : \n https://"));

        app("LinkedIn", objApps).performClick();
        objSent = shadowOf(objActivity).getNextStartedActivity();
        assertEquals("com.linkedin.android", objSent.getComponent().getPackageName());
        // This app gets no image stream, only text.
        assertNull(objSent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text is split on the same " : \n " separator; element 1 is the URL, whose "link"
        // parameter must equal `strLink`.
        assertEquals(strLink, Uri.parse(objSent.getStringExtra(Intent.EXTRA_TEXT).split(" : \n ")[1]).getQueryParameter("link"));
    }

    /** An installed app with an activity that takes shared images. */
    private static void installApp(String strPackage, String strLabel) {
        ShadowPackageManager objPackages = shadowOf(app().getPackageManager());
        ComponentName objComponent = new ComponentName(strPackage, strPackage + ".Share");
        objPackages.addActivityIfNotPresent(objComponent).nonLocalizedLabel = strLabel;
        objPackages.addIntentFilterForActivity(objComponent, IntentFilter.create(Intent.ACTION_SEND, "image/*"));
    }

    /** The sheet's row of the app. */
    private static View app(String strLabel, RecyclerView objApps) {
        // Only child views currently laid out are scanned. If no label matches, an AssertionError
        // naming the label is thrown.
        for (int i = 0; i < objApps.getChildCount(); i++) {
            View objRow = objApps.getChildAt(i);
            if (strLabel.equals(((TextView) objRow.findViewById(R.id.txt_info)).getText().toString())) {
                // The clickable part of a row is its `chooserLayout`, so that view is returned.
                return objRow.findViewById(R.id.chooserLayout);
            }
        }
        throw new AssertionError("no " + strLabel + " in the sheet");
    }
}
