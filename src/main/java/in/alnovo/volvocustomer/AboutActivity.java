/*
 * Shows a static about screen: a bold title and an HTML intro rendered in a transparent WebView,
 * with the up arrow acting as back, and it reports an "About" screen view to Google Analytics each
 * time it resumes.
 */
package in.alnovo.volvocustomer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.alnovo.volvocustomer.util.GeneralUtilities;

public class AboutActivity extends AppCompatActivity {

    private Tracker mTracker;                       //for Google analytics
    private GeneralUtilities generalUtilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        generalUtilities = new GeneralUtilities(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        generalUtilities.setBold(findViewById(R.id.txtTitle));

        WebView webIntro = findViewById(R.id.webViewIntro);
        webIntro.setBackgroundColor(Color.TRANSPARENT);
        // The intro is HTML from a string resource; the transparent background set above lets the
        // layout behind the WebView show through.
        webIntro.loadData(getString(R.string.app_intro), "text/html", "utf-8");

        // The cast requires the app's Application class to be KeyAccountManager, or it throws.
        mTracker = ((KeyAccountManager) getApplication()).getDefaultTracker();     //for Google Analytics
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow behaves like back, and the super call still runs afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        //region GOOGLE ANALYTICS CODE
        if (mTracker != null) {
            // Sent on each resume, not only the first, so returning to this screen counts again.
            mTracker.setScreenName("About");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        //endregion
    }
}
