/*
 * Shows a challenge entry form where the user picks one picture and types a caption, then uploads
 * both to the server and reacts to the numeric codes in its JSON reply. onCreate reads the
 * challenge id, title and description from the launch intent, wires the views through findViews
 * and bindListeners, and sets up the drawer. Tapping the picture opens the ImagePickerHelper
 * dialog, and onActivityResult turns the picked image into a bitmap, keeps the helper's compressed
 * file and sets hasPicture. Tapping submit runs validateInput, checks the network, disables the
 * button and calls sendRequest. Its callbacks pass the reply to handleResponse, which may close
 * the screen with a refresh result, send the user to login, or leave the form open.
 */
package com.syveza.shora_baghershahr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Sabt_ChaleshActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    private ImageView pictureView;
    private EditText subjectInput;
    private TextView headerText;
    private Button submitButton;
    private LinearLayout loadingPanel;
    private NumberProgressBar progressBar;
    /**
     * Records which image slot the picker was opened for. onActivityResult only handles the value
     * "image1" and drops results for any other value, including the initial one before any picture
     * tap.
     */
    private String imageTarget = "";
    /**
     * Created anew on each picture tap, so onActivityResult reads photoPath and compressedFile
     * from the helper that launched the pick.
     */
    ImagePickerHelper imagePicker;
    /**
     * Set only after onActivityResult gets a non-null bitmap. validateInput refuses to submit
     * while this is false, and sendRequest attaches pictureFile only when it is true.
     */
    private Boolean hasPicture = false;

    /**
     * Parsed in onCreate from the string extra "id" and sent as chalesh_id. A missing extra yields
     * 1.
     */
    private int chaleshId;
    private String chaleshSubject, chaleshDescription;
    private File pictureFile;

    /**
     * The caption must be 6 to 160 characters inclusive: a 5-character caption fails and a
     * 160-character one passes. The caption is checked before the picture, so at most one problem
     * is reported per tap. A false result returns before the button is disabled, so it stays
     * usable.
     */
    private boolean validateInput() {
        if (subjectInput.getText().length() < 6 || subjectInput.getText().length() > 160) {
            subjectInput.setError("کپشن مناسبی برای تصویر خود وارد نمایید");
            Toast.makeText(getApplicationContext(), "کپشن مناسبی برای تصویر خود وارد نمایید", Toast.LENGTH_LONG).show();
            return false;
        }

        if (hasPicture == false) {
            Toast.makeText(getApplicationContext(), "لطفا تصویری را برای شرکت در مسابقه انتخاب نمایید", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Builds and queues the multipart upload. The reply arrives later through the listeners, so
     * this method returns before the server answers.
     */
    private void sendRequest() throws JSONException {

        // The session token saved under this preference file and key is sent with each request so
        // the server can identify the member.
        SharedPreferences sp = getSharedPreferences("member_logined", Context.MODE_PRIVATE);
        String member_token = sp.getString("member_logined_key", "");

        // Shown here as well as in the click handler. Both the error callback and the response
        // callback hide it again.
        loadingPanel.setVisibility(View.VISIBLE);

        // The endpoint is built from MainActivity.baseUrl, so that shared value decides which
        // server receives the upload.
        ANRequest.MultiPartBuilder request = AndroidNetworking.upload(MainActivity.baseUrl + "app_files/registered_route/send_chalesh_asar_request.php");

        request.addMultipartParameter("user_login_session_code", member_token);

        request.addMultipartParameter("chalesh_id", String.valueOf(chaleshId));

        request.addMultipartParameter("subject", subjectInput.getText().toString());

        // The progress bar only appears when a file is attached. On the submit path validateInput
        // has already ensured that one is.
        if (hasPicture) {

            progressBar.setVisibility(View.VISIBLE);

            request.addMultipartFile("chalesh_pic_file", pictureFile);

        }

        request.setPriority(Priority.HIGH);

        ANRequest networkRequest = request.build();
        networkRequest.setUploadProgressListener(new UploadProgressListener() {

            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {
                // Percentage of bytes sent: 512 of 2048 bytes gives 512*100/2048 = 25. Values of
                // 0, 1 and 100 are skipped, so the bar only moves for values 2 to 99.
                long progress = (bytesUploaded * 100) / totalBytes;
                if (progress > 1 && progress < 100) {
                    Sabt_ChaleshActivity.this.progressBar.setProgress((int) progress);
                }
            }
        });

        networkRequest.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {

                // Network and HTTP failures land here. The button is re-enabled so the user can
                // retry, and the raw error is shown after the generic message.
                Sabt_ChaleshActivity.this.loadingPanel.setVisibility(View.GONE);
                Sabt_ChaleshActivity.this.submitButton.setEnabled(true);
                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onResponse(JSONObject jSonObject) {
                Sabt_ChaleshActivity.this.loadingPanel.setVisibility(View.GONE);
                // The JSON object is turned back into a string so handleResponse can parse it the
                // same way as any raw reply.
                Sabt_ChaleshActivity.this.handleResponse(jSonObject.toString());
            }
        });

    }

    /**
     * Decodes the server reply. The query_sucsees code is examined only when success is 1, and
     * that code picks the message and decides whether the form closes, sends the user to login or
     * stays open. The key is read with that exact spelling.
     */
    private void handleResponse(String response) {

        Toast toast = null;
        if (response == null || response.isEmpty()) {
            toast = Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        try {

            int success = 0, query_success = 0;
            JSONObject jObject = new JSONObject(response);

            try {
                // Both values arrive as strings. If either is missing or not a number, the error
                // is shown and the unparsed values stay 0. For example, success 1 with an
                // unreadable code falls through to the code-0 branch.
                success = Integer.parseInt(jObject.getString("success"));
                query_success = Integer.parseInt(jObject.getString("query_sucsees"));
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Codes 20, 331, 17, 29, 18 and 0, the picture codes 11 to 15, 800 and 801, another
            // success value and an unreadable reply re-enable the submit button. After 332, 404,
            // 3, 1234 or any unlisted code it stays disabled once the toast is shown.
            if (success == 1) {

                // Code 1 closes the screen with RESULT_OK and refresh_require set to true, so the
                // caller can tell that its data needs reloading.
                if (query_success == 1) {
                    Toast.makeText(getApplicationContext(), "اثر شما با موفقیت در لیست شرکت کنندگان مسابقه ثبت شد .", Toast.LENGTH_LONG).show();

                    //finish this acitivty
                    Intent intent = new Intent();
                    intent.putExtra("refresh_require", true);
                    setResult(RESULT_OK, intent);
                    finish();

                    return;
                }

                if (query_success == 20 || query_success == 331) {

                    Toast.makeText(getApplicationContext(), "اطلاعات ارسال شده نامعتبر میباشد", Toast.LENGTH_LONG).show();
                    submitButton.setEnabled(true);
                    return;
                }

                if (query_success == 17) {

                    Toast.makeText(getApplicationContext(), "مشکل در ارتباط با پایگاه داده به وجود آمده است . لطفا دقایقی دیگر دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                    submitButton.setEnabled(true);
                    return;

                }

                if (query_success == 332) {

                    Toast.makeText(getApplicationContext(), "شما قبلا در این مسابقه به تعداد تصویر مجاز شرکت کرده اید", Toast.LENGTH_LONG).show();

                } else {

                    if (query_success == 29) {

                        Toast.makeText(getApplicationContext(), "مجموعه پدر وجود ندارد!!", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                        return;
                    }

                    if (query_success == 18) {

                        Toast.makeText(getApplicationContext(), "مشکلی در ثبت به وجود آمده است لطفا دقایقی دیگر دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                        return;

                    }


                    // Code 403 opens LoginActivity and closes this screen, which drops the caption
                    // and picture the user entered.
                    if (query_success == 403) {
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }

                    if (query_success == 404) {

                        Toast.makeText(getApplicationContext(), "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید", Toast.LENGTH_LONG).show();
                    } else {

                        if (query_success == 3) {

                            Toast.makeText(getApplicationContext(), "شما در طول یک روز رکوست های زیادی به سرور ارسال نموده اید . لطفا در روز دیگر مجددا تلاش نمایید", Toast.LENGTH_LONG).show();
                        } else {
                            if (query_success == 11) {
                                Toast.makeText(getApplicationContext(), "تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                                submitButton.setEnabled(true);
                            } else {

                                if (query_success == 12) {

                                    Toast.makeText(getApplicationContext(), "نام! . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                                    submitButton.setEnabled(true);

                                } else {

                                    if (query_success == 13) {
                                        Toast.makeText(getApplicationContext(), "مشکل در آپلود تصویر در سرور . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                                        submitButton.setEnabled(true);

                                    } else {

                                        if (query_success == 14) {
                                            Toast.makeText(getApplicationContext(), "سایز تصویر ارسالی بیشتر از حد تعریف شده است . لطفا سایز تصویر را ابتدا کاهش دهید", Toast.LENGTH_LONG).show();
                                            submitButton.setEnabled(true);

                                        } else {

                                            if (query_success == 15) {
                                                Toast.makeText(getApplicationContext(), "فرمت تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                                                submitButton.setEnabled(true);

                                            } else {
                                                if (query_success == 800) {

                                                    Toast.makeText(getApplicationContext(), "مشکل در هنگام ارسال تصویر از سرور جهت آپلود  . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                                                    submitButton.setEnabled(true);

                                                } else {
                                                    if (query_success == 801) {
                                                        Toast.makeText(getApplicationContext(), "مشکل در سرور در هنگام ارتباط جهت آپلود تصویر . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                                                        submitButton.setEnabled(true);

                                                    } else {
                                                        if (query_success == 1234) {
                                                            Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", Toast.LENGTH_LONG).show();

                                                        } else {

                                                            // Code 0 is also the value left when the code could
                                                            // not be parsed, so this branch covers malformed
                                                            // replies that still carry success 1.
                                                            if (query_success == 0) {
                                                                Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", Toast.LENGTH_LONG).show();
                                                                submitButton.setEnabled(true);
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


            } else {

                // Reached for any success value other than 1, including 0 when success itself
                // could not be parsed.
                Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);

            }


        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, because the field reads have their
            // own catch. The raw reply is shown after the parser message.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
            submitButton.setEnabled(true);
        }

    }

    /**
     * Attaches the submit and picture handlers. findViews must have run first, otherwise
     * submitButton and pictureView are still null.
     */
    private void bindListeners() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!validateInput()) {
                    return;
                }

                // The network check comes after validation, so an invalid form is reported even
                // when the device is offline.
                NetworkChecker networkChecker = new NetworkChecker(Sabt_ChaleshActivity.this);
                if (!networkChecker.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                    return;
                }

                try {

                    // Disabled before sending so a second tap cannot start a duplicate upload.
                    // handleResponse or onError re-enable it, depending on the outcome.
                    submitButton.setEnabled(false);
                    loadingPanel.setVisibility(View.VISIBLE);

                    sendRequest();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap replaces any earlier helper. Its dialog starts the pick whose result
                // comes back to onActivityResult, which checks this target.
                imageTarget = "image1";
                imagePicker = new ImagePickerHelper(Sabt_ChaleshActivity.this);
                imagePicker.showImageSourceDialog();
            }
        });

    }

    /**
     * Looks up the form views in the layout set by setContentView, so it must run after that call.
     */
    private void findViews() {
        headerText = findViewById(R.id.txt_header);
        subjectInput = findViewById(R.id.send_job_info_req_txt_subject);
        pictureView = findViewById(R.id.send_job_info_req_img_pic);
        submitButton = findViewById(R.id.send_job_info_req_btn_submit);
        loadingPanel = findViewById(R.id.loadingPanel);
        progressBar = findViewById(R.id.nbpprogress);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap;
        // A cancelled pick changes nothing, so any picture chosen earlier stays selected.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Request code 1 returns the image as a URI inside data. Code 100 uses the file path the
        // helper stored in photoPath, and a path of two characters or fewer is treated as missing.
        // Any other code is ignored.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (imageTarget == "image1") {
                bitmap = imagePicker.loadImageFromUri(uri, data);
            } else {
                return;
            }
        } else if (requestCode == 100) {
            if (imageTarget == "image1") {

                if (imagePicker.photoPath.length() > 2) {
                    bitmap = imagePicker.compressFile(data, imagePicker.photoPath);
                } else {
                    Toast.makeText(getApplicationContext(), "داده های خود را تست نمایید", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
        // Only a decoded bitmap marks the form as having a picture. The file that will be uploaded
        // is the helper's compressedFile.
        if (bitmap == null) return;
        hasPicture = true;
        pictureFile = imagePicker.compressedFile;
        pictureView.setImageBitmap(bitmap);
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sabt__chalesh);

        try {

            // The extras are expected to hold id as a numeric string. Missing extras or a
            // non-numeric id throw, which shows the error, opens MainActivity and calls finish.
            // finish does not end this method, so the rest of the setup still runs.
            Intent launchIntent = getIntent();
            Bundle extras = launchIntent.getExtras();

            chaleshId = Integer.parseInt(extras.getString("id", "1"));
            chaleshSubject = extras.getString("chalesh_subject", "1");
            chaleshDescription = extras.getString("chalesh_desc_for_ersal", "1");

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();

        }

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.main_collapsing_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        NavigationView navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        // The title is the challenge subject from the intent, or "1" when that extra is absent.
        actionBar.setTitle("" + chaleshSubject);
        actionBar.setDisplayHomeAsUpEnabled(true);

        findViews();

        // Must follow findViews, otherwise headerText is still null.
        headerText.setText(chaleshDescription);

        bindListeners();

        // Only warns. The form stays usable, and the submit handler checks the network again
        // before sending.
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        if (networkChecker.isNetworkAvailable() == false) {
            Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The overrides only call super, so the toggle keeps the stock behaviour of syncing the
        // toolbar icon with the drawer state.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigation = (NavigationView) findViewById(R.id.nav_view);
        if (navigation != null) {
            navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {

                    // Flips the checked state of the tapped item, closes the drawer, then lets
                    // DrawerNavigator open the chosen screen, passing this screen's name.
                    if (item.isChecked()) {
                        item.setChecked(false);
                    } else {
                        item.setChecked(true);
                    }

                    drawerLayout.closeDrawers();

                    // Handle navigation view item clicks here.
                    DrawerNavigator navigator = new DrawerNavigator(Sabt_ChaleshActivity.this, "Sabt_ChaleshActivity");
                    navigator.navigate(item.getItemId());

                    return true;
                }
            });
        }

        ScrollView form_sc_contents = (ScrollView) findViewById(R.id.scroll_form);
        // Entry animations for the form and the header image, played when these views are first
        // drawn.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.login_page_effect_1);
        form_sc_contents.setAnimation(animation);

        ImageView m_image_header = (ImageView) findViewById(R.id.m_image_header);
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.m_image_header);
        m_image_header.setAnimation(animation1);

    }

}
