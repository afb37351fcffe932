/*
 * Lists Offer cards in item_offer_card under the header/footer base adapter, with a string footer.
 * Each card holder receives the context, mode and user id passed to the constructor. The footer is
 * a FooterViewHolder bound to getFooter(), so tapping its sync view posts that footer string.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.it.itian.okani.R;
import org.it.itian.okani.database.orm.Offer;

public class OffersRecyclerAdapter extends BaseHeaderFooterRecyclerViewAdapter<Offer,String,String> {
    private int mintMode;
    private String mstrUserId;
    public OffersRecyclerAdapter(Context context,int mode,String userId) {
        super(context);
        mintMode = mode;
        mstrUserId = userId;
    }

    @Override
    protected BaseViewHolder getHolderInstance(View view) {

        return new OffersViewHolder(view,mContext,mintMode,mstrUserId);
    }

    @Override
    protected int getHolderResourceId() {
        return R.layout.item_offer_card;
    }

    @Override
    protected BaseViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself; the
        // parent is passed only so its layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_footer, parent, false);
        return new FooterViewHolder(view,mContext);
    }

    @Override
    protected void onBindFooterViewHolder(BaseViewHolder holder, int position) {
        holder.bindViewData(getFooter());
    }
}
