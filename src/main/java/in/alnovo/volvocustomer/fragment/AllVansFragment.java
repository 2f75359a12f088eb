package in.alnovo.volvocustomer.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.directions.route.Routing;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import in.alnovo.volvocustomer.KeyAccountManager;
import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.adapter.VanListAdapter;
import in.alnovo.volvocustomer.controller.DistanceCalculator;
import in.alnovo.volvocustomer.controller.RouteDesigner;
import in.alnovo.volvocustomer.controller.WebServiceHandler;
import in.alnovo.volvocustomer.controller.WebServiceListener;
import in.alnovo.volvocustomer.model.AppConstants;
import in.alnovo.volvocustomer.model.Distance;
import in.alnovo.volvocustomer.model.Van;
import in.alnovo.volvocustomer.model.WebService;
import in.alnovo.volvocustomer.util.GeneralUtilities;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
    It will show the information of the selected ticket and it's nearest van and dealer.
    The user can assign a ticket to van or dealer or CCE.
 */

public class AllVansFragment extends Fragment implements WebServiceListener, OnMapReadyCallback {

    public static String VAN = "van";
    public static String DEALER = "dealer";

    private String message = "";  // Message comes after clicking the ticket assignment button.

    private DistanceCalculator calculator;  // Used to calculate the distance between the two lat lng.

    // All local instances of the class
    private Tracker mTracker;
    private View rootView;
    private ArrayList<Marker> markers;
    private HashMap<String, String> details;
    private GoogleMap map;
    private Polyline polyBase = null;
    private Polyline polyLayer = null;
    private Van selectedVanDealer = null;

    // All utility class instances
    private Routing routing;
    private GeneralUtilities generalUtilities;
    private SharedPrefUtilities sharedPrefUtilities;
    private WebServiceHandler webServiceHandler;

    RouteDesigner routeDesigner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across onDestroyView and reused, so all setup inside this
        // block runs only once per fragment instance.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_all_vans, container, false);

            // Initialize the utility classes
            sharedPrefUtilities = new SharedPrefUtilities(getActivity());
            generalUtilities = new GeneralUtilities(getActivity());
            webServiceHandler = new WebServiceHandler(getActivity());
            webServiceHandler.webServiceListener = this;

            // Initialize marker object to store the marker references
            markers = new ArrayList<>();

            // Start the progressbar and make the labels bold
            generalUtilities.startProgressBar();

            generalUtilities.setBold(rootView.findViewById(R.id.txtRealTicket));
            generalUtilities.setBold(rootView.findViewById(R.id.txtCallCenter));
            generalUtilities.setBold(rootView.findViewById(R.id.txtVanDealerName));
            generalUtilities.setBold(rootView.findViewById(R.id.txtDuration));
            generalUtilities.setBold(rootView.findViewById(R.id.txtOpenTicketNos));
            generalUtilities.setBold(rootView.findViewById(R.id.txtIsConnected));

            // Load the app bar properly with right title
            generalUtilities.setUpActionBar(this, "Fleet Manager", R.mipmap.ic_action_arrow_back);

            calculator = new DistanceCalculator(getActivity(), getString(R.string.client_key), getString(R.string.crypto_key));

            // Initialize the hashmap with the objects passed by the previous fragment
            details = (HashMap<String, String>) getArguments().getSerializable("DETAILS");

            initializeMap(savedInstanceState);

            // Initialize class for Google Analytics
            mTracker = ((KeyAccountManager) getActivity().getApplication()).getDefaultTracker();

            // Triggered when the user clicks to assign a ticket to call center.
            assignToCceButton();
            // Triggered when the user clicks to assign a ticket to either van or dealer.
            assignToVanOrDealer();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the screen name in GA
        if (mTracker != null) {
            mTracker.setScreenName("All Vans And Dealers");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
    /*
        Assign the ticket to call center
     */

    private void assignToCceButton() {

        rootView.findViewById(R.id.btnCallCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirmation dialog before assigning the ticket to call center
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                        .setTitle("Confirmation")
                        .setMessage("Do you want to assign this ticket to CCE?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Put the creation and modification times
                                details.put("CreationTime", generalUtilities.getCurrentTime());
                                details.put("LastModifiedTime", generalUtilities.getCurrentTime());

                                if (generalUtilities.isConnected()) {
                                    webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint() + "Api/OpenTicket?kam=1&Ticket=tt", WebService.DUMMY_TICKET, details, true);
                                }

                                // Log the assignment in Google Analytics.
                                if (mTracker != null) {
                                    mTracker.send(new HitBuilders.EventBuilder().setCategory("App Actions").setAction("Assigning Ticket To Call Center").build());
                                }
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });
    }

    /*
        Populate the van/dealer list and draw route from breakdown location to the selected van/dealer
     */

    private void populateVanList(ArrayList<Van> vans) {

        final ListView listView = rootView.findViewById(R.id.listView);
        final VanListAdapter vanListAdapter = new VanListAdapter(getActivity(), R.layout.layout_van_list, vans);
        listView.setAdapter(vanListAdapter);

        // Item click listener to show the selected route
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    vanListAdapter.setSelectedIndex(position);

                    generalUtilities.startProgressBar();

                    // Populate the selected van or dealer
                    selectedVanDealer = (Van) listView.getAdapter().getItem(position);

                    // Set title
                    ((TextView) rootView.findViewById(R.id.txtRealTicket)).setText(selectedVanDealer.getType().toLowerCase().trim().equals("van") ? "ASSIGN TO VAN" : "ASSIGN TO DEALER");

                    // Get marker on the map
                    Marker marker = markers.get(position);

                    // Calculate bounds for the selected van and breakdown
                    LatLng breakdownLocation = new LatLng(Double.parseDouble(details.get("BreakdownLattitude")), Double.parseDouble(details.get("BreakdownLongitude")));
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(breakdownLocation);
                    builder.include(marker.getPosition());
                    // The 150 px padding keeps both end points of the route from sitting on the
                    // edge of the view.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));

                    routeDesigner.drawByGoogleApi(true,"#ababab","#9b9b9b",breakdownLocation,marker.getPosition());


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    generalUtilities.stopProgressBar();
                }
            }
        });

        generalUtilities.stopProgressBar();
    }

    /*
        Assign the ticket to either van or dealer
     */

    private void assignToVanOrDealer() {

        final CardView realTicketButton = rootView.findViewById(R.id.btnRealTicket);
        realTicketButton.setEnabled(true);

        realTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedVanDealer != null) {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                            .setTitle("Confirmation")
                            .setMessage(getString(R.string.assign_to_van_dealer))
                            .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    details.put("CreationTime", generalUtilities.getCurrentTime());
                                    details.put("LastModifiedTime", generalUtilities.getCurrentTime());
                                    details.put("AssignedTo", selectedVanDealer.getType());
                                    details.put("AssignedToUserId", selectedVanDealer.getDealerVanId());
                                    details.put("AssignedToUserLattitude", selectedVanDealer.getLatitude());
                                    details.put("AssignedToUserLongitude", selectedVanDealer.getLongitude());
                                    // EstimateDistance is sent as text, using the value set from
                                    // the distance matrix result.
                                    details.put("EstimateDistance", String.valueOf(selectedVanDealer.getDistance()));
                                    // TicketStatus is "1" when the selected entry's type is "van",
                                    // and "2" for any other type.
                                    details.put("TicketStatus", selectedVanDealer.getType().toLowerCase().trim().equals(VAN) ? "1" : "2");

                                    if (generalUtilities.isConnected()) {
                                        // REAL_TICKET routes the server response to the
                                        // van/dealer branch of onRequestCompleted. DUMMY_TICKET
                                        // does the same for the CCE request and ALL_VANS for the
                                        // nearby list. When there is no connection, no request is
                                        // sent and no message is shown.
                                        webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint() + "Api/OpenTicket?Ticket=tt&KamRealTicket=1", WebService.REAL_TICKET, details, true);
                                    }

                                    if (mTracker != null) {
                                        mTracker.send(new HitBuilders.EventBuilder().setCategory("App Actions").setAction("Assigning Ticket To " + (selectedVanDealer.getType().equals(VAN) ? "Van" : "Dealer")).build());
                                    }
                                }
                            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rootView != null)
            ((MapView) rootView.findViewById(R.id.mapView)).onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The kept rootView is detached from its old parent here, so it can be added to a new
        // container when the view is created again.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    /*
        Initialize the google play services map and set the reference to global instance for further processing
     */

    private void initializeMap(Bundle savedInstanceState) {

        MapView mapView = rootView.findViewById(R.id.mapView);
        // The MapView is driven by hand here: onCreate and onResume are called at once, and
        // onDestroy comes from this fragment's onDestroy.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        MapsInitializer.initialize(getActivity());
        mapView.getMapAsync(this);
    }

    /*
        Handles the control flow of the response received from the server.
     */

    @Override
    public void onRequestCompleted(String result, int operation) {

        switch (operation) {

            case WebService.DUMMY_TICKET: // In this case the request has been made to assign the ticket to call center
                try {
                    // The response is parsed twice, once for each field. A missing "Status" or
                    // "TicketIdAlias" throws, the exception is only printed, and no dialog
                    // appears.
                    publishResult(new JSONObject(result).getString("Status"), new JSONObject(result).getString("TicketIdAlias"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case WebService.ALL_VANS: //  In this case the request has been made to get near by van and the dealer

                try {
                    ArrayList<Van> vans = new ArrayList<>();

                    // Parse the object to get the van and dealer list
                    JSONArray jsonArray = new JSONArray(result);

                    if (jsonArray.length() > 0) {

                        // Get the comma separated locations of the dealers and vans
                        ArrayList<String> dealerNVans = new ArrayList<>();
                        for (int count = 0; count < jsonArray.length(); count++) {

                            JSONObject object = jsonArray.getJSONObject(count);

                            // Entries with an empty latitude or longitude are skipped completely,
                            // both from the distance request and from the list. Missing keys
                            // throw, and the exception ends parsing of the whole response.
                            if (!object.getString("DealerVanLattitude").isEmpty()
                                    && !object.getString("DealerVanLongitude").isEmpty()) {

                                dealerNVans.add(object.getString("DealerVanLattitude")
                                        + "," + object.getString("DealerVanLongitude"));
                                Van van = new Van();
                                van.setDealerVanId(object.getString("DealerVanId"));
                                van.setDealerVanName(object.getString("DealerVanName"));
                                van.setLatitude(object.getString("DealerVanLattitude"));
                                van.setLongitude(object.getString("DealerVanLongitude"));
                                van.setCity(object.getString("DealerVanCity"));
                                van.setState(object.getString("DealerVanState"));
                                van.setOpenTickets(object.getString("NoOfAssignedTicket"));
                                van.setType(object.getString("Type").trim().toLowerCase());
                                // DeviceStatus is compared as text. Only "true", in any letter
                                // case and with surrounding spaces ignored, counts as connected.
                                van.setIsConnected(Boolean.parseBoolean(object.getString("DeviceStatus").trim().toLowerCase()));
                                vans.add(van);
                            }
                        }
                        // Each entry of dealerNVans is "lat,lng" and lines up by index with vans,
                        // because both lists are filled only for entries whose latitude and
                        // longitude are both non-empty.
                        callDistanceMatrixSequentially(vans, dealerNVans.toArray(new String[0]));

                    } else {

                        // No nearest van and dealer matches the criteria
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                generalUtilities.stopProgressBar();
                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    generalUtilities.stopProgressBar();
                }
                break;

            case WebService.REAL_TICKET:
                try {
                    publishResult(new JSONObject(result).getString("Status"), new JSONObject(result).getString("TicketIdAlias"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /*
        Takes list of all the positions of dealer vans
     */

    private synchronized void callDistanceMatrixSequentially(final ArrayList<Van> vans, final String[] dealerNVans) {

        // Runs on the thread that delivered the nearby list, so the distance lookups stay off the
        // main thread; only the list and the markers are posted to it.
        new Runnable() {

            // Destinations go to the calculator in batches of at most 25. For example, 60
            // locations become two batches of 25 and one batch of 10, and 50 locations become two
            // batches of 25 with no remainder batch.
            final int WAYPOINT_LIMIT = 25;

            ArrayList<Distance> distances = new ArrayList<>();

            String breakdownLocation = details.get("BreakdownLattitude") + "," + details.get("BreakdownLongitude");

            @Override
            public void run() {

                long currentTime = Calendar.getInstance().getTimeInMillis();
                // This thread policy allows every operation on the current thread.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                // Request the distances in batches of at most 25 destinations

                if (dealerNVans.length <= WAYPOINT_LIMIT) {

                    distances = calculator.getDistances(breakdownLocation, dealerNVans);

                } else {

                    // If the condition is true that means the full size of the array is not
                    // divisible by 25 i.e. by WAYPOINT_LIMIT.
                    if (dealerNVans.length % WAYPOINT_LIMIT != 0) {

                        // The count index runs across all the batches, so the remainder batch
                        // starts exactly where the last full batch stopped. For 60 locations the
                        // remainder covers indices 50 to 59.
                        int count = 0;

                        // Loop till complete divisible length is covered
                        for (int num = 0; num < dealerNVans.length / WAYPOINT_LIMIT; num++) {

                            String[] dvArray = new String[WAYPOINT_LIMIT];

                            for (int con = 0; con < WAYPOINT_LIMIT; con++) {
                                dvArray[con] = dealerNVans[count];
                                count++;
                            }
                            distances.addAll(calculator.getDistances(breakdownLocation, dvArray));
                        }

                        // Rest of the left over indices which don't fill a full batch

                        String[] dvArray = new String[dealerNVans.length % WAYPOINT_LIMIT];

                        for (int con = 0; con < dealerNVans.length % WAYPOINT_LIMIT; con++) {
                            dvArray[con] = dealerNVans[count];
                            count++;
                        }

                        distances.addAll(calculator.getDistances(breakdownLocation, dvArray));

                    } else {
                        int count = 0;
                        for (int num = 0; num < dealerNVans.length / WAYPOINT_LIMIT; num++) {

                            String[] dvArray = new String[WAYPOINT_LIMIT];

                            for (int con = 0; con < WAYPOINT_LIMIT; con++) {
                                dvArray[con] = dealerNVans[count];
                                count++;
                            }

                            distances.addAll(calculator.getDistances(breakdownLocation, dvArray));

                        }
                    }
                }

                ArrayList<Van> listOfVan = new ArrayList<Van>();
                ArrayList<Van> listOfDealer = new ArrayList<Van>();

                // Results are used only when there is one distance per van. If the counts differ,
                // for example because a batch came back short, the list and the markers are not
                // drawn at all; the progress bar started at creation is stopped below either way.
                if (distances != null && distances.size() > 0) {

                    if (distances.size() == vans.size()) {

                        // Distances are assigned by index, so distances.get(i) is assumed to
                        // belong to vans.get(i). This matching depends on the batches being
                        // appended in the same order as dealerNVans.
                        for (int count = 0; count < distances.size(); count++) {

                            vans.get(count).setDistance(distances.get(count).getDistance());
                            vans.get(count).setDuration(distances.get(count).getDuration());
                            vans.get(count).setTimeStamp(distances.get(count).getTimeStamp());

                            // Every van and every dealer is kept here, and any entry of another
                            // type is dropped; the vans are cut to the 8 nearest after sorting.
                            if (vans.get(count).getType().equals(VAN)) {
                                listOfVan.add(vans.get(count));
                            } else {
                                if (vans.get(count).getType().equals(DEALER)) {
                                    listOfDealer.add(vans.get(count));
                                }
                            }
                        }

                        // Sorting relies on Van's own natural ordering. Vans are listed first,
                        // then dealers, and each group is sorted separately.
                        Collections.sort(listOfVan);
                        Collections.sort(listOfDealer);
                        if (listOfVan.size() > 8)
                            listOfVan.subList(8, listOfVan.size()).clear();

                        vans.clear();
                        vans.addAll(listOfVan);
                        vans.addAll(listOfDealer);

                        // populateVanList and plotMarkers receive the same list in the same order.
                        // Because of this, markers.get(position) in the list click handler matches
                        // the tapped row.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    populateVanList(vans);
                                    plotMarkers(vans);
                                }
                            });
                        }
                    }
                }
                generalUtilities.stopProgressBar();
            }
        }.run();
    }

    /*
        Plots the markers of all the vans and dealers and the breakdown location
     */

    private void plotMarkers(ArrayList<Van> vans) {

        LatLng breakdownLocation = new LatLng(Double.parseDouble(details.get("BreakdownLattitude")), Double.parseDouble(details.get("BreakdownLongitude")));

        LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();

        for (Van van : vans) {
            LatLng location = new LatLng(Double.parseDouble(van.getLatitude()), Double.parseDouble(van.getLongitude()));
            latLngBounds.include(location);
            markers.add(map.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(van.getType().equals(VAN) ? R.mipmap.ic_marker_van : R.mipmap.ic_marker_dealer))));
        }

        latLngBounds.include(breakdownLocation);
        // The breakdown marker is included in the bounds but is kept out of markers, so list
        // positions stay aligned.
        map.addMarker(new MarkerOptions().position(breakdownLocation).title("Breakdown"));
        // The 100 px padding keeps the outermost markers visible inside the view.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 100));
    }
    /*
        Handles all the necessary post task after ticket has been
        assigned to either call center or dealer/van
     */

    private void publishResult(final String status, String ticketID) {

        // Choose the proper message depending upon the request status
        String title = "";
        // The server returns the literal text "null" as the ticket id when there is none. With
        // status "1" and that id, the request is treated as a failure.
        if (status.equals("1") && !ticketID.equals("null")) {
            message = "Ticket " + ticketID + " has been assigned successfully.";
            title = "Request Completed";
        } else if (status.equals("6")) {
            message = "The van is in offline. Please contact to 1800-0000-0000 for support.";
            title = "Request Created";
        } else {
            message = getString(R.string.cancelled_ticket);
            title = "Request Failure";
        }

        final String finalTitle = title;
        // The dialog is shown through runOnUiThread, so publishResult can be called from the
        // thread that delivers the server response.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                        .setTitle(finalTitle)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The whole back stack is popped only when the status is "1" or
                                // "6". Any other status keeps the user on this screen, so the
                                // assignment can be retried.
                                if (status.equals("1") || status.equals("6")) {
                                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                            }
                        }).show();
            }
        });
    }

    @Override
    public void onRequestFailure(IOException fail, int operation) {

    }

    /*
        Provides bouncing property for the marker
     */

    private void bounceMarker(final Marker marker) {
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final float duration = 2000.0f;

        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = elapsed / duration;
                // v starts at 1 and falls to 0 as the bounce settles over 2000 ms. The anchor
                // moves from 2 down to 1, which lifts the marker above its point and lets it drop
                // back.
                float v = Math.max(1 - interpolator.getInterpolation(t), 0);
                marker.setAnchor(0.5f, 1 + v);

                if (v > 0.0) {
                    // Frames are posted every 16 ms, about 60 per second, until v reaches 0.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // routeDesigner exists only once the map is ready. A list click before this point throws,
        // and the exception is caught in the click handler.
        routeDesigner=new RouteDesigner(getActivity(),map);

        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(AppConstants.DEFAULT_MAP_LOCATION).zoom(4).build()));

        HashMap<String, String> args = new HashMap<>();
        args.put("Token", "YOUR_API_TOKEN");
        args.put("UserId", new SharedPrefUtilities(getActivity()).getString("userId"));
        args.put("Limit", "1000");
        args.put("StateName", details.get("StateName"));

        // The nearby list is requested only after the map is available, because plotting its
        // result needs the map.
        webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint() + "Api/Ticket?kam=1&ticket=tt&ticket1=tt&ticket2=tt&ticket3=tt", WebService.ALL_VANS, args, false);
    }
}
