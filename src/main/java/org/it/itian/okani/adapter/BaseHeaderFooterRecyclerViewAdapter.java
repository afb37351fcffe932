/*
 * Shifts the base adapter's positions to make room for the optional header and footer rows.
 * getItemCount adds one row for each that is present, and getItemViewType picks the row kind by
 * position. The create and bind steps dispatch on that kind, and an item row is mapped back to its
 * list index. Every setter and the show and hide calls notify a full data change, since each can
 * add or remove a row.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Adapter whose rows (of T) may have a header row (bound to an H) above them and a footer row
 * (bound to an F) below them. The header shows while one is set; the footer while one is set and
 * it is not hidden. Subclasses that set a header or footer build its holder in
 * onCreateHeaderViewHolder / onCreateFooterViewHolder.
 */
public abstract class BaseHeaderFooterRecyclerViewAdapter<T, H, F> extends BaseAdapter<T> {

    /**
     * View types that RecyclerView passes back to onCreateViewHolder; TYPE_ITEM rows use the base
     * adapter's layout and holder.
     */
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_FOOTER = 2;

    private H mHeader;
    private F mFooter;
    /**
     * Starts true, so a footer shows as soon as it is set.
     */
    private boolean mblnFooterShown = true;

    public BaseHeaderFooterRecyclerViewAdapter(Context context) {
        super(context);
    }

    public H getHeader() {
        return mHeader;
    }

    public void setHeader(H header) {
        mHeader = header;
        notifyDataSetChanged();
    }

    public F getFooter() {
        return mFooter;
    }

    public void setFooter(F footer) {
        mFooter = footer;
        notifyDataSetChanged();
    }

    public void showFooter() {
        mblnFooterShown = true;
        notifyDataSetChanged();
    }

    public void hideFooter() {
        mblnFooterShown = false;
        notifyDataSetChanged();
    }

    private boolean hasHeader() {
        return mHeader != null;
    }

    private boolean hasFooter() {
        return mFooter != null && mblnFooterShown;
    }

    @Override
    public int getItemCount() {
        // With a header, 3 items and a shown footer the count is 1 + 3 + 1 = 5.
        return (hasHeader() ? 1 : 0) + mlstData.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first: with a header, a footer and no items the count is 2,
        // position 0 is the header and position 1 the footer.
        if (hasHeader() && position == 0)
            return TYPE_HEADER;
        // Compares with the current count, so the footer always takes the last position, whatever
        // the list size.
        if (hasFooter() && position == getItemCount() - 1)
            return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, viewType);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, viewType);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                onBindHeaderViewHolder(holder, position);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder(holder, position);
                break;
            default:
                // With a header, position 3 reads item index 2; header and footer positions never
                // reach this line, so the index stays inside the list.
                holder.bindData(mlstData.get(hasHeader() ? position - 1 : position));
                break;
        }
    }

    protected BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected BaseViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Hands the header object itself to bindData, so the header holder must accept an H.
     */
    protected void onBindHeaderViewHolder(BaseViewHolder holder, int position) {
        holder.bindData(mHeader);
    }

    protected void onBindFooterViewHolder(BaseViewHolder holder, int position) {
        holder.bindData(mFooter);
    }
}
