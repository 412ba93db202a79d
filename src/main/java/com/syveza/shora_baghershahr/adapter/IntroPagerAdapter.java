/*
 * Supplies a ViewPager with fixed pages built from the slideImages drawable array. instantiateItem
 * inflates a page, sets its image from slideImages at the same position, attaches the page to the
 * container and returns the view itself as the page key. isViewFromObject and destroyItem rely on
 * that key being the view. Only the last page shows an image that closes the hosting screen.
 */
package com.syveza.shora_baghershahr.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syveza.shora_baghershahr.R;

/**
 * Pager with one page per entry of slideImages, so getCount is always 4. The context must be an
 * Activity, because instantiateItem casts it to get the inflater and to finish the screen.
 */
public class IntroPagerAdapter extends PagerAdapter {



    /**
     * Typed as Context, but every use casts it to Activity.
     */
    public Context context;

    /**
     * Arrays
     */
    private int[] slideImages = {

            R.drawable.popup_bt_sabt_elite,
            R.drawable.popup_bt_avarez,
            R.drawable.popup_bt_sabt_ghorfe,
            R.drawable.popup_bt_sabt_mashaghel



    };






    public IntroPagerAdapter(Context context) {
        this.context = context;


    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view as its key, so an identity comparison is enough.
        return view == (View) o;
    }


    @Override
    public int getCount() {
        return slideImages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // inflating the slide item layout
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.slide_image_item, container, false);

        ImageView imageView_middle_touch = (ImageView) view.findViewById(R.id.slide_imageView_gotit);
        // Positions 0 to 2 hide the close image and position 3 shows it; if a fifth drawable were
        // added, position 4 would show it too.
        imageView_middle_touch.setVisibility(position<=2?View.GONE:View.VISIBLE);
        imageView_middle_touch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        });


        ImageView imageView = (ImageView) view.findViewById(R.id.slide_imageView111);
        imageView.setImageResource(slideImages[position]);

        // Adding the View
        ((ViewPager) container).addView(view);
        // The view is returned as the key that destroyItem later removes from the pager.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
