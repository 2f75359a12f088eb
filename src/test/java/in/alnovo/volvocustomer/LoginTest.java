/*
 * Walks LoginActivity's ViewFlipper pages. Page 0 takes the licence, page 1 shows the matching
 * user and a login button, and page 2 takes the PIN, plus a confirmation when the user has none
 * yet. The helpers page, type, tap and error all act on the activity field, so each test builds
 * the activity before calling them. The tests cover a new user through to MainActivity and the
 * version report, a saved login that skips to MainActivity, and the refusals on each page.
 */
package in.alnovo.volvocustomer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: licence (code 1), then PIN (code 2), then MainActivity. */
public class LoginTest extends AppTestBase {

    private LoginActivity activity;

    @Test
    public void newUserSetsPinAndReachesMain() throws Exception {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(R.id.editLicenseNum, "KAM2002");
        tap(R.id.btnNext);
        // No IMEI yet: the first tap asks for READ_PHONE_STATE; granting it makes the IMEI.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getString("imei").startsWith("KAM2002"));

        // Only this second Next, made once the IMEI exists, reaches page 1.
        tap(R.id.btnNext);
        waitFor(() -> page() == 1);
        assertEquals("502", prefs.getString("userId"));
        assertEquals("KAM2002", prefs.getLicense());
        assertEquals("Suresh Gowda", ((TextView) activity.findViewById(R.id.txtUserName)).getText().toString());
        tap(R.id.btnLogin);
        assertEquals(2, page());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtInputLayoutRePinNum).getVisibility());

        type(R.id.editPinTypeNum, "2468");
        type(R.id.editRePinTypeNum, "2468");
        tap(R.id.btnDone);
        // MainActivity is started asynchronously, so the test waits until a started activity is
        // queued before reading it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2468", prefs.getPin());
        assertTrue(activity.isFinishing());
        // The version report reached the uptime stand-in.
        waitFor(() -> uptime.report("KAM2002") != null);
        // The reported version must equal the installed package's versionName as PackageManager
        // gives it.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                uptime.report("KAM2002").get("application_version"));
        assertEquals("customer", uptime.report("KAM2002").get("user_type"));
    }

    @Test
    public void savedPinSkipsToMain() {
        loggedIn();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licenceAndPinChecks() throws Exception {
        prefs.setValue("imei", "356938035643809");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(R.id.editLicenseNum, "KAM");
        tap(R.id.btnNext);
        // "KAM" is refused on the spot with license_error, and nothing is awaited. "KAM9999"
        // passes that check but brings a refusal dialog, and the flipper stays on page 0.
        assertEquals(app.getString(R.string.license_error), error(R.id.txtInputLayoutLicenseNum));

        type(R.id.editLicenseNum, "KAM9999");
        tap(R.id.btnNext);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("No customer is registered with this licence number",
                StartupSyncTest.message((AlertDialog) ShadowDialog.getLatestDialog()));
        assertEquals(0, page());

        // New PIN: too short, then a confirmation that does not match.
        toPinPage("KAM2002");
        type(R.id.editPinTypeNum, "12");
        tap(R.id.btnDone);
        // A two-digit PIN gets empty_pin_error. A four-digit PIN with a different confirmation
        // gets confirmation_error on the second field.
        assertEquals(app.getString(R.string.empty_pin_error), error(R.id.txtInputLayoutPinNum));
        type(R.id.editPinTypeNum, "1234");
        type(R.id.editRePinTypeNum, "1243");
        tap(R.id.btnDone);
        assertEquals(app.getString(R.string.confirmation_error), error(R.id.txtInputLayoutRePinNum));

        // Known user with a PIN: no confirmation field; a wrong PIN shows the server's refusal.
        tap(R.id.imgBack);
        tap(R.id.btnNo);
        toPinPage("KAM1001");
        assertEquals(View.GONE, activity.findViewById(R.id.txtInputLayoutRePinNum).getVisibility());
        type(R.id.editPinTypeNum, "1111");
        tap(R.id.btnDone);
        // The server's refusal arrives asynchronously as the PIN field's error, so it is awaited,
        // and the activity must not finish.
        waitFor(() -> "Invalid PIN".equals(error(R.id.txtInputLayoutPinNum)));
        assertFalse(activity.isFinishing());
    }

    private void toPinPage(String licence) throws Exception {
        assertEquals(0, page());
        type(R.id.editLicenseNum, licence);
        tap(R.id.btnNext);
        waitFor(() -> page() == 1);
        tap(R.id.btnLogin);
        assertEquals(2, page());
    }

    private int page() {
        return ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private String error(int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        // getError is null when no error is set, so null is returned instead of calling toString
        // on it.
        return error == null ? null : error.toString();
    }
}
