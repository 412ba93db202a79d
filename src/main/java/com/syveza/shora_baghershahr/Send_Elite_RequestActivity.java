/*
 * Shows a form for sending an elite request: personal text fields, a category spinner whose choice
 * loads a subject spinner, gender and education spinners, and up to seven attached images, all
 * posted as one multipart upload. On creation the category list is fetched, and each category
 * selection after that list is parsed triggers a subject fetch. Each server reply carries a
 * success flag and a query_sucsees code, which parseCategoryResponse, parseSubjectResponse and
 * handleSubmitResponse map to toasts, a jump to LoginActivity or a finished activity. Image picks
 * go through ImagePickerHelper and come back in onActivityResult, which stores the compressed file
 * in the static selectedImageFiles slot named by currentImageSlot. Submitting disables the button,
 * and the error branches of the response handlers turn it back on.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

import com.syveza.shora_baghershahr.adapter.EliteRequestImageAdapter;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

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

public class Send_Elite_RequestActivity extends AppCompatActivity {

    /**
     * Static, so it outlives a single activity instance and can be read from other classes. Slot
     * i, from 0 to maxPictureIndex, holds the compressed file picked for that image, or null while
     * the slot is empty. onCreate clears it and setupPictures then adds one null per slot, so
     * after setup it has seven entries.
     */
    public static ArrayList<File> selectedImageFiles = new ArrayList<File>();
    /**
     * 1-based number of the slot the next pick will fill. The select-image click sets it to the
     * first empty index plus one, and 0 means no slot was chosen, in which case onActivityResult
     * drops the result.
     */
    public static int currentImageSlot = 0;
    /**
     * Bitmap decoded from the last gallery or camera result. onActivityResult only uses it to
     * check that decoding worked; the file it stores comes from the helper instead.
     */
    public static Bitmap selectedBitmap = null;
    /**
     * Recreated on every select-image click. onActivityResult reads photoPath and compressedFile
     * from it, so a result is only handled after a click has created it.
     */
    public static ImagePickerHelper imagePicker;
    private DrawerLayout drawerLayout;
    /**
     * EliteRequestImageAdapter over pictureUrls, wrapped in a fade-in adapter. onActivityResult
     * calls notifyItemChanged on this inner adapter so that only the changed slot redraws.
     */
    private RecyclerView.Adapter pictureAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private Button submitButton;
    private Spinner categorySpinner;
    private Spinner subjectSpinner;
    private Spinner genderSpinner;
    private Spinner educationSpinner;
    private ImageView selectImageButton;
    private EditText nameText, fatherNameText, ageText, nationalCodeText, descriptionText, phoneText;
    private LinearLayout loadingLayout;
    /**
     * Parallel lists: the id at a spinner position belongs to the name at the same position.
     * Position 0 is the placeholder with id 0, which validateForm rejects.
     */
    private ArrayList<Integer> categoryIds = new ArrayList<>();
    private ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Same layout for the subject spinner. parseSubjectResponse rebuilds both lists from scratch
     * on every category choice.
     */
    private ArrayList<Integer> subjectIds = new ArrayList<>();
    private ArrayList<String> subjectNames = new ArrayList<>();
    /**
     * Gates the category spinner listener so that no subject request is sent before categoryIds
     * matches the spinner. It is set to true after a category list or a subject list is parsed.
     */
    private Boolean categoriesLoaded = false;
    // pictures data
    private RecyclerView pictureRecyclerView;
    /**
     * Per-slot server picture ids and URLs, padded by setupPictures to seven entries of 0 and the
     * empty string. In submitRequest, a URL longer than 20 characters marks a kept picture and a
     * shorter one a deleted slot.
     */
    private ArrayList<Integer> pictureIds = new ArrayList<>();
    private ArrayList<String> pictureUrls = new ArrayList<>();
    /**
     * Shows upload percent, driven by the progress listener in submitRequest.
     */
    private NumberProgressBar progressBar;
    private int maxPictureIndex = 6;// 7 images maxPictureIndex 0 to 6 are indexes
    private LinearLayout picturesLayout;
    private ImageView dropDownButton;
    /**
     * Category id read from categoryIds at the spinner position and sent by loadSubjects as
     * cat_elite_id.
     */
    private int selectedCategoryId;

    /**
     * Turns the category list reply into the category spinner data, or handles the reply codes
     * that stop the form. It runs once per loadCategories call, which happens only in onCreate, so
     * the category lists start empty here.
     */
    private void parseCategoryResponse(String jsonResult) {
        if (jsonResult != null && !jsonResult.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                int success = 0;
                int query_sucsees = 0;
                // Both codes arrive as strings and are parsed to ints. If either is missing or not
                // numeric, the exception text is shown and that code stays 0. A bad success
                // therefore falls to the final else branch, and a bad query_sucsees with success 1
                // reaches the code-0 toast.
                try {
                    success = Integer.parseInt(jsonObject.getString("success"));
                    query_sucsees = Integer.parseInt(jsonObject.getString("query_sucsees"));
                } catch (Exception ex) {
                    Toast.makeText(this.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                // Only a success of 1 reaches the query_sucsees codes; any other value re-enables
                // the submit button.
                if (success == 1) {
                    if (query_sucsees == 1) {
                        // در اینجا یک سری دیتا دریافت خواهیم کرد که میبایست در لیست اسپینر نمایش داده شوند ...
                        JSONArray jsonArrayListRes = jsonObject.getJSONArray("list_res");
                        final int listLength = jsonArrayListRes.length();

                        // Appends in server order; the reversals below then move the placeholder
                        // to the front.
                        for (int i = 0; i < listLength; i++) {
                            // create a json object from the arraylist
                            JSONObject json = jsonArrayListRes.getJSONObject(i);
                            // add an item to ids array
                            categoryIds.add(Integer.parseInt(json.getString("id")));
                            // add an item to names array
                            categoryNames.add(json.getString("elite_cat_name"));
                        }

                        // Should to reverse the categories ids
                        Collections.reverse(categoryIds);
                        // Reversing, appending the placeholder and reversing again puts the
                        // placeholder first and keeps server order. For example, ids [5, 7, 9]
                        // become [9, 7, 5], then [9, 7, 5, 0], then [0, 5, 7, 9].
                        Collections.reverse(categoryNames);

                        // Add first item "please select one item"
                        categoryIds.add(0);
                        categoryNames.add("انتخاب موضوع ( دسته بندی )");

                        // update ids list
                        Collections.reverse(categoryIds);
                        Collections.reverse(categoryNames);

                        // use this code to change the default spinner item layout
                        ArrayAdapter<String> adapterCategory = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_item, categoryNames);
                        adapterCategory.setDropDownViewResource(R.layout.spinner_item);
                        // The flag is set only after categoryIds matches the spinner, so the
                        // selection listener can index the list by position.
                        categorySpinner.setAdapter(adapterCategory);

                        // There is no problem any more.
                        categoriesLoaded = true;

                    } else if (query_sucsees == 23) {
                        // هنوز دسته بندی ثبت شده ای وجود ندارد
                        if (categoryIds.size() < 1) {
                            // Code 23 means the reply holds no categories. The placeholder is
                            // added only while the list is empty, and the activity then closes, so
                            // the form cannot be filled without a category.
                            categoryIds.add(0);
                            categoryNames.add("شما هنوز دسته بندی را ثبت نکرده اید");
                            // برای ثبت محصول ابتدا باید مجموعه ای را ثبت نمایید
                            Toast.makeText(getApplicationContext(), "برای ثبت محصول ابتدا باید مجموعه ای را ثبت نمایید", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else if (query_sucsees == 403) {
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", Toast.LENGTH_LONG).show();
                        // Code 403 opens LoginActivity and closes this form.
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();
                    } else if (query_sucsees == 404) {
                        // Codes 404, 1234 and 0 only show a toast. The form stays open with no
                        // adapter on the category spinner, so validateForm rejects any submit.
                        Toast.makeText(getApplicationContext(), "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید", Toast.LENGTH_LONG).show();
                    } else if (query_sucsees == 1234) {
                        Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", Toast.LENGTH_LONG).show();
                    } else if (query_sucsees == 0) {
                        // خطا در داده های ارسالی شما به سرور
                        Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                    // enable the button
                    submitButton.setEnabled(true);
                }

            } catch (JSONException e) {
                // Reached when list_res is missing or an element lacks id or elite_cat_name. Both
                // the exception text and the raw reply are shown.
                Toast.makeText(this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                // just for debug
                Toast.makeText(getApplicationContext(), jsonResult, Toast.LENGTH_LONG).show();
                // enable the button
                submitButton.setEnabled(true);
            }

        } else {
            // A null or empty reply only shows a toast; loadCategories has already hidden the
            // loading layout.
            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On success, RESULT_OK is returned with refresh_require set to true, and the activity
     * finishes. Codes 20, 17, 29, 18 and 0, the picture codes 11 to 15, 801 and 800, another
     * success value and an unreadable reply re-enable the submit button. Every other code leaves
     * it as submission set it.
     */
    private void handleSubmitResponse(String jsonResult) {
        if (jsonResult != null && !jsonResult.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                int success = 0;
                int query_sucsees = 0;

                // Codes are read as in parseCategoryResponse: a missing or non-numeric value is
                // shown as a toast and left at 0. A bad success then ends in the final else
                // branch.
                try {
                    success = Integer.parseInt(jsonObject.getString("success"));
                    query_sucsees = Integer.parseInt(jsonObject.getString("query_sucsees"));
                } catch (Exception ex) {
                    Toast.makeText(this.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                if (success == 1) {
                    if (query_sucsees == 1) {
                        // ok
                        Toast.makeText(getApplicationContext(), "درخواست شما به مدیریت ارسال شد .مدارک شما در اسرع وقت بررسی شده و در صورت نیاز با شما تماس گرفته خواهد شد .", Toast.LENGTH_LONG).show();
                        // The extra only reaches the launching activity when it started this form
                        // for a result.
                        Intent data = new Intent();
                        data.putExtra("refresh_require", true);
                        setResult(RESULT_OK, data);
                        finish();
                    } else if (query_sucsees == 20) {
                        // از شما اطلاعاتی فراهم نشده است
                        Toast.makeText(getApplicationContext(), "اطلاعات ارسال شده نامعتبر میباشد", Toast.LENGTH_LONG).show();
                        // enable the button
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 17) {
                        // مشکل در ارتباط با پایگاه داده
                        Toast.makeText(getApplicationContext(), "مشکل در ارتباط با پایگاه داده به وجود آمده است . لطفا دقایقی دیگر دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                        // enable the button
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 332) {
                        Toast.makeText(getApplicationContext(), "درخواست زیادی از شما در امروز دریافت شده . لطفا روز دیگری امتحان نمایید", Toast.LENGTH_LONG).show();
                    } else if (query_sucsees == 29) {
                        // مجموعه ای موجود نیست
                        Toast.makeText(getApplicationContext(), "مجموعه پدر وجود ندارد!!", Toast.LENGTH_LONG).show();
                        // enable the button
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 18) {
                        // مشکلی در ثبت به وجود آمده است لطفا دقایقی دیگر دوباره تلاش نمایید
                        Toast.makeText(getApplicationContext(), "مشکلی در ثبت به وجود آمده است لطفا دقایقی دیگر دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                        // enable the button
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 403) {
                        Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();
                    } else if (query_sucsees == 404) {
                        Toast.makeText(getApplicationContext(), "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید", Toast.LENGTH_LONG).show();
                    } else if (query_sucsees == 3) {
                        Toast.makeText(getApplicationContext(), "شما در طول یک روز رکوست های زیادی به سرور ارسال نموده اید . لطفا در روز دیگر مجددا تلاش نمایید", Toast.LENGTH_LONG).show();
                    } else if (query_sucsees == 11) {
                        // invalid uploaded picture
                        Toast.makeText(getApplicationContext(), "تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                        // enable the button
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 12) {
                        Toast.makeText(getApplicationContext(), "نام! . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                        // enable the button
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 13) {
                        // مشکل در آپلود تصویر در سرور
                        Toast.makeText(getApplicationContext(), "مشکل در آپلود تصویر در سرور . لطفا دوباره امتحان نمایید!", Toast.LENGTH_LONG).show();
                        // enable the button
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 14) {
                        // سایز تصویر ارسالی قابل  قبول نیست
                        Toast.makeText(getApplicationContext(), "سایز تصویر ارسالی بیشتر از حد تعریف شده است . لطفا سایز تصویر را ابتدا کاهش دهید", Toast.LENGTH_LONG).show();
                        // enable the button
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 15) {
                        Toast.makeText(getApplicationContext(), "فرمت تصویر ارسالی نامعتبر میباشد!", Toast.LENGTH_LONG).show();
                        // enable the button
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 801) {
                        Toast.makeText(getApplicationContext(), "مشکل در سرور در هنگام ارتباط جهت آپلود تصویر . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                        // enable the button
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 800) {
                        Toast.makeText(getApplicationContext(), "مشکل در هنگام ارسال تصویر از سرور جهت آپلود  . لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
                        // enable the button
                        submitButton.setEnabled(true);
                    } else if (query_sucsees == 1234) {
                        Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", Toast.LENGTH_LONG).show();
                    } else if (query_sucsees == 0) {
                        Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", Toast.LENGTH_LONG).show();
                        // enable the button
                        submitButton.setEnabled(true);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();
                    // enable the button
                    submitButton.setEnabled(true);
                }
            } catch (JSONException e) {
                Toast.makeText(this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                // this toast for see what server send to application as a response
                Toast.makeText(getApplicationContext(), jsonResult, Toast.LENGTH_LONG).show();
                // enable the button
                submitButton.setEnabled(true);
            }

        } else {
            // Unlike the reply codes and the unreadable-reply path, an empty reply leaves the
            // submit button disabled.
            Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the subject spinner from the reply for the category chosen in loadSubjects. Unlike
     * the category parse, the lists are cleared first, because each category choice replaces the
     * previous subjects.
     */
    private void parseSubjectResponse(String jsonResult) {
        if (jsonResult != null && !jsonResult.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                int success = 0;
                int query_sucsees = 0;

                try {
                    success = Integer.parseInt(jsonObject.getString("success"));
                    query_sucsees = Integer.parseInt(jsonObject.getString("query_sucsees"));
                } catch (Exception ex) {
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                // A success other than 1 does nothing here; the caller has already hidden the
                // loading layout.
                if (success == 1) {
                    if (query_sucsees == 1) {
                        // ok
                        loadingLayout.setVisibility(View.GONE);

                        // در اینجا یک سری دیتا دریافت خواهیم کرد که میبایست در لیست اسپینر نمایش داده شوند ...
                        JSONArray jsonArrayListRes = jsonObject.getJSONArray("list_res");
                        final int listLength = jsonArrayListRes.length();

                        // Clear the data first ...
                        subjectIds.clear();
                        // Without the clear, choosing a second category would append its subjects
                        // to those of the first, and the ids would no longer match the spinner
                        // positions.
                        subjectNames.clear();

                        // Add first item "please select one item"
                        subjectIds.add(0);
                        // The placeholder goes in before the loop, so spinner position n maps to
                        // subjectIds n. Position 0, with id 0, is what validateForm rejects as no
                        // choice.
                        subjectNames.add("انتخاب نمایید");

                        for (int i = 0; i < listLength; i++) {
                            // create a json object from the arraylist
                            JSONObject json = jsonArrayListRes.getJSONObject(i);
                            // add an item to ids array
                            subjectIds.add(Integer.parseInt(json.getString("id")));
                            // add an item to names array
                            subjectNames.add(json.getString("subject"));
                        }

                        // use this code to change the default spinner item layout
                        ArrayAdapter<String> adapterSubject = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_item, subjectNames);
                        adapterSubject.setDropDownViewResource(R.layout.spinner_item);
                        subjectSpinner.setAdapter(adapterSubject);

                        // There is no problem any more.
                        categoriesLoaded = true;

                    } else if (query_sucsees == 403) {
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        // enable the button
                        submitButton.setEnabled(true);
                        // Login is required here: LoginActivity opens, this form closes, and the
                        // fade animations replace the default transition.
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    } else if (query_sucsees == 3) {
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "تعداد ورود غیر مجاز", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                // Reached when list_res is missing or an element lacks id or subject. The subject
                // lists may be left half filled, but no new adapter is set.
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "مشکل در پارس نتیجه!!!", Toast.LENGTH_LONG).show();
                // enable the button
                submitButton.setEnabled(true);
                Toast.makeText(this, jsonResult, Toast.LENGTH_LONG).show();
            }

        } else {
            // A null or empty reply here also re-enables submit, unlike the empty-reply paths of
            // the other two parsers.
            loadingLayout.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در اتصال صحیح با سرور", Toast.LENGTH_LONG).show();
            // enable the button
            submitButton.setEnabled(true);
        }

    }

    /**
     * Checks the fields in order and stops at the first failure, so the user sees one error at a
     * time. The failing field is marked, and a toast is shown for every field except the phone.
     * The rules are character counts: name 6 to 120, father name 3 to 120, age 1 or 2, description
     * at least 40, phone 8 to 12. Both spinners must be past the placeholder with an id above 0.
     */
    private boolean validateForm() {
        // نام
        if (nameText.getText().length() < 6 || nameText.getText().length() > 120) {
            nameText.setError("نام و نام خوانوادگی را به درستی وارد نمایید");
            Toast.makeText(getApplicationContext(), "نام و نام خوانوادگی را به درستی وارد نمایید", Toast.LENGTH_LONG).show();
            return false;
        }

        // نام پدر
        if (fatherNameText.getText().length() < 3 || fatherNameText.getText().length() > 120) {
            fatherNameText.setError("نام پدر را به درستی وارد نمایید");
            Toast.makeText(getApplicationContext(), "نام پدر را به درستی وارد نمایید", Toast.LENGTH_LONG).show();
            return false;
        }

        // سن
        if (ageText.getText().length() < 1 || ageText.getText().length() > 2) {
            ageText.setError("سن را به درستی وارد نمایید");
            Toast.makeText(getApplicationContext(), "سن را به درستی وارد نمایید", Toast.LENGTH_LONG).show();
            return false;
        }

        // توضیحات
        if (descriptionText.getText().length() < 40) {
            descriptionText.setError("توضیحات تکمیلی را وارد نمایید");
            Toast.makeText(getApplicationContext(), "توضیحات تکمیلی را وارد نمایید", Toast.LENGTH_LONG).show();
            return false;
        }

        // تلفن تماس
        if (phoneText.getText().length() < 8 || phoneText.getText().length() > 12) {
            phoneText.setError("شماره تماس  را به درستی وارد نمایید");
            return false;
        }

        // دسته بندی انتخاب شده
        if (categorySpinner.getSelectedItemPosition() < 1 || categoryIds.get(categorySpinner.getSelectedItemPosition()) < 1) {
            // Position -1, which the spinner reports before any category adapter is set, and
            // position 0, the placeholder, both fail the first test. The || stops there, so
            // categoryIds is only indexed at a real position.
            Toast.makeText(getApplicationContext(), "لطفا زمینه نخبگی را انتخاب نمایید", Toast.LENGTH_LONG).show();
            return false;
        }

        // دسته بندی 2 انتخاب شده
        if (subjectSpinner.getSelectedItemPosition() < 1 || subjectIds.get(subjectSpinner.getSelectedItemPosition()) < 1) {
            // Same guard for subjects. If no category was ever picked, the subject spinner has no
            // adapter and its position is -1.
            Toast.makeText(getApplicationContext(), "لطفا دسته بندی نخبگی را انتخاب نمایید", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Posts the stored login key and passes the JSON reply to parseCategoryResponse. The key falls
     * back to an empty string when none was saved. The call returns at once, and the listener runs
     * when the reply or an error arrives.
     */
    private void loadCategories() throws JSONException {
        SharedPreferences sharedPreferencesLoginInfo = this.getSharedPreferences("member_logined", MODE_PRIVATE);
        final String user_login_key = sharedPreferencesLoginInfo.getString("member_logined_key", "");

        final String url = MainActivity.baseUrl + "app_files/registered_route/get_cat_of_elite.php";
        ANRequest.PostRequestBuilder post_categories_request = AndroidNetworking.post(url);
        post_categories_request.addBodyParameter("user_login_session_code", user_login_key);
        post_categories_request.setPriority(Priority.MEDIUM);
        post_categories_request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError anError) {
                // enable the button
                submitButton.setEnabled(true);
                // A failed category request leaves the category spinner empty. Since
                // loadCategories is only called from onCreate, validateForm rejects every submit
                // until the activity is opened again.
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), anError.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                loadingLayout.setVisibility(View.GONE);
                // The reply is turned back into text because the parse methods take a string.
                parseCategoryResponse(response.toString());
            }
        });
    }

    /**
     * Builds one multipart upload from the form and the seven image slots and sends it.
     * validateForm must have passed, because the category and subject ids are read by spinner
     * position. setupPictures must have run, because every slot index from 0 to maxPictureIndex is
     * read.
     */
    private void submitRequest() throws JSONException {
        SharedPreferences sharedPreferencesLoginInfo = this.getSharedPreferences("member_logined", MODE_PRIVATE);
        final String user_login_key = sharedPreferencesLoginInfo.getString("member_logined_key", "");

        // Display the loading layout ...
        loadingLayout.setVisibility(View.VISIBLE);

        final String file_tag = "elitereqimage";
        final String url = MainActivity.baseUrl + "app_files/registered_route/send_elite_request.php";
        ANRequest.MultiPartBuilder post_elite_request = AndroidNetworking.upload(url);
        post_elite_request.addMultipartParameter("user_login_session_code", user_login_key);
        post_elite_request.addMultipartParameter("name", nameText.getText().toString());
        post_elite_request.addMultipartParameter("father_name", fatherNameText.getText().toString());
        post_elite_request.addMultipartParameter("age", ageText.getText().toString());
        post_elite_request.addMultipartParameter("kod_meli", nationalCodeText.getText().toString());
        post_elite_request.addMultipartParameter("description", descriptionText.getText().toString());
        post_elite_request.addMultipartParameter("kod_meli", nationalCodeText.getText().toString());
        post_elite_request.addMultipartParameter("phone_to_call", phoneText.getText().toString());
        post_elite_request.addMultipartParameter("cat_elit_id", categoryIds.get(categorySpinner.getSelectedItemPosition()).toString());
        post_elite_request.addMultipartParameter("cat_elit_id2", subjectIds.get(subjectSpinner.getSelectedItemPosition()).toString());
        // Gender is sent as the spinner position, not its label, while education is sent as the
        // text of the selected item.
        post_elite_request.addMultipartParameter("user_gender", "" + genderSpinner.getSelectedItemPosition());
        post_elite_request.addMultipartParameter("tahsilat", String.valueOf(educationSpinner.getSelectedItem()));
        // Manage Pictures Data
        JsonObject pictureDetails;
        JsonArray pictures_list = new JsonArray();

        // For each slot, a JSON object with the server picture id and a delete_request flag goes
        // into picture_json, and a newly picked file is attached as part elitereqimage_ plus the
        // slot index. For example, with only slot 2 picked and the empty URLs from setupPictures,
        // part elitereqimage_2 is attached. The list then holds id 0 with delete_request 1 for
        // slots 0, 1 and 3 to 6, and id 0 with delete_request 0 for slot 2.
        for (int i = 0; i <= maxPictureIndex; i++) {
            pictureDetails = new JsonObject();

            if (selectedImageFiles.get(i) != null) { // New ( Postion where we have a new picture )
                post_elite_request.addMultipartFile(file_tag + "_" + i, selectedImageFiles.get(i));
                pictureDetails.addProperty("id", pictureIds.get(i));
                pictureDetails.addProperty("delete_request", "0");
            } else if (selectedImageFiles.get(i) == null && pictureUrls.get(i).length() > 20) { // Old position that user didnt change the picture
                pictureDetails.addProperty("id", pictureIds.get(i));
                pictureDetails.addProperty("delete_request", "0");
            } else if (selectedImageFiles.get(i) == null && pictureUrls.get(i).length() < 20) { // old position that user delete the old picture
                pictureDetails.addProperty("id", pictureIds.get(i));
                pictureDetails.addProperty("delete_request", "1");
            }
            pictures_list.add(pictureDetails);
        }

        post_elite_request.addMultipartParameter("picture_json", pictures_list.toString());
        post_elite_request.setPriority(Priority.HIGH);

        ANRequest request = post_elite_request.build();

        request.setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {
                // Percent done in long arithmetic; for example, 512 of 2048 bytes gives 51200 /
                // 2048 = 25. Only values from 2 to 99 move the bar, so callbacks at 0, 1 or 100
                // percent leave it unchanged.
                long uploading_progress_state = bytesUploaded * 100 / totalBytes;
                if (uploading_progress_state > 1 && uploading_progress_state < 100)
                    progressBar.setProgress((int) uploading_progress_state);
            }
        });

        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError anError) {
                // On a failed upload the button comes back, and the error code, body and detail
                // are logged under the tag my err.
                loadingLayout.setVisibility(View.GONE);
                // enable the button
                submitButton.setEnabled(true);
                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), anError.toString(), Toast.LENGTH_LONG).show();

                Log.d("my err", "onError errorCode : " + anError.getErrorCode());
                Log.d("my err", "onError errorBody : " + anError.getErrorBody());
                Log.d("my err", "onError errorDetail : " + anError.getErrorDetail());
            }

            @Override
            public void onResponse(JSONObject response) {
                // Loading is hidden before parsing, so no branch of handleSubmitResponse has to
                // hide it.
                loadingLayout.setVisibility(View.GONE);
                handleSubmitResponse(response.toString());
            }
        });

    }

    private void loadSubjects() throws JSONException {
        // Here the login key comes from SessionManager, while loadCategories and submitRequest
        // read it from the member_logined preferences.
        final String user_login_key = new SessionManager(this).getLoginKey();
        final String url = MainActivity.baseUrl + "app_files/registered_route/get_cat_elite_list.php";
        ANRequest.PostRequestBuilder get_subject_request = AndroidNetworking.post(url);
        get_subject_request.addBodyParameter("user_login_session_code", user_login_key);
        get_subject_request.addBodyParameter("cat_elite_id", String.valueOf(selectedCategoryId));
        get_subject_request.setPriority(Priority.MEDIUM);
        get_subject_request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError anError) {
                // A failed subject request re-enables submit and leaves the previous subject list
                // and adapter in place.
                submitButton.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(Send_Elite_RequestActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject response) {
                loadingLayout.setVisibility(View.GONE);
                // parseSubjectResponse replaces the subject lists only when the reply codes are
                // both 1.
                parseSubjectResponse(response.toString());
            }
        });
    }

    /**
     * Wires the submit, picture-panel toggle, image-pick and category spinner handlers. It reads
     * the bound view fields, so bindViews must run first.
     */
    private void setListeners() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ابتدا کاربر وارد صحت داده های خود شود
                if (!validateForm()) return;

                NetworkChecker networkChecker = new NetworkChecker(Send_Elite_RequestActivity.this);
                if (!networkChecker.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // The button is disabled before the request goes out, so a second tap cannot
                    // send a duplicate upload; the response and error paths decide when it
                    // returns.
                    submitButton.setEnabled(false);
                    loadingLayout.setVisibility(View.VISIBLE);
                    submitRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

        dropDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the picture panel and swaps the arrow icon to match its new state.
                if (picturesLayout.getVisibility() == View.VISIBLE) {
                    picturesLayout.setVisibility(View.GONE);
                    dropDownButton.setImageResource(R.drawable.ic_my_drop_down2);
                } else {
                    picturesLayout.setVisibility(View.VISIBLE);
                    dropDownButton.setImageResource(R.drawable.ic_my_drop_down1);
                }
            }
        });

        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check next empty pos
                boolean empty_found = false;
                // Finds the first empty slot and stores it 1-based. For example, with slots 0 and
                // 1 filled, currentImageSlot becomes 3, and onActivityResult later writes index 2.
                for (int i = 0; i <= maxPictureIndex; i++) {
                    if (selectedImageFiles.get(i) == null) {
                        empty_found = true;
                        currentImageSlot = (i + 1);
                        break;
                    }
                }

                // No empty slot left
                if (empty_found == false) {
                    // With all seven slots filled, the toast states the limit as maxPictureIndex +
                    // 1 and no picker opens.
                    Toast.makeText(getApplicationContext(), "حداکثر تعداد تصویر ارسالی " + (maxPictureIndex + 1) + " عدد میباشد ", Toast.LENGTH_LONG).show();
                    return;
                }

                // Connect to image file
                imagePicker = new ImagePickerHelper(Send_Elite_RequestActivity.this);
                // Ask for select image
                imagePicker.showImageSourceDialog();
            }
        });

        // listen to the categorySpinner's onCategoryItemSelected
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections that arrive before a category or subject list has been parsed are
                // ignored.
                if (!categoriesLoaded) return;

                // we should check network connection first
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (!networkChecker.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // Every selection, including the placeholder at position 0, sends a subject
                    // request; for the placeholder the id sent is 0.
                    selectedCategoryId = categoryIds.get(categorySpinner.getSelectedItemPosition());
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadSubjects();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Pads pictureUrls and pictureIds to seven entries, gives selectedImageFiles one null per
     * slot, and attaches the image adapter. The padding loop starts at the current size, so
     * existing entries stay and only missing slots get an empty URL and id 0; on a fresh activity
     * all seven are padded. selectedImageFiles is appended to, not reset, which is why onCreate
     * clears it first. Without that, a second launch would leave fourteen entries, with the
     * earlier files still in slots 0 to 6.
     */
    private void setupPictures() {

        for (int i = pictureUrls.size(); i <= maxPictureIndex; i++) {
            pictureUrls.add("");
            pictureIds.add(0);
        }

        for (int i = 0; i <= maxPictureIndex; i++) {
            selectedImageFiles.add(null);
        }

        // specify the picture adapter
        if (pictureUrls.size() > 0) {
            pictureAdapter = new EliteRequestImageAdapter(this, pictureUrls);
            pictureRecyclerView.setAdapter(new AlphaInAnimationAdapter(pictureAdapter));
        }
    }

    /**
     * Looks up every form view. setListeners, setupPictures and the request methods all use these
     * fields, so this runs first in onCreate.
     */
    private void bindViews() {
        // ابتدا داده های ورودی خود ار جمع آوری خواهیم کرد

        // نام و نام خانوادگی
        nameText = (EditText) findViewById(R.id.send_elite_request_txt_name);
        // نام پدر
        fatherNameText = (EditText) findViewById(R.id.send_elite_request_txt_father_name);
        // سن
        ageText = (EditText) findViewById(R.id.send_elite_request_txt_age);
        // کد ملی
        nationalCodeText = (EditText) findViewById(R.id.send_elite_request_txt_kod_meli);
        // توضیحات
        descriptionText = (EditText) findViewById(R.id.send_elite_request_txt_description);
        // تلفن تماس
        phoneText = (EditText) findViewById(R.id.send_elite_request_txt_phone);

        // دسته بندی
        categorySpinner = (Spinner) findViewById(R.id.send_elite_request_spinner_cat_id);
        // دسته بندی 2
        subjectSpinner = (Spinner) findViewById(R.id.send_elite_request_spinner_cat_id2);
        // جنسیت
        genderSpinner = (Spinner) findViewById(R.id.send_elite_request_spinner_sex);
        // تحصیلات
        educationSpinner = (Spinner) findViewById(R.id.send_elite_request_spinner_tahsilat);
        // The category spinner takes focus when the form opens.
        categorySpinner.setFocusableInTouchMode(true);
        categorySpinner.requestFocus();

        selectImageButton = (ImageView) findViewById(R.id.my_select_image);
        submitButton = (Button) findViewById(R.id.send_elite_request_btn_submit);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingPanel);
        progressBar = (NumberProgressBar) findViewById(R.id.nbpprogress);

        // Manage pictures
        pictureRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view_pictures);
        dropDownButton = (ImageView) findViewById(R.id.store_add_product_img_dropdown_pictures_layout);
        picturesLayout = (LinearLayout) findViewById(R.id.store_add_product_linear_layout_pictures);
        // A horizontal LinearLayoutManager with reverseLayout set, so slot 0 is laid out at the
        // end edge and later slots run back from it.
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
        pictureRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Receives the picker result. Request code 1 is a pick read from its Uri, 100 is a photo read
     * from imagePicker.photoPath, and any other code or a cancel is ignored. Both paths need
     * currentImageSlot above 0 and a decoded bitmap before the slot is written.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When User dont select image simply break
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // When user select a image from his mobile storage
        if (requestCode == 1) {
            // A result of code 1 without data is dropped.
            if (data == null) return;
            Uri selectedImageUri = data.getData();
            // Convert uri to Bitmap
            if (currentImageSlot > 0) {
                selectedBitmap = imagePicker.loadImageFromUri(selectedImageUri, data);
            } else {
                Toast.makeText(getApplicationContext(), "current_active_selected_image > 0", Toast.LENGTH_LONG).show();
                return;
            }
            if (selectedBitmap == null) {
                Toast.makeText(getApplicationContext(), "myBitmap != null", Toast.LENGTH_LONG).show();
                return;
            }

            // This get request when user just take a picture right now !
        } else if (requestCode == 100) {
            if (currentImageSlot > 0) {
                // A photoPath of two characters or fewer counts as no photo taken, and the result
                // is dropped.
                if (imagePicker.photoPath.length() > 2) {
                    selectedBitmap = imagePicker.compressFile(data, imagePicker.photoPath);
                    if (selectedBitmap == null) return;
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }

        // Converts the 1-based slot back to a list index; for example, slot 3 becomes index 2. The
        // file stored is imagePicker.compressedFile, and only that item of the adapter is redrawn.
        int position = currentImageSlot - 1;
        // Replace current image
        selectedImageFiles.set(position, imagePicker.compressedFile);
        pictureAdapter.notifyItemChanged(position);
    }

    /**
     * Sets up the toolbar, form and drawer. Views are bound before listeners, and the shared image
     * list is cleared before setupPictures refills it. The category request starts only when a
     * network is available; without one, the form opens with an empty category spinner and nothing
     * asks again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send__elite__request);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.main_collapsing_toolbar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("فرم ارسال مدارک نخبگان");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Bind views data
        bindViews();
        //clear the images list
        selectedImageFiles.clear();
        // setup a click listener for current activity views
        setListeners();

        // ابتدا دسته بندی های مجموعه خود را بارگذاری خواهیم کرد
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        if (!networkChecker.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
        } else {
            try {
                loadingLayout.setVisibility(View.VISIBLE);
                // The category request is asynchronous, so setupPictures below runs before any
                // category response arrives.
                loadCategories();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Setup image pictures, also without a network: the seven slots are there when it returns.
        setupPictures();

        // The toggle ties the toolbar home button to the navigation drawer, and syncState draws
        // the icon for the drawer's current open or closed state.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(Send_Elite_RequestActivity.this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigation = (NavigationView) findViewById(R.id.nav_view);

        if (null != navigation) {
            // Each drawer item flips its checked state, closes the drawer and passes its id to
            // DrawerNavigator together with this activity's name.
            navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    if (item.isChecked()) item.setChecked(false);
                    else item.setChecked(true);
                    drawerLayout.closeDrawers();

                    DrawerNavigator drawerNavigator = new DrawerNavigator(Send_Elite_RequestActivity.this, "Send_Elite_RequestActivity");
                    drawerNavigator.navigate(item.getItemId());
                    return true;
                }
            });
        }

        // animate the form's ScrollView with login_page_effect_1
        ScrollView rootLayout = (ScrollView) findViewById(R.id.scroll_form);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.login_page_effect_1);
        rootLayout.setAnimation(animation);

        // active animation for logo image
        ImageView image = (ImageView) findViewById(R.id.m_image_header);
        Animation myrotation = AnimationUtils.loadAnimation(this, R.anim.m_image_header);
        image.setAnimation(myrotation);

    }

}
