/*
 * UI and device helpers bound to the Context given at construction. Most instance methods cast
 * that context to Activity or AppCompatActivity, so an instance should be created with an
 * activity; with any other Context those casts throw ClassCastException. Dialogs, keyboard hiding
 * and progress dismissal are posted through runOnUiThread, so those methods may be called from
 * background threads. The popupWindow field is the only state shared between calls:
 * startProgressBar creates and shows it, and stopProgressBar dismisses it. locateView and
 * getVersionName are static and need no instance.
 */
package in.alnovo.volvocustomer.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import in.alnovo.volvocustomer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GeneralUtilities {
    private Context mContext;
    /**
     * Null until the first startProgressBar call. After that it holds the most recently created
     * popup, even once that popup is dismissed.
     */
    private PopupWindow popupWindow;

    public GeneralUtilities(Context context) {
        this.mContext = context;
    }

    /**
     * Returns true as soon as any network listed by the ConnectivityManager is in the CONNECTED
     * state. It returns false when none is connected, or when the manager or its list is null.
     */
    public Boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager) {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (null != allNetworkInfo) {
                for (NetworkInfo networkInfo : allNetworkInfo) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
                        return true;

                }
            }
        }

        return false;
    }

    public String getCurrentTime() {
        // Day, short month and year are joined by dashes, followed by a 24-hour clock.
        // Locale.ENGLISH keeps the month names in English whatever the device language is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(new Date(calendar.getTimeInMillis()));
    }

    public String getCurrentTime(int minute) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        // This subtracts rather than adds: passing 30 gives the time half an hour ago, and a
        // negative argument moves into the future.
        calendar.add(Calendar.MINUTE, -minute);
        return dateFormat.format(calendar.getTime());
    }

    public String getSubtractedTime(String time, int minutes) {
        // This pattern separates day, month and year with spaces, unlike the dashed pattern of
        // getCurrentTime, so input must follow the spaced form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        Calendar calendar;
        try {
            calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(time));
            // Example: 00:10:00 minus 15 minutes becomes 23:55:00, and Calendar rolls the date
            // back to the previous day.
            calendar.add(Calendar.MINUTE, -minutes);
            return dateFormat.format(calendar.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable input is handed back unchanged instead of throwing, so the caller gets
            // the original string.
            return time;
        }
    }

    public int getScreenWidth() {
        int screenWidth;
        Point point = new Point();
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        // Older platforms lack Display.getSize, so the older getWidth call is used there. Both
        // paths give the default display's width in pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth = display.getWidth();
        } else {
            display.getSize(point);
            screenWidth = point.x;
        }
        return screenWidth;
    }


    public int getScreenHeight() {
        int screenHeight;
        Point point = new Point();
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenHeight = display.getHeight();
        } else {
            display.getSize(point);
            screenHeight = point.y;
        }
        return screenHeight;
    }


    /**
     * Returns the view's on-screen rectangle in pixels. It returns null for a null view or when
     * getLocationOnScreen throws a NullPointerException. Example: a 50×30 view whose top-left
     * corner is at (100, 200) yields left 100, top 200, right 150 and bottom 230.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        Rect location;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    public String getDeviceImei() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the phone-state permission; without it the platform throws SecurityException.
        return telephonyManager.getDeviceId();
    }

    /**
     * Shows a styled alert whose single OK button only closes it. Building and showing happen on
     * the UI thread, so any thread may call this.
     */
    public void showAlertDialog(final String title, final String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                (new AlertDialog.Builder(mContext, R.style.AlertDialogCustom)).setTitle(title).setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }

                        })
                        .show();
            }
        });

    }

    /**
     * Like showAlertDialog, but pressing OK finishes the activity, so the context must be an
     * AppCompatActivity for that cast to succeed.
     */
    public void showAlertDialogAndClose(final String title, final String message) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                (new AlertDialog.Builder(mContext, R.style.AlertDialogCustom)).setTitle(title).setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ((AppCompatActivity) mContext).finish();
                            }

                        })
                        .show();
            }
        });

    }

    /**
     * Builds the dialog body in code: an image sized 400×200 pixels, a bold centred title in the
     * primary colour at 20 sp, and a grey message at 15 sp, stacked vertically with padding.
     * setCancelable(false) blocks back presses and outside taps, so OK is the only way out. When
     * isClose is true, OK then calls onBackPressed on the activity.
     */
    public void showAlertDialog(final String title, final String message, int drawable, final boolean isClose) {
        ImageView img = new ImageView(this.mContext);
        img.setImageResource(drawable);
        img.setLayoutParams(new ActionBar.LayoutParams(400, 200));

        final TextView titleTextView = new TextView(this.mContext);
        titleTextView.setText(title);
        titleTextView.setPadding(0, 10, 0, 0);
        titleTextView.setTextSize(20);
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
        titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));

        final TextView messageTextView = new TextView(this.mContext);
        messageTextView.setText(message);
        messageTextView.setTextSize(15);
        messageTextView.setTextColor(Color.parseColor("#808080"));


        // The layout is built before the runnable is posted and is captured by it, so the runnable
        // only has to create and show the dialog.
        final LinearLayout linearLayout = new LinearLayout(this.mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(img);
        linearLayout.addView(titleTextView);
        linearLayout.addView(messageTextView);
        linearLayout.setPadding(40, 30, 40, 20);
        linearLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext != null) {

                        new AlertDialog.Builder(mContext, R.style.AlertDialogCustom)
                                .setView(linearLayout).setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        if (isClose && mContext != null) {
                                            ((Activity) mContext).onBackPressed();
                                        }

                                    }
                                })
                                .show();
                    }
                }
            });
        }


    }

    /**
     * Hides the soft keyboard for whichever view holds focus when the posted runnable runs, and
     * does nothing if no view has focus. The context must be an AppCompatActivity.
     */
    public void hideKeyboard() {
        if (mContext != null) {
            final AppCompatActivity activity = (AppCompatActivity) mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });

        }

    }

    /**
     * SHOW_IMPLICIT marks the request as one the user did not explicitly make, so the system may
     * decline to show the keyboard.
     */
    public void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns true only when Google Play services report SUCCESS; any other result gives false.
     * For errors the user can resolve, it also shows the library's error dialog, whose outcome
     * returns to the activity under request code 9000.
     */
    public boolean checkPlayServices() {
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog((AppCompatActivity) mContext, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("GeneralUtils", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Shows a centred, focusable popup holding the circular progress bar inflated from
     * layout_progressbar. Unlike stopProgressBar, this is not posted to the UI thread, so call it
     * from that thread. Any exception is printed and swallowed, and no bar is shown in that case.
     */
    public void startProgressBar() {
        try {
            // A bar already showing is kept, so a second start leaves no bar that stop can't reach.
            if (popupWindow != null && popupWindow.isShowing())
                return;

            View parent;
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            parent = layoutInflater.inflate(R.layout.layout_progressbar, null);
            popupWindow = new PopupWindow(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            CircleProgressBar progressBar = parent.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            // The bar cycles through green, orange and red.
            progressBar.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the dismissal to the UI thread, so any thread may call this. It does nothing when no
     * bar is showing, and exceptions from either the cast or the dismiss are printed and
     * swallowed.
     */
    public void stopProgressBar() {
        try {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (popupWindow != null && popupWindow.isShowing())
                            popupWindow.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables the Up arrow, sets the activity title and replaces the Up icon with the given
     * drawable resource. The activity must have a support action bar set, since
     * getSupportActionBar is dereferenced directly.
     */
    public void setUpActionBar(Fragment fragment, String text, int icon) {
        if (mContext != null) {
            AppCompatActivity activity = (AppCompatActivity) mContext;
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.setTitle(text);
            activity.getSupportActionBar().setHomeAsUpIndicator(icon);
        }
    }

    /**
     * Makes the view's text bold while keeping its current typeface family. The view must be a
     * TextView or a subclass of it; null is ignored.
     */
    public void setBold(View view) {

        if (view != null) {
            TextView tv = (TextView) view;
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        }

    }

    /**
     * Upper-cases the first character and each character that follows a space, apostrophe, hyphen
     * or slash, and lower-cases all others. Example: "o'NEIL-smith jr" becomes "O'Neil-Smith Jr".
     * The input must not be null, because toCharArray is called on it.
     */
    public String toTitleCase(String input) {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : input.toCharArray()) {
            if (nextTitleCase)
                c = Character.toUpperCase(c);
            else
                c = Character.toLowerCase(c);
            titleCase.append(c);
            // The check looks at the character just appended, so after consecutive separators the
            // next letter is still capitalised.
            nextTitleCase = " '-/".indexOf(c) >= 0;
        }

        return titleCase.toString();
    }

    /**
     * Returns the versionName from the app's own package info, or null when the package lookup
     * throws NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
