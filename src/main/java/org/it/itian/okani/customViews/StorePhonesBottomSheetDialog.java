/*
 * Supplies the base sheet's hooks: one row per entry of the store's phone list, each with the
 * platform call icon, and the phones InfoType for the adapter.
 */
package org.it.itian.okani.customViews;

import java.util.Collection;

import org.it.itian.okani.adapter.InfoRecyclerAdapter;
import org.it.itian.okani.database.orm.Store;

/**
 * Sheet listing the store's phone numbers; tapping one opens the dialer.
 */
public class StorePhonesBottomSheetDialog extends StoreInfoBottomSheetDialog {

    public static StorePhonesBottomSheetDialog newInstance(Store store) {
        // The arguments set here keep the store when the sheet is recreated.
        return withStore(new StorePhonesBottomSheetDialog(), store);
    }

    @Override
    protected Collection<String> getInfo(Store store) {
        return store.getPhoneList();
    }

    @Override
    protected int getIconResource() {
        return android.R.drawable.ic_menu_call;
    }

    @Override
    protected int getInfoType() {
        return InfoRecyclerAdapter.InfoType.phones;
    }
}
