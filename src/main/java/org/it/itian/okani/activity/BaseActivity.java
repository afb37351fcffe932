/*
 * Base class for the app's screens. On creation it loads the logged-in user into mobjUser and may
 * lock the screen to portrait. It gives subclasses a toolbar setup, up-button handling, one
 * reusable progress dialog and coloured snackbar messages. The dialog is created on first show and
 * reused afterwards, and hiding works whether or not it was ever shown.
 */
package org.it.itian.okani.activity;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.enums.MessageState;

public class BaseActivity extends AppCompatActivity {

    public static final String OFFER_ARG = "Offer_Obj";
    public static String STORE_ARG = "Store_Obj";

    public static final int STORE_REQUEST_CODE = 20;
    public static final int OFFER_DETAIL_REQUEST_CODE = 30;

    protected Toolbar appToolBar;
    protected User mobjUser;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation, so a later login or logout is not reflected in this field while
        // the activity lives.
        mobjUser = OkaniApplication.getLogginedUser(getApplicationContext());
        forcePortraitModeOnPhones();
    }

    /**
     * Call after setContentView, with an id from that layout, since findViewById looks the toolbar
     * up in the current layout.
     */
    protected void setAppToolBar(int nToolBarId, boolean bShowTitle) {
        appToolBar = (Toolbar) findViewById(nToolBarId);
        setSupportActionBar(appToolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(bShowTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow simply finishes this activity.
            case android.R.id.home: {
                handled = true;
                finish();
                break;
            }

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void forcePortraitModeOnPhones() {
        // portrait_only is a boolean resource, so resource qualifiers decide which devices are
        // locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Back cannot cancel this dialog, so the caller must call hideProgrssDialog when its work
     * ends, on success and failure alike.
     */
    protected void showBlockingProgressDialog() {

        if (mProgressDialog == null) {
            initializeProgressDialog();
        }

        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Uses the same dialog as the blocking variant; cancelable is set on every show, so the latest
     * call decides.
     */
    protected void showNonBlockingProgressDialog() {

        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    protected void hideProgrssDialog() {

        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void initializeProgressDialog() {
        mProgressDialog = new ProgressDialog(this, R.style.TransparentDialogTheme);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    protected void showMessageOnSnackbar(CoordinatorLayout mlayoutCoordinator, MessageState eMessageState, String strMessage) {

        showMessageOnSnackbar(mlayoutCoordinator, eMessageState, strMessage, Snackbar.LENGTH_SHORT);

    }

    protected void showLongMessageOnSnackbar(CoordinatorLayout mlayoutCoordinator, MessageState eMessageState, String strMessage) {

        showMessageOnSnackbar(mlayoutCoordinator, eMessageState, strMessage, Snackbar.LENGTH_LONG);
    }

    /**
     * nPriority is the Snackbar duration, such as LENGTH_SHORT. SUCCESS gives green and FAILURE
     * red, both with white text; WARNING gives yellow with black text. Any other state keeps the
     * default background with white text.
     */
    protected void showMessageOnSnackbar(CoordinatorLayout mlayoutCoordinator, MessageState eMessageState, String strMessage, int nPriority) {

        Snackbar mSnackbar = Snackbar.make(mlayoutCoordinator, "", nPriority);

        View sbView = mSnackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        switch (eMessageState) {

            case SUCCESS: {
                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
                break;
            }
            case FAILURE: {
                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
                break;
            }
            case WARNING: {
                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow));
                textView.setTextColor(Color.BLACK);
                break;
            }

        }

        mSnackbar.setText(strMessage);

        mSnackbar.show();
    }
}
