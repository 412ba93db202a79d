/*
 * Shows a form for posting a recruitment ad, loads its category list from the server and uploads
 * the filled form as a multipart request, with one picked image if the user chose one. onCreate
 * binds views, wires listeners and, when the network is available, calls getCat_id; ParseCatRes
 * turns that reply into the parallel cat_id/cat_name lists behind the category spinner. The submit
 * button runs checkFields and then Submit_Req, and ParseReqSubmitRes maps the reply's status codes
 * to toasts, a login redirect or a RESULT_OK finish. Image picking goes through ImagePickerHelper
 * and returns in onActivityResult, which sets HasLogo and logo_file for Submit_Req to read. Both
 * requests carry the login session string stored in SharedPreferences.
 */
package com.syveza.shora_baghershahr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Send_Recruitment_ReqActivity extends AppCompatActivity {
    private EditText edtsubject, edtdescription, edtphone;
    private Spinner spCat_id, sptahsilat, spcontracttype, spsex, sppension, spinsurance;

    private Button btn_submit;
    /**
     * Shown while a request runs and hidden by both callbacks of each network request in this
     * class.
     */
    private LinearLayout loadingPanel;
    private DrawerLayout mDrawer;

    /**
     * Made visible only in Submit_Req, and only when an image is attached.
     */
    private NumberProgressBar progressBar;
    private ImageView img1;

    /**
     * onActivityResult reads this helper's photoPath and compressedFile, so a result is only
     * usable if it comes from a dialog this instance opened.
     */
    ImagePickerHelper imgPicker;
    /**
     * Parallel lists: the same index in cat_id and cat_name describes one category, and the
     * spinner position of spCat_id indexes both, so they must be changed together.
     */
    private ArrayList<Integer> cat_id = new ArrayList<>();
    private ArrayList<String> cat_name = new ArrayList<>();
    /**
     * Set to "image1" by the img1 click handler; onActivityResult ignores picker results unless it
     * holds that value.
     */
    private String tmp_img_name_dialog = "";
    /**
     * Set to true only in onActivityResult, together with logo_file; Submit_Req attaches logo_file
     * only when this is true.
     */
    private Boolean HasLogo = false;
    private File logo_file;

    /**
     * Parses the category reply. The string fields success and query_sucsees are read as integers,
     * and only success 1 leads into the status switch. Status 1 fills the spinner; the other
     * handled codes show a message, and some of them finish the activity or open LoginActivity. A
     * null or empty reply only shows a toast.
     */
    private void ParseCatRes(String req) {
        if (req != null && !req.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(req);
                int success = 0, query_sucsees_parsing = 0;
                // If either key is missing or not numeric, the exception is shown as a toast and
                // success stays 0, so control falls to the else branch below.
                try {
                    success = Integer.parseInt(jsonObj.getString("success"));
                    query_sucsees_parsing = Integer.parseInt(jsonObj.getString("query_sucsees"));


                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                }
                if (success == 1) {
                    switch (query_sucsees_parsing) {
                        case 1:
                            JSONArray list_category = jsonObj.getJSONArray("list_res");
                            for (int i = 0; i < list_category.length(); i++) {
                                JSONObject category = list_category.getJSONObject(i);
                                cat_id.add(Integer.parseInt(category.getString("id")));
                                cat_name.add(category.getString("name"));
                            }
                            // Reversing, appending and reversing again puts the placeholder at
                            // index 0. For example, ids [5, 7] become [7, 5], then [7, 5, 0], then
                            // [0, 5, 7]. Spinner position 0 then maps to id 0, which checkFields
                            // rejects.
                            Collections.reverse(cat_id);
                            Collections.reverse(cat_name);
                            cat_id.add(0);
                            cat_name.add("انتخاب موضوع ( دسته بندی )");
                            Collections.reverse(cat_id);
                            Collections.reverse(cat_name);

                            // The adapter wraps cat_name, so the spinner shows names while cat_id
                            // supplies the value sent for the same position.
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, cat_name);
                            adapter.setDropDownViewResource(R.layout.spinner_item);
                            spCat_id.setAdapter(adapter);

                            break;
                        case 23:
                            // The placeholder is added and the activity finished only when no
                            // categories have been loaded yet.
                            if (cat_id.size() < 1) {
                                cat_id.add(0);
                                cat_name.add("شما هنوز دسته بندی را ثبت نکرده اید");
                                Toast.makeText(getApplicationContext(), "برای ثبت محصول ابتدا باید مجموعه ای را ثبت نمایید", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            break;
                        // Opens LoginActivity and closes this form, so the user gets back here
                        // only by opening it again.
                        case 403:
                            Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            finish();

                            break;
                        case 404:
                            Toast.makeText(getApplicationContext(), "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید", Toast.LENGTH_LONG).show();

                            break;
                        case 1234:
                            Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", Toast.LENGTH_LONG).show();

                            break;
                        case 0:
                            Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", Toast.LENGTH_LONG).show();
                            break;
                    }


                } else {
                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                    btn_submit.setEnabled(true);
                }

            } catch (final JSONException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), req, Toast.LENGTH_LONG).show();
                btn_submit.setEnabled(true);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Parses the submit reply with the same success/query_sucsees reading as ParseCatRes. Only
     * status 1 finishes the activity with a result. Codes 29, 18, 17, 20, 331 and 0 re-enable the
     * submit button so the user can retry. The other handled codes only show a toast and leave the
     * button as the click handler set it, which is disabled. Unlisted codes reach the empty
     * default and change nothing.
     */
    private void ParseReqSubmitRes(String req) {
        if (req != null && !req.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(req);
                int success = 0, query_sucsees_parsing = 0;
                try {
                    success = Integer.parseInt(jsonObj.getString("success"));
                    query_sucsees_parsing = Integer.parseInt(jsonObj.getString("query_sucsees"));


                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                }
                if (success == 1) {
                    switch (query_sucsees_parsing) {
                        case 1:
                            Toast.makeText(getApplicationContext(), "درخواست شما به مدیریت ارسال شد .مدارک شما در اسرع وقت بررسی شده و در صورت نیاز با شما تماس گرفته خواهد شد .", Toast.LENGTH_LONG).show();
                            // setResult comes before finish so RESULT_OK and the refresh_require
                            // extra reach the activity that started this one for a result.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("refresh_require", true);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();

                            break;
                        case 3:

                            Toast.makeText(getApplicationContext(), "شما در طول یک روز رکوست های زیادی به سرور ارسال نموده اید . لطفا در روز دیگر مجددا تلاش نمایید", Toast.LENGTH_LONG).show();

                            break;
                        case 29:
                            Toast.makeText(getApplicationContext(), "مجموعه پدر وجود ندارد!!", Toast.LENGTH_LONG).show();
                            btn_submit.setEnabled(true);

                            break;
                        case 18:
                            Toast.makeText(getApplicationContext(), "مشکلی در ثبت به وجود آمده است لطفا دقایقی دیگر دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                            btn_submit.setEnabled(true);

                            break;
                        case 17:
                            Toast.makeText(getApplicationContext(), "مشکل در ارتباط با پایگاه داده به وجود آمده است . لطفا دقایقی دیگر دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                            btn_submit.setEnabled(true);

                            break;
                        case 332:
                            Toast.makeText(getApplicationContext(), "درخواست زیادی از شما در امروز دریافت شده . لطفا روز دیگری امتحان نمایید", Toast.LENGTH_LONG).show();
                            break;
                        case 20:
                            Toast.makeText(getApplicationContext(), "اطلاعات ارسال شده نامعتبر میباشد", Toast.LENGTH_LONG).show();
                            btn_submit.setEnabled(true);

                            break;
                        case 331:
                            Toast.makeText(getApplicationContext(), "اطلاعات ارسال شده نامعتبر میباشد", Toast.LENGTH_LONG).show();
                            btn_submit.setEnabled(true);

                            break;
                        case 403:
                            Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            finish();

                            break;
                        case 404:
                            Toast.makeText(getApplicationContext(), "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید", Toast.LENGTH_LONG).show();

                            break;

                        case 11:
                            Toast.makeText(getApplicationContext(), "تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                            break;
                        case 12:
                            Toast.makeText(getApplicationContext(), "نام! . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                            break;
                        case 13:
                            Toast.makeText(getApplicationContext(), "مشکل در آپلود تصویر در سرور . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                            break;
                        case 14:
                            Toast.makeText(getApplicationContext(), "سایز تصویر ارسالی بیشتر از حد تعریف شده است . لطفا سایز تصویر را ابتدا کاهش دهید", Toast.LENGTH_LONG).show();
                            break;
                        case 15:
                            Toast.makeText(getApplicationContext(), "فرمت تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                            break;
                        case 800:
                            Toast.makeText(getApplicationContext(), "مشکل در هنگام ارسال تصویر از سرور جهت آپلود  . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                            break;
                        case 801:
                            Toast.makeText(getApplicationContext(), "مشکل در سرور در هنگام ارتباط جهت آپلود تصویر . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                            break;
                        case 0:
                            Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", Toast.LENGTH_LONG).show();
                            btn_submit.setEnabled(true);
                            break;
                        case 1234:
                            Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", Toast.LENGTH_LONG).show();
                            break;

                        default:

                    }


                } else {
                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                }

            } catch (final JSONException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), req, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Checks the fields in order and stops at the first failure: subject length 6–120, description
     * 30–3500, phone 8–11 characters, then a category id of at least 1. The first three set an
     * error on their EditText. Each failure shows its message as a toast and returns false. For
     * example, a 5-character subject fails at once, whatever the other fields hold.
     */
    private boolean checkFields() {
        String msg = null;
        if (edtsubject.getText().length() < 6 || edtsubject.getText().length() > 120) {
            msg = "عنوان مناسبی را برای آگهی خود وارد نمایید";
            edtsubject.setError(msg);
        } else if (edtdescription.getText().length() < 30 || edtdescription.getText().length() > 3500) {
            msg = "توضیحات مناسبی را برای آگهی خود وارد نمایید";
            edtdescription.setError(msg);
        } else if (edtphone.getText().length() < 8 || edtphone.getText().length() > 11) {
            msg = "شماره تماس را چک کنید";
            edtphone.setError(msg);
        } else if (spCat_id.getSelectedItemPosition() < 0 || cat_id.get(spCat_id.getSelectedItemPosition()) < 1) {
            msg = "لطفا زمینه مورد نیاز جهت استخدام را انتخاب نمایید";
        } else {
            return true;
        }
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

        return false;
    }

    /**
     * Posts the stored session code to the category endpoint; an empty string is sent when no
     * session is stored. Both callbacks hide the loadingPanel that onCreate showed, and onError
     * also re-enables the submit button and shows the error text.
     */
    private void getCat_id() {
        final SharedPreferences sh = getSharedPreferences("member_logined", MODE_PRIVATE);
        String session = sh.getString("member_logined_key", "");
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_cat_of_recruitment.php");
        request.addBodyParameter("user_login_session_code", session);
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError networkError) {
                btn_submit.setEnabled(true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();

                Toast.makeText(getApplicationContext(), networkError.toString(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onResponse(JSONObject jSONObject) {
                loadingPanel.setVisibility(View.GONE);
                // The JSONObject is turned back into text because ParseCatRes parses from a string
                // and also handles the empty case.
                ParseCatRes(jSONObject.toString());
            }
        });

    }

    /**
     * Builds a multipart upload from the form fields and the session code. Call it only after
     * checkFields has passed, because cat_id.get uses the spinner position directly. The reply
     * goes to ParseReqSubmitRes. A network error hides the loading panel, re-enables the button,
     * shows the error and logs its code, body and detail.
     */
    private void Submit_Req() {
        final SharedPreferences sh = getSharedPreferences("member_logined", MODE_PRIVATE);
        String session = sh.getString("member_logined_key", "");
        loadingPanel.setVisibility(View.VISIBLE);

        ANRequest.MultiPartBuilder request = AndroidNetworking.upload(MainActivity.baseUrl + "app_files/registered_route/send_recruitment_request.php");
        request.addMultipartParameter("user_login_session_code", session);
        request.addMultipartParameter("subject", edtsubject.getText().toString());
        request.addMultipartParameter("desc", edtdescription.getText().toString());
        request.addMultipartParameter("phone", edtphone.getText().toString());
        request.addMultipartParameter("cat_recruitment_id", cat_id.get(spCat_id.getSelectedItemPosition()).toString());
        // The text spinners send the selected item through String.valueOf, which gives "null" when
        // nothing is selected. Gender sends the position number and insurance sends
        // getSelectedItemId, so those two go as numbers rather than labels.
        request.addMultipartParameter("tahsilat", String.valueOf(sptahsilat.getSelectedItem()));
        request.addMultipartParameter("contract_type", String.valueOf(spcontracttype.getSelectedItem()));
        request.addMultipartParameter("user_gender", String.valueOf(spsex.getSelectedItemPosition()));
        request.addMultipartParameter("pension", String.valueOf(sppension.getSelectedItem()));
        request.addMultipartParameter("have_insurance", String.valueOf(spinsurance.getSelectedItemId()));

        // The image part is added only after a successful pick has set HasLogo; otherwise the
        // request carries the form fields alone.
        if (HasLogo) {
            progressBar.setVisibility(View.VISIBLE);

            request.addMultipartFile("recruitment_logo_file", logo_file);
        }
        request.setPriority(Priority.HIGH);

        ANRequest n = request.build();
        n.setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(final long bytesUploaded, final long totalBytes) {
                // upload progress is not displayed
            }
        });
        n.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError networkError) {
                loadingPanel.setVisibility(View.GONE);
                btn_submit.setEnabled(true);

                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), networkError.toString(), Toast.LENGTH_LONG).show();
                Log.d("my err", "onError errorCode : " + networkError.getErrorCode());
                Log.d("my err", "onError errorBody : " + networkError.getErrorBody());
                Log.d("my err", "onError errorDetail : " + networkError.getErrorDetail());
            }

            @Override
            public void onResponse(JSONObject jSONObject) {
                loadingPanel.setVisibility(View.GONE);
                ParseReqSubmitRes(jSONObject.toString());
            }
        });

    }

    /**
     * Wires the submit button and the image view. It must run after bindViews, because it reads
     * both of those fields.
     */
    private void setListeners() {

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation runs before the network check, so field errors appear even when
                // offline.
                if (checkFields() == false)
                    return;
                NetworkChecker networkChecker = new NetworkChecker(Send_Recruitment_ReqActivity.this);
                if (!networkChecker.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                } else {
                    // Disabling the button blocks a second submit while the request runs; error
                    // paths and some reply codes re-enable it.
                    btn_submit.setEnabled(false);
                    loadingPanel.setVisibility(View.VISIBLE);
                    Submit_Req();
                }

            }


        });
        img1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Marks which image the coming result belongs to, and creates a fresh helper on
                // each click, so onActivityResult uses the helper from the latest click.
                tmp_img_name_dialog = "image1";
                imgPicker = new ImagePickerHelper(Send_Recruitment_ReqActivity.this);
                imgPicker.showImageSourceDialog();
            }
        });

    }


    /**
     * Looks up every view the other methods use, so it must run before setListeners and any
     * network call.
     */
    private void bindViews() {
        edtsubject = (EditText) findViewById(R.id.send_recruitment_req_txt_subject);
        edtdescription = (EditText) findViewById(R.id.send_recruitment_req_txt_description);
        edtphone = (EditText) findViewById(R.id.send_recruitment_req_txt_phone);
        spCat_id = (Spinner) findViewById(R.id.send_recruitment_req_spinner_cat_id);
        sptahsilat = (Spinner) findViewById(R.id.send_recruitment_req_spinner_tahsilat);
        spcontracttype = (Spinner) findViewById(R.id.send_recruitment_req_spinner_contract_type);
        spsex = (Spinner) findViewById(R.id.send_recruitment_req_spinner_sex);
        sppension = (Spinner) findViewById(R.id.send_recruitment_req_spinner_pension);
        spinsurance = (Spinner) findViewById(R.id.send_recruitment_req_spinner_insurance);
        img1 = (ImageView) findViewById(R.id.send_recruitment_req_img_pic);
        // Makes the category spinner focusable by touch and gives it the initial focus instead of
        // a text field.
        spCat_id.setFocusableInTouchMode(true);
        spCat_id.requestFocus();
        btn_submit = (Button) findViewById(R.id.send_recruitment_req_btn_submit);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        progressBar = (NumberProgressBar) findViewById(R.id.nbpprogress);
        // Default selections: gender starts at position 2 and insurance at position 1. These
        // become the values Submit_Req sends if the user changes nothing.
        spsex.setSelection(2);

        spinsurance.setSelection(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0)
            return;
        Bitmap bitmap = null;
        Uri resultUri = null;
        switch (requestCode) {
            case 1:

                if (data == null) {
                    return;
                }

                resultUri = data.getData();

                if (tmp_img_name_dialog == "image1") {

                    bitmap = imgPicker.loadImageFromUri(resultUri, data);
                    if (bitmap == null) {
                        return;
                    }

                } else {
                    return;
                }
                break;
            case 100:

                if (tmp_img_name_dialog == "image1") {
                    if (imgPicker.photoPath.length() > 2) {
                        bitmap = imgPicker.compressFile(data, imgPicker.photoPath);
                        if (bitmap == null) {
                            return;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "داده های خود را تست نمایید", Toast.LENGTH_LONG).show();
                        return;

                    }


                } else {
                    return;
                }
                break;
            default:
                return;
        }
        // Only a bitmap produced by one of the two cases gets here. logo_file is taken from the
        // helper's compressedFile after its load or compress call, and that is the file Submit_Req
        // uploads.
        HasLogo = true;
        logo_file = imgPicker.compressedFile;

        img1.setImageBitmap(bitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send__recruitment__req);

        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.main_collapsing_toolbar);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("ثبت آگهی استخدام");
        actionBar.setDisplayHomeAsUpEnabled(true);

        //extract binding codes
        bindViews();
        setListeners();

        NetworkChecker m_networkchecker = new NetworkChecker(getApplicationContext());
        if (!m_networkchecker.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
        } else {
            // Shown here and hidden by either getCat_id callback.
            loadingPanel.setVisibility(View.VISIBLE);
            getCat_id();
        }

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon; syncState below sets the
        // icon to match the drawer's current state.
        ActionBarDrawerToggle t = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.openDrawer,
                R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

        };
        mDrawer.setDrawerListener(t);
        t.syncState();
        NavigationView nvDrawer = (NavigationView) findViewById(R.id.nav_view);
        if (nvDrawer != null) {
            nvDrawer.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // Flips the item's checked state, closes the drawer, then passes the
                            // item id to DrawerNavigator along with this activity's name.
                            if (menuItem.isChecked()) menuItem.setChecked(false);
                            else menuItem.setChecked(true);
                            mDrawer.closeDrawers();
                            DrawerNavigator dn = new DrawerNavigator(Send_Recruitment_ReqActivity.this, "Send_Recruitment_ReqActivity");
                            dn.navigate(menuItem.getItemId());
                            return true;
                        }

                    });
        }


        // Starts the form and header animations as the screen opens.
        ScrollView myview = (ScrollView) findViewById(R.id.scroll_form);
        myview.setAnimation(AnimationUtils.loadAnimation(Send_Recruitment_ReqActivity.this, R.anim.login_page_effect_1));

        ImageView m_image_header = (ImageView) this.findViewById(R.id.m_image_header);
        m_image_header.setAnimation(AnimationUtils.loadAnimation(Send_Recruitment_ReqActivity.this, R.anim.m_image_header));


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the back-button menu; returning true lets the menu be shown.
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The menu's back item acts like the system back key and returns true so the event is
            // not handled again.
            case R.id.action_back:
                onBackPressed();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

}
