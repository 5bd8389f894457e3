package com.tortalor.misterpredictor.classes;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class prototypeFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Firebase calls this when the device's registration token is created or rotated. Here the new
     * token is only logged.
     */
    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        prototype.log("FirebaseID", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        //TODO: implement
    }

}
