/*
 * Signs in as user 1 and drives the report form: filling it, choosing a place on the map, adding
 * gallery and camera photos, submitting, and reading the citizen's own paged list. openForm waits
 * for the server's categories, fill sets every field at once, and pickSource taps the picture
 * dialog and returns the first real picker started, skipping permission requests. Other tests
 * cover the order of validation messages, an unknown picture type, a form opened with no network,
 * server refusals that must re-enable submit, the list's last page, and a session that has ended.
 */
package com.syveza.shora_baghershahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.neshan.ui.MapView;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** A citizen files a report with a place on the map and photos, and finds it in their list. */
public class ReportFilingTest extends ReportTestBase {

    /**
     * The authority must match the FileProvider in the manifest, or neither the provider lookup
     * nor getUriForFile can find it.
     */
    private static final String AUTHORITY = "com.syveza.shora_baghershahr.fileprovider";
    /**
     * Read once when the class loads, and photo() turns a missing file into an AssertionError, so
     * every test shares the same bytes.
     */
    private static final byte[] PHOTO = photo();

    /**
     * Signs in, opens the form and returns only after the category spinner has an adapter, so
     * category selections have items to land on.
     */
    private Sabt_GozareshActivity openForm() throws Exception {
        signIn(1);
        Sabt_GozareshActivity form = launch(Sabt_GozareshActivity.class);
        Spinner categories = form.findViewById(R.id.sabt_gozaresh__spinner_difficult_id);
        waitUntil("categories", () -> categories.getAdapter() != null);
        return form;
    }

    /**
     * Every call sets the same address, so only subject, category, description and phone vary
     * between cases.
     */
    private static void fill(Activity form, String subject, int category, String description, String phone) {
        ((EditText) form.findViewById(R.id.sabt_gozaresh_txt_subject)).setText(subject);
        ((Spinner) form.findViewById(R.id.sabt_gozaresh__spinner_difficult_id)).setSelection(category);
        ((EditText) form.findViewById(R.id.sabt_gozaresh_txt_description)).setText(description);
        ((EditText) form.findViewById(R.id.sabt_gozaresh_txt_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.sabt_gozaresh_txt_address)).setText("خیابان بهار، پلاک ۱۲");
    }

    /** Taps the picture button and picks the gallery (0) or the camera (1) in the app's dialog; gives the picker started. */
    private Intent pickSource(Activity form, int choice) {
        // The picture button opens a list dialog, and the item at the given position picks gallery
        // or camera.
        form.findViewById(R.id.my_select_image).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, choice, choice);
        Intent source = null;
        // Every started-for-result intent is drained, so none is left over for the next call. The
        // first one that is not a permission request is kept, and null is returned when only a
        // permission request was started.
        for (ShadowActivity.IntentForResult s; (s = shadowOf(form).getNextStartedActivityForResult()) != null; ) {
            source = source == null && !s.intent.getAction().endsWith("REQUEST_PERMISSIONS") ? s.intent : source;
        }
        return source;
    }

    @Test
    public void fileReportWithPlaceAndPhotos() throws Exception {
        Sabt_GozareshActivity form = openForm();
        fill(form, "شکستگی لوله آب", 5, "لوله آب در کوچه ما شکسته و آب از دیروز در خیابان جاری است", "09121234567");

        // the place: the map follows a drag, the marker is tapped to confirm and saved
        form.findViewById(R.id.sabt_gozaresh_img_location_select2).performClick();
        // The location button opens the map picker, which is laid out so the map has a size to
        // touch.
        User_Select_Location_MapActivity picker = follow(User_Select_Location_MapActivity.class);
        layOut(picker);
        MapView map = picker.findViewById(R.id.map);
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        // A drag from the centre moves the map, and a tap at the centre then marks the point and
        // opens the confirm sheet, so the sheet must not be collapsed.
        touch(map, x, y, x - 150, y + 90);
        touch(map, x, y, x, y);
        View sheet = picker.findViewById(R.id.remove_marker_bottom_sheet_include);
        assertNotEquals("the marker is confirmed", BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(sheet).getState());
        // Saving the marker sets the picker's result, whose x and y extras become the report's
        // point.
        picker.findViewById(R.id.save_marker).performClick();
        Intent place = shadowOf(picker).getResultIntent();
        // The saved x must differ from the fixed value asserted against, so the saved place comes
        // from the drag.
        assertNotEquals("35.5312139", place.getStringExtra("x"));
        // Handing the result back shows the map preview on the form.
        returnResult(picker, form);
        assertEquals(View.VISIBLE, form.findViewById(R.id.map).getVisibility());

        // a photo from the gallery
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The picked photo is written under the app's external pictures folder so FileProvider can
        // map it to a content URI.
        File picked = new File(pictures, "street.png");
        Files.write(picked.toPath(), PHOTO);
        // the manifest's FileProvider, which Android starts with the app, gives the picked file's type and name
        Robolectric.buildContentProvider(FileProvider.class)
                .create(app.getPackageManager().resolveContentProvider(AUTHORITY, PackageManager.GET_META_DATA));
        // Choosing the gallery starts an ACTION_PICK, answered with the file's content URI. The
        // resolver gives the PHOTO bytes back when the app reads that URI.
        Intent gallery = pickSource(form, 0);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri uri = FileProvider.getUriForFile(app, AUTHORITY, picked);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PHOTO));
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));

        // a photo from the camera, once the app holds the camera permission
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Without the camera permission, only a permission request is started, so pickSource
        // returns null.
        assertNull("the camera opens without its permission", pickSource(form, 1));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With the permission, the camera intent starts, and the test writes the photo to the path
        // the app's image picker set, since no real camera fills it.
        Intent camera = pickSource(form, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Files.write(new File(Sabt_GozareshActivity.imagePicker.photoPath).toPath(), PHOTO);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

        // Submitting finishes the form once the server has stored the report, which is then looked
        // up by subject.
        form.findViewById(R.id.sabt_gozaresh_btn_submit).performClick();
        waitUntil("the report is sent", form::isFinishing);
        JSONObject report = problem("شکستگی لوله آب");
        // The picker's x is stored as latitude and y as longitude, and category position 5 is
        // stored as difficult_id "5".
        assertEquals(place.getStringExtra("x"), report.getString("latitude"));
        assertEquals(place.getStringExtra("y"), report.getString("longitude"));
        assertEquals("5", report.getString("difficult_id"));
        // Image rows are counted by report id, and the gallery and camera photos must make 2.
        int photos = 0;
        for (JSONObject image : server.table("problem_images")) {
            photos += image.getString("problem_id").equals(report.getString("id")) ? 1 : 0;
        }
        assertEquals(2, photos);
    }

    @Test
    public void fieldsThatAreTooShortAreRefused() throws Exception {
        Sabt_GozareshActivity form = openForm();
        // The number of stored reports before the cases, compared at the end to show nothing was
        // saved.
        int reports = server.table("problems").size();
        String description = "شرح کامل مشکل با بیش از سی حرف برای ثبت";
        Object[][] cases = {
                {"آب", 1, description, "09121234567", "عنوان گزارش را به صورت صحیح وارد نمایید"},
                {"قطعی آب", 1, "کوتاه", "09121234567", "توضیحات گزارش  خود را به صورت کامل وارد نمایید"},
                {"قطعی آب", 0, description, "09121234567", "موضو عی انتخاب نشده است"},
        };
        // Each case changes one field from a valid form, in the order the form checks them: a
        // short subject, then a short description, then category 0. Each gets its own toast.
        for (Object[] c : cases) {
            fill(form, (String) c[0], (Integer) c[1], (String) c[2], (String) c[3]);
            form.findViewById(R.id.sabt_gozaresh_btn_submit).performClick();
            assertEquals(c[4], lastToast());
        }
        // A four-digit phone is shown as an error on the phone field instead of as a toast.
        fill(form, "قطعی آب", 1, description, "0912");
        form.findViewById(R.id.sabt_gozaresh_btn_submit).performClick();
        assertEquals("شماره تماس  را به درستی وارد نمایید", ((EditText) form.findViewById(R.id.sabt_gozaresh_txt_phone)).getError());
        assertEquals(reports, server.table("problems").size());
        // After refusals, the submit button stays enabled so the citizen can correct the form and
        // send it.
        assertTrue(form.findViewById(R.id.sabt_gozaresh_btn_submit).isEnabled());
    }

    @Test
    public void aPictureOfUnknownTypeIsRefusedWithTheAppsMessage() throws Exception {
        Sabt_GozareshActivity form = openForm();
        Intent gallery = pickSource(form, 0);
        // A file URI with no extension is refused with the app's jpg-or-png message.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/street")));
        assertTrue(ShadowToast.showedToast("لطفا تصویری با فرمت jpg و یا png  انتخاب نمایید"));
    }

    @Test
    public void myReportsShowTheCouncilsAnswerAndPageWithoutRepeats() throws Exception {
        Sabt_GozareshActivity form = openForm();
        // The link on the form opens the citizen's own list, whose first page holds 30 reports.
        form.findViewById(R.id.sabt_gozaresh_txt_show_user_gozaresh_list).performClick();
        User_Problem_ListActivity mine = follow(User_Problem_ListActivity.class);
        RecyclerView list = mine.findViewById(R.id.recycler_view_last_problem);
        waitUntil("the first page", () -> list.getAdapter() != null);
        assertEquals(30, list.getAdapter().getItemCount());
        // An answered report's row shows status, organisation, unit, note and the photo count of
        // 2.
        String answered = texts(row(list, "چاله بزرگ در خیابان امام"));
        for (String shown : new String[] {"وضعیت : ارجاع به واحد مربوطه", "ارجاع شده به : شهرداری باقرشهر", "واحد : واحد عمران",
                "یادداشت برای شما : گزارش شما به واحد عمران ارجاع شد", "2تصویر ضمیمه گزارش شما شده"}) {
            assertTrue(answered, answered.contains(shown));
        }
        // A report with no council answer shows no status label.
        assertFalse(texts(row(list, "خاموشی چراغ های پارک")).contains("وضعیت"));

        // the end of the list is reached: the next page follows, not the first one again
        waitUntil("the second page", () -> rows(list).size() > 30);
        // The next page adds 5 reports, for 35, and one of them must be present, so the first page
        // was not fetched again.
        assertEquals(35, list.getAdapter().getItemCount());
        row(list, "گزارش شماره 1 محله");
    }

    @Test
    public void aFormOpenedWithoutNetworkTakesPicturesAndAsksForItsCategory() throws Exception {
        signIn(1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network info is saved, cleared while the form starts, then restored, so only the
        // form's startup sees no network.
        NetworkInfo active = cm.getActiveNetworkInfo();
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Sabt_GozareshActivity form = launch(Sabt_GozareshActivity.class);
        shadowOf(cm).setActiveNetworkInfo(active);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

        // The gallery still opens on a form started offline.
        assertEquals(Intent.ACTION_PICK, pickSource(form, 0).getAction());
        ((EditText) form.findViewById(R.id.sabt_gozaresh_txt_subject)).setText("قطعی آب");
        ((EditText) form.findViewById(R.id.sabt_gozaresh_txt_description)).setText("شرح کامل مشکل با بیش از سی حرف برای ثبت");
        ((EditText) form.findViewById(R.id.sabt_gozaresh_txt_phone)).setText("09121234567");
        form.findViewById(R.id.sabt_gozaresh_btn_submit).performClick();
        // The categories never loaded, so submitting an otherwise valid form is refused for having
        // no category chosen.
        assertEquals("موضو عی انتخاب نشده است", lastToast());
    }

    @Test
    public void aReportTheServerDidNotTakeCanBeSentAgain() throws Exception {
        Sabt_GozareshActivity form = openForm();
        fill(form, "قطعی آب", 1, "شرح کامل مشکل با بیش از سی حرف برای ثبت", "09121234567");
        View submit = form.findViewById(R.id.sabt_gozaresh_btn_submit);
        // Three answers that do not count as stored: success with code 13, success with code 800,
        // and failure.
        for (int[] answer : new int[][] {{1, 13}, {1, 800}, {0, 0}}) {
            server.on("app_files/registered_route/add_user_register_city_problem.php",
                    r -> new JSONObject().put("success", answer[0]).put("query_sucsees", answer[1]));
            submit.performClick();
            // Submit is disabled while sending and must come back after each unaccepted answer so
            // the report can be resent.
            assertFalse(submit.isEnabled());
            waitUntil("the submit button again", submit::isEnabled);
        }
    }

    @Test
    public void myReportsStopAtTheirLastPage() throws Exception {
        signIn(1);
        // The shared last-page check runs against the citizen's list route.
        listStopsAtItsLastPage(User_Problem_ListActivity.class, "app_files/registered_route/get_last_user_problems.php");
    }

    @Test
    public void aCitizenWhoseSessionEndedIsSentToLogin() throws Exception {
        signIn(1);
        // The stored login value is overwritten before the list opens, and the list must finish
        // and start LoginActivity.
        app.getSharedPreferences("member_logined", 0).edit().putString("member_logined_key", "ended").commit();
        User_Problem_ListActivity mine = launch(User_Problem_ListActivity.class);
        waitUntil("login", mine::isFinishing);
        follow(LoginActivity.class);
    }

    private static byte[] photo() {
        // Reads one of the stub server's images as the photo the tests upload.
        try {
            return Files.readAllBytes(new File("stubs/server/data/images/photo_orange.png").toPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
