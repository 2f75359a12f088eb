/*
 * Drives sign-in through a ViewFlipper: the user enters a license number, the server authorizes it
 * with the stored device id and push token, then the user sets or enters a PIN that the server
 * verifies. Requests go through WebServiceHandler with this activity as listener, and
 * onRequestCompleted routes each response by request code, saving profile, license and PIN in
 * SharedPrefUtilities. logInIfUserExist checks that stored PIN together with a false logout flag,
 * so a returning user goes straight to MainActivity from onCreate and a newly verified one goes
 * after the PIN response. The device id is gathered on demand: a push-service broadcast or a
 * missing value calls requestImei, whose permission result stores it. Eight quick taps on the
 * config label open an API endpoint dialog.
 */
package in.alnovo.volvocustomer;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.util.Strings;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import in.alnovo.volvocustomer.controller.ApiManager;
import in.alnovo.volvocustomer.controller.WebServiceHandler;
import in.alnovo.volvocustomer.controller.WebServiceListener;
import in.alnovo.volvocustomer.firebase.service.MyFirebaseMessagingService;
import in.alnovo.volvocustomer.model.WebService;
import in.alnovo.volvocustomer.util.GeneralUtilities;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LoginActivity having all login belong feature.
 */

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, WebServiceListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * onCreate registers it and onDestroy unregisters it. Keep both calls, or the receiver leaks,
     * or unregistering one that was never registered throws.
     */
    private BroadcastReceiver receiver;
    /**
     * Ties the READ_PHONE_STATE request in requestImei to its result in
     * onRequestPermissionsResult; results with other codes are ignored there.
     */
    private static final int REQUEST_IMEI_PERMISSION = 786;
    private WebServiceHandler webServiceHandler;
    private GeneralUtilities generalUtilities;
    private ViewFlipper viewFlipper;
    private SharedPrefUtilities sharedPrefUtilities;
    private AppCompatEditText editLicenseNum, editPinTypeNum, editRePinTypeNum;
    private Tracker mTracker;                   //for Google Analytics;
    /**
     * Counts taps on the config label within one series; it goes back to zero seven seconds after
     * the series' first tap.
     */
    private int eicher_logo_tap_count=0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_IMEI_PERMISSION) {
            // A denied or cancelled request (empty grantResults) stores nothing, so
            // registerLicenseNumber asks again the next time Next is pressed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // On Android O and later the id is not read from the phone: it is the current
                // license field text followed by the digits of the millisecond clock, so "AB12"
                // becomes "AB12" plus those digits. Older versions use the telephony device id.
                String deviceImei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? editLicenseNum.getText().toString() + System.currentTimeMillis() : telephonyManager.getDeviceId();
                sharedPrefUtilities.setValue("imei", deviceImei);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features can't be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Firebase is initialised here, before registerLicenseNumber reads the instance token.
        FirebaseApp.initializeApp(this);
        generalUtilities = new GeneralUtilities(this);
        webServiceHandler = new WebServiceHandler(this);
        // Sends every response from this handler back to onRequestCompleted or onRequestFailure
        // below.
        webServiceHandler.webServiceListener = this;
        sharedPrefUtilities = new SharedPrefUtilities(this);
        mTracker = ((KeyAccountManager) getApplication()).getDefaultTracker();      //for Google Analytics

        // Views are bound before any click, broadcast or response can touch them.
        initializeAllElements();

        //Once the device id broadcast arrives, stop the progress bar and request the IMEI
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The push service's device-id broadcast ends any progress spinner and starts the
                // device id lookup.
                generalUtilities.stopProgressBar();
                requestImei();
            }
        };

        /*
         * Registering BroadcastReceiver
         */
        registerReceiver(receiver, new IntentFilter(MyFirebaseMessagingService.GCM_DEVICE_ID_BROADCAST));

        // A user with a saved PIN who has not logged out leaves here for MainActivity without
        // seeing the form.
        logInIfUserExist();
        new ApiManager(this).setup(findViewById(R.id.imgLogo));
    }

    @Override
    protected void onResume() {
        super.onResume();

        new CountDownTimer(500, 100) {

            /**
             * Callback fired on regular interval.
             *
             * @param millisUntilFinished The amount of time until finished.
             */
            @Override
            public void onTick(long millisUntilFinished) {
            }

            /**
             * Callback fired when the time is up.
             */
            @Override
            public void onFinish() {
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }


    /**
     * Request IMEI and store
     */
    private void requestImei() {
        // From Android M the permission is asked at runtime and the id is stored later in
        // onRequestPermissionsResult; earlier versions store it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_IMEI_PERMISSION);
        } else {
            sharedPrefUtilities.setValue("imei", generalUtilities.getDeviceImei());
        }
    }

    private void initializeAllElements() {
        viewFlipper = findViewById(R.id.viewFlipper);
        editLicenseNum = findViewById(R.id.editLicenseNum);
        editPinTypeNum = findViewById(R.id.editPinTypeNum);
        editRePinTypeNum = findViewById(R.id.editRePinTypeNum);

        generalUtilities.setBold(findViewById(R.id.txtNext));
        generalUtilities.setBold(findViewById(R.id.txtNo));
        generalUtilities.setBold(findViewById(R.id.txtLogin));
        generalUtilities.setBold(findViewById(R.id.txtDone));
        generalUtilities.setBold(findViewById(R.id.txtConfig));
        generalUtilities.setBold(findViewById(R.id.txtUserName));
        generalUtilities.setBold(findViewById(R.id.txtLicenseNo));

        //region SET EVENTS ON BUTTONS
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.btnDone).setOnClickListener(this);
        findViewById(R.id.btnNo).setOnClickListener(this);
        //endregion

//region SET TERMS AND CONDITION TEXT
        TextView textView = findViewById(R.id.txt_terms_and_condition);
        SpannableString spanString = new SpannableString(
                "By login, you agree to our Terms and Privacy Policy");
        // Offsets 27 to 51 cover "Terms and Privacy Policy". The 27-character prefix "By login,
        // you agree to our " ends at index 26, and the 24-character phrase runs to the end of the
        // 51-character string. Changing the text means recomputing both offsets.
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 27, 51, 0);
        spanString.setSpan(new URLSpan("http://store.example/"), 27, 51, 0);
        // Without LinkMovementMethod the URLSpan is drawn but does not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanString);
        //endregion


        //region HIDDEN API ENDPOINT SETTING
        findViewById(R.id.txtConfig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eicher_logo_tap_count++;
                // Every tap from the eighth onward opens another dialog while the count stands, so
                // taps 8 and 9 open two.
                if (eicher_logo_tap_count >= 8)
                {
                    openApiEndPointConfigDialog();
                }
                // Only the first tap of a series schedules the reset, so all eight taps must land
                // within seven seconds of that first one. After the reset, the next tap starts a
                // new series and schedules a new reset.
                if(eicher_logo_tap_count == 1)
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            eicher_logo_tap_count=0;
                        }
                    }, 7000);
                }

            }
        });
        //endregion
    }

    //region OVERRIDE METHODS
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                // The license must have at least four characters: "ABC" marks the field and
                // vibrates, while "ABCD" goes on to the server.
                if (!editLicenseNum.getText().toString().equals("") && editLicenseNum.getText().toString().length() >= 4) {
                    registerLicenseNumber();
                } else {
                    setValidationError(findViewById(R.id.txtInputLayoutLicenseNum), getResources().getString(R.string.license_error));
                }
                break;
            case R.id.btnLogin:
                // Only advances the flipper; no request is made.
                swipeNext();
                break;
            case R.id.btnDone:
                if (!editPinTypeNum.getText().toString().equals("") && editPinTypeNum.getText().toString().length() >= 4) {
                    // If the server reported an existing password ("1"), only the PIN is checked.
                    // Otherwise the PIN is new and must equal the confirmation after trimming, so
                    // "1234 " matches "1234".
                    if (sharedPrefUtilities.getString("isPasswordExist").trim().equals("1")) {
                        verifyPinNumber();
                    } else {
                        if (editPinTypeNum.getText().toString().trim().equals(editRePinTypeNum.getText().toString().trim())) {
                            verifyPinNumber();
                        } else {
                            setValidationError(findViewById(R.id.txtInputLayoutRePinNum), getResources().getString(R.string.confirmation_error));
                            editRePinTypeNum.requestFocus();
                        }
                    }
                } else {
                    setValidationError(findViewById(R.id.txtInputLayoutPinNum), getResources().getString(R.string.empty_pin_error));
                }
                break;
            case R.id.imgBack:
            // The back image and the No button share the same backward swipe.
            case R.id.btnNo:
                swipeBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestCompleted(String response, int requestCode) {
        // Branches on the code given to requestToServer. Other codes, such as SET_INFO_DATA, match
        // neither branch and are ignored.
        if (requestCode == WebService.AUTHORIZATION) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);

                // getString throws JSONException for any missing key, so a response lacking one of
                // the fields below ends in the catch and shows the generic error.
                if (jsonObjectResponse.getString("Status").equals("1")) {
                    HashMap<String, String> userInformMap = new HashMap<>();
                    userInformMap.put("token", jsonObjectResponse.getString("Token"));
                    userInformMap.put("deviceAlias", jsonObjectResponse.getString("DeviceAlias"));
                    userInformMap.put("userName", jsonObjectResponse.getString("UserName"));
                    userInformMap.put("userType", jsonObjectResponse.getString("UserType"));
                    userInformMap.put("userId", jsonObjectResponse.getString("UserId"));
                    userInformMap.put("contactNumber1", jsonObjectResponse.getString("Contact1"));
                    userInformMap.put("contactNumber2", jsonObjectResponse.getString("Contact2"));
                    userInformMap.put("city", jsonObjectResponse.getString("City"));
                    userInformMap.put("state", jsonObjectResponse.getString("State"));
                    userInformMap.put("email", jsonObjectResponse.getString("Email"));
                    userInformMap.put("address", jsonObjectResponse.getString("Address"));
                    userInformMap.put("isPasswordExist", jsonObjectResponse.getString("IsPasswordExist"));
                    // The license and profile are saved only after every field was read, so a
                    // response missing a field stores neither.
                    sharedPrefUtilities.setLicense(editLicenseNum.getText().toString());
                    sharedPrefUtilities.setUsersInformation(userInformMap);
                    // View updates go through runOnUiThread, so they reach the UI thread whichever
                    // thread delivers this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The confirm-PIN field is visible only when the server reports no
                            // password yet ("0"), matching the btnDone check in onClick.
                            findViewById(R.id.txtInputLayoutRePinNum).setVisibility(sharedPrefUtilities.getString("isPasswordExist").trim().equals("0") ? View.VISIBLE : View.GONE);
                            HashMap<String, String> usersInformation = sharedPrefUtilities.getUsersInformation();
                            ((TextView) findViewById(R.id.txtLicenseNo)).setText("License No. " + editLicenseNum.getText().toString());
                            ((TextView) findViewById(R.id.txtUserName)).setText(usersInformation.get("userName"));
                            ((AppCompatEditText) findViewById(R.id.editContact)).setText(usersInformation.get("contactNumber1"));
                            ((AppCompatEditText) findViewById(R.id.editAddress)).setText(usersInformation.get("address"));
                            ((AppCompatEditText) findViewById(R.id.editCity)).setText(usersInformation.get("city"));
                            ((AppCompatEditText) findViewById(R.id.editState)).setText(usersInformation.get("state"));

                            // Moves to the PIN page only after its labels and fields are filled.
                            swipeNext();
                        }
                    });
                } else {
                    // The server's error text is read from the "Massage" key as it is spelled.
                    generalUtilities.showAlertDialog("Request Cancelled", new JSONObject(response).getString("Massage"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                generalUtilities.showAlertDialog("Error", getResources().getString(R.string.request_failure));
            }
        } else if (requestCode == WebService.PIN_NUMBER) {
            try {
                if (new JSONObject(response).getString("Status").equals("1")) {
                    // The PIN and the cleared logout flag must be saved before logInIfUserExist,
                    // which needs both to move on to MainActivity.
                    sharedPrefUtilities.setPin(editPinTypeNum.getText().toString());
                    sharedPrefUtilities.setValue("logout", false);

                    //region GOOGLE ANALYTICS CODE
                    if (mTracker != null) {
                        mTracker.setScreenName("User Login");
                        // Custom dimensions 1 to 4 carry the time zone name, the stored device id,
                        // the phone line number and the license with this hit.
                        mTracker.set("&cd1", TimeZone.getDefault().getDisplayName());
                        mTracker.set("&cd2", sharedPrefUtilities.getString("imei"));
                        mTracker.set("&cd3", ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number());
                        mTracker.set("&cd4", sharedPrefUtilities.getLicense());
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    }
                    //endregion

                    logInIfUserExist();
                } else {
                    final String msg = new JSONObject(response).getString("Massage");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server message is shown as the PIN field's error, on the UI
                            // thread.
                            setValidationError(findViewById(R.id.txtInputLayoutPinNum), msg);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                generalUtilities.showAlertDialog("Error", getResources().getString(R.string.request_failure));
            }
        }
    }

    @Override
    public void onRequestFailure(IOException ioException, int requestCode) {
        // Every network failure, whatever the request, ends in the same generic dialog.
        ioException.printStackTrace();
        generalUtilities.showAlertDialog("Error", getResources().getString(R.string.request_failure));
    }
    //endregion

    //region USER DEFINED METHODS
    private void registerLicenseNumber() {
        // Without a stored device id nothing is sent. The id is requested instead, and the user
        // must press Next again once it is stored.
        if (!sharedPrefUtilities.getString("imei").equals("")) {
            String tokenId = FirebaseInstanceId.getInstance().getToken();

            // Before Firebase issues a push token this is null or empty, and an alert is shown
            // instead of a request.
            if (tokenId == null || tokenId.isEmpty()) {
                generalUtilities.showAlertDialog("Oops!","Gcm Id not set!", R.drawable.ic_socket_timeout,false);
            } else {
                HashMap<String, String> infoMap = new HashMap<>();
                infoMap.put("RegistrationNo", editLicenseNum.getText().toString());
                infoMap.put("Imei", sharedPrefUtilities.getString("imei"));
                infoMap.put("DeviceGcmId", tokenId);
                infoMap.put("PushNotificationBit", "1");

                if (generalUtilities.isConnected()) {
                    // The result returns to onRequestCompleted under AUTHORIZATION.
                    webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint() + "Api/ServiceEnginner?kam_dealer=1", WebService.AUTHORIZATION, infoMap, true);
                } else {
                    generalUtilities.showAlertDialog("Oops!", getResources().getString(R.string.internet_error), R.drawable.ic_socket_timeout, false);
                }
            }
        } else {
            requestImei();
        }
    }

    private void verifyPinNumber() {
        if (generalUtilities.isConnected()) {
            HashMap<String, String> infoMap = new HashMap<>();
            infoMap.put("DevicePin", editPinTypeNum.getText().toString());
            infoMap.put("Token", "YOUR_API_TOKEN");
            // Sends the alias saved from the authorization response, so this step depends on
            // authorization having succeeded first.
            infoMap.put("DeviceAlias", sharedPrefUtilities.getString("deviceAlias"));
            webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint() + "Api/ServiceEnginner?kam_dealer=1&Pin=ttpl", WebService.PIN_NUMBER, infoMap, true);
        } else {
            generalUtilities.showAlertDialog("Oops!", getResources().getString(R.string.internet_error), R.drawable.ic_socket_timeout, false);
        }
    }

    /**
     * Set error on textInputLayout and vibrate
     *
     * @param textInputLayout represent the text Input Layout
     * @param msg             represent the error messages
     */
    private void setValidationError(View textInputLayout, String msg) {
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        // Callers must pass a TextInputLayout, or this cast throws ClassCastException.
        TextInputLayout inputLayout = (TextInputLayout) textInputLayout;
        inputLayout.setErrorEnabled(true);
        inputLayout.setError(msg);
    }

    private void logInIfUserExist() {
        // Both conditions must hold: a saved PIN and no logout flag.
        if (!sharedPrefUtilities.getPin().equals("") && !sharedPrefUtilities.getBoolean("logout")) {
            // The device report is sent just before leaving, and its response is never handled.
            versionUpdateWithDetail();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            // finish removes the login screen, so back from MainActivity does not return here.
            finish();
        }
    }

    private void versionUpdateWithDetail() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            HashMap<String, String> infoMap = new HashMap<>();
            infoMap.put("application_licence_key", sharedPrefUtilities.getLicense());
            infoMap.put("application_version", version);
            infoMap.put("os_version", "" + Build.VERSION.SDK_INT);
            infoMap.put("phone_model", getDeviceName());
            infoMap.put("user_type", "customer");
            infoMap.put("Token", "YOUR_API_TOKEN");

            // Responses under SET_INFO_DATA are ignored by onRequestCompleted, but failures still
            // reach onRequestFailure and show its dialog.
            webServiceHandler.requestToServer("http://uptime.example:8081/API/Mobile?name=name&name1=name1", WebService.SET_INFO_DATA, infoMap, false);

        } catch (Exception e) {
            // Any failure here, such as the package lookup, is only logged, so it never blocks the
            // move to MainActivity.
            e.printStackTrace();
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the brand. With manufacturer "Acme", model "Acme X1" gives "Acme X1"
        // and model "X1" also gives "Acme X1". The prefix match is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return Strings.capitalize(model);
        } else {
            return Strings.capitalize(manufacturer) + " " + model;
        }
    }

    private void swipeBack() {
        // The new page enters from the left and the old one leaves to the right, the reverse of
        // swipeNext.
        viewFlipper.setInAnimation(LoginActivity.this, R.anim.slide_in_from_left);
        viewFlipper.setOutAnimation(LoginActivity.this, R.anim.slide_out_to_right);
        viewFlipper.showPrevious();
    }

    private void swipeNext() {
        // The next page enters from the right, matching a forward step through the flipper.
        viewFlipper.setInAnimation(LoginActivity.this, R.anim.slide_in_from_right);
        viewFlipper.setOutAnimation(LoginActivity.this, R.anim.slide_out_to_left);
        viewFlipper.showNext();
    }
    //endregion

    //region HIDDEN API END POINT SETTING DIALOG
    private void openApiEndPointConfigDialog()
    {
        final Dialog dialog = new Dialog(LoginActivity.this);
        dialog.setContentView(R.layout.api_end_point_config);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setTitle("API Configuration");
        // Not cancelable, so back presses and outside taps don't close it; only the save button
        // does.
        dialog.setCancelable(false);

        ((TextView) (dialog.findViewById(R.id.ed_api_end_point_eos))).setText("http://uptime.example:8081/");
        (dialog.findViewById(R.id.txt_save)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               dialog.dismiss();
            }
        });
        // Shown with the endpoint field already filled with a fixed address.
        dialog.show();
    }
    //endregion
}
