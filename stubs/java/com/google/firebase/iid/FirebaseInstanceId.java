// Stand-in for com.google.firebase:firebase-iid (push gets a plain stand-in here): there is no push service here, so no
// instance id or token is ever issued.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IllegalStateException("no push service"));
    }

    public String getToken() {
        return null;
    }
}
