/*
 * Holder for the plain loading row: it finds the progress bar in the inflated row once and does no
 * binding work.
 */
package org.it.unilever.paginatedrecyclerview;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

public class DefaultProgressViewHolder extends BaseViewHolder
{

    ProgressBar progressBar;

    public DefaultProgressViewHolder(View itemView, Context context)
    {
        super(itemView);

        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
    }

    /**
     * Left empty because PaginatedRecyclerView skips binding when the default theme is chosen.
     */
    @Override
    public void bindViewData(Object businessObject)
    {
    }
}
