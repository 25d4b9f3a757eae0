/*
 * A map screen that either plots saved locations from a JSON payload (mode 0) or finds the
 * device's current position and returns it to the caller (mode 1). onResume checks Google Play
 * services and then initMapFragment reads the intent extras, shows a progress dialog and requests
 * the map; onMapReady hands the map to setupMap, which branches on mode. In mode 0,
 * LocationsLoader parses the payload and adds one marker per entry. In mode 1,
 * startLocationTracking connects a GoogleApiClient and locationPoller retries getLastLocation
 * until it gets a fix or times out. showCurrentLocation then reveals the send button, which asks
 * for location permission before sendLocationResult geocodes the point and finishes with result
 * code 7.
 */
package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welravo.instavoice.beans.LocationBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.conversation.FrameLayoutPool;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionManager.PermissionCallback;
import com.welravo.instavoice.utility.PermissionManager.PermissionRequester;
import com.welravo.instavoice.utility.PermissionManager.RequestOrigin;
import com.welravo.instavoice.utility.PermissionUtils;

import org.json.JSONObject;

public class LocateInGoogleMap extends FragmentActivity implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener,
    GoogleMap.OnMyLocationChangeListener,
    OnMapReadyCallback {

  /*Constants ************************************************************/

  private final static LocationRequest locationRequest = LocationRequest
    .create()
    .setInterval(5000)
    .setFastestInterval(16)
    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
  private static final String logTag = LocateInGoogleMap.class.getSimpleName()  ;

  
  /*Fields ***************************************************************/

  public static String modeExtra = "mode" ;
  public static String locJsonExtra = "locJson";
  /**
   * Result extras carrying the street and the name from the fetched LocationBean; they are set
   * only when the fetch returned a bean.
   */
  public static String locBeanStreetExtra = "locBeanStreet" ;
  public static String locBeanAddExtra = "locBeanAdd" ;

  /**
   * Delay before the first poll and between polls of locationPoller.
   */
  private final int retryDelayMs = 500;
  private Handler handler = new Handler();
  /**
   * Read from "rec_id" only when no location JSON is passed, and handed back unchanged as the
   * IV_USER_ID result extra.
   */
  private String userId = null;
  private Button sendButton = null;
  /**
   * JSON string from locJsonExtra; setupMap parses it in mode 0, and a parse failure is logged so
   * that no markers appear.
   */
  private String locationJson = null;
  /**
   * Set when tracking starts; locationPoller measures elapsed time from here against timeoutMs.
   */
  private long startTime = 0;
  private int mode = 0 ;
  ProgressDialog progressDialog = null;
  /**
   * Zero until initMapFragment sets it to 30000 ms, which is before the map can be ready and so
   * before any polling starts.
   */
  int timeoutMs = 0 ;
  /**
   * Cached location from the front end. When polling times out, the activity finishes only if this
   * is null, so a cached fix keeps the screen open.
   */
  private Location currentLocation = null;
  private GoogleApiClient apiClient =  null;
  private boolean searchStarted = false;
  GoogleMap map ;

  private boolean requestingPermission = false ;
  private PermissionCallback permissionCallback ;


  /*Business Logic ********************************************************/


  public static Bitmap viewToBitmap(Context context, View view){
    
    DisplayMetrics displaymetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay()
    .getMetrics(displaymetrics);
    
    int height = displaymetrics.heightPixels;
    int width = displaymetrics.widthPixels;
    
    view.setLayoutParams(new ViewPager.LayoutParams());

    view.measure(width, height);
    view.layout(0, 0, width, height);
    view.buildDrawingCache();
    Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
        view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    view.draw(canvas);
    return bitmap;
  }

  /**
   * Joins street and name with a newline, skipping empty parts: ("Main St", "Downtown") gives
   * "Main St\nDowntown", ("", "Downtown") gives "Downtown", and two empty or null values give "".
   */
  private String joinAddress(String street, String add) {
    String address = "";
    if (!TextUtils.isEmpty(street))
      address = street;
    if (!TextUtils.isEmpty(street) && !TextUtils.isEmpty(add))
      address = address + "\n";
    if (!TextUtils.isEmpty(add))
      address = address + add;
    return address;
  }
  
  /**
   * Runs on every onResume in which Play services are available, so a new progress dialog is shown
   * each time. If the intent has no extras, getExtras() returns null and the resulting exception
   * is only logged, so the map is never requested.
   */
  private void initMapFragment() {
    try {
      // Show loading dialog
      progressDialog = new ProgressDialog(this);
      progressDialog.setIcon(R.drawable.instavoice_small);
      progressDialog.setTitle(R.string.app_name);
      progressDialog.setMessage(getString(R.string.loading_map));
      progressDialog.setCancelable(true);
      progressDialog.show();
      
      timeoutMs = 30000;

      // Get parameters
      Bundle extras = getIntent().getExtras();
      if (extras.containsKey(modeExtra)) {
        mode = extras.getInt(modeExtra);
      }
      // A location payload wins; userId is read only when there is none and both "rec_id" and
      // "rec_type" are present.
      if (extras.containsKey(locJsonExtra)) {
        locationJson = extras.getString(locJsonExtra);
      } else if (extras.containsKey("rec_id") && extras.containsKey("rec_type")) {
        userId = extras.getString("rec_id");
      }

      SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
          .findFragmentById(R.id.map);
      // The map arrives asynchronously in onMapReady, which calls setupMap; mode and locationJson
      // must therefore be set before this call.
      mapFragment.getMapAsync(this);
    } catch (Exception e) {

      if (Engine.debugLog) {
        Engine.getInstance().getLogger()
            .logError("Exception while locating map " + e.toString());
      }
    }
  }

  /**
   * Centers on the location, shows the send button and stops tracking, which removes the poller,
   * dismisses the dialog and disconnects the client. Each call replaces the click listener, so the
   * button always sends the most recently shown location.
   */
  private void showCurrentLocation(final Location location) {
    moveCameraTo(new LatLng(location.getLatitude(), location.getLongitude()));
    sendButton.setVisibility(View.VISIBLE);
    stopLocationTracking();

    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        requestLocationPermission(location) ;
      }
    });
  }
  
  private void setupMap(GoogleMap googleMap) {
    map = googleMap ;
    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    // The my-location layer, and with it onMyLocationChange, is enabled only if location
    // permissions are already granted.
    map.setMyLocationEnabled(PermissionUtils.hasPermissions(this, PermissionUtils.locationPermissions));
    map.setOnMyLocationChangeListener(this);
    map.setTrafficEnabled(true);
    if (mode == 0) {
      try {
        JSONObject json = new JSONObject(locationJson);
        if (json.has("mapContent")) {
          // "mapContent" holds a JSON string rather than a nested object, so it is parsed a second
          // time.
          JSONObject mapContent = new JSONObject(json.getString("mapContent"));
          new LocationsLoader(mapContent, this).execute();
        }
      } catch (Exception e) {
        if (Engine.debugLog) {
          Engine.getInstance().getLogger()
              .logError("Exception in location " + e.toString());
        }
      }
    } else if (mode == 1) {
      startLocationTracking();
    }
  }
  
  /**
   * Moves instantly, with no animation, to zoom level 15.
   */
  private void moveCameraTo(LatLng latLng) {
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
  }
  
  /**
   * A marker id of -1 leaves the title unnumbered; any other id is shown 1-based, so id 2 with
   * "Main St" gives "3. Main St". A time of 0 hides the snippet. firstMarker dismisses the dialog,
   * which only acts while it is showing, so repeated true values do nothing more.
   */
  private void addMarker(LatLng latLng, String add, int id, long time, boolean firstMarker) {
    // dismiss loading progress dialog
    if (firstMarker) {
      dismissProgress();
    }

    LayoutInflater inflater = (LayoutInflater) this
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View markerView = inflater.inflate(R.layout.custom_marker, null);
    TextView titleText = (TextView) markerView.findViewById(R.id.titleText);
    TextView snippetText = (TextView) markerView
        .findViewById(R.id.snippetText);

    titleText.setVisibility(View.VISIBLE);

    if (id != -1) {
      titleText.setText((id + 1) + ". " + add);
    } else {
      if (!TextUtils.isEmpty(add))
        titleText.setText(add);
      else
        titleText.setVisibility(View.GONE);
    }

    if (time != 0) {
      snippetText.setVisibility(View.VISIBLE);
      snippetText
          .setText(DateTimeUtils.getTimeStringWith2DaysTransition2(getApplicationContext(), time)
              .toString());
    } else {
      snippetText.setVisibility(View.GONE);
    }

    map.addMarker(new MarkerOptions()
        .position(latLng)
        .icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, markerView))));
  }

  /**
   * If the front end has a cached location, it is marked and shown at once. That calls
   * stopLocationTracking before any client exists, and the client and the poller are still started
   * afterwards.
   */
  private void startLocationTracking() {
    currentLocation = Engine.getInstance().getFrontEnd().getLastLocation() ;
    if ( currentLocation != null ) {
      addMarker(
          new LatLng(currentLocation.getLatitude(), 
              currentLocation.getLongitude()), 
          Engine.getInstance().getFrontEnd().getCurrentAddress(),
          -1, 0, false
      ) ;
      showCurrentLocation(currentLocation) ;
    }
    startTime = System.currentTimeMillis() ;
    apiClient = new GoogleApiClient.Builder(this)
    .addApi(LocationServices.API)
    .addConnectionCallbacks(this)
    .addOnConnectionFailedListener(this)
    .build();
    apiClient.connect() ;
    // First poll after retryDelayMs. Later polls are rescheduled by the poller itself.
    handler.postDelayed(locationPoller, retryDelayMs); // start timer the
    // first time
  }

  /**
   * Polls every 500 ms for up to timeoutMs, which is about 60 attempts over 30000 ms. A fix clears
   * the map, removing the cached-location marker, and shows the new position. A timeout stops
   * tracking and closes the screen only when no cached location was ever shown.
   */
  private Runnable locationPoller = new Runnable() {
    @Override
    public void run() {
      Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
      
      long currentTime = System.currentTimeMillis();
      long duration = currentTime - startTime;

      if (location != null) {
        stopLocationTracking() ;
        map.clear() ;
        showCurrentLocation(location);
      } else if (duration < timeoutMs) {
        handler.postDelayed(locationPoller, retryDelayMs) ;
      } else {
        stopLocationTracking() ;
        if (currentLocation == null ) {
          handler.removeCallbacks(locationPoller) ;
          dismissProgress() ;
          finish();
        }
      }

    }
  };
  
  /**
   * Disables the button so that repeated taps cannot start more tasks. The background step stores
   * the time and location in the front end and looks up a LocationBean from the coordinates; any
   * exception is logged and leaves the bean null, so the result is still returned without address
   * extras.
   */
  private void sendLocationResult(final Location location) {
    sendButton.setEnabled(false);
    final AsyncTask<Void, Void, LocationBean> locAsync = new AsyncTask<Void, Void, LocationBean>() {
      @Override
      protected LocationBean doInBackground(Void... params) {
        LocationBean bean = null;
        try {

          Engine.getInstance().getFrontEnd().setLastLocationTime(System.currentTimeMillis());
          Engine.getInstance().getFrontEnd().setLastLocation(location);
          bean = Engine.getInstance().getFrontEnd().fetchLocationBean(location.getLatitude(), location.getLongitude());
          if ( bean != null ) {
            Engine.getInstance().getFrontEnd().saveLocationName(bean.getLocationName());
          }
        } catch (Exception e) {
          if (Engine.debugLog) {
            Engine.getInstance()
                .getLogger()
                .logError(
                    "Exception in SuggestedContactsAsapter : : "
                        + e.getMessage());
          }
        }
        return bean;
      }

      @Override
      protected void onPostExecute(LocationBean result) {
        super.onPostExecute(result);
        FrameLayoutPool.resetCount();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("latitude", location.getLatitude());
        returnIntent.putExtra("longitude", location.getLongitude());
        returnIntent.putExtra("IV_USER_ID", userId);
        returnIntent.putExtra("SKIP_LOADING", 2);
        if ( result != null ) {
          returnIntent.putExtra(locBeanStreetExtra, result.getLocationStreet()) ;
          returnIntent.putExtra(locBeanAddExtra, result.getLocationName()) ;
        }
        // The caller receives result code 7 with the coordinates, userId and a SKIP_LOADING value
        // of 2.
        setResult(7, returnIntent);
        finish();
      }

    };

    locAsync.execute();
  }

  /**
   * The null checks let this run at any stage, including from onPause before tracking ever
   * started.
   */
  private void stopLocationTracking() {
    if ( locationPoller != null && handler != null )
      handler.removeCallbacks(locationPoller);
    dismissProgress() ;
    if ( apiClient != null && apiClient.isConnected() ) {
      apiClient.disconnect();
    }
  }
  
  /**
   * Uses request code 1002. A grant sends the location, and a denial only clears the flag, leaving
   * the button enabled for another try. When a rationale is needed, the permission is requested
   * again directly without showing one. Results arrive through onRequestPermissionsResult.
   */
  private void requestLocationPermission(final Location location) {
    permissionCallback = new PermissionCallback() {
      @Override
      public void onPermissionsGranted(int requestCode, String[] perms) {
        requestingPermission = false;
        sendLocationResult(location) ;
      }

      @Override
      public void onPermissionsDenied(int requestCode, String[] perms,
          int[] grantResults) {
        requestingPermission = false;
      }

      @Override
      public void onRationaleNeeded(PermissionRequester requester,
          Activity activity, int requestCode, String[] perms) {
        requestingPermission = true;
        requester.requestDirect(activity, requestCode, perms);
      }

      @Override
      public void onRequestResult(PermissionRequester requester,
          Activity activity, int requestCode, String[] perms,
          int[] grantResults, RequestOrigin origin) {
      }
    };
    requestingPermission = true;
    searchStarted = false;
    PermissionManager.requestPermissions(1002, 
        this, permissionCallback, PermissionUtils.locationPermissions);
  }
  
  private void dismissProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss() ;
    }
  }
  

  /*Google Callbacks *****************************************************/

  @Override
  public void onMyLocationChange(Location currentLocation) {
    // Only mode 1 reacts; each fix from the my-location layer re-centers the map and rebinds the
    // send button.
    if ( currentLocation != null && mode == 1 )
      showCurrentLocation(currentLocation) ;
    
  }  
  
  
  @Override
  public void onConnected(Bundle bundle) {
    // Updates go to onLocationChanged, which does nothing with them.
    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
  }

  
  @Override
  public void onConnectionSuspended(int cause) {
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
  }
  
  
  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.locate_map);
    sendButton =(Button) findViewById(R.id.locate_map_location_send_button);
    // Hidden until showCurrentLocation has a location to send.
    sendButton.setVisibility(View.GONE);
  }
  
  @Override
  public void onLocationChanged(Location location) {
  }

  
  @Override
  public void onMapReady(final GoogleMap googleMap) {
    setupMap(googleMap) ;
  }
  
  /**
   * Reads entries "loc0" to "loc{n-1}", where n is the number of keys in mapContent. With two
   * entries, markers are titled "1. ..." and "2. ...", while a single entry gets id -1 and no
   * number. A missing key or field throws, which ends the loop and keeps the markers already
   * published.
   */
  class LocationsLoader extends AsyncTask<Void, String, Void> {
    JSONObject locationsJson = null;
    LocateInGoogleMap activity = null;

    public LocationsLoader(JSONObject locationsJson, LocateInGoogleMap activity) {
      this.locationsJson = locationsJson;
      this.activity = activity;
    }

    protected Void doInBackground(Void... args) {
      try {
        int count = locationsJson.length();
        for (int i = 0; i < count; i++) {
          String locNo = "loc" + i;
          JSONObject obj = locationsJson.getJSONObject(locNo);
          double latitude = obj.getDouble("latitude");
          double longitude = obj.getDouble("longitude");
          long commonTime = 0;
          if (obj.has("time"))
            commonTime = obj.getLong("time");
          String locName = null;
          String locStreet = "";
          if (obj.has("locationName"))
            locName = obj.getString("locationName");
          if (obj.has("locationStreet"))
            locStreet = obj.getString("locationStreet");
          String address = joinAddress(locStreet, locName);
          // Progress values travel as strings and are parsed back in onProgressUpdate.
          publishProgress(String.valueOf(latitude), String.valueOf(longitude),
              String.valueOf(commonTime), String.valueOf(count == 1 ? -1 : i),
              address);
        }
      } catch (Exception e) {
        if (Engine.debugLog) {
          Engine.getInstance().getLogger()
              .logError("Exception in location " + e.toString());
        }
      }
      return null;
    }

    protected void onProgressUpdate(String... param) {
      super.onProgressUpdate(param);
      final Double latitude = Double.parseDouble(param[0]);
      final Double longitude = Double.parseDouble(param[1]);
      final long time = Long.parseLong(param[2]);
      final int id = Integer.parseInt(param[3]);
      final String address = param[4];

      // Markers are skipped once the activity is finishing. The camera moves to each new marker,
      // so it ends on the last one.
      if ( activity != null && ! activity.isFinishing() ) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            LatLng latLgn =  new LatLng(latitude, longitude) ;
            activity.addMarker(latLgn, address, id, time, true) ;
            if ( latLgn != null ) 
              activity.moveCameraTo(latLgn) ;
          }
        });
      }
    }
  }
  
  

  /*Lifecycle Callbacks **************************************************/
  
  @Override
  protected void onPause() {
    // Stops polling and disconnects the client when the screen leaves the foreground.
    super.onPause();
    /* stop updating location when leaving the activity so it doesn't run forever */
    stopLocationTracking() ;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Passes results to PermissionManager so that the matching permissionCallback method runs.
    PermissionManager.handleResult(this, requestCode, permissions,
        grantResults);
  }  
  
  
  @Override
  protected void onResume() {
    super.onResume();

    int googleAvailabilty = 0 ;
    googleAvailabilty = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getBaseContext()) ;
    // Any nonzero code is not ConnectionResult.SUCCESS, so Play services' own error dialog
    // (request code 10) is shown and the map is not set up.
    if ( googleAvailabilty != 0 ) {
      Dialog googleDialogue = GoogleApiAvailability.getInstance().getErrorDialog(this, googleAvailabilty, 10);
      googleDialogue.show();
    } else {
      initMapFragment() ;
    }   
    Engine.getInstance().contactSyncHelper.trackScreen("Location Map");
  }

}
