/*
 * Fetches one elite entry from the server and shows it. onCreate reads the id and subject from the
 * launching intent, binds the views and posts the session code and id. The JSON reply is copied
 * into the static eliteDetails map, and showDetails then fills the title, header image and HTML
 * description from that map. Failures show an HTML error page in a second WebView, whose reload
 * button repeats the request, and a 403 query status sends the user to LoginActivity. A navigation
 * drawer and a back menu item lead to other screens.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Show_Elite_DetailsActivity extends androidx.appcompat.app.AppCompatActivity {

    private TextView titleText;
    private ImageView imageView;

    private LinearLayout loadingPanel, errorPanel;

    private WebView descriptionWebView, errorWebView;

    private String subject, sessionCode;

    private int eliteId;

    private Button reloadButton;

    /**
     * The map is static, so it outlives this activity. Each successful reply overwrites the same
     * four keys: id, subject, description and images_address.
     */
    public static HashMap<String, String> eliteDetails = new HashMap<>();
    private CollapsingToolbarLayout collapsingToolbar;
    private DrawerLayout drawerLayout;

    /**
     * Parses the raw reply text and takes one of three paths: fill the map and render, redirect to
     * login on 403, or show the error page. The final toast below runs only for the empty-reply
     * and JSONException paths, because the parsed path returns early.
     */
    private void handleResponse(String respond) {
        String errorMessage = "خطا در دریافت اطلاعات";

        // An empty or null reply gets the retryable error page, with the reload button shown.
        if (respond == null || respond.isEmpty()) {
            showHtmlPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
            errorMessage = "خطا در دریافت اطلاعات";
            loadingPanel.setVisibility(View.GONE);
        } else {
            try {

                JSONArray jsonData;

                JSONObject respondObject = new JSONObject(respond);

                int success = 0, query_success = 0;
                // The two flags are read as strings and then parsed, so a reply holding "1" or 1
                // both yield 1. If either key is missing, a toast shows the exception and both
                // flags stay 0. The method then returns without rendering anything.
                try {
                    success = Integer.parseInt(respondObject.getString("success"));
                    query_success = Integer.parseInt(respondObject.getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

                // For example, success "1" with query_sucsees "403" takes the login branch. Any
                // other pair, such as 1 and 0, falls through to the return with the view
                // unchanged.
                if (success == 1) {
                    //no error
                    if (query_success == 1) {
                        //successful
                        jsonData = respondObject.getJSONArray("elite_details");

                        // Only the first element of elite_details is used. An empty array throws
                        // JSONException and lands in the error branch below.
                        JSONObject object = jsonData.getJSONObject(0);
                        eliteDetails.put("id", object.getString("id"));
                        eliteDetails.put("subject", object.getString("elite_name"));
                        eliteDetails.put("description", object.getString("description"));
                        eliteDetails.put("images_address", object.getString("full_image_address"));

                        showDetails();

                    } else if (query_success == 403) {
                        loadingPanel.setVisibility(View.GONE);
                        Toast.makeText(this, "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(this, "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        // Login starts before this activity finishes, and the fade transition is
                        // applied to that switch.
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    }
                }
                return;

            } catch (JSONException e) {
                // Malformed JSON or missing fields show the same retryable error page as an empty
                // reply. The exception message then replaces the default text in the trailing
                // toast.
                showHtmlPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(this, "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                errorMessage = e.getMessage();
            }
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads only from eliteDetails, so it must run after handleResponse has filled the map.
     */
    private void showDetails() {
        titleText.setText(eliteDetails.get("subject"));
        // An address of 10 characters or fewer counts as no image. For example, "up/a.jpg" has 8
        // characters, so the noimage drawable is shown instead.
        if (eliteDetails.get("images_address").length() > 10) {
            com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> glideRequest = com.bumptech.glide.Glide.with(this)
                    .load(MainActivity.baseUrl + eliteDetails.get("images_address"))
                    .centerCrop();
            // Glide shows the loading drawable while the server image downloads and the camera
            // icon if the download fails.
            glideRequest.placeholder(R.drawable.loading).error(R.drawable.camera_icon_22).into(imageView);
        } else {
            com.bumptech.glide.Glide.with(this).load(R.drawable.noimage).into(imageView);
        }
        // A description of 20 characters or fewer leaves the description WebView untouched.
        if (eliteDetails.get("description").length() > 20) {

            //description image click handler
            String html = "<style> body,p {}img{ max-width: 100%;  width: auto;   height: auto;}img {display: inline-block; border: 1px solid #ddd;border-radius: 4px; padding: 5px; transition: 0.3s;}</style></style></head><body>"
                    + eliteDetails.get("description") +
                    "<script language='javascript'    type='text/javascript'>jQuery (document).ready(function($){$('img').click(function(){ok.performClick(this.src);});});</script></body></html>";
            // JavaScript must be enabled for the appended script to attach click handlers to the
            // images.
            descriptionWebView.getSettings().setJavaScriptEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Registers an object under the name "ok", which the script's image click handler
                // calls with the clicked image's src.
                descriptionWebView.addJavascriptInterface(new Object() {
                    @JavascriptInterface
                    public void performClick(String uri) {
                        URLUtil.isValidUrl(uri);
                    }
                }, "ok");
            }
            // Using the server base URL lets relative image paths inside the description resolve
            // against the server.
            descriptionWebView.loadDataWithBaseURL(MainActivity.baseUrl, html, "text/html", "utf-8", null);
        }
    }

    /**
     * Uses collapsingToolbar, so onCreate must find that view first. Both titles show the intent's
     * subject until the server reply replaces the text title.
     */
    private void bindViews() {
        titleText = findViewById(R.id.show_elite_txt_title);
        imageView = findViewById(R.id.show_elite_imageView);
        descriptionWebView = findViewById(R.id.show_elite_webView_des);
        loadingPanel = findViewById(R.id.loadingPanel);
        errorPanel = findViewById(R.id.pm_linear_layout);
        reloadButton = findViewById(R.id.pm_btn_reload);
        errorWebView = findViewById(R.id.pm_webView1);
        titleText.setText(subject);
        collapsingToolbar.setTitle(subject);
    }

    /**
     * Posts the session code and elite id. The reply arrives asynchronously in the listener, which
     * hides the loading panel on both outcomes.
     */
    private void requestDetails() throws JSONException {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_elite_details.php");
        request.addBodyParameter("user_login_session_code", sessionCode);
        request.addBodyParameter("elite_id", String.valueOf(eliteId));
        request.setPriority(Priority.MEDIUM);

        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError networkError) {
                // A network failure only hides the spinner and shows a toast. The error page and
                // reload button are not shown on this path.
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(Show_Elite_DetailsActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                errorPanel.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                // The parsed object is turned back into text because handleResponse parses from a
                // string.
                handleResponse(response.toString());
            }
        });
    }

    /**
     * Shows the error panel with the given HTML. The retry flag decides whether the reload button
     * is visible.
     */
    private void showHtmlPage(String page, Boolean retry) {
        errorPanel.setVisibility(View.VISIBLE);
        // The asset base URL lets the page's relative image path load from the app's bundled
        // assets.
        errorWebView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "utf-8", null);
        WebSettings webSettings = errorWebView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (retry) {
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show__elite__details);
        // This lookup must come before bindViews, which sets the collapsing toolbar's title.
        collapsingToolbar = findViewById(R.id.main_collapsing_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        try {
            Bundle bundle = getIntent().getExtras();
            // Missing extras use "1" for both id and subject. If there is no bundle at all, the
            // exception is caught, and MainActivity is started while this one finishes.
            eliteId = Integer.parseInt(bundle.getString("id", "1"));
            subject = bundle.getString("subject", "1");//get subject form start bundle
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        bindViews();
        SessionManager sessionManager = new SessionManager(this);
        // The login key must be read before requestDetails, which posts it as
        // user_login_session_code.
        sessionCode = sessionManager.getLoginKey();

        //load elite details from server
        try {
            // The loading panel is shown before the request; the response and error callbacks hide
            // it again.
            loadingPanel.setVisibility(View.VISIBLE);
            requestDetails();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error page and shows the spinner before repeating the same request
                // with the same id and session code.
                errorPanel.setVisibility(View.GONE);
                try {
                    loadingPanel.setVisibility(View.VISIBLE);
                    requestDetails();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //open image in Full_size_image_showActivity
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the server's reply there is no address yet, and the tap does nothing.
                if (eliteDetails.get("images_address") != null && eliteDetails.get("images_address").length() > 10) {
                    Intent intent = new Intent(Show_Elite_DetailsActivity.this, Full_size_image_showActivity.class);
                    // Prefixing an empty string turns a null subject into the text "null" rather
                    // than passing null.
                    intent.putExtra("title_article", "" + subject);
                    intent.putExtra("full_pic_address", MainActivity.baseUrl + eliteDetails.get("images_address"));
                    startActivity(intent);
                }
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Binds the drawer to the toolbar using the open and close description strings. The
        // overridden callbacks only defer to the parent behaviour.
        androidx.appcompat.app.ActionBarDrawerToggle actionBarDrawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // syncState matches the toolbar's drawer indicator to the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();
        NavigationView nv = (NavigationView) findViewById(R.id.nav_view);
        if (nv != null) {
            nv.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // toggle the item's checked state
                            if (menuItem.isChecked())
                                menuItem.setChecked(false);
                            else
                                menuItem.setChecked(true);
                            // Closing drawer on item click
                            drawerLayout.closeDrawers();
                            // Each tapped item flips its checked state and closes the drawer. The
                            // item id and this activity's name are then handed to DrawerNavigator.
                            DrawerNavigator menuNavigator = new DrawerNavigator(Show_Elite_DetailsActivity.this, "Show_Elite_DetailsActivity");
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back item behaves like the system back action. Other items go to the default
        // handling.
        if (id == R.id.action_back) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
