/*
 * Shows the councils of one council period as a paged grid, fetched from a server by POST with the
 * login session code, a zero-based page number and the period id from the launching intent. Each
 * reply is parsed into five parallel lists that the grid adapter reads directly. Scrolling to the
 * end of a full page asks for the next one, and the canLoadMore flag lets only one such request
 * run at a time. Failures on the first page show a local HTML message with a reload button, while
 * failures on later pages only show toasts. The toolbar, navigation drawer and back menu item move
 * to other screens.
 */
package com.syveza.shora_baghershahr;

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
import com.syveza.shora_baghershahr.adapter.LastNewsAdapter;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_of_cuncilActivity extends AppCompatActivity
{

    private String subject;
    /**
     * Parallel lists: index i in each list describes the same council, so every add must touch all
     * five to keep them the same length. The adapter is given these same list objects, so new rows
     * appear once it is notified or rebuilt.
     */
    private ArrayList<Integer> CouncilIdList = new ArrayList<Integer>();

    private ArrayList<String> CouncilNameList = new ArrayList<String>();
    private ArrayList<String> CouncilImageAdressList = new ArrayList<String>();
    private ArrayList<String> CouncilPeriodList = new ArrayList<String>();
  private  ArrayList<String> CouncilSubjectList=new ArrayList<String>();
    private WebView webView;
    private LinearLayout loadingPanel;
    private LinearLayout pmLinearLayout;
    private Button reloadButton;
    private TextView subjectText;

    /**
     * Parsed in onCreate from the "id" extra and sent as period_id with every request. If reading
     * the extras fails, it stays 0.
     */
    private int period_id;
    /**
     * Zero-based page index sent as page_id. The scroll listener increments it before it asks for
     * the next page.
     */
    private int _page = 0;
    private RecyclerView.Adapter mAdapter;

    private String user_login_session_code;

    /**
     * Must run before initList, because initList uses recyclerView and loadingPanel, and
     * requestPage sends the session code stored here.
     */
    private void bindViews()
    {
        SessionManager session = new SessionManager(this);
        user_login_session_code = session.getLoginKey();
        session.getUserType();
        subjectText = (TextView) findViewById(R.id.txt_subject);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_last_news);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        pmLinearLayout = (LinearLayout) findViewById(R.id.pm_linear_layout);
        reloadButton = (Button) findViewById(R.id.pm_btn_reload);
        webView = (WebView) findViewById(R.id.pm_webView1);
    }

    /**
     * The asset base URL lets the relative image path in the error HTML resolve to the app's
     * assets. showReload decides whether the reload button is shown.
     */
    private void showHtml(String text, Boolean showReload)
    {
        pmLinearLayout.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("file:///android_asset/", text,
                "text/html", "utf-8", null);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (showReload)
            reloadButton.setVisibility(View.VISIBLE);
        else
            reloadButton.setVisibility(View.GONE);
    }

    /**
     * Sets up the grid and either asks for page 0 or, when lists are already filled, rebuilds the
     * adapter from them. The reload button also calls this method.
     */
    private void initList() {
        int columnCount = 2;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Screen width in dp, then one column per 160 dp. For example, 1080 px at density 3.0
            // gives 360 dp, so 360 / 160 gives 2 columns. If anything here throws, the count falls
            // back to 2.
            float dpWidth = displayMetrics.widthPixels / Resources.getSystem().getDisplayMetrics().density;
            columnCount = (int) (dpWidth / 160);
        } catch (Exception e) {
            columnCount = 2;
        }
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), columnCount);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            GridLayoutManager layoutManager;

            int pastVisibleItems, visibleItemCount, totalItemCount;

            {
                // The instance initializer captures the layout manager set just above, so the
                // listener must be added after setLayoutManager.
                layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // Fires when the last item is on screen, at least one full page of 30 is held, and
                // no request is pending. For example, first visible 26 plus 4 visible gives 30,
                // which is at least a total of 30, so it triggers. canLoadMore is cleared at once
                // so further scroll events don't send duplicate requests.
                if (canLoadMore && (CouncilIdList.size() > 29) && (pastVisibleItems + visibleItemCount) >= totalItemCount) {
                    _page++;
                    canLoadMore = false;
                    try {
                        requestPage(true);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        // With fewer than two items, nothing or only the not-found placeholder is held, so page 0
        // is fetched instead of reusing the lists.
        if (CouncilIdList.size() < 2) {
            try {
                requestPage(false);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        } else {
            loadingPanel.setVisibility(View.GONE);
            // The page counter is rebuilt as the last page held, at 30 per page, e.g. 75 items
            // give 2 and 60 give 1.
            _page = (CouncilIdList.size() - 1) / 30;
            mAdapter = new LastNewsAdapter(this, CouncilIdList, CouncilNameList, CouncilImageAdressList,CouncilPeriodList,CouncilSubjectList);
            recyclerView.setAdapter(new AlphaInAnimationAdapter(mAdapter));
            canLoadMore = true;
        }

    }

    /**
     * Paging gate: set true only after a page is added or the adapter is rebuilt from held lists.
     * A 403 reply or a request error leaves it false, which stops further paging requests until
     * initList runs again.
     */
    public boolean canLoadMore = false;
    private RecyclerView recyclerView;

    /**
     * isPaging separates the first page from later pages. The first page builds a new adapter and
     * shows the HTML error page on failure. A later page appends to the lists and reports failures
     * only by toast.
     */
    private void handleResponse(String response, boolean isPaging) {
        if (response == null || response.isEmpty()) {
            if (!isPaging)
                showHtml("<html><head> </head> "
                        + "<body dir='rtl' style='background-color:#EEEEEE'>"
                        + "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>"
                        + "<p align='center' >خطا در دریافت اطلاعات </p>"
                        + "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>"
                        + "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>"
                        + "</body></html>", true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
            return;
        }

        // Stays 0 if the status fields are missing or not numeric. With success left at 0, nothing
        // after the toast below runs.
        int query_sucsees = 0;

        try {

            JSONObject obj = new JSONObject(response);

            int success = 0;

            try {
                // The fields are read as strings and parsed, so the server may send them either as
                // JSON numbers or as numeric strings.
                success = Integer.parseInt(obj.getString("success"));
                query_sucsees = Integer.parseInt(obj.getString("query_sucsees"));
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            if (success == 1) {
                if (query_sucsees == 1) {
                    // Each entry must carry id, council_name, pre_image_address, is_current_period
                    // and post_subject. A missing key throws JSONException, which is handled by
                    // the catch below.
                    JSONArray jsonArray = obj.getJSONArray("list_res");

                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject council = jsonArray.getJSONObject(i);
                        CouncilIdList.add(Integer.parseInt(council.getString("id")));
                        CouncilNameList.add(council.getString("council_name"));
                        CouncilImageAdressList.add(council.getString("pre_image_address"));
                        CouncilPeriodList.add(council.getString("is_current_period"));
                        CouncilSubjectList.add(council.getString("post_subject"));
                    }

                    // The first page wraps a new adapter in AlphaInAnimationAdapter. Later pages
                    // keep the existing adapter, because it already reads the grown lists.
                    if (!isPaging) {
                        mAdapter = new LastNewsAdapter(this, CouncilIdList, CouncilNameList, CouncilImageAdressList,CouncilPeriodList,CouncilSubjectList);
                        recyclerView.setAdapter(new AlphaInAnimationAdapter(mAdapter));
                    } else
                        mAdapter.notifyItemInserted(CouncilIdList.size());

                    canLoadMore = true;
                } else if (query_sucsees == 403) {
                    loadingPanel.setVisibility(View.GONE);
                    canLoadMore = false;
                    Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                    Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                } else if (query_sucsees == 320)
                    Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();
                else if (query_sucsees == 404)
                    Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();
                else if (query_sucsees == 23) {

                    // The placeholder uses id 0 and fills all five lists, so they stay the same
                    // length. It stands only for an empty first page: a later page with nothing
                    // more keeps the rows listed, and paging stays off.
                    if (!isPaging) {
                        CouncilIdList.add(0);
                        CouncilNameList.add("موردی یافت نشد");
                        CouncilImageAdressList.add("ه");
                        CouncilPeriodList.add("0");
                        CouncilSubjectList.add("منسب");
                        mAdapter = new LastNewsAdapter(this, CouncilIdList, CouncilNameList, CouncilImageAdressList,CouncilPeriodList,CouncilSubjectList);
                        recyclerView.setAdapter(new AlphaInAnimationAdapter(mAdapter));
                    }
                    Toast.makeText(getApplicationContext(), "موردی یافت نشد!", Toast.LENGTH_LONG).show();
                }

            }

        } catch (JSONException e) {

            // Same error page as an empty reply, shown only on the first page. For later pages the
            // rows already listed stay visible.
            if (!isPaging) {
                showHtml("<html><head> </head> "
                        + "<body dir='rtl' style='background-color:#EEEEEE'>"
                        + "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>"
                        + "<p align='center' >خطا در دریافت اطلاعات </p>"
                        + "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>"
                        + "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>"
                        + "</body></html>", true);
            }
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            Toast.makeText(this, response, Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Sends one asynchronous POST to MainActivity.baseUrl plus the council route. _page and
     * period_id are read when the call is made, so the scroll listener must update _page before
     * calling this. The reply arrives in the listener below.
     */
    private void requestPage(final boolean isPaging) throws JSONException {
        // Kept in a local variable because inside the anonymous listener, this refers to the
        // listener, not the activity.
        final Context context = this;
        String url = MainActivity.baseUrl + "app_files/registered_route/get_councils_of_period.php";
        ANRequest.PostRequestBuilder httpRequest = AndroidNetworking.post(url);
        httpRequest.addBodyParameter("user_login_session_code", user_login_session_code);
        httpRequest.addBodyParameter("page_id", String.valueOf(_page));
        httpRequest.addBodyParameter("period_id", String.valueOf(period_id));

        httpRequest.setPriority(Priority.MEDIUM);
        httpRequest.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError networkError) {
                // A network or HTTP failure hides the spinner. Only a first-page failure shows the
                // HTML page with reload, and canLoadMore is left as it was.
                loadingPanel.setVisibility(View.GONE);
                if (!isPaging) {
                    showHtml("<html><head> </head> "
                            + "<body dir='rtl' style='background-color:#EEEEEE'>"
                            + "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>"
                            + "<p align='center' >  مشکل در اتصال با سرور </p>"
                            + "<p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p>"
                            + "</body></html>", true);
                }
                Toast.makeText(context, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // Hides any earlier error panel. The object is turned back into a string because
                // handleResponse takes text and parses it itself.
                pmLinearLayout.setVisibility(View.GONE);
                String response = jsonObject.toString();
                loadingPanel.setVisibility(View.GONE);
                handleResponse(response, isPaging);
            }
        });
    }

    /**
     * Empties the id, name and image lists and sets the page counter back to 0, so the next
     * request asks for page 0.
     */
    private void clearLists() {
        CouncilIdList.clear();
        CouncilNameList.clear();
        CouncilImageAdressList.clear();
        _page = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_cuncil);

        try {
            Bundle extras = getIntent().getExtras();
            // The defaults apply only when a key is absent. Null extras or a non-numeric id throw,
            // and the exception is caught: period_id then keeps its earlier value and subject may
            // stay null.
            period_id = Integer.parseInt(extras.getString("id", "1"));
            subject = extras.getString("subject", "دوره شورا");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Order matters: views and the session code must be bound before the lists are cleared and
        // initList sends its first request.
        bindViews();
        clearLists();
        subjectText.setText(subject);
        initList();
        // Hides the error panel and runs initList again. With fewer than two items held, this asks
        // for page 0 again.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pmLinearLayout.setVisibility(View.GONE);
                initList();
            }
        });

        Toolbar toolbar =  findViewById(R.id.toolbar);

        toolbar.setTitle(" نمایندگان ");
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Registers the toggle so the toolbar icon tracks the drawer state. syncState then sets
        // the icon to match the drawer's current state.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Toggles the item's checked state before handing its id to DrawerNavigator.
                    if (menuItem.isChecked()) menuItem.setChecked(false);
                    else menuItem.setChecked(true);
                    drawerLayout.closeDrawers();
                    // DrawerNavigator is given this activity and its name string, then asked to
                    // open the screen for the chosen item's id.
                    final DrawerNavigator navigator = new DrawerNavigator(List_of_cuncilActivity.this, "List_of_cuncilActivity");
                    navigator.navigate(menuItem.getItemId());
                    return true;
                }
            });
        }
    }

    private DrawerLayout drawerLayout;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // The inflated menu supplies action_back, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_main_back, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back item is routed through onBackPressed, so it behaves like the system back key.
        // Any other item goes to the default handling.
        if (item.getItemId() == R.id.action_back) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
