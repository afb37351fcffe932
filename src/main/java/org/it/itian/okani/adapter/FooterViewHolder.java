/*
 * Footer row holder whose sync view, when tapped, posts a SyncDataEvent on the default EventBus.
 * The event carries mBusinessObject, the string last set by bindViewData.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.R;
import org.it.itian.okani.events.SyncDataEvent;

public class FooterViewHolder extends BaseViewHolder<String>{
    private TextView btnReload;
    private Context mContext;
    public FooterViewHolder(View itemView,Context context) {
        super(itemView);
        mContext = context;
        btnReload = (TextView) itemView.findViewById(R.id.imv_sync);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBusinessObject is read at tap time, not when the listener is built, so the
                // event carries the most recently bound string.
                EventBus.getDefault().post(new SyncDataEvent(mBusinessObject));
            }
        });
    }

    @Override
    public void bindViewData(String businessObject) {
        mBusinessObject = businessObject;
    }
}
