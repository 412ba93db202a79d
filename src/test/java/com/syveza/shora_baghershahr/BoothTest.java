/*
 * Drives the booth's product screens end to end against the server's routes: the paged, searchable
 * product list, a product's details page, and the request form that stores a new product. Each
 * test signs in or opens the home screen, then launches or follows an activity. Replies arrive off
 * the main thread, so tests wait on views or on the server's rows. Several tests replace a route
 * with their own reply to reach error paths. The form tests share fill, so every submission
 * carries the same owner, price and phone.
 */
package com.syveza.shora_baghershahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.smarteist.autoimageslider.SliderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;


/** The entrepreneurship booth: its products, a product's details and the form that submits one. */
public class BoothTest extends DirectoryTestBase {

    @Test
    public void productsPageSearchAndShowTheirPrice() throws Exception {
        // The products list is reached through the home screen's dialog, as a citizen would reach
        // it, rather than launched directly.
        tapInDialog(home(1), R.id.bt_darbare_ma, R.id.btn_show_ghorfe);
        List_Ghorfe_PrActivity screen = follow(List_Ghorfe_PrActivity.class);
        // list waits for the first page of 30 rows, and the newest product, number 33, comes
        // first.
        View first = row(list(screen, 30), 0);
        assertEquals("محصول غرفه شماره 33", text(first, R.id.row_ghorfepr_txt_tittle));
        // The price is shown with thousands separators, a currency word and a trailing space, so
        // 330000 reads as "330,000 تومان ".
        assertEquals("330,000 تومان ", text(first, R.id.row_ghorfepr_txt_price));
        // Scrolling to the last row of the first page asks for the next page; the wait then
        // expects 36 rows and reads row 34 of them.
        list(screen, 30).scrollToPosition(29);
        assertEquals("تماس بگیرید", text(row(list(screen, 36), 34), R.id.row_ghorfepr_txt_price));
        // A search replaces the paged rows with its matches, here a single product.
        search(screen, "فرش");
        assertEquals("1,500,000 تومان ", text(row(list(screen, 1), 0), R.id.row_ghorfepr_txt_price));
    }

    @Test
    public void laterPagesAddNoPlaceholderAndAreDroppedAfterANewSearch() throws Exception {
        // The shared check gets the list route, a row builder and two search words: one for the
        // first search, and one for the new search that must drop the later pages.
        laterPagesAddNoPlaceholderAndAreDroppedAfterANewSearch(List_Ghorfe_PrActivity.class, "app_files/registered_route/get_ghorfe_pr_list.php", BoothTest::product, "محصول", "عسل");
    }

    @Test
    public void aProductWithoutANumberForItsPriceShowsTheErrorPage() throws Exception {
        // The details route is replaced so that the product's price is an empty string while its
        // other fields are valid.
        server.on("app_files/registered_route/get_ghorfe_pr_details.php", r -> new JSONObject().put("success", 1).put("query_sucsees", 1)
                .put("list_res", new JSONArray().put(product(7).put("price", "").put("description", "عسل طبیعی").put("phone_to_call", "09127778899")))
                .put("product_images_list", new JSONArray()).put("ghorfe_product_list", new JSONArray()));
        signIn(1);
        Show_Ghorfepr_DetailsActivity product = launch(Show_Ghorfepr_DetailsActivity.class, "id", "7", "subject", "محصول 7");
        // A price that is not a number must end in the error panel rather than in a half-filled
        // page.
        waitUntil("the error page", () -> product.findViewById(R.id.pm_linear_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aProductShowsItsPicturesDetailsAndOtherProducts() throws Exception {
        signIn(1);
        List_Ghorfe_PrActivity screen = launch(List_Ghorfe_PrActivity.class);
        // The first page is awaited before searching, so its reply cannot land after the search's
        // reply.
        list(screen, 30);
        search(screen, "ترشی");
        // Clicking the only match opens its details page through an intent that follow picks up.
        row(list(screen, 1), 0).performClick();
        Show_Ghorfepr_DetailsActivity product = follow(Show_Ghorfepr_DetailsActivity.class);
        waitUntil("the product", () -> text(product, R.id.show_ghorfepr_details_txt_owner).equals("زهرا کریمی"));
        assertEquals("85,000 تومان ", text(product, R.id.show_ghorfepr_details_txt_price));
        assertEquals("ترشی مخلوط و بادمجان خانگی با سبزیجات تازه، در ظرف های یک کیلویی", text(product, R.id.show_ghorfepr_details_txt_desc));
        // Tapping the phone number puts it on the clipboard, where copied reads it back.
        product.findViewById(R.id.show_ghorfepr_details_txt_phone).performClick();
        assertEquals("09123330001", copied());
        SliderView slider = product.findViewById(R.id.imageSlider);
        // The slider's first child is a ViewPager2 whose adapter holds one page per picture, two
        // for this product.
        assertEquals(2, ((ViewPager2) slider.getChildAt(0)).getAdapter().getItemCount());
        // Slider pages are drawn lazily, so the picture view is awaited before its parent is
        // tapped.
        waitUntil("the first picture", () -> slider.findViewById(R.id.iv_auto_image_slider) != null);
        ((View) slider.findViewById(R.id.iv_auto_image_slider).getParent()).performClick();
        assertEquals(server.baseUrl() + "app_files/images/photo_green.png",
                follow(Full_size_image_showActivity.class).getIntent().getStringExtra("full_pic_address"));
        // The details page also lists other booth products; clicking the first row opens that
        // product's own page.
        row(list(product, 10), 0).performClick();
        Show_Ghorfepr_DetailsActivity other = follow(Show_Ghorfepr_DetailsActivity.class);
        waitUntil("the other product", () -> text(other, R.id.show_ghorfepr_details_txt_subject).equals("محصول غرفه شماره 33"));
    }

    @Test
    public void aProductWithItsPicturesIsStoredAndListed() throws Exception {
        signIn(1);
        launch(List_Ghorfe_PrActivity.class).findViewById(R.id.ghorfe_pr_list_txt_new_reqActivity).performClick();
        Send_Gorfepr_RequestActivity form = follow(Send_Gorfepr_RequestActivity.class);
        // Each tap on the picker is answered by pickPicture with a picture file, which fills the
        // next slot.
        form.findViewById(R.id.my_select_image).performClick();
        pickPicture(form, "photo_red.png");
        form.findViewById(R.id.my_select_image).performClick();
        pickPicture(form, "photo_blue.png");
        // each picked slot shows its own picture, also when it is drawn again
        assertTrue(slotPicture(form, 0).contains("photo_red"));
        assertTrue(slotPicture(form, 1).contains("photo_blue"));
        fill(form, "عسل طبیعی کوهستان", "عسل طبیعی از کندوهای کوهستان، بدون شکر و با برگه آزمایش");
        form.findViewById(R.id.send_shorfepr_request_btn_submit).performClick();
        // The form finishes only after the server has accepted the product, with RESULT_OK as its
        // result.
        waitUntil("the product sent", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        List_Ghorfe_PrActivity screen = launch(List_Ghorfe_PrActivity.class);
        View first = row(list(screen, 30), 0);
        assertEquals("عسل طبیعی کوهستان", text(first, R.id.row_ghorfepr_txt_tittle));
        // fill typed 250000, which the list shows formatted as 250,000.
        assertEquals("250,000 تومان ", text(first, R.id.row_ghorfepr_txt_price));
        first.performClick();
        Show_Ghorfepr_DetailsActivity product = follow(Show_Ghorfepr_DetailsActivity.class);
        SliderView slider = product.findViewById(R.id.imageSlider);
        // The slider builds its ViewPager2 and adapter only after the details reply, so both are
        // checked before the count is read.
        waitUntil("its pictures", () -> slider.getChildAt(0) instanceof ViewPager2
                && ((ViewPager2) slider.getChildAt(0)).getAdapter() != null);
        assertEquals(2, ((ViewPager2) slider.getChildAt(0)).getAdapter().getItemCount());
    }

    @Test
    public void aFailedPictureUploadCanBeSentAgain() throws Exception {
        signIn(1);
        Send_Gorfepr_RequestActivity form = launch(Send_Gorfepr_RequestActivity.class);
        fill(form, "عسل طبیعی کوهستان", "عسل طبیعی از کندوهای کوهستان، بدون شکر و با برگه آزمایش");
        View submit = form.findViewById(R.id.send_shorfepr_request_btn_submit);
        // After each of these upload codes, the submit button must be enabled again so that the
        // product can be resent.
        for (int code : new int[] {12, 13, 800, 801}) {
            // The route is replaced before every click, and the lambda captures this loop's code,
            // so each submission gets its own reply.
            server.on("app_files/registered_route/send_ghorfe_pr_request.php", r -> new JSONObject().put("success", 1).put("query_sucsees", code));
            submit.performClick();
            waitUntil("the button after code " + code, submit::isEnabled);
        }
    }

    @Test
    public void aShortDescriptionAndAnEighthPictureAreRefused() throws Exception {
        signIn(1);
        Send_Gorfepr_RequestActivity form = launch(Send_Gorfepr_RequestActivity.class);
        // A description this short is refused on the device, and the server table holds no row
        // with this subject, so nothing was sent.
        fill(form, "عسل طبیعی کوهستان", "عسل کوهستان");
        form.findViewById(R.id.send_shorfepr_request_btn_submit).performClick();
        assertEquals("توضیحات تکمیلی را وارد نمایید", lastToast());
        assertNull(server.find("ghorfe_pr", "subject", "عسل طبیعی کوهستان"));
        // Seven pictures fill every slot, and the eighth tap on the picker is refused with a
        // toast.
        for (int i = 0; i < 7; i++) {
            form.findViewById(R.id.my_select_image).performClick();
            pickPicture(form, "photo_green.png");
        }
        form.findViewById(R.id.my_select_image).performClick();
        assertEquals("حداکثر تعداد تصویر ارسالی 7 عدد میباشد ", lastToast());
    }

    /** A product row of a list or details reply made up by a test's own route. */
    private static JSONObject product(int id) throws JSONException {
        // The price 1000 is a number; a test that needs a bad price overwrites it, as the details
        // test does.
        return new JSONObject().put("id", id).put("subject", "محصول " + id).put("owner", "غرفه دار").put("price", 1000).put("image_address", "");
    }

    /**
     * Every other field gets a fixed valid value, so a test can vary only the subject and
     * description, for example a description that is too short.
     */
    private void fill(Activity form, String subject, String description) {
        ((EditText) form.findViewById(R.id.send_shorfepr_request_txt_subject)).setText(subject);
        ((EditText) form.findViewById(R.id.send_shorfepr_request_txt_owner)).setText("رحیم باغبانی");
        ((EditText) form.findViewById(R.id.send_shorfepr_request_txt_description)).setText(description);
        ((EditText) form.findViewById(R.id.send_shorfepr_request_txt_price)).setText("250000");
        ((EditText) form.findViewById(R.id.send_shorfepr_request_txt_phone)).setText("09127778899");
    }
}
