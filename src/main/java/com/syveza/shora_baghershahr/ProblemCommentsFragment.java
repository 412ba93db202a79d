/*
 * Shows the comments posted on one problem, which is identified by the "id" extra of the host
 * activity's intent. onCreateView wires the views and calls loadComments. loadComments posts the
 * session code and problem id to the server, and its listener passes the JSON reply to
 * handleCommentsResponse. That method refills five parallel lists and hands them to a fresh
 * ProblemCommentAdapter. Failures render an HTML notice in the WebView with a reload button that
 * calls loadComments again. The floating button opens Add_Problem_CommentActivity for a result,
 * and a RESULT_OK reply clears the lists and reloads.
 */
package com.syveza.shora_baghershahr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import com.syveza.shora_baghershahr.adapter.ProblemCommentAdapter;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemCommentsFragment  extends Fragment {


    /**
     * Set in onCreateView from the intent extra and sent to the server as a string. It is also
     * passed on to the add-comment screen; it stays 0 if parsing the extra fails.
     */
    private int problem_id=0;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter commentsAdapter;
    private RecyclerView commentsRecycler;
    private LinearLayout loadingPanel;
    private WebView webView;
    private Button reloadButton;
    private LinearLayout contentLayout;
    /**
     * Parallel lists: index i of each one describes the same comment. Every add path appends to
     * all five, so their lengths stay equal. The adapter receives these same list objects.
     */
    private ArrayList<Integer> comment_id=new ArrayList<>();
    private ArrayList<String> comment_body=new ArrayList<>();
    private ArrayList<String> date_time=new ArrayList<>();
    private ArrayList<String> subject=new ArrayList<>();
    private ArrayList<String> name=new ArrayList<>();
  /**
   * Read from SessionManager in onCreateView; it is an empty string when no login key has been
   * saved.
   */
  private String sessionCode;

    /**
     * Used both by the floating button's startActivityForResult and by the match in
     * onActivityResult, so the two must stay the same value.
     */
    private int addCommentRequestCode =1;

    /**
     * Sends an asynchronous POST at medium priority and returns at once; the listener below runs
     * later. Every caller makes loadingPanel visible first, and both callbacks hide it again.
     */
    private void loadComments() throws JSONException {

        ANRequest.PostRequestBuilder requestCommentsList= AndroidNetworking.post(MainActivity.baseUrl+"app_files/council_route/get_problem_comments_from_id.php");
        requestCommentsList.addBodyParameter("user_login_session_code",sessionCode);
        requestCommentsList.addBodyParameter("problem_id",String.valueOf(problem_id));
        requestCommentsList.setPriority(Priority.MEDIUM);
            requestCommentsList.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError e) {
                    // The user may have left the screen before the answer came: nothing to show then.
                    if (!isAdded()) return;
                    loadingPanel.setVisibility(View.GONE);
                    // The relative image path resolves against the asset base URL set in showHtml.
                    // Passing true makes the reload button visible so the user can retry.
                    showHtml("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p></body></html>",true);
                    Toast.makeText(getActivity(),"خطا در برقراری ارتباط",Toast.LENGTH_LONG).show();

                }

                @Override
                public void onResponse(JSONObject response) {
                    if (!isAdded()) return;
                    // Hides any earlier error page before parsing. handleCommentsResponse may show
                    // it again if this reply cannot be parsed.
                    contentLayout.setVisibility(View.GONE);
                    loadingPanel.setVisibility(View.GONE);
                    handleCommentsResponse(response.toString());
                }
            });
    }

    /**
     * showReload controls only the reload button; the page itself is always shown. Passing null
     * throws NullPointerException when the Boolean is unboxed.
     */
    private void showHtml(String strHtml, Boolean showReload) {
        contentLayout.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("file:///android_asset/", strHtml, "text/html", "utf-8", null);
        WebSettings settings =  webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if(showReload) {
            reloadButton.setVisibility(View.VISIBLE);
        }else {
            reloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Acts on two string fields, "success" and "query_sucsees". If success is not 1, the lists and
     * the screen stay as they are. If success is 1, the lists are cleared and query code 1 fills
     * them from list_res, 403 sends the user to login and 404 shows a single placeholder row. Any
     * other query code leaves the lists cleared and installs no new adapter.
     */
    private void handleCommentsResponse(String json) {
        if(json!=null && !json.isEmpty()){
            try {
                JSONObject jsonObject = new JSONObject(json);

                // Both default to 0. If a field is missing or not numeric, the inner catch only
                // shows a toast and the value stays 0. A failure on "success" also skips reading
                // the query code. Example: {"success":"1","query_sucsees":"404"} gives success=1
                // and query_success=404.
                int success=0;
                int query_success=0;
                try {
                    success=Integer.parseInt(jsonObject.getString("success"));
                    query_success=Integer.parseInt(jsonObject.getString("query_sucsees"));
                }catch (Exception e){
                    Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG).show();
                }

                if (success == 1){
                    comment_id.clear();
                    comment_body.clear();
                    date_time.clear();
                    subject.clear();
                    name.clear();
                    if(query_success==1){
                        // A missing list_res, or an element lacking any of the five keys, throws
                        // JSONException and lands in the error page below.
                        JSONArray jsonArray=  jsonObject.getJSONArray("list_res");
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String idv=obj.getString("id");
                            String sujectv=obj.getString("subject");
                            String bodyv=obj.getString("comment_body");
                            String datetimev=obj.getString("date_time");
                            String namev= obj.getString("name");
                            comment_id.add(Integer.parseInt(idv));
                            subject.add(sujectv);
                            comment_body.add(bodyv);
                            date_time.add(datetimev);
                            name.add(namev);
                        }

                        contentLayout.setVisibility(View.GONE);
                        loadingPanel.setVisibility(View.GONE);
                        // A new adapter is built on every successful load and wrapped so its items
                        // animate in with a scale effect.
                        commentsAdapter = new ProblemCommentAdapter(getActivity(), comment_id,subject,comment_body,date_time,name);
                        commentsRecycler.setAdapter(new ScaleInAnimationAdapter(commentsAdapter));
                    }else if(query_success==403){
                        loadingPanel.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(getActivity(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();

                        // Opens LoginActivity and finishes the host activity, so the user cannot
                        // return to this screen with the rejected session. The transition override
                        // after finish applies the fade animations.
                        Intent LoginIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(LoginIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    }
                    else if(query_success==404){
                        // A single placeholder row with id 0 and an empty name, so the list shows
                        // a message instead of staying blank.
                        String idv="0";
                        String sujectv="بدون کامنت";
                        String bodyv="هنوز هیچ کامنتی برای این حساب وارد نشده است";
                        String datetimev="00/00/00";
                        comment_id.add(Integer.parseInt(idv));
                        subject.add(sujectv);
                        comment_body.add(bodyv);
                        date_time.add(datetimev);
                        name.add("");
                        contentLayout.setVisibility(View.GONE);
                        loadingPanel.setVisibility(View.GONE);
                        commentsAdapter = new ProblemCommentAdapter(getActivity(), comment_id,subject,comment_body,date_time,name);
                        commentsRecycler.setAdapter(new ScaleInAnimationAdapter(commentsAdapter));
                    }
                }
            }catch (JSONException ex){
                // Shown when the reply is not valid JSON or lacks an expected key. The toasts
                // include the exception message and the raw reply text.
                showHtml("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>",true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getActivity(),"مشکلی روی داده است", Toast.LENGTH_LONG).show();
                Toast.makeText(getActivity(),ex.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(getActivity(),json, Toast.LENGTH_LONG).show();
            }
        }else{
            // Covers a null or empty reply body; the reload button is offered as in the
            // network-error case.
            showHtml("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>",true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getActivity(),"خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
        }
    }

    //activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK reply to addCommentRequestCode triggers a reload. A cancelled add
        // leaves the current list untouched.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == addCommentRequestCode) {
            if (resultCode == Activity.RESULT_OK) {

                try {

                    comment_id.clear();
                    comment_body.clear();
                    date_time.clear();
                    subject.clear();
                    name.clear();
                    loadingPanel.setVisibility(View.VISIBLE);
                    loadComments();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.activity_fragment_comments__difficult, container, false);


        try {
            // getString returns "1" when the extras exist but have no "id" key. Missing extras or
            // a non-numeric value throw, and the catch opens MainActivity and finishes the host.
            // Setup below still runs in that case with problem_id 0.
            problem_id= Integer.parseInt(getActivity().getIntent().getExtras().getString("id","1"));
        }catch (Exception e){
            Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG).show();
            Intent goTomain = new Intent(getActivity(), MainActivity.class);
            startActivity(goTomain);
            getActivity().finish();
        }


        SessionManager sessionManager = new SessionManager(getActivity());
        sessionCode = sessionManager.getLoginKey();

        //getting views
        commentsRecycler =(RecyclerView) view.findViewById(R.id.difficult_comment_fragment_recycler_view_last_comments);
        loadingPanel=(LinearLayout) view.findViewById(R.id.loadingPanel_difficult_comments);
        contentLayout=(LinearLayout) view.findViewById(R.id.difficult_comment_fragment_linear_layout);
        reloadButton=(Button) view.findViewById(R.id.difficult_comments_fragment_btn_reload);
        webView = (WebView) view.findViewById(R.id.difficult_comments_fragment_webView1);


        //layout manager
        layoutManager=new GridLayoutManager(getActivity(), 1);
        commentsRecycler.setLayoutManager(layoutManager);

        //load comments
        try {
            loadingPanel.setVisibility(View.VISIBLE);
            loadComments();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The button is hidden while a load is in flight. Only showHtml(…, true) on an error path
        // makes it visible again.
        reloadButton.setVisibility(View.GONE);
        reloadButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    loadingPanel.setVisibility(View.VISIBLE);
                    loadComments();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hidden again after the retry starts; a further failure shows it once more.
                reloadButton.setVisibility(View.GONE);


            }});

        FloatingActionButton fab =(FloatingActionButton) view.findViewById(R.id.fab_add_difficult_comment);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent= new Intent(getActivity(), Add_Problem_CommentActivity.class);
                // Sent as a string because the screen reads "id" back with getString, the same way
                // this fragment does.
                intent.putExtra("id",""+problem_id);
               // Calling the Fragment's own startActivityForResult routes the reply to this
               // fragment's onActivityResult rather than only to the host activity.
               startActivityForResult(intent,addCommentRequestCode);


            }
        });

        return view;






    }


}
