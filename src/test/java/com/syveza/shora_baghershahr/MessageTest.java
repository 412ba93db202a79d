/*
 * Drives the citizen-to-member messaging screens end to end against the test server. It covers
 * sending a message with gallery pictures from a member's page, refusing short fields, sending
 * after the network came back, paging a citizen's own messages, and a member answering from the
 * inbox. Each test signs in as a user number first, then reads the server's "payams" table through
 * payams() to see what the screens actually stored. The answer test changes roles partway through,
 * so its order matters: the member's reply is saved under one sign-in and read back by the citizen
 * under another.
 */
package com.syveza.shora_baghershahr;

import static com.syveza.shora_baghershahr.CouncilTest.count;
import static com.syveza.shora_baghershahr.CouncilTest.row;
import static com.syveza.shora_baghershahr.CouncilTest.scrollToEnd;
import static com.syveza.shora_baghershahr.CouncilTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.imageio.ImageIO;

/** Citizens' messages to a council member, the member's inbox and answers. */
public class MessageTest extends ServerTestBase {

    /**
     * Opens the send form for member 1 directly, with the extras the member's page would pass, and
     * fills subject and description without submitting, so each test chooses when to press send.
     */
    private User_Submit_Ozv_ShoraActivity writeForm(String subject, String description) {
        User_Submit_Ozv_ShoraActivity form = launch(User_Submit_Ozv_ShoraActivity.class, "id", "1", "subject", "مریم احمدی",
                "image_address", "app_files/images/photo_red.png");
        ((EditText) form.findViewById(R.id.user_submit_ozv_shora_txt_subject)).setText(subject);
        ((EditText) form.findViewById(R.id.user_submit_ozv_shora_txt_description)).setText(description);
        return form;
    }

    /**
     * Long enough to pass the form's description check; the three-word description in
     * shortFieldsAreRefusedWithTheFormsMessages is the one that fails it.
     */
    private static final String LONG_TEXT = "آسفالت خیابان اصلی محله پس از حفاری های اخیر ترمیم نشده و خطرناک است";

    /**
     * Tests compare the size of this list before and after a send, or take its last entry as the
     * message just sent.
     */
    private List<JSONObject> payams() {
        return server.table("payams");
    }

    @Test
    public void aCitizenSendsAMemberAMessageWithAPictureFromTheGallery() throws Exception {
        signIn(1);
        Uri picture = Uri.parse("content://gallery/photo_blue.png");
        // a photo of 300 x 300 random pixels: large enough for the upload to show its progress
        File photo = File.createTempFile("photo", ".png");
        BufferedImage noise = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // Paints every pixel once: index i maps to column i % 300 and row i / 300, so i = 301
        // paints pixel (1, 1); random colours keep the PNG from compressing small.
        for (int i = 0; i < 300 * 300; i++) noise.setRGB(i % 300, i / 300, (int) (Math.random() * 0xFFFFFF));
        ImageIO.write(noise, "png", photo);
        // Registers the temp file's bytes under the content URI, so when the form opens that URI
        // after the gallery result it reads this photo.
        shadowOf(app.getContentResolver()).registerInputStream(picture, new FileInputStream(photo));
        Council_InfoActivity info = launch(Council_InfoActivity.class, "id", "1", "subject", "مریم احمدی");
        // The contact icon is pressed only after the member's page has loaded its description into
        // the WebView.
        waitUntil("member's page", () -> shadowOf((WebView) info.findViewById(R.id.show_elite_webView_des)).getLastLoadDataWithBaseURL() != null);
        info.findViewById(R.id.img_ertebat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_new_payam_ozv).performClick();
        User_Submit_Ozv_ShoraActivity form = follow(User_Submit_Ozv_ShoraActivity.class);
        ((EditText) form.findViewById(R.id.user_submit_ozv_shora_txt_subject)).setText("ترمیم آسفالت");
        ((EditText) form.findViewById(R.id.user_submit_ozv_shora_txt_description)).setText(LONG_TEXT);

        form.findViewById(R.id.my_select_image).performClick();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the picture-source dialog is the gallery choice; the form must answer it with
        // an ACTION_PICK started for a result.
        source.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Hands the picked URI back as the gallery would, since the shadow does not deliver
        // results on its own.
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // a second picture: each picked slot shows its own file, not the last one picked
        Uri second = Uri.parse("content://gallery/photo_red.png");
        shadowOf(app.getContentResolver()).registerInputStream(second, new FileInputStream("stubs/server/data/images/photo_red.png"));
        form.findViewById(R.id.my_select_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(second));
        // After the second pick, the first slot must still show the first picked file.
        assertEquals(User_Submit_Ozv_ShoraActivity.selectedImages.get(0).getPath(), slotPicture(form, 0));

        form.findViewById(R.id.send_elite_request_btn_submit).performClick();
        // Waiting for the form to finish is what makes the server row safe to read below.
        waitUntil("message sent", form::isFinishing);
        // Progress above 1 shows the upload reported progress, which the large noise photo gives
        // it room to do.
        assertTrue(((NumberProgressBar) form.findViewById(R.id.nbpprogress)).getProgress() > 1);
        JSONObject sent = payams().get(payams().size() - 1);
        assertEquals("ترمیم آسفالت", sent.getString("subject"));
        assertEquals("1", sent.getString("ozv_shora_id"));
        assertEquals("1", sent.getString("user_id"));
        assertEquals(2, sent.getJSONArray("images_list").length());
    }

    @Test
    public void shortFieldsAreRefusedWithTheFormsMessages() throws Exception {
        signIn(1);
        // Counted first so the final check can show that neither refused send added a row.
        int before = payams().size();
        User_Submit_Ozv_ShoraActivity form = writeForm("کوتاه", LONG_TEXT);
        form.findViewById(R.id.send_elite_request_btn_submit).performClick();
        // The subject is checked first: a short subject with a valid description gets the
        // subject's message.
        assertEquals("نام و نام خوانوادگی را به درستی وارد نمایید", lastToast());
        ((EditText) form.findViewById(R.id.user_submit_ozv_shora_txt_subject)).setText("ترمیم آسفالت");
        ((EditText) form.findViewById(R.id.user_submit_ozv_shora_txt_description)).setText("آسفالت خراب است");
        form.findViewById(R.id.send_elite_request_btn_submit).performClick();
        // With the subject fixed, the short description is now the field refused.
        assertEquals("توضیحات تکمیلی را وارد نمایید", lastToast());
        assertEquals(before, payams().size());
    }

    @Test
    public void theFormSendsWhenTheNetworkWasDownAsItOpened() throws Exception {
        signIn(1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network objects so they can be put back once the form is open.
        NetworkInfo active = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // With no active, Wi-Fi or mobile network, the form opens while the device reports being
        // offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        User_Submit_Ozv_ShoraActivity form = writeForm("ترمیم آسفالت", LONG_TEXT);
        shadowOf(cm).setActiveNetworkInfo(active);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // The network is back only at send time; the message must still go out, so the send cannot
        // rest on what the form saw when it opened.
        form.findViewById(R.id.send_elite_request_btn_submit).performClick();
        waitUntil("message sent", form::isFinishing);
        assertEquals("ترمیم آسفالت", payams().get(payams().size() - 1).getString("subject"));
    }

    @Test
    public void myMessagesComePageByPage() throws Exception {
        signIn(3);
        User_Prayam_ListActivity mine = launch(User_Prayam_ListActivity.class, "id", "1");
        RecyclerView list = mine.findViewById(R.id.recycler_view_last_problem);
        // The first page holds 30 rows; scrolling to the end brings 5 more for 35, and the last
        // one, position 34, is checked.
        waitUntil("first page", () -> count(list) == 30);
        scrollToEnd(list);
        waitUntil("second page", () -> count(list) == 35);
        assertEquals("پیشنهاد شماره 1", text(row(list, 34), R.id.row_Problem_items_cv_subject));
    }

    @Test
    public void theMemberAnswersAndTheCitizenSeesTheAnswer() throws Exception {
        // Member 2 reads the inbox; the citizen's side of the same message is checked under user 1
        // at the end.
        signIn(2);
        List_PayamhaActivity inbox = launch(List_PayamhaActivity.class);
        RecyclerView list = inbox.findViewById(R.id.recycler_view_last_payam);
        waitUntil("inbox", () -> count(list) == 30);
        assertEquals("پارک کودکان در بلوار", text(row(list, 0), R.id.row_Payam_items_cv_subject));
        // Row 0 is still waiting for an answer while row 1 is already answered, so the status
        // column tells them apart.
        assertEquals("منتظر پاسخ", text(row(list, 0), R.id.row_Payam_items_cv_Payam_status));
        assertEquals("پاسخ داده شده", text(row(list, 1), R.id.row_Payam_items_cv_Payam_status));
        row(list, 0).performClick();
        // The row opens the answer screen for a result; the intent is kept so the result can be
        // handed back to the inbox later.
        ShadowActivity.IntentForResult opened = shadowOf(inbox).getNextStartedActivityForResult();
        Payam_UpdateActivity answer = follow(Payam_UpdateActivity.class);
        assertTrue(text(answer.getWindow().getDecorView(), R.id.payam_update_txt_description).startsWith("درخواست ساخت یک پارک"));
        assertEquals(1, count(answer.findViewById(R.id.payam_update_recycler_view_pictures)));
        ((EditText) answer.findViewById(R.id.payam_update_txt_reply)).setText("در برنامه سال آینده قرار گرفت");
        answer.findViewById(R.id.payam_update_btn_send_reply).performClick();
        waitUntil("answer saved", answer::isFinishing);
        // Feeds the answer screen's result code and intent back into the inbox by hand; the reload
        // awaited next follows from this.
        shadowOf(inbox).receiveResult(opened.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        // After the reload the inbox still has 30 rows, but row 0 now shows as answered.
        waitUntil("inbox reloaded", () -> count(list) == 30 && text(row(list, 0), R.id.row_Payam_items_cv_Payam_status).equals("پاسخ داده شده"));

        signIn(1);
        User_Prayam_ListActivity mine = launch(User_Prayam_ListActivity.class, "id", "1");
        RecyclerView sent = mine.findViewById(R.id.recycler_view_last_problem);
        // Citizen 1's own list has two messages, and the top one carries the member's reply after
        // the note prefix.
        waitUntil("my messages", () -> count(sent) == 2);
        assertEquals("یادداشت برای شما : در برنامه سال آینده قرار گرفت", text(row(sent, 0), R.id.row_Problem_items_cv_desc_for_user));
    }

    @Test
    public void theInboxSearchesAndPages() throws Exception {
        signIn(2);
        List_PayamhaActivity inbox = launch(List_PayamhaActivity.class);
        RecyclerView list = inbox.findViewById(R.id.recycler_view_last_payam);
        waitUntil("inbox", () -> count(list) == 30);
        scrollToEnd(list);
        // 30 rows on the first page, 7 more after scrolling to the end.
        waitUntil("second page", () -> count(list) == 37);
        // The search box is the toolbar menu's action view, not a view in the layout.
        SearchView search = (SearchView) ((Toolbar) inbox.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("پا", true);
        // A two-letter query is refused with a toast; three letters or more are searched.
        assertEquals("حداقل 3 کاراکتر را برای جستجو وارد نمایید", lastToast());
        search.setQuery("روشنایی", true);
        // The search replaces the paged rows with the single match.
        waitUntil("found", () -> count(list) == 1);
        assertEquals("روشنایی کوچه های محله", text(row(list, 0), R.id.row_Payam_items_cv_subject));
    }
}
