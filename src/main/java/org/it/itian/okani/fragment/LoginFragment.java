/*
 * Shows the login form. A tap on the login view reads the trimmed email and password and runs both
 * through the BaseFragment validators. The result goes to the hosting context: onLoginCompleted
 * when the combined failure text is blank, onLoginFailed with that text otherwise. If the host
 * does not implement OnLoginListener, a submit has no effect.
 */
package org.it.itian.okani.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.it.itian.okani.R;
import org.it.itian.okani.customViews.CustomFontEditText;
import org.it.itian.okani.customViews.CustomFontTextView;

public class LoginFragment extends BaseFragment {

    /**
     * Implemented by the context this fragment sits in; submitFourm casts mContext to it only
     * after an instanceof check.
     */
    public interface OnLoginListener {
        void onLoginCompleted(String email, String password);

        void onLoginFailed(String strFailureMessage);

    }

    private CustomFontEditText etxtEmail;
    private CustomFontEditText etxtPassword;
    private CustomFontTextView loginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_login, container, false);

        etxtEmail = (CustomFontEditText) view.findViewById(R.id.etxt_email);
        etxtPassword = (CustomFontEditText) view.findViewById(R.id.etxt_password);
        loginButton = (CustomFontTextView) view.findViewById(R.id.btn_login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFourm();
            }
        });

        return view;
    }

    private void submitFourm() {

        // Both fields are validated before any result is sent, so one failure message can report
        // email and password problems together.
        String email = etxtEmail.getText().toString().trim();
        String failureMessage = validateEmail(email);

        String password = etxtPassword.getText().toString().trim();
        String failurePass = validatePassword(password);

        failureMessage = appendStrings(failureMessage, failurePass);

        if (mContext instanceof OnLoginListener) {
            // Blank after trimming means no validator added any text.
            if (failureMessage.trim().isEmpty()) {
                ((OnLoginListener) mContext).onLoginCompleted(email, password);
            } else {
                ((OnLoginListener) mContext).onLoginFailed(failureMessage);
            }
        }

    }

}
