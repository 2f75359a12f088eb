/*
 * Checks that a new push token handed to the messaging service makes an already open LoginActivity
 * request the phone-state permission, idling the main looper so the resulting broadcast is handled
 * before the check.
 */
package in.alnovo.volvocustomer;

import android.Manifest;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.alnovo.volvocustomer.firebase.service.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: a new push token is broadcast; the login screen then asks for the IMEI. */
public class PushTokenTest extends AppTestBase {

    @Test
    public void newTokenMakesLoginAskForTheImei() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nothing has been requested yet, so any later request must come from the token.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("t");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
