/*
 * Shows a server-fetched, paged and searchable list of places in one category, with a navigation
 * drawer and a link to a map of that category. onCreate reads the category id and show_public flag
 * from the intent extras, then initRecyclerView either requests the current page or rebuilds the
 * adapter from rows already held, and installs a scroll listener that asks for the next page.
 * requestList posts the request, drops replies whose searchCount is stale and passes the rest to
 * handleResponse, which appends to four parallel lists shared with PlaceAdapter. Failures on a
 * first load show an HTML message in a WebView whose reload button reruns initRecyclerView, and a
 * search clears the lists and starts again from page 0.
 */
package com.syveza.shora_baghershahr;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;
import com.syveza.shora_baghershahr.adapter.PlaceAdapter;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_Cat_job_place_in_cityActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private String loginSessionCode;

    private RecyclerView recyclerView;
    /**
     * Kept so a load-more reply can notify the same adapter instead of building a new one; it is
     * shown wrapped in an AlphaInAnimationAdapter.
     */
    private RecyclerView.Adapter adapter;
    private LinearLayout loadingPanel;

    private Button reloadButton;
    private LinearLayout webPanel;
    private WebView webView;

    private TextView showOnMapText;

    /**
     * Four parallel lists: index i in each describes one row, so they are always added to and
     * cleared together. The same list objects are handed to every PlaceAdapter built here.
     */
    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> owners = new ArrayList<>();
    private ArrayList<String> imageAddresses = new ArrayList<>();
    /**
     * True only while no page request is pending and the last response was a normal page or a
     * failed load-more. It is cleared just before a load-more request, so further scroll events
     * send nothing until a response arrives.
     */
    public boolean hasMore = false;
    /**
     * Parsed from the "id" extra; it is sent as cat_id and passed to the map screen as
     * id_cat_parent.
     */
    private int catId;
    private int showPublic;
    /**
     * Page number sent as page_id; 0 is the first page.
     */
    private int pageId = 0;
    /**
     * Sent as search_word on every request; it holds "1" until applySearch replaces it with the
     * user's text.
     */
    private String searchWord = "1";
    /**
     * Counts the searches; a reply to a request sent before the last search is dropped.
     */
    private int searchCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list__cat_job_place_in_city);
        // Both extras arrive as strings and are parsed to int; a missing Bundle or a non-numeric
        // value throws, which is shown as a toast before returning to MainActivity. A missing key
        // falls back to its default, so no "id" gives catId 1.
        try {
            Bundle extras = getIntent().getExtras();
            catId = Integer.parseInt(extras.getString("id", "1"));
            showPublic = Integer.parseInt(extras.getString("show_public", "0"));
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        // Must run before resetList and initRecyclerView, which use recyclerView and loadingPanel
        // found here.
        initViews();

        // Starts with empty lists and page 0, so initRecyclerView takes its fetch branch rather
        // than reusing rows.
        resetList();

        initRecyclerView();

        // After an error page, reload hides the message and reruns initRecyclerView; with fewer
        // than 2 rows held it sends the request again with the current pageId.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webPanel.setVisibility(View.GONE);
                initRecyclerView();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("لیست مشاغل");
        setSupportActionBar(toolbar);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's drawer icon to the drawer; the two overrides only call through to
        // the base behaviour.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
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
        actionBarDrawerToggle.syncState();

        NavigationView nav_view = (NavigationView) findViewById(R.id.nav_view);
        if (nav_view != null) {
            nav_view.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // The tapped item's checked state is flipped, the drawer is closed,
                            // and DrawerNavigator receives the item id along with this activity's
                            // name.
                            if (menuItem.isChecked()) {
                                menuItem.setChecked(false);
                            } else {
                                menuItem.setChecked(true);
                            }
                            drawerLayout.closeDrawers();
                            new DrawerNavigator(List_Cat_job_place_in_cityActivity.this, "List_Cat_job_place_in_cityActivity").navigate(menuItem.getItemId());
                            return true;
                        }
                    }
            );
        }

        showOnMapText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is opened only when NetworkChecker reports a connection; otherwise a
                // toast is shown and the list stays.
                if (!new NetworkChecker(List_Cat_job_place_in_cityActivity.this).isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                    return;
                }
                // The category id is passed as a string extra, and the new screen slides in
                // upward.
                Intent intent = new Intent(List_Cat_job_place_in_cityActivity.this, Map_my_neshan_parakandegiActivity.class);
                intent.putExtra("id_cat_parent", "" + catId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });
    }

    /**
     * Parses one page reply; more is true when it answers a load-more request. Rows are appended
     * to the shared lists, and the reply's status codes decide between showing rows, sending the
     * user to login, or showing a message.
     */
    private void handleResponse(String jsonText, boolean more) {
        if (jsonText != null && !jsonText.isEmpty()) {

            try {
                JSONObject jsonObj = new JSONObject(jsonText);

                int success = 0;
                int query_success = 0;
                // Both status fields are read as strings and parsed; if either is missing or not
                // numeric a toast is shown and it stays 0, which matches no branch below, so the
                // reply adds nothing.
                try {
                    success = Integer.parseInt(jsonObj.getString("success"));
                    query_success = Integer.parseInt(jsonObj.getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }


                if (success == 1) {
                    if (query_success == 1) {
                        JSONArray places = jsonObj.getJSONArray("list_res");

                        // Each element of list_res appends one entry to each of the four lists,
                        // keeping their indexes aligned.
                        for (int i = 0; i < places.length(); i++) {
                            JSONObject obj = places.getJSONObject(i);
                            ids.add(Integer.parseInt(obj.getString("id")));
                            names.add(obj.getString("place_name"));
                            owners.add(obj.getString("place_owner"));
                            imageAddresses.add(obj.getString("image_address_master"));
                        }
                        // A first page gets a fresh adapter over the lists, while a later page
                        // only notifies the adapter already set.
                        if (!more) {
                            adapter = new PlaceAdapter(this, ids, names, owners, imageAddresses);
                            AlphaInAnimationAdapter wrappedAdapter = new AlphaInAnimationAdapter(adapter);
                            recyclerView.setAdapter(wrappedAdapter);
                        } else {
                            adapter.notifyItemInserted(ids.size());
                        }
                        // Re-arms the scroll listener, which cleared hasMore before sending a
                        // load-more.
                        hasMore = true;
                    } else if (query_success == 403) {
                        loadingPanel.setVisibility(View.GONE);
                        hasMore = false;
                        Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    } else if (query_success == 320) {
                        // For this code and 404, only a toast is shown; hasMore keeps its current
                        // value, so after a load-more it stays false and paging stops.
                        Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();
                    } else if (query_success == 404) {
                        Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();
                    } else if (query_success == 23) {
                        if (ids.size() < 1) {
                            ids.add(0);
                            names.add("موردی یافت نشد");
                            owners.add("...");
                            imageAddresses.add("...");
                            adapter = new PlaceAdapter(this, ids, names, owners, imageAddresses);
                            AlphaInAnimationAdapter wrappedAdapter = new AlphaInAnimationAdapter(adapter);
                            recyclerView.setAdapter(wrappedAdapter);
                        }
                    }
                }

            } catch (JSONException e) {
                // A reply that is not valid JSON covers the list with the error page only on a
                // first load; a failed load-more just hides the loading panel and shows toasts,
                // including the raw reply text.
                if (!more)
                    showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'>"
                            + "<p align='center'> "
                            + "<img  src='images/alamat_tajob1.png'  width='64' height='64'  />"
                            + " </p>"
                            + "<p align='center' >"
                            + "خطا در دریافت اطلاعات "
                            + "</p>"
                            + "<p align='center' > "
                            + "لطفا بعدا مجددا امتحان نمایید"
                            + " </p>"
                            + "<p align='center' >"
                            + "اتصال به اینترنت خود را نیز چک نمایید"
                            + " </p>"
                            + "</body></html>", true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();

                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(this, jsonText, Toast.LENGTH_LONG).show();

            }
        } else {
            // A null or empty reply gets the same handling as invalid JSON.
            if (!more)
                showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'>"
                        + "<p align='center'> "
                        + "<img  src='images/alamat_tajob1.png'  width='64' height='64'  />"
                        + " </p>"
                        + "<p align='center' >"
                        + "خطا در دریافت اطلاعات "
                        + "</p>"
                        + "<p align='center' > "
                        + "لطفا بعدا مجددا امتحان نمایید"
                        + " </p>"
                        + "<p align='center' >"
                        + "اتصال به اینترنت خود را نیز چک نمایید"
                        + " </p>"
                        + "</body></html>", true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears all four lists together so indexes stay aligned, and returns to page 0.
     */
    private void resetList() {
        ids.clear();
        names.clear();
        owners.clear();
        imageAddresses.clear();
        pageId = 0;
    }

    private void initRecyclerView() {

        // A one-column grid, so rows stack as a single list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);

        recyclerView.setLayoutManager(gridLayoutManager);
        // each call sets one listener, over the layout manager it has just set
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Captured when the listener is created, which is just after setLayoutManager above,
            // so it is the manager in use.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int visibleItemCount, totalItemCount;
            int firstVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


                // load the next page once the end of a full page is reached
                if (hasMore) {
                    // Load-more is only tried once 30 or more rows are held, one full page. For
                    // example, a first page of 25 rows never triggers it.
                    if (ids.size() > 29) {
                        // True when the last visible row is the last item. For example, first
                        // visible 22 with 8 visible and 30 total gives 30 >= 30.
                        if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                            loadingPanel.setVisibility(View.VISIBLE);

                            // The page number is advanced before the request so that the request
                            // carries it. If that request fails, it is stepped back and hasMore set
                            // again, so the next scroll to the end asks for the same page.
                            pageId++;
                            hasMore = false;

                            try {
                                loadingPanel.setVisibility(View.VISIBLE);

                                requestList(true);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });


        // With fewer than 2 rows the list is fetched; this includes the single placeholder row, so
        // a reload after an empty result asks the server again. Otherwise the held rows are shown
        // without a request.
        if (ids.size() < 2) {
            try {

                loadingPanel.setVisibility(View.VISIBLE);
                requestList(false);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadingPanel.setVisibility(View.GONE);

            // The last page held, derived from the row count in pages of 30. For example, 75 rows
            // gives (75 - 1) / 30 = 2 and 60 rows gives 1.
            pageId = (ids.size() - 1) / 30;

            adapter = new PlaceAdapter(this, ids, names, owners, imageAddresses);

            AlphaInAnimationAdapter wrappedAdapter = new AlphaInAnimationAdapter(adapter);
            recyclerView.setAdapter(wrappedAdapter);
            // Lets the scroll listener fetch the page after the one derived above.
            hasMore = true;
        }

    }

    /**
     * Reads the login key that every request sends, and looks up the views that the other methods
     * use.
     */
    private void initViews(){
        SessionManager sessionManager = new SessionManager(this);
        loginSessionCode = sessionManager.getLoginKey();

        sessionManager.getUserType();


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_list);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);

        showOnMapText = (TextView) findViewById(R.id.list_cat_job_place_in_city_txt_show_all_on_map);

        webPanel = (LinearLayout) findViewById(R.id.pm_linear_layout);

        reloadButton = (Button) findViewById(R.id.pm_btn_reload);
        webView = (WebView) findViewById(R.id.pm_webView1);

    }
    /**
     * Posts the session key, page, search word, category and show_public flag as form fields to a
     * path under MainActivity.baseUrl, and handles the reply on the listener below.
     */
    private void requestList(final boolean more) throws JSONException {

        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_cat_job_place_in_city_list.php");
        request.addBodyParameter("user_login_session_code", loginSessionCode);
        request.addBodyParameter("page_id", String.valueOf(pageId));
        request.addBodyParameter("search_word", searchWord);
        request.addBodyParameter("cat_id", String.valueOf(catId));
        request.addBodyParameter("show_public", String.valueOf(showPublic));
        request.setPriority(Priority.MEDIUM);
        // The search count at send time; both callbacks compare it with the current count. For
        // example, a request sent at count 0 whose reply arrives after a search has raised it to 1
        // is ignored, so old rows never join the new search's lists.
        final int searchOfRequest = searchCount;
        request.build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        if (searchOfRequest != searchCount) {
                            return;
                        }
                        loadingPanel.setVisibility(View.GONE);
                        // The connection error page covers the list only on the first load. A
                        // failed load-more leaves the list visible and steps back to its page.
                        if (!more) {
                            showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'>"
                                    + "<p align='center'> "
                                    + "<img  src='images/alamat_tajob1.png'  width='64' height='64'  />"
                                    + " </p>"
                                    + "<p align='center' >"
                                    + "  مشکل در اتصال با سرور "
                                    + "</p>"
                                    + "<p align='center' > "
                                    + "لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید"
                                    + " </p>"
                                    + "</body></html>", true);
                        } else {
                            pageId--;
                            hasMore = true;
                        }
                        Toast.makeText(List_Cat_job_place_in_cityActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        if (searchOfRequest != searchCount) {
                            return;
                        }
                        // A reply clears any error page and the loading panel before
                        // handleResponse decides what to show; the JSON is turned back into text
                        // for it.
                        webPanel.setVisibility(View.GONE);
                        loadingPanel.setVisibility(View.GONE);

                        handleResponse(response.toString(), more);

                    }
                });
    }

    /**
     * Covers the list with an HTML message in the WebView; each caller in this class passes true,
     * so the reload button is shown.
     */
    private void showHtmlMessage(String htmlMessage, Boolean showReloadButton) {
        webPanel.setVisibility(View.VISIBLE);
        // The asset base URL lets the relative image path in the message load from the app's
        // assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlMessage, "text/html", "utf-8", null);

        WebSettings webSettings = webView.getSettings();
        // Single-column layout fits the message to the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (showReloadButton)
            reloadButton.setVisibility(View.VISIBLE);
        else
            reloadButton.setVisibility(View.GONE);
    }

    /**
     * Clearing the lists and resetting pageId to 0 makes initRecyclerView request page 0 with the
     * new search word, instead of reusing the old rows; replies to earlier requests are dropped.
     */
    private void applySearch(String text) {
        searchWord = text;
        // Raised before initRecyclerView sends the new request, so that request carries the new
        // count and any older reply is dropped.
        searchCount++;
        ids.clear();
        names.clear();
        owners.clear();
        imageAddresses.clear();
        pageId = 0;

        // Hides an earlier error page so the new results are not covered.
        webPanel.setVisibility(View.GONE);

        initRecyclerView();
    }


    /**
     * Inflates the menu and sets up the search box. A search starts either from the magnifier icon
     * or from submitting the query, and both require at least 3 characters before applySearch
     * runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);


        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
        }

        // The SearchView's own text field, found by its appcompat id, so the hint can be set and
        // its text read by both search paths.
        final EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setHint("جستجو در مشاغل این دسته");
        searchView.findViewById(R.id.search_plate);
        ImageView icon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchText.getText().length() < 3) {
                    Toast.makeText(getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();
                } else {
                    applySearch(searchText.getText().toString());
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true without acting means typing alone never starts a search.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.length() < 3) {
                    Toast.makeText(getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();
                } else {
                    applySearch(searchText.getText().toString());
                }
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {//action bar clicks

        // The back item behaves like the system back action; any other item goes to the base
        // class.
        switch (item.getItemId()) {
            case R.id.action_back:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
