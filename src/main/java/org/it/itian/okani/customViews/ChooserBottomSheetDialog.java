package org.it.itian.okani.customViews;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.it.itian.okani.R;
import org.it.itian.okani.adapter.ChooserRecyclerAdapter;
import org.it.itian.okani.adapter.dto.ChooserItem;
import org.it.itian.okani.database.orm.Offer;

/**
 * Sheet listing the apps that take a shared image, to share an offer with its image (a local
 * image Uri) through one of them.
 */
public class ChooserBottomSheetDialog extends BottomSheetDialogFragment {
    private static final String OFFER_ARG = "Offer_Obj";
    private static final String IMAGE_URI_ARG = "Image_Uri";

    public static ChooserBottomSheetDialog newInstance(Offer offer, String imageUri) {
        ChooserBottomSheetDialog dialog = new ChooserBottomSheetDialog();
        Bundle args = new Bundle();
        args.putParcelable(OFFER_ARG, offer);
        // The image Uri is kept as the String it was given in.
        args.putString(IMAGE_URI_ARG, imageUri);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Offer offer = getArguments().getParcelable(OFFER_ARG);
        String imageUri = getArguments().getString(IMAGE_URI_ARG);

        View view = inflater.inflate(R.layout.bottom_sheet_list, container, false);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recyc_sheet_items);
        // The adapter starts the share from the activity, which the Facebook share needs.
        ChooserRecyclerAdapter adapter = new ChooserRecyclerAdapter(getActivity(), imageUri, offer);
        // The list is filled before the adapter is attached to the recycler.
        adapter.setDataList(getImageShareApps());
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter);
        return view;
    }

    /**
     * One item per activity that handles ACTION_SEND of an image; its app name is the activity's
     * class name, which the share starts by component.
     */
    private List<ChooserItem> getImageShareApps() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        PackageManager packageManager = getActivity().getPackageManager();

        List<ChooserItem> lstItems = new ArrayList<>();
        // With flags 0 the list isn't narrowed to default-category activities. No match gives an
        // empty sheet.
        for (ResolveInfo info : packageManager.queryIntentActivities(shareIntent, 0)) {
            // Package and activity class name together name the exact component to start; the
            // label and icon are only shown.
            lstItems.add(new ChooserItem(info.loadIcon(packageManager), info.loadLabel(packageManager).toString(),
                    info.activityInfo.packageName, info.activityInfo.name));
        }
        return lstItems;
    }
}
