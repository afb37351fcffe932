package org.it.itian.okani.customViews;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.R;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.events.OnUserChangedPhotoEvent;
import org.it.itian.okani.utl.FileUtil;

/**
 * Sheet offering a new profile photo from the camera or the gallery; the picked image is posted
 * as an OnUserChangedPhotoEvent with its Uri and capture mode, and the sheet closes.
 */
public class ChangeProfilePhotoBottomSheet extends BottomSheetDialogFragment {

    /**
     * How the photo was got; CAMERA photos are gallery entries made for the capture, which the
     * crop screen deletes when it is done.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserChoosenTask {
        /**
         * Used both as the request codes and as the mode in the posted event, so the two must stay
         * distinct.
         */
        int CAMERA = 1;
        int GALLERY = 2;
    }

    private static final String USER_ARG = "User_OBj";
    private static final String CAMERA_URI_STATE = "Camera_Uri";

    private User mobjUser;
    /**
     * The gallery entry the camera writes into, while a capture is under way.
     */
    private Uri mCameraImageUri;

    public static ChangeProfilePhotoBottomSheet newInstance(User user) {
        ChangeProfilePhotoBottomSheet sheet = new ChangeProfilePhotoBottomSheet();
        Bundle args = new Bundle();
        args.putParcelable(USER_ARG, user);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The User is read back from the arguments each time the view is made.
        mobjUser = getArguments().getParcelable(USER_ARG);
        // The camera app may run while this sheet is destroyed and rebuilt. Without the saved Uri
        // its result would post null.
        if (savedInstanceState != null)
            mCameraImageUri = savedInstanceState.getParcelable(CAMERA_URI_STATE);

        View view = inflater.inflate(R.layout.bottom_sheet_change_photo, container, false);
        view.findViewById(R.id.txt_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        view.findViewById(R.id.txt_choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Starting from the fragment sends the result to this onActivityResult, not the
                // activity's.
                startActivityForResult(galleryIntent, UserChoosenTask.GALLERY);
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so a rebuilt sheet never restores a stale capture.
        outState.putParcelable(CAMERA_URI_STATE, mCameraImageUri);
    }

    /**
     * The camera writes the photo into a new gallery entry named after the user.
     */
    private void takePhoto() {
        ContentValues values = new ContentValues();
        // The new gallery entry is titled with the user's hash key.
        values.put(MediaStore.Images.Media.TITLE, mobjUser.getHashKey());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mCameraImageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
        startActivityForResult(cameraIntent, UserChoosenTask.CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful capture posts the entry's Uri. A cancelled one deletes the empty entry.
        if (requestCode == UserChoosenTask.CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                EventBus.getDefault().post(new OnUserChangedPhotoEvent(mCameraImageUri, UserChoosenTask.CAMERA));
                dismiss();
            } else if (mCameraImageUri != null) {
                // No photo was taken, so the empty gallery entry goes.
                FileUtil.deleteImageFromGallery(mCameraImageUri, getActivity());
            }
            // Cleared after either outcome, so a later result never reuses this entry.
            mCameraImageUri = null;
        } else if (requestCode == UserChoosenTask.GALLERY && resultCode == Activity.RESULT_OK && data != null
                && data.getData() != null) {
            EventBus.getDefault().post(new OnUserChangedPhotoEvent(data.getData(), UserChoosenTask.GALLERY));
            dismiss();
        }
    }
}
