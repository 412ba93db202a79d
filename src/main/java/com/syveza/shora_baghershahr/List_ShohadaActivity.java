/*
 * Shows a paged, searchable list of entries fetched from the server, with a drawer menu and a
 * search box in the toolbar. onCreate wires the views, clears the three parallel lists and calls
 * setupRecycler, which requests the first page through fetchList. onListResponse parses each
 * reply, appends rows to the lists, and then either builds the adapter or notifies it. Scrolling
 * to the end of a full list bumps pageIndex and fetches the next page, and hasMore keeps scrolling
 * from starting a second page request while one is pending. A search resets the lists and page and
 * starts over with the new word; failures on a first page show an HTML panel whose reload button
 * re-runs setupRecycler.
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

import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.ShahidListAdapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns all list state, and the adapter is constructed with these same list objects.
 * ids, subjects and imageAddresses are parallel: index i of each describes the same row.
 */
public class List_ShohadaActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Every append in onListResponse adds one element to each of the three lists, so their sizes
     * stay equal.
     */
    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<String> subjects = new ArrayList<>();
    private ArrayList<String> imageAddresses = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    /**
     * Set true after a page loads and false just before a next-page request is sent. The scroll
     * listener only loads more while it is true, and a failed request leaves it false, so paging
     * stays off until a later successful load or a setupRecycler call that takes its cached-list
     * branch.
     */
    public boolean hasMore = false ;
    private LinearLayout loadingPanel ;
    /**
     * Zero-based page number, sent as page_id; setupRecycler's cached-list branch recomputes it
     * from the row count at 30 rows per page.
     */
    private int pageIndex = 0;
    private DrawerLayout drawerLayout;
    private String userSessionCode ;
    private LinearLayout pmLayout ;
    private WebView pmWebView;
    private Button reloadButton ;
    /**
     * Sent as search_word with every request; it keeps this initial value until search replaces it
     * with the user's query.
     */
    private String searchWord = "1";

    /**
     * Reads the stored login key, which is sent with every list request, and looks up the views
     * the other methods use. It must run before setupRecycler or fetchList touches any of these
     * fields.
     */
    private void initViews(){
        SessionManager sessionManager = new SessionManager(this);
        userSessionCode = sessionManager.getLoginKey();
        sessionManager.getUserType();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_list_shohada);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        pmLayout = ( LinearLayout ) findViewById(R.id.pm_linear_layout) ;
        reloadButton = (Button) findViewById( R.id.pm_btn_reload) ;
        pmWebView = (WebView) findViewById(R.id.pm_webView1) ;
    }

    /**
     * Empties all three lists together and returns to page 0, so the next setupRecycler call takes
     * its fetch branch.
     */
    private void resetList(){
        ids.clear();
        subjects.clear();
        imageAddresses.clear();
        pageIndex = 0;
    }

    /**
     * Installs the layout manager and the paging scroll listener. It then either fetches the first
     * page or, when the lists already hold rows, rebuilds the adapter from them without a request.
     * A grid with one span lays rows out as a vertical list.
     */
    private void setupRecycler(){
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);



        // Paging trigger: once more than 29 rows are loaded and the last item is on screen, the
        // next page is requested. With 30 rows, 5 visible children and first visible position 25,
        // the test 5 + 25 >= 30 fires the load.
        recyclerView .addOnScrollListener( new RecyclerView.OnScrollListener() {
            int visibleItemCount, totalItemCount, firstVisibleItem;
            // Captured when the listener is created, after setLayoutManager above, so it is the
            // grid manager just installed.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (hasMore) {
                    if (ids.size() > 29 && (visibleItemCount + firstVisibleItem >= totalItemCount)) {

                            loadingPanel.setVisibility(View.VISIBLE) ;
                            // pageIndex is incremented and hasMore cleared before the request goes
                            // out, so more scroll events while it is pending cannot request the
                            // same page again.
                            pageIndex++;
                            hasMore = false;

                        try {
                            loadingPanel.setVisibility(View.VISIBLE) ;
                            fetchList(true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }
            }
        });
        // Fewer than two rows counts as empty: an empty list and the single placeholder row from a
        // not-found reply both lead to a fresh first-page request.
        if( ids.size() < 2 ){


            try {
                loadingPanel.setVisibility(View.VISIBLE) ;
                fetchList( false );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            loadingPanel.setVisibility(View.GONE) ;
            // Restores the page number from the row count by integer division at 30 rows per page:
            // 60 rows give page 2, and 45 rows give page 1.
            pageIndex = ids.size() / 30;

            adapter = new ShahidListAdapter(List_ShohadaActivity.this, ids, subjects, imageAddresses);
            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
            hasMore = true;

        }
    }

    /**
     * Posts the session code, current page and search word as form fields, then hands the JSON
     * reply to onListResponse as a string. loadMore tells both callbacks whether this is a first
     * page or an appended one, and both callbacks hide the loading panel.
     */
    private void fetchList( final boolean loadMore ) throws JSONException {
        final ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_shahid_list.php");

        request.addBodyParameter("user_login_session_code", userSessionCode);
        request.addBodyParameter("page_id", String.valueOf(pageIndex));
        request.addBodyParameter("search_word", searchWord);
        request.setPriority(Priority.MEDIUM) ;

        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError networkError) {
                loadingPanel.setVisibility(View.GONE) ;
                // Only a first-page failure covers the screen with the HTML panel and reload
                // button; a failed next page leaves the rows already shown in place.
                if( !loadMore ){

                    showHtmlMessage( "<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'>" +
                            "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>" +
                            "<p align='center' >  مشکل در اتصال با سرور </p>" +
                            "<p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p>" +
                            "</body></html>", true );
                }
                // The toast appears on every network error, whether for a first page or a later
                // one.
                Toast.makeText(List_ShohadaActivity.this,
                        "خطا در برقراری ارتباط",
                        Toast.LENGTH_LONG).show();
            }


            @Override
            public void onResponse(JSONObject responseBody) {

                // A successful reply hides any earlier error panel before the rows are processed.
                pmLayout.setVisibility(View.GONE) ;
                loadingPanel.setVisibility(View.GONE) ;
                onListResponse( responseBody.toString(), loadMore ) ;
            }
        });
    }

    /**
     * success and query_success stay 0 if either field is missing or not numeric, and then nothing
     * below runs except the toast from the inner catch. For query_success, 1 appends rows, 23
     * shows a placeholder on a first page, 403 sends the user to login, and 404 and 320 only show
     * a toast. Any other value does nothing.
     */
    private void onListResponse( String response, boolean loadMore ){
        int success = 0 ;
        int query_success = 0 ;

        // An empty or null body is handled like a transport failure: the same first-page panel
        // plus a toast.
        if( response != null && !response.isEmpty() ) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                try {
                    // Status fields are read with getString and then parsed, so a status sent as a
                    // JSON number or as numeric text gives the same int.
                    success = Integer.parseInt(jsonResponse.getString("success"));
                    query_success = Integer.parseInt(jsonResponse.getString("query_sucsees"));
                } catch ( Exception e ){
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                if (success == 1) {

                    if (query_success == 1) {

                        // Each element must carry id, subject and images_address. A JSONException
                        // on any of them jumps to the catch below, and rows of that page appended
                        // before the failing element stay in the lists.
                        JSONArray listJson = jsonResponse.getJSONArray("list_res");

                        int n = listJson.length();
                        int id;
                        String subject;
                        String imagesAddress;
                        JSONObject jsonObject;
                        for (int i = 0; i < n; i++) {
                            jsonObject = listJson.getJSONObject(i);


                            id = Integer.parseInt(jsonObject.getString("id"));
                            subject = jsonObject.getString("subject");
                            imagesAddress = jsonObject.getString("images_address");

                            ids.add(id);
                            subjects.add(subject);
                            imageAddresses.add(imagesAddress);
                        }
                        // The adapter is built over these lists on the first page; later pages
                        // only pass the new total size to notifyItemInserted.
                        if( !loadMore ) {
                            // On a first page the adapter is built fresh and wrapped in
                            // AlphaInAnimationAdapter so that rows fade in.
                            adapter = new ShahidListAdapter(List_ShohadaActivity.this, ids, subjects, imageAddresses);
                            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                        } else {
                            adapter.notifyItemInserted( ids.size() );
                        }
                        // Re-enables paging; the scroll listener still needs at least 30 rows
                        // before it asks for more.
                        hasMore = true;

                    } else if ( query_success == 23 && !loadMore ) {
                        // The placeholder goes into the same lists the adapter shows, on a first
                        // page only: a later page with nothing found adds no row. hasMore is not
                        // set, so no paging follows it.
                        ids.add(0) ;
                        subjects.add("موردی یافت نشد" ) ;
                        imageAddresses.add( "ه" ) ;
                        adapter = new ShahidListAdapter( List_ShohadaActivity.this, ids, subjects, imageAddresses ) ;
                        recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));

                        Toast toast = Toast.makeText(getApplicationContext(),
                                "موردی سافت نشد!",
                                Toast.LENGTH_LONG);
                        toast.show();
                    } else if( query_success == 403 ) {
                        // Stops paging and replaces this screen with LoginActivity. finish removes
                        // this activity, so Back does not return to it, and the transition
                        // override is placed after startActivity and finish, where the platform
                        // applies it.
                        loadingPanel.setVisibility(View.GONE) ;
                        hasMore = false;

                        Toast toast = Toast.makeText(getApplicationContext(),
                                "نیاز به ورود به سیستم برای انجام این درخواست میباشد",
                                Toast.LENGTH_LONG);
                        toast.show();
                        toast = Toast.makeText(getApplicationContext(),
                                "لطفا ابتدا به برنامه وارد شوید",
                                Toast.LENGTH_LONG);
                        toast.show();

                        Intent myIntent = new Intent( List_ShohadaActivity.this , LoginActivity.class );
                        List_ShohadaActivity.this.startActivity(myIntent);
                        List_ShohadaActivity.this.finish();
                        List_ShohadaActivity.this.overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    } else if ( query_success == 404 ) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "مشکلی در یافتن اطلاعات کاربر!",
                                Toast.LENGTH_LONG);
                        toast.show();
                    }else if ( query_success == 320 ){
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG);
                        toast.show();
                    }


                }
            } catch (JSONException e) {
                // On a first page, a malformed reply gets the same panel as an empty one. The
                // three toasts that follow show a generic message, the parser's message and the
                // raw reply text.
                if ( !loadMore ){
                    showHtmlMessage( "<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'>" +
                            "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>" +
                            "<p align='center' >خطا در دریافت اطلاعات </p>" +
                            "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>" +
                            "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>" +
                            "</body></html>", true );
                }
                loadingPanel.setVisibility(View.GONE) ;
                Toast.makeText(getApplicationContext(),
                        "مشکلی روی داده است",
                        Toast.LENGTH_LONG).show();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(this, response, Toast.LENGTH_LONG).show();
            }

        } else {
            if ( !loadMore ){
                showHtmlMessage( "<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'>" +
                        "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>" +
                        "<p align='center' >خطا در دریافت اطلاعات </p>" +
                        "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>" +
                        "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>" +
                        "</body></html>", true );
            }
            loadingPanel.setVisibility(View.GONE) ;
            Toast toast = Toast.makeText(getApplicationContext(),
                    "خطا در دریافت اطلاعات",
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Loads the message into the panel's WebView with the app's asset folder as base URL, so
     * relative paths such as the image in the markup resolve to bundled assets. showReload decides
     * whether the reload button is shown, and every call here passes true.
     */
    private void showHtmlMessage(String htmlMessage, Boolean showReload) {

        pmLayout.setVisibility(View.VISIBLE) ;
        pmWebView.loadDataWithBaseURL("file:///android_asset/", htmlMessage, "text/html", "utf-8", null);
        pmWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (showReload)
            reloadButton.setVisibility(View.VISIBLE );
        else
            reloadButton.setVisibility(View.GONE );
    }

    /**
     * Starts a new query: stores the word, clears the lists and page as resetList does, and hides
     * any error panel. setupRecycler then fetches page 0, since the lists are now empty.
     */
    private void search( final String searchWord ){

        this.searchWord = searchWord ;
        pageIndex = 0;
        ids.clear();
        subjects.clear() ;
        imageAddresses.clear();
        pmLayout.setVisibility(View.GONE) ;
        setupRecycler();


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initViews must fill the view fields before resetList and
        // setupRecycler, which start the first request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list__shohada);

        initViews();
        resetList();
        setupRecycler();

        // Reload hides the panel and runs setupRecycler again. With fewer than two rows it
        // re-requests page 0 for the current search word.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pmLayout.setVisibility(View.GONE) ;
                setupRecycler();
            }
        });

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle( "شهدای باقرشهر" );
        setSupportActionBar( toolbar );
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        // The toggle links the drawer to the toolbar's navigation icon, and syncState below sets
        // the icon to match whether the drawer is open or closed.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        drawerLayout.setDrawerListener( drawerToggle );
        drawerToggle.syncState();


        NavigationView navView = (NavigationView) findViewById( R.id.nav_view ) ;

        if ( navView != null ) {
            // Each drawer selection flips the item's checked mark, closes the drawer, and hands
            // the item id to DrawerNavigator together with this activity's name.
            navView.setNavigationItemSelectedListener( new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem ) {
                    if( menuItem.isChecked() )
                        menuItem.setChecked( false );
                    else
                        menuItem.setChecked( true );

                    drawerLayout.closeDrawers();
                    DrawerNavigator navigator = new DrawerNavigator( List_ShohadaActivity.this, "List_ShohadaActivity" ) ;
                    navigator.navigate( menuItem.getItemId() );
                    return true;
                }
            } );
        }





    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchViewItem = menu.findItem(R.id.action_search);

        // Ties the toolbar SearchView to this activity's searchable configuration.
        // setIconifiedByDefault(false) keeps the text field expanded instead of collapsed to an
        // icon.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        if ( searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
        }

        final EditText searchText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchText.setHint( "جستجو" );

        searchView.findViewById(androidx.appcompat.R.id.search_plate);

        ImageView mSearchViewImageMagnifier = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        // Tapping the magnifier icon applies the same three-character minimum as submitting from
        // the keyboard, so a word of two characters or fewer never reaches search.
        mSearchViewImageMagnifier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (  searchText.getText().length() < 3 ){
                    Toast.makeText( getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();
                }else {
                    search(searchText.getText().toString());
                }
            }
        });

        final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks typing as handled; nothing is requested until the query is
                // submitted.
                return true;
            }


            @Override
            public boolean onQueryTextSubmit(String query) {
                if (  query.length() < 3 ){
                    Toast.makeText( getBaseContext(), "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT).show();
                }else {


                    search(query);
                }
                // Returning true tells SearchView the submit was handled here, so it does not fire
                // its default search intent.
                return true;
            }
        };

        searchView.setOnQueryTextListener( queryTextListener ) ;


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the back item is handled here, where it behaves like the system Back button; all
        // other items go to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if ( id == R.id.action_back ){
            this.onBackPressed();
            return true ;
        }

        return super.onOptionsItemSelected(item);
    }
}
