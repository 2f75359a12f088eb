/*
 * Shows one of three ticket lists (open, closed or cancelled), chosen by the "TYPE" argument, in a
 * searchable list whose rows open a detail pager, and lets the user refresh it from the server.
 * The open list arrives ready-made in the "LIST" argument. Closed and cancelled lists are read
 * from the local database with a "false" or "true" argument. A refresh sends a request whose reply
 * comes back in onRequestCompleted, where parseTickets turns the JSON into Ticket objects and
 * populateTicketList rebuilds the list. The options menu is kept in a field once
 * onPrepareOptionsMenu has run, and the search and refresh handlers rely on it to toggle the wifi
 * and refresh items.
 */
package in.alnovo.volvocustomer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.alnovo.volvocustomer.KeyAccountManager;
import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.adapter.TicketListAdapter;
import in.alnovo.volvocustomer.controller.WebServiceHandler;
import in.alnovo.volvocustomer.controller.WebServiceListener;
import in.alnovo.volvocustomer.model.Ticket;
import in.alnovo.volvocustomer.model.WebService;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;
import in.alnovo.volvocustomer.util.GeneralUtilities;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own web-service listener, search query and close listener, and click
 * listener for the search icon, so all of these callbacks share the menu, searchView and adapter
 * fields.
 */
public class TicketListFragment extends Fragment implements WebServiceListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener {

    /**
     * Kept across onCreateView calls so the built view, adapter and loaded data are reused when
     * the fragment is shown again.
     */
    private View rootView;

    private GeneralUtilities generalUtilities;

    private DatabaseHandler databaseHandler;

    private SharedPrefUtilities sharedPrefUtilities;

    private WebServiceHandler webServiceHandler;

    /**
     * Null until onPrepareOptionsMenu runs; setRefreshActionState checks for null, but the search
     * handlers dereference it directly.
     */
    private Menu menu;

    private TicketListAdapter ticketListAdapter;

    /**
     * "open", "close", or any other value, which every three-way test here treats as the cancelled
     * list.
     */
    private String ticketType;

    private SearchView searchView;

    // Google Analytics tracker
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and loads; later calls, such as coming back from the detail
        // pager, return the same view without re-reading arguments or the database.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list, container, false);
            rootView.findViewById(R.id.linearLayoutFooter).setVisibility(View.GONE);
            rootView.findViewById(R.id.linearLayoutHeader).setVisibility(View.GONE);

            // Requires an arguments bundle; without one this throws, and a missing TYPE makes the
            // later equals calls throw.
            ticketType = getArguments().getString("TYPE");

            databaseHandler = new DatabaseHandler(getActivity());
            sharedPrefUtilities = new SharedPrefUtilities(getActivity());
            webServiceHandler = new WebServiceHandler(getActivity());
            generalUtilities = new GeneralUtilities(getActivity());

            // For example, TYPE "open" takes the serialized "LIST" argument, "close" reads
            // getTickets("false"), and anything else reads getTickets("true").
            ArrayList<Ticket> tickets = ticketType.equals("open") ? (ArrayList<Ticket>) getArguments().getSerializable("LIST") : databaseHandler.getTickets(ticketType.equals("close") ? "false" : "true");
            populateTicketList(tickets);

            // The tracker may be null, which onResume checks before sending a screen view.
            mTracker = ((KeyAccountManager) getActivity().getApplication()).getDefaultTracker();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title uses the same three-way test on ticketType as onCreateView, and it is set
        // again on every resume.
        new GeneralUtilities(getActivity()).setUpActionBar(this, ticketType.equals("open") ? "Open Tickets" : ticketType.equals("close") ? "Close Tickets" : "Cancelled Tickets", R.mipmap.ic_action_arrow_back);

        if (mTracker != null) {
            mTracker.setScreenName(ticketType.equals("open") ? "Open Tickets List" : ticketType.equals("close") ? "Close Tickets List" : "Cancelled Tickets List");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Builds a new adapter on each call instead of updating the old one. A null list throws inside
     * the try and is only printed, leaving the previous list on screen.
     */
    private void populateTicketList(final ArrayList<Ticket> tickets) {
        try {

            if (tickets.size() <= 0) {
                rootView.findViewById(R.id.txtEmptyList).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.txtEmptyList).setVisibility(View.GONE);
            }

            // Non-open lists are sorted in place by Ticket's natural ordering; the open list keeps
            // the order it was given in.
            if (!ticketType.equals("open"))
                Collections.sort(tickets);

            ticketListAdapter = new TicketListAdapter(getActivity(), R.layout.layout_ticket_list, tickets, ticketType);

            ListView listView = rootView.findViewById(R.id.listView);
            listView.setDividerHeight(0);
            listView.setAdapter(ticketListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The keyboard may still be up from the search view, so it is hidden before
                    // navigating away.
                    generalUtilities.hideKeyboard();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TICKET", tickets.get(position));
                    // The list type is passed on unchanged so the pager receives the same TYPE
                    // this fragment got.
                    bundle.putString("TYPE", getArguments().getString("TYPE"));

                    Fragment fragment = new ViewPagerFragment();
                    fragment.setArguments(bundle);
                    // Using replace with addToBackStack lets Back return here, where the cached
                    // rootView brings the list back as it was.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).addToBackStack("MAIN").commit();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When offline this does nothing: no spinner is shown and no request is sent.
     */
    private void callOpenAndCloseTicketApi() {
        if (generalUtilities.isConnected()) {
            setRefreshActionState(true);
            // The handler is shared, so this fragment registers itself before each request so that
            // the reply reaches onRequestCompleted or onRequestFailure.
            webServiceHandler.webServiceListener = TicketListFragment.this;
            HashMap<String, String> entityMap = getTicketListParams(sharedPrefUtilities, generalUtilities);
            // Open tickets use OPEN_TICKETS and every other type CLOSED_TICKETS; onRequestCompleted
            // relies on these codes to pick how the result is handled.
            webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint() + "Api/Ticket?kam=1&TicketType=" + (ticketType.equals("open") ? "open" : "close"), ticketType.equals("open") ? WebService.OPEN_TICKETS : WebService.CLOSED_TICKETS, entityMap, false);
        }
    }

    /**
     * The form of a ticket list request (OPEN_TICKETS or CLOSED_TICKETS); MainActivity sends the
     * same form for the open list it passes to this fragment.
     */
    public static HashMap<String, String> getTicketListParams(SharedPrefUtilities sharedPrefUtilities, GeneralUtilities generalUtilities) {
        // Asks for one page of at most 100 tickets starting at offset 0, between the stored
        // last-sync date and the current time; nothing here updates that stored date.
        HashMap<String, String> entityMap = new HashMap<String, String>();
        entityMap.put("Token", "alnovo");
        entityMap.put("KamUserId", sharedPrefUtilities.getString("userId"));
        entityMap.put("UtcMinute", "330");
        entityMap.put("Limit", "100");
        entityMap.put("FromDate", sharedPrefUtilities.getDate("lastSyncOfTickets"));
        entityMap.put("ToDate", generalUtilities.getCurrentTime());
        entityMap.put("OffSet", "0");
        return entityMap;
    }

    @Override
    public void onRequestCompleted(String response, final int api) {
        // Starts empty, so a reply that fails to parse still runs the UI step with zero tickets;
        // for example, an open request with Status "0" stores 0 under "open" and shows the
        // empty-list message.
        final ArrayList<Ticket> tickets = new ArrayList<>();
        try {
            parseTickets(response, tickets);
        } catch (final Exception e) {
            // The dialog reports the parse error, and the finally block still runs, so the spinner
            // is reset.
            generalUtilities.showAlertDialog("Request Failure", e.getMessage());
        } finally {
            // If the fragment has been detached before the reply arrives, nothing runs, including
            // the spinner reset.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // OPEN_TICKETS is the open-ticket request: the count is stored and the
                        // list replaced directly, even when empty. Any other api is a closed or
                        // cancelled sync, which is saved to the database and shown only if
                        // something arrived, so an empty response leaves the current list in
                        // place.
                        if (api == WebService.OPEN_TICKETS) {
                            sharedPrefUtilities.setValue("open", tickets.size());
                            populateTicketList(tickets);
                        } else {
                            if (tickets.size() > 0) {
                                databaseHandler.insertTickets(tickets);

                                if (!ticketType.equals("open")) {
                                    // Re-reading from the database shows every stored ticket of
                                    // this type, not only the ones just received, now merged with
                                    // the new inserts.
                                    ArrayList<Ticket> ticketsFromDatabase = databaseHandler.getTickets(ticketType.equals("close") ? "false" : "true");
                                    populateTicketList(ticketsFromDatabase);
                                }
                            }
                        }
                        setRefreshActionState(false);
                    }
                });
            }
        }
    }

    /**
     * Adds the tickets of a ticket list reply (OPEN_TICKETS or CLOSED_TICKETS) to tickets; a Status
     * other than "1" adds none. MainActivity reads the open list it passes to this fragment with it
     * too.
     */
    public static void parseTickets(String response, ArrayList<Ticket> tickets) throws JSONException {
        JSONObject json = new JSONObject(response);
        // A missing Status key makes getString throw a JSONException, which the caller turns into
        // the failure dialog.
        if (json.getString("Status").equals("1")) {
            JSONArray array = json.getJSONArray("TicketList");
            // Every key read below must be present; a missing one throws midway, so tickets keeps
            // the entries added before the bad one.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Ticket ticket = new Ticket();
                ticket.setKamId(object.getString("KamId"));
                ticket.setTicketId(object.getString("Id"));
                ticket.setTicketIdAlias(object.getString("ticketid_alias"));
                ticket.setTicketStatus(object.getString("TicketStatus"));
                ticket.setBreakdownLatitude(object.getString("BreackDownLatitude"));
                ticket.setBreakdownLongitude(object.getString("BreackDownLongitude"));
                ticket.setAssignToUserLatitude(object.getString("AssignedToUserLatitude"));
                ticket.setAssignToUserLongitude(object.getString("AssignedToUserLongitude"));
                ticket.setEstimatedTimeForJobCompletion(object.getString("EstimatedTimeForJobComplitionSubmitTime"));
                // Only some fields pass through filterIfNull; the others keep a literal "null" as
                // their text.
                ticket.setRepairCost(filterIfNull(object.getString("RepairCost")));
                ticket.setSuggestionComment(filterIfNull(object.getString("SuggestionComment")));
                ticket.setTotalTicketLifeCycleTimeSla(filterIfNull(object.getString("TotalTicketLifeCycleTimeSlab")));
                ticket.setDefaultSlaTime(filterIfNull(object.getString("DefaultSlaTime")));
                ticket.setTicketStatusAlias(filterIfNull(object.getString("TicketStatusAlias")));
                ticket.setLastModifiedBy(filterIfNull(object.getString("LastModifiedBy")));
                ticket.setLastModifiedTime(object.getString("LastModifiedTime"));
                ticket.setCustomerContactNo(filterIfNull(object.getString("CustomeContact_no")));
                ticket.setVehicleRegistrationNumber(object.getString("VehicleRegistrationNo"));
                ticket.setVehicleTagging(object.getString("VehicleTagging"));
                // Normalised before storing, so for example " True " is stored as "true".
                ticket.setIsDeleted(object.getString("IsDeleted").toLowerCase().trim());
                ticket.setCreationTime(object.getString("CreationTime"));
                tickets.add(ticket);
            }
        }
    }

    @Override
    public void onRequestFailure(IOException e, int api) {
        // A failed request only clears the spinner; no message is shown and the list stays as it
        // was.
        setRefreshActionState(false);
    }

    /**
     * A JSON null read with getString arrives as the text "null"; only that exact lowercase text
     * is replaced, so "NULL" or an empty string pass through unchanged.
     */
    private static String filterIfNull(String string) {
        String result;
        if (string.equals("null"))
            result = "Not Available";
        else
            result = string;
        return result;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        // Runs again after every invalidateOptionsMenu, which is how refresh reappears after a
        // search is submitted or a refresh ends.
        menu.findItem(R.id.action_refresh).setVisible(true);

        MenuItem menuItemSearch = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuItemSearch.getActionView();
        // The search view starts collapsed to an icon; tapping it calls onClick, because this
        // fragment is its search-click listener.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnSearchClickListener(this);
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(getResources().getColor(R.color.textColorPrimary));
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_refresh:
                callOpenAndCloseTicketApi();
                break;
            case R.id.action_search:
                // Wifi and refresh are hidden while the search field is open; onClose shows them
                // again.
                menu.findItem(R.id.action_wifi).setVisible(false);
                menu.findItem(R.id.action_refresh).setVisible(false);
                break;
        }
        // Returning the superclass result means the item is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onClose() {
        menu.findItem(R.id.action_wifi).setVisible(true);
        menu.findItem(R.id.action_refresh).setVisible(true);
        // Returning false lets the SearchView carry out its own collapse.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting rebuilds the menu and clears the filter, so the full list returns rather than
        // staying filtered by the typed text.
        getActivity().invalidateOptionsMenu();
        ticketListAdapter.filter("");
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Each keystroke refilters the adapter, and the adapter decides what counts as a match.
        ticketListAdapter.filter(s);
        return false;
    }

    @Override
    public void onClick(View v) {
        menu.findItem(R.id.action_wifi).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        // The query is cleared each time search opens, so old text does not keep filtering;
        // passing false means nothing is submitted.
        searchView.requestFocus(View.FOCUS_FORWARD);
        searchView.setQuery("", false);
    }

    /**
     * True swaps the refresh icon for a progress view. False invalidates the menu, so the item is
     * rebuilt without the progress view.
     */
    public void setRefreshActionState(boolean refreshing) {
        try {
            if (menu != null) {
                final MenuItem menuItem = menu.findItem(R.id.action_refresh);
                if (menuItem != null) {
                    if (refreshing) {
                        menuItem.setActionView(R.layout.layout_refresh_progress);
                    } else {
                        // Posted through runOnUiThread so the menu is only invalidated on the UI
                        // thread, whichever thread calls this; the activity is checked again
                        // because the fragment can detach before the runnable runs.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null)
                                        getActivity().invalidateOptionsMenu();
                                }
                            });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
