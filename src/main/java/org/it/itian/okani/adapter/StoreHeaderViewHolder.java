/*
 * Binds a store to a header row that shows its logo, name, optional about text and a follow or
 * unfollow button. bindViewData keeps the store in mobjStore, fills the views and sets click
 * listeners that flip the buttons and the store's followed flag before starting a UserActionsTask
 * with the user's email and the store id. The holder is kept from recycling until the task calls
 * back. onActionSucceeded then posts a FollowEvent for mobjStore, while onActionFailed restores
 * the earlier button and flag state and posts a FailureEvent.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.FollowEvent;
import org.it.itian.okani.service.UserActionsTask;

/**
 * view holder for store
 */

public class StoreHeaderViewHolder extends BaseViewHolder<Store> implements UserActionsTask.UserActionsListener {
    private Context mContext;
    private ImageView imvStoreThumb;
    private CustomFontTextView txtStoreName, txtStoreAbout, btnFollow, btnUnFollow;
    /**
     * Set on each bind and read by the task callbacks; the listeners are rebuilt on the same bind
     * and capture the same store object.
     */
    private Store mobjStore;
    /**
     * Passed as the first task argument for both follow and unfollow.
     */
    private String mstrUserEmail;

    public StoreHeaderViewHolder(View itemView, Context context, String userEmail) {
        super(itemView);

        mContext = context;

        imvStoreThumb = (ImageView) itemView.findViewById(R.id.imv_store_thumb);
        txtStoreName = (CustomFontTextView) itemView.findViewById(R.id.txt_store_name);
        txtStoreAbout = (CustomFontTextView) itemView.findViewById(R.id.txt_store_about);
        btnFollow = (CustomFontTextView) itemView.findViewById(R.id.btn_follow);
        btnUnFollow = (CustomFontTextView) itemView.findViewById(R.id.btn_unfollow);
        mstrUserEmail = userEmail;
    }


    /**
     * bind store data to the views
     *
     * @param businessObject Store object
     */
    @Override
    public void bindViewData(final Store businessObject) {
        mobjStore = businessObject;
        /**
         * display data
         */
        txtStoreName.setText(businessObject.getName());
        String about = businessObject.getAbout();
        // Null and empty about text both hide the about view, so a rebound holder never shows the
        // previous store's text.
        if (about != null && !about.isEmpty()) {
            txtStoreAbout.setVisibility(View.VISIBLE);
            txtStoreAbout.setText(about);
        } else {
            txtStoreAbout.setVisibility(View.GONE);
        }

        Picasso.with(mContext)
                .load(businessObject.getThumbImageFullPath(OkaniApplication.IMAGE_URL_CONTXT)).fit().into(imvStoreThumb);

        // Button visibility comes from the model on each bind, so a holder reused for another
        // store shows that store's follow state.
        if (businessObject.isFollowed()) {
            btnFollow.setVisibility(View.GONE);
            btnUnFollow.setVisibility(View.VISIBLE);
        } else {
            btnFollow.setVisibility(View.VISIBLE);
            btnUnFollow.setVisibility(View.GONE);
        }

        /**
         * on follow button click
         */
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons and flag change before the request; onActionFailed puts them back if it
                // fails.
                btnFollow.setVisibility(View.GONE);
                btnUnFollow.setVisibility(View.VISIBLE);
                businessObject.setFollowed(true);
                // The header keeps its store until the request ends, so the callbacks act on it.
                setIsRecyclable(false);
                new UserActionsTask(mContext, StoreHeaderViewHolder.this, UserActionsTask.FOLLOW_STORE).execute(mstrUserEmail,
                        businessObject.getId());
            }
        });

        /**
         * on un follow button click
         */
        btnUnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of follow: shows follow again and clears the flag before sending
                // UNFOLLOW_STORE.
                btnFollow.setVisibility(View.VISIBLE);
                btnUnFollow.setVisibility(View.GONE);
                businessObject.setFollowed(false);
                setIsRecyclable(false);
                new UserActionsTask(mContext, StoreHeaderViewHolder.this, UserActionsTask.UNFOLLOW_STORE).execute(mstrUserEmail,
                        businessObject.getId());
            }
        });
    }

    /**
     * publish follow event
     * @param actionCode
     */
    @Override
    public void onActionSucceeded(int actionCode) {
        // Undoes the setIsRecyclable(false) made by the click that started the task.
        setIsRecyclable(true);
        // Both actions post the same FollowEvent; the store's followed flag, set at click time, is
        // what tells them apart.
        switch (actionCode) {
            case UserActionsTask.FOLLOW_STORE:
                EventBus.getDefault().post(new FollowEvent(mobjStore));
                break;
            case UserActionsTask.UNFOLLOW_STORE:
                EventBus.getDefault().post(new FollowEvent(mobjStore));
                break;
        }
    }

    /**
     * revert UI state on tasks failure
     * @param actionCode
     */
    @Override
    public void onActionFailed(String message, int actionCode) {
        setIsRecyclable(true);
        // Each case restores the state from before the click; for example, a failed UNFOLLOW_STORE
        // shows unfollow again and sets followed back to true.
        switch (actionCode) {
            case UserActionsTask.FOLLOW_STORE:
                btnFollow.setVisibility(View.VISIBLE);
                btnUnFollow.setVisibility(View.GONE);
                mobjStore.setFollowed(false);
                break;
            case UserActionsTask.UNFOLLOW_STORE:
                btnFollow.setVisibility(View.GONE);
                btnUnFollow.setVisibility(View.VISIBLE);
                mobjStore.setFollowed(true);
                break;
        }
        // Posted for every failure with the task's message, after the state has been reverted.
        EventBus.getDefault().post(new FailureEvent(message));
    }
}
