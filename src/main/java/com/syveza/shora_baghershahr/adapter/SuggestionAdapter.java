/*
 * Shows suggested items as rows with a title, a date line that depends on type, and a Glide-loaded
 * image. Tapping a row opens Show_NewsActivity for that item. ids, titles, dates, images and types
 * are parallel lists read at the same position, and ids sets the count. Each row's type picks the
 * date label. A tap sends id, type and title as string extras, with FLAG_ACTIVITY_NEW_TASK and a
 * slide-up animation.
 */
package com.syveza.shora_baghershahr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syveza.shora_baghershahr.MainActivity;
import com.syveza.shora_baghershahr.R;
import com.syveza.shora_baghershahr.Show_NewsActivity;

import java.util.ArrayList;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    /**
     * getItemCount uses this size, so every other list must hold at least as many entries.
     */
    private ArrayList<Integer> ids;
    private ArrayList<String> titles;
    private ArrayList<String> images;
    private ArrayList<String> dates;
    /**
     * Per-row type: it picks the date label in binding and is forwarded on tap as the type extra.
     */
    private ArrayList<String> types;

    private Activity activity;

    /**
     * Keeps the caller's list references rather than copies, so later changes by the caller show
     * on the next bind.
     */
    public SuggestionAdapter(Activity activity, String newsType, ArrayList<Integer> ids, ArrayList<String> titles, ArrayList<String> dates, ArrayList<String> images, ArrayList<String> types) {
        this.activity = activity;
        this.ids = ids;
        this.titles = titles;
        this.dates = dates;
        this.images = images;
        this.types = types;

    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View contactView = LayoutInflater.from(context).inflate(R.layout.row_last_suggestion_news_items, parent, false);
        return new SuggestionViewHolder(contactView);
    }

    /**
     * The image path picks the request. A path longer than 20 characters is appended to
     * MainActivity.baseUrl and center-cropped, with loading while it is pending and camera_icon_22
     * on failure. A path of 20 characters or fewer, for example an empty one, gets the noimage
     * drawable.
     */
    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));

        // The default branch covers every type not named, so news-like types all get the
        // publish-date label. The date is shown first so that only the commissions case hides it.
        holder.dateView.setVisibility(View.VISIBLE);
        // Strings must match exactly. A farhang row goes to the default branch, while a mosavabat
        // row gets the resolution-date label before its date.
        switch (types.get(position)) {
            case "jalasat":
                holder.dateView.setText("تاریخ جلسه : " + dates.get(position));
                break;
            case "mosavabat":
                holder.dateView.setText("تاریخ مصوبه : " + dates.get(position));
                break;
            case "commissions":
                // The date is hidden rather than cleared. The VISIBLE set above brings it back
                // when this holder is bound to another type.
                holder.dateView.setVisibility(View.GONE);
                break;
            default:
                holder.dateView.setText("تاریخ انتشار : " + dates.get(position));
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
        // The row count comes from ids alone.
        return ids.size();
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView dateView;
        private ImageView imageView;

        private SuggestionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.row_special_items_cv_title);
            dateView = (TextView) itemView.findViewById(R.id.row_special_items_cv_date);
            // The views are looked up once per holder and reused on every bind.
            imageView = (ImageView) itemView.findViewById(R.id.row_lasr_news_item_image);

            //handle recyclerView row click
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Read at tap time so the extras match the row now shown, even if the list has
                    // shifted.
                    int position = getAdapterPosition();
                    Intent intent = new Intent(activity, Show_NewsActivity.class);
                    intent.putExtra("id", "" + ids.get(position));
                    intent.putExtra("type", "" + types.get(position));
                    intent.putExtra("subject", "" + titles.get(position));
                    // Unlike the news list, there is no shared-element transition here, only
                    // FLAG_ACTIVITY_NEW_TASK and the slide-up pair.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            });
        }
    }
}
