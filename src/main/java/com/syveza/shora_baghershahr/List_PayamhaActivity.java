/*
 * Shows a paged, searchable list of rows fetched from the server for the logged-in session, with a
 * navigation drawer and a search box in the toolbar. onCreate calls bindViews, empties the nine
 * parallel lists with clearLists, then calls setupList. setupList either requests a first page
 * through loadPayams or rebuilds the adapter over rows already held. loadPayams posts the session
 * code, page index and search word, and showResult parses the JSON reply, appends one entry per
 * row to every list and either builds a new PayamAdapter or notifies the existing one. Scrolling
 * to the end, search, the reload button and request code 1 with RESULT_OK all lead back into
 * setupList or loadPayams, while hasMorePages keeps the scroll listener from sending a second page
 * request while one is pending.
 */
package com.syveza.shora_baghershahr;

import android.app.Activity;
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
import com.syveza.shora_baghershahr.adapter.PayamAdapter;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_PayamhaActivity extends AppCompatActivity {
    private RecyclerView recyclerView; // the recycler_view
    /**
     * Kept so a load-more response can notify the same adapter that was built over the lists;
     * replaced on every first load and on every rebuild in setupList.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Nine parallel lists, one entry per row at the same index in each; every add site in
     * showResult appends to all nine together, and clearLists empties all nine, so index i picks
     * one row across every list.
     */
    private ArrayList<Integer> ids = new ArrayList<Integer>();
    private ArrayList<String> subjects = new ArrayList<String>();
    private ArrayList<String> userNames = new ArrayList<String>();
    private ArrayList<String> descriptions = new ArrayList<String>();
    private ArrayList<String> replies = new ArrayList<String>();
    private ArrayList<Integer> isReadedList = new ArrayList<Integer>();
    private ArrayList<Integer> isReplyedList = new ArrayList<Integer>();
    private ArrayList<String> dateTimes = new ArrayList<String>();
    private ArrayList<String> imagesLists = new ArrayList<String>();
    /**
     * Made visible before each request and hidden again on every response and error path.
     */
    private LinearLayout loadingPanel;
    /**
     * Shown by showHtmlMessage to display an error page, and hidden on every successful response
     * and before each reload or search.
     */
    private LinearLayout contentLayout;
    private Button reloadButton;
    /**
     * Login key read once in bindViews and sent as user_login_session_code with every list
     * request.
     */
    private String sessionCode;
    private WebView htmlView;

    /**
     * True once a page has loaded, letting the scroll listener ask for the next one; cleared while
     * a page request is pending and on the 403 branch.
     */
    public boolean hasMorePages = false;
    /**
     * Zero-based page number sent as page_id; reset to 0 by clearLists and raised by one for each
     * scroll-triggered load.
     */
    private int pageIndex = 0;
    private DrawerLayout drawerLayout;

    /**
     * Sent as search_word with every request; starts as "1" and is replaced by the submitted query
     * in search.
     */
    private String searchWord = "1";


    /**
     * Resetting pageIndex together with the lists makes the next setupList take its first-load
     * path, because ids is then empty, and ask for page 0; hasMorePages is left untouched.
     */
    private void clearLists() {
        ids.clear();
        subjects.clear();
        userNames.clear();
        descriptions.clear();
        replies.clear();
        isReadedList.clear();
        isReplyedList.clear();
        dateTimes.clear();
        imagesLists.clear();

        pageIndex = 0;

    }

    /**
     * Installs a layout manager and scroll listener, then either fetches a page or, when at least
     * two rows are already held, rebuilds the adapter over them with no request. A span count of 1
     * makes the grid a single column.
     */
    private void setupList() {
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Read once when the listener is created, so it refers to the manager set just above.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int visibleItemCount, totalItemCount, pastVisibleItems;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The end is reached when the first visible position plus the number of laid-out
                // rows reaches the item count, for example 25 + 5 >= 30.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // load the next page of 30 items when the end of the list is reached
                if (hasMorePages && ids.size() > 29 && (visibleItemCount + pastVisibleItems >= totalItemCount)) {

                    // ids.size() > 29 means at least 30 rows are held, so a first page of 29 rows
                    // or fewer never triggers a further request.
                    loadingPanel.setVisibility(View.VISIBLE);

                    // The page is advanced and the flag cleared before the request so more scroll
                    // events during the request do not send the same page again; showResult sets
                    // the flag back on success.
                    pageIndex += 1;
                    hasMorePages = false;

                    try {
                        loadingPanel.setVisibility(View.VISIBLE);
                        // true makes showResult notify the existing adapter instead of building a
                        // new one, and makes a failure show only a toast.
                        loadPayams(true);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }
        });

        // Zero or one row counts as nothing loaded, so the single placeholder row from the
        // empty-result branch also leads to a fresh first-load request.
        if (ids.size() < 2) {
            try {
                loadingPanel.setVisibility(View.VISIBLE);
                loadPayams(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Held rows are reused, for example after the reload button, so no request is sent
            // here.
            loadingPanel.setVisibility(View.GONE);
            // Rebuilds pageIndex as the last page held, at 30 per page: 45 and 60 rows give 1.
            pageIndex = (ids.size() - 1) / 30;

            adapter = new PayamAdapter(List_PayamhaActivity.this, ids, subjects,
                    userNames, descriptions, replies, isReplyedList,
                    isReadedList, dateTimes, imagesLists);

            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
            // Lets the scroll listener carry on from the rebuilt pageIndex.
            hasMorePages = true;
        }
    }

    /**
     * Must run before setupList, since the request code and the scroll listener use these views
     * and the session code.
     */
    private void bindViews() {
        SessionManager session = new SessionManager(this); // get session
        sessionCode = session.getLoginKey();
        session.getUserType();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_last_payam);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        contentLayout = (LinearLayout) findViewById(R.id.pm_linear_layout);
        reloadButton = (Button) findViewById(R.id.pm_btn_reload);
        htmlView = (WebView) findViewById(R.id.pm_webView1);
    }


    /**
     * Posts four form fields to the list endpoint under MainActivity.baseUrl, with cat_id fixed at
     * 0, and passes the reply to showResult. isLoadMore decides whether a failure replaces the
     * screen with the error page and whether showResult builds a new adapter or appends.
     */
    private void loadPayams(final boolean isLoadMore) throws JSONException {
        String url = MainActivity.baseUrl + "app_files/council_route/get_payam_list.php";

        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);

        request.addBodyParameter("user_login_session_code", sessionCode);
        request.addBodyParameter("page_id", String.valueOf(pageIndex));
        request.addBodyParameter("cat_id", String.valueOf(0));
        request.addBodyParameter("search_word", searchWord);
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError networkError) {
                // A failed load-more shows only the toast and leaves hasMorePages false, so
                // scrolling fetches no more pages until a later successful load or a setupList
                // rebuild sets it again.
                loadingPanel.setVisibility(View.GONE);

                if (!isLoadMore) {
                    showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  \u0645\u0634\u06a9\u0644 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0627 \u0633\u0631\u0648\u0631 </p><p align='center' > \u0644\u0637\u0641\u0627 \u0627\u0646\u062f\u06a9 \u0632\u0645\u0627\u0646\u06cc \u062f\u06cc\u06af\u0631 \u062a\u0644\u0627\u0634 \u0646\u0645\u0627\u06cc\u06cc\u062f \u0648 \u0627\u062a\u0635\u0627\u0644 \u062e\u0648\u062f \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0646\u0645\u0627\u06cc\u06cc\u062f </p></body></html>", true);
                }

                // The toast shows the error code followed directly by the error detail, with no
                // separator.
                Toast.makeText(List_PayamhaActivity.this, networkError.getErrorCode() + networkError.getErrorDetail(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {

                // The parsed object is turned back into text and reparsed by showResult, which
                // also handles a null or empty string.
                contentLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                showResult(response.toString(), isLoadMore);
            }
        });

    }

    private void showHtmlMessage(String html, Boolean reload) {
        contentLayout.setVisibility(View.VISIBLE);
        htmlView.loadDataWithBaseURL("file:///android_asset/", html, "text/html",
                "utf-8", null);
        htmlView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (reload)
            reloadButton.setVisibility(View.VISIBLE);
        else
            reloadButton.setVisibility(View.GONE);

    }

    /**
     * Replaces the search word, drops every held row and resets paging, so setupList fetches the
     * first page of matches from scratch. Both callers pass only text of at least three
     * characters.
     */
    private void search(String searchedText) {
        searchWord = searchedText;
        clearLists();
        contentLayout.setVisibility(View.GONE);
        setupList();

    }

    /**
     * Only request code 1 with RESULT_OK reloads the list from page 0; any other result leaves the
     * held rows as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                clearLists();
                contentLayout.setVisibility(View.GONE);
                setupList();
            }

        }

    }

    /**
     * Empty or null text goes to the error branch at the end; otherwise the reply is parsed as a
     * JSON object and dispatched on its two status fields.
     */
    private void showResult(String result, boolean isLoadMore) {
        if (result != null && !result.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // Both status fields arrive as strings and are parsed to int; if either is missing
                // or not numeric a toast shows the error, and the 0 defaults match none of the
                // branches below, so nothing is added.
                int success = 0, query_sucsees = 0;

                try {
                    success = Integer.parseInt(jsonObject.getString("success"));
                    query_sucsees = Integer.parseInt(jsonObject
                            .getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(List_PayamhaActivity.this, e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }

                // Any success value other than 1 is passed over with no message and no change to
                // the lists.
                if (success == 1) {

                    if (query_sucsees == 1) {
                        // A missing list_res or a row lacking one of the nine keys throws
                        // JSONException into the catch below.
                        JSONArray array = jsonObject.getJSONArray("list_res");
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.getJSONObject(i);

                            // Fields are appended in the same order to all nine lists so index i
                            // stays aligned across them.
                            ids.add(Integer.parseInt(object.getString("id")));
                            subjects.add(object.getString("subject"));
                            userNames.add(object.getString("user_name"));
                            descriptions.add(object.getString("description"));
                            replies.add(object.getString("reply"));
                            isReplyedList.add(Integer.parseInt(object.getString("is_replyed")));
                            isReadedList.add(Integer.parseInt(object.getString("is_readed")));
                            dateTimes.add(object.getString("date_time_insert"));
                            imagesLists.add(object.getString("images_list"));

                        }

                        // A first load builds a new adapter over the lists and wraps it so rows
                        // fade in as they appear.
                        if (!isLoadMore) {
                            adapter = new PayamAdapter(List_PayamhaActivity.this, ids, subjects,
                                    userNames, descriptions, replies, isReplyedList,
                                    isReadedList, dateTimes, imagesLists);

                            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));


                        } else {
                            // A load-more keeps the existing adapter and only notifies it.
                            adapter.notifyItemInserted(ids.size());

                        }

                        // Re-arms the scroll listener for the next page.
                        hasMorePages = true;


                    } else if (query_sucsees == 403) {
                        // Stops paging, shows two fixed toasts and replaces this screen with
                        // LoginActivity; finish removes this activity, and the transition override
                        // plays the fade pair instead of the default animation.
                        loadingPanel.setVisibility(View.GONE);
                        hasMorePages = false;
                        Toast.makeText(getApplicationContext(), "\u0646\u06cc\u0627\u0632 \u0628\u0647 \u0648\u0631\u0648\u062f \u0628\u0647 \u0633\u06cc\u0633\u062a\u0645 \u0628\u0631\u0627\u06cc \u0627\u0646\u062c\u0627\u0645 \u0627\u06cc\u0646 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0645\u06cc\u0628\u0627\u0634\u062f", Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "\u0644\u0637\u0641\u0627 \u0627\u0628\u062a\u062f\u0627 \u0628\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f", Toast.LENGTH_LONG).show();

                        Intent intent1 = new Intent(List_PayamhaActivity.this, LoginActivity.class);
                        startActivity(intent1);

                        finish();

                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);

                    } else if (query_sucsees == 320) {
                        // The 320 and 404 branches only show a toast and leave the lists, paging
                        // and flags unchanged.
                        Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627 \u062f\u0633\u062a\u0631\u0633\u06cc \u0644\u0627\u0632\u0645 \u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u0627\u06cc\u0646 \u0635\u0641\u062d\u0647 \u0631\u0627 \u0646\u062f\u0627\u0631\u06cc\u062f", Toast.LENGTH_LONG).show();
                    } else if (query_sucsees == 404) {
                        Toast.makeText(getApplicationContext(), "\u0645\u0634\u06a9\u0644\u06cc \u062f\u0631 \u06cc\u0627\u0641\u062a\u0646 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u06a9\u0627\u0631\u0628\u0631!", Toast.LENGTH_LONG).show();

                    } else if (query_sucsees == 23 && !isLoadMore) {
                        // no messages yet: show a single placeholder item (a later page with
                        // nothing more adds none, and hasMorePages stays false)
                        ids.add(0);
                        // Filling every list, including the numeric ones with 0, keeps the nine
                        // lists the same length for the adapter.
                        subjects.add("\u0647\u0646\u0648\u0632 \u067e\u06cc\u0627\u0645 \u062e\u0635\u0648\u0635\u06cc \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u0627\u0633\u062a");
                        userNames.add("000");
                        descriptions.add("000");
                        replies.add("000");
                        isReadedList.add(0);
                        isReplyedList.add(0);
                        dateTimes.add("000");
                        imagesLists.add("000");

                        adapter = new PayamAdapter(List_PayamhaActivity.this, ids, subjects,
                                userNames, descriptions, replies, isReplyedList,
                                isReadedList, dateTimes, imagesLists);

                        recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));

                        Toast.makeText(getApplicationContext(), "\u0645\u0648\u0631\u062f\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f!", Toast.LENGTH_LONG).show();

                    }
                }

            } catch (JSONException e) {
                // Reached when the text is not a JSON object, list_res is missing or a row lacks a
                // field; only a first load shows the error page, while every case shows the fixed
                // message, the exception text and the raw reply as toasts.
                if (!isLoadMore) {
                    showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a </p><p align='center' > \u0644\u0637\u0641\u0627 \u0628\u0639\u062f\u0627 \u0645\u062c\u062f\u062f\u0627 \u0627\u0645\u062a\u062d\u0627\u0646 \u0646\u0645\u0627\u06cc\u06cc\u062f </p><p align='center' >\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0646\u06cc\u0632 \u0686\u06a9 \u0646\u0645\u0627\u06cc\u06cc\u062f </p></body></html>", true);
                }

                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "\u0645\u0634\u06a9\u0644\u06cc \u0631\u0648\u06cc \u062f\u0627\u062f\u0647 \u0627\u0633\u062a", Toast.LENGTH_LONG).show();
                Toast.makeText(List_PayamhaActivity.this, e.getMessage(),
                        Toast.LENGTH_LONG).show();
                Toast.makeText(List_PayamhaActivity.this, result,
                        Toast.LENGTH_LONG).show();
            }

        } else {

            // Same handling for a null or empty reply: the error page with its reload button on a
            // first load, a toast in every case.
            if (!isLoadMore) {
                showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a </p><p align='center' > \u0644\u0637\u0641\u0627 \u0628\u0639\u062f\u0627 \u0645\u062c\u062f\u062f\u0627 \u0627\u0645\u062a\u062d\u0627\u0646 \u0646\u0645\u0627\u06cc\u06cc\u062f </p><p align='center' >\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0646\u06cc\u0632 \u0686\u06a9 \u0646\u0645\u0627\u06cc\u06cc\u062f </p></body></html>", true);
            }
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a",
                    Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Order matters: bindViews fills the view fields and session code before setupList starts the
     * first request, and clearing first leaves ids empty so that request is for page 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list__payamha);

        bindViews();

        clearLists();
        setupList();

        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the error page and calls setupList without clearing, so two or more held
                // rows are shown again at once, while fewer send a new first-load request.
                contentLayout.setVisibility(View.GONE);
                setupList();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("\u0644\u06cc\u0633\u062a \u067e\u06cc\u0627\u0645\u0647\u0627\u06cc \u0627\u0631\u0633\u0627\u0644\u06cc");
        setSupportActionBar(toolbar);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Initializing Drawer Layout and ActionBarToggle
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two overrides only call through to the base behaviour; syncState below draws the
        // toolbar icon to match the drawer's current state.
        ActionBarDrawerToggle mActionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.openDrawer,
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

        drawerLayout.setDrawerListener(mActionBarDrawerToggle);

        mActionBarDrawerToggle.syncState();

        NavigationView navigationView1 = (NavigationView) findViewById(R.id.nav_view);
        // Null-checked so a layout without the navigation view skips the listener.
        if (navigationView1 != null)
            navigationView1
                    .setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {

                            // Flips the item's checked state, closes the drawer and passes the
                            // item id to DrawerNavigator together with this screen's name.
                            if (menuItem.isChecked()) {
                                menuItem.setChecked(false);
                            } else {
                                menuItem.setChecked(true);
                            }
                            drawerLayout.closeDrawers();
                            DrawerNavigator navigator = new DrawerNavigator(List_PayamhaActivity.this, "List_PayamhaActivity");
                            navigator.navigate(menuItem.getItemId());
                            return true;
                        }

                    });

    }

    /**
     * Sets up the toolbar search view with the activity's searchable configuration, keeps the
     * field expanded, and routes both a tap on the magnifier icon and a keyboard submit to search.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (null != searchView) {

            searchView
                    .setSearchableInfo(searchManager
                            .getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
        }

        // The inner text field and icon are found by the search view's own view ids so their hint
        // and click handling can be set here.
        final EditText searchEditText = (EditText) searchView
                .findViewById(R.id.search_src_text);

        searchEditText.setHint("\u062c\u0633\u062a\u062c\u0648");

        View searchPlate = searchView.findViewById(R.id.search_plate);

        ImageView searchViewIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);

        searchViewIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Text shorter than three characters shows only a toast; otherwise the list
                // restarts with the typed text as the search word.
                if (searchEditText.getText().length() < 3) {
                    Toast.makeText(getBaseContext(),
                            "\u062d\u062f\u0627\u0642\u0644 3 \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631 \u0631\u0627 \u0628\u0631\u0627\u06cc \u062c\u0633\u062a\u062c\u0648 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f",
                            Toast.LENGTH_SHORT).show();
                } else {
                    search(searchEditText.getText().toString());
                }

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                if (query.length() < 3) {
                    Toast.makeText(getBaseContext(),
                            "\u062d\u062f\u0627\u0642\u0644 3 \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631 \u0631\u0627 \u0628\u0631\u0627\u06cc \u062c\u0633\u062a\u062c\u0648 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f",
                            Toast.LENGTH_SHORT).show();
                } else {
                    search(query);
                }

                // Returning true marks the submit as handled, so the SearchView does not launch
                // its default search.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing alone never starts a search; only a submit or the icon tap does.
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item is consumed without any action; other items go to the base class.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
