/*
 * Shows a paged list of problem records fetched from the server, using the stored login session
 * code, in a one-column RecyclerView built by ProblemAdapter, with a navigation drawer and a
 * toolbar search box. Each row's fields are held in seven parallel lists that ProblemAdapter
 * reads. getProblemList appends one server page to these lists, where a full page is 30 rows, and
 * a scroll listener added by setList asks for the next page once the last row comes into view. On
 * start, on an accepted search and on a requested update from a child screen, the code runs
 * clearLists and then setList. clearLists resets the lists and the page index and raises a
 * generation counter, so replies to earlier requests are ignored. Server status codes lead to the
 * login screen, to toasts or to a placeholder row, and a failed first load shows an HTML message
 * with a reload button.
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.ProblemAdapter;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_ProblemsActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    /**
     * Kept so that a later page can notify the adapter already bound to the row lists instead of
     * building a new one. When the adapter is set on the view, it is wrapped in an
     * AlphaInAnimationAdapter.
     */
    private RecyclerView.Adapter mAdapter;

    /**
     * These are seven parallel lists, one per column, and the entries at the same index in each
     * belong to the same row. Every append and every clear must touch all seven together.
     * ProblemAdapter receives references to these same lists.
     */
    private ArrayList<Integer> problemArrayId = new ArrayList<Integer>();
    private ArrayList<String> problemArraySub = new ArrayList<String>();
    private ArrayList<String> problemArrayName = new ArrayList<String>();
    private ArrayList<String> problemArrayDiff = new ArrayList<String>();
    private ArrayList<String> problemArrayStat = new ArrayList<String>();
    private ArrayList<Integer> problemArrayCan = new ArrayList<Integer>();
    private ArrayList<String> problemArrayDatetime = new ArrayList<String>();
    /**
     * True only after a full page of 30 rows has loaded. It is cleared while a page request is in
     * flight so further scroll events don't request it again.
     */
    public boolean nextPageMayExist = false;

    private DrawerLayout mDrawerLayout;
    private LinearLayout loadingPanel;
    /**
     * Login key from SessionManager, posted as user_login_session_code with every list request.
     */
    private String sessionCode;

    /**
     * Zero-based page index, sent as page_id. clearLists resets it to 0, and it is raised by one
     * before each next-page request.
     */
    private int pageID = 0;
    private Button reloadButton;
    private LinearLayout messageLayout;
    private WebView wvMessage;
    /**
     * Sent as search_word. It starts as "1" and is replaced by the text of the last search that
     * passed the three-character check.
     */
    private String searchWord = "1";
    /**
     * Raised by clearLists. A reply to a request sent before the list last started again (a new
     * search, say) is dropped, so its rows never join the new ones.
     */
    private int listStart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list__problems);


        SessionManager sessionManager = new SessionManager(this);
        sessionCode = sessionManager.getLoginKey();
        sessionManager.getUserType();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_last_problem);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);

        messageLayout = (LinearLayout) findViewById(R.id.pm_linear_layout);
        reloadButton = (Button) findViewById(R.id.pm_btn_reload);

        wvMessage = (WebView) findViewById(R.id.pm_webView1);

        // clearLists raises listStart before the first request is sent. With the lists empty,
        // setList then fetches page 0.
        clearLists();
        setList();

        // Hides the error panel and tries again. The lists are not cleared first, so setList
        // decides from whatever rows are currently held.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageLayout.setVisibility(View.GONE);
                setList();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("لیست مشکلات ارسالی");
        setSupportActionBar(toolbar);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        mDrawerLayout = findViewById(R.id.drawer_layout);



        // Both overrides only call the superclass, so opening and closing the drawer has no extra
        // effect here.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);

        if (navView != null) {
            navView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // toggle the item's checked state
                            if (menuItem.isChecked()) {
                                menuItem.setChecked(false);

                            } else {

                                menuItem.setChecked(true);
                            }
                            mDrawerLayout.closeDrawers();

                            // Passes the chosen item id to DrawerNavigator along with this
                            // screen's name, after the drawer has been told to close.
                            DrawerNavigator dn = new DrawerNavigator(List_ProblemsActivity.this, "List_ProblemsActivity");
                            dn.navigate(menuItem.getItemId());
                            return true;
                        }
                    });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When a screen started with request code 1 returns OK and sets data_update_need to 1, the
        // list is rebuilt from page 0 under a new listStart. Any other result keeps the rows that
        // are shown.
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                int data_update_need = data.getIntExtra("data_update_need", 0);
                if (data_update_need == 1) {
                    clearLists();
                    messageLayout.setVisibility(View.GONE);
                    setList();

                }
            }
        }
    }

    /**
     * Empties all seven row lists together so they stay aligned, rewinds to page 0, and raises
     * listStart so any reply still pending for the old list is dropped. It leaves the adapter and
     * nextPageMayExist untouched, and every caller follows it with setList.
     */
    private void clearLists() {
        problemArrayId.clear();
        problemArraySub.clear();
        problemArrayName.clear();
        problemArrayDiff.clear();
        problemArrayStat.clear();
        problemArrayCan.clear();
        problemArrayDatetime.clear();
        pageID = 0;
        listStart++;
    }

    /**
     * Sets a one-column grid layout and adds the paging scroll listener. It then either fetches
     * the first page or, when rows are already held, binds them to a new adapter right away and
     * allows paging.
     */
    private void setList() {


        final GridLayoutManager mylayoutmanger = new GridLayoutManager(getApplicationContext(), 1);
        mRecyclerView.setLayoutManager(mylayoutmanger);

        // load the next page when the list is scrolled near its end
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int visibleItemCount;
            int totalItemCount;
            int firstVisibleItem;
            // Read once when the listener is created, and it is the grid manager set just above.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = gridLayoutManager.getChildCount();

                totalItemCount = gridLayoutManager.getItemCount();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                // Fires only when at least a full page of 30 rows is held, no page request is
                // pending, and the last item is in view. For example, with 30 rows, row 22 first
                // and 8 rows visible, 22 + 8 = 30 >= 30, so page 1 is requested.
                if (nextPageMayExist && problemArrayId.size() > 29) {
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        loadingPanel.setVisibility(View.VISIBLE);
                        // The index is raised before the request is built so the new value is
                        // posted as page_id.
                        pageID = pageID + 1;

                        nextPageMayExist = false;
                        try {
                                loadingPanel.setVisibility(View.VISIBLE);
                                getProblemList(true);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
        });

        // Zero or one row counts as nothing loaded, so the first page is fetched. This also covers
        // the lone placeholder row left behind when the server reports no match.
        if (problemArrayId.size() < 2) {
            try {

                    loadingPanel.setVisibility(View.VISIBLE);
                    getProblemList(false);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadingPanel.setVisibility(View.GONE);
            // pageID becomes the number of whole 30-row pages held; for example, 45 rows give 1.
            pageID = problemArrayId.size() / 30;

            mAdapter = new ProblemAdapter(List_ProblemsActivity.this, problemArrayId, problemArraySub, problemArrayName, problemArrayDiff, problemArrayStat, problemArrayCan, problemArrayDatetime);
            mRecyclerView.setAdapter(new AlphaInAnimationAdapter(mAdapter));

            nextPageMayExist = true;
        }

    }
    /**
     * Posts the session code, pageID, a fixed cat_id of 0 and searchWord, then handles the JSON
     * reply on its listener. addNextPage tells the handlers whether this reply is page 0 of a
     * fresh list or a later page. Page 0 builds a new adapter and shows full-screen errors. A
     * later page appends and notifies the adapter, and keeps the shown rows on error.
     */
    private void getProblemList(final boolean addNextPage) throws JSONException {
        String URL = MainActivity.baseUrl + "app_files/council_route/get_problem_list.php";
        ANRequest.PostRequestBuilder myRequest = AndroidNetworking.post(URL);


        myRequest.addBodyParameter("user_login_session_code", sessionCode);

        myRequest.addBodyParameter("page_id", String.valueOf(pageID));
        myRequest.addBodyParameter("cat_id", String.valueOf(0));
        myRequest.addBodyParameter("search_word", searchWord);


        myRequest.setPriority(Priority.MEDIUM);
        // Snapshot of the list generation. Both handlers return at once if clearLists has run
        // since this request was sent; for example, a search submitted while page 2 is loading
        // makes page 2's reply be ignored.
        final int requestStart = listStart;
        myRequest.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (requestStart != listStart) return;
                messageLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);

                // The reply is turned back into text and parsed again. A JSONException anywhere
                // below lands in the catch that shows the error message.
                String responseText = response.toString();
                try {

                    if (responseText != null && !responseText.isEmpty()) {

                        JSONObject responseMainObj = new JSONObject(responseText);

                        int success = 0;
                        int query_sucsees = 0;
                        // Both status fields arrive as strings. If either is missing or not a
                        // number, a toast shows the exception message, and the status left at 0
                        // skips every branch below, leaving the list as it is.
                        try {
                            success = Integer.parseInt(responseMainObj.getString("success"));
                            query_sucsees = Integer.parseInt(responseMainObj.getString("query_sucsees"));
                        } catch (Exception ce) {
                            Toast.makeText(List_ProblemsActivity.this, ce.getMessage(), Toast.LENGTH_LONG).show();

                        }

                        if (success == 1) {
                            if (query_sucsees == 1) {

                                JSONArray array_res = responseMainObj.getJSONArray("list_res");

                                final int numberOfItemsInResp = array_res.length();
                                // Each element fills one slot in all seven lists in the same
                                // order, so the indexes stay aligned. id and user_can_see_status
                                // are parsed as integers.
                                for (int i = 0; i < numberOfItemsInResp; i++) {
                                    JSONObject problemItem = array_res.getJSONObject(i);
                                    problemArrayId.add(Integer.parseInt(problemItem.getString("id")));
                                    problemArraySub.add(problemItem.getString("subject"));
                                    problemArrayName.add(problemItem.getString("name"));
                                    problemArrayDiff.add(problemItem.getString("difficult_name"));
                                    problemArrayStat.add(problemItem.getString("status"));
                                    problemArrayCan.add(Integer.parseInt(problemItem.getString("user_can_see_status")));
                                    problemArrayDatetime.add(problemItem.getString("date_time_insert"));
                                }

                                // For the first page, a new adapter is bound over the lists. For a
                                // later page, the adapter already bound to the same lists is
                                // notified instead.
                                if (!addNextPage) {
                                    mAdapter = new ProblemAdapter(List_ProblemsActivity.this, problemArrayId, problemArraySub, problemArrayName, problemArrayDiff, problemArrayStat, problemArrayCan, problemArrayDatetime);
                                    mRecyclerView.setAdapter(new AlphaInAnimationAdapter(mAdapter));

                                } else {
                                    mAdapter.notifyItemInserted(problemArrayId.size());
                                }
                                // Only a full page of 30 rows can have a next one.
                                nextPageMayExist = numberOfItemsInResp > 29;

                            } else if (query_sucsees == 403) {
                                // The session was not accepted. Paging stops, two toasts ask the
                                // user to log in, and this screen is replaced by LoginActivity
                                // with a fade transition.
                                loadingPanel.setVisibility(View.GONE);
                                nextPageMayExist = false;
                                Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                                Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(List_ProblemsActivity.this, LoginActivity.class);
                                startActivity(intent);
                                List_ProblemsActivity.this.finish();
                                overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                            } else if (query_sucsees == 320) {

                                // Shows an access toast only, and the rows and the paging flag
                                // stay as they were.
                                Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();
                            } else if (query_sucsees == 404) {

                                // Shows a toast only, and the rows and the paging flag stay as
                                // they were.
                                Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();
                            } else if (query_sucsees == 23) {
                                // The placeholder row is for an empty list only. Past the last
                                // page the rows shown stay as they are, and paging stays stopped.
                                if (!addNextPage) {
                                    // Adds a placeholder row with id 0 and filler text, so the
                                    // list shows a single "nothing found" entry. Because it is a
                                    // single row, setList treats the list as empty the next time
                                    // it is called.
                                    problemArrayId.add(0);
                                    problemArraySub.add("موردی یافت نشد");
                                    problemArrayName.add("000");
                                    problemArrayDiff.add("000");
                                    problemArrayStat.add("000");
                                    problemArrayCan.add(0);
                                    problemArrayDatetime.add("000");

                                    mAdapter = new ProblemAdapter(List_ProblemsActivity.this, problemArrayId, problemArraySub, problemArrayName, problemArrayDiff, problemArrayStat, problemArrayCan, problemArrayDatetime);
                                    mRecyclerView.setAdapter(new AlphaInAnimationAdapter(mAdapter));
                                }
                                Toast.makeText(getApplicationContext(), "موردی یافت نشد!", Toast.LENGTH_LONG).show();
                            }


                        }

                    } else {
                        // Empty reply text. The full-screen message and the reload button appear
                        // only for a first page. For a later page the shown rows stay, only the
                        // toast reports the failure, and paging stays stopped.
                        if (!addNextPage) {
                            messageLayout.setVisibility(View.VISIBLE);
                            // The asset base URL lets the relative image path in the HTML load
                            // from the app's assets folder.
                            wvMessage.loadDataWithBaseURL("file:///android_asset/", "<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", "text/html", "utf-8", null);
                            wvMessage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                            reloadButton.setVisibility(View.VISIBLE);
                        }
                        loadingPanel.setVisibility(View.GONE);

                        Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();


                    }
                } catch (JSONException je) {
                    // A parse failure is split between first and later pages in the same way as
                    // above. The exception text and the raw reply are also shown as toasts.
                    if (!addNextPage) {
                        messageLayout.setVisibility(View.VISIBLE);
                        wvMessage.loadDataWithBaseURL("file:///android_asset/", "<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", "text/html", "utf-8", null);
                        wvMessage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                    loadingPanel.setVisibility(View.GONE);

                    Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                    Toast.makeText(List_ProblemsActivity.this, je.getMessage(), Toast.LENGTH_LONG).show();
                    Toast.makeText(List_ProblemsActivity.this, responseText, Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onError(ANError networkError) {
                // A network failure is handled like a parse failure, but with a connection
                // message. The raised pageID keeps its value, and for a later page
                // nextPageMayExist stays false.
                if (requestStart != listStart) return;
                loadingPanel.setVisibility(View.GONE);
                if (!addNextPage) {
                    messageLayout.setVisibility(View.VISIBLE);
                    wvMessage.loadDataWithBaseURL("file:///android_asset/", "<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p></body></html>", "text/html", "utf-8", null);
                    wvMessage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    reloadButton.setVisibility(View.VISIBLE);
                }
                Toast.makeText(List_ProblemsActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();

            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Inflates the menu and sets up the search view. A submit, or a tap on the magnifier icon,
        // starts a search only when there are three or more characters; otherwise a short toast
        // asks for more.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            // Gives the search view this activity's searchable configuration from SearchManager
            // and keeps the text box expanded instead of showing only an icon.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
        }
        final EditText ed = searchView.findViewById(R.id.search_src_text);
        ed.setHint("جستجو");

        View searchplate = searchView.findViewById(R.id.search_plate);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);

        // The icon tap reads the text box directly, so it applies the same three-character rule as
        // a keyboard submit.
        searchIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ed.getText().length() < 3) {
                Toast.makeText(getBaseContext(),
                        "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT)
                        .show();
            }
            else {
                searchProblems(ed.getText().toString());
            }
        }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.length() < 3) {
                    Toast.makeText(getBaseContext(),
                            "حداقل 3 کاراکتر را برای جستجو وارد نمایید", Toast.LENGTH_SHORT)
                            .show();
                }
                else {
                    searchProblems(query);
                }

                // Returning true marks the submit as handled, so the SearchView does not fire its
                // default search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the word and restarts the list from page 0 under a new listStart, so any reply from
     * the old query is dropped. It then hides the error panel and fetches page 0 with the new
     * search_word.
     */
    private void searchProblems(String src_word) {
        searchWord = src_word;
        clearLists();
        messageLayout.setVisibility(View.GONE);
        setList();
    }
}
