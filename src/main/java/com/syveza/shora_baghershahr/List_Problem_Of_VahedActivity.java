/*
 * Shows a paged list of problem reports that the server returns for a POST request carrying the
 * stored session code, a page number and a search word. setupList installs the layout manager and
 * a scroll listener, then either requests page 0 or reuses rows already held. requestList sends
 * the request and passes the JSON body to handleResponse, which appends rows to five parallel
 * lists and then either builds the adapter or notifies it. Scrolling to the end while hasMore is
 * set advances pageId and requests the next page, and a search clears the lists and starts again
 * from page 0. Failures on the first page show an HTML page in a WebView with a reload button that
 * runs setupList again.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.VahedProblemAdapter;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_Problem_Of_VahedActivity extends AppCompatActivity {

    /**
     * Five parallel lists: index i in all of them is one row. Every append and every clear touches
     * all five together, so their sizes stay equal, and the adapter is given these same list
     * objects rather than copies made here.
     */
    private ArrayList<Integer> ids = new ArrayList<Integer>();
    private ArrayList<String> subjects = new ArrayList<String>();
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<String> difficultyNames = new ArrayList<String>();
    private ArrayList<String> dates = new ArrayList<String>();
    /**
     * Gate read by the scroll listener. It is set true only after a full page arrives or when
     * setupList reuses rows already held.
     */
    public boolean hasMore = false;
    /**
     * Zero-based page index sent as page_id. clearLists resets it, each load-more increments it,
     * and setupList recomputes it from the row count when it reuses existing rows.
     */
    private int pageId = 0;

    private LinearLayout loadingPanel;
    private Button reloadButton;
    private LinearLayout pmLinearLayout;
    private WebView webView;
    /**
     * Sent as search_word on every request; it keeps this initial value until startSearch replaces
     * it.
     */
    private String searchWord = "1";
    private DrawerLayout drawerLayout;


    /**
     * Login key read in initViews and sent with every request, so initViews has to run before the
     * first requestList, as onCreate ensures.
     */
    private String sessionCode;



    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;


    /**
     * Parses one server reply and acts on its status codes. isLoadMore separates the first page,
     * which builds a fresh adapter and shows the error page on failure, from later pages, which
     * only append rows or show toasts.
     */
    private void handleResponse(String input, boolean isLoadMore) {
        if ((input != null) && (!input.isEmpty())) {
            try {
                JSONObject recievedData = new JSONObject(input);
                // Both codes default to 0. If either field is missing or not an integer, the toast
                // fires and no case below matches, so the list is left unchanged.
                int queryResponse = 0, success = 0;
                try {
                    success = Integer.parseInt(recievedData.getString("success"));
                    queryResponse = Integer.parseInt(recievedData.getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Only success 1 is acted on; any other value falls through silently with the list
                // untouched.
                if (success == 1)
                    switch (queryResponse) {
                        case 1:
                            // Rows from "list_res" are appended in server order after those
                            // already held. The id is parsed to an int, and every other field is
                            // kept as a string.
                            JSONArray queryResultsList = recievedData.getJSONArray("list_res");
                            int listSize = queryResultsList.length();
                            JSONObject row;
                            for (int j = 0; j < listSize; j++) {
                                row = queryResultsList.getJSONObject(j);
                                ids.add(Integer.parseInt(row.getString("id")));
                                subjects.add(row.getString("subject"));
                                names.add(row.getString("name"));
                                difficultyNames.add(row.getString("difficult_name"));
                                dates.add(row.getString("date_time_insert"));
                            }

                            // The first page wraps a new adapter in the alpha-in animation
                            // adapter. Later pages reuse the existing adapter, because it already
                            // points at the same lists that were just extended.
                            if (!isLoadMore) {
                                adapter = new VahedProblemAdapter(this, ids, subjects, names, difficultyNames, dates);
                                recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                            } else
                                adapter.notifyItemInserted(ids.size());

                            // Only a full page of 30 rows can have a next one. A shorter page,
                            // or an empty one, is the last, and paging stops there.
                            this.hasMore = listSize > 29;
                            break;
                        // The server rejected the session: the user is sent to LoginActivity, this
                        // activity finishes, and clearing hasMore stops any further paging.
                        case 403:
                            loadingPanel.setVisibility(View.GONE);
                            this.hasMore = false;
                            Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                            Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(List_Problem_Of_VahedActivity.this, LoginActivity.class));
                            finish();

                            // Called after finish so the fade animations apply to the switch
                            // between the two screens.
                            overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                            break;
                        // Codes 320 and 404 only show a toast; the rows shown and pageId stay as
                        // they are.
                        case 320:
                            Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();
                            break;
                        case 404:
                            Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();

                            break;
                        // موردی یافت نشد
                        case 23:
                            // One placeholder row with id 0 shows the message in an empty list.
                            // Because it is a single row, the next setupList re-requests and
                            // paging never starts. Past the last page the rows shown stay as they
                            // are, and paging stays stopped.
                            if (!isLoadMore) {
                                ids.add(0);
                                subjects.add("موردی یافت نشد");
                                names.add("000");
                                difficultyNames.add("000");
                                dates.add("000");
                                adapter = new VahedProblemAdapter(this, ids, subjects, names, difficultyNames, dates);
                                recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                            }
                            Toast.makeText(getApplicationContext(), "موردی یافت نشد!", Toast.LENGTH_LONG).show();
                            break;
                    }
            } catch (JSONException e) {
                // The body was not the expected JSON shape. A first-page request shows the error
                // page with its retry button, while a load-more only shows toasts and keeps the
                // rows already listed.
                if (!isLoadMore)
                    showHtmlPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> " +
                            "<img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >" +
                            "خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p>" +
                            "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);

                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(this, input, Toast.LENGTH_LONG).show();
            }

        } else {
            // A null or empty body is handled the same way as a parse failure.
            if (!isLoadMore)
                showHtmlPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> " +
                        "<img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >" +
                        "خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p>" +
                        "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Also resets pageId, so the next request starts at page 0. It must run before setupList for a
     * fresh load, or setupList would see the old rows and reuse them.
     */
    private void clearLists() {
        ids.clear();
        subjects.clear();
        names.clear();
        difficultyNames.clear();
        dates.clear();
        pageId = 0;
    }

    /**
     * Chooses between a network request and reusing the rows held. Fewer than 2 rows, meaning none
     * or only the single not-found placeholder, triggers a request; 2 or more are shown again
     * without a request.
     */
    private void setupList() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Requests the next page of 30 items once the end of the list is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Captured when the listener object is built, which is after setLayoutManager above,
            // so it is the manager just installed.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int visibleCount, totalItems, firstVisible;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleCount = gridLayoutManager.getChildCount();
                totalItems = gridLayoutManager.getItemCount();
                firstVisible = gridLayoutManager.findFirstVisibleItemPosition();

                // ids.size() above 29 requires at least one full page to be held before paging can
                // start, so a short first page never pages.
                if (hasMore && (ids.size() > 29)) {
                    // Fires when visibleCount plus firstVisible reaches totalItems. For example, 5
                    // plus 25 against 30 items triggers the next page.
                    if (visibleCount + firstVisible >= totalItems) {
                        loadingPanel.setVisibility(View.VISIBLE);
                        // Incremented before the request so that the request carries the next
                        // page: after page 0, the next load asks for page_id 1.
                        pageId++;
                        // Cleared before the request so further scroll events cannot request the
                        // same page again while it is in flight. Only a case 1 response with a full
                        // page sets it back to true, so any other answer to a load-more request stops paging.
                        hasMore = false;
                        try {
                            loadingPanel.setVisibility(View.VISIBLE);
                            requestList(true);

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            }

        });

        // For example, 0 rows after clearLists sends a page 0 request, while 30 rows kept from
        // earlier go to the branch below.
        if (ids.size() < 2)
            try {
                loadingPanel.setVisibility(View.VISIBLE);
                requestList(false);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        else {
            // Rebuilds the adapter over the rows already held, without a request. pageId is
            // derived from the row count by integer division, and hasMore is set so that scrolling
            // can resume paging.
            loadingPanel.setVisibility(View.GONE);
            pageId = ids.size() / 30;
            adapter = new VahedProblemAdapter(this, ids, subjects, names, difficultyNames, dates);
            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
            this.hasMore = true;
        }
    }

    /**
     * Reads the session key and binds every view that setupList, requestList and showHtmlPage use,
     * so it has to run before any of them.
     */
    private void initViews() {
        SessionManager sessionManager = new SessionManager(this);
        sessionCode = sessionManager.getLoginKey();
        sessionManager.getUserType();

        recyclerView = findViewById(R.id.recycler_view_last_problem);
        loadingPanel = findViewById(R.id.loadingPanel);

        pmLinearLayout = findViewById(R.id.pm_linear_layout);

        reloadButton = findViewById(R.id.pm_btn_reload);
        webView = findViewById(R.id.pm_webView1);

    }

    /**
     * Builds a form-encoded POST with four fields, cat_id always 0, and handles the reply
     * asynchronously in the listener. isLoadMore is captured by both callbacks so that each result
     * is routed to the right path.
     */
    private void requestList(boolean isLoadMore) throws JSONException {


        // The endpoint is the shared MainActivity.baseUrl with this script path appended.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/vahed_route/get_list_problem_of_vahed.php");

        request.addBodyParameter("user_login_session_code", sessionCode);
        request.addBodyParameter("page_id", String.valueOf(pageId));
        request.addBodyParameter("cat_id", String.valueOf(0));
        request.addBodyParameter("search_word", this.searchWord);
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError( ANError error) {
                // Network or HTTP failure: the spinner is hidden. A first-page request shows the
                // retry page, while a load-more only shows a toast, and hasMore stays false from
                // the scroll listener, so paging stays stopped.
                loadingPanel.setVisibility(View.GONE);
                if (!isLoadMore) {
                    showHtmlPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> " +
                            "<img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  " +
                            "مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال" +
                            " خود به اینترنت را بررسی نمایید </p></body></html>", true);
                }
                Toast.makeText(List_Problem_Of_VahedActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                 // Any parsed JSON reply hides the error page and the spinner first;
                 // handleResponse may show the error page again.
                 pmLinearLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                // The reply is turned back into a string and parsed again in handleResponse, which
                // also covers the null and empty cases.
                handleResponse(response.toString(), isLoadMore);
            }
        });
    }

    /**
     * Loads the HTML with the app assets folder as its base URL, so the relative images/ source in
     * the error pages is read from the assets. hasRetry shows or hides the reload button.
     */
    private void showHtmlPage(String html, Boolean hasRetry) {
        pmLinearLayout.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (hasRetry)
            reloadButton.setVisibility(View.VISIBLE);
        else
            reloadButton.setVisibility(View.GONE);

    }

    /**
     * Replaces the search word and empties the lists, so setupList finds no rows and requests page
     * 0 with the new word.
     */
    private void startSearch(String param) {
        searchWord = param;
        clearLists();
        this.pmLinearLayout.setVisibility( View.GONE );
        setupList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list__problem__of__vahed);

        initViews();

        // Starting from empty lists makes setupList send a fresh page 0 request.
        this.clearLists();
        this.setupList();

        // Reload runs setupList against the rows currently held; after a first-page failure the
        // lists are empty, so it requests again with the same pageId and search word.
        reloadButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pmLinearLayout.setVisibility(View.GONE);
                setupList();
            }
        } );



        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("لیست گزارشات ارجاعی به واحد");
        setSupportActionBar(toolbar);

        NavigationView navigationView = findViewById(R.id.nav_view);


        drawerLayout = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation icon; both overrides only call through to
        // super.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.openDrawer,
                R.string.closeDrawer) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(toggle);
        // Sets the toolbar icon to match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navView = findViewById(R.id.nav_view);
        if (navView != null) {
            navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected( MenuItem menuItem) {

                    // Flips the checked state of the tapped item, closes the drawers, then passes
                    // the item id to DrawerNavigator together with this activity's name.
                    if (menuItem.isChecked()) menuItem.setChecked(false);
                    else menuItem.setChecked(true);
                    drawerLayout.closeDrawers();

                    DrawerNavigator navigator = new DrawerNavigator( List_Problem_Of_VahedActivity.this, "List_Problem_Of_VahedActivity");
                    navigator.navigate( menuItem.getItemId() );
                    return true;
                }
            });
        }
    }


    /**
     * Inflates the menu and configures the search view. The magnifier tap and the keyboard submit
     * both apply the same three-character minimum before calling startSearch.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
        }

        final EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setHint("جستجو");

        searchView.findViewById(R.id.search_plate);

        ImageView searchImage = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fewer than 3 characters is rejected: "ab" only shows a toast, while "abc" starts
                // a search.
                if (searchText.getText().length() < 3)
                    Toast.makeText(getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();
                else {
                    String searchKeyWord = searchText.getText().toString();
                    startSearch(searchKeyWord);

                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange( String s) {
                // Returning true marks the text change as handled, so typing alone never starts a
                // search; only a submit or a magnifier tap does.
                return true;

            }

            @Override
            public boolean onQueryTextSubmit( String s) {
                if (s.length() < 3)
                    Toast.makeText(getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();
                else startSearch(s);


                // Returning true marks the submit as handled by this listener, so SearchView does
                // not perform its default search action.
                return true;
            }
        });

        return true;
    }


    /**
     * The settings item is consumed with no action taken; every other item is passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        int id = item.getItemId();

         if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
