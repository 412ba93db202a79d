/*
 * Runs a form screen that collects a subject, owner name, description, price and phone number,
 * plus up to seven pictures, and uploads them as one multipart request while a progress bar tracks
 * the upload. onCreate binds the views, clears and pads the picture slots, and wires the
 * listeners. The picture button opens an image picker for the first empty slot, and
 * onActivityResult writes the returned file back into that slot. Submitting validates the fields,
 * checks connectivity, disables the button and calls submitRequest, whose JSON reply goes to
 * processResponse, which either finishes with a result or shows a message. The static fields
 * imagePicker, selectedImageFiles and selectedImageIndex carry picker state from the click handler
 * to onActivityResult.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.TextView;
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
import com.androidnetworking.interfaces.UploadProgressListener;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syveza.shora_baghershahr.adapter.GorfeprImageAdapter;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles a single submission; the seven picture slots are indexed 0 to
 * maxPictureIndex in every list below.
 */
public class Send_Gorfepr_RequestActivity extends AppCompatActivity {

    /**
     * Created anew on each picture-button tap; onActivityResult reads its photoPath and
     * compressedFile after the picker returns.
     */
    public static ImagePickerHelper imagePicker;
    /**
     * Holds one entry per slot, where null means no new image was chosen. It is static, so
     * onCreate clears it before setupPictures adds seven nulls; otherwise a second visit would
     * append to the previous visit's entries.
     */
    public static ArrayList<File> selectedImageFiles = new ArrayList<>();
    /**
     * One-based slot number of the pending pick: 0 means none, and slot i is stored as i + 1, so
     * onActivityResult writes to index selectedImageIndex - 1.
     */
    public static int selectedImageIndex = 0;
    /**
     * Last bitmap returned by the picker; onActivityResult only checks it for null before storing
     * the compressed file.
     */
    public static Bitmap selectedBitmap = null;
    private EditText subjectInput;
    private EditText ownerInput;
    private EditText priceInput;
    private EditText descriptionInput;
    private EditText phoneInput;
    private Button submitButton;
    private LinearLayout loadingPanel;
    private NumberProgressBar progressBar;
    private ImageView selectImageButton;
    private ImageView dropdownArrow;
    private LinearLayout picturesLayout;
    private RecyclerView picturesRecycler;
    private RecyclerView.Adapter picturesAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private DrawerLayout drawerLayout;
    /**
     * Parallel to pictureIds and selectedImageFiles. setupPictures pads all three to seven
     * entries, and the path length decides keep or delete in submitRequest.
     */
    private ArrayList<String> picturePaths = new ArrayList<>();
    private ArrayList<Integer> pictureIds = new ArrayList<>();
    /**
     * Inclusive last slot index, so the loops run i = 0..6 and handle seven pictures.
     */
    private int maxPictureIndex = 6;


    /**
     * Takes the reply as text, because onResponse passes response.toString(), and an empty or null
     * string stops with a toast before any parsing.
     */
    private void processResponse(String response) {
        if (response == null || response.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();
            return;
        }
        
        JSONObject jsonObject = null;
        // A JSONException from the outer parse lands in the catch at the bottom, which re-enables
        // the submit button.
        try {
            jsonObject = new JSONObject(response);
            int success = 0;
            int queryStatus = 0;
            
            // Both fields are read as strings and parsed as ints. If either is missing or not
            // numeric, the inner catch shows the message and leaves the unparsed value at 0, so a
            // bad success field fails the check below.
            try {
                success = Integer.parseInt(jsonObject.getString("success"));
                queryStatus = Integer.parseInt(jsonObject.getString("query_sucsees"));
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Example: {"success":"1","query_sucsees":"14"} passes this check and reaches the
            // size-limit branch, which re-enables the button; {"success":"0"} stops here.
            if (success != 1) {
                Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
                return;
            }

            // Status 1 is the only success. It returns RESULT_OK with refresh_require=true to the
            // caller and closes this screen. Codes 20, 17, 29, 18, the picture codes 11 to 15, 801
            // and 800, and 0 re-enable the submit button for a retry, as do a success other than 1
            // and an unreadable reply. The other listed codes, and any unlisted code, leave it
            // disabled, so the form can't be sent again from this screen.
            if (queryStatus == 1) {
                Toast.makeText(getApplicationContext(), "درخواست شما به مدیریت ارسال شد .محصول  شما در اسرع وقت بررسی شده و در صورت نیاز با شما تماس گرفته خواهد شد .", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("refresh_require", true);
                setResult(RESULT_OK, intent);
                finish();
                return;
            } else if (queryStatus == 20) {
                Toast.makeText(getApplicationContext(), "اطلاعات ارسال شده نامعتبر میباشد", Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            } else if (queryStatus == 17) {
                Toast.makeText(getApplicationContext(), "مشکل در ارتباط با پایگاه داده به وجود آمده است . لطفا دقایقی دیگر دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            } else if (queryStatus == 332) {
                Toast.makeText(getApplicationContext(), "درخواست زیادی از شما در امروز دریافت شده . لطفا روز دیگری امتحان نمایید", Toast.LENGTH_LONG).show();
            } else if (queryStatus == 29) {
                Toast.makeText(getApplicationContext(), "مجموعه پدر وجود ندارد!!", Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            } else if (queryStatus == 18) {
                Toast.makeText(getApplicationContext(), "مشکلی در ثبت به وجود آمده است لطفا دقایقی دیگر دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            } else if (queryStatus == 403) {
                Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            } else if (queryStatus == 404) {
                Toast.makeText(getApplicationContext(), "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید", Toast.LENGTH_LONG).show();
            } else if (queryStatus == 3) {
                Toast.makeText(getApplicationContext(), "شما در طول یک روز رکوست های زیادی به سرور ارسال نموده اید . لطفا در روز دیگر مجددا تلاش نمایید", Toast.LENGTH_LONG).show();
            } else if (queryStatus == 11) {
                Toast.makeText(getApplicationContext(), "تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            } else if (queryStatus == 12) {
                Toast.makeText(getApplicationContext(), "نام! . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            } else if (queryStatus == 13) {
                Toast.makeText(getApplicationContext(), "مشکل در آپلود تصویر در سرور . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            } else if (queryStatus == 14) {
                Toast.makeText(getApplicationContext(), "سایز تصویر ارسالی بیشتر از حد تعریف شده است . لطفا سایز تصویر را ابتدا کاهش دهید", Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            } else if (queryStatus == 15) {
                Toast.makeText(getApplicationContext(), "فرمت تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            } else if (queryStatus == 801) {
                Toast.makeText(getApplicationContext(), "مشکل در سرور در هنگام ارتباط جهت آپلود تصویر . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            } else if (queryStatus == 800) {
                Toast.makeText(getApplicationContext(), "مشکل در هنگام ارسال تصویر از سرور جهت آپلود  . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            } else if (queryStatus == 1234) {
                Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", Toast.LENGTH_LONG).show();
            } else if (queryStatus == 0) {
                Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            }
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
            submitButton.setEnabled(true);
        }
    }

    /**
     * Checks run in order and the first failure marks that field with setError and returns false,
     * so only one error shows at a time. Lengths count raw characters, including spaces.
     */
    private boolean validateInputs() {
        // The owner name must be 6 to 120 characters long; a five-letter name fails here.
        if (ownerInput.getText().length() < 6 || ownerInput.getText().length() > 120) {
            ownerInput.setError("نام و نام خوانوادگی را به درستی وارد نمایید");
            Toast.makeText(getApplicationContext(), "نام و نام خوانوادگی را به درستی وارد نمایید", Toast.LENGTH_LONG).show();
            return false;
        }
        
        if (subjectInput.getText().length() < 3 || subjectInput.getText().length() > 180) {
            subjectInput.setError("عنوان تبلیغی خود را به درستی وارد نمایید");
            Toast.makeText(getApplicationContext(), "عنوان تبلیغی خود را به درستی وارد نمایید", Toast.LENGTH_LONG).show();
            return false;
        }
        
        // The description has only a minimum of 30 characters and no upper limit; the price field
        // is not checked at all.
        if (descriptionInput.getText().length() < 30) {
            descriptionInput.setError("توضیحات تکمیلی را وارد نمایید");
            Toast.makeText(getApplicationContext(), "توضیحات تکمیلی را وارد نمایید", Toast.LENGTH_LONG).show();
            return false;
        }
        
        // The phone number must be 8 to 12 characters, so "0912345" (7 characters) fails. This
        // branch sets the field error but shows no toast.
        if (phoneInput.getText().length() < 8 || phoneInput.getText().length() > 12) {
            phoneInput.setError("شماره تماس  را به درستی وارد نمایید");
            return false;
        }
        
        return true;
    }

    /**
     * Needs setupPictures to have run first, because the loop below calls get(i) on three lists
     * for i = 0..6.
     */
    private void submitRequest() throws JSONException {
        // The session code falls back to an empty string when the member has no stored login.
        SharedPreferences sp = getSharedPreferences("member_logined", MODE_PRIVATE);
        String loginSessionCode = sp.getString("member_logined_key", "");

        loadingPanel.setVisibility(View.VISIBLE);

        // The endpoint is built from MainActivity.baseUrl plus a fixed relative path.
        String requestUrl = MainActivity.baseUrl + "app_files/registered_route/send_ghorfe_pr_request.php";
        ANRequest.MultiPartBuilder networkRequest = AndroidNetworking.upload(requestUrl);

        // Add form parameters
        networkRequest.addMultipartParameter("user_login_session_code", loginSessionCode);
        networkRequest.addMultipartParameter("subject", subjectInput.getText().toString());
        networkRequest.addMultipartParameter("owner", ownerInput.getText().toString());
        networkRequest.addMultipartParameter("desc", descriptionInput.getText().toString());
        networkRequest.addMultipartParameter("price", priceInput.getText().toString());
        networkRequest.addMultipartParameter("phone", phoneInput.getText().toString());
        
        // Add pictures data
        JsonArray pictureList = new JsonArray();
        // Every slot adds exactly one item to picture_json, so the server always receives seven
        // entries in slot order, each with an id and a delete_request flag.
        for (int i = 0; i <= maxPictureIndex; i++) {
            JsonObject pictureItem = new JsonObject();
            
            // A slot with a new file attaches it under the part name ghorfeprreqimage_ followed by
            // the slot index, for example ghorfeprreqimage_2 for slot 2.
            if (selectedImageFiles.get(i) != null) {
                // New image upload
                networkRequest.addMultipartFile("ghorfeprreqimage_" + i, selectedImageFiles.get(i));
                pictureItem.addProperty("id", pictureIds.get(i));
                pictureItem.addProperty("delete_request", "0");
            } else if (selectedImageFiles.get(i) == null && picturePaths.get(i).length() > 20) {
                // Keep existing image
                pictureItem.addProperty("id", pictureIds.get(i));
                pictureItem.addProperty("delete_request", "0");
            } else if (selectedImageFiles.get(i) == null && picturePaths.get(i).length() < 20) {
                // Delete image
                pictureItem.addProperty("id", pictureIds.get(i));
                pictureItem.addProperty("delete_request", "1");
            }
            
            pictureList.add(pictureItem);
        }
        
        // The picture list travels as a JSON array string inside one multipart field, next to the
        // file parts.
        networkRequest.addMultipartParameter("picture_json", pictureList.toString());

        // Configure request priority
        networkRequest.setPriority(Priority.HIGH);
        final ANRequest request = networkRequest.build();

        // Set progress listener
        request.setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {
                // Example: 512 of 1024 bytes gives 50. Only values from 2 to 99 update the bar, so
                // it is never set to 0, 1 or 100 from here.
                long percentage = bytesUploaded * 100 / totalBytes;
                if (percentage > 1 && percentage < 100) {
                    progressBar.setProgress((int) percentage);
                }
            }
        });

        // Set completion listeners
        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                loadingPanel.setVisibility(View.GONE);
                processResponse(response.toString());
            }

            @Override
            public void onError(ANError anError) {
                loadingPanel.setVisibility(View.GONE);
                submitButton.setEnabled(true);
                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), anError.toString(), Toast.LENGTH_LONG).show();
                Log.d("my err", "onError errorCode : " + anError.getErrorCode());
                Log.d("my err", "onError errorBody : " + anError.getErrorBody());
                Log.d("my err", "onError errorDetail : " + anError.getErrorDetail());
            }
        });
    }

    private void setupListeners() {
        // Field checks run before the network check, so an invalid form shows field errors even
        // when offline.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateInputs()) {
                    return;
                }

                NetworkChecker networkChecker = new NetworkChecker(Send_Gorfepr_RequestActivity.this);
                if (!networkChecker.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // The button is disabled before the request starts so a second tap cannot send
                    // a duplicate while the upload is running; the response or error path
                    // re-enables it.
                    submitButton.setEnabled(false);
                    loadingPanel.setVisibility(View.VISIBLE);
                    submitRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
 
        // Toggles the picture area between shown and hidden and swaps the arrow icon to match its
        // state.
        dropdownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(picturesLayout.getVisibility()==View.VISIBLE) {

                    picturesLayout.setVisibility(View.GONE);
                    dropdownArrow.setImageResource(R.drawable.ic_my_drop_down2);

                } else {

                    picturesLayout.setVisibility(View.VISIBLE);
                    dropdownArrow.setImageResource(R.drawable.ic_my_drop_down1);
                }
            }
        });

        // Looks for the first slot whose new-file entry is null and opens the picker for it;
        // filled slots are not replaced from this button.
        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean foundEmptySlot = false;
                
                for (int i = 0; i <= maxPictureIndex; i++) {
                    if (selectedImageFiles.get(i) == null) {
                        // Example: if slots 0 and 1 already hold files, i is 2 and
                        // selectedImageIndex becomes 3, so the result is stored back into index 2.
                        selectedImageIndex = i + 1;
                        imagePicker = new ImagePickerHelper(Send_Gorfepr_RequestActivity.this);
                        imagePicker.showImageSourceDialog();
                        foundEmptySlot = true;
                        break;
                    }
                }
                
                if (!foundEmptySlot) {
                    // With all 7 slots filled the loop never breaks. The limit shown is
                    // maxPictureIndex + 1, which is 7.
                    Toast.makeText(getApplicationContext(), "حداکثر تعداد تصویر ارسالی " + (maxPictureIndex + 1) + " عدد میباشد ", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Brings the paths and ids up to seven entries with "" and 0, then adds seven null file
     * entries. This relies on onCreate having just cleared the static file list, so the file list
     * ends up with exactly seven entries.
     */
    private void setupPictures() {
        // Pad the picture slots up to the maximum count
        for (int i = picturePaths.size(); i <= maxPictureIndex; i++) {
            picturePaths.add("");
            pictureIds.add(0);
        }
        
        for (int i = 0; i <= maxPictureIndex; i++) {
            selectedImageFiles.add(null);
        }

        // Setup RecyclerView
        if (picturePaths.size() > 0) {
            picturesAdapter = new GorfeprImageAdapter(this, picturePaths);
            RecyclerView.Adapter mAdapter = new AlphaInAnimationAdapter(picturesAdapter);
            picturesRecycler.setAdapter(mAdapter);
        }
    }

    /**
     * Must run before setupPictures and setupListeners, since both use the views looked up here.
     */
    private void bindViews() {
        // Giving the header text focus keeps initial focus off the form's first input field.
        TextView headerText = findViewById(R.id.txt_head);
        headerText.setFocusableInTouchMode(true);
        headerText.requestFocus();

        subjectInput = findViewById(R.id.send_shorfepr_request_txt_subject);
        ownerInput = findViewById(R.id.send_shorfepr_request_txt_owner);
        descriptionInput = findViewById(R.id.send_shorfepr_request_txt_description);
        phoneInput = findViewById(R.id.send_shorfepr_request_txt_phone);
        priceInput = findViewById(R.id.send_shorfepr_request_txt_price);
        submitButton = findViewById(R.id.send_shorfepr_request_btn_submit);
        loadingPanel = findViewById(R.id.loadingPanel);
        progressBar = findViewById(R.id.nbpprogress);
        selectImageButton = findViewById(R.id.my_select_image);
        picturesRecycler = findViewById(R.id.my_recycler_view_pictures);
        dropdownArrow = findViewById(R.id.store_add_product_img_dropdown_pictures_layout);
        picturesLayout = findViewById(R.id.store_add_product_linear_layout_pictures);

        // Setup layout manager for horizontal scrolling
        boolean reverseLayout = true;
        // A horizontal list with reverseLayout set places item 0 at the far end of the row, so the
        // slots fill from that side.
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, reverseLayout);
        picturesRecycler.setLayoutManager(layoutManager);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        
        switch (requestCode) {
            case 1: // Gallery
                if (data == null) {
                    return;
                }

                Uri selectedImageUri = data.getData();
                // A zero index means no slot was chosen through the picture button, so there is
                // nowhere to store the image.
                if (selectedImageIndex <= 0) {
                    Toast.makeText(getApplicationContext(), "current_active_selected_image > 0", Toast.LENGTH_LONG).show();
                    return;
                }
                
                // Both branches only go on when the picker returns a bitmap. Either way, the file
                // stored below is the picker's compressedFile, not this bitmap.
                selectedBitmap = imagePicker.loadImageFromUri(selectedImageUri, data);
                if (selectedBitmap == null) {
                    Toast.makeText(getApplicationContext(), "myBitmap != null", Toast.LENGTH_LONG).show();
                    return;
                }
                break;
                
            case 100: // Camera
                // The camera path also needs the picker's photoPath to be longer than two
                // characters before compressing that file.
                if (selectedImageIndex <= 0 || imagePicker.photoPath.length() <= 2) {
                    return;
                }
                selectedBitmap = imagePicker.compressFile(data, imagePicker.photoPath);
                
                if (selectedBitmap == null) {
                    return;
                }
                break;
                
            default:
                return;
        }

        // Converts the one-based slot number back to a list index and redraws only that item.
        // submitRequest then sends this file as a new upload for that slot.
        selectedImageFiles.set(selectedImageIndex - 1, imagePicker.compressedFile);
        picturesAdapter.notifyItemChanged(selectedImageIndex - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send__gorfepr__request);

        // Setup toolbar
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.main_collapsing_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        NavigationView navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("ثبت محصول در غرفه کارآفرینی");
        actionBar.setDisplayHomeAsUpEnabled(true);

        bindViews();
        
        // Initialize image selection list
        selectedImageFiles.clear();
        setupPictures();
        setupListeners();

        // Check network connectivity
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        if (!networkChecker.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
        }

        // Setup drawer
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon. syncState below sets the
        // icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        NavigationView navViewCheck = findViewById(R.id.nav_view);

        // Drawer item handling is attached only when the layout contains a navigation view.
        if (navViewCheck != null) {
            setupDrawerContent(navViewCheck);
        }

        // Animate the form and the header image
        ScrollView scrollView = findViewById(R.id.scroll_form);
        Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.login_page_effect_1);
        scrollView.setAnimation(topAnimation);

        ImageView logo = findViewById(R.id.m_image_header);
        Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.m_image_header);
        logo.setAnimation(logoAnimation);
    }
    
    private void setupDrawerContent(NavigationView navigationView) {
        // Flips the tapped item's checked state, closes the drawer, and hands the item id to
        // DrawerNavigator along with this activity's name.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        if (menuItem.isChecked()) {
                            menuItem.setChecked(false);
                        } else {
                            menuItem.setChecked(true);
                        }

                        drawerLayout.closeDrawers();
                        DrawerNavigator menuNavigator = new DrawerNavigator(Send_Gorfepr_RequestActivity.this, "Send_Gorfepr_RequestActivity");
                        menuNavigator.navigate(menuItem.getItemId());
                        return true;
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
