/*
 * Shows one offer (store name and logo, description, old and new price, main photo, image count
 * and detail lines) and lets the user like or unlike it, open its comments, share its photo or
 * browse its images. onCreate wires the views and calls onScreenOpened. That either binds the
 * offer carried in the intent at once or, for a deep link, loads the offer in the background and
 * binds it when OnOffersLoadedEvent arrives. Like and unlike change the screen first and then run
 * a UserActionsTask, whose listener callbacks either post the change on the EventBus or undo it.
 * The offer, with any favourite change, goes back to the caller on back press.
 */
package org.it.itian.okani.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.adapter.OfferDetailsRecyclerAdapter;
import org.it.itian.okani.customViews.ChooserBottomSheetDialog;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.OfferDAO;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.enums.MessageState;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.FavouriteEvent;
import org.it.itian.okani.events.OnOffersLoadedEvent;
import org.it.itian.okani.service.LoadOffersTask;
import org.it.itian.okani.service.UserActionsTask;
import org.it.itian.okani.utl.PermissionsUtil;
import org.it.itian.okani.utl.ShareUtil;

public class OfferDetailsActivity extends BaseActivity
        implements UserActionsTask.UserActionsListener
{
    /**
     * Intent extra holding an int that tells which screen opened this one. Only
     * DEEP_LINKING_OFFER_CODE changes how the screen is filled.
     */
    public final static String CALLER_ARG = "Caller_Activity";

    /**
     * Caller code under which onScreenOpened reloads the offer by its id and timestamp instead of
     * binding the intent's copy directly.
     */
    public final static int     DEEP_LINKING_OFFER_CODE = 5;

    /**
     * The offer on screen. The deep-link path replaces it with the loaded copy, the like buttons
     * flip its favourite flag, and onBackPressed returns it.
     */
    private Offer mobjOffer;
    /**
     * Set to -1 when the intent has no CALLER_ARG, which takes the direct-binding path.
     */
    private int mintCallerCode;

    private CoordinatorLayout mlayoutCoordinator;
    private RecyclerView recyclerView;

    private ImageView imv_Store, imv_Offer;
    private CustomFontTextView txtStoreName, txtOfferDescription, txtPriceFrom, txtPriceTo,
            txtImagesCount;
    private LinearLayout btnLike, btnUnLike, btnComment, btnShare;

    /**
     * Lists the offer's detail strings; bindScreenData fills it.
     */
    private OfferDetailsRecyclerAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);
        setAppToolBar(R.id.app_toolbar, false);

        mlayoutCoordinator = (CoordinatorLayout) findViewById(R.id.coordinLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyc_offer_details);
        imv_Store = (ImageView) findViewById(R.id.imv_store_logo);
        imv_Offer = (ImageView) findViewById(R.id.imv_offer_detail);
        txtStoreName = (CustomFontTextView) findViewById(R.id.txt_store_name);
        txtOfferDescription = (CustomFontTextView) findViewById(R.id.txt_offer_description);
        txtPriceFrom = (CustomFontTextView) findViewById(R.id.txt_price_form);
        txtPriceTo = (CustomFontTextView) findViewById(R.id.txt_price_to);
        txtImagesCount = (CustomFontTextView) findViewById(R.id.txt_images_count);
        btnLike = (LinearLayout) findViewById(R.id.btn_like);
        btnUnLike = (LinearLayout) findViewById(R.id.btn_unlike);
        btnComment = (LinearLayout) findViewById(R.id.btn_comments);
        btnShare = (LinearLayout) findViewById(R.id.btn_share);

        adapter = new OfferDetailsRecyclerAdapter(getApplicationContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Must run after the views and adapter above are assigned, since bindScreenData writes
        // into them.
        onScreenOpened(getIntent());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Chooses the back arrow drawable for the Arabic locale or the default one, after the
        // support action bar has been set up.
        if(OkaniApplication.isArabicLocal(getApplicationContext()))
        {
            appToolBar.setNavigationIcon(R.drawable.back_ar_icon);
        }
        else
        {
            appToolBar.setNavigationIcon(R.drawable.back_icon);
        }
    }

    private void onScreenOpened(Intent intent)
    {
        mobjOffer = intent.getParcelableExtra(OFFER_ARG);
        mintCallerCode = intent.getIntExtra(CALLER_ARG, -1);

        // Deep-link path: the blocking progress dialog stays up until onEvent receives the single
        // offer or any FailureEvent.
        if(mintCallerCode == DEEP_LINKING_OFFER_CODE)
        {
            showBlockingProgressDialog();

            OfferDAO offerDAO = new OfferDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());
            // The loading mode tags this load so onEvent ignores offer-loaded events posted for
            // other screens.
            new LoadOffersTask(OfferDetailsActivity.this, offerDAO, LoadOffersTask.LOAD_SINGLE_OFFER, -1)
                    .execute(mobjOffer.getId(), mobjOffer.getTimeStamp());
        }
        else
        {
            bindScreenData();
        }
    }
    /**
     * Called by UserActionsTask when a like or unlike succeeds; the buttons and the favourite flag
     * were already changed by the click.
     */
    @Override
    public void onActionSucceeded(int actionCode)
    {
        // Like and unlike both post the same FavouriteEvent carrying the
        // offer's updated favourite flag.
        switch (actionCode)
        {
            case UserActionsTask.LIKE_OFFER:
            {
                EventBus.getDefault().post(new FavouriteEvent(mobjOffer));
                break;
            }
            case UserActionsTask.UNLIKE_OFFER:
            {
                EventBus.getDefault().post(new FavouriteEvent(mobjOffer));
                break;
            }
        }
    }

    /**
     * Undoes the change made by the click. A failed like shows the like button again and clears
     * the favourite flag, and a failed unlike restores the liked state. Then the task's message is
     * shown in a snackbar on the coordinator layout.
     */
    @Override
    public void onActionFailed(String message, int actionCode)
    {
        switch (actionCode)
        {
            case UserActionsTask.LIKE_OFFER:
            {
                btnLike.setVisibility(View.VISIBLE);
                btnUnLike.setVisibility(View.GONE);
                mobjOffer.setFavourite(false);
                break;
            }
            case UserActionsTask.UNLIKE_OFFER:
            {
                btnLike.setVisibility(View.GONE);
                btnUnLike.setVisibility(View.VISIBLE);
                mobjOffer.setFavourite(true);
                break;
            }
        }

        showMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE, message);
    }

    /**
     * Any FailureEvent delivered while this screen is resumed hides the progress dialog, including
     * a failure of the deep-link load.
     */
    @Subscribe
    public void onEvent(FailureEvent failureEvent)
    {
        hideProgrssDialog();
    }

    @Subscribe
    public void onEvent(OnOffersLoadedEvent offerLoadedEvent)
    {
        // Only single-offer loads are handled, so events from list loads on other screens are
        // ignored here.
        if(offerLoadedEvent.getLoadingMode() == LoadOffersTask.LOAD_SINGLE_OFFER)
        {
            List<Offer> offerList = offerLoadedEvent.getMlstOffer();

            if(offerList != null && !offerList.isEmpty())
            {
                // The first loaded offer replaces the intent's copy; any further entries are not
                // used.
                mobjOffer = offerLoadedEvent.getMlstOffer().get(0);
                if(mobjOffer.getStore() != null)
                {
                    // Store logo and name open the store page only on this deep-link path, and
                    // only when the loaded offer has a store.
                    imv_Store.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            goToStorePage(mobjOffer.getStore());
                        }
                    });

                    txtStoreName.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            goToStorePage(mobjOffer.getStore());
                        }
                    });
                }

                bindScreenData();
                hideProgrssDialog();
            }
            else
            {
                // A null or empty result closes the screen, because there is no offer to show.
                finish();
            }
        }
    }

    /**
     * Requires mobjOffer and the additional-photo list to be non-null; an offer with no store
     * shows no store name or logo.
     */
    private void bindScreenData()
    {
        //region Store Logo and Offer Image
        Store objStore = mobjOffer.getStore();

        if(objStore != null)
        {
            objStore.getStoreBranchList();
            txtStoreName.setText(objStore.getName());
        }
        txtOfferDescription.setText(mobjOffer.getDescription());

        // Price-from is drawn struck through and price-to plain, so the from value reads as the
        // former price.
        txtPriceFrom.setText(mobjOffer.getPriceFrom() + "");
        //strike through
        txtPriceFrom.setPaintFlags(txtPriceFrom.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        txtPriceTo.setText(mobjOffer.getPriceTo() + "");

        //endregion

        //region Offer Interaction buttons

        btnLike.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The screen changes before the task runs; onActionFailed reverts these three
                // steps if the like fails.
                btnLike.setVisibility(View.GONE);
                btnUnLike.setVisibility(View.VISIBLE);
                mobjOffer.setFavourite(true);

                UserActionsTask likeActionTask = new UserActionsTask(getApplicationContext(), OfferDetailsActivity.this, UserActionsTask.LIKE_OFFER);
                // The task gets the user's hash key and an offer key joined as id:timestamp, so id
                // 42 with timestamp 1000 gives 42:1000.
                likeActionTask.execute(mobjUser.getHashKey(), mobjOffer.getId() + ":" + mobjOffer.getTimeStamp());
            }
        });

        btnUnLike.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnLike.setVisibility(View.VISIBLE);
                btnUnLike.setVisibility(View.GONE);
                mobjOffer.setFavourite(false);

                UserActionsTask unlikeActionTask = new UserActionsTask(getApplicationContext(), OfferDetailsActivity.this, UserActionsTask.UNLIKE_OFFER);
                unlikeActionTask.execute(mobjUser.getHashKey(), mobjOffer.getId() + ":" + mobjOffer.getTimeStamp());
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent commentsIntent = new Intent(getApplicationContext(), CommentsActivity.class);
                commentsIntent.putExtra(CommentsActivity.OFFER_ARG, (Parcelable) mobjOffer);
                startActivity(commentsIntent);
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sharing needs the permission that PermissionsUtil checks; without it the click
                // does nothing.
                if(PermissionsUtil.checkPermission(getApplicationContext()))
                {
                    Uri imageURI = ShareUtil.getLocalBitmapUri(getApplicationContext(), imv_Offer);
                    // Until the photo is loaded there is no image to share, and the sheet is not shown.
                    if(imageURI != null)
                    {
                        ChooserBottomSheetDialog.newInstance(mobjOffer, imageURI.toString())
                                .show(getSupportFragmentManager(), "Dialog");
                    }
                }
            }
        });

        // Initial state follows the offer's favourite flag, with exactly one of like and unlike
        // visible.
        if(mobjOffer.isFavourite())
        {
            btnLike.setVisibility(View.GONE);
            btnUnLike.setVisibility(View.VISIBLE);
        }
        else
        {
            btnLike.setVisibility(View.VISIBLE);
            btnUnLike.setVisibility(View.GONE);
        }

        Picasso.with(getApplicationContext())
                .load(OfferDAO.getImagePath(mobjOffer))
                .into(imv_Offer);

        if(objStore != null)
        {
            Picasso.with(getApplicationContext())
                    .load(objStore.getThumbImageFullPath(OkaniApplication.IMAGE_URL_CONTXT)).fit()
                    .into(imv_Store);
        }

        imv_Offer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent offerImagesIntent = new Intent(getApplicationContext(), OfferDetailsImageActivity.class);
                offerImagesIntent.putExtra(OfferDetailsImageActivity.OFFER_ARG, (Parcelable) mobjOffer);
                startActivity(offerImagesIntent);
            }
        });

        //endregion

        //Number of Images
        int imagesCount = mobjOffer.getAdditionalPhotos().size() + 1;
        // Counts the main photo plus the additional ones, so 3 additional photos show as 4. This
        // needs getAdditionalPhotos to be non-null.
        txtImagesCount.setText(imagesCount + "");

        Set<String> detailsList = mobjOffer.getDetails();
        // A null or empty details set leaves the adapter as it was.
        if(detailsList != null && !detailsList.isEmpty())
        {
            adapter.setDataList(new ArrayList<>(detailsList));
        }
    }

    @Override
    public void onBackPressed()
    {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the offer with any favourite change made here.
        Intent data = new Intent();
        data.putExtra(OFFER_ARG, (Parcelable) mobjOffer);
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registered only while resumed, so load and failure events that arrive while paused are
        // not delivered to this screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    private void goToStorePage(Store store)
    {
        Intent storeIntent = new Intent(this, StoreProfileActivity.class);
        storeIntent.putExtra(StoreProfileActivity.STORE_ARG, (Parcelable) store);
        startActivity(storeIntent);
    }
}
