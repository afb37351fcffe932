/*
 * Fills the three hooks of the header and footer adapter. Item rows inflate item_offer_card into
 * an OffersViewHolder, the header row inflates item_store_header into a StoreHeaderViewHolder, and
 * the footer row inflates layout_footer into a FooterViewHolder. The user id given at construction
 * goes to each offer and header holder.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.it.itian.okani.R;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;

/**
 * The store page's list: the store as the header row, its offer cards in STORE_MODE, and the
 * retry footer.
 */
public class StoreRecyclerAdapter extends BaseHeaderFooterRecyclerViewAdapter<Offer, Store, String> {
    private String mstrUserId;

    public StoreRecyclerAdapter(Context context, String userId) {
        super(context);
        mstrUserId = userId;
    }

    @Override
    protected BaseViewHolder getHolderInstance(View view) {
        // Passes mContext, the context given to the constructor, rather than the parent view's
        // context.
        return new OffersViewHolder(view, mContext, OffersViewHolder.STORE_MODE, mstrUserId);
    }

    @Override
    protected int getHolderResourceId() {
        return R.layout.item_offer_card;
    }

    @Override
    protected BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_header, parent, false);
        return new StoreHeaderViewHolder(view, mContext, mstrUserId);
    }

    @Override
    protected BaseViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_footer, parent, false);
        return new FooterViewHolder(view, mContext);
    }
}
