package in.alnovo.volvocustomer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.model.ProfileInfo;

import java.util.ArrayList;

/**
 * Binds each ProfileInfo to a row with an icon, a title and the stored value.
 */
public class ProfileInfoListAdapter extends ArrayAdapter<ProfileInfo> {

    private final Activity context;
    private int layoutId;
    private ArrayList<ProfileInfo> information;

    public ProfileInfoListAdapter(Activity context, int layoutId, ArrayList<ProfileInfo> information) {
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
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.imgIcon.setImageResource(information.get(position).getIcon());
        viewHolder.txtTitle.setText(information.get(position).getTitle());
        viewHolder.txtSubtitle.setText(information.get(position).getValue());
        return rowView;
    }
}
