/*
 * Lets a user change a reported problem's status, write notes for the reporter and for a referral
 * unit, and optionally refer the problem to a unit of an organisation, with the form prefilled
 * from intent extras. onCreate reads the extras, bindViews fills the form from them, and the
 * organisation list is fetched straight away. Picking an organisation fetches its unit list
 * through the same endpoint, and both replies pass through handleListResponse. The listsLoaded
 * flag links these steps: it stops organisation picks from fetching units until the first list has
 * arrived, and it decides which spinner gets preselected. Submitting posts the form and passes the
 * reply to handleStatusChangeResponse, which closes the screen on success.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Edit_Problem_StatusActivity extends AppCompatActivity {

    private Spinner statusSpinner, erjaSazmanSpinner, erjaVahedSpinner;
    private EditText userDescInput, erjaDescInput;
    private LinearLayout loadingPanel, erjaLayout;
    private Button changeStatusButton;
    private CheckBox canSeeStatusCheckbox, erjaCheckbox;
    /**
     * problemId, vahedErjaId and sazmanId come from the extras. sazmanId is then overwritten
     * whenever the user picks an organisation, and it is the value loadSazmanVahedList sends.
     */
    private int problemId, vahedErjaId, sazmanId;
    private String status, canSeeStatus, descForVahed, descForUser;
    /**
     * Parallel lists: index i of each ids list belongs to index i of its names list and to spinner
     * position i. Index 0 always holds the placeholder with id 0.
     */
    private ArrayList<Integer> sazmanIds = new ArrayList<>(), vahedIds = new ArrayList<>();
    private ArrayList<String> sazmanNames = new ArrayList<>(), vahedNames = new ArrayList<>();
    /**
     * Stays false until the first list reply has been parsed. Until then, organisation spinner
     * events are ignored and the organisation (not the unit) spinner is the one preselected.
     */
    private Boolean listsLoaded = false;

    /**
     * Handles the reply to the status update. Only success 1 acts; inside it, query_sucsees 1, 403
     * and 3 each get their own branch. Any other reply only makes the change button usable again.
     */
    private void handleStatusChangeResponse(String result) {
        if (result == null || result.isEmpty()) {
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در اتصال صحیح با سرور", Toast.LENGTH_LONG).show();
            changeStatusButton.setEnabled(true);
            return;
        }

        try {
            JSONObject jObject = new JSONObject(result);
            int success = 0;
            int queryState = 0;
            // If either field is missing or not numeric, both stay 0, so the reply counts as an
            // unlisted one and only makes the button usable again.
            try {
                success = Integer.parseInt(jObject.getString("success"));
                queryState = Integer.parseInt(jObject.getString("query_sucsees"));
            } catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            if (success == 1) {
                if (queryState == 1) {
                    loadingPanel.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "تغییر وضعیت با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                    // RESULT_OK is set before finish so that it reaches the activity receiving
                    // this screen's result.
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                } else if (queryState == 403) {
                    loadingPanel.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                    Toast.makeText(getApplicationContext(), "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                    changeStatusButton.setEnabled(true);
                    // An expired or missing login sends the user to LoginActivity and closes this
                    // form, so the typed changes are not kept.
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                    overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                } else if (queryState == 3) {
                    loadingPanel.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "تعداد ورود غیر مجاز", Toast.LENGTH_LONG).show();
                    changeStatusButton.setEnabled(true);
                } else {
                    changeStatusButton.setEnabled(true);
                }
            } else {
                changeStatusButton.setEnabled(true);
            }
        } catch (JSONException e) {
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "مشکل در پارس نتیجه!!!", Toast.LENGTH_LONG).show();
            changeStatusButton.setEnabled(true);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses a list reply and fills the organisation spinner (listType "sazman") or the unit
     * spinner ("vahed"). Any other listType returns before listsLoaded is set. The success and
     * query_sucsees codes are read the same way as in handleStatusChangeResponse.
     */
    private void handleListResponse(String result, String listType) {
        if (result == null || result.isEmpty()) {
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "خطا در اتصال صحیح با سرور", Toast.LENGTH_LONG).show();
            changeStatusButton.setEnabled(true);
            return;
        }

        try {
            JSONObject jObject = new JSONObject(result);
            int success = 0;
            int queryState = 0;
            try {
                success = Integer.parseInt(jObject.getString("success"));
                queryState = Integer.parseInt(jObject.getString("query_sucsees"));
            } catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            if (success == 1) {
                if (queryState == 1) {
                    loadingPanel.setVisibility(View.GONE);
                    // The organisation list is read for every list type
                    JSONArray jsonArray = jObject.getJSONArray("list_res_sazman");
                    int sazmanSize = jsonArray.length();
                    JSONObject o;
                    switch (listType) {
                        case "sazman":
                            sazmanIds.add(0);
                            sazmanNames.add("انتخاب نمایید");
                            for (int i = 0; i < sazmanSize; i++) {
                                o = jsonArray.getJSONObject(i);
                                sazmanIds.add(Integer.parseInt(o.getString("id")));
                                sazmanNames.add(o.getString("name_sazman"));
                            }
                            ArrayAdapter<String> adapterSazman = new ArrayAdapter<>(getApplicationContext(),
                                    R.layout.spinner_item, sazmanNames);
                            adapterSazman.setDropDownViewResource(R.layout.spinner_item);
                            erjaSazmanSpinner.setAdapter(adapterSazman);
                            // This preselection runs only while listsLoaded is still false, that
                            // is, for the first organisation reply. Example: sazmanId 7 and reply
                            // ids [3, 7] give sazmanIds [0, 3, 7], so position 2 is selected.
                            if (!listsLoaded && problemId > 0) {
                                for (int i = 0; i < sazmanIds.size(); i++) {
                                    if (sazmanIds.get(i) == sazmanId) {
                                        erjaSazmanSpinner.setSelection(i);
                                        break;
                                    }
                                }
                            }
                            break;
                        case "vahed":
                            jsonArray = jObject.getJSONArray("list_res_vahed");
                            int vahedSize = jsonArray.length();
                            // Unit lists are cleared first because a new unit list is fetched
                            // every time the organisation changes.
                            vahedIds.clear();
                            vahedNames.clear();
                            vahedIds.add(0);
                            vahedNames.add("واحد را انتخاب نمایید");
                            for (int i = 0; i < vahedSize; i++) {
                                o = jsonArray.getJSONObject(i);
                                vahedIds.add(Integer.parseInt(o.getString("id")));
                                vahedNames.add(o.getString("name_vahed"));
                            }
                            ArrayAdapter<String> adapterVahed = new ArrayAdapter<>(getApplicationContext(),
                                    R.layout.spinner_item, vahedNames);
                            adapterVahed.setDropDownViewResource(R.layout.spinner_item);
                            erjaVahedSpinner.setAdapter(adapterVahed);
                            // listsLoaded is already true by the time any unit reply arrives, so
                            // the stored vahedErjaId is matched against each freshly loaded unit
                            // list. If it is absent, the placeholder stays selected.
                            if (listsLoaded && problemId > 0) {
                                for (int i = 0; i < vahedIds.size(); i++) {
                                    if (vahedIds.get(i) == vahedErjaId) {
                                        erjaVahedSpinner.setSelection(i);
                                        break;
                                    }
                                }
                            }
                            break;
                        default:
                            return;
                    }
                    // Set only after a spinner has been filled, so the organisation spinner's
                    // selection events are ignored until this point.
                    listsLoaded = true;
                } else if (queryState == 403) {
                    loadingPanel.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                    changeStatusButton.setEnabled(true);
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                    overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                } else if (queryState == 3) {
                    loadingPanel.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "تعداد ورود غیر مجاز", Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "مشکل در پارس نتیجه!!!", Toast.LENGTH_LONG).show();
            changeStatusButton.setEnabled(true);
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds and posts the status update from the current form state. The loading panel is shown
     * by the click handler before this runs.
     */
    private void submitStatusChange() {
        int erjaId = 0;
        // Example: with vahedIds [0, 12, 15] and unit position 2, erjaId is 15. If no unit list
        // has loaded, or the referral box is unchecked, it stays or becomes 0, so 0 means no
        // referral.
        if (vahedIds.size() > 0) {
            erjaId = vahedIds.get(erjaVahedSpinner.getSelectedItemPosition());
        }
        if (!erjaCheckbox.isChecked()) {
            erjaId = 0;
        }

        int canSeeStatus = 0;
        if (canSeeStatusCheckbox.isChecked()) {
            canSeeStatus = 1;
        }

        // The button stays disabled until the reply handler or onError enables it again, which
        // blocks repeated submissions while a request is pending.
        changeStatusButton.setEnabled(false);
        SessionManager sessionManager = new SessionManager(this);
        String session_code = sessionManager.getLoginKey();

        // Urls
        String url = MainActivity.baseUrl + "app_files/council_route/update_problem_status.php";
        ANRequest.PostRequestBuilder request =
                AndroidNetworking.post(url);
        request.addBodyParameter("user_login_session_code", session_code);
        // The status is sent as the selected spinner text, not as its position.
        request.addBodyParameter("status", statusSpinner.getSelectedItem().toString());
        request.addBodyParameter("desc_for_user", userDescInput.getText().toString());
        request.addBodyParameter("vahed_erja", String.valueOf(erjaId));
        request.addBodyParameter("desc_for_vahed_ejra", erjaDescInput.getText().toString());
        request.addBodyParameter("user_can_see_status", String.valueOf(canSeeStatus));
        request.addBodyParameter("id_for_edit", String.valueOf(problemId));
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                loadingPanel.setVisibility(View.GONE);
                handleStatusChangeResponse(response.toString());
            }

            @Override
            public void onError(ANError networkError) {
                changeStatusButton.setEnabled(true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(Edit_Problem_StatusActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts the current sazmanId with the login key and passes the JSON reply and listType on to
     * handleListResponse. On the first call sazmanId still holds the value from the extras.
     */
    private void loadSazmanVahedList(final String listType) {
        SessionManager sessionManager = new SessionManager(this);
        String session_code = sessionManager.getLoginKey();

        // Urls
        String url = MainActivity.baseUrl + "app_files/council_route/get_sazman_vahed_list.php";
        ANRequest.PostRequestBuilder request =
                AndroidNetworking.post(url);
        request.addBodyParameter("user_login_session_code", session_code);
        request.addBodyParameter("sazman_id", String.valueOf(sazmanId));
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                loadingPanel.setVisibility(View.GONE);
                handleListResponse(response.toString(), listType);
            }

            @Override
            public void onError(ANError networkError) {
                changeStatusButton.setEnabled(true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(Edit_Problem_StatusActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void bindViews() {
        statusSpinner = findViewById(R.id.edit_problem_spinner_status);
        userDescInput = findViewById(R.id.edit_problem_txt_desc_for_user);
        canSeeStatusCheckbox = findViewById(R.id.edit_problem_checkbox_user_can_see_status);
        changeStatusButton = findViewById(R.id.edit_problem_btn_change_status);
        loadingPanel = findViewById(R.id.loadingPanel);
        erjaCheckbox = findViewById(R.id.edit_problem_checkbox_erja);
        erjaLayout = findViewById(R.id.edit_problem_lin_erja_main);
        erjaSazmanSpinner = findViewById(R.id.edit_problem_spinner_erja_sazman);
        erjaVahedSpinner = findViewById(R.id.edit_problem_spinner_erja_vahed);
        erjaDescInput = findViewById(R.id.edit_problem_txt_vahed_erja);

        // The status spinner is filled from the list_vaziat_array resource, and the incoming
        // status text is selected by matching it against those entries.
        int spinnerPosition = 0;
        //create an adapter to describe how the items are displayed, adapters are used in several places in android.
        //There are multiple variations of this, but this is the basic variant.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.list_vaziat_array, android.R.layout.simple_spinner_item);
        //set the spinners adapter to the previously created one.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(adapter);
        if (status != null) {
            spinnerPosition = adapter.getPosition(status);
            statusSpinner.setSelection(spinnerPosition);
        }
        userDescInput.setText(descForUser);
        erjaDescInput.setText(descForVahed);
        // bindViews reads status, descForUser, descForVahed and canSeeStatus, so it must run after
        // onCreate has read them from the extras.
        if (canSeeStatus.equals("1")) {
            canSeeStatusCheckbox.setChecked(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit__problem__status);

        try {
            // A missing bundle or a non-numeric id throws here and calls finish(). finish() only
            // schedules closing, so the rest of onCreate still runs afterwards.
            Bundle bd = getIntent().getExtras();
            problemId = Integer.parseInt(bd.getString("id_for_edit", "0"));
            status = bd.getString("status", "0");
            canSeeStatus = bd.getString("user_can_see_status", "0");
            descForVahed = bd.getString("desc_for_vahed_ejra", "0");
            descForUser = bd.getString("desc_for_user", "0");
            vahedErjaId = Integer.parseInt(bd.getString("vahed_erja_id", "0"));
            sazmanId = Integer.parseInt(bd.getString("sazman_id", "0"));
        } catch (Exception e) {
            finish();
        }

        bindViews();
        // The checkbox is set before its listener is attached below, so only the no-referral case
        // changes the panel's visibility here.
        if (vahedErjaId > 0) {
            erjaCheckbox.setChecked(true);
        } else {
            erjaLayout.setVisibility(View.GONE);
        }
        loadingPanel.setVisibility(View.VISIBLE);
        loadSazmanVahedList("sazman");

        // Events
        changeStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingPanel.setVisibility(View.VISIBLE);
                submitStatusChange();
            }
        });

        erjaCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                erjaLayout.setVisibility(erjaCheckbox.isChecked() ? View.VISIBLE : View.GONE);
            }
        });

        erjaSazmanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips selection events that arrive before the first organisation list has been
                // processed.
                if (!listsLoaded) {
                    return;
                }
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (!networkChecker.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                } else {
                    // Position 0 is the placeholder with id 0, so choosing it requests units for
                    // organisation id 0.
                    sazmanId = sazmanIds.get(erjaSazmanSpinner.getSelectedItemPosition());
                    loadingPanel.setVisibility(View.VISIBLE);
                    loadSazmanVahedList("vahed");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


}
