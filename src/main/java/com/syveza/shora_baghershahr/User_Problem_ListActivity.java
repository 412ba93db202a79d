/*
 * Shows the logged-in user's submitted problem reports as a paged list fetched from a server.
 * onCreate binds the views, empties twelve parallel lists and calls setupRecycler, which either
 * requests the first page or rebuilds the adapter from rows already held. requestProblems posts
 * the session code and page index, then hands the JSON reply to handleResponse, which appends one
 * entry per row to every list and decides whether more pages may follow. A scroll listener
 * requests the next page when the last row comes into view while canLoadMore is set. When the
 * first page fails, an HTML error page is shown in a WebView whose reload button runs
 * setupRecycler again.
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
import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.UserProblemAdapter;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_Problem_ListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * The unwrapped UserProblemAdapter, kept so handleResponse can notify it when rows are
     * appended; the RecyclerView itself holds it inside an AlphaInAnimationAdapter.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Shown while a request is in flight and hidden by every response or error path.
     */
    private LinearLayout loadingPanel;
    /**
     * Holds webView and reloadButton; showHtml makes it visible and onResponse hides it again.
     */
    private LinearLayout webPanel;
    private Button reloadButton;
    private WebView webView;

    // List Items
    private ArrayList<Integer> ids = new ArrayList<>();
    /**
     * Together with ids these twelve lists are parallel: index i in each one describes the same
     * report, so handleResponse appends to all of them per row and clearLists empties all of them.
     * The adapter is built from these same list references.
     */
    private ArrayList<String> subject = new ArrayList<>();
    private ArrayList<String> difficult_name = new ArrayList<>();
    private ArrayList<String> date_time_insert = new ArrayList<>();
    private ArrayList<String> phone_to_call = new ArrayList<>();
    private ArrayList<String> address = new ArrayList<>();
    private ArrayList<String> description = new ArrayList<>();
    private ArrayList<String> vahed_erja = new ArrayList<>();
    private ArrayList<String> statuses = new ArrayList<>();
    private ArrayList<String> name_sazman = new ArrayList<>();
    private ArrayList<String> desc_for_user = new ArrayList<>();
    /**
     * The server's image flag parsed as an int; the placeholder row uses 0.
     */
    private ArrayList<Integer> have_images_list = new ArrayList<>();


    private DrawerLayout drawerLayout;
    /**
     * Read once in bindViews and sent with every request as user_login_session_code.
     */
    private String session_code;


    /**
     * Gates the scroll listener. Only a full page in handleResponse or the rebuild branch of
     * setupRecycler sets it to true.
     */
    public boolean canLoadMore = false;
    /**
     * Zero-based page number sent as page_id. clearLists resets it to 0, the scroll listener
     * increments it and setupRecycler's rebuild branch derives it from the row count.
     */
    private int pageIndex = 0;



    /**
     * Response Handler
     */
    private void handleResponse(String response, boolean loadMore) {
        // Parses a reply for the first page (loadMore false) or a later page (loadMore true),
        // appends its rows and rebinds or notifies the adapter, or reports the error code the
        // server returned.
        Toast toast;
        // Empty reply: the first page gets the error page with a reload button, while a later page
        // only toasts, leaving canLoadMore false so scrolling does not retry.
        if (response == null || response.isEmpty()) {
            if (!loadMore) {
                showHtml("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>",true);
            }
            loadingPanel.setVisibility(View.GONE);

             toast = Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG);
            toast.show();

            return;
        }
        try {
            JSONObject jObj = new JSONObject(response);
            int success = 0;
            int query_sucsees = 0;
            try {
                // If either field is missing or not a number, the exception text is toasted and
                // the codes stay 0 or partly set, so none of the branches below adds rows.
                success = Integer.parseInt(jObj.getString("success"));
                query_sucsees = Integer.parseInt(jObj.getString("query_sucsees"));
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Any success value other than 1 ends handling here; onResponse has already hidden the
            // spinner.
            if (success == 1) {

                if (query_sucsees == 1) { // QUERY SUCCEES
                    JSONArray list_res = jObj.getJSONArray("list_res");
                    // A missing key makes getString throw JSONException, handled by the outer
                    // catch; rows appended before the failing one stay in the lists.
                    for (int i = 0, len = list_res.length(); i < len; i++) {
                        JSONObject c = list_res.getJSONObject(i);
                        ids.add(Integer.parseInt(c.getString("id")));
                        subject.add(c.getString("subject"));
                        difficult_name.add(c.getString("difficult_name"));
                        date_time_insert.add(c.getString("date_time_insert"));
                        phone_to_call.add(c.getString("phone_to_call"));
                        address.add(c.getString("address"));
                        description.add(c.getString("description"));
                        vahed_erja.add(c.getString("vahed_erja"));
                        statuses.add(c.getString("status"));
                        name_sazman.add(c.getString("name_sazman"));
                        desc_for_user.add(c.getString("desc_for_user"));
                        have_images_list.add(Integer.parseInt(c.getString("have_images_list")));

                    }


                    // On a later page the adapter already wraps these lists, so it is only
                    // notified; the first page builds a new adapter over the lists and wraps it
                    // for the fade-in animation.
                    if (loadMore) {
                        adapter.notifyItemInserted(ids.size());
                    } else {
                        adapter = new UserProblemAdapter(this, ids, subject, difficult_name, date_time_insert, phone_to_call, address, description, vahed_erja, statuses, name_sazman, desc_for_user, have_images_list);
                        recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                    }

                    // Only a full page of 30 rows can have a next one.
                    canLoadMore = list_res.length() > 29;
                } else if (query_sucsees == 403) {
                    // 403 means the session was rejected: paging stops, the login screen is
                    // started and this activity is finished.
                    loadingPanel.setVisibility(View.GONE);
                    canLoadMore = false;

                    Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                    Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                    // Called after finish so the fade animations apply to this transition.
                    overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                } else if (query_sucsees == 320) {
                    // Codes 320 and 404 only toast; canLoadMore keeps its earlier value, which the
                    // scroll listener has already set to false before a later page is requested.
                    toast = Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG);
                    toast.show();
                } else if (query_sucsees == 404) {
                    toast = Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG);
                    toast.show();
                } else if (query_sucsees == 23) { // no reports submitted yet
                    // This adds one placeholder row so an empty list shows a message instead of
                    // staying blank. It has id 0 and no images. Past the last page the rows shown
                    // stay as they are, and paging stays stopped.
                    if (!loadMore) {
                        // After this the lists hold one row, so a later setupRecycler call sees
                        // fewer than two rows and fetches page 0 again instead of rebuilding from
                        // it.
                        ids.add(0);
                        subject.add("شما هنوز گزارشی را ثبت نکرده اید");
                        difficult_name.add("__");
                        date_time_insert.add("__");
                        phone_to_call.add("__");
                        address.add("__");

                        description.add("__");
                        vahed_erja.add("__");
                        statuses.add("__");
                        name_sazman.add("__");
                        desc_for_user.add("__");
                        have_images_list.add(0);

                        adapter = new UserProblemAdapter(this, ids, subject, difficult_name, date_time_insert, phone_to_call, address, description, vahed_erja, statuses, name_sazman, desc_for_user, have_images_list);
                        recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                    }
                }

            }


        } catch (JSONException e) {
            // Malformed JSON is handled like an empty reply, plus toasts with the exception
            // message and the raw response text.
            if (!loadMore) {
                showHtml("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>",true);
            }
            loadingPanel.setVisibility(View.GONE);


            Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            toast = Toast.makeText(this, response, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * onCreate calls this before setupRecycler, so that method finds no rows and takes the fetch
     * branch.
     */
    private void clearLists() {
        ids.clear();
        subject.clear();
        difficult_name.clear();
        date_time_insert.clear();
        phone_to_call.clear();
        address.clear();

        description.clear();
        vahed_erja.clear();
        statuses.clear();
        name_sazman.clear();
        desc_for_user.clear();
        have_images_list.clear();
        pageIndex = 0;

    }


    /**
     * Attaches the layout manager and paging listener, then either fetches page 0 or, when rows
     * are already held, binds them directly.
     */
    private void setupRecycler() {


        // A one-column grid lays rows out as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int firstItemVisibleIndex, visibleItemCount, totalItemCount;
            // Read when the listener is created, so setLayoutManager must run before
            // addOnScrollListener.
            GridLayoutManager mLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 30 rows loaded, first visible index 24 and 6 rows visible, 6 + 24
                // = 30 is at least 30, so page 1 is requested.
                visibleItemCount = mLayoutManager.getChildCount();

                totalItemCount = mLayoutManager.getItemCount();

                firstItemVisibleIndex = mLayoutManager.findFirstVisibleItemPosition();


                // load the next page once the end of the list is reached
                if (canLoadMore && ids.size() > 29)
                    if ((visibleItemCount + firstItemVisibleIndex) >= totalItemCount) {
                        loadingPanel.setVisibility(View.VISIBLE);
                        // Incremented before requestProblems, which reads pageIndex when building
                        // the request.
                        pageIndex += 1;
                        // Paging is switched off before the request goes out, so further scroll
                        // events can't start a second request for the same page. Only a response
                        // with query_sucsees 1 and a full page turns it back on. After an error or any other code,
                        // scrolling won't page again.
                        canLoadMore = false;
                        try {
                            loadingPanel.setVisibility(View.VISIBLE);
                            requestProblems(true);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
            }


        });

        // Fewer than two rows means either nothing is held or only the placeholder row, so page 0
        // is fetched as a first page.
        if (ids.size() < 2) {
            try {
                loadingPanel.setVisibility(View.VISIBLE);
                requestProblems(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadingPanel.setVisibility(View.GONE);
            // Rows already held are bound again without a request, and canLoadMore is set so
            // scrolling to the end fetches more.
            pageIndex = ids.size() / 30;
            adapter = new UserProblemAdapter(this, ids, subject, difficult_name, date_time_insert, phone_to_call, address, description, vahed_erja, statuses, name_sazman, desc_for_user, have_images_list);
            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
            canLoadMore = true;
        }
    }

    /**
     * Must run before setupRecycler, since the request needs session_code and every path touches
     * these views.
     */
    private void bindViews() {
        SessionManager sessionManager = new SessionManager(this);
        session_code = sessionManager.getLoginKey();
        sessionManager.getUserType();

        recyclerView = findViewById(R.id.recycler_view_last_problem);
        loadingPanel = findViewById(R.id.loadingPanel);
        webPanel = findViewById(R.id.pm_linear_layout);
        reloadButton = findViewById(R.id.pm_btn_reload);
        webView = findViewById(R.id.pm_webView1);
    }

    /**
     * Posts the session code and current page to the server asynchronously; the listener runs
     * later on the callback thread and captures loadMore to route the result.
     */
    private void requestProblems(boolean loadMore) throws JSONException {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_last_user_problems.php");
        request.addBodyParameter("user_login_session_code", session_code);
        request.addBodyParameter("page_id", String.valueOf(pageIndex));
        request.setPriority(Priority.MEDIUM);
        request.build()
                .getAsJSONObject(
                        new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError error) {
                                // Network or HTTP failure: only a first-page failure replaces the
                                // screen with the error page; a later page just toasts, and paging
                                // stays off.
                                loadingPanel.setVisibility(View.GONE);
                                if (!loadMore) {
                                    showHtml("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p></body></html>",true);
                                }
                                Toast.makeText(User_Problem_ListActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();


                            }

                            @Override
                            public void onResponse(JSONObject response) {

                                // The reply object is turned back into a string and parsed again
                                // inside handleResponse.
                                webPanel.setVisibility(View.GONE);
                                loadingPanel.setVisibility(View.GONE);
                                handleResponse(response.toString(), loadMore);

                            }
                        });

    }


    /**
     * The asset base URL lets relative paths such as images/... in the HTML load from the app's
     * assets folder.
     */
    private void showHtml(String html, Boolean isShowButton) {
        webPanel.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Each caller in this class passes true, so the reload button is shown with every error
        // page.
        if (isShowButton) {
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views and session code are bound, the lists emptied, then the first fetch
        // started.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user__problem__list);

        bindViews();

        clearLists();

        setupRecycler();

        // After a first-page failure the lists hold fewer than two rows, so setupRecycler fetches
        // page 0 again.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webPanel.setVisibility(View.GONE);


                setupRecycler();

            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("لیست گزارشات ارسالی");
        setSupportActionBar(toolbar);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);



        // Links the drawer to the toolbar's navigation icon; both overrides only call the
        // superclass.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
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


        drawerLayout.setDrawerListener(toggle);
        // Sets the toolbar icon to match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        // The menu handler is attached only if the layout has a navigation view.
        if (navView != null) {

            navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Flips the item's checked state on each tap.
                    if (menuItem.isChecked()) menuItem.setChecked(false);
                    else menuItem.setChecked(true);

                    drawerLayout.closeDrawers();

                    // The navigator receives this activity and its class name and opens the screen
                    // for the chosen item id.
                    DrawerNavigator navigator = new DrawerNavigator(User_Problem_ListActivity.this, "User_Problem_ListActivity");

                    navigator.navigate(menuItem.getItemId());

                    return true;
                }
            });
        }

    }

}
