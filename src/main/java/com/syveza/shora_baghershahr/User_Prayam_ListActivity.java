/*
 * Loads a paged list of entries for one member id, given by the intent's "id" extra, from the
 * server and shows them in a RecyclerView. onCreate binds the views, clears the lists and calls
 * loadList, which adds an end-of-list scroll listener and either requests a page through fetchList
 * or rebuilds the adapter from rows already held. fetchList posts the login key, member id and
 * page number, and its response is handed to handleListResponse, which appends rows to five
 * parallel lists that the adapter reads. canLoadMore gates the scroll listener between requests.
 * Failures on a first load show an HTML message in a WebView with a reload button that calls
 * loadList again.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.ProblemSummaryAdapter;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_Prayam_ListActivity extends androidx.appcompat.app.AppCompatActivity  {


    /**
     * Created on the first page over the same list objects below, so on later pages rows appended
     * to those lists only need a notify call on this instance.
     */
    private RecyclerView.Adapter adapter;
    private DrawerLayout drawerLayout;
    /**
     * Together with the lists below, one parallel list per column: index i in each of the five
     * lists describes the same row, so every add must touch all five.
     */
    private ArrayList<String> userDescriptions = new ArrayList<String>();
    private ArrayList<Integer> imageCounts = new ArrayList<Integer>();

    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<String> subjects = new ArrayList<>();
    private ArrayList<String> descriptions = new ArrayList<>();
    /**
     * Set true after a page is parsed and false while a page request is in flight or after a 403,
     * so a scroll can trigger at most one pending load-more.
     */
    public boolean canLoadMore = false;
    private int ozvShoraId;
    private String loginKey;
    /**
     * Zero-based page index sent as page_id; the scroll listener increments it before each
     * load-more request.
     */
    private int page = 0;

    private RecyclerView problemsRecycler;
    private LinearLayout loadingPanel;
    private LinearLayout webContainer;
    private WebView webView;
    private Button reloadButton;

    /**
     * Parses the JSON text and branches on the success and query_sucsees codes; isLoadMore chooses
     * between building a new adapter and notifying the existing one, and whether an error page may
     * replace the list.
     */
    private void handleListResponse(String response, boolean isLoadMore) {
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject res = new JSONObject(response);
                int successFlag = 0;
                int queryCode;
                try {
                    // Both fields arrive as strings and are parsed as ints. If either is missing
                    // or not numeric, queryCode becomes 0 and no branch below matches. The key
                    // spelling "query_sucsees" must match the server's.
                    successFlag = Integer.parseInt(res.getString("success"));
                    queryCode = Integer.parseInt(res.getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    queryCode = 0;
                }
                // If success is not 1, nothing is added and no message is shown; onResponse has
                // already hidden the loading panel.
                if (successFlag == 1) {
                    if (queryCode == 1) {
                        // Each entry carries id and have_images_list as strings, which are parsed
                        // into ints before being stored.
                        JSONArray listRes = res.getJSONArray("list_res");
                        int count = listRes.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject obj = listRes.getJSONObject(i);
                            ids.add(Integer.parseInt(obj.getString("id")));
                            subjects.add(obj.getString("subject"));
                            descriptions.add(obj.getString("description"));
                            userDescriptions.add(obj.getString("desc_for_user"));
                            imageCounts.add(Integer.parseInt(obj.getString("have_images_list")));
                        }
                        // On the first page the adapter is built and wrapped for a fade-in
                        // animation; on later pages the lists have already grown in place.
                        if (!isLoadMore) {
                            adapter = new ProblemSummaryAdapter(User_Prayam_ListActivity.this, ids, subjects, descriptions, userDescriptions, imageCounts);
                            problemsRecycler.setAdapter(new AlphaInAnimationAdapter(adapter));
                        } else {
                            adapter.notifyItemInserted(ids.size());
                        }
                        // Re-arms the scroll listener so the next time the end is reached another
                        // page can be requested.
                        canLoadMore = true;
                    } else if (queryCode == 403) {
                        // A 403 means the session is not accepted: paging is disabled and the user
                        // is sent to LoginActivity, with this activity finished.
                        loadingPanel.setVisibility(View.GONE);
                        canLoadMore = false;
                        Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        Intent intent1 = new Intent(User_Prayam_ListActivity.this, LoginActivity.class);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    } else if (queryCode == 320) {
                        Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();
                    } else if (queryCode == 404) {
                        Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();
                    } else if (queryCode == 23 && !isLoadMore) {
                        // No messages yet: show a single placeholder entry. A later page with
                        // nothing more adds none, and paging stays off.
                        ids.add(0);
                        subjects.add("شما هنوز پیامی را برای این عضو شورا ارسال نکرده اید ");
                        descriptions.add("__");
                        userDescriptions.add("__");
                        imageCounts.add(0);
                        adapter = new ProblemSummaryAdapter(User_Prayam_ListActivity.this, ids, subjects, descriptions, userDescriptions, imageCounts);
                        problemsRecycler.setAdapter(new AlphaInAnimationAdapter(adapter));
                    }
                }
            } catch (JSONException e) {
                // On a failed load-more the existing rows stay on screen, so the error page is
                // shown only when no list has been drawn yet.
                if (!isLoadMore) {
                    showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
                }
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                Toast.makeText(User_Prayam_ListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(User_Prayam_ListActivity.this, response, Toast.LENGTH_LONG).show();
            }
        } else {
            // An empty or null response text is handled the same way as a parse failure.
            if (!isLoadMore) {
                showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
            }
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets page back to 0 so the next fetch asks for the first page; only the lists cleared here
     * are emptied.
     */
    private void resetLists() {
        ids.clear();
        subjects.clear();
        userDescriptions.clear();
        imageCounts.clear();
        page = 0;
    }

    /**
     * Uses a one-column grid. Each call registers a new scroll listener and then either fetches or
     * redraws from the rows already held.
     */
    private void loadList() {
        GridLayoutManager layout = new GridLayoutManager(this.getApplicationContext(), 1);
        problemsRecycler.setLayoutManager(layout);

        // Fetch the next page once the list is scrolled to its end
        problemsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Captured when the listener is created, which is after the layout manager above was
            // set on the recycler.
            GridLayoutManager layoutManager = (GridLayoutManager) problemsRecycler.getLayoutManager();
            int pastVisiblesItems, visibleItemCount, totalItemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                // Paging starts only once at least 30 rows exist and no request is pending; with
                // 12 rows, for example, it returns here.
                if (!canLoadMore || ids.size() <= 29) return;
                // The end is reached when the first visible position plus the visible count covers
                // the total: with 30 rows, first visible 22 and 8 visible, 22 + 8 >= 30 triggers a
                // fetch.
                if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                    loadingPanel.setVisibility(View.VISIBLE);
                    page++;
                    // Cleared before the request so further scroll events do nothing until
                    // handleListResponse sets it again.
                    canLoadMore = false;
                    try {
                        loadingPanel.setVisibility(View.VISIBLE);
                        fetchList(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Fewer than 2 rows means either nothing or the single placeholder row, so a fresh request
        // is made; otherwise the held rows are shown without a request.
        if (ids.size() < 2) {
            try {
                loadingPanel.setVisibility(View.VISIBLE);
                fetchList(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadingPanel.setVisibility(View.GONE);
            // The last page held, by integer division: 60 rows and 45 rows both give page 1.
            page = (ids.size() - 1) / 30;
            adapter = new ProblemSummaryAdapter(User_Prayam_ListActivity.this, ids, subjects, descriptions, userDescriptions, imageCounts);
            problemsRecycler.setAdapter(new AlphaInAnimationAdapter(adapter));
            // Rows already held came from a full load, so scrolling may request the next page.
            canLoadMore = true;
        }
    }

    /**
     * Must run before loadList, since loadList, fetchList and showHtmlMessage use the views and
     * login key set here.
     */
    private void bindViews() {
        SessionManager sessionManager = new SessionManager(this);
        loginKey = sessionManager.getLoginKey();
        sessionManager.getUserType();

        problemsRecycler = findViewById(R.id.recycler_view_last_problem);
        loadingPanel = findViewById(R.id.loadingPanel);
        webContainer = findViewById(R.id.pm_linear_layout);
        reloadButton = findViewById(R.id.pm_btn_reload);
        webView = findViewById(R.id.pm_webView1);
    }

    /**
     * Sends a POST with the login key, member id and current page. The callbacks run after the
     * request finishes, so the loading panel stays visible until one of them hides it.
     */
    private void fetchList(final boolean isLoadMore) throws JSONException {
        String url = MainActivity.baseUrl + "app_files/registered_route/get_last_user_ozv_shora_payam.php";
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter("user_login_session_code", loginKey);
        request.addBodyParameter("ozv_shora_id", String.valueOf(ozvShoraId));
        request.addBodyParameter("page_id", String.valueOf(page));
        request.setPriority(Priority.MEDIUM);
        // onError leaves canLoadMore as it was, which after a load-more is false, so scrolling
        // requests no further pages.
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError anError) {
                loadingPanel.setVisibility(View.GONE);
                if (!isLoadMore) {
                    showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p></body></html>", true);
                }
                Toast.makeText(User_Prayam_ListActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                // Hides any earlier error page before the rows are parsed, so a successful reload
                // brings the list back into view.
                webContainer.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                // The JSON object is turned back into text because handleListResponse parses from
                // a string.
                handleListResponse(response.toString(), isLoadMore);
            }
        });
    }

    private void showHtmlMessage(String html, Boolean shouldRefresh) {
        webContainer.setVisibility(View.VISIBLE);
        // The asset base URL lets the relative image path in the HTML load from the app's assets
        // folder.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        int visibility;
        // shouldRefresh decides whether the reload button is shown under the message; every call
        // here passes true.
        if (shouldRefresh) {
            visibility = View.VISIBLE;
            reloadButton.setVisibility(visibility);
        } else {
            visibility = View.GONE;
            reloadButton.setVisibility(visibility);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user__prayam__list);
        try {
            // Falls back to "1" when the key is absent; if there are no extras at all or the value
            // is not numeric, the catch below opens MainActivity and finishes.
            String param = getIntent().getExtras().getString("id", "1");
            ozvShoraId = Integer.parseInt(param);
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        // Views and login key must be set before the lists are cleared and loadList issues its
        // first request.
        bindViews();
        resetLists();
        loadList();

        // Reload hides the error page and calls loadList, which requests again because the lists
        // still hold fewer than 2 rows after a failed first load.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webContainer.setVisibility(View.GONE);
                loadList();
            }
        });

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle("لیست پیامهای ارسالی");
        setSupportActionBar(myToolbar);

        NavigationView drawerNav = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, myToolbar, R.string.openDrawer, R.string.closeDrawer) {
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // The toggle both listens for drawer events and, after syncState, shows the drawer icon on
        // the toolbar.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        NavigationView nv = (NavigationView) findViewById(R.id.nav_view);
        if (nv != null) {
            nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Each tap toggles the item's checked state, closes the drawer, and passes the
                    // item id to DrawerNavigator along with this activity's name.
                    if (menuItem.isChecked()) {
                        menuItem.setChecked(false);
                    } else {
                        menuItem.setChecked(true);
                    }
                    drawerLayout.closeDrawers();
                    DrawerNavigator navigator = new DrawerNavigator(User_Prayam_ListActivity.this, "User_Prayam_ListActivity");
                    navigator.navigate(menuItem.getItemId());
                    return true;
                }
            });
        }
    }
}
