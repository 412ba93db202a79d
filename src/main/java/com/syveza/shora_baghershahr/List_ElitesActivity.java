/*
 * Shows a paged, searchable and category-filtered grid of elites that it fetches by POST from the
 * server. onCreate runs initViews to read the session code and bind views, then clearLists and
 * setupList, which builds the grid, installs the scroll listener and calls loadEliteList. The
 * response goes to handleResponse, which appends rows to four parallel lists that are shared with
 * EliteAdapter, and then to populateCategories, which refills the spinner. Searches and spinner
 * picks both go through search, which empties the rows and runs setupList again. Failed loads show
 * an HTML error page in a WebView with a reload button.
 */
package com.syveza.shora_baghershahr;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.EliteAdapter;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import java.util.ArrayList;
import java.util.Collections;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

public class List_ElitesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private EliteAdapter adapter;

    private WebView webView;
    private LinearLayout loadingPanel, pmLinearLayout;
    private Button reloadButton;
    private DrawerLayout drawerLayout;
    private Spinner spinnerCat;
    /**
     * Counts spinner selection callbacks since the last reset. A pick acts only when the count
     * passes 1, so the callback raised when the adapter or selection is set in code is ignored.
     */
    private int spinnerSelectionCount;
    private String sessionCode;
    private TextView newEliteRequestText;
    /**
     * Parallel lists: index i in eliteIds, eliteNames, eliteImages and eliteCatNames describes one
     * grid row. handleResponse appends to all four together, and they are passed together to each
     * new EliteAdapter.
     */
    private ArrayList<Integer> eliteIds = new ArrayList<>();
    private ArrayList<String> eliteNames = new ArrayList<>();
    private ArrayList<String> eliteImages = new ArrayList<>();
    private ArrayList<String> eliteCatNames = new ArrayList<>();
    /**
     * Parallel category lists whose order matches the spinner positions, so a spinner position
     * indexes catIds directly.
     */
    private ArrayList<Integer> catIds = new ArrayList<>();
    private ArrayList<String> catNames = new ArrayList<>();
    /**
     * Starts at 0, which is the id of the "all" entry that populateCategories puts at index 0. It
     * is sent as cat_id on every request.
     */
    private int catId;
    /**
     * Gates the scroll listener. It is cleared when a page request starts and set again only after
     * a page arrives, so a failed load-more stops paging until the list is rebuilt.
     */
    public boolean hasMorePages = false;
    /**
     * Zero-based page index sent as page_id. The scroll listener raises it by one for each
     * load-more.
     */
    private int pageId = 0;
    /**
     * Sent as search_word until search replaces it; spinner picks replace it with an empty string.
     */
    private String searchWord = "1";

    /**
     * Empties the row lists but not the category lists. It also resets the page and the spinner
     * counter, so the next setupList fetches from page 0.
     */
    private void clearLists() {
        eliteIds.clear();
        eliteNames.clear();
        eliteImages.clear();
        eliteCatNames.clear();

        pageId = 0;
        spinnerSelectionCount = 0;
    }

    /**
     * Handles server response for loading elites.
     * @param responseString The JSON response string from the server.
     * @param isLoadMore True if this is a pagination request, false if it's the first load.
     */
    private void handleResponse(String responseString, boolean isLoadMore) {
        // On a first load the error page with reload replaces the grid. On a load-more only a
        // toast appears, so rows already shown stay visible.
        if (responseString == null || responseString.isEmpty()) {
            if (!isLoadMore) {
                showHtmlPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
            }
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject obj = new JSONObject(responseString);
            int requestSuccess = 0;
            int querySuccess = 0;

            // Safely parse success codes
            try {
                // If either field is missing or not numeric, both codes stay 0, so neither branch
                // below runs and only this toast appears.
                requestSuccess = Integer.parseInt(obj.getString("success"));
                querySuccess = Integer.parseInt(obj.getString("query_sucsees"));
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Any success value other than 1 is ignored silently.
            if (requestSuccess == 1) {
                if (querySuccess == 1) {
                    // Success: Parse the list of elites
                    JSONArray listArray = obj.getJSONArray("list_res");
                    // New rows are appended after the existing ones, so a load-more extends the
                    // same lists the adapter already shows.
                    for (int i = 0, count = listArray.length(); i < count; i++) {
                        JSONObject jo = listArray.getJSONObject(i);
                        eliteIds.add(Integer.parseInt(jo.getString("id")));
                        eliteNames.add(jo.getString("elite_name"));
                        eliteImages.add(jo.getString("pre_image_address"));
                        eliteCatNames.add(jo.getString("elite_cat_name"));
                    }

                    // A first load builds a fresh adapter over the lists, wrapped in
                    // AlphaInAnimationAdapter so items fade in.
                    if (!isLoadMore) {
                        adapter = new EliteAdapter(List_ElitesActivity.this, eliteIds, eliteNames, eliteImages, eliteCatNames);
                        recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                    } else {
                        adapter.notifyItemInserted(eliteIds.size());
                    }
                    // This is set even when a page is short. The scroll listener also requires at
                    // least 30 rows before it asks for more.
                    hasMorePages = true; // More pages can be loaded

                    // Populate categories for the spinner filter
                    populateCategories(obj, isLoadMore);

                } else { // Handle query-specific errors from the server
                    // When not logged in, the user is sent to LoginActivity and this screen is
                    // finished, so no further loads happen here.
                    if (querySuccess == 403) { // Not logged in
                        loadingPanel.setVisibility(View.GONE);
                        hasMorePages = false;
                        Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(List_ElitesActivity.this, LoginActivity.class));
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    } else if (querySuccess == 320) { // Permission denied
                        Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();
                    } else if (querySuccess == 404) { // User not found
                        Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();
                    } else if (querySuccess == 23 && !isLoadMore) { // No results found
                        // This placeholder row has id 0 and goes through the normal adapter, so
                        // the grid shows a single "not found" entry. A further page with nothing
                        // found adds no row, and paging stops.
                        eliteIds.add(0);
                        eliteNames.add("موردی یافت نشد");
                        eliteCatNames.add("000");
                        eliteImages.add("ه");
                        adapter = new EliteAdapter(List_ElitesActivity.this, eliteIds, eliteNames, eliteImages, eliteCatNames);
                        recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                        Toast.makeText(getApplicationContext(), "موردی یافت نشد!", Toast.LENGTH_LONG).show();
                        // clearLists left the counter at 0 and populateCategories does not run on
                        // this path. Setting it to 1 makes the next real spinner pick count as the
                        // second callback and trigger a reload.
                        spinnerSelectionCount = 1; // Allow re-filtering
                    }
                }
            }
        } catch (JSONException e) {
            // Handle JSON parsing errors
            if (!isLoadMore) {
                // This covers a response that lacks list_res or cat_list_main, or has a
                // non-numeric id. It is handled like an empty response, and the raw text is also
                // shown in a toast.
                showHtmlPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
            }
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
            Toast.makeText(List_ElitesActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            Toast.makeText(List_ElitesActivity.this, responseString, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sizes the grid, installs a fresh load-more listener, then either fetches page 0 when there
     * are fewer than 2 rows or redisplays the rows already held.
     */
    private void setupList() {
        int numColumns = 2;

        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int scrX = displayMetrics.widthPixels;
            // The screen width is converted to dp and divided by 160 using integer division. For
            // example, 1080 px at density 2.625 is 411 dp, which gives 2 columns. Any exception
            // keeps the default of 2.
            int widthDp = (int) (scrX / Resources.getSystem().getDisplayMetrics().density);
            numColumns = widthDp / 160;
        } catch (Exception e) {
            // Use default value on error
        }

        final GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), numColumns);
        recyclerView.setLayoutManager(mLayoutManager);

        // Each search, field pick or reload sets the list up again: the earlier listener goes.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Captured once when the listener is created. This works because setLayoutManager was
            // called just above.
            GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
            int firstVisibleItem, totalItemCount, visibleItemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Paging needs the flag and at least 30 rows, the same 30 per page used to derive
                // pageId below.
                if (List_ElitesActivity.this.hasMorePages && eliteIds.size() > 29) {
                    // Fires when the last visible position reaches the end. For example, with 30
                    // items, first visible 24 and 6 visible, 24 + 6 >= 30 triggers the next page.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                        loadingPanel.setVisibility(View.VISIBLE);
                        pageId++;
                        // Cleared before the request so that later scroll events during the wait
                        // do not request the same page again.
                        hasMorePages = false;
                        try {
                            loadingPanel.setVisibility(View.VISIBLE);
                            loadEliteList(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Fewer than 2 rows means the list is empty or holds only the single not-found
        // placeholder, so data is fetched. Otherwise, for example on reload after an error, the
        // held rows are shown again without a request.
        if (eliteIds.size() < 2) {
            try {
                loadingPanel.setVisibility(View.VISIBLE);
                loadEliteList(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Data already exists, just display it
            loadingPanel.setVisibility(View.GONE);
            // Integer division at 30 rows per page, so 45 rows gives 1.
            pageId = eliteIds.size() / 30; // Calculate current page
            adapter = new EliteAdapter(List_ElitesActivity.this, eliteIds, eliteNames, eliteImages, eliteCatNames);
            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
            hasMorePages = true;
        }
    }

    /**
     * Runs after every successful page, load-more included. It rebuilds the category lists from
     * cat_list_main and puts the spinner back on the current catId. The counter reset makes the
     * callback that follows the adapter and selection change count as the first one, which is
     * skipped.
     */
    private void populateCategories(JSONObject obj, Boolean isLoadMore) throws JSONException {
        spinnerSelectionCount = 0;
        catIds.clear();
        catNames.clear();

        JSONArray catList = obj.getJSONArray("cat_list_main");
        for (int i = 0, count = catList.length(); i < count; i++) {
            JSONObject jo = catList.getJSONObject(i);
            catIds.add(Integer.parseInt(jo.getString("cat_id")));
            catNames.add(jo.getString("cat_name"));
        }

        // The spinner is rebuilt only when more than one category arrives.
        if (catIds.size() > 1) {
            // The reverse, append and reverse steps put the "all" entry with id 0 at the front.
            // For example, [5, 7] becomes [7, 5], then [7, 5, 0], then [0, 5, 7].
            Collections.reverse(catIds);
            Collections.reverse(catNames);
            catIds.add(0);
            catNames.add("تمام نخبگان");
            Collections.reverse(catIds);
            Collections.reverse(catNames);

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, catNames);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinnerCat.setAdapter(spinnerArrayAdapter);

            // Selects the position whose id equals catId. If none matches, no selection call is
            // made.
            for (int j = 0; j < catIds.size(); j++) {
                if (catIds.get(j) == catId) {
                    spinnerCat.setSelection(j);
                    break;
                }
            }
        }
    }

    private void initViews() {
        SessionManager session = new SessionManager(this);
        // The login key is read before getUserType runs, and the key read here is the one sent with
        // every request.
        sessionCode = session.getLoginKey();
        session.getUserType();

        newEliteRequestText = findViewById(R.id.elite_list_txt_new_elite_req);
        recyclerView = findViewById(R.id.recycler_view_last_news);
        loadingPanel = findViewById(R.id.loadingPanel);
        LinearLayout linCat = findViewById(R.id.lin_cat);
        spinnerCat = findViewById(R.id.spiner_cat);
        pmLinearLayout = findViewById(R.id.pm_linear_layout);
        reloadButton = findViewById(R.id.pm_btn_reload);
        webView = findViewById(R.id.pm_webView1);

        // The request screen opens only when NetworkChecker reports a connection. Otherwise a
        // toast asks the user to check Wi-Fi or mobile data.
        newEliteRequestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (new NetworkChecker(List_ElitesActivity.this).isNetworkAvailable()) {
                    Intent intent = new Intent(List_ElitesActivity.this, Send_Elite_RequestActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Animation for the new request text
        final AnimationDrawable animation = new AnimationDrawable();
        // The two green frames alternate every 1200 ms and loop because one-shot is off. The
        // Handler starts the loop 1200 ms after the views are set up.
        final Handler handler = new Handler();
        animation.addFrame(new ColorDrawable(Color.parseColor("#27BC76")), 1200);
        animation.addFrame(new ColorDrawable(Color.parseColor("#35CF87")), 1200);
        animation.setOneShot(false);
        newEliteRequestText.setBackground(animation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        }, 1200);
    }

    /**
     * Sends the current session code, pageId, searchWord and catId when the call is made. The
     * listener runs later and receives isLoadMore from this call.
     */
    private void loadEliteList(boolean isLoadMore) throws JSONException {
        final ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_elite_list.php");
        request.addBodyParameter("user_login_session_code", sessionCode);
        request.addBodyParameter("page_id", String.valueOf(pageId));
        request.addBodyParameter("search_word", searchWord);
        request.addBodyParameter("cat_id", String.valueOf(catId));
        request.setPriority(Priority.MEDIUM);

        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {
                // A first load shows the connection error page with reload. A failed load-more
                // only shows a toast, and hasMorePages stays false.
                loadingPanel.setVisibility(View.GONE);
                if (!isLoadMore) {
                    showHtmlPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p></body></html>", true);
                }
                Toast.makeText(List_ElitesActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                // The error page and loading panel are hidden before parsing, so a later error
                // inside handleResponse can show the page again.
                pmLinearLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                handleResponse(response.toString(), isLoadMore);
            }
        });
    }

    private void showHtmlPage(String p_Html, Boolean disp_reload) {
        pmLinearLayout.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("file:///android_asset/", p_Html, "text/html", "utf-8", null);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (disp_reload) {
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rows and pageId are reset, so setupList fetches page 0 for the new word. catId is kept, so
     * the search stays filtered by the current category.
     */
    private void search(String query) {
        searchWord = query;
        clearLists();
        pmLinearLayout.setVisibility(View.GONE);
        setupList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list__elites);

        // This must run first, because clearLists, setupList and the listeners below use the bound
        // views and sessionCode.
        initViews();

        clearLists();
        setupList();

        // Reload does not clear the lists. Rows already held are shown again, and an empty list is
        // fetched again.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pmLinearLayout.setVisibility(View.GONE);
                setupList();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("بانک اطلاعات نخبگان باقرشهر");
        setSupportActionBar(toolbar);

        NavigationView navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        // These overrides only call super.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerToggle.syncState();
        NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
        if (nav != null) {
            nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Toggle the item's checked state
                    if (menuItem.isChecked())
                        menuItem.setChecked(false);
                    else
                        menuItem.setChecked(true);

                    drawerLayout.closeDrawers();

                    // Passes the chosen item id and this screen's name to DrawerNavigator.
                    new DrawerNavigator(List_ElitesActivity.this, "List_ElitesActivity").navigate(menuItem.getItemId());

                    return true;
                }
            });
        }

        spinnerCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // See spinnerSelectionCount: the first callback after a reset is skipped.
                spinnerSelectionCount++;
                if (spinnerSelectionCount > 1) {
                    // The spinner adapter was built from catNames in the same order as catIds, so
                    // the position maps straight to the category id.
                    catId = catIds.get(spinnerCat.getSelectedItemPosition());
                    // An empty word means the category filter replaces any earlier search word.
                    search(""); // Trigger new list load with selected category
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Associate searchable configuration with the SearchView
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        if (null != searchView) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
        }

        // This uses the search field that lives inside the appcompat SearchView to set the hint
        // text.
        final EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setHint("جستجو در بانک اطلاعاتی نخبگان");

        View searchPlate = searchView.findViewById(R.id.search_plate);

        final ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        // Tapping the magnifier icon applies the same 3-character minimum as submitting from the
        // keyboard.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchText.getText().length() < 3) {
                    Toast.makeText(List_ElitesActivity.this.getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();
                } else {
                    search(searchText.getText().toString());
                }
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries shorter than 3 characters are rejected with a toast. Returning true
                // marks the submit as handled either way.
                if (query.length() < 3) {
                    Toast.makeText(List_ElitesActivity.this.getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();
                } else {
                    search(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never triggers a search; only submit or the icon does.
                return true;
            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The back menu item acts like the system back button.
        if (id == R.id.action_back) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
