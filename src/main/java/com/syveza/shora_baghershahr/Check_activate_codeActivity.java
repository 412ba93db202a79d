package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

//! Code activation verification activity.
/*! An activity that is called after the user has filled form to register a user but it has yet to verify the code.
	The activity fetches data from the user and sends it to the server using an http post request for verification.
*/
public class Check_activate_codeActivity extends AppCompatActivity {

    //declare objects
	
	//! The button to click when user have filled the form.
    private Button checkCodeButton;
	//! The edittext which stores the activation code.
    private TextView activeCodeText;
	//! The text which stores the user mobile phone number.
	private TextView mobileNumberText;
	//! A layout that will be visible when doing the activation code if http post is still in progress.
    private LinearLayout loadingPanel;
	//! Used for sharedpreference manipulation.
    private SharedPreferences sharedPreferences;
	//! The mobile phone number which is fetched from the previous activity.
	private String mobileNumber;

	
	/*!
	When the user clicks on the check button of the form, this method is called to send the data to the server for verification (Http Post Request). 
	@param mobile_number a string that stores the mobile phone number of the user for sending it to the server with http post request for  verification.
	@param activate_code a string that stores the code which was sent to the user mobile phone number for sending it to the server with http post request for verification.
	*/
    private void sendActivationRequest(String mobile_number, String activate_code) throws JSONException {
        // The request carries only the phone number and the typed code. Only the two callbacks
        // below hide the loading panel and re-enable the button.
        ANRequest.PostRequestBuilder a_request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/active_code_check_request.php");
        a_request.addBodyParameter("mobile_number", mobile_number);
        a_request.addBodyParameter("activate_code", activate_code);
		//request priority
        a_request.setPriority(Priority.MEDIUM);
		//send the http post request!
        a_request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject a_response) {
                // Restore the form before parsing, so a rejected code leaves the user free to edit
                // it and try again.
                loadingPanel.setVisibility(View.GONE);
                checkCodeButton.setEnabled(true);
				//parse the activation status from a_response.
                handleCheckResponse(a_response.toString());
            }

            @Override
            public void onError(ANError anError) {
                // This is the same restore as on success. Without it, the button would stay
                // disabled after a connection failure.
                loadingPanel.setVisibility(View.GONE);
                checkCodeButton.setEnabled(true);
				//connection error!
                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
                // The second toast shows the error's own message after the fixed one.
                Toast.makeText(getApplicationContext(), anError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
	
	/*!
	It stores the user information in app xml file (user login session code for future use) that has been received by the server. It also stores the user type. If the server reports an invalid verification code or too many requests by the user, a message is shown. On success it restarts the application from its launcher activity.
	If an error occurs, it shows the reason for the error to the user.
	@param response A string that contains the result of the server response in JSON format to determine the status of the process and which may contain some values that interest us (user_login_session_code, user _type).
	*/
    private void handleCheckResponse(String response) {
        if (response != null && !response.isEmpty()) {
            try {
				//Parse server response with JSON Parser
                JSONObject jsonObj = new JSONObject(response);
                // Both codes start at 0, which no branch below treats as success. A missing or
                // non-numeric field therefore never counts as a completed check.
                int success = 0;
                int activeCodeSent = 0;
                try {
                    // Values are read as text and then parsed. Text such as "abc" throws
                    // NumberFormatException, which is caught below with the value still 0.
                    success = Integer.parseInt(jsonObj.getString("success"));
                    activeCodeSent = Integer.parseInt(jsonObj.getString("acive_code_sended"));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

                // success must be 1 before acive_code_sended is looked at. That field is then read
                // as 1 (registered), 723 (wrong code) or 724 (too many requests).
                if (success == 1) {
					//code verification has been done successfully.
                    if (activeCodeSent == 1) {
						//user registration has been completed.
                        saveLoginSession(jsonObj.getString("user_login_session_code"), jsonObj.getString("user_type"));
						//restart the app from its launcher activity.
                        Intent intent = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getBaseContext().getPackageName());
                        // NEW_TASK together with CLEAR_TASK wipes the current back stack, so Back
                        // from the relaunched screen cannot return to this activation form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        // overridePendingTransition only replaces the default animation when it
                        // directly follows startActivity or finish, so keep it right after these
                        // calls.
                        finish();
						//fade transition.
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        return;


                    } else if (activeCodeSent == 723) {
						//The verification code is invalid.
                        Toast.makeText(getApplicationContext(), "کد وارد شده نامعتبر میباشد . لطفا کد پیامک شده را به دقت وارد نمایید", Toast.LENGTH_LONG).show();
                        return;
                    } else if (activeCodeSent == 724) {
						//The number of requests sent by the user to the server is too high.
                        Toast.makeText(getApplicationContext(), "تعداد درخواست بالا توسط شما !موقتا مسدود شدید", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    //the program gets a diffrent response from server than it supposed to.
                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(),
                        e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            //string response is null or empty.
            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();
        }
    }
	
	/*!
	It saves the user information in app xml file (login session code for future use, user type).
	@param login_session_key a string containing the login session data that will be stored into .xml app file.
	@param UserType a string containing the user type that will be stored into .xml app file.
	*/
    private void saveLoginSession(String login_session_key, String UserType) {
        // The file "member_logined" and the keys "member_logined_key" and "user_type" make up the
        // stored session. Renaming any of them leaves values saved earlier under the old names.
        sharedPreferences = getSharedPreferences("member_logined", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("member_logined_key", login_session_key);
        editor.putString("user_type", UserType);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the screen started right after this reads the new values in this process.
        editor.apply();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_activate_code);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.bgHeader);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Get members phone number.
        try {
            // With no extras, getExtras returns null and the call throws, and the catch sends the
            // user to the main screen. A missing key on its own yields "1" instead.
            Bundle extras = getIntent().getExtras();
			//If the key is not in the Bundle when the extras are obtained, a default value is returned.
            mobileNumber = extras.getString("mobile_number", "1");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }


        //controll objects
        activeCodeText = (TextView) findViewById(R.id.active_form_code_txt_active_code);
        mobileNumberText = (TextView) findViewById(R.id.active_form_code_txt_mobile_number);
        checkCodeButton = (Button) findViewById(R.id.active_form_code_check_code);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        //init
        mobileNumberText.setText(" پیامک به شماره " + mobileNumber + " ارسال شد ");



        checkCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes shorter than 6 characters are rejected here without any request. Longer
                // input is sent exactly as typed.
                if (activeCodeText.getText().length() < 6) {
                    Toast.makeText(getApplicationContext(), R.string.pleaae_check_your_activte_code_is_shorter, Toast.LENGTH_LONG).show();

                } else {
                    NetworkChecker networkChecker = new NetworkChecker(Check_activate_codeActivity.this);
                    if (networkChecker.isNetworkAvailable()) {
                        try {
                            // Show the panel and disable the button before sending, so repeated
                            // taps cannot send duplicate checks. Both callbacks undo this.
                            loadingPanel.setVisibility(View.VISIBLE);
                            checkCodeButton.setEnabled(false);
                            sendActivationRequest(mobileNumber, activeCodeText.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                    }
                }


            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the Back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
