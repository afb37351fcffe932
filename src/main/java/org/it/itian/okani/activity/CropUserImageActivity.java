/*
 * Lets the user crop a picked or captured photo into their profile image, save it, upload it and
 * store the new image URL on the user. onCreate reads the image URI, the user and the capture mode
 * from the intent and loads the image into a square crop view. Confirm crops and writes the file
 * to createSaveUri(); mSaveCallback then uploads it and, once the upload completes, saves the user
 * through UserTask. The screen ends from an upload failure or from the saved or failure event
 * received over EventBus, which it joins in onCreate and leaves in onDestroy. Camera captures are
 * deleted on every exit path through removeCameraImage.
 */
package org.it.itian.okani.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.firebase.crash.FirebaseCrash;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.customViews.ChangeProfilePhotoBottomSheet;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.UserDAO;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnUserSavedEvent;
import org.it.itian.okani.service.AmazonS3ClientManager;
import org.it.itian.okani.service.UserTask;
import org.it.itian.okani.utl.FileUtil;
import org.it.itian.okani.utl.PermissionsUtil;

public class CropUserImageActivity extends BaseActivity {

    /**
     * Keys for the extras onCreate reads; EditProfileActivity fills CAPTURE_MODE, IMAGE_URI_ARG
     * and USER_ARG when it starts this screen.
     */
    public static final String CAPTURE_MODE = "CAPTURE_MODE";
    public static final String USER_ARG = "USER_OBJ";
    public static final String IMAGE_URI_ARG = "IMAGE_URI";
    public static final String IMAGE_PATH_ARG = "IMAGE_PATH";

    /**
     * Holds -1 when the extra is absent, which never matches the CAMERA mode, so nothing is
     * deleted in that case.
     */
    private int intCaptureMode;
    private Uri imageURI;
    private User mobjUser;
    private UserDAO mobjUserDAO;
    private CropImageView mCropView;
    private AppCompatButton confirmButton;
    private AppCompatButton cancelButton;

    private final CropCallback mCropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {
        }

        @Override
        public void onError() {
        }
    };

    /**
     * Runs once the cropped image has been written to createSaveUri(). The camera original is no
     * longer needed at that point, so it is deleted before the upload starts.
     */
    private final SaveCallback mSaveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            removeCameraImage();
            // The object is keyed by the user's hash key, the same key getS3UsersURL uses on
            // completion, so the stored URL names the uploaded file.
            final TransferObserver observer = AmazonS3ClientManager.uploadUserProfileImage(mobjUser.getHashKey(),
                    new File(outputUri.getPath()));
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (state == TransferState.COMPLETED) {
                        // The transfer is over: the service keeps no hold on this screen.
                        observer.cleanTransferListener();
                        mobjUser.setImage(OkaniApplication.getS3UsersURL(mobjUser.getHashKey()));
                        // The result comes back as OnUserSavedEvent or FailureEvent, which end
                        // this screen.
                        new UserTask(getApplicationContext(), mobjUserDAO, mobjUser,
                                OnUserSavedEvent.RequestId.imageChanged).execute();
                    }
                    else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
                        observer.cleanTransferListener();
                        // Hides the dialog shown on confirm and returns RESULT_CANCELED, so
                        // EditProfileActivity skips its reload.
                        hideProgrssDialog();
                        setResult(RESULT_CANCELED);
                        Toast.makeText(getApplicationContext(), R.string.error_general, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) { }
                @Override
                public void onError(int id, Exception ex) {
                    // Only reports the exception; closing the screen is left to the FAILED state
                    // in onStateChanged.
                    if (ex != null) {
                        FirebaseCrash.report(ex);
                    }
                }
            });
        }

        @Override
        public void onError() {
            // A failed save only hides the dialog, so the screen stays open and the user can
            // confirm again or cancel.
            hideProgrssDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_user_image);
        setAppToolBar(R.id.app_toolbar, false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Registered before any click can start a UserTask, so the saved or failure event for this
        // screen's request reaches it.
        EventBus.getDefault().register(this);

        intCaptureMode = getIntent().getIntExtra(CAPTURE_MODE, -1);
        // The URI extra must be present, since it is parsed without a null check.
        imageURI = Uri.parse(getIntent().getStringExtra(IMAGE_URI_ARG));
        mobjUser = getIntent().getParcelableExtra(USER_ARG);
        mobjUserDAO = new UserDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());

        mCropView = (CropImageView) findViewById(R.id.cropImageView);
        confirmButton = (AppCompatButton) findViewById(R.id.btn_ok);
        cancelButton = (AppCompatButton) findViewById(R.id.btn_cancel);

        // The crop is square and the output is 250 pixels wide, so the saved image is 250 by 250
        // at compress quality 95.
        mCropView.setCropMode(CropImageView.CropMode.SQUARE);
        mCropView.setCompressQuality(95);
        mCropView.setOutputWidth(250);

        // Width is capped at 500 with height following the aspect ratio (2000x1500 becomes
        // 500x375), smaller images are left as is, and the memory cache is bypassed so an older
        // bitmap for the same URI is not shown.
        Picasso.with(getApplicationContext()).load(imageURI)
                .resize(500, 0).onlyScaleDown()
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(mCropView);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission check fails, the click does nothing further.
                boolean result = PermissionsUtil.checkPermission(CropUserImageActivity.this);
                if (result) {
                    showBlockingProgressDialog();
                    mCropView.startCrop(createSaveUri(), mCropCallback, mSaveCallback);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCameraImage();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        removeCameraImage();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // No result is set here, so the caller gets the default RESULT_CANCELED.
                removeCameraImage();
                finish();

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void removeCameraImage() {
        // Only images taken with the camera are removed; images from any other capture mode are
        // left in place.
        if (intCaptureMode == ChangeProfilePhotoBottomSheet.UserChoosenTask.CAMERA) {
            FileUtil.deleteImageFromGallery(imageURI, getApplicationContext());
        }
    }

    /**
     * Same path EditProfileActivity checks in loadUserProfileImage, so a successful crop is what
     * that screen loads next.
     */
    public Uri createSaveUri() {
        return Uri.fromFile(new File(OkaniApplication.getImageFullPath(mobjUser.getHashKey())));
    }

    /**
     * Any successful save ends the screen with RESULT_OK, which makes EditProfileActivity reload
     * the image.
     */
    @Subscribe
    public void onEvent(OnUserSavedEvent userSavedEvent) {
        hideProgrssDialog();
        setResult(RESULT_OK);
        finish();
    }

    @Subscribe
    public void onEvent(FailureEvent failEvent) {
        hideProgrssDialog();
        setResult(RESULT_CANCELED);
        // Removes the cropped local file so the caller's loader finds no file and falls back to
        // the user's stored image URL.
        FileUtil.fileDelete(OkaniApplication.getImageFullPath(mobjUser.getHashKey()));
        Toast.makeText(getApplicationContext(), R.string.error_general, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
