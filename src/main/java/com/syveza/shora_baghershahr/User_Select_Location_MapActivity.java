/*
 * Lets the user pick a point on a Neshan map and hands it back to the calling activity as its
 * result. While selectionState and orderLocationFlag are both 0, a marker follows the map centre.
 * Tapping the marker toggles selectionState, swaps its icon and expands or collapses the bottom
 * sheet. The save button returns the stored latitude and longitude strings. Fused location updates
 * draw the device position as a rotated marker: onStart builds the map once and creates the
 * location objects, onResume checks location settings and requests updates, and onPause removes
 * them.
 */
package com.syveza.shora_baghershahr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.DateFormat;
import java.util.Date;

import org.neshan.core.LngLat;
import org.neshan.core.Range;
import org.neshan.core.Variant;
import org.neshan.layers.Layer;
import org.neshan.layers.VectorElementEventListener;
import org.neshan.layers.VectorElementLayer;
import org.neshan.services.NeshanMapStyle;
import org.neshan.services.NeshanServices;
import org.neshan.styles.AnimationStyleBuilder;
import org.neshan.styles.AnimationType;
import org.neshan.styles.MarkerStyle;
import org.neshan.styles.MarkerStyleCreator;
import org.neshan.ui.ClickType;
import org.neshan.ui.ElementClickData;
import org.neshan.ui.MapEventListener;
import org.neshan.ui.MapView;
import org.neshan.utils.BitmapUtils;
import org.neshan.vectorelements.BaseMarker;
import org.neshan.vectorelements.Marker;

public class User_Select_Location_MapActivity extends AppCompatActivity {

    /**
     * setupLocationClients rebuilds these location objects on every onStart; the callback writes
     * currentLocation and lastUpdateTime.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private Location currentLocation;
    private String lastUpdateTime;
    /**
     * Only the first two fixes are counted; after that, updateUserLocation no longer checks
     * whether to centre the map.
     */
    private int locationUpdateCount = 0;
    /**
     * Held as strings because they are parsed on use and returned as string extras. These defaults
     * seed the first focus and marker. Extras in onCreate or map moves can replace them.
     */
    private String latitude ="35.5312139";
    private String longitude = "51.3998981";

    MapView mapView;
    VectorElementLayer userLocationLayer;
    private VectorElementLayer markerLayer;
    private ImageView saveMarkerButton;
    private View bottomSheetView;
    private BottomSheetBehavior bottomSheetBehavior;
    private Marker selectedMarker;
    /**
     * 0 means the marker follows the map centre with the plain icon; 1 means the point is fixed
     * and drawn with the ok icon and a fade and size animation.
     */
    private int selectionState=0;
    /**
     * Set from the location_for_order_show extra. While it is nonzero, map moves never move the
     * marker, and a tap can only set selectionState back to 0.
     */
    private int orderLocationFlag=0;

    private void showSelectedMarker(LngLat loc, int metaDataIndex) {
        // Creating marker style. We should use an object of type MarkerStyleCreator, set all features on it
        // and then call buildStyle method on it. This method returns an object of type MarkerStyle
        MarkerStyleCreator markStCr = new MarkerStyleCreator();
        // The size and the animation are set on the creator before buildStyle, since the built
        // MarkerStyle is what the marker keeps.
        markStCr.setSize(60f);
        // The animation is added only in the selected state, so the confirmed marker fades and
        // springs in over 0.5 s, while the tracking marker, redrawn on every map move, just
        // appears.
        if (selectionState == 1) {
            AnimationStyleBuilder animSt = new AnimationStyleBuilder();
            animSt.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
            animSt.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
            animSt.setPhaseInDuration(0.5f);
            animSt.setPhaseOutDuration(0.5f);
            markStCr.setAnimationStyle(animSt.buildStyle());
        }

        if (selectionState == 0)
            markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.store_location_icon)));
        else
            markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.store_location_icon_ok)));

        MarkerStyle markSt = markStCr.buildStyle();
        // Creating marker
        selectedMarker = new Marker(loc, markSt);

        // Every call passes 0 through showMarkerAt; the click listener reads this "id" back as a
        // long.
        selectedMarker.setMetaDataElement("id", new Variant(metaDataIndex));
        // Clearing the marker layer. It only holds a single marker,
        // so we remove the last marker
        markerLayer.clear();
        // Adding marker to vector element source
        markerLayer.add(selectedMarker);
    }

    /**
     * The bearing is boxed from Location.getBearing and unboxed again by setRotation, so a null
     * value would throw here.
     */
    private void showUserLocationMarker(LngLat loc, Float bearing) {
        MarkerStyleCreator markStCr = new MarkerStyleCreator();
        markStCr.setSize(30f);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_current_location)));
        MarkerStyle markSt = markStCr.buildStyle();

        // Creating marker
        BaseMarker  marker = new Marker(loc, markSt);

         marker.setRotation(bearing);

        // Clearing first keeps only the latest fix on this layer, so the device marker moves
        // instead of leaving a trail.
        userLocationLayer.clear();
        userLocationLayer.add(marker);


    }

    /**
     * The order matters: bindViews sets mapView, setupMapLayers then creates markerLayer, and only
     * after that can showMarkerAt draw and the listeners attach.
     */
    private void setupMap() {
        bindViews();
        setupMapLayers();
        showMarkerAt(this.latitude,this.longitude);

        mapView.setMapEventListener(new MapEventListener() {

            @Override
            public void onMapMoved() {
                super.onMapMoved();
                // The marker tracks the centre only while nothing is selected and no order
                // location was passed in. For example, after dragging to centre (51.40, 35.53),
                // latitude becomes "35.53" and longitude becomes "51.4".
                if(selectionState==0&&orderLocationFlag==0) {
                    LngLat c = mapView.getFocalPointPosition();

                    latitude = String.valueOf(c.getY());
                    longitude = String.valueOf(c.getX());
                    // The redraw is posted through runOnUiThread, so the marker update runs on the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMarkerAt(latitude, longitude);
                        }
                    });
                }

            }
        });
        markerLayer.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(ElementClickData elementClickData) {
                // Only single clicks toggle anything; the listener returns true for every click
                // type.
                if(elementClickData.getClickType()== ClickType.CLICK_TYPE_SINGLE) {

                    final long positionMarkerId =          elementClickData.getVectorElement().getMetaDataElement("id").getLong();
                    final Marker clickedMarker = (Marker) elementClickData.getVectorElement();

                    runOnUiThread(new Runnable() {
                        public void run() {
                                // If nothing is selected, a tap fixes the current point and opens
                                // the sheet. In every other case, including a nonzero
                                // orderLocationFlag, the tap sets selectionState to 0 and
                                // collapses the sheet. Either way, showMarkerAt redraws the marker
                                // with the icon for the new state.
                                if(selectionState==0&&orderLocationFlag==0)
                                {
                                    selectionState = 1;
                                    showMarkerAt(latitude, longitude);
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                                }
                                else {
                                    selectionState = 0;
                                    showMarkerAt(latitude, longitude);
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                                }
                        }
                    });
                }                        return true;
            }
        });

    }

    /**
     * This runs on every onStart, so each start gets a new client and callback. onPause removes
     * updates with the callback that onResume registered in the same visible period.
     */
    private void setupLocationClients() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // location is received
                currentLocation = locationResult.getLastLocation();
                lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                // Redraws the device marker for each fix and may centre the map once.
                updateUserLocation();
            }
        };

        locationRequest = new LocationRequest();
        // Both intervals are 8000 ms, so fixes are asked for about every 8 seconds and are not
        // taken faster than that.
        locationRequest.setInterval(8000);
        locationRequest.setFastestInterval(8000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The settings request wraps locationRequest, so checkLocationSettings tests whether the
        // device can serve these exact high-accuracy updates.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * The base map goes in at index 0 and the POI layer at index 1. The two vector layers are
     * appended after them, so both sit after the tile layers in the list.
     */
    private void setupMapLayers() {
        // zoom range
        mapView.getOptions().setZoomRange(new Range(4.5f, 18f));

        // base map layer
        Layer baseMapLayer;
        NeshanMapStyle baseMapStyle = NeshanMapStyle.STANDARD_DAY;

        // add POI layer
        Layer poiLayer;

        // Tiles are cached in a subfolder of the app cache directory.
        baseMapLayer = NeshanServices.createBaseMap(baseMapStyle, getCacheDir() + "/baseMap", 10);
        mapView.getLayers().insert(0, baseMapLayer);

            poiLayer = NeshanServices.createPOILayer(false, getCacheDir() + "/poiLayer", 10);
            mapView.getLayers().insert(1, poiLayer);

        // create a user location layer
        if(userLocationLayer!=null)  userLocationLayer.clear();
        userLocationLayer = NeshanServices.createVectorElementLayer();
        mapView.getLayers().add(userLocationLayer);

        // create a marker layer
        if(markerLayer!=null)   markerLayer.clear();
        markerLayer = NeshanServices.createVectorElementLayer();
        mapView.getLayers().add(markerLayer);

        // zoom range
        mapView.getOptions().setZoomRange(new Range(4.5f, 18f));

        // base map layer
        mapView.getLayers().insert(0, NeshanServices.createBaseMap(baseMapStyle));

        // set map focal point and zoom
        mapView.setFocalPointPosition(new LngLat(Double.parseDouble(longitude),Double.parseDouble(latitude) ), 0 /*duration*/);
        // The duration is 0, so the first view jumps straight to the stored point at zoom 14.
        // LngLat takes longitude first.
        mapView.setZoom(14, 0 /*duration*/);
    }

    private void bindViews() {
        mapView = findViewById(R.id.map);
        saveMarkerButton = findViewById(R.id.save_marker);
        // latitude goes out under "x" and longitude under "y", together with is_selected true and
        // RESULT_OK, before the activity closes.
        saveMarkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.putExtra("is_selected", true);
                mIntent.putExtra("x", (""+latitude));
                mIntent.putExtra("y", (""+longitude));
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
        bottomSheetView=findViewById(R.id.remove_marker_bottom_sheet_include);
        // init a bottom sheet behavior
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the title
        // feature is requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user__select__location__map);

        bindLoadingPanel();

        try {
            Bundle bundle = this.getIntent().getExtras();
                // Only a positive "x" is accepted. A missing extra, "0" or a negative value keeps
                // the defaults. For example, x="35.7" and y="51.4" give a fixed marker there with
                // selectionState 1.
                if(bundle!=null&&Double.parseDouble(bundle.getString("x", "0"))>0)
                {
                    latitude = bundle.getString("x", "0");
                    longitude = bundle.getString("y", "0");
                    selectionState = 1;
                        // An extra of "2" sets orderLocationFlag to 2. A text that parses as a
                        // double but not as an int, or any non-numeric extra, throws; the catch
                        // shows its message as a toast, and values assigned before the throw stay.
                        if(Double.parseDouble(bundle.getString("location_for_order_show", "0")) >0){
                            orderLocationFlag=Integer.parseInt(bundle.getString("location_for_order_show", "0"));
                    }
                }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from the location callback and after every settings check. If there has been no fix
     * yet, nothing happens.
     */
    private void updateUserLocation() {
        if (currentLocation != null) {
            showUserLocationMarker(new LngLat(currentLocation.getLongitude(), currentLocation.getLatitude()), currentLocation.getBearing() );

            if (locationUpdateCount < 2) {
                locationUpdateCount++;

                // Center the map to location the first time
                if (selectionState==0 &&initialCenterDone==0) {
                    mapView.setFocalPointPosition(new LngLat(currentLocation.getLongitude(), currentLocation.getLatitude()), 1 /*duration*/);
                    initialCenterDone=1;
                }
            }
        }
    }
    private int initialCenterDone=0;
    /**
     * Converts the stored strings to a LngLat, longitude first, and draws the single selection
     * marker. A parse failure is caught and printed, and the layer keeps its previous marker.
     */
    private void showMarkerAt(String lat, String lng) {
        try {
            LngLat loc ;
            loc = new LngLat(Double.parseDouble(lng), Double.parseDouble(lat));

            double minLat = Math.min(loc.getY(), Double.MAX_VALUE);
            double minLng = Math.min(loc.getX(), Double.MAX_VALUE);
            double maxLat = Math.max(loc.getY(), Double.MIN_VALUE);
            double maxLng = Math.max(loc.getX(), Double.MIN_VALUE);
            int metaDataIndex = 0;

            showSelectedMarker(loc, metaDataIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // move the map to the user's location
    public void focusOnUserLocation(View view) {
        if (currentLocation != null) {
            mapView.setFocalPointPosition(new LngLat(currentLocation.getLongitude(), currentLocation.getLatitude()), 0.25f /*duration*/);
            mapView.setZoom(11, 0.25f /*duration*/);
        }
    }

    public void requestPermissions() {
        // The permission request itself is delegated to SessionManager.
        SessionManager sessionManager = new SessionManager(this);
        sessionManager.requestPermissions();
    }


    /**
     * Uses the callback set by the latest setupLocationClients, which is the one registered in
     * onResume during the same visible period.
     */
    public void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates are removed in onPause() and requested again here.
        checkLocationSettings();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setup map, once: its layers stay on the map when the screen is shown again
        if (mapView == null) setupMap();
        // create location client and request
        setupLocationClients();
        // check permissions
        requestPermissions();
    }

    /**
     * On success, updates start only if fine location is granted. On failure, the exception is
     * cast to ApiException and its status code chooses the handling.
     */
    private void checkLocationSettings() {
        settingsClient
                .checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Callbacks arrive on the looper of the thread running this listener.
                        // Without the location permission (its dialog may still be open) nothing
                        // is requested; onResume asks again once the dialog has closed.
                        if (ContextCompat.checkSelfPermission(User_Select_Location_MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());

                        // Draws the last known fix, if any, immediately rather than waiting for
                        // the next callback.
                        updateUserLocation();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // This shows the system dialog for turning on location, using
                                    // request code 123. onActivityResult only passes the result to
                                    // super; once the dialog closes, onResume runs
                                    // checkLocationSettings again.
                                    rae.startResolutionForResult(User_Select_Location_MapActivity.this, 123);
                                } catch (IntentSender.SendIntentException sie) {

                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Toast.makeText(User_Select_Location_MapActivity.this, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
                        }
                        // In every failure case, the device marker is still redrawn from the last
                        // known fix, if there is one.
                        updateUserLocation();
                    }
                });
    }

    private void bindLoadingPanel() {
        // The loading panel is looked up by id and kept only as a local variable.
        LinearLayout loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
    }


}
