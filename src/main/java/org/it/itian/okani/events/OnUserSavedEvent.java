/*
 * Carries a saved User plus an int request id taken from the constants declared in RequestId.
 */
package org.it.itian.okani.events;

import org.it.itian.okani.database.orm.User;

public class OnUserSavedEvent {
    User mobjUser;
    @RequestId
    int requestId;
    public @interface RequestId {
        /**
         * Interface constants are implicitly public static final; the ids run from 1 to 5, and
         * nothing here rejects other int values.
         */
        int imageChanged = 1,nameChanged = 2,logout =3,addEndpointARN = 4,cityChanged = 5;
    }

    public OnUserSavedEvent(User objUser, @RequestId int requestId){
        this.mobjUser = objUser;
        this.requestId = requestId;
    }

    public User getMobjUser() {
        return mobjUser;
    }

    public void setMobjUser(User mobjUser) {
        this.mobjUser = mobjUser;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
}
