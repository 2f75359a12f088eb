package in.alnovo.volvocustomer.firebase.service;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Announces a new push token; LoginActivity listens for GCM_DEVICE_ID_BROADCAST and then asks for
 * the IMEI.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String GCM_DEVICE_ID_BROADCAST = "in.alnovo.volvocustomer.GCM_DEVICE_ID_BROADCAST";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sendBroadcast(new Intent(GCM_DEVICE_ID_BROADCAST));
    }
}
