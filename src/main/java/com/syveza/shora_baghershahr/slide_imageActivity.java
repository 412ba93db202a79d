/*
 * Shows a swipeable ViewPager whose pages come from an IntroPagerAdapter built with this activity
 * as its context.
 */
package com.syveza.shora_baghershahr;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.syveza.shora_baghershahr.adapter.IntroPagerAdapter;

public class slide_imageActivity extends AppCompatActivity {
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_image);

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter(this);
        // The adapter is attached once in onCreate, and paging needs no further setup here.
        viewPager.setAdapter(introPagerAdapter);
    }
}
