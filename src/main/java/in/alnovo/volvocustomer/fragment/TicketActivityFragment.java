/*
 * Shows a ticket's key fields as an eight-row list with icons, using the shared list layout. The
 * host calls notifyUpdate after the view exists. It reads the static ticket type and ticket from
 * ViewPagerFragment and loads closed or cancelled tickets from the local database before building
 * the rows.
 */
package in.alnovo.volvocustomer.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.adapter.TicketActivityListAdapter;
import in.alnovo.volvocustomer.model.Ticket;
import in.alnovo.volvocustomer.model.TicketActivity;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;

import java.util.ArrayList;

public class TicketActivityFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only once; the header and footer of the shared list layout are hidden because only
        // the list is used.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list, container, false);
            rootView.findViewById(R.id.linearLayoutHeader).setVisibility(View.GONE);
            rootView.findViewById(R.id.linearLayoutFooter).setVisibility(View.GONE);
            rootView.findViewById(R.id.linearLayoutRoot).setBackgroundColor(Color.WHITE);
        }
        return rootView;
    }

    //Notify details to fragment.
    public void notifyUpdate() {
        try {
            Ticket ticket;
            // "open" uses the in-memory ticket as it is, "close" reloads the ticket by its ticket
            // id, and every other type is looked up as "cancelled" by its kam id.
            if (ViewPagerFragment.ticketType.equals("open")) {
                ticket = ViewPagerFragment.ticket;
            } else if (ViewPagerFragment.ticketType.equals("close")) {
                ticket = new DatabaseHandler(getActivity()).getTicket(ViewPagerFragment.ticket.getTicketId(), "close");
            } else {
                ticket = new DatabaseHandler(getActivity()).getTicket(ViewPagerFragment.ticket.getKamId(), "cancelled");
            }
            ArrayList<TicketActivity> listItems = new ArrayList<>();

            listItems.add(new TicketActivity(R.mipmap.ic_label_black_24dp, "Ticket Id", ticket.getTicketIdAlias()));
            listItems.add(new TicketActivity(R.mipmap.ic_account_circle_black_24dp, "Created By", ticket.getUserName()));
            listItems.add(new TicketActivity(R.mipmap.ic_thumb_up_black_24dp, "Assigned To", ticket.getDealerOrVanName()));
            listItems.add(new TicketActivity(R.mipmap.ic_subject_black_24dp, "Problem Description", ticket.getDescription()));
            listItems.add(new TicketActivity(R.mipmap.ic_history_black_24dp, "Estimated Time for Job Completion", ticket.getEstimatedTimeForJobCompletion()));
            listItems.add(new TicketActivity(R.mipmap.ic_build_black_24dp, "Estimated Cost (In Rs.)", ticket.getRepairCost()));
            listItems.add(new TicketActivity(R.mipmap.ic_query_builder_black_24dp, "Ticket Status", ticket.getTicketStatusAlias()));
            // Remarks come from ViewPagerFragment.ticket rather than from the ticket chosen above,
            // so for stored tickets this row shows the in-memory value.
            listItems.add(new TicketActivity(R.mipmap.ic_assignment_black_24dp, "Remarks", ViewPagerFragment.ticket.getSuggestionComment()));

            ListView listView = rootView.findViewById(R.id.listView);
            listView.setPadding(0, 5, 0, 0);
            listView.setDividerHeight(0);
            listView.setAdapter(new TicketActivityListAdapter(getActivity(), R.layout.layout_activity_list, listItems));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
