/*
 * Shows a paged, searchable grid of list entries fetched from a server, with the list kind taken
 * from the "type_of_list" intent extra. onCreate wires the views, then setupList picks a column
 * count and either reuses rows already held or calls requestLastNews. That request posts the
 * session code, page, search word, kind and category, and handleResponse appends the parsed rows
 * to nine parallel lists and builds or notifies the adapter. Scrolling to the end of a list
 * holding at least 30 rows bumps pageId and fetches the next page, and canLoadMore blocks further
 * requests until a reply with rows arrives. Searches and category changes clear the rows and
 * restart from page 0.
 */
package com.syveza.shora_baghershahr;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_NewsActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;

    private RecyclerView newsRecyclerView;
    /**
     * Unwrapped adapter kept so later pages can notify it; the recycler holds it inside an
     * AlphaInAnimationAdapter.
     */
    private RecyclerView.Adapter newsAdapter;

    private LinearLayout loadingPanel;
    private LinearLayout categoryLayout;
    private LinearLayout messageLayout ;
    private Spinner categorySpinner;
    private WebView messageWebView;
    private Button reloadButton;
    /**
     * Read once in findViews and sent with every request as user_login_session_code.
     */
    private String sessionCode;
    /**
     * Replaced by the intent extra in onCreate; sent as type_of_last_news, and it picks the
     * toolbar title, whether the category row is shown and whether the search menu is built.
     */
    private String listType ="news";

    /**
     * The nine row lists are passed together to NewsAdapter, which keeps reading them as they
     * grow, and clearLists empties all of them together.
     */
    private ArrayList<Integer> ids = new ArrayList<Integer>();
    private ArrayList<String> subjects = new ArrayList<String>();
    private ArrayList<String> imageAddresses = new ArrayList<String>();
    private ArrayList<String> dates = new ArrayList<String>();
    private ArrayList<String> types = new ArrayList<String>();
    private ArrayList<String> hitCounts = new ArrayList<String>();
    private ArrayList<String> likeCounts = new ArrayList<String>();
    private ArrayList<String> featuredFlags = new ArrayList<String>();
    private ArrayList<String> catNames = new ArrayList<String>();

    /**
     * Parallel to categoryNames and to the spinner positions, so a spinner position indexes
     * straight into this list.
     */
    private ArrayList<Integer> categoryIds = new ArrayList<Integer>();
    private ArrayList<String> categoryNames = new ArrayList<String>();

    /**
     * Set true after a reply with rows; set false by the scroll listener while a page is in flight
     * and by a 403 reply.
     */
    public boolean canLoadMore = false;

    /**
     * Zero-based page sent as page_id; reset to 0 by clearLists and raised by one per load-more
     * request.
     */
    private int pageId = 0;
    /**
     * Starts as "1" and is sent as search_word; searchNews replaces it, and a category change sets
     * it to empty.
     */
    private String searchWord = "1";
    /**
     * Defaults to 0, the id loadCategories gives its "show all" entry, and is sent as cat_id.
     */
    private int selectedCatId;
    /**
     * Counts spinner selection events since the last reset; only a count above 1 is taken as a
     * user choice.
     */
    private int spinnerChangeCount;


    /**
     * Parses one server reply and appends its rows to the nine row lists. Index i in every list
     * describes the same row, so any branch that adds a row must add to all nine. The reply must
     * have "success" equal to 1. The status key is read as "query_sucsees", spelled exactly as the
     * server sends it. Status values other than 1, 403, 320, 404 and 23 (on the first page) change
     * nothing.
     */
    private void handleResponse(String response,boolean loadMore){

        // A null or empty reply skips parsing and goes to the error branch at the end.
        if(response != null && !response.isEmpty()){
            try {
                JSONObject jObj = new JSONObject(response);
                // Both start at 0, so if parsing fails below, no status branch matches and only
                // the toast appears.
                int success = 0,querySuccess = 0;
                try {
                    // Both values arrive as strings; a missing key or non-numeric text throws and
                    // is caught just below.
                    success = Integer.parseInt(jObj.getString("success"));
                    querySuccess = Integer.parseInt(jObj.getString("query_sucsees"));

                } catch (Exception e) {

                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

                if (success == 1) {
                    if (querySuccess == 1) {

                        // A missing "list_res" array throws JSONException, handled by the outer
                        // catch.
                        JSONArray arrayFromServer = jObj.getJSONArray("list_res");

                        for (int l = 0; l < arrayFromServer.length(); l++) {
                            JSONObject obj = arrayFromServer.getJSONObject(l);
                            ids.add(Integer.parseInt(obj.getString("id")));
                            subjects.add(obj.getString("subject"));
                            dates.add(obj.getString("mydate"));
                            imageAddresses.add(obj.getString("images_address"));
                            types.add(obj.getString("type"));
                            hitCounts.add(obj.getString("hits"));
                            likeCounts.add(obj.getString("isgood"));
                            featuredFlags.add(obj.getString("featured"));
                            catNames.add(obj.getString("cat_name"));
                        }
                        // First page: a new adapter is built over the shared lists, so rows
                        // appended later are read by that same adapter.
                        if(!loadMore) {
                            newsAdapter = new com.syveza.shora_baghershahr.adapter.NewsAdapter(List_NewsActivity.this,listType, ids, subjects, dates, imageAddresses, types, hitCounts, likeCounts, featuredFlags,catNames);
                            newsRecyclerView.setAdapter(new AlphaInAnimationAdapter(newsAdapter));
                        }
                        else {
                            // Later pages keep the existing adapter, which already sees the
                            // appended rows, and only notify it.
                            newsAdapter.notifyItemInserted(ids.size());
                        }
                        // Turns paging back on; the scroll listener cleared it before asking for
                        // this page.
                        canLoadMore = true;
                        // Categories are read from the same reply; a missing "cat_list_main" for
                        // the two category kinds throws into the catch below.
                        loadCategories(jObj, loadMore);
                    } else if (querySuccess == 403) {
                        // 403 leaves paging off, sends the user to LoginActivity and closes this
                        // screen.
                        loadingPanel.setVisibility(View.GONE);
                        canLoadMore = false;
                        Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();

                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();

                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                        // Called after finish() so the fade animations apply to leaving this
                        // screen.
                        overridePendingTransition(R.anim.fadeout,R.anim.fadein);

                    }
                    else if (querySuccess == 320) {
                        Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();

                    }else if (querySuccess == 404) {
                        Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();

                    }else if (querySuccess == 23 && !loadMore) {
                        // Nothing found: show a single placeholder row. After a later page that
                        // finds nothing, the rows shown stay as they are and paging stays off.
                        ids.add(0);subjects.add("موردی یافت نشد");dates.add("2000");imageAddresses.add("ه");types.add("2000");
                        hitCounts.add("2000");likeCounts.add("2000");featuredFlags.add("0");catNames.add("-");
                        newsAdapter = new com.syveza.shora_baghershahr.adapter.NewsAdapter(List_NewsActivity.this,listType, ids, subjects, dates, imageAddresses, types, hitCounts, likeCounts, featuredFlags, catNames);
                        newsRecyclerView.setAdapter(new AlphaInAnimationAdapter(newsAdapter));
                        Toast.makeText(getApplicationContext(), "موردی یافت نشد!", Toast.LENGTH_LONG).show();
                        // Set to 1 so the very next spinner selection already counts as a user
                        // choice (count 2 > 1).
                        spinnerChangeCount = 1;
                    }
                }
            } catch (JSONException e) {
                // Only a first-page failure replaces the screen with the error page and reload
                // button; on later pages the rows already shown stay.
                if(!loadMore) {
                    showMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", Boolean.TRUE);
                }
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "مشکلی روی داده است" , Toast.LENGTH_LONG).show();
                Toast.makeText(List_NewsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else {
            // Same split as above: the error page appears only when no page has been shown yet.
            if(!loadMore) {
                showMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>",Boolean.TRUE);
            }
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات" , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets the rows, the spinner counter and the page, but keeps searchWord, selectedCatId and
     * canLoadMore.
     */
    private void clearLists(){
        ids.clear();subjects.clear();imageAddresses.clear();dates.clear();types.clear();hitCounts.clear();likeCounts.clear();featuredFlags.clear();catNames.clear();
        spinnerChangeCount = 0;
        pageId = 0;
    }

    private void setupList() {

        // Fallback of 2 columns if reading the display metrics throws.
        int columns = 2;
        try {
            DisplayMetrics fullMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(fullMetrics);
            // Screen width in dp, then one column per 160 dp: 1080 px at density 3.0 gives 360 dp
            // and 2 columns; 1280 px at density 2.0 gives 640 dp and 4 columns.
            int screenW = (int)(fullMetrics.widthPixels / Resources.getSystem().getDisplayMetrics().density);
            columns =  screenW / 160;

        } catch (Exception e1) {
            columns = 2;
        }
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(getApplicationContext(), columns);

        newsRecyclerView.setLayoutManager(gridLayoutManager);
        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Captured when the listener is created, so the layout manager must already be set on
            // the recycler, as it is just above.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) newsRecyclerView.getLayoutManager();

            int visibleItemCount;
            int totalItemCount;
            int firstVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = gridLayoutManager.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                // While a page is in flight canLoadMore is false, so further scrolling sends
                // nothing.
                if (!canLoadMore)
                {
                    return;
                }
                // Request the next page once the end of a full page is reached
                if (ids.size() >29)
                {
                    // The end is reached when the first visible position plus the visible child
                    // count covers all items, e.g. 30 items, first visible 26, 4 visible gives 30
                    // >= 30.
                    if ( ( (visibleItemCount + firstVisibleItem) >= totalItemCount))
                    {
                        loadingPanel.setVisibility(View.VISIBLE);
                        // pageId is raised before the request because requestLastNews reads it for
                        // page_id.
                        pageId++;
                        canLoadMore = false;
                        loadingPanel.setVisibility(View.VISIBLE);
                        requestLastNews(true);
                    }
                }

            }

        });


        // With no rows or only the single placeholder row the first page is fetched; with more,
        // the held rows are shown again without a request.
        if (ids.size() < 2)
        {
            loadingPanel.setVisibility(View.VISIBLE);
            requestLastNews(false);
        }
        else
        {
            loadingPanel.setVisibility(View.GONE);
            // Derives the page from rows held at 30 per page, e.g. 45 rows give 1.
            pageId = ids.size() / 30;
            newsAdapter = new com.syveza.shora_baghershahr.adapter.NewsAdapter(List_NewsActivity.this,listType, ids, subjects, dates,imageAddresses,types,hitCounts,likeCounts,featuredFlags,catNames);
            newsRecyclerView.setAdapter(new AlphaInAnimationAdapter(newsAdapter));
            canLoadMore = true;
        }
    }

    /**
     * Refills the category spinner only for "mosavabat" and "farhang" on the first page; other
     * kinds hide the category row.
     */
    private void loadCategories(JSONObject jsonReceived,Boolean loadMore) throws JSONException {

        if((listType.equals("mosavabat")||listType.equals("farhang")) && !loadMore){
            categoryLayout.setVisibility(View.VISIBLE);
            // Reset so the selection event fired by filling the spinner below is not taken as a
            // user choice.
            spinnerChangeCount = 0;
            categoryIds.clear();categoryNames.clear();
            JSONArray arrayFromServer = jsonReceived.getJSONArray("cat_list_main");
            for (int l = 0; l < arrayFromServer.length(); l++) {
                JSONObject obj = arrayFromServer.getJSONObject(l);
                categoryIds.add(Integer.parseInt(obj.getString("cat_id")));
                categoryNames.add(obj.getString("cat_name"));
            }
            // With zero or one category the spinner is left without a new adapter.
            if(categoryIds.size()>1){
                // Put the "show all" entry at the top of the list
                Collections.reverse(categoryIds);
                Collections.reverse(categoryNames);
                categoryIds.add(0);
                categoryNames.add("نمایش همه");
                Collections.reverse(categoryIds);
                Collections.reverse(categoryNames);
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                        R.layout.spinner_item, categoryNames);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                categorySpinner.setAdapter(dataAdapter);
                // Reselects the category the current results are filtered by; selectedCatId 0
                // picks "show all", and with no match the spinner keeps its default position.
                for(int i = 0 ; i < categoryIds.size() ; i++){
                    if(categoryIds.get(i)==selectedCatId){
                        categorySpinner.setSelection(i);
                        return;
                    }
                }
            }
            else {
                return;
            }
        }
        else {
            // On later pages "mosavabat" and "farhang" keep their category row visible.
            if (!listType.equals("mosavabat") && !listType.equals("farhang")) {
                // Every other kind hides the row on any page.
                categoryLayout.setVisibility(View.GONE);
            }
        }
    }

    private void findViews(){

            // The login key is read once here; every request sends this stored value.
            SessionManager session = new SessionManager(List_NewsActivity.this);
            sessionCode = session.getLoginKey();
            session.getUserType();


        // findViewById only works after setContentView, which onCreate calls before findViews.
        newsRecyclerView = (RecyclerView)findViewById(R.id.recycler_view_last_news);

        loadingPanel = (LinearLayout)findViewById(R.id.loadingPanel);

        categoryLayout = (LinearLayout)findViewById(R.id.lin_last_news_cat);
        categorySpinner = (Spinner)findViewById(R.id.spiner_last_news_cat);


        messageLayout = (LinearLayout)findViewById(R.id.pm_linear_layout);
        reloadButton = (Button)findViewById(R.id.pm_btn_reload);
        messageWebView = (WebView)findViewById(R.id.pm_webView1);
    }

    private void requestLastNews(final boolean loadMore){
        // The form fields below are read from the current fields at call time, so pageId,
        // searchWord and selectedCatId must be set before calling.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl+"app_files/registered_route/get_last_news.php");
        request.addBodyParameter("user_login_session_code", sessionCode);
        request.addBodyParameter("page_id", String.valueOf(pageId));
        request.addBodyParameter("search_word", searchWord);
        request.addBodyParameter("type_of_last_news", listType);
        request.addBodyParameter("cat_id", String.valueOf(selectedCatId));
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {
                loadingPanel.setVisibility(View.GONE);
                // A connection failure on a later page shows only the toast and leaves the rows in
                // place.
                if(!loadMore)
                    showMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p></body></html>", Boolean.TRUE);
                Toast.makeText(List_NewsActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onResponse(JSONObject response) {
                // The reply object is turned back into text and parsed again by handleResponse.
                messageLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                handleResponse(response.toString(), loadMore);
            }
        });
    }

    private void showMessage(String messageTxt,Boolean isError){
        messageLayout.setVisibility(View.VISIBLE);
        // The asset base URL lets relative image paths in the HTML load from the app's assets
        // folder.
        messageWebView.loadDataWithBaseURL("file:///android_asset/", messageTxt, "text/html", "utf-8", null);
        messageWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Error pages get the reload button, which calls setupList to fetch again.
        if(isError){
            reloadButton.setVisibility(View.VISIBLE);
        }
        else {
            reloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the new word, clears the rows, then calls setupList, which finds no rows and requests
     * page 0; the selected category is kept.
     */
    private void searchNews(String word){
        searchWord = word ;
        clearLists();
        messageLayout.setVisibility(View.GONE);
        setupList();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_list__news);

        try {
            // getExtras() returns null when the screen starts with no extras, so the call throws
            // and the catch sends the user to MainActivity.
            listType = getIntent().getExtras().getString("type_of_list", "news");
        }
        catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

            startActivity(new Intent(this, MainActivity.class));
            finish();
        }



        findViews();
        // Emptying the rows before setupList makes it request page 0 instead of reusing rows.
        clearLists();
        setupList();
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a failure no rows are held, so setupList fetches the first page again.
                messageLayout.setVisibility(View.GONE);
                setupList();
            }
        });


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Default title kept for any kind not listed in the switch below.
        toolbar.setTitle("اخبار و اطلاعیه ها");
        switch (listType){
            case "news":
                toolbar.setTitle("آخرین اخبار شهر");
                break;
            case "shahrdary":
                toolbar.setTitle(" دستاوردهای شهرداری باقرشهر");
                break;
            case "farhang":
                toolbar.setTitle(" بخش فرهنگی ");
                break;
            case "jalasat":
                toolbar.setTitle(" جلسات عمومی شورای اسلامی شهر");
                break;
            case "etelaeeyeha":
                toolbar.setTitle(" اطلاعیه ها");
                break;
            case "commissions":
                toolbar.setTitle(" کمیسیون های شورای اسلامی شهر");
                break;
            case "mosavabat":
                toolbar.setTitle(" مصوبات عمومی شورای اسلامی شهر");
                break;

        }
        setSupportActionBar(toolbar);

        NavigationView nvDrawer = (NavigationView) findViewById(R.id.nav_view);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.openDrawer,R.string.closeDrawer){

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState draws the toggle icon to match the drawer's current open or closed state.
        drawerToggle.syncState();


        NavigationView nv = findViewById(R.id.nav_view);
        if(nv!=null)
        {
            nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Flips the tapped item's checked state, closes the drawer and hands the item
                    // id to DrawerNavigator with this screen's name.
                    if(item.isChecked()){
                        item.setChecked(false);
                    }
                    else{
                        item.setChecked(true);
                    }
                    drawerLayout.closeDrawers();
                    new DrawerNavigator(List_NewsActivity.this,"List_NewsActivity").navigate(item.getItemId());
                    return true;
                }
            });
        }
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection comes from filling the spinner, not from the user
              spinnerChangeCount++;
                if(spinnerChangeCount > 1){
                    // The spinner position indexes categoryIds directly; searchNews("") then drops
                    // any search word and reloads from page 0.
                    selectedCatId = categoryIds.get(categorySpinner.getSelectedItemPosition());
                    searchNews("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(!listType.equals("commissions")) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            SearchView searchView =
                    (SearchView) MenuItemCompat.getActionView(searchItem);

            if (null != searchView) {
                searchView.setSearchableInfo(searchManager
                        .getSearchableInfo(getComponentName()));
                searchView.setIconifiedByDefault(false);


            }

            final EditText txtSearch = (EditText) searchView.findViewById(R.id.search_src_text);
            txtSearch.setHint("جستجو");
            View searchplate = searchView.findViewById(R.id.search_plate);
            ImageView v = (ImageView) searchView.findViewById(R.id.search_mag_icon);
            // Tapping the magnifier icon runs the same search as submitting the query.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Searches need at least 3 characters, e.g. "ab" only shows a toast.
                    if (txtSearch.getText().length() < 3) {
                        Toast.makeText(getBaseContext(),
                                "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();
                    } else {
                        searchNews(txtSearch.getText().toString());
                    }
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (query.length() < 3) {
                        Toast.makeText(getBaseContext(),
                                "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();
                    } else {
                        searchNews(query);
                    }

                    return true;

                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Returning true on every keystroke means typing alone never starts a search.
                    return true;
                }

            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The back menu item behaves like the system back button.
            case R.id.action_back:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



}
