/*
 * Renders ActivityHistory entries as list rows, each a card tinted by the entry's status. getView
 * inflates the row layout only when no recycled view is passed in, and keeps the looked-up child
 * views in a ViewHolder stored as the row's tag, so a recycled row skips the findViewById calls.
 * Each row shows the assigned-by, description and status text passed through checkNull, the date
 * as received, the entry's icon resource, and a card background color that getColorCode picks from
 * the status string.
 */
package in.alnovo.volvocustomer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.model.ActivityHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActivityHistoryListAdapter extends ArrayAdapter<ActivityHistory> {

    /**
     * Kept as an Activity because getView needs its getLayoutInflater, and getColorCode resolves
     * color resources against it.
     */
    private final Activity context;
    private int layoutId;
    /**
     * The same list is handed to the ArrayAdapter superclass, and getView reads rows from it by
     * position.
     */
    private ArrayList<ActivityHistory> information;

    public ActivityHistoryListAdapter(Activity context, int layoutId, ArrayList<ActivityHistory> information) {
        super(context, layoutId, information);
        this.context = context;
        this.layoutId = layoutId;
        this.information = information;
    }


    /**
     * Holds the child views of one inflated row, looked up once and then reused each time that row
     * view is recycled.
     */
    private static class ViewHolder {
        private TextView txtAssignedBy, txtDesc, txtStatus, txtDate;
        private ImageView imgIcon;
        private CardView cardView;
    }

    @Override
    public View getView(int position, View view, ViewGroup root) {
        View rowView = view;
        ViewHolder viewHolder;

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Passing root with attachToRoot false lets the row take its layout params from the
            // list, while the list itself adds the row.
            rowView = inflater.inflate(layoutId, root, false);
            viewHolder = new ViewHolder();

            viewHolder.txtAssignedBy = rowView.findViewById(R.id.txtAssignedBy);
            viewHolder.txtDesc = rowView.findViewById(R.id.txtDesc);
            viewHolder.txtStatus = rowView.findViewById(R.id.txtStatus);
            viewHolder.txtDate = rowView.findViewById(R.id.txtDate);
            viewHolder.imgIcon = rowView.findViewById(R.id.imgIcon);
            viewHolder.cardView = rowView.findViewById(R.id.cardViewTicket);
            // The else branch depends on this: every recycled row comes through here first, so its
            // tag is always a ViewHolder.
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Every field is set on each call, recycled rows included, because a recycled row still
        // shows the values of the position it last held.
        viewHolder.txtAssignedBy.setText(checkNull(information.get(position).getAssignedBy()));
        viewHolder.txtDesc.setText(checkNull(information.get(position).getDesc()));
        viewHolder.txtStatus.setText(checkNull(information.get(position).getStatus()));
        // Unlike the three fields above, the date is shown exactly as the model returns it.
        viewHolder.txtDate.setText(information.get(position).getDate());
        viewHolder.imgIcon.setImageResource(information.get(position).getIcon());
        viewHolder.cardView.setCardBackgroundColor(getColorCode(information.get(position).getStatus()));
        return rowView;
    }

    /**
     * Matches the status exactly and case-sensitively, so "Closed" gives ticketClosed, while
     * "closed" or any text not listed falls to textColorPrimary.
     */
    private int getColorCode(String status) {
        switch (status) {
            case "New":
                return ContextCompat.getColor(context, R.color.ticketNew);
            case "Assigned":
                return ContextCompat.getColor(context, R.color.ticketAssigned);
            case "In Progress":
                return ContextCompat.getColor(context, R.color.ticketInProgress);
            case "Pre Closure":
                return ContextCompat.getColor(context, R.color.ticketPreClosure);
            case "Closed":
                return ContextCompat.getColor(context, R.color.ticketClosed);
            case "Declined":
                return ContextCompat.getColor(context, R.color.ticketDeclined);
            case "Opportunity Lost":
                return ContextCompat.getColor(context, R.color.ticketOpportunityLost);
            default:
                return ContextCompat.getColor(context, R.color.textColorPrimary);
        }
    }

    /**
     * Replaces only the literal text "null" with "N/A". For example, "null" becomes "N/A", and ""
     * or "Open" come back unchanged.
     */
    private String checkNull(String val) {
        if (val.equals("null")) {
            val = "N/A";
        }
        return val;
    }

    /**
     * Parses dateVal with the given pattern and joins the 12-hour HOUR, MINUTE and DAY_OF_WEEK
     * number on separate lines. DATE, the zero-based MONTH and YEAR follow with no separator, so
     * date 5 and month index 2 come out as "52" followed by the year. If parsing throws a
     * ParseException, the input text is returned unchanged.
     */
    private String getFilteredDate(String dateVal, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            Date date = sdf.parse(dateVal);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            return cal.get(Calendar.HOUR) + " : " + cal.get(Calendar.MINUTE) + "\n" + cal.get(Calendar.DAY_OF_WEEK) + "\n" + cal.get(Calendar.DATE) + cal.get(Calendar.MONTH) + cal.get(Calendar.YEAR);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateVal;
    }

}
