package org.it.itian.okani.events;

/**
 * Posted by the retry footer; the message is the footer tag of the list to reload.
 */
public class SyncDataEvent {
    private String mstrMessage;

    public SyncDataEvent(String strMessage) {
        mstrMessage = strMessage;
    }

    /**
     * Compare it with a list's footer tag to decide whether that list should reload.
     */
    public String getMessage() {
        return mstrMessage;
    }
}
