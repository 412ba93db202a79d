/*
 * Shows a one-column, paged list of entries for one challenge. The challenge id and title arrive
 * as intent extras. Rows are fetched by POSTing the stored session key, the challenge id and a
 * page number to a server endpoint. onCreate reads the extras, binds views, empties the row lists
 * and calls setupRecyclerView, which adds a scroll listener and sends the first requestList. Each
 * JSON reply goes to handleResponse, which appends rows and either builds the adapter (first page)
 * or notifies it (later pages), or reacts to a status code. hasMorePages and pageNumber are shared
 * by the scroll listener and the reply handler, so a new page is not requested until the previous
 * one succeeds.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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

import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.ChaleshImageAdapter;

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

public class List_Chalesh_AsarActivity extends AppCompatActivity {
    private String userSessionCode;
    private String chaleshSubject;

    private LinearLayout loadingPanel;
    private LinearLayout messagePanel;
    private Button reloadButton;
    private WebView webView;
    private RecyclerView recyclerView;

    /**
     * Six parallel lists: index i in each holds one field of row i, so every append or clear must
     * touch all six to keep them the same length.
     */
    private ArrayList<Integer> itemIds = new ArrayList<>();
    public ArrayList<String> itemSubjects = new ArrayList<>();
    public ArrayList<String> itemPicAddresses = new ArrayList<>();
    public ArrayList<String> itemVoteCounts = new ArrayList<>();
    public ArrayList<String> itemHits = new ArrayList<>();
    public ArrayList<String> itemNames = new ArrayList<>();

    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Gate for the scroll listener. It is cleared just before a page request and set again only
     * when a reply arrives with query status 1, so failed or non-1 replies stop further paging.
     */
    public boolean hasMorePages = false;
    /**
     * Sent as page_id. It starts at 0 for the first page, rises by one per scroll-triggered
     * request and is reset by clearLists.
     */
    private int pageNumber = 0;
    private  int listPageState;
    /**
     * Parsed from the "id" extra and sent as chalesh_id with every list request.
     */
    private int chaleshId;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list__chalesh__asar);

        try {
            Bundle extras = getIntent().getExtras();
            // A missing "id" defaults to "1". A non-numeric id, or missing extras, lands in the
            // catch below, which returns to MainActivity and stops here.
            chaleshId = Integer.parseInt(extras.getString("id", "1"));
            chaleshSubject =extras.getString("chalesh_subject", "1");
            extras.getString("chalesh_desc_for_show", "1");
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(chaleshSubject);
        setSupportActionBar(toolbar);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // bindViews must run before setupRecyclerView, which uses recyclerView and loadingPanel
        // and, through requestList, the session key read in bindViews.
        bindViews();
        clearLists();
        setupRecyclerView();
        // Reload is offered only after first-page failures, when the list holds no rows: fetch again.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagePanel.setVisibility(View.GONE);
                setupRecyclerView();
            }
        });

        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        // Selecting a drawer item flips its checked mark, closes the drawer and passes the menu id
        // to DrawerNavigator.
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
               // drawerLayout is assigned below this listener, but the listener runs only on a
               // later tap, by which time the field is set.
               drawerLayout.closeDrawers();
                DrawerNavigator navigator = new DrawerNavigator(List_Chalesh_AsarActivity.this, "");
                navigator.navigate((menuItem.getItemId()));
                return true;
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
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

        drawerLayout.setDrawerListener(drawerToggle);

        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        drawerToggle.syncState();

    }

    /**
     * Parses the reply text, reading "success" and "query_sucsees" as strings and converting them
     * to int. Only success 1 goes further: query status 1 appends rows, 403 sends the user to
     * login, 320 and 404 show a toast, and 23 adds a placeholder row on the first page.
     */
    private void handleResponse(final String response, boolean loadMore) {

        if (response != null && !response.isEmpty()) {
            try {
                JSONObject jResponse = new JSONObject(response);

                // Both default to 0. If either field is missing or non-numeric, the catch shows
                // the error and the 0 stays, so no branch below runs and the reply adds nothing.
                int jSuccess = 0,jQuerySuccess = 0;
                try
                {
                    jSuccess = Integer.parseInt(jResponse.getString("success"));
                    jQuerySuccess = Integer.parseInt(jResponse.getString("query_sucsees"));
                }
                catch(Exception ex)
                {

                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                if (jSuccess == 1) {
                    if (jQuerySuccess == 1) {

                        JSONArray jMessages = jResponse.getJSONArray("list_res");
                        // Each element's id is parsed to int; the other five fields are kept as
                        // strings, appended in the same order to their lists.
                        for (int i =0, messagesLength = jMessages.length(); i < messagesLength; i++) {

                            JSONObject object = jMessages.getJSONObject(i);

                            itemIds.add(Integer.parseInt(object.getString("id")));
                            itemSubjects.add( object.getString("subject"));
                            itemPicAddresses.add( object.getString("pre_pic_address"));
                            itemVoteCounts.add( object.getString("isgood"));
                            itemHits.add( object.getString("hits"));
                            itemNames.add(  object.getString("name"));
                        }

                      // First page: a new adapter is wrapped in ScaleInAnimationAdapter for its
                      // entry animation. Later pages: the adapter was built on these same list
                      // objects, so it is notified instead of replaced.
                      if (!loadMore) {
                            adapter = new ChaleshImageAdapter(this, itemIds, itemSubjects, itemPicAddresses, itemHits, itemVoteCounts, itemNames);
                            recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
                        }
                        else {
                            adapter.notifyItemInserted(itemIds.size());
                        }

                        // Set even when list_res is empty, so scrolling can ask for another page
                        // as long as the list holds at least 30 rows.
                        hasMorePages = true;
                    }
                    else if  (jQuerySuccess == 403) {
                        loadingPanel.setVisibility(View.GONE);
                        hasMorePages = false;
                        Toast.makeText(getApplicationContext(),
                                "نیاز به ورود به سیستم برای انجام این درخواست میباشد",
                                Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(),
                                "لطفا ابتدا به برنامه وارد شوید",
                                Toast.LENGTH_LONG).show();
                        // finish() applies the slide-down animation from the override below; the
                        // next line then sets fade animations for this transition.
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);

                    }
                    else if (jQuerySuccess == 320) {
                        Toast.makeText(getApplicationContext(),
                                "شما دسترسی لازم برای مشاهده این صفحه را ندارید" ,
                                Toast.LENGTH_LONG).show();
                    }
                    else if (jQuerySuccess == 404) {
                        Toast.makeText(getApplicationContext(),
                                "مشکلی در یافتن اطلاعات کاربر!" ,
                                Toast.LENGTH_LONG).show();
                    }
                    else if (jQuerySuccess == 23)
                        if (!loadMore) {
                            // Status 23 on the first page adds one placeholder row with id 0 so
                            // the list is not blank. On later pages the status changes nothing,
                            // and hasMorePages stays false.
                            itemIds.add( 0);
                            itemSubjects.add(  "موردی یافت نشد - ");
                            itemPicAddresses.add( "-");
                            itemVoteCounts.add( "-");
                            itemHits.add( "-");
                            itemNames.add( "-");

                            adapter = new ChaleshImageAdapter(this, itemIds, itemSubjects, itemPicAddresses, itemHits, itemVoteCounts, itemNames);

                            recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
                            Toast.makeText(getApplicationContext(),
                                    "موردی یافت نشد!",
                                    Toast.LENGTH_LONG).show();

                        }
                }

            } catch (JSONException e) {
                // A malformed reply or a missing field lands here; rows appended before the
                // failing element stay in the lists. Only a first-page failure shows the message
                // panel with its reload button.
                if (!loadMore) {
                    showHtmlMessage("<html><head> </head>" +
                            " <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>" +
                            "<p align='center' >خطا در دریافت اطلاعات </p>" +
                            "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>" +
                            "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>" +
                            "</body></html>", true);
                }
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),
                        "مشکلی روی داده است",
                        Toast.LENGTH_LONG).show();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            // Null or empty reply text gets the same handling as a parse failure, with its own
            // toast.
            if (!loadMore) {
                showHtmlMessage("<html><head> </head>" +
                        " <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>" +
                        "<p align='center' >خطا در دریافت اطلاعات </p>" +
                        "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>" +
                        "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>" +
                        "</body></html>", true);
            }
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),
                    "خطا در دریافت اطلاعات",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empties all six lists together and resets the page to 0. It leaves the adapter alone and is
     * called in onCreate before any adapter exists.
     */
    private void clearLists() {
        itemIds.clear();
        itemSubjects.clear();
        itemPicAddresses.clear();
        itemVoteCounts.clear();
        itemHits.clear();
        itemNames.clear();
        pageNumber = 0;
    }

    private void setupRecyclerView() {
        // A span count of 1 gives a single column.
        layoutManager = new GridLayoutManager(getApplicationContext(),1);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Read when the listener is created, right after setLayoutManager, so it is the
            // GridLayoutManager set just above.
            GridLayoutManager gManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int totalItemCount;
            int firstVisibleItem;
            int visibleItemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = gManager.getChildCount();
                totalItemCount = gManager.getItemCount();
                firstVisibleItem = gManager.findFirstVisibleItemPosition();

                // request the next page once the end of a full list is reached
                if (hasMorePages && (itemIds.size() > 29))
                    if ((visibleItemCount + firstVisibleItem) >= (totalItemCount)) {
                        loadingPanel.setVisibility(View.VISIBLE);
                        pageNumber++;
                        // Cleared before the request so further scroll events while it is in
                        // flight do not ask for the same page again.
                        hasMorePages = false;
                        listPageState = 0;
                        try {
                            loadingPanel.setVisibility(View.VISIBLE);
                            requestList(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }
        });

        // Fewer than 2 rows means the list is empty or holds only the status-23 placeholder, so
        // page pageNumber is fetched. Otherwise the held rows are shown again through a new
        // adapter without a request.
        if (itemIds.size() < 2) {
            try {
                loadingPanel.setVisibility(View.VISIBLE);
                requestList(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadingPanel.setVisibility(View.GONE);
            // Derived at 30 rows per page: 60 rows give 2, and 45 rows give 1.
            pageNumber = itemIds.size()/30;
            adapter = new ChaleshImageAdapter(this, itemIds, itemSubjects, itemPicAddresses,  itemHits, itemVoteCounts, itemNames);
            recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
            hasMorePages = true;
        }
    }

    private void bindViews() {

        // The session key is read once here and sent with every list request.
        SessionManager session = new SessionManager(this);
        userSessionCode = session.getLoginKey();
        session.getUserType();

        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);

        messagePanel = (LinearLayout) findViewById(R.id.pm_linear_layout);
        reloadButton = (Button) findViewById(R.id.pm_btn_reload);
        webView = (WebView) findViewById(R.id.pm_webView1);

        recyclerView = (RecyclerView) findViewById(R.id.image_list_recycler_view1);
    }

    /**
     * Posts the session key, challenge id and page to the list endpoint under
     * MainActivity.baseUrl. The reply comes back through the listener, and loadingPanel is hidden
     * on both the error and the response path.
     */
    private void requestList(final boolean loadMore)  throws JSONException {

        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl +
                "app_files/registered_route/get_last_chalesh_asar.php"
        );
        request.addBodyParameter("user_login_session_code", userSessionCode);
        request.addBodyParameter("chalesh_id" , String.valueOf(chaleshId));
        request.addBodyParameter("page_id" , String.valueOf(pageNumber));

        request.setPriority(Priority.MEDIUM);

        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {
                loadingPanel.setVisibility(View.GONE);
                // On a network failure the first page gets the HTML panel with reload; later pages
                // only get a toast, and hasMorePages stays false, so scrolling stops requesting.
                if (!loadMore) {
                    showHtmlMessage("<html><head> </head>" +
                            " <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>" +
                            "<p align='center' >  مشکل در اتصال با سرور </p>" +
                            "<p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p>" +
                            "</body></html>", true);
                }
                Toast.makeText(List_Chalesh_AsarActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject obj) {
                // A successful reply hides any earlier error panel before the rows are handled.
                // handleResponse receives the reply turned back into text and parses it again.
                messagePanel.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                handleResponse(obj.toString(), loadMore);
            }
        });
    }

    private void showHtmlMessage(final String message, Boolean withButton) {

        messagePanel.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("file:///android_asset/", message, "text/html", "utf-8", null);
        // SINGLE_COLUMN fits the message content to the WebView's width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (withButton) {
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's back item behaves like the system back action.
        if (id == R.id.action_back) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
