/*
 * Shows the full record of one reported problem. On view creation it reads the problem id from the
 * host activity's intent and the login key from SessionManager, POSTs both to the server, and
 * fills text views, an image strip and a reply list from the JSON answer. fetchDetails sends the
 * request, handleDetailsResponse parses the answer into the static detailsMap and the reply lists,
 * and showDetails copies the map into the views. Failures go through showHtmlMessage, which draws
 * an HTML notice in a WebView with a reload button. The status button and the edit FAB open the
 * status editor with values from detailsMap, and a RESULT_OK back from it triggers a fresh fetch.
 */
package com.syveza.shora_baghershahr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syveza.shora_baghershahr.adapter.FullSizeImageAdapter;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;
import com.syveza.shora_baghershahr.adapter.ProblemMessageAdapter;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes its problem id from the hosting activity's intent, read through getActivity(), not from
 * fragment arguments, so the host must be started with a string extra "id".
 */
public class DifficultDetailsFragment extends Fragment {
    /**
     * Made visible just before each fetchDetails call and hidden again by both listener callbacks,
     * so it marks a request in flight.
     */
    private LinearLayout loadingPanel;
    private FloatingActionButton editFab;
    /**
     * Parent of the WebView message page: only showHtmlMessage makes it visible, and each arriving
     * response hides it first, so a new answer removes an earlier error page unless parsing fails
     * again.
     */
    private LinearLayout contentLayout;
    private Button reloadButton;
    private WebView webView;
    private TextView nameText;
    private TextView mobileText;
    private TextView difficultyNameText;
    private TextView subjectText;
    private TextView descriptionText;
    private TextView phoneText;
    private TextView addressText;
    private TextView userIpText;
    private TextView insertDateText;
    private TextView statusText;
    private TextView visibilityStatusText;
    private Button statusChangeButton;

    private LinearLayout locationLayout;
    private ImageView locationImage;
    private LinearLayout unitLayout;
    private TextView unitText;
    private TextView organizationText;
    private TextView unitDescriptionText;
    private TextView userDescriptionText;
    private RecyclerView picturesRecycler;
    private LinearLayout picturesLayout;
    private RecyclerView repliesRecycler;

    private String loginCode;
    /**
     * Stays 0 until onCreateView replaces it with the parsed "id" extra, which defaults to "1"
     * when the extra is absent; it is sent as the problem_id body parameter.
     */
    private int problemId = 0;
    /**
     * Passed to startActivityForResult for the status editor and compared in onActivityResult, so
     * both sides must read this one field for the editor's result to be recognised.
     */
    private int editRequestCode = 0;


    /**
     * Filled from images_list on each successful response and handed to FullSizeImageAdapter,
     * which receives this same list object.
     */
    private ArrayList<String> imageAddresses = new ArrayList<>();
    /**
     * The reply lists are parallel: position i in each list describes the same reply, so entries
     * are only added together in one loop and cleared together.
     */
    private ArrayList<Integer> replyIds = new ArrayList<>();
    private ArrayList<String> replyTexts = new ArrayList<>();
    private ArrayList<String> replyUserNames = new ArrayList<>();
    private ArrayList<String> replyUnitNames = new ArrayList<>();
    private ArrayList<String> replyDates = new ArrayList<>();

    /**
     * Holds the payam_is_edited value of each reply parsed as an integer, in the same order as the
     * other reply lists.
     */
    private ArrayList<Integer> replyEdited = new ArrayList<>();

    // for show details and edit status
    public static HashMap<String,String> detailsMap=new HashMap<>();


    /**
     * Moment, on the elapsedRealtime clock, when the map screen was last opened; used to drop taps
     * that come within 1500 ms of it.
     */
    private long lastLocationClickTime = 0;



    /**
     * Reads only from the static detailsMap, so it must run after handleDetailsResponse has stored
     * this problem's values; because the map is static, it is shared by every instance and keeps
     * the last successful answer after later failures.
     */
    private void showDetails() {
        //show name nad mobile of signed user
        nameText.setText(detailsMap.get("name"));
        mobileText.setText(detailsMap.get("my_mobile"));

        //show problem details
        difficultyNameText.setText(detailsMap.get("difficult_name"));
        subjectText.setText(detailsMap.get("subject"));
        descriptionText.setText(detailsMap.get("description"));
        phoneText.setText(detailsMap.get("phone_to_call"));
        addressText.setText(detailsMap.get("address"));
        userIpText.setText(detailsMap.get("ip"));
        insertDateText.setText(detailsMap.get("date_time_insert"));
        // Only the exact string "1" selects the first label; "0" or any other value selects the
        // hidden-from-user label.
        if (detailsMap.get("user_can_see_status").equals("1")) {
            visibilityStatusText.setText("نمایش داده می شود");
        } else {
            visibilityStatusText.setText("وضعیت مخفی از کاربر");
        }
        statusText.setText(detailsMap.get("status"));


        unitText.setText(detailsMap.get("vahed_erja"));
        organizationText.setText(detailsMap.get("name_sazman"));
        unitDescriptionText.setText(detailsMap.get("desc_for_vahed_ejra"));
        userDescriptionText.setText(detailsMap.get("desc_for_user"));


        // The unit section depends on vahed_erja_id: "0" gives 0 < 1 and hides it, while "5" shows
        // it; a value that is not an integer would throw NumberFormatException here.
        if (Integer.parseInt(detailsMap.get("vahed_erja_id")) < 1) {
            unitLayout.setVisibility(View.GONE);
        } else {
            unitLayout.setVisibility(View.VISIBLE);
        }

        // The location row is hidden only when both coordinates are below 1: latitude "0" and
        // longitude "0" hide it, while latitude "35.6" with longitude "0" leaves it as it was.
        if (Double.parseDouble(detailsMap.get("latitude")) < 1 && Double.parseDouble(detailsMap.get("longitude")) < 1) {
            locationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the session code and problem id to the problem-details endpoint under
     * MainActivity.baseUrl at MEDIUM priority; the answer arrives later through the listener,
     * never as a return value.
     */
    private void fetchDetails(final boolean showErrorPage) throws JSONException {
        final ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/council_route/get_problem_detailes.php");
        request.addBodyParameter("user_login_session_code", loginCode);
        request.addBodyParameter("problem_id", String.valueOf(problemId));
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The user may have left the screen before the answer came: nothing to show then.
                if (!isAdded()) return;
                // Hiding the message layout and spinner before parsing means a success leaves only
                // the detail views, while handleDetailsResponse can still bring the message page
                // back on a refusal or bad JSON.
                contentLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                handleDetailsResponse(response.toString());
            }

            @Override
            public void onError(ANError error) {
                if (!isAdded()) return;
                loadingPanel.setVisibility(View.GONE);
                // The HTML error page and its reload button are drawn when showErrorPage is true,
                // as every call here passes. The toast below appears in both cases.
                if (showErrorPage) {
                    String htmlMsg = "<html><head> </head>"
                            + " <body dir='rtl' style='background-color:#EEEEEE'>"
                            + "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>"
                            + "<p align='center' >  " + "مشکل در اتصال با سرور" + " </p>"
                            + "<p align='center' > " + "لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید" + " </p>"
                            + "</body></html>";
                    showHtmlMessage(htmlMsg, true);
                }

                Toast.makeText(getActivity(), "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Puts an HTML page into the WebView and shows its container; showBut decides whether the
     * reload button appears beneath it.
     */
    private void showHtmlMessage(String msg, Boolean showBut) {
        contentLayout.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("file:///android_asset/", msg, "text/html", "utf-8", null);
        // SINGLE_COLUMN fits the page content to the WebView width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (showBut) {
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field and sets up both recyclers' layout managers; it must run before
     * anything else touches these fields, which is why onCreateView calls it before the first
     * fetch.
     */
    private void findViews(View root) {
        loadingPanel = (LinearLayout) root.findViewById(R.id.difficult_details_loadingPanel);
        contentLayout = (LinearLayout) root.findViewById(R.id.difficult_details_fragment_linear_layout);
        reloadButton = (Button) root.findViewById(R.id.difficult_details_fragment_btn_reload);
        webView = (WebView) root.findViewById(R.id.difficult_details_fragment_webView1);

        editFab = (FloatingActionButton) root.findViewById(R.id.fab_edit);


        //logged user details
        nameText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_name_karbar);
        mobileText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_mobile_sabte_nami);

        //problem details
        difficultyNameText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_mozo);
        subjectText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_onvan);
        descriptionText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_tozihat);
        phoneText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_shomare_tamas);
        addressText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_address);
        userIpText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_ip_karbar);
        insertDateText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_tarikh_sabt);
        statusText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_vaziat);
        visibilityStatusText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_show_status);
        statusChangeButton = (Button) root.findViewById(R.id.btn_taghyr_vaziat);
        locationLayout = (LinearLayout) root.findViewById(R.id.fragment_difficult_details_lin_location);
        locationImage = (ImageView) root.findViewById(R.id.fragment_difficult_details_img_location);
        unitLayout = (LinearLayout) root.findViewById(R.id.fragment_difficult_details_lin_erja);
        unitText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_vahed_erja);
        organizationText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_sazman_erja);
        unitDescriptionText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_desc_for_erja);
        userDescriptionText = (TextView) root.findViewById(R.id.fragment_difficult_details_TextView_desc_for_user);

        //show images in recycler view ...
        picturesRecycler = (RecyclerView) root.findViewById(R.id.my_recycler_view_pictures);
        ImageView picturesLayoutOpenImage = (ImageView) root.findViewById(R.id.store_add_product_img_dropdown_pictures_layout);
        LinearLayout picturesLayoutOpenLayout = (LinearLayout) root.findViewById(R.id.store_add_product_linear_layout_pictures);
        picturesLayout = (LinearLayout) root.findViewById(R.id.fragment_difficult_details_main_layout_pictures);

        // The third argument, reverseLayout true, lays pictures out from the end, so the first
        // image sits at the right edge and the strip runs leftward.
        picturesLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
        picturesRecycler.setLayoutManager(picturesLayoutManager);


        //show replies recycler view
        replyIds.clear();
        replyTexts.clear();
        replyUserNames.clear();
        replyUnitNames.clear();
        replyDates.clear();
        replyEdited.clear();
        repliesRecycler = (RecyclerView) root.findViewById(R.id.recycler_view_pasokh_item);
        // Reversed vertical layout places the first reply at the bottom: with three replies, index
        // 0 is lowest and index 2 is on top.
        repliesLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        repliesRecycler.setLayoutManager(repliesLayoutManager);
    }
    /**
     * Parses the server's JSON text, stores problem fields in detailsMap, rebuilds both recycler
     * adapters, and decides between detail display, the login redirect and an error page.
     */
    private void handleDetailsResponse(String myResponse) {
        // Emptying every list first keeps a reload from appending the new answer to the previous
        // one.
        imageAddresses.clear();
        replyIds.clear();
        replyTexts.clear();
        replyUserNames.clear();
        replyUnitNames.clear();
        replyDates.clear();
        replyEdited.clear();
        try {
            if (myResponse != null && !myResponse.isEmpty()) {
                JSONObject jobj = new JSONObject(myResponse);
                int success = 0;
                int query_sucsees;
                // If either field fails to parse, a toast shows the exception and query_sucsees
                // becomes 0; for example success "1" with query_sucsees "abc" leaves success 1 and
                // query 0, so the refused page is shown.
                try {
                    success = Integer.parseInt(jobj.getString("success"));
                    query_sucsees = Integer.parseInt(jobj.getString("query_sucsees"));
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    query_sucsees = 0;
                }

                // A refusal such as 320, any other status and a success other than 1 get this
                // error page and its reload button instead of a blank screen.
                String refusedPage = "<html><head> </head>"
                        + " <body dir='rtl' style='background-color:#EEEEEE'>"
                        + "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>"
                        + "<p align='center' >" + "خطا در دریافت اطلاعات" + " </p>"
                        + "<p align='center' > " + "لطفا بعدا مجددا امتحان نمایید" + " </p>"
                        + "</body></html>";
                // Details are shown only when both flags equal 1; query_sucsees 403 redirects to
                // login; any other combination draws refusedPage with its reload button.
                if (success == 1) {
                    if (query_sucsees == 1) {
                        // Only the first element of problem_details is read; getJSONArray and
                        // getString throw JSONException when a key is missing, sending control to
                        // the catch block below.
                        JSONArray problem_detailes = jobj.getJSONArray("problem_details");
                        JSONObject oneProblem = problem_detailes.getJSONObject(0);

                        //problem details
                        detailsMap.put("id",oneProblem.getString("id"));
                        detailsMap.put("subject",oneProblem.getString("subject"));
                        detailsMap.put("date_time_insert",oneProblem.getString("date_time_insert"));
                        detailsMap.put("description",oneProblem.getString("description"));
                        detailsMap.put("phone_to_call",oneProblem.getString("phone_to_call"));
                        detailsMap.put("address",oneProblem.getString("address"));
                        detailsMap.put("ip",oneProblem.getString("ip"));
                        detailsMap.put("name",oneProblem.getString("name"));
                        detailsMap.put("difficult_name",oneProblem.getString("difficult_name"));
                        detailsMap.put("my_mobile",oneProblem.getString("my_mobile"));
                        detailsMap.put("vahed_erja",oneProblem.getString("vahed_erja"));
                        detailsMap.put("user_can_see_status",oneProblem.getString("user_can_see_status"));
                        detailsMap.put("status",oneProblem.getString("status"));
                        detailsMap.put("latitude",oneProblem.getString("latitude"));
                        detailsMap.put("longitude",oneProblem.getString("longitude"));
                        detailsMap.put("vahed_erja_id",oneProblem.getString("vahed_erja_id"));
                        detailsMap.put("sazman_id",oneProblem.getString("sazman_id"));
                        detailsMap.put("name_sazman",oneProblem.getString("name_sazman"));
                        detailsMap.put("desc_for_vahed_ejra",oneProblem.getString("desc_for_vahed_ejra"));
                        detailsMap.put("desc_for_user",oneProblem.getString("desc_for_user"));

                        //pictures of problem
                        JSONArray imagesArray = jobj.getJSONArray("images_list");
                        int imagesCount = imagesArray.length();
                        for (int i = 0; i < imagesCount; i++) {
                            JSONObject oneImage = imagesArray.getJSONObject(i);
                            imageAddresses.add(oneImage.getString("image_address"));
                        }
                        // A new adapter is built for each answer and wrapped in
                        // AlphaInAnimationAdapter so the items fade in when shown.
                        picturesAdapter = new FullSizeImageAdapter(getActivity(), imageAddresses);
                        picturesRecycler.setAdapter(new AlphaInAnimationAdapter(picturesAdapter));

                        // With an empty images_list the whole pictures section is hidden instead
                        // of showing an empty strip.
                        if (imageAddresses.size() == 0) {
                            picturesLayout.setVisibility(View.GONE);
                        }


                        //reply list of this problem
                        JSONArray repliesArray = jobj.getJSONArray("list_res_payamha");
                        int repliesCount = repliesArray.length();
                        for (int i = 0; i < repliesCount; i++) {
                            JSONObject oneReply = repliesArray.getJSONObject(i);
                            replyIds.add(Integer.parseInt(oneReply.getString("id")));
                            replyTexts.add(oneReply.getString("payam"));
                            replyUserNames.add(oneReply.getString("user_name"));
                            replyUnitNames.add(oneReply.getString("name_vahed"));
                            replyDates.add(oneReply.getString("date_time_insert"));
                            replyEdited.add(Integer.parseInt(oneReply.getString("payam_is_edited")));
                        }
                        // The adapter receives the six reply lists themselves, in the same
                        // parallel order as they were filled.
                        repliesAdapter = new ProblemMessageAdapter(getActivity(), replyIds, replyTexts, replyUserNames, replyUnitNames, replyDates, replyEdited);
                        repliesRecycler.setAdapter(new AlphaInAnimationAdapter(repliesAdapter));

                        // Views are revealed by hiding the spinner and message layout; showDetails
                        // then copies the freshly stored map into the text fields.
                        contentLayout.setVisibility(View.GONE);
                        loadingPanel.setVisibility(View.GONE);
                        showDetails();
                    } else if(query_sucsees==403){
                        loadingPanel.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(getActivity(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();

                        Intent startAct = new Intent(getActivity(), LoginActivity.class);
                        startActivity(startAct);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    } else {
                        showHtmlMessage(refusedPage, true);
                    }
                } else {
                    showHtmlMessage(refusedPage, true);
                }
            } else {
                String htmlMsg = "<html><head> </head>"
                        + " <body dir='rtl' style='background-color:#EEEEEE'>"
                        + "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>"
                        + "<p align='center' >" + "خطا در دریافت اطلاعات" + " </p>"
                        + "<p align='center' > " + "لطفا بعدا مجددا امتحان نمایید" + " </p>"
                        + "<p align='center' >" + "اتصال به اینترنت خود را نیز چک نمایید" + " </p>"
                        + "</body></html>";
                showHtmlMessage(htmlMsg, true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            String htmlMsg = "<html><head> </head>"
                    + " <body dir='rtl' style='background-color:#EEEEEE'>"
                    + "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>"
                    + "<p align='center' >" + "خطا در دریافت اطلاعات" + " </p>"
                    + "<p align='center' > " + "لطفا بعدا مجددا امتحان نمایید" + " </p>"
                    + "<p align='center' >" + "اتصال به اینترنت خود را نیز چک نمایید" + " </p>"
                    + "</body></html>";
            showHtmlMessage(htmlMsg, true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            Toast.makeText(getActivity(), myResponse, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only a RESULT_OK for editRequestCode counts: it sets
     * Tabed_Difficult_Activity.dataUpdateNeeded to 1 and reloads the details so the edited status
     * appears.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == editRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Tabed_Difficult_Activity.dataUpdateNeeded = 1;
                    loadingPanel.setVisibility(View.VISIBLE);
                    fetchDetails(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_show__difficult__details, container, false);

        try {
            //get the problem id
            Intent intent = getActivity().getIntent();
            Bundle data = intent.getExtras();
            problemId = Integer.parseInt(data.getString("id", "1"));
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            Intent startAct = new Intent(getActivity(), MainActivity.class);
            startActivity(startAct);
            getActivity().finish();
        }

        // Must precede the isResponsible check and the first fetch, since both use the view fields
        // it sets.
        findViews(root);

        // When isResponsible is non-zero, both entry points to the status editor are hidden.
        if (MainActivity.isResponsible != 0) {
            editFab.setVisibility(View.GONE);
            statusChangeButton.setVisibility(View.GONE);
        }

        // loginCode must be read before fetchDetails, which sends it as user_login_session_code.
        SessionManager sess = new SessionManager(getActivity());
        loginCode = sess.getLoginKey();

        // Caling a method to Fetch details
        try {
            loadingPanel.setVisibility(View.VISIBLE);
            fetchDetails(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reload button starts hidden; only an error page from showHtmlMessage makes it
        // visible.
        reloadButton.setVisibility(View.GONE);
        // A reload shows the spinner, issues a new request and hides the button until another
        // failure brings it back.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loadingPanel.setVisibility(View.VISIBLE);
                    fetchDetails(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reloadButton.setVisibility(View.GONE);
            }
        });

        // Opens the status editor only when NetworkChecker reports a network; the editor receives
        // the current detailsMap values as string extras.
        statusChangeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetworkChecker network = new NetworkChecker(getActivity());
                        if (!network.isNetworkAvailable()) {
                            Toast.makeText(getActivity(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                        } else {
                            Intent startAct = new Intent(getActivity(), Edit_Problem_StatusActivity.class);
                            startAct.putExtra("id_for_edit", detailsMap.get("id"));
                            startAct.putExtra("vahed_erja", detailsMap.get("vahed_erja"));
                            startAct.putExtra("user_can_see_status", detailsMap.get("user_can_see_status"));
                            startAct.putExtra("status", detailsMap.get("status"));
                            startAct.putExtra("vahed_erja_id", detailsMap.get("vahed_erja_id"));
                            startAct.putExtra("sazman_id", detailsMap.get("sazman_id"));
                            startAct.putExtra("desc_for_vahed_ejra", detailsMap.get("desc_for_vahed_ejra"));
                            startAct.putExtra("desc_for_user", detailsMap.get("desc_for_user"));
                            startAct.putExtra("status", detailsMap.get("status"));
                            startAct.putExtra("latitude", detailsMap.get("latitude"));
                            startAct.putExtra("longitude", detailsMap.get("longitude"));
                            // Started for a result so that a RESULT_OK reply reaches
                            // onActivityResult and causes a refetch.
                            startActivityForResult(startAct, editRequestCode);

                            getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                        }
                    }
                }
        );
        // The FAB repeats the status button's click, so both share the same network check and
        // extras.
        editFab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusChangeButton.performClick();
                    }
                }
        );

        // Opens the map screen in display mode with the stored coordinates, ignoring taps within
        // 1500 ms of the last opening.
        locationImage.setOnClickListener (
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //prevent double eclick
                        if (SystemClock.elapsedRealtime() - lastLocationClickTime < 1500){
                            return;
                        }
                        NetworkChecker network = new NetworkChecker(getActivity());
                        if (! network.isNetworkAvailable()) {
                            Toast.makeText(getActivity(),R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                        } else {
                            // Latitude travels as extra "x" and longitude as "y";
                            // "location_for_order_show" set to "1" is passed along with them.
                            Intent startAct = new Intent(getActivity(), User_Select_Location_MapActivity.class);
                            startAct.putExtra("x", detailsMap.get("latitude"));
                            startAct.putExtra("y", detailsMap.get("longitude"));
                            startAct.putExtra("location_for_order_show", "1");
                            startActivity(startAct);
                            // The time is recorded only after the map screen actually starts, so a
                            // no-network toast does not start the 1500 ms window.
                            lastLocationClickTime= SystemClock.elapsedRealtime();
                        }
                    }
                }
        );

        return root;
    }

    // adapters and layout managers of the recyclers
    private RecyclerView.Adapter picturesAdapter;
    /**
     * Both adapters are replaced on each successful answer, and the recyclers receive them wrapped
     * in AlphaInAnimationAdapter instead of directly.
     */
    private RecyclerView.Adapter repliesAdapter;
    /**
     * Created in findViews with reverseLayout set; kept as fields alongside the adapters.
     */
    private RecyclerView.LayoutManager picturesLayoutManager;
    private RecyclerView.LayoutManager repliesLayoutManager;
}
