/*
 * Asks the server to send an activation code to a typed mobile number and, based on the reply,
 * opens either the code-check screen or the sign-up form. The click handler checks length and
 * network, disables the button and shows the spinner, then requestActivationCode posts the number.
 * Both listener callbacks restore the button and spinner before handleActivationResponse reads
 * success, acive_code_sended and sign_up_req. The number is held in a field so the next screen
 * receives the same value that was sent. Back asks for confirmation and ends the process.
 */
package com.syveza.shora_baghershahr;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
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
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * درخواست مربوط به کد فعال سازی
 */

public class LoginActivity extends AppCompatActivity {

    private Button loginButton;

    private LinearLayout loadingPanel;
    private TextView mobileNumberInput;
    private TextView loginTitle;
    /**
     * Set in the click handler just before the request and read back in handleActivationResponse
     * for the intent extras.
     */
    private String mobileNumber;


    /**
     * success 1 with acive_code_sended 1 moves to the next screen; other known codes each map to
     * one string resource, and every outcome shows at most one toast.
     */
    private void handleActivationResponse(String response) {
        Toast t = null;
        if(response != null && !response.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Both start at 0; if parsing fails, success stays 0 and the code stays 0, so the
                // else branch shows the sent-data-incorrect message.
                Integer success = 0;
                Integer active_code_sended = 0;
                try {
                    success = Integer.parseInt(jsonObject.getString("success"));
                    active_code_sended = Integer.parseInt(jsonObject.getString("acive_code_sended"));
                }catch (Exception ex)
                {
                    Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
                }
                if (success == 1) {

                    if( active_code_sended== 1){
                        /**
                         * check sign up requirement
                         */
                        Integer signup_request = Integer.parseInt(jsonObject.getString("sign_up_req"));
                        // sign_up_req 0 opens the code check with user_req_type login; any other
                        // value opens the sign-up form with sign_up. A missing key throws
                        // JSONException, handled by the catch below.
                        if(signup_request == 0){
                            // go to check activation code and login
                            Intent intent = new Intent(LoginActivity.this, Check_activate_codeActivity.class);
                            intent.putExtra("mobile_number", mobileNumber);
                            intent.putExtra("user_req_type", "login");
                            // On Lollipop and later the title view is a shared element named
                            // tvLogin, so it animates into the next screen; older versions start
                            // plainly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Pair[] pairs = new Pair[1];
                                pairs[0] = new Pair<View, String>(loginTitle, "tvLogin");
                                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(LoginActivity.this, pairs);
                                startActivity(intent, options.toBundle());
                            } else
                                startActivity(intent);
                        }else{
                            // go to sign up form
                            Intent intent = new Intent(LoginActivity.this, Sign_upActivity.class);
                            intent.putExtra("mobile_number", mobileNumber);
                            intent.putExtra("user_req_type", "sign_up");
                            // Same shared-element transition as the login branch, so both
                            // destinations animate the title alike.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Pair[] pairs = new Pair[1];
                                pairs[0] = new Pair<View, String>(loginTitle, "tvLogin");
                                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(LoginActivity.this, pairs);
                                startActivity(intent, options.toBundle());
                            } else
                                startActivity(intent);
                        }
                    }else{
                        // Only 723 and 724 produce a message here; any other non-1 code leaves t
                        // null and nothing is shown.
                        if(active_code_sended == 723)
                            t = Toast.makeText(getApplicationContext(),R.string.error_request_send_sms,Toast.LENGTH_LONG);
                        else if(active_code_sended == 724)
                            t = Toast.makeText(getApplicationContext(), R.string.attempt_count_get_activ_code_for_ip,Toast.LENGTH_LONG);

                    }
                }else {
                    // With success not 1, code 0 means bad request data, 1522 and 1524 have their
                    // own messages, and any other code gets the generic wrong-answer message.
                    if (active_code_sended == 0)
                        t = Toast.makeText(getApplicationContext(), R.string.sended_request_data_is_incorrect, Toast.LENGTH_LONG);
                    else if(active_code_sended == 1522)
                        t = Toast.makeText(getApplicationContext(),R.string.user_with_this_number_not_found,Toast.LENGTH_LONG);
                    else if(active_code_sended == 1524)
                        t = Toast.makeText(getApplicationContext(),R.string.error_this_number_registered_later,Toast.LENGTH_LONG);
                    else
                        t = Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG);
                }
                if(t != null)
                    t.show();
            } catch (JSONException e) {
                // On a parse failure both the exception text and the raw reply are toasted.
                Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                t = Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG);
                t.show();
            }
        }else {
            // A null or empty reply gets a single incorrect-answer toast.
            t = Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * Posts the number with a fixed user_req_type of login and the tag send_activ_req; the call
     * returns at once and the listener handles the reply.
     */
    private void requestActivationCode(String mobile_number) throws JSONException {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/active_code_request_user.php");
        // Add your params
        request.addBodyParameter("mobile_number", mobile_number);
        request.addBodyParameter("user_req_type", "login");
        request.setTag("send_activ_req");
        // Set the priority of this request
        request.setPriority(Priority.MEDIUM);
        // call the request
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {
                // A failed call re-enables the button and hides the spinner so the user can retry,
                // then toasts a generic message and the error details.
                loadingPanel.setVisibility(View.GONE);
                loginButton.setEnabled(true);
                Toast.makeText(getApplicationContext(),"خطای ارتباط با سرور",Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(),error.toString(),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                // A reply restores the button and spinner before parsing, so they are reset even
                // if handling moves to another screen.
                loadingPanel.setVisibility(View.GONE);
                loginButton.setEnabled(true);

                handleActivationResponse(response.toString());
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Back opens a non-cancelable dialog: the negative button has no listener and only closes
        // it, while the positive one finishes the activity and calls System.exit(0) to end the
        // process.
        androidx.appcompat.app.AlertDialog.Builder dlg = new androidx.appcompat.app.AlertDialog.Builder(this);
        dlg.setMessage("آیا میخواهید از برنامه خارج شوید؟");
        dlg.setIcon(R.drawable.ic_exit_to_app_black);
        dlg.setTitle("خروج");
        dlg.setCancelable(false);
        dlg.setNegativeButton("خیر", null);
        dlg.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.this.finish();
                System.exit(0);
            }
        });
        final Dialog d = dlg.create();
        // The window animation is set on the created dialog before show, so it applies to the
        // opening animation.
        d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        d.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Initializing AndroidNetworking here precedes any request, since requests start only from
        // the button below.
        AndroidNetworking.initialize(getApplicationContext());

        mobileNumberInput = (TextView) findViewById(R.id.login_form_txt_mobile_number);
        loginTitle = (TextView) findViewById(R.id.tvLogin);
        loginButton = (Button) findViewById(R.id.login_form_button_login);
        loadingPanel  = (LinearLayout) findViewById(R.id.loadingPanel);
        // Android 4.4 and older use the plain http address
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            MainActivity.baseUrl = "http://app-backend.example/";
        // Input shorter than 11 characters is rejected, e.g. 10 digits fail; there is no upper
        // limit and no digit check.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast t = null;
                if(mobileNumberInput.getText().length() < 11)
                    Toast.makeText(getApplicationContext(), R.string.please_chek_your_mobile_number, Toast.LENGTH_LONG).show();
                else{
                    /**
                     * If network is available
                     */
                    NetworkChecker networkChecker = new NetworkChecker(LoginActivity.this);
                    // The network check runs before anything changes, so an offline tap leaves the
                    // button enabled and only shows a toast.
                    if(networkChecker.isNetworkAvailable()) {

                        try {
                            // Showing the spinner and disabling the button before sending blocks a
                            // second tap until one of the callbacks re-enables it.
                            loadingPanel.setVisibility(View.VISIBLE);
                            loginButton.setEnabled(false);
                            mobileNumber = mobileNumberInput.getText().toString();

                            requestActivationCode(mobileNumber);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        t = Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG);
                        t.show();
                    }
                }
            }
        });
    }

}
