/*
 * Shows a read-only profile list built from values kept in shared preferences: license number,
 * email, contact number, address and device IMEI. Each row pairs an icon with a label and value in
 * a PullToZoomListView whose header takes 40% of screen height. Item clicks only log their
 * position, and an analytics screen view is sent on every resume.
 */
package in.alnovo.volvocustomer;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.alnovo.volvocustomer.adapter.ProfileInfoListAdapter;
import in.alnovo.volvocustomer.custom.PullToZoomListView;
import in.alnovo.volvocustomer.model.ProfileInfo;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import java.util.ArrayList;

public class ProfileActivity extends AppCompatActivity {

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);
        ArrayList<ProfileInfo> infos = new ArrayList<ProfileInfo>();
        SharedPrefUtilities prefUtilities = new SharedPrefUtilities(this);
        String license = prefUtilities.getLicense();
        infos.add(new ProfileInfo(R.mipmap.ic_label_black_24dp,
                "License Number", license));
        String email = prefUtilities.getString("email");
        infos.add(new ProfileInfo(R.mipmap.ic_account_circle_black_24dp,
                "Email Id", email));
        String contact1 = prefUtilities.getString("contactNumber1");
        infos.add(new ProfileInfo(R.mipmap.ic_phone_black_24dp,
                "Contact Number", contact1));
        // Address, city and state are joined with ", ", so stored values "X", "Y" and "Z" display
        // as "X, Y, Z".
        String address = prefUtilities.getString("address") + ", "
                + prefUtilities.getString("city") + ", "
                + prefUtilities.getString("state");
        infos.add(new ProfileInfo(R.mipmap.ic_store_black_24dp,
                "Address", address));
        String imei = prefUtilities.getString("imei");
        infos.add(new ProfileInfo(R.mipmap.ic_phone_android_black_24dp,
                "Device IMEI Number", imei));
        PullToZoomListView listView = findViewById(R.id.listview);
        listView.setAdapter(new ProfileInfoListAdapter(this,R.layout.layout_profile_item, infos));

        // Both the inner root list and the custom view get the same logging listener.
        listView.getPullRootView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("PROFILE", "position = " + position);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("PROFILE", "position = " + position);
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        // The header is the full screen width and height / 2.5 tall; a 1920 px tall screen gives a
        // 768 px header.
        listView.setHeaderLayoutParams(new AbsListView.LayoutParams(screenWidth, ((int) (screenHeight / 2.5D))));

        //get the tracker
        mTracker = ((KeyAccountManager) getApplication()).getDefaultTracker();
    }

    @Override
    public void onResume(){
        super.onResume();
        //send the user's view to the google analytics backend
        if(mTracker != null) {
            mTracker.setScreenName("User Profile");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
