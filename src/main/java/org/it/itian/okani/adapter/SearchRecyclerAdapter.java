/*
 * Search recycler adapter that builds on BaseAdapter with the given context.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.view.View;

public class SearchRecyclerAdapter extends BaseAdapter {
    public SearchRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getHolderResourceId() {
        return 0;
    }

    @Override
    protected BaseViewHolder getHolderInstance(View view) {
        return null;
    }
}
