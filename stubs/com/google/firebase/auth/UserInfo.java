// Stand-in for Firebase Authentication's UserInfo (firebase-auth is not served here).
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();

    String getProviderId();
}
