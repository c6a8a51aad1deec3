/*
 * Handles token refreshes as a second messaging service. Each new token is saved to the
 * "ah_firebase" preferences under "regId" and passed to a method that does nothing with it. It is
 * then announced in-process with a "registrationComplete" broadcast carrying the token. It writes
 * the same file and key as FirebaseNOtificationMessagingService, so whichever runs last wins.
 */
package com.landerex.nameart.piclab.notification.service;

import android.content.Intent;
import android.content.SharedPreferences;

import app.utils.Logger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseNotificationInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        Logger.debug("HHH", "refreshedToken received");

        saveRegistrationId(refreshedToken);
        sendRegistrationToServer(refreshedToken);
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }


    public final void sendRegistrationToServer(final String token) {
        // The token is only stored locally.
    }


    public final void saveRegistrationId(final String regId) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", regId);
        editor.commit();
    }
}
