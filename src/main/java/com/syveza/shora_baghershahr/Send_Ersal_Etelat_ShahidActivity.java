/*
 * Lets a signed-in user send a form about one shahid record, chosen by the "id" and "subject"
 * extras, with a category from a server list and up to seven pictures. onCreate binds the views,
 * clears the shared static picture list and wires the buttons. When a network is present, it also
 * starts loadCategories and setupPictureList. loadCategories fills the spinner through
 * handleCategoryResponse, and onActivityResult puts each chosen picture into its slot of the
 * static file list. The submit button runs validateForm and then submitRequest, whose multipart
 * reply handleSubmitResponse turns into a message, a result for the caller or a jump to
 * LoginActivity.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

import com.syveza.shora_baghershahr.adapter.NetworkChecker;
import com.syveza.shora_baghershahr.adapter.ShahidImageAdapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Send_Ersal_Etelat_ShahidActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private EditText txt_subject, txt_description, txt_nesbat, txt_phone;
    private Button btn_submit;
    private TextView txt_header;
    private Spinner spinner_cat_id;
    /**
     * Parallel to cat_name_list: spinner position i selects cat_id_list[i], so both lists must
     * grow and reorder together. After a good category load, position 0 holds the placeholder with
     * id 0.
     */
    private ArrayList<Integer> cat_id_list = new ArrayList<>();
    private ArrayList<String> cat_name_list = new ArrayList<>();
    private LinearLayout loadingPanel;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The inner ShahidImageAdapter, kept unwrapped so onActivityResult can notify it of a changed
     * slot; the RecyclerView holds it inside an AlphaInAnimationAdapter.
     */
    private RecyclerView.Adapter mAdapter;
    private NumberProgressBar nbpProgress;
    private String subject;
    /**
     * Parsed from the "id" extra in onCreate, using "1" when the bundle lacks that key, and sent
     * as the shahid_id part.
     */
    private int shahid_id;
    /**
     * 1-based number of the slot being filled. onActivityResult stores a result only when this is
     * above 0, and writes it to list index value − 1. This class only reads it.
     */
    public static int current_active_selected_image = 0;
    /**
     * Last decoded picture. onActivityResult overwrites it on each accepted result, and
     * setupPictureList passes its value at that moment to the adapter.
     */
    public static Bitmap myBitmap = null;
    private RecyclerView mRecyclerView;
    /**
     * Index i of picture_id_list, picture_url_list and picture_file_list_imagesFile all describe
     * slot i + 1. submitRequest reads indexes 0 to max_picture_index from all three.
     */
    private ArrayList<Integer> picture_id_list = new ArrayList<>();
    private ArrayList<String> picture_url_list = new ArrayList<>();
    /**
     * Static, so it outlives one activity instance. A null entry means no new file was chosen for
     * that slot.
     */
    public static ArrayList<File> picture_file_list_imagesFile = new ArrayList<>();
    /**
     * Highest slot index, inclusive: loops run while i <= 6, which gives seven slots.
     */
    private int max_picture_index = 6;
    private ImageView img_dropdown_pictures_layout;
    private LinearLayout linear_layout_pictures;
    /**
     * Only read in this class. onActivityResult uses its photoPath and compressedFile and calls
     * compressFile and loadImageFromUri on it.
     */
    public static ImagePickerHelper picturePicker;

    /**
     * Turns the submit reply text into a message and a next step. It reads "success" first and
     * then "query_sucsees" as integers, and both start at 0. A missing or non-numeric "success"
     * therefore falls to the else branch, while a good "success" with a bad "query_sucsees" lands
     * on case 0. Codes without a case show nothing. A null or empty reply only shows a message and
     * leaves the button as onClick set it, disabled.
     */
    private void handleSubmitResponse(String response) {
        if (response == null || response.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();
        } else {
            int res_success = 0, res_query_success = 0;
            try {
                JSONObject jsonObjectRes = new JSONObject(response);
                // The inner catch only shows the parse error and does not stop the method, so the
                // code check below still runs with whatever values were parsed before the throw.
                try {
                    res_success = Integer.parseInt(jsonObjectRes.getString("success"));
                    res_query_success = Integer.parseInt(jsonObjectRes.getString("query_sucsees"));
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                Toast mToast;
                if (res_success == 1) {
                    switch (res_query_success) {
                        case 1:
                            Toast.makeText(getApplicationContext(), "اطلاعات شما درباره این شهید عزیز به مدیریت ارسال شد .اطلاعات ارسالی شما در اسرع وقت بررسی شده و در صورت نیاز با شما تماس گرفته خواهد شد .", Toast.LENGTH_LONG).show();
                            // Only case 1 reports success. It hands refresh_require = true back
                            // through setResult with RESULT_OK before finish, so the starting
                            // activity's result callback receives that extra.
                            Intent result_intent = new Intent();
                            result_intent.putExtra("refresh_require", true);
                            setResult(RESULT_OK, result_intent);
                            finish();
                            break;
                        case 3:
                            Toast.makeText(getApplicationContext(), "شما در طول یک روز رکوست های زیادی به سرور ارسال نموده اید . لطفا در روز دیگر مجددا تلاش نمایید", Toast.LENGTH_LONG).show();
                            break;
                        case 18:
                            Toast.makeText(getApplicationContext(), "مشکلی در ثبت به وجود آمده است لطفا دقایقی دیگر دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                            // Codes 18, 29, 20, 17 and 0, the picture codes 11 to 15, 800 and 801,
                            // another success value and an unreadable reply turn the submit button
                            // back on. All other codes leave it disabled after the message.
                            btn_submit.setEnabled(true);
                            break;
                        case 29:
                            Toast.makeText(getApplicationContext(), "مجموعه پدر وجود ندارد!!", Toast.LENGTH_LONG).show();
                            btn_submit.setEnabled(true);
                            break;
                        case 20:
                            Toast.makeText(getApplicationContext(), "اطلاعات ارسال شده نامعتبر میباشد", Toast.LENGTH_LONG).show();
                            btn_submit.setEnabled(true);
                            break;
                        case 17:
                            Toast.makeText(getApplicationContext(), "مشکل در ارتباط با پایگاه داده به وجود آمده است . لطفا دقایقی دیگر دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                            btn_submit.setEnabled(true);
                            break;
                        case 1234:

                            mToast = Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", Toast.LENGTH_LONG);
                            mToast.show();
                            break;
                        case 404:

                            mToast = Toast.makeText(getApplicationContext(), "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید", Toast.LENGTH_LONG);
                            mToast.show();
                            break;
                        case 403:
                            mToast = Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", Toast.LENGTH_LONG);
                            mToast.show();
                            // A 403 reply opens LoginActivity and closes this form, so the text
                            // entered here is dropped.
                            Intent mIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(mIntent);

                            finish();
                            break;
                        case 0:
                            Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", Toast.LENGTH_LONG).show();
                            btn_submit.setEnabled(true);
                            break;
                        case 332:

                            mToast = Toast.makeText(getApplicationContext(), "درخواست زیادی از شما در امروز دریافت شده . لطفا روز دیگری امتحان نمایید", Toast.LENGTH_LONG);
                            mToast.show();
                            break;
                        case 11:

                            mToast = Toast.makeText(getApplicationContext(), "تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG);
                            mToast.show();
                            btn_submit.setEnabled(true);
                            break;
                        case 12:

                            mToast = Toast.makeText(getApplicationContext(), "نام! . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG);
                            mToast.show();
                            btn_submit.setEnabled(true);
                            break;
                        case 13:

                            mToast = Toast.makeText(getApplicationContext(), "مشکل در آپلود تصویر در سرور . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG);
                            mToast.show();
                            btn_submit.setEnabled(true);
                            break;
                        case 14:

                            mToast = Toast.makeText(getApplicationContext(), "سایز تصویر ارسالی بیشتر از حد تعریف شده است . لطفا سایز تصویر را ابتدا کاهش دهید", Toast.LENGTH_LONG);
                            mToast.show();
                            btn_submit.setEnabled(true);
                            break;
                        case 15:

                            mToast = Toast.makeText(getApplicationContext(), "فرمت تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG);
                            mToast.show();
                            btn_submit.setEnabled(true);
                            break;
                        case 800:

                            mToast = Toast.makeText(getApplicationContext(), "مشکل در هنگام ارسال تصویر از سرور جهت آپلود  . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG);
                            mToast.show();
                            btn_submit.setEnabled(true);
                            break;
                        case 801:

                            mToast = Toast.makeText(getApplicationContext(), "مشکل در سرور در هنگام ارتباط جهت آپلود تصویر . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG);
                            mToast.show();
                            btn_submit.setEnabled(true);
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                    btn_submit.setEnabled(true);
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                btn_submit.setEnabled(true);
            }
        }
    }

    /**
     * Parses the category reply the same way handleSubmitResponse does, with both counters
     * starting at 0. Code 1 fills the spinner, code 23 ends the activity when no category is held,
     * and 403 sends the user to LoginActivity. A failed "success" check or unreadable JSON shows a
     * message and re-enables the submit button.
     */
    private void handleCategoryResponse(String response) {
        if (response == null || response.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();
        } else {
            int res_success = 0, res_query_success = 0;
            try {
                JSONObject jsonObjectRes = new JSONObject(response);
                try {
                    res_success = Integer.parseInt(jsonObjectRes.getString("success"));
                    res_query_success = Integer.parseInt(jsonObjectRes.getString("query_sucsees"));
                } catch (Exception ex) {

                    Toast mCatToast = Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG);
                    mCatToast.show();
                }
                if (res_success == 1) {
                    switch (res_query_success) {
                        case 1:

                            // Each list_res item adds its id, parsed from the "id" string, and its
                            // name to the end of the lists. Items are appended in reply order
                            // after whatever the lists already hold.
                            JSONArray user_cat = jsonObjectRes.getJSONArray("list_res");
                            int length_user_cat = user_cat.length();
                            for (int i = 0; i < length_user_cat; i++) {
                                JSONObject item = user_cat.getJSONObject(i);
                                int id = Integer.parseInt(item.getString("id"));
                                String cat_name = item.getString("name");

                                cat_id_list.add(id);
                                cat_name_list.add(cat_name);
                            }
                            // Reverse, append, reverse puts the placeholder first without shifting
                            // indexes by hand. For example, [5,7] becomes [7,5], then [7,5,0],
                            // then [0,5,7]. Both lists are changed the same way, so spinner
                            // position i still maps to cat_id_list[i].
                            Collections.reverse(cat_id_list);
                            Collections.reverse(cat_name_list);
                            cat_id_list.add(0);
                            cat_name_list.add("انتخاب موضوع ( دسته بندی )");
                            Collections.reverse(cat_id_list);
                            Collections.reverse(cat_name_list);
                            // The adapter is built on cat_name_list itself, so the spinner order
                            // is the list order and position i matches index i of cat_id_list.
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, cat_name_list);
                            adapter.setDropDownViewResource(R.layout.spinner_item);
                            spinner_cat_id.setAdapter(adapter);

                            break;
                        case 23:
                            // Code 23 acts only when no category is held: it adds one entry with
                            // id 0, shows a message and closes the form. With categories already
                            // held, it does nothing.
                            if (cat_id_list.size() < 1) {
                                cat_id_list.add(0);
                                cat_name_list.add("شما هنوز دسته بندی را ثبت نکرده اید");
                                Toast.makeText(getApplicationContext(), "برای ثبت محصول ابتدا باید مجموعه ای را ثبت نمایید", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            break;
                        case 404:

                            Toast mToast = Toast.makeText(getApplicationContext(), "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید", Toast.LENGTH_LONG);
                            mToast.show();
                            break;

                        case 403:
                            Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", Toast.LENGTH_LONG).show();
                            Intent mIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(mIntent);
                            finish();
                            break;
                        case 1234:

                            mToast = Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", Toast.LENGTH_LONG);
                            mToast.show();
                            break;
                        case 0:

                            Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", Toast.LENGTH_LONG).show();
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                    btn_submit.setEnabled(true);
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                btn_submit.setEnabled(true);
            }
        }
    }

    /**
     * Stores a picture returned for the current slot. Request 100 needs picturePicker.photoPath to
     * be longer than 2 characters and uses compressFile. Request 1 uses the returned Intent's data
     * URI with loadImageFromUri. Both need current_active_selected_image above 0 and a non-null
     * bitmap. A cancelled result, any other request code or a failed step returns without touching
     * the lists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 100) {

                if (current_active_selected_image > 0) {
                    if (picturePicker.photoPath.length() > 2) {
                        // Here the returned bitmap serves as the success check; the entry stored
                        // below is picturePicker.compressedFile, which is read after both
                        // branches.
                        myBitmap = picturePicker.compressFile(imageReturnedIntent, picturePicker.photoPath);
                        if (myBitmap == null) {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {

                    return;
                }
            } else if (requestCode == 1) {

                // A null Intent means there is no URI to read, so request 1 stops before calling
                // getData on it.
                if (imageReturnedIntent == null) {

                    return;
                }
                Uri imageUri = imageReturnedIntent.getData();
                if (current_active_selected_image > 0) {

                    myBitmap = picturePicker.loadImageFromUri(imageUri, imageReturnedIntent);
                    if (myBitmap == null) {
                        Toast.makeText(getApplicationContext(), "myBitmap != null", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "current_active_selected_image > 0", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                return;
            }
            // The slot number is 1-based, so slot 3 goes to index 2. The new file replaces the
            // slot's earlier one.
            picture_file_list_imagesFile.set(current_active_selected_image - 1, picturePicker.compressedFile);
            mAdapter.notifyItemChanged(current_active_selected_image - 1);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send__ersal__etelat__shahid);
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.main_collapsing_toolbar);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        NavigationView nvDrawer = (NavigationView) findViewById(R.id.nav_view);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar.setTitle("ارسال اطلاعات درباره شهید");
        setSupportActionBar(toolbar);
        try {
            // A missing extras bundle makes b null and the next call throws, which shows the
            // error, opens MainActivity and finishes. A bundle without "id" or "subject" uses "1"
            // for each.
            Bundle b = getIntent().getExtras();
            shahid_id = Integer.parseInt(b.getString("id", "1"));
            subject = b.getString("subject", "1");
        } catch (Exception ex) {

            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            Intent mIntent = new Intent(this, MainActivity.class);
            startActivity(mIntent);

            finish();
        }
        // bindViews must run before setClickListeners, loadCategories and setupPictureList, which
        // all use the view fields it fills.
        bindViews();
        // The static list keeps entries from an earlier instance. Clearing it here lets
        // setupPictureList end with exactly seven nulls, one per slot, instead of appending seven
        // more.
        picture_file_list_imagesFile.clear();
        setClickListeners();
        NetworkChecker nc = new NetworkChecker(getApplicationContext());
        if (!nc.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
        } else {
            // The panel is shown for the category load, and loadCategories hides it on both the
            // reply and the error path.
            loadingPanel.setVisibility(View.VISIBLE);

            loadCategories();
            setupPictureList();
        }

        final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Ties the toolbar's menu icon to the drawer. Both overrides only call super, so opening
        // and closing add no behavior.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        final NavigationView nvDrawer2 = (NavigationView) findViewById(R.id.nav_view);
        if (nvDrawer2 != null) {
            setupDrawerContent(nvDrawer2);
        }
        txt_header.setText("شهروند گرامی لطفا اگر اطلاعتی مانند وصیتنامه ، خاطره و سایر موارد از این شهید عزیز در اختیار دارید جهت تکمیل اطلاعات " + subject + "  فرم زیر را تکمیل نمایید . سپاسگذاریم ");
    }

    /**
     * Each navigation pick flips the item's checked state, closes the drawer and passes the item
     * id to a DrawerNavigator built with this activity and a fixed tag string. Returning true
     * marks the pick as handled.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                item.setChecked(!item.isChecked() ? true : false);
                drawerLayout.closeDrawers();
                new DrawerNavigator(Send_Ersal_Etelat_ShahidActivity.this, "Send_Elite_RequestActivity").navigate(item.getItemId());
                return true;
            }
        });
    }

    /**
     * Wires two listeners: the submit button, which validates, checks the network and uploads, and
     * the arrow that shows or hides the picture area.
     */
    private void setClickListeners() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateForm())
                    return;

                NetworkChecker nc = new NetworkChecker(Send_Ersal_Etelat_ShahidActivity.this);
                if (!nc.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The button is disabled before submitRequest, so another tap cannot start
                        // a second upload while one is running. Only the reply handlers and
                        // onError turn it back on.
                        btn_submit.setEnabled(false);
                        loadingPanel.setVisibility(View.VISIBLE);

                        submitRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Tapping the arrow swaps the arrow icon to match the new visibility of the picture area.
        img_dropdown_pictures_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the state of dropdown menu
                if (linear_layout_pictures.getVisibility() == View.VISIBLE) {
                    linear_layout_pictures.setVisibility(View.GONE);
                    img_dropdown_pictures_layout.setImageResource(R.drawable.ic_my_drop_down2);
                } else {
                    linear_layout_pictures.setVisibility(View.VISIBLE);
                    img_dropdown_pictures_layout.setImageResource(R.drawable.ic_my_drop_down1);
                }
            }
        });

    }

    /**
     * Posts the stored session key as user_login_session_code to the category endpoint under
     * MainActivity.baseUrl, sending "" when no key is saved. The JSON reply is turned back into
     * text and parsed by handleCategoryResponse. A network or server error hides the panel,
     * re-enables submit and shows a fixed message plus the ANError text.
     */
    private void loadCategories() {
        SharedPreferences currentLogin = getSharedPreferences("member_logined", MODE_PRIVATE);
        String user_login_key = currentLogin.getString("member_logined_key", "");
        ANRequest.PostRequestBuilder mRequestLoadCategory = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_cat_of_eshtebah_shahid.php");
        mRequestLoadCategory.addBodyParameter("user_login_session_code", user_login_key);
        mRequestLoadCategory.setPriority(Priority.MEDIUM);
        mRequestLoadCategory.build().getAsJSONObject(new JSONObjectRequestListener()
        {
            @Override
            public void onError(ANError error) {
                btn_submit.setEnabled(true);
                loadingPanel.setVisibility(View.GONE);
                String errormsg_0 = "خطای ارتباط با سرور";
                Toast mToast = Toast.makeText(getApplicationContext(), errormsg_0, Toast.LENGTH_LONG);
                mToast.show();
                Toast mToast1 = Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG);
                mToast1.show();
            }

            @Override
            public void onResponse(JSONObject response) {
                loadingPanel.setVisibility(View.GONE);
                handleCategoryResponse(response.toString());
            }
        });
    }

    /**
     * Builds one multipart upload from the session key, shahid_id, the four text fields, the
     * category id and the picture slots, then sends it at high priority. cat_id is cat_id_list at
     * the spinner position, which validateForm has already required to be at least 1. Upload
     * progress goes to nbpProgress, and the reply goes to handleSubmitResponse.
     */
    private void submitRequest() throws JSONException {
        SharedPreferences currentLogin = getSharedPreferences("member_logined", MODE_PRIVATE);
        String user_login_session_code = currentLogin.getString("member_logined_key", "");

        loadingPanel.setVisibility(View.VISIBLE);
        ANRequest.MultiPartBuilder mRequestSubmit = AndroidNetworking.upload(MainActivity.baseUrl + "app_files/registered_route/send_ersal_etelat_shahid.php");
        mRequestSubmit.addMultipartParameter("user_login_session_code", user_login_session_code);
        mRequestSubmit.addMultipartParameter("shahid_id", String.valueOf(shahid_id));
        mRequestSubmit.addMultipartParameter("subject", txt_subject.getText().toString());
        mRequestSubmit.addMultipartParameter("nesbat", txt_nesbat.getText().toString());
        mRequestSubmit.addMultipartParameter("description", txt_description.getText().toString());
        mRequestSubmit.addMultipartParameter("phone_to_call", txt_phone.getText().toString());
        mRequestSubmit.addMultipartParameter("cat_id", cat_id_list.get(spinner_cat_id.getSelectedItemPosition()).toString());
        JsonArray pictures_changed = new JsonArray();
        // The bound is inclusive, so max_picture_index = 6 walks indexes 0 to 6. That sends up to
        // seven parts, shahidreqimage_0 to shahidreqimage_6. The three lists must each hold at
        // least seven entries, which setupPictureList ensures.
        for (int i = 0; i <= max_picture_index; i++) {
            JsonObject image_changed = new JsonObject();
            // Per slot: a new file adds the part shahidreqimage_i and the object {id,
            // delete_request "0"}. With no file, a url longer than 20 characters gives {id, "0"},
            // a shorter url gives {id, "1"}, and a url of exactly 20 characters leaves the object
            // empty. On a first load every url is "", so each slot without a file sends id 0 with
            // "1".
            if (picture_file_list_imagesFile.get(i) != null) {


                mRequestSubmit.addMultipartFile("shahidreqimage_" + i, picture_file_list_imagesFile.get(i));
                image_changed.addProperty("id", picture_id_list.get(i));
                image_changed.addProperty("delete_request", "0");
            } else if (picture_file_list_imagesFile.get(i) != null || !(picture_url_list.get(i).length() > 20)) {
                if (picture_file_list_imagesFile.get(i) == null && picture_url_list.get(i).length() < 20) {
                    image_changed.addProperty("id", picture_id_list.get(i));
                    image_changed.addProperty("delete_request", "1");
                }
            } else {
                image_changed.addProperty("id", picture_id_list.get(i));
                image_changed.addProperty("delete_request", "0");
            }

            // Every pass adds an object, so a finished loop leaves picture_json with
            // max_picture_index + 1 = 7 entries in slot order.
            pictures_changed.add(image_changed);
        }
        // The slot array is sent as one text part named picture_json, alongside any file parts.
        mRequestSubmit.addMultipartParameter("picture_json", pictures_changed.toString());
        mRequestSubmit.setPriority(Priority.HIGH);
        ANRequest mNetworkRequestSubmit = mRequestSubmit.build();
        mNetworkRequestSubmit.setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {
                // Percent done by integer division; for example, 512 of 2048 bytes gives 25. Only
                // values from 2 to 99 are drawn, so this listener never sets the bar to 0, 1 or
                // 100.
                long progress = (bytesUploaded * 100 / totalBytes);
                if (progress > 1 && progress < 100) {
                    nbpProgress.setProgress((int) progress);
                }
            }
        });
        mNetworkRequestSubmit.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {
                // Hides the panel and re-enables submit so the user can retry, then shows a fixed
                // message and the ANError text.
                loadingPanel.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                String errormsg_0 = "خطای ارتباط با سرور";
                Toast mToast = Toast.makeText(getApplicationContext(), errormsg_0, Toast.LENGTH_LONG);
                mToast.show();
                Toast mToast1 = Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG);
                mToast1.show();
            }

            @Override
            public void onResponse(JSONObject response) {
                loadingPanel.setVisibility(View.GONE);
                handleSubmitResponse(response.toString());
            }
        });
    }

    private void setupPictureList() {
        // This pads the name and id lists to max_picture_index + 1 entries. On first load that is
        // seven "" names with id 0, which the submit loop then reads by index.
        for (int i = picture_url_list.size(); i <= max_picture_index; i++) {
            picture_url_list.add("");
            picture_id_list.add(0);
        }
        // Unlike the loop above, this one starts at 0 and always adds seven nulls, whatever the
        // list already holds. The list length therefore depends on onCreate clearing it first.
        for (int i = 0; i <= max_picture_index; i++) {
            picture_file_list_imagesFile.add(null);
        }
        // After the padding loop, picture_url_list holds at least seven entries, so the adapter is
        // created here. It receives the url list, the static file list and the current myBitmap.
        if (picture_url_list.size() > 0) {
            mAdapter = new ShahidImageAdapter(this, picture_url_list, picture_file_list_imagesFile, myBitmap);
            mRecyclerView.setAdapter(new AlphaInAnimationAdapter(mAdapter));
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, marking that field and
     * usually showing a toast. The rules are: subject 6 to 120 characters, nesbat 2 to 120,
     * description at least 15, phone 8 to 12, then a chosen category. A failing phone, such as a
     * 7-character number, only sets the field error and shows no toast.
     */
    private boolean validateForm() {

        if (txt_subject.getText().length() < 6 || txt_subject.getText().length() > 120) {
            String errormsg = "عنوان را به درستی وارد نمایید";
            txt_subject.setError(errormsg);
            Toast mToast = Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_LONG);
            mToast.show();
            return false;
        }

        if (txt_nesbat.getText().length() < 2 || txt_nesbat.getText().length() > 120) {
            String errormsg = "نسبت را به درستی وارد نمایید";
            Toast mToast = Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_LONG);
            mToast.show();
            txt_nesbat.setError(errormsg);
            return false;
        }

        if (txt_description.getText().length() < 15) {
            String msg = "توضیحات تکمیلی را وارد نمایید";
            txt_description.setError(msg);
            Toast mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
            mToast.show();
            return false;
        }

        if (txt_phone.getText().length() < 8 || txt_phone.getText().length() > 12) {
            String errormsg = "شماره تماس  را به درستی وارد نمایید";
            txt_phone.setError(errormsg);
            return false;
        }

        // Position 0 is the placeholder from handleCategoryResponse and is refused, and the id
        // test refuses any entry with an id below 1. An empty spinner reports position -1, which
        // fails the first test before cat_id_list.get is reached.
        if (spinner_cat_id.getSelectedItemPosition() < 1 || cat_id_list.get(spinner_cat_id.getSelectedItemPosition()) < 1) {

            Toast mToast = Toast.makeText(getApplicationContext(), "لطفا موضوع را انتخاب نمایید", Toast.LENGTH_LONG);
            mToast.show();
            return false;
        }

        return true;
    }

    /**
     * Looks up the form views and gives the subject field focus so typing starts there.
     */
    private void bindViews() {

        txt_header = (TextView) findViewById(R.id.send_ersal_etelat_shahid_txt_header);
        txt_subject = (EditText) findViewById(R.id.send_ersal_etelat_shahid_txt_subject);
        txt_subject.setFocusableInTouchMode(true);
        txt_subject.requestFocus();
        txt_description = (EditText) findViewById(R.id.send_ersal_etelat_shahid_txt_description);
        txt_nesbat = (EditText) findViewById(R.id.send_ersal_etelat_shahid_txt_nesbat);
        txt_phone = (EditText) findViewById(R.id.send_ersal_etelat_shahid_txt_phone);
        spinner_cat_id = (Spinner) findViewById(R.id.send_ersal_etelat_shahid_spinner_cat_id);
        btn_submit = (Button) findViewById(R.id.send_ersal_etelat_shahid_btn_submit);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        nbpProgress = (NumberProgressBar) findViewById(R.id.nbpprogress);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view_pictures);
        img_dropdown_pictures_layout = (ImageView) findViewById(R.id.store_add_product_img_dropdown_pictures_layout);
        linear_layout_pictures = (LinearLayout) findViewById(R.id.store_add_product_linear_layout_pictures);
        // Horizontal with reverseLayout set to true, so the first slot is placed at the end edge
        // and later slots follow toward the start.
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }
}
