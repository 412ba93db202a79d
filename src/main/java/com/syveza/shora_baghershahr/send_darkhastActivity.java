/*
 * Lets a user send a bug or problem report. A form of name, phone, email, subject and body is
 * validated and posted to the server together with the stored login session key, and the reply
 * decides whether the screen closes. Tapping submit checks connectivity, copies the fields into
 * instance strings that validateInputs and sendRequest both read, shows the loading panel and
 * sends the request. The networking callback passes the reply as text to handleResponse, which
 * branches on its success and query_sucsees codes.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.common.Priority;
import com.androidnetworking.common.ANRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class send_darkhastActivity extends AppCompatActivity {

    EditText nameInput, phoneInput, emailInput, subjectInput, bodyInput;
    private LinearLayout loadingPanel;
    /**
     * These hold a snapshot of the form taken at submit time. The request sends these values, so
     * edits made while it is in flight are not sent.
     */
    private String name,phone,email,subject,body;
    private Button submitButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_darkhast);

        CollapsingToolbarLayout collapsingToolbar =  (CollapsingToolbarLayout) findViewById(R.id.main_collapsing_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                drawer.closeDrawers();
                // A new DrawerNavigator is built for each selection with this screen's name, so
                // choosing this screen's own item only closes the drawer.
                return new DrawerNavigator(send_darkhastActivity.this, "send_darkhastActivity").navigate(menuItem.getItemId());
            }
        });
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so this order is
        // required.
        getSupportActionBar().setTitle("گزارش باگ و مشکل");

        nameInput = findViewById(R.id.send_darkhast_txt_Name);
        phoneInput = findViewById(R.id.send_darkhast_txt_phone);
        emailInput = findViewById(R.id.send_darkhast_txt_email);
        subjectInput = findViewById(R.id.send_darkhast_txt_subject);
        bodyInput = findViewById(R.id.send_commend_txt_matn_darkhast);
        loadingPanel = findViewById(R.id.loadingPanel);
        //for remove focuse keyboard
        loadingPanel.setFocusableInTouchMode(true);
        loadingPanel.requestFocus();
        // for make animation
        ScrollView sv_main = findViewById(R.id.scroll_form);
        Animation formAnimation = AnimationUtils.loadAnimation(this,R.anim.login_page_effect_1);
        sv_main.setAnimation(formAnimation);
        ImageView img_main = findViewById(R.id.m_image_header);
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.m_image_header);
        img_main.setAnimation(anim);

        submitButton = (Button) findViewById(R.id.btn_send_darkhast);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkChecker networkChecker = new NetworkChecker(send_darkhastActivity.this);
                // Connectivity is checked first. While offline the fields are not read, and no
                // validation message appears.
                if (!networkChecker.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                } else {
                    name = nameInput.getText().toString();
                    phone = phoneInput.getText().toString();
                    email = emailInput.getText().toString();
                    subject = subjectInput.getText().toString();
                    body = bodyInput.getText().toString();
                    if (validateInputs()) {
                        // The loading panel appears only after validation passes, so a rejected
                        // form never shows it.
                        loadingPanel.setVisibility(View.VISIBLE);
                        sendRequest();
                    }
                }
            }
        });
    }
    /**
     * Checks run in a fixed order and stop at the first failure, each with its own message: empty
     * required fields, then email format, then minimum lengths. Phone is never checked. For
     * example, name "Al" with a valid email and a 10-character body passes the first two checks
     * and fails the third, because the name has only 2 characters.
     */
    boolean validateInputs() {
        if (name.equals("")
                || email.equals("")
                || subject.equals("")
                || body.equals("")) {
            Toast.makeText(getApplicationContext(), "پر کردن تمام فیلد ها الزامی میباشد", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(getApplicationContext(), "آدرس ایمیل وارد شده معتبر نمیباشد", Toast.LENGTH_LONG).show();
            return false;
        }
        if (name.length() < 3
                || email.length() < 6
                || body.length() < 3
                ) {
            Toast.makeText(getApplicationContext(), "لطفا حداقل کاراکتر را رعایت نمایید ", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    private void sendRequest() {
        // Disabled so repeated taps cannot send duplicate reports while the request is in flight.
        // The error callback, and every reply that keeps the form open, enable it again.
        this.submitButton.setEnabled(false);

        String url =  MainActivity.baseUrl+"app_files/registered_route/send_darkhast.php";
        SessionManager session = new SessionManager(this);
        ANRequest.PostRequestBuilder request = AndroidNetworking.post( url );
        // The session key from SessionManager is sent along with the form. The 403 branch in
        // handleResponse is the one that opens LoginActivity.
        request.addBodyParameter("user_login_session_code",session.getLoginKey());
        request.addBodyParameter("name", name);
        request.addBodyParameter("phone", phone);
        request.addBodyParameter("email",email );
        request.addBodyParameter("subject", subject);
        request.addBodyParameter("matn", body);


        request.setPriority(Priority.MEDIUM);
        // getAsJSONObject runs the request asynchronously and calls onError or onResponse. The
        // button stays disabled until one of those paths enables it again or the activity
        // finishes.
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError networkError) {
                submitButton.setEnabled(true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(send_darkhastActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();


            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // The panel is hidden before parsing, so every later branch in handleResponse
                // finds it already gone, and their own hide calls only repeat this.
                loadingPanel.setVisibility(View.GONE);

                // handleResponse takes a string, so the parsed object is turned back into JSON
                // text and parsed again there.
                String result = jsonObject.toString();
                handleResponse(result);
            }
        });


    }
    private void handleResponse(String result){
        // Both codes default to 0. If either field is missing or not numeric, the exception
        // message is shown and the reply is treated as an incorrect answer.
        int success = 0;
        int query_result = 0;
        if (result != null && !result.isEmpty()) {
            try {
                JSONObject jObject = new JSONObject(result);
                try {
                    // getString also returns a JSON number as text, so the server may send either
                    // 1 or "1". If success parses but query_sucsees is missing, success stays 1
                    // and query_result stays 0, and the reply reaches the generic-message branch.
                    success = Integer.parseInt(jObject.getString("success"));
                    query_result = Integer.parseInt(jObject.getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Only a success code of 1 reaches the query code branches. Any other value,
                // including the default 0, shows the generic wrong-answer message.
                if(success==1){
                    if (query_result == 1) {
                        loadingPanel.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), " پیغام شما با موفقیت برای مدیریت پرتال ارسال شد ", Toast.LENGTH_LONG).show();
                        // On a stored report the screen returns RESULT_OK with refresh_require
                        // true to the activity that started it for a result, then finishes.
                        Intent data=new Intent();
                        data.putExtra("refresh_require",true);
                        setResult(RESULT_OK,data);
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    }else if (query_result ==403) {
                        loadingPanel.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        this.submitButton.setEnabled(true);
                        Intent loginIntent = new Intent(this, com.syveza.shora_baghershahr.LoginActivity.class);
                        startActivity(loginIntent);
                        // This screen finishes after starting login, so returning from login does
                        // not come back to the filled form.
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    }else if (query_result ==321) {
                        loadingPanel.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "اطلاعات ارسالی نامعتبر میباشد", Toast.LENGTH_LONG).show();
                        this.submitButton.setEnabled(true);

                    } else if (query_result ==332) {
                        loadingPanel.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "تعداد کامنت غیر مجاز در طول روز . لطفا در روز دیگری دیدگاه خود را ارسال نمایید", Toast.LENGTH_LONG).show();
                        this.submitButton.setEnabled(true);

                    } else {
                        Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                        this.submitButton.setEnabled(true);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                    this.submitButton.setEnabled(true);
                }
            } catch (JSONException e) {
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "مشکل در پارس نتیجه!!!", Toast.LENGTH_LONG).show();
                this.submitButton.setEnabled(true);
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(send_darkhastActivity.this, result, Toast.LENGTH_LONG).show();


            }
        } else {
           // This branch handles a null or empty reply string.
           loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در اتصال صحیح با سرور", Toast.LENGTH_LONG).show();
          this.submitButton.setEnabled(true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_back) {
            // The toolbar's back item behaves like the system back button, which by default
            // finishes this screen without setting a result.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
