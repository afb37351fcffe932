package org.it.itian.okani.events;

/**
 * Carries the message of a failed task; every task's onFailure posts one.
 */
public class FailureEvent {
    /**
     * Set once in the constructor; with no setter, every subscriber sees the same message.
     */
    private String mstrMessage;

    public FailureEvent(String strMessage) {
        mstrMessage = strMessage;
    }

    public String getMessage() {
        return mstrMessage;
    }
}
