/*
 * Shows Messages as chat bubbles in the item_message layout. onBindViewHolder compares each
 * message's sender flag with its neighbours in mlstData. From that it decides whether the message
 * stands alone or starts, continues or ends a run from one sender, and hands that choice to the
 * holder's two-argument bindViewData. The holder aligns the bubble by sender flag, picks one of
 * eight backgrounds from side and run position, and shows or hides the date on tap.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.it.itian.okani.R;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.database.orm.Messages;
import org.it.itian.okani.utl.DateFormatUtil;

public class MessagesRecyclerAdapter extends BaseAdapter<Messages>{

    /**
     * Place of a message within a run of consecutive messages that share a sender flag. SOURCE
     * retention keeps the annotation only for checks at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessagePosition{
        int ONLY_ONE = 0;
        int FIRST = 1;
        int MIDDLE = 2;
        int LAST = 3;
    }

    public MessagesRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder getHolderInstance(View view) {
        return new MessagesViewHolder(view);
    }

    @Override
    protected int getHolderResourceId() {
        return R.layout.item_message;
    }

    // Position 0 is treated as the last message of a group and the end of the list as the first
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int messagePosition;
        Messages message = mlstData.get(position);
        // Tested first because a single message has no neighbours. On a one-item list, the
        // position 0 branch below would otherwise read index 1.
        if(mlstData.size() == 1){
            messagePosition = MessagePosition.ONLY_ONE;
        }else if(position > 0 && position < mlstData.size()-1){
            int currentFlag,prevFlag,nextFlag;
            currentFlag = message.getSenderFlag();
            prevFlag = mlstData.get(position-1).getSenderFlag();
            nextFlag = mlstData.get(position+1).getSenderFlag();
            if(currentFlag == prevFlag && currentFlag == nextFlag){
                messagePosition = MessagePosition.MIDDLE;
            }else if(currentFlag == prevFlag && currentFlag != nextFlag){
                messagePosition = MessagePosition.FIRST;
            }else if(currentFlag != nextFlag && currentFlag != prevFlag){
                messagePosition = MessagePosition.ONLY_ONE;
            }else
                messagePosition = MessagePosition.LAST;

        }else if(position == 0){
            // Position 0 has only a following neighbour. It is LAST when that neighbour has the
            // same sender and ONLY_ONE otherwise.
            int currentFlag,nextFlag;
            currentFlag = message.getSenderFlag();
            nextFlag = mlstData.get(position+1).getSenderFlag();
            if(currentFlag != nextFlag)
                messagePosition = MessagePosition.ONLY_ONE;
            else
                messagePosition = MessagePosition.LAST;
        }else{
            // Reached only for the final index, which has only a previous neighbour. It is FIRST
            // when that neighbour has the same sender and ONLY_ONE otherwise.
            int currentFlag,prevFlag;
            currentFlag = message.getSenderFlag();
            prevFlag = mlstData.get(position-1).getSenderFlag();
            if(currentFlag == prevFlag)
                messagePosition = MessagePosition.FIRST;
            else
                messagePosition = MessagePosition.ONLY_ONE;
        }
        ((MessagesViewHolder)holder).bindViewData(message,messagePosition);
    }

    class MessagesViewHolder extends BaseViewHolder<Messages>{

        private CustomFontTextView txtDate,txtMessage;
        private LinearLayout layoutContainer;
        private RelativeLayout layoutTextContainer;

        public MessagesViewHolder(View itemView) {
            super(itemView);
            txtDate = (CustomFontTextView) itemView.findViewById(R.id.txt_date);
            txtMessage = (CustomFontTextView) itemView.findViewById(R.id.txt_message);
            layoutContainer = (LinearLayout) itemView.findViewById(R.id.layout_message);
            layoutTextContainer = (RelativeLayout) itemView.findViewById(R.id.message_text_container);
            // The date starts hidden. Each tap on the bubble flips it between GONE and VISIBLE.
            txtDate.setVisibility(View.GONE);

            layoutTextContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(txtDate.getVisibility() == View.GONE)
                        txtDate.setVisibility(View.VISIBLE);
                    else
                        txtDate.setVisibility(View.GONE);

                }
            });
        }

        /**
         * Left empty because binding for this adapter goes through the two-argument overload
         * called from onBindViewHolder, which also needs the run position.
         */
        @Override
        public void bindViewData(Messages businessObject) {

        }

        public void bindViewData(Messages businessObject,@MessagePosition int messagePosition) {
            mBusinessObject = businessObject;
            txtMessage.setText(businessObject.getMessage());

            // Sender flag 0 aligns the bubble right and any other value aligns it left. The same
            // test picks the right or left drawable in the switch below.
            if(businessObject.getSenderFlag() == 0)
                layoutContainer.setGravity(Gravity.RIGHT);
            else
                layoutContainer.setGravity(Gravity.LEFT);

            // getTime() passes the message date as milliseconds since the epoch to the relative
            // date formatter.
            txtDate.setText(DateFormatUtil.getRelativeDateString(mContext,businessObject.getMessageDate().getTime()));

            // Each of the four MessagePosition values sets a background. A value outside them
            // leaves whatever background the recycled view already had.
            switch (messagePosition){
                case MessagePosition.ONLY_ONE:
                    if(businessObject.getSenderFlag() == 0)
                        layoutTextContainer.setBackgroundResource(R.drawable.shape_message_only_one_right);
                    else
                        layoutTextContainer.setBackgroundResource(R.drawable.shape_message_only_one_left);
                    break;
                case MessagePosition.FIRST:
                    if(businessObject.getSenderFlag() == 0)
                        layoutTextContainer.setBackgroundResource(R.drawable.shape_message_first_right);
                    else
                        layoutTextContainer.setBackgroundResource(R.drawable.shape_message_first_left);
                    break;
                case MessagePosition.MIDDLE:
                    if(businessObject.getSenderFlag() == 0)
                        layoutTextContainer.setBackgroundResource(R.drawable.shape_message_middle_right);
                    else
                        layoutTextContainer.setBackgroundResource(R.drawable.shape_message_middle_left);
                    break;
                case MessagePosition.LAST:
                    if(businessObject.getSenderFlag() == 0)
                        layoutTextContainer.setBackgroundResource(R.drawable.shape_message_last_right);
                    else
                        layoutTextContainer.setBackgroundResource(R.drawable.shape_message_last_left);
                    break;
            }
        }
    }
}
