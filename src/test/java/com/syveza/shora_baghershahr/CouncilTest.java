/*
 * Covers the council screens: the periods list with the current period's members below it, a past
 * period's paged member list, and a member's page with its full-size picture. The static row,
 * count and scrollToEnd helpers scroll a RecyclerView and idle the main looper, so rows are laid
 * out before they are read. Some tests replace a route to reach the end of paging or a failed
 * load. One test binds row view holders by hand to check what a recycled row shows.
 */
package com.syveza.shora_baghershahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The council's periods, the members of a period and a member's page. */
public class CouncilTest extends ServerTestBase {

    /** The row at a position of a list, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling the main looper for 100 ms lets the scroll lay out the row; without it, the
        // holder lookup below finds nothing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The holder is null when the position is not laid out, so an unreachable position fails
        // here with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int count(RecyclerView list) {
        // Before the first reply sets an adapter the count is 0, so waits can poll from launch
        // onward.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Scrolls a list to its last row, as a user's fling does. */
    static void scrollToEnd(RecyclerView list) {
        // The last row's position is count minus one, so for 30 rows it is 29; binding that row
        // asks for the next page.
        list.scrollToPosition(count(list) - 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    @Test
    public void periodsMarkTheCurrentOneAndAMemberOpensWithFullSizePicture() throws Exception {
        signIn(1);
        List_of_periodsActivity periods = launch(List_of_periodsActivity.class);
        RecyclerView periodList = periods.findViewById(R.id.recycler_view_last_news);
        RecyclerView members = periods.findViewById(R.id.recycler_view_last_news2);
        // Three periods are listed, newest first, and the first one is the current period.
        waitUntil("periods", () -> count(periodList) == 3);
        assertEquals("دوره ششم شورای شهر", text(row(periodList, 0), R.id.row_period_items_cv_title));
        // The current period's title is drawn in red and shows the current marker, while a past
        // period's row hides the marker.
        assertEquals(Color.parseColor("#FF2121"), ((TextView) row(periodList, 0).findViewById(R.id.row_period_items_cv_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, row(periodList, 0).findViewById(R.id.row_period_img_current).getVisibility());
        assertEquals(View.GONE, row(periodList, 1).findViewById(R.id.row_period_img_current).getVisibility());
        // The second list holds the current period's four members, shown without opening the
        // period.
        assertEquals(4, count(members));
        assertEquals("نایب رئیس", text(row(members, 1), R.id.row_special_items_cv_title2));

        row(members, 0).performClick();
        Council_InfoActivity info = follow(Council_InfoActivity.class);
        WebView description = info.findViewById(R.id.show_elite_webView_des);
        // The member's description is loaded into the WebView as HTML data, so the wait polls the
        // shadow's last loadDataWithBaseURL call.
        waitUntil("member's page", () -> shadowOf(description).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(description).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("کمیسیون عمران و شهرسازی") && html.contains("کارشناس ارشد شهرسازی"));
        assertEquals("مریم احمدی", text(info.getWindow().getDecorView(), R.id.show_elite_txt_title));
        info.findViewById(R.id.show_elite_imageView).performClick();
        // The picture opens through startActivity, which is read back from the application's
        // shadow; the intent carries the picture's full URL.
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(Full_size_image_showActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(server.baseUrl() + "app_files/images/photo_red.png", full.getStringExtra("full_pic_address"));
    }

    @Test
    public void aPastPeriodListsItsMembersPageByPage() throws Exception {
        signIn(1);
        List_of_periodsActivity periods = launch(List_of_periodsActivity.class);
        RecyclerView periodList = periods.findViewById(R.id.recycler_view_last_news);
        waitUntil("periods", () -> count(periodList) == 3);
        // Row 2 is the oldest period, and opening it lists its members page by page.
        row(periodList, 2).performClick();
        List_of_cuncilActivity period = follow(List_of_cuncilActivity.class);
        RecyclerView members = period.findViewById(R.id.recycler_view_last_news);
        waitUntil("first page", () -> count(members) == 30);
        assertEquals("دوره چهارم شورای شهر", text(period.getWindow().getDecorView(), R.id.txt_subject));
        scrollToEnd(members);
        // The second page holds the remaining five members, 35 in all.
        waitUntil("second page", () -> count(members) == 35);
        assertEquals("عضو شماره 35 دوره چهارم", text(row(members, 34), R.id.row_special_items_cv_title));
    }

    @Test
    public void aPeriodRowReusedForAnotherPeriodLooksAsItsOwnRow() throws Exception {
        signIn(1);
        List_of_periodsActivity periods = launch(List_of_periodsActivity.class);
        RecyclerView periodList = periods.findViewById(R.id.recycler_view_last_news);
        waitUntil("periods", () -> count(periodList) == 3);
        RecyclerView.Adapter adapter = periodList.getAdapter();
        // as the list scrolls, the row of one period is bound again for another
        for (int[] positions : new int[][]{{1, 0}, {0, 1}}) {
            RecyclerView.ViewHolder reused = adapter.createViewHolder(periodList, 0), fresh = adapter.createViewHolder(periodList, 0);
            adapter.bindViewHolder(reused, positions[0]);
            adapter.bindViewHolder(reused, positions[1]);
            adapter.bindViewHolder(fresh, positions[1]);
            TextView title = reused.itemView.findViewById(R.id.row_period_items_cv_title), own = fresh.itemView.findViewById(R.id.row_period_items_cv_title);
            // Marker visibility, title color and text size must match those of a holder bound only
            // once, so nothing from the first binding is left.
            assertEquals(fresh.itemView.findViewById(R.id.row_period_img_current).getVisibility(), reused.itemView.findViewById(R.id.row_period_img_current).getVisibility());
            assertEquals(own.getCurrentTextColor(), title.getCurrentTextColor());
            assertEquals(own.getTextSize(), title.getTextSize(), 0.01);
        }
    }

    @Test
    public void aFullPeriodWithNothingMoreKeepsJustItsMembers() throws Exception {
        signIn(1);
        JSONArray firstPage = new JSONArray();
        // Builds one page from the first 30 seeded members of period 1; each is copied through
        // toString so the seeded rows keep their values, then marked as not current.
        for (JSONObject member : server.table("councils")) {
            if (member.getString("period_id").equals("1") && firstPage.length() < 30) {
                firstPage.put(new JSONObject(member.toString()).put("is_current_period", "0"));
            }
        }
        // the server answers a page past the last with its no-items code
        server.on("app_files/registered_route/get_councils_of_period.php", r -> new JSONObject().put("success", 1)
                .put("query_sucsees", r.getInt("page_id", 0) == 0 ? 1 : 23).put("list_res", firstPage));
        // Page 0 gets code 1 with the 30 members; any later page gets code 23 with the same list,
        // which must not be added.
        List_of_cuncilActivity period = launch(List_of_cuncilActivity.class, "id", "1", "subject", "دوره چهارم شورای شهر");
        RecyclerView members = period.findViewById(R.id.recycler_view_last_news);
        waitUntil("first page", () -> count(members) == 30);
        scrollToEnd(members);
        // The toast signals the empty next page.
        waitUntil("nothing more", () -> lastToast().equals("موردی یافت نشد!"));
        assertEquals(30, count(members));
        // Row 29 still holds member 30, so the list was neither cleared nor extended.
        assertEquals("عضو شماره 30 دوره چهارم", text(row(members, 29), R.id.row_special_items_cv_title));
    }

    @Test
    public void aMemberPageThatCannotLoadOffersReloadAndOpensNoPicture() throws Exception {
        signIn(1);
        // The details route throws, so the member page never gets a reply and must show its error
        // panel.
        server.on("app_files/registered_route/get_council_details.php", r -> {
            throw new java.io.IOException("server down");
        });
        Council_InfoActivity info = launch(Council_InfoActivity.class, "id", "2", "subject", "رضا موسوی");
        waitUntil("error page", () -> info.findViewById(R.id.pm_linear_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, info.findViewById(R.id.pm_btn_reload).getVisibility());
        // no details yet: the cover opens no picture, neither none nor another member's
        info.findViewById(R.id.show_elite_imageView).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutASessionThePeriodsSendTheUserToLogin() {
        // Without signIn there is no session, so the screen finishes and starts LoginActivity.
        List_of_periodsActivity periods = launch(List_of_periodsActivity.class);
        waitUntil("login", periods::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
