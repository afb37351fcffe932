/*
 * Carries a single Comments instance; built with the empty constructor it holds null, so handlers
 * should expect null unless setComment supplied one.
 */
package org.it.itian.okani.events;

import org.it.itian.okani.database.orm.Comments;

public class OnCommentRemovedEvent {
    private Comments mobjComment;

    public OnCommentRemovedEvent(){
    }

    public OnCommentRemovedEvent(Comments objComment){
        mobjComment = objComment;
    }

    public Comments getComment() {
        return mobjComment;
    }

    public void setComment(Comments mobjComment) {
        this.mobjComment = mobjComment;
    }
}
