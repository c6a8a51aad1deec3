package com.landerex.nameart.piclab.notification.service;

import android.content.Intent;
import android.content.SharedPreferences;

import app.utils.Logger;

import b.r.a.a_2;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseNotificationInstanceIDService extends FirebaseMessagingService {

    @Override
    public void q(String refreshedToken) {
        super.q(refreshedToken);

        Logger.debug("HHH", "refreshedToken received");

        // Saved before "registrationComplete" is sent, so a receiver can read "regId" at once.
        // Both services write the same preferences file and key.
        saveRegistrationId(refreshedToken);
        sendRegistrationToServer(refreshedToken);
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        a_2.b(this).d(registrationComplete);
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
