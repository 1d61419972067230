/*
 * Stand-in for android.support.v4.content.ContextCompat (support-v4 after r7, not served): the
 * framework Context lookups.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int getColor(Context context, int id) {
        // No theme is applied, unlike ContextCompat from API 23.
        return context.getResources().getColor(id);
    }
}
