/*
 * Binds council entries to image rows, each with a title, an image loaded through Glide and a
 * subtitle. All of the constructor's lists are read at the same position, and ids sets the item
 * count. A single type string covers every row and decides whether subtitles show. Image paths are
 * appended to MainActivity.baseUrl.
 */
package com.syveza.shora_baghershahr.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syveza.shora_baghershahr.MainActivity;
import com.syveza.shora_baghershahr.R;

import java.util.ArrayList;

public class CouncilAdapter extends RecyclerView.Adapter<CouncilAdapter.CouncilViewHolder> {

    private ArrayList<Integer> ids;
    private ArrayList<String> titles;
    private ArrayList<String> images;
    private ArrayList<String> subtitles;
    /**
     * One type for the whole list. Only the exact value commissions shows subtitles; any other
     * value hides them in every row.
     */
    private String type;

    private Activity activity;

    /**
     * Keeps the caller's list references rather than copies, so the caller's later changes to them
     * reach the next bind.
     */
    public CouncilAdapter(Activity activity, ArrayList<Integer> ids, ArrayList<String> titles, ArrayList<String> images, ArrayList<String> subtitles, String type) {
        this.activity = activity;
        this.ids = ids;
        this.titles = titles;
        this.images = images;
        this.subtitles = subtitles;
        this.type = type;

    }

    @Override
    public CouncilViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View contactView = LayoutInflater.from(context).inflate(R.layout.row_last_news_council_items, parent, false);
        return new CouncilViewHolder(contactView);
    }

    /**
     * The image path picks the request. A 30-character path is appended to baseUrl and
     * center-cropped, showing loading while it is pending and camera_icon_22 if it fails. A path
     * of 20 characters or fewer loads the noimage drawable instead.
     */
    @Override
    public void onBindViewHolder(CouncilViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));
        // Because type never changes, every holder takes the same branch, so a hidden subtitle
        // never has to be made visible again.
        if (type.equals("commissions"))
            holder.subtitleView.setText(subtitles.get(position));
        else
            holder.subtitleView.setVisibility(View.GONE);

        // Short image paths fall back to the placeholder drawable
        (images.get(position).length() > 20
                ? com.bumptech.glide.Glide
                        .with(activity)
                        .load(MainActivity.baseUrl + images.get(position))
                        .centerCrop()
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.camera_icon_22)
                : com.bumptech.glide.Glide
                        .with(activity)
                        .load(R.drawable.noimage))
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // ids decides the row count, so titles, images and (for commissions) subtitles must be at
        // least this long.
        return ids.size();
    }

    public class CouncilViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private ImageView imageView;

        private CouncilViewHolder(View itemView) {
            super(itemView);
            // The three views are looked up once per holder and reused on every bind.
            titleView = (TextView) itemView.findViewById(R.id.row_special_items_cv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.row_special_items_cv_title2);
            imageView = (ImageView) itemView.findViewById(R.id.row_lasr_news_item_image);

            //handle recyclerView row click
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
    }
}
