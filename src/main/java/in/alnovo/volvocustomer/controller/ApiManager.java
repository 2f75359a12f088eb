/*
 * Lets a hidden touch gesture on a view replace the server endpoint the app talks to. setup
 * attaches a ContinuousTouchListener, and its completion callback opens a password dialog through
 * openDialog with ACTION_NEXT. A correct password closes that dialog and calls openDialog again
 * with ACTION_DONE to ask for a URL. A URL that passes the check wipes the local database and
 * preferences, stores the URL, and restarts the app from SplashActivity.
 */
package in.alnovo.volvocustomer.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.SplashActivity;
import in.alnovo.volvocustomer.custom.ContinuousTouchListener;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

public class ApiManager {

    /**
     * The first dialog compares the user's trimmed input against this value.
     */
    private static final String PASSWORD = "123";
    /**
     * Each action string is used both as the positive button label and as the switch inside
     * openDialog that picks password or URL behaviour.
     */
    public static final String ACTION_NEXT = "Next";
    public static final String ACTION_DONE = "Done";

    private Context context;

    public ApiManager(Context context) {
        this.context = context;
    }

    public void setup(View sensorView){
        // The listener gets 8 and the sensor view, and opens the dialog from onTouchesCompleted.
        // Any exception thrown while building the dialog is only printed, so the gesture then does
        // nothing visible.
        new ContinuousTouchListener(8,sensorView){

            @Override
            public void onTouchesCompleted(View view, int completedAttempt) {
                try {
                    openDialog("Please Enter Password",ACTION_NEXT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void openDialog(String hint, final String action) {
        final TextInputLayout textInputLayout = new TextInputLayout(context);
        textInputLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final AppCompatEditText edt = new AppCompatEditText(context);
        edt.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        edt.setHint(hint);

        edt.append(action.equals(ACTION_NEXT) ? "" : "http://");

        // The password dialog masks the text, and the URL dialog gets a URI keyboard.
        edt.setInputType(action.equals(ACTION_NEXT) ? InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_URI);
        textInputLayout.addView(edt);

        LinearLayout container = new LinearLayout(context);
        container.addView(textInputLayout);
        container.setPadding(40, 30, 40, 20);
        container.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

        // The message shows the endpoint currently in use, so the user sees what will be replaced.
        String msg = "Currently app has been configured on \n"
                + new SharedPrefUtilities(context).getApiEndPoint();

        // The positive button is given a null listener here and a real one after show(). A button
        // handled through the builder would close the dialog on every click, even on wrong input.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setPositiveButton(action, null).setNegativeButton("Cancel", null).setView(container)
                .setCancelable(false).setMessage(msg).create();

        dialog.show();
        // getButton only returns the button once the dialog has been shown, so this step must come
        // after show().
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (action.equals(ACTION_NEXT)) {
                    if (edt.getText().toString().trim().equals(PASSWORD)) {
                        dialog.dismiss();
                        openDialog("Please Enter Api Url", ACTION_DONE);
                    } else {
                        // Selecting the text means the next attempt overwrites the wrong entry
                        // instead of adding to it.
                        edt.selectAll();
                        textInputLayout.setError("Incorrect Password! Please try again");
                    }
                } else {
                    String url = edt.getText().toString().trim();
                    Boolean isvalidURL = Patterns.WEB_URL.matcher(url).matches();
                    if (isvalidURL) {
                        dialog.dismiss();
                        SharedPrefUtilities sharedPrefUtilities = new SharedPrefUtilities(context);
                        DatabaseHandler databaseHandler = new DatabaseHandler(context);
                        // The clearing happens before setValue, so the new "api" value is not
                        // wiped by clearPreferences.
                        databaseHandler.clearDatabase();
                        sharedPrefUtilities.clearPreferences();
                        sharedPrefUtilities.setValue("api",url.charAt(url.length()-1)=='/' ? url : url+"/");
                        Intent i = new Intent(context, SplashActivity.class);
                        ComponentName cn = i.getComponent();
                        // makeRestartActivityTask clears the current task and starts
                        // SplashActivity as its new root, so the app starts again against the new
                        // endpoint.
                        Intent mainIntent = Intent.makeRestartActivityTask(cn);
                        context.startActivity(mainIntent);

                    } else {
                        edt.selectAll();
                        textInputLayout.setError("It doesn't seem a web address! Please try again");
                    }
                }
            }
        });
    }
}
