/*
 * Bold counterpart of the Arial text view: every constructor loads the arialbd.ttf asset and
 * applies it, so the bold face is in place before the view is measured or drawn. Each instance
 * reads the asset again instead of sharing one Typeface. onDraw adds nothing to TextView's own
 * drawing.
 */
package in.alnovo.volvocustomer.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextViewArialBold extends TextView {

    public CustomTextViewArialBold(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "arialbd.ttf"));
    }

    public CustomTextViewArialBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "arialbd.ttf"));
    }

    public CustomTextViewArialBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "arialbd.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
