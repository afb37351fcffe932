/*
 * A subclass's newInstance passes its new instance through withStore, which stores the Store as a
 * parcelable argument. onCreateView reads the Store back and turns each string from getInfo into
 * an InfoItem with the subclass's icon. It shows the rows through an InfoRecyclerAdapter built
 * with getInfoType. Keeping the store in the arguments lets the sheet be recreated with it.
 */
package org.it.itian.okani.customViews;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.it.itian.okani.R;
import org.it.itian.okani.adapter.InfoRecyclerAdapter;
import org.it.itian.okani.adapter.dto.InfoItem;
import org.it.itian.okani.database.orm.Store;

/**
 * Sheet listing one kind of the store's info (its phones or its addresses) as InfoItems.
 */
public abstract class StoreInfoBottomSheetDialog extends BottomSheetDialogFragment {
    private static final String STORE_ARG = "Store_Obj";

    /**
     * Generic in T so that each subclass's newInstance gets its own type back without a cast.
     */
    protected static <T extends StoreInfoBottomSheetDialog> T withStore(T dialog, Store store) {
        Bundle args = new Bundle();
        args.putParcelable(STORE_ARG, store);
        dialog.setArguments(args);
        return dialog;
    }

    protected abstract Collection<String> getInfo(Store store);

    protected abstract int getIconResource();

    @InfoRecyclerAdapter.InfoType
    protected abstract int getInfoType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Store store = getArguments().getParcelable(STORE_ARG);

        List<InfoItem> lstItems = new ArrayList<>();
        // Each string becomes one row, in the collection's order; an empty collection gives an
        // empty sheet.
        for (String strInfo : getInfo(store)) {
            lstItems.add(new InfoItem(getIconResource(), strInfo));
        }

        View view = inflater.inflate(R.layout.bottom_sheet_list, container, false);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recyc_sheet_items);
        InfoRecyclerAdapter adapter = new InfoRecyclerAdapter(getActivity(), getInfoType());
        // The list is set before the adapter is attached, so the first layout already shows every
        // row.
        adapter.setDataList(lstItems);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter);
        return view;
    }
}
