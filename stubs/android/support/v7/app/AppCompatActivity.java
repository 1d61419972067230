/*
 * Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7, not served): a support-v4
 * FragmentActivity whose support action bar is the framework action bar built on the toolbar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.Window;

public class AppCompatActivity extends FragmentActivity {

    /** Makes the toolbar this activity's action bar; the theme must have no window action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Gives the framework ActionBar; appcompat's gives its own support ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /**
     * r7's FragmentActivity leaves an options menu without visible items unprepared, and a toolbar
     * action bar then ignores its home button; here, as in appcompat, an empty menu is prepared.
     */
    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return super.onPreparePanel(featureId, view, menu)
                || (featureId == Window.FEATURE_OPTIONS_PANEL && menu != null && !menu.hasVisibleItems());
    }
}
