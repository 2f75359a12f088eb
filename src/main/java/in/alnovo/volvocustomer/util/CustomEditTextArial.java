/*
 * Edit text widget that loads the arial.ttf asset and applies it as its typeface in each of its
 * three constructors. The font is therefore set whether the view is built in code or inflated from
 * XML, with or without a default style. Each instance reads the asset again. The onDraw override
 * only delegates to the superclass.
 */
package in.alnovo.volvocustomer.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditTextArial extends AppCompatEditText {

    public CustomEditTextArial(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "arial.ttf"));
    }

    public CustomEditTextArial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "arial.ttf"));
    }

    public CustomEditTextArial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "arial.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
