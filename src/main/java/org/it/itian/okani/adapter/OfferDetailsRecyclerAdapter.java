/*
 * Shows a list of plain strings, one per row, each placed in the txt_details view of the
 * item_offer_details layout.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.view.View;

import org.it.itian.okani.R;
import org.it.itian.okani.customViews.CustomFontTextView;

public class OfferDetailsRecyclerAdapter extends BaseAdapter<String>{
    public OfferDetailsRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder getHolderInstance(View view) {
        return new OfferDetailsViewHolder(view);
    }

    @Override
    protected int getHolderResourceId() {
        return R.layout.item_offer_details;
    }

    class OfferDetailsViewHolder extends BaseViewHolder<String>{

        private CustomFontTextView txtDetails;
        public OfferDetailsViewHolder(View itemView) {
            super(itemView);
            // The view is found once per holder and reused each time the holder is rebound to
            // another string.
            txtDetails = (CustomFontTextView) itemView.findViewById(R.id.txt_details);

        }

        @Override
        public void bindViewData(String businessObject) {
            txtDetails.setText(businessObject);
        }
    }
}
