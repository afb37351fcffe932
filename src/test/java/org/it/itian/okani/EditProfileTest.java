package org.it.itian.okani;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;

import org.it.itian.okani.activity.CropUserImageActivity;
import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.activity.EditProfileActivity;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.events.OnCityChangedEvent;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing the profile: the name, and a new photo from the gallery or the camera, cropped
 * and uploaded to S3.
 */
public class EditProfileTest extends AppTestSupport {

    private User mobjUser;
    private EditProfileActivity mobjEdit;

    @Before
    public void openEditProfile() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mobjUser = signIn(newCity());
        mobjEdit = launch(EditProfileActivity.class, new Intent(app(), EditProfileActivity.class)
                .putExtra(EditProfileActivity.USER_ARG, mobjUser));
    }

    /** A name that is not a name is refused; a new one is stored, shown and kept. */
    @Test
    public void nameIsValidatedThenSaved() {
        mobjEdit.findViewById(R.id.imv_edit_name).performClick();
        EditText objName = (EditText) mobjEdit.findViewById(R.id.etxtUserName);
        objName.setText("4 you");
        mobjEdit.findViewById(R.id.imv_confirm_name).performClick();
        assertEquals(app().getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());

        objName.setText("Nour Adel");
        mobjEdit.findViewById(R.id.imv_confirm_name).performClick();
        TextView objShown = (TextView) mobjEdit.findViewById(R.id.txtUserName);
        waitFor("the name shown", () -> "Nour Adel".equals(objShown.getText().toString()));
        assertEquals("Nour Adel", storedUser().getName());
        assertEquals("Nour Adel", OkaniApplication.getLogginedUser(app()).getName());
    }

    /**
     * A gallery photo is cropped, uploaded under Users/<hash>, stored on the user
     * with the URL it loads from, and shown. A later city change on the profile tab
     * keeps that URL.
     */
    @Test
    public void galleryPhotoIsCroppedUploadedAndShown() throws Exception {
        launchHome();
        File objPicked = new File(app().getCacheDir(), "picked.jpg");
        Files.write(objPicked.toPath(), jpeg());
        IntentForResult objPick = choosePhoto(R.id.txt_choose_photo);
        assertEquals(Intent.ACTION_PICK, objPick.intent.getAction());
        shadowOf(mobjEdit).receiveResult(objPick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(objPicked)));
        CropUserImageActivity objCrop = cropScreen();

        objCrop.findViewById(R.id.btn_ok).performClick();
        waitFor("the upload", () -> shadowOf(app()).peekNextStartedService() != null);
        Robolectric.buildService(TransferService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        waitFor("the user saved", objCrop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(objCrop).getResultCode());

        String strUrl = storedUser().getImage();
        assertTrue(strUrl, strUrl.startsWith("https://s3.amazonaws.com/okani-offers/Users/user"));
        byte[] arrCropped = Files.readAllBytes(new File(OkaniApplication.getImageFullPath(mobjUser.getHashKey())).toPath());
        try (InputStream objIn = new URL(strUrl).openStream()) {
            assertArrayEquals(arrCropped, objIn.readAllBytes());
        }

        shadowOf(mobjEdit).receiveResult(objCrop.getIntent(), Activity.RESULT_OK, null);
        ImageView objPhoto = (ImageView) mobjEdit.findViewById(R.id.imv_user_profile);
        waitWithClock("the new photo shown", () -> objPhoto.getDrawable() instanceof BitmapDrawable);

        City objCity = newCity();
        EventBus.getDefault().post(new OnCityChangedEvent(objCity));
        waitFor("the city stored", () -> storedUser().getCityId() == objCity.getId());
        assertEquals(strUrl, storedUser().getImage());
    }

    /** A camera photo's gallery entry goes when the capture is cancelled, and when the crop is. */
    @Test
    public void cameraEntriesGoWhenCancelled() {
        ShadowContentResolver objResolver = shadowOf(app().getContentResolver());
        IntentForResult objCapture = choosePhoto(R.id.txt_take_photo);
        Uri objEntry = objCapture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(mobjEdit).receiveResult(objCapture.intent, Activity.RESULT_CANCELED, null);
        assertEquals(objEntry, objResolver.getDeletedUris().get(0));

        objCapture = choosePhoto(R.id.txt_take_photo);
        Uri objPhoto = objCapture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its photo into the entry it was given.
        byte[] arrPhoto = jpeg();
        objResolver.registerInputStreamSupplier(objPhoto, () -> new ByteArrayInputStream(arrPhoto));
        shadowOf(mobjEdit).receiveResult(objCapture.intent, Activity.RESULT_OK, null);
        CropUserImageActivity objCrop = cropScreen();

        objCrop.findViewById(R.id.btn_cancel).performClick();
        assertTrue(objCrop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(objCrop).getResultCode());
        assertEquals(objPhoto, objResolver.getDeletedUris().get(1));
        assertNull(shadowOf(app()).peekNextStartedService());
    }

    /** Opens the change-photo sheet, taps the choice and gives back the intent it started. */
    private IntentForResult choosePhoto(int nChoice) {
        mobjEdit.findViewById(R.id.imv_change_photo).performClick();
        idle();
        DialogFragment objSheet = (DialogFragment) mobjEdit.getSupportFragmentManager().findFragmentByTag("Dialog");
        objSheet.getView().findViewById(nChoice).performClick();
        return shadowOf(mobjEdit).getNextStartedActivityForResult();
    }

    /** The crop screen the edit screen opened, once it shows the photo. */
    private CropUserImageActivity cropScreen() {
        idle();
        CropUserImageActivity objCrop = follow(mobjEdit, CropUserImageActivity.class);
        ImageView objCropView = (ImageView) objCrop.findViewById(R.id.cropImageView);
        waitWithClock("the photo to crop", () -> objCropView.getDrawable() instanceof BitmapDrawable);
        return objCrop;
    }

    /** Waits as waitFor does, letting the clock go on: Picasso hands its results over in delayed batches. */
    private static void waitWithClock(String strWhat, Callable<Boolean> objCondition) {
        waitFor(strWhat, () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return objCondition.call();
        });
    }

    private User storedUser() {
        return mapper().load(User.class, mobjUser.getHashKey());
    }
}
