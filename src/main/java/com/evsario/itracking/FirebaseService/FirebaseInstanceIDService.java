/*
 * Lets Firebase call onTokenRefresh when the device token changes, but the override does nothing.
 */
package com.evsario.itracking.FirebaseService;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
    }

    private void sendRegistrationToServer(String token) {
    }

}
