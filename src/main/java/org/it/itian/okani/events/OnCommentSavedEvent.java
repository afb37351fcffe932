/*
 * Carries a single saved Comments instance; the empty constructor leaves it null, so readers of
 * getSavedComment should expect null until setSavedComment runs.
 */
package org.it.itian.okani.events;

import org.it.itian.okani.database.orm.Comments;

public class OnCommentSavedEvent {
    private Comments savedComment;

    public OnCommentSavedEvent(){
    }

    public OnCommentSavedEvent(Comments savedComment){
        this.savedComment = savedComment;
    }

    public Comments getSavedComment() {
        return savedComment;
    }

    public void setSavedComment(Comments savedComment) {
        this.savedComment = savedComment;
    }
}
