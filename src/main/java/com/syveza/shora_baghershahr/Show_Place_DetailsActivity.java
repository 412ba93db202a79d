/*
 * Shows the details of one place, fetched from the server by the id passed in the launching
 * intent. onCreate reads the extras, binds the views, reads the session key, shows the loading
 * panel and posts the request. The asynchronous reply is parsed into the placeDetails map and
 * copied into the text views. A failed connection, an empty body or a JSON error puts an HTML
 * error page in the WebView, and its reload button repeats the request. The map button forwards
 * the stored fields to the map screen, and drawer items are passed to DrawerNavigator.
 */
package com.syveza.shora_baghershahr;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone numbers are copied to the clipboard on tap. Optional rows (second phone, third phone,
 * description) are hidden when their value is too short.
 */
public class Show_Place_DetailsActivity extends AppCompatActivity {
    /**
     * Comes from the "id" extra, or 1 when that key is absent; stays 0 if reading the extras
     * throws.
     */
    private int placeId;

    //sign views
    private TextView subjectText,ownerText,addressText,phoneMasterText;

    /**
     * Row containers for the optional fields. Only bindPlaceDetails hides them, and nothing in
     * this class makes them visible again.
     */
    private LinearLayout phone2Layout,phone3Layout,descriptionLayout;
    private TextView phone2Text,phone3Text,descriptionText;
    private Button findOnMapButton;
    private DrawerLayout drawerLayout;



    // session
    private String loginSessionCode;



    //Progress Loading Views
    private LinearLayout errorPanel, loadingPanel ;
    private Button reloadButton;
    private WebView webView;
    /**
     * The place this screen has loaded; the map button reads from it, and before a successful
     * load each lookup returns null.
     */
    public HashMap<String, String> placeDetails = new HashMap<String, String>();


    /**
     * Posts the session code and place id as form fields to an endpoint under MainActivity.baseUrl
     * and returns at once; the result arrives later in the listener. Callers wrap it in try/catch
     * because of the declared JSONException.
     */
    private void getPlaceApi() throws JSONException {

        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_place_in_city_details.php");
        request.addBodyParameter("user_login_session_code",loginSessionCode);
        request.addBodyParameter("place_id",String.valueOf(placeId));
        request.setPriority(Priority.MEDIUM);
        // Exactly one of the two callbacks handles each request; both hide the loading panel.
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Both panels are hidden before parsing; any error path in handleDetailsResponse
                // shows errorPanel again through loadHtml.
                errorPanel.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                handleDetailsResponse(  response.toString());

            }
            @Override
            public void onError(ANError error) {
                // The spinner gives way to the connection error page with its reload button.
                loadHtml("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p></body></html>", true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(Show_Place_DetailsActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }
        });

    }
    /**
     * Expects the whole reply as JSON text. An empty or null body and any JSONException lead to
     * the error page. success 1 with query_sucsees 1 fills the map and binds it, and query_sucsees
     * 403 sends the user to login. A success value other than 1 only shows a toast. With success 1
     * and any other query_sucsees value, no branch runs, so the screen stays with both panels
     * hidden.
     */
    private void handleDetailsResponse(String response) {
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject jsonResponse = new JSONObject(response);

                // Defaults of 0 mean a missing or non-numeric field falls through to the final
                // else. For example, a reply with "success":"ok" throws in parseInt, toasts the
                // exception text, and then toasts "0".
                int success = 0;
                int query_sucsees = 0;
                try {
                    // getString turns JSON numbers into text, so both "success":1 and
                    // "success":"1" parse to 1. A missing key throws JSONException, which this
                    // inner catch also absorbs.
                    success = Integer.parseInt(jsonResponse.getString("success"));
                    query_sucsees = Integer.parseInt(jsonResponse.getString("query_sucsees"));
                } catch (Exception ex) {
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                if (success == 1) {
                    if (query_sucsees == 1) {
                        // Only the first element of list_res is used. A missing key or an empty
                        // array throws JSONException and ends in the error page below.
                        JSONArray placeList = jsonResponse.getJSONArray("list_res");
                        JSONObject place = placeList.getJSONObject(0);
                        // Every key must be present in the place object, because getString throws
                        // on a missing one. That abandons the fill midway, and some keys may
                        // already have been put.
                        placeDetails.put("id", place.getString("id"));
                        placeDetails.put("place_name", place.getString("place_name"));
                        placeDetails.put("place_owner", place.getString("place_owner"));
                        placeDetails.put("address", place.getString("address"));
                        placeDetails.put("phone_master", place.getString("phone_master"));
                        placeDetails.put("phone2", place.getString("phone2"));
                        placeDetails.put("phone3", place.getString("phone3"));
                        placeDetails.put("description", place.getString("description"));
                        placeDetails.put("latitude", place.getString("latitude"));
                        placeDetails.put("longitude", place.getString("longitude"));
                        placeDetails.put("image_address_master", place.getString("image_address_master"));
                        placeDetails.put("image_address_2", place.getString("image_address_2"));
                        placeDetails.put("lack_of_cooperation", place.getString("lack_of_cooperation"));

                        // Keeps the whole place object as JSON text so the map screen receives
                        // every field, not just the ones copied above.
                        placeDetails.put("place_full_json_detail", place.toString());
                        // Runs only after all keys are stored, so the get calls in
                        // bindPlaceDetails find values.
                        bindPlaceDetails();

                    } else if (query_sucsees == 403) {
                        loadingPanel.setVisibility(View.GONE);

                        Toast.makeText(this, "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(this,"لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        // finish() removes this screen, so going back from the login screen does
                        // not return to it.
                        startActivity(new Intent(Show_Place_DetailsActivity.this, LoginActivity.class));
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);


                    }
                } else {
                    // Shows the raw success value, for example "0" when the field was missing or
                    // unparsable.
                    Toast.makeText(this, "" + success, Toast.LENGTH_LONG).show();
                }


            } catch (JSONException jex) {
                String errorHtml = "<html><head> </head>" +
                        " <body dir='rtl' style='background-color:#EEEEEE'>" +
                        "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>" +
                        "<p align='center' >خطا در دریافت اطلاعات </p>" +
                        "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>" +
                        "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>" +
                        "</body></html>";
                // The true argument shows the reload button, so the user can retry the same place
                // id.
                loadHtml(errorHtml, true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(this, "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                Toast.makeText(this, jex.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            String errorHtml = "<html><head> </head>" +
                    " <body dir='rtl' style='background-color:#EEEEEE'>" +
                    "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>" +
                    "<p align='center' >خطا در دریافت اطلاعات </p>" +
                    "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>" +
                    "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>" +
                    "</body></html>";
            loadHtml(errorHtml, true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(this, "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Must run only after handleDetailsResponse has filled placeDetails. Otherwise the length
     * calls below would be made on null. A value counts as present only when it is longer than two
     * characters: "12345" is shown, while "", "0" or "--" hides the whole row.
     */
    private void bindPlaceDetails() {
        subjectText.setText(placeDetails.get("place_name"));
        ownerText.setText(placeDetails.get("place_owner"));
        addressText.setText(placeDetails.get("address"));
        phoneMasterText.setText(placeDetails.get("phone_master"));

        if (placeDetails.get("phone2").length()>2){
            phone2Text.setText(placeDetails.get("phone2"));
        }else {
            phone2Layout.setVisibility(View.GONE);

        }
        if (placeDetails.get("phone3").length()>2){
            phone3Text.setText(placeDetails.get("phone3"));
        }else {
            phone3Layout.setVisibility(View.GONE);
        }

        if (placeDetails.get("description").length()>2){
            descriptionText.setText(placeDetails.get("description"));
        }else {
            descriptionLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Must run after setContentView and before any field below is used; onCreate relies on
     * loadingPanel being set right after this call.
     */
    private void bindViews() {
        subjectText = (TextView) findViewById(R.id.place_details_TextView_subject);
        ownerText = (TextView) findViewById(R.id.place_details_TextView_owner);
        addressText = (TextView) findViewById(R.id.place_details_TextView_address);
        phoneMasterText = (TextView) findViewById(R.id.place_details_TextView_phone_master);

        phone2Text = (TextView) findViewById(R.id.place_details_TextView_phone2);
        phone3Text = (TextView) findViewById(R.id.place_details_TextView_phone3);
        descriptionText = (TextView) findViewById(R.id.place_details_TextView_description);

        phone2Layout = (LinearLayout) findViewById(R.id.place_details_TextView_ln_phone2);
        phone3Layout = (LinearLayout) findViewById(R.id.place_details_TextView_ln_phone3);
        descriptionLayout = (LinearLayout) findViewById(R.id.place_details_TextView_ln_description);

        findOnMapButton = (Button) findViewById(R.id.place_details__button_find_locatin_in_map);

        //loader
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        errorPanel = (LinearLayout) findViewById(R.id.pm_linear_layout);
        reloadButton = (Button) findViewById(R.id.pm_btn_reload);
        webView = (WebView) findViewById(R.id.pm_webView1);

        // The three listeners are identical except for their source view. Each one copies the text
        // currently shown, which is empty if the load has not finished.
        phoneMasterText.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ServiceCast")
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The label "phone_number" only describes the clip; the content is the displayed
                // text.
                ClipData clip = ClipData.newPlainText("phone_number", phoneMasterText.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),"کپی شد",Toast.LENGTH_SHORT).show();
            }
        });
        phone2Text.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ServiceCast")
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("phone_number", phone2Text.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),"کپی شد",Toast.LENGTH_SHORT).show();
            }
        });
        phone3Text.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ServiceCast")
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("phone_number", phone3Text.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),"کپی شد",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Shows errorPanel, which holds the WebView and the reload button; loadReloadBtn decides
     * whether that button is visible.
     */
    private void loadHtml(String htmlStrForErr, Boolean loadReloadBtn) {
        // Showing errorPanel does not hide loadingPanel, so callers hide that panel themselves.
        errorPanel.setVisibility(View.VISIBLE);


        // The asset base URL lets the relative image path in the error HTML load from the app's
        // assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlStrForErr, "text/html", "utf-8", null);
        // SINGLE_COLUMN lays the text out to the WebView's width so the message fits without
        // horizontal scrolling.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // loadReloadBtn is unboxed by this comparison, so passing null would throw
        // NullPointerException. Every call shown passes true.
        if (loadReloadBtn == true) {
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.GONE);
        }
    }




    /**
     * The order here matters: layout, toolbar, extras, view binding, session, request, then
     * listeners and drawer setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show__place__details);

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.main_collapsing_toolbar);


        Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        try {
            Bundle bundle = getIntent().getExtras();
            // A missing extras bundle or a non-numeric id throws and opens MainActivity instead.
            // finish() does not leave onCreate, so the rest of the method still runs with placeId
            // at 0.
            placeId = Integer.parseInt(bundle.getString("id", "1"));
            String subject = bundle.getString("subject", "1");

        } catch (final Exception ex) {
            Toast.makeText(Show_Place_DetailsActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            startActivity(new Intent(Show_Place_DetailsActivity.this, MainActivity.class));
            finish();
        }


        // Has to come before the loading panel is shown below, because it assigns loadingPanel.
        bindViews();
        

        //Merge in session
        SessionManager sessionManager = new SessionManager(this);
        // Read once here and sent with every request, including reloads.
        loginSessionCode = sessionManager.getLoginKey();


        //API
        try {
            // The spinner is shown before the request starts; both callbacks hide it.
            loadingPanel.setVisibility(View.VISIBLE);
            getPlaceApi();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Requires a connection and a place that has already loaded. Otherwise it shows a toast
        // when offline, or does nothing while the id is still missing.
        findOnMapButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {

                NetworkChecker networkChecker = new NetworkChecker(Show_Place_DetailsActivity.this);
                boolean isOnline = networkChecker.isNetworkAvailable();
                if (!isOnline) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                } else if (placeDetails.get("id") != null) {
                    // only a place this screen has loaded is shown on the map
                    Intent intent = new Intent(Show_Place_DetailsActivity.this, Map_my_neshan_parakandegiActivity.class);

                    intent.putExtra("id_cat_parent", "0");

                    //for map detailes
                    intent.putExtra("id", placeDetails.get("id"));
                
                    intent.putExtra("place_name", placeDetails.get("place_name"));
                    intent.putExtra("place_owner", placeDetails.get("place_owner"));
                    intent.putExtra("image_address_master", placeDetails.get("image_address_master"));
                
                    // Coordinates are passed on as the strings received from the server, without
                    // parsing.
                    intent.putExtra("latitude", placeDetails.get("latitude"));
                    intent.putExtra("longitude", placeDetails.get("longitude"));
                    intent.putExtra("lack_of_cooperation", placeDetails.get("lack_of_cooperation"));
                    intent.putExtra("place_full_json_detail", placeDetails.get("place_full_json_detail"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });

        // Hides the error page, shows the spinner and repeats the same request. A successful reply
        // overwrites the earlier entries in placeDetails key by key.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                errorPanel.setVisibility(View.GONE);
                try {
                    loadingPanel.setVisibility(View.VISIBLE);

                    getPlaceApi();

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mainToolbar, R.string.openDrawer, R.string.closeDrawer) {


            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // The toggle listens for drawer open and close so the toolbar's drawer icon follows the
        // drawer state; syncState sets the icon to the current state.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        NavigationView navigation_view = (NavigationView) findViewById(R.id.nav_view);
        if (navigation_view != null) {
            navigation_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Flips the item's checked state before the drawer closes.
                    if (item.isChecked()) item.setChecked(false);
                    else item.setChecked(true);

                    drawerLayout.closeDrawers();

                    // The chosen item id is handed to DrawerNavigator, built with this activity
                    // and this screen's name string.
                    new DrawerNavigator(Show_Place_DetailsActivity.this, "Show_Place_DetailsActivity").navigate(item.getItemId());

                    return true;
                }
            });
        }

    }



    /**
     * Inflates the custom back menu; returning true makes the menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //من کلید بازگشت را شخصی سازی کردم
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_back) {
            // The toolbar's back item behaves like the system back button, which by default
            // finishes this screen.
            this.onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


}
