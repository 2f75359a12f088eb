/*
 * Shows the history entries of the ticket held in ViewPagerFragment's static fields, either as a
 * list or as an empty-state message. onCreateView inflates the layout once and caches it, and
 * notifyUpdate must run after that because it writes into that cached view. For an "open" ticket
 * the history JSON comes from the ticket object; otherwise it is read from the closed-tickets
 * table of the local database by ticket ID. Each element of the JSON array becomes an
 * ActivityHistory, with owner and time taken from keys chosen by the ticket type.
 */
package in.alnovo.volvocustomer.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.adapter.ActivityHistoryListAdapter;
import in.alnovo.volvocustomer.model.ActivityHistory;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for activity history
 */
public class ActivityHistoryFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps one inflated layout across repeated onCreateView calls, so
        // notifyUpdate always fills the view that is on screen.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list, container, false);
            rootView.findViewById(R.id.linearLayoutHeader).setVisibility(View.GONE);
            rootView.findViewById(R.id.linearLayoutRoot).setBackgroundColor(Color.WHITE);
        }
        return rootView;

    }

    /**
     * Needs rootView, ViewPagerFragment.ticketType and ViewPagerFragment.ticket to be set already;
     * a null in any of them throws NullPointerException.
     */
    public void notifyUpdate() {

        ArrayList<ActivityHistory> list = new ArrayList<>();
        String historyJson=null;
        // Any type other than "open" takes the database branch.
        if(ViewPagerFragment.ticketType.equals("open")) {
            historyJson = ViewPagerFragment.ticket.getHistoryJson();
        }else{
             DatabaseHandler dh = new DatabaseHandler(getActivity());
             historyJson = dh.getValue(DatabaseHandler.TABLE_CLOSED_TICKETS, DatabaseHandler.KEY_HISTORY_JSON, DatabaseHandler.KEY_TICKET_ID, ViewPagerFragment.ticket.getTicketId());
        }
        try {
            // A null or empty string skips parsing, so the list stays empty and the empty message
            // is shown.
            if(historyJson != null && !historyJson.equals("")) {
                JSONArray historyArray = new JSONArray(historyJson);
                for (int i = 0; i < historyArray.length(); i++) {
                    JSONObject object = historyArray.getJSONObject(i);

                    ActivityHistory ticketHistory;

                    // A missing key throws JSONException and ends the loop at this element.
                    String owner = (ViewPagerFragment.ticketType.equals("open")) ? object.getString("ActivityTicketsOpenCreatedBy") : object.getString("ActivityTicketsCloseCreatedBy");
                    ticketHistory = new ActivityHistory(R.mipmap.ic_query_builder_black_24dp, owner,
                            object.getString("Remarks"),
                            object.getString("TicketStatusAlias"),
                            (ViewPagerFragment.ticketType.equals("open")) ? object.getString("ActivityTicketsOpenCreationTime") : object.getString("ActivityTicketsCloseCreationTime"));

                    list.add(ticketHistory);
                }
            }
        } catch (JSONException e) {
            // Entries parsed before the failing element stay in the list and are still shown by
            // the finally block.
            e.printStackTrace();
        }finally {
            // Runs after success, parse failure or empty/null JSON alike, so the screen always
            // ends in either the empty message or the list, the other one cleared.
            if(list.size() <= 0) {
                TextView txtEmptyList = rootView.findViewById(R.id.txtEmptyList);
                txtEmptyList.setText("Do not have any activity at the moment");
                txtEmptyList.setVisibility(View.VISIBLE);
                ((ListView) rootView.findViewById(R.id.listView)).setAdapter(null);

            }else {
                rootView.findViewById(R.id.txtEmptyList).setVisibility(View.GONE);
                ListView listView = rootView.findViewById(R.id.listView);
                listView.setPadding(0, 10, 0, 150);
                listView.setDividerHeight(0);
                ActivityHistoryListAdapter adapter = new ActivityHistoryListAdapter(getActivity(), R.layout.layout_history_list, list);
                listView.setAdapter(adapter);
            }
        }
    }

}
