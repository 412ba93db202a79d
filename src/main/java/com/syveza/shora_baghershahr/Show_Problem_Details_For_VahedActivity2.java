/*
 * Shows one reported problem to a unit user and lets that unit post a reply to it. onCreate reads
 * the problem id from the intent, binds the views and starts loadProblemDetails, whose reply
 * handleDetailsResponse parses into the static problemDetails map, the image list and the message
 * lists before bindProblemDetails fills the text views. Sending a reply goes through sendMessage
 * and handleSendResponse, which close the screen with RESULT_OK when the server accepts it.
 * Failures show an HTML page in the WebView with a reload button, or a toast, and a 403 code opens
 * LoginActivity and closes this screen.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syveza.shora_baghershahr.adapter.FullSizeImageAdapter;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;
import com.syveza.shora_baghershahr.adapter.ProblemMessageAdapter;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Show_Problem_Details_For_VahedActivity2 extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this activity and keeps the last loaded
     * problem's fields after the screen closes; each successful load overwrites the same keys.
     * bindProblemDetails and the location tap read it.
     */
    public static HashMap<String, String> problemDetails = new HashMap<>();
    private WebView webView;
    private LinearLayout loadingPanel;
    private LinearLayout contentLayout;
    private Button reloadButton;
    private TextView descForVahedText;
    private TextView titleText;
    private TextView descriptionText;
    private TextView phoneText;
    private TextView addressText;
    private LinearLayout locationLayout;
    private ImageView locationImage;
    private EditText messageInput;
    private Button sendButton;
    private String sessionCode;
    /**
     * Stays 0 until onCreate parses the "id" extra, and stays 0 if that parse fails.
     */
    private int problemId = 0;
    /**
     * Elapsed-realtime time of the last map launch, used to ignore location taps that come within
     * 1500 ms of it.
     */
    private long lastClickTime = 0;

    /**
     * Cleared at the start of every details reply and refilled from "images_list", then handed to
     * FullSizeImageAdapter.
     */
    private ArrayList<String> imageAddresses = new ArrayList<>();
    private RecyclerView picturesRecycler;
    private RecyclerView.LayoutManager picturesLayoutManager;
    private RecyclerView.Adapter picturesAdapter;
    private LinearLayout picturesLayout;

    private RecyclerView answersRecycler;
    private RecyclerView.LayoutManager answersLayoutManager;
    private RecyclerView.Adapter answersAdapter;
    /**
     * These six lists are parallel: index i in each describes the same message. They are filled
     * together in handleDetailsResponse and passed together to ProblemMessageAdapter, so they must
     * always grow by one entry each.
     */
    private ArrayList<Integer> payamIds = new ArrayList<>();
    private ArrayList<String> payamTexts = new ArrayList<>();
    private ArrayList<String> userNames = new ArrayList<>();
    private ArrayList<String> vahedNames = new ArrayList<>();
    private ArrayList<String> dateTimes = new ArrayList<>();
    private ArrayList<Integer> editedFlags = new ArrayList<>();

    /**
     * Posts the stored session code and problem id to the details endpoint and hands any JSON
     * reply to handleDetailsResponse. Callers make the loading panel visible first; both callbacks
     * hide it again.
     */
    private void loadProblemDetails(final boolean showErrorPage) throws JSONException {
        ANRequest.PostRequestBuilder networkRequest;
        // The endpoint URL is built by appending the path to MainActivity.baseUrl, so that value
        // must end with a slash.
        networkRequest = AndroidNetworking.post(MainActivity.baseUrl + "app_files/vahed_route/get_vahed_problem_details.php");
        networkRequest.addBodyParameter("user_login_session_code", sessionCode);
        networkRequest.addBodyParameter("problem_id", String.valueOf(problemId));
        networkRequest.setPriority(Priority.MEDIUM);
        networkRequest.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError networkError) {
                loadingPanel.setVisibility(View.GONE);
                String str = "<html><head> </head> " +
                        "<body dir='rtl' style='background-color:#EEEEEE'>" +
                        "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>" +
                        "<p align='center' >  مشکل در اتصال با سرور </p>" +
                        "<p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p>" +
                        "</body></html>";
                // When showErrorPage is true, as both callers pass, a network failure shows the error page
                // with its reload button as well as the toast.
                if (showErrorPage) showHtmlMessage(str, true);
                Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                // contentLayout holds the WebView error page and the reload button, as
                // showHtmlMessage is the only code shown that makes it visible. Hiding it here
                // removes an error page left by an earlier failed try before the new reply is
                // handled.
                contentLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                // The parsed object is turned back into text because handleDetailsResponse takes a
                // string and parses it again.
                handleDetailsResponse(response.toString());
            }
        });
    }

    /**
     * Turns the details reply into screen state. With both flags equal to 1 it fills
     * problemDetails, both adapters and the text views. With code 403 it sends the user to
     * LoginActivity, and any other outcome shows the error page. A JSONException from a missing
     * key or bad JSON also shows the error page and toasts the exception message and the raw
     * reply.
     */
    private void handleDetailsResponse(String jsonString) {
        // Without this clear, each reload would append the same image addresses a second time.
        imageAddresses.clear();
        // The error page for an empty or unreadable reply and for any answer not handled below.
        String str = "<html><head> </head> " +
                "<body dir='rtl' style='background-color:#EEEEEE'>" +
                "<p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p>" +
                "<p align='center' >خطا در دریافت اطلاعات </p>" +
                "<p align='center' > لطفا بعدا مجددا امتحان نمایید </p>" +
                "<p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p>" +
                "</body></html>";
        int success = 0;
        int query_success;
        JSONObject json, entry;
        if (jsonString == null || jsonString.isEmpty()) {
            showHtmlMessage(str, true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            json = new JSONObject(jsonString);
            try {
                // Both flags arrive as strings and are parsed. If "success" fails to parse, it
                // stays 0, and if only "query_sucsees" fails, it becomes 0: either way the error
                // page below is shown.
                success = Integer.parseInt(json.getString("success"));
                query_success = Integer.parseInt(json.getString("query_sucsees"));
            } catch (Exception e) {
                Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, e.getMessage(), Toast.LENGTH_LONG).show();
                query_success = 0;
            }
            // Any success value other than 1, like any query code not handled below, shows the
            // error page with the reload button; the loading panel was already hidden by the caller.
            if (success != 1) {
                query_success = 0;
            }
            if (query_success == 1) {
                // Only the first element of "problem_details" is read; an empty array throws
                // JSONException and leads to the error page.
                entry = json.getJSONArray("problem_details").getJSONObject(0);
                problemDetails.put("id", entry.getString("id"));
                problemDetails.put("subject", entry.getString("subject"));
                problemDetails.put("description", entry.getString("description"));
                problemDetails.put("phone_to_call", entry.getString("phone_to_call"));
                problemDetails.put("address", entry.getString("address"));
                problemDetails.put("vahed_erja", entry.getString("vahed_erja"));
                problemDetails.put("vahed_erja_id", entry.getString("vahed_erja_id"));
                problemDetails.put("sazman_id", entry.getString("sazman_id"));
                problemDetails.put("name_sazman", entry.getString("name_sazman"));
                problemDetails.put("desc_for_vahed_ejra", entry.getString("desc_for_vahed_ejra"));
                problemDetails.put("latitude", entry.getString("latitude"));
                problemDetails.put("longitude", entry.getString("longitude"));

                JSONArray imagesJson = json.getJSONArray("images_list");
                int imagesCount = imagesJson.length();
                for (int u = 0; u < imagesCount; u++) {
                    entry = imagesJson.getJSONObject(u);
                    imageAddresses.add(entry.getString("image_address"));
                }
                // A new adapter is built for each reply and wrapped in AlphaInAnimationAdapter so
                // the items fade in.
                picturesAdapter = new FullSizeImageAdapter(Show_Problem_Details_For_VahedActivity2.this, imageAddresses);
                AlphaInAnimationAdapter mWrapper = new AlphaInAnimationAdapter(picturesAdapter);
                picturesRecycler.setAdapter(mWrapper);

                // With zero images the whole pictures section is hidden instead of showing an
                // empty strip.
                if (imageAddresses.size() == 0) {
                    picturesLayout.setVisibility(View.GONE);
                }

                JSONArray jsonArray = json.getJSONArray("list_res_payamha");
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // The id and edited flag arrive as strings and are parsed to int.
                    payamIds.add(Integer.parseInt(obj.getString("id")));
                    payamTexts.add(obj.getString("payam"));
                    userNames.add(obj.getString("user_name"));
                    vahedNames.add(obj.getString("name_vahed"));
                    dateTimes.add(obj.getString("date_time_insert"));
                    editedFlags.add(Integer.parseInt(obj.getString("payam_is_edited")));
                }
                answersAdapter = new ProblemMessageAdapter(Show_Problem_Details_For_VahedActivity2.this, payamIds, payamTexts, userNames, vahedNames, dateTimes, editedFlags);
                AlphaInAnimationAdapter mWrapper2 = new AlphaInAnimationAdapter(answersAdapter);
                answersRecycler.setAdapter(mWrapper2);

                // The error panel and the spinner are hidden again before the text is bound, so
                // that only the details stay on screen.
                contentLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                bindProblemDetails();
            } else if (query_success == 403) {
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Show_Problem_Details_For_VahedActivity2.this, LoginActivity.class));
                finish();
                overridePendingTransition(R.anim.fadeout, R.anim.fadein);
            } else {
                showHtmlMessage(str, true);
            }
        } catch (JSONException e) {
            showHtmlMessage(str, true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, "مشکلی روی داده است", Toast.LENGTH_LONG).show();
            Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, e.getMessage(), Toast.LENGTH_LONG).show();
            Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, jsonString, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the stored problem fields into the text views. The location row is hidden only when
     * both coordinates are below 1: latitude 0 and longitude 0 hide it, while latitude 0 and
     * longitude 51.3 keep it.
     */
    private void bindProblemDetails() {
        titleText.setText(problemDetails.get("subject"));
        descriptionText.setText(problemDetails.get("description"));
        phoneText.setText(problemDetails.get("phone_to_call"));
        addressText.setText(problemDetails.get("address"));
        descForVahedText.setText(problemDetails.get("desc_for_vahed_ejra"));
        if (Double.parseDouble(problemDetails.get("latitude")) < 1 && Double.parseDouble(problemDetails.get("longitude")) < 1) {
            locationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the text of messageInput for the current problem. The session code here is read again
     * from SessionManager into a local that shadows the field. The reply goes to
     * handleSendResponse, and a network error only re-enables the button and shows a toast.
     */
    private void sendMessage() throws JSONException {
        // Disabled until a reply arrives so repeated taps cannot post the same message twice. It
        // is re-enabled by every reply that keeps this screen open, and on network error.
        sendButton.setEnabled(false);
        SessionManager sessionManager = new SessionManager(this);
        String sessionCode = sessionManager.getLoginKey();
        ANRequest.PostRequestBuilder networkRequest;
        // Same base URL as the details request, with the send endpoint path.
        networkRequest = AndroidNetworking.post(MainActivity.baseUrl + "app_files/vahed_route/send_vahed_payam_for_problem.php");
        networkRequest.addBodyParameter("user_login_session_code", sessionCode);
        networkRequest.addBodyParameter("problem_id", String.valueOf(problemId));
        networkRequest.addBodyParameter("payam", messageInput.getText().toString());
        networkRequest.setPriority(Priority.MEDIUM);
        networkRequest.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError networkError) {
                sendButton.setEnabled(true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                // The loading panel is hidden before the reply is handled, so handleSendResponse's
                // own hide calls only repeat it.
                loadingPanel.setVisibility(View.GONE);
                handleSendResponse(response.toString());
            }
        });
    }

    /**
     * Acts on the send reply: success 1 with code 1 sets RESULT_OK and finishes, 403 opens
     * LoginActivity, and 3 shows its own toast. Any other code, a success value other than 1, or a
     * parse failure leaves the screen open and turns the send button back on.
     */
    private void handleSendResponse(String jsonString) {
        int success = 0;
        int query_success = 0;
        JSONObject json;
        if (jsonString == null || jsonString.isEmpty()) {
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در اتصال صحیح با سرور", Toast.LENGTH_LONG).show();
            sendButton.setEnabled(true);
            return;
        }
        try {
            json = new JSONObject(jsonString);
            // Both codes start at 0. If "success" parses but "query_sucsees" does not, the code
            // stays 0 and the final else branch only re-enables the button.
            try {
                success = Integer.parseInt(json.getString("success"));
                query_success = Integer.parseInt(json.getString("query_sucsees"));
            } catch (Exception e) {
                Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // This early return skips all code branches, including the 403 redirect, whenever
            // success is not 1.
            if (success != 1) {
                sendButton.setEnabled(true);
                return;
            }
            if (query_success == 1) {
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "پاسخ واحد شما به گزارش ارسالی با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                // RESULT_OK tells an activity that started this one for a result that the reply
                // was saved. The screen then closes, so the reply list is not reloaded here.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.fadeout, R.anim.fadein);
            } else if (query_success == 403) {
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                sendButton.setEnabled(true);
                startActivity(new Intent(Show_Problem_Details_For_VahedActivity2.this, LoginActivity.class));
                finish();
                overridePendingTransition(R.anim.fadeout, R.anim.fadein);
            } else if (query_success == 3) {
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "تعداد ورود غیر مجاز", Toast.LENGTH_LONG).show();
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(true);
            }
        } catch (JSONException e) {
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "مشکل در پارس نتیجه!!!", Toast.LENGTH_LONG).show();
            sendButton.setEnabled(true);
            Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, e.getMessage(), Toast.LENGTH_LONG).show();
            Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, jsonString, Toast.LENGTH_LONG).show();
        }
    }

    private void showHtmlMessage(String html, Boolean showReload) {
        contentLayout.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        WebSettings settings = webView.getSettings();
        // SINGLE_COLUMN makes the WebView fit the content to the view width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (showReload) {
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field and sets the layout managers on both lists. It must run after
     * setContentView and before any request starts, because the network callbacks use these
     * fields. It also empties the message lists, so a fresh screen starts with no messages.
     */
    private void initViews() {
        loadingPanel = (LinearLayout) findViewById(R.id.difficult_details_loadingPanel);
        contentLayout = (LinearLayout) findViewById(R.id.difficult_details_fragment_linear_layout);
        reloadButton = (Button) findViewById(R.id.difficult_details_fragment_btn_reload);
        webView = (WebView) findViewById(R.id.difficult_details_fragment_webView1);
        descForVahedText = (TextView) findViewById(R.id.show_problem_details_for_vahed_TextView_desc_for_vahed_erja);
        titleText = (TextView) findViewById(R.id.show_problem_details_for_vahed_TextView_onvan);
        descriptionText = (TextView) findViewById(R.id.show_problem_details_for_vahed_TextView_tozihat);
        phoneText = (TextView) findViewById(R.id.show_problem_details_for_vahed_TextView_shomare_tamas);
        addressText = (TextView) findViewById(R.id.show_problem_details_for_vahed_TextView_address);
        locationLayout = (LinearLayout) findViewById(R.id.show_problem_details_for_vahed__lin_location);
        locationImage = (ImageView) findViewById(R.id.show_problem_details_for_vahed__img_location);
        messageInput = (EditText) findViewById(R.id.show_problem_details_for_vahed_txt_message);
        sendButton = (Button) findViewById(R.id.show_problem_details_for_vahed_btn_send_message);

        picturesRecycler = (RecyclerView) findViewById(R.id.my_recycler_view_pictures);
        final ImageView pictures_drop_down_layout = (ImageView) findViewById(R.id.store_add_product_img_dropdown_pictures_layout);
        final LinearLayout pictures_linear_layout = (LinearLayout) findViewById(R.id.store_add_product_linear_layout_pictures);
        picturesLayout = (LinearLayout) findViewById(R.id.show_problem_details_for_vahed_main_layout_pictures);
        // Horizontal with reverseLayout true, so item 0 is drawn at the end side and the strip
        // fills from there.
        picturesLayoutManager = new LinearLayoutManager(Show_Problem_Details_For_VahedActivity2.this, LinearLayoutManager.HORIZONTAL, true);
        picturesRecycler.setLayoutManager(picturesLayoutManager);

        payamIds.clear();
        payamTexts.clear();
        userNames.clear();
        vahedNames.clear();
        dateTimes.clear();
        editedFlags.clear();
        answersRecycler = (RecyclerView) findViewById(R.id.recycler_view_pasokh_item);
        // Vertical with reverseLayout true, so the first message in the reply sits at the bottom
        // of the list.
        answersLayoutManager = new LinearLayoutManager(Show_Problem_Details_For_VahedActivity2.this, LinearLayoutManager.VERTICAL, true);
        answersRecycler.setLayoutManager(answersLayoutManager);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById looks up views in it.
        setContentView(R.layout.activity_show__problem__details__for__vahed2);
        try {
            // A missing "id" extra gives the default "1". If the extras are null or the text is
            // not an integer, the exception is caught: problemId stays 0, a toast shows the
            // message, and MainActivity is started.
            problemId = Integer.parseInt(getIntent().getExtras().getString("id", "1"));
        } catch (Exception e) {
            Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, e.getMessage(), Toast.LENGTH_LONG).show();
            startActivity(new Intent(Show_Problem_Details_For_VahedActivity2.this, MainActivity.class));
        }
        initViews();
        SessionManager sessionManager = new SessionManager(this);
        // The field keeps the login key read at start-up, and only loadProblemDetails uses it.
        sessionCode = sessionManager.getLoginKey();

        try {
            loadingPanel.setVisibility(View.VISIBLE);
            // Passing true makes a network failure show the error page with its reload button, not
            // only a toast.
            loadProblemDetails(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is asynchronous, so this runs before any callback. An error page shown later
        // by showHtmlMessage can still make the button visible again.
        reloadButton.setVisibility(View.GONE);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loadingPanel.setVisibility(View.VISIBLE);
                    loadProblemDetails(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hidden right after a new request starts. If that request fails, its callback
                // shows the button again.
                reloadButton.setVisibility(View.GONE);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length() counts characters, so a message of 6 characters is rejected and one of
                // 7 is sent.
                if (messageInput.length() < 7) {
                    Toast.makeText(Show_Problem_Details_For_VahedActivity2.this, "پیام به درستی وارد نشده", Toast.LENGTH_LONG).show();
                } else {
                    NetworkChecker networkChecker = new NetworkChecker(Show_Problem_Details_For_VahedActivity2.this);
                    // If the checker reports no network, no request is made and the loading panel
                    // stays hidden.
                    if (networkChecker.isNetworkAvailable()) {
                        try {
                            // The panel is shown before sendMessage. Every reply or error path
                            // hides it again.
                            loadingPanel.setVisibility(View.VISIBLE);
                            sendMessage();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        locationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: after a map launch at 10,000 ms, a tap at 11,200 ms is ignored (1,200
                // < 1,500), while one at 11,600 ms goes through. Taps made while the network is
                // unavailable do not update the timestamp, so they are never throttled.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isNetworkAvailable()) {
                    // The map screen gets latitude as "x" and longitude as "y", as the strings
                    // stored in problemDetails, plus a "location_for_order_show" flag set to "1".
                    Intent nextIntent = new Intent(getApplicationContext(), User_Select_Location_MapActivity.class);
                    nextIntent.putExtra("x", problemDetails.get("latitude"));
                    nextIntent.putExtra("y", problemDetails.get("longitude"));
                    nextIntent.putExtra("location_for_order_show", "1");
                    startActivity(nextIntent);
                    lastClickTime = SystemClock.elapsedRealtime();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
