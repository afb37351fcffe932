/*
 * Shows the signed-in user's profile and lets the user change the city, notification setting and
 * profile image. The user comes in as a Parcelable argument that newInstance stores, and
 * onCreateView reads it back before any view is bound. Clicks on the rows open other activities.
 * City choice and profile edits come back as EventBus events. The fragment is registered with
 * EventBus from onCreate to onDestroy and handles those events by updating the shared mobjUser and
 * the views. A city change is saved to preferences and also sent remotely through a UserTask built
 * on mobjUserDAO.
 */
package org.it.itian.okani.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.activity.EditProfileActivity;
import org.it.itian.okani.activity.FavouritesActivity;
import org.it.itian.okani.activity.FollowsActivity;
import org.it.itian.okani.activity.SelectCityActivity;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.UserDAO;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.events.OnCityChangedEvent;
import org.it.itian.okani.events.OnUserSavedEvent;
import org.it.itian.okani.events.OnUserProfileEdit;
import org.it.itian.okani.service.UserTask;
import org.it.itian.okani.utl.FileUtil;
import org.it.itian.okani.utl.ImageDownloaderTarget;
import org.it.itian.okani.utl.PermissionsUtil;

public class UserProfileFragment extends BaseFragment {

    /**
     * Bundle key used both for this fragment's argument and for the extra passed to
     * EditProfileActivity.
     */
    public static final String USER_ARG = "User_OBj";

    private ImageView imvUserImage;
    private LinearLayout mbtnLogout;
    private SwitchCompat switchNotification;
    private CustomFontTextView txtUsertName;
    private CustomFontTextView txtUsertHash;
    private CustomFontTextView txtCity;
    private LinearLayout layoutUser;
    private RelativeLayout layoutFavourite;
    private RelativeLayout layoutFollow;
    private RelativeLayout layoutCity;
    private RelativeLayout layoutNotifications;
    /**
     * Single copy of the user edited by the event handlers and handed to the city picker, the edit
     * screen and the UserTask.
     */
    private User mobjUser;
    /**
     * Local file path of the cached profile image, derived from the user's hash key in
     * onCreateView.
     */
    private String profileImagePath;
    private UserDAO mobjUserDAO;
    /**
     * Most recent city-save task, kept so that a newer city change can cancel it before it
     * finishes.
     */
    private UserTask userTask;

    /**
     * Fragments are recreated through their argument bundle, so the user is passed here rather
     * than through a constructor. onCreateView needs this argument to be present.
     */
    public static UserProfileFragment newInstance(Parcelable user) {
        UserProfileFragment myFragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable(USER_ARG, user);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before anything below, because every later step reads mobjUser. If the fragment
        // was built without newInstance, getArguments() is null and this line throws.
        mobjUser = this.getArguments().getParcelable(USER_ARG);
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        imvUserImage = (ImageView) view.findViewById(R.id.imv_user_profile);
        txtUsertName = (CustomFontTextView) view.findViewById(R.id.txtUserName);
        txtUsertHash = (CustomFontTextView) view.findViewById(R.id.txtUserHash);
        switchNotification = (SwitchCompat) view.findViewById(R.id.switch_notification);
        txtCity = (CustomFontTextView) view.findViewById(R.id.txt_city);
        layoutUser = (LinearLayout) view.findViewById(R.id.layout_userInfo);
        mbtnLogout = (LinearLayout) view.findViewById(R.id.btn_logout);
        layoutFavourite = (RelativeLayout) view.findViewById(R.id.layout_favourites);
        layoutFollow = (RelativeLayout) view.findViewById(R.id.layout_followings);
        layoutCity = (RelativeLayout) view.findViewById(R.id.layout_city);
        layoutNotifications = (RelativeLayout) view.findViewById(R.id.layout_notifications);

        profileImagePath = OkaniApplication.getImageFullPath(mobjUser.getHashKey());
        txtUsertName.setText(mobjUser.getName());
        txtUsertHash.setText(mobjUser.getHashKey());

        // For hash keys containing "@facebook" the key line is hidden and only the name is shown.
        if (mobjUser.getHashKey().contains("@facebook")) {
            txtUsertHash.setVisibility(View.GONE);
        }

        mbtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the host context does not implement LogoutListener, the click does nothing.
                if (mContext instanceof UserProfileFragment.LogoutListener) {
                    ((UserProfileFragment.LogoutListener) mContext).logout();
                }
            }
        });
        layoutFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent favIntent = new Intent(mContext, FavouritesActivity.class);
                UserProfileFragment.this.startActivity(favIntent);
            }
        });
        layoutFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent followsIntent = new Intent(mContext, FollowsActivity.class);
                UserProfileFragment.this.startActivity(followsIntent);
            }
        });

        // The saved state is set before the listener is attached, so this initial setChecked does
        // not trigger a write back to the settings.
        switchNotification.setChecked(OkaniApplication.isNotificationsEnabled(mContext));
        switchNotification
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        OkaniApplication.setNotificationsEnabled(mContext, isChecked);
                    }
                });

        layoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectCityActivity.class);
                // Passes the user's current city id and name under SELECTED_CITY_ARG. The
                // selection comes back through OnCityChangedEvent, not through an activity result.
                intent.putExtra(SelectCityActivity.SELECTED_CITY_ARG,
                        new City(mobjUser.getCityId(), mobjUser.getCityName()));
                UserProfileFragment.this.startActivity(intent);
            }
        });

        layoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToEditProfileActivity();
            }
        });

        // The DAO is keyed by this user's hash key, and the city-change handler reuses it for each
        // UserTask it starts.
        mobjUserDAO = new UserDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());

        loadUserProfileImage();
        txtCity.setText(mobjUser.getCityName());
        return view;
    }

    /**
     * Launches the edit screen with a shared-element scene transition that animates imvUserImage
     * under the transition name from R.string.user_profile_image. The current mobjUser goes along
     * as the USER_ARG extra.
     */
    private void goToEditProfileActivity() {
        View transitionView = imvUserImage;
        String transitionName = getString(R.string.user_profile_image);
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(getActivity(), transitionView, transitionName);
        ActivityCompat.startActivity(getActivity(),
                new Intent(mContext, EditProfileActivity.class).putExtra(USER_ARG, mobjUser),
                options.toBundle());
    }

    /**
     * Clears Picasso's cached entries for both the remote URL and the local file, so a changed
     * image is shown instead of a stale copy. Nothing is loaded unless
     * PermissionsUtil.checkPermission passes. A local file at profileImagePath is used first.
     * Without one, the remote URL is loaded into ImageDownloaderTarget and into the view. When the
     * URL is null or empty, the view keeps whatever it already shows.
     */
    private void loadUserProfileImage() {
        Picasso.with(mContext).invalidate(mobjUser.getImage());
        Picasso.with(mContext).invalidate("file://" + profileImagePath);

        if (PermissionsUtil.checkPermission(mContext)) {
            Picasso.with(mContext).invalidate(mobjUser.getImage());
            Picasso.with(mContext).invalidate("file://" + profileImagePath);

            if (!FileUtil.checkFileExistence(profileImagePath)) {
                String imageUrl = mobjUser.getImage();
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    // Cache the remote image locally and show it
                    Picasso.with(getActivity()).load(mobjUser.getImage())
                            .into(new ImageDownloaderTarget(mobjUser.getHashKey()));

                    Picasso.with(mContext).load(mobjUser.getImage()).into(imvUserImage);
                }
            } else {
                // fit() resizes the bitmap to the view's measured size, and noFade() skips the
                // fade-in animation.
                Picasso.with(mContext).load("file://" + profileImagePath).fit().noFade()
                        .into(imvUserImage);
            }
        }
    }

    /**
     * Called after the profile is edited. The reload runs while mobjUser still holds the previous
     * image value, and the new name and image are stored afterwards. Later city saves and edit
     * launches then carry the edited values.
     */
    @Subscribe
    public void onEvent(OnUserProfileEdit event) {
        loadUserProfileImage();
        txtUsertName.setText(event.getUserName());
        mobjUser.setName(event.getUserName());
        mobjUser.setImage(event.getImagePath());
    }

    /**
     * A null city leaves everything unchanged. Otherwise the city is stored on mobjUser, saved to
     * preferences, shown in the view and sent remotely with the cityChanged request id.
     */
    @Subscribe
    public void onEvent(OnCityChangedEvent onCityChangedEvent) {
        City city = onCityChangedEvent.getCity();

        if (city != null) {
            mobjUser.setCityId(city.getId());
            mobjUser.setCityName(city.getName());
            OkaniApplication.saveUserInPreferences(mContext, mobjUser);

            txtCity.setText(city.getName());
            // Cancels any pending update so that only the latest city choice is sent, then sends it.
            if (userTask != null) {
                userTask.cancel(true);
            }
            userTask = new UserTask(mContext, mobjUserDAO,
                    mobjUser, OnUserSavedEvent.RequestId.cityChanged);
            userTask.execute();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is tied to the fragment's whole lifetime, not to its view, and onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Must be implemented by the hosting context for the logout row to have any effect.
     */
    public interface LogoutListener {
        public void logout();
    }
}
