/*
 * Lets the user pick a map location and returns it together with a saved snapshot image of the
 * map. setUpMapIfNeeded obtains the map, and a location client centers it on the last known
 * position once the client connects. A map tap or a geocoded search query places the single marker
 * and pans to it. The complete action takes a map snapshot, which arrives in onSnapshotReady and
 * is written as a PNG to a private file named after the marker coordinates. setResult then returns
 * that file name plus latitude and longitude strings and finishes, while search geocoding runs on
 * a worker thread and posts its result back through a Handler.
 */
package com.calvetia;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.Toast;

import com.calvetia.fragment.dialog.MessageDisplayDialog_;
import com.calvetia.util.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.m2.dialog.DialogFragmentListener;
import com.m2.util.AndroidUtil;
import com.m2.util.CollectionUtil;
import com.m2.util.LocalFileUtil;
import com.m2.util.SerializeUtil;

import java.io.IOException;
import java.util.List;

public class LocationSelectActivity extends AppCompatActivity
        implements GoogleMap.OnMapClickListener, OnMapReadyCallback, GoogleMap.SnapshotReadyCallback, DialogFragmentListener,
                   GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener{
    private static final String TAG = LocationSelectActivity.class.getSimpleName();
    /**
     * Zoom used only when centering on the last known location; moveCamera keeps whatever zoom the
     * map already has.
     */
    private static final float DEFAULT_ZOOM_LEVEL = 14f;

    /**
     * Result extra keys: the caller reads the PNG file name under the first key, and latitude and
     * longitude under the other two, each as a Double.toString string.
     */
    public static final String BUNDLE_KEY_TMP_FILE_NAME = "bundle_key_1";
    public static final String BUNDLE_KEY_LATITUDE = "bundle_key_2";
    public static final String BUNDLE_KEY_LOGITUDE = "bundle_key_3";

    /**
     * Null until SupportMapFragment.getMap returns a map; the methods that draw markers or move
     * the camera use it.
     */
    private GoogleMap mMap;
    /**
     * The only marker, because addMarker clears the map before adding; it refers to the most
     * recently placed point.
     */
    private Marker mMarker;
    /**
     * Assigned in onSnapshotReady just before setResult, which throws while this is empty.
     */
    private String mMapImgFileName;
    /**
     * Set to null on suspension or failure, after which onDestroy skips disconnect.
     */
    private GoogleApiClient mClient;
    private SearchView searchView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // ネットワーク接続のチェック
        if (!AndroidUtil.isNetworkConnected(getApplicationContext())) {
            // The offline warning does not stop setup; only the Play Services check below returns
            // early.
            MessageDisplayDialog_.builder()
                                .message(getString(R.string.msg_warn_disable_network))
                                .build()
                                .show(getFragmentManager(), "");
        }
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        if (status != ConnectionResult.SUCCESS) {
            Log.w(TAG, "GooglePalyServiceを利用できません。");
            MessageDisplayDialog_.builder()
                                .message(getString(R.string.msg_warn_disable_google_play_service))
                                .build()
                                .show(getFragmentManager(), "");
            // Returning here leaves mClient null and skips map setup in this method, although
            // onResume still calls setUpMapIfNeeded.
            return ;
        }

        // The client reports back through onConnected, onConnectionSuspended and
        // onConnectionFailed on this activity.
        mClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mClient.connect();
        setUpMapIfNeeded();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //searchViewを作成
        getMenuInflater().inflate(R.menu.menu_location_select, menu);

        // サーチビューの取得
        searchView = (SearchView) menu.findItem(R.id.menu_item_search).getActionView();
        // Submitting a query starts a geocoding search, and closing the search view restores the
        // action bar flags in onClose.
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries map setup on each resume while mMap is still null.
        setUpMapIfNeeded();
    }

    @Override
    protected void onDestroy() {
        if (mClient != null) {
            mClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only logs; mMap comes from getMap in setUpMapIfNeeded, not from this callback.
        LogUtil.d(TAG, "[onMapReady]");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LogUtil.d(TAG, "[onConnected]");
        // getLastLocation may return null, for example with no fix yet. The camera then stays
        // where it was, and so it does while the map is not ready yet (mMap still null).
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mClient);
        if (lastLocation != null && mMap != null) {
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            // moveCamera animates at the current zoom, and the immediate newLatLngZoom update that
            // follows sets the same target at DEFAULT_ZOOM_LEVEL.
            moveCamera(latLng);

            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM_LEVEL);
            mMap.moveCamera(update);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Dropping the reference means onDestroy will not call disconnect on this client.
        mClient = null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        mClient = null;
    }

    @Override
    public void onMapClick(LatLng point) {
        LogUtil.d(TAG, "[onMapClick] latitude = " + point.latitude + ", longitude = " + point.longitude);
        // A tap replaces any previous marker and pans to the tapped point, keeping the zoom.
        addMarker(point);
        moveCamera(point);
    }

    @Override
    public void onSnapshotReady(Bitmap snapshot) {
        LogUtil.d(TAG, "[onSnapshotReady] h: " + snapshot.getHeight() + ", w: " + snapshot.getWidth());
        // A failure in PNG serialization or in the file write is rethrown unchecked and ends the
        // flow before any result is set.
        byte[] serData = null;
        try {
            serData = SerializeUtil.toByteArray(snapshot, Bitmap.CompressFormat.PNG, 100);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The name comes from the marker position; for example, a marker at 35.5, 139.25 gives
        // map_35.5_139.25.png, so the same point always yields the same name.
        String fileName = getMapImageFileName();
        Log.d(TAG, "fileName: " + fileName);
        try {
            LocalFileUtil.write(this, fileName, serData, Context.MODE_PRIVATE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Must be assigned before setResult, which throws if the name is empty.
        mMapImgFileName = fileName;
        LogUtil.d(TAG, "[onSnapshotReady] finish");

        // Ends the activity with RESULT_OK via setResult(LatLng).
        setResult(mMarker.getPosition());
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default handling; nothing is searched
        // until the query is submitted.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        LogUtil.d(TAG, "[onQueryTextSubmit] query: " +query);
        doSearchWithQuery(query);
        // Returning false lets the SearchView also apply its default submit handling.
        return false;
    }

    @Override
    public void onClickPositiveButton(DialogFragment dialogFragment, Bundle args) {
        // A positive click in any dialog that reports to this listener closes the activity.
        finish();
    }

    @Override
    public void onClickNegativeButton(DialogFragment dialogFragment, Bundle args) {
    }

    public void clickMenuItemComplete(MenuItem item) {
        // Without a placed marker the user only sees a toast; otherwise the snapshot is taken
        // asynchronously and delivered to onSnapshotReady, which produces the result.
        if (mMarker == null || mMarker.getPosition() == null) {
            Toast.makeText(this, R.string.msg_warn_select_location, Toast.LENGTH_SHORT).show();
        } else {
            mMap.snapshot(this);
        }
    }

    /**
     * Created during construction on the thread that builds the activity, so it uses that thread's
     * Looper and handles AddressSearchThred results there, where the map can be touched.
     */
    Handler mAddressSearchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleAddressSearchResult(msg);
            return true;
        }
    });

    void handleAddressSearchResult(Message msg) {
        // Only a success message moves the camera and places a marker; ADDRESS_SEARCH_FAILED is
        // ignored, along with its query payload.
        if (msg.what == AddressSearchThred.ADDRESS_SEARCH_SUCCESS) {
            // obj holds a LatLng only for success messages.
            LatLng point = (LatLng)msg.obj;
            moveCamera(point);
            addMarker(point);
        }
    }

    private void setUpMapIfNeeded() {
        LogUtil.d(TAG, "[setUpMapIfNeeded]");
        if (mMap == null) {
            // getMapAsync registers onMapReady, but the reference kept here comes from the
            // synchronous getMap call; if that returns null, the click listener and settings wait
            // for a later call that finds a map.
            SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            mMap = mapFragment.getMap();

            if (mMap != null) {
                mMap.setOnMapClickListener(this);
                mMap.setMyLocationEnabled(true);
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // 建物を表示する
                mMap.setBuildingsEnabled(true);
            }
        }
    }

    private void addMarker(LatLng point) {
        // Clearing removes every overlay, so at most one marker exists on the map.
        mMap.clear();
        MarkerOptions options = new MarkerOptions();
        options.position(point);
        mMarker= mMap.addMarker(options);
    }

    private void moveCamera(LatLng location) {
        CameraPosition cameraPos = new CameraPosition.Builder()
                .target(location)
                .zoom(mMap.getCameraPosition().zoom)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
    }

    private void setResult(LatLng location) {
        LogUtil.d(TAG, "[setResult] lat: " + location.latitude + ", lon: " + location.longitude);
        // Enforces the order set in onSnapshotReady: the file must be written and named before a
        // result can be returned.
        if (TextUtils.isEmpty(mMapImgFileName)) {
            throw new RuntimeException("mMapImgFileName is empty.");
        }
        Intent data = new Intent();
        data.putExtra(BUNDLE_KEY_TMP_FILE_NAME, mMapImgFileName);
        // Coordinates travel as strings such as "35.5" rather than as double extras.
        data.putExtra(BUNDLE_KEY_LATITUDE, Double.toString(location.latitude));
        data.putExtra(BUNDLE_KEY_LOGITUDE, Double.toString(location.longitude));
        setResult(RESULT_OK, data);
        // finish returns control to the caller with the data intent set just above.
        finish();
    }

    private String getMapImageFileName() {
        LogUtil.d(TAG, "[getMapImageFileName]");
        LatLng location = mMarker.getPosition();
        StringBuilder fname = new StringBuilder(64);
        fname.append("map_");
        // Both coordinates use Double.toString formatting, which can include a minus sign, or
        // exponent notation such as 1.0E-4 for very small values.
        fname.append(location.latitude);
        fname.append("_");
        fname.append(location.longitude);
        fname.append(".png");
        return fname.toString();
    }

    @Override
    public boolean onClose(){
        LogUtil.d(TAG, "[onClose]");

        //ActionBarのアイコンを有効化
        getActionBar().setDisplayShowHomeEnabled(true);

        //ActionBarのタイトル文字列を有効化
        getActionBar().setDisplayShowTitleEnabled(true);

        //ActionBarの戻るアイコンを有効化
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Returning false lets SearchView carry out its default close behavior after the action
        // bar flags are restored.
        return false;
    }

    private void doSearchWithQuery(String query) {
        LogUtil.d(TAG, "[doSearchWithQuery] query: " + query);
        // Each submit while online starts a new worker thread, while an offline submit only shows
        // a toast.
        if (!AndroidUtil.isNetworkConnected(this)) {
            Toast.makeText(getApplicationContext(), "ネットワークに接続されていません。", Toast.LENGTH_SHORT).show();
        } else {
            new AddressSearchThred(this, query).start();
        }
    }

    /**
     * A non-static inner class, so run can post to the activity's mAddressSearchHandler; it holds
     * the activity as the Context for Geocoder.
     */
    class AddressSearchThred extends Thread {
        static final int ADDRESS_SEARCH_SUCCESS = 0;
        static final int ADDRESS_SEARCH_FAILED = 1;

        private Context context;
        private String query;

        public AddressSearchThred(Context context, String query) {
            this.context = context;
            this.query = query;
        }

        @Override
        public void run() {
            List<Address> addressList = null;
            try {
                // Requests at most five matches but uses only the first below; any exception here,
                // including a geocoder I/O error, is reported as a failure message that carries
                // the query.
                addressList = new Geocoder(context).getFromLocationName(query, 5);
            } catch (Exception e) {
                Log.e(TAG, "error: " + e.getClass().getName() +" / " + e.getLocalizedMessage());
                Message msg = new Message();
                msg.what = ADDRESS_SEARCH_FAILED;
                msg.obj = query;
                mAddressSearchHandler.sendMessage(msg);
                return;
            }

            LatLng result = null;
            // A null or empty list also yields ADDRESS_SEARCH_FAILED, without an obj.
            if (CollectionUtil.isNotEmpty(addressList)) {
                Address address = addressList.get(0);
                result = new LatLng(address.getLatitude(), address.getLongitude());
            }
            Message msg = new Message();
            if (result != null) {
                msg.what = ADDRESS_SEARCH_SUCCESS;
                msg.obj = result;
            } else {
                msg.what = ADDRESS_SEARCH_FAILED;
            }
            // sendMessage queues the result to the handler's thread, so map calls happen there
            // rather than on this worker.
            mAddressSearchHandler.sendMessage(msg);
        }
    } // end of inner-class
}
