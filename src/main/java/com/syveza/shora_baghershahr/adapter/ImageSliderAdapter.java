/*
 * Feeds an image slider from a list of image URL strings. onCreateViewHolder inflates one slide
 * layout, onBindViewHolder loads the URL at that position with Glide, and a tap opens a full-size
 * viewer for the same URL. Binding and the click handler test the same rule: a string longer than
 * 20 characters counts as a loadable address. Anything shorter shows a fixed no-image drawable and
 * ignores taps. The list is the caller's own object, so getCount reads its current size.
 */
package com.syveza.shora_baghershahr.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syveza.shora_baghershahr.Full_size_image_showActivity;
import com.syveza.shora_baghershahr.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;

public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.SliderImageViewHolder> {
    private Activity activity;
    private ArrayList<String> imageUrls;

    public ImageSliderAdapter(Activity activity, ArrayList<String> imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
    }


    @Override
    public ImageSliderAdapter.SliderImageViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so the layout params declared on the XML root are not
        // resolved against the slider container.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_product_layout_item, null);
        return new ImageSliderAdapter.SliderImageViewHolder(view);
    }


    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public void onBindViewHolder(ImageSliderAdapter.SliderImageViewHolder viewHolder, final int position) {


        // A length above 20 marks a loadable URL. For example, a 35-character address loads with a
        // loading placeholder and shows a camera icon on error, while an empty or 10-character
        // string falls to the else branch.
        if (imageUrls.get(position).length() > 20) {
            com.bumptech.glide.Glide.with(activity).load(imageUrls.get(position)).centerCrop().placeholder(R.drawable.loading).error(R.drawable.camera_icon_22).into(viewHolder.imageView);
        } else {
            com.bumptech.glide.Glide.with(activity).load(R.drawable.noimage).into(viewHolder.imageView);
        }

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the position it was bound with and re-checks the length
                // rule, so a no-image slide does nothing when tapped.
                if (imageUrls.get(position).length() > 20) {
                    Intent intent = new Intent(activity, Full_size_image_showActivity.class);
                    // The viewer gets a fixed article id "1", a blank title and "0" for the
                    // webview flag; only full_pic_address carries this slide's data.
                    intent.putExtra("id_article","1");
                    intent.putExtra("title_article"," ");
                    intent.putExtra("full_pic_address", ""+imageUrls.get(position));
                    intent.putExtra("tmp_helper_is_webview","0");
                    activity.startActivity(intent);
                }
            }
        });

    }


    //==========InnerClass==========
    class SliderImageViewHolder extends SliderViewAdapter.ViewHolder {
        /**
         * The whole inflated slide, used as the tap target.
         */
        View rootView;
        ImageView imageView;

        public SliderImageViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_auto_image_slider);
            rootView = itemView;
        }
    }
}
