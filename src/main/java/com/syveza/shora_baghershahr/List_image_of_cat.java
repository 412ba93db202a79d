/*
 * Shows a grid of images for one category, fetched page by page from the server with a POST that
 * carries the login session code, the page index and the category id. onCreate reads the category
 * from the intent extras, binds the views, empties the five parallel lists and calls
 * setupImageList, which builds the grid, installs a scroll listener and requests the first page.
 * Each reply goes through handleResponse, which appends rows to the shared lists and either builds
 * the adapter for the first page or notifies it for later pages. The canLoadMore flag lets the
 * scroll listener start only one page request at a time. A failed first page shows an HTML error
 * page in a WebView with a reload button.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.ImageGalleryAdapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_image_of_cat extends AppCompatActivity {
    public ArrayList<String> likeCounts = new ArrayList<>();
    /**
     * Set true after each page whose query status is 1, or when setupImageList reuses lists
     * already filled. Cleared when the scroll listener starts a request and on a 403 reply, so
     * scrolling cannot start a second request while one is pending.
     */
    public boolean canLoadMore = false;
    public ArrayList<String> hitCounts = new ArrayList<>();
    private DrawerLayout drawerLayout;
    private Button reloadButton;
    private RecyclerView imageList;
    private String sessionCode;
    private int catId;
    private String catTitle;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * imageIds, previewUrls, fullUrls, likeCounts and hitCounts are parallel lists: index i in each
     * describes the same image, so every add and clear must touch all five.
     */
    private ArrayList<Integer> imageIds = new ArrayList<>();
    public ArrayList<String> previewUrls = new ArrayList<>();
    public ArrayList<String> fullUrls = new ArrayList<>();
    private int loadOffset;
    /**
     * Sent as page_id. clearLists resets it to 0, and each scroll-triggered request increments it.
     * setupImageList assumes 30 rows per page when it rebuilds it from the list size.
     */
    private int pageIndex = 0;
    private LinearLayout loadingPanel;
    private LinearLayout errorPanel;
    private WebView errorWebView;

    /**
     * Parses the server reply and routes on its two status fields. isPagination is false for the
     * first page, which is the only case that shows the full-screen error page; later pages only
     * toast. Rows are appended to the same lists the adapter was built with.
     */
    private void handleResponse(String responseBody, boolean isPagination) {
        if (responseBody == null || responseBody.isEmpty()) {
            if (!isPagination)
                showErrorPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'>"
                        + "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>"
                        + "<p align='center' >خطا در دریافت اطلاعات </p>"
                        + "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>"
                        + "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>"
                        + "</body></html>", true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject response = new JSONObject(responseBody);
            // Both statuses default to 0. If either field is missing or not numeric, the toast
            // shows and the check below returns, because success stays 0.
            int success = 0, querySuccess = 0;
            try {
                // Both statuses arrive as strings and are parsed, so "1" becomes 1.
                success = Integer.parseInt(response.getString("success"));
                querySuccess = Integer.parseInt(response.getString("query_sucsees"));
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Any success value other than 1 returns without a message. The loading panel was
            // already hidden by requestImages.
            if (success != 1) return;
            if (querySuccess == 1) {
                JSONArray items = response.getJSONArray("list_res");
                int count = items.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = items.getJSONObject(i);
                    imageIds.add(Integer.parseInt(item.getString("id")));
                    previewUrls.add(item.getString("pre_pic_address"));
                    fullUrls.add(item.getString("full_pic_address"));
                    likeCounts.add(item.getString("isgood"));
                    hitCounts.add(item.getString("hits"));
                }
                // The first page creates the adapter and wraps it in the scale-in animation. Later
                // pages keep the adapter built earlier.
                if (!isPagination) {
                    adapter = new ImageGalleryAdapter(this, imageIds, previewUrls, fullUrls, hitCounts, likeCounts);
                    imageList.setAdapter(new ScaleInAnimationAdapter(adapter));
                } else {
                    adapter.notifyItemInserted(imageIds.size());
                }
                // Re-arms paging only after a page that returned rows.
                canLoadMore = true;
            } else if (querySuccess == 403) {
                loadingPanel.setVisibility(View.GONE);
                canLoadMore = false;
                Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                startActivity(new Intent(List_image_of_cat.this, LoginActivity.class));
                finish();
                overridePendingTransition(R.anim.fadeout, R.anim.fadein);
            } else if (querySuccess == 320) {
                Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();
            } else if (querySuccess == 404) {
                Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();
            } else if (querySuccess == 23 && !isPagination) {
                // Nothing found: show a single placeholder entry
                imageIds.add(0);
                // A placeholder row keeps the list non-empty. It needs one entry in each of the
                // five lists to keep them aligned.
                previewUrls.add("ه");
                fullUrls.add("ه");
                likeCounts.add("ه");
                hitCounts.add("ه");
                adapter = new ImageGalleryAdapter(this, imageIds, previewUrls, fullUrls, hitCounts, likeCounts);
                imageList.setAdapter(new ScaleInAnimationAdapter(adapter));
                Toast.makeText(getApplicationContext(), "موردی یافت نشد!", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            if (!isPagination)
                showErrorPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'>"
                        + "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>"
                        + "<p align='center' >خطا در دریافت اطلاعات </p>"
                        + "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>"
                        + "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>"
                        + "</body></html>", true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empties all five lists and sets pageIndex back to 0, so the next request asks for the first
     * page. onCreate calls this before setupImageList, which makes setupImageList fetch from the
     * server.
     */
    private void clearLists() {
        imageIds.clear();
        previewUrls.clear();
        fullUrls.clear();
        likeCounts.clear();
        hitCounts.clear();
        pageIndex = 0;
    }

    private void setupImageList() {
        int columns = 2;
        try {
            // One column per 160dp of screen width
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Converts the width in pixels to dp and divides by 160. For example, 1080 px at
            // density 3 gives 360 dp, which is 2 columns. A 600 dp screen gets 3. If reading the
            // metrics throws, the value stays 2.
            columns = (int) (metrics.widthPixels / Resources.getSystem().getDisplayMetrics().density) / 160;
        } catch (Exception ignored) {
        }
        layoutManager = new GridLayoutManager(getApplicationContext(), columns);
        imageList.setLayoutManager(layoutManager);
        imageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Takes the grid manager that was set just above.
            GridLayoutManager layoutManager = (GridLayoutManager) imageList.getLayoutManager();
            int visibleCount, firstVisible, totalCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisible = layoutManager.findFirstVisibleItemPosition();
                // Load the next page once the end of a full page is reached
                if (canLoadMore && imageIds.size() > 29 && visibleCount + firstVisible >= totalCount) {
                    loadingPanel.setVisibility(View.VISIBLE);
                    pageIndex++;
                    canLoadMore = false;
                    loadOffset = 0;
                    loadingPanel.setVisibility(View.VISIBLE);
                    requestImages(true);
                }
            }
        });
        // Fewer than 2 rows means nothing is loaded, or only the placeholder, so the first page is
        // fetched. Otherwise the existing lists are shown again. For example, 65 rows give
        // pageIndex 65 / 30 = 2.
        if (imageIds.size() < 2) {
            loadingPanel.setVisibility(View.VISIBLE);
            requestImages(false);
        } else {
            loadingPanel.setVisibility(View.GONE);
            pageIndex = imageIds.size() / 30;
            adapter = new ImageGalleryAdapter(this, imageIds, previewUrls, fullUrls, hitCounts, likeCounts);
            imageList.setAdapter(new ScaleInAnimationAdapter(adapter));
            canLoadMore = true;
        }
    }

    /**
     * Must run before setupImageList. It assigns every view used there, and it reads the session
     * code that requestImages sends.
     */
    private void bindViews() {
        SessionManager session = new SessionManager(this);
        sessionCode = session.getLoginKey();
        session.getUserType();
        loadingPanel = findViewById(R.id.loadingPanel);
        errorPanel = findViewById(R.id.pm_linear_layout);
        reloadButton = findViewById(R.id.pm_btn_reload);
        errorWebView = findViewById(R.id.pm_webView1);
        imageList = findViewById(R.id.image_list_recycler_view1);
    }

    /**
     * Posts to the gallery endpoint with the current pageIndex and catId. On success it hides the
     * error and loading panels, then passes the JSON as text to handleResponse.
     */
    private void requestImages(final boolean isPagination) {
        final ANRequest.PostRequestBuilder req = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_last_image_of_cat_gallery.php");
        req.addBodyParameter("user_login_session_code", sessionCode);
        req.addBodyParameter("page_id", String.valueOf(pageIndex));
        req.addBodyParameter("cat_id", String.valueOf(catId));
        req.setPriority(Priority.MEDIUM);
        req.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                errorPanel.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                handleResponse(jsonObject.toString(), isPagination);
            }

            @Override
            public void onError(ANError anError) {
                loadingPanel.setVisibility(View.GONE);
                if (!isPagination)
                    showErrorPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'>"
                            + "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>"
                            + "<p align='center' >  مشکل در اتصال با سرور </p>"
                            + "<p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p>"
                            + "</body></html>", true);
                Toast.makeText(List_image_of_cat.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uses the app's assets folder as the base URL, so the relative image path in the HTML loads
     * from assets. showReload controls whether the reload button is offered.
     */
    private void showErrorPage(String html, Boolean showReload) {
        errorPanel.setVisibility(View.VISIBLE);
        errorWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        errorWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (showReload) reloadButton.setVisibility(View.VISIBLE);
        else reloadButton.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_image_list_of_cat);
        try {
            Bundle extras = getIntent().getExtras();
            // If the id_cat or title_cat key is missing, it defaults to "1". If there are no
            // extras at all, the exception is toasted, catId stays 0 and the title stays null.
            catId = Integer.parseInt(extras.getString("id_cat", "1"));
            catTitle = extras.getString("title_cat", "1");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(catTitle);
        setSupportActionBar(toolbar);
        NavigationView navigationView = findViewById(R.id.nav_view);
        bindViews();
        clearLists();
        setupImageList();
        // Reload is offered only after first-page failures, when the list holds no rows: fetch again.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPanel.setVisibility(View.GONE);
                setupImageList();
            }
        });
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Flips the item's checked state on each tap.
                        if (menuItem.isChecked()) menuItem.setChecked(false);
                        else menuItem.setChecked(true);
                        // drawerLayout is assigned further down. It is set by the time a tap can
                        // reach this listener.
                        drawerLayout.closeDrawers();
                        // DrawerNavigator takes the tapped item's id and handles the navigation
                        // for it.
                        new DrawerNavigator(List_image_of_cat.this, "").navigate(menuItem.getItemId());
                        return true;
                    }
                });
        drawerLayout = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation button. Both overrides only pass through to
        // the base class.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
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
        // Makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the back action.
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back action behaves like the system back key, which ends in finish and its
        // slide-down transition.
        if (item.getItemId() == R.id.action_back) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
