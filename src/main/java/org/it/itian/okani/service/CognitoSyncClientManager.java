package org.it.itian.okani.service;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.regions.Regions;

/**
 * Holds the Cognito Sync client of the app, over the credentials provider that every AWS client
 * of the app shares.
 */
public class CognitoSyncClientManager {
    private static CognitoSyncManager syncClient;

    /**
     * Each call builds a new client and replaces the previous one; the provider passed must be the
     * app's shared one.
     */
    public static void init(Context context, Regions region, CognitoCachingCredentialsProvider credentialsProvider) {
        syncClient = new CognitoSyncManager(context, region, credentialsProvider);
    }
}
