/*
 * Renders news-like items as rows with a title, view and like counts, an optional badge, a date
 * line that depends on type, and a Glide-loaded image. It opens Show_NewsActivity for the tapped
 * item. All the constructor's lists are indexed by the same position, and ids fixes the row count.
 * Each row's types value picks the date label and decides whether the category, the date and the
 * counts are shown. A tap passes id, type and title as string extras and, from API 21, animates
 * the title and image as shared elements into the next screen.
 */
package com.syveza.shora_baghershahr.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syveza.shora_baghershahr.MainActivity;
import com.syveza.shora_baghershahr.R;
import com.syveza.shora_baghershahr.Show_NewsActivity;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * Sets the row count through getItemCount, so each other list must hold at least as many
     * entries.
     */
    private ArrayList<Integer> ids;
    private ArrayList<String> titles;
    private ArrayList<String> images;
    private ArrayList<String> publishDates;
    private ArrayList<String> types;
    private ArrayList<String> hits;
    private ArrayList<String> likes;
    /**
     * Only the exact string 1 shows the badge in logoView; any other value hides it.
     */
    private ArrayList<String> flags;
    /**
     * Read only for rows whose type is mosavabat.
     */
    private ArrayList<String> categoryNames;

    private Activity activity;

    /**
     * Keeps the caller's list references rather than copies, so the lists must stay the same
     * length and in step with any change the caller reports.
     */
    public NewsAdapter(Activity activity, String listType, ArrayList<Integer> ids, ArrayList<String> titles, ArrayList<String> publishDates, ArrayList<String> images, ArrayList<String> types, ArrayList<String> hits, ArrayList<String> likes, ArrayList<String> flags, ArrayList<String> categoryNames) {
        this.activity = activity;
        this.ids = ids;
        this.titles = titles;
        this.publishDates = publishDates;
        this.images = images;
        this.types = types;
        this.hits = hits;
        this.likes = likes;
        this.flags = flags;
        this.categoryNames = categoryNames;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View contactView = LayoutInflater.from(context).inflate(R.layout.row_last_news_items, parent, false);
        return new NewsViewHolder(contactView);
    }

    /**
     * The image path picks the request. A path longer than 20 characters is appended to
     * MainActivity.baseUrl and center-cropped, with loading while it is pending and camera_icon_22
     * on failure. A path of 20 characters or fewer, for example a 5-character one, gets the
     * noimage drawable.
     */
    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));
        holder.hitsView.setText(hits.get(position));
        holder.likeView.setText(likes.get(position));
        // Both branches set visibility, so a reused holder never keeps the badge from an earlier
        // row.
        if (flags.get(position).equals("1")) {
            holder.logoView.setVisibility(View.VISIBLE);
        } else {
            holder.logoView.setVisibility(View.GONE);
        }

        // The category line is hidden first so that only the mosavabat case below turns it back
        // on, and the date and counts are shown first so that only the commissions case hides them.
        holder.categoryView.setVisibility(View.GONE);
        holder.dateView.setVisibility(View.VISIBLE);
        holder.hitsLikeLayout.setVisibility(View.VISIBLE);

        // Types are compared as exact strings. news, shahrdary, farhang and etelaeeyeha share the
        // publish-date label, mosavabat and jalasat each have their own label, and commissions
        // sets no date text.
        switch (types.get(position)) {
            case "news":
            case "shahrdary":
            case "farhang":
            case "etelaeeyeha":
                holder.dateView.setText("تاریخ انتشار : " + publishDates.get(position));
                break;
            case "mosavabat":
                holder.dateView.setText("تاریخ مصوبه : " + publishDates.get(position));
                holder.categoryView.setVisibility(View.VISIBLE);
                // For mosavabat the category line shows the category name, prefixed with a space.
                holder.categoryView.setText(" " + categoryNames.get(position));
                break;
            case "jalasat":
                holder.dateView.setText("تاریخ جلسه : " + publishDates.get(position));
                break;
            // Commissions rows keep their title and image but lose the date line and the hits and
            // likes row.
            case "commissions":
                holder.dateView.setVisibility(View.GONE);
                holder.hitsLikeLayout.setVisibility(View.GONE);

                break;
        }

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
        return ids.size();
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView dateView;
        private ImageView imageView;
        private TextView hitsView;
        private TextView likeView;
        private TextView categoryView;

        /**
         * The badge shown only when the row's flag is 1.
         */
        private ImageView logoView;
        /**
         * Holds the hits and likes views together, so hiding it for commissions hides both counts
         * at once.
         */
        private LinearLayout hitsLikeLayout;

        private NewsViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.row_special_items_cv_title);
            dateView = (TextView) itemView.findViewById(R.id.row_special_items_cv_date);
            imageView = (ImageView) itemView.findViewById(R.id.row_lasr_news_item_image);
            hitsView = (TextView) itemView.findViewById(R.id.row_special_items_cv_hits);
            likeView = (TextView) itemView.findViewById(R.id.row_special_items_cv_like);
            hitsLikeLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_hits_like);

            logoView = (ImageView) itemView.findViewById(R.id.row_special_img_special_logo);

            categoryView = (TextView) itemView.findViewById(R.id.row_special_items_cv_cat);


            //handle recyclerView row click
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The position is read when the tap happens, so the id, type and title match
                    // the row as it stands now.
                    int position = getAdapterPosition();
                    Intent intent = new Intent(activity, Show_NewsActivity.class);
                    intent.putExtra("id", "" + ids.get(position));
                    intent.putExtra("type", "" + types.get(position));
                    intent.putExtra("subject", "" + titles.get(position));

                    // Each pair ties a view in this row to a transition name. The animation moves
                    // the title and image to the views in the started activity that carry the same
                    // names.
                    Pair[] pairs;
                    ActivityOptions options;
                    pairs = new Pair[]{
                            new Pair<View, String>(titleView, "m_txt_motion"),
                            new Pair<View, String>(imageView, "m_img_motion")
                    };
                    // Scene transitions exist from API 21 (Lollipop). Older devices get a plain
                    // start with the slide-up animation instead.
                    if (Build.VERSION.SDK_INT >= 21) {
                        options = ActivityOptions.makeSceneTransitionAnimation(activity, pairs);
                        activity.startActivity(intent, options.toBundle());
                    } else {
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }

                }
            });
        }
    }
}
