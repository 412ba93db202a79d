/*
 * Exercises a photo challenge: its list of entries, an entry's full-size page with its single
 * vote, and the form that sends a new entry. entries launches the list with the extras the home
 * screen's dialog passes, then waits for rows. The tests sign in first, then compare row texts and
 * the fields of the server's chalesh_asar rows.
 */
package com.syveza.shora_baghershahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;

public class ChallengeTest extends MartyrAreaBase {

    /**
     * Reads the text of a row's TextView, looked up by id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The entries of the current challenge, as the home screen's challenge dialog opens them. */
    private RecyclerView entries() {
        RecyclerView list = launch(List_Chalesh_AsarActivity.class, "id", "1", "chalesh_subject", "چالش عکس بهار در شهر",
                "chalesh_desc_for_show", "آثار رسیده به چالش عکس بهار").findViewById(R.id.image_list_recycler_view1);
        // More than two rows means the first reply has been bound.
        waitUntil("the entries", () -> rows(list) > 2);
        return list;
    }

    @Test
    public void entryOpensFullSizeAndTakesOneVote() throws Exception {
        signIn(1);
        // Row 0 is the newest entry, the one stored with id 3.
        View newest = row(entries(), 0);
        assertEquals("باران بهاری در میدان اصلی", text(newest, R.id.show_Article_txt_caption));
        assertEquals("آرای مردمی : 1 نفر ", text(newest, R.id.row_image_gallery_cv_like));
        newest.performClick();
        full_size_image_chaleshActivity entry = follow(full_size_image_chaleshActivity.class);
        // The wait below polls this server row to see the view count that opening the page sends.
        JSONObject row = server.find("chalesh_asar", "id", "3");
        // Opening the entry counts one view, which brings hits to 8.
        waitUntil("the view counted", () -> row.optInt("hits") == 8);
        View vote = entry.findViewById(R.id.fab);
        assertTrue(vote.isEnabled());
        vote.performClick();
        // The button turns disabled once the vote is taken, and the server's isgood count goes
        // from 1 to 2.
        waitUntil("the vote taken", () -> !vote.isEnabled());
        assertEquals(2, row.optInt("isgood"));

        // opened again: the server tells that this citizen has voted
        full_size_image_chaleshActivity again = launch(full_size_image_chaleshActivity.class,
                "id", "3", "full_pic_address", entry.getIntent().getStringExtra("full_pic_address"));
        // On a fresh launch, the disabled button comes from the server's answer about this
        // citizen, not from the earlier page.
        waitUntil("the vote remembered", () -> !again.findViewById(R.id.fab).isEnabled());
    }

    @Test
    public void entryNeedsCaptionAndPictureAndIsListed() throws Exception {
        signIn(1);
        Sabt_ChaleshActivity form = launch(Sabt_ChaleshActivity.class, "id", "1", "chalesh_subject", "چالش عکس بهار در شهر",
                "chalesh_desc_for_ersal", "عکسی از زیبایی های بهار در شهر بفرستید");
        View submit = form.findViewById(R.id.send_job_info_req_btn_submit);
        // A one-word caption is refused before the picture is checked, so each missing piece gets
        // its own toast.
        type(form, R.id.send_job_info_req_txt_subject, "گل");
        submit.performClick();
        assertEquals("کپشن مناسبی برای تصویر خود وارد نمایید", lastToast());
        type(form, R.id.send_job_info_req_txt_subject, "شکوفه های گیلاس");
        submit.performClick();
        assertEquals("لطفا تصویری را برای شرکت در مسابقه انتخاب نمایید", lastToast());
        form.findViewById(R.id.send_job_info_req_img_pic).performClick();
        // With a picture picked, the form sends and closes; entries then lists the new entry
        // first, with the signed-in sender's name.
        pickPicture(form);
        submit.performClick();
        waitUntil("the entry sent", form::isFinishing);

        View newest = row(entries(), 0);
        assertEquals("شکوفه های گیلاس", text(newest, R.id.show_Article_txt_caption));
        assertEquals(" ارسالی توسط : علی رضایی", text(newest, R.id.row_image_gallery_cv_hits));
    }

    @Test
    public void aRefusedUploadLetsTheEntryBeSentAgain() throws Exception {
        signIn(1);
        Sabt_ChaleshActivity form = launch(Sabt_ChaleshActivity.class, "id", "1", "chalesh_subject", "چالش عکس بهار در شهر",
                "chalesh_desc_for_ersal", "عکسی از زیبایی های بهار در شهر بفرستید");
        type(form, R.id.send_job_info_req_txt_subject, "شکوفه های گیلاس");
        form.findViewById(R.id.send_job_info_req_img_pic).performClick();
        pickPicture(form);
        // answer makes the upload route reply with code 13, which the form must treat as a failed
        // upload.
        answer("send_chalesh_asar_request.php", 13);
        View submit = form.findViewById(R.id.send_job_info_req_btn_submit);
        submit.performClick();
        waitUntil("the refusal", () -> lastToast().startsWith("مشکل در آپلود تصویر"));
        // After the refusal the submit button is enabled again, so the entry can be resent without
        // refilling the form.
        assertTrue(submit.isEnabled());
    }
}
