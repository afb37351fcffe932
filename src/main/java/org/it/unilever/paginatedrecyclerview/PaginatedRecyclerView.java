/*
 * Wraps a RecyclerView with the Paginate library's callbacks so that scrolling near the end asks a
 * listener for the next page. setPaginateListener builds the Paginate binding, which calls
 * onLoadMore; that marks loading as in progress, increments the page counter and passes it to the
 * listener. Paginate reads the two flags through isLoading and hasLoadedAllItems. Nothing here
 * clears loadingInProgress except setLoadingInProgress(false) and resetPagination, so the caller
 * must clear it once data arrives and call setHasLoadedAllItems(true) when the source is
 * exhausted.
 */
package org.it.unilever.paginatedrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paginate.Paginate;
import com.paginate.recycler.LoadingListItemCreator;

public class PaginatedRecyclerView extends RecyclerView implements Paginate.Callbacks
{

    public interface PaginateListener
    {

        public void loadMoreData(int page);
    }

    private PaginateListener mListener;

    private Paginate paginate;

    private boolean loadingInProgress = false;
    private boolean hasLoadedAllItems = false;

    protected boolean addLoadingRow = true;

    /**
     * Read only when the binding is built, so setRecordsThreshold must come before
     * setPaginateListener.
     */
    private int threshold = VISIBLE_THRESHOLD;

    private static final int VISIBLE_THRESHOLD = 2;

    private Context mContext;

    public PaginatedRecyclerView(Context context)
    {
        super(context);
        this.mContext = context;
    }

    public PaginatedRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
    }

    public PaginatedRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * Starts at 0, so the first onLoadMore requests page 1.
     */
    private int page = 0;

    public void setPaginateListener(final PaginateListener listener)
    {
        setPaginateListener(listener, false);
    }

    public void setPaginateListener(final PaginateListener listener, final boolean useDefaultProgressTheme)
    {
        mListener = listener;
        // Unbinds any earlier Paginate so that only one binding drives this view.
        if(paginate != null)
        {
            paginate.unbind();
        }

        // A null listener leaves the view with no new binding.
        if(listener != null)
        {
            paginate = Paginate.with(this, this).setLoadingTriggerThreshold(threshold).addLoadingListItem(addLoadingRow).setLoadingListItemCreator(new LoadingListItemCreator()
            {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
                {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    BaseViewHolder holder = null;

                    // The theme flag is captured when the listener is set; switching themes needs
                    // another setPaginateListener call.
                    if(useDefaultProgressTheme)
                    {
                        View view = inflater.inflate(R.layout.item_default_progress, parent, false);
                        holder = new DefaultProgressViewHolder(view, mContext);
                    }
                    else
                    {
                        View view = inflater.inflate(R.layout.item_progress, parent, false);
                        holder = new SmoothProgressViewHolder(view, mContext);
                    }


                    return holder;
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
                {
                    // Passes the adapter position as the bound object, which
                    // SmoothProgressViewHolder uses to pick its bar.
                    if(!useDefaultProgressTheme)
                    {
                        ((SmoothProgressViewHolder) holder).bindViewData(position);
                    }

                }
            }).build();
        }
    }

    @Override
    public void onLoadMore()
    {
        // Set before calling the listener so that Paginate sees a load in progress and does not
        // start another one.
        loadingInProgress = true;

        page++;
        mListener.loadMoreData(page);
    }

    @Override
    public boolean isLoading()
    {
        return loadingInProgress;
    }

    @Override
    public boolean hasLoadedAllItems()
    {
        return hasLoadedAllItems;
    }

    public void setRecordsThreshold(int threshold)
    {
        this.threshold = threshold;
    }

    public boolean isHasLoadedAllItems()
    {
        return hasLoadedAllItems;
    }

    public void setHasLoadedAllItems(boolean hasLoadedAllItems)
    {
        this.hasLoadedAllItems = hasLoadedAllItems;
        if(paginate != null)
        {
            // Tells Paginate whether more data remains, which controls whether it keeps its
            // loading row.
            paginate.setHasMoreDataToLoad(!hasLoadedAllItems);
        }
    }

    public boolean isLoadingInProgress()
    {
        return loadingInProgress;
    }

    public void setLoadingInProgress(boolean loadingInProgress)
    {
        this.loadingInProgress = loadingInProgress;
    }

    /**
     * Leaves the Paginate binding and adapter alone; the next onLoadMore requests page 1 again.
     */
    public void resetPagination()
    {
        page = 0;
        hasLoadedAllItems = false;
        loadingInProgress = false;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public int getPage()
    {
        return page;
    }
}
