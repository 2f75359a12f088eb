/*
 * Collects the details of a vehicle breakdown and either hands them to AllVansFragment or sends
 * them to the server as a call-center ticket. onCreateView builds the view once and starts the
 * lookups. States, routes and warranty types come from the local database. Vehicle details, and
 * cities not yet cached, come from the server, and every reply arrives in onRequestCompleted, told
 * apart by result code. Choosing a state loads its cities, and editing the state clears the city
 * and the picked location. Both actions first run isAllValidated, and getCollectedDetails turns
 * the form into the request map.
 */
package in.alnovo.volvocustomer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;

import fr.ganfra.materialspinner.MaterialSpinner;

import in.alnovo.volvocustomer.KeyAccountManager;
import in.alnovo.volvocustomer.LocationPickerActivity;
import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.adapter.RegNumAdapter;
import in.alnovo.volvocustomer.controller.WebServiceHandler;
import in.alnovo.volvocustomer.controller.WebServiceListener;
import in.alnovo.volvocustomer.model.AppConstants;
import in.alnovo.volvocustomer.model.City;
import in.alnovo.volvocustomer.model.WebService;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;
import in.alnovo.volvocustomer.util.GeneralUtilities;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for creating new breakdown.
 */

public class BreakdownDetailsFragment extends Fragment implements WebServiceListener {
    /**
     * Intent extra keys under which the location picker returns its result; onActivityResult reads
     * the address, latitude and longitude with them.
     */
    public static String BREAKDOWN_ADDRESS = "address", BREAKDOWN_LATITUDE = "latitude",
            BREAKDOWN_LONGITUDE = "longitude";
    private MaterialSpinner spnrRoutes, spnrJobType;
    private TextInputLayout tilStates, tilCities;
    private GeneralUtilities generalUtilities;
    private AutoCompleteTextView autoStates, autoCities;
    /**
     * Set only by a successful location-picker result. It stays null until then, which
     * isAllValidated treats as no location picked.
     */
    private LatLng breakdownLocation;
    private WebServiceHandler webServiceHandler;
    private SharedPrefUtilities sharedPrefUtilities;
    private DatabaseHandler databaseHandler;
    /**
     * states maps state name to state id. routes maps route name to route id, and sla maps route
     * name to its default SLA, so routes and sla share the names shown in the route spinner.
     */
    private HashMap<String, String> states, routes, sla;
    /**
     * Inflated once and reused: onCreateView skips all setup when it is non-null, so recreating
     * the view keeps the entered data and sends no new requests.
     */
    private View rootView;
    /**
     * modelNumber is filled from the vehicle response and is the key for the product variant
     * lookup. message holds the text of the ticket result dialog.
     */
    private String message = "", modelNumber = "";
    /**
     * The state id sent with the latest city request, under which its cities are cached.
     */
    private String cityStateId;
    /**
     * Analytics tracker taken from the application; every use checks it for null.
     */
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called and can hide the refresh and search items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // routes and sla start as empty maps; fetchRouteList below replaces both with the maps
            // read from the database.
            routes = new HashMap<>();
            sla = new HashMap<>();
            rootView = inflater.inflate(R.layout.fragment_breakdown_details, container, false);
            sharedPrefUtilities = new SharedPrefUtilities(getActivity());
            generalUtilities = new GeneralUtilities(getActivity());
            webServiceHandler = new WebServiceHandler(getActivity());
            // Every response comes back through onRequestCompleted, which tells requests apart by
            // result code: VEHICLE_DETAILS, CITY for the city list, DUMMY_TICKET for the
            // ticket assignment.
            webServiceHandler.webServiceListener = this;
            databaseHandler = new DatabaseHandler(getActivity());
            // Makes the four section headings bold.
            generalUtilities.setBold(rootView.findViewById(R.id.txtVehicleInfo));
            generalUtilities.setBold(rootView.findViewById(R.id.txtBreakdownInfo));
            generalUtilities.setBold(rootView.findViewById(R.id.txtGetAllVans));
            generalUtilities.setBold(rootView.findViewById(R.id.txtCallCenter));
            autoStates = rootView.findViewById(R.id.autoStates);
            autoCities = rootView.findViewById(R.id.autoCities);
            spnrRoutes = rootView.findViewById(R.id.spnrRoutes);
            spnrJobType = rootView.findViewById(R.id.spnrJobType);
            tilStates = rootView.findViewById(R.id.tilStates);
            tilCities = rootView.findViewById(R.id.tilCities);
            setTextChangeListener(autoStates);
            setTextChangeListener(autoCities);
            // When the city field gains focus, cities are loaded if the trimmed state text matches
            // a state suggestion ignoring case. This covers a state that was typed rather than
            // picked from the list.
            autoCities.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        for (String state : ((RegNumAdapter) autoStates.getAdapter()).getList()) {
                            if (state.equalsIgnoreCase(autoStates.getText().toString().trim())) {
                                // Posting defers fetchCityList until the focus change has
                                // finished, instead of running it inside the callback; the Handler
                                // uses the looper of the thread running this callback.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchCityList();
                                    }
                                });
                                // Stops at the first match, so one focus gain loads the cities at
                                // most once.
                                break;
                            }
                        }
                    }
                }
            });
            // The database-backed lists (warranty, states, routes) are filled synchronously before
            // the listeners are wired. fetchVehiclesDetails only sends a request; its fields are
            // filled later in onRequestCompleted.
            fetchWarranty();
            fetchStatesList();
            fetchRouteList();
            fetchVehiclesDetails();
            initializeLocationPicker();
            assignToCceButton();
            getAllVansButton();
            // The application object must be a KeyAccountManager for this cast to succeed.
            mTracker = ((KeyAccountManager) getActivity().getApplication()).getDefaultTracker();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTracker != null) {
            // Sends a screen view each time the fragment resumes, for example after returning from
            // the location picker activity.
            mTracker.setScreenName("Breakdown Details");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the handler's request on destroy, because the response callbacks use
        // getActivity() and rootView.
        webServiceHandler.cancelRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_LOCATION_PICKER is the request code openLocationPicker starts with. A
        // cancelled picker or a null result leaves both the address text and breakdownLocation
        // unchanged.
        if (requestCode == AppConstants.REQUEST_LOCATION_PICKER && resultCode == Activity.RESULT_OK && data != null) {
            ((AppCompatEditText) rootView.findViewById(R.id.editBreakdownLocation)).setText(
                    data.getStringExtra(BREAKDOWN_ADDRESS));
            // A missing extra defaults to 0, so a result without coordinates still gives a
            // non-null location at (0, 0).
            breakdownLocation = new LatLng(data.getDoubleExtra(BREAKDOWN_LATITUDE, 0),
                    data.getDoubleExtra(BREAKDOWN_LONGITUDE, 0));
        }
    }

    /**
     * Get all vans button which leads to all vans fragment.
     */
    private void getAllVansButton() {
        // Opens the van list only after every field passes validation, passing the collected
        // details under the key "DETAILS".
        rootView.findViewById(R.id.btnGetAllVans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first; a failing check in isAllValidated may show it again
                // for the field it focuses.
                generalUtilities.hideKeyboard();
                if (isAllValidated()) {
                    Bundle bundle = new Bundle();
                    // getCollectedDetails returns a HashMap, which is Serializable, so it can
                    // travel in the Bundle.
                    bundle.putSerializable("DETAILS", getCollectedDetails());
                    Fragment fragment = new AllVansFragment();
                    fragment.setArguments(bundle);
                    // add() keeps this fragment under the new one, so going back returns to the
                    // same filled form.
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.main_container,
                            fragment).addToBackStack("MAIN").commit();
                }
            }
        });
    }

    /**
     * Assign the ticket to Call Center button. Request to KAM API for assigning ticket.
     */
    private void assignToCceButton() {
        // Asks for confirmation and then sends the collected details as a ticket to the call
        // center.
        rootView.findViewById(R.id.btnCallCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllValidated()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                    dialogBuilder.setTitle("Confirmation");
                    dialogBuilder.setMessage(getString(R.string.assign_to_cce));
                    dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The map is built when YES is pressed, so it reflects the form at
                            // that moment.
                            HashMap<String, String> ticketDetails = getCollectedDetails();
                            // Only this path adds the creation and last-modified times; the
                            // van-list path sends the map without them.
                            ticketDetails.put("CreationTime", generalUtilities.getCurrentTime());
                            ticketDetails.put("LastModifiedTime", generalUtilities.getCurrentTime());
                            // With no connection no request is sent and no dialog appears, but the
                            // analytics event below is still recorded.
                            if (generalUtilities.isConnected()) {
                                // The reply comes back to onRequestCompleted as DUMMY_TICKET.
                                webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint()
                                        + "Api/OpenTicket?kam=1&Ticket=tt", WebService.DUMMY_TICKET, ticketDetails, true);
                            }
                            if (mTracker != null) {
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("App Actions")
                                        .setAction("Assigning Ticket To Call Center").build());
                            }
                        }
                    });
                    // NO only dismisses the dialog.
                    dialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialogBuilder.show();
                }
            }
        });
    }

    /**
     * Fetch the details of the vehicle.
     */
    private void fetchVehiclesDetails() {
        // The vehicle is looked up by the "RegNo" fragment argument, so the fragment must be
        // created with that argument.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("Token", "API_TOKEN_PLACEHOLDER");
        requestParams.put("RegistrationNo", getArguments().getString("RegNo"));
        requestParams.put("id", "");
        // The reply arrives in onRequestCompleted as VEHICLE_DETAILS.
        webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint() + "Api/Vehicle", WebService.VEHICLE_DETAILS, requestParams, true);
    }

    /**
     * Fetch all the states from the db and show them as suggestions.
     */
    private void fetchStatesList() {
        // Keys are state names and values are their ids; fetchCityList translates the chosen name
        // into an id through this map.
        states = databaseHandler.getMap(DatabaseHandler.TABLE_STATES, DatabaseHandler.KEY_NAME, DatabaseHandler.KEY_ID);

        ArrayList<String> suggestionList = new ArrayList<>();
        // The TreeMap sorts names in natural String order, so suggestions appear alphabetically,
        // with uppercase letters sorting before lowercase.
        suggestionList.addAll(new ArrayList<>(new TreeMap<>(states).keySet()));

        // Validation later checks the typed state against this adapter's list, so only these names
        // count as valid.
        autoStates.setAdapter(new RegNumAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, suggestionList));
        // Picking a suggestion loads that state's cities at once.
        autoStates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                fetchCityList();
            }
        });
    }

    /**
     * Fetch all the cities of respective state.
     */
    private void fetchCityList() {
        ((AppCompatEditText) rootView.findViewById(R.id.editBreakdownLocation)).setText("");
        // The state text is trimmed for the lookup here and for the remote request below.
        String stateName = autoStates.getText().toString().trim();
        // The name must match a key in states exactly, since HashMap lookup is case-sensitive.
        ArrayList<City> cities = databaseHandler.getCities(states.get(stateName));
        // Cities cached in the database are used first. Only an empty result triggers the network
        // request, and its response (CITY) fills the cache.
        if (cities.size() > 0) {
            ArrayList<String> suggestionList = new ArrayList<>();
            for (City city : cities) {
                suggestionList.add(city.getName());
            }
            // Replacing the adapter swaps in the suggestions for the newly chosen state.
            autoCities.setAdapter(new RegNumAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, suggestionList));
        } else {
            HashMap<String, String> requestParam = new HashMap<>();
            requestParam.put("Token", "API_TOKEN_PLACEHOLDER");
            // Stored before sending, so the CITY response can tag the cities with the state they
            // were requested for.
            cityStateId = states.get(stateName);
            requestParam.put("StateId", cityStateId);
            webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint() + "Api/global?state=ttpl&city=ttpl",
                    WebService.CITY, requestParam, true);
        }
    }

    /**
     * Fetch all the routes from the database and set it to the spinner.
     */
    private void fetchRouteList() {
        // Both maps are read from the same table keyed by route name, so a spinner name finds its
        // id in routes and its default SLA in sla.
        routes = databaseHandler.getMap(DatabaseHandler.TABLE_ROUTES, DatabaseHandler.KEY_NAME, DatabaseHandler.KEY_ID);
        sla = databaseHandler.getMap(DatabaseHandler.TABLE_ROUTES, DatabaseHandler.KEY_NAME, DatabaseHandler.KEY_DEFAULT_SLA);
        // Route names are sorted by the TreeMap before filling the spinner.
        loadSpinner(spnrRoutes, new ArrayList<>(new TreeMap<>(routes).keySet()));
    }

    /**
     * Fetching the product variant from the table and show it to the user.
     */
    private void fetchProductVariant() {
        ((AppCompatEditText) rootView.findViewById(R.id.editProductVariant)).setText(
                databaseHandler.getValue(DatabaseHandler.TABLE_PRODUCT_VARIANT,
                        DatabaseHandler.KEY_VEHICLE_TYPE_TAGGING,
                        DatabaseHandler.KEY_VEHICLE_TYPE_ID, modelNumber.trim()));
    }

    /**
     * Fetch the warranty list from the db and populate it to the spinner.
     */
    private void fetchWarranty() {
        // Warranty types are shown in the order the database returns them, without sorting.
        ArrayList<String> warranties = databaseHandler.getList(DatabaseHandler.TABLE_WARRANTY);
        loadSpinner(spnrJobType, warranties);
    }

    /**
     * @param spinner the spinner to populate
     * @param list    the items to show
     * @description: Populate the provided list into a spinner view.
     */
    private void loadSpinner(MaterialSpinner spinner, ArrayList<String> list) {
        // Fills the spinner with standard Android item and drop-down layouts.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    /**
     * Initialize the location picker and the corresponding listeners.
     */
    private void initializeLocationPicker() {
        // A first tap on an unfocused field gives it focus, and a later tap on the focused field
        // fires a click. Listening for both opens the picker in either case.
        rootView.findViewById(R.id.editBreakdownLocation).setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            openLocationPicker();
                        }
                    }
                });
        rootView.findViewById(R.id.editBreakdownLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationPicker();
            }
        });
    }

    /**
     * Open the location picker activity after validating the user input.
     */
    private void openLocationPicker() {
        // A NullPointerException while building the intent is caught and printed, and the picker
        // is then not opened.
        try {
            // The picker opens only once state, city and route are valid, since it needs a
            // starting address and a route id.
            if (isLocationValidated()) {
                Intent intent = new Intent(getActivity(), LocationPickerActivity.class);
                String breakdownLocation = ((AppCompatEditText) rootView.findViewById(R.id.editBreakdownLocation)).getText().toString();
                // With no address yet, the picker starts from "city, state" built from the two
                // fields. For city "X" and state "Y" it gets "X, Y"; otherwise it gets the address
                // picked before.
                if (breakdownLocation.isEmpty()) {
                    intent.putExtra("ADDRESS", autoCities.getText().toString() + ", " + autoStates.getText().toString());
                } else {
                    intent.putExtra("ADDRESS", breakdownLocation);
                }
                // Sends the id of the selected route, looked up by the spinner's text.
                intent.putExtra("ROUTE", routes.get(spnrRoutes.getSelectedItem().toString()));
                // The result comes back in onActivityResult under REQUEST_LOCATION_PICKER.
                startActivityForResult(intent, AppConstants.REQUEST_LOCATION_PICKER);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestCompleted(String response, int resultCode) {
        // Declared final so the UI runnables below can capture them.
        final JSONArray jsonArray;
        final ArrayList<City> cities;
        switch (resultCode) {
            // JSON parsing runs in the callback itself, and views are touched only inside
            // runOnUiThread. A missing key throws JSONException, and then none of the fields is
            // filled.
            case WebService.VEHICLE_DETAILS:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Kept in a field because fetchProductVariant reads it once the views are
                    // filled.
                    modelNumber = jsonObject.getString("ModelNumber");
                    final String regNumber = jsonObject.getString("VehicleNumberPlate");
                    // org.json's getString turns a JSON null into the text "null", which the UI
                    // shows as "Not Available".
                    final String installationDate = jsonObject.getString("VehicleInstallationDate");
                    final String vehicleType = jsonObject.getString("VehicleType");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((AppCompatEditText) rootView.findViewById(R.id.editRegNumber)).setText(getArguments().getString("RegNo"));
                            ((AppCompatEditText) rootView.findViewById(R.id.editModel)).setText(modelNumber);
                            ((AppCompatEditText) rootView.findViewById(R.id.editChassisNumber)).setText(regNumber);
                            ((AppCompatEditText) rootView.findViewById(R.id.editInstallDate)).setText(installationDate.equals("null") ? "Not Available" : installationDate);
                            ((AppCompatEditText) rootView.findViewById(R.id.editVehicleType)).setText(vehicleType);
                            // Runs after modelNumber is set, so the product variant lookup uses
                            // this vehicle's model.
                            fetchProductVariant();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case WebService.CITY:
                try {
                    // The city rows are tagged with the state id sent with the request, so a state
                    // changed before the response arrives does not get these cities.
                    String stateCode = cityStateId;
                    // The reply is a JSON array with one object per city.
                    jsonArray = new JSONArray(response);
                    cities = new ArrayList<>();

                    for (int index = 0; index < jsonArray.length(); index++) {
                        // Entries whose CityName reads as "null" are skipped, so they reach
                        // neither the cache nor the suggestions.
                        if (!jsonArray.getJSONObject(index).getString("CityName").equals("null")) {
                            cities.add(new City(jsonArray.getJSONObject(index).getString("CityId"),
                                    jsonArray.getJSONObject(index).getString("CityName"),
                                    stateCode));
                        }
                    }
                    // Caching these rows means the next fetchCityList for this state is served
                    // from the database without a request.
                    databaseHandler.insertCities(cities);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> list = new ArrayList<>();
                            for (City city : cities) {
                                list.add(city.getName());
                            }
                            // The adapter is set even when the list is empty, and then any typed
                            // city fails the "valid city" check.
                            autoCities.setAdapter(new RegNumAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, list));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case WebService.DUMMY_TICKET:
                try {
                    // Starts with the success text and switches to the cancelled text when Status
                    // is anything but "1". For Status "0" the dialog shows "Request Failure", and
                    // OK only closes it.
                    message = getString(R.string.assigned_ticket);
                    JSONObject jsonObject = new JSONObject(response);
                    final String status = jsonObject.getString("Status");
                    if (!status.equals("1")) {
                        message = getString(R.string.cancelled_ticket);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                            dialogBuilder.setTitle(status.equals("1") ? "Request Completed" : "Request Failure");
                            dialogBuilder.setMessage(message);
                            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (status.equals("1")) {
                                        // The inclusive flag pops every back-stack entry, so the
                                        // user returns to the root screen only after a successful
                                        // assignment.
                                        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    }
                                }
                            });
                            // The dialog is built on the UI thread because this callback may not
                            // run on it.
                            dialogBuilder.show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * A failed request leaves the form unchanged, and the user gets no message.
     */
    @Override
    public void onRequestFailure(IOException error, int resultCode) {
    }

    /**
     * Get the collected data and return them in a hash map.
     *
     * @return The details filled by the call center agent.
     */
    private HashMap<String, String> getCollectedDetails() {
        // Unchecked cast: the "Caller" argument must be a String-to-String HashMap holding
        // CallerContact and CallerLanguage. Without it, the first caller lookup throws and the map
        // is returned without the keys from that point on.
        HashMap<String, String> callerInfoHashMap = (HashMap<String, String>)
                getArguments().getSerializable("Caller");
        HashMap<String, String> ticketDetails = new HashMap<>();

        try {
            ticketDetails.put("Token", "API_TOKEN_PLACEHOLDER");
            // UtcMinute and Priority are sent as fixed strings.
            ticketDetails.put("UtcMinute", "330");
            ticketDetails.put("Description", ((AppCompatEditText) rootView.findViewById(R.id.editNature)).getText().toString());
            ticketDetails.put("Priority", "1");
            // CreatedBy is the stored user id, while LastModifiedBy is the stored user name.
            ticketDetails.put("CreatedBy", sharedPrefUtilities.getString("userId"));
            ticketDetails.put("LastModifiedBy", sharedPrefUtilities .getString("userName"));
            ticketDetails.put("BreakdownLocation", ((AppCompatEditText) rootView.findViewById(R.id.editBreakdownLocation)).getText().toString());
            // isAllValidated makes sure a location was picked before this runs; without one this
            // throws a NullPointerException and the catch below returns the map as filled so far.
            ticketDetails.put("BreakdownLattitude", String.valueOf(breakdownLocation.latitude));
            ticketDetails.put("BreakdownLongitude", String.valueOf(breakdownLocation.longitude));
            ticketDetails.put("isDeclined", "false");
            ticketDetails.put("VehicleRegistrationNumber", getArguments().getString("RegNo"));
            ticketDetails.put("BreakdownLocationLandmark", ((AppCompatEditText) rootView.findViewById(R.id.editLandmark)).getText().toString());
            // Route id and default SLA are both looked up with the same selected route name.
            ticketDetails.put("RouteId", routes.get(spnrRoutes.getSelectedItem().toString()));
            ticketDetails.put("DefaultSlaTime", sla.get(spnrRoutes.getSelectedItem().toString()));
            ticketDetails.put("CustomerContactNo", callerInfoHashMap.get("CallerContact"));
            // The type-of-load and direction fields are sent under the generic keys DefaultCol2
            // and DefaultCol3.
            ticketDetails.put("DefaultCol2", ((AppCompatEditText) rootView.findViewById(R.id.editTypeOfLoad)).getText().toString());
            ticketDetails.put("DefaultCol3", ((AppCompatEditText) rootView.findViewById(R.id.editDirection)).getText().toString());
            ticketDetails.put("StateName", autoStates.getText().toString());
            ticketDetails.put("CityName", autoCities.getText().toString());
            ticketDetails.put("CallerLanguage", callerInfoHashMap.get("CallerLanguage"));
            // The job type spinner's text is sent as the warranty.
            ticketDetails.put("Warranty", spnrJobType.getSelectedItem().toString());
            ticketDetails.put("VehicleTagging",
                    ((AppCompatEditText) rootView.findViewById(R.id.editProductVariant)).getText().toString());

            // KmCovered gets the typed text as entered, untrimmed, or an empty string when the
            // field is empty.
            if (((AppCompatEditText) rootView.findViewById(R.id.editTravelled)).getText().toString() != null &&
                    !((AppCompatEditText) rootView.findViewById(R.id.editTravelled)).getText().toString().isEmpty()) {
                ticketDetails.put("KmCovered", ((AppCompatEditText) rootView.findViewById(R.id.editTravelled)).getText().toString());
            } else {
                ticketDetails.put("KmCovered", "");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // A return inside finally hands back the map even when another kind of exception is
            // thrown, and that exception is discarded.
            return ticketDetails;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the activity's refresh and search items while this screen is shown; findItem must
        // find both ids in the menu.
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Check all details are filled by the CCE.
     *
     * @return true if all details are filled otherwise false.
     */
    private boolean isAllValidated() {
        ScrollView scrollView = rootView.findViewById(R.id.scrollViewDetails);
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 100 ms on every call, whether validation passes or fails.
        vibrator.vibrate(100);
        ((TextInputLayout) rootView.findViewById(R.id.tilBreakdown)).setErrorEnabled(false);
        ((TextInputLayout) rootView.findViewById(R.id.tilNature)).setErrorEnabled(false);

        // Checks run in form order and stop at the first failure, showing its error. The order is
        // state, state in list, city, city in list, route, location, job type, nature of problem
        // and kms reading.
        if (autoStates.getText().toString().equals("")) {
            scrollView.scrollTo(scrollView.getBottom(), 0);
            autoStates.requestFocus();
            generalUtilities.showKeyboard(autoStates);
            tilStates.setError("Please select state");
            return false;
        }

        // contains is an exact, case-sensitive match on the untrimmed text, stricter than the
        // case-insensitive match the city focus listener uses.
        if (!((RegNumAdapter) autoStates.getAdapter()).getList().contains(autoStates.getText().toString())) {
            scrollView.scrollTo(scrollView.getBottom(), 0);
            autoStates.requestFocus();
            generalUtilities.showKeyboard(autoStates);
            tilStates.setError("Please select a valid state");
            return false;
        }

        if (autoCities.getText().toString().equals("")) {
            scrollView.scrollTo(scrollView.getBottom(), 0);
            autoCities.requestFocus();
            generalUtilities.showKeyboard(autoCities);
            tilCities.setError("Please select city");
            return false;
        }

        // A null adapter means no city list is loaded for the current state, because editing the
        // state clears it.
        if (autoCities.getAdapter() == null || !((RegNumAdapter) autoCities.getAdapter()).getList().contains(autoCities.getText().toString())) {
            scrollView.scrollTo(scrollView.getBottom(), 0);
            autoCities.requestFocus();
            generalUtilities.showKeyboard(autoCities);
            tilCities.setError("Please select a valid city");
            return false;
        }

        // Position 0 or below counts as no route chosen.
        if (spnrRoutes.getSelectedItemPosition() <= 0) {
            spnrRoutes.setError("Please select a route");
            scrollView.scrollTo(scrollView.getBottom(), 0);
            return false;
        }

        // Both the address text and the picked coordinates are required; editing the state clears
        // the text even though breakdownLocation keeps its value.
        if (((AppCompatEditText) rootView.findViewById(R.id.editBreakdownLocation)).getText().toString().trim().
                equals("") || breakdownLocation == null) {
            ((TextInputLayout) rootView.findViewById(R.id.tilBreakdown)).setErrorEnabled(false);
            ((TextInputLayout) rootView.findViewById(R.id.tilBreakdown)).
                    setError("Please pick up the location of breakdown");
            scrollView.scrollTo(scrollView.getBottom(), 0);
            return false;
        }

        // Position 0 or below counts as no job type chosen.
        if (spnrJobType.getSelectedItemPosition() <= 0) {
            spnrJobType.setError("Please select job type");
            scrollView.scrollTo(scrollView.getBottom(), (int) (scrollView.getBottom() / 1.5));
            return false;
        }

        if (((AppCompatEditText) rootView.findViewById(R.id.editNature)).getText().toString().trim().equals("")) {
            ((TextInputLayout) rootView.findViewById(R.id.tilNature)).setErrorEnabled(false);
            ((TextInputLayout) rootView.findViewById(R.id.tilNature)).setError("Please specify the nature of problem");
            scrollView.scrollTo(scrollView.getBottom(), (int) (scrollView.getBottom() / 1.5));
            return false;
        }

        // The kms reading is required here, so the empty-string branch in getCollectedDetails is
        // never reached from the two buttons.
        if (((AppCompatEditText) rootView.findViewById(R.id.editTravelled)).getText().toString().trim().equals("")) {
            ((TextInputLayout) rootView.findViewById(R.id.kmsReading)).setErrorEnabled(false);
            ((TextInputLayout) rootView.findViewById(R.id.kmsReading)).setError("Please enter kms reading");
            scrollView.scrollTo(scrollView.getBottom(), (int) (scrollView.getBottom() / 1.5));
            return false;
        }
        return true;
    }

    /**
     * Validates states,cities and routes are filled by CCE.
     *
     * @return true if all details are filled otherwise false.
     */
    private boolean isLocationValidated() {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 100 ms on every call, just like isAllValidated.
        vibrator.vibrate(100);
        ((TextInputLayout) rootView.findViewById(R.id.tilBreakdown)).setErrorEnabled(false);
        ((TextInputLayout) rootView.findViewById(R.id.tilNature)).setErrorEnabled(false);

        // Runs the same first five checks as isAllValidated, without scrolling, because the picker
        // needs a valid city, state and route.
        if (autoStates.getText().toString().equals("")) {
            autoStates.requestFocus();
            generalUtilities.showKeyboard(autoStates);
            tilStates.setError("Please select state");
            return false;
        }

        if (!((RegNumAdapter) autoStates.getAdapter()).getList().contains(autoStates.getText().toString())) {
            autoStates.requestFocus();
            generalUtilities.showKeyboard(autoStates);
            tilStates.setError("Please select a valid state");
            return false;
        }

        if (autoCities.getText().toString().equals("")) {
            autoCities.requestFocus();
            generalUtilities.showKeyboard(autoCities);
            tilCities.setError("Please select city");
            return false;
        }

        if (autoCities.getAdapter() == null || !((RegNumAdapter) autoCities.getAdapter()).getList().contains(autoCities.getText().toString())) {
            autoCities.requestFocus();
            generalUtilities.showKeyboard(autoCities);
            tilCities.setError("Please select a valid city");
            return false;
        }

        // Position 0 or below counts as no route chosen; the location and the remaining fields are
        // not checked here.
        if (spnrRoutes.getSelectedItemPosition() <= 0) {
            spnrRoutes.setError("Please select a route");
            return false;
        }
        return true;
    }

    /**
     * Set the text change listener to autoState/autoCities and disable error on change.
     *
     * @param textView the textview which change its value.
     */
    private void setTextChangeListener(final AutoCompleteTextView textView) {
        // The same kind of watcher is attached to both the state and the city field.
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit in either field clears the error on both.
                tilStates.setErrorEnabled(false);
                tilCities.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only a state edit resets the dependent data: the location text, the city
                // suggestions and the city text. Clearing the city text fires the city field's
                // watcher, which only clears errors.
                if (textView == autoStates) {
                    ((AppCompatEditText) rootView.findViewById(R.id.editBreakdownLocation)).setText("");
                    autoCities.setAdapter(null);
                    autoCities.setText("");
                }
            }
        });
    }
}
