/*
 * Shows one article of a given type (news and similar kinds, or a commission), fetched by id from
 * the server, along with lists of related articles and council members. onCreate reads id, subject
 * and type from the intent extras, binds the views, marks the like icon from the local database
 * and posts the detail request. handleNewsResponse parses the JSON into the static newsDetails map
 * and the parallel lists, and showNews renders them, including the article body as styled HTML in
 * a WebView. Click handlers then read the same map and lists to open the image viewer, the comment
 * screens, a media player, or to post a like and record it locally.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.syveza.shora_baghershahr.adapter.CouncilAdapter;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;
import com.syveza.shora_baghershahr.adapter.SuggestionAdapter;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Show_NewsActivity extends AppCompatActivity   {

    /**
     * Found in onCreate before findViews runs, because findViews sets its title from the subject
     * extra.
     */
    private CollapsingToolbarLayout collapsingToolbar;
    private DrawerLayout drawerLayout;

    private LinearLayout hitsLikeLayout;
    private LinearLayout loadingPanel;
    private LinearLayout errorLayout;
    private LinearLayout councilLayout;
    private TextView commentCountText;
    private TextView likeCountText;
    private TextView hitsText;
    private TextView titleText;
    private TextView relatedHeaderText;
    private TextView councilListTitle;
    private WebView descriptionWebView;
    private WebView errorWebView;

    private Button reloadButton;
    private ImageView newsImage;
    private ImageView commentsImage;
    private ImageView likeImage;
    private RecyclerView newsRecycler;
    private RecyclerView.Adapter newsAdapter;
    private RecyclerView councilRecycler;
    private RecyclerView.Adapter councilAdapter;


    /**
     * Login key from SessionManager, sent with every request. It is assigned in onCreate before
     * the first detail request, which reads it.
     */
    private String sessionCode;

    /**
     * Id, subject and type come from the intent extras. The type selects server data and decides
     * whether the like, hits and comment counters are shown ("commissions" hides them).
     */
    private int newsId;
    private String articleSubject;
    private String newsType;

    /**
     * Parallel lists for the related-article list: index i of each list describes the same item.
     * handleNewsResponse appends to all five in the same loop step, so they keep equal length.
     */
    private ArrayList<Integer> articleIds=new ArrayList<>();
    private ArrayList<String > articleSubjects=new ArrayList<>();
    private ArrayList<String > articleImages=new ArrayList<>();
    private ArrayList<String > articleDates=new ArrayList<>();
    private ArrayList<String > articleTypes=new ArrayList<>();

    /**
     * Parallel lists for the council-member strip, filled together so index i of each list refers
     * to the same member.
     */
    private ArrayList<Integer> councilIds=new ArrayList<>();
    private ArrayList<String > councilSubjects=new ArrayList<>();
    private ArrayList<String > councilImages=new ArrayList<>();
    private ArrayList<String > councilPositions=new ArrayList<>();

    private FloatingActionButton playFab;
    /**
     * Created on the first mp3 play and reused on later taps.
     */
    private ExoPlayerDialog audioDialog;

    /**
     * Static, so the values outlive this instance. It holds the string fields of the last parsed
     * detail response, which showNews and the click handlers read by key.
     */
    public static HashMap <String ,String> newsDetails = new HashMap<String ,String>();
    private ShoraDatabase database;


    /**
     * Parses a detail response and fills newsDetails and the lists. It calls showNews only when
     * both "success" and "query_sucsees" parse to 1. A JSON error, or a null or empty response,
     * shows the error page with the reload button instead.
     */
    private void handleNewsResponse(String response) {

        if (response != null && !response.isEmpty()) {

            try {
                JSONObject jsonObject=new JSONObject(response);
                // Both flags start at 0. If either field is missing or not numeric, the parse
                // below throws, the message is toasted, and 0 means neither branch runs.
                int statusSuccess=0;
                int statusQuerySuccess=0;


                try {
                    // The server sends the flags as strings, so "1" becomes 1 through getString
                    // and parseInt. A JSON number would also pass, since getString converts it to
                    // text.
                    statusSuccess = Integer.parseInt(jsonObject.getString("success") );
                    statusQuerySuccess = Integer.parseInt(jsonObject.getString("query_sucsees") );
                }catch (Exception e) {
                    Toast.makeText(Show_NewsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }



                if (statusSuccess==1)
                {

                    if (statusQuerySuccess==1){

                        // Only the first element of news_details is used. An empty array throws
                        // JSONException and lands on the error page.
                        JSONArray detailsArray = jsonObject.getJSONArray("news_details");
                        JSONObject details = detailsArray.getJSONObject(0);

                        Show_NewsActivity.newsDetails.put("id",details.getString("id"));
                        Show_NewsActivity.newsDetails.put("subject",details.getString("subject"));
                        Show_NewsActivity.newsDetails.put("type",details.getString("type"));
                        Show_NewsActivity.newsDetails.put("full_description",details.getString("full_description"));
                        Show_NewsActivity.newsDetails.put("images_address",details.getString("images_address"));

                        // Commission records carry no date, votes, hits or comment count, so these
                        // keys are written only for other types. getString would throw on a
                        // missing key.
                        if (!newsType.equals("commissions")) {
                            Show_NewsActivity.newsDetails.put("mydate", details.getString("mydate"));
                            Show_NewsActivity.newsDetails.put("isgood", details.getString("isgood"));
                            Show_NewsActivity.newsDetails.put("ispoor", details.getString("ispoor"));
                            Show_NewsActivity.newsDetails.put("hits", details.getString("hits"));
                            Show_NewsActivity.newsDetails.put("count_article_comments", details.getString("count_article_comments"));
                        }
                        Show_NewsActivity.newsDetails.put("address_file",details.getString("address_file"));
                        Show_NewsActivity.newsDetails.put("file_type",details.getString("file_type"));

                        JSONArray articleArray = jsonObject.getJSONArray("list_res");
                        int articleCount = articleArray.length();

                        for (int i = 0; i < articleCount; i++) {
                            JSONObject item = articleArray.getJSONObject(i);

                            // The id arrives as a string and is parsed to int. A non-numeric id
                            // throws NumberFormatException, which the JSONException catch below
                            // does not handle.
                            articleIds.add(Integer.parseInt(item.getString("id")));
                            articleSubjects.add(item.getString("subject"));
                            articleDates.add(item.getString("mydate"));
                            articleImages.add(item.getString("images_address"));
                            articleTypes.add(item.getString("type"));

                        }

                        JSONArray councilArray = jsonObject.getJSONArray("list_res_cuncil");
                        int councilCount = councilArray.length();

                        for (int i = 0; i < councilCount; i++) {
                            JSONObject item = councilArray.getJSONObject(i);

                            councilIds.add(Integer.parseInt(item.getString("id")));
                            councilSubjects.add(item.getString("subject"));
                            councilImages.add(item.getString("images_address"));
                            councilPositions.add(item.getString("mansab"));

                        }

                        showNews();

                    }else {
                        // A query status of 403 means the session is not accepted. The user is
                        // sent to LoginActivity and this screen is finished. Any other non-1
                        // status does nothing more.
                        if (statusQuerySuccess == 403) {
                            loadingPanel.setVisibility(View.GONE);
                            Toast.makeText(Show_NewsActivity.this, "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                            Toast.makeText(Show_NewsActivity.this, "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(this, LoginActivity.class));
                            finish();
                            overridePendingTransition(R.anim.fadeout,R.anim.fadein);

                        }

                    }

                }
            } catch (JSONException e)
            {
                // Error page HTML. The image path is relative and resolves against the asset base
                // URL that showErrorPage uses.
                showErrorPage( "<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'>" +
                        "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>"+
                        "<p align='center' >خطا در دریافت اطلاعات </p>"+
                        "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>"+
                        "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>" + "</body></html>", true);

                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(Show_NewsActivity.this, "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                Toast.makeText(Show_NewsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();

            }
        }else {
            showErrorPage( "<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'>" +
                    "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>"+
                    "<p align='center' >خطا در دریافت اطلاعات </p>"+
                    "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>"+
                    "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>" + "</body></html>", true);

            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(Show_NewsActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Fills the views from newsDetails and the lists. It runs only after handleNewsResponse has
     * stored every key read here. The length checks on stored strings separate real paths or
     * content from short placeholder values.
     */
    private void showNews() {

        titleText.setText(Show_NewsActivity.newsDetails.get("subject"));

        if (!newsType.equals("commissions")) {
            commentCountText.setText(Show_NewsActivity.newsDetails.get("count_article_comments"));
            likeCountText.setText(Show_NewsActivity.newsDetails.get("isgood"));
            hitsText.setText(Show_NewsActivity.newsDetails.get("hits"));
        }
        // The image is loaded from the server only when the stored path is longer than 20
        // characters. For example, a 12-character value falls to the bundled noimage drawable.
        if (Show_NewsActivity.newsDetails.get("images_address").length() > 20) {
            Glide.with(this)
                    .load(MainActivity.baseUrl + Show_NewsActivity.newsDetails.get("images_address"))
                    .centerCrop()
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.camera_icon_22)
                    .into(newsImage);
        } else {
            Glide.with(this)
                    .load(R.drawable.noimage)
                    .into(newsImage);
        }

        if (newsType.equals("commissions")) {
            relatedHeaderText.setVisibility(View.GONE);

        }else {
            // The hits and like row is revealed only for non-commission types, matching the keys
            // that were stored for them.
            hitsLikeLayout.setVisibility(View.VISIBLE);

        }


        if (articleIds.size()>0){
            // A grid with span 1 lays items out as a single vertical column.
            GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(),1);
            newsRecycler.setLayoutManager(mLayoutManager);

            newsAdapter=new SuggestionAdapter(this, newsType, articleIds,articleSubjects,articleDates, articleImages, articleTypes);
            newsRecycler.setAdapter(new AlphaInAnimationAdapter(newsAdapter));

        }
        if (councilIds.size()>0){

            councilLayout.setVisibility(View.VISIBLE);

            // Horizontal with reverseLayout true, so the first council member appears at the right
            // edge.
            LinearLayoutManager mLayoutManagerCouncil = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,true);
            councilRecycler.setLayoutManager(mLayoutManagerCouncil);

            councilAdapter=new CouncilAdapter(this, councilIds,councilSubjects, councilImages, councilPositions, newsType );
            councilRecycler.setAdapter(new AlphaInAnimationAdapter(councilAdapter));

            if (newsType.equals("commissions")) {
                councilListTitle.setText("نمایندگان عضو کمیسیون : ");
            }
        }



        // The play button appears only for a file path longer than 15 characters with type mp3 or
        // mp4. The same checks are repeated in its click handler to choose the player.
        if (Show_NewsActivity.newsDetails.get("address_file").length() > 15) {
            if (Show_NewsActivity.newsDetails.get("file_type").equals("mp3") || Show_NewsActivity.newsDetails.get("file_type").equals("mp4")) {
                playFab.setVisibility(View.VISIBLE);
            }
        }

            // The body is rendered only when the description is longer than 20 characters;
            // otherwise the WebView is left empty.
            if (Show_NewsActivity.newsDetails.get("full_description").length() > 20) {

                // The app's own font is named in the page only when one is loaded ("system" loads none)
                String fontStr = MainActivity.fontTypeface == null ? "<html><head>" : "<html><head><style>" + "@font-face {" + "font-family: '" + MainActivity.fontName + "';" + "" + "src: url('file:///android_asset/font/" + MainActivity.fontName + ".ttf');" + "" + "}" + "body {" + "" + "font-family: '" + MainActivity.fontName + "';margin-top:2px;" + ""

                        + "}" + "</style>";

                // Font size and line height come from MainActivity settings and are put into the
                // CSS as they are stored. Images are capped at the page width.
                String styleStr = "<style> body,p {direction: rtl;font-size: " + MainActivity.fontSize + ";"   //FONT SIZE
                        + " line-height:" + MainActivity.lineSpacing  +";  margin: 8px;}" +

                        "img{ max-width: 100%;  width: auto;   height: auto;}" +


                        "img {display: inline-block; border: 1px solid #ddd;border-radius: 4px; padding: 5px; transition: 0.3s;}" +

                        "</style></style>";

                // The page is the font and style head, the server's description HTML, and a script
                // that binds clicks on every img to ok.performClick with the image URL. That name
                // must match the interface name registered below.
                String htmlDATA = fontStr + styleStr + "</head><body>"
                        + Show_NewsActivity.newsDetails.get("full_description") + "<script language='javascript'    type='text/javascript'>jQuery (document).ready(function($){"+
                        "$('img').click(function(){ok.performClick(this.src);"+
                        "});"+
                        "});"
                        +"</script>"
                        +"</body></html>";

                final WebSettings webSettings = descriptionWebView.getSettings();
                // JavaScript must be on for the click script and the bridge to work.
                webSettings.setJavaScriptEnabled(true);

                // Images clicked in the page open in the full-size viewer
                if(Build.VERSION.SDK_INT>=17)
                    descriptionWebView.addJavascriptInterface(new Object()
                    {
                        // This is called from page script, not on the UI thread. Only strings that
                        // URLUtil accepts as URLs start the full-size viewer. The extra
                        // tmp_helper_is_webview marks that the image came from the article body.
                        @JavascriptInterface
                        public void performClick(String strImg)
                        {
                            if (URLUtil.isValidUrl(strImg)) {

                                Intent myIntent = new Intent(Show_NewsActivity.this,Full_size_image_showActivity.class);
                                myIntent.putExtra("id_article", newsId);
                                myIntent.putExtra("title_article", articleSubject);
                                myIntent.putExtra("full_pic_address", strImg);
                                myIntent.putExtra("tmp_helper_is_webview","1");
                                startActivity(myIntent);

                            }
                        }
                    }, "ok");
                // The server base URL lets relative image and link paths in the description
                // resolve against the server.
                descriptionWebView.loadDataWithBaseURL(MainActivity.baseUrl, htmlDATA,"text/html",  "utf-8" ,null);

            }

    }

    /**
     * Binds every view used later and creates the database helper. It must run before
     * checkLikeState and before any handler is set, since those use these fields. The title is
     * first set from the intent subject and replaced by the server subject in showNews.
     */
    private void findViews() {

        titleText=(TextView)findViewById(R.id.show_news_txt_title);
        newsImage=(ImageView)findViewById(R.id.show_news_imageView) ;

        descriptionWebView=(WebView)findViewById(R.id.show_news_webView_des);

        loadingPanel=(LinearLayout)findViewById(R.id.loadingPanel);

        errorLayout=(LinearLayout)findViewById(R.id.pm_linear_layout);
        reloadButton=(Button)findViewById(R.id.pm_btn_reload);
        errorWebView=(WebView)findViewById(R.id.pm_webView1);

        newsRecycler=(RecyclerView)findViewById(R.id.offer_newss__recycler_view);

        relatedHeaderText=findViewById(R.id.textView);
        councilLayout=findViewById(R.id.linearlayout_council_list);
        councilRecycler=findViewById(R.id.my_recycler_view_council);
        councilListTitle=findViewById(R.id.show_news_txt_council_list);

        titleText.setText(articleSubject);
        collapsingToolbar.setTitle(articleSubject);

        hitsLikeLayout=findViewById(R.id.linearLayout_hits_like);
        commentCountText=findViewById(R.id.show_Article_txt_count_commends);
        likeCountText=findViewById(R.id.show_Article_txt_count_like);
        hitsText=findViewById(R.id.show_Article_txt_hits);
        commentsImage=findViewById(R.id.show_Article_img_show_comments);
        likeImage=findViewById(R.id.show_Article_img_like);

        playFab=findViewById(R.id.fab_play);
        database=new ShoraDatabase(this);

    }

    /**
     * Posts the session code, article id and type to the detail endpoint. The reply arrives
     * asynchronously through the listener, which hides the loading and error panels before passing
     * the JSON text to handleNewsResponse. A network failure only hides the loader and toasts,
     * leaving the reload path to the error page.
     */
    private void requestNewsDetails() throws JSONException {

        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl +"app_files/registered_route/get_news_detailes.php");
        request.addBodyParameter("user_login_session_code",sessionCode);
        request.addBodyParameter("news_id",String.valueOf(newsId));
        request.addBodyParameter("type_of_last_news",String.valueOf(newsType));
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response)
            {
                errorLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                // The parsed object is turned back into text so handleNewsResponse can check it
                // for null or empty before parsing again.
                handleNewsResponse(response.toString());

            }

            @Override
            public void onError(ANError error)
            {
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(Show_NewsActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Counts local "like" rows for this article id and type in article_like_fav. Any count above 0
     * shows the filled heart, so likes are remembered on the device across visits.
     */
    private void checkLikeState(){

        int count=database.countArticleReactions("article_like_fav", newsId, "like", newsType);
        database.close();
        if (count>0){
            likeImage.setImageResource(R.drawable.ic_baseline_favorite_24);
        }
    }

    /**
     * Shows the error panel with the given HTML. The asset base URL lets relative paths load
     * bundled files. The flag decides whether the reload button is offered.
     */
    private void showErrorPage(String html ,Boolean showReload){
        errorLayout.setVisibility(View.VISIBLE);
        errorWebView.loadDataWithBaseURL("file:///android_asset/",html,"text/html","utf-8",null);
        errorWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (showReload) {
            reloadButton.setVisibility(View.VISIBLE);
        }else {
            reloadButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show__news);

        collapsingToolbar = findViewById(R.id.main_collapsing_toolbar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        try {

            Bundle bundle = getIntent().getExtras();
            // The extras are strings, and a missing key falls back to "1". Without an extras
            // bundle this throws, and the catch sends the user to MainActivity and finishes this
            // screen.
            newsId = Integer.parseInt(bundle.getString("id", "1"));
            articleSubject = bundle.getString("subject", "1");
            newsType = bundle.getString("type", "1");
        }catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }


        // Order matters here: findViews creates the views and the database, checkLikeState uses
        // both, and the session code must be set before requestNewsDetails reads it.
        findViews();
        checkLikeState();

        sessionCode = new SessionManager(Show_NewsActivity.this).getLoginKey();

        try {
            requestNewsDetails();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Reload hides the error page, shows the loader again and repeats the same request with
        // the current id and type.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                try {
                    loadingPanel.setVisibility(View.VISIBLE);
                    requestNewsDetails();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        newsImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The full-size view is offered only for these five types, and only when the
                // stored image path is longer than 10 characters.
                if (newsType.equals("news")|| newsType.equals("mosavabat")||
                        newsType.equals("etelaeeyeha")|| newsType.equals("shahrdary")||
                        newsType.equals("farhang")) {
                    if (newsDetails.get("images_address").length() > 10) {
                        Intent in = new Intent(Show_NewsActivity.this, Full_size_image_showActivity.class);
                        in.putExtra("title_article",articleSubject + "");
                        in.putExtra("full_pic_address", MainActivity.baseUrl+newsDetails.get("images_address"));
                        startActivity(in);

                    }
                }

            }
        });

        // Needs a connection. It opens the comment list when the stored count is above 0,
        // otherwise it opens the comment form directly. It reads keys that are filled only after a
        // successful load.
        commentsImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                NetworkChecker networkChecker=new NetworkChecker(Show_NewsActivity.this);
                if (networkChecker.isNetworkAvailable()){

                    // The count is stored as text, so "0" parses to 0 and leads to the
                    // send-comment screen.
                    if (Integer.parseInt(newsDetails.get("count_article_comments"))>0){

                        Intent intent = new Intent(getApplicationContext(), List_Comment_NewsActivity.class);
                        intent.putExtra("id", "" + newsId);
                        intent.putExtra("subject", newsDetails.get("subject"));
                        intent.putExtra("news_type", newsType);
                        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                        startActivity(intent);

                    }else {
                        Toast.makeText(getApplicationContext(), "اولین نفری باشید که دیدگاهتان را در این مورد با دیگران به اشتراک میگذارید", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getApplicationContext(), Send_CommentActivity.class);
                        intent.putExtra("id", "" + newsId);
                        intent.putExtra("subject", newsDetails.get("subject"));
                        intent.putExtra("news_type", newsType);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadeout,R.anim.fadein);

                    }



                }else {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();

                }

            }

        });

        // A like is sent only when the device has no local like record for this article and type.
        // The icon is disabled at the start of every tap.
        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeImage.setEnabled(false);
                NetworkChecker networkChecker=new NetworkChecker(Show_NewsActivity.this);
                if (networkChecker.isNetworkAvailable()){

                    int count=database.countArticleReactions("article_like_fav", newsId, "like", newsType);
                    database.close();
                    if (count>0){
                        Toast.makeText(getApplicationContext(), "رای شما قبلا ثبت شده",Toast.LENGTH_SHORT).show();

                    }else {


                        // Posts a vote of 1 with is_comment 0 for this article. The reply body is
                        // ignored and only a network error is reported.
                        ANRequest.PostRequestBuilder likeRequest = AndroidNetworking.post(MainActivity.baseUrl +"app_files/registered_route/update_article_like.php");
                        likeRequest.addBodyParameter("user_login_session_code",sessionCode);
                        likeRequest.addBodyParameter("news_id",String.valueOf(newsId));
                        likeRequest.addBodyParameter("news_type",newsType);
                        likeRequest.addBodyParameter("vote",String.valueOf(1));
                        likeRequest.addBodyParameter("is_comment",String.valueOf(0));
                        likeRequest.setPriority(Priority.MEDIUM);
                        likeRequest.build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                            }

                            @Override
                            public void onError(ANError error)
                            {
                                Toast.makeText(Show_NewsActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                            }
                        });


                        // The screen is updated right away without waiting for the server. For
                        // example, a count of "7" becomes "8". The local record is saved so the
                        // next check counts 1 and blocks a repeat.
                        likeCountText.setText(""+ (Integer.parseInt(likeCountText.getText().toString())+1));
                        likeImage.setImageResource(R.drawable.ic_baseline_favorite_24);
                        Snackbar snackbar = Snackbar.make(v, "لایک", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Action", null).show();
                        database.saveArticleReaction("article_like_fav", newsId, "like", articleSubject, newsType);
                        database.close();

                    }


                }else {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();

                }
            }
        });


        // Needs a connection. It chooses the player from the stored file type: mp4 opens the
        // streaming video screen, and mp3 shows the audio dialog. The dialog is not cancelable, so
        // it cannot be dismissed by touching outside it.
        playFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NetworkChecker networkChecker=new NetworkChecker(Show_NewsActivity.this);
                if (networkChecker.isNetworkAvailable()){

                    if (newsDetails.get("address_file").length() > 15
                            && newsDetails.get("file_type").equals("mp4")) {

                        Intent intent = new Intent(Show_NewsActivity.this, Online_stream_videoActivity2.class);
                        intent.putExtra("url_clip", newsDetails.get("address_file"));
                        intent.putExtra("title_clip", newsDetails.get("subject"));
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);


                    }else if (newsDetails.get("address_file").length()>15
                            && newsDetails.get("file_type").equals("mp3")) {


                        if (audioDialog == null) {

                            audioDialog = new ExoPlayerDialog(Show_NewsActivity.this, newsDetails.get("address_file"),newsDetails.get("subject") );
                            audioDialog.setCancelable(false);
                        }
                        audioDialog.show(getSupportFragmentManager(), "example dialog");
                    }

                }else {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();

                }

            }

        });
        // This local view comes from the same layout id as the drawerLayout field set above, so
        // both refer to one view. setupDrawerContent closes drawers through the field.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle actionBarDrawerToggle =new ActionBarDrawerToggle(this, drawerLayout, toolbar,R.string.openDrawer, R.string.closeDrawer){
            @Override
            public void onDrawerClosed(View drawerView) { super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };

        // The toggle drives the toolbar drawer icon. syncState matches the icon to the drawer's
        // current open or closed state.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        NavigationView navView = findViewById(R.id.nav_view);
        if (navView != null) {
            setupDrawerContent(navView);
        }


    }

    /**
     * Every drawer selection flips the item's checked state, closes the drawer and passes the item
     * id to DrawerNavigator along with this screen's name. Returning true marks the selection as
     * handled.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            if (menuItem.isChecked()) menuItem.setChecked(false);
                            else menuItem.setChecked(true);
                            //Closing drawer on item click
                            drawerLayout.closeDrawers();
                            DrawerNavigator menuNavigator=new DrawerNavigator(Show_NewsActivity.this, "Show_NewsActivity");
                            menuNavigator.navigate(menuItem.getItemId());
                            return true; }
                    }
            );
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        // Returning true makes the inflated menu appear in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The back item behaves like the system back key. Any other item goes to the default
        // handling.
        if (item.getItemId() ==R.id.action_back) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
