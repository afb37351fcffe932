/*
 * Carries one Messages instance; the empty constructor leaves it null until setSentMessage
 * provides a value, so handlers should check for null.
 */
package org.it.itian.okani.events;

import org.it.itian.okani.database.orm.Messages;

public class OnMessageSentEvent {
    private Messages sentMessage;

    public OnMessageSentEvent(){
    }

    public OnMessageSentEvent(Messages sentMessage){
        this.sentMessage = sentMessage;
    }

    public Messages getSentMessage() {
        return sentMessage;
    }

    public void setSentMessage(Messages sentMessage) {
        this.sentMessage = sentMessage;
    }
}
