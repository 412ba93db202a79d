/*
 * Runs the last step of sign-up for a mobile number passed in through the launching intent. The
 * user types the texted activation code, a full name and an optional email. A button click checks
 * these fields in turn and, if the network is up, posts them to the server. The server's JSON
 * reply is sorted by two integer fields: success stores a login session in SharedPreferences and
 * restarts the app's launch activity in a fresh task, and each other known code shows a toast. A
 * loading panel and a disabled button mark the time between the send and the network callback.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

  public class Sign_upActivity extends AppCompatActivity {
    private EditText mobileInput;
    /**
     * Filled from the "mobile_number" intent extra. This value, not the text of the disabled
     * input, is what gets shown and sent.
     */
    private String mobileNumber;
    private EditText nameInput;
    private EditText emailInput;
    private EditText activeCodeInput;
    private TextView mobileLabel;
    private Button codeCheckButton;
    private LinearLayout loadingPanel;
    /**
     * Assigned only in saveLoginSession, so it is null until a successful sign-up.
     */
    private SharedPreferences prefs;

    /**
     * Takes the reply's JSON text and ends with at most one toast, or with a restart of the app on
     * success. Null or empty text gets a resource message. For example,
     * {"success":"1","acive_code_sended":"723"} picks the fixed message for 723.
     */
    private void handleServerResponse(String response) {
      Toast toast;
      if (response == null || response.isEmpty()) {
        toast = Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG);
      } else {
        try {
          JSONObject jsonObject = new JSONObject(response);
          int success = 0;
          int activeCodeSent = 0;
          try {
            // The fields are read in order, so if "success" fails to parse, the code is never read
            // and both stay 0. The user then sees the exception toast and then the generic
            // resource message from the else branch.
            success = Integer.parseInt(jsonObject.getString("success"));
            activeCodeSent = Integer.parseInt(jsonObject.getString("acive_code_sended"));
          } catch (Exception e2) {
            Toast.makeText(getApplicationContext(), e2.getMessage(), Toast.LENGTH_LONG).show();
          }
          if (success == 1) {
            String message;
            if (activeCodeSent == 1) {
              // The session is written before the restart, so the values are in place when the new
              // task starts.
              saveLoginSession(jsonObject.getString("user_login_session_code"), jsonObject.getString("user_type"));
              Intent launchIntentForPackage = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
              launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              // CLEAR_TASK together with NEW_TASK empties the current task, so pressing back after
              // the restart cannot return to this screen.
              launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
              launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
              startActivity(launchIntentForPackage);
              finish();
              // The fade pair set after finish() replaces the default transition. The return skips
              // the toast below.
              overridePendingTransition(R.anim.fadein, R.anim.fadeout);
              return;
            } else if (activeCodeSent == 723) {
              message = "کد وارد شده نامعتبر میباشد . لطفا کد پیامک شده را به دقت وارد نمایید";
            } else if (activeCodeSent == 1230) {
              message = "شماره موبایل تکراری!!!";
            } else if (activeCodeSent == 724) {
              message = "تعداد درخواست بالا توسط شما !موقتا مسدود شدید";
            } else if (activeCodeSent != 1231) {
              return;
            } else {
              message = "این آدرس ایمیل قبلا در سیستم ثبت نام نموده است";
            }
            toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
          } else {
            toast = Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG);
          }
        } catch (JSONException e) {
          Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
          toast = Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG);
        }
      }
      // Every path that does not return earlier has assigned toast by this point.
      toast.show();
    }

    /**
     * Writes to the private "member_logined" store under the keys "member_logined_key" and
     * "user_type". apply() saves in the background without blocking.
     */
    private void saveLoginSession(String loginSessionCode, String userType) {
      this.prefs = getSharedPreferences("member_logined", MODE_PRIVATE);
      SharedPreferences.Editor edit = this.prefs.edit();
      edit.putString("member_logined_key", loginSessionCode);
      edit.putString("user_type", userType);
      edit.apply();
    }

    /**
     * Must run after setContentView, as onCreate does; before that, each lookup finds no view.
     */
    private void bindViews() {
      this.codeCheckButton = (Button) findViewById(R.id.sign_up_btn_code_check_code);
      this.mobileInput = (EditText) findViewById(R.id.sign_up_form_txt_mobile_number);
      this.mobileLabel = (TextView) findViewById(R.id.txt_mobile_number);
      this.activeCodeInput = (EditText) findViewById(R.id.sign_up_form_txt_active_code);
      this.emailInput = (EditText) findViewById(R.id.sign_up_form_txt_email);
      this.nameInput = (EditText) findViewById(R.id.sign_up_form_txt_name);
      this.loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
    }

    /**
     * The name and email are read from their fields when the request is built, so an empty email
     * is sent as an empty parameter. Both callbacks hide the panel and re-enable the button that
     * the click handler disabled, so the user can try again after either outcome.
     */
    private void sendActivationRequest(String mobile, String activeCode) {
      ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/active_code_check_request_user.php");
      request.addBodyParameter("mobile_number", mobile);
      request.addBodyParameter("activate_code", activeCode);
      request.addBodyParameter("name_karbar", this.nameInput.getText().toString());
      request.addBodyParameter("email", this.emailInput.getText().toString());
      request.setPriority(Priority.MEDIUM);
      request.build().getAsJSONObject(new JSONObjectRequestListener() {
        @Override
        public void onError(ANError networkError) {
          Sign_upActivity.this.loadingPanel.setVisibility(View.GONE);
          Sign_upActivity.this.codeCheckButton.setEnabled(true);
          Toast.makeText(Sign_upActivity.this.getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
          Toast.makeText(Sign_upActivity.this.getApplicationContext(), networkError.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponse(JSONObject response) {
          Sign_upActivity.this.loadingPanel.setVisibility(View.GONE);
          Sign_upActivity.this.codeCheckButton.setEnabled(true);
          // The reply is turned back into text because handleServerResponse parses from a string.
          Sign_upActivity.this.handleServerResponse(response.toString());
        }
      });
    }

    public static boolean isValidEmail(String email) {
      return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    @Override
    protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.activity_sign_up);
      setSupportActionBar((Toolbar) findViewById(R.id.bgHeader));
      getSupportActionBar().setTitle("");
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      bindViews();
      try {
        // If the extras bundle is missing, the exception sends the user to MainActivity and
        // finishes this activity. If only the key is missing, the default "1" is used.
        this.mobileNumber = getIntent().getExtras().getString("mobile_number", "1");
      } catch (Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, MainActivity.class));
        finish();
      }
      this.mobileLabel.setText(" پیامک فعالسازی به شماره " + this.mobileNumber + " ارسال شد ");
      this.mobileInput.setText(this.mobileNumber);
      this.mobileInput.setEnabled(false);
      this.codeCheckButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Toast toast;
          // Checks run in order and only the first failure shows a toast. The code needs at least
          // 6 characters and the name at least 7. The email is checked only when it is longer than
          // 1 character, so a blank email passes.
          if (Sign_upActivity.this.activeCodeInput.getText().length()<6){
            toast = Toast.makeText(Sign_upActivity.this.getApplicationContext(), R.string.pleaae_check_your_activte_code_is_shorter, Toast.LENGTH_LONG);
          } else if (Sign_upActivity.this.nameInput.getText().length()<7){
            toast = Toast.makeText(Sign_upActivity.this.getApplicationContext(), "نام و نام خانوادگی خود را به صورت کامل وارد نمایید", Toast.LENGTH_LONG);
          } else if (Sign_upActivity.this.emailInput.getText().length()>1
                  && !Sign_upActivity.isValidEmail(Sign_upActivity.this.emailInput.getText().toString())){
            toast = Toast.makeText(Sign_upActivity.this.getApplicationContext(), "ایمیل وارد شده را چک نمایید", Toast.LENGTH_LONG);
          }else if (new NetworkChecker(Sign_upActivity.this).isNetworkAvailable()) {
                  // The button is disabled so repeated taps cannot send duplicate requests before
                  // a callback arrives. The return skips the toast.
                  loadingPanel.setVisibility(View.VISIBLE);
                  codeCheckButton.setEnabled(false);
                  sendActivationRequest(mobileNumber, activeCodeInput.getText().toString());
                  return;
          } else {
            toast = Toast.makeText(Sign_upActivity.this.getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG);
          }
          toast.show();
        }
      });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
      // Only the toolbar's up arrow is handled here, and it acts like back; other items go to the
      // superclass.
      if (menuItem.getItemId() != android.R.id.home) {
        return super.onOptionsItemSelected(menuItem);
      }
      onBackPressed();
      return true;
    }
}
