/*
 * Exercises the news-style lists against the test server. It covers each home tile opening its
 * list, paging by scrolling, an empty next page, search, the category spinner for agreements, the
 * error page with reload, and the redirect to login without a session. The static helpers row,
 * text and count are shared with other tests: row forces a measure and layout so the RecyclerView
 * has bound holders to read, and count reports -1 until an adapter is set. Most tests open a list
 * through open(), which waits for a first page before returning.
 */
package com.syveza.shora_baghershahr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.syveza.shora_baghershahr.adapter.NewsAdapter;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The news lists (List_NewsActivity) against the server stand-in. */
public class NewsListTest extends ServerTestBase {

    /** Lays the screen out as Android would, and gives the list's row at an adapter position. */
    static View row(Activity screen, int listId, int position) {
        // Measures and lays out the whole window at a fixed 480 by 3000 pixels; without a layout
        // pass the RecyclerView binds no rows and every lookup below would come back null.
        View root = screen.getWindow().getDecorView();
        root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 3000);
        RecyclerView.ViewHolder holder = ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(position);
        // Null when the position is not bound, for example a row still off screen.
        return holder == null ? null : holder.itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int count(Activity screen, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(listId)).getAdapter();
        // -1 before the adapter is set, so a wait for a count above 0 also waits for the adapter.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private List_NewsActivity open(String type) {
        List_NewsActivity list = launch(List_NewsActivity.class, "type_of_list", type);
        waitUntil("the first page", () -> count(list, R.id.recycler_view_last_news) > 0);
        return list;
    }

    @Test
    public void homeTilesOpenTheirListsNewestFirst() throws Exception {
        signIn(1);
        MainActivity home = launch(MainActivity.class);
        int[] tiles = {R.id.bt_list_akhbar, R.id.bt_list_etelaeeye, R.id.bt_list_shahrdary, R.id.bt_farhang,
                R.id.bt_list_jalasat, R.id.bt_list_mosavabat, R.id.bt_list_comision};
        // Each expected entry is the row count, a space, the first row's title and a bar, then
        // date, hits and likes only when the date is visible; the commission list hides its date,
        // so its entry ends at the first bar.
        String[] rows = {"4 برگزاری مسابقات ورزشی محلات|تاریخ انتشار : 1403/03/05|33|2",
                "30 اطلاعیه قطعی آب در محله صالح آباد|تاریخ انتشار : 1403/03/02|64|3",
                "2 نوسازی ناوگان حمل پسماند|تاریخ انتشار : 1403/02/12|22|1",
                "3 مسابقه کتابخوانی ویژه نوجوانان|تاریخ انتشار : 1403/02/28|12|2",
                "2 جلسه علنی شماره ۴۶ شورای شهر|تاریخ جلسه : 1403/02/22|17|1",
                "4 مصوبه حمایت از کانون های فرهنگی|تاریخ مصوبه : 1403/03/01|21|2",
                "3 کمیسیون برنامه و بودجه|"};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            List_NewsActivity list = follow(List_NewsActivity.class);
            waitUntil("the list", () -> count(list, R.id.recycler_view_last_news) > 0);
            View first = row(list, R.id.recycler_view_last_news, 0);
            String shown = count(list, R.id.recycler_view_last_news) + " " + text(first, R.id.row_special_items_cv_title) + "|";
            if (first.findViewById(R.id.row_special_items_cv_date).getVisibility() == View.VISIBLE) {
                shown += text(first, R.id.row_special_items_cv_date) + "|" + text(first, R.id.row_special_items_cv_hits)
                        + "|" + text(first, R.id.row_special_items_cv_like);
            }
            assertEquals(rows[i], shown);
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        signIn(1);
        List_NewsActivity list = open("etelaeeyeha");
        assertEquals(30, count(list, R.id.recycler_view_last_news));
        RecyclerView recycler = list.findViewById(R.id.recycler_view_last_news);
        // A first layout gives the list its rows before the scroll.
        row(list, R.id.recycler_view_last_news, 0);
        recycler.scrollToPosition(29);
        // The layout after the scroll binds row 29, the last of the first 30; the second page is
        // awaited only after it.
        row(list, R.id.recycler_view_last_news, 29);
        // The second page adds 3 rows, so 30 + 3 = 33.
        waitUntil("the second page", () -> count(list, R.id.recycler_view_last_news) == 33);
        recycler.scrollToPosition(32);
        // Rows are numbered downward, so position 32 of 33 shows number 33 - 32 = 1, and position
        // 29 shows 4, as the next test expects.
        assertEquals("اطلاعیه شماره 1", text(row(list, R.id.recycler_view_last_news, 32), R.id.row_special_items_cv_title));
    }

    @Test
    public void nextPageThatFindsNothingKeepsTheRowsShown() throws Exception {
        signIn(1);
        List_NewsActivity list = open("etelaeeyeha");
        // From here the list route answers with success but no rows, so the next page has nothing
        // to add.
        server.on("app_files/registered_route/get_last_news.php", r -> new JSONObject().put("success", 1).put("query_sucsees", 23));
        ((RecyclerView) list.findViewById(R.id.recycler_view_last_news)).scrollToPosition(29);
        row(list, R.id.recycler_view_last_news, 29);
        // The loading panel hides once the reply is handled, the only sign that the empty page
        // came back.
        waitUntil("the reply", () -> list.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        assertEquals(30, count(list, R.id.recycler_view_last_news));
        // The rows already shown stay: still 30 of them, and the last is still number 4.
        assertEquals("اطلاعیه شماره 4", text(row(list, R.id.recycler_view_last_news, 29), R.id.row_special_items_cv_title));
    }

    @Test
    public void rowOfACommissionReusedForNewsShowsItsDateAndCounts() throws Exception {
        signIn(1);
        List_NewsActivity list = open("news");
        NewsAdapter adapter = new NewsAdapter(list, "news", new ArrayList<>(List.of(17, 1)), new ArrayList<>(List.of("کمیسیون", "خبر")),
                new ArrayList<>(List.of("", "1403/03/05")), new ArrayList<>(List.of("", "")), new ArrayList<>(List.of("commissions", "news")),
                new ArrayList<>(List.of("0", "33")), new ArrayList<>(List.of("0", "2")), new ArrayList<>(List.of("0", "0")), new ArrayList<>(List.of("", "")));
        // The holder is bound first to a commission and then to a news row; the date and the
        // hits-and-likes block, hidden for the commission, must come back for the news row.
        NewsAdapter.NewsViewHolder holder = adapter.createViewHolder(list.findViewById(R.id.recycler_view_last_news), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.row_special_items_cv_date).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.linearLayout_hits_like).getVisibility());
    }

    @Test
    public void searchOfThreeCharactersOrMoreFiltersTheList() throws Exception {
        signIn(1);
        List_NewsActivity list = open("news");
        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Two letters are refused with a toast, and the four rows stay as they were.
        search.setQuery("پا", true);
        assertEquals("حداقل 3 کاراکتر را برای جستجو وارد نمایید", lastToast());
        assertEquals(4, count(list, R.id.recycler_view_last_news));
        search.setQuery("پارک", true);
        waitUntil("the search result", () -> count(list, R.id.recycler_view_last_news) == 1);
        assertEquals("افتتاح پارک محله ای شهید بهشتی", text(row(list, R.id.recycler_view_last_news, 0), R.id.row_special_items_cv_title));
        search.setQuery("یافت نمی شود", true);
        // An empty result shows a toast and a single placeholder row instead of an empty list.
        waitUntil("nothing found", () -> "موردی یافت نشد!".equals(lastToast()));
        assertEquals("موردی یافت نشد", text(row(list, R.id.recycler_view_last_news, 0), R.id.row_special_items_cv_title));
    }

    @Test
    public void categorySpinnerFiltersAgreements() throws Exception {
        signIn(1);
        List_NewsActivity list = open("mosavabat");
        Spinner spinner = list.findViewById(R.id.spiner_last_news_cat);
        assertEquals(View.VISIBLE, list.findViewById(R.id.lin_last_news_cat).getVisibility());
        row(list, R.id.recycler_view_last_news, 0);
        shadowOf(Looper.getMainLooper()).idle(); // the selection made by filling the spinner
        assertEquals("نمایش همه", spinner.getItemAtPosition(0));
        assertEquals("عمرانی", spinner.getItemAtPosition(1));
        // Item 0 shows all rows; picking item 1 filters the list to that category.
        spinner.setSelection(1);
        // Another layout after the selection lets the filtered rows bind.
        row(list, R.id.recycler_view_last_news, 0);
        waitUntil("the category's rows", () -> count(list, R.id.recycler_view_last_news) == 2);
        View first = row(list, R.id.recycler_view_last_news, 0);
        assertEquals("مصوبه احداث پیاده راه مرکزی", text(first, R.id.row_special_items_cv_title));
        // The category line keeps a leading space before the name.
        assertEquals(" عمرانی", text(first, R.id.row_special_items_cv_cat));
        assertEquals("عمرانی", spinner.getSelectedItem());
    }

    @Test
    public void unreachableServerShowsTheErrorPageAndReloadLoads() throws Exception {
        signIn(1);
        String stand_in = MainActivity.baseUrl;
        // The static base URL is pointed at an address where the request fails, so the first load
        // shows the error page.
        MainActivity.baseUrl = "http://127.0.0.1:1/";
        List_NewsActivity list = launch(List_NewsActivity.class, "type_of_list", "shahrdary");
        View errorPage = list.findViewById(R.id.pm_linear_layout);
        waitUntil("the error page", () -> errorPage.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.pm_btn_reload).getVisibility());
        // Restored before reload so the retry reaches the server; because the field is static, the
        // value also carries into later tests.
        MainActivity.baseUrl = stand_in;
        list.findViewById(R.id.pm_btn_reload).performClick();
        waitUntil("the rows", () -> count(list, R.id.recycler_view_last_news) == 2);
        assertEquals(View.GONE, errorPage.getVisibility());
    }

    @Test
    public void rejectedSessionSendsToLogin() throws Exception {
        // There is no signIn here, so the list's request is rejected; the screen finishes and
        // LoginActivity is the next one started.
        List_NewsActivity list = launch(List_NewsActivity.class, "type_of_list", "news");
        waitUntil("login", list::isFinishing);
        follow(LoginActivity.class);
    }
}
