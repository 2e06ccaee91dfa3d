/*
 * Records Firebase Analytics events and reads the Play install referrer string. InitGMgr stores
 * the Activity, gets the Firebase instance and starts a referrer connection at once.
 * InstallAPKOrigin starts another connection and also reports the setup result to the Unity side.
 * Both connections share the referrerClient field: a new connection ends the previous one, and on
 * success the referrer is read into referrerUrl before the connection is closed. ReferrerLink
 * returns whatever has been read so far, so it gives "" until an OK callback has run.
 */
package com.pelnetec.online;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnetec.Utils.PublicUtils;

import org.json.JSONException;

public class GMgr {
    private final String TAG = GMgr.class.getName();
    private FirebaseAnalytics mFirebaseAnalytics;
    private Activity activity;

    private final int restartConnectCount = 3;
    private InstallReferrerClient referrerClient;
    public final int RC_SIGN_IN = 1616;
    private String referrerUrl = "";

    private static class staticClass
    {
        private static final GMgr Instance = new GMgr();
    }
    public static GMgr StaticClass()
    {
        return GMgr.staticClass.Instance;
    }
    public void InitGMgr(Activity mActivity)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity.getApplicationContext());
        activity = mActivity;
        // The referrer lookup builds its client from the Activity stored above, so it must come
        // after that assignment.
        InitAppInstallOrigin();
    }

    /**
     * Sends the event to Firebase Analytics; if the JSON cannot be turned into a Bundle, the event
     * is dropped and only a message is logged.
     */
    public void FBLogEvent(String eventCode, String eventParams)
    {
        try {
            Bundle bundle =  PublicUtils.convertJsonToBundle(eventParams);
            mFirebaseAnalytics.logEvent(eventCode, bundle);
        } catch (JSONException e) {
            Log.i(TAG, "FB打点失败："+e.getMessage());
        }
    }

    public void GLogin()
    {

    }

    private void InitAppInstallOrigin(){
        // Ending any earlier client first keeps a single connection in the shared field.
        if(referrerClient!=null){
            end();
        }
        referrerClient = InstallReferrerClient.newBuilder(activity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        Log.i(TAG, "onInstallReferrerSetupFinished: Connection established.");
                        // getArgs reads from the live connection, so it must run before end()
                        // closes it and clears the field.
                        getArgs();
                        end();
                        break;
                    // On these codes end() is not called, so referrerClient keeps this client
                    // until the next connection attempt replaces it, and referrerUrl keeps its
                    // previous value.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Log.i(TAG, "onInstallReferrerSetupFinished: API not available on the current Play Store app.");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        Log.i(TAG, "onInstallReferrerSetupFinished: Connection couldn't be established.");
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    public void InstallAPKOrigin()
    {
        if(referrerClient!=null){
            end();
        }
        referrerClient = InstallReferrerClient.newBuilder(activity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        Log.i(TAG, "onInstallReferrerSetupFinished: Connection established.");
                        getArgs();
                        end();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Log.i(TAG, "onInstallReferrerSetupFinished: API not available on the current Play Store app.");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        Log.i(TAG, "onInstallReferrerSetupFinished: Connection couldn't be established.");
                }
                // Unity receives the response code as a decimal string for every outcome; this
                // runs after the switch, so on OK the referrer has already been stored.
                PublicUtils.toUnityMessage("apk_setup_channel", responseCode+"", activity);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A lost service connection is reported under the same message name with the value
                // "-1".
                PublicUtils.toUnityMessage("apk_setup_channel", "-1", activity);
            }
        });
    }
    public String ReferrerLink()
    {
        return referrerUrl;
    }
    private void getArgs() {
        try {
            // The first call returns the referrer details, and the second call yields the raw
            // referrer string from them; on RemoteException the field keeps its previous value.
            referrerUrl = referrerClient.getInstallReferrer().getInstallReferrer();
            Log.i(TAG, "getArg: referrerUrl = " + referrerUrl);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    private void end(){
        // Nulling the field makes repeated calls harmless and lets the next connection attempt see
        // no open client.
        if (referrerClient != null) {
            referrerClient.endConnection();
            referrerClient = null;
        }
    }
}
