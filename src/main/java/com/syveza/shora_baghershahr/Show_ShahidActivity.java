/*
 * Shows one record fetched from the server: onCreate reads an id and subject from the launching
 * intent, and loadDetails posts them with the stored login key. handleResponse parses the reply
 * into the static details map, and showDetails then sets the title, the image and the gallery
 * button before loadDescription renders one text field as styled HTML. The floating buttons either
 * swap the rendered field or open gallery, comment and submission screens built from values in
 * details. Failures show an HTML message panel whose reload button repeats the request. onCreate
 * must assign collapsingToolbar before bindViews runs, because bindViews sets its title.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Show_ShahidActivity extends AppCompatActivity {

    /**
     * Static, so one map is shared by every instance of this screen and outlives it. Values from a
     * previously shown record stay until handleResponse overwrites them. The button handlers read
     * from it, so a tap before the reply sees either earlier values or null.
     */
    public static HashMap<String ,String> details = new HashMap<>();
    /**
     * Parsed from the intent's "id" extra, which defaults to "1" when that extra is absent; it is
     * sent to the server and passed on to the comment screens.
     */
    private int shahidId;
    private String subject;
    private String userSessionCode;
    private TextView titleText;
    private ImageView shahidImage;
    private WebView descriptionWebView;
    private LinearLayout loadingPanel;
    private LinearLayout pmLinearLayout;
    private Button reloadButton;
    private WebView pmWebView;

    private FloatingActionMenu fabMenu;
    private FloatingActionButton tozihatFab;
    private FloatingActionButton vasiatFab;
    private FloatingActionButton khatereFab;
    private FloatingActionButton zendeginameFab;
    private FloatingActionButton galleryFab;
    private FloatingActionButton delneveshteFab;
    private FloatingActionButton ersalFab;
    private CollapsingToolbarLayout collapsingToolbar;
    private DrawerLayout drawerLayout;

    /**
     * Handle server response
     *
     * @param serverRespond
     */
    private void handleResponse(String serverRespond) {

        // A null or empty reply skips parsing entirely and goes to the error panel in the else
        // branch.
        if (serverRespond != null && !serverRespond.isEmpty()) {
            // Both start at 0, so if either key cannot be read the checks below match nothing and
            // no details are shown.
            int success = 0;
            int query_sucsees = 0;

            try {
                JSONObject res = new JSONObject(serverRespond);
                try {
                    // Both flags arrive as strings and are parsed to int. A missing key or
                    // non-numeric text is caught just below with a toast of the exception message,
                    // leaving success at whatever value was already parsed.
                    success = Integer.parseInt(res.getString("success"));
                    query_sucsees = Integer.parseInt(res.getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(Show_ShahidActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    query_sucsees = 0;
                }

                // Any success value other than 1, and any query value other than 1 or 403, leaves
                // the screen as the request callback left it, with no message panel.
                if (success == 1) {
                    if (query_sucsees == 1) {
                        // Only the first element of the "shahid_details" array is read. A missing
                        // key makes getString throw JSONException, caught at the outer handler,
                        // after the earlier puts have already changed details.
                        JSONObject getRes = res.getJSONArray("shahid_details").getJSONObject(0);
                        details.put("id", getRes.getString("id"));
                        details.put("subject", getRes.getString("subject"));
                        details.put("shenasname_shahid", getRes.getString("shenasname_shahid"));
                        details.put("images_address", getRes.getString("images_address"));
                        details.put("vasiatname_shahid", getRes.getString("vasiatname_shahid"));
                        details.put("zendeginame_shahid", getRes.getString("zendeginame_shahid"));
                        details.put("khatre_shahid", getRes.getString("khatre_shahid"));
                        details.put("galley_cat_id", getRes.getString("galley_cat_id"));
                        details.put("count_article_comments", getRes.getString("count_article_comments"));
                        // Runs only after all nine keys are stored, because showDetails reads
                        // "subject", "images_address", "galley_cat_id" and "shenasname_shahid".
                        showDetails();
                    } else if (query_sucsees == 403) {
                        loadingPanel.setVisibility(View.GONE);
                        Toast.makeText(Show_ShahidActivity.this, "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(Show_ShahidActivity.this, "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(Show_ShahidActivity.this,LoginActivity.class));
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    }
                }
            } catch (JSONException e) {
                String html="<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> " + "<img  src='images/alamat_tajob1.png'  width='64' height='64'  />"  + " </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>";
                // true makes the reload button visible so the user can repeat loadDetails.
                showHtml(html,true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(Show_ShahidActivity.this, "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                Toast.makeText(Show_ShahidActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            String html="<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> " + "<img  src='images/alamat_tajob1.png'  width='64' height='64'  />"  + " </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>";
            showHtml(html,true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(Show_ShahidActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
        }
    }





    /**
     * Show Shahid Dtails
     *
     */

    private void showDetails() {
        titleText.setText(details.get("subject"));

        RequestBuilder<Drawable> load = null;
        // An address longer than 20 characters is treated as a path under MainActivity.baseUrl,
        // with a loading placeholder and an error icon. Anything shorter, for example an empty
        // string of length 0, shows the bundled noimage drawable instead.
        if (details.get("images_address").length() > 20) {
            load = Glide.with(this)
                    .load(MainActivity.baseUrl + details.get("images_address")).centerCrop().placeholder(R.drawable.loading)
                    .error(R.drawable.camera_icon_22);
        } else {
            load = Glide.with(this).load(R.drawable.noimage);
        }
        load.into(shahidImage);


        // A gallery category id of 0 means there is nothing to open, so the gallery button is
        // hidden.
        if (Integer.parseInt(details.get("galley_cat_id")) == 0 ) {
            galleryFab.setVisibility(View.GONE);
        }

        // The first section shown is "shenasname_shahid", the same field that tozihatFab renders.
        loadDescription(details.get("shenasname_shahid"));
    }

    /**
     * Bind Views with xml Id's
     */
    private void bindViews() {
        titleText = findViewById(R.id.show_shahid_txt_title);
        shahidImage = findViewById(R.id.show_shahid_imageView);
        descriptionWebView = findViewById(R.id.show_shahid_webView_des);
        loadingPanel = findViewById(R.id.loadingPanel);
        pmLinearLayout = findViewById(R.id.pm_linear_layout);
        reloadButton = findViewById(R.id.pm_btn_reload);
        pmWebView = findViewById(R.id.pm_webView1);

        fabMenu = findViewById(R.id.fab_menu1);
        tozihatFab = findViewById(R.id.fab_show_tozihat);
        zendeginameFab = findViewById(R.id.fab_show_zendeginame);
        khatereFab = findViewById(R.id.fab_show_khatere);
        vasiatFab = findViewById(R.id.fab_show_vasiatname);
        galleryFab = findViewById(R.id.fab_show_gallery);
        delneveshteFab = findViewById(R.id.fab_show_delneveshte);
        ersalFab = findViewById(R.id.fab_show_ersal_eteleat);
        // Shows the subject passed in the intent until showDetails replaces it with the server's
        // subject.
        titleText.setText(subject);
        // Needs collapsingToolbar already assigned, which onCreate does before calling this
        // method.
        collapsingToolbar.setTitle(subject);
    }

    /**
     * Load Shahid Details from the server
     * @throws JSONException
     */
    private void loadDetails() throws JSONException {
        // Sends two form fields, the login key and the record id as a string; the library parses
        // the reply body as a JSON object.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_shahid_details.php");
        request.addBodyParameter("user_login_session_code",userSessionCode);
        request.addBodyParameter("shahid_id",String.valueOf(shahidId));
        request.setPriority(Priority.MEDIUM);

        // Both callbacks run after the network call returns. onError only hides the loading panel
        // and shows a toast, so no reload button appears on that path.
        request.build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onError(ANError error){
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(Show_ShahidActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                //we get response to text
                pmLinearLayout.setVisibility(View.GONE);
                // The reply is turned back into a string because handleResponse takes text and
                // parses it again.
                loadingPanel.setVisibility(View.GONE);
                handleResponse(response.toString());
            }
        });
    }
    /**
     * Shared error and message display: makes the message panel visible and renders the given HTML
     * in pmWebView.
     */
    private void showHtml(String html,Boolean showReload) {
        pmLinearLayout.setVisibility(View.VISIBLE);
        // The asset base URL lets relative src paths in the message HTML load images bundled with
        // the app.
        pmWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        pmWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (showReload) {
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.GONE);
        }
    }

    private void loadDescription(String description) {
        // Text is only rendered when it is longer than 10 characters. A 10-character field, or one
        // not yet loaded (a section tapped before the server's reply), leaves the web view showing
        // whatever it showed before.
        if(description != null && description.length() > 10) {
            // Builds the page head: an @font-face rule loading the asset font named
            // MainActivity.fontName, the body font size and line height from MainActivity
            // settings, and image rules that scale images down to the view's width.
            String start_html = "<html><head>";
            String font_style = "<style>" +
                    "@font-face {" +
                    "font-family: '" + MainActivity.fontName + "';" +
                    "src: url('file:///android_asset/font/" + MainActivity.fontName + ".ttf');" +
                    "}" +
                    "body {" +
                    "font-family: '" + MainActivity.fontName + "';" +
                    "margin-top:2px;" +
                    "}" +
                    "</style>";
            font_style+= "<style> body,p {" +
                    "font-size: " + MainActivity.fontSize+";" +
                    " line-height:" + MainActivity.lineSpacing+";" +
                    "}" +
                    "img" +
                    "{ max-width: 100%;  width: auto;   height: auto;}" +
                    "img {" +
                    "display: inline-block;" +
                    " border: 1px solid #ddd;" +
                    "border-radius: 4px;" +
                    " padding: 5px;" +
                    " transition: 0.3s;" +
                    "}" +
                    "</style>" +
                    "</style>";
            String end_html = "</head><body>";
            // On page ready it binds a click on every img to ok.performClick with the image's src.
            // The handler is set through jQuery, so it runs only when jQuery is defined in the
            // page.
            String script = "<script language='javascript'" +
                    "    type='text/javascript'>" +
                    "jQuery (document).ready(function($){" +
                    "$('img').click(function(){" +
                    "ok.performClick(this.src);" +
                    "});" +
                    "});" +
                    "</script>";
            // The description is inserted into the body as raw HTML, so its tags and images render
            // as markup.
            String final_html = start_html + font_style + end_html + description + script + "</body></html>";
            // JavaScript must be enabled for the click script and the "ok" bridge to work.
            descriptionWebView.getSettings().setJavaScriptEnabled(true);

            // The bridge is registered only on API 17 and later, where only methods marked
            // @JavascriptInterface are reachable from page scripts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                descriptionWebView.addJavascriptInterface(new Object() {
                    @JavascriptInterface
                    public void performClick(String string) {
                        // Only a string that URLUtil accepts as a URL opens the full-size viewer,
                        // which receives the record id, the subject, the image address and the "1"
                        // marker extra.
                        if (URLUtil.isValidUrl(string)) {
                            Intent i = new Intent(Show_ShahidActivity.this, Full_size_image_showActivity.class);
                            i.putExtra("id_article", shahidId);
                            i.putExtra("title_article", subject);
                            i.putExtra("full_pic_address", string);
                            i.putExtra("tmp_helper_is_webview", "1");
                            startActivity(i);
                        }
                    }
                }, "ok");
            }
            // Using MainActivity.baseUrl as the base resolves relative image paths inside the
            // description against the server.
            descriptionWebView.loadDataWithBaseURL(MainActivity.baseUrl, final_html, "text/html", "utf-8", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show__shahid);
        // Assigned before bindViews, which calls collapsingToolbar.setTitle.
        collapsingToolbar = findViewById(R.id.main_collapsing_toolbar);
        Toolbar mainToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout =  (DrawerLayout) findViewById(R.id.drawer_layout);

        try {
            // Both extras are read as strings. A null bundle or a non-numeric id throws, and the
            // catch opens MainActivity and calls finish(). finish() does not end this method, so
            // the steps below still run.
            Bundle b = getIntent().getExtras();
            shahidId = Integer.parseInt(b.getString("id", "1"));
            subject = b.getString("subject", "1");
        } catch (Exception e) {
            Toast.makeText(Show_ShahidActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            startActivity(new Intent(Show_ShahidActivity.this,MainActivity.class));
            finish();
        }

        bindViews();

        //get user session code
        userSessionCode =new SessionManager(Show_ShahidActivity.this).getLoginKey();

        try {
            // Loading is shown before the request, and each request callback hides it again.
            loadingPanel.setVisibility(View.VISIBLE);
            loadDetails();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Hides the message panel and shows loading before repeating the same request with the
        // same id and login key.
        reloadButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        pmLinearLayout.setVisibility(View.GONE);
                        try {
                            loadingPanel.setVisibility(View.VISIBLE);

                            loadDetails();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        // Each of the four section buttons renders one text field of details in descriptionWebView
        // and closes the menu with animation.
        tozihatFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDescription(details.get("shenasname_shahid"));
                fabMenu.close(true);
            }
        });

        vasiatFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDescription(details.get("vasiatname_shahid"));
                fabMenu.close(true);
            }
        });

        khatereFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDescription(details.get("khatre_shahid"));
                fabMenu.close(true);
            }
        });

        zendeginameFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDescription(details.get("zendeginame_shahid"));
                fabMenu.close(true);
            }
        });

        // Checks connectivity first. The category id and subject are passed as strings built with
        // "" + value, so a missing value arrives as the text "null".
        galleryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);
                NetworkChecker nc = new NetworkChecker(Show_ShahidActivity.this);
                if(!nc.isNetworkAvailable()){
                    Toast.makeText(getApplicationContext(),R.string.lease_check_your_wifi_and_mobile_date,Toast.LENGTH_LONG).show();
                }else {
                    details.get("galley_cat_id");
                    Intent i = new Intent(Show_ShahidActivity.this, List_image_of_cat.class);
                    i.putExtra("id_cat", "" + details.get("galley_cat_id"));
                    i.putExtra("title_cat", "" + details.get("subject"));
                    // NEW_TASK lets the gallery activity start in a new task when none exists for
                    // it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            }
        });

        delneveshteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkChecker nc = new NetworkChecker(Show_ShahidActivity.this);
                if(!nc.isNetworkAvailable()){
                    Toast.makeText(getApplicationContext(),R.string.lease_check_your_wifi_and_mobile_date,Toast.LENGTH_LONG).show();
                }else {
                    // With one or more comments, the list opens. With 0, the user goes straight to
                    // writing the first comment. Before the server's reply the count is unknown and
                    // the tap does nothing.
                    if (details.get("count_article_comments") == null) {
                        return;
                    }
                    // The stored count is text and is parsed here; for example "3" opens the
                    // comment list and "0" opens the comment form.
                    if (Integer.parseInt(details.get("count_article_comments")) > 0) {
                        Intent intent = new Intent(getApplicationContext(), List_Comment_NewsActivity.class);
                        intent.putExtra("id", "" + shahidId);
                        intent.putExtra("subject", details.get("subject"));
                        // The same fixed "shohada" type is passed on both branches, together with
                        // the id and subject.
                        intent.putExtra("news_type", "shohada");
                        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "اولین نفری باشید که دلنوشته خود را با دیگران به اشتراک میگذارید", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getApplicationContext(), Send_CommentActivity.class);
                        intent.putExtra("id", "" + shahidId);
                        intent.putExtra("subject", details.get("subject"));
                        intent.putExtra("news_type", "shohada");
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    }
                }
            }
        });

        // Opens the submission form with the id returned by the server, not the id from the
        // intent, and the server's subject.
        ersalFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkChecker nc = new NetworkChecker(Show_ShahidActivity.this);
                if(!nc.isNetworkAvailable()){
                    Toast.makeText(getApplicationContext(),R.string.lease_check_your_wifi_and_mobile_date,Toast.LENGTH_LONG).show();
                }else {
                    Intent i = new Intent(Show_ShahidActivity.this, Send_Ersal_Etelat_ShahidActivity.class);
                    i.putExtra("id", "" + details.get("id"));
                    i.putExtra("subject", "" + details.get("subject"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            }
        });


        // Looks up the same drawer view again and stores it back in the drawerLayout field.
        DrawerLayout drawer = drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the toolbar's navigation icon to the drawer, using the open and close strings for
        // accessibility.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                mainToolbar,
                R.string.openDrawer,
                R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };

        drawerLayout.setDrawerListener(toggle);

        // Aligns the toolbar icon with the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navView = findViewById(R.id.nav_view);
        if (navView != null) {

            navView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem item) {
                            // Flips the tapped item's checked state, closes the drawers, and then
                            // passes the item id to DrawerNavigator along with this activity and
                            // its name.
                            if(item.isChecked())
                                item.setChecked(false);
                            else
                                item.setChecked(true);

                            drawerLayout.closeDrawers();
                            DrawerNavigator drawerNavigator = new DrawerNavigator(Show_ShahidActivity.this,"Show_ShahidActivity");
                            drawerNavigator.navigate(item.getItemId());
                            return true;

                        }
                    } );
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_main_back, which provides the action_back item handled below.
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The back item does the same as the system back button; every other item goes to the
        // default handling.
        if (item.getItemId() == R.id.action_back) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
