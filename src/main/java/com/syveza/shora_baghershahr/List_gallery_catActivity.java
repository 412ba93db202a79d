/*
 * Shows a paged, single-column list of gallery categories fetched from the server, on a screen
 * with a toolbar and a navigation drawer. onCreate binds the views, empties the row lists and
 * calls setupRecyclerView, which requests page 0 through loadGalleryPage. handleResponse parses
 * each reply into three parallel lists that CatGalleryAdapter reads. Scrolling to the end of a
 * full list asks for the next page, with canLoadMore and pageIndex holding the paging state.
 * Network or parse failures show either an HTML error page with a reload button (first page) or a
 * toast (later pages), and a 403 status sends the user to LoginActivity.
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
import com.syveza.shora_baghershahr.adapter.CatGalleryAdapter;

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

public class List_gallery_catActivity extends AppCompatActivity {

    private RecyclerView recyclerView;


    /**
     * Parallel row lists: index i of ids, titles and imageUrls together describe one row. They
     * grow together in handleResponse and are handed to CatGalleryAdapter itself, so rows appended
     * here later are the rows the adapter shows.
     */
    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();

    private RecyclerView.Adapter adapter;
    private String sessionCode;
    private LinearLayout loadingPanel ;
    /**
     * Paging gate read by the scroll listener: true only after a page has loaded, false while a
     * next-page request is in flight or after a 403.
     */
    public boolean canLoadMore = false;
    private LinearLayout errorPanel;
    private WebView errorWebView;
    private Button reloadButton;
    private RecyclerView.LayoutManager gridLayoutManager ;
    /**
     * Zero-based page number sent as page_id. The scroll listener raises it before a next-page
     * request, and an append failure lowers it again.
     */
    private int pageIndex = 0;
    private DrawerLayout drawerLayout;
    private int itemOffset;
    @Override
    public void finish() {
        // Every finish of this screen plays the slide-down exit animation, including the one
        // triggered by the toolbar back item.
        super.finish();
        overridePendingTransition (R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_gallery_cat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("گالری تصاویر");
        setSupportActionBar(toolbar);
        final NavigationView nav= findViewById(R.id.nav_view);
        // Must run before setupRecyclerView, which uses recyclerView and loadingPanel and sends
        // sessionCode with its request.
        initViews();

        clearItems();
        setupRecyclerView();
        // Reload is offered only after first-page failures, when the list holds no rows: fetch again.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPanel.setVisibility(View.GONE);
                setupRecyclerView();
            }
        });

        ((NavigationView)findViewById(R.id.nav_view)).setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener(){
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // toggle the checked state of the item
                        if(menuItem.isChecked()) {menuItem.setChecked(Boolean.FALSE);}
                        else {menuItem.setChecked(Boolean.TRUE);}

                        // close drawer when item is tapped
                        drawerLayout.closeDrawers();

                        new DrawerNavigator(List_gallery_catActivity.this, "")
                                .navigate(menuItem.getItemId());
                        return true;
                    }
                }
        );

        // Assigned after the drawer item listener is registered; that listener only runs on a
        // later tap, by which time the field is set.
        drawerLayout = findViewById(R.id.drawer_layout);

        // Ties the drawer to the toolbar's navigation icon; both overrides only call through to
        // the toggle's own handling.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer)
        {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        // Makes the toolbar icon match whether the drawer is currently open or closed.
        actionBarDrawerToggle.syncState();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        if (id == R.id.action_back) {
            // For an activity this ends up in finish, so the overridden exit animation plays.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void clearItems(){
        ids.clear();
        titles.clear();
        imageUrls.clear();
        pageIndex =0;
    }

    /**
     * Installs a one-column grid and the paging scroll listener, then either fetches a page or
     * shows rows already held in the lists.
     */
    private void setupRecyclerView(){
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getApplicationContext(), 1);
        this.gridLayoutManager = gridLayoutManager;
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int totalItemCount,firstVisibleItem,visibleItemCount;
            // Captures the layout manager set just above; the listener reads its counts on every
            // scroll.
            GridLayoutManager layoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // load the next page once the end of the list is reached
                if(canLoadMore && ids.size()>29 && (visibleItemCount + firstVisibleItem >= totalItemCount) ) {
                    loadingPanel.setVisibility(View.VISIBLE);
                    pageIndex +=1;
                    // Cleared before the request so later scroll events cannot request the same
                    // page again; a response with query_sucsees 1 sets it back to true, and so
                    // does a failed request, which also steps pageIndex back.
                    canLoadMore = false;
                    itemOffset = 0;
                    try {loadingPanel.setVisibility(View.VISIBLE);loadGalleryPage(true);} catch (JSONException e) {e.printStackTrace();}
                }
            }
        });

        // Fewer than two rows means nothing real has been loaded, so the page at pageIndex is
        // fetched.
        if(ids.size()<2){
            try {loadingPanel.setVisibility(View.VISIBLE);loadGalleryPage(false);} catch (JSONException e) {e.printStackTrace();}
        }else{
                loadingPanel.setVisibility(View.GONE);
                // Derives the page number from the row count at 30 rows per page, for example 45
                // rows gives 1.
                pageIndex = ids.size()/30;
                adapter = new CatGalleryAdapter (List_gallery_catActivity.this, ids, titles, imageUrls);

                recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
                canLoadMore = true;
        }

    }

    private void initViews(){
        // The login key read here goes into the body of every gallery request.
        SessionManager session = new SessionManager(this);
        sessionCode = session.getLoginKey();
        session.getUserType();
        loadingPanel =  findViewById(R.id.loadingPanel);
        errorPanel = findViewById(R.id.pm_linear_layout);
        reloadButton =findViewById(R.id.pm_btn_reload);
        errorWebView = findViewById(R.id.pm_webView1);
        recyclerView = (RecyclerView) findViewById(R.id.image_list_recycler_view1);
    }

    /**
     * When append is false, a new adapter replaces the list and a failure shows the full error
     * page. When true, rows go onto the current list and a failure only shows a toast, so rows
     * already on screen stay visible, and the next scroll to the end asks for the page again.
     */
    private void loadGalleryPage(final boolean append) throws JSONException {
        // POSTs the session code and page number to the category gallery endpoint; the reply is
        // parsed as a JSON object before either callback runs.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl+"app_files/registered_route/get_last_cat_gallery.php");
        request.addBodyParameter("user_login_session_code",sessionCode);
        request.addBodyParameter("page_id",String.valueOf(pageIndex));
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {
                loadingPanel.setVisibility(View.GONE);
                if(!append){ showErrorPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p></body></html>", Boolean.TRUE); }
                // Lowers pageIndex and reopens paging, so the next scroll to the end retries the
                // same page.
                if(append){ pageIndex -=1; canLoadMore = true; }
                Toast.makeText(List_gallery_catActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                errorPanel.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                // Passes the reply on as text; handleResponse parses it again.
                handleResponse(response.toString(),append);
            }
        });
    }

    /**
     * Reads two status fields sent as numeric strings: success must be 1, then query_sucsees picks
     * the case: 1 adds rows, 403 requires login, 320 means no access, 404 means the user was not
     * found, and 23 on the first page means no rows. With any other value nothing changes. After
     * 23 on a later page canLoadMore stays false, so paging stops.
     */
    private void handleResponse(String response_data , boolean append){

        // Holds at most one toast to show at the end; the other messages are shown on the spot.
        Toast toast = null;
        int success = 0;
        int query_sucsees = 0;
        if (response_data!=null && !response_data.isEmpty()){
            try {
                JSONObject jsonObject = new JSONObject(response_data);

                try {
                    // A missing key or a non-numeric value lands in the inner catch and leaves
                    // both codes at 0, so none of the branches below match.
                    success = Integer.parseInt(jsonObject.getString("success"));
                    query_sucsees = Integer.parseInt(jsonObject.getString("query_sucsees"));
                }catch (Exception e){Toast.makeText(List_gallery_catActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();}

                if(success==1){
                    if(query_sucsees== 1){
                        // A missing list_res throws JSONException and takes the error path below.
                        JSONArray jsonArray = jsonObject.getJSONArray("list_res");
                        JSONObject item;
                        for (int i = 0, count = jsonArray.length(); i < count; i++)
                        {
                            item = jsonArray.getJSONObject(i);
                            ids.add(Integer.parseInt(item.getString("id")));
                            titles.add(item.getString("title"));
                            imageUrls.add(item.getString("image_url"));
                        }

                        // A first page gets a new adapter wrapped for scale-in animation; a later
                        // page keeps the current adapter, which already holds the grown lists.
                        if(!append){
                            adapter = new CatGalleryAdapter(List_gallery_catActivity.this,ids,titles,imageUrls);
                            recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
                        }else{
                            adapter.notifyItemInserted(ids.size());
                        }
                        canLoadMore = true;

                    }else if(query_sucsees==403){
                        loadingPanel.setVisibility(View.GONE);
                        canLoadMore = false;
                        Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        // An invalid session opens the login screen and closes this list.
                        Intent intentMain = new Intent(List_gallery_catActivity.this , LoginActivity.class);
                        startActivity(intentMain);
                        List_gallery_catActivity.this.finish();
                        overridePendingTransition (R.anim.fadeout, R.anim.fadein);

                    }else if(query_sucsees==320){
                        toast = Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG);
                    }else if(query_sucsees==404){
                        toast = Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG);
                    }else if(query_sucsees==23 && !append){
                        // An empty first page still gets a single placeholder row with id 0, so the
                        // list is never blank. canLoadMore is left as it was.
                        ids.add(0);
                        titles.add("ه");
                        imageUrls.add("ه");
                        adapter = new CatGalleryAdapter(List_gallery_catActivity.this,ids,titles,imageUrls);
                        recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
                        toast = Toast.makeText(getApplicationContext(), "موردی یافت نشد!", Toast.LENGTH_LONG);
                    }
                }
            } catch (JSONException e) {
                // Same handling as a network failure: the error page only for the first page, and
                // a page step back for a later one.
                if(!append){ showErrorPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", Boolean.TRUE); }
                if(append){ pageIndex -=1; canLoadMore = true; }
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                // Replaces nothing shown yet; the exception text is held and shown at the end.
                toast = Toast.makeText(List_gallery_catActivity.this, e.getMessage(), Toast.LENGTH_LONG);
            }
        }else {
            // A null or empty reply string is treated like a failed read.
            if(!append){ showErrorPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", Boolean.TRUE); }
            if(append){ pageIndex -=1; canLoadMore = true; }
            loadingPanel.setVisibility(View.GONE);
            toast = Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG);
        }

        if(toast!=null){toast.show();}
    }

    private void showErrorPage(String data, Boolean showReload){
        errorPanel.setVisibility(View.VISIBLE);
        // The asset base URL lets the page's relative image path load from the app's bundled
        // assets.
        errorWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
        errorWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Every caller in this activity passes true, so the reload button always appears with the
        // error page.
        if(showReload){
            reloadButton.setVisibility(View.VISIBLE);
        }else{
            reloadButton.setVisibility(View.GONE);
        }
    }
}
