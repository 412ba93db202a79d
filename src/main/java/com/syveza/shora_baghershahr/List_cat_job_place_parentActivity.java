/*
 * Shows a paged, single-column list of parent job-place categories that it fetches by POST from
 * the server. onCreate reads the is_public extra, binds the views, resets the lists and calls
 * loadList, which installs a scroll listener and requests page 0. requestPage posts the session
 * code, pageId, search word and public flag, and passes the reply text to showResponse.
 * showResponse appends rows to the shared ids and subjects lists, then either builds the adapter
 * or notifies it, and routes failures to an HTML error page or to toasts. The pageId and
 * canLoadMore fields coordinate paging between the scroll listener and the response handlers.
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
import android.widget.TextView;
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
import com.syveza.shora_baghershahr.adapter.ParentPlaceAdapter2;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_cat_job_place_parentActivity extends AppCompatActivity {
    //global parameters
    private RecyclerView recyclerView;
    /**
     * errorLayout holds the WebView error page and the reload button, and loadingPanel is made
     * visible while a request is pending.
     */
    private LinearLayout loadingPanel,errorLayout;
    private Button reloadButton;
    private WebView webView;
    private DrawerLayout drawerLayout;
    /**
     * The raw adapter is kept here so that load-more replies can notify it, while the RecyclerView
     * itself holds it wrapped in an AlphaInAnimationAdapter.
     */
    private RecyclerView.Adapter adapter;
    private TextView newJobText;

    /**
     * Parallel lists, where index i of ids and subjects describes the same row. The adapter
     * receives these same list objects, so rows appended here appear once the adapter is notified.
     */
    private ArrayList<Integer> ids=new ArrayList<>();
    private ArrayList<String> subjects=new ArrayList<>();


    /**
     * True means "ready to fetch the next page". It is cleared while a page
     * request is in flight and set again after a successful page arrives or a next page fails.
     */
    public boolean canLoadMore = false;
    /**
     * Zero-based page index, sent as page_id. The scroll listener moves it forward, and a failed
     * load-more moves it back.
     */
    private int pageId=0;

    private String sessionCode ;
    /**
     * Sent as is_public, and passed to the adapter and the child screen. When it is 1 and only one
     * row arrives, the category choice is skipped.
     */
    private int showPublic;
    /**
     * Parses one server reply. loadMore is false for the first page, which builds a new adapter
     * and shows the full error page on failure. It is true for later pages, which notify the
     * existing adapter and step pageId back on failure.
     */
    private void showResponse(String response,boolean loadMore){

        if (response!= null && !response.isEmpty() ){
            try {
                JSONObject json = new JSONObject(response);
                // Both codes start at 0, so a reply that lacks either field or holds a non-number
                // shows the toast and then matches no branch below, adding no rows.
                int success=0;
                int query_sucsees=0;
                try {
                    success = Integer.parseInt(json.getString("success"));
                    query_sucsees = Integer.parseInt(json.getString("query_sucsees"));
                }
                catch (Exception ex){
                    Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
                }

                if (success==1){
                    if (query_sucsees==1){
                        // Each element of list_res gives one row: "id" is parsed from a numeric
                        // string and "subject" is kept as text, both appended to the end of the
                        // lists.
                        JSONArray jsonArray = json.getJSONArray("list_res");
                        int count = jsonArray.length();
                        for(int i=0; i<count; i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ids.add(Integer.parseInt(jsonObject.getString("id")));
                            subjects.add(jsonObject.getString("subject"));
                        }
                        // When is_public is 1 and exactly one row is held, the child list opens
                        // directly with that id as a string, and this activity finishes. Paging
                        // starts only at 30 or more rows, so a one-row list can come only from the
                        // first page.
                        if (showPublic==1&&ids.size()==1){
                            Intent intent = new Intent(this, List_Cat_job_place_childActivity.class);
                            intent.putExtra("id",""+ids.get(0));
                            intent.putExtra("show_public",showPublic+"");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                            finish();
                        }

                        // On the first page, a new adapter over the shared lists replaces any
                        // earlier one.
                        if(!loadMore){
                            adapter = new ParentPlaceAdapter2(List_cat_job_place_parentActivity.this, ids, subjects,showPublic);
                            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                        }
                        else {
                            adapter.notifyItemInserted(ids.size());
                        }

                        // Re-enables scroll paging. A failed next page sets it back to true as well,
                        // after stepping back to the page before.
                        canLoadMore =true;
                    }
                    else {
                        // Server codes in query_sucsees are handled here. 403 sends the user to
                        // LoginActivity, turns paging off and closes this screen. 320, 404 and 23
                        // only show a toast, and any other value does nothing. In all these
                        // branches canLoadMore is not set back to true.
                        if(query_sucsees==403){
                            loadingPanel.setVisibility(View.GONE);
                            canLoadMore=false;
                            Toast.makeText(getApplicationContext(),"نیاز به ورود به سیستم برای انجام این درخواست میباشد",Toast.LENGTH_LONG).show();

                            Toast.makeText(getApplicationContext(),"لطفا ابتدا به برنامه وارد شوید",Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.fadeout,R.anim.fadein);
                        }
                        else if(query_sucsees==320){
                            Toast.makeText(getApplicationContext(),"شما دسترسی لازم برای مشاهده این صفحه را ندارید",Toast.LENGTH_LONG).show();
                        }
                        else if(query_sucsees==404){
                            Toast.makeText(getApplicationContext(),"مشکلی در یافتن اطلاعات کاربر!",Toast.LENGTH_LONG).show();
                        }
                        else if(query_sucsees==23){
                            Toast.makeText(getApplicationContext(),"موردی سافت نشد!",Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }catch (JSONException e) {
                // A full error page is shown only for the first page. A failed load-more keeps the
                // rows already on screen, and the next scroll to the end asks for its page again.
                if (!loadMore)
                    showErrorPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>",true);
                else {
                    // Undoes the increment made by the scroll listener before the request, so a
                    // failed page 2 returns pageId to 1.
                    pageId--;
                    canLoadMore = true;
                }
                // The loading panel is hidden on every parse failure, whether it is the first page
                // or a later one.
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
                Toast.makeText(this,response,Toast.LENGTH_LONG).show();
            }
        }
        else {
            // A null or empty reply shows the error page only on the first page, and pageId and
            // canLoadMore are left as they are.
            if (!loadMore)
                showErrorPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>",true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets paging to page 0 without touching the adapter. loadList must follow, so that it sees
     * fewer than 2 rows and requests page 0 again.
     */
    private void clearList(){
        ids.clear();
        subjects.clear();
        pageId=0;
    }

    /**
     * Sets up a one-column grid and the paging listener. It then either fetches page 0 or, when
     * rows are already held, rebuilds the adapter from them without a request.
     */
    private void loadList(){
        //gridView size
        final int gridSize=1;
        //setup gridView
        final GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(),gridSize);
        recyclerView.setLayoutManager(layoutManager);

        //scroll listner, one for each load, over the layout manager just set
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //declaire vars
            GridLayoutManager layoutManager;
            int visibleItemCount=0;
            int totalItemCount=0;
            int firstVisibleItemPosition=0;

            {
                // This instance initializer reads the layout manager set just above, so
                // setLayoutManager must run before the listener is created.
                layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //fill vars
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // A next page is asked for only once at least 30 rows are held, that is, a full
                // first page, so a shorter first list never pages. The end test checks whether the
                // last row is on screen. For example, 10 visible children starting at position 20
                // of 30 items give 10 + 20 >= 30, which triggers the request.
                if(canLoadMore&&(ids.size()>29))
                    if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount) ) {
                        loadingPanel.setVisibility(View.VISIBLE);
                        // pageId is advanced before the request, and canLoadMore is cleared so
                        // further scroll events cannot send a duplicate request while this one is
                        // pending.
                        pageId++;
                        canLoadMore = false;
                        //get list for page "page_id"
                        try {
                            loadingPanel.setVisibility(View.VISIBLE);
                            requestPage(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

            }
        });

        // Fewer than 2 rows counts as nothing loaded, so page 0 is requested. This is the path
        // taken from onCreate after clearList, and from the reload button when the list is empty.
        if(ids.size()<2){
            try {
                loadingPanel.setVisibility(View.VISIBLE);
                requestPage(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            loadingPanel.setVisibility(View.GONE);
            // Treats 30 rows as one page: 60 held rows give pageId 1, the last page held, so the
            // next scroll increment requests page 2.
            pageId=(ids.size()-1)/30;
            // The rows already held are shown again without a network call, and paging is
            // re-enabled from the page computed above.
            adapter = new ParentPlaceAdapter2(this, ids, subjects,showPublic);
            recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
            canLoadMore =true;
        }
    }

    /**
     * Reads the login key that is sent as user_login_session_code, finds the views, and wires the
     * new-job text. That text opens Send_Job_Info_ReqActivity only when NetworkChecker reports a
     * network, and otherwise shows a toast.
     */
    private void bindViews(){

        SessionManager sessionManager = new SessionManager(this);
        sessionCode =sessionManager.getLoginKey();
        sessionManager.getUserType();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_list);
        loadingPanel=(LinearLayout) findViewById(R.id.loadingPanel);
        errorLayout=(LinearLayout) findViewById(R.id.pm_linear_layout);
        reloadButton = (Button) findViewById(R.id.pm_btn_reload);
        webView = (WebView)findViewById(R.id.pm_webView1);
        newJobText = (TextView) findViewById(R.id.txt_new_job);

        newJobText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NetworkChecker networkChecker = new NetworkChecker(List_cat_job_place_parentActivity.this);
                if (!networkChecker.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date,
                            Toast.LENGTH_LONG).show();

                } else {

                    Intent intent = new Intent(List_cat_job_place_parentActivity.this, Send_Job_Info_ReqActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
    }

    /**
     * Sends the current pageId, so callers must set pageId before calling. The listener then calls
     * showResponse with the same loadMore flag, which keeps first-page and load-more handling
     * apart.
     */
    private void requestPage(final boolean loadMore) throws JSONException {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(
                MainActivity.baseUrl + "app_files/registered_route/get_cat_job_place_parent.php"
        );

        request.addBodyParameter("user_login_session_code", sessionCode);
        request.addBodyParameter("page_id", String.valueOf(pageId));
        // searchWord is a field initialised to "1", and this class does not change it, so every
        // request sends the same value.
        request.addBodyParameter("search_word", searchWord);
        request.addBodyParameter("is_public", String.valueOf(showPublic));

        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override public void onResponse(JSONObject response) {
                // Any successful HTTP reply hides the error layout before the reply is parsed. An
                // error page left from an earlier attempt therefore disappears even when this
                // reply carries a server error code.
                errorLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);

                showResponse(response.toString(),loadMore);

            }
            @Override public void onError(ANError networkError) {
                loadingPanel.setVisibility(View.GONE);
                // Same rule as in showResponse: the error page replaces the list only on the first
                // page. A failed load-more shows just a toast and steps back to the page before, so
                // that the next scroll to the end asks for the failed page again.
                if (!loadMore) {

                    showErrorPage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> " +

                            "</p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید" +
                            " و اتصال خود به اینترنت را بررسی نمایید" +

                            " </p></body></html>",true);
                }
                else {
                    pageId--;
                    canLoadMore = true;
                }
                Toast.makeText(List_cat_job_place_parentActivity.this,"خطا در برقراری ارتباط",Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Loads the given HTML into the WebView with the app asset folder as base URL, so the relative
     * images/ path in the markup is resolved from the assets. showReloadBtn chooses whether the
     * reload button is visible, and every caller here passes true.
     */
    private void showErrorPage(String data,Boolean showReloadBtn) {
        errorLayout.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8",null);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (showReloadBtn) {
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.GONE);
        }
    }
    /**
     * Sent as search_word with every page request.
     */
    private String searchWord="1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_cat_job_place_parent);
        try {
            // The is_public extra is read as a string. A missing extras bundle or a non-numeric
            // value shows a toast and leaves showPublic at 0.
            showPublic=Integer.parseInt(getIntent().getExtras().getString("is_public","0"));
        }catch (Exception ex){
            Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
        }

        // The order matters. bindViews sets sessionCode and the views that loadList and
        // requestPage use, and clearList resets pageId to 0 before the first request.
        bindViews();
        clearList();
        loadList();
        //Hide errorPage layout and reload when pressed
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload hides the error page and runs loadList again, which with fewer than 2
                // rows held requests page 0 again.
                errorLayout.setVisibility(View.GONE);
                loadList();
            }
        });

        //Add Navigation Drawer
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("دسته بندی مشاغل");
        setSupportActionBar(toolbar);
        NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer){
            @Override public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }
            @Override
            public void onDrawerOpened(View drawerView){
                super.onDrawerOpened(drawerView);

            }
        };
        // Ties the toolbar's drawer icon to the drawer's open and closed state. syncState then
        // draws the icon for the state the drawer is in now.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        if (navView != null) {
            navView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // Flips the checked state of the tapped item and closes the drawer.
                            // The screen change is left to DrawerNavigator, which is given this
                            // activity's name as a string.
                            if (menuItem.isChecked()) menuItem.setChecked(false);
                            else menuItem.setChecked(true);
                            //Closing drawer on item click
                            drawerLayout.closeDrawers();
                            new DrawerNavigator(List_cat_job_place_parentActivity.this,"List_cat_job_place_parentActivity")
                                    .navigate(menuItem.getItemId());

                            return true;
                        }
                    }
            );
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        // Handle menuItem selections

        switch (menuItem.getItemId()) {
            // The back item from menu_main_back acts like the system back button, and every other
            // item goes to the superclass.
            case R.id.action_back:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
