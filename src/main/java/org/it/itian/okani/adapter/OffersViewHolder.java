/*
 * Binds one offer to a feed row and handles the row's follow, unfollow, like, unlike, comment,
 * share and navigation taps. The constructor finds the views, wires listeners that read
 * mBusinessObject at click time, and shows or hides the store section by mode. bindViewData then
 * fills the text, the images and the follow and like states from the offer. Follow, unfollow, like
 * and unlike change the views and model first, pin the holder with setIsRecyclable(false), and
 * start a UserActionsTask with this holder as listener. onActionSucceeded posts a follow or
 * favourite event, while onActionFailed restores the earlier state and posts a failure event, and
 * both release the holder.
 */
package org.it.itian.okani.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.activity.BaseActivity;
import org.it.itian.okani.activity.CommentsActivity;
import org.it.itian.okani.activity.OfferDetailsActivity;
import org.it.itian.okani.activity.StoreProfileActivity;
import org.it.itian.okani.customViews.ChooserBottomSheetDialog;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.database.dao.OfferDAO;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.FavouriteEvent;
import org.it.itian.okani.events.FollowEvent;
import org.it.itian.okani.service.UserActionsTask;
import org.it.itian.okani.utl.PermissionsUtil;
import org.it.itian.okani.utl.ShareUtil;

/**
 * view holder for offers
 */

public class OffersViewHolder extends BaseViewHolder<Offer> implements UserActionsTask.UserActionsListener {
    /**
     * Mode values passed to the constructor; they choose whether the store section is shown and
     * whether bindViewData fills the store name, logo and follow state.
     */
    public static final int STORE_MODE = 1;
    public static final int EXPLORE_MODE = 2;
    public static final int HOME_MODE = 3;
    /**
     * Used to start activities, load images and run tasks; the share and store-page taps cast it
     * to BaseActivity and offer details casts it to Activity, so those taps fail at runtime for
     * any other context.
     */
    private Context mContext;
    private ImageView imvOfferImage, imvStoreThumb, imvUnFollow;
    private CustomFontTextView txtStoreName, btnFollow, txtOfferDescription;
    private LinearLayout btnLike, btnUnLike, btnComments, btnShare;
    private CustomFontTextView txtPriceFrom, txtPriceTo;
    private int mintMode;
    private RelativeLayout mlayoutStoreSection, mlayoutStoreNameLogo;
    private LinearLayout mlayoutEmpty;
    /**
     * Sent as the first argument of every UserActionsTask this holder starts.
     */
    private String mstrUserId;

    public OffersViewHolder(View itemView, Context context, int mode, String userId) {
        super(itemView);

        mContext = context;
        mintMode = mode;
        mstrUserId = userId;

        imvOfferImage = (ImageView) itemView.findViewById(R.id.imv_offer);
        imvStoreThumb = (ImageView) itemView.findViewById(R.id.imv_store_logo);
        txtStoreName = (CustomFontTextView) itemView.findViewById(R.id.txt_store_name);
        btnFollow = (CustomFontTextView) itemView.findViewById(R.id.btn_follow);
        imvUnFollow = (ImageView) itemView.findViewById(R.id.imv_unfollow);
        btnLike = (LinearLayout) itemView.findViewById(R.id.btn_like);
        btnUnLike = (LinearLayout) itemView.findViewById(R.id.btn_unlike);
        btnComments = (LinearLayout) itemView.findViewById(R.id.btn_comments);
        btnShare = (LinearLayout) itemView.findViewById(R.id.btn_share);
        txtOfferDescription = (CustomFontTextView) itemView.findViewById(R.id.txt_offer_description);
        txtPriceFrom = (CustomFontTextView) itemView.findViewById(R.id.txt_price_form);
        txtPriceTo = (CustomFontTextView) itemView.findViewById(R.id.txt_price_to);
        mlayoutStoreSection = (RelativeLayout) itemView.findViewById(R.id.layout_store_section);
        mlayoutStoreNameLogo = (RelativeLayout) itemView.findViewById(R.id.layout_store_logo_name);
        mlayoutEmpty = (LinearLayout) itemView.findViewById(R.id.emptyLayout);


        /**
         * on store logo click open store page
         */
        View.OnClickListener goToStorePage = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStorePage(mBusinessObject.getStore());
            }
        };

        txtStoreName.setOnClickListener(goToStorePage);
        imvStoreThumb.setOnClickListener(goToStorePage);
        mlayoutStoreNameLogo.setOnClickListener(goToStorePage);

        /*
        on follow button click
         */
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UI and model flip before the request; onActionFailed flips them back if
                // the task fails.
                btnFollow.setVisibility(View.GONE);
                imvUnFollow.setVisibility(View.VISIBLE);
                mBusinessObject.getStore().setFollowed(true);
                // The holder keeps its offer until each request ends, so the callbacks act on it.
                setIsRecyclable(false);
                // The same action code picks the branch in onActionSucceeded and onActionFailed.
                new UserActionsTask(mContext, OffersViewHolder.this, UserActionsTask.FOLLOW_STORE).execute(mstrUserId,
                        mBusinessObject.getStoreId());
            }
        });

        /*
        On Unfollow button click
         */
        imvUnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The unfollow icon does not act at once; it opens a popup whose own action starts
                // the unfollow task.
                showUnfollowPopup(v);
            }
        });

        /*
        on like button click
         */
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLike.setVisibility(View.GONE);
                btnUnLike.setVisibility(View.VISIBLE);
                mBusinessObject.setFavourite(true);
                setIsRecyclable(false);
                // The offer's id is sent as "id:timestamp", e.g. offer 42
                // with timestamp 1500 gives "42:1500".
                new UserActionsTask(mContext, OffersViewHolder.this, UserActionsTask.LIKE_OFFER).execute(mstrUserId, mBusinessObject.getId() + ":" + mBusinessObject.getTimeStamp());
            }
        });

        /*
        on unLike button click
         */
        btnUnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverse of the like click: views and model go back to not-favourite before the
                // request is sent.
                btnLike.setVisibility(View.VISIBLE);
                btnUnLike.setVisibility(View.GONE);
                mBusinessObject.setFavourite(false);
                setIsRecyclable(false);
                // Unliking sends the same "id:timestamp" key as the like action.
                new UserActionsTask(mContext, OffersViewHolder.this, UserActionsTask.UNLIKE_OFFER).execute(mstrUserId, mBusinessObject.getId() + ":" + mBusinessObject.getTimeStamp());

            }
        });

        /*
        on comments button click
         */
        btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole offer is passed as a Parcelable extra, so the cast throws at runtime
                // if Offer is not Parcelable.
                Intent commentsIntent = new Intent(mContext, CommentsActivity.class);
                commentsIntent.putExtra(CommentsActivity.OFFER_ARG, (Parcelable) mBusinessObject);
                mContext.startActivity(commentsIntent);
            }
        });

        /*
        on share button click
         */
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs both the permission check and a local URI for the displayed offer
                // image; if either fails, the tap does nothing.
                if (PermissionsUtil.checkPermission(mContext)) {
                    Uri imageURI = ShareUtil.getLocalBitmapUri(mContext, imvOfferImage);
                    if (imageURI != null) {
                        ChooserBottomSheetDialog.newInstance(mBusinessObject, imageURI.toString()).show(((BaseActivity) mContext).getSupportFragmentManager(), "Dialog");
                    }
                }
            }
        });

        /*
        change mode user.
         */
        switch (mintMode) {
            // STORE_MODE shows the empty layout in place of the store section; every other mode,
            // including unknown values through default, shows the store section.
            case STORE_MODE: /*store page mode*/
                mlayoutEmpty.setVisibility(View.VISIBLE);
                mlayoutStoreSection.setVisibility(View.GONE);
                break;
            case EXPLORE_MODE: /*explore mode*/
                mlayoutEmpty.setVisibility(View.GONE);
                mlayoutStoreSection.setVisibility(View.VISIBLE);
                break;
            case HOME_MODE: /*home page mode*/
                mlayoutEmpty.setVisibility(View.GONE);
                mlayoutStoreSection.setVisibility(View.VISIBLE);
                // These follow settings last only until bindViewData, which sets both follow views
                // from store.isFollowed() in every mode but STORE_MODE.
                btnFollow.setVisibility(View.GONE);
                imvUnFollow.setVisibility(View.VISIBLE);
                break;
            default:
                mlayoutEmpty.setVisibility(View.GONE);
                mlayoutStoreSection.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * bind offer data to the views
     *
     * @param businessObject Offer object
     */
    @Override
    public void bindViewData(Offer businessObject) {

        // store is dereferenced only outside STORE_MODE; in every other mode getName and
        // isFollowed are called on it.
        Store store = businessObject.getStore();

        /**
         * display data
         */
        txtOfferDescription.setText(businessObject.getDescription());
        txtPriceFrom.setText("" + businessObject.getPriceFrom());
        txtPriceTo.setText("" + businessObject.getPriceTo());

        String imagePath = OfferDAO.getImagePath(businessObject);
        Picasso.with(mContext)
                .load(imagePath).into(imvOfferImage);
        // OR-ing STRIKE_THRU_TEXT_FLAG into the current flags keeps the other flags; repeat binds
        // leave it set just once, and nothing here clears it.
        txtPriceFrom.setPaintFlags(txtPriceFrom.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        // Store name, follow state and logo are filled only outside STORE_MODE, where the
        // constructor made the store section visible.
        if (mintMode != STORE_MODE) {
            txtStoreName.setText(store.getName());

            /*
            follow and unfollow UI layers
             */
            if (store.isFollowed()) {
                imvUnFollow.setVisibility(View.VISIBLE);
                btnFollow.setVisibility(View.GONE);
            } else {
                imvUnFollow.setVisibility(View.GONE);
                btnFollow.setVisibility(View.VISIBLE);
            }
            Picasso.with(mContext)
                    .load(store.getThumbImageFullPath(OkaniApplication.IMAGE_URL_CONTXT))
                    .fit().into(imvStoreThumb);
        }

        /*
        Like and Unlike UI layers
         */
        if (businessObject.isFavourite()) {
            btnLike.setVisibility(View.GONE);
            btnUnLike.setVisibility(View.VISIBLE);
        } else {
            btnLike.setVisibility(View.VISIBLE);
            btnUnLike.setVisibility(View.GONE);
        }

        // A new listener is set on each bind and replaces the last one; it reads mBusinessObject
        // at click time.
        imvOfferImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToOfferDetailsPage(mBusinessObject);
            }
        });
    }

    /**
     * go to store page
     */
    private void goToStorePage(Store store) {
        // The host activity decides what to do with the store page's result.
        Intent storeIntent = new Intent(mContext, StoreProfileActivity.class);
        storeIntent.putExtra(StoreProfileActivity.STORE_ARG, (Parcelable) store);
        ((BaseActivity) mContext).startActivityForResult(storeIntent, BaseActivity.STORE_REQUEST_CODE);
    }

    /**
     * go to offer details page
     */
    private void goToOfferDetailsPage(Offer offer) {
        Intent offerIntent = new Intent(mContext, OfferDetailsActivity.class);
        // Started for a result with OFFER_DETAIL_REQUEST_CODE, so the host activity's
        // onActivityResult receives what the details page returns.
        offerIntent.putExtra(BaseActivity.OFFER_ARG, (Parcelable) offer);
        ((Activity) mContext).startActivityForResult(offerIntent, BaseActivity.OFFER_DETAIL_REQUEST_CODE);
    }

    /**
     * notify on tasks success
     * @param actionCode
     */
    @Override
    public void onActionSucceeded(int actionCode) {
        // Balances the setIsRecyclable(false) made by the click that started this task.
        setIsRecyclable(true);
        // Follow and unfollow both post a FollowEvent with the store, and like and unlike both
        // post a FavouriteEvent with the offer; the object already carries the state the click
        // set.
        switch (actionCode) {
            case UserActionsTask.FOLLOW_STORE:
                EventBus.getDefault().post(new FollowEvent(mBusinessObject.getStore()));
                break;
            case UserActionsTask.UNFOLLOW_STORE:
                EventBus.getDefault().post(new FollowEvent(mBusinessObject.getStore()));
                break;
            case UserActionsTask.LIKE_OFFER:
                EventBus.getDefault().post(new FavouriteEvent(mBusinessObject));
                break;
            case UserActionsTask.UNLIKE_OFFER:
                EventBus.getDefault().post(new FavouriteEvent(mBusinessObject));
                break;
        }
    }

    /**
     * revert UI state on tasks failure
     * @param actionCode
     */
    @Override
    public void onActionFailed(String message, int actionCode) {
        // The holder is released on failure too, so a failed request never leaves it pinned.
        setIsRecyclable(true);

        // Each case puts views and model back to their state before the click; for example, a
        // failed LIKE_OFFER shows like again and sets favourite to false.
        switch (actionCode) {
            case UserActionsTask.FOLLOW_STORE:
                btnFollow.setVisibility(View.VISIBLE);
                imvUnFollow.setVisibility(View.GONE);
                mBusinessObject.getStore().setFollowed(false);
                break;
            case UserActionsTask.UNFOLLOW_STORE:
                btnFollow.setVisibility(View.GONE);
                imvUnFollow.setVisibility(View.VISIBLE);
                mBusinessObject.getStore().setFollowed(true);
                break;
            case UserActionsTask.LIKE_OFFER:
                btnLike.setVisibility(View.VISIBLE);
                btnUnLike.setVisibility(View.GONE);
                mBusinessObject.setFavourite(false);
                break;
            case UserActionsTask.UNLIKE_OFFER:
                btnLike.setVisibility(View.GONE);
                btnUnLike.setVisibility(View.VISIBLE);
                mBusinessObject.setFavourite(true);
                break;
        }
        // Posted for every failure, whatever the action code, carrying the task's message.
        EventBus.getDefault().post(new FailureEvent(message));
    }

    /**
     * Shows a small popup near the given unfollow icon; only the popup's unfollow action starts
     * the task, and touches outside it close it.
     */
    public void showUnfollowPopup(View view) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        View popupView = layoutInflater.inflate(R.layout.unfollow_popup, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        TextView txtUnfollow = (TextView) popupView.findViewById(R.id.txt_action_unfollow);
        /*
        on unfollow action click
         */
        txtUnfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same optimistic pattern as follow; onActionFailed reverts it.
                btnFollow.setVisibility(View.VISIBLE);
                imvUnFollow.setVisibility(View.GONE);
                mBusinessObject.getStore().setFollowed(false);
                setIsRecyclable(false);
                new UserActionsTask(mContext, OffersViewHolder.this, UserActionsTask.UNFOLLOW_STORE).execute(mstrUserId,
                        mBusinessObject.getStoreId());
                // The popup closes as soon as the request starts, not when it ends.
                popupWindow.dismiss();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), ""));
        popupWindow.setOutsideTouchable(true);

        /*
        calculate position to show the popup in the center of followed button.
         */
        int left = getRelativeLeft(view);
        int imvWidth = view.getWidth();
        int leftOffset = 0;
        // When the view sits at its parent's left edge, the popup starts at the view's center,
        // e.g. left 16 and width 40 give 36; otherwise the popup is measured and shifted left so
        // its right edge meets that center, e.g. left 300, width 40 and popup width 120 give 200.
        if (view.getLeft() == 0) {
            leftOffset = left + (imvWidth / 2);
        } else {
            popupView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth returns the popup's
            // natural width before it is shown.
            popupView.measure(0, 0);
            leftOffset = (left - popupView.getMeasuredWidth() + (imvWidth / 2));
        }

        popupWindow.showAsDropDown(popupView, leftOffset, (getRelativeTop(view) + (view.getHeight() / 2)));
    }
}
