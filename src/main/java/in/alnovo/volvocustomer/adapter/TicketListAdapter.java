/*
 * Shows Ticket rows with an alias, two SLA texts and a subtitle that depends on whether the list
 * holds open tickets, and supports a text search on the alias. The adapter shares the caller's
 * tickets list with ArrayAdapter and keeps its own copy, allTickets, taken at construction. filter
 * clears tickets and refills it from that copy, so a later empty query restores the full set. Each
 * bound row slides in from the bottom when its position is past the last bound one, and from the
 * top otherwise.
 */
package in.alnovo.volvocustomer.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.model.Ticket;

import java.util.ArrayList;
import java.util.Locale;

public class TicketListAdapter extends ArrayAdapter<Ticket> {

    private final Activity context;
    private int layoutId;
    private ArrayList<Ticket> tickets;
    private String ticketType;
    /**
     * Starts at -1, so the first row bound, position 0, counts as moving down and uses
     * up_from_bottom.
     */
    private int lastPosition = -1;
    /**
     * Filled once in the constructor; tickets added to the caller's list later are not in it and
     * drop out after the next filter call.
     */
    private ArrayList<Ticket> allTickets;

    public TicketListAdapter(Activity context, int layoutId, ArrayList<Ticket> tickets, String ticketType) {
        super(context, layoutId, tickets);
        this.context = context;
        this.layoutId = layoutId;
        this.tickets = tickets;
        this.allTickets = new ArrayList<>();
        this.allTickets.addAll(tickets);
        this.ticketType = ticketType;
    }


    private static class ViewHolder {
        private TextView txtTicketId, txtResolutionSla, txtResponseSla, txtSubtitle;
    }

    @Override
    public View getView(int position, View view, ViewGroup root) {
        View rowView = view;
        ViewHolder viewHolder;

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(layoutId, root, false);
            viewHolder = new ViewHolder();

            viewHolder.txtTicketId = rowView.findViewById(R.id.txtTicketId);
            viewHolder.txtResolutionSla = rowView.findViewById(R.id.txtResolutionSla);
            viewHolder.txtResponseSla = rowView.findViewById(R.id.txtResponseSla);
            viewHolder.txtSubtitle = rowView.findViewById(R.id.txtSubtitle);

            // The bold typeface and the fixed red and green icon tints are set once per inflated
            // row and carried along when it is recycled.
            viewHolder.txtTicketId.setTypeface(viewHolder.txtTicketId.getTypeface(), Typeface.BOLD);
            ImageView imgResponse  = rowView.findViewById(R.id.imgResSla);
            imgResponse.setColorFilter(ContextCompat.getColor(context ,R.color.color_volvo_Red));

            ImageView imgResolution  = rowView.findViewById(R.id.imgRepSla);
            imgResolution.setColorFilter(ContextCompat.getColor(context ,R.color.color_volvo_Green));

            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        String ticketIdAlias = tickets.get(position).getTicketIdAlias();
        // For example, "null" or "" show as "N/A", and any other alias is shown unchanged.
        String ticketIdText = (ticketIdAlias.equals("null") || ticketIdAlias.equals(""))? "N/A" : ticketIdAlias;
         viewHolder.txtTicketId.setText(ticketIdText);
        viewHolder.txtResolutionSla.setText(tickets.get(position).getDefaultSlaTime());
        viewHolder.txtResponseSla.setText(tickets.get(position).getTotalTicketLifeCycleTimeSla());
        // Only the exact text "open" shows the status; any other ticketType, "Open" included,
        // takes the last-modified branch.
        if(ticketType.equals("open")){
            viewHolder.txtSubtitle.setText("Current Status : " + tickets.get(position).getTicketStatusAlias());
        }else{

            String lastModifiedTime = tickets.get(position).getLastModifiedTime();
            // An empty or "null" time gives the fixed not-available text; otherwise the time
            // follows "Last Modified On" and two spaces.
            String lastModifiedTimeText = (lastModifiedTime.equals("") || lastModifiedTime.equals("null"))? "Last Modified Time is Not Available" : "Last Modified On  "+ lastModifiedTime;
            viewHolder.txtSubtitle.setText(lastModifiedTimeText);
        }
        // For example, binding position 4 after 3 uses up_from_bottom, and then binding 2 uses
        // down_from_top, because lastPosition is updated after each bind.
        Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        rowView.startAnimation(animation);
        lastPosition = position;

        return rowView;
    }

    /**
     * Cuts the value to length characters and appends an ellipsis. For example, "ABCDEFG" with
     * length 4 becomes "ABCD…", while "ABC" is set unchanged.
     */
    private void setUpValue(TextView textView, String value, int length) {
        if (value.length() > length) {
            String st = value.substring(0, length) + "\u2026";
            textView.setText(st);
        } else {
            textView.setText(value);
        }
    }
    /**
     * Lowercases the query with the default locale and empties tickets. An empty query refills it
     * with all of allTickets; otherwise only tickets whose lowercased alias contains the query are
     * added, so "tk1" keeps "TK10" and "ATK1". notifyDataSetChanged then redraws the list.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        tickets.clear();
        if (charText.length() == 0) {
            tickets.addAll(allTickets);
        } else {
            for(Ticket ticket : allTickets)
            {
                if (ticket.getTicketIdAlias().toLowerCase(Locale.getDefault()).contains(charText))

                {
                    tickets.add(ticket);
                }
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public boolean isEnabled(int position) {

      // Every row is enabled, so each one can be tapped.
      return (true);
    }

}
