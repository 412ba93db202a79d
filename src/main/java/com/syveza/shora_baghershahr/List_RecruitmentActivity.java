/*
 * Shows a paged, searchable list of recruitment ads fetched from the server by POST requests.
 * onCreate wires the views, empties the five parallel row lists and calls setupList, which either
 * fetches page 0 or shows again the rows already held; scrolling to the end of at least 30 rows
 * asks for the next page. Each reply passes loadList's stale-request check and goes into
 * handleResponse, which appends rows, builds or notifies the adapter, and maps status codes to a
 * login redirect, a message or a placeholder row. Searching resets the lists and page index and
 * starts over. canLoadMore, pageIndex, searchWord and lastRequest are state shared by the scroll
 * listener, loadList and the reply handlers.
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
import com.syveza.shora_baghershahr.adapter.RecruitmentAdapter;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with the ad list, a toolbar with navigation drawer set up in onCreate, and a search box
 * built in the options menu.
 */
public class List_RecruitmentActivity extends AppCompatActivity {

    private WebView messageView;
    private LinearLayout messageLayout;
    private Button reloadButton;
    private TextView newRequestText;
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private LinearLayout loadingPanel;
    private String userSessionCode;

    /**
     * The five lists are parallel: index i in each holds one row's id, subject, category name,
     * date and image address, so every add and clear touches all five together.
     */
    private ArrayList<Integer> ids = new ArrayList<Integer>();
    private ArrayList<String> subjects = new ArrayList<>();
    private ArrayList<String> categoryNames = new ArrayList<>();
    private ArrayList<String> dates = new ArrayList<>();
    private ArrayList<String> imageAddresses = new ArrayList<>();

    /**
     * Gate for scroll paging: false until a page reply succeeds, cleared when a page request is
     * sent so one scroll burst sends one request, and left false after error codes so paging
     * stops.
     */
    public boolean canLoadMore = false ;
    /**
     * Zero-based page number sent as page_id; raised by the scroll listener, reset by clearLists
     * and search, and recomputed by setupList from the row count.
     */
    private int pageIndex = 0 ;
    /**
     * Sent as search_word with every list request; starts as "1" and is replaced only by search().
     */
    private String searchWord = "1" ;
    /**
     * Count of list requests sent so far; loadList compares each reply's own number with it.
     */
    private int lastRequest = 0 ;

    /**
     * Parses a reply that was turned back into text; isPaging says whether the rows extend an
     * existing list or form the first page.
     */
    private void handleResponse(final String response, boolean isPaging) {

        if (response != null && !response.isEmpty()) {
            try {

                // Both stay 0 if either field is missing or not a number, so the success check
                // below fails and the reply is dropped after the toast.
                int success = 0;
                int querySucsees = 0;

                JSONObject jsonObject = new JSONObject(response);

                try {
                    success = Integer.parseInt(jsonObject.getString("success"));
                    querySucsees = Integer.parseInt(jsonObject.getString("query_sucsees"));
                } catch (Exception error) {
                    Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
                }

                // Only success == 1 is handled; any other value leaves the list as it was with no
                // further message.
                if(success == 1) {

                    if (querySucsees == 1) {
                        // Each item needs id, subject, cat_name, date and image_address; a missing
                        // key throws JSONException into the catch below, after earlier items of
                        // the same reply were already added.
                        JSONArray listArray = jsonObject.getJSONArray("list_res");
                        for (int counter = 0; counter < listArray.length(); counter++) {

                            JSONObject object = listArray.getJSONObject(counter);

                            ids.add(Integer.parseInt(object.getString("id")));
                            subjects.add(object.getString("subject"));
                            categoryNames.add(object.getString("cat_name"));
                            dates.add(object.getString("date"));
                            imageAddresses.add(object.getString("image_address"));

                        }

                        // The first page gets a new adapter over the lists, wrapped for a fade-in;
                        // when paging, the existing adapter is notified instead of replaced.
                        if (!isPaging) {
                            adapter = new RecruitmentAdapter(this, ids, subjects, categoryNames, dates, imageAddresses);
                            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                        } else {
                            adapter.notifyItemInserted(ids.size());
                        }

                        // Re-enables the scroll listener, which still needs 30 or more rows before
                        // it asks for another page.
                        canLoadMore = true ;

                    } else if (querySucsees == 403) {
                        // Code 403: paging stops, the user is sent to LoginActivity and this
                        // activity finishes; the return skips everything after.
                        loadingPanel.setVisibility(View.GONE);
                        canLoadMore = false;
                        Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        this.finish();
                        this.overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                        return;
                    } else if (querySucsees == 320) {

                        // Codes 320 and 404 only show a toast; canLoadMore keeps its value, which
                        // is false after a page request.
                        Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();
                    } else if (querySucsees == 404) {

                        Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();
                    } else if (querySucsees == 23 && !isPaging) {

                        // Nothing found on the first page: show a single placeholder row. A later
                        // page with nothing more adds no row, and paging stays stopped.
                        ids.add(0);
                        subjects.add("موردی یافت نشد");
                        categoryNames.add(" ");
                        dates.add(" ");
                        imageAddresses.add(" ");

                        adapter = new RecruitmentAdapter(this, ids, subjects, categoryNames, dates, imageAddresses);
                        recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));


                        Toast.makeText(getApplicationContext(), "موردی یافت نشد!", Toast.LENGTH_LONG).show();

                    }
                }

            } catch (JSONException e) {

                // The full error page appears only for a first-page load; a failed later page
                // keeps the rows on screen and shows only a toast.
                if (!isPaging) {
                    showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
                }
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        } else {

            // Empty or null text takes the same path as a parse failure: error page on a first
            // load, toast in both cases.
            if (!isPaging) {
                showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
            }
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets the row lists and the page index; search() does the same inline and also hides the
     * message panel.
     */
    private void clearLists() {

        ids.clear();
        subjects.clear();
        categoryNames.clear();
        dates.clear();
        imageAddresses.clear();

        pageIndex = 0 ;
    }

    /**
     * Sets a one-column grid, adds the paging scroll listener, then either fetches page 0 or shows
     * the rows already in the lists again.
     */
    private void setupList(){

        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Layout state is read on every scroll; a request fires once the last visible position
            // reaches the item count.
            int firstVisibleItem, visibleItemCount, totalItemCount;

            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Load the next page once the end of a full page is reached
                if(canLoadMore){
                    // Requires at least 30 rows before paging, matching the pageIndex = size / 30
                    // rule further down.
                    if(ids.size() > 29) {
                        // Example: 30 items with 8 visible from position 22 gives 22 + 8 = 30 >=
                        // 30, so page 1 is requested.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount) {

                            loadingPanel.setVisibility(View.VISIBLE);

                            // Raised before loadList because loadList reads pageIndex when it
                            // builds the request.
                            pageIndex++;

                            // Cleared before the request so further scroll events do nothing until
                            // handleResponse sets it again.
                            canLoadMore = false;
                            try {
                                loadingPanel.setVisibility(View.VISIBLE);
                                loadList(true);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        });

        // Fewer than two rows means empty lists or only the placeholder row, so page 0 is fetched.
        // Otherwise the rows held are shown again; for example 45 rows gives pageIndex 45 / 30 =
        // 1, so the next scroll asks for page 2.
        if(ids.size() < 2) {
            try {
                loadingPanel.setVisibility(View.VISIBLE);
                loadList(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadingPanel.setVisibility(View.GONE);
            pageIndex = (ids.size() / 30);
            adapter = new RecruitmentAdapter(this, ids, subjects, categoryNames, dates, imageAddresses);
            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
            canLoadMore = true;
        }
    }

    /**
     * Must run before setupList, which uses recyclerView and loadingPanel, and before onCreate
     * attaches the reload listener to reloadButton.
     */
    private void initViews() {

        SessionManager sessionManager = new SessionManager(this);
        // The login key is sent as user_login_session_code with each list request.
        userSessionCode = sessionManager.getLoginKey();
        sessionManager.getUserType();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_list);

        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);

        messageLayout = (LinearLayout) findViewById(R.id.pm_linear_layout);
        reloadButton = (Button) findViewById(R.id.pm_btn_reload);
        messageView = (WebView) findViewById(R.id.pm_webView1);

        newRequestText = (TextView) findViewById(R.id.elite_list_txt_new_reqActivity);
        newRequestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new-request screen opens only when NetworkChecker reports a network;
                // otherwise a toast asks the user to check their connection.
                final NetworkChecker netChecker = new NetworkChecker(List_RecruitmentActivity.this);
                if (!netChecker.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();

                } else {

                    Intent intent = new Intent(List_RecruitmentActivity.this, Send_Recruitment_ReqActivity.class);
                    List_RecruitmentActivity.this.startActivity(intent);
                    List_RecruitmentActivity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
    }

    private void loadList(final boolean loadMore) throws JSONException {

        // pageIndex and searchWord are read when the request is built, so callers must set them
        // before calling. Each request takes a new number. A reply to an older one, such as a
        // page asked for before a new search, is dropped so it cannot mix into the new rows.
        final int requestNumber = ++lastRequest;
        // POST to the list endpoint under MainActivity.baseUrl, carrying session key, page number
        // and search word.
        ANRequest.PostRequestBuilder httpPostRequest = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_recruitment_list.php");
        httpPostRequest.addBodyParameter("user_login_session_code", userSessionCode);
        httpPostRequest.addBodyParameter("page_id", String.valueOf(pageIndex));
        httpPostRequest.addBodyParameter("search_word", searchWord);
        httpPostRequest.setPriority(Priority.MEDIUM);
        httpPostRequest.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (requestNumber != lastRequest) return;

                // Hiding the message panel here clears an earlier error page as soon as a current
                // reply arrives.
                messageLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);

                handleResponse(result.toString(), loadMore);
            }

            @Override
            public void onError(ANError error) {
                if (requestNumber != lastRequest) return;

                loadingPanel.setVisibility(View.GONE);
                // The error page appears only when the first page fails; after a failed later page
                // canLoadMore stays false, so paging stops until setupList runs again.
                if (!loadMore) {
                    showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p></body></html>", true);
                }

                Toast.makeText(List_RecruitmentActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showHtmlMessage(String message, Boolean tryAgainButtonVisibility) {
        messageLayout.setVisibility(View.VISIBLE);
        messageView.loadDataWithBaseURL("file:///android_asset/", message, "text/html", "utf-8", null);
        messageView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (tryAgainButtonVisibility)
            reloadButton.setVisibility(View.VISIBLE);
        else
            reloadButton.setVisibility(View.GONE);
    }

    /**
     * Callers check for at least three characters first. Emptying the lists makes setupList's size
     * check fetch page 0 with the new word, and the lastRequest check drops any older reply still
     * in flight.
     */
    private void search(String word){

        searchWord = word;

        ids.clear();
        subjects.clear();
        dates.clear();
        imageAddresses.clear();
        categoryNames.clear();
        pageIndex = 0;
        messageLayout.setVisibility(View.GONE);

        setupList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.syveza.shora_baghershahr.R.layout.activity_list__recruitment);

        initViews();

        // Empty lists make setupList fetch page 0 rather than show held rows.
        clearLists();

        setupList();

        // Reload hides the error page and reruns setupList; with fewer than two rows it fetches
        // again using the current pageIndex.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageLayout.setVisibility(View.GONE);
                setupList();
            }
        });

        final Toolbar toolbar = (Toolbar) findViewById(com.syveza.shora_baghershahr.R.id.toolbar);
        toolbar.setTitle("لیست آگهی های استخدام شهر");
        this.setSupportActionBar(toolbar);

        NavigationView navigationView = (NavigationView) findViewById(com.syveza.shora_baghershahr.R.id.nav_view);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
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

        //Setting the actionbarToggle to drawer layout
        drawerLayout.setDrawerListener(mDrawerToggle);

        // Puts the toggle icon in step with the drawer's current open or closed state.
        mDrawerToggle.syncState();
        NavigationView myNavigationView = (NavigationView) findViewById(R.id.nav_view);
        if (myNavigationView != null) {
            myNavigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {

                        @Override
                        public boolean onNavigationItemSelected (MenuItem menuItem) {

                            //Checking if the item is in checked or not, if not make it in checked state
                            if (menuItem.isChecked()) {
                                menuItem.setChecked(false);
                            } else {
                                menuItem.setChecked(true);
                            }

                            drawerLayout.closeDrawers();
                            // DrawerNavigator gets this activity, its name string and the chosen
                            // item id to pick where to go.
                            new DrawerNavigator(List_RecruitmentActivity.this, "List_RecruitmentActivity").navigate(menuItem.getItemId());
                            return true;
                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(com.syveza.shora_baghershahr.R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(com.syveza.shora_baghershahr.R.id.action_search);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Shows the search field expanded instead of as a collapsed icon.
            searchView.setIconifiedByDefault(false);
        }

        final EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setHint("جستجو در آگهی های استخدامی شهر");

        final View searchFrame = searchView.findViewById(R.id.search_plate);
        ImageView magImage = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        // Tapping the magnifier runs the same three-character check as submitting the query.
        magImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(searchText.getText().length() < 3){
                    Toast.makeText(getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();
                } else {
                    search(searchText.getText().toString());
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                if(query.length() < 3){
                    Toast.makeText(getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();
                } else {
                    search(query);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Returning true without acting means typing alone starts no search; only submit
                // or the icon does.
                return true;

            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The action_back menu item acts like the system back key.
        if (id == com.syveza.shora_baghershahr.R.id.action_back) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
