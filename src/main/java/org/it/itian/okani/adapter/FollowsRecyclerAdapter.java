/*
 * Shows store cards with follow and unfollow buttons for one user. Tapping a card opens the store
 * profile for a result. Tapping a button flips the buttons and the store's followed flag at once,
 * then runs UserActionsTask with the user id and store id. The holder is that task's listener:
 * success posts a FollowEvent, and failure restores the buttons and flag and posts a FailureEvent
 * with the message. While a request runs the holder is kept out of recycling, and either callback
 * releases it.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.activity.BaseActivity;
import org.it.itian.okani.activity.StoreProfileActivity;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.FollowEvent;
import org.it.itian.okani.service.UserActionsTask;

public class FollowsRecyclerAdapter extends BaseAdapter<Store> {
	/**
	 * Id of the user doing the following; sent as the first task argument for each follow or
	 * unfollow.
	 */
	private String mstrUserId;

	public FollowsRecyclerAdapter(Context context, String userId) {
		super(context);
		this.mstrUserId = userId;
	}

	@Override
	protected BaseViewHolder getHolderInstance(View view) {
		return new FollowViewHolder(view);
	}

	@Override
	protected int getHolderResourceId() {
		return R.layout.item_store_card;
	}

	class FollowViewHolder extends BaseViewHolder<Store> implements UserActionsTask.UserActionsListener {
		private RelativeLayout mlayoutContainer;
		private ImageView imvStoreCover;
		private ImageView imvStoreThumb;
		private CustomFontTextView btnFollow;
		private CustomFontTextView btnUnFollow;
		private CustomFontTextView txtStoreName;

		public FollowViewHolder(View itemView) {
			super(itemView);
			mlayoutContainer = (RelativeLayout) itemView.findViewById(R.id.layout_store_card_container);
			imvStoreCover = (ImageView) itemView.findViewById(R.id.imv_store_cover);
			imvStoreThumb = (ImageView) itemView.findViewById(R.id.imv_store_thumb);
			txtStoreName = (CustomFontTextView) itemView.findViewById(R.id.txt_store_name);
			btnFollow = (CustomFontTextView) itemView.findViewById(R.id.btn_follow);
			btnUnFollow = (CustomFontTextView) itemView.findViewById(R.id.btn_unfollow);

			mlayoutContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goToStorePage(mBusinessObject);
				}
			});

			btnFollow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The buttons and flag change before the request so the card reacts
					// immediately; onActionFailed undoes this if the request fails.
					btnFollow.setVisibility(View.GONE);
					btnUnFollow.setVisibility(View.VISIBLE);
					mBusinessObject.setFollowed(true);
					// The row keeps its store until the request ends, so the callbacks act on it.
					setIsRecyclable(false);
					// The callbacks switch on the same action codes.
					UserActionsTask followTask = new UserActionsTask(mContext, FollowViewHolder.this, UserActionsTask.FOLLOW_STORE);
					// Task arguments are the user id, then the store id.
					followTask.execute(mstrUserId, mBusinessObject.getId());
				}
			});

			btnUnFollow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btnFollow.setVisibility(View.VISIBLE);
					btnUnFollow.setVisibility(View.GONE);
					mBusinessObject.setFollowed(false);
					// Held out of recycling exactly as for follow, and released by either
					// callback.
					setIsRecyclable(false);
					UserActionsTask unfollowTask = new UserActionsTask(mContext, FollowViewHolder.this, UserActionsTask.UNFOLLOW_STORE);
					unfollowTask.execute(mstrUserId, mBusinessObject.getId());
				}
			});
		}

		@Override
		public void bindViewData(Store businessObject) {
			txtStoreName.setText(businessObject.getName());
			// Both buttons are set on every bind, because a recycled row may still show another
			// store's state.
			if (businessObject.isFollowed()) {
				btnUnFollow.setVisibility(View.VISIBLE);
				btnFollow.setVisibility(View.GONE);
			} else {
				btnUnFollow.setVisibility(View.GONE);
				btnFollow.setVisibility(View.VISIBLE);
			}
			// Image paths are built with the shared image URL context, and each bind starts new
			// loads into the recycled image views.
			Picasso.with(mContext).load(businessObject.getCoverImageFullPath(OkaniApplication.IMAGE_URL_CONTXT)).into(imvStoreCover);
			Picasso.with(mContext).load(businessObject.getThumbImageFullPath(OkaniApplication.IMAGE_URL_CONTXT)).into(imvStoreThumb);
		}

		private void goToStorePage(Store store) {
			Intent storeIntent = new Intent(mContext, StoreProfileActivity.class);
			// The cast needs the Store to be Parcelable, and the context must be a BaseActivity so
			// the profile can return a result under STORE_REQUEST_CODE.
			storeIntent.putExtra(StoreProfileActivity.STORE_ARG, (Parcelable) store);
			((BaseActivity) mContext).startActivityForResult(storeIntent, BaseActivity.STORE_REQUEST_CODE);
		}

		@Override
		public void onActionSucceeded(int actionCode) {
			// Recycling is allowed again before the switch, so the row is released whatever the
			// action code is.
			setIsRecyclable(true);
			switch (actionCode) {
			case UserActionsTask.FOLLOW_STORE: {
				// That was actually a follow task, and it was completed
				// successfully.
				FollowEvent event = new FollowEvent(mBusinessObject);
				// The store already carries the followed flag set on click. The unfollow case
				// below posts the same kind of event with it.
				EventBus.getDefault().post(event);
				break;
			}
			case UserActionsTask.UNFOLLOW_STORE: {
				// That was actually an unfollow task, and it was completed
				// successfully.
				FollowEvent event = new FollowEvent(mBusinessObject);
				EventBus.getDefault().post(event);
				break;
			}
			default:
				break;
			}
		}

		@Override
		public void onActionFailed(String message, int actionCode) {
			setIsRecyclable(true);
			switch (actionCode) {
			case UserActionsTask.FOLLOW_STORE: {
				// That was actually a follow task, and it was failed.
				btnFollow.setVisibility(View.VISIBLE);
				btnUnFollow.setVisibility(View.GONE);
				mBusinessObject.setFollowed(false);
				break;
			}
			case UserActionsTask.UNFOLLOW_STORE: {
				// That was actually an unfollow task, and it was failed
				btnFollow.setVisibility(View.GONE);
				btnUnFollow.setVisibility(View.VISIBLE);
				mBusinessObject.setFollowed(true);
				break;
			}
			default:
				break;
			}
			// Posted for every action code, including unknown ones, after any rollback above.
			FailureEvent event = new FailureEvent(message);
			EventBus.getDefault().post(event);
		}
	}
}
