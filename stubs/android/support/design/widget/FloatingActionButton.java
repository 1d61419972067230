/*
 * Stand-in for android.support.design.widget.FloatingActionButton (design library, not served):
 * an ImageButton on a round background, tinted by android:backgroundTint or else the theme's
 * accent colour.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the design library's button, no elevation or shadow is set.
        setBackground(new ShapeDrawable(new OvalShape()));
        if (getBackgroundTintList() == null) {
            TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
            setBackgroundTintList(a.getColorStateList(0));
            a.recycle();
        }
    }
}
