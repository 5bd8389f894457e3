// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not served here): id and name
// come from the e-mail signed in with; an e-mail account has no photo.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final String email;
    private final String name;
    private final String uid;

    FirebaseUser(String email) {
        this.email = email;
        this.name = email.substring(0, email.indexOf('@'));
        this.uid = name.replaceAll("[^A-Za-z0-9]", "") + Integer.toHexString(email.hashCode());
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public String getDisplayName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(new UserInfo() {
            @Override
            public String getUid() {
                return email;
            }

            @Override
            public String getProviderId() {
                return "password";
            }
        });
    }
}
