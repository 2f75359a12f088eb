/*
 * Lets the user choose a breakdown location on a Google map and returns the chosen address text
 * with its latitude and longitude to the calling screen as an activity result. When the map is
 * ready, it draws the stored highway route named by the ROUTE extra and geocodes the ADDRESS extra
 * through the Geocoding web service. The user can then type to get Places autocomplete suggestions
 * and geocode the picked one, search the typed text, or tap the map to reverse-geocode a point.
 * Every path writes the shared breakdownLatLng and moves the single marker. The result is only
 * returned while breakdownLatLng is non-null and the field does not hold the failure text.
 */
package in.alnovo.volvocustomer;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import in.alnovo.volvocustomer.controller.GeoCodingHandler;
import in.alnovo.volvocustomer.controller.ReverseGeocoder;
import in.alnovo.volvocustomer.controller.RouteDesigner;
import in.alnovo.volvocustomer.fragment.BreakdownDetailsFragment;
import in.alnovo.volvocustomer.model.AppConstants;
import in.alnovo.volvocustomer.model.AutocompletePrediction;
import in.alnovo.volvocustomer.util.GeneralUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the map through the async map callbacks and handles map taps itself; the
 * connection-failure listener is implemented with an empty body.
 */
public class LocationPickerActivity
        extends AppCompatActivity
        implements OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnMapClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    private EditText editAddress;
    /**
     * The label's current text doubles as the button's mode: while it reads DONE a click returns
     * the result, otherwise a click geocodes the typed text.
     */
    private TextView txtDoneOrSearch;
    private GoogleMap map;
    private static final String SEARCH = "SEARCH";
    private static final String DONE = "DONE";
    /**
     * The point that will be returned. It is set by map taps, searches and geocode results, and
     * reset to null when a geocode finds nothing, which blocks returning a result.
     */
    private LatLng breakdownLatLng;
    private GeneralUtilities generalUtilities;
    /**
     * Written into the address field when a geocode fails; both done handlers refuse to return
     * while the field holds exactly this text.
     */
    private static final String ERROR = "Unable To Find Location";
    private GoogleApiClient mGoogleApiClient;
    private Tracker mTracker;
    private String TAG = "Google Place API";
    /**
     * Built in setOnTextChangeListener; the touch and cancel handlers add it again and a
     * suggestion click removes it, so suggestions stop while a picked address is written into the
     * field.
     */
    private TextWatcher textWatcher_Enter_Location;

    /**
     * True means the field text came from code or a picked suggestion, so the watcher skips
     * autocomplete. It starts true so the ADDRESS text set in onMapReady does not fire a
     * suggestion request.
     */
    private Boolean is_place_selected = true;


    //----------------------------------------------- setViews ---------------------------------------------------------------------I

    @Override
    protected void
    onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_picker);

        // Shows the back arrow; its press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);

        //initialization of objects
        generalUtilities = new GeneralUtilities(LocationPickerActivity.this);

        //initialization of views
        editAddress = findViewById(R.id.editAddress);
        // Finds the search/done label; its text selects the click behaviour set in
        // setOnClickListener.
        txtDoneOrSearch = findViewById(R.id.txtSearch);
        txtDoneOrSearch.setTypeface(txtDoneOrSearch.getTypeface(), Typeface.BOLD);


        //substantial methods
        initializeMap(savedInstanceState);
        // The watcher field is assigned in setOnTextChangeListener before any touch handler from
        // setUpPlaceSearchwidget can add it to the field again.
        setOnClickListener();
        setOnTextChangeListener();
        // The cast needs the application object to be a KeyAccountManager, or it throws
        // ClassCastException; the tracker is used in onResume.
        mTracker = ((KeyAccountManager) getApplication()).getDefaultTracker();

        findViewById(R.id.root).post(new Runnable() {
            @Override
            public void run() {

            }
        });

        // Runs after the views are found, since it attaches listeners to editAddress and the
        // cancel image.
        setUpPlaceSearchwidget();

    }


    @Override
    public boolean
    onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The activity shares the app's main menu resource, so each item except action_done is
        // hidden here.
        menu.findItem(R.id.action_wifi).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_profile).setVisible(false);
        menu.findItem(R.id.action_reset).setVisible(false);
        menu.findItem(R.id.action_logout).setVisible(false);
        menu.findItem(R.id.overflow_menu).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(true);
        return true;
    }


    private void
    setUpPlaceSearchwidget() {
        // A touch-down marks the text as user-typed so later edits request suggestions. Returning
        // false lets the EditText still handle the touch for focus and cursor placement.
        editAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    is_place_selected = false;
                    editAddress.addTextChangedListener(textWatcher_Enter_Location);
                }


                return false;
            }
        });

        // Clearing the text makes the watcher's empty branch hide the cancel image and the
        // suggestion panel; the flag and watcher are reset first so the next typed text brings
        // suggestions again.
        findViewById(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                is_place_selected = false;
                editAddress.addTextChangedListener(textWatcher_Enter_Location);
                editAddress.setText("");
            }
        });
    }


    @Override
    public void
    onResume() {

        super.onResume();

        // The tracker can be null if the application returned none; then no screen view is sent.
        if (mTracker != null) {
            mTracker.setScreenName("Location Picker");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


    private void
    initializeMap(Bundle savedInstanceState) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The map fragment is declared in the layout; getMapAsync later calls onMapReady on this
        // activity.
        final SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);
    }


    private void
    setOnClickListener() {

        txtDoneOrSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Done mode: returns the field text and breakdownLatLng as the result, unless the
                // text is ERROR or the literal "null", or no point is set. In those cases the
                // click does nothing.
                if (txtDoneOrSearch.getText().toString().equals(DONE)) {
                    String _Address = editAddress.getText().toString();

                    if (!(_Address.equals(ERROR) || _Address.equals("null")) && breakdownLatLng != null) {
                        Intent _Intent = new Intent();
                        _Intent.putExtra(BreakdownDetailsFragment.BREAKDOWN_ADDRESS, _Address);
                        _Intent.putExtra(BreakdownDetailsFragment.BREAKDOWN_LATITUDE, breakdownLatLng.latitude);
                        _Intent.putExtra(BreakdownDetailsFragment.BREAKDOWN_LONGITUDE, breakdownLatLng.longitude);
                        setResult(RESULT_OK, _Intent);
                        finish();
                    }

                } else {

                    // Search mode: blank or all-space text is ignored. GeoCodingHandler returns
                    // its LatLng directly, so the lookup finishes inside this click before the map
                    // is updated.
                    if (!editAddress.getText().toString().trim().equals("")) {

                        GeoCodingHandler geoCodingHandler = new GeoCodingHandler(LocationPickerActivity.this);
                        LatLng _LatLng = geoCodingHandler.getLocation(editAddress.getText().toString());

                        // A null result or zero longitude counts as not found and leaves the map,
                        // marker and label unchanged. On success the camera zooms to level 12, the
                        // marker moves and the label switches to DONE.
                        if (_LatLng != null && _LatLng.longitude != 0) {
                            breakdownLatLng = _LatLng;
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(breakdownLatLng, 12));
                            plotMarker(breakdownLatLng);
                            txtDoneOrSearch.setText(DONE);
                        }
                    }

                }


            }
        });
    }


    private void
    setOnTextChangeListener() {

        textWatcher_Enter_Location = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // For non-empty text, suggestions are requested only when the text was typed by
                // the user. The cursor is kept at the end, and the cancel image is shown so the
                // field can be cleared.
                if (s.toString().length() > 0) {

                    if (!is_place_selected)
                        getAutocomplete(s.toString());

                    editAddress.setSelection(s.toString().length());
                    findViewById(R.id.img_cancel).setVisibility(View.VISIBLE);

                } else {
                    // Empty text hides both the cancel image and any open suggestion list.
                    findViewById(R.id.img_cancel).setVisibility(View.GONE);
                    findViewById(R.id.layout_place_suggestions).setVisibility(View.GONE);
                }

            }
        };

        editAddress.addTextChangedListener(textWatcher_Enter_Location);
    }


    @Override
    public boolean
    onOptionsItemSelected(MenuItem item) {

        // The home arrow acts like the back key; the Done item runs the same checks as the DONE
        // label but shows a toast when they fail.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_done:

                String _Address = editAddress.getText().toString();

                if (!(_Address.equals(ERROR) || _Address.equals("null")) && breakdownLatLng != null) {
                    Intent _Intent = new Intent();
                    _Intent.putExtra(BreakdownDetailsFragment.BREAKDOWN_ADDRESS, _Address);
                    _Intent.putExtra(BreakdownDetailsFragment.BREAKDOWN_LATITUDE, breakdownLatLng.latitude);
                    _Intent.putExtra(BreakdownDetailsFragment.BREAKDOWN_LONGITUDE, breakdownLatLng.longitude);
                    setResult(RESULT_OK, _Intent);
                    finish();
                } else {
                    Toast.makeText(LocationPickerActivity.this, "Invalid Selected Location", Toast.LENGTH_SHORT).show();
                }

                break;
        }

        // Both handled cases still fall through to the superclass, whose return value is passed
        // back.
        return super.onOptionsItemSelected(item);
    }


    //-------------------------------------------------- mapCallBacks ---------------------------------------------------------------------I


    @Override
    public void
    onMapLoaded() {

        // Offline, no request is made; only the progress bar is stopped.
        if (generalUtilities.isConnected()) {

            try {

                // The geocode runs in the background; its LatLng becomes breakdownLatLng in
                // onPostExecute, back on the UI thread.
                new AsyncTask<Void, Void, LatLng>() {

                    @Override
                    protected LatLng
                    doInBackground(Void... voids) {
                        // Latitude 0 is the not-found marker read by showGeocodedLocation. It
                        // stays when the body is empty, the status is not OK, there are no results
                        // or any exception is thrown.
                        LatLng _LatLng = new LatLng(0, 0);

                        try {

                            OkHttpClient _HttpClient = new OkHttpClient();
                            // String.valueOf turns a missing ADDRESS extra into the text "null"
                            // before URL encoding, so a request is still sent.
                            Request _Request = new Request.Builder().url("https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("ADDRESS")), "UTF-8") + "&key=" + getString(R.string.google_map_api_key)).build();
                            Response _Response = _HttpClient.newCall(_Request).execute();

                            String _ResponseData = _Response.body().string();
                            if (!_ResponseData.equals("")) {
                                JSONObject _Object = new JSONObject(_ResponseData);
                                if (_Object.getString("status").equals("OK")) {
                                    JSONArray _Results = _Object.getJSONArray("results");
                                    if (_Results.length() > 0) {
                                        // Only the first result is used; its geometry.location
                                        // object supplies lat and lng.
                                        JSONObject _JSONObject = _Results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                                        _LatLng = new LatLng(_JSONObject.getDouble("lat"), _JSONObject.getDouble("lng"));
                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return _LatLng;
                    }

                    @Override
                    protected void onPostExecute(LatLng _LatLng) {
                        showGeocodedLocation(_LatLng);
                    }
                }.execute();


            } catch (Exception e) {
                e.printStackTrace();
                generalUtilities.stopProgressBar();
            }

        } else {
            generalUtilities.stopProgressBar();

        }
    }


    /**
     * Callers pass at least one point, since both branches read _LatLngs[0]; the progress bar is
     * stopped first whatever the branch.
     */
    private void
    moveCameraToAddress(int _Zoom, LatLng... _LatLngs) {

        generalUtilities.stopProgressBar();

        // With several points, each pass includes one more point and moves the camera to the
        // bounds built so far with 100 pixels of padding. The last move frames all points, and the
        // marker goes on the first point.
        if (_LatLngs.length > 1) {
            LatLngBounds.Builder _Builder = new LatLngBounds.Builder();
            for (LatLng _LatLng : _LatLngs) {
                _Builder.include(_LatLng);
                LatLngBounds bounds = _Builder.build();
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }

            plotMarker(_LatLngs[0]);

        } else {
            // A single point gets a plain centred move at the given zoom, e.g. zoom 12 from
            // showGeocodedLocation.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(_LatLngs[0], _Zoom));
            plotMarker(_LatLngs[0]);
        }

    }


    /**
     * Returns the HighwayPath.js asset as UTF-8 text, or null when opening or reading throws
     * IOException.
     */
    private String
    loadJSONFromAsset() {

        String json = null;
        try {
            InputStream is = getAssets().open("HighwayPath.js");

            // The buffer is sized from available() and filled by one read call before the stream
            // is closed.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


    private void
    drawRoute() {

        try {
            // The asset's top-level keys are route names. The loop looks for the one equal to the
            // ROUTE extra and stops after the first match; with no match nothing is drawn.
            JSONObject _Object = new JSONObject(loadJSONFromAsset());
            Iterator<String> _Keys = _Object.keys();

            while (_Keys.hasNext()) {
                String _Key = _Keys.next();
                if (getIntent().getStringExtra("ROUTE").equals(_Key)) {
                    JSONObject _Values = (JSONObject) _Object.get(_Key);
                    String _Color = _Values.getString("color");
                    LatLng sLatLng = getLocationObject(_Values.getString("source"));
                    LatLng dLatLng = getLocationObject(_Values.getString("destination"));
                    JSONArray _WayPointArray = _Values.getJSONArray("wayPoints");
                    // Two slots are added for the ends. For example, 3 wayPoints give a length-5
                    // array with the source at index 0, JSON entries 0 to 2 at indexes 1 to 3, and
                    // the destination at index 4.
                    LatLng[] _WayPoints = new LatLng[_WayPointArray.length() + 2];
                    _WayPoints[0] = sLatLng;
                    _WayPoints[_WayPoints.length - 1] = dLatLng;

                    for (int i = 1; i < _WayPoints.length - 1; i++) {
                        JSONObject _TemplObject = _WayPointArray.getJSONObject(i - 1);
                        LatLng _LatLng = getLocationObject(_TemplObject.getString("location"));
                        _WayPoints[i] = _LatLng;
                    }

                    RouteDesigner routeDesigner = new RouteDesigner(this, map);
                    // Passes the ordered source, waypoint and destination points to RouteDesigner
                    // with fixed colour strings.
                    routeDesigner.drawByGoogleApi(false, "#d3252a", "#830f12", _WayPoints);
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The progress bar is stopped whether drawing finished or the JSON failed to parse.
            generalUtilities.stopProgressBar();
        }

    }


    /**
     * Parses a "latitude,longitude" string split at its first comma. For example, "12.5,77.6" has
     * its comma at index 4, giving latitude 12.5 from the first part and longitude 77.6 from index
     * 5 onward. A string with no comma yields (0, 0), and a non-numeric part throws
     * NumberFormatException.
     */
    private LatLng
    getLocationObject(String _TemplCordinate) {
        double _Lattitude = 0;
        double _Longitude = 0;
        for (int i = 0; i < _TemplCordinate.length(); i++) {
            if (_TemplCordinate.charAt(i) == ',') {
                _Lattitude = Double.parseDouble(_TemplCordinate.substring(0, i));
                i++;
                _Longitude = Double.parseDouble(_TemplCordinate.substring(i, _TemplCordinate.length()));
                break;
            }
        }

        return new LatLng(_Lattitude, _Longitude);
    }


    @Override
    public void
    onMapClick(LatLng latLng) {

        // The tapped point is kept at once, so a result can be returned even before the reverse
        // lookup fills the field.
        breakdownLatLng = latLng;
        try {

            // The lookup gets the field, the label, the DONE and ERROR texts and the current
            // selection flag to work with.
            ReverseGeocoder reverseGeocoder = new ReverseGeocoder(this, breakdownLatLng, editAddress, txtDoneOrSearch, DONE, ERROR, is_place_selected);
            reverseGeocoder.execute();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The marker moves to the tapped point even when creating or starting the lookup
            // throws.
            plotMarker(latLng);
        }
    }


    /**
     * At most one marker is kept; plotMarker removes the old one before adding the next.
     */
    private Marker marker = null;

    private void
    plotMarker(LatLng latLng) {

        // Both branches add the same marker; the only difference is that an existing marker is
        // removed first so the previous one does not stay on the map.
        if (marker != null) {
            marker.remove();
            marker = map.addMarker(new MarkerOptions().position(latLng).title("Breakdown"));
        } else {
            marker = map.addMarker(new MarkerOptions().position(latLng).title("Breakdown"));
        }
    }


    @Override
    public void
    onMapReady(GoogleMap googleMap) {

        // Steps run in order: draw the stored route, listen for taps, show the default location at
        // zoom 4, put the ADDRESS extra in the field, then geocode it. The geocode result later
        // moves the camera away from the default.
        map = googleMap;
        if (map != null) {
            drawRoute();
            map.setOnMapClickListener(this);
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(AppConstants.DEFAULT_MAP_LOCATION).zoom(4.0f).build()));
            // is_place_selected is still true here, so the watcher does not request suggestions
            // for this text.
            editAddress.setText(getIntent().getStringExtra("ADDRESS"));
            getAddressLatLong(getIntent().getStringExtra("ADDRESS"));
        }
    }


    private void
    getAutocomplete(final String constraint) {

        // Filled on the background thread and read in onPostExecute on the UI thread after the
        // task ends; it is empty if the request failed.
        final List<AutocompletePrediction> autocompletePredictions = new ArrayList<>();

        if (generalUtilities.isConnected()) {

            try {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {

                        try {
                            OkHttpClient _HttpClient = new OkHttpClient();
                            Request _Request = new Request.Builder()
                                    .url("https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(String.valueOf(constraint), "UTF-8") + "&key=YOUR_PLACES_API_KEY").build();
                            Response _Response = _HttpClient.newCall(_Request).execute();
                            String _ResponseData = _Response.body().string();

                            if (!_ResponseData.equals("")) {
                                JSONObject _Object = new JSONObject(_ResponseData);
                                // Each prediction takes main_text and secondary_text from
                                // structured_formatting. If a field is missing, getString throws,
                                // the catch ends the loop, and the predictions read so far are
                                // still shown.
                                if (_Object.getString("status").equals("OK")) {
                                    JSONArray _Results = _Object.getJSONArray("predictions");
                                    if (_Results.length() > 0) {
                                        for (int i = 0; i < _Results.length(); i++) {
                                            JSONObject temp_obj = _Results.getJSONObject(i);
                                            temp_obj = temp_obj.getJSONObject("structured_formatting");

                                            AutocompletePrediction autocompletePrediction = new AutocompletePrediction();
                                            autocompletePrediction.setMain_text(temp_obj.getString("main_text"));
                                            autocompletePrediction.setSecondary_text(temp_obj.getString("secondary_text"));
                                            autocompletePredictions.add(autocompletePrediction);
                                        }


                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            generalUtilities.stopProgressBar();
                        }

                        // The returned string carries nothing; the results travel through the
                        // captured list.
                        return "";
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);


                        generalUtilities.stopProgressBar();
                        showPlaceSuggestionList(autocompletePredictions);

                    }
                }.execute();

            } catch (Exception ex) {
                generalUtilities.stopProgressBar();
                ex.printStackTrace();
            }

        } else {
            generalUtilities.stopProgressBar();
        }
    }


    private void
    showPlaceSuggestionList(final List<AutocompletePrediction> autocompletePredictions) {

        // The panel is hidden and the old adapter dropped first, so an empty result leaves no
        // stale suggestions on screen.
        findViewById(R.id.layout_place_suggestions).setVisibility(View.GONE);
        ListView listView = findViewById(R.id.list_places_suggestion);
        listView.setAdapter(null);

        if (autocompletePredictions.size() > 0) {
            findViewById(R.id.layout_place_suggestions).setVisibility(View.VISIBLE);

            listView.setAdapter(new BaseAdapter() {
                @Override
                public int
                getCount() {
                    return autocompletePredictions.size();
                }

                @Override
                public Object
                getItem(int position) {
                    return autocompletePredictions.get(position);
                }

                @Override
                public long
                getItemId(int position) {
                    return position;
                }

                @Override
                public View
                getView(int position, View convertView, ViewGroup parent) {

                    ViewHolder viewHolder;
                    View view = convertView;
                    // A new row is inflated only when there is no recycled view; a recycled row
                    // reuses the ViewHolder stored in its tag, so the row's views are not looked
                    // up again.
                    if (convertView == null) {
                        viewHolder = new ViewHolder();
                        view = LayoutInflater.from(LocationPickerActivity.this).inflate(R.layout.place_suggestions, null);
                        viewHolder.venue = view.findViewById(R.id.txt_venue);
                        viewHolder.place = view.findViewById(R.id.txt_place);
                        view.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    viewHolder.venue.setText(autocompletePredictions.get(position).getMain_text());
                    viewHolder.place.setText(autocompletePredictions.get(position).getSecondary_text());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The watcher is removed before setText so writing the chosen address
                            // does not start another suggestion request. Setting the flag to true
                            // keeps later code-made text changes quiet too.
                            editAddress.removeTextChangedListener(textWatcher_Enter_Location);
                            is_place_selected = true;
                            findViewById(R.id.layout_place_suggestions).setVisibility(View.GONE);
                            editAddress.setText(autocompletePredictions.get(position).getFull_text());
                            editAddress.setSelection(autocompletePredictions.get(position).getFull_text().length());

                            // Geocodes the picked address; showGeocodedLocation then moves the
                            // camera and marker or shows the failure text.
                            getAddressLatLong(autocompletePredictions.get(position).getFull_text());

                        }
                    });

                    return view;
                }

                class ViewHolder {
                    TextView venue, place;
                }
            });
        }

    }


    private void
    getAddressLatLong(final String place_address_string) {

        // The progress bar started here is stopped on each path: offline, a failed task launch, or
        // in showGeocodedLocation after the task returns.
        generalUtilities.startProgressBar();
        if (generalUtilities.isConnected()) {

            try {

                new AsyncTask<Void, Void, LatLng>() {

                    @Override
                    protected LatLng doInBackground(Void... voids) {
                        // Same not-found default of latitude 0 as the onMapLoaded geocode, checked
                        // later by showGeocodedLocation.
                        LatLng _LatLng = new LatLng(0, 0);

                        try {

                            OkHttpClient _HttpClient = new OkHttpClient();
                            // The request has the same form as the ADDRESS geocode in onMapLoaded,
                            // but with the given address text.
                            Request _Request = new Request.Builder().url("https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(String.valueOf(place_address_string), "UTF-8") + "&key=" + getString(R.string.google_map_api_key)).build();
                            Response _Response = _HttpClient.newCall(_Request).execute();

                            String _ResponseData = _Response.body().string();
                            if (!_ResponseData.equals("")) {
                                JSONObject _Object = new JSONObject(_ResponseData);
                                if (_Object.getString("status").equals("OK")) {
                                    JSONArray _Results = _Object.getJSONArray("results");
                                    if (_Results.length() > 0) {
                                        JSONObject _JSONObject = _Results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                                        _LatLng = new LatLng(_JSONObject.getDouble("lat"), _JSONObject.getDouble("lng"));
                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            generalUtilities.stopProgressBar();
                        }

                        return _LatLng;
                    }

                    @Override
                    protected void onPostExecute(LatLng _LatLng) {
                        showGeocodedLocation(_LatLng);
                    }
                }.execute();


            } catch (Exception e) {
                generalUtilities.stopProgressBar();
                e.printStackTrace();
            }

        } else {
            generalUtilities.stopProgressBar();
        }

    }


    /**
     * Shows what a geocode task found. Latitude 0 is the tasks' not-found sentinel: then no location
     * is kept, the failure text is shown and the camera falls back to the route stored for the ROUTE
     * extra.
     */
    private void
    showGeocodedLocation(LatLng _LatLng) {
        breakdownLatLng = _LatLng;
        generalUtilities.stopProgressBar();

        if (breakdownLatLng.latitude != 0) {
            // A found point is shown alone at zoom 12 with the marker on it.
            moveCameraToAddress(12, breakdownLatLng);
        } else {
            breakdownLatLng = null;
            editAddress.setText(ERROR);
            try {
                // The fallback frames both ends of the ROUTE extra's stored route, so the camera
                // uses bounds and the marker is placed on the source point.
                JSONObject _Object = new JSONObject(loadJSONFromAsset());
                Iterator<String> _Keys = _Object.keys();
                while (_Keys.hasNext()) {
                    String _Key = _Keys.next();
                    if (getIntent().getStringExtra("ROUTE").equals(_Key)) {
                        JSONObject _Values = (JSONObject) _Object.get(_Key);
                        moveCameraToAddress(12, getLocationObject(_Values.getString("source")), getLocationObject(_Values.getString("destination")));
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Required by the implemented listener; nothing is done when a connection fails.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
