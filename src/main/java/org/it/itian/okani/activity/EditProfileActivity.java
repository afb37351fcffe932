/*
 * Shows and edits a user's profile in one of two modes chosen by an intent extra: create mode
 * shows a city picker and a Next button, while edit mode shows an info panel and Up navigation.
 * Name changes are validated and saved through UserTask, and the outcome comes back as EventBus
 * events that update the views. A photo change event starts CropUserImageActivity for a result; on
 * RESULT_OK the image is reloaded from the local file and an OnUserProfileEdit event is posted. In
 * edit mode each saved user is also posted as OnUserProfileEdit and written to preferences, while
 * create mode saves the chosen city and goes to HomeActivity.
 */
package org.it.itian.okani.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.customViews.ChangeProfilePhotoBottomSheet;
import org.it.itian.okani.customViews.CustomFontEditText;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.UserDAO;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnCityChangedEvent;
import org.it.itian.okani.events.OnUserChangedPhotoEvent;
import org.it.itian.okani.events.OnUserProfileEdit;
import org.it.itian.okani.events.OnUserSavedEvent;
import org.it.itian.okani.service.UserTask;
import org.it.itian.okani.utl.FileUtil;
import org.it.itian.okani.utl.ImageDownloaderTarget;
import org.it.itian.okani.utl.PermissionsUtil;
import org.it.itian.okani.utl.RegexUtil;

public class EditProfileActivity extends BaseActivity {

    /**
     * Its value differs from CropUserImageActivity.USER_ARG, so callers of this screen must use
     * this constant.
     */
    public static final String USER_ARG = "User_OBj";
    /**
     * Matched in onActivityResult to tell the crop screen's result apart.
     */
    public static final int CROP_IMAGE_REQUEST = 213;
    public static final String EDIT_ACTIVITY_MODE = "EDIT_MODE";
    /**
     * A missing mode extra reads as 0, and any value other than CREATE_PROFILE_MODE takes the edit
     * layout.
     */
    public static final int EDIT_PROFILE_MODE = 1;
    public static final int CREATE_PROFILE_MODE = 2;

    private City selectedCity;
    private User mobjUser;
    private UserDAO mobjUserDAO;

    private CustomFontTextView txUsertHash;
    private CustomFontTextView txUsertName;
    private CustomFontTextView txtTitle;
    private CustomFontTextView btnNext;
    private CustomFontTextView cityLable;
    private ImageView imvUserImage;
    private ImageView imvChangePhoto;
    private ImageButton btnEditName;
    private ImageButton btnConfirmName;
    private CustomFontEditText etxtUserName;
    private RelativeLayout layoutEditName;
    private RelativeLayout layoutShowName;
    private RelativeLayout layoutInfo;
    private LinearLayout layoutCity;
    private int OpenningScreenMode = 0;

    /**
     * Local path of the profile image, derived from the hash key; it is the same file the crop
     * screen writes, checked first when loading the image.
     */
    String profileImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setAppToolBar(R.id.app_toolbar, false);

        mobjUser = getIntent().getParcelableExtra(USER_ARG);
        // Both the DAO and the local image path depend on the user's hash key, so the user extra
        // must be present.
        mobjUserDAO = new UserDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());
        profileImagePath = OkaniApplication.getImageFullPath(mobjUser.getHashKey());

        imvUserImage = (ImageView) findViewById(R.id.imv_user_profile);
        imvChangePhoto = (ImageView) findViewById(R.id.imv_change_photo);
        txUsertName = (CustomFontTextView) findViewById(R.id.txtUserName);
        txUsertHash = (CustomFontTextView) findViewById(R.id.txtUserHash);
        txtTitle = (CustomFontTextView) findViewById(R.id.txt_toolbar_title);
        etxtUserName = (CustomFontEditText) findViewById(R.id.etxtUserName);
        layoutEditName = (RelativeLayout) findViewById(R.id.layout_edit_name);
        layoutShowName = (RelativeLayout) findViewById(R.id.layout_userName);
        btnEditName = (ImageButton) findViewById(R.id.imv_edit_name);
        btnConfirmName = (ImageButton) findViewById(R.id.imv_confirm_name);
        btnNext = (CustomFontTextView) findViewById(R.id.btn_next);
        layoutCity = (LinearLayout) findViewById(R.id.city_layout_container);
        layoutInfo = (RelativeLayout) findViewById(R.id.info_layout);
        cityLable = (CustomFontTextView) findViewById(R.id.txt_city_lbl);
        OpenningScreenMode = getIntent().getIntExtra(EDIT_ACTIVITY_MODE, 0);

        if (OpenningScreenMode == CREATE_PROFILE_MODE) {
            btnNext.setVisibility(View.VISIBLE);
            layoutCity.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.GONE);
            layoutInfo.setVisibility(View.GONE);
            OkaniApplication.disconnectFromFacebook();
        } else {
            txtTitle.setVisibility(View.VISIBLE);
            layoutInfo.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
            layoutCity.setVisibility(View.GONE);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        txUsertName.setText(mobjUser.getName());
        etxtUserName.setText(mobjUser.getName());
        txUsertHash.setText(mobjUser.getHashKey());

        // Hash keys containing "@facebook" hide the info panel in either mode, even after edit
        // mode has shown it.
        if (mobjUser.getHashKey().contains("@facebook"))
            layoutInfo.setVisibility(View.GONE);

        // Registered in onCreate so results of saves started from this screen arrive, and kept
        // until onDestroy.
        EventBus.getDefault().register(this);

        // Load user profile image
        loadUserProfileImage();

        // Show change profile image sheet
        imvChangePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeProfilePhotoBottomSheet.newInstance(mobjUser).show(getSupportFragmentManager(), "Dialog");
            }
        });

        // Show edit username layout
        btnEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutEditName.setVisibility(View.VISIBLE);
                layoutShowName.setVisibility(View.GONE);
                etxtUserName.requestFocus();
            }
        });

        // Change username
        btnConfirmName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strName = etxtUserName.getText().toString();
                // Valid names are compared trimmed and ignoring case with the current name: " Abc
                // " against "abc" counts as unchanged and only closes the editor without saving.
                if (RegexUtil.validateName(strName)) {
                    if (strName.trim().equalsIgnoreCase(mobjUser.getName().trim())) {
                        layoutEditName.setVisibility(View.GONE);
                        layoutShowName.setVisibility(View.VISIBLE);
                    } else {
                        showBlockingProgressDialog();
                        // The name is set on mobjUser before the save, and the saved event later
                        // replaces mobjUser with its own user.
                        mobjUser.setName(strName);
                        // onEvent(OnUserSavedEvent) uses the request id to refresh the name views.
                        new UserTask(getApplicationContext(), mobjUserDAO, mobjUser,
                                OnUserSavedEvent.RequestId.nameChanged).execute();
                    }
                } else {
                    // An invalid name leaves the editor open with the entered text.
                    Toast.makeText(getApplicationContext(), R.string.invalid_name, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Go to the home activity
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHomeActivity(mobjUser);
            }
        });

        // Go select city activity
        layoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getApplicationContext(), SelectCityActivity.class);
                // Passes the current choice so the picker can start from it; the new choice comes
                // back as OnCityChangedEvent.
                if (selectedCity != null) {
                    intent.putExtra(SelectCityActivity.SELECTED_CITY_ARG, selectedCity);
                }
                startActivity(intent);
            }
        });

        // Starts with the name shown and the editor hidden in both modes.
        layoutEditName.setVisibility(View.GONE);
        layoutShowName.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(OnUserChangedPhotoEvent event) {
        // Start the crop image activity when the user confirms to change the profile image.
        final Intent intent = new Intent(this, CropUserImageActivity.class);

        // The capture mode is forwarded so the crop screen knows whether to delete a camera
        // capture.
        final int captureMode = event.getCaptureMode();
        final Uri uri = event.getImageURI();

        // Passed as a string because the crop screen rebuilds it with Uri.parse.
        intent.putExtra(CropUserImageActivity.IMAGE_URI_ARG, uri.toString());
        intent.putExtra(CropUserImageActivity.USER_ARG, mobjUser);
        intent.putExtra(CropUserImageActivity.CAPTURE_MODE, captureMode);
        startActivityForResult(intent, CROP_IMAGE_REQUEST);
    }

    /**
     * Receives saves from this screen (nameChanged, cityChanged) and, while registered, from the
     * crop screen (imageChanged), so only nameChanged changes the name views.
     */
    @Subscribe
    public void onEvent(OnUserSavedEvent userSavedEvent) {
        hideProgrssDialog();
        mobjUser = userSavedEvent.getMobjUser();
        if (userSavedEvent.getRequestId() == OnUserSavedEvent.RequestId.nameChanged) {
            txUsertName.setText(mobjUser.getName());
            layoutShowName.setVisibility(View.VISIBLE);
            layoutEditName.setVisibility(View.GONE);
        }

        // In create mode, preferences are written in goToHomeActivity, and no profile-edit event
        // is posted.
        if (OpenningScreenMode != CREATE_PROFILE_MODE) {
            EventBus.getDefault().post(new OnUserProfileEdit(
                    mobjUser.getImage(), mobjUser.getName()));
            OkaniApplication.saveUserInPreferences(getApplicationContext(), mobjUser);
        }
    }

    @Subscribe
    public void onEvent(FailureEvent failEvent) {
        // Any failure received while registered shows a toast and closes this screen.
        hideProgrssDialog();
        Toast.makeText(getApplicationContext(), R.string.error_general, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop screen has already written the new file and saved the user, so the image is
        // reloaded and the stored image URL, which the save event gave mobjUser, is broadcast.
        if (requestCode == CROP_IMAGE_REQUEST && resultCode == RESULT_OK) {
            loadUserProfileImage();
            EventBus.getDefault().post(new OnUserProfileEdit(
                    mobjUser.getImage(), mobjUser.getName()));
        }
    }

    /**
     * Loads and set the user profile image.
     */
    private void loadUserProfileImage() {
        // Drops both the remote URL and the local file URI from Picasso's cache so a newly cropped
        // file or a changed URL is not served from memory.
        Picasso.with(getApplicationContext()).invalidate(mobjUser.getImage());
        Picasso.with(getApplicationContext()).invalidate("file://" + profileImagePath);

        // Without the permission nothing is loaded and the view keeps its current image.
        boolean result = PermissionsUtil.checkPermission(EditProfileActivity.this);

        if (result) {
            boolean isImageExist = FileUtil.checkFileExistence(profileImagePath);
            // With no local file, the remote image is shown and a second request hands it to an
            // ImageDownloaderTarget for the user's hash key; a null or empty URL leaves the view
            // unchanged.
            if (!isImageExist) {
                String imagePath = mobjUser.getImage();
                if (imagePath != null && !imagePath.isEmpty()) {
                    Picasso.with(getApplicationContext()).load(mobjUser.getImage())
                            .into(imvUserImage);
                    Picasso.with(getApplicationContext()).load(mobjUser.getImage()).into(
                            new ImageDownloaderTarget(mobjUser.getHashKey()));
                }
            } else {
                // A local file takes priority over the remote URL and is scaled to fit the view.
                Picasso.with(getApplicationContext()).load("file://" + profileImagePath)
                        .fit().noFade().into(imvUserImage);
            }
        }
    }

    @Subscribe
    public void onEvent(OnCityChangedEvent onCityChangedEvent) {
        final City city = onCityChangedEvent.getCity();
        // A null city is ignored, so the previous choice and label remain.
        if (city != null) {
            selectedCity = city;
            cityLable.setText(selectedCity.getName());
        }
    }

    private void goToHomeActivity(User user) {
        // A city must be chosen and have an id of at least 0: id 0 passes, while a negative id or
        // no city shows the toast and stays here.
        if (selectedCity != null && selectedCity.getId() >= 0) {
            user.setCityId(selectedCity.getId());
            user.setCityName(selectedCity.getName());
            // The user is stored in preferences and Home is opened right away, without waiting
            // for the save result.
            new UserTask(getApplicationContext(), mobjUserDAO, user,
                    OnUserSavedEvent.RequestId.cityChanged).execute();
            OkaniApplication.saveUserInPreferences(getApplicationContext(), user);

            final Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(homeIntent);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), R.string.must_select_city, Toast.LENGTH_LONG).show();
        }
    }
}
