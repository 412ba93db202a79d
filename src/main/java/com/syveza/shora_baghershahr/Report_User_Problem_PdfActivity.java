/*
 * Lets a logged-in user pick a problem category and a date range, asks the server to build a
 * report as a PDF or a chart, and then offers to open the returned report link. onCreate binds the
 * views and, when the network is up, posts the saved session code to fetch the categories. The
 * reply fills two parallel lists and the spinner, with an "all reports" entry at index 0. The date
 * buttons open a Persian date picker, and pickerTarget decides which text view receives the chosen
 * date. The two submit buttons set reportType, confirm with a dialog, check both dates and post
 * the report request; the reply either shows a dialog that opens reportUrl or sends the user to
 * login.
 */
package com.syveza.shora_baghershahr;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

/**
 * Also registers itself as the date picker's callback through DatePickerDialog.OnDateSetListener,
 * so onDateSet receives every date the user confirms in the picker.
 */
public class Report_User_Problem_PdfActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    // UI Elements
    private Spinner categorySpinner;
    private TextView fromDateText, toDateText;
    private Button submitButton, chartButton;
    private Button fromDateButton, toDateButton;
    private LinearLayout loadingPanel;

    // Data Arrays
    private ArrayList<Integer> categoryIds = new ArrayList<>();
    /**
     * Parallel to categoryIds: the name at index i labels the id at index i. This list is the
     * spinner adapter's backing list, so submitReport turns a spinner position straight into an
     * id.
     */
    private ArrayList<String> categoryNames = new ArrayList<>();

    // State Variables
    private String reportUrl;
    /**
     * Fragment tag passed to both date picker shows; the "from" and "to" pickers share this one
     * tag.
     */
    private String datePickerTag = "DatePickerDialog";
    /**
     * Written by a date button just before its picker opens, then read by onDateSet to pick the
     * text view that receives the date.
     */
    private String pickerTarget; // "az" or "ta"
    /**
     * Set by the PDF or chart button before its confirm dialog and sent as nemodar_type; it stays
     * "" until one of those buttons is pressed.
     */
    private String reportType = ""; // "pdf" or "chart"

    // ------------------ Lifecycle Methods ------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report__user__problem__pdf);

        // Must run before anything touches the views or lists, because the network callbacks and
        // listeners use these fields, and it also empties both category lists.
        bindViews();

        // Check network and load categories
        if (!new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
        } else {
            // The panel is shown here and hidden in both callbacks of loadCategories, so it covers
            // the whole request either way.
            loadingPanel.setVisibility(View.VISIBLE);
            loadCategories();
        }

        // Listeners are attached even without a network, so the buttons still respond; the submit
        // buttons then repeat their own network check.
        setupButtonListeners();
    }

    // ------------------ Network Methods ------------------
    private void loadCategories() {
        // The session code saved at login. If the key is absent, an empty string is posted and the
        // server's answer decides what happens next.
        String sessionCode = getSharedPreferences("member_logined", MODE_PRIVATE).getString("member_logined_key", "");
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(
                MainActivity.baseUrl + "app_files/registered_route/get_cat_of_problem.php"
        );
        request.addBodyParameter("user_login_session_code", sessionCode);
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError networkError) {
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
                // Second toast shows the library error's text after the generic message.
                Toast.makeText(getApplicationContext(), networkError.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                loadingPanel.setVisibility(View.GONE);
                // The parsed object is turned back into a string because handleCategoriesResponse
                // takes a string and parses it again.
                handleCategoriesResponse(jsonObject.toString());
            }
        });
    }

    private void submitReport() {
        String sessionCode = getSharedPreferences("member_logined", MODE_PRIVATE).getString("member_logined_key", "");
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(
                MainActivity.baseUrl + "app_files/council_route/create_report_problem_pdf.php"
        );
        request.addBodyParameter("user_login_session_code", sessionCode);
        // The spinner position is used directly as an index into categoryIds. This relies on
        // categoryNames, the adapter's source, being index-aligned with categoryIds. Position 0
        // sends cat_id 0, the "all reports" entry. With the categories not loaded the spinner has
        // no position (-1), and the same cat_id 0 is sent.
        int position = categorySpinner.getSelectedItemPosition();
        request.addBodyParameter("cat_id", String.valueOf(position < 0 ? 0 : categoryIds.get(position)));
        request.addBodyParameter("tarikh_az", fromDateText.getText().toString());
        request.addBodyParameter("tarikh_ta", toDateText.getText().toString());
        request.addBodyParameter("nemodar_type", reportType);
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError networkError) {
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(Report_User_Problem_PdfActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                loadingPanel.setVisibility(View.GONE);
                handleReportResponse(jsonObject.toString());
            }
        });
    }

    // ------------------ Response Handling ------------------
    private void handleCategoriesResponse(String response) {
        Toast toast;
        boolean success = false;
        int querySuccess = 0;

        // The server reply is expected to carry "success" and a status code under "query_sucsees".
        // Both are read with getString and then parsed, so numbers and numeric strings are
        // accepted alike.
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                try {
                    success = Integer.parseInt(jsonObj.getString("success")) == 1;
                    // If "success" parses as 1 but this code fails to parse, querySuccess stays 0
                    // and the case 0 message about bad request data is shown. If "success" itself
                    // fails, success stays false and the generic wrong-answer toast is used.
                    querySuccess = Integer.parseInt(jsonObj.getString("query_sucsees"));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

                if (success) {
                    switch (querySuccess) {
                        case 1:
                            JSONArray dataArray = jsonObj.getJSONArray("list_res");
                            // Each element supplies an id and a difficult_name, added to the two
                            // lists at the same index to keep them aligned.
                            int length = dataArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject category = dataArray.getJSONObject(i);
                                categoryIds.add(Integer.parseInt(category.getString("id")));
                                categoryNames.add(category.getString("difficult_name"));
                            }
                            // Put the "all reports" entry at the top of the list
                            Collections.reverse(categoryIds);
                            Collections.reverse(categoryNames);
                            categoryIds.add(0);
                            categoryNames.add("تمامی گزارشات دریافتی");
                            Collections.reverse(categoryIds);
                            Collections.reverse(categoryNames);

                            // Created only after the "all reports" entry is added, so spinner
                            // position 0 always maps to cat_id 0.
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, categoryNames);
                            adapter.setDropDownViewResource(R.layout.spinner_item);
                            categorySpinner.setAdapter(adapter);
                            // Cases that return skip the final toast.show; cases that break leave
                            // a toast for it.
                            return;
                        case 23:
                            // With entries already in the lists, this reply is ignored and the
                            // activity stays open. Otherwise a placeholder entry is added, a toast
                            // is shown and the activity closes.
                            if (categoryIds.size() >= 1) return;
                            categoryIds.add(0);
                            categoryNames.add("شما هنوز دسته بندی را ثبت نکرده اید");
                            Toast.makeText(getApplicationContext(), "برای ثبت محصول ابتدا باید مجموعه ای را ثبت نمایید", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        case 403:
                            Toast.makeText(getApplicationContext(), "لطفا ابتدا به سیستم وارد شوید", Toast.LENGTH_LONG).show();
                            // An unauthenticated reply sends the user to LoginActivity and closes
                            // this screen, so Back does not return here.
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            finish();
                            return;
                        case 404:
                            toast = Toast.makeText(getApplicationContext(), "شما مجوز دسترسی به پنل مدیریت فروشگاهی در سیستم را ندارید", Toast.LENGTH_LONG);
                            break;
                        case 1234:
                            toast = Toast.makeText(getApplicationContext(), "اطلاعات فروشگاه یافت نشد!", Toast.LENGTH_LONG);
                            break;
                        case 0:
                            toast = Toast.makeText(getApplicationContext(), "خطا در داده های ارسالی شما به سرور", Toast.LENGTH_LONG);
                            break;
                        default:
                            // Unknown codes end quietly with no message.
                            return;
                    }
                } else {
                    toast = Toast.makeText(getApplicationContext(), R.string.dont_get_correct_answer, Toast.LENGTH_LONG);
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                // On a parse failure the error message is shown first, then the raw reply text
                // through the final show.
                toast = Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG);
            }
        } else {
            toast = Toast.makeText(getApplicationContext(), R.string.get_incorrect_request_answer, Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * Same reply format as the category handler, plus a report_url field.
     */
    private void handleReportResponse(String response) {
        Toast toast;
        boolean success = false;
        int querySuccess = 0;

        if (response != null && !response.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                try {
                    success = Integer.parseInt(jsonObj.getString("success")) == 1;
                    querySuccess = Integer.parseInt(jsonObj.getString("query_sucsees"));
                    // report_url is read in the same try as the status fields, so a failure here
                    // still keeps any success and querySuccess already parsed.
                    reportUrl = jsonObj.getString("report_url");
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

                if (success) {
                    switch (querySuccess) {
                        case 1:
                            // Not cancelable, so the user must choose: close the activity, or open
                            // the report and stay on this screen.
                            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(Report_User_Problem_PdfActivity.this);
                            confirmDialog.setIcon(R.drawable.invoice_icon);
                            confirmDialog.setTitle("گزارش ثبت شد");
                            confirmDialog.setCancelable(false);
                            confirmDialog.setNegativeButton("بستن", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                            confirmDialog.setPositiveButton("نمایش گزارش", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The network is checked again at tap time because the dialog
                                    // may stay open for a while after the reply.
                                    if (!new NetworkChecker(Report_User_Problem_PdfActivity.this).isNetworkAvailable()) {
                                        Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // ACTION_VIEW on the parsed URL hands the report to whatever
                                    // app handles that link.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(reportUrl));
                                    startActivity(browserIntent);
                                }
                            });
                            Dialog dialog = confirmDialog.create();
                            // The animation style is set on the window after create and before
                            // show, so it applies when the dialog appears.
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            dialog.show();
                            return;
                        case 403:
                            loadingPanel.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                            Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(this, LoginActivity.class));
                            finish();
                            // Called right after finish so the fade animations apply to this exit.
                            overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                            return;
                        default:
                            return;
                    }
                }
                // Replies whose success is not 1 end here without a message, and so do the status
                // codes handled above.
                return;
            } catch (JSONException e) {
                loadingPanel.setVisibility(View.GONE);
                toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
            }
        } else {
            loadingPanel.setVisibility(View.GONE);
            toast = Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG);
        }
        toast.show();
    }

    // ------------------ Helpers ------------------
    private boolean validateDates() {
        // Both date fields must hold at least two characters; a date written by onDateSet, such as
        // "Y/1/5", always passes.
        if (fromDateText.getText().length() < 2 || toDateText.getText().length() < 2) {
            Toast.makeText(this, "تاریخی برای تهیه گزارش را دوباره بررسی نمایید", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void bindViews() {
        categorySpinner = findViewById(R.id.report_user_problem_pdf_spinner_majmoe);
        fromDateText = findViewById(R.id.report_user_problem_pdf_textview_tarikh_az);
        toDateText = findViewById(R.id.report_user_problem_pdf_textview_tarikh_ta);
        submitButton = findViewById(R.id.report_user_problem_pdf_button_sabt);
        fromDateButton = findViewById(R.id.date_button1);
        toDateButton = findViewById(R.id.date_button2);
        chartButton = findViewById(R.id.report_user_problem_pdf_button_sabt2);
        loadingPanel = findViewById(R.id.loadingPanel);

        // Clearing here makes sure both lists start empty before the category reply fills them, so
        // their indexes stay aligned.
        categoryIds.clear();
        categoryNames.clear();
    }

    // ------------------ Click Listener Setup ------------------
    private void setupButtonListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is stored before the dialog appears, so the confirm button sends
                // whichever type was pressed last.
                reportType = "pdf";
                if (pickerTarget == null || pickerTarget.length() < 2) {
                    Toast.makeText(getApplicationContext(), "ابتدا تاریخ ابتدا و انتهای گزارش را انتخاب نمایید", Toast.LENGTH_LONG).show();
                }

                if (!new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(Report_User_Problem_PdfActivity.this);
                    confirmDialog.setMessage("آیا از ساخت گزارش با این مشخصات اطمینان دارید ؟");
                    confirmDialog.setIcon(R.drawable.invoice_icon);
                    confirmDialog.setTitle("دریافت گزارش");
                    confirmDialog.setCancelable(false);
                    confirmDialog.setNegativeButton("خیر", null);
                    // Only the positive button validates the dates and then shows the loading
                    // panel before posting; "No" simply closes the dialog.
                    confirmDialog.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (!validateDates()) {
                                return;
                            }
                            loadingPanel.setVisibility(View.VISIBLE);
                            submitReport();
                        }
                    });
                    Dialog dialog = confirmDialog.create();
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    dialog.show();
                }
            }
        });

        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Identical to the PDF button except for the report type sent to the same server
                // script.
                reportType = "chart";
                if (pickerTarget == null || pickerTarget.length() < 2) {
                    Toast.makeText(getApplicationContext(), "ابتدا تاریخ ابتدا و انتهای گزارش را انتخاب نمایید", Toast.LENGTH_LONG).show();
                }

                if (!new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(Report_User_Problem_PdfActivity.this);
                    confirmDialog.setMessage("آیا از ساخت گزارش با این مشخصات اطمینان دارید ؟");
                    confirmDialog.setIcon(R.drawable.invoice_icon);
                    confirmDialog.setTitle("دریافت گزارش");
                    confirmDialog.setCancelable(false);
                    confirmDialog.setNegativeButton("خیر", null);
                    confirmDialog.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (!validateDates()) {
                                return;
                            }
                            loadingPanel.setVisibility(View.VISIBLE);
                            submitReport();
                        }
                    });
                    Dialog dialog = confirmDialog.create();
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    dialog.show();
                }
            }
        });

        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the picker opens, so onDateSet writes the result into the "from"
                // field.
                pickerTarget = "az";
                // The picker opens on today's Persian date.
                com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar calendar = new com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar();
                DatePickerDialog.newInstance(
                        Report_User_Problem_PdfActivity.this,
                        calendar.getPersianYear(),
                        calendar.getPersianMonth(),
                        calendar.getPersianDay()
                ).show(getFragmentManager(), datePickerTag);
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the "to" field as the target for the next onDateSet.
                pickerTarget = "ta";
                com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar calendar = new com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar();
                DatePickerDialog.newInstance(
                        Report_User_Problem_PdfActivity.this,
                        calendar.getPersianYear(),
                        calendar.getPersianMonth(),
                        calendar.getPersianDay()
                ).show(getFragmentManager(), datePickerTag);
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so monthOfYear 0 is written as month 1. Nothing is
        // zero-padded, so the first day of the first month appears as "Y/1/1".
        String dateString = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
        // Any value other than "az" goes to the "to" field; pickerTarget is always set by a date
        // button before its picker can call here.
        if (pickerTarget.equals("az")) {
            fromDateText.setText(dateString);
        } else {
            toDateText.setText(dateString);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled by the individual button listeners
    }
}
