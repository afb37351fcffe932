/*
 * Collects email, password, name and a city for a new account. The city is not typed. Tapping the
 * city row opens SelectCityActivity, passing any city already chosen. The pick comes back as an
 * EventBus OnCityChangedEvent, which sets selectedCity and the label. On submit all four inputs
 * are validated in turn and the failure texts are joined. The hosting context, if it implements
 * OnRegisterListener, then receives either a filled User or the joined message. The subscription
 * is added when the view is made and removed in onDestroy.
 */
package org.it.itian.okani.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.R;
import org.it.itian.okani.activity.SelectCityActivity;
import org.it.itian.okani.customViews.CustomFontEditText;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.events.OnCityChangedEvent;

public class RegisterFragment extends BaseFragment {

    /**
     * Implemented by the host context; submitFourm calls it only after an instanceof check on
     * mContext.
     */
    public interface OnRegisterListener {
        void onRegisterCompleted(User user);

        void onRegisterFailed(String strFailureMessage);
    }

    private CustomFontEditText etxtEmail;
    private CustomFontEditText etxtPassword;
    private CustomFontEditText etxtName;

    private RelativeLayout layoutCity;
    private CustomFontTextView cityLable;
    private CustomFontTextView registerButton;

    /**
     * Set only by onEvent from a non-null city, so it stays null until the user picks one.
     */
    private City selectedCity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Registered here and unregistered in onDestroy so the city chosen in SelectCityActivity
        // arrives through OnCityChangedEvent. A view made again for the same fragment finds it
        // registered already.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        etxtEmail = (CustomFontEditText) view.findViewById(R.id.etxt_email);
        etxtPassword = (CustomFontEditText) view.findViewById(R.id.etxt_password);
        etxtName = (CustomFontEditText) view.findViewById(R.id.etxt_name);
        registerButton = (CustomFontTextView) view.findViewById(R.id.btn_register);
        layoutCity = (RelativeLayout) view.findViewById(R.id.layout_city);
        cityLable = (CustomFontTextView) view.findViewById(R.id.txt_city_lbl);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFourm();
            }
        });


        layoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SelectCityActivity.class);
                // Passing the current choice lets the picker start from it; with nothing picked,
                // the extra is left out.
                if (selectedCity != null)
                    intent.putExtra(SelectCityActivity.SELECTED_CITY_ARG, selectedCity);

                startActivity(intent);
            }
        });

        return view;
    }

    private void submitFourm() {

        String email = etxtEmail.getText().toString().trim();
        String name = etxtName.getText().toString().trim();
        String password = etxtPassword.getText().toString().trim();

        // Every check runs even after one fails, so the message can list all problems at once.
        String failureMessage = validateEmail(email);
        failureMessage = appendStrings(failureMessage, validatePassword(password));
        failureMessage = appendStrings(failureMessage, validateName(name));
        failureMessage = appendStrings(failureMessage, validateCity(selectedCity));


        if (mContext instanceof OnRegisterListener) {
            if (failureMessage.trim().isEmpty()) {
                User user = new User();
                user.setHashKey(email.trim().toUpperCase());
                user.setName(name);
                user.setPassword(password);
                // selectedCity is dereferenced only on this path, where the combined failure text
                // is blank.
                user.setCityId(selectedCity.getId());
                user.setCityName(selectedCity.getName());

                ((OnRegisterListener) mContext).onRegisterCompleted(user);
            } else {
                ((OnRegisterListener) mContext).onRegisterFailed(failureMessage);
            }
        }
    }

    @Subscribe
    public void onEvent(OnCityChangedEvent cityChangedEvent) {
        City city = cityChangedEvent.getCity();
        // A null city leaves the earlier choice and its label unchanged.
        if (city != null) {
            selectedCity = city;
            cityLable.setText(selectedCity.getName());
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
