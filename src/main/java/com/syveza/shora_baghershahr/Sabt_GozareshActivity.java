/*
 * Shows a form for sending a report to the server, with a subject, description, phone number,
 * address, category, map location and up to five pictures. onCreate binds the views and wires the
 * listeners. When the network is available it requests the category list, and in every case it
 * prepares five empty picture slots. The category reply fills the parallel lists difficultIds and
 * difficultNames, which back the spinner. The map screen and the image pickers return through
 * onActivityResult, which stores the chosen coordinates or a compressed image file in its slot.
 * The submit button validates, disables itself and posts everything as one multipart upload, and
 * handleSubmitResponse either finishes with a refresh result or re-enables the button for another
 * try.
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
import android.view.Menu;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syveza.shora_baghershahr.adapter.ImagePickerAdapter;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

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

public class Sabt_GozareshActivity extends AppCompatActivity {

    /**
     * Static so that onActivityResult can reach the helper the image button created. It stays null
     * until that button is pressed, and it supplies photoPath, compressedFile and the two loading
     * methods used below.
     */
    public static ImagePickerHelper imagePicker;
    /**
     * One entry per picture slot, where null means the slot is empty. The list is static, so it
     * outlives a single activity instance until onCreate clears it and setupPicturesList refills
     * it with five nulls.
     */
    public static ArrayList<File> selectedImageFiles = new ArrayList<>();
    /**
     * A 1-based slot number, set by the image button, where 0 means no slot was chosen.
     * onActivityResult refuses values of 0 or below and subtracts one to get the list index.
     */
    public static int activeImageSlot = 0;
    /**
     * Receives the last decoded bitmap in onActivityResult. In this activity it is only tested for
     * null.
     */
    public static Bitmap selectedBitmap = null;
    //نمایشگر نقشه
    private MapView mapView;

    //لایه مارکر
    private VectorElementLayer markerLayer;

    //طول و عرض جغرافیایی
    private String latitude = "0", longitude = "0";
    //DrawerLayout
    private DrawerLayout drawerLayout;
    //ویوهای فرم
    private EditText subjectInput, descriptionInput, phoneInput, addressInput;
    private Spinner difficultSpinner;
    private TextView locationSelectText, showReportListText;
    private ImageView locationSelectImage, locationSelectImage2;
    private Button submitButton;
    private NumberProgressBar progressBar;
    private LinearLayout loadingPanel;
    /**
     * These two lists run in parallel with the spinner positions. Index i in both lists is spinner
     * item i, and index 0 is the placeholder entry whose id is 0.
     */
    private ArrayList<Integer> difficultIds = new ArrayList<>();
    private ArrayList<String> difficultNames = new ArrayList<>();
    /**
     * Padded by setupPicturesList to five entries of id 0 and an empty URL. submitReport reads
     * them per slot, and pictureUrls is handed to the picture adapter.
     */
    private ArrayList<Integer> pictureIds = new ArrayList<>();
    private ArrayList<String> pictureUrls = new ArrayList<>();
    private ImageView selectImageButton;
    private RecyclerView picturesRecyclerView;
    private RecyclerView.Adapter picturesAdapter;
    private RecyclerView.LayoutManager picturesLayoutManager;
    private ImageView picturesDropdownImage;
    private LinearLayout picturesLayout;
    /**
     * The highest slot index. Every loop runs from 0 up to and including this value, which gives
     * five slots.
     */
    private int maxPictureIndex = 4;

    //region Parse responses and other needed functions
    private void parseCategoriesResponse(String response) {
        // Expects a JSON envelope whose fields "success" and "query_sucsees" are numbers written
        // as strings. A null or empty reply only shows a toast and changes nothing.
        if (response != null && !response.isEmpty()) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                int success = 0;
                int query_sucsees = 0;

                // A missing key (JSONException) or a non-numeric value (NumberFormatException) is
                // caught here. A field that could not be read stays 0, so an unreadable "success"
                // ends in the final else branch, and an unreadable "query_sucsees" ends in the
                // code 0 branch.
                try {
                    success = Integer.parseInt(jsonObject.getString("success"));
                    query_sucsees = Integer.parseInt(jsonObject.getString("query_sucsees"));

                } catch (Exception exception) {
                    Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                }

                if (success == 1) {

                    if (query_sucsees == 1) {
                        // Each element of list_res gives an integer id and a display name. These
                        // are appended to whatever the lists already hold, not written over it.
                        JSONArray difficultsArray = jsonObject.getJSONArray("list_res");
                        int difficultsLength = difficultsArray.length();
                        for (int i = 0; i < difficultsLength; i++) {
                            JSONObject difficultObject = difficultsArray.getJSONObject(i);
                            difficultIds.add(Integer.parseInt(difficultObject.getString("id")));
                            difficultNames.add(difficultObject.getString("difficult_name"));

                        }

                        //برای قرار دادن گزینه پیش فرض در ابتدای فهرست
                        //ردیف ها را وارونه می کنیم و بعد دوباره وارونه میکنیم
                        Collections.reverse(difficultIds);
                        Collections.reverse(difficultNames);

                        //گزینه مورد نظر در لیست خالی در نظر گرفته میشود
                        difficultIds.add(0);
                        difficultNames.add("انتخاب موضوع ( دسته بندی )");
                        // A worked case of the reverse, append, reverse steps: ids [5,7] become
                        // [7,5], then [7,5,0], then [0,5,7]. The placeholder ends up at position
                        // 0, and the names move in step with the ids.
                        Collections.reverse(difficultIds);
                        Collections.reverse(difficultNames);

                        //آماده سازی فهرست برای نمایش
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                                R.layout.spinner_item,
                                difficultNames);
                        // The adapter shows difficultNames itself, so a spinner position indexes
                        // difficultIds directly in validateForm and submitReport.
                        adapter.setDropDownViewResource(R.layout.spinner_item);
                        difficultSpinner.setAdapter(adapter);

                    } else if (query_sucsees == 23) {
                        // When no category has been loaded yet, a placeholder is added and the
                        // activity closes. When categories are already present, the reply is
                        // ignored.
                        if (difficultIds.size() < 1) {
//                            به هنگام سازی فهرست
//                            فهرست داده های مورد نیاز فعلا ناقص است
                            difficultIds.add(0);
                            difficultNames.add("شما هنوز دسته بندی را ثبت نکرده اید");
                            Toast.makeText(getApplicationContext(), "برای ثبت محصول ابتدا باید مجموعه ای را ثبت نمایید", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            //هیچ کاری نمی کنیم
                            return;
                        }

                    } else if (query_sucsees == 403) {
                        // The login screen is opened and this activity is finished, so pressing
                        // back does not return to the form.
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", Toast.LENGTH_LONG).show();
                        //پرش به صفحه ورود کاربر
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (query_sucsees == 404) {
                        Toast.makeText(getApplicationContext(), "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید", Toast.LENGTH_LONG).show();
                    } else if (query_sucsees == 1234) {
                        Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", Toast.LENGTH_LONG).show();
                    } else if (query_sucsees == 0) {
                        Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", Toast.LENGTH_LONG).show();
                    } else {
                        return;
                    }
                } else {
                    // Any "success" other than 1, including one that could not be parsed,
                    // re-enables the submit button for another try.
                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                    submitButton.setEnabled(true);
                }
            } catch (JSONException e) {
                // Reached when the reply is not a JSON object or when list_res or its fields are
                // missing. Both the error text and the raw reply are shown.
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same envelope as the category reply. A result code of 1 ends the screen. Codes 332,
     * 403, 404, 3 and 1234, and any code not listed, leave the submit button disabled. Every other
     * failure re-enables it so the form can be sent again.
     */
    private void handleSubmitResponse(String response) {
        if (response != null && !response.isEmpty()) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                int success = 0;
                int query_sucsees = 0;

                try {
                    success = Integer.parseInt(jsonObject.getString("success"));
                    query_sucsees = Integer.parseInt(jsonObject.getString("query_sucsees"));

                } catch (Exception exception) {
                    Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                }
                if (success == 1) {
                    if (query_sucsees == 1) {
                        //ثبت با موفقیت صورت گرفته است
                        Toast.makeText(getApplicationContext(), "گزارش شما با موفقیت ثبت شد " +
                                ". با تشکر از شما در صورت نیاز با شما تماس گرفته خواهد شد .", Toast.LENGTH_LONG).show();

                        // The caller receives RESULT_OK with refresh_require set to true, which
                        // tells it a new report exists.
                        Intent i = new Intent();
                        i.putExtra("refresh_require", true);
                        setResult(RESULT_OK, i);

                        //بستن کامل اکتیویتی
                        finish();
                        return;
                    } else if (query_sucsees == 20) {
                        //خطا در ارسال داده های کاربر
                        Toast.makeText(getApplicationContext(),
                                "اطلاعات ارسال شده نامعتبر میباشد", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 17) {
                        Toast.makeText(getApplicationContext(),
                                "مشکل در ارتباط با پایگاه داده به وجود آمده است . لطفا دقایقی دیگر دوباره امتحان نمایید",
                                Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 332) {
                        // شماره درخواست بیشتر از حد مجاز شده است
                        Toast.makeText(getApplicationContext(),
                                "درخواست زیادی از شما در امروز دریافت شده . لطفا روز دیگری امتحان نمایید",
                                Toast.LENGTH_LONG).show();

                    } else if (query_sucsees == 29) {
                        Toast.makeText(getApplicationContext(),
                                "مجموعه پدر وجود ندارد!!",
                                Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 18) {
                        Toast.makeText(getApplicationContext(),
                                "مشکلی در ثبت به وجود آمده است لطفا دقایقی دیگر دوباره تلاش نمایید",
                                Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 403) {
                        //بدلیل عدم لاگین در کاربر
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", Toast.LENGTH_LONG).show();
                        //پرش به صفحه ورود کاربر
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (query_sucsees == 404) {
                        Toast.makeText(getApplicationContext(), "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید", Toast.LENGTH_LONG).show();
                    } else if (query_sucsees == 3) {
                        Toast.makeText(getApplicationContext(), "شما در طول یک روز رکوست های زیادی به سرور ارسال نموده اید . لطفا در روز دیگر مجددا تلاش نمایید", Toast.LENGTH_LONG).show();
                    } else if (query_sucsees == 11) {
                        Toast.makeText(getApplicationContext(), "تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 12) {
                        Toast.makeText(getApplicationContext(), "نام! . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 13) {
                        Toast.makeText(getApplicationContext(), "مشکل در آپلود تصویر در سرور . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 14) {
                        Toast.makeText(getApplicationContext(), "سایز تصویر ارسالی بیشتر از حد تعریف شده است . لطفا سایز تصویر را ابتدا کاهش دهید", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 15) {
                        Toast.makeText(getApplicationContext(), "فرمت تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 801) {
                        Toast.makeText(getApplicationContext(), "مشکل در سرور در هنگام ارتباط جهت آپلود تصویر . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 800) {
                        Toast.makeText(getApplicationContext(), "مشکل در هنگام ارسال تصویر از سرور جهت آپلود  . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 1234) {
                        Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", Toast.LENGTH_LONG).show();
                    } else if (query_sucsees == 0) {
                        Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    } else {
                        // For an unlisted code, onResponse has already hidden the loading panel,
                        // but the submit button stays disabled.
                        return;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                    submitButton.setEnabled(true);
                }

            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                submitButton.setEnabled(true);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    //region Show marker on map method
    private void showMarker(LngLat loc, int id) {

        // Builds a 50-size marker style with smoothstep fade and spring size animations, each
        // taking 0.5 seconds to phase in and out. It tags the marker with the given id in its
        // metadata. markerLayer must already exist, which configureMap ensures.
        MarkerStyleCreator markStCr = new MarkerStyleCreator();
        markStCr.setSize(50f);

        // AnimationStyleBuilder
        AnimationStyleBuilder animStBl = new AnimationStyleBuilder();
        animStBl.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animStBl.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animStBl.setPhaseInDuration(0.5f);
        animStBl.setPhaseOutDuration(0.5f);
        markStCr.setAnimationStyle(animStBl.buildStyle());

        // اتصال استایل ایجاد شده به مارکر
        MarkerStyle markSt = markStCr.buildStyle();

        Marker marker = new Marker(loc, markSt);
        //افزودن آی دی به مارکر
        marker.setMetaDataElement("id", new Variant(id));

        //حذف مارکرهای قدیمی و افزودن مارکر جدید
        markerLayer.clear();
        // The layer is cleared first, so it never holds more than the latest marker.
        markerLayer.add(marker);
    }
    //endregion

    //region Submit methods
    private boolean validateForm() {

        // Checks run in this order: subject (3 to 120 characters), description (at least 30),
        // phone (8 to 12), then category. The first failure marks its field and returns false. For
        // example, a 10-digit phone number passes.
        if (subjectInput.getText().length() < 3 || subjectInput.getText().length() > 120) {
            subjectInput.setError("عنوان  را به درستی وارد نمایید");
            Toast.makeText(getApplicationContext(), "عنوان گزارش را به صورت صحیح وارد نمایید", Toast.LENGTH_LONG).show();
            return false;
        }

        if (descriptionInput.getText().length() < 30) {
            descriptionInput.setError("توضیحات را وارد نمایید");
            Toast.makeText(getApplicationContext(), "توضیحات گزارش  خود را به صورت کامل وارد نمایید", Toast.LENGTH_LONG).show();
            return false;
        }
        // This check sets only the field error, with no toast.
        if (phoneInput.getText().length() < 8 || phoneInput.getText().length() > 12) {
            phoneInput.setError("شماره تماس  را به درستی وارد نمایید");
            return false;
        }
        // The spinner position indexes difficultIds directly. Position 0 is the placeholder with
        // id 0, so this rejects a form where no real category was chosen. With the categories not
        // loaded the spinner has no position (-1), which is refused the same way.
        if (difficultSpinner.getSelectedItemPosition() < 0 || difficultIds.get(difficultSpinner.getSelectedItemPosition()) < 1) {
            Toast.makeText(getApplicationContext(), "موضو عی انتخاب نشده است", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;

    }

    /**
     * Posts the login session code stored under "member_logined_key". When the user never logged
     * in, the code is an empty string, and the reply code then selects a branch in
     * parseCategoriesResponse.
     */
    private void requestCategories() {
//ارسال اطلاعات ورود کاربر
        final String POST_url = MainActivity.baseUrl + "app_files/registered_route/get_cat_of_problem.php";
        SharedPreferences sp = getSharedPreferences("member_logined", Context.MODE_PRIVATE);
        String session_code = sp.getString("member_logined_key", "");

        ANRequest.PostRequestBuilder httpPostRequest = AndroidNetworking.post(POST_url);
        httpPostRequest.addBodyParameter("user_login_session_code", session_code);

        httpPostRequest.setPriority(Priority.MEDIUM);

        ANRequest networkRequest = httpPostRequest.build();

        // The parsed JSONObject is turned back into a string so the shared parser can handle it.
        // Both callbacks hide the loading panel that onCreate showed.
        networkRequest.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
//اطلاعات جیسان است

                loadingPanel.setVisibility(View.GONE);
                parseCategoriesResponse(response.toString());

            }


            @Override
            public void onError(ANError error) {
                // The submit button is re-enabled here as well, although only the submit listener
                // disables it.
                submitButton.setEnabled(true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Called only from the submit listener after validateForm has passed, so the spinner position
     * is valid and the button is already disabled.
     */
    private void submitReport() {
        //اطلاعات ورود کاربر
        SharedPreferences sp = getSharedPreferences("member_logined", Context.MODE_PRIVATE);
        String session_code = sp.getString("member_logined_key", "");

        //ارسال اطلاعات گزارش
        final String POST_url = MainActivity.baseUrl + "app_files/registered_route/add_user_register_city_problem.php";

        loadingPanel.setVisibility(View.VISIBLE);

        ANRequest.MultiPartBuilder uploadRequest = AndroidNetworking.upload(POST_url);
        uploadRequest.addMultipartParameter("user_login_session_code", session_code);

//        POST params
        uploadRequest.addMultipartParameter("problem_subject", subjectInput.getText().toString());
        // The selected spinner position is converted to a category id through the parallel list.
        // Position 0 cannot arrive here because validation rejects it.
        uploadRequest.addMultipartParameter("difficult_id", difficultIds.get(difficultSpinner.getSelectedItemPosition()).toString());
        uploadRequest.addMultipartParameter("problem_description", descriptionInput.getText().toString());
        uploadRequest.addMultipartParameter("phone_to_call", phoneInput.getText().toString());
        uploadRequest.addMultipartParameter("address", addressInput.getText().toString());
        // Both values stay "0" unless a location came back from the map screen.
        uploadRequest.addMultipartParameter("latitude", latitude);
        uploadRequest.addMultipartParameter("longitude", longitude);

//        pictures info
        JsonArray picturesJsonList = new JsonArray();
        JsonObject pictureObj;
        // The loop reads slots 0 to maxPictureIndex inclusive, so selectedImageFiles, pictureIds
        // and pictureUrls must each hold at least five entries. setupPicturesList, which onCreate
        // always calls, fills them. One JSON object is appended per slot, so picture_json always
        // has five entries in slot order.
        for (int i = 0; i <= maxPictureIndex; i++) {
            pictureObj = new JsonObject();
            // Slot cases: a picked file is uploaded as part "problemimage_i" with delete_request
            // "0". An empty slot whose URL is shorter than 20 characters sends its id with
            // delete_request "1". A URL of exactly 20 characters sends an empty object. A longer
            // URL keeps its id with delete_request "0". With the padding from setupPicturesList,
            // every empty slot takes the delete case with id 0.
            if (selectedImageFiles.get(i) != null) {
                uploadRequest.addMultipartFile("problemimage_" + i, selectedImageFiles.get(i));
                pictureObj.addProperty("id", pictureIds.get(i));
                pictureObj.addProperty("delete_request", "0");
            } else if (selectedImageFiles.get(i) != null || pictureUrls.get(i).length() <= 20) {
                if (selectedImageFiles.get(i) == null && pictureUrls.get(i).length() < 20) {
                    pictureObj.addProperty("id", pictureIds.get(i));
                    pictureObj.addProperty("delete_request", "1");
                }
            } else {
                pictureObj.addProperty("id", pictureIds.get(i));
                pictureObj.addProperty("delete_request", "0");
            }
            picturesJsonList.add(pictureObj);
        }
        // Gson serializes the array into a single text part. The id is written as a number and
        // delete_request as a string, for example [{"id":0,"delete_request":"1"},...].
        uploadRequest.addMultipartParameter("picture_json", picturesJsonList.toString());

        uploadRequest.setPriority(Priority.HIGH);
        ANRequest networkRequest = uploadRequest.build();

        networkRequest.setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {

                // Integer percentage. For example, 250000 bytes out of 1000000 gives 25.
                long uploadPercent = bytesUploaded * 100 / totalBytes;

                // Only values from 2 to 99 are shown, so the bar is never moved for 0, 1 or 100
                // percent.
                if (uploadPercent > 1 && uploadPercent < 100) {
                    progressBar.setProgress((int) uploadPercent);
                }

            }
        });

        networkRequest.getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {

                // The panel is hidden before parsing, and handleSubmitResponse then decides
                // whether the button comes back.
                loadingPanel.setVisibility(View.GONE);

                handleSubmitResponse(response.toString());
            }

            @Override
            public void onError(ANError error) {
                loadingPanel.setVisibility(View.GONE);
                submitButton.setEnabled(true);
                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                // The error code, body and detail are logged under the tag "my err" to help trace
                // a failed upload.
                Log.d("my err", "onError errorCode : " + error.getErrorCode());
                Log.d("my err", "onError errorBody : " + error.getErrorBody());
                Log.d("my err", "onError errorDetail : " + error.getErrorDetail());
            }
        });
    }
    //endregion

    //region >> Map
    // تابعی که مراحل تنظیم کردن نقشه و دریافت المان های آن را انجام میدهد
    private void setupMap() {
        //پیدا کردن مپ ویو
        findMapView();
        //تنظیم نقشه
        configureMap();

        //نمایش مارکر مکان
        showLocationMarker(latitude, longitude);
    }

    /**
     * Base map tiles and POI tiles are cached in the cache directory and inserted at positions 0
     * and 1. The marker layer is added on top, then another base map is inserted at 0. The camera
     * is centred on the stored coordinates at zoom 15. Parsing those strings throws if they are
     * not numeric.
     */
    private void configureMap() {
        //محدود کردن میزان زوم نقشه
        mapView.getOptions().setZoomRange(new Range(4.5f, 18f));

        //نوع نقشه
        NeshanMapStyle style = NeshanMapStyle.STANDARD_DAY;

        //افزودن زیر نقشه به نقشه اصلی
        Layer baseMap = NeshanServices.createBaseMap(style, getCacheDir() + "/baseMap", 10);
        // Inserting at index 0 puts this layer beneath every layer already present.
        mapView.getLayers().insert(0, baseMap);
        Layer poiLayer = NeshanServices.createPOILayer(false, getCacheDir() + "/poiLayer", 10);
        mapView.getLayers().insert(1, poiLayer);

        //تنظیم لایه مارکر

        if (markerLayer != null)
            markerLayer.clear();

        // Any previous layer was emptied above. From now on showMarker writes into this new layer.
        markerLayer = NeshanServices.createVectorElementLayer();
        mapView.getLayers().add(markerLayer);

        //محدود کردن میزان زوم نقشه
        mapView.getOptions().setZoomRange(new Range(4.5f, 18f));

        //دریافت نقشه از سرور نشان
        mapView.getLayers().insert(0, NeshanServices.createBaseMap(style));

        //تنظیم مکان دوربین
        mapView.setFocalPointPosition(new LngLat(Double.parseDouble(longitude), Double.parseDouble(latitude)), 0);

        //تنظیم زوم دوربین
        mapView.setZoom(15, 0);
    }

    //پیدا کردن مپ ویو از طریق تنظیمات مربوط به فایل XML
    private void findMapView() {

        // The map view is shown only once setupMap runs, and setupMap is reached only through
        // reloadMap after a location is picked.
        mapView = findViewById(R.id.map);
        mapView.setVisibility(View.VISIBLE);

    }

    //  بارگذاری مجدد نقشه
    private void reloadMap() {
        // A full rebuild: the view lookup, layer setup, camera and marker all run again with the
        // current coordinates.
        setupMap();
    }

    /**
     * LngLat takes longitude first, so the two arguments are passed in swapped order. A parse
     * failure is printed and no marker is drawn.
     */
    private void showLocationMarker(String lat, String lng) {
        try {
            showMarker(new LngLat(Double.parseDouble(lng), Double.parseDouble(lat)), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion


    private void bindViews() {
        // Must run before setClickListeners and before any network callback, because every method
        // reads the fields assigned here.
        subjectInput = (EditText) findViewById(R.id.sabt_gozaresh_txt_subject);
        descriptionInput = (EditText) findViewById(R.id.sabt_gozaresh_txt_description);
        phoneInput = (EditText) findViewById(R.id.sabt_gozaresh_txt_phone);
        addressInput = (EditText) findViewById(R.id.sabt_gozaresh_txt_address);
        difficultSpinner = (Spinner) findViewById(R.id.sabt_gozaresh__spinner_difficult_id);
        showReportListText = (TextView) findViewById(R.id.sabt_gozaresh_txt_show_user_gozaresh_list);

        locationSelectImage = (ImageView) findViewById(R.id.sabt_gozaresh_img_location_select);
        locationSelectImage2 = (ImageView) findViewById(R.id.sabt_gozaresh_img_location_select2);
        locationSelectText = (TextView) findViewById(R.id.sabt_gozaresh_txt_location_select);
        TextView txtHead = (TextView) findViewById(R.id.txt_head);
        // Moves the initial focus onto the header text instead of one of the form fields.
        txtHead.setFocusableInTouchMode(true);
        txtHead.requestFocus();
        submitButton = (Button) findViewById(R.id.sabt_gozaresh_btn_submit);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        progressBar = findViewById(R.id.nbpprogress);


        selectImageButton = (ImageView) findViewById(R.id.my_select_image);
        picturesRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view_pictures);

        picturesDropdownImage = (ImageView) findViewById(R.id.store_add_product_img_dropdown_pictures_layout);
        picturesLayout = (LinearLayout) findViewById(R.id.store_add_product_linear_layout_pictures);

        // A horizontal list with reverseLayout set to true, so item 0 sits at the far end of the
        // row.
        picturesLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, true);
        picturesRecyclerView.setLayoutManager(picturesLayoutManager);
    }


    private void setClickListeners() {
        // Opens the map screen seeded with the current coordinates as "x" (latitude) and "y"
        // (longitude). Request code 822 is matched in onActivityResult.
        locationSelectImage.setOnClickListener((v) -> {

            NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
            if (!networkChecker.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(this, User_Select_Location_MapActivity.class);
            intent.putExtra("x", latitude);
            intent.putExtra("y", longitude);
            startActivityForResult(intent, 822);
        });

        locationSelectImage2.setOnClickListener((v) -> {
            // Forwarding the click means both location controls share the same network check and
            // request.
            locationSelectImage.performClick();
        });


        // The order matters: validate, check the network, then disable the button and show the
        // loading panel before sending, so the report cannot be sent twice while one request is in
        // flight.
        submitButton.setOnClickListener((v) -> {


            if (!validateForm())
                return;


            NetworkChecker networkChecker = new NetworkChecker(this);
            if (!networkChecker.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                return;
            }

            submitButton.setEnabled(false);
            loadingPanel.setVisibility(View.VISIBLE);
            submitReport();


        });


        // Shows or hides the picture section and swaps the arrow icon to match.
        picturesDropdownImage.setOnClickListener(v -> {
            if (picturesLayout.getVisibility() == View.VISIBLE) {
                picturesLayout.setVisibility(View.GONE);
                picturesDropdownImage.setImageResource(R.drawable.ic_my_drop_down2);
            } else {
                picturesLayout.setVisibility(View.VISIBLE);
                picturesDropdownImage.setImageResource(R.drawable.ic_my_drop_down1);
            }
        });

        showReportListText.setOnClickListener((v) -> {

            NetworkChecker networkChecker = new NetworkChecker(this);
            if (!networkChecker.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(this, User_Problem_ListActivity.class);
            startActivity(intent);
            //انیمیشن مربوطه
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
        });

        // Looks for the first empty slot. For example, with slots 0 and 1 filled, activeImageSlot
        // becomes 3. Each press replaces the static helper. When all five slots hold files, a
        // toast reports the limit of 5.
        selectImageButton.setOnClickListener(v -> {
            boolean noImageFound = true;
            for (int i = 0; i <= maxPictureIndex; i++) {
                if (selectedImageFiles.get(i) == null) {
                    activeImageSlot = i + 1; // شماره خانه تصویر از یک شروع میشود
                    imagePicker = new ImagePickerHelper(Sabt_GozareshActivity.this);
                    imagePicker.showImageSourceDialog();
                    noImageFound = false;
                    break;
                }
            }
            if (noImageFound)
                Toast.makeText(getApplicationContext(),
                        "حداکثر تعداد تصویر ارسالی " + (maxPictureIndex + 1) + " عدد میباشد ",
                        Toast.LENGTH_LONG).show();

        });
    }

    /**
     * Pads the URL and id lists to five entries and appends five null files. This relies on
     * onCreate having cleared selectedImageFiles first, so that indexes 0 to 4 are the slots.
     * After padding, the size check is always true.
     */
    private void setupPicturesList() {

        for (int k = pictureUrls.size(); k <= maxPictureIndex; k++) {
            pictureUrls.add("");
            pictureIds.add(0);
        }

        for (int k = 0; k <= maxPictureIndex; k++)
            selectedImageFiles.add(null);

        if (pictureUrls.size() > 0) {
            // The activity keeps the inner adapter, so notifyItemChanged in onActivityResult goes
            // to it while the AlphaInAnimationAdapter wrapper is what the list displays.
            picturesAdapter = new ImagePickerAdapter(this, pictureUrls);
            picturesRecyclerView.setAdapter(
                    new AlphaInAnimationAdapter(picturesAdapter)
            );
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews has to come before both setClickListeners and requestCategories, because both
        // use the bound views.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sabt__gozaresh);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        NavigationView navigationView = findViewById(R.id.nav_view);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("ثبت گزارشات مردمی");
        actionBar.setDisplayHomeAsUpEnabled(true);


        bindViews();


        // Clearing the static list removes files picked on an earlier visit before
        // setupPicturesList adds exactly five empty slots.
        selectedImageFiles.clear();
        setClickListeners();


        // Without a network, no categories are loaded and the spinner stays empty. validateForm
        // then refuses the form because the position is -1.
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        if (!networkChecker.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
        } else {

            loadingPanel.setVisibility(View.VISIBLE);

            requestCategories();
        }
        // The picture slots need no network, so they are ready even when the categories could
        // not be asked for.
        setupPicturesList();


        DrawerLayout drawer = drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

        };
        toggle.setDrawerIndicatorEnabled(true);
        toggle.syncState();


        NavigationView mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        if (mNavigationView != null) {

            mNavigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                            // Flips the item's checked state, closes the drawer and hands the item
                            // id to DrawerNavigator, together with this screen's name.
                            if (menuItem.isChecked()) menuItem.setChecked(false);
                            else menuItem.setChecked(true);
                            //Closing drawer on item click
                            drawerLayout.closeDrawers();

                            new DrawerNavigator(Sabt_GozareshActivity.this, "Sabt_GozareshActivity").navigate(menuItem.getItemId());
                            return true;
                        }
                    });
        }


        // One entrance animation runs on the form scroll view and another on the header image.
        Animation animationset = AnimationUtils.loadAnimation(this, R.anim.login_page_effect_1);
        ScrollView formScrollView = (ScrollView) findViewById(R.id.scroll_form);
        formScrollView.setAnimation(animationset);

        animationset = AnimationUtils.loadAnimation(this, R.anim.m_image_header);
        ImageView m_image_header = (ImageView) findViewById(R.id.m_image_header);
        m_image_header.setAnimation(animationset);


    }

    //Rendering the Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflating the Menu XML file
        getMenuInflater().inflate(R.menu.menu_main_back, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    //Adding the Functionalities
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {



        switch (item.getItemId()) {
            // The toolbar's back item behaves like the system back action.
            case R.id.action_back:
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    //Receive the selected location from the map activity and the picked images
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored for every request. A result from the map (822) is handled
        // first. After that, control reaches the image code only for request 1 (gallery) or 100
        // (camera), because any other request returns in the else branch.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CANCELED)
            return;

        if (requestCode == 822) {
            if (resultCode == RESULT_OK) {
                // The map screen sends back "is_selected" together with the latitude as "x" and
                // the longitude as "y". Nothing changes unless "is_selected" is true.
                Boolean is_selected = data.getBooleanExtra("is_selected", false);
                if (is_selected) {
                    latitude = data.getStringExtra("x");
                    longitude = data.getStringExtra("y");
                    locationSelectText.setText("شما این لوکیشن را جهت پیوست به گزارش انتخاب کرده اید - برای تغییر محل روی دکمه ویرایش کلیک نمایید");
                    // Green text marks the location as attached, and the alternative select image
                    // is hidden.
                    locationSelectText.setTextColor(Color.parseColor("#13BF4D"));
                    locationSelectImage2.setVisibility(View.GONE);
                    locationSelectImage.setVisibility(View.VISIBLE);
                    reloadMap();


                }
            }
        }

        // Gallery result. The Uri and the whole Intent are passed to the helper.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }


            Uri selectedImage = data.getData();

            // A slot must have been chosen by the image button, otherwise the picture has nowhere
            // to go.
            if (activeImageSlot <=0) {
                Toast.makeText(getApplicationContext(), "current_active_selected_image > 0", Toast.LENGTH_LONG).show();
                return;
            }

            // A null bitmap means the image could not be loaded, and the slot stays empty.
            if ((selectedBitmap = imagePicker.loadImageFromUri(selectedImage, data)) == null) {
                Toast.makeText(getApplicationContext(), "myBitmap != null", Toast.LENGTH_LONG).show();
                return;
            }

        } else {
            // عکس گرفته شده با دوربین
            if (requestCode != 100 || activeImageSlot <= 0 || imagePicker.photoPath.length() <= 2)
                return;

            // For the camera, the helper compresses the file at photoPath, which must hold more
            // than 2 characters. A null result leaves the slot untouched.
            if ((selectedBitmap = imagePicker.compressFile(data, imagePicker.photoPath)) == null)
                return;

        }


        // Converts the 1-based slot to an index, for example slot 3 to index 2. The helper's
        // compressedFile, not the bitmap, is stored in the slot and later uploaded by
        // submitReport.
        int activeSelectedImageIndex = activeImageSlot - 1;
        selectedImageFiles.set(activeSelectedImageIndex, imagePicker.compressedFile);
        picturesAdapter.notifyItemChanged(activeSelectedImageIndex);

    }

}
