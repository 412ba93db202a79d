/*
 * Displays the most recent poll from the server as up to four radio choices and sends the user's
 * chosen choice back as a vote. onCreate binds the views, empties the shared option lists and
 * starts a POST for the latest poll. handleLastPollResponse parses that reply into the static
 * title, id, option and vote fields, then showPollOptions fills the buttons from them. A tap on
 * the submit button checks the network, turns the checked button into a zero-based index and calls
 * submitVote. handleVoteResponse maps the server's numeric code to a message, and on success
 * returns a refresh flag to the calling activity.
 */
package com.syveza.shora_baghershahr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

import com.androidnetworking.interfaces.UploadProgressListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollsActivity extends AppCompatActivity {

    private LinearLayout loadingPanel;
    /**
     * Zero-based index of the chosen option, sent as the "vote" part. It is set only in the submit
     * click handler, from the first checked button in order one to four, so checking the third
     * button sends "2".
     */
    int selectedOptionIndex = 0;
    /**
     * Static, so the title and id outlive this instance and are shared with any other class that
     * reads them. Both are set only when a poll reply carries code 1.
     */
    public static String pollTitle;
    public static String pollId;
    /**
     * Parallel lists: pollVotes.get(i) holds the vote count string for pollOptions.get(i). Being
     * static, they keep their entries across instances until clearPollOptions runs.
     */
    public static ArrayList<String> pollOptions = new ArrayList<String>();
    public static ArrayList<String> pollVotes = new ArrayList<String>();
    private TextView questionText;
    private RadioButton option1Button;
    private RadioButton option2Button;
    private RadioButton option3Button;
    private RadioButton option4Button;
    private ImageButton submitButton;
    private String userSessionCode;

    /**
     * Every call to finish on this activity plays the slide-down pair, unless a later
     * overridePendingTransition replaces it.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    /**
     * Parses the latest-poll reply; "success" must be 1 before "query_sucsees" is looked at, and
     * each code either shows the poll, sends the user to login or shows a message.
     */
    private void handleLastPollResponse(String respond) {
        if (respond != null && !respond.isEmpty()) {
            try {
                JSONObject resultJson = new JSONObject(respond);
                int responseSuccess = 0;
                int responseCode = 0;
                // Both fields arrive as strings and are parsed to int. If either is missing or not
                // numeric, the exception is shown and the values stay 0, so no branch below runs.
                try {
                    responseSuccess = Integer.parseInt(resultJson.getString("success"));
                    responseCode = Integer.parseInt(resultJson.getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(PollsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                if (responseSuccess == 1) {
                    if (responseCode == 1) {
                        pollId = resultJson.getString("sppolls_poll_id");
                        pollTitle = resultJson.getString("title");
                        JSONArray pollsJsonArray = resultJson.getJSONArray("list_res");
                        int n = pollsJsonArray.length();
                        JSONObject optionObject;
                        String pollOption, pollVote;
                        // Appends in server order, so the option at index i of "list_res" lands on
                        // button i + 1 in showPollOptions.
                        for (int i = 0; i < n; i++) {
                            optionObject = pollsJsonArray.getJSONObject(i);
                            pollOption = optionObject.getString("poll");
                            pollVote = optionObject.getString("votes");
                            pollOptions.add(pollOption);
                            pollVotes.add(pollVote);
                        }
                        showPollOptions();
                    } else if (responseCode == 403) {
                        loadingPanel.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(PollsActivity.this, LoginActivity.class));
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    } else if (responseCode == 320) {
                        Toast.makeText(getApplicationContext(), "شما دسترسی لازم برای مشاهده این صفحه را ندارید", Toast.LENGTH_LONG).show();
                        return;
                    } else if (responseCode == 404) {
                        Toast.makeText(getApplicationContext(), "مشکلی در یافتن اطلاعات کاربر!", Toast.LENGTH_LONG).show();
                    } else if (responseCode == 23) {
                        pollOptions.add("نظرسنجی یافت نشد");
                        pollVotes.add("0");
                        Toast.makeText(getApplicationContext(), "موردی یافت نشد!", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

            } catch (JSONException error) {
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                Toast.makeText(PollsActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the vote reply's code to a message. Only code 1 closes the screen with a result.
     */
    private void handleVoteResponse(String respond) {
        if (respond != null && !respond.isEmpty()) {
            try {
                JSONObject respondJson = new JSONObject(respond);
                int respondCode = 0;
                int respondSuccess = 0;
                try {
                    respondSuccess = Integer.parseInt(respondJson.getString("success"));
                    respondCode = Integer.parseInt(respondJson.getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                if (respondSuccess == 1) {
                    // Success returns RESULT_OK with "refresh_require" set to true, then finish
                    // plays the slide-down animation.
                    if (respondCode == 1) {
                        Toast.makeText(getApplicationContext(), "رای شما ثبت شد . سپاسگذاریم", Toast.LENGTH_LONG).show();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("refresh_require", true);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else if (respondCode == 20) {
                        Toast.makeText(getApplicationContext(), "اطلاعات ارسال شده نامعتبر میباشد", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (respondCode == 17) {
                        Toast.makeText(getApplicationContext(), "مشکل در ارتباط با پایگاه داده به وجود آمده است . لطفا دقایقی دیگر دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (respondCode == 29) {
                        Toast.makeText(getApplicationContext(), "مجموعه پدر وجود ندارد!!", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (respondCode == 18) {
                        Toast.makeText(getApplicationContext(), "مشکلی در ثبت به وجود آمده است لطفا دقایقی دیگر دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (respondCode == 403) {
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();
                    } else if (respondCode == 404) {
                        Toast.makeText(getApplicationContext(), "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید", Toast.LENGTH_LONG).show();
                    } else if (respondCode == 3) {
                        Toast.makeText(getApplicationContext(), "شما در طول یک روز رکوست های زیادی به سرور ارسال نموده اید . لطفا در روز دیگر مجددا تلاش نمایید", Toast.LENGTH_LONG).show();
                    } else if (respondCode == 11) {
                        Toast.makeText(getApplicationContext(), "تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                    } else if (respondCode == 12) {
                        Toast.makeText(getApplicationContext(), "نام! . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                    } else if (respondCode == 13) {
                        Toast.makeText(getApplicationContext(), "مشکل در آپلود تصویر در سرور . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                    } else if (respondCode == 14) {
                        Toast.makeText(getApplicationContext(), "سایز تصویر ارسالی بیشتر از حد تعریف شده است . لطفا سایز تصویر را ابتدا کاهش دهید", Toast.LENGTH_LONG).show();
                    } else if (respondCode == 15) {
                        Toast.makeText(getApplicationContext(), "فرمت تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                    } else if (respondCode == 801) {
                        Toast.makeText(getApplicationContext(), "مشکل در سرور در هنگام ارتباط جهت آپلود تصویر . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                    } else if (respondCode == 800) {
                        Toast.makeText(getApplicationContext(), "مشکل در هنگام ارسال تصویر از سرور جهت آپلود  . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                    } else if (respondCode == 1234) {
                        Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", Toast.LENGTH_LONG).show();
                    } else if (respondCode == 0) {
                        Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (respondCode == 339) {
                        Toast.makeText(getApplicationContext(), "شما قبلا در این نظرسنجی رای داده اید", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                }

            } catch (JSONException error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), respond, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Empties both static lists together, which keeps their indexes paired. onCreate calls it
     * before a load so a reopened screen does not add options to those left by an earlier
     * instance.
     */
    private void clearPollOptions() {
        pollOptions.clear();
        pollVotes.clear();
    }


    /**
     * Shows the loading panel, then POSTs the session key from SessionManager as a form field.
     * Both callbacks hide the panel again. The reply object is turned back into a string for
     * handleLastPollResponse to parse.
     */
    private void loadLastPoll() throws JSONException {
        loadingPanel.setVisibility(View.VISIBLE);
        String url = MainActivity.baseUrl + "app_files/registered_route/get_last_poll.php";
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter("user_login_session_code", userSessionCode);
        request.setPriority(Priority.MEDIUM);
        ANRequest networkRequest = request.build();
        // Runs asynchronously: this method returns before the reply comes, so the lists are filled
        // only later, in the callback.
        networkRequest.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(PollsActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onResponse(JSONObject callBackObject) {
                loadingPanel.setVisibility(View.GONE);
                handleLastPollResponse(callBackObject.toString());
            }
        });
    }

    /**
     * Sends the vote as a multipart request with three text parts. The session key here is read
     * from the "member_logined" preferences, not from SessionManager as in loadLastPoll.
     */
    private void submitVote() throws JSONException {
        SharedPreferences sp = getSharedPreferences("member_logined", Context.MODE_PRIVATE);
        // If the preference is absent, the default "" is sent as the session code.
        String user_login_key = sp.getString("member_logined_key", "");

        loadingPanel.setVisibility(View.VISIBLE);
        // Disabled until a reply comes back. onError and some reply codes enable it again.
        submitButton.setEnabled(false);

        String url = MainActivity.baseUrl + "app_files/registered_route/update_poll_votes.php";
        ANRequest.MultiPartBuilder postRequest = AndroidNetworking.upload(url);

        postRequest.addMultipartParameter("user_login_session_code", user_login_key);
        postRequest.addMultipartParameter("vote", String.valueOf(selectedOptionIndex));
        // pollId is whatever the last code-1 poll reply stored in the static field.
        postRequest.addMultipartParameter("poll_id",pollId);

        postRequest.setPriority(Priority.HIGH);
        ANRequest networkRequest = postRequest.build();

        networkRequest.setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {

            }
        });

        networkRequest.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {


                loadingPanel.setVisibility(View.GONE);
                submitButton.setEnabled(true);
                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();

                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                Log.d("my err", "onError errorCode : " + error.getErrorCode());
            }

            @Override
            public void onResponse(JSONObject callBackObject) {

                // The panel is hidden before the code is handled, so no reply branch has to do it.
                loadingPanel.setVisibility(View.GONE);
                handleVoteResponse(callBackObject.toString());
            }
        });

    }

    /**
     * Shows up to four entries of pollOptions; the buttons past the poll's last option are hidden.
     * It is only called after "list_res" has filled the lists.
     */
    private void showPollOptions(){
        questionText.setText(pollTitle);
        RadioButton[] optionButtons = {option1Button, option2Button, option3Button, option4Button};
        // With three options, the loop sets text on buttons one to three; at i = 3, 3 < 3 fails,
        // so only the fourth button is hidden.
        for (int i = 0; i < optionButtons.length; i++) {
            if (i < pollOptions.size()) optionButtons[i].setText(pollOptions.get(i));
            else optionButtons[i].setVisibility(View.GONE);
        }
    }

    /**
     * Must run before loadLastPoll, which uses loadingPanel and userSessionCode.
     */
    private void bindViews(){
        SessionManager sessionManager = new SessionManager(PollsActivity.this);
        userSessionCode = sessionManager.getLoginKey();
        sessionManager.getUserType();

        loadingPanel = findViewById(R.id.loadingPanel);
        submitButton = (ImageButton) findViewById(R.id.poll_btn_sabt_ray);
        questionText = (TextView) findViewById(R.id.poll_soal_nazarsanji);
        option1Button = (RadioButton) findViewById(R.id.poll_rd_gozine1);
        option2Button = (RadioButton) findViewById(R.id.poll_rd_gozine2);
        option3Button = (RadioButton) findViewById(R.id.poll_rd_gozine3);
        option4Button = (RadioButton) findViewById(R.id.poll_rd_gozine4);
        // Checking the first button makes index 0 the default vote if the user does not change the
        // selection.
        option1Button.setChecked(true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polls);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.main_collapsing_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        NavigationView navigationView = findViewById(R.id.nav_view);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        setSupportActionBar(toolbar);

        // The order matters: views and the session key are bound first, the static lists are
        // emptied next, and only then is the poll request sent, because its reply appends to those
        // lists.
        bindViews();
        clearPollOptions();
        try {
            loadLastPoll();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is attached right after the request starts, so a tap can come before the
        // poll reply has set pollId.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    com.syveza.shora_baghershahr.adapter.NetworkChecker networkChecker = new com.syveza.shora_baghershahr.adapter.NetworkChecker(PollsActivity.this);
                    boolean conn = networkChecker.isNetworkAvailable();
                    // With no network, only a message is shown; the button stays enabled and no
                    // request is made.
                    if (!conn) {
                        Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                    } else {
                        // Disabled at once to block repeat taps while the vote is sent; submitVote
                        // disables it again.
                        submitButton.setEnabled(false);

                        // The first checked button wins. If none is checked, the index from the
                        // previous tap, or its initial 0, is sent.
                        if (option1Button.isChecked()) {
                            selectedOptionIndex = 0;
                        } else if (option2Button.isChecked()) {
                            selectedOptionIndex = 1;
                        } else if (option3Button.isChecked()) {
                            selectedOptionIndex = 2;
                        } else if (option4Button.isChecked()) {
                            selectedOptionIndex = 3;
                        }

                        try {
                            submitVote();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception error) {

                }

            }
        });
    }
}
