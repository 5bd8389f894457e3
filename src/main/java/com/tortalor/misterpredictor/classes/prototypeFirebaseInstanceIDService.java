package com.tortalor.misterpredictor.classes;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tortalor.misterpredictor.fragments.configurationFragment;

public class prototypeFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Firebase calls this when the device's registration token is created or rotated. Here the new
     * token is logged and, when a screen is up, sent with users/update.
     */
    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        prototype.log("FirebaseID", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        if (prototype.currentActivity != null)
            configurationFragment.updateUI(prototype.currentActivity);
    }

}
