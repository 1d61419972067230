/*
 * Stand-in for android.support.v4.app.ActionBarDrawerToggle (support-v4 after r7, not served):
 * ties the activity's action bar home button to the start drawer of a DrawerLayout. The
 * navigation icon is left as the activity sets it.
 */
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;
    private boolean mDrawerIndicatorEnabled = true;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        // drawerImageRes is ignored here, while the support library's toggle shows that image as
        // the home indicator.
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /** Describes the home button by what a tap on it will do now. */
    public void syncState() {
        ActionBar actionBar = mActivity.getActionBar();
        if (mDrawerIndicatorEnabled && actionBar != null) {
            actionBar.setHomeActionContentDescription(mDrawerLayout.isDrawerOpen(GravityCompat.START)
                    ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
        }
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        mDrawerIndicatorEnabled = enable;
        syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /** Opens or closes the drawer on the home item; true when it did. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && mDrawerIndicatorEnabled) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }
}
