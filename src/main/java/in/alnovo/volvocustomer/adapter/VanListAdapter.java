/*
 * Renders Van rows showing the dealer van name, a timestamp, the distance rounded to whole
 * kilometres and, only for entries of the VAN type, a green or red connection dot. One row can be
 * highlighted: setSelectedIndex stores the index and redraws the list, and getView gives that
 * position a grey background and every other one white. getCount, getItem and getItemId all work
 * from the vans list by position.
 */
package in.alnovo.volvocustomer.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.fragment.AllVansFragment;
import in.alnovo.volvocustomer.model.Van;

import java.util.ArrayList;

public class VanListAdapter extends ArrayAdapter<Van> {


    private final Activity context;
    /**
     * Holds -1 when no row is highlighted.
     */
    private int selectedIndex;
    private int layoutId;
    private ArrayList<Van> vans;

    public VanListAdapter(Activity context, int layoutId, ArrayList<Van> vans) {
        super(context, layoutId, vans);
        this.context = context;
        this.layoutId = layoutId;
        this.vans = vans;
        selectedIndex = -1;
    }

    private static class ViewHolder {
        private TextView txtVanDealerName, txtDuration, txtDistance, txtOpenTickets;
        private ImageView imgIsConnected;
        private LinearLayout linearLayout;
    }

    public  void  setSelectedIndex(int index){
        // notifyDataSetChanged makes the visible rows bind again, so the old highlight turns white
        // and the new one turns grey.
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts straight from vans, so changes made to that list show up after the next
        // notifyDataSetChanged.
        return vans.size();
    }

    @Override
    public Van getItem(int index) {
        return vans.get(index);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup root) {
        View rowView = view;
        ViewHolder viewHolder;

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(layoutId, root, false);
            viewHolder = new ViewHolder();

            viewHolder.txtVanDealerName = rowView.findViewById(R.id.txtVanDealerName);
            viewHolder.txtDuration = rowView.findViewById(R.id.txtDuration);
            viewHolder.txtDistance = rowView.findViewById(R.id.txtDistance);
            viewHolder.imgIsConnected = rowView.findViewById(R.id.imgIsConnected);
            viewHolder.linearLayout = rowView.findViewById(R.id.linearLayout);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.txtVanDealerName.setText(vans.get(position).getDealerVanName());
        viewHolder.txtDuration.setText(String.valueOf(vans.get(position).getTimeStamp()));
        // Math.round rounds halves up, so 12.5 shows as "13 km" and 0.4 as "0 km".
        viewHolder.txtDistance.setText(String.valueOf(Math.round(vans.get(position).getDistance())) + " km");
        // The type must equal AllVansFragment.VAN exactly. Other entries get INVISIBLE, which
        // hides the dot but keeps its space, so the row layout lines up.
        if (vans.get(position).getType().equals(AllVansFragment.VAN)) {
            viewHolder.imgIsConnected.setImageResource(vans.get(position).isConnected() ? R.drawable.shape_filled_cirlce_green : R.drawable.shape_filled_cirlce_red);
            // Visibility is set back on each bind because a recycled row may still be hidden from
            // a non-VAN entry.
            viewHolder.imgIsConnected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgIsConnected.setVisibility(View.INVISIBLE);
        }

        // For example, with selectedIndex 3 only row 3 is grey. The white branch is needed so a
        // recycled row does not keep the grey background of an earlier selection.
        if(selectedIndex != -1 && position == selectedIndex){
            viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#E1E0E0"));
        }else{
            viewHolder.linearLayout.setBackgroundColor(Color.WHITE);
        }

        return rowView;
    }
    @Override
    public long getItemId(int position) {
        // The item id is just the position, so it shifts whenever vans is reordered.
        return position;
    }
}
