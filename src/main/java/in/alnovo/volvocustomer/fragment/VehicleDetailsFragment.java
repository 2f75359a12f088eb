/*
 * Shows the owner and caller details for a registration number passed in the fragment arguments,
 * then hands them on to the breakdown step. On first view creation it fills the language spinner
 * from the local database and sends two server requests whose responses arrive in
 * onRequestCompleted: one fills the owner fields, the other builds the caller spinner from
 * non-owner records plus an add-driver entry. Choosing that entry or tapping the submit text opens
 * the new-driver screen, and a successful result triggers a fresh driver request. The next button
 * validates both spinners and adds the breakdown fragment on the back stack, and the call-center
 * card places a phone call once any needed runtime permission is granted.
 */
package in.alnovo.volvocustomer.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import fr.ganfra.materialspinner.MaterialSpinner;

import in.alnovo.volvocustomer.NewDriverActivity;
import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.controller.WebServiceHandler;
import in.alnovo.volvocustomer.controller.WebServiceListener;
import in.alnovo.volvocustomer.model.AppConstants;
import in.alnovo.volvocustomer.model.WebService;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;
import in.alnovo.volvocustomer.util.GeneralUtilities;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;
import static android.content.Context.VIBRATOR_SERVICE;

public class VehicleDetailsFragment extends Fragment implements WebServiceListener {
    /**
     * Inflated once and reused; every helper below finds its views through this root.
     */
    private View rootView;
    private DatabaseHandler databaseHandler;
    private SharedPrefUtilities sharedPrefUtilities;
    private WebServiceHandler webServiceHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only while rootView is null, so returning from the back stack reuses the same
        // view, listeners and loaded data without sending the requests again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_vehicle_details, container, false);

            GeneralUtilities generalUtilities = new GeneralUtilities(getActivity());
            sharedPrefUtilities = new SharedPrefUtilities(getActivity());
            webServiceHandler = new WebServiceHandler(getActivity());
            // Responses arrive through onRequestCompleted, keyed by request code: DRIVER_DETAILS
            // or OWNER_DETAILS.
            webServiceHandler.webServiceListener = this;
            databaseHandler = new DatabaseHandler(getActivity());

            generalUtilities.setBold(rootView.findViewById(R.id.txtOwnerInfo));
            generalUtilities.setBold(rootView.findViewById(R.id.txtCallerInfo));
            generalUtilities.setBold(rootView.findViewById(R.id.txtCallCenter));
            generalUtilities.setBold(rootView.findViewById(R.id.txtSubmit));

            setOnClickListenerOnNext(); // Go to next screen
            setOnclickListenerOnCallCenter(); // For calling Call Center
            fetchLanguages(); // Fetching languages from database
            fetchOwnerDetails();
            fetchDriverDetails(false);
            addNewDriverSetup();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers a fragment destroyed before onCreateView created the handler.
        if (webServiceHandler != null)
            webServiceHandler.cancelRequest();
    }

    private void setOnclickListenerOnCallCenter() {
        rootView.findViewById(R.id.cardViewCallCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and above CALL_PHONE must be granted at runtime. If it isn't, the
                // request goes out with code 1001 and the call is placed later from
                // onRequestPermissionsResult. Below 23 the permission is granted at install, so
                // the call is placed directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1001);
                    } else {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "180000001234"));
                        startActivity(callIntent);
                    }
                } else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "180000001234"));
                    startActivity(callIntent);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1001 belongs only to the call-center request; a denied permission leaves the call
        // unmade.
        if (requestCode == 1001) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "180000001234"));
                startActivity(callIntent);
            }
        }
    }

    private void setOnClickListenerOnNext() {
        rootView.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing moves forward until both spinners hold a real selection; isValidated
                // marks the first one that fails.
                if (isValidated()) {
                    HashMap<String, String> ownerDetails = new HashMap<>();
                    ownerDetails.put("OwnerName", ((AppCompatEditText) rootView.findViewById(R.id.editOwnerName)).getText().toString());
                    ownerDetails.put("OwnerContact", ((AppCompatEditText) rootView.findViewById(R.id.editOwnerContact)).getText().toString());
                    ownerDetails.put("OwnerLocation", ((AppCompatEditText) rootView.findViewById(R.id.editOwnerLocation)).getText().toString());

                    HashMap<String, String> callerDetails = new HashMap<>();
                    callerDetails.put("CallerName", ((MaterialSpinner) rootView.findViewById(R.id.spnrCallerNames)).getSelectedItem().toString());
                    // The caller contact comes from the editable contact field, which the caller
                    // spinner fills but the user can still change.
                    callerDetails.put("CallerContact", ((AppCompatEditText) rootView.findViewById(R.id.editDriverContact)).getText().toString());
                    callerDetails.put("CallerLanguage", ((MaterialSpinner) rootView.findViewById(R.id.spnrLanguages)).getSelectedItem().toString());

                    Bundle bundle = new Bundle();
                    Fragment fragment = new BreakdownDetailsFragment();

                    // The registration number is passed on under the key RegNo, so this fragment
                    // must have been created with REGISTRATION_NUMBER in its arguments.
                    bundle.putString("RegNo", getArguments().getString("REGISTRATION_NUMBER"));
                    bundle.putSerializable("Owner", ownerDetails);
                    bundle.putSerializable("Caller", callerDetails);

                    fragment.setArguments(bundle);

                    // Using add rather than replace keeps this fragment and its cached view under
                    // the breakdown fragment, so going back returns to it as it was left.
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).addToBackStack("MAIN").commit();
                }
            }
        });
    }

    /**
     * The contacts list is offset by one from the spinner's names: index 0 holds "Not Available"
     * and the contact for name i sits at i + 1. Both lists therefore have the same size, and the
     * last index of contacts matches the add-driver entry. For example, two drivers give names [A,
     * B, Add New Driver] and contacts [Not Available, a, b]; position 2 opens the add-driver
     * screen and position 0 writes a.
     */
    private void setOnItemClickListenerOnSpinner(final MaterialSpinner spinner, final ArrayList<String> contacts) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The flag belongs to each listener instance. Every driver reload sets a new listener,
            // so the flag starts over.
            boolean isFirstRun = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (contacts.size() - 1 == position) {
                    // Add Driver Screen
                    Intent intent = new Intent(getActivity(), NewDriverActivity.class);
                    intent.putExtra("REGISTRATION_NUMBER", getArguments().getString("REGISTRATION_NUMBER"));
                    // Started through the activity, so the result comes back with
                    // REQUEST_ADD_NEW_DRIVER and is handled in onActivityResult.
                    getActivity().startActivityForResult(intent, AppConstants.REQUEST_ADD_NEW_DRIVER);
                } else {
                    // The first callback, which the spinner fires by itself when it is first laid
                    // out with the new adapter, only clears the flag so it doesn't overwrite the
                    // contact field; later selections copy the matching contact.
                    if (!isFirstRun)
                        ((AppCompatEditText) rootView.findViewById(R.id.editDriverContact)).setText(contacts.get(position + 1));
                    isFirstRun = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadSpinner(MaterialSpinner spinner, ArrayList<String> data) {
        // The list is handed to the adapter directly, with Android's simple layouts for the closed
        // and dropdown rows.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, data);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    private void fetchLanguages() {
        // Language names are read synchronously from the local table, while drivers and owner come
        // from the server.
        loadSpinner(rootView.findViewById(R.id.spnrLanguages), databaseHandler.getList(DatabaseHandler.TABLE_LANGUAGES));
    }

    private void fetchDriverDetails(boolean progress) {
        HashMap<String, String> params = new HashMap<>();
        // Both requests send the same vehicle-scoped parameters with blank mobile and ticket
        // fields; they differ only in endpoint path and request code.
        params.put("Token", "<API_TOKEN>");
        params.put("VehicleRegistrationNumber", getArguments().getString("REGISTRATION_NUMBER"));
        params.put("CustomerMobile1", "");
        params.put("TicketNo", "");
        // progress is passed straight to the handler. A refresh after adding a driver
        // passes true, so it shows the progress bar.
        webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint() + "Api/ticket", WebService.DRIVER_DETAILS, params, progress);
    }

    private void fetchOwnerDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", "<API_TOKEN>");
        params.put("VehicleRegistrationNumber", getArguments().getString("REGISTRATION_NUMBER"));
        params.put("CustomerMobile1", "");
        params.put("TicketNo", "");
        // The owner request never shows progress; it is sent only once, from onCreateView.
        webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint() + "Api/Customer?customer=jdoe", WebService.OWNER_DETAILS, params, false);
    }

    @Override
    public void onRequestCompleted(final String response, int requestCode) {
        // Each branch parses the response first and touches views only inside runOnUiThread. A
        // parse error or missing key is printed and leaves the screen as it was.
        switch (requestCode) {
            case WebService.DRIVER_DETAILS:
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    final ArrayList<String> driverNames = new ArrayList<>();
                    final ArrayList<String> driverContacts = new ArrayList<>();

                    // This placeholder at index 0 creates the one-slot offset that
                    // setOnItemClickListenerOnSpinner relies on.
                    driverContacts.add("Not Available");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Only records whose CustomerVehicleIsOwnwer reads "false", in any letter
                        // case, become callers. Names and contacts are appended together so they
                        // stay aligned.
                        if (jsonArray.getJSONObject(i).getString("CustomerVehicleIsOwnwer").equalsIgnoreCase("false")) {
                            driverNames.add(jsonArray.getJSONObject(i).getString("CustomerName"));
                            driverContacts.add(jsonArray.getJSONObject(i).getString("CustomerMobile1"));
                        }
                    }

                    driverNames.add("Add New Driver"); // Adding for Add New Driver

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MaterialSpinner spnrDrivers = rootView.findViewById(R.id.spnrCallerNames);
                            loadSpinner(spnrDrivers, driverNames);
                            // A reload replaces both the adapter and the listener, so a newly
                            // added driver appears along with its contact.
                            setOnItemClickListenerOnSpinner(spnrDrivers, driverContacts);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case WebService.OWNER_DETAILS:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final String name = jsonObject.getString("CustomerCustomerName");
                    final String contact = jsonObject.getString("CustomerMobileNumber1");
                    // The location field is filled from CustomerState.
                    final String location = jsonObject.getString("CustomerState");

                    // The UI update is skipped when the fragment no longer has an activity.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((AppCompatEditText) rootView.findViewById(R.id.editOwnerName)).setText(name);
                                ((AppCompatEditText) rootView.findViewById(R.id.editOwnerContact)).setText(contact);
                                ((AppCompatEditText) rootView.findViewById(R.id.editOwnerLocation)).setText(location);
                            }
                        });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onRequestFailure(IOException e, int requestCode) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        (menu.findItem(R.id.action_refresh)).setVisible(false);
        (menu.findItem(R.id.action_search)).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    private boolean isValidated() {
        // A position of 0 or less is rejected, which covers no selection (-1) as well as the first
        // entry. The language check runs first, so at most one error shows per tap.
        if (((MaterialSpinner) rootView.findViewById(R.id.spnrLanguages)).getSelectedItemPosition() <= 0) {
            setErrorOn(rootView.findViewById(R.id.spnrLanguages), "Please select a language.");
            return false;
        } else if (((MaterialSpinner) rootView.findViewById(R.id.spnrCallerNames)).getSelectedItemPosition() <= 0) {
            setErrorOn(rootView.findViewById(R.id.spnrCallerNames), "Please select Caller/Driver name.");
            return false;
        }
        return true;
    }

    private void setErrorOn(View view, String message) {
        ((MaterialSpinner) view).setError(message);
        // The error text comes with a 100 ms vibration. The cast above means the view passed in
        // must be a MaterialSpinner.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    private void addNewDriverSetup() {
        rootView.findViewById(R.id.txtSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewDriverActivity.class);
                intent.putExtra("REGISTRATION_NUMBER", getArguments().getString("REGISTRATION_NUMBER"));
                // Started from the activity with REQUEST_ADD_NEW_DRIVER, the same path the
                // spinner's last entry uses.
                getActivity().startActivityForResult(intent, AppConstants.REQUEST_ADD_NEW_DRIVER);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The driver list is refreshed, with progress shown, only when the add-driver screen
        // finished with RESULT_OK and set the boolean extra RESULT to true. Missing data or a
        // false extra leaves the spinner unchanged.
        if (requestCode == AppConstants.REQUEST_ADD_NEW_DRIVER) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getBooleanExtra("RESULT", false))
                    fetchDriverDetails(true);
            }
        }
    }
}
