/*
 * Renders TicketActivity entries as rows with a grey-tinted icon, a bold title and a subtitle.
 * getView inflates a row and caches its child views in a ViewHolder only when no recycled view is
 * given, then binds all three fields on every call. A subtitle that is null, empty or the text
 * "null" is shown as "Not Available".
 */
package in.alnovo.volvocustomer.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.model.TicketActivity;

import java.util.ArrayList;

public class TicketActivityListAdapter extends ArrayAdapter<TicketActivity> {

    private final Activity context;
    private int layoutId;
    private ArrayList<TicketActivity> information;

    public TicketActivityListAdapter(Activity context, int layoutId, ArrayList<TicketActivity> information) {
        super(context, layoutId, information);
        this.context = context;
        this.layoutId = layoutId;
        this.information = information;
    }


    private static class ViewHolder {
        private TextView txtTitle, txtSubtitle;
        private ImageView imgIcon;
    }

    @Override
    public View getView(int position, View view, ViewGroup root) {
        View rowView = view;
        ViewHolder viewHolder;

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(layoutId, root, false);
            viewHolder = new ViewHolder();

            viewHolder.txtTitle = rowView.findViewById(R.id.txtTitle);
            viewHolder.txtSubtitle = rowView.findViewById(R.id.txtSubtitle);
            viewHolder.imgIcon = rowView.findViewById(R.id.imgIcon);
            // The tint is the same for every row, so it is set once at inflation, and recycled
            // rows keep it.
            viewHolder.imgIcon.setColorFilter(Color.parseColor("#8c9192"));
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.imgIcon.setImageResource(information.get(position).getIcon());
        viewHolder.txtTitle.setText(information.get(position).getTitle());
        // BOLD is re-applied on each bind; on an already bold recycled view it stays bold.
        viewHolder.txtTitle.setTypeface(viewHolder.txtTitle.getTypeface(), Typeface.BOLD);
        String str ;
        // A null subtitle makes equals throw, and the catch shows the same "Not Available" text as
        // the checks below.
        try {
            str = information.get(position).getSubtitle();
            // For example, "" and "null" both become "Not Available", while any other text is
            // shown as is.
            if(str.equals("") || str.equals("null"))
            {
                str = "Not Available";
            }
            viewHolder.txtSubtitle.setText(str);
        } catch (NullPointerException ex) {
            viewHolder.txtSubtitle.setText("Not Available");
        }
        return rowView;
    }

}
