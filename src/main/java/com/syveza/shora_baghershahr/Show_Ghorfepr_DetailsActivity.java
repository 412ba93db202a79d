/*
 * Shows one item's details, fetched from a server by the id passed in the intent, with an image
 * slider and a list of related items below. onCreate reads the extras, sets up the toolbar and
 * drawer, runs initViews, reads the login key and calls requestDetails. The network callback hands
 * the JSON text to parseResponse, which fills the static detailsMap and five parallel lists,
 * builds the slider and list adapters, and ends with bindDetails, which copies the map into the
 * text views. initViews must run before any request, since both callbacks use loadingPanel,
 * messageLayout and webView; failures show an HTML notice whose reload button repeats the request.
 */
package com.syveza.shora_baghershahr;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.ImageSliderAdapter;
import com.syveza.shora_baghershahr.adapter.BoothProductAdapter;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Show_Ghorfepr_DetailsActivity extends AppCompatActivity {
    /**
     * Static, so one map is shared by every instance of this screen; each successful parse
     * overwrites the keys id, subject, description, owner, phone_to_call and price, and
     * bindDetails reads only from here.
     */
    public static HashMap<String, String> detailsMap = new HashMap<>();
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Parallel lists: index i in ids, subjects, owners, prices and imageAddresses describes the
     * same related item, so they are filled together in parseResponse and emptied together by
     * clearLists; BoothProductAdapter receives all five.
     */
    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<String> subjects = new ArrayList<>();
    private ArrayList<String> owners = new ArrayList<>();
    private ArrayList<Double> prices = new ArrayList<>();
    private ArrayList<String> imageAddresses = new ArrayList<>();
    /**
     * Uses the default pattern for the device locale, which groups thousands, so 250000.0 formats
     * as "250,000" under an English locale.
     */
    DecimalFormat priceFormat = new DecimalFormat();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    private DrawerLayout drawerLayout;
    private SliderView imageSlider;
    /**
     * Parsed from the "id" extra and sent as the ghorfe_pr_id body parameter on every request.
     */
    private int detailId;
    private String subject;
    /**
     * Read from SessionManager in onCreate before the first request and sent unchanged with each
     * one.
     */
    private String sessionCode;
    private TextView subjectText;
    private TextView ownerText;
    private TextView descriptionText;
    private TextView priceText;
    private TextView phoneText;

    /**
     * Expects an object with success and query_sucsees as integer strings, a list_res array whose
     * first element holds the item, a product_images_list array and a ghorfe_product_list array.
     * Only success 1 with query code 1 fills the screen; code 403 sends the user to LoginActivity,
     * and a JSONException or NumberFormatException anywhere in the branch shows the error page.
     */
    private void parseResponse(String message) {
        if (message != null && !message.isEmpty()) {

            try {
                JSONObject jObj = new JSONObject(message);
                int success = 0;
                int query_success = 0;
                try {
                    // getString also returns numbers as text, so parseInt works whether the server
                    // sends 1 or "1". If either field is missing or not numeric the toast shows
                    // the error and the value stays 0, which falls to the else branch and toasts
                    // "0".
                    success = Integer.parseInt(jObj.getString("success"));
                    query_success = Integer.parseInt(jObj.getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                if (success == 1) {

                    if (query_success == 1) {

                        JSONArray list_res = jObj.getJSONArray("list_res");
                        // Only the first entry is used; an empty list_res throws JSONException and
                        // ends in the error page.
                        JSONObject listObj = list_res.getJSONObject(0);

                        detailsMap.put("id", listObj.getString("id"));
                        detailsMap.put("subject", listObj.getString("subject"));
                        detailsMap.put("description", listObj.getString("description"));
                        detailsMap.put("owner", listObj.getString("owner"));
                        detailsMap.put("phone_to_call", listObj.getString("phone_to_call"));
                        detailsMap.put("price", listObj.getString("price"));

                        JSONArray product_images_array = jObj.getJSONArray("product_images_list");
                        int count = product_images_array.length();
                        // Emptied first, so a reload after a failed parse does not repeat pictures.
                        imageUrls.clear();
                        for (int q = 0; q < count; q++) {
                            listObj = product_images_array.getJSONObject(q);
                            imageUrls.add(listObj.getString("image_address"));


                        }

                        // the slider needs at least one entry
                        if (imageUrls.size() == 0) {
                            imageUrls.add(" ");
                        }

                        ImageSliderAdapter sliderAdapter = new ImageSliderAdapter(this, imageUrls);

                        imageSlider.setSliderAdapter(sliderAdapter);

                        imageSlider.setIndicatorAnimation(IndicatorAnimationType.SLIDE);
                        imageSlider.setSliderTransformAnimation(SliderAnimations.CUBEINROTATIONTRANSFORMATION);
                        imageSlider.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);

                        imageSlider.setIndicatorSelectedColor(Color.WHITE);
                        imageSlider.setIndicatorUnselectedColor(Color.GRAY);
                        // The slider gets a fresh adapter and settings on every successful parse,
                        // so a reload replaces the pictures.
                        imageSlider.startAutoCycle();


                        JSONArray ghorfe_product_list = jObj.getJSONArray("ghorfe_product_list");
                        int count2 = ghorfe_product_list.length();
                        // Emptied first so a reload replaces the related items instead of
                        // appending to them.
                        clearLists();
                        for (int q = 0; q < count2; q++) {
                            listObj = ghorfe_product_list.getJSONObject(q);

                            // id and price arrive as text; a value that does not parse throws
                            // NumberFormatException, which skips the rest, including bindDetails,
                            // and shows the error page, although detailsMap and the slider have
                            // already been updated.
                            ids.add(Integer.parseInt(listObj.getString("id")));
                            subjects.add(listObj.getString("subject"));
                            owners.add(listObj.getString("owner"));
                            prices.add(Double.valueOf(listObj.getString("price")));
                            imageAddresses.add(listObj.getString("image_address"));

                        }


                        // With no related items, no new adapter is set on the RecyclerView.
                        if (ids.size() > 0) {
                            adapter = new BoothProductAdapter(Show_Ghorfepr_DetailsActivity.this, ids, subjects, owners, prices, imageAddresses);
                            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                        }


                        // Runs last; its own price parse can also throw NumberFormatException into
                        // the catch below.
                        bindDetails();

                    } else if (query_success == 403) {

                        // not logged in: send the user to the login screen
                        loadingPanel.setVisibility(View.GONE);
                        // Code 403 is the server's "not logged in" answer: two toasts, then this
                        // screen is replaced by LoginActivity.
                        Toast.makeText(this, "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(this, "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    } else {

                        // Any other query code is shown as the number followed by "error", and the
                        // loading panel is left as requestDetails set it.
                        Toast.makeText(this, query_success + " error", Toast.LENGTH_LONG).show();

                    }
                } else {

                    Toast.makeText(this, success + "", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException | NumberFormatException e) {

                // The page is loaded with the assets folder as base, so the relative image path
                // resolves inside the app's assets.
                String errorHtml =
                        "<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'>" +
                                "<p align='center'>" +
                                " <img  src='images/alamat_tajob1.png'  width='64' height='64'  />" +
                                " </p>" +
                                "<p align='center' >خطا در دریافت اطلاعات </p>" +
                                "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>" +
                                "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>" +
                                "</body></html>";

                showHtml(errorHtml, true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(this, "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

            }

        } else {

            // Reached for a null or empty response, with the same page and reload button as a
            // parse failure.
            String errorHtml =
                    "<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'>" +
                            "<p align='center'>" +
                            " <img  src='images/alamat_tajob1.png'  width='64' height='64'  />" +
                            " </p>" +
                            "<p align='center' >خطا در دریافت اطلاعات </p>" +
                            "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>" +
                            "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>" +
                            "</body></html>";

            showHtml(errorHtml, true);

            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(this, "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Keeps the five parallel lists the same length by emptying all of them at once.
     */
    private void clearLists() {
        ids.clear();
        subjects.clear();
        owners.clear();
        prices.clear();
        imageAddresses.clear();
    }

    /**
     * The price is first set as raw text, then replaced: "250000" parses to 250000.0, which is
     * above zero, so it shows as "250,000" plus the currency word; "0" or a negative value shows
     * the fixed call-us text instead. A non-numeric price throws NumberFormatException to the
     * caller.
     */
    private void bindDetails() {

        subjectText.setText(detailsMap.get("subject"));
        ownerText.setText(detailsMap.get("owner"));
        descriptionText.setText(detailsMap.get("description"));
        phoneText.setText(detailsMap.get("phone_to_call"));
        priceText.setText(detailsMap.get("price"));

        double price = Double.parseDouble(detailsMap.get("price"));

        if (price > 0) {
            priceText.setText(priceFormat.format(Double.parseDouble(detailsMap.get("price"))) + " تومان ");
        } else {
            priceText.setText("تماس بگیرید");
        }
    }

    /**
     * Looks up every view the request callbacks and parseResponse use, so it must run before
     * requestDetails.
     */
    private void initViews() {

        imageSlider = findViewById(R.id.imageSlider);
        subjectText = findViewById(R.id.show_ghorfepr_details_txt_subject);
        ownerText = findViewById(R.id.show_ghorfepr_details_txt_owner);
        descriptionText = findViewById(R.id.show_ghorfepr_details_txt_desc);
        priceText = findViewById(R.id.show_ghorfepr_details_txt_price);
        phoneText = findViewById(R.id.show_ghorfepr_details_txt_phone);
        responsibilityText = findViewById(R.id.show_ghorfepr_details_txt_masoliat);
        loadingPanel = this.findViewById(R.id.loadingPanel);
        messageLayout = this.findViewById(R.id.pm_linear_layout);
        reloadButton = this.findViewById(R.id.pm_btn_reload);
        webView = this.findViewById(R.id.pm_webView1);

        // Resets the related-item lists so the first response fills them from empty; each
        // response empties them again before it fills them.
        clearLists();

        recyclerView = findViewById(R.id.recycler_view_list);

        // A grid with one column lays the related items out as a single vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);


        // Tapping the phone number copies its current text to the clipboard under the label
        // "phone_number".
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("phone_number", phoneText.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "کپی شد", Toast.LENGTH_SHORT).show();
            }
        });

        // blinking background for the responsibility notice
        final AnimationDrawable frameAnimation = new AnimationDrawable();
        final Handler handler = new Handler();

        // Two colour frames of 1200 ms each, looped because setOneShot is false, so the background
        // alternates every 1.2 seconds.
        frameAnimation.addFrame(new ColorDrawable(Color.parseColor("#FF2828")), 1200);

        frameAnimation.addFrame(new ColorDrawable(Color.parseColor("#FA5757")), 1200);
        frameAnimation.setOneShot(false);
        responsibilityText.setBackground(frameAnimation);

        // The Handler is created in onCreate on the main thread, so the start runs there 1200 ms
        // later.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                frameAnimation.start();
            }
        }, 1200);

    }

    /**
     * POSTs the session code and item id with medium priority. On success both panels are hidden
     * and the JSON is passed on as text; on a network error only the loading panel is hidden and a
     * toast shown, without the reload button.
     */
    private void requestDetails() {

        // The base address comes from MainActivity, so it must end with a slash for this path to
        // join correctly.
        String url = MainActivity.baseUrl + "app_files/registered_route/get_ghorfe_pr_details.php";


        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter("user_login_session_code", sessionCode);
        request.addBodyParameter("ghorfe_pr_id", String.valueOf(detailId));
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {
                loadingPanel.setVisibility(View.GONE);

                Toast.makeText(Show_Ghorfepr_DetailsActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                messageLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                // The object is turned back into text because parseResponse takes a string and
                // parses it again.
                parseResponse(jsonObject.toString());
            }
        });

    }

    private LinearLayout loadingPanel;
    private LinearLayout messageLayout;
    private Button reloadButton;
    private WebView webView;
    private TextView responsibilityText;

    /**
     * showReloadButton: true shows the reload button so the user can retry, false hides it.
     */
    private void showHtml(String html, Boolean showReloadButton) {


        // Showing the panel first makes the notice visible even when the request callback already
        // hid it.
        messageLayout.setVisibility(View.VISIBLE);

        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html",
                "utf-8", null);
        // Single-column layout wraps the text to the screen width instead of letting it run off
        // the side.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // A Boolean, not a boolean: passing null would throw when unboxed here.
        if (showReloadButton) {
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show__ghorfepr__details);

        // A missing extras bundle (null) or a non-numeric id lands in the catch, which returns to
        // MainActivity and stops the rest of setup.
        try {
            Bundle extras = getIntent().getExtras();

            // Missing keys default to "1", so an intent without an id loads item 1.
            detailId = Integer.parseInt(extras.getString("id", "1"));
            subject = extras.getString("subject", "1");


        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }


        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.main_collapsing_toolbar);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(subject);

        setSupportActionBar(toolbar);
        NavigationView nav_view = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        initViews();

        // Read after initViews and before the first request, since requestDetails sends it.
        sessionCode = new SessionManager(this).getLoginKey();


        loadingPanel.setVisibility(View.VISIBLE);
        requestDetails();

        // Retrying hides the notice, shows the loading panel again and repeats the same request
        // with the same id and session code.
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                messageLayout.setVisibility(View.GONE);

                loadingPanel.setVisibility(View.VISIBLE);
                requestDetails();
            }
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's menu icon; the two overrides only call through to the
        // base class.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this
                , drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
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
        // Matches the toolbar icon to the drawer's current open or closed state.
        toggle.syncState();


        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {

                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {

                            // Flips the tapped item's checked state before the drawer closes.
                            if (menuItem.isChecked()) menuItem.setChecked(false);
                            else menuItem.setChecked(true);


                            drawerLayout.closeDrawers();


                            // The caller's class name is passed so DrawerNavigator can tell which
                            // screen the request came from.
                            DrawerNavigator navigator = new DrawerNavigator(Show_Ghorfepr_DetailsActivity.this, "Show_Ghorfepr_DetailsActivity");

                            // The tapped item's id chooses the destination; the menu item is
                            // reported as handled either way.
                            navigator.navigate(menuItem.getItemId());

                            return true;

                        }
                    });
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        // Returning true makes the inflated back menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_back) {
            // The toolbar's back action behaves like the system back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
