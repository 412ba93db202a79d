/*
 * Checks the single-item screen against the test server. It covers opening from the list, like
 * counting, full-size images for the cover and body, audio in a dialog that survives backgrounding
 * and rotation, video in its own screen, related items, council members and the comments icon.
 * open() launches the screen with a "-" subject and waits until the title changes, which is how
 * tests know the server's item has arrived. The list helpers count, row and text come from
 * NewsListTest, where row lays the screen out before reading holders.
 */
package com.syveza.shora_baghershahr;

import static com.syveza.shora_baghershahr.NewsListTest.count;
import static com.syveza.shora_baghershahr.NewsListTest.row;
import static com.syveza.shora_baghershahr.NewsListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.syveza.shora_baghershahr.adapter.SuggestionAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** One item (Show_NewsActivity) against the server stand-in. */
public class NewsItemTest extends ServerTestBase {

    /**
     * The "-" title passed in stays until the server's reply replaces it, so any other title means
     * the item has loaded.
     */
    private Show_NewsActivity open(String id, String type) {
        Show_NewsActivity item = launch(Show_NewsActivity.class, "id", id, "type", type, "subject", "-");
        waitUntil("the item", () -> !"-".equals(text(item.getWindow().getDecorView(), R.id.show_news_txt_title)));
        return item;
    }

    /**
     * Reads the URI of the media item the player was given, so tests can check which file plays.
     */
    private String mediaUrl(PlayerView player) {
        return player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void rowOfTheListOpensTheItemWithItsBodyInTheSystemFont() throws Exception {
        signIn(1);
        // Written before any screen starts, so the item screen reads the system-font setting when
        // it builds its body.
        app.getSharedPreferences("setting", 0).edit().putString("font", "system").commit();
        launch(MainActivity.class).findViewById(R.id.bt_list_akhbar).performClick();
        List_NewsActivity list = follow(List_NewsActivity.class);
        waitUntil("the list", () -> count(list, R.id.recycler_view_last_news) == 4);
        row(list, R.id.recycler_view_last_news, 3).performClick();
        Show_NewsActivity item = follow(Show_NewsActivity.class);
        TextView hits = item.findViewById(R.id.show_Article_txt_hits);
        // The hit count of 121 appears only once the item's reply is shown, so it marks the load.
        waitUntil("the item", () -> "121".equals(hits.getText().toString()));
        assertEquals("آغاز بهسازی بلوار امام رضا", text(item.getWindow().getDecorView(), R.id.show_news_txt_title));
        assertEquals("14", text(item.getWindow().getDecorView(), R.id.show_Article_txt_count_like));
        assertEquals("2", text(item.getWindow().getDecorView(), R.id.show_Article_txt_count_commends));
        ShadowWebView.LoadDataWithBaseURL body = shadowOf((WebView) item.findViewById(R.id.show_news_webView_des)).getLastLoadDataWithBaseURL();
        // The body is loaded with the server's address as its base URL, so relative links inside
        // it resolve against the server.
        assertEquals(server.baseUrl(), body.baseUrl);
        assertTrue(body.data, body.data.contains("عملیات بهسازی و آسفالت بلوار امام رضا"));
    }

    @Test
    public void likeIsCountedOnce() throws Exception {
        signIn(1);
        Show_NewsActivity item = open("2", "news");
        item.findViewById(R.id.show_Article_img_like).performClick();
        // The shown count rises at once on tap; the server's stored value is awaited separately on
        // the next line.
        assertEquals("10", text(item.getWindow().getDecorView(), R.id.show_Article_txt_count_like));
        waitUntil("the server's count", () -> "10".equals(server.find("news", "id", 2).optString("isgood")));
        Show_NewsActivity again = open("2", "news");
        again.findViewById(R.id.show_Article_img_like).performClick();
        // On a reopened screen the like counts as already given: it is refused with a toast and
        // the count stays at 10.
        assertEquals("رای شما قبلا ثبت شده", lastToast());
        assertEquals("10", text(again.getWindow().getDecorView(), R.id.show_Article_txt_count_like));
        // Gives any request the refused tap might still send time to reach the server before its
        // count is read.
        Thread.sleep(300);
        assertEquals("10", server.find("news", "id", 2).optString("isgood"));
    }

    @Test
    public void coverAndBodyImagesOpenFullSize() throws Exception {
        signIn(1);
        Show_NewsActivity item = open("1", "news");
        item.findViewById(R.id.show_news_imageView).performClick();
        assertEquals(server.baseUrl() + "app_files/images/photo_red.png",
                follow(Full_size_image_showActivity.class).getIntent().getStringExtra("full_pic_address"));
        // what the page's script calls when an image of the body is tapped
        Object bridge = shadowOf((WebView) item.findViewById(R.id.show_news_webView_des)).getJavascriptInterface("ok");
        // Reflection calls the bridge's performClick(String) without naming its class; the URL
        // passed must reach the full-size screen unchanged.
        bridge.getClass().getMethod("performClick", String.class).invoke(bridge, server.baseUrl() + "app_files/images/photo_green.png");
        assertEquals(server.baseUrl() + "app_files/images/photo_green.png",
                follow(Full_size_image_showActivity.class).getIntent().getStringExtra("full_pic_address"));
    }

    @Test
    public void mp3PlaysInTheDialogAlsoAfterTheBackgroundOrATurnAndMp4InTheVideoScreen() throws Exception {
        signIn(1);
        // Built with a controller rather than launch, so the test can drive pause, stop and
        // recreate on the same screen.
        ActivityController<Show_NewsActivity> screen = Robolectric.buildActivity(Show_NewsActivity.class,
                new Intent(app, Show_NewsActivity.class).putExtra("id", "11").putExtra("type", "jalasat").putExtra("subject", "-")).setup();
        View play = screen.get().findViewById(R.id.fab_play);
        // Play is pressed only once its button is visible, after the session item has loaded.
        waitUntil("the play button", () -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        waitUntil("the dialog", () -> screen.get().getSupportFragmentManager().findFragmentByTag("example dialog") != null);
        // The dialog is a fragment found by its tag, which is also how it is found again after
        // recreation.
        ExoPlayerDialog dialog = (ExoPlayerDialog) screen.get().getSupportFragmentManager().findFragmentByTag("example dialog");
        PlayerView player = dialog.getDialog().findViewById(R.id.video_view);
        assertEquals(server.baseUrl() + "app_files/media/jalase_45.mp3", mediaUrl(player));
        // Going to the background and coming back must leave the same mp3 loaded in the player.
        screen.pause().stop().start().resume();
        assertEquals(server.baseUrl() + "app_files/media/jalase_45.mp3", mediaUrl(player));
        screen.recreate(); // the phone is turned
        // Looked up again because recreate builds a new activity and fragment manager; the earlier
        // reference belongs to the destroyed screen.
        ExoPlayerDialog turned = (ExoPlayerDialog) screen.get().getSupportFragmentManager().findFragmentByTag("example dialog");
        assertEquals(server.baseUrl() + "app_files/media/jalase_45.mp3", mediaUrl(turned.getDialog().findViewById(R.id.video_view)));

        Show_NewsActivity video = open("3", "news");
        video.findViewById(R.id.fab_play).performClick();
        // An mp4 item opens the separate video screen instead of the dialog.
        Online_stream_videoActivity2 clip = follow(Online_stream_videoActivity2.class);
        assertEquals(server.baseUrl() + "app_files/media/jashn_bahare.mp4", mediaUrl(clip.findViewById(R.id.video_view)));
    }

    @Test
    public void relatedItemOpensItsOwnPage() throws Exception {
        signIn(1);
        Show_NewsActivity item = open("1", "news");
        assertEquals(3, count(item, R.id.offer_newss__recycler_view));
        View related = row(item, R.id.offer_newss__recycler_view, 0);
        assertEquals("تاریخ انتشار : 1403/03/05", text(related, R.id.row_special_items_cv_date));
        related.performClick();
        Show_NewsActivity next = follow(Show_NewsActivity.class);
        // 34 hits mark that the related item's reply has loaded.
        waitUntil("the related item", () -> "34".equals(text(next.getWindow().getDecorView(), R.id.show_Article_txt_hits)));
        assertEquals("برگزاری مسابقات ورزشی محلات", text(next.getWindow().getDecorView(), R.id.show_news_txt_title));
    }

    @Test
    public void relatedRowOfACommissionReusedForNewsShowsItsDate() throws Exception {
        signIn(1);
        Show_NewsActivity item = open("1", "news");
        // The same holder is bound first to a commission row and then to a news row, so any view
        // hidden for the commission must be shown again on the second bind.
        SuggestionAdapter adapter = new SuggestionAdapter(item, "news", new ArrayList<>(List.of(17, 1)), new ArrayList<>(List.of("کمیسیون", "خبر")),
                new ArrayList<>(List.of("", "1403/03/05")), new ArrayList<>(List.of("", "")), new ArrayList<>(List.of("commissions", "news")));
        SuggestionAdapter.SuggestionViewHolder holder = adapter.createViewHolder(item.findViewById(R.id.offer_newss__recycler_view), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.row_special_items_cv_date).getVisibility());
    }

    @Test
    public void councilMembersOfTheItemAndOfACommission() throws Exception {
        signIn(1);
        Show_NewsActivity item = open("1", "news");
        assertEquals(View.VISIBLE, item.findViewById(R.id.linearlayout_council_list).getVisibility());
        View member = row(item, R.id.my_recycler_view_council, 1);
        assertEquals("رضا موسوی", text(member, R.id.row_special_items_cv_title));
        // A member row of a news item shows only the name; its second line is hidden.
        assertEquals(View.GONE, member.findViewById(R.id.row_special_items_cv_title2).getVisibility());
        Show_NewsActivity commission = open("17", "commissions");
        assertEquals("نمایندگان عضو کمیسیون : ", text(commission.getWindow().getDecorView(), R.id.show_news_txt_council_list));
        member = row(commission, R.id.my_recycler_view_council, 0);
        assertEquals("رضا موسوی", text(member, R.id.row_special_items_cv_title));
        // In a commission, the second line shows the member's role.
        assertEquals("رئیس کمیسیون", text(member, R.id.row_special_items_cv_title2));
    }

    @Test
    public void commentsIconOpensTheListOrTheFormForTheFirstComment() throws Exception {
        signIn(1);
        // Item 1 opens the comment list and item 2 the form for a first comment, each carrying the
        // item's id.
        open("1", "news").findViewById(R.id.show_Article_img_show_comments).performClick();
        assertEquals("1", follow(List_Comment_NewsActivity.class).getIntent().getStringExtra("id"));
        open("2", "news").findViewById(R.id.show_Article_img_show_comments).performClick();
        assertEquals("2", follow(Send_CommentActivity.class).getIntent().getStringExtra("id"));
    }
}
