/*
 * Backs a filterable list of strings that uses case-insensitive substring matching. The
 * constructor keeps an unfiltered copy in tempItems. The Filter searches that copy off the main
 * thread and collects the matches in a fresh list, then publishResults clears the adapter and adds
 * each match. Because clear and add go through ArrayAdapter, they change items itself, which
 * getView and getList read, while tempItems stays the full set for every later search.
 */
package in.alnovo.volvocustomer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RegNumAdapter extends ArrayAdapter<String> {

    private Context context;
    private int resource;
    private List<String> items;
    private List<String> tempItems;
    private List<String> suggestions;


    public RegNumAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);

        this.context = context;
        this.resource = resource;
        this.items = items;

        this.tempItems = new ArrayList<>(items); // unfiltered copy searched by the filter
        // Starts empty; each filtering run below replaces it with a new list.
        this.suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resource, parent, false);
        }

        // Reads from items, the list that publishResults empties and refills, so positions refer
        // to the current matches.
        String name = items.get(position);
        if (name != null) {
            // The row layout must contain android.R.id.text1; without it the row is returned with
            // no text set.
            TextView textView = view.findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setText(name);
            }
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        // Returns the custom nameFilter in place of ArrayAdapter's own filter, so searches run
        // against tempItems.
        return nameFilter;
    }

    /**
     * Returns the live list, so after a search it holds only the last published matches and not
     * the full set.
     */
    public List<String> getList() {
        return items;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Puts the chosen string itself into the text field when a result is picked.
            return resultValue.toString();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint yields empty FilterResults with count 0, and publishResults then
            // leaves the list as it was.
            if (constraint != null) {
                // Each filtering run fills a new list, so a run on the filter thread never changes
                // the results that publishResults is still reading on the main thread.
                suggestions = new ArrayList<>();
                for (String name : tempItems) {
                    // Both sides are lowercased, so the query "ab" matches "CAB-1" and "ab9" but
                    // not "a-b".
                    if (name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(name);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
               return  new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<String> filterList = (ArrayList<String>) results.values;
            // Only a run with at least one match replaces the list, so a query with no matches
            // leaves the previous rows on screen.
            if (results != null && results.count > 0) {
                clear();
                for (String name : filterList) {
                    add(name);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
