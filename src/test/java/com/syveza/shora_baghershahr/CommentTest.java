/*
 * Tests the comment list and comment form of an item against the server's comments table: paging,
 * a next page that finds nothing, refused sends, good and poor votes, a new comment reaching the
 * top, the length check and martyr notes. open launches the list and waits for an exact row count,
 * and send types a comment and taps the button. row, count and text come from NewsListTest. Routes
 * are replaced where a test needs a reply the seeded data cannot give.
 */
package com.syveza.shora_baghershahr;

import static com.syveza.shora_baghershahr.NewsListTest.count;
import static com.syveza.shora_baghershahr.NewsListTest.row;
import static com.syveza.shora_baghershahr.NewsListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;

/** The comments of an item (List_Comment_NewsActivity, Send_CommentActivity) against the server stand-in. */
public class CommentTest extends ServerTestBase {

    private static final int LIST = R.id.show_comment_recycler_view1;

    /**
     * id and news_type choose whose comments are listed, and rows is the exact count the first
     * reply must bind.
     */
    private List_Comment_NewsActivity open(String id, String type, int rows) {
        List_Comment_NewsActivity list = launch(List_Comment_NewsActivity.class, "id", id, "subject", "-", "news_type", type);
        // Waiting for an exact count, not just a non-empty list, keeps a partly bound page from
        // passing.
        waitUntil("the comments", () -> count(list, LIST) == rows);
        return list;
    }

    private void send(Send_CommentActivity form, String comment) {
        ((EditText) form.findViewById(R.id.add_Problem_comment_editText_comment_body)).setText(comment);
        form.findViewById(R.id.add_Problem_button_sabt_Problem_comment).performClick();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        signIn(1);
        List_Comment_NewsActivity list = open("4", "news", 30);
        // Item 4 has 32 comments, newest first, so the first page of 30 runs from comment 32 down
        // to comment 3.
        assertEquals("نظر شماره 32", text(row(list, LIST, 0), R.id.row_comments_textView_text));
        ((RecyclerView) list.findViewById(LIST)).scrollToPosition(29);
        // Binding row 29 reaches the end of the list and asks for page two.
        row(list, LIST, 29);
        // The second page adds the last two comments, 32 in all, which puts comment 1 at position
        // 31.
        waitUntil("the second page", () -> count(list, LIST) == 32);
        ((RecyclerView) list.findViewById(LIST)).scrollToPosition(31);
        assertEquals("نظر شماره 1", text(row(list, LIST, 31), R.id.row_comments_textView_text));
    }

    @Test
    public void nextPageThatFindsNothingKeepsTheCommentsShown() throws Exception {
        signIn(1);
        List_Comment_NewsActivity list = open("4", "news", 30);
        // From here on, the list route answers with code 23 and no list_res, as it would for a
        // page past the last.
        server.on("app_files/registered_route/get_comment_list.php", r -> new JSONObject().put("success", 1).put("query_sucsees", 23));
        ((RecyclerView) list.findViewById(LIST)).scrollToPosition(29);
        row(list, LIST, 29);
        // The loading panel hides once the reply is handled, so the rows are checked only after
        // that.
        waitUntil("the reply", () -> list.findViewById(R.id.loadingPanel_last_comments).getVisibility() == View.GONE);
        assertEquals(30, count(list, LIST));
        // Position 29 still holds comment 3 (32 minus 29), so the empty page neither cleared the
        // rows nor repeated them.
        assertEquals("نظر شماره 3", text(row(list, LIST, 29), R.id.row_comments_textView_text));
    }

    @Test
    public void refusedCommentCanBeCorrectedAndSentAgain() throws Exception {
        signIn(1);
        // A one-slot array lets the route lambda return whichever reply the loop set last.
        JSONObject[] reply = new JSONObject[1];
        server.on("app_files/registered_route/send_comment.php", r -> reply[0]);
        Send_CommentActivity form = launch(Send_CommentActivity.class, "id", "1", "subject", "-", "news_type", "news");
        View button = form.findViewById(R.id.add_Problem_button_sabt_Problem_comment);
        // Each entry holds a success value, a query code and the toast expected for them; the last
        // has success 0.
        String[][] replies = {{"1", "321", "اطلاعات ارسالی نامعتبر میباشد"},
                {"1", "332", "تعداد کامنت غیر مجاز در طول روز . لطفا در روز دیگری دیدگاه خود را ارسال نمایید"},
                {"0", "0", "پاسخ درستی از سرور دریافت نشد"}};
        for (String[] answer : replies) {
            reply[0] = new JSONObject().put("success", answer[0]).put("query_sucsees", answer[1]);
            send(form, "نظر درباره بلوار " + answer[1]);
            waitUntil(answer[2], () -> answer[2].equals(lastToast()));
            // After every refusal the button is enabled again and the form stays open, so the text
            // can be corrected and resent.
            assertTrue(answer[1], button.isEnabled());
            assertFalse(form.isFinishing());
        }
    }

    @Test
    public void commentIsVotedGoodOrPoorOnce() throws Exception {
        signIn(1);
        List_Comment_NewsActivity list = open("1", "news", 2);
        View newest = row(list, LIST, 0);
        // The good count shows 3 right after the click, before the server's row is updated, which
        // the wait then checks.
        newest.findViewById(R.id.imageButton_comment_good).performClick();
        assertEquals("3", text(newest, R.id.row_comments_textView_isgood));
        waitUntil("the server's count", () -> "3".equals(server.find("comments", "id", 2).optString("isgood")));
        newest.findViewById(R.id.imageButton_comment_poor).performClick();
        // A second vote on the same comment, even of the other kind, is refused with a toast.
        assertEquals("رای شما قبلا ثبت شده", lastToast());
        View oldest = row(list, LIST, 1);
        oldest.findViewById(R.id.imageButton_comment_poor).performClick();
        assertEquals("1", text(oldest, R.id.row_comments_textView_ispoor));
        waitUntil("the server's count", () -> "1".equals(server.find("comments", "id", 1).optString("ispoor")));
        // Comment 2's poor count stays at 1, so the refused poor vote never reached the server.
        assertEquals("1", server.find("comments", "id", 2).optString("ispoor"));
    }

    @Test
    public void sentCommentShowsAtTheTopOfTheList() throws Exception {
        signIn(1);
        List_Comment_NewsActivity list = open("1", "news", 2);
        list.findViewById(R.id.show_comment_fab_add_comment).performClick();
        Send_CommentActivity form = follow(Send_CommentActivity.class);
        send(form, "نظر تازه درباره بلوار");
        waitUntil("the form to close", form::isFinishing);
        // Robolectric does not deliver the form's result by itself, so it is handed to the list
        // here, as the app would receive it.
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitUntil("the new comment", () -> count(list, LIST) == 3);
        View newest = row(list, LIST, 0);
        assertEquals("نظر تازه درباره بلوار", text(newest, R.id.row_comments_textView_text));
        assertEquals("علی رضایی", text(newest, R.id.row_comments_textView_username));
        // dated in the Jalali calendar, as the seeded comments are
        assertTrue(text(newest, R.id.row_comments_textView_date).matches("14\\d\\d/\\d\\d/\\d\\d"));
    }

    @Test
    public void commentShorterThanFourCharactersIsRefused() throws Exception {
        signIn(1);
        int comments = server.table("comments").size();
        Send_CommentActivity form = launch(Send_CommentActivity.class, "id", "1", "subject", "-", "news_type", "news");
        // This comment is three letters long, under the four the form requires.
        send(form, "خوب");
        assertEquals("کامنت به درستی وارد نشده", lastToast());
        assertFalse(form.isFinishing());
        // The pause gives any request that was sent time to reach the server before the table is
        // counted again.
        Thread.sleep(300);
        assertEquals(comments, server.table("comments").size());
    }

    @Test
    public void martyrNoteIsSentAndListedWithoutVotes() throws Exception {
        // news_type shohada switches the form's header and the list into martyr notes; signIn(3)
        // signs in a different citizen from the other tests.
        signIn(3);
        Send_CommentActivity form = launch(Send_CommentActivity.class, "id", "1", "subject", "شهید علی اکبری", "news_type", "shohada");
        assertEquals("دلنوشته برای شهید علی اکبری", text(form.getWindow().getDecorView(), R.id.add_Problem_comment_editText_header));
        send(form, "یادت همیشه در دل ماست");
        waitUntil("the form to close", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        List_Comment_NewsActivity list = open("1", "shohada", 2);
        // The list's title and the hidden vote buttons show that a martyr note is listed without
        // votes.
        assertEquals(" دلنوشته ها", ((Toolbar) list.findViewById(R.id.toolbar)).getTitle().toString());
        View newest = row(list, LIST, 0);
        assertEquals("یادت همیشه در دل ماست", text(newest, R.id.row_comments_textView_text));
        assertEquals(View.GONE, newest.findViewById(R.id.imageButton_comment_good).getVisibility());
    }
}
