/*
 * Pairs a list of Messages with an int loading mode, both plain fields set by the two-argument
 * constructor or the setters; the empty constructor leaves the list null and the mode 0.
 */
package org.it.itian.okani.events;

import java.util.List;

import org.it.itian.okani.database.orm.Messages;

public class OnMessagesLoadedEvent {
    private List<Messages> messagesList;
    /**
     * Stored and returned as given; no value range is checked here.
     */
    private int loadingMode;

    public OnMessagesLoadedEvent(){
    }

    public OnMessagesLoadedEvent(List<Messages> messages,int loadingMode){
        this.messagesList = messages;
        this.loadingMode = loadingMode;
    }

    public List<Messages> getMessagesList() {
        return messagesList;
    }

    public void setMessagesList(List<Messages> messagesList) {
        this.messagesList = messagesList;
    }

    public int getLoadingMode() {
        return loadingMode;
    }

    public void setLoadingMode(int loadingMode) {
        this.loadingMode = loadingMode;
    }
}
