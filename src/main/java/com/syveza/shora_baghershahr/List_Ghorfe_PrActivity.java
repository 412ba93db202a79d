/*
 * Shows a paged list of booth products fetched by POST from the server, with search and an error
 * page. onCreate binds the views, clears the rows and calls setupList, which either requests page
 * 0 through loadList or reuses rows already held. Each reply goes to handleResponse, which appends
 * to five parallel lists that the adapter also holds and then refreshes the RecyclerView.
 * Scrolling to the end asks for the next page while hasMore is true. A search resets the rows and
 * page and runs setupList again, and a request counter drops replies to earlier requests. Failures
 * show an HTML message in a WebView with a reload button.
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
import com.syveza.shora_baghershahr.adapter.BoothProductAdapter;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_Ghorfe_PrActivity extends AppCompatActivity  {
    /**
     * Login key read from SessionManager in bindViews and sent with every list request as
     * user_login_session_code.
     */
    private String sessionCode;
    private RecyclerView recyclerView;
    /**
     * The BoothProductAdapter itself; the RecyclerView gets it wrapped in an
     * AlphaInAnimationAdapter, and later pages notify through this field.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Five parallel lists where index i of each describes the same row, so every add and clear
     * must touch all five together; handleResponse appends to these same instances after the
     * adapter was built over them.
     */
    private ArrayList <Integer> ids = new ArrayList<>();
    private ArrayList <String> subjects= new ArrayList<>();
    private ArrayList <String> owners = new ArrayList<>();
    private ArrayList <Double> prices = new ArrayList<>();
    private ArrayList <String> images = new ArrayList<>();

    private LinearLayout loadingPanel;
    private LinearLayout pmLayout;
    private Button reloadButton;
    private WebView webView;
    private TextView newRequestText;

    /**
     * Paging gate read by the scroll listener: set true after a case-1 reply or when setupList
     * reuses rows, and set false as a next-page request starts or on a 403, so scrolling starts
     * only one page request at a time.
     */
    public  boolean hasMore = false;
    /**
     * Zero-based page number sent as page_id; clearLists and search reset it to 0, and setupList
     * derives it from the row count, e.g. 45 rows give 45/30 = 1.
     */
    private int pageIndex = 0;
    /**
     * Sent as search_word with every request; search() replaces it with the user's text.
     */
    private String searchWord = "1";
    /**
     * Number of the newest request; loadList captures ++lastRequest so replies can be matched to
     * it.
     */
    private int lastRequest = 0;

    private DrawerLayout drawerLayout;

    /**
     * Parses one page of the server reply. Work is done only when "success" is 1, and then
     * "query_sucsees" picks the case: 1 appends rows, 403 sends the user to login, 320 and 404
     * only show a toast, and 23 on a first load shows a single "nothing found" row. An empty or
     * null reply, or invalid JSON, shows the error page on a first load and only a toast while
     * paging.
     */
    private void handleResponse(String response,boolean isUpdate){
        int success;
        int query_success;

        if (response != null && !response.isEmpty()) {

            try {
                JSONObject jsonRes = new JSONObject(response);

                // Both start at 0 so that if reading either key fails, the toast shows the
                // exception and no case runs: with success still 0 the switch is skipped, and with
                // only query_success at 0 no case matches.
                success = 0;
                query_success = 0;

                try {

                    // Both values arrive as strings; a missing key or non-numeric text falls into
                    // the catch just below rather than the outer JSONException handler.
                    success = Integer.parseInt(jsonRes.getString("success"));
                    query_success = Integer.parseInt(jsonRes.getString("query_sucsees"));

                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

                if( success == 1 ) {
                    switch (query_success) {
                        case 1:
                            // A missing list_res throws JSONException, handled by the outer catch,
                            // which shows the error page on a first load.
                            JSONArray jsonResultArray = jsonRes.getJSONArray("list_res");

                            int size = jsonResultArray.length();

                            for (int i = 0; i < size; i++) {
                                JSONObject resultObject = jsonResultArray.getJSONObject(i);

                                // Each field is read as text and converted; Integer.parseInt and
                                // Double.valueOf throw NumberFormatException on non-numeric text,
                                // which is not a JSONException, so the catch below does not take
                                // it.
                                ids.add(Integer.parseInt(resultObject.getString("id")));
                                subjects.add(resultObject.getString("subject"));
                                owners.add(resultObject.getString("owner"));
                                prices.add(Double.valueOf(resultObject.getString("price")));
                                images.add(resultObject.getString("image_address"));
                            }

                          // The first page creates the adapter over the shared lists. A later page
                          // only calls adapter.notifyItemInserted with the new row count and keeps the existing
                          // adapter.
                          if(!isUpdate) {
                                adapter = new BoothProductAdapter(this, ids, subjects, owners, prices, images);
                                recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                            }
                            else
                                adapter.notifyItemInserted(ids.size());

                            // Set after every case-1 reply, even one whose list_res is empty, so
                            // the scroll listener may ask for a further page.
                            hasMore = true;
                            break;
                        // The server requires login: the activity closes and LoginActivity opens,
                        // with hasMore cleared so no more pages are asked for.
                        case 403:
                            loadingPanel.setVisibility(View.GONE);
                            hasMore = false;
                            Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                            Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                            break;
                        case 320:
                            Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();
                            break;
                        case 404:
                            Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();
                            break;
                        case 23:
                            // A later page with nothing more adds no row, and paging stays stopped.
                            if (isUpdate) break;
                            // A placeholder row with id 0 and price 0 carries the "nothing found"
                            // text; because setupList treats fewer than 2 rows as empty, a reload
                            // fetches again instead of reusing this row.
                            ids.add(0);
                            subjects.add("موردی یافت نشد");
                            owners.add(" ");
                            prices.add(0d);
                            images.add(" ");

                            adapter = new BoothProductAdapter(this, ids, subjects, owners, prices, images);
                            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));

                            Toast.makeText(getApplicationContext(), "موردی یافت نشد!", Toast.LENGTH_LONG).show();

                            break;

                    }
                }

            } catch (JSONException e) {

                // A first load gets the full error page with a reload button; a failed later page
                // keeps the rows already shown.
                if(!isUpdate)
                    showHtmlMessage(
                            "<html><head> </head> "+
                                    "<body dir='rtl' style='background-color:#EEEEEE'>" +
                                    "<p align='center'> " +
                                    "<img  src='images/alamat_tajob1.png'  width='64' height='64'  /> " +
                                    "</p><p align='center' >خطا در دریافت اطلاعات "+
                                    "</p><p align='center' > لطفا بعدا مجددا امتحان نمایید "+
                                    "</p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید "+
                                    "</p></body></html>"  , true);

                // The loading panel is hidden here as well, since the error path never reaches the
                // row handling that would otherwise end it.
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        } else {

            if(!isUpdate)
                showHtmlMessage(
                        "<html><head> </head> "+
                                "<body dir='rtl' style='background-color:#EEEEEE'>" +
                                "<p align='center'> " +
                                "<img  src='images/alamat_tajob1.png'  width='64' height='64'  /> " +
                                "</p><p align='center' >خطا در دریافت اطلاعات "+
                                "</p><p align='center' > لطفا بعدا مجددا امتحان نمایید "+
                                "</p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید "+
                                "</p></body></html>"  , true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
            return;
        }

    }

    /**
     * Empties all five row lists and sets pageIndex to 0; onCreate calls it before setupList so
     * the first setupList takes the network branch.
     */
    private void clearLists(){
        ids.clear();
        subjects.clear();
        owners.clear();
        prices.clear();
        images.clear();

        pageIndex = 0;
    }

    /**
     * Uses a one-column grid, adds a scroll listener that loads further pages, then either fetches
     * page 0 when there are fewer than 2 rows or rebuilds the adapter over the rows already held.
     */
    private void setupList(){

        final GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            // The listener keeps the layout manager read from the RecyclerView when it is created,
            // which is the one set just above.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager() ;
            int visibleItemCount, totalItemCount;
            int firstVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Load the next page once the end of the list is reached
                if (hasMore && ids.size() > 29) {

                    // Fires when the last item is on screen, e.g. 10 children visible from
                    // position 20 with 30 items: 20 + 10 = 30 >= 30.
                    if ((visibleItemCount+ firstVisibleItem) >= totalItemCount) {

                        loadingPanel.setVisibility(View.VISIBLE);
                        pageIndex += 1;
                        // Cleared before the request so further scroll events start no duplicate
                        // request; only a case-1 reply sets it again.
                        hasMore = false;

                        try {
                            loadingPanel.setVisibility(View.VISIBLE);
                            loadList(true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Fewer than 2 rows means nothing loaded or only the "nothing found" placeholder, so the
        // list is fetched; otherwise the held rows are shown again with paging enabled.
        if(ids.size() < 2 ) {
            try {
                loadingPanel.setVisibility(View.VISIBLE);
                loadList(false);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            loadingPanel.setVisibility(View.GONE);

            // Continues paging from the row count, e.g. 45 rows give page 1, which the next scroll
            // to the end raises to 2.
            pageIndex = ids.size()/30;
            adapter = new BoothProductAdapter(this, ids, subjects, owners, prices, images);
            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
            hasMore = true;
        }
    }

    /**
     * Reads the session key and finds the views that every later step uses, so it must run before
     * setupList; the new-request text opens Send_Gorfepr_RequestActivity only while NetworkChecker
     * reports a connection.
     */
    private void bindViews(){

        SessionManager sessionManager = new SessionManager(this);
        sessionCode = sessionManager.getLoginKey();
        sessionManager.getUserType();

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view_list);
        this.loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        this.pmLayout = (LinearLayout) findViewById(R.id.pm_linear_layout);
        this.reloadButton = (Button) findViewById(R.id.pm_btn_reload);
        this.webView = (WebView) findViewById(R.id.pm_webView1);
        this.newRequestText = (TextView) findViewById(R.id.ghorfe_pr_list_txt_new_reqActivity);

        this.newRequestText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                NetworkChecker checker = new NetworkChecker(List_Ghorfe_PrActivity.this);
                if (!checker.isNetworkAvailable()){
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent(List_Ghorfe_PrActivity.this, Send_Gorfepr_RequestActivity.class);
                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
    }

    /**
     * Posts the session code, page number and search word, then passes the JSON reply to
     * handleResponse with the same isUpdate flag; on failure it shows the error page for a first
     * load and a toast either way.
     */
    private void loadList(final boolean isUpdate) throws JSONException {

        // Each request takes a new number. A reply to an older one, such as a page asked for
        // before a new search, is dropped so it cannot mix into the new rows.
        final int requestNumber = ++lastRequest;
        // The endpoint is built from MainActivity.baseUrl.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl+"app_files/registered_route/get_ghorfe_pr_list.php");
        request.addBodyParameter("user_login_session_code",this.sessionCode);
        request.addBodyParameter("page_id",String.valueOf(pageIndex));
        // searchWord and pageIndex are read here when the request is built, so changing them
        // afterwards does not alter a request already sent.
        request.addBodyParameter("search_word", searchWord);

        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onError(ANError error) {
                // An error for a request older than the newest is ignored, so it cannot hide the
                // panel or show an error over a newer list.
                if (requestNumber != lastRequest) return;
                loadingPanel.setVisibility(View.GONE);
                if(!isUpdate)
                    showHtmlMessage(
                            "<html><head> </head> "+
                                    "<body dir='rtl' style='background-color:#EEEEEE'>" +
                                    "<p align='center'> " +
                                    "<img  src='images/alamat_tajob1.png'  width='64' height='64'  /> " +
                                    "</p><p align='center' >" +
                                    "  مشکل در اتصال با سرور "+
                                    "</p><p align='center' >" +
                                    " لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید "+
                                    "</p></body></html>"  , true);

                Toast.makeText(List_Ghorfe_PrActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                // A stale reply is dropped before any view changes or rows are added.
                if (requestNumber != lastRequest) return;

                // The message page is hidden first; if handleResponse then meets an error on a
                // first load it shows the page again.
                pmLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                // The JSONObject is turned back into text because handleResponse does its own
                // parsing from a string.
                handleResponse(response.toString(), isUpdate);
            }
        });

    }

    private void showHtmlMessage(String msg,Boolean showReloadButton){

        pmLayout.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("file:///android_asset/", msg, "text/html", "utf-8", null);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (showReloadButton)
            reloadButton.setVisibility(View.VISIBLE);
        else
            reloadButton.setVisibility(View.GONE);
    }

    /**
     * Replaces the search word and does what clearLists does, then setupList finds no rows and
     * requests page 0 with the new word; the request counter drops any reply still arriving for
     * the old list.
     */
    private void search(String text){

        this.searchWord = text;

        ids.clear();
        subjects.clear();
        owners.clear();
        prices.clear();
        images.clear();

        pageIndex = 0;

        pmLayout.setVisibility(View.GONE);
        setupList();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews, whose findViewById calls would otherwise find
        // nothing.
        setContentView(R.layout.activity_list__ghorfe__pr);

        bindViews();
        clearLists();
        setupList();

        // The reload button hides the message and reruns setupList; after a first-load failure no
        // rows are held, so this fetches page 0 again.
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pmLayout.setVisibility(View.GONE);
                setupList();
            }
        });

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("محصولات غرفه کارآفرینی");
        setSupportActionBar(toolbar);

        NavigationView navigationView =   (NavigationView) findViewById(R.id.nav_view);
        drawerLayout =   (DrawerLayout) findViewById(R.id.drawer_layout);

        // Connects the drawer to the toolbar's navigation button; the two overrides only call the
        // base behaviour.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer){
            @Override
            public void onDrawerClosed(View view){
                super.onDrawerClosed(view);
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // syncState after registering brings the toolbar icon in line with the drawer's current
        // open or closed state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        if (navView != null) {
            navView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // Flips the item's checked state and closes the drawer, then
                            // DrawerNavigator acts on the item id, given this activity's name.
                            if ( menuItem.isChecked()) menuItem.setChecked(false);
                            else menuItem.setChecked(true);

                            drawerLayout.closeDrawers();
                            DrawerNavigator menuNavigator = new DrawerNavigator(List_Ghorfe_PrActivity.this,"List_Ghorfe_PrActivity");
                            menuNavigator.navigate(menuItem.getItemId());

                            return true;
                        }
                    });
        }
    }

    /**
     * Sets up the toolbar search: both tapping the magnifier icon and submitting the query run
     * search(), and each refuses text shorter than 3 characters with a toast.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        if(searchView != null){
            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
        }

        // The inner text field and icon are looked up by their ids inside the SearchView so a hint
        // and a click handler can be attached to them.
        final EditText searchText = (EditText)searchView.findViewById(R.id.search_src_text);
        searchText.setHint("جستجو در محصولات غرفه کارآفرینی");

        searchView.findViewById(R.id.search_plate);

        ImageView searchIcon = (ImageView) searchView
                .findViewById(R.id.search_mag_icon);

        // Tapping the icon applies the same 3-character rule as submitting, e.g. "ab" only shows
        // the toast.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(  searchText.getText().length() < 3 ){
                    Toast.makeText(getBaseContext(),
                            "حداقل 3 کاراکتر را برای جستجو وارد نمایید",
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    search(searchText.getText().toString());
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                if ( query.length() < 3 ) {
                    Toast.makeText(getBaseContext(),
                            "حداقل 3 کاراکتر را برای جستجو وارد نمایید",
                            Toast.LENGTH_SHORT).show();
                }
                else {

                    search(query);

                }

                // Returning true marks the submit as handled here, including when the query was
                // too short.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never searches; a request is only sent on submit or icon tap.
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back item acts like the system back press.
        if (id == R.id.action_back) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
