/*
 * Event describing a changed profile photo as a Uri, a file path, or both, together with an int
 * capture mode typed by UserChoosenTask. Each constructor sets only the values it receives, so the
 * other reference stays null and consumers must check which one is present.
 */
package org.it.itian.okani.events;

import android.net.Uri;

import org.it.itian.okani.customViews.ChangeProfilePhotoBottomSheet;

public class OnUserChangedPhotoEvent {
    Uri imageURI;
    /**
     * These fields are package-private, so code in this package can read them directly as well as
     * through the getters.
     */
    @ChangeProfilePhotoBottomSheet.UserChoosenTask int captureMode;
    String imagePath;

    public OnUserChangedPhotoEvent(Uri imageURI, @ChangeProfilePhotoBottomSheet.UserChoosenTask int captureMode) {
        this.imageURI = imageURI;
        this.captureMode = captureMode;
    }

    /**
     * Path-only form: imageURI stays null, so consumers should read getImagePath in this case.
     */
    public OnUserChangedPhotoEvent(String imagePath, int captureMode) {
        this.imagePath = imagePath;
        this.captureMode = captureMode;
    }
    /**
     * Sets both references, for callers that hold the Uri and its resolved path at once.
     */
    public OnUserChangedPhotoEvent(Uri imageURI, String imagePath, @ChangeProfilePhotoBottomSheet.UserChoosenTask int captureMode) {
        this.imagePath = imagePath;
        this.imageURI = imageURI;
        this.captureMode = captureMode;
    }

    public Uri getImageURI() {
        return imageURI;
    }

    public void setImageURI(Uri imageURI) {
        this.imageURI = imageURI;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(@ChangeProfilePhotoBottomSheet.UserChoosenTask int captureMode) {
        this.captureMode = captureMode;
    }
}
