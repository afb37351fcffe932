/*
 * Shows a list of stores, each row with a thumbnail, a name and a follow or unfollow button.
 * Tapping the thumbnail or the name opens the store profile screen with the store attached as a
 * Parcelable extra. A follow or unfollow tap changes the row and the store at once, then starts a
 * UserActionsTask with the constructor's user id and the store id. The holder is that task's
 * listener: on success it posts a FollowEvent on the default EventBus, and on failure it restores
 * the earlier state. Between the tap and either callback, the holder is marked not recyclable.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.activity.StoreProfileActivity;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.events.FollowEvent;
import org.it.itian.okani.service.UserActionsTask;

public class StoresRecyclerAdapter extends BaseAdapter<Store>{

    /**
     * User id sent with every follow and unfollow request started from any row.
     */
    private String mstrUserId;

    public StoresRecyclerAdapter(Context context, String strUserId) {
        super(context);
        mstrUserId = strUserId;
    }

    /**
     * Every row view gets its own StoreViewHolder, which finds its child views once and sets its
     * click listeners once.
     */
    @Override
    protected BaseViewHolder getHolderInstance(View objView) {
        return new StoreViewHolder(objView);
    }

    @Override
    protected int getHolderResourceId() {
        // The inflated layout must contain the four view ids the holder looks up, or its casts and
        // listener calls fail.
        return R.layout.item_store;
    }

    class StoreViewHolder extends BaseViewHolder<Store> implements UserActionsTask.UserActionsListener {

        private ImageView imvStoreThumb;
        private CustomFontTextView txtStoreName;
        private CustomFontTextView btnFollow;
        private CustomFontTextView btnUnFollow;


        public StoreViewHolder(View objView) {
            super(objView);
            // Views are found once here, and bindViewData reuses them for each store bound to this
            // holder later.
            imvStoreThumb = (ImageView) objView.findViewById(R.id.imv_store_thumb);
            txtStoreName = (CustomFontTextView) objView.findViewById(R.id.txt_store_name);
            btnFollow = (CustomFontTextView) objView.findViewById(R.id.btn_follow);
            btnUnFollow = (CustomFontTextView) objView.findViewById(R.id.btn_unfollow);

            // The button swap and the model flag change before the request runs, so the row reacts
            // at once; the action code marks a follow for the callbacks below.
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnFollow.setVisibility(View.GONE);
                    btnUnFollow.setVisibility(View.VISIBLE);
                    mBusinessObject.setFollowed(true);
                    // The row keeps its store until the request ends, so the callbacks act on it.
                    setIsRecyclable(false);
                    new UserActionsTask(mContext, StoreViewHolder.this, UserActionsTask.FOLLOW_STORE)
                            .execute(mstrUserId, mBusinessObject.getId());
                }
            });

            // Mirror of the follow handler; onActionFailed restores the
            // followed state if the request fails.
            btnUnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnFollow.setVisibility(View.VISIBLE);
                    btnUnFollow.setVisibility(View.GONE);
                    mBusinessObject.setFollowed(false);
                    setIsRecyclable(false);
                    new UserActionsTask(mContext, StoreViewHolder.this, UserActionsTask.UNFOLLOW_STORE)
                            .execute(mstrUserId, mBusinessObject.getId());
                }
            });

            // The thumbnail and the name lead to the same page, and mBusinessObject is read at
            // click time, so the page opened is for the store bound at that moment.
            imvStoreThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToStorePage(mBusinessObject);
                }
            });

            txtStoreName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToStorePage(mBusinessObject);
                }
            });
        }

        @Override
        public void bindViewData(Store objStore) {

            txtStoreName.setText(objStore.getName());

            // Both buttons are set on every bind because holders are reused; setting only one
            // would leave the previous store's button showing.
            if(objStore.isFollowed()){
                btnUnFollow.setVisibility(View.VISIBLE);
                btnFollow.setVisibility(View.GONE);
            } else {
                btnUnFollow.setVisibility(View.GONE);
                btnFollow.setVisibility(View.VISIBLE);
            }

            // The image URL comes from the store's thumb path combined with
            // OkaniApplication.IMAGE_URL_CONTXT.
            Picasso.with(mContext)
                    .load(objStore.getThumbImageFullPath(OkaniApplication.IMAGE_URL_CONTXT))
                    .into(imvStoreThumb);
        }

        private void goToStorePage(Store objStore){
            Intent objIntent = new Intent(mContext, StoreProfileActivity.class);
            // The cast throws ClassCastException unless the Store instance implements Parcelable.
            objIntent.putExtra(StoreProfileActivity.STORE_ARG, (Parcelable) objStore);
            mContext.startActivity(objIntent);
        }

        @Override
        public void onActionSucceeded(int actionCode) {

            // The request has ended, so the holder may be recycled again before any event is
            // posted.
            setIsRecyclable(true);
            switch (actionCode){

                case UserActionsTask.FOLLOW_STORE:
                case UserActionsTask.UNFOLLOW_STORE:
                    // Both codes post the same event, and the store it carries already has its
                    // followed flag set to the new state by the click handler.
                    EventBus.getDefault().post(new FollowEvent(mBusinessObject));
                    break;

            }
        }

        // Reverts the follow state that was applied before the request completed
        @Override
        public void onActionFailed(String strMsg, int actionCode) {

            setIsRecyclable(true);
            // Each code undoes exactly what its click handler did: a follow returns to not
            // followed, an unfollow to followed.
            switch (actionCode){

                case UserActionsTask.FOLLOW_STORE:
                    btnFollow.setVisibility(View.VISIBLE);
                    btnUnFollow.setVisibility(View.GONE);
                    mBusinessObject.setFollowed(false);
                    break;

                case UserActionsTask.UNFOLLOW_STORE:
                    btnFollow.setVisibility(View.GONE);
                    btnUnFollow.setVisibility(View.VISIBLE);
                    mBusinessObject.setFollowed(true);
                    break;
            }
        }
    }
}
