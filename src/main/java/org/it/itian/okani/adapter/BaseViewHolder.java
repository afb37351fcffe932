package org.it.itian.okani.adapter;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds the bound item in mBusinessObject so click listeners set up in the constructor can read
 * the current item.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
	protected T mBusinessObject;

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * Method should be used to populate data view holder
	 * 
	 * @param businessObject
	 *            - data model object
	 */
	public void bindData(T businessObject) {
		mBusinessObject = businessObject;
		bindViewData(mBusinessObject);
	}

	public abstract void bindViewData(T businessObject);

	/**
	 * This method calculates the top position of the view relative to the
	 * root view.
	 */
	protected int getRelativeTop(final View myView) {
		// Sums the tops of each ancestor until the parent is the root view.
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}

	/**
	 * This method calculates the left position of the view relative to the
	 * root view or the nearest ViewPager.
	 */
	protected int getRelativeLeft(final View myView) {
		// Returns 0 when the parent is the root or a ViewPager, so the view's own left offset is
		// not added at that level.
		if (myView.getParent() == myView.getRootView() || myView.getParent() instanceof ViewPager)
			return 0;
		else
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	protected int getRelativeRight(final View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getRight();
		else
			return myView.getRight() + getRelativeLeft((View) myView.getParent());
	}
}
