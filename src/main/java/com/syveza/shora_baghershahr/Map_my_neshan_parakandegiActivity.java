/*
 * Shows places on a Neshan map together with the user's live position, and shows the details of a
 * tapped place in a bottom sheet. A category id from the intent picks the source of the places:
 * with 0 the single place passed in the extras is drawn at once, and any other value posts a
 * request for that category's places and reads them from the JSON reply. Each place is kept at one
 * index across eight parallel lists, which the markers, the sheet and its two buttons read back.
 * onStart builds the views, map layers and location client, onResume checks location settings and
 * starts updates, and onPause stops them. selectedMarker ties together the marker clicks, map
 * clicks, back key and sheet collapse.
 */
package com.syveza.shora_baghershahr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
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
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.neshan.core.Bounds;
import org.neshan.core.LngLat;
import org.neshan.core.Range;
import org.neshan.core.Variant;
import org.neshan.core.ViewportBounds;
import org.neshan.core.ViewportPosition;
import org.neshan.layers.VectorElementEventListener;
import org.neshan.layers.VectorElementLayer;
import org.neshan.services.NeshanMapStyle;
import org.neshan.services.NeshanServices;
import org.neshan.styles.MarkerStyle;
import org.neshan.styles.MarkerStyleCreator;
import org.neshan.ui.ClickData;
import org.neshan.ui.ClickType;
import org.neshan.ui.ElementClickData;
import org.neshan.ui.MapEventListener;
import org.neshan.ui.MapView;
import org.neshan.utils.BitmapUtils;
import org.neshan.vectorelements.Marker;

public class Map_my_neshan_parakandegiActivity extends AppCompatActivity
 {

     private MapView mapView;
     VectorElementLayer placesLayer;
     VectorElementLayer routeLayer;
     private LocationRequest locationRequest;
     private LocationSettingsRequest locationSettingsRequest;
     private SettingsClient settingsClient;
     private LocationCallback locationCallback;
     private Location lastLocation;
     private String lastUpdateTime;
     private VectorElementLayer markerLayer;
     private VectorElementLayer extraLayer;

      private  FusedLocationProviderClient fusedLocationClient;

      /**
       * Server id of the last tapped place. It stays 0 until a marker is tapped, and the details
       * button reads 0 as no place chosen.
       */
      private  int selectedPlaceId;

      private  String selectedPlaceName;
      private String userType;
      private String loginSessionCode;
     /**
      * Read from the "id_cat_parent" extra. 0 means a single place came in the extras; any other
      * value is sent to the server as cat_id.
      */
     private int categoryId;
     /**
      * This list and the seven below are parallel: index i of each holds one field of the same
      * place. All of them are appended together, one entry per place. Marker metadata "id" and the
      * navigate button rely on that shared index.
      */
     private ArrayList<Integer> placeIds = new ArrayList<Integer>();

     private ArrayList<String> placeNames = new ArrayList<String>();
     private ArrayList<String> placeOwners = new ArrayList<String>();
     private ArrayList<String> imageAddresses = new ArrayList<String>();
     private ArrayList<String> latitudes = new ArrayList<String>();
     private ArrayList<String> longitudes = new ArrayList<String>();
     private ArrayList<String> lackOfCooperationFlags = new ArrayList<String>();
     private ArrayList<String> placeJsonDetails = new ArrayList<String>();

     /**
      * The marker whose details fill the sheet, or null when none is chosen. While it is set, a
      * click on any marker clears the selection instead of switching to the new marker.
      */
     Marker selectedMarker = null;
     private BottomSheetBehavior bottomSheetBehavior;
     private TextView titleText;
     private TextView ownerText;

     private ImageView detailsButton;
     private ImageView navigateButton;
     private View bottomSheetView;


     /**
      * Parses the places reply. "success" and "query_sucsees" arrive as strings and are parsed to
      * ints. If either is missing or not numeric, both stay 0, the exception message is toasted
      * and nothing else happens. With success 1 and query_sucsees 1, each item of "list_res" is
      * added to the parallel lists and the map is drawn. The other codes only show messages or
      * send the user to login.
      */
     private void handlePlacesResponse(String response) {
         String responseMessage;
         int success = 0;
         int query_sucsees = 0;

         if (response != null && !response.isEmpty()) {
             try {
                 JSONObject res = new JSONObject(response);

                 try {
                     // A missing key throws JSONException and a non-numeric value throws
                     // NumberFormatException. Both land in the catch below and leave success at 0.
                     success = Integer.parseInt(res.getString("success"));
                     query_sucsees = Integer.parseInt(res.getString("query_sucsees"));

                 } catch (Exception except) {
                     Toast.makeText(Map_my_neshan_parakandegiActivity.this, except.getMessage(), Toast.LENGTH_LONG).show();
                 }

                 if (success == 1) {
                     if (query_sucsees == 1) {

                         JSONArray jsonArray = res.getJSONArray("list_res");
                         int arrlen = jsonArray.length();
                         // Entries are appended after any already held, and one is added to every
                         // list per item, so all the lists keep the same length.
                         for (int i = 0; i < arrlen; i += 1) {

                             JSONObject jsonObject = jsonArray.getJSONObject(i);
                             placeIds.add(Integer.parseInt(jsonObject.getString("id")));

                             placeNames.add(jsonObject.getString("place_name"));
                             placeOwners.add(jsonObject.getString("place_owner"));
                             imageAddresses.add(jsonObject.getString("image_address_master"));
                             latitudes.add(jsonObject.getString("latitude"));
                             longitudes.add(jsonObject.getString("longitude"));
                             lackOfCooperationFlags.add(jsonObject.getString("lack_of_cooperation"));
                             // The whole item is also kept as JSON text at the same index.
                             placeJsonDetails.add(jsonObject.toString());


                         }

                         showPlacesOnMap();


                     } else if (query_sucsees == 403) {//login session code is invalid
                         Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                         Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                         Intent login = new Intent(Map_my_neshan_parakandegiActivity.this, LoginActivity.class);
                         startActivity(login);
                         finish();
                         overridePendingTransition(R.anim.fadeout, R.anim.fadein);


                     } else if (query_sucsees == 320)//no access to this page
                     {

                         Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();


                     } else if (query_sucsees == 404)//user information not found
                     {
                         Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();

                     } else if (query_sucsees == 23 ) {
                         if (placeIds.size() < 1)
                         {
                             Toast.makeText(getApplicationContext(), "موردی یافت نشد", Toast.LENGTH_LONG).show();

                         }


                     }


                 }
             } catch (JSONException e) {
                 // Also reached when "list_res" or any field of an item is missing.
                 Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();

             }
         } else {

             // Reached when the reply text is null or empty.
             Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();

         }


     }

     /**
      * Draws the place at index position of the parallel lists on placesLayer. The marker size is
      * 40 in the single-place view (categoryId 0) and 20 for a category. The bitmap is marker_blue
      * when the lack_of_cooperation entry is "0" and ic_action_name otherwise. A non-numeric entry
      * throws NumberFormatException to the caller.
      */
     private void addPlaceMarker(LngLat loc, int position) {
         // Creating marker style. We should use an object of type MarkerStyleCreator, set all features on it
         // and then call buildStyle method on it. This method returns an object of type MarkerStyle
         MarkerStyleCreator markStCr = new MarkerStyleCreator();
         if (categoryId==0)//only this place item
             markStCr.setSize(40);
         else
             markStCr.setSize(20);

         // setting bitmap of marker using a drawable
         Bitmap markerBitmap;
         int lack_of_cooperation=Integer.parseInt(lackOfCooperationFlags.get(position));
         if (lack_of_cooperation==0)
            markerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.marker_blue);
         else
            markerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_action_name);
         markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(markerBitmap));
         MarkerStyle markSt = markStCr.buildStyle();

         // Creating marker
         Marker marker = new Marker(loc, markSt);
         // "id" stores the list index. The click listener reads place_id, place_name and
         // place_malek back to fill the sheet.
         marker.setMetaDataElement("id",new Variant(position));//position map to id
         marker.setMetaDataElement("place_id",new Variant(placeIds.get(position).intValue()));
         marker.setMetaDataElement("place_name",new Variant(placeNames.get(position)));
         marker.setMetaDataElement("place_malek",new Variant(placeOwners.get(position)));

         placesLayer.add(marker);
     }
     /**
      * Replaces the user's position marker with one at loc.
      */
     private void setUserLocationMarker(LngLat loc) {
         // Creating marker style. We should use an object of type MarkerStyleCreator, set all features on it
         // and then call buildStyle method on it. This method returns an object of type MarkerStyle
         MarkerStyleCreator markStCr = new MarkerStyleCreator();

         markStCr.setSize(20);

         // setting bitmap of marker using a drawable
         Bitmap markerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_marker);

         markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(markerBitmap));
         MarkerStyle markSt = markStCr.buildStyle();

         // Creating marker
         Marker marker = new Marker(loc, markSt);

         // Clearing first keeps at most one user marker on markerLayer as location updates keep
         // arriving.
         markerLayer.clear();
         markerLayer.add(marker);
     }

     private void hideBottomSheet() {
         // Collapsing also fires the sheet callback set in bindViews, which clears any selection.
         bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

     }

     private void clearSelection(Marker marker) {
         hideBottomSheet();
         selectedMarker = null;
     }

     private void showBottomSheet() {
         bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
     }




     /**
      * Posts the category request. The reply is handled asynchronously by handlePlacesResponse,
      * and a network error only shows a toast. The session code and user type are read from
      * SessionManager on each call. User type "cuncil" selects the council route; any other type
      * selects the registered route.
      */
     private void fetchPlaces() throws JSONException
     {
         SessionManager sessionManager = new SessionManager(Map_my_neshan_parakandegiActivity.this);
         loginSessionCode = sessionManager.getLoginKey();
         userType = sessionManager.getUserType();

         String route_url;
         if(userType.equals("cuncil"))
             route_url = "app_files/council_route/get_cat_job_place_in_city_list_for_map.php";
         else
             route_url = "app_files/registered_route/get_cat_job_place_in_city_list_for_map.php";
         ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl+route_url);

         //pass all required parameters...
         request.addBodyParameter("user_login_session_code", loginSessionCode);

         request.addBodyParameter("cat_id", String.valueOf(categoryId));
         // show_public is always sent as "0".
         request.addBodyParameter("show_public", "0");


         request.setPriority(Priority.MEDIUM);
         request.build().getAsJSONObject(new JSONObjectRequestListener() {
             @Override
             public void onError(final ANError error) {
                 //response error
                 Toast.makeText(Map_my_neshan_parakandegiActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
             }

             @Override
             public void onResponse(final JSONObject response) {
                 //response success
                 handlePlacesResponse(response.toString());

             }


         });

     }

     /**
      * Calls fetchPlaces and prints a JSONException instead of passing it on.
      */
     private void loadPlaces() {
         try {

             fetchPlaces();

         } catch (JSONException e) {
             e.printStackTrace();
         }
     }

      /**
       * Must run after setContentView, and bindViews must come first because it assigns mapView
       * before setupMapLayers uses it. It then draws the single place from the extras directly or
       * starts a network load, and installs the map click and marker click listeners.
       */
      private void setupMap() {

           bindViews();
          setupMapLayers();
         if (categoryId==0)
             showPlacesOnMap();
         else
             loadPlaces();//from network




          mapView.setMapEventListener(new MapEventListener() {

              @Override
              public void onMapClicked(final ClickData mapClickInfo) {
                  // the listener may run off the UI thread, so the sheet and the selection change
                  // through post
                  bottomSheetView.post(new Runnable() {
                      @Override
                      public void run() {

                          // A long press with the sheet expanded and nothing selected collapses
                          // the sheet, expands it again 200 ms later and sets a fixed title. With
                          // a selection, the long press only clears it. With the sheet not
                          // expanded, it does nothing.
                          if (mapClickInfo.getClickType()==ClickType.CLICK_TYPE_LONG) {
                              if(bottomSheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED )
                              {

                                  if(selectedMarker == null){

                                      hideBottomSheet();
                                      bottomSheetView.postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              showBottomSheet();

                                          }
                                      }, 200);

                                      bottomSheetView.post(new Runnable() {
                                          @Override
                                          public void run() {

                                              titleText.setText(Html.fromHtml("عنوان دوم"));


                                          }
                                      });
                                  }else{

                                      clearSelection(selectedMarker);
                                  }



                              } else
                                  return;
                          }
                          else    if(mapClickInfo.getClickType()==ClickType.CLICK_TYPE_SINGLE ) {
                              // A single tap on the map matters only when a marker is selected,
                              // and then it clears the selection.
                              if (selectedMarker == null)
                                  return;
                              clearSelection(selectedMarker);

                          }
                      }
                  });
              }
          });

          placesLayer.setVectorElementEventListener(new VectorElementEventListener() {
              @Override
              public boolean onVectorElementClicked(ElementClickData clickInfo) {
                  if (clickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                      clickInfo.getVectorElement().getMetaDataElement("id").getLong();
                      final String placeName = clickInfo.getVectorElement().getMetaDataElement("place_name").getString();
                      final String placeOwner = clickInfo.getVectorElement().getMetaDataElement("place_malek").getString();
                      // place_id is stored as an int Variant, so it is read back as a long and
                      // narrowed to int.
                      final int placeId = (int) clickInfo.getVectorElement().getMetaDataElement("place_id").getLong();
                      final Marker marker = (Marker) clickInfo.getVectorElement();

                      // the listener may run off the UI thread, so the selection and the views are
                      // updated through post
                      bottomSheetView.post(new Runnable() {
                          @Override
                          public void run() {
                              selectedPlaceName = placeName;
                              selectedPlaceId = placeId;

                              // Tapping any marker while one is selected clears the sheet instead
                              // of switching to the new marker, so a second tap is needed. The
                              // place name and id set above are overwritten even in this case.
                              if (selectedMarker != null) {
                                  clearSelection(selectedMarker);
                              } else {
                                  selectMarker(marker);
                                  titleText.setText("عنوان :  " + placeName + " ");
                                  ownerText.setText("مالک یا مسئول : " + placeOwner + " کد : " + selectedPlaceId);
                                  // The buttons hidden in bindViews become visible once a place is
                                  // chosen.
                                  detailsButton.setVisibility(View.VISIBLE);
                                  navigateButton.setVisibility(View.VISIBLE);
                              }
                          }
                      });
                  }
                  return true;
              }
          });
     }
     /**
      * Creates the fused client, the settings client and the callback, and builds a high-accuracy
      * request. No updates start here; checkLocationSettings starts them. This runs on every
      * onStart, so each start replaces the callback that onPause later removes.
      */
     private void setupLocationClient() {
         // Initializing fusedLocationProviderClient
         fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
         // Initializing settingsClient
         settingsClient = LocationServices.getSettingsClient(this);

         locationCallback = new LocationCallback() {
             @Override
             public void onLocationResult(LocationResult locationResult) {
                 super.onLocationResult(locationResult);
                 // location is received
                 lastLocation = locationResult.getLastLocation();
                 // Stored as local time-of-day text.
                 lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                 updateUserLocationMarker();
             }
         };

         locationRequest = new LocationRequest();

         // Asks for a fix every 5000 ms and accepts none more often than that.
         locationRequest.setInterval(5000);
         locationRequest.setFastestInterval(5000);
         locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

         // Building the location settings request object
         LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
         builder.addLocationRequest(locationRequest);
         // Built from the request above and checked against device settings in
         // checkLocationSettings.
         locationSettingsRequest = builder.build();
     }
     /**
      * Adds four vector layers, then inserts the base map at index 0 so it sits under all of them.
      * It starts the camera at a fixed point at zoom 11 with no animation (duration 0).
      */
     private void setupMapLayers() {
         // Creating a VectorElementLayer (placesLayer) and adding it to neshan map view
         placesLayer = NeshanServices.createVectorElementLayer();
         mapView.getLayers().add(placesLayer);

         markerLayer = NeshanServices.createVectorElementLayer();
         mapView.getLayers().add(markerLayer);

         routeLayer = NeshanServices.createVectorElementLayer();
         mapView.getLayers().add(routeLayer);

         extraLayer = NeshanServices.createVectorElementLayer();
         mapView.getLayers().add(extraLayer);

         // Setting zoom range, from 4.5 to 18
         mapView.getOptions().setZoomRange(new Range(4.5f, 18f));

         // Setting map focal position to a fixed position and setting camera zoom
         mapView.getLayers().insert(0, NeshanServices.createBaseMap(NeshanMapStyle.STANDARD_DAY));
         // LngLat takes longitude first, then latitude.
         mapView.setFocalPointPosition(new LngLat(51.330743, 35.767234), 0);
         mapView.setZoom(11, 0);



     }
     /**
      * Looks up the views and wires the two sheet buttons. Both buttons stay hidden until a marker
      * is selected, and the sheet shows default prompt text until then.
      */
     private void bindViews() {

         mapView = findViewById(R.id.map);
         // bottom sheet layout
         titleText = findViewById(R.id.marker_id);
         detailsButton = findViewById(R.id.remove_marker);
         navigateButton = findViewById(R.id.remove_marker2);
         ownerText = findViewById(R.id.marker_malek);
         detailsButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 // 0 means no place has been tapped yet, so nothing opens.
                 if (selectedPlaceId>0) {
                     Intent intent = new Intent(Map_my_neshan_parakandegiActivity.this, Show_Place_DetailsActivity.class);

                     // The id is passed as a string extra, with the place name as "subject".
                     intent.putExtra("id", ""+selectedPlaceId);
                     intent.putExtra("subject", selectedPlaceName);
                     startActivity(intent);
                     overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                 }

             }
         });
         navigateButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Finds the selected place's index by its server id in placeIds and reads
                 // latitude and longitude at that index. For example, latitude 35.7 and longitude
                 // 51.3 give "geo:35.7,51.3", opened with ACTION_VIEW.
                 Uri gmmIntentUri = Uri.parse("geo:"+latitudes.get(placeIds.indexOf(selectedPlaceId))+","+longitudes.get(placeIds.indexOf(selectedPlaceId)));
                 Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                 startActivity(mapIntent);
             }
         });
         bottomSheetView = findViewById(R.id.remove_marker_bottom_sheet_include);
         bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
         detailsButton.setVisibility(View.GONE);
         navigateButton.setVisibility(View.GONE);

         titleText.setText(Html.fromHtml("برای مسیریابی نشان گر محل را انتخاب نمایید"));

         ownerText.setText(Html.fromHtml(".........."));


         bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
             @Override
             public void onStateChanged(View bottomSheet, int newState) {
                 // Dragging the sheet down to collapsed clears a selection, the same as a tap
                 // does.
                 if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                     if (selectedMarker!=null) {

                         clearSelection(selectedMarker);
                     }
                 }
             }

             @Override
             public void onSlide(View bottomSheet, float slideOffset) {

             }
         });
     }

     /**
      * Moves the user marker to the latest fix. Before the first fix it does nothing.
      */
     private void updateUserLocationMarker() {

         if (lastLocation != null) {

               setUserLocationMarker(new LngLat(lastLocation.getLongitude(), lastLocation.getLatitude()));
         }
         else
          return;

     }
     /**
      * The parameter shadows the field, hence the this qualifier.
      */
     private void selectMarker(Marker selectedMarker) {

         showBottomSheet();
         this.selectedMarker = selectedMarker;

     }
     /**
      * Draws a marker for each held place while tracking the smallest and largest latitude and
      * longitude. With two or more places it fits the camera to their box; with one it centres on
      * it at zoom 14. Any exception, such as a non-numeric coordinate, is printed and stops
      * drawing at that place.
      */
     private void showPlacesOnMap()
     {
         double MinimumLocationLat=Double.MAX_VALUE;
         double MaximumLocationLat=Double.MIN_VALUE;
         double MinimumLocationLng=Double.MAX_VALUE;
         double MaximumLocationLng=Double.MIN_VALUE;

         try
         {

             for (int i = 0; i < placeIds.size(); i++) {

                 LngLat newloc=new LngLat(Double.parseDouble(longitudes.get(i)),Double.parseDouble(latitudes.get(i)));
                 MinimumLocationLat=Math.min(newloc.getY(),MinimumLocationLat);
                 MinimumLocationLng=Math.min(newloc.getX(),MinimumLocationLng);

                 MaximumLocationLat=Math.max(newloc.getY(),MaximumLocationLat);
                 MaximumLocationLng=Math.max(newloc.getX(),MaximumLocationLng);
                 // Opens the sheet once at least one place is drawn; repeated calls keep it
                 // expanded.
                 bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                 addPlaceMarker(newloc, i); // first parameter is position and second is index

             }

             if (placeIds.size()>1)
             {

                 // For example, places at (lng 51.30, lat 35.70) and (lng 51.40, lat 35.80) give
                 // south-west (51.30, 35.70) and north-east (51.40, 35.80).
                 LngLat southWest = new LngLat(MinimumLocationLng, MinimumLocationLat);
                 LngLat northEast = new LngLat(MaximumLocationLng, MaximumLocationLat);
                 Bounds boundingBox = new Bounds(southWest, northEast);
                 float padding=0.25f;
                 int width = mapView.getWidth();
                 int height =mapView.getHeight();
                 // The viewport is the whole map view in pixels, from (0,0) to its width and
                 // height.
                 ViewportBounds viewportBounds= new ViewportBounds( new ViewportPosition(0.0f,0.0f), new ViewportPosition( width, height));

                 // Moves the camera with animation (true) so the box fits with a padding of 0.25.
                 mapView.moveToCameraBounds(boundingBox, viewportBounds, true,padding);
             }
             else {
                 // Setting map focal position to a fixed position and setting camera zoom
                 LngLat location = new LngLat(Double.parseDouble(longitudes.get(0)), Double.parseDouble(latitudes.get(0)));
                 // Pans with a duration of 1, while the zoom below jumps at once (duration 0).
                 mapView.setFocalPointPosition(location, 1);
                 mapView.setZoom(14, 0);
             }

         }
         catch (Exception e)
         {
             e.printStackTrace();
         }


     }



     /**
      * Asks Play services whether current device settings satisfy locationRequest. On success, it
      * starts updates delivered to locationCallback on this thread's looper. On failure,
      * RESOLUTION_REQUIRED opens the system prompt to turn on location with request code 123,
      * SETTINGS_CHANGE_UNAVAILABLE shows a toast, and other codes show nothing. Both paths then
      * draw the last kept fix, if any.
      */
     private void checkLocationSettings() {
         settingsClient
                 .checkLocationSettings(locationSettingsRequest)
                 .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                     @Override
                     @SuppressLint("MissingPermission")
                     public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                         // Starting location updates
                         fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                         // Redraws from lastLocation kept from an earlier fix, before any new fix
                         // arrives.
                         updateUserLocationMarker();


                     }
                 })
                 .addOnFailureListener(this, new OnFailureListener() {
                     @Override

                     public void onFailure(Exception e) {
                         // The failure is cast to ApiException to read its status code.
                         int statusCode = ((ApiException) e).getStatusCode();
                         switch (statusCode) {
                             case CommonStatusCodes.RESOLUTION_REQUIRED:

                                 try {
                                     // Asking user to enable gps
                                     ResolvableApiException rae = (ResolvableApiException) e;
                                     rae.startResolutionForResult(Map_my_neshan_parakandegiActivity.this, 123);
                                 } catch (IntentSender.SendIntentException sie) {
                                     // ignore
                                 }
                                 break;
                             case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                 //when Setting changing is unavailable
                                 String error = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                                 Toast.makeText(Map_my_neshan_parakandegiActivity.this, error, Toast.LENGTH_LONG).show();

                         }
                         updateUserLocationMarker();
                     }
                 });

     }

     /**
      * Public with a single View parameter, the shape of a layout onClick handler. It centres on
      * the last fix at zoom 15, both with duration .25, and does nothing before the first fix.
      */
     public void focusOnUserLocation(View view) {
         if (lastLocation != null) {
             mapView.setFocalPointPosition(new LngLat(lastLocation.getLongitude(), lastLocation.getLatitude()), .25f);
             mapView.setZoom(15, .25f);
         }
     }
      @Override
      protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
          // Every result, including that of the location prompt started with code 123, is only
          // passed to super.
          super.onActivityResult(requestCode, resultCode, data);
      }

      @Override
      public void onBackPressed() {
          // The first back press with a selection only clears it; the next one leaves the screen.
          if(selectedMarker != null){
              clearSelection(selectedMarker);
          }else
              super.onBackPressed();
      }

      /**
       * Loads the layout and reads the extras. With categoryId 0, the single place is appended
       * once to each parallel list, and missing extras take the string defaults shown. Without
       * extras, categoryId stays 0 and the lists stay empty. A non-numeric id or category shows
       * the exception message, opens MainActivity and finishes.
       */
      @Override
      protected void onCreate(final Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

          //The call to requestWindowFeature() must occur before setContentView().
          requestWindowFeature(Window.FEATURE_NO_TITLE);

          // Hide the status bar.
          getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

          setContentView(R.layout.activity_map_my_neshan_parakandegi);


          /* read the category, or the single place passed when no category is given */
          try {
              Bundle bundle=getIntent().getExtras();

              if(bundle!=null) {
                  categoryId=Integer.parseInt( bundle.getString("id_cat_parent","0"));



                  if ( categoryId==0)
                  {
                      placeIds.add(Integer.parseInt(bundle.getString("id","0")));

                      placeNames.add(bundle.getString("place_name","1"));
                      placeOwners.add(bundle.getString("place_owner","1"));
                      imageAddresses.add(bundle.getString("image_address_master","1"));
                      latitudes.add(bundle.getString("latitude","1"));
                      longitudes.add(bundle.getString("longitude","1"));
                      lackOfCooperationFlags.add(bundle.getString("lack_of_cooperation","0"));
                      placeJsonDetails.add(bundle.getString("place_full_json_detail","0"));


                  }


              }


          }
          catch (Exception e)
          {
              Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
              startActivity(new Intent(this,MainActivity.class));
              finish();

          }


      }
     @Override
     protected void onPause() {
         super.onPause();
         // Stops location updates while paused; onResume restarts them through
         // checkLocationSettings.
         removeLocationUpdates();
     }


     @Override
     protected void onResume() {
         super.onResume();

         checkLocationSettings();

     }

     @Override
     protected void onStart() {
         super.onStart();
         // Runs on every start, before onResume uses the location client. The map is set up and
         // its places loaded on the first start only; a later start keeps them.
         if (mapView == null)
             setupMap();
         setupLocationClient();

         checkLoginStatus();

     }

     /**
      * Only builds a SessionManager and calls its requestPermissions.
      */
     public void checkLoginStatus() {


         SessionManager sessionManager = new SessionManager(Map_my_neshan_parakandegiActivity.this);
         sessionManager.requestPermissions();
     }



     /**
      * Detaches the current locationCallback; the completion listener does nothing.
      */
     public void removeLocationUpdates() {
         fusedLocationClient.removeLocationUpdates(locationCallback)
                 .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                     @Override
                     public void onComplete(Task<Void> task) {

                     }
                 });
     }


}
