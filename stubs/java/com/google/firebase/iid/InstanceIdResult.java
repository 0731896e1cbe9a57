// Stand-in for com.google.firebase:firebase-iid (push gets a plain stand-in here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
