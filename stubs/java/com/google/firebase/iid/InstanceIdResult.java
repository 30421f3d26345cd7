// Stands for Firebase (old API) com.google.firebase.iid.InstanceIdResult, plain stand-in: the app instance's token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
