/*
 * Signs in as user 2 and drives the council screens: the paged, searchable report list, the tabbed
 * report view with its details, pictures, location and comments, the status editor, and the
 * citizen's view of the outcome. openReport and layOut give each tab's fragments their views
 * before the test waits for loaded text. Results from child screens are handed back with
 * returnResult so the parent reloads. Several tests replace a server route to answer with
 * failures, refusals or late replies and check that buttons come back and nothing breaks.
 */
package com.syveza.shora_baghershahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.neshan.core.LngLat;
import org.neshan.ui.MapView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.CouncilServer;

/** A council member finds reports, reads them, comments on them, and sets their status and referral. */
public class ReportCouncilTest extends ReportTestBase {

    /**
     * Signs in, opens the report with the given id, lays out the pager so its fragments have
     * views, and returns once the subject is filled.
     */
    private Tabed_Difficult_Activity openReport(String id) throws Exception {
        signIn(2);
        Tabed_Difficult_Activity report = launch(Tabed_Difficult_Activity.class, "id", id);
        layOut(report);
        TextView subject = report.findViewById(R.id.fragment_difficult_details_TextView_onvan);
        waitUntil("the details", () -> subject.getText().length() > 0);
        return report;
    }

    /**
     * Reads a TextView's text from an activity, used for the detail fields.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void councilSearchesAndPagesReportsAndOpensOneWithEveryDetail() throws Exception {
        signIn(2);
        // Opens the list with the show_public_place extra set to "0".
        List_ProblemsActivity reports = launch(List_ProblemsActivity.class, "show_public_place", "0");
        RecyclerView list = reports.findViewById(R.id.recycler_view_last_problem);
        waitUntil("the first page", () -> list.getAdapter() != null);
        // The first page holds 30 reports; the next page then loads without any scroll by the test
        // and brings the total to 36.
        assertEquals(30, list.getAdapter().getItemCount());
        waitUntil("the second page", () -> rows(list).size() > 30);
        assertEquals(36, list.getAdapter().getItemCount());

        Toolbar toolbar = reports.findViewById(R.id.toolbar);
        waitUntil("the search box", () -> toolbar.getMenu().findItem(R.id.action_search) != null);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // A two-letter query is refused with a minimum-length toast, while the four-letter one is
        // sent and matches one report.
        search.setQuery("چا", true);
        assertEquals("حداقل 3 کاراکتر را برای جستجو وارد نمایید", lastToast());
        search.setQuery("چاله", true);
        waitUntil("the search result", () -> list.getAdapter().getItemCount() == 1);

        row(list, "چاله بزرگ در خیابان امام").performClick();
        Tabed_Difficult_Activity report = follow(Tabed_Difficult_Activity.class);
        layOut(report);
        waitUntil("the details", () -> text(report, R.id.fragment_difficult_details_TextView_onvan).equals("چاله بزرگ در خیابان امام"));
        // All text in the report pager is gathered, and each expected value only has to appear
        // somewhere in it, whichever tab it is on.
        String shown = texts(report.findViewById(R.id.viewpager_gozaresh));
        for (String field : new String[] {"علی رضایی", "09120000001", "معابر و آسفالت", "خیابان امام، روبروی مسجد جامع",
                "1403/02/10 09:15", "ارجاع به واحد مربوطه", "نمایش داده می شود", "واحد عمران", "شهرداری باقرشهر",
                "لطفا تا پایان هفته ترمیم شود", "گزارش شما به واحد عمران ارجاع شد", "کارشناس واحد برای بازدید اعزام شد", "حسن کریمی"}) {
            assertTrue(field + " in\n" + shown, shown.contains(field));
        }

        // For this viewer, the first picture row's delete icon is hidden.
        assertEquals(View.GONE, rows(report.findViewById(R.id.my_recycler_view_pictures)).get(0)
                .findViewById(R.id.row_admin_cat_list_img_delete).getVisibility());
        // The selected-state tint of the tab icons must differ from colorPrimary.
        int[] selected = {android.R.attr.state_selected};
        assertTrue(((TabLayout) report.findViewById(R.id.tabs_gozaresh)).getTabIconTint().getColorForState(selected, 0)
                != report.getColor(R.color.colorPrimary));
        // Tapping a picture starts the viewer with the full image URL, built from the server's
        // base URL and the image path.
        rows(report.findViewById(R.id.my_recycler_view_pictures)).get(0).performClick();
        Intent photo = shadowOf(app).getNextStartedActivity();
        assertEquals(server.baseUrl() + "app_files/images/photo_red.png", photo.getStringExtra("full_pic_address"));
        // The location button opens the map centred on the report's point, with latitude as y and
        // longitude as x, within 1e-6.
        report.findViewById(R.id.fragment_difficult_details_img_location).performClick();
        User_Select_Location_MapActivity place = follow(User_Select_Location_MapActivity.class);
        LngLat centre = ((MapView) place.findViewById(R.id.map)).getFocalPointPosition();
        assertEquals(35.5321, centre.getY(), 1e-6);
        assertEquals(51.4012, centre.getX(), 1e-6);
    }

    @Test
    public void aCommentIsAddedAndShownInTheCommentsTab() throws Exception {
        // Report 40 has a seeded comment, shown with its author in the comments tab.
        Tabed_Difficult_Activity report = openReport("40");
        RecyclerView comments = report.findViewById(R.id.difficult_comment_fragment_recycler_view_last_comments);
        waitUntil("the comments", () -> comments.getAdapter() != null);
        assertTrue(texts(row(comments, "این مورد در جلسه هفته آینده بررسی شود")).contains("مریم احمدی"));

        report.findViewById(R.id.fab_add_difficult_comment).performClick();
        Add_Problem_CommentActivity add = follow(Add_Problem_CommentActivity.class);
        ((EditText) add.findViewById(R.id.add_Problem_comment_editText_comment_body)).setText("بله");
        // A one-word comment is refused with a toast and sends nothing.
        add.findViewById(R.id.add_Problem_button_sabt_Problem_comment).performClick();
        assertEquals("نظر به درستی وارد نشده", lastToast());
        ((EditText) add.findViewById(R.id.add_Problem_comment_editText_comment_body)).setText("پیمانکار تا فردا معرفی شود");
        add.findViewById(R.id.add_Problem_button_sabt_Problem_comment).performClick();
        // The comment screen finishes once the server has accepted it, and passing its result back
        // makes the comments tab reload with the new text.
        waitUntil("the comment is sent", add::isFinishing);
        returnResult(add, report);
        waitUntil("the new comment", () -> shows(comments, "پیمانکار تا فردا معرفی شود"));
    }

    @Test
    public void aReportWithoutCommentsShowsTheirPlaceholder() throws Exception {
        // Report 41 has no comments, so finding the placeholder row is the whole check.
        Tabed_Difficult_Activity report = openReport("41");
        RecyclerView comments = report.findViewById(R.id.difficult_comment_fragment_recycler_view_last_comments);
        waitUntil("the comments", () -> comments.getAdapter() != null);
        row(comments, "بدون کامنت");
    }

    @Test
    public void theNewStatusAndReferralReachTheListAndTheCitizen() throws Exception {
        signIn(2);
        List_ProblemsActivity reports = launch(List_ProblemsActivity.class);
        RecyclerView list = reports.findViewById(R.id.recycler_view_last_problem);
        waitUntil("the list", () -> list.getAdapter() != null);
        row(list, "خاموشی چراغ های پارک").performClick();
        Tabed_Difficult_Activity report = follow(Tabed_Difficult_Activity.class);
        layOut(report);
        waitUntil("the details", () -> text(report, R.id.fragment_difficult_details_TextView_onvan).length() > 0);

        // The status button opens the editor, whose organisation spinner is filled from the
        // server.
        report.findViewById(R.id.btn_taghyr_vaziat).performClick();
        Edit_Problem_StatusActivity edit = follow(Edit_Problem_StatusActivity.class);
        Spinner orgs = edit.findViewById(R.id.edit_problem_spinner_erja_sazman);
        Spinner units = edit.findViewById(R.id.edit_problem_spinner_erja_vahed);
        waitUntil("the organisations", () -> orgs.getAdapter() != null);
        ((Spinner) edit.findViewById(R.id.edit_problem_spinner_status)).setSelection(3);
        ((EditText) edit.findViewById(R.id.edit_problem_txt_desc_for_user)).setText("تعمیر چراغ ها آغاز شد");
        ((CheckBox) edit.findViewById(R.id.edit_problem_checkbox_user_can_see_status)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.edit_problem_checkbox_erja)).setChecked(true);
        // Choosing organisation 2 loads that organisation's units, which must number exactly 2
        // before unit 1 is chosen.
        orgs.setSelection(2);
        layOut(edit);
        waitUntil("the units of the organisation", () -> units.getAdapter() != null && units.getAdapter().getCount() == 2);
        units.setSelection(1);
        ((EditText) edit.findViewById(R.id.edit_problem_txt_vahed_erja)).setText("لامپ های سوخته تعویض شود");
        edit.findViewById(R.id.edit_problem_btn_change_status).performClick();
        // The editor finishes only once the status is saved, and its result makes the report
        // reload its details.
        waitUntil("the status is saved", edit::isFinishing);
        returnResult(edit, report);
        // Status position 3 shows as "in progress", and the chosen unit shows as the referral.
        waitUntil("the new status", () -> text(report, R.id.fragment_difficult_details_TextView_vaziat).equals("در حال انجام"));
        assertEquals("واحد روشنایی", text(report, R.id.fragment_difficult_details_TextView_vahed_erja));

        // Leaving the report hands its result to the list, which reloads and shows the new status
        // on that row.
        report.onBackPressed();
        returnResult(report, reports);
        waitUntil("the list reloads", () -> shows(list, "خاموشی چراغ های پارک")
                && texts(row(list, "خاموشی چراغ های پارک")).contains("در حال انجام"));

        // Signing in as user 1 shows the same report in the citizen's list with the status,
        // organisation, unit and note.
        signIn(1);
        User_Problem_ListActivity mine = launch(User_Problem_ListActivity.class);
        RecyclerView myList = mine.findViewById(R.id.recycler_view_last_problem);
        waitUntil("the citizen's list", () -> myList.getAdapter() != null);
        String answered = texts(row(myList, "خاموشی چراغ های پارک"));
        for (String shown : new String[] {"وضعیت : در حال انجام", "ارجاع شده به : اداره برق", "واحد : واحد روشنایی",
                "یادداشت برای شما : تعمیر چراغ ها آغاز شد"}) {
            assertTrue(answered, answered.contains(shown));
        }
    }

    @Test
    public void theCouncilsListStopsAtItsLastPage() throws Exception {
        signIn(2);
        // The shared last-page check runs against the council's own list route.
        listStopsAtItsLastPage(List_ProblemsActivity.class, "app_files/council_route/get_problem_list.php");
    }

    @Test
    public void detailsThatFailOrAreRefusedOfferAReload() throws Exception {
        // Each of three bad answers must bring back the reload button: a thrown error, a success
        // flag with query code 320, and a plain failure.
        String path = "app_files/council_route/get_problem_detailes.php";
        server.on(path, r -> {
            throw new Exception("the server is down");
        });
        signIn(2);
        Tabed_Difficult_Activity report = launch(Tabed_Difficult_Activity.class, "id", "40");
        layOut(report);
        View reload = report.findViewById(R.id.difficult_details_fragment_btn_reload);
        waitUntil("the reload button after a failure", () -> reload.getVisibility() == View.VISIBLE);
        server.on(path, r -> new JSONObject().put("success", 1).put("query_sucsees", 320));
        // A click on reload asks again with the route that was just swapped in.
        reload.performClick();
        waitUntil("the reload button after a refusal", () -> reload.getVisibility() == View.VISIBLE);
        server.on(path, r -> new JSONObject().put("success", 0).put("query_sucsees", 0));
        reload.performClick();
        waitUntil("the reload button after an unusable answer", () -> reload.getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingAReportBeforeItsAnswersComeIsQuiet() throws Exception {
        signIn(2);
        // asked counts the two detail and comment requests, and left holds both replies until the
        // screen has been destroyed.
        CountDownLatch asked = new CountDownLatch(2), left = new CountDownLatch(1);
        CouncilServer.Route sessionEndedOnceLeft = r -> {
            asked.countDown();
            // Each reply waits for the screen to be gone and then answers Forbidden, so the app
            // handles a session-ended reply on a destroyed screen.
            left.await(10, TimeUnit.SECONDS);
            throw new CouncilServer.Forbidden();
        };
        server.on("app_files/council_route/get_problem_detailes.php", sessionEndedOnceLeft);
        server.on("app_files/council_route/get_problem_comments_from_id.php", sessionEndedOnceLeft);
        ActivityController<Tabed_Difficult_Activity> report = Robolectric.buildActivity(Tabed_Difficult_Activity.class,
                new Intent(app, Tabed_Difficult_Activity.class).putExtra("id", "40")).setup();
        layOut(report.get());
        // Both requests must be in flight before the activity is torn down, so the late replies
        // really arrive after destruction.
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        report.pause().stop().destroy();
        left.countDown();
        // The test waits 1.5 seconds after releasing the replies, and passes if nothing fails
        // while they are handled.
        long end = System.currentTimeMillis() + 1500;
        waitUntil("the late answers", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void aStatusChangeThatIsNotSavedCanBeSentAgain() throws Exception {
        signIn(2);
        Edit_Problem_StatusActivity edit = launch(Edit_Problem_StatusActivity.class, "id_for_edit", "41");
        Spinner orgs = edit.findViewById(R.id.edit_problem_spinner_erja_sazman);
        waitUntil("the organisations", () -> orgs.getAdapter() != null);
        View change = edit.findViewById(R.id.edit_problem_btn_change_status);
        // Three answers that do not count as a save: success with code 3, success with code 320,
        // and failure.
        for (int[] answer : new int[][] {{1, 3}, {1, 320}, {0, 0}}) {
            server.on("app_files/council_route/update_problem_status.php",
                    r -> new JSONObject().put("success", answer[0]).put("query_sucsees", answer[1]));
            change.performClick();
            // The button is disabled while a request is out and must be enabled again after each
            // unaccepted answer, so the change can be resent.
            assertFalse(change.isEnabled());
            waitUntil("the change button again", change::isEnabled);
        }
    }
}
