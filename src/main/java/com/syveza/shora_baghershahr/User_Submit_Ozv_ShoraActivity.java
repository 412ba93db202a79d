/*
 * Lets the user write a message with a subject, a description and up to seven pictures to the
 * council member whose id, subject and header image arrive as intent extras, and uploads it as one
 * multipart request with the stored login session code. onCreate reads the extras, sets up the
 * toolbar, drawer and navigation, resets the picture slots and loads the header image. The submit
 * listener runs validateInputs, a network check and then sendRequest, whose reply goes to
 * handleServerResponse. Picture slots are shared through static fields: the pick button records a
 * 1-based slot in current_active_selected_image, and onActivityResult stores the picked file into
 * that slot of selectedImages.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

import com.syveza.shora_baghershahr.adapter.NetworkChecker;
import com.syveza.shora_baghershahr.adapter.OzvImageAdapter;

import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes with RESULT_OK and a refresh_require extra set to true only after the server confirms
 * the message, so the caller can reload.
 */
public class User_Submit_Ozv_ShoraActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private EditText subjectEdit, descriptionEdit;

    private ImageView selectImageButton;
    /**
     * Static so onActivityResult can reach the helper created by the pick button's listener; a new
     * helper replaces it on every pick.
     */
    public static ImagePickerHelper imagePicker;
    /**
     * Holds seven slots (0 to maxIndex) once setupPictures runs, where null means no new picture
     * in that slot; being static it outlives this activity, which is why onCreate clears it first.
     */
    public static ArrayList<File> selectedImages = new ArrayList<>();
    /**
     * One more than the slot being filled, so 0 means no pick is pending; slot 2 is stored as 3
     * and written back at index 2.
     */
    public static int current_active_selected_image = 0;
    /**
     * Last bitmap decoded in onActivityResult; only whether it is null is checked, and the slot
     * receives the helper's compressedFile instead.
     */
    public static Bitmap myBitmap = null;
    private ImageView headerImage;

    private Button submitButton;
    private LinearLayout loadingPanel;
    private NumberProgressBar progressBar;
    private RecyclerView pictures_Recycler_view;
    private RecyclerView.Adapter pictureAdapter;
    private RecyclerView.LayoutManager pictureLayoutManager;
    private ImageView pictures_dropdown_button;
    private LinearLayout pictures_layout;
    /**
     * Server-side id per slot; every slot is 0 here because setupPictures only pads with zeros.
     */
    private ArrayList<Integer> pictureIds = new ArrayList<>();
    /**
     * Address per slot; all are padded to empty strings, which makes sendRequest mark every slot
     * without a new pick for deletion.
     */
    private ArrayList<String> pictureAddresses = new ArrayList<>();
    /**
     * Highest slot index, not a count: the loops run from 0 to maxIndex inclusive, giving 7 slots.
     */
    private int maxIndex = 6;
    private int ozv_shora_id;
    private String subject, image_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user__submit__ozv__shora);

        try {
            // getExtras returns null when nothing was passed, and a non-numeric id makes parseInt
            // throw; either exception lands in the catch, while a single missing key just takes
            // the default "1".
            Bundle bundle = getIntent().getExtras();
            ozv_shora_id = Integer.parseInt(bundle.getString("id", "1"));
            subject = bundle.getString("subject", "1");
            image_address = bundle.getString("image_address", "1");
        } catch (Exception ex) {
            // Sends the user back to MainActivity; finish only schedules the close, so the rest of
            // onCreate still runs.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            startActivity(new Intent(User_Submit_Ozv_ShoraActivity.this, MainActivity.class));
            finish();
        }
        CollapsingToolbarLayout collapsingToolbar =(CollapsingToolbarLayout) findViewById(R.id.main_collapsing_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBar actionbar = getSupportActionBar();
        // The title combines a fixed prefix with the subject extra.
        actionbar.setTitle("ارسال پیام برای "+subject);
        actionbar.setDisplayHomeAsUpEnabled(true);

        findViews();
        // Must come before setupPictures, which appends seven nulls; without it, files picked in
        // an earlier instance would remain in slots 0..6 and be uploaded again.
        selectedImages.clear();
        setListeners();
        // Only warns here, so setup continues offline; the submit listener performs its own
        // blocking check.
        if(!new NetworkChecker(getApplicationContext()).isNetworkAvailable()){
            Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
        }
        setupPictures();
        // The header image path from the extras is appended to baseUrl; the loading drawable shows
        // meanwhile and camera_icon_22 on failure.
        Glide
                .with(this)
                .load(MainActivity.baseUrl +image_address)
                .centerCrop()
                .placeholder(R.drawable.loading)
                .error(R.drawable.camera_icon_22)
                .into(headerImage);
        drawerLayout=findViewById(R.id.drawer_layout);
        // Both overrides only call super, so the toggle just ties the drawer to the toolbar's
        // navigation icon; syncState then aligns the icon with the drawer's current state.
        ActionBarDrawerToggle actionBarDrawerToggle=new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.openDrawer,
                R.string.closeDrawer){
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        NavigationView navigationView2 = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView2 != null) {
            navigationView2.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Flips the item's checked state, closes the drawer, then lets DrawerNavigator
                    // open the chosen destination, passing this activity's name as the caller.
                    if (item.isChecked()) item.setChecked(false);
                    else item.setChecked(true);
                    drawerLayout.closeDrawers();
                    DrawerNavigator drawerNavigator=new DrawerNavigator(User_Submit_Ozv_ShoraActivity.this,"User_Submit_Ozv_ShoraActivity");
                    drawerNavigator.navigate(item.getItemId());
                    return true;
                }
            });
        }
    }
    private void setListeners(){
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the network check, so field errors show even when
                // offline.
                if (!validateInputs()) return;
                if (!new NetworkChecker(User_Submit_Ozv_ShoraActivity.this).isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // Disabling the button before the upload starts keeps repeated taps from
                    // sending duplicates; onError and some server result codes turn it back on.
                    submitButton.setEnabled(false);
                    loadingPanel.setVisibility(View.VISIBLE);
                    sendRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Toggles the picture panel and swaps the arrow icon to match its new state.
        pictures_dropdown_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pictures_layout.getVisibility() == View.VISIBLE) {
                    pictures_layout.setVisibility(View.GONE);
                    pictures_dropdown_button.setImageResource(R.drawable.ic_my_drop_down2);
                } else {
                    pictures_layout.setVisibility(View.VISIBLE);
                    pictures_dropdown_button.setImageResource(R.drawable.ic_my_drop_down1);
                }
            }
        });

        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the first empty slot: with slots 0 and 1 filled, i is 2 and
                // current_active_selected_image becomes 3; a fresh helper then shows the image
                // source dialog.
                boolean slotFound = false;
                for (int i = 0; i <= maxIndex; i++) {
                    if (selectedImages.get(i) == null) {
                        current_active_selected_image = i + 1;
                        slotFound = true;
                        User_Submit_Ozv_ShoraActivity.imagePicker = new ImagePickerHelper(User_Submit_Ozv_ShoraActivity.this);
                        User_Submit_Ozv_ShoraActivity.imagePicker.showImageSourceDialog();
                        break;
                    }
                }
                // All seven slots are full; the message shows maxIndex + 1, which is 7.
                if (!slotFound) {
                    Toast.makeText(getApplicationContext(), "حداکثر تعداد تصویر ارسالی " + (maxIndex + 1) + " عدد میباشد ", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The subject must be 6 to 120 characters inclusive and the description at least 40; a
     * 5-character subject fails the first check and returns at once, so only one error shows per
     * tap.
     */
    private boolean validateInputs() {
        if (subjectEdit.getText().length() < 6 || subjectEdit.getText().length() > 120) {
            subjectEdit.setError("لطفا عنوان را به درستی وارد نمایید");
            Toast.makeText(getApplicationContext(), "نام و نام خوانوادگی را به درستی وارد نمایید", Toast.LENGTH_LONG).show();
            return false;
        }

        if (descriptionEdit.getText().length() < 40) {
            descriptionEdit.setError("توضیحات تکمیلی را وارد نمایید");
            Toast.makeText(getApplicationContext(), "توضیحات تکمیلی را وارد نمایید", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void sendRequest() throws JSONException {

        // Empty string when no session was stored; it is sent as is.
        String user_login_session_code = getSharedPreferences("member_logined", MODE_PRIVATE).getString("member_logined_key", "");
        loadingPanel.setVisibility(View.VISIBLE);
        // Multipart upload to the send_ozv_payam_be_shora.php route under baseUrl; text fields go
        // as parameters and picked pictures as file parts.
        ANRequest.MultiPartBuilder myRequest = AndroidNetworking.upload(MainActivity.baseUrl + "app_files/registered_route/send_ozv_payam_be_shora.php");
        myRequest.addMultipartParameter("user_login_session_code", user_login_session_code);

        myRequest.addMultipartParameter("ozv_shora_id", String.valueOf(this.ozv_shora_id));
        myRequest.addMultipartParameter("subject", subjectEdit.getText().toString());
        myRequest.addMultipartParameter("description", descriptionEdit.getText().toString());
        // one entry per picture slot: its id and whether the server should delete it
        JsonArray picture_json_array = new JsonArray();
        // The picture_json entry for slot i sits at array index i, matching the file part name
        // ozvshorareqimage_i; with only slot 2 picked and all addresses empty, the array holds
        // seven objects with id 0, slot 2 with delete_request "0" and the rest "1".
        for (int i = 0; i <= maxIndex; i++) {
            JsonObject picture_json = new JsonObject();
            if (selectedImages.get(i) != null) {
                myRequest.addMultipartFile("ozvshorareqimage_" + i, selectedImages.get(i));
                picture_json.addProperty("id", pictureIds.get(i));
                picture_json.addProperty("delete_request", "0");
            } else if (selectedImages.get(i)==null && pictureAddresses.get(i).length() > 20) {
                picture_json.addProperty("id", pictureIds.get(i));
                picture_json.addProperty("delete_request", "0");
            } else if (selectedImages.get(i)==null && pictureAddresses.get(i).length()< 20) {
                picture_json.addProperty("id", pictureIds.get(i));
                picture_json.addProperty("delete_request", "1");
            }
            picture_json_array.add(picture_json);
        }

        myRequest.addMultipartParameter("picture_json",picture_json_array.toString());
        myRequest.setPriority(Priority.HIGH);

        ANRequest networkRequest = myRequest.build();
        networkRequest.setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long uploaded, long total) {
                // Integer percent, e.g. 512 of 1024 bytes gives 50; values of 0, 1 and 100 leave
                // the bar untouched.
                long percentage = (uploaded * 100) / total;
                if (percentage > 1 && percentage < 100) {

                    progressBar.setProgress((int) percentage);
                }
            }
        });
        networkRequest.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The reply is turned back into a string and parsed again by handleServerResponse;
                // the button stays disabled unless that method re-enables it.
                loadingPanel.setVisibility(View.GONE);
                handleServerResponse(jsonObject.toString());
            }

            @Override
            public void onError(ANError networkError) {
                // Network failure: hides the loading panel and re-enables submit so the user can
                // retry, then shows and logs the error details.
                loadingPanel.setVisibility(View.GONE);
                submitButton.setEnabled(true);
                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), networkError.toString(), Toast.LENGTH_LONG).show();
                Log.d("my err", "onError errorCode : " + networkError.getErrorCode());
                Log.d("my err", "onError errorBody : " + networkError.getErrorBody());
                Log.d("my err", "onError errorDetail : " + networkError.getErrorDetail());
            }
        });
    }

    /**
     * Alias for Toast.LENGTH_LONG, used by every toast in handleServerResponse.
     */
    private static final int MessageShowLengthLong = Toast.LENGTH_LONG;

    /**
     * Reads success and query_sucsees as integers; Android's JSONObject.getString accepts a number
     * or a numeric string. If either is missing or not numeric, the inner catch leaves it at 0, so
     * success 0 falls to dont_get_correct_answer, and success 1 with an unreadable result shows
     * the generic data error.
     */
    private void handleServerResponse(String response) {
        if (response == null || response.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, MessageShowLengthLong).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = 0, result = 0;
            try {
                success = Integer.parseInt(jsonObject.getString("success"));
                result = Integer.parseInt(jsonObject.getString("query_sucsees"));
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), MessageShowLengthLong).show();
            }
            if (success == 1) {
                // Only result 1 counts as sent: {"success":"1","query_sucsees":"1"} returns
                // RESULT_OK with refresh_require true and closes. Codes 20, 17, 29, 18, 0 and 331
                // re-enable submit, 403 opens LoginActivity and closes, and every other code,
                // unlisted ones included, leaves the button disabled.
                if (result == 1) {

                    Toast.makeText(getApplicationContext(), "پیام خصوصی شما با موفقیت برای عضو شورا ارسال شد .", MessageShowLengthLong).show();
                    Intent data = new Intent();
                    data.putExtra("refresh_require", true);
                    setResult(RESULT_OK, data);
                    finish();
                } else if (result == 20) {
                    Toast.makeText(getApplicationContext(), "اطلاعات ارسال شده نامعتبر میباشد", MessageShowLengthLong).show();
                    submitButton.setEnabled(true);
                } else if (result == 17) {
                    Toast.makeText(getApplicationContext(), "مشکل در ارتباط با پایگاه داده به وجود آمده است . لطفا دقایقی دیگر دوباره امتحان نمایید", MessageShowLengthLong).show();
                    submitButton.setEnabled(true);
                } else if (result == 332) {
                    Toast.makeText(getApplicationContext(), "درخواست زیادی از شما در امروز دریافت شده . لطفا روز دیگری امتحان نمایید", MessageShowLengthLong).show();
                } else if (result == 29) {
                    Toast.makeText(getApplicationContext(), "مجموعه پدر وجود ندارد!!", MessageShowLengthLong).show();
                    submitButton.setEnabled(true);
                } else if (result == 18) {
                    Toast.makeText(getApplicationContext(), "مشکلی در ثبت به وجود آمده است لطفا دقایقی دیگر دوباره تلاش نمایید", MessageShowLengthLong).show();
                    submitButton.setEnabled(true);
                } else if (result == 403) {
                    Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", MessageShowLengthLong).show();
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                } else if (result == 404) {
                    Toast.makeText(getApplicationContext(), "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید", MessageShowLengthLong).show();
                } else if (result == 3) {
                    Toast.makeText(getApplicationContext(), "شما در طول یک روز رکوست های زیادی به سرور ارسال نموده اید . لطفا در روز دیگر مجددا تلاش نمایید", MessageShowLengthLong).show();
                } else if (result == 11) {
                    Toast.makeText(getApplicationContext(), "تصویر ارسالی نامعتبر میباشد!", MessageShowLengthLong).show();
                } else if (result == 12) {
                    Toast.makeText(getApplicationContext(), "نام! . لطفا دوباره امتحان نمایید!", MessageShowLengthLong).show();
                } else if (result == 13) {
                    Toast.makeText(getApplicationContext(), "مشکل در آپلود تصویر در سرور . لطفا دوباره امتحان نمایید!", MessageShowLengthLong).show();
                } else if (result == 14) {
                    Toast.makeText(getApplicationContext(), "سایز تصویر ارسالی بیشتر از حد تعریف شده است . لطفا سایز تصویر را ابتدا کاهش دهید", MessageShowLengthLong).show();
                } else if (result == 15) {
                    Toast.makeText(getApplicationContext(), "فرمت تصویر ارسالی نامعتبر میباشد!", MessageShowLengthLong).show();
                } else if (result == 801) {
                    Toast.makeText(getApplicationContext(), "مشکل در سرور در هنگام ارتباط جهت آپلود تصویر . لطفا دوباره امتحان نمایید", MessageShowLengthLong).show();
                } else if (result == 800) {
                    Toast.makeText(getApplicationContext(), "مشکل در هنگام ارسال تصویر از سرور جهت آپلود  . لطفا دوباره امتحان نمایید", MessageShowLengthLong).show();
                } else if (result == 0 || result == 331) {
                    Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", MessageShowLengthLong).show();
                    submitButton.setEnabled(true);
                } else if (result == 1234)
                    Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", MessageShowLengthLong).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, MessageShowLengthLong).show();
            }
        } catch (JSONException ex) {
            // Unparseable reply: shows the parser message and then the raw response.
            Toast.makeText(getApplicationContext(), ex.getMessage(), MessageShowLengthLong).show();
            Toast.makeText(getApplicationContext(), response, MessageShowLengthLong).show();
        }
    }

    /**
     * Appends seven nulls to selectedImages, relying on the clear in onCreate to start it empty.
     * The size check is always true after padding; the adapter is given pictureAddresses itself
     * and must exist before onActivityResult notifies it.
     */
    private void setupPictures() {
        // Pads both lists to maxIndex + 1 = 7 entries and keeps any already present. Slot i of
        // pictureAddresses, pictureIds and selectedImages describe the same picture,
        // and sendRequest and the image picker index all three by slot.
        for (int i = pictureAddresses.size(); i <= maxIndex; i++) {
            pictureAddresses.add("");
            pictureIds.add(0);
        }
        for (int i = 0; i <= maxIndex; i++)
            selectedImages.add(null);
        if (pictureAddresses.size() > 0) {
            pictureAdapter = new OzvImageAdapter(User_Submit_Ozv_ShoraActivity.this, pictureAddresses);
            pictures_Recycler_view.setAdapter(new AlphaInAnimationAdapter(pictureAdapter));
        }
    }
    /**
     * Looks up every view used elsewhere and must run before setListeners and setupPictures, which
     * dereference them.
     */
    private void findViews(){
        headerImage =(ImageView)findViewById(R.id.m_image_header);
        subjectEdit = (EditText) findViewById(R.id.user_submit_ozv_shora_txt_subject);
        descriptionEdit = (EditText) findViewById(R.id.user_submit_ozv_shora_txt_description);
        // Gives the header image focus instead of the first text field.
        headerImage.requestFocus();
        selectImageButton = (ImageView) findViewById(R.id.my_select_image);
        submitButton = (Button) findViewById(R.id.send_elite_request_btn_submit);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        progressBar = (NumberProgressBar) findViewById(R.id.nbpprogress);
        pictures_Recycler_view = (RecyclerView) findViewById(R.id.my_recycler_view_pictures);

        pictures_dropdown_button = (ImageView) findViewById(R.id.store_add_product_img_dropdown_pictures_layout);
        pictures_layout = (LinearLayout) findViewById(R.id.store_add_product_linear_layout_pictures);
        // Horizontal with reverseLayout true, so slot 0 is placed at the end of the row.
        pictureLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
        pictures_Recycler_view.setLayoutManager(pictureLayoutManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean success = false;
        if (resultCode != RESULT_CANCELED) {
            // 1: picked from gallery, 100: taken with the camera
            if (requestCode == 1) {
                // Gallery results without data return early.
                if (data == null) return;
                Uri image = data.getData();
                if (current_active_selected_image > 0) {
                    myBitmap = imagePicker.loadImageFromUri(image, data);
                    if (myBitmap != null) success = true;
                    else Toast.makeText(getApplicationContext(), "myBitmap != null", Toast.LENGTH_LONG).show();
                } else Toast.makeText(getApplicationContext(), "current_active_selected_image > 0", Toast.LENGTH_LONG).show();
            } else if (requestCode == 100) {
                // Camera results need a recorded photo path longer than 2 characters, and the
                // helper compresses the file saved at that path.
                if (current_active_selected_image > 0 && imagePicker.photoPath.length() > 2) {
                    myBitmap = imagePicker.compressFile(data, imagePicker.photoPath);
                    if (myBitmap!=null) success = true;
                }
            }
        }
        if (success) {
            // Converts back to a 0-based index, so 3 writes slot 2, and asks the adapter to rebind
            // that position.
            selectedImages.set(current_active_selected_image - 1, imagePicker.compressedFile);
            pictureAdapter.notifyItemChanged(current_active_selected_image - 1);
        }
    }




}
