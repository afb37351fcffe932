package org.it.itian.okani.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: each row is inflated from getHolderResourceId(), wrapped by
 * getHolderInstance(View) and bound through BaseViewHolder.bindData.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected List<T> mlstData;

    public BaseAdapter(Context context) {
        mContext = context;
        mlstData = new ArrayList<>();
    }

    protected abstract int getHolderResourceId();

    protected abstract BaseViewHolder getHolderInstance(View view);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(getHolderResourceId(), parent, false);
        return getHolderInstance(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Position is the list index as is; subclasses with extra rows around the data override
        // this.
        holder.bindData(mlstData.get(position));
    }

    @Override
    public int getItemCount() {
        return mlstData.size();
    }

    /**
     * The live list: callers may change it and then call notifyDataSetChanged.
     */
    public List<T> getDataList() {
        return mlstData;
    }

    /**
     * Replaces the rows with a copy of the given list, so later adds never touch the caller's
     * list.
     */
    public void setDataList(List<T> lstData) {
        mlstData = new ArrayList<>(lstData);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows, then redraws the whole list.
     */
    public void add(List<T> lstData) {
        mlstData.addAll(lstData);
        notifyDataSetChanged();
    }

    /**
     * The item becomes position 0, and every existing row moves down one.
     */
    public void addToTop(T item) {
        mlstData.add(0, item);
        notifyDataSetChanged();
    }
}
