/*
 * Supplies the base sheet's three hooks: the store's address list as the rows, the platform map
 * icon on each row, and the addresses InfoType for the adapter.
 */
package org.it.itian.okani.customViews;

import java.util.Collection;

import org.it.itian.okani.adapter.InfoRecyclerAdapter;
import org.it.itian.okani.database.orm.Store;

/**
 * Sheet listing the addresses of the store.
 */
public class StoreAddressBottomSheetDialog extends StoreInfoBottomSheetDialog {

    public static StoreAddressBottomSheetDialog newInstance(Store store) {
        // withStore puts the store in the arguments, which onCreateView reads back.
        return withStore(new StoreAddressBottomSheetDialog(), store);
    }

    @Override
    protected Collection<String> getInfo(Store store) {
        return store.getAddressList();
    }

    @Override
    protected int getIconResource() {
        return android.R.drawable.ic_dialog_map;
    }

    @Override
    protected int getInfoType() {
        return InfoRecyclerAdapter.InfoType.addresses;
    }
}
