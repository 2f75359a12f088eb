/*
 * Shows the settings screen: it tints five icons, bolds two headings and sends taps on four rows
 * through one onClick switch. Reset first asks for confirmation in a dialog. It then logs an
 * analytics event, clears the local database and stored preferences, and restarts the task at
 * SplashActivity. Screen-view and reset events go through the shared tracker fetched in onCreate,
 * and each send is skipped while that tracker is null.
 */
package in.alnovo.volvocustomer;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.alnovo.volvocustomer.sqlite.DatabaseHandler;
import in.alnovo.volvocustomer.util.GeneralUtilities;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private GeneralUtilities generalUtilities;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        generalUtilities = new GeneralUtilities(this);
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home, where
        // it is handled as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        ((ImageView) findViewById(R.id.imgNotification)).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        ((ImageView) findViewById(R.id.imgPinNumber)).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        ((ImageView) findViewById(R.id.imgOrganization)).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        ((ImageView) findViewById(R.id.imgTerms)).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        ((ImageView) findViewById(R.id.imgReset)).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));

        generalUtilities.setBold(findViewById(R.id.txtPersonalization));
        generalUtilities.setBold(findViewById(R.id.txtAbout));

        // All four rows share this activity as their listener and onClick tells them apart by view
        // id, so a new row needs both a listener here and a case in the switch.
        findViewById(R.id.layoutReset).setOnClickListener(this);
        findViewById(R.id.layoutApplication).setOnClickListener(this);
        findViewById(R.id.layoutChangePassword).setOnClickListener(this);
        findViewById(R.id.layoutTerms).setOnClickListener(this);

        //GA
        mTracker = ((KeyAccountManager) getApplication()).getDefaultTracker();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here, as a back press that leaves this screen.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        // The super call still runs for every item, so other menu items keep their default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tracker can be null, so every send in this class is guarded.
        if (mTracker != null) {
            // The screen name is set before the hit is built, so this view is recorded under
            // "Settings".
            mTracker.setScreenName("Settings");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutReset:
                // The positive button, labelled CANCEL, has an empty handler and only dismisses
                // the dialog. The negative button, labelled CONFIRM, runs the reset, so the wipe
                // is tied to the negative slot.
                new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                        .setTitle("Warning!")
                        .setMessage(getResources().getString(R.string.reset_alert))
                        .setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .setNegativeButton("CONFIRM", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //GA
                                if (mTracker != null) {
                                    // The event is sent before any data is cleared.
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Option Menu")
                                            .setAction("Resetting Application")
                                            .build());
                                }

                                new DatabaseHandler(SettingsActivity.this).clearDatabase();
                                new SharedPrefUtilities(SettingsActivity.this).clearPreferences();
                                // makeRestartActivityTask clears the current task and starts
                                // SplashActivity as its new root, so this screen and every screen
                                // beneath it are dropped.
                                ComponentName cn = new Intent(getApplicationContext(), SplashActivity.class).getComponent();
                                Intent mainIntent = Intent.makeRestartActivityTask(cn);
                                startActivity(mainIntent);
                            }
                        })
                        .show();
                break;
            // Change password and terms show the same message and open nothing.
            case R.id.layoutChangePassword:
                generalUtilities.showAlertDialog("Oops!", "This operation is not available at the moment.");
                break;
            case R.id.layoutApplication:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.layoutTerms:
                generalUtilities.showAlertDialog("Oops!", "This operation is not available at the moment.");
                break;
        }
    }
}
