package org.it.itian.okani.service.fcm;

import android.util.Log;

import com.amazonaws.services.sns.model.NotFoundException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.service.AmazonSNSClientManager;

/**
 * Keeps the FCM token and the matching SNS platform endpoint in step each time the token changes.
 */
public class MyFirebaseRegistrationService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Saves the token and creates or updates the matching SNS platform endpoint.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // The token is saved first, so it is stored even if the SNS calls below fail.
        OkaniApplication.saveFCMToken(getApplicationContext(), token);

        String snsARN = OkaniApplication.getSnsARN(getApplicationContext());
        boolean updateNeeded = false;
        boolean createNeeded = false;

        // With no stored ARN an endpoint is created at once, and the update check below still runs
        // on the new ARN.
        if(snsARN == null || snsARN.isEmpty())
        {
            snsARN = AmazonSNSClientManager.createPlatformEndpoint(token);
            if(snsARN != null) {
                OkaniApplication.saveSnsARN(getApplicationContext(), snsARN);
            }
        }

        try {

            updateNeeded = AmazonSNSClientManager.isEndporintNeedUpdate(snsARN, token);

        } catch (NotFoundException nfe) {
            createNeeded = true;
        }

        if (createNeeded) {
            snsARN = AmazonSNSClientManager.createPlatformEndpoint(token);
            if(snsARN != null) {
                OkaniApplication.saveSnsARN(getApplicationContext(), snsARN);
            }

        }

        System.out.println("updateNeeded = " + updateNeeded);

        // When createNeeded was true, updateNeeded stays false, so a freshly created endpoint is
        // never updated.
        if (updateNeeded) {
            AmazonSNSClientManager.updateEndpoint(snsARN, token);
        }
    }


}
