/*
 * Shows a paged grid of rows fetched from the server, each row an id, a subject and a count, with
 * a toolbar search and a navigation drawer. setupList installs the grid and either requests a page
 * or rebuilds the adapter from rows already held. requestList posts the session code, page number,
 * search word and show-public flag, and its callback hands the JSON to handleResponse, which
 * appends rows and re-enables paging. Scrolling to the end bumps pageId and requests the next
 * page, with canLoadMore blocking a second request until a reply arrives. search clears the rows
 * and bumps searchCount so that replies to earlier requests are ignored, and a failed first load
 * shows an HTML message with a reload button that runs setupList again.
 */
package com.syveza.shora_baghershahr;

import android.annotation.SuppressLint;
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
import com.syveza.shora_baghershahr.adapter.CityPlaceAdapter;
import com.syveza.shora_baghershahr.adapter.ParentPlaceAdapter;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_cat_job_for_mapActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * ids, subjects and counts are parallel lists: index i of each describes one grid row, and
     * handleResponse appends to all three per item; the adapters receive references to these
     * lists.
     */
    private ArrayList<Integer> ids = new ArrayList<Integer>();
    private ArrayList<String> subjects = new ArrayList<String>();
    private ArrayList<Integer> counts = new ArrayList<Integer>();
    private LinearLayout loadingPanel;
    /**
     * Cleared when the scroll listener sends a page request, so the onScrolled calls that keep
     * arriving can't send another until a reply sets it again.
     */
    public boolean canLoadMore = false;
    /**
     * Zero-based page number posted as page_id; the scroll listener increments it before
     * requesting, and a failed load-more decrements it back.
     */
    private int pageId = 0;
    /**
     * Parsed from the show_public_place extra in onCreate and posted unchanged with every request
     * as show_public.
     */
    private int showPublic;
    private DrawerLayout drawerLayout;
    private LinearLayout pmLinearLayout;
    private WebView pmWebView;
    private Button reloadButton;
    /**
     * Posted as search_word; keeps its initial value until search replaces it with the submitted
     * text.
     */
    private String searchWord = "1";
    /**
     * Counts the searches; a reply to a request sent before the last search is dropped.
     */
    private int searchCount = 0;
    /**
     * Login key read in bindViews and posted as user_login_session_code.
     */
    private String sessionCode;

    /**
     * Called on start, after each search and from the reload button. With fewer than two rows held
     * it requests the current pageId; otherwise it wraps the held rows in a new adapter with no
     * network call.
     */
    private void setupList() {
        @SuppressLint("WrongConstant") GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // each call sets one listener, over the layout manager it has just set
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int firstVisibleItem, visibleItemCount, totalItemCount;
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 30 items, the first visible at position 24 and 6 on screen, 24 + 6 = 30
                // meets the total and the last item counts as reached.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // request the next page once the end of a full page is reached
                if (canLoadMore && ids.size() > 29 && ((visibleItemCount + firstVisibleItem) >= totalItemCount)) {
                    loadingPanel.setVisibility(View.VISIBLE);
                    pageId++;
                    // Cleared before the request goes out so further scroll events during the wait
                    // don't ask for the same page again.
                    canLoadMore = false;
                    try {
                        loadingPanel.setVisibility(View.VISIBLE);
                        requestList(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        if (ids.size() < 2) {
            try {
                loadingPanel.setVisibility(View.VISIBLE);
                requestList(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadingPanel.setVisibility(View.GONE);
            // Integer division turns the cached row count back into the last page held, so 65
            // cached rows give pageId 2 and 60 give 1, and the next load-more asks for the page after.
            pageId = (ids.size() - 1) / 30;
            adapter = new CityPlaceAdapter(List_cat_job_for_mapActivity.this, ids, subjects, 0);
            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
            // Rows already held mean paging can resume at once, without waiting for a reply.
            canLoadMore = true;
        }
    }

    /**
     * Expects success and query_sucsees as numeric strings; only success 1 with query_sucsees 1
     * changes the rows. fromLoadMore chooses between a new adapter and the existing one, and
     * limits the error page to first loads.
     */
    private void handleResponse(String response, boolean fromLoadMore) {
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject receiveCall = new JSONObject(response);
                int isSuccess = 0;
                int query_sucsees = 0;
                // If either field is missing or not numeric, a toast shows the exception text and
                // the unparsed value stays 0, so none of the branches below act and canLoadMore
                // keeps its value.
                try {
                    isSuccess = Integer.parseInt(receiveCall.getString("success"));
                    query_sucsees = Integer.parseInt(receiveCall.getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                if (isSuccess == 1) {
                    if (query_sucsees == 1) {
                        JSONArray list_res = receiveCall.getJSONArray("list_res");
                        int res_count = list_res.length();

                        // id and count arrive as strings and are parsed to ints; new rows go after
                        // those already held, so a load-more page extends the list.
                        for (int i = 0; i < res_count; i++) {
                            JSONObject item_res = list_res.getJSONObject(i);
                            ids.add(Integer.parseInt(item_res.getString("id")));
                            subjects.add(item_res.getString("subject"));
                            counts.add(Integer.parseInt(item_res.getString("count")));
                        }
                        // A first or post-search load installs a new adapter wrapped in the
                        // alpha-in animation adapter; a load-more keeps the adapter already set.
                        if (!fromLoadMore) {
                            adapter = new ParentPlaceAdapter(List_cat_job_for_mapActivity.this, ids, subjects, counts);
                            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                        } else {
                            adapter.notifyItemInserted(ids.size());
                        }
                        // Paging is re-enabled after a page was appended successfully, or by a
                        // load-more that could not reach the server. Every other outcome leaves it.
                        canLoadMore = true;

                    } else if (query_sucsees == 403) {
                        // session is not valid, send the user to the login screen
                        loadingPanel.setVisibility(View.GONE);
                        // finish() after starting LoginActivity takes this list off the back
                        // stack, so back does not return to it.
                        canLoadMore = false;
                        Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    } else if (query_sucsees == 320) {
                        // For 320 and 404 only a toast appears: rows are unchanged, onResponse
                        // already hid the spinner, and canLoadMore keeps its value, so after a
                        // load-more paging stays off.
                        Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();

                    } else if (query_sucsees == 404) {
                        Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();

                    }
                }


            } catch (JSONException e) {
                // On a first load the error page with its reload button appears; on a load-more
                // the rows already shown stay and only the toasts appear.
                if (!fromLoadMore) {
                    showHtml("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
                }

                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(this, response, Toast.LENGTH_LONG).show();
            }

        } else {
            // A null or empty reply is handled like a parse error but with a single toast.
            if (!fromLoadMore) {
                showHtml("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
            }

            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empties the three lists together and returns to page 0 so setupList takes its request path;
     * searchCount, searchWord and canLoadMore are left as they are.
     */
    private void resetLists() {
        ids.clear();
        subjects.clear();
        counts.clear();
        pageId = 0;
    }

    /**
     * Must run before setupList, which uses recyclerView and loadingPanel, and before requestList,
     * which posts sessionCode.
     */
    private void bindViews() {
        SessionManager sessionManager = new SessionManager(this);
        sessionCode = sessionManager
                .getLoginKey();
        sessionManager
                .getUserType();
        recyclerView = findViewById(R.id.recycler_view_list);
        loadingPanel = findViewById(R.id.loadingPanel);
        pmLinearLayout = findViewById(R.id.pm_linear_layout);
        reloadButton = findViewById(R.id.pm_btn_reload);
        pmWebView = findViewById(R.id.pm_webView1);
    }

    /**
     * Posts the form fields to the endpoint under MainActivity.baseUrl and expects a JSON object
     * back. pageId and searchWord are read while the request is built, so later changes don't
     * alter a request already sent.
     */
    private void requestList(final boolean fromLoadMore) throws JSONException {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/council_route/get_cat_job_place_child.php");
        request.addBodyParameter("user_login_session_code", sessionCode);
        request.addBodyParameter("page_id", String.valueOf(pageId));
        request.addBodyParameter("search_word", searchWord);
        request.addBodyParameter("show_public", String.valueOf(showPublic));
        request.setPriority(Priority.MEDIUM);
        // Snapshot of searchCount; if search runs before the reply arrives the two differ and both
        // callbacks return before touching views or lists, leaving them to the newer request.
        final int searchOfRequest = searchCount;

        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (searchOfRequest != searchCount) {
                    return;
                }

                // Any current reply, good or bad, hides the error page and the spinner before it
                // is parsed.
                pmLinearLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                // The object is turned back into text because handleResponse parses from a string.
                handleResponse(response.toString(), fromLoadMore);

            }

            @Override
            public void onError(ANError networkError) {
                if (searchOfRequest != searchCount) {
                    return;
                }
                loadingPanel.setVisibility(View.GONE);
                // A first-load failure shows the connection error page, whose reload button calls
                // setupList to send the request again.
                if (!fromLoadMore) {
                    showHtml("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p></body></html>", true);
                } else {
                    // the next scroll to the end asks for the failed page again
                    pageId--;
                    canLoadMore = true;
                }
                Toast.makeText(List_cat_job_for_mapActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();

            }

        });
    }

    /**
     * Shows the message panel over the list. The base URL points at the app's assets folder, so
     * the page's relative image path loads from bundled assets. Every call here passes true for
     * showReload.
     */
    private void showHtml(String html, Boolean showReload) {
        pmLinearLayout.setVisibility(View.VISIBLE);
        pmWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        pmWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (showReload) {
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.GONE);
        }
    }


    /**
     * Emptying the lists first makes setupList take its request path, starting again from page 0
     * with the new word; replies to earlier requests are dropped.
     */
    private void search(String word) {
        searchWord = word;
        // Bumped before setupList builds the new request, so that request captures the new value
        // and replies to older ones no longer match.
        searchCount++;
        ids.clear();
        subjects.clear();
        counts.clear();
        // canLoadMore is left alone: a load-more cut off by the search stays off until the new
        // reply, and if paging was on, the empty lists keep the scroll check from firing.
        pageId = 0;

        // Hides any error page from an earlier failed load so the new results can be seen.
        pmLinearLayout.setVisibility(View.GONE);
        setupList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_cat_job_for_map);

            try{
                // getString falls back to "0" when the key is absent, but a missing extras bundle
                // throws; any failure, including a non-numeric value, toasts the message, starts
                // MainActivity and calls finish().
                showPublic = Integer.parseInt(getIntent().getExtras().getString("show_public_place", "0"));
            } catch (Exception e){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }

        // bindViews comes first so views and the session code exist; resetLists then empties the
        // lists so setupList sends the page 0 request.
        bindViews();
        resetLists();
        setupList();
        // showHtml makes this button visible; a tap hides the error page and runs setupList, which
        // repeats the request while fewer than two rows are held.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pmLinearLayout.setVisibility(View.GONE);

                setupList();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("باقرشهر");
        setSupportActionBar(toolbar);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the toolbar's drawer button to the drawer; the overrides only call the base
        // methods.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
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
        // Sets the toolbar icon to match the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView_ = findViewById(R.id.nav_view);
        if (navigationView_ != null) {
            navigationView_.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Flips the item's checked state on each tap, then closes the drawer and
                    // passes the item id to DrawerNavigator along with this activity's name.
                    if (menuItem.isChecked()) {
                        menuItem.setChecked(false);
                    } else {
                        menuItem.setChecked(true);
                    }

                    drawerLayout.closeDrawers();
                    DrawerNavigator menuNavigator = new DrawerNavigator(List_cat_job_for_mapActivity.this, "List_cat_job_for_mapActivity");
                    menuNavigator.navigate(menuItem.getItemId());
                    return true;
                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search field lives in the menu's action_search item and, with iconified-by-default
        // off, shows expanded.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
        }
        final EditText searchEdit = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEdit.setHint("جستجو");
        searchView.findViewById(androidx.appcompat.R.id.search_plate);

        ImageView searchIcon = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);

        // Tapping the magnifier icon searches the typed text under the same three-character
        // minimum as submitting.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (searchEdit.getText().length() < 3) {
                    Toast.makeText(getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();

                } else {
                    search(searchEdit.getText().toString());
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning true marks the submit as handled, so SearchView does not launch its
                // own search intent; shorter queries only show a toast.
                if (query.length() < 3) {
                    Toast.makeText(getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();

                } else {
                    search(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never searches; results change only on submit or an icon tap.
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The settings item is consumed with no action; every other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
