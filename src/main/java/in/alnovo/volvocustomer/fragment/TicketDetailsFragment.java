/*
 * Fills the ticket details screen with customer, vehicle, breakdown, van or dealer, and escalation
 * data. notifyUpdate is called by the host after onCreateView and picks the ticket as the activity
 * tab does: from ViewPagerFragment for open tickets, otherwise from the local database. Vehicle
 * and escalation fields are parsed from JSON strings held on the ticket, and route and product
 * variant names come from database lookup tables. The TYPE argument decides whether the van and
 * escalation cards are filled or hidden.
 */
package in.alnovo.volvocustomer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.model.Ticket;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;
import in.alnovo.volvocustomer.util.GeneralUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketDetailsFragment extends Fragment {

    private View rootView;
    private DatabaseHandler databaseHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ticket_details, container, false);
            // databaseHandler serves the lookup-table values for the route and the product
            // variant.
            databaseHandler = new DatabaseHandler(getActivity());
        }
        return rootView;
    }

    //Update data into views.
    public void notifyUpdate() {
        // Runs on every update, so setBold is applied again to text views that are already bold.
        boldAllChildViews(rootView.findViewById(R.id.linearLayoutRoot));

        Ticket ticket;
        if (ViewPagerFragment.ticketType.equals("open")) {
            ticket = ViewPagerFragment.ticket;
        } else if (ViewPagerFragment.ticketType.equals("close")) {
            ticket = new DatabaseHandler(getActivity()).getTicket(ViewPagerFragment.ticket.getTicketId(), "close");
        } else {
            ticket = new DatabaseHandler(getActivity()).getTicket(ViewPagerFragment.ticket.getKamId(), "cancelled");
        }

        // ecd and acd stay 0 unless both distance strings are non-null.
        int ecd = 0;
        int acd = 0;
        String wm = "Not Available";
        if(ticket.getEstimatedDistance() != null && ticket.getActualDistance() != null) {
            // An empty string or the text "null" counts as 0, and commas are removed first, so
            // "1,250" becomes 1250. Text that is not a whole number, such as "12.5", makes
            // parseInt throw, and nothing in this method catches that.
            ecd = Integer.parseInt((ticket.getEstimatedDistance().equals("") || ticket.getEstimatedDistance().equals("null")) ? "0" : ticket.getEstimatedDistance().replace(",", ""));
            acd = Integer.parseInt((ticket.getActualDistance().equals("") || ticket.getActualDistance().equals("null")) ? "0" : ticket.getActualDistance().replace(",", ""));
        }

        //CUST INFO
        ((TextView) rootView.findViewById(R.id.txtTicketId)).setText("Ticket ID - " + (ViewPagerFragment.ticket.getTicketIdAlias().equals("null") ? "N/A" : ViewPagerFragment.ticket.getTicketIdAlias()));
        ((TextView) rootView.findViewById(R.id.txtAssignedTo)).setText(ticket.getAssignedTo());
        ((TextView) rootView.findViewById(R.id.txtCreatedBy)).setText(ticket.getUserName());
        ((TextView) rootView.findViewById(R.id.txtCreationTime)).setText(ticket.getCreationTime());
        ((TextView) rootView.findViewById(R.id.txtLastModifiedBy)).setText(ticket.getLastModifiedBy());
        ((TextView) rootView.findViewById(R.id.txtLastModifiedTime)).setText(ticket.getLastModifiedTime());
        ((TextView) rootView.findViewById(R.id.txtBreakdownLoc)).setText(ticket.getBreakdownLocation());
        ((TextView) rootView.findViewById(R.id.txtBreakdownLandmark)).setText(ticket.getBreakdownLocationLandmark());
        ((TextView) rootView.findViewById(R.id.txtRoute)).setText(databaseHandler.getValue(DatabaseHandler.TABLE_ROUTES, DatabaseHandler.KEY_NAME, DatabaseHandler.KEY_ID, ticket.getRouteId()));
        ((TextView) rootView.findViewById(R.id.txtECD)).setText(ecd + " + " + ecd + " = " + (ecd + ecd));
        ((TextView) rootView.findViewById(R.id.txtACD)).setText(acd + " + " + acd + " = " + (acd + acd));
        ((TextView) rootView.findViewById(R.id.txtBreakdownTravelled)).setText(ticket.getKmCovered().replaceAll("\\.0$", ""));
        ((TextView) rootView.findViewById(R.id.txtDriverName)).setText(ticket.getDriverName());
        ((TextView) rootView.findViewById(R.id.txtDriverContact)).setText(ticket.getCustomerContactNo());
        ((TextView) rootView.findViewById(R.id.txtOwnerName)).setText(ticket.getOwnerName());
        ((TextView) rootView.findViewById(R.id.txtOwnerContact)).setText(ticket.getOwnerContact());
        ((TextView) rootView.findViewById(R.id.txtOwnerLocation)).setText(ticket.getOwnerLocation());

        //VEHICLE INFO
        try {
            // Vehicle fields come from a stored JSON string; a missing key stops the rest of this
            // block.
            JSONObject vehicleObj = new JSONObject(ticket.getVehicleJson());
            ((TextView) rootView.findViewById(R.id.txtRegNumber)).setText(filterIfNull(vehicleObj.getString("RegistrationNo")));
            ((TextView) rootView.findViewById(R.id.txtChassis)).setText(filterIfNull(vehicleObj.getString("VehicleNumberPlate")));
            ((TextView) rootView.findViewById(R.id.txtModel)).setText(filterIfNull(vehicleObj.getString("ModelNumber")));
            ((TextView) rootView.findViewById(R.id.txtProductVariant)).setText(databaseHandler.getValue(DatabaseHandler.TABLE_PRODUCT_VARIANT, DatabaseHandler.KEY_VEHICLE_TYPE_TAGGING, DatabaseHandler.KEY_VEHICLE_TYPE_ID, vehicleObj.getString("ModelNumber").trim()));
            ((TextView) rootView.findViewById(R.id.txtVehicleType)).setText(filterIfNull(vehicleObj.getString("VehicleType")));
            ((TextView) rootView.findViewById(R.id.txtInstallation)).setText(filterIfNull(vehicleObj.getString("VehicleInstallationDate")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //BREAKDOWN INFO
        ((TextView) rootView.findViewById(R.id.txtTypeOfLoad)).setText(ticket.getDefaultCol2());
        ((TextView) rootView.findViewById(R.id.txtDirection)).setText(ticket.getDefaultCol3());
        ((TextView) rootView.findViewById(R.id.txtNatureOfProblem)).setText(ticket.getDescription());

        // getArguments() must hold a TYPE entry. When it equals "cancelled", the van and
        // escalation cards are hidden and their fields are left unfilled.
        if (getArguments().get("TYPE").equals("cancelled")) {
            rootView.findViewById(R.id.cardViewVan).setVisibility(View.GONE);
            rootView.findViewById(R.id.cardViewEscal).setVisibility(View.GONE);
        } else {

            //VAN / DEALER INFO
            try {
                // wm stays "Not Available" when the workshop name is the text "null" or when a
                // getter returns null, which the catch absorbs. Otherwise it is the name, a line
                // break and the dealer's first contact number.
                if(!ticket.getWmName().equals("null")) wm = ticket.getWmName() + "\n" + ticket.getDealerContactNumber1();
            } catch (NullPointerException ex) {

            }
            ((TextView) rootView.findViewById(R.id.txtVanInfo)).setText((ticket.getAssignedTo().equalsIgnoreCase("dealer")) ? "Dealer Information" : "Van Information");
            ((TextView) rootView.findViewById(R.id.txtVanIdLabel)).setText((ticket.getAssignedTo().equalsIgnoreCase("dealer")) ? "Dealer ID" : "Van ID");
            ((TextView) rootView.findViewById(R.id.txtVanId)).setText(ticket.getDealerOrVanId());
            ((TextView) rootView.findViewById(R.id.txtEOSTeamMember)).setText(ticket.getDealerOrVanName());
            ((TextView) rootView.findViewById(R.id.txtDealerName)).setText(ticket.getDealerName());
            ((TextView) rootView.findViewById(R.id.txtDealerContact)).setText(ticket.getDealerOrServiceEngContactNumber());
            ((TextView) rootView.findViewById(R.id.txtWorkshop)).setText(wm);
            ((TextView) rootView.findViewById(R.id.txtDealerState)).setText(ticket.getDealerState());

            //ESCALATION LEVEL
            try {
                // Only a Status of "1" is read. Each list entry whose ManagerLevel, trimmed and
                // upper-cased, is "WM" overwrites txtWM, so the last match wins, and txtWM keeps
                // its earlier text when nothing matches.
                JSONObject jsonObject = new JSONObject(ticket.getEscalationLevelJson());
                if (jsonObject.getString("Status").equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("EscalationLevelList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if(jsonArray.getJSONObject(i).getString("ManagerLevel").trim().toUpperCase().equals("WM")) {
                            TextView textView = rootView.findViewById(R.id.txtWM);
                            textView.setText(object.getString("ManagerName") + "\n" + object.getString("ManagerPhoneNo"));
                        }
                    }
                }
            } catch (Exception e) {
                // A parse error or missing key skips the remaining escalation entries; the van
                // fields above are already set.
                e.printStackTrace();
            }
        }


    }

    //Make all text views bold.
    public void boldAllChildViews(ViewGroup parent) {
        // Walks the tree depth-first from the last child to the first, recursing into each
        // ViewGroup and bolding every leaf TextView, including subclasses such as Button and
        // EditText.
        for (int index = parent.getChildCount() - 1; index >= 0; index--) {
            final View child = parent.getChildAt(index);
            if (child instanceof ViewGroup) {
                boldAllChildViews((ViewGroup) child);
            } else {
                if (child != null) {
                    if (child instanceof TextView) {
                        GeneralUtilities generalUtilities = new GeneralUtilities(getActivity());
                        generalUtilities.setBold(child);
                    }
                }
            }
        }
    }

    /**
     * Only the literal text "null" is replaced; any other value, including an empty string, is
     * returned as given.
     */
    private String filterIfNull(String text) {
        if (text.equals("null")) text = "Not Available";
        return text;
    }
}
