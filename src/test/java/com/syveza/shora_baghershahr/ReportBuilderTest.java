/*
 * Exercises the screen that asks the server to build a PDF or a chart of reports between two
 * dates. pickDate opens the app's date dialog, finds its three number wheels by walking the
 * dialog's view tree, sets year, month and day, and confirms. build presses a build button,
 * confirms it, waits for the result dialog, accepts it, and fetches the file behind the
 * ACTION_VIEW intent that follows. The tests check the PDF's framing and totals and a one-category
 * chart, and also build a PDF when the category list failed to load.
 */
package com.syveza.shora_baghershahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The council builds a PDF and a chart of the reports of a period, and the app opens what the server made. */
public class ReportBuilderTest extends ReportTestBase {

    /** Picks a Jalali date in the app's date picker (month 0 = Farvardin). */
    private static void pickDate(Report_User_Problem_PdfActivity screen, int button, int year, int month, int day) {
        // The picker is a dialog fragment, so pending transactions are run to make it the latest
        // dialog before it is read.
        screen.findViewById(button).performClick();
        screen.getFragmentManager().executePendingTransactions();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        // The wheels are used in view-tree order as year, month, day, and the month is 0-based, so
        // 11 is the last month.
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date callback update the label before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first walk that collects wheels in layout order and stops at a NumberPicker instead
     * of descending into it, even though it is a ViewGroup.
     */
    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /** Presses a build button, confirms, and shows the report the server made; gives its content. */
    private String build(Report_User_Problem_PdfActivity screen, int button) throws Exception {
        // The first dialog asks to confirm the build, and its positive button sends the request.
        screen.findViewById(button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting until a different dialog is the latest means the server's answer has come back.
        waitUntil("the report", () -> ShadowDialog.getLatestDialog() != confirm);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent's data is a URL on the test server, and its body is read whole and decoded as
        // UTF-8.
        try (InputStream in = new URL(view.getDataString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aPdfAndAChartOfTheReportsOfAPeriodAreMadeAndOpened() throws Exception {
        signIn(2);
        Report_User_Problem_PdfActivity screen = launch(Report_User_Problem_PdfActivity.class);
        Spinner categories = screen.findViewById(R.id.report_user_problem_pdf_spinner_majmoe);
        waitUntil("the categories", () -> categories.getAdapter() != null);
        // Picking month 0, day 1 shows as 1403/1/1, so the label adds 1 to the wheel's 0-based
        // month.
        pickDate(screen, R.id.date_button1, 1403, 0, 1);
        pickDate(screen, R.id.date_button2, 1403, 11, 29);
        assertEquals("1403/1/1", ((TextView) screen.findViewById(R.id.report_user_problem_pdf_textview_tarikh_az)).getText().toString());

        String pdf = build(screen, R.id.report_user_problem_pdf_button_sabt);
        assertTrue(pdf, pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"));
        // The PDF must carry both a per-category line and a total of 4 reports for the whole
        // period.
        assertTrue(pdf, pdf.contains("(Category 1: 1 reports) '") && pdf.contains("(Total: 4 reports) '"));

        // Category position 3 limits the chart to one category, which has a single report and so a
        // total of 1.
        categories.setSelection(3);
        String chart = build(screen, R.id.report_user_problem_pdf_button_sabt2);
        assertTrue(chart, chart.contains("<p>پسماند و نظافت شهری: 1</p>") && chart.contains("Total: 1"));
    }

    @Test
    public void aPdfOfEveryCategoryIsMadeWhenTheCategoriesDidNotLoad() throws Exception {
        // The category route answers with a failure, so the spinner has no categories to choose
        // from.
        server.on("app_files/registered_route/get_cat_of_problem.php", r -> new JSONObject().put("success", 0).put("query_sucsees", 0));
        signIn(2);
        Report_User_Problem_PdfActivity screen = launch(Report_User_Problem_PdfActivity.class);
        // The app's own "no correct answer" toast shows that the failed category reply was
        // handled.
        waitUntil("the categories' answer", () -> lastToast().equals(app.getString(R.string.dont_get_correct_answer)));
        pickDate(screen, R.id.date_button1, 1403, 0, 1);
        pickDate(screen, R.id.date_button2, 1403, 11, 29);
        // Even without categories, the PDF is built over every category, with the same total of 4.
        String pdf = build(screen, R.id.report_user_problem_pdf_button_sabt);
        assertTrue(pdf, pdf.contains("(Total: 4 reports) '"));
    }
}
