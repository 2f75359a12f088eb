/*
 * Feeds an expandable list in which the groups are header strings and each child is a key/value
 * pair of strings. Each header string also serves as the key into _listDataChild, so a group's
 * children are found by looking up its title. Every header therefore needs an entry in the map
 * before getChild or getChildrenCount can answer for it. Group and child views inflate their
 * layouts only when no recycled view is given, and they bold their text on each bind. Ids are
 * plain positions and are reported as not stable.
 */
package in.alnovo.volvocustomer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import in.alnovo.volvocustomer.R;

import java.util.AbstractMap.SimpleEntry;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<SimpleEntry<String, String>>> _listDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<SimpleEntry<String, String>>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    /**
     * Works in two steps: the header title at groupPosition selects the child list, and
     * childPosition then picks the entry inside it.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
    }

    /**
     * Child ids restart at 0 in each group, so the same id appears in different groups;
     * hasStableIds returning false matches this.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String key = null;
        // This default stays when the entry's value is null, because toString then throws and the
        // catch below leaves value untouched. The key gets no such guard.
        String value = "Not Available";

        // getChild returns Object, so the entry is cast back to the SimpleEntry type stored in the
        // map.
        key = ((SimpleEntry<String, String>) getChild(groupPosition, childPosition)).getKey().toString();
        try {
            value = ((SimpleEntry<String, String>) getChild(groupPosition, childPosition)).getValue().toString();
        } catch (NullPointerException ex) {

        }
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.layout_exp_list_child, null);
        }

        TextView txtKey = convertView.findViewById(R.id.key);
        // Applying BOLD again to an already bold recycled view keeps it bold, so calling this on
        // every bind is harmless.
        txtKey.setTypeface(txtKey.getTypeface(), Typeface.BOLD);

        txtKey.setText(key);

        TextView txtValue = convertView.findViewById(R.id.value);
        txtValue.setTypeface(txtValue.getTypeface(), Typeface.BOLD);
        txtValue.setText(value);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same title-based lookup as getChild, so the count and the children always come
        // from one list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Group items are the header strings themselves, so the cast from getGroup always holds.
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.layout_exp_list_group, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.title);
        lblListHeader.setTypeface(lblListHeader.getTypeface(), Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change whenever the header or child lists are reordered.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true makes every child clickable, so child click listeners on the list receive
        // the taps.
        return true;
    }
}
