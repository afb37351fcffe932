/*
 * BaseAdapter subclass, raw-typed, whose holder factory returns null and whose row layout id is 0.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.view.View;

public class LikeRecyclerAdapter extends BaseAdapter{

    public LikeRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder getHolderInstance(View view) {
        return null;
    }

    @Override
    protected int getHolderResourceId() {
        return 0;
    }
}
