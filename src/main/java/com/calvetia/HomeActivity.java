/*
 * Hosts the app's home screen: two swipeable tabs (task list and execution log), a floating action
 * button whose action follows the selected tab, and a navigation drawer whose chosen action runs
 * only after the drawer has closed. At creation it starts a trigger service for each trigger type
 * that has enabled tasks, checks Play services, sends usage stats and checks for a TextToSpeech
 * engine. On each start it reports the screen to the analytics tracker and may show a review
 * request dialog based on a stored startup count and the user's earlier answer. Dialog button
 * callbacks either start a purchase or forward a delete confirmation or cancellation to the task
 * list fragment.
 */
package com.calvetia;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.enums.AnswerOfReviewRequest;
import com.calvetia.fragment.dialog.RecommendUpgradeDialog;
import com.calvetia.fragment.dialog.ReviewRequestDialog;
import com.calvetia.helper.ServiceStarter;
import com.calvetia.util.LogUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.m2.dialog.DialogFragmentListener;
import com.m2.util.AndroidUtil;

public class HomeActivity extends BaseActivity
        implements DialogFragmentListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used both as the log tag and as the analytics screen name in onStart.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * These indices must match the page order in SectionsPagerAdapter, the ICONS array and the
     * switch in mPageChangeListener.
     */
    private static final int TAB_INDEX_TASKS = 0;
    private static final int TAB_INDEX_LOGS = 1;

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    DrawerLayout mDrawerLayout;
    Toolbar mToolBar;
    FloatingActionButton mActionBtn;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Written by mPageChangeListener and read by the action button's click listener; it starts
     * false, matching the task tab shown first.
     */
    private boolean historyTabSelected;

    @Override
    protected void onPurchaseSuccess(String purchaseData) {
        LogUtil.d(TAG, "[onPurchaseSuccess] purchaseData: " + purchaseData);
    }

    /**
     * When the base class reports that an upgrade is needed, the dialog's positive button reaches
     * purchase() through onClickPositiveButton; otherwise the task add screen opens.
     */
    void startTaskAddActivityIfDontNeedsUpgrade() {

        if (needsUpgradeBeforeOperation()) {
            new RecommendUpgradeDialog().show(getFragmentManager(), "rec_upgrade");
        } else {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), TaskAddActivity_.class);
            startActivity(intent);
        }
    }

    private ServiceStarter mServiceStarter;
    /**
     * Built once in onCreate and reused each time the settings entry is picked in the drawer.
     */
    Intent settingActivityIntent = new Intent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        // mServiceStarter must exist before the startTriggerService calls below, and both
        // animations must be loaded before initView attaches the page listener that plays them.
        mServiceStarter = new ServiceStarter(getApplicationContext());
        settingActivityIntent.setClass(getApplicationContext(), SettingsActivity.class);
        mRemoveBtnAnim = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_right);
        mNewBtnAnim = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_left);
        initView();

        // Start trigger service.
        startTriggerService(CalvetiaContent.Tasks.TriggerType.CALENDAR);
        // Each trigger type is checked on its own, so only types with at least one enabled task
        // get their service started.
        startTriggerService(CalvetiaContent.Tasks.TriggerType.BATTERY);
        startTriggerService(CalvetiaContent.Tasks.TriggerType.SCREEN);
        startTriggerService(CalvetiaContent.Tasks.TriggerType.HEADSET);
        startTriggerService(CalvetiaContent.Tasks.TriggerType.APP);
        startTriggerService(CalvetiaContent.Tasks.TriggerType.WEATHER);
        startTriggerService(CalvetiaContent.Tasks.TriggerType.BLUETOOTH);

        // Show the error dialog if Google Play services has a user recoverable error.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
            Log.w(TAG, "GooglePlayService is user recoverble error.");
            // The dialog may be null, so it is shown only when one is returned.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result, this, 0);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
        // GoogleAnalytics.
        GoogleAnalytics.getInstance(this).enableAutoActivityReports(getApplication());
        sendUsageStatAsync();

        // Check TextToSpeech engines whether TextToSpeech engine is installed.
        checkInstalledTTS();

    }

    @Override
	protected void onStart() {
		LogUtil.d(TAG, "[onStart]");
		super.onStart();
        Tracker t = ((CalvetiaApplication) this.getApplication()).getTracker(
                CalvetiaApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.AppViewBuilder().build());

        CalvetiaApplication application = (CalvetiaApplication)getApplication();
        // The flag is cleared below after being read, so the review check runs at most once until
        // something sets the attribute to true again.
        boolean revReqEnable = (boolean)application.getAttribute("review_request_enable", false);
        if (revReqEnable) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int count = pref.getInt(
                getString(R.string.pref_key_startcount), 0);
            String ansOfRevReq = pref.getString(
                getString(R.string.pref_key_review_request_answer), null);
            LogUtil.d(TAG, "[onStart] startupCount: " + count + ", reviewRequestAnswer: " + ansOfRevReq);
            if (ansOfRevReq == null) {
                // With no stored answer the dialog appears on every start from the 20th on, e.g. a
                // count of 25 shows it.
                if (count >= 20)
                    new ReviewRequestDialog().show(getFragmentManager(), "review_request");
            } else {
                if (AnswerOfReviewRequest.NO.code().equals(ansOfRevReq)) {
                    // After a NO answer it reappears on every 20th start, e.g. 40 and 60 but not
                    // 41.
                    if ((count % 20) == 0)
                        new ReviewRequestDialog().show(getFragmentManager(), "review_request");
                } else if (AnswerOfReviewRequest.LATER.code().equals(ansOfRevReq)) {
                    // After a LATER answer it reappears every 10 starts past 20, e.g. 30 and 40
                    // but not 35; Java's remainder keeps the sign, so a count of 10 also gives 0.
                    // Any other stored answer shows nothing.
                    if (((count-20) % 10) == 0)
                        new ReviewRequestDialog().show(getFragmentManager(), "review_request");
                }
            }
            application.addAttribute("review_request_enable", false);
        }
        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        // The first drawer entry is marked checked on every start.
        navView.getMenu().getItem(0).setChecked(true);
	}

    @SuppressWarnings("UnusedDeclaration")
    public void onClickMenuConsume(MenuItem menuItem) {
        LogUtil.d(TAG, "[onClickMenuConsume]");
        // Only in debuggable builds: looks up the purchase token of the upgrade item of type
        // "inapp", consumes it and logs the response; a RemoteException is only printed.
        if (AndroidUtil.isDebaggable(getApplicationContext())) {
            try {
                String purchaseToken = getPurchasedToken(getUpgradeItemId(), "inapp");
                LogUtil.d(TAG, "[onClickMenuConsume] purchaseToken: " + purchaseToken);
                int result = consume(purchaseToken);
                printResponse(result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        setContentView(R.layout.activity_home);
        mToolBar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        mActionBtn = (FloatingActionButton)findViewById(R.id.activity_home_btn_new);
        mActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the log tab the button deletes every task log row, since the selection is
                // null; on the task tab it adds a task.
                if (historyTabSelected) {
                    getContentResolver().delete(CalvetiaContent.TaskLog.CONTENT_URI, null, null);
                } else {
                    startTaskAddActivityIfDontNeedsUpgrade();
                }
            }
        });

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager)findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);
        tabs.setOnPageChangeListener(mPageChangeListener);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.ic_add_black_24dp, GravityCompat.START);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_action_new, R.string.label_task_desc, R.string.dialog_title_task_desc) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();

                // tappedNavMenuId is set in onNavigationItemSelected, which also closes the
                // drawer, so the chosen action starts only once the close has finished.
                switch (tappedNavMenuId) {
                    case R.id.nav_share:
                        startAppInvitesActivity();
                        break;
                    case R.id.nav_review:
                        // Opens the app's store listing.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.calvetia"));
                        startActivity(intent);
                        break;
                    case R.id.nav_feedback:
                        // Opens a mail composer with a fixed recipient and subject.
                        Intent sendtoIntent = new Intent(Intent.ACTION_SENDTO);
                        sendtoIntent.setData(Uri.parse("mailto:support@example.com"));
                        sendtoIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Calvetia");
                        startActivity(sendtoIntent);
                        break;
                    case R.id.nav_document:
                        // Opens the documentation page in a browser.
                        Intent docIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-docs.example/docs/index.html"));
                        startActivity(docIntent);
                        break;
                    case R.id.nav_settings:
                        startActivity(settingActivityIntent);
                        break;

                }
                // Reset so that a later close with no entry tapped, such as a swipe, does nothing.
                tappedNavMenuId = 0;
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Enables the toolbar's home button so that taps reach mDrawerToggle through
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_home_section1);
        mToolBar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        // setup navigationView, TextView of version, and setListener.
        NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The version label sits in the drawer's first header view.
        TextView version = (TextView) navigationView.getHeaderView(0).findViewById(R.id.version);
        version.setText(getVersionString());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // The toggle consumes the home button tap by opening or closing the drawer.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Trigger the initial synchronize of the drawer
    // state after the Activity's onRestoreInstanceState has completed.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onPostCreate]");
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration on so the toggle can update its indicator.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClickPositiveButton(DialogFragment dialogFragment, Bundle args) {
        LogUtil.d(TAG, "[onClickPositiveButton]");
        // Any dialog other than the upgrade one is handled as a delete confirmation from the task
        // list, whose live fragment is looked up at the task tab index.
        if (dialogFragment instanceof RecommendUpgradeDialog) {
            purchase();
        } else {
            ((TaskListFragment) mSectionsPagerAdapter.findFragmentByPosition(mViewPager, TAB_INDEX_TASKS)).deleteTasks();
        }
    }

    @Override
    public void onClickNegativeButton(DialogFragment dialogFragment, Bundle args) {
        // A negative answer on the upgrade dialog does nothing; on any other dialog the pending
        // delete is cancelled.
        if (!(dialogFragment instanceof RecommendUpgradeDialog)) {
            ((TaskListFragment) mSectionsPagerAdapter.findFragmentByPosition(mViewPager, TAB_INDEX_TASKS)).cancelDelete();
        }
    }

    class SectionsPagerAdapter extends FragmentPagerAdapter
            implements PagerSlidingTabStrip.IconTabProvider {

        /**
         * getItem, getPageTitle and ICONS each cover exactly these two positions.
         */
        private static final int TAB_COUNT = 2;

        /**
         * Indexed by tab position, so a position above 1 would throw
         * ArrayIndexOutOfBoundsException.
         */
        private final int[] ICONS = {R.drawable.ic_view_list_white_36dp, R.drawable.ic_history_white_36dp};

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Stays null for a position outside both tabs; getCount keeps the pager within 0 and
            // 1.
            Fragment fragment = null;

            switch (i) {
                case TAB_INDEX_TASKS:
                    fragment = new TaskListFragment();
                    break;
                case TAB_INDEX_LOGS:
                    fragment = new TaskExecLogListFragment();
                    break;
            }

            return fragment;
        }
        @Override
        public int getPageIconResId(int position) {
            return ICONS[position];
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = null;

            switch (position) {
                case TAB_INDEX_TASKS:
                    title = getString(R.string.title_activity_home_section1);
                    break;
                case TAB_INDEX_LOGS:
                    title = getString(R.string.title_activity_home_section2);
                    break;
            }

            return title;
        }
        public Fragment findFragmentByPosition(ViewPager viewPager, int position) {
            // FragmentPagerAdapter returns the fragment already added for this position when there
            // is one, so callers get the live tab instance rather than a new one.
            return (Fragment)instantiateItem(viewPager, position);
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Each tab switch sets the button's role flag, plays the matching rotation, recolours
            // the button and changes the toolbar title; other positions change nothing.
            switch(position) {
                case TAB_INDEX_TASKS:
                    historyTabSelected = false;
                    mActionBtn.startAnimation(mNewBtnAnim);
                    mActionBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent)));
                    getSupportActionBar().setTitle(R.string.title_activity_home_section1);
                    break;
                case TAB_INDEX_LOGS:
                    historyTabSelected = true;
                    mActionBtn.startAnimation(mRemoveBtnAnim);
                    mActionBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.attention)));
                    getSupportActionBar().setTitle(R.string.title_activity_home_section2);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private Animation mNewBtnAnim;
    private Animation mRemoveBtnAnim;

    private void startTriggerService(CalvetiaContent.Tasks.TriggerType triggerType) {
        // The service starter is called only when mTaskManager reports an enabled task for this
        // trigger type.
        if (mTaskManager.existEnableTask(triggerType)) {
            mServiceStarter.start(triggerType);
        }
    }

    /**
     * Holds the id of the drawer entry tapped last, or 0 once onDrawerClosed has handled it.
     */
    int tappedNavMenuId;
    /**
     * Called when an item in the navigation menu is selected.
     *
     * @param item The selected item
     * @return true to display the item as the selected item
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        LogUtil.d(TAG, "[onClick] onNavigationItemSelected: " + item);
        // The id is only stored here; closing the drawer leads to onDrawerClosed in mDrawerToggle,
        // which runs the matching action.
        tappedNavMenuId = item.getItemId();
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
}
