/*
 * Shows council periods as rows with a title. A period with a non-zero status gets a marker image
 * and a red title. Tapping a row opens List_of_cuncilActivity for that period. ids, titles and
 * statuses are parallel lists read at one position, with ids fixing the count. Each holder records
 * its title's layout size and colours when it is created, so binding can switch a reused row
 * between the two styles and back. A tap passes id and title as string extras and, from API 21,
 * animates the title as a shared element.
 */
package com.syveza.shora_baghershahr.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syveza.shora_baghershahr.List_of_cuncilActivity;
import com.syveza.shora_baghershahr.R;

import java.util.ArrayList;

public class PeriodAdapter extends RecyclerView.Adapter<PeriodAdapter.PeriodViewHolder> {

    /**
     * Its size is the row count, so titles and statuses must be at least as long.
     */
    private ArrayList<Integer> ids;
    private ArrayList<String> titles;
    /**
     * Zero selects the plain style; every other value, negative included, selects the marked
     * style.
     */
    private ArrayList<Integer> statuses;

    private Activity activity;

    public PeriodAdapter(Activity activity, ArrayList<Integer> ids, ArrayList<String> titles, ArrayList<Integer> statuses) {
        this.activity = activity;
        this.ids = ids;
        this.titles = titles;
        this.statuses = statuses;
    }

    @Override
    public PeriodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View contactView = LayoutInflater.from(context).inflate(R.layout.row_last_period_items, parent, false);
        return new PeriodViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(PeriodViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));

        // Status 0 hides the current-period marker and sets a fixed text size, and any other
        // status shows the marker and colours the title red. Holders are reused, so each branch
        // also sets back what the other one changes.
        if (statuses.get(position) == 0) {
            holder.currentImageView.setVisibility(View.GONE);
            // getDimension returns pixels, which is why the size is set with COMPLEX_UNIT_PX.
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.result_font));
            holder.titleView.setTextColor(holder.layoutColors);
        } else {
            holder.currentImageView.setVisibility(View.VISIBLE);
            // getTextSize also gave pixels, so this puts back the layout's exact size.
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.layoutTextSize);
            // A reused row that later binds a status-0 period gets its original colours back from
            // layoutColors.
            holder.titleView.setTextColor(Color.parseColor("#FF2121"));
        }
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    public class PeriodViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView currentImageView;
        // the title's size and colours as the row layout gives them
        private float layoutTextSize;
        private ColorStateList layoutColors;

        private PeriodViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.row_period_items_cv_title);
            currentImageView = (ImageView) itemView.findViewById(R.id.row_period_img_current);
            // Read in the constructor, before any bind changes the view, so these hold the values
            // from the row layout.
            layoutTextSize = titleView.getTextSize();
            layoutColors = titleView.getTextColors();

            //handle recyclerView row click
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Read at tap time. For id 3 the extras are id "3" and subject set to the
                    // row's title.
                    int position = getAdapterPosition();
                    Intent intent = new Intent(activity, List_of_cuncilActivity.class);
                    intent.putExtra("id", "" + ids.get(position));
                    intent.putExtra("subject", "" + titles.get(position));

                    Pair[] pairs;
                    ActivityOptions options;
                    // Only the title is shared. It animates to the view that has the transition
                    // name m_txt_motion in the started activity.
                    pairs = new Pair[]{
                            new Pair<View, String>(titleView, "m_txt_motion")
                    };
                    // Scene transitions need API 21 or later; earlier devices fall back to the
                    // slide-up animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
