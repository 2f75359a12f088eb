package in.alnovo.volvocustomer.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;

/**
 * The pull-to-zoom list of the profile screen, under the app's own name.
 */
public class PullToZoomListView extends PullToZoomListViewEx {

    public PullToZoomListView(Context context) {
        super(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
