/*
 * Drives the job-ad screens against the test server: reaching the list from home, paging and
 * searching it, opening an ad's details, posting a new ad, and refusing incomplete ones. Each test
 * signs in or starts from home, launches or follows an activity, and waits on views until the
 * server's answers appear, so assertions only run after the asynchronous loads. The shared fill
 * helper waits for the category spinner before typing. Its fixed subject is both the title checked
 * after a successful post and the record that must not exist after refused ones.
 */
package com.syveza.shora_baghershahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;


/** Job ads: their list, an ad's details and the form that posts one. */
public class RecruitmentTest extends DirectoryTestBase {

    @Test
    public void adsPageAndANewSearchStartsFromTheFirstPage() throws Exception {
        // The list is reached through the home screen's dialog rather than launched directly, so
        // this entry point is covered too.
        tapInDialog(home(1), R.id.bt_estekhdami, R.id.btn_show_estekhdam);
        List_RecruitmentActivity screen = follow(List_RecruitmentActivity.class);
        // The first page holds 30 rows, and row 0 carries the title of ad number 33 with its
        // category label.
        View first = row(list(screen, 30), 0);
        assertEquals("آگهی استخدام شماره 33", text(first, R.id.row_recruitment_txt_tittle));
        assertEquals("خدمات فنی", text(first, R.id.row_recruitment_txt_cat_name));
        // Scrolling to the 30th row (index 29) loads the next page, after which the list must hold
        // 35 rows, 5 more than before.
        list(screen, 30).scrollToPosition(29);
        list(screen, 35);
        // A search replaces the paged rows, so one matching ad leaves exactly one row.
        search(screen, "حسابدار");
        assertEquals("حسابدار مسلط به نرم افزار", text(row(list(screen, 1), 0), R.id.row_recruitment_txt_tittle));
        // A query with no match still gives one row, whose title is the not-found message, so the
        // count is 1 rather than 0.
        search(screen, "خلبان");
        assertEquals("موردی یافت نشد", text(row(list(screen, 1), 0), R.id.row_recruitment_txt_tittle));
    }

    @Test
    public void laterPagesAddNoPlaceholderAndAreDroppedAfterANewSearch() throws Exception {
        // The shared check gets this screen's list route, a row maker for the replies it fakes,
        // and two search terms.
        laterPagesAddNoPlaceholderAndAreDroppedAfterANewSearch(List_RecruitmentActivity.class, "app_files/registered_route/get_recruitment_list.php", RecruitmentTest::ad, "آگهی", "حسابدار");
    }

    @Test
    public void anAdShowsItsDetails() throws Exception {
        signIn(1);
        // Launched directly after signing in, skipping the home dialog used by the first test.
        List_RecruitmentActivity screen = launch(List_RecruitmentActivity.class);
        list(screen, 30);
        search(screen, "فروشنده");
        // The search leaves a single row, so tapping row 0 opens that ad.
        row(list(screen, 1), 0).performClick();
        Show_Recruitment_DetailsActivity ad = follow(Show_Recruitment_DetailsActivity.class);
        // The details arrive asynchronously, so the subject is awaited before any other field is
        // read.
        waitUntil("the ad", () -> text(ad, R.id.show_recruitment_details_txt_subject).equals("استخدام فروشنده خانم"));
        assertEquals("فروشندگی", text(ad, R.id.show_recruitment_details_txt_cat));
        assertEquals("دیپلم", text(ad, R.id.show_recruitment_details_txt_tahsilat));
        assertEquals("خانم", text(ad, R.id.show_recruitment_details_txt_gender));
        assertEquals("1403/05/12", text(ad, R.id.show_recruitment_details_txt_date));
        // Tapping the phone field copies the number, which the clipboard must then hold.
        ad.findViewById(R.id.show_recruitment_details_txt_phone).performClick();
        assertEquals("09124440001", copied());
    }

    @Test
    public void aPostedAdIsListedWithItsLabels() throws Exception {
        signIn(1);
        // The new-ad button on the list screen opens the form.
        launch(List_RecruitmentActivity.class).findViewById(R.id.elite_list_txt_new_reqActivity).performClick();
        Send_Recruitment_ReqActivity form = follow(Send_Recruitment_ReqActivity.class);
        fill(form, "یک شرکت بازرگانی به حسابدار خانم با سابقه کار برای دفتر مرکزی نیازمند است");
        ((Spinner) form.findViewById(R.id.send_recruitment_req_spinner_cat_id)).setSelection(3);
        ((Spinner) form.findViewById(R.id.send_recruitment_req_spinner_tahsilat)).setSelection(4);
        ((Spinner) form.findViewById(R.id.send_recruitment_req_spinner_sex)).setSelection(1);
        ((Spinner) form.findViewById(R.id.send_recruitment_req_spinner_insurance)).setSelection(0);
        // The picture button opens the picker, and pickPicture feeds it the named file as the
        // chosen image.
        form.findViewById(R.id.send_recruitment_req_img_pic).performClick();
        pickPicture(form, "photo_purple.png");
        form.findViewById(R.id.send_recruitment_req_btn_submit).performClick();
        // The form finishes only once the server has accepted the ad, and it must report RESULT_OK
        // to its caller.
        waitUntil("the ad sent", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // A fresh list launch must show the new ad first, with category position 3 shown as its
        // label.
        List_RecruitmentActivity screen = launch(List_RecruitmentActivity.class);
        View first = row(list(screen, 30), 0);
        assertEquals("اداری و حسابداری", text(first, R.id.row_recruitment_txt_cat_name));
        first.performClick();
        Show_Recruitment_DetailsActivity ad = follow(Show_Recruitment_DetailsActivity.class);
        // Spinner positions map to shown labels: education 4 gives the degree text, sex 1 gives
        // the female label, and insurance 0 gives the "none" label.
        waitUntil("the ad", () -> text(ad, R.id.show_recruitment_details_txt_subject).equals("استخدام حسابدار خانم"));
        assertEquals("لیسانس", text(ad, R.id.show_recruitment_details_txt_tahsilat));
        assertEquals("خانم", text(ad, R.id.show_recruitment_details_txt_gender));
        assertEquals("ندارد", text(ad, R.id.show_recruitment_details_txt_insurance));
    }

    @Test
    public void incompleteAdsAreRefused() throws Exception {
        signIn(1);
        Send_Recruitment_ReqActivity form = launch(Send_Recruitment_ReqActivity.class);
        View submit = form.findViewById(R.id.send_recruitment_req_btn_submit);
        // A two-word description is refused first, before the category is checked.
        fill(form, "حسابدار خانم");
        submit.performClick();
        assertEquals("توضیحات مناسبی را برای آگهی خود وارد نمایید", lastToast());
        // With a long enough description, the untouched category spinner is the next thing
        // refused.
        fill(form, "یک شرکت بازرگانی به حسابدار خانم با سابقه کار برای دفتر مرکزی نیازمند است");
        submit.performClick();
        assertEquals("لطفا زمینه مورد نیاز جهت استخدام را انتخاب نمایید", lastToast());
        // Neither refused attempt may leave the fill helper's subject on the server.
        assertNull(server.find("recruitments", "subject", "استخدام حسابدار خانم"));
    }

    /** An ad row of a list reply made up by a test's own route. */
    private static JSONObject ad(int id) throws JSONException {
        // The id feeds both the row id and the subject text, so each made-up row is told apart by
        // its number, and the image address is left empty.
        return new JSONObject().put("id", id).put("subject", "آگهی " + id).put("cat_name", "خدمات فنی").put("date", "1403/04/10").put("image_address", "");
    }

    private void fill(Activity form, String description) {
        // The categories come from the server, so the spinner must hold its 4 entries before
        // anything else is filled.
        waitUntil("the categories", () -> ((Spinner) form.findViewById(R.id.send_recruitment_req_spinner_cat_id)).getCount() == 4);
        ((EditText) form.findViewById(R.id.send_recruitment_req_txt_subject)).setText("استخدام حسابدار خانم");
        ((EditText) form.findViewById(R.id.send_recruitment_req_txt_description)).setText(description);
        ((EditText) form.findViewById(R.id.send_recruitment_req_txt_phone)).setText("09128889900");
    }
}
