/*
 * Pairs a list of Comments with an int loading mode, both plain fields set by the two-argument
 * constructor or the setters; the empty constructor leaves the list null and the mode 0.
 */
package org.it.itian.okani.events;

import java.util.List;

import org.it.itian.okani.database.orm.Comments;

public class OnCommentsLoadedEvent {
    private List<Comments> mlstComments;
    /**
     * Stored and returned unchanged; this class enforces no range on it.
     */
    private int loadingMode;

    public OnCommentsLoadedEvent(){
    }

    public OnCommentsLoadedEvent(List<Comments> lstComments,int loadingMode){
        this.mlstComments = lstComments;
        this.loadingMode = loadingMode;
    }

    public List<Comments> getComments() {
        return mlstComments;
    }

    public void setComments(List<Comments> commentList) {
        this.mlstComments = commentList;
    }

    public int getLoadingMode() {
        return loadingMode;
    }

    public void setLoadingMode(int loadingMode) {
        this.loadingMode = loadingMode;
    }
}
