/*
 * Feeds an auto-scrolling image slider with news items held in parallel lists, where index i of
 * titles, imageUrls and newsIds describes one item. getCount takes the slide count from imageUrls.
 * onBindViewHolder fills a holder made by onCreateViewHolder, loads its picture with Glide and
 * wires taps that open the news screen for that item's id.
 */
package com.syveza.shora_baghershahr;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;

public class NewsSliderAdapter
        extends SliderViewAdapter<NewsSliderAdapter.SliderItemHolder>{
    private Activity activity;
    private ArrayList<String> titles,imageUrls,newsIds;
/**
 * The lists are stored by reference, not copied. titles and newsIds must be at least as long as
 * imageUrls, or binding a slide throws IndexOutOfBoundsException.
 */
public NewsSliderAdapter(Activity activity,ArrayList<String> titles, ArrayList<String> descriptions,ArrayList<String> imageUrls, ArrayList<String> newsIds) {
    this.activity =activity;
    this.titles = titles;
    this.imageUrls = imageUrls;
    this.newsIds = newsIds;
}

    @Override
    public void onBindViewHolder(final SliderItemHolder viewHolder, final int position) {
        viewHolder.titleView.setText(titles.get(position));
        viewHolder.descriptionView.setText(" ");
        int id_news=Integer.parseInt(newsIds.get(position));
        // A path longer than 20 characters counts as a real image and is fetched relative to
        // MainActivity.baseUrl. A 12-character path, for example, fails the test and shows the
        // bundled no-image drawable instead.
        if(imageUrls.get(position).length()>20) {
            Glide.with(activity).
                    load(MainActivity.baseUrl + imageUrls.get(position))
                    .centerCrop().placeholder(R.drawable.loading)
                    .error(R.drawable.camera_icon_22).into(viewHolder.image);
        } else{
            Glide.with(activity).
                    load(R.drawable.noimage).into(viewHolder.image);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the slide itself opens the news only when it passes the same
                // 20-character image test. Request code 822 sends the result back to the hosting
                // activity's onActivityResult.
                if(imageUrls.get(position).length()>20) {
                    Intent _intent_Main_to_News = new Intent(activity, Show_NewsActivity.class);
                    _intent_Main_to_News.putExtra("id", "" + newsIds.get(position));
                    _intent_Main_to_News.putExtra("type", "news");
                    _intent_Main_to_News.putExtra("subject", "" + titles.get(position));
                    activity.startActivityForResult(_intent_Main_to_News, 822);
                }
            }
        });

        viewHolder.linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link button uses a different test: the id must parse to an integer above
                // zero. An id of "0" opens nothing, and a non-numeric id throws
                // NumberFormatException.
                if(Integer.parseInt(newsIds.get(position))>0) {
                    Intent _intent_Main_to_News = new Intent(activity, Show_NewsActivity.class);
                    _intent_Main_to_News.putExtra("id", "" + newsIds.get(position));
                    _intent_Main_to_News.putExtra("type", "news");
                    _intent_Main_to_News.putExtra("subject", "" + titles.get(position));
                    activity.startActivityForResult(_intent_Main_to_News, 822);
                }

            }
        });
    }




    @Override
    public SliderItemHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_store_main_layout_item, null);
        return new SliderItemHolder(view);
    }

    @Override
    public int getCount() {
        // The count comes from imageUrls alone, so that list's length decides how many slides
        // exist.
        return imageUrls.size();
    }

    /**
     * Keeps the child views found once per inflated layout, so binding does not search the view
     * tree again.
     */
    class SliderItemHolder extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView image;
        TextView titleView;
        TextView descriptionView;
        Button linkButton;
        public SliderItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_auto_image_slider);
            titleView = itemView.findViewById(R.id.iv_auto_image_slider_txt_title);
            descriptionView = itemView.findViewById(R.id.iv_auto_image_slider_txt_des);
            linkButton = itemView.findViewById(R.id.iv_auto_image_slider_btn_link);
            this.itemView = itemView;
        }
    }

}
