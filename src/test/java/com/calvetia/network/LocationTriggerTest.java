package com.calvetia.network;

import static com.calvetia.AppUser.openTask;
import static com.calvetia.AppUser.pick;
import static com.calvetia.AppUser.start;
import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toolbar;

import com.calvetia.AppUser;
import com.calvetia.LocationSelectActivity;
import com.calvetia.R;
import com.calvetia.TaskAddActivity;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.TriggerLocation;
import com.calvetia.fragment.dialog.LocationTriggerDialog;
import com.calvetia.model.TaskManager;
import com.calvetia.service.GeofenceService;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Location tasks: a place picked on the map screen, a geofence per started task, and the task run
 * when the device moves into (or out of) its circle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LocationTriggerTest.ProximityAlerts.class, LocationTriggerTest.DeviceGeocoder.class})
public class LocationTriggerTest {

    /** Tokyo station */
    private static final double LAT = 35.681;
    private static final double LON = 139.767;
    private static final String ADDRESS = "1-9-1 Marunouchi, Chiyoda City, Tokyo";

    /**
     * The framework's proximity alerts, of which Robolectric keeps no record: kept here and fired,
     * as the framework does, when the device's location crosses a circle.
     */
    @Implements(LocationManager.class)
    public static class ProximityAlerts extends ShadowLocationManager {
        /**
         * Each entry is {latitude, longitude, radius, intent}; the expiration is dropped. Static,
         * so it is cleared before each test.
         */
        static final List<Object[]> ALERTS = new ArrayList<>();

        @Implementation
        protected void addProximityAlert(double latitude, double longitude, float radius,
                long expiration, PendingIntent intent) {
            ALERTS.add(new Object[]{latitude, longitude, radius, intent});
        }

        @Implementation
        protected void removeProximityAlert(PendingIntent intent) {
            // Removal matches on the PendingIntent alone.
            ALERTS.removeIf(alert -> alert[3].equals(intent));
        }
    }

    /** The device's geocoding service: it knows Tokyo station. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected void getFromLocation(double latitude, double longitude, int maxResults,
                Geocoder.GeocodeListener listener) {
            // Any point reverse-geocodes to the station, which is where {ADDRESS} in a message
            // comes from.
            listener.onGeocode(Collections.singletonList(station()));
        }

        @Implementation
        protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude,
                Geocoder.GeocodeListener listener) {
            // Only the exact query "Tokyo Station" finds a place; any other name gives an empty
            // list.
            listener.onGeocode(name.equals("Tokyo Station")
                    ? Collections.singletonList(station()) : Collections.emptyList());
        }

        private static Address station() {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, ADDRESS);
            address.setLatitude(LAT);
            address.setLongitude(LON);
            return address;
        }
    }

    // Last location set by moveDevice; null until the first move, so no circle counts as left on
    // that move.
    private Location device;

    @Before
    public void clearAlerts() {
        ProximityAlerts.ALERTS.clear();
    }

    /** The device moves; the proximity alerts whose circle it crossed go off. */
    private void moveDevice(double latitude, double longitude) throws Exception {
        Location to = new Location(LocationManager.GPS_PROVIDER);
        to.setLatitude(latitude);
        to.setLongitude(longitude);
        to.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(to);
        // Iterates over a copy, since the runs an alert sets off can add or remove alerts.
        for (Object[] alert : new ArrayList<>(ProximityAlerts.ALERTS)) {
            Location centre = new Location("");
            centre.setLatitude((Double) alert[0]);
            centre.setLongitude((Double) alert[1]);
            // distanceTo is in metres and compared with the radius; being in before and after the
            // move decides whether a circle was crossed.
            boolean wasIn = device != null && device.distanceTo(centre) <= (Float) alert[2];
            boolean isIn = to.distanceTo(centre) <= (Float) alert[2];
            // Only a crossing fires, with KEY_PROXIMITY_ENTERING true on entry and false on
            // leaving; staying in or out fires nothing.
            if (wasIn != isIn) {
                ((PendingIntent) alert[3]).send(app(), 0,
                        new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, isIn));
                idle();
                // The alert starts GeofenceService, which Robolectric only records, so it is run
                // here to make the task run.
                if (shadowOf(app()).peekNextStartedService() != null) {
                    runStartedService(GeofenceService.class);
                }
            }
        }
        // Stored last so the next move is compared against this one.
        device = to;
    }

    private static long saveLocationTask(boolean entering, boolean exiting, String message) {
        TriggerLocation trigger = new TriggerLocation();
        trigger.latitude = Double.toString(LAT);
        trigger.longitude = Double.toString(LON);
        // A 200 m circle: 35.6815, 139.767 is about 55 m from its centre (0.0005° of latitude),
        // while 35.70, 139.77 is about 2.1 km away.
        trigger.distance = 200;
        trigger.entering = entering;
        trigger.exiting = exiting;
        // Every task here names the same map file, which the map-file test relies on.
        trigger.mapImageFilename = "map_location.png";
        return save(message, fromDialog(trigger), notification(message));
    }

    private static CharSequence notificationText(long taskId) {
        // The notification is posted with the task id as its int id.
        return posted((int) taskId).extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static MenuItem menuItem(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static LatLng cameraTarget(LocationSelectActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMap().getCameraPosition().target;
    }

    @Test
    public void aTapOnTheMapAndCompleteReturnTheMapFileAndThePoint() throws Exception {
        // A tap at the map's centre is expected to give LAT, LON, so the device is put there
        // first.
        moveDevice(LAT, LON);
        LocationSelectActivity activity = start(LocationSelectActivity.class, null);
        View map = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();

        // A down and an up at the same spot make a tap, which places the marker.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                    map.getWidth() / 2f, map.getHeight() / 2f, 0));
        }
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_item_complete, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Extras 1 to 3 are the map image file name and the point's latitude and longitude as
        // strings.
        assertTrue(new File(activity.getFilesDir(), result.getStringExtra("bundle_key_1")).exists());
        assertEquals("35.681", result.getStringExtra("bundle_key_2"));
        assertEquals("139.767", result.getStringExtra("bundle_key_3"));
    }

    @Test
    public void completeWithoutAMarkerShowsTheWarning() {
        LocationSelectActivity activity = start(LocationSelectActivity.class, null);

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_item_complete, 0);

        assertEquals(app().getString(R.string.msg_warn_select_location), ShadowToast.getTextOfLatestToast());
        // After the warning the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addressSearchMovesTheMap() throws Exception {
        LocationSelectActivity activity = start(LocationSelectActivity.class, null);
        MenuItem search = menuItem(activity, R.id.menu_item_search);
        search.expandActionView();

        ((SearchView) search.getActionView()).setQuery("Tokyo Station", true);
        // The geocoder answers through a listener, so the camera moves later; the test waits for
        // it before comparing exactly.
        waitFor("the map's move", () -> cameraTarget(activity).latitude == LAT);

        assertEquals(LAT, cameraTarget(activity).latitude, 0);
        assertEquals(LON, cameraTarget(activity).longitude, 0);
    }

    @Test
    public void offlineTheMapWarnsAndAnAddressSearchGivesItsFailure() {
        goOffline();
        LocationSelectActivity activity = start(LocationSelectActivity.class, null);
        assertEquals("No network connection.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        MenuItem search = menuItem(activity, R.id.menu_item_search);
        search.expandActionView();

        ((SearchView) search.getActionView()).setQuery("Tokyo Station", true);

        // The search reports its failure as a toast, apart from the dialog shown on start.
        assertEquals("ネットワークに接続されていません。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enteringTheCircleRunsTheTaskWithTheAddress() throws Exception {
        // Start outside the circle, about 2.1 km away, so the next move is an entry.
        moveDevice(35.70, 139.77);
        long taskId = saveLocationTask(true, false, "Arrived at {ADDRESS}");

        moveDevice(35.6815, 139.767);

        // Status 0 with an empty message.
        assertEquals("0 ", logText(taskId));
        assertEquals("Arrived at " + ADDRESS + " ", notificationText(taskId).toString());
    }

    @Test
    public void leavingTheCircleRunsTheExitingTaskOnly() throws Exception {
        // Start at the centre so the device is inside the circles when their alerts are added.
        moveDevice(LAT, LON);
        long exiting = saveLocationTask(false, true, "Left");
        long entering = saveLocationTask(true, false, "Arrived");

        // Leaving fires both alerts with entering false; only the task that watches exits may run.
        moveDevice(35.70, 139.77);

        assertEquals("0 ", logText(exiting));
        assertNull(logText(entering));
    }

    @Test
    public void aMapFileStaysWhileATaskNotDeletedNamesIt() throws Exception {
        long arrive = saveLocationTask(true, false, "Arrive");
        long leave = saveLocationTask(false, true, "Leave");
        // The file both tasks name is written here so whether it survives each deletion can be
        // checked.
        try (OutputStream out = app().openFileOutput("map_location.png", Context.MODE_PRIVATE)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TaskManager tasks = new TaskManager(app());

        // The other task still names the file, so the file must stay and the trigger must still
        // load its point.
        tasks.deleteTasks(Collections.singletonList(leave));
        TaskAddActivity editor = openTask(arrive);
        editor.findViewById(R.id.trigger).performClick();
        pick(editor, "", CalvetiaContent.Tasks.TriggerType.LOCATION);
        TriggerLocation place = (TriggerLocation) AppUser.<LocationTriggerDialog>dialog(editor,
                "triggerInputDialog").getTrigger();
        assertEquals("35.681", place.latitude);
        assertEquals("139.767", place.longitude);

        tasks.deleteTasks(Collections.singletonList(arrive));
        // With no task left naming it, the file is gone.
        assertFalse(new File(app().getFilesDir(), "map_location.png").exists());
    }

    @Test
    public void stoppingTheTaskRemovesItsGeofence() throws Exception {
        moveDevice(35.70, 139.77);
        long taskId = saveLocationTask(true, false, "Arrived");
        // Saving started the task, which added one proximity alert.
        assertEquals(1, ProximityAlerts.ALERTS.size());

        new TaskManager(app()).stop(taskId);
        idle();
        // A move into the circle after stopping must fire nothing and leave no log.
        moveDevice(LAT, LON);

        assertTrue(ProximityAlerts.ALERTS.isEmpty());
        assertNull(logText(taskId));
    }
}
