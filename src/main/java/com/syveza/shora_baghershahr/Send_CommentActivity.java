/*
 * Lets the user write a comment on an item, or a tribute note when the item type is "shohada", and
 * posts it to the server with the stored login key. onCreate reads the item id, subject and type
 * from the launching intent and wires the send button. The button's click runs validation and a
 * network check, shows the loading panel, then calls sendComment. sendComment disables the button
 * and posts the form; the JSON reply is handed as text to handleResponse. handleResponse either
 * finishes with RESULT_OK and a "refresh_require" extra, or shows a message and enables the button
 * again for a retry.
 */
package com.syveza.shora_baghershahr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import com.syveza.shora_baghershahr.adapter.NetworkChecker;

public class Send_CommentActivity extends AppCompatActivity {


    private TextView editText_header;
    private TextView editText_comment_body;
    private Button button_sabt;
    private LinearLayout loadingPanel;
    /**
     * Item id, subject and type come from the intent extras in onCreate; news_id and news_type are
     * posted with the comment, and subject is shown only in the "shohada" header.
     */
    private int news_id;
    private String subject;
    private String news_type;

    /**
     * Handles the server reply as text. A null or empty reply counts as a connection error and
     * re-enables the send button. If the fields cannot be read, both codes stay 0, so the success
     * branch is skipped and the send button is enabled again.
     */
    private void handleResponse(String str) {
        if (str != null && !str.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                int success = 0;
                int querySuccess = 0;
                try {
                    // Both fields are read as strings and parsed, so a reply of "1" or 1 both give
                    // 1, while a non-numeric value throws and shows its message.
                    success = Integer.parseInt(jsonObject.getString("success"));
                    querySuccess = Integer.parseInt(jsonObject.getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                if (success == 1) {

                    // 1: saved, 332: daily limit reached, 321: invalid data, 403: login required
                    switch (querySuccess) {
                        // On success the result intent carries refresh_require=true, so the
                        // calling screen can reload its list, and finish closes this form.
                        case 1: {
                            loadingPanel.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), " دیدگاه شما با موفقیت ثبت شد و بعد از تائید مدیر پرتال به نمایش درخواهد آمد . سپاسگذاریم", Toast.LENGTH_LONG).show();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("refresh_require",
                                    true);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                            break;
                        }
                        case 332: {
                            loadingPanel.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "تعداد کامنت غیر مجاز در طول روز . لطفا در روز دیگری دیدگاه خود را ارسال نمایید", Toast.LENGTH_LONG).show();
                            button_sabt.setEnabled(true);
                            return;
                        }
                        case 321: {
                            loadingPanel.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "اطلاعات ارسالی نامعتبر میباشد", Toast.LENGTH_LONG).show();
                            button_sabt.setEnabled(true);
                            return;
                        }
                        // This case opens the login screen and finishes this one, so the typed
                        // comment is not kept for after login.
                        case 403: {
                            loadingPanel.setVisibility(View.GONE);

                            Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                            Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                            button_sabt.setEnabled(true);

                            startActivity(new Intent(Send_CommentActivity.this, LoginActivity.class));

                            finish();

                            break;
                        }
                        default:
                            Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                            button_sabt.setEnabled(true);
                            return;

                    }
                    // Only cases 1 and 403 reach this transition, because every other case returns
                    // out of the method first.
                    this.overridePendingTransition(R.anim.fadeout, R.anim.fadein);

                } else {
                    // Reached when "success" is anything but 1, including 0 left over from a
                    // failed parse.
                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                    button_sabt.setEnabled(true);
                }

            } catch (JSONException e) {
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "مشکل در پارس نتیجه!!!", Toast.LENGTH_LONG).show();
                button_sabt.setEnabled(true);
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(this, str, Toast.LENGTH_LONG).show();
            }

        } else {
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در اتصال صحیح با سرور", Toast.LENGTH_LONG).show();
            button_sabt.setEnabled(true);

        }
    }

    /**
     * The body's character count must be at least 4: "abc" (3) is rejected with a message, "abcd"
     * passes.
     */
    private boolean validateInput() {
        if (editText_comment_body.length() < 4) {
            Toast.makeText(this, "کامنت به درستی وارد نشده", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;

    }

    private void sendComment() {
        // The button stays disabled while the request is in flight so repeated taps cannot post
        // twice; onError and the failure branches of handleResponse enable it again.
        button_sabt.setEnabled(false);
        // The stored login key is posted as user_login_session_code; the 403 case in
        // handleResponse covers a missing or rejected key.
        SessionManager sessionManager=new SessionManager(this);
        String key=sessionManager.getLoginKey();
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(
                MainActivity.baseUrl + "app_files/registered_route/send_comment.php");
        request.addBodyParameter("user_login_session_code",key);
        request.addBodyParameter("comment_text", editText_comment_body.getText().toString());
        request.addBodyParameter("news_id", String.valueOf(news_id));
        request.addBodyParameter("news_type", news_type);
        request.setPriority(Priority.MEDIUM);
        // Callbacks arrive after the request completes; onError covers a failed request,
        // onResponse passes the parsed object on.
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError networkError) {
                button_sabt.setEnabled(true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(Send_CommentActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                loadingPanel.setVisibility(View.GONE);
                // The reply object is turned back into a string so that handleResponse can parse it,
                // including its null and empty checks.
                handleResponse(response.toString());

            }
        });

    }

    /**
     * Must run after setContentView, since the views are looked up in the inflated layout.
     */
    private void bind() {
        editText_header = (TextView) findViewById(R.id.add_Problem_comment_editText_header);
        editText_comment_body = (TextView) findViewById(R.id.add_Problem_comment_editText_comment_body);
        button_sabt = (Button) findViewById(R.id.add_Problem_button_sabt_Problem_comment);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel_add_Problem_comment);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_send__comment);
        bind();
        try {
            Bundle extras = getIntent().getExtras();
            // The id extra is a string parsed to int; with no extras or a non-numeric id the catch
            // shows the error, opens MainActivity and finishes. Missing keys fall back to "1", "1"
            // and "news".
            news_id = Integer.parseInt(extras.getString("id", "1"));
            subject = extras.getString("subject", "1");
            news_type=extras.getString("news_type","news");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
        // Order on click: length check, then network check, and only then is the loading panel
        // shown and the request sent.
        this.button_sabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validateInput()) {
                    return;
                }
                if (!new NetworkChecker(Send_CommentActivity.this).isNetworkAvailable()) {
                    Toast.makeText(Send_CommentActivity.this.getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                    return;
                }
                loadingPanel.setVisibility(View.VISIBLE);
                sendComment();
            }
        });
        // For "shohada" items the header, button text and hint switch to the note wording, and the
        // header ends with the subject.
        if("shohada".equals(news_type)){
            editText_header.setText("دلنوشته خود را برای این شهید عزیز یادداشت نمایید");
            this.editText_header.setText(("دلنوشته برای " + this.subject));
            this.button_sabt.setText("ثبت دلنوشته");
            this.editText_comment_body.setHint("متن دلنوشته را وارد نمایید");
        }


    }
}
