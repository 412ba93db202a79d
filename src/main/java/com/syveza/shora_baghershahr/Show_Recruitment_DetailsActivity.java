/*
 * Fetches one recruitment record from the server by id and shows its fields in a detail screen
 * that has a navigation drawer. onCreate reads the id extra, binds the views, reads the login key
 * and calls loadDetails. loadDetails posts the login key and the id, then hands the JSON reply to
 * parseResponse. parseResponse copies the first record into the static detailsMap, and
 * populateViews then fills the TextViews from that map. On failure, showHtml puts an error page in
 * the WebView with a reload button that calls loadDetails again, so bindViews must run before any
 * request is made.
 */
package com.syveza.shora_baghershahr;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Show_Recruitment_DetailsActivity extends AppCompatActivity {

    /**
     * The map is static, so it is shared by every instance and outlives the activity. Each
     * successful parse overwrites the same twelve keys. populateViews reads ten of them, and id
     * and image_address are stored but not displayed here.
     */
    public static HashMap<String, String> detailsMap = new HashMap<>();
    /**
     * Filled in onCreate from SessionManager.getLoginKey() and sent as user_login_session_code on
     * every request.
     */
    private String sessionCode;

    private TextView subjectView;
    private TextView categoryView;
    private TextView descriptionView;
    private TextView tahsilatView;
    private TextView contractTypeView;
    private TextView pensionView;
    private TextView insuranceView;
    private TextView genderView;
    private TextView phoneView;
    private TextView dateView;

    private DrawerLayout drawerLayout;
    private LinearLayout loadingPanel;
    private LinearLayout pmLayout;
    private Button reloadButton;
    private WebView webView;
    /**
     * Parsed from the "id" extra, which falls back to "1" when the extra is absent, so a missing
     * id loads record 1.
     */
    private int recruitmentId;


    /**
     * Works on the reply serialized back to a string by onResponse. The outcome is set by two
     * string-valued flags: success must be "1" and query_sucsees must be "1" for the data to be
     * shown, and "403" on the second flag means the user has to log in. For example,
     * {"success":"1","query_sucsees":"403"} leads to the login redirect.
     */
    private void parseResponse(String response) {
        String message;
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject jObj = new JSONObject(response);
                int status = 0;
                int querySuccess = 0;
                // If either flag is missing or not numeric, a toast shows the exception and both
                // flags that were not yet parsed stay 0. A success of 0 then ends in the branch
                // that toasts "0".
                try{
                    status = Integer.parseInt(jObj.getString("success"));
                    querySuccess = Integer.parseInt(jObj.getString("query_sucsees"));
                }catch (Exception e){
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

                if (status == 1) {
                    if (querySuccess == 1) {

                        JSONArray jSonArray = jObj.getJSONArray("list_res");
                        JSONObject element;

                        // Only the first element is used. An empty or missing list_res throws
                        // JSONException, which leads to the error page below.
                        element = jSonArray.getJSONObject(0);

                        // getString throws on any missing key, and the keys put before that key
                        // stay in the shared map with the new values. The keys after it keep the
                        // values from an earlier load.
                        detailsMap.put("id", element.getString("id"));
                        detailsMap.put("cat_name", element.getString("cat_name"));
                        detailsMap.put("subject", element.getString("subject"));
                        detailsMap.put("description", element.getString("description"));
                        detailsMap.put("need_tahsilat", element.getString("need_tahsilat"));
                        detailsMap.put("contract_type", element.getString("contract_type"));
                        detailsMap.put("pension", element.getString("pension"));
                        detailsMap.put("insurance", element.getString("insurance"));
                        detailsMap.put("gender_need", element.getString("gender_need"));
                        detailsMap.put("phone_to_call", element.getString("phone_to_call"));
                        detailsMap.put("date", element.getString("date"));
                        detailsMap.put("image_address", element.getString("image_address"));

                        // Returns right after filling the views, so a successful load never
                        // reaches the error handling below.
                        populateViews();
                        return;

                    } else if (querySuccess == 403) {

                        // The session is not accepted, so this hides the spinner, shows two
                        // toasts, opens LoginActivity and finishes this screen. The user does not
                        // come back here with a stale view.
                        loadingPanel.setVisibility(View.GONE);
                        Toast.makeText(this, "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(this, "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                        return;
                    } else {
                        // Any other query code, for example 500, only toasts "500 error".
                        // onResponse has already hidden both panels, so no error page or reload
                        // button appears.
                        Toast.makeText(this, querySuccess + " error", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "" + status, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                showHtml("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(this, "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                message = e.getMessage();
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            // An empty response gets the same error page and reload button as a parse failure.
            showHtml("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
            loadingPanel.setVisibility(View.GONE);
            message = "خطا در دریافت اطلاعات";
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the values from the static map rather than from the reply, so it shows whatever the
     * latest parse stored there.
     */
    private void populateViews(){
        subjectView.setText(detailsMap.get("subject"));
        categoryView.setText(detailsMap.get("cat_name"));
        descriptionView.setText(detailsMap.get("description"));
        tahsilatView.setText(detailsMap.get("need_tahsilat"));
        contractTypeView.setText(detailsMap.get("contract_type"));
        pensionView.setText(detailsMap.get("pension"));
        insuranceView.setText(detailsMap.get("insurance"));
        genderView.setText(detailsMap.get("gender_need"));
        phoneView.setText(detailsMap.get("phone_to_call"));
        dateView.setText(detailsMap.get("date"));
    }
    /**
     * Looks up every view that parseResponse, showHtml and the network callbacks later use. These
     * fields stay null until this runs.
     */
    private void bindViews() {
        subjectView = (TextView)findViewById(R.id.show_recruitment_details_txt_subject);
        categoryView = (TextView)findViewById(R.id.show_recruitment_details_txt_cat);
        descriptionView = (TextView)findViewById(R.id.show_recruitment_details_txt_desc);
        tahsilatView = (TextView)findViewById(R.id.show_recruitment_details_txt_tahsilat);
        contractTypeView = (TextView)findViewById(R.id.show_recruitment_details_txt_contract_type);
        pensionView = (TextView)findViewById(R.id.show_recruitment_details_txt_pension);
        insuranceView = (TextView)findViewById(R.id.show_recruitment_details_txt_insurance);
        genderView = (TextView)findViewById(R.id.show_recruitment_details_txt_gender);
        phoneView = (TextView)findViewById(R.id.show_recruitment_details_txt_phone);
        dateView = (TextView)findViewById(R.id.show_recruitment_details_txt_date);

        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        pmLayout = (LinearLayout) findViewById(R.id.pm_linear_layout);
        reloadButton = (Button) findViewById(R.id.pm_btn_reload);
        webView = (WebView) findViewById(R.id.pm_webView1);

        // Tapping the phone number copies it to the clipboard
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text shown in the view, with the clip label "phone_number". It works
                // only after populateViews has set the number.
                ClipboardManager clipboard = (ClipboardManager)  getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip =
                        android.content.ClipData.newPlainText("phone_number", phoneView.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),"کپی شد" , Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadDetails() throws JSONException {
        // Sends the request as a form POST to a path under MainActivity.baseUrl. The reply goes to
        // the listener below, which changes the panels and views.
        ANRequest.PostRequestBuilder httpRequest = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_recruitment_details.php");
        httpRequest.addBodyParameter("user_login_session_code", sessionCode);
        httpRequest.addBodyParameter("recruitment_id", String.valueOf(recruitmentId) );

        httpRequest.setPriority(Priority.MEDIUM);
        httpRequest.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error){
                // A network failure only hides the spinner and toasts. Unlike a bad reply, it
                // shows no error page or reload button.
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(Show_Recruitment_DetailsActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response){
                // Hides any earlier error page before parsing. parseResponse may show it again
                // through showHtml.
                pmLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                parseResponse(response.toString());
            }
        });
    }

    /**
     * Shows the error container, renders the given HTML in the WebView with single-column layout,
     * and sets the reload button's visibility from the flag. Both callers pass true.
     */
    private void showHtml(String data, Boolean reloadButtonVisible) {
        pmLayout.setVisibility(View.VISIBLE);

        webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (reloadButtonVisible) {
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.GONE);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Setup order matters here. The layout and toolbar come first. Then the id is read, which
        // can end the activity. Then the views are bound before the first request, and the reload
        // and drawer handlers are wired last.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show__recruitment__details);
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) this.findViewById(R.id.main_collapsing_toolbar);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Sets the fixed screen title. It is not taken from the subject extra.
        toolbar.setTitle("جزئیات آگهی");

        try{
            Intent callingActivityintent = getIntent();
            // Without extras the bundle is null. The resulting exception, like a
            // NumberFormatException from a non-numeric id, is caught below.
            Bundle bundle = callingActivityintent.getExtras();
            String idExtra = bundle.getString( "id", "1"); // 1 is the default value.
            String subjectExtra = bundle.getString( "subject", "1"); // 1 is the default value.
            recruitmentId = Integer.parseInt(idExtra);
        }catch (Exception e){
            // On a missing or unreadable id, this shows the exception text, goes back to
            // MainActivity and returns before any view is bound or any request is sent.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        bindViews();

        SessionManager sessionManager = new SessionManager(this);
        sessionCode = sessionManager.getLoginKey();

        try {
            // The spinner stays visible until onError or onResponse hides it.
            loadingPanel.setVisibility(View.VISIBLE);
            loadDetails();
        } catch (JSONException e){
            e.printStackTrace();
        }

        // A retry hides the error page and shows the spinner again before the request is sent,
        // which matches the first load in onCreate.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pmLayout.setVisibility(View.GONE);
                try {
                    loadingPanel.setVisibility(View.VISIBLE);
                    loadDetails();
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's drawer icon to drawerLayout. Its open and close overrides
        // only call the base behaviour.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will execute once drawer is closed
                super.onDrawerClosed(drawerView);
            }

        };


        drawerLayout.setDrawerListener(drawerToggle); // Drawer Listener set to the Drawer toggle
        // Syncs the toolbar icon with the drawer's current open or closed state after the listener
        // is attached.
        drawerToggle.syncState();
        NavigationView nvDrawer = (NavigationView) findViewById(R.id.nav_view);
        if(nvDrawer != null){
            nvDrawer.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // Flips the item's checked state, then closes the drawer and hands the
                            // id to DrawerNavigator together with this activity's name.
                            if(menuItem.isChecked()){
                                menuItem.setChecked(false);
                            }
                            else{
                                menuItem.setChecked(true);
                            }
                            drawerLayout.closeDrawers();
                            // The activity name is passed as a string along with this context for
                            // every selection.
                            DrawerNavigator menuNavigator = new DrawerNavigator(Show_Recruitment_DetailsActivity.this, "Show_Recruitment_DetailsActivity");
                            menuNavigator.navigate(menuItem.getItemId());
                            return true;
                        }
                    });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        return true;
    }

    /**
     * Only action_back is handled here, and it behaves like the system back key. Every other item
     * goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_back) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
