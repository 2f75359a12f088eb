/*
 * TabLayout that restyles the label of each tab passed to addTab(Tab). init loads the arial.ttf
 * asset once per layout from every constructor. Each added tab's view is then searched, and every
 * direct TextView child gets that typeface at 20 sp.
 */
package in.alnovo.volvocustomer.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {

    /**
     * Set by init in every constructor, so it is ready before any tab can be added.
     */
    private Typeface mTypeface;

    public CustomTabLayout(Context context) {
        super(context);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "arial.ttf");
    }

    @Override
    public void addTab(Tab tab) {
        super.addTab(tab);
        // super.addTab has to run first so that the tab's view exists. The code treats child 0 as
        // the container of tab views and indexes it by the tab's position.
        ViewGroup mainView = (ViewGroup) getChildAt(0);
        ViewGroup tabView = (ViewGroup) mainView.getChildAt(tab.getPosition());
        int tabChildCount = tabView.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabView.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTextSize(20);
                ((TextView) tabViewChild).setTypeface(mTypeface, Typeface.NORMAL);
            }
        }
    }
}
