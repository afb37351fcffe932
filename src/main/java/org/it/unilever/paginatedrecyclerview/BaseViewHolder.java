/*
 * Generic RecyclerView holder that remembers the object it was last bound to and delegates drawing
 * to a subclass hook.
 */
package org.it.unilever.paginatedrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder
{

    protected T mBusinessObject;

    /**
     * Stores the object before calling bindViewData, so subclasses may read mBusinessObject there.
     */
    public void bindData(T businessObject)
    {
        mBusinessObject = businessObject;
        bindViewData(businessObject);
    }

    public BaseViewHolder(View itemView)
    {
        super(itemView);
    }

    public abstract void bindViewData(T businessObject);
}
