/*
 * Stand-in for android.support.v4.view.GravityCompat (support-v4 after r7, not served): the
 * framework Gravity constant.
 */
package android.support.v4.view;

import android.view.Gravity;

public class GravityCompat {

    public static final int START = Gravity.START;
}
