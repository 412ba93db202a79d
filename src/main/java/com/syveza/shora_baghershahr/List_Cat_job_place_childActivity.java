/*
 * Shows a paged, searchable list of the child categories under one parent category. The list is
 * fetched from the server by POST and shown in a single-column RecyclerView. onCreate reads the
 * parent id and public flag from the intent; loadListItem then either requests the first page or
 * rebinds rows already held, and its scroll listener asks requestListItem for more pages when the
 * end is reached. Replies go through showResponse, which appends to the parallel item_id and
 * item_title lists and sets loadingIsFinish, the flag that gates the next page request. search
 * resets the lists and page and bumps search_count, so replies to earlier requests are ignored.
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

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class List_Cat_job_place_childActivity extends AppCompatActivity {
    /**
     * Login key read from SessionManager in onCreate, sent as a body parameter with every list
     * request.
     */
    private String user_login_session_code;

    private Button reload;
    private WebView webView;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private LinearLayout loadingPanel;
    private LinearLayout errorPage;

    /**
     * Parallel lists: index i of item_id and item_title describe the same row. Both are passed to
     * CityPlaceAdapter, and later pages append to these same lists before the adapter is notified.
     */
    private ArrayList<Integer> item_id = new ArrayList<Integer>();
    private ArrayList<String> item_title = new ArrayList<String>();

    /**
     * The scroll listener asks for a page only while this is true; it is false from the moment a
     * page request starts until a usable reply or failure handling sets it back.
     */
    public boolean loadingIsFinish = false;
    private DrawerLayout drawerLayout;
    /**
     * Zero-based index of the page last requested, sent as page_id in the POST body.
     */
    private int page_id = 0;
    /**
     * parent_id picks whose children are listed; show_public_cat is sent as show_public and also
     * handed to the adapter.
     */
    private int parent_id, show_public_cat;
    /**
     * Search text sent with each request; it stays "1" until the user submits a search of at least
     * three characters.
     */
    private String search_word = "1";
    /**
     * Counts the searches; a reply to a request sent before the last search is dropped.
     */
    private int search_count = 0;

    /**
     * Installs the layout manager and paging listener, then either fetches the first page or
     * rebinds rows already held without a request. Called from onCreate, search and the reload
     * button.
     */
    private void loadListItem() {

        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // each load sets one listener, over the layout manager it has just set
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Captured once when the listener is built, which is right after setLayoutManager
            // above, so it is the manager just installed.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView
                    .getLayoutManager();
            int firstVisibleItem, visibleItemCount, totalItemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = gridLayoutManager
                        .getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                // Paging starts only once at least 30 rows are held. The end test fires when the
                // last visible position reaches the item count, for example first visible 25 plus
                // 5 visible gives 30, which is >= 30 total.
                if (loadingIsFinish && item_id.size() > 29) {
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                        loadingPanel.setVisibility(View.VISIBLE);
                        page_id++;
                        // Clearing the flag before the request blocks further scroll events from
                        // asking for the same page again. It is set back to true when a page
                        // arrives with list_code 1, or when the request fails.
                        loadingIsFinish = false;

                        try {
                            loadingPanel.setVisibility(View.VISIBLE);
                            requestListItem(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


        // Zero or one row counts as nothing held, so a first-page request goes out with page_id as
        // it stands. Two or more rows are rebound from memory instead.
        if (item_id.size() < 2) {

            try {
                loadingPanel.setVisibility(View.VISIBLE);
                requestListItem(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            loadingPanel.setVisibility(View.GONE);
            // Integer division gives the index of the last page held, for example (75 - 1) / 30 = 2
            // and (60 - 1) / 30 = 1. The next scroll then increments it to request the page after.
            page_id = (item_id.size() - 1) / 30;

            // AlphaInAnimationAdapter only wraps the real adapter for the fade-in; the inner
            // adapter stays in the field so later pages can notify it.
            adapter = new CityPlaceAdapter(this, item_id, item_title, show_public_cat);
            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
            loadingIsFinish = true;


        }

    }

    // Requests the current page of child categories; load_more appends to the existing list
    private void requestListItem(final boolean load_more) throws JSONException {
        // The POST body carries the session code, page, search word, parent id and public flag,
        // and the reply is read as a JSON object.
        ANRequest.PostRequestBuilder postRequest = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_cat_job_place_child.php");
        postRequest.addBodyParameter("user_login_session_code", user_login_session_code);
        postRequest.addBodyParameter("page_id", String.valueOf(page_id));
        postRequest.addBodyParameter("search_word", search_word);
        postRequest.addBodyParameter("parent_id", String.valueOf(parent_id));
        postRequest.addBodyParameter("show_public", String.valueOf(show_public_cat));

        postRequest.setPriority(Priority.MEDIUM);
        // Snapshot of search_count. If a search runs while this request is in flight, both
        // callbacks see a different count and return at once.
        final int search_of_request = search_count;
        postRequest.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError anError) {
                if (search_of_request != search_count) {
                    return;
                }
                loadingPanel.setVisibility(View.GONE);
                // Only a failed first load replaces the screen with the error page. A failed
                // load-more keeps the rows already shown, toasts, and steps back to the page
                // before, so that the next scroll to the end asks for the failed page again.
                if (!load_more) {
                    showErrorPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p></body></html>", true);
                } else {
                    page_id--;
                    loadingIsFinish = true;
                }
                Toast.makeText(List_Cat_job_place_childActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (search_of_request != search_count) {
                    return;
                }
                // Any current response, even one whose codes signal failure, hides the error page
                // and loading panel before it is parsed.
                errorPage.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                // The reply is turned back into text for showResponse. load_more decides whether a
                // failure there shows the error page.
                showResponse(jsonObject.toString(), load_more);
            }
        });
    }

    /**
     * Parses one reply. success and query_sucsees are read as strings and parsed to ints, and only
     * success 1 reaches the list_code branches. Any other success value changes nothing beyond
     * what onResponse already hid.
     */
    private void showResponse(String json, boolean load_more) {

        if (json != null && !json.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(json);

                int success_code = 0, list_code = 0;
                try {
                    // If either key is missing or not numeric, a toast shows the message. The code
                    // left at 0 then matches no branch below.
                    success_code = Integer.parseInt(obj.getString("success"));
                    list_code = Integer.parseInt(obj.getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(List_Cat_job_place_childActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

                if (success_code == 1) {

                    if (list_code == 1) {
                        org.json.JSONArray jsonArray = null;
                        // Each element needs a numeric-string id and a subject. A bad element
                        // throws JSONException into the outer catch, and rows added before it
                        // remain in the lists.
                        jsonArray = obj.getJSONArray("list_res");
                        int jsonArrayCount = jsonArray.length();
                        JSONObject jsonObject;
                        for (int i = 0; i < jsonArrayCount; i++) {

                            //load details
                            jsonObject = jsonArray.getJSONObject(i);
                            item_id.add(Integer.parseInt(jsonObject.getString("id")));
                            item_title.add(jsonObject.getString("subject"));
                        }


                        // The first page creates the adapter; a later page only notifies the
                        // existing one, because the lists it was given have already grown.
                        if (load_more == false) {
                            adapter = new CityPlaceAdapter(this, item_id, item_title, show_public_cat);
                            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                        } else {
                            adapter.notifyItemInserted(item_id.size());
                        }


                        // Of the list_code branches, only this one sets paging back on. After 403,
                        // 320, 404 or 23 the flag stays as it was, false after a load-more, so the
                        // scroll listener stops asking.
                        loadingIsFinish = true;

                    } else if (list_code == 403) {
                        loadingPanel.setVisibility(View.GONE);
                        loadingIsFinish = false;
                        Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();

                        // The session was refused, so LoginActivity opens and this screen closes.
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    } else if (list_code == 320) {
                        Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();
                    } else if (list_code == 404) {
                        Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();
                    } else if (list_code == 23) {
                        // No results: a placeholder row with id 0 and a not-found title is added,
                        // so the list shows a message rather than nothing.
                        item_id.add(0);
                        item_title.add("موردی یافت نشد");
                        if (load_more == false) {
                            adapter = new CityPlaceAdapter(this, item_id, item_title, show_public_cat);
                            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                        } else {
                            adapter.notifyItemInserted(item_id.size());
                        }
                    }


                }


            } catch (JSONException e) {
                // Malformed JSON shows the error page only on a first load. On a load-more the
                // rows stay and loadingIsFinish stays false. The toasts show the exception message
                // and the raw reply.
                if (!load_more) {
                    showErrorPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
                }

                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                Toast.makeText(List_Cat_job_place_childActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(List_Cat_job_place_childActivity.this, json, Toast.LENGTH_LONG).show();

            }
        } else {
            // A null or empty reply is handled like malformed JSON, without the raw-text toasts.
            if (!load_more) {
                showErrorPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
            }

            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Empties both lists and resets the page, so the next loadListItem makes a first-page request.
     * Unlike search, it leaves search_count and search_word unchanged.
     */
    private void clearArray() {
        item_id.clear();
        item_title.clear();
        page_id = 0;

    }

    private void showErrorPage(String html, Boolean show_reload) {
        errorPage.setVisibility(View.VISIBLE);

        // The asset base URL makes the relative image path in the HTML resolve inside the app's
        // assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

        //we are forcing the webView to fit the text

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Every caller in this class passes true, so the reload button is shown with each error
        // page.
        if (show_reload) {
            reload.setVisibility(View.VISIBLE);
        } else {
            reload.setVisibility(View.GONE);
        }

    }

    /**
     * Starts a new search. Incrementing search_count makes replies to any earlier request stale.
     * Emptying the lists makes loadListItem request page 0 with the new word. Paging cannot fire
     * before 30 new rows arrive, so loadingIsFinish needs no reset here.
     */
    private void search(String s) {
        search_word = s;
        search_count++;
        item_id.clear();
        item_title.clear();
        page_id = 0;
        errorPage.setVisibility(View.GONE);
        loadListItem();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cat_job_place_child);



        try {
            // Missing keys fall back to parent id 1 and public flag 0. Missing extras or a
            // non-numeric value lands in the catch, which toasts, opens MainActivity and finishes.
            Bundle extras = getIntent().getExtras();
            parent_id = Integer.parseInt(extras.getString("id", "1"));
            show_public_cat = Integer.parseInt(extras.getString("show_public", "0"));
        } catch (Exception e) {
            Toast.makeText(List_Cat_job_place_childActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        SessionManager sessionManager = new SessionManager(this);
        user_login_session_code = sessionManager.getLoginKey();
        sessionManager.getUserType();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_list);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        //build error views
        errorPage = (LinearLayout) findViewById(R.id.pm_linear_layout);
        reload = (Button) findViewById(R.id.pm_btn_reload);
        webView = (WebView) findViewById(R.id.pm_webView1);

        // The lists start empty, so loadListItem sends the first-page request.
        clearArray();
        loadListItem();
        // Retry after a failure. A failed first load leaves the lists empty, so loadListItem
        // requests the same page_id again.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPage.setVisibility(View.GONE);
                loadListItem();

            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("باقرشهر");
        setSupportActionBar(toolbar);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation icon to the drawer; the two overrides only call the base
        // behaviour.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(toggle);
        // Brings the toolbar icon in line with the drawer's current open or closed state.
        toggle.syncState();


        NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
        if (nav != null) {
            nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Flips the tapped item's checked state and closes the drawer, then hands the
                    // item id and this screen's name to DrawerNavigator.
                    if (item.isChecked())
                        item.setChecked(false);
                    else
                        item.setChecked(true);

                    drawerLayout.closeDrawers();

                    DrawerNavigator menuNavigator = new DrawerNavigator(List_Cat_job_place_childActivity.this, "List_Cat_job_place_childActivity");
                    menuNavigator.navigate(item.getItemId());


                    return true;
                }
            });
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Keeps the search field expanded rather than collapsed to an icon.
            searchView.setIconifiedByDefault(false);
        }

        final EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setHint("جستجوی دسته بندی شغلی");

        searchView.findViewById(R.id.search_plate);

        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        // Tapping the magnifier icon searches the typed text, with the same three-character
        // minimum as submitting.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchText.getText().length() < 3) {
                    Toast alertToast = Toast.makeText(getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT);
                    alertToast.show();
                } else {
                    search(searchText.getText().toString());
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                if (s.length() < 3) {
                    Toast alertToast = Toast.makeText(getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT);
                    alertToast.show();
                } else {
                    search(s);
                }
                // Returning true marks the submit as handled, so SearchView does not fire its
                // default search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone never triggers a search.
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar back item behaves like the system back button.
            case R.id.action_back:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        // Only the back case reaches here, and it reports the item as handled.
        return true;
    }

}
