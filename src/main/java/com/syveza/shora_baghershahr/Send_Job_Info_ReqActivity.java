/*
 * Collects a business's job details in a form and uploads them to the server as a multipart
 * request, with an optional logo picture. On start it posts the stored session code, fills the
 * searchable category spinner from the reply and puts a placeholder entry at position 0. The
 * location comes back from User_Select_Location_MapActivity under request code 822, and the
 * picture comes from ImagePickerHelper under codes 1 or 100. Both results land in
 * onActivityResult, which stores them in shared fields. validateForm must pass before
 * submitRequest reads those fields, and the numeric query code in each server reply chooses the
 * toast, the screen change and whether the submit button is enabled again.
 */
package com.syveza.shora_baghershahr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.neshan.core.LngLat;
import org.neshan.core.Range;
import org.neshan.core.Variant;
import org.neshan.layers.Layer;
import org.neshan.layers.VectorElementLayer;
import org.neshan.services.NeshanMapStyle;
import org.neshan.services.NeshanServices;
import org.neshan.styles.AnimationStyleBuilder;
import org.neshan.styles.AnimationType;
import org.neshan.styles.MarkerStyle;
import org.neshan.styles.MarkerStyleCreator;
import org.neshan.ui.MapView;
import org.neshan.vectorelements.Marker;

public class Send_Job_Info_ReqActivity extends AppCompatActivity {
    //region Global variable
    private EditText subjectText;
    private EditText ownerName;
    private EditText address;
    private EditText description;
    private EditText phone1;
    private EditText phone2;
    private ImageView picImage;
    private TextView locationText;
    private Button submitButton;

    /**
     * Parallel to categoryNames, so a spinner position indexes both lists: the id at index i is
     * the server id of the name shown at i. Once categories load, index 0 holds the placeholder id
     * 0.
     */
    private ArrayList<Integer> categoryIds = new ArrayList<>();
    /**
     * Holds the labels the spinner shows, in the same order as categoryIds, with the placeholder
     * label first after a successful load.
     */
    private ArrayList<String> categoryNames = new ArrayList<>();

    /**
     * Set only from imagePicker.compressedFile when a picture result is accepted; submitRequest
     * attaches it only while hasLogo is true.
     */
    private File logoFile;
    /**
     * Created anew on each tap of the picture view, so onActivityResult reads photoPath and
     * compressedFile from the helper made by the latest tap.
     */
    ImagePickerHelper imagePicker;
    // remember what the picture is for
    private String pictureKey = "";
    /**
     * Turns true with the first accepted picture, and nothing in this class sets it back to false.
     */
    private Boolean hasLogo = false;
    /**
     * Coordinates stay as strings and hold "0" until the map picker returns a selection.
     * validateForm refuses to submit while either one equals "0", and submitRequest sends them
     * unchanged as the latitude and longitude parts.
     */
    private String latitude="0";
    private String longitude="0";

    private DrawerLayout drawerLayout;

    /**
     * Made visible before each request; the response and error callbacks of both requests hide it
     * again.
     */
    private LinearLayout loadingPanel;

    /**
     * Made visible only when a logo is attached; the upload progress listener in submitRequest
     * moves it.
     */
    private NumberProgressBar progressBar;

    private SearchableSpinner categorySpinner;

    /**
     * One of two icons that open the location picker; after a location is chosen the alternate
     * icon is hidden and this one stays visible.
     */
    private ImageView locationSelectImage;
    private ImageView locationSelectImageAlt;

    //endregion

    //region map items
    private MapView mapView;
    /**
     * Built again by setupMapLayers on every map reload, and showMarker clears it before adding,
     * so it holds at most one marker.
     */
    private VectorElementLayer markerLayer;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send__job__info__req);

        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.main_collapsing_toolbar);

        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar has to run before getSupportActionBar, because the title and up
        // button below are set on the bar it installs.
        setSupportActionBar(toolbar);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("ثبت اطلاعات شغلی و کسب و کار");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // bindViews must run before setListeners, which attaches listeners to the views it
        // assigns, and before loadCategories, whose callbacks use loadingPanel and submitButton.
        bindViews();

        setListeners();

        NetworkChecker networkChecker=new NetworkChecker(getApplicationContext());

        // Without a network only a toast appears: the categories are never requested, so the
        // spinner gets no entries on this start of the screen.
        if(!networkChecker.isNetworkAvailable()){
            Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
        }
        else{

            try {
                // The panel is hidden again by whichever callback of the category request runs.
                loadingPanel.setVisibility(View.VISIBLE);
                loadCategories();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        //region drawer
        drawerLayout = findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's drawer icon to drawerLayout; the open and close overrides
        // only call through to the default behaviour.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,R.string.openDrawer, R.string.closeDrawer) {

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
        // syncState sets the toggle icon to match whether the drawer is currently open or closed.
        toggle.syncState();

        NavigationView navigationViewCheck = (NavigationView) findViewById(R.id.nav_view);
        // The null check skips the menu wiring when the layout has no nav_view.
        if (navigationViewCheck != null) {
            navigationViewCheck.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {

                    // Flips the checked state of the tapped item before the drawer closes.
                    if (item.isChecked()) item.setChecked(false);
                    else item.setChecked(true);

                    //Closing drawer on item click
                    drawerLayout.closeDrawers();

                    // DrawerNavigator is given this activity and its class name as a string, and
                    // then the id of the tapped menu item.
                    DrawerNavigator drawerNavigator=new DrawerNavigator(Send_Job_Info_ReqActivity.this,"Send_Job_Info_ReqActivity");

                    drawerNavigator.navigate(item.getItemId());

                    // Returning true reports the tap as handled to NavigationView.
                    return true;
                }
            });
        }
        //endregion

        ScrollView formScrollView = findViewById(R.id.scroll_form);
        // The form and the header image each get an entrance animation from the anim resources.
        Animation startAnim = AnimationUtils.loadAnimation(this,R.anim.login_page_effect_1);
        formScrollView.setAnimation(startAnim);

        ImageView headerImage = (ImageView) findViewById(R.id.m_image_header);

        Animation headerAnim = AnimationUtils.loadAnimation(this, R.anim.m_image_header);
        headerImage.setAnimation(headerAnim);
    }

    /**
     * Assigns every view field that later methods read, so it must run before any listener or
     * request that uses them.
     */
    private void bindViews(){
        categorySpinner = (SearchableSpinner) findViewById(R.id.send_job_info_req_spinner_cat_id);
        // The spinner's title and close button labels are set here, in the same place the spinner
        // is looked up.
        categorySpinner.setTitle("انتخاب دسته بندی شغلی");
        categorySpinner.setPositiveButton("بستن");

        subjectText = (EditText) findViewById(R.id.send_job_info_req_txt_subject);
        ownerName = (EditText) findViewById(R.id.send_job_info_req_txt_malek);
        address = (EditText) findViewById(R.id.send_job_info_req_txt_address);
        phone1 = (EditText) findViewById(R.id.send_job_info_req_txt_phone1);
        phone2 = (EditText) findViewById(R.id.send_job_info_req_txt_phone2);
        description = (EditText) findViewById(R.id.send_job_info_req_txt_description);
        picImage = (ImageView) findViewById(R.id.send_job_info_req_img_pic);
        locationSelectImage = (ImageView) findViewById(R.id.send_job_info_req_img_location_select);
        locationSelectImageAlt = (ImageView) findViewById(R.id.send_job_info_req_img_location_select2);
        locationText = (TextView) findViewById(R.id.send_job_info_req_txt_location_select);
        // Making the location label focusable in touch mode and requesting focus on it keeps the
        // first EditText from taking focus when the screen opens.
        locationText.setFocusableInTouchMode(true);
        locationText.requestFocus();
        submitButton = (Button) findViewById(R.id.send_job_info_req_btn_submit);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel) ;
        progressBar =  (NumberProgressBar) findViewById(R.id.nbpprogress);
    }

    /**
     * Handles three request codes. Code 822 comes from the map picker. Code 1 brings back a
     * content Uri in the intent, and code 100 reads the file at imagePicker.photoPath.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result, whatever its request code, leaves every field as it was.
        if (resultCode == RESULT_CANCELED)
        {
            return;
        }

        // The map picker returns latitude in extra "x" and longitude in "y", the same keys this
        // screen sends it. When is_selected is false nothing changes.
        if (requestCode == 822 && resultCode == RESULT_OK) {

            Boolean isSelected = data.getBooleanExtra("is_selected", false);

            if( isSelected) {

                latitude = data.getStringExtra("x");
                longitude = data.getStringExtra("y");
                locationText.setText("شما محل کسب و کار را انتخاب کرده اید - برای ویرایش کلیک نمایید");
                locationText.setTextColor(Color.parseColor("#13BF4D"));
                // The alternate icon is hidden and the main icon shown; both open the same picker.
                locationSelectImageAlt.setVisibility(View.GONE);
                locationSelectImage.setVisibility(View.VISIBLE);
                // The map view is built only after a location exists, and it is built again after
                // each later selection.
                reloadMap();
            }

        }

        // After a code 822 result, control still comes down here and returns at the final else,
        // because 822 is neither 1 nor 100.
        Bitmap image = null;

        if (requestCode == 1)
        {
            // A null result intent for code 1 means there is no Uri to read, so the method returns
            // before touching the picture state.
            if(data==null){
                return;
            }

            Uri selectedImage = data.getData();
            // Both picture branches act only when the last tap came from picImage, which is the
            // one place that sets pictureKey.
            if (pictureKey == "image1") {
                image = imagePicker.loadImageFromUri(selectedImage,data);
                if(image==null){
                    return;
                }
            }
        }

        else if (requestCode == 100)
        {
            if (pictureKey == "image1") {
                // A stored path of two characters or fewer counts as no photo taken: the user gets
                // a toast and the picture state is not touched.
                if (imagePicker.photoPath.length() > 2) {
                    image = imagePicker.compressFile(data,imagePicker.photoPath);
                    if(image==null){
                        return;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "داده های خود را تست نمایید", Toast.LENGTH_LONG).show();
                    return;
                }

            }
        }

        else
        {
            return;
        }



        if (pictureKey == "image1") {
            hasLogo = true;
            // The preview comes from the bitmap the helper returned, but the uploaded file is the
            // helper's compressedFile, so the two are set together here.
            logoFile = imagePicker.compressedFile;
            picImage.setImageBitmap(image);
        }

    }

    /**
     * Runs once, from onCreate. It posts the stored session code and passes the JSON reply to
     * handleCategoriesResponse.
     */
    private void loadCategories() throws JSONException {

        SharedPreferences sharedPreferences = getSharedPreferences("member_logined",Context.MODE_PRIVATE);
        // A missing session code is sent as an empty string; if the reply's query code is then
        // 403, handleCategoriesResponse opens LoginActivity and closes this screen.
        String userLoginSessionCode = sharedPreferences.getString("member_logined_key", "");

        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_cat_job_full_list_for_new_req.php");

        request.addBodyParameter("user_login_session_code", userLoginSessionCode);

        request.setPriority(Priority.MEDIUM);

        request.build().getAsJSONObject(new JSONObjectRequestListener (){
            @Override
            public void onResponse(JSONObject response){

                loadingPanel.setVisibility(View.GONE);
                // The parsed object is turned back into a string because the handler parses the
                // text again.
                handleCategoriesResponse(response.toString());

            }
            @Override
            public void onError(ANError error) {
                submitButton.setEnabled(true);
                loadingPanel.setVisibility(View.GONE);

                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Reads two numeric codes stored as strings: success must be 1, then query_sucsees picks the
     * outcome. For example,
     * {"success":"1","query_sucsees":"1","list_res":[{"id":"7","child_name":"A"}]} leaves the ids
     * as [0, 7] and the names as [placeholder, "A"].
     */
    private void handleCategoriesResponse(String result) {

        if(result!=null && !result.isEmpty()){

            try {

                int success = 0;
                int querySuccess= 0;
                JSONObject jsonObj = new JSONObject(result);

                try {

                    // If a field is missing or not a number, a toast shows the message and the
                    // codes keep what they already hold. A missing success leaves 0, which counts
                    // as failure. A good success with a bad query code leaves the query code at 0,
                    // which shows the data error toast.
                    success = Integer.parseInt(jsonObj.getString("success"));
                    querySuccess = Integer.parseInt(jsonObj.getString("query_sucsees"));


                }catch (Exception e) {

                    Toast.makeText(getApplicationContext(),e.getMessage() , Toast.LENGTH_LONG).show();

                }

                if ( success != 1) {

                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                    submitButton.setEnabled(true);

                } else {

                    if(querySuccess==1){

                        JSONArray jsonArr = jsonObj.getJSONArray("list_res");
                        JSONObject jsonChildObj;
                        int len = jsonArr.length();

                        for (int i=0; i<len; i++) {

                            jsonChildObj = jsonArr.getJSONObject(i);

                            // Each id arrives as a string and is parsed to an int, so the two
                            // lists grow by one entry per array element.
                            categoryIds.add(Integer.parseInt(jsonChildObj.getString("id")));
                            categoryNames.add(jsonChildObj.getString("child_name"));

                        }

                        // put the placeholder entry first
                        Collections.reverse(categoryIds);
                        Collections.reverse(categoryNames);

                        // Reversing, appending, then reversing again puts the placeholder id 0 and
                        // its label first and keeps the server order for the rest. For example,
                        // [7, 9] becomes [9, 7], then [9, 7, 0], then [0, 7, 9].
                        categoryIds.add(0);
                        categoryNames.add("انتخاب دسته بندی شغلی");

                        Collections.reverse(categoryIds);
                        Collections.reverse(categoryNames);

                        // The adapter is built over categoryNames, so spinner position i lines up
                        // with categoryIds index i, which validateForm and submitRequest both rely
                        // on.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                R.layout.spinner_item, categoryNames);
                        adapter.setDropDownViewResource(R.layout.spinner_item);

                        categorySpinner.setAdapter(adapter);

                    }
                    else if(querySuccess==23){
                        // For code 23 with no categories loaded, a placeholder entry is added, a
                        // toast is shown and the screen closes. If entries already exist the
                        // method returns and the screen stays open.
                        if(categoryIds.size()<1){
                            categoryIds.add(0);
                            categoryNames.add("شما هنوز دسته بندی را ثبت نکرده اید");
                            Toast.makeText(getApplicationContext(), "برای ثبت محصول ابتدا باید مجموعه ای را ثبت نمایید" , Toast.LENGTH_LONG).show();
                        }
                        else{
                            return;
                        }
                        finish();
                    }
                    else if (querySuccess==403){

                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید" , Toast.LENGTH_LONG).show();
                        // Code 403 opens LoginActivity and closes this screen, so the user comes
                        // back to a fresh form after logging in.
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();
                    }
                    else if (querySuccess==0) {
                        Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور" , Toast.LENGTH_LONG).show();
                    }

                }

            }
            catch (JSONException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);

            }
        }
        else{

            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();

        }

    }

    //region setListeners
    private void setListeners() {
        // Sends the current coordinates under x and y so the picker can start from them; both are
        // "0" before any choice is made.
        locationSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NetworkChecker networkChecker=new NetworkChecker(getApplicationContext());

                if(!networkChecker.isNetworkAvailable()){
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                }
                else{

                    Intent intent=new Intent(Send_Job_Info_ReqActivity.this, User_Select_Location_MapActivity.class);

                    intent.putExtra("x", latitude);
                    intent.putExtra("y", longitude);

                    startActivityForResult(intent, 822);

                }
            }
        });

        locationSelectImageAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alternate icon only forwards its tap, so both icons share the network check
                // and the request code 822.
                locationSelectImage.performClick();
            }
        });



        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation comes first; a failing form makes no network check and no request.
                if (!validateForm()) {
                    return;
                }

                NetworkChecker networkChecker = new NetworkChecker(Send_Job_Info_ReqActivity.this);

                if (!networkChecker.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();

                } else {

                    try {

                        // The button is disabled before the upload and enabled again only by the
                        // callback paths that allow a retry, so taps made while the upload runs do
                        // nothing.
                        submitButton.setEnabled(false);
                        loadingPanel.setVisibility(View.VISIBLE);
                        submitRequest();

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }


                }


            }
        });

        // Each tap marks the picture as image1 and makes a new helper, whose source dialog later
        // returns through onActivityResult with code 1 or 100.
        picImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureKey = "image1";
                imagePicker = new ImagePickerHelper(Send_Job_Info_ReqActivity.this);
                imagePicker.showImageSourceDialog();
            }
        });
    }
    //endregion

    private void submitRequest() throws JSONException {

        // Uses the same stored session code as loadCategories, and an empty string when none is
        // saved.
        SharedPreferences sharedPreferences = getSharedPreferences("member_logined",Context.MODE_PRIVATE);
        String userLoginSessionCode = sharedPreferences.getString("member_logined_key", "");

        loadingPanel.setVisibility(View.VISIBLE);
        // Every text field is sent as its own multipart part. The category part is the id at the
        // spinner's selected position, which validateForm has already checked to be at least 1.
        ANRequest.MultiPartBuilder postRequest = AndroidNetworking.upload(MainActivity.baseUrl + "app_files/registered_route/send_job_info_request.php");
        postRequest.addMultipartParameter("user_login_session_code", userLoginSessionCode);
        postRequest.addMultipartParameter("subject", subjectText.getText().toString());
        postRequest.addMultipartParameter("malek", ownerName.getText().toString());
        postRequest.addMultipartParameter("address", address.getText().toString());
        postRequest.addMultipartParameter("desc", description.getText().toString());
        postRequest.addMultipartParameter("phone1", phone1.getText().toString());
        postRequest.addMultipartParameter("phone2", phone2.getText().toString());
        postRequest.addMultipartParameter("cat_job_id", categoryIds.get(categorySpinner.getSelectedItemPosition()).toString());
        postRequest.addMultipartParameter("latitude", latitude);
        postRequest.addMultipartParameter("longitude", longitude);

        // The logo part and the progress bar appear only after a picture was accepted; without one
        // the bar stays hidden.
        if (hasLogo) {
            progressBar.setVisibility(View.VISIBLE);
            postRequest.addMultipartFile("job_logo_file", logoFile);
        }

        postRequest.setPriority(Priority.HIGH);

        ANRequest request = postRequest.build();

        request.setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {

                // The percentage is computed in long arithmetic before being narrowed: 2,500 of
                // 10,000 bytes gives 25. Only values strictly between 1 and 100 reach the bar, so
                // it is never set to 0, 1 or 100 here.
                long progress = bytesUploaded * 100 / totalBytes;

                if(progress>1 && progress<100 ){
                    progressBar.setProgress((int) progress);
                }

            }
        });

        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {
                // On a transport error the panel is hidden and the button enabled again, so the
                // same form can be sent once more.
                loadingPanel.setVisibility(View.GONE);
                submitButton.setEnabled(true);

                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                Log.d("my err", "onError errorCode : " + error.getErrorCode());
                Log.d("my err", "onError errorBody : " + error.getErrorBody());
                Log.d("my err", "onError errorDetail : " + error.getErrorDetail());
            }

            @Override
            public void onResponse(JSONObject response) {
                loadingPanel.setVisibility(View.GONE);

                // The reply object is turned back into a string because handleSubmitResponse
                // parses the text itself.
                handleSubmitResponse(response.toString());

            }
        });

    }

    private void handleSubmitResponse(String result) {
        if (result != null && !result.isEmpty()) {
            try {

                int success = 0;
                int querySuccess = 0;

                JSONObject jsonObj = new JSONObject(result);

                try {

                    // Parsed the same way as the category reply: a field that is missing or not
                    // numeric leaves 0 and shows the exception message in a toast.
                    success = Integer.parseInt(jsonObj.getString("success"));
                    querySuccess = Integer.parseInt(jsonObj.getString("query_sucsees"));


                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                }

                // Codes 20, 331, 17, 29, 18, 0 and the picture errors 11 to 15, 800 and 801 enable
                // the submit button again, as does a success other than 1. The button stays
                // disabled for every other code and when the JSON fails to parse.
                if (success != 1) {
                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                    submitButton.setEnabled(true);
                } else {
                    // Code 1 is the only path that returns RESULT_OK, with refresh_require set to
                    // true, to the activity that started this screen.
                    if (querySuccess == 1) {
                        Toast.makeText(getApplicationContext(),
                                "درخواست شما به مدیریت ارسال شد ."
                                        + "اطلاعات کسب و کار شما در اسرع وقت بررسی شده و در صورت نیاز با شما تماس گرفته خواهد شد ."
                                , Toast.LENGTH_LONG).show();

                        Intent intent = new Intent();
                        intent.putExtra("refresh_require", true);
                        setResult(RESULT_OK, intent);
                        finish();

                    } else if (querySuccess == 20 || querySuccess == 331) {

                        Toast.makeText(getApplicationContext(), "اطلاعات ارسال شده نامعتبر میباشد", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);

                    } else if (querySuccess == 17) {

                        Toast.makeText(getApplicationContext(), "مشکل در ارتباط با پایگاه داده به وجود آمده است . " +
                                        "لطفا دقایقی دیگر دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);

                    } else if (querySuccess == 332) {

                        Toast.makeText(getApplicationContext(),
                                "درخواست زیادی از شما در امروز دریافت شده ." +
                                        " لطفا روز دیگری امتحان نمایید"
                                , Toast.LENGTH_LONG).show();

                    } else if (querySuccess == 29) {
                        Toast.makeText(getApplicationContext(), "مجموعه پدر وجود ندارد!!", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);

                    } else if (querySuccess == 18) {

                        Toast.makeText(getApplicationContext(), "مشکلی در ثبت به وجود آمده است " +
                                "لطفا دقایقی دیگر دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);

                    } else if (querySuccess == 403) {
                        // Code 403 opens LoginActivity and closes this screen, the same as in the
                        // category reply.
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();


                    } else if (querySuccess == 404) {

                        Toast.makeText(getApplicationContext(),
                                "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید",
                                Toast.LENGTH_LONG).show();

                    } else if (querySuccess == 3) {
                        Toast.makeText(getApplicationContext(),
                                "شما در طول یک روز رکوست های زیادی به سرور ارسال نموده اید . " +
                                        "لطفا در روز دیگر مجددا تلاش نمایید",
                                Toast.LENGTH_LONG).show();
                    } else if (querySuccess == 11) {
                        Toast.makeText(getApplicationContext(), "تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (querySuccess == 12) {
                        Toast.makeText(getApplicationContext(), "نام! . " +
                                "لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (querySuccess == 13) {
                        Toast.makeText(getApplicationContext(), "مشکل در آپلود تصویر در سرور . " +
                                "لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (querySuccess == 14) {

                        Toast.makeText(getApplicationContext(), "سایز تصویر ارسالی بیشتر از حد تعریف شده است . لطفا سایز تصویر را ابتدا کاهش دهید", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);

                    } else if (querySuccess == 15) {

                        Toast.makeText(getApplicationContext(), "فرمت تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);

                    } else if (querySuccess == 800) {
                        Toast.makeText(getApplicationContext(),
                                "مشکل در هنگام ارسال تصویر از سرور جهت آپلود  . " +
                                        "لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    }else if (querySuccess == 801) {
                        Toast.makeText(getApplicationContext(),
                                "مشکل در سرور در هنگام ارتباط جهت آپلود تصویر . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    }else if (querySuccess == 1234) {

                        Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", Toast.LENGTH_LONG).show();

                    } else if (querySuccess == 0) {

                        submitButton.setEnabled(true);
                        Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", Toast.LENGTH_LONG).show();
                        return;
                    }

                }

            } catch (JSONException e) {

                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();

            }
        } else {

            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so each tap shows one
     * error. Lengths count characters: a 5-character subject fails, and one of 6 to 120 passes.
     */
    private boolean validateForm() {
        boolean valid = true;

        // The "0" defaults mean no location has been chosen yet, so this check fails until the map
        // picker returns a selection.
        if(latitude.equals("0") || longitude.equals("0")){
            Toast.makeText(getApplicationContext(), "لطفا مختصات دقیق و یا حدودی محل را انتخاب نمایید", Toast.LENGTH_LONG).show();
            valid = false;
            return false;
        }

        else if(subjectText.getText().length() < 6  || subjectText.getText().length() > 120 ) {
            subjectText.setError("عنوان مناسبی را برای کسب و کار خود وارد نمایید");
            Toast.makeText(getApplicationContext(), "عنوان مناسبی را برای کسب و کار خود وارد نمایید", Toast.LENGTH_LONG).show();
            valid = false;
            return false;
        }
        else if(ownerName.getText().length() < 6  || ownerName.getText().length() > 120 ) {
            ownerName.setError("نام مالک کسب و کار را وارد نمایید");
            Toast.makeText(getApplicationContext(), "نام مالک کسب و کار را وارد نمایید", Toast.LENGTH_LONG).show();
            valid = false;
            return false;
        }
        else if(address.getText().length() < 10  || address.getText().length() > 250){
            address.setError("آدرس را به صورت صحیح وارد نمایید");
            Toast.makeText(getApplicationContext(), "آدرس را به صورت صحیح وارد نمایید", Toast.LENGTH_LONG).show();
            valid = false;
            return false;
        }
        else if(description.getText().length() < 10  || description.getText().length() > 1000){
            description.setError("توضیحات مناسبی را برای کسب وکار خود وارد نمایید");
            Toast.makeText(getApplicationContext(), "توضیحات مناسبی را برای کسب وکار خود وارد نمایید", Toast.LENGTH_LONG).show();
            valid = false;
            return false;
        }
        else if(phone1.getText().length() < 11  || phone1.getText().length() > 11 ){
            phone1.setError("شماره تماس را چک کنید");
            Toast.makeText(getApplicationContext(), "شماره تماس را چک کنید", Toast.LENGTH_LONG).show();
            valid = false;
            return false;
        }
        // the second phone is optional, but must have 11 digits when given
        else if(phone2.getText().length() > 0 && phone2.getText().length() < 11  || phone2.getText().length() > 11){
            phone2.setError("شماره تماس دوم را چک کنید");
            Toast.makeText(getApplicationContext(), "شماره تماس دوم را چک کنید", Toast.LENGTH_LONG).show();
            valid = false;
            return false;
        }
        else if(categorySpinner.getSelectedItemPosition()<0 || categoryIds.get(categorySpinner.getSelectedItemPosition())<1){
            Toast.makeText(getApplicationContext(), "لطفا بخش شغلی خود را انتخاب نمایید", Toast.LENGTH_LONG).show();
            valid = false;
            return false;
        }

        return valid;
    }

    //region map section
    private void initMap() {
        // Runs from reloadMap each time a location is chosen. findMapView must come first, because
        // setupMapLayers and showLocation both use mapView.
        findMapView();
        setupMapLayers();
        showLocation(latitude, longitude);
    }


    //region setupMapLayers
    private void setupMapLayers() {

        // Limits zooming to the range 4.5 to 18.
        mapView.getOptions().setZoomRange(new Range(4.5f, 18f));

        NeshanMapStyle mapType = NeshanMapStyle.STANDARD_DAY;
        // base map and POI tiles are cached under the cache folder
        File cacheFolder = getCacheDir();
        // The base map is inserted at index 0 and the POI layer at 1, under the marker layer that
        // is appended after them.
        Layer baseMapLayer = NeshanServices.createBaseMap(mapType, cacheFolder + "/baseMap", 10);
        mapView.getLayers().insert(0, baseMapLayer);

        Layer poiLayerInstance = NeshanServices.createPOILayer(false, cacheFolder + "/poiLayer", 10);
        mapView.getLayers().insert(1, poiLayerInstance);
        // layer that holds the location marker

        if (markerLayer != null) {
            // The previous marker layer is emptied before a new one replaces the field.
            markerLayer.clear();
        }
        markerLayer = NeshanServices.createVectorElementLayer();
        mapView.getLayers().add(markerLayer);



        mapView.getOptions().setZoomRange(new Range(4.5f, 18f));
        mapView.getLayers().insert(0, NeshanServices.createBaseMap(mapType));
        // Setting map focal position to the selected location and setting camera zoom
        mapView.setFocalPointPosition(new LngLat(Double.parseDouble(longitude), Double.parseDouble(latitude)), 0);

        // Zoom level 15, applied with a duration of 0 like the focal point.
        mapView.setZoom(15f, 0);


    }

    private void findMapView() {

        // The map view is made visible only here, so it appears once a location has been chosen.
        mapView = findViewById(R.id.map);

        mapView.setVisibility(View.VISIBLE);

    }
    //endregion

    private void reloadMap() {

        // Rebuilds the whole map setup each time it is called, not just the marker.
        initMap();
    }

    /**
     * A coordinate string that does not parse as a double is caught and printed, and no marker is
     * drawn.
     */
    private void showLocation(String latitude, String longitude) {
        try {
            showMarker(new LngLat(Double.parseDouble(longitude), Double.parseDouble(latitude)), 0);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a marker of size 50 with a smoothstep fade and a spring size animation, each with
     * phase-in and phase-out durations of 0.5. It stores markerId under the "id" metadata key and
     * replaces whatever markerLayer held, so only the newest location is marked.
     */
    private void showMarker(LngLat center, int markerId) {


        MarkerStyleCreator markStCr = new MarkerStyleCreator();
        markStCr.setSize(50f);

        // AnimationStyle object - a modified version of a default animation
        AnimationStyleBuilder animStBl = new AnimationStyleBuilder();
        animStBl.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animStBl.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animStBl.setPhaseInDuration(0.5f);
        animStBl.setPhaseOutDuration(0.5f);
        markStCr.setAnimationStyle(animStBl.buildStyle());

        // Creating marker style. We should use an object of type MarkerStyle in order to apply the style.
        MarkerStyle markSt = markStCr.buildStyle();

        // Creating marker
        Marker marker = new Marker(center, markSt);

        // tag the marker with its id
        marker.setMetaDataElement("id", new Variant(markerId));

        // Clearing the map by removing all markers
        markerLayer.clear();
        // Adding created marker to the markerLayer
        markerLayer.add(marker);


    }
    //endregion


}
