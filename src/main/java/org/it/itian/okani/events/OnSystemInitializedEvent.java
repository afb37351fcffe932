package org.it.itian.okani.events;

/**
 * Send after system init
 */
public class OnSystemInitializedEvent {
    public OnSystemInitializedEvent(){
    }
}
