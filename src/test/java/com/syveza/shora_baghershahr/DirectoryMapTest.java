/*
 * Tests the council's dispersion map reached from the home screen: the category list with place
 * counts, a category's places drawn as markers, and what tapping a marker offers. tapMarker
 * reaches the map's private screen projection by reflection, so it can touch a marker where it is
 * drawn. icon reads a marker's bitmap, so its picture can be compared pixel by pixel.
 */
package com.syveza.shora_baghershahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.neshan.core.LngLat;
import org.neshan.ui.MapView;
import org.neshan.vectorelements.Marker;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

/** The council's dispersion map: categories with their place counts, and a category's places as markers. */
public class DirectoryMapTest extends DirectoryTestBase {

    @Test
    public void aCategoryShowsItsPlacesAndTheTappedOneIsNavigatedTo() throws Exception {
        MainActivity home = home(2);
        // When home(2) signs in, the home screen shows the map button.
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_naghshe_parakandegi).getVisibility());
        home.findViewById(R.id.bt_naghshe_parakandegi).performClick();
        RecyclerView categories = list(follow(List_cat_job_for_mapActivity.class), 30);
        // The category title carries its place count in parentheses, two here, which matches the
        // markers awaited below.
        assertEquals("تعمیرات خودرو ( 2 ) ", text(row(categories, 0), R.id.row_special_items_cv_title));
        row(categories, 0).performClick();
        Map_my_neshan_parakandegiActivity map = follow(Map_my_neshan_parakandegiActivity.class);
        waitUntil("the markers", () -> map.placesLayer.getAll().size() == 2);
        Marker second = (Marker) map.placesLayer.getAll().get(1);
        // the icon tells a place that does not cooperate
        assertTrue(icon((Marker) map.placesLayer.getAll().get(0)).sameAs(BitmapFactory.decodeResource(map.getResources(), R.drawable.marker_blue)));
        // Bitmap.sameAs compares pixels, so each icon is checked against the decoded drawables,
        // and the second is also shown to differ from the blue one.
        assertTrue(icon(second).sameAs(BitmapFactory.decodeResource(map.getResources(), R.drawable.ic_action_name)));
        assertFalse(icon(second).sameAs(BitmapFactory.decodeResource(map.getResources(), R.drawable.marker_blue)));
        // Tapping the second marker fills the info panel with that place's name and owner.
        tapMarker(map.findViewById(R.id.map), second.getPos());
        waitUntil("the tapped place", () -> text(map, R.id.marker_id).contains("صافکاری و نقاشی پارسا"));
        assertEquals("مالک یا مسئول : مهدی پارسا کد : 5", text(map, R.id.marker_malek));
        map.findViewById(R.id.remove_marker2).performClick();
        Intent navigate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The navigation intent is a geo URI built from the place's latitude and longitude.
        assertEquals("geo:35.5262,51.4121", navigate.getDataString());
        map.findViewById(R.id.remove_marker).performClick();
        Show_Place_DetailsActivity place = follow(Show_Place_DetailsActivity.class);
        waitUntil("the place", () -> text(place, R.id.place_details_TextView_owner).equals("مهدی پارسا"));
    }

    @Test
    public void aMapLeftAndReturnedToKeepsItsMarkers() throws Exception {
        signIn(2);
        ActivityController<Map_my_neshan_parakandegiActivity> screen = Robolectric.buildActivity(Map_my_neshan_parakandegiActivity.class,
                new Intent(app, Map_my_neshan_parakandegiActivity.class).putExtra("id_cat_parent", "8")).setup();
        Map_my_neshan_parakandegiActivity map = screen.get();
        waitUntil("the markers", () -> map.placesLayer.getAll().size() == 2);
        // Pausing, stopping and restarting the activity must not add the places a second time, so
        // exactly two markers remain.
        screen.pause().stop().restart().start().resume();
        waitUntil("the markers, once each", () -> map.placesLayer.getAll().size() == 2);
    }

    /** Taps a marker of the map, where it is drawn. */
    private static void tapMarker(MapView map, LngLat position) throws Exception {
        // screenX and screenY are private MapView methods, reached by reflection, that turn a
        // marker's LngLat into pixels.
        Method x = MapView.class.getDeclaredMethod("screenX", LngLat.class);
        Method y = MapView.class.getDeclaredMethod("screenY", LngLat.class);
        x.setAccessible(true);
        y.setAccessible(true);
        float px = (float) x.invoke(map, position);
        float py = (float) y.invoke(map, position);
        // A down at time 0 and an up 50 ms later at the same point make a tap rather than a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, px, py, 0));
    }

    private static Bitmap icon(Marker marker) {
        // The marker's style bitmap is converted to an Android Bitmap so that tests can compare it
        // with sameAs.
        return marker.getStyle().getBitmap().getAndroidBitmap();
    }
}
