/* Stand-in for Firebase core (not served by the registry): there is no Firebase project to
   connect to, so initializing only creates the app object once. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
