package nl.bratabex.ladidaar.screens.maps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.domain.models.ChargingPoint;
import nl.bratabex.ladidaar.screens.miscellaneous.BaseActivity;
import nl.bratabex.ladidaar.utils.AlertDialogUtils;
import nl.bratabex.ladidaar.utils.ApiLibrary;

/**
 * Shows charging points on a map around a searched place or the current location.
 */
public class MapsActivity extends BaseActivity {

    // Constants
    private final int BASE_ZOOM_LEVEL = 13;
    /**
     * Radius used at BASE_ZOOM_LEVEL; getRadiusForZoomLevel doubles it for each zoom step out and
     * halves it for each step in.
     */
    private final double BASE_RADIUS = 4.0;

    // Map
    GoogleMap mMap;

    // EditTexts
    private EditText mInputLocationEditText;

    // Buttons
    private Button mSearchButton;
    private Button mCurrentLocationButton;

    private boolean locationInit = false;
    private boolean mPopupOpened = false;
    private boolean mMarkerSelected = false;

    // Request date: Can be used to identify individual requests
    private String mRequestDate;
    private List<ChargingPoint> mListOfPins;
    private HashMap<Marker, ChargingPoint> mListOfMarkers;

    // Handlers
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Check whether the response is indeed for the latest call, ignore requests with a request date
            // that is not the value of mRequestDate
            if(msg.getData().getString("requestDate", "").equals(mRequestDate)) {
                // The bundle holds the list under "ListOfPins" as an unchecked cast, so the sender
                // must store a List of ChargingPoint there.
                mListOfPins = (List<ChargingPoint>)msg.getData().get("ListOfPins");

                // A null or empty result leaves the existing markers on the map and only shows a
                // toast.
                if(mListOfPins != null && mListOfPins.size() > 0){
                    setupMapPins();
                }
                else{
                    Toast.makeText(me, getString(R.string.pins_no_results_message), Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    private Handler geoCodingResponse = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Trigger search for pins here
            mRequestDate = String.valueOf(System.nanoTime());
            ApiLibrary.getListOfPoints(me, ApiLibrary.PointsType.GEO_LOCATION,
                    String.valueOf(msg.getData().getDouble("lat")),
                    String.valueOf(msg.getData().getDouble("lng")),
                    getRadiusForZoomLevel(mMap.getCameraPosition().zoom),
                    handler,
                    mRequestDate);

            // Moving the camera also fires onCameraChange, which starts a further search around
            // the new target unless a marker was just tapped.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(msg.getData().getDouble("lat"),
                            msg.getData().getDouble("lng")),
                    BASE_ZOOM_LEVEL));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These must be set before setContentView, because BaseActivity.setContentView reads them
        // when it builds the menu.
        setMenuSlidingMode(SlidingMenu.LEFT);
        isSliding = false;
        setContentView(R.layout.activity_maps);
        findViews();
        setUpMapIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map may not be ready in onCreate, so this is tried again on every resume; once mMap
        // is set the call does nothing.
        setUpMapIfNeeded();
    }

    /**
     * Assign view objects to their respective widgets
     */
    private void findViews(){
        mInputLocationEditText = (EditText)findViewById(R.id.inputLocationEditText);
        mSearchButton = (Button)findViewById(R.id.searchButton);
        mCurrentLocationButton = (Button)findViewById(R.id.myLocationButton);

        // Setup listeners on input text
        mInputLocationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Start search on 'Search' keyboard button
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchForPins(v.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        // Setup Search button click
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchForPins(mInputLocationEditText.getText().toString());
            }
        });

        mCurrentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchForPinsAroundMyLocation();
            }
        });
    }

    /**
     * This method can be used to obtain a list of charging points based on location
     * @param lat latitude of the search center
     * @param lng longitude of the search center
     */
    private void searchForPinsbyGeoLocation(String lat, String lng){

        mListOfPins = new ArrayList<ChargingPoint>();

        // Set request date so we know if we are processing async responses
        // from different requests (user clicks on 'search' and then on 'My location' directly after)
        mRequestDate = String.valueOf(System.nanoTime());

        ApiLibrary.getListOfPoints(me, ApiLibrary.PointsType.GEO_LOCATION, lat, lng, getRadiusForZoomLevel(mMap.getCameraPosition().zoom), handler, mRequestDate);
    }

    /**
     * Searches around the map's location of the user, if it has one
     */
    private void searchForPinsAroundMyLocation(){
        if(mMap.getMyLocation() != null){
            searchForPinsbyGeoLocation(String.valueOf(mMap.getMyLocation().getLatitude()),String.valueOf(mMap.getMyLocation().getLongitude()));
        }
        else{
            Toast.makeText(me, "Current location unavailable", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Use the input text from the search text field to get a list of ChargingPoints nearby a specific
     * location
     * @param input Search query. might contain any place or address
     */
    private void searchForPins(String input){

        InputMethodManager imm =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hide the keyboard so the map and results are not covered while geocoding runs.
        imm.hideSoftInputFromWindow(mInputLocationEditText.getWindowToken(), 0);

        mListOfPins = new ArrayList<ChargingPoint>();
        ApiLibrary.getGeoPointFromLocation(me, input, geoCodingResponse);
    }

    /**
     * Setup all the pins returned in mListOfPins on the map
     */
    private void setupMapPins(){
        // All earlier markers are removed, and mListOfMarkers is rebuilt so it only holds keys for
        // markers now on the map.
        mMap.clear();
        mListOfMarkers = new HashMap<Marker, ChargingPoint>();
        for(ChargingPoint p : mListOfPins){
            LatLng position = new LatLng(p.getLat(), p.getLng());
            MarkerOptions markerOptions = new MarkerOptions()
                .position(position)
                .title(p.getName())
                .snippet(p.getAddress())
                .icon(p.getAvailableOutlets().equalsIgnoreCase("0") ?
                        BitmapDescriptorFactory.fromResource(R.drawable.small_red_pin) :
                        BitmapDescriptorFactory.fromResource(R.drawable.small_green_pin));
            // The value is the pin itself, so the info window click finds it even after a later
            // search has replaced mListOfPins.
            mListOfMarkers.put(mMap.addMarker(markerOptions), p);
        }

    }

    /**
     * Obtain the map once and set up its camera, location and marker listeners
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the MapFragment.
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapViewFragment))
                    .getMap();

            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                // A location fix may not exist yet, so the camera starts at a default position and
                // the first fix is handled by the listener below.
                mMap.setMyLocationEnabled(true);

                // Move camera to default, in case the MyLocation is not provided yet.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.37733, 4.88813), BASE_ZOOM_LEVEL));

                // If a fix is already known, search at once; otherwise the first fix triggers the
                // search through onMyLocationChange.
                if(mMap.getMyLocation() != null){
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()), BASE_ZOOM_LEVEL));
                    searchForPinsbyGeoLocation(String.valueOf(mMap.getMyLocation().getLatitude()), String.valueOf(mMap.getMyLocation().getLongitude()));
                    locationInit = true;
                }

                /*
                 * Setup map camera move and pan event, start search for pins when these events occur
                 */
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // A marker tap centers the camera on the marker; the flag keeps that move
                        // from starting a new search.
                        if(!mMarkerSelected){
                            searchForPinsbyGeoLocation(String.valueOf(cameraPosition.target.latitude), String.valueOf(cameraPosition.target.longitude));
                        }
                        // The flag is cleared after any camera change, so only the first move
                        // after a tap is skipped.
                        mMarkerSelected = false;
                    }
                });

                /*
                 * Setup 'My location' update event
                 */
                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),
                                BASE_ZOOM_LEVEL));
                        searchForPinsbyGeoLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                        locationInit = true;
                        // The listener removes itself, so only the first fix moves the camera and
                        // searches; later fixes do not pull the view back.
                        mMap.setOnMyLocationChangeListener(null);
                    }
                });

                mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        searchForPinsAroundMyLocation();
                        // Returning false lets the map still center on the current location.
                        return false;
                    }
                });

                /*
                 * Setup info window click, display popup with marker info
                 */
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        // Markers not made by setupMapPins have no pin, so clicking their info
                        // window does nothing.
                        if(mListOfMarkers != null && mListOfMarkers.get(marker) != null){
                            if(mMap.getMyLocation() != null){
                                // The details dialog needs the user's location; without a fix only
                                // a toast is shown.
                                AlertDialogUtils.createMapDetailsView(me, mListOfMarkers.get(marker), mMap.getMyLocation()).show();
                            }
                            else{
                                Toast.makeText(me, "Your location not available", Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                });

                /*
                 * Setup map markers, keep map action events from collision
                 */
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        mMarkerSelected = true;
                        // Returning false keeps the default marker behavior of showing its info
                        // window and centering the camera.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Search radius for a zoom level; doubles for every zoom step out from the base zoom level
     */
    private float getRadiusForZoomLevel(float currentZoomLevel){
        // Example with BASE_RADIUS 4.0: zoom 13 gives 4.0, zoom 12 gives 8.0, zoom 14 gives 2.0,
        // zoom 11.5 gives about 11.31.
        return (float)(BASE_RADIUS * Math.pow(2, (BASE_ZOOM_LEVEL - currentZoomLevel)));

    }


}
