/*
 * Shows two vertical lists filled from one POST reply: periods in the upper list and council
 * entries in the lower one, each backed by parallel lists held in fields. onCreate binds the
 * views, empties the lists, then calls initRecyclers, which either sends requestPeriods or
 * rebuilds the period adapter from data already held. handleResponse parses the reply into the
 * lists and attaches the adapters. Failures show an HTML message in a WebView panel, whose reload
 * button empties everything and runs initRecyclers again. A login-required reply opens
 * LoginActivity and closes this screen.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import com.syveza.shora_baghershahr.adapter.CouncilNewsAdapter;
import com.syveza.shora_baghershahr.adapter.PeriodAdapter;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_of_periodsActivity extends AppCompatActivity {

    /**
     * Period rows are three parallel lists; handleResponse always appends to all three together,
     * so index i of each describes the same period and PeriodAdapter receives all three.
     */
    private ArrayList<Integer> periodIds = new ArrayList<>();
    private ArrayList<String>  periodNames = new ArrayList<>();
    private ArrayList<Integer> periodCurrentFlags = new ArrayList<>();

    /**
     * Council rows are five parallel lists filled in step from list_res2; unlike the period flags,
     * the current-period flag here is kept as the raw string.
     */
    private ArrayList<Integer> councilIds = new ArrayList<>();
    private ArrayList<String>  councilNames = new ArrayList<>();
    private ArrayList<String>  councilPreImages = new ArrayList<>();
    private ArrayList<String> councilCurrentFlags = new ArrayList<>();
    private ArrayList<String> councilPostSubjects = new ArrayList<>();

    private RecyclerView periodRecyclerView;
    private RecyclerView.Adapter periodAdapter;
    private LinearLayout loadingPanel;
    private RecyclerView councilRecyclerView;
    private RecyclerView.Adapter councilAdapter;
    private String userSessionCode;
    /**
     * Sent as page_id with every request. clearLists resets it to 0, and initRecyclers sets it to
     * periodIds.size()/30 when reusing held data, e.g. 65 held periods give page 2.
     */
    private int pageId = 0;



    /**
     * isReload decides whether adapters are built or only notified, and whether the HTML error
     * panel may appear. Branches that prepare a message store it in t, which is shown once at the
     * end; other messages are shown on the spot.
     */
    private void handleResponse(String response, boolean isReload) {
        Toast t = null;
        if(response != null && !response.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Both codes start at 0, so if either key is missing or not numeric the exception
                // text is toasted and the 0 values skip list parsing; success 0 leaves the screen
                // unchanged.
                Integer success = 0;
                Integer query_success = 0;
                try {
                    success = Integer.parseInt(jsonObject.getString("success"));
                    query_success = Integer.parseInt(jsonObject.getString("query_sucsees"));
                }catch (Exception ex)
                {
                    Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
                }
                if (success == 1) {


                    if( query_success== 1){
                        String period_id , period_name,is_current_period, id, council_name, pre_image_address, post_subject;
                        // Each list_res element gives id, period_name and is_current_period as
                        // strings; id and flag go through Integer.parseInt, so both must be
                        // numeric text.
                        JSONArray dataList = jsonObject.getJSONArray("list_res");
                        for( int i=0;i<dataList.length() ;i++){
                            JSONObject jb = dataList.getJSONObject(i);
                            period_id = jb.getString("id");
                            period_name = jb.getString("period_name");
                            is_current_period = jb.getString("is_current_period");
                            periodIds.add(Integer.parseInt(period_id));
                            periodNames.add(period_name);

                            periodCurrentFlags.add(Integer.parseInt(is_current_period));
                        }
                        // fill council info
                        dataList = jsonObject.getJSONArray("list_res2");
                        // Council entries come from list_res2 in the same reply, so both lists are
                        // always filled by one request.
                        for( int i=0;i<dataList.length() ;i++){
                            JSONObject jb = dataList.getJSONObject(i);

                            id = jb.getString("id");
                            council_name = jb.getString("council_name");
                            pre_image_address = jb.getString("pre_image_address");
                            is_current_period = jb.getString("is_current_period");
                            post_subject = jb.getString("post_subject");
                            councilIds.add(Integer.parseInt(id));
                            councilNames.add(council_name);
                            councilPreImages.add(pre_image_address);
                            councilCurrentFlags.add(is_current_period);
                            councilPostSubjects.add(post_subject);


                        }
                        // On first load the adapters wrap the field lists themselves, so what
                        // those lists hold is what is displayed; AlphaInAnimationAdapter adds a
                        // fade-in to each row. On reload only the period adapter is notified.
                        if(!isReload) {
                            periodAdapter = new PeriodAdapter(this, periodIds, periodNames, periodCurrentFlags);
                            periodRecyclerView.setAdapter(new AlphaInAnimationAdapter(periodAdapter));
                            councilAdapter = new CouncilNewsAdapter(this, councilIds, councilNames, councilPreImages , councilCurrentFlags, councilPostSubjects);
                            councilRecyclerView.setAdapter(new AlphaInAnimationAdapter(councilAdapter));
                        }else {
                            periodAdapter.notifyItemInserted(periodIds.size());
                        }

                    }else{

                        // 403 means the session was refused: the spinner is hidden, two toasts
                        // appear, LoginActivity opens and finish() removes this screen so Back
                        // does not return to it.
                        if(query_success == 403)
                        {
                            loadingPanel.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(),"نیاز به ورود به سیستم برای انجام این درخواست میباشد",Toast.LENGTH_LONG).show();
                            Toast.makeText(getApplicationContext(),"لطفا ابتدا به برنامه وارد شوید",Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(List_of_periodsActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.fadeout,R.anim.fadein);
                        }else if(query_success == 320)
                            t = Toast.makeText(getApplicationContext(),"شما دسترسی لازم برای مشاهده این صفحه را ندارید",Toast.LENGTH_LONG);
                        else if(query_success == 404)
                            t = Toast.makeText(getApplicationContext(),"مشکلی در یافتن اطلاعات کاربر!",Toast.LENGTH_LONG);

                        else if(query_success == 23) {
                            /**
                             * در صورتیکه هیچ دوره ای وجود نداشت این پیام نمایان میشود
                             */
                            String period_id = "0";
                            // For code 23 a single placeholder period with id 0 and flag 0 is
                            // appended, so the list shows one row carrying the not-found text
                            // instead of staying blank; a fresh adapter replaces any earlier one.
                            String period_name = "موردی یافت نشد";
                            String is_current_period = "0";
                            periodIds.add(Integer.parseInt(period_id));
                            periodNames.add(period_name);
                            periodCurrentFlags.add(Integer.parseInt(is_current_period));
                            periodAdapter = new PeriodAdapter(this, periodIds,periodNames,periodCurrentFlags);
                            periodRecyclerView.setAdapter(new AlphaInAnimationAdapter(periodAdapter));
                            t = Toast.makeText(getApplicationContext(), "موردی یافت نشد!", Toast.LENGTH_LONG);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure shows the error page with a reload button only on first load; in
                // both cases the spinner is hidden and the raw reply text is toasted through t.
                if(!isReload) {
                    String html = "<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>";
                    showHtmlMessage(html , Boolean.TRUE);
                }
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
                t = Toast.makeText(this, response, Toast.LENGTH_LONG);
            }
        }else {
            // A null or empty reply takes the same path as a parse failure, without the exception
            // details.
            if(!isReload) {
                String html = "<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>";
                showHtmlMessage(html , Boolean.TRUE);
            }
            loadingPanel.setVisibility(View.GONE);
            t = Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG);

        }
        // t holds at most one pending message, so each call shows no more than one deferred toast.
        if(t != null)
            t.show();
    }

    /**
     * Empties all eight lists and resets pageId; because the period list is then empty, a
     * following initRecyclers always goes to the network.
     */
    private void clearLists(){
        periodIds.clear();
        periodNames.clear();
        periodCurrentFlags.clear();
        councilIds.clear();
        councilNames.clear();
        councilPreImages.clear();
        councilCurrentFlags.clear();
        councilPostSubjects.clear();
        pageId = 0;
    }

    /**
     * Both lists get a one-column grid. Fewer than two held periods shows the spinner and requests
     * data; otherwise the held periods are reused with no network call. The catch exists because
     * requestPeriods declares JSONException.
     */
    private void initRecyclers(){

        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(),1);
        periodRecyclerView.setLayoutManager(manager);
        GridLayoutManager manager2 = new GridLayoutManager(getApplicationContext(),1);
        councilRecyclerView.setLayoutManager(manager2);
        if(periodIds.size() < 2) {
            try {
                //init data loading
                loadingPanel.setVisibility(View.VISIBLE);
                requestPeriods(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            loadingPanel.setVisibility(View.GONE);
            // Integer division: the page index is the number of full 30-item pages already held.
            pageId = periodIds.size()/30;
            periodAdapter = new PeriodAdapter(this,periodIds,periodNames,periodCurrentFlags);
            periodRecyclerView.setAdapter(new AlphaInAnimationAdapter(periodAdapter));
        }

    }

    /**
     * The login key read here is sent with every request, and the views found here are used by
     * showHtmlMessage and the reload listener, so this must run before initRecyclers.
     */
    private void bindViews(){
        SessionManager manager = new SessionManager(this);
        userSessionCode = manager.getLoginKey();
        periodRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_last_news);
        councilRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_last_news2);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        pmLinearLayout = (LinearLayout) findViewById(R.id.pm_linear_layout);
        reloadButton = (Button) findViewById(R.id.pm_btn_reload);
        webView = (WebView) findViewById(R.id.pm_webView1);
    }

    private LinearLayout pmLinearLayout;
    private Button reloadButton;
    private WebView webView;

    /**
     * Posts the session code and pageId to get_period_items.php at medium priority. The reply
     * arrives later in the listener; isReload is final so the callbacks can read it.
     */
    private void requestPeriods(final boolean isReload) throws JSONException {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_period_items.php");
        // Add your params
        request.addBodyParameter("user_login_session_code", userSessionCode);
        request.addBodyParameter("page_id",String.valueOf(pageId));
        // Set the priority of this request
        request.setPriority(Priority.MEDIUM);
        // start request
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {
                // On a network failure the spinner is always hidden and a toast always shown; the
                // error page with reload appears only on first load.
                loadingPanel.setVisibility(View.GONE);
                if(!isReload) {
                    String html = "<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p></body></html>";
                    showHtmlMessage(html, Boolean.TRUE);
                }
                Toast.makeText(List_of_periodsActivity.this,"خطا در برقراری ارتباط",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                // Any reply hides the error panel and spinner before parsing, so an error page
                // from an earlier attempt does not stay over fresh data.
                pmLinearLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                handleResponse(response.toString(),isReload);
            }

        });

    }

    private void showHtmlMessage(String htmlString , Boolean reloadOn){
        pmLinearLayout.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("file:///android_asset/",htmlString,"text/html","utf-8",null);
        // Single-column layout fits the message to the WebView width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if(reloadOn)
            reloadButton.setVisibility(View.VISIBLE);
        else reloadButton.setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_periods);

        // bindViews must come first, since clearLists and initRecyclers rely on the views and
        // session code it sets.
        bindViews();
        clearLists();
        initRecyclers();

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pmLinearLayout.setVisibility(View.GONE);
                // A failed reply may have filled the periods alone, so both lists start again.
                clearLists();
                initRecyclers();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is set before setSupportActionBar so the action bar shows it.
        toolbar.setTitle("دوره های انجمن نمونه");
        setSupportActionBar(toolbar);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_back) {
            // The back menu item behaves exactly like the system Back key.
            onBackPressed();
            return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
