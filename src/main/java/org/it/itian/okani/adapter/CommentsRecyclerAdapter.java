/*
 * Lists comments, each with the author's photo, name, text and a relative date. A long press on a
 * comment by the logged-in user opens a small popup whose delete action posts
 * OnCommentRemovedEvent for that comment; the adapter removes nothing itself. The touch listener
 * stores the last touch x, and the popup is placed with it.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.database.orm.Comments;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.events.OnCommentRemovedEvent;
import org.it.itian.okani.utl.DateFormatUtil;

public class CommentsRecyclerAdapter extends BaseAdapter<Comments> {

	public CommentsRecyclerAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseViewHolder getHolderInstance(View view) {
		return new CommentsViewHolder(view);
	}

	@Override
	protected int getHolderResourceId() {
		return R.layout.item_comment;
	}

	class CommentsViewHolder extends BaseViewHolder<Comments> {
		private ImageView imvUserImage;
		private CustomFontTextView txtUserName;
		private CustomFontTextView txtComment;
		private CustomFontTextView txtDate;
		/**
		 * Last touch x within the row, written by the touch listener before a long press fires and
		 * used as the popup's horizontal offset.
		 */
		private int positionX;

		public CommentsViewHolder(View itemView) {
			super(itemView);
			imvUserImage = (ImageView) itemView.findViewById(R.id.imv_comment);
			txtUserName = (CustomFontTextView) itemView.findViewById(R.id.txt_user_name);
			txtComment = (CustomFontTextView) itemView.findViewById(R.id.txt_comment);
			txtDate = (CustomFontTextView) itemView.findViewById(R.id.txt_date);
			itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Only the author's own comments get the popup: a comment without a user is
					// skipped, and any other user fails the equals check. Returning false leaves
					// the long press unconsumed.
					if (mBusinessObject.getMobjUser() != null && mBusinessObject.getMobjUser().equals(OkaniApplication.getLogginedUser(mContext)))
						showPopup(v);
					return false;
				}
			});
			itemView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					positionX = (int) event.getX();
					// Returning false lets the touch go on, so the long-click listener still
					// fires.
					return false;
				}
			});
		}

		@Override
		public void bindViewData(Comments businessObject) {
			User userObj = businessObject.getMobjUser();
			// A comment with no user, or a user with no image, clears what the recycled row last
			// showed: a null path cancels the row's earlier load and empties its photo.
			String userImage = userObj == null ? null : userObj.getImage();
			if (userImage != null && !userImage.isEmpty())
				Picasso.with(mContext).load(userImage).fit().into(imvUserImage);
			else
				Picasso.with(mContext).load((String) null).into(imvUserImage);
			txtUserName.setText(userObj == null ? "" : userObj.getName());
			txtComment.setText(businessObject.getComment());
			// The comment date must be non-null; its millisecond value is passed to DateFormatUtil
			// to get the relative text.
			txtDate.setText(DateFormatUtil.getRelativeDateString(mContext, businessObject.getCommentDate().getTime()));
		}

		public void showPopup(View view) {
			View popupView = LayoutInflater.from(mContext).inflate(R.layout.comments_popup, null);
			final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			CustomFontTextView txtDelete = (CustomFontTextView) popupView.findViewById(R.id.txt_action_delete);
			txtDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EventBus.getDefault().post(new OnCommentRemovedEvent(mBusinessObject));
					popupWindow.dismiss();
				}
			});
			// A background together with outside-touchable lets a touch outside the popup dismiss
			// it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), ""));
			popupWindow.setOutsideTouchable(true);
			// y is the row's top relative to the root plus half its height, so the popup opens
			// near the row's middle. For a 120 px row whose top is at 400, y is 460.
			popupWindow.showAsDropDown(popupView, positionX, getRelativeTop(view) + view.getHeight() / 2);
		}
	}
}
