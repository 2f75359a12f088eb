/*
 * Lets a customer pick one of their vehicle registration numbers and, after two server checks,
 * moves on to the vehicle details screen. When the view is first built, it requests the customer's
 * numbers, adds hyphens to them and fills the auto-complete box with them. Pressing Next accepts
 * only text that exactly matches a fetched number. It then asks the server about open tickets, and
 * only when none is open does it ask about saved draft tickets. Only an empty draft list opens
 * VehicleDetailsFragment; the other outcomes either show a message in txtError or leave the screen
 * unchanged.
 */
package in.alnovo.volvocustomer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.adapter.RegNumAdapter;
import in.alnovo.volvocustomer.controller.WebServiceHandler;
import in.alnovo.volvocustomer.controller.WebServiceListener;
import in.alnovo.volvocustomer.model.WebService;
import in.alnovo.volvocustomer.util.GeneralUtilities;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationNumberFragment extends Fragment {

    private AutoCompleteTextView txtRegNo;
    private TextView txtError;
    private View rootView;
    private GeneralUtilities generalUtilities;
    private WebServiceHandler webServiceHandler;
    /**
     * Holds the hyphenated, upper-case numbers from the fetch; it stays empty until that response
     * arrives, so until then Next rejects every non-empty input.
     */
    private ArrayList<String> regNo = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its listeners are built only once and reused when the fragment comes back
        // from the back stack, so the registration numbers are fetched only once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_reg_number, container, false);
            txtError = rootView.findViewById(R.id.txtError);
            txtRegNo = rootView.findViewById(R.id.autoRegNumber);
            generalUtilities = new GeneralUtilities(getActivity());
            webServiceHandler = new WebServiceHandler(getActivity());

            // Make some views bold.
            generalUtilities.setBold(rootView.findViewById(R.id.txtRegNumber));
            generalUtilities.setBold(rootView.findViewById(R.id.txtNext));

            //Fill auto complete text view suggestions with reg numbers.
            fetchRegistrationNumbers();

            // When user clicks next button.
            rootView.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Check RegNo exists in the server or not.
                    if (regNo.contains(txtRegNo.getText().toString().trim())) {
                        checkOpenTickets();
                    } else if(txtRegNo.getText().toString().trim().equals("")){
                        showError(getString(R.string.vehicle_not_exists));
                    } else {
                        showError(getString(R.string.contact_to_cce));
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title and back icon are set again when returning from the
        // vehicle details screen.
        generalUtilities.setUpActionBar(this, "Report Breakdown", R.mipmap.ic_action_arrow_back);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the handler stored in the field, which carries the registration fetch; the
        // handlers created in the two check methods are local and are not reached here.
        if (webServiceHandler != null) {
            webServiceHandler.cancelRequest();
        }
    }

    //Check for ticket which is already open.
    private void checkOpenTickets() {
        if (generalUtilities.isConnected()) {
            // A separate handler for this request leaves the listener on the field handler
            // untouched.
            WebServiceHandler webServiceHandler = new WebServiceHandler(getActivity());
            webServiceHandler.webServiceListener = new WebServiceListener() {
                @Override
                public void onRequestCompleted(String response, int api) {
                    try {
                        // A Status of "0" means no open ticket and leads on to the draft check;
                        // "1" shows the warning; any other value, or a parse error, leaves the
                        // screen as it is.
                        if (new JSONObject(response).getString("Status").equals("0")) {
                            checkSavedTickets();
                        } else if (new JSONObject(response).getString("Status").equals("1")) {
                            showError(getResources().getString(R.string.open_ticket_warning));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFailure(IOException exception, int api) {
                }
            };
            HashMap<String, String> requestParam = new HashMap<>();
            requestParam.put("Token", "YOUR_API_TOKEN");
            // Hyphens are removed before sending, so "AB-12-CD-3456" goes out as "AB12CD3456".
            requestParam.put("VehicleRegisterNumber", txtRegNo.getText().toString().replace("-", ""));
            webServiceHandler.requestToServer(new SharedPrefUtilities(getActivity()).getApiEndPoint() + "Api/OpenTicket?kam=1&OpenTicket=tt&OpenTicket1=tt", WebService.OPEN_TICKETS, requestParam, true);
        } else {
            generalUtilities.showAlertDialog("Oops!", getResources().getString(R.string.internet_error), R.drawable.ic_socket_timeout, false);
        }
    }

    //Check for saved draft ticket.
    private void checkSavedTickets() {
        if (generalUtilities.isConnected()) {
            WebServiceHandler webServiceHandler = new WebServiceHandler(getActivity());
            webServiceHandler.webServiceListener = new WebServiceListener() {
                @Override
                public void onRequestCompleted(String response, int api) {
                    try {
                        // An empty draft list means nothing is pending for this vehicle. The
                        // number without hyphens is passed to VehicleDetailsFragment under
                        // REGISTRATION_NUMBER, and the transaction goes on the back stack so that
                        // Back returns here.
                        if (new JSONArray(response).length() <= 0) {
                            Bundle bundle = new Bundle();
                            Fragment fragment = new VehicleDetailsFragment();
                            bundle.putString("REGISTRATION_NUMBER", txtRegNo.getText().toString().replace("-", ""));
                            fragment.setArguments(bundle);
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.main_container, fragment)
                                    .addToBackStack("MAIN")
                                    .commit();
                        } else {
                            // A non-empty draft list stops the report here.
                            showError(getResources().getString(R.string.saved_ticket_warning));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFailure(IOException exception, int api) {
                }
            };
            HashMap<String, String> requestParam = new HashMap<>();
            requestParam.put("Token", "YOUR_API_TOKEN");
            requestParam.put("VehicleRegisterNumber", txtRegNo.getText().toString().replace("-", ""));
            // Sends the same token and hyphen-free number as the open-ticket check, but to the
            // draft-ticket endpoint.
            webServiceHandler.requestToServer(new SharedPrefUtilities(getActivity()).getApiEndPoint() + "Api/OpenTicket?OpenDummyTicket=sd&OpenDummyTicket1=cc&OpenDummyTicket2=vvc", WebService.SAVED_TICKETS, requestParam, true);
        } else {
            generalUtilities.showAlertDialog("Oops!", getResources().getString(R.string.internet_error), R.drawable.ic_socket_timeout, false);
        }
    }

    //Fetch all registration numbers.
    private void fetchRegistrationNumbers() {
        if (generalUtilities.isConnected()) {
            webServiceHandler.webServiceListener = new WebServiceListener() {
                @Override
                public void onRequestCompleted(String response, int api) {
                    try {
                        JSONArray rootArray = new JSONArray(response);
                        // Collected here on the network thread and added to regNo on the UI
                        // thread, where the Next check reads it.
                        final ArrayList<String> numbers = new ArrayList<>();
                        for (int i = 0; i < rootArray.length(); i++) {
                            JSONObject rootJson = rootArray.getJSONObject(i);
                            // Each VehicleRegNo is hyphenated by formatRegistrationNumber and then
                            // upper-cased, giving the exact form the Next check compares against.
                            numbers.add(formatRegistrationNumber(rootJson.getString("VehicleRegNo")).toUpperCase());
                        }
                        // If the fragment has been detached before the response, getActivity() is
                        // null and the fetched numbers are dropped.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    regNo.addAll(numbers);
                                    prepareAutoText(regNo);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFailure(IOException exception, int api) {
                }
            };
            HashMap<String, String> requestParam = new HashMap<>();
            requestParam.put("Token", "YOUR_API_TOKEN");
            // The customer id is the userId value kept in shared preferences.
            requestParam.put("CustomerId", new SharedPrefUtilities(getActivity()).getString("userId"));
            webServiceHandler.requestToServer(new SharedPrefUtilities(getActivity()).getApiEndPoint() + "Api/Customer?regNos=1", WebService.REGISTRATION_NOS, requestParam, true);
        } else {
            generalUtilities.showAlertDialog("Oops!", getResources().getString(R.string.internet_error), R.drawable.ic_socket_timeout, false);
        }
    }

    //Prepare auto complete text view suggestions with reg numbers.
    private void prepareAutoText(final ArrayList<String> regNo) {
        txtRegNo.setThreshold(0);
        txtRegNo.setAdapter(new RegNumAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, regNo));
        txtRegNo.requestFocus();
        // Gaining focus opens the suggestion list through showDropDown and hides any earlier
        // error, so the user can pick a number without typing.
        txtRegNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    txtRegNo.showDropDown();
                    txtError.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the field also hides the error, which covers taps made while the field already
        // has focus and the focus listener does not fire.
        txtRegNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtError.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both items are hidden each time the menu is prepared while this fragment is shown.
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    //Show error method.
    private void showError(final String msg) {
        // Posting to the UI thread lets the response callbacks call this; when the fragment is no
        // longer attached, the message is skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        txtError.setText(msg);
                        txtError.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //Format registration number.
    private String formatRegistrationNumber(String regNum) {
        // Inserts hyphens at builder positions 2, 5 and 8, each counted after the earlier
        // insertions. For example, "AB12CD3456" (10 characters) becomes "AB-12CD3456", then
        // "AB-12-CD3456", then "AB-12-CD-3456". Five or six characters get two hyphens ("AB123"
        // becomes "AB-12-3"), three or four get one ("ABC" becomes "AB-C"), and two or fewer are
        // returned unchanged.
        StringBuilder regNumBuilder = new StringBuilder(regNum);
        if (regNum.length() > 6) {
            regNumBuilder.insert(2, "-");
            regNumBuilder.insert(5, "-");
            regNumBuilder.insert(8, "-");
        } else if (regNum.length() > 4) {
            regNumBuilder.insert(2, "-");
            regNumBuilder.insert(5, "-");
        } else if (regNum.length() > 2) {
            regNumBuilder.insert(2, "-");
        }
        return regNumBuilder.toString();
    }
}
