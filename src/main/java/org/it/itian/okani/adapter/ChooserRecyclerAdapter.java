/*
 * Lists share targets for one offer, and tapping a row shares the offer through that app. The
 * constructor builds one deep link from the offer's id and time stamp. Every row's click handler
 * reuses that link together with the offer's description and the local image path. The tapped
 * item's package name picks one of three ShareUtil paths.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.activity.BaseActivity;
import org.it.itian.okani.adapter.dto.ChooserItem;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.utl.ShareUtil;

public class ChooserRecyclerAdapter extends BaseAdapter<ChooserItem> {
	private String mLocalImgURL;
	private Offer mobjOffer;
	private Uri offerDeepLink;

	public ChooserRecyclerAdapter(Context context, String localImgURL, Offer offer) {
		super(context);
		mLocalImgURL = localImgURL;
		mobjOffer = offer;
		// The id and time stamp are both part of the path, so each offer gets its own link;
		// buildDeepLink turns it into the Uri that gets shared.
		String link = "https://app.example/offers/" + mobjOffer.getId() + "/" + mobjOffer.getTimeStamp();
		offerDeepLink = OkaniApplication.buildDeepLink(Uri.parse(link), mContext);
	}

	@Override
	protected BaseViewHolder getHolderInstance(View view) {
		return new ChooserViewHolder(view);
	}

	@Override
	protected int getHolderResourceId() {
		return R.layout.item_chooser;
	}

	class ChooserViewHolder extends BaseViewHolder<ChooserItem> {
		private ImageView imageViewIcon;
		private TextView txtData;
		private LinearLayout mlayoutChooser;

		public ChooserViewHolder(View itemView) {
			super(itemView);
			imageViewIcon = (ImageView) itemView.findViewById(R.id.imv_app_icon);
			txtData = (TextView) itemView.findViewById(R.id.txt_info);
			mlayoutChooser = (LinearLayout) itemView.findViewById(R.id.chooserLayout);

			mlayoutChooser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first matching check wins. Because contains() is used, any package name
					// that includes one of the strings takes that branch.
					String packageName = mBusinessObject.getPackageName();
					if (packageName.contains("com.facebook.katana")) {
						// This cast requires the adapter's context to be a BaseActivity.
						ShareUtil.setupFacebookShareIntent((BaseActivity) mContext, offerDeepLink, mobjOffer);
					} else if (packageName.contains("com.linkedin.android") || packageName.contains("com.facebook.orca") || packageName.contains("com.tumblr")) {
						ShareUtil.shareURL(mContext, mBusinessObject.getPackageName(), mBusinessObject.getAppName(), mobjOffer.getDescription(), offerDeepLink);
					} else {
						// The fallback share also sends the image. Uri.parse throws on null, so
						// mLocalImgURL must be set for any package that reaches this branch.
						ShareUtil.shareImageAndURL(mContext, mBusinessObject.getPackageName(), mBusinessObject.getAppName(), mobjOffer.getDescription(), offerDeepLink, Uri.parse(mLocalImgURL));
					}
				}
			});
		}

		@Override
		public void bindViewData(ChooserItem businessObject) {
			// Setting null when there is no drawable clears the icon a recycled row showed before.
			if (businessObject.getDrawable() != null)
				imageViewIcon.setImageDrawable(businessObject.getDrawable());
			else
				imageViewIcon.setImageDrawable(null);
			txtData.setText(businessObject.getTitle());
		}
	}
}
