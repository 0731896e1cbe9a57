// Stand-in for com.google.firebase:firebase-common (push and analytics get plain stand-ins here): no Firebase app is configured here.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    public static List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>();
    }
}
