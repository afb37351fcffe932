/*
 * Lists InfoItem rows, each an optional icon beside a text, using the item_store_info layout. The
 * info type given to the constructor is kept for the adapter's life, and each holder reads it once
 * when it is created. For the phones type the holder's text becomes tappable and opens the dialer.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.it.itian.okani.R;
import org.it.itian.okani.adapter.dto.InfoItem;
import org.it.itian.okani.customViews.CustomFontTextView;

public class InfoRecyclerAdapter extends BaseAdapter<InfoItem>{

    /**
     * Compared only against InfoType.phones; any other value leaves the text rows without a click
     * listener.
     */
    private int mintInfoType;

    @Retention(RetentionPolicy.SOURCE)
    public @interface InfoType{
        int addresses = 1;
        int phones = 2;
    }

    public InfoRecyclerAdapter(Context context,int infoType) {
        super(context);
        mintInfoType = infoType;
    }

    @Override
    protected BaseViewHolder getHolderInstance(View view) {
        return new InfoViewHolder(view);
    }

    @Override
    protected int getHolderResourceId() {
        return R.layout.item_store_info;
    }

    class InfoViewHolder extends BaseViewHolder<InfoItem>{
        private ImageView imageViewIcon;
        private CustomFontTextView txtData;
        public InfoViewHolder(View itemView) {
            super(itemView);
            imageViewIcon = (ImageView) itemView.findViewById(R.id.imv_info_icon);
            txtData = (CustomFontTextView) itemView.findViewById(R.id.txt_info);

            // The listener is attached once per holder, so the type has to be set before holders
            // exist; the constructor assigns it before any holder can be made.
            if(mintInfoType == InfoType.phones){

                txtData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL);
                        // The number is the title of mBusinessObject, read at tap time; a title of
                        // 0123 gives the URI tel:0123. ACTION_DIAL opens the dialer with the
                        // number filled in and does not place the call.
                        phoneCallIntent.setData(Uri.parse("tel:"+mBusinessObject.getTitle()));
                        mContext.startActivity(phoneCallIntent);
                    }
                });

            }
        }

        @Override
        public void bindViewData(InfoItem businessObject) {
            // -1 marks an item with no icon. Clearing the drawable then stops a recycled row from
            // still showing the previous item's icon.
            if(businessObject.getDrawableResource() !=-1){
                imageViewIcon.setImageResource(businessObject.getDrawableResource());
            }else{
                imageViewIcon.setImageDrawable(null);
            }
            txtData.setText(businessObject.getTitle());
        }
    }
}
