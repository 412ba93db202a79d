/*
 * Checks the poll screen against the test server: voting once in the latest poll, being refused a
 * second time, an empty poll table, and a poll cut to two options. openPoll() waits until the
 * question text is filled, which marks that the poll reply has been shown.
 */
package com.syveza.shora_baghershahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

/** The latest poll and a citizen's vote. */
public class PollTest extends ServerTestBase {

    private PollsActivity openPoll() {
        PollsActivity poll = launch(PollsActivity.class);
        waitUntil("poll", () -> ((TextView) poll.findViewById(R.id.poll_soal_nazarsanji)).getText().length() > 0);
        return poll;
    }

    @Test
    public void aCitizenVotesOnceInTheLatestPoll() throws Exception {
        signIn(1);
        PollsActivity poll = openPoll();
        assertEquals("بیشترین نیاز محله شما کدام است؟", ((TextView) poll.findViewById(R.id.poll_soal_nazarsanji)).getText().toString());
        RadioButton third = poll.findViewById(R.id.poll_rd_gozine3);
        assertEquals("روشنایی معابر", third.getText().toString());
        third.performClick();
        poll.findViewById(R.id.poll_btn_sabt_ray).performClick();
        waitUntil("vote counted", poll::isFinishing);
        assertEquals("رای شما ثبت شد . سپاسگذاریم", lastToast());
        // Option index 2 is the third radio button; its stored votes now read 10.
        assertEquals("10", server.find("polls", "id", "1").getJSONArray("options").getJSONObject(2).getString("votes"));

        PollsActivity again = openPoll();
        again.findViewById(R.id.poll_btn_sabt_ray).performClick();
        // The send button is enabled again once the refusal is handled, so its state marks the
        // reply.
        waitUntil("refused", () -> again.findViewById(R.id.poll_btn_sabt_ray).isEnabled());
        assertEquals("شما قبلا در این نظرسنجی رای داده اید", lastToast());
        // The first option stays at 12, so the refused vote added nothing.
        assertEquals("12", server.find("polls", "id", "1").getJSONArray("options").getJSONObject(0).getString("votes"));
    }

    @Test
    public void withNoPollTheScreenSaysNoneWasFound() throws Exception {
        signIn(1);
        server.table("polls").clear();
        PollsActivity poll = launch(PollsActivity.class);
        waitUntil("answer", () -> lastToast().equals("موردی یافت نشد!"));
        assertTrue(((TextView) poll.findViewById(R.id.poll_soal_nazarsanji)).getText().length() == 0);
    }

    @Test
    public void aTwoOptionPollShowsJustItsTwoOptions() throws Exception {
        signIn(1);
        JSONArray options = server.find("polls", "id", "1").getJSONArray("options");
        // Index 3 is removed before index 2: removing 2 first would shift the fourth option to
        // index 2 and leave remove(3) out of range, keeping three options.
        options.remove(3);
        options.remove(2);
        PollsActivity poll = openPoll();
        assertEquals("پارکینگ عمومی", ((RadioButton) poll.findViewById(R.id.poll_rd_gozine2)).getText().toString());
        assertEquals(View.GONE, poll.findViewById(R.id.poll_rd_gozine3).getVisibility());
        assertEquals(View.GONE, poll.findViewById(R.id.poll_rd_gozine4).getVisibility());
    }
}
