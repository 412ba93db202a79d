/*
 * Shows recruitment notices in a RecyclerView. Each row gets a title, a category, a date and a
 * Glide thumbnail. A tap on a row with a positive id opens the recruitment details screen.
 * Recycled holders are rebound, so each bind resets all four views. The click listener is attached
 * once per holder and looks up its row at tap time.
 */
package com.syveza.shora_baghershahr.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syveza.shora_baghershahr.R;
import com.syveza.shora_baghershahr.Show_Recruitment_DetailsActivity;

import java.util.ArrayList;

/**
 * Recruitment rows. ids sets the count and is read by the same index as subjects, categoryNames,
 * dates and imageUrls, so each of those must be at least as long as ids.
 */
public class RecruitmentAdapter extends RecyclerView.Adapter<RecruitmentAdapter.RecruitmentViewHolder> {
    private Activity activity;
    private ArrayList<Integer> ids;
    private ArrayList<String> subjects;
    private ArrayList<String> categoryNames;
    private ArrayList<String> dates;
    private ArrayList<String> imageUrls;

    public RecruitmentAdapter(Activity activity, ArrayList<Integer> ids, ArrayList<String> subjects,
                              ArrayList<String> categoryNames, ArrayList<String> dates,
                              ArrayList<String> imageUrls) {
        this.activity = activity;
        this.ids = ids;
        this.subjects = subjects;
        this.categoryNames = categoryNames;
        this.dates = dates;
        this.imageUrls = imageUrls;
    }

    @Override
    public void onBindViewHolder(RecruitmentViewHolder holder, final int position) {

        holder.titleView.setText(subjects.get(position));
        holder.catNameView.setText(categoryNames.get(position));
        holder.dateView.setText(dates.get(position));

        // Strings over 20 characters are loaded as URLs and centre-cropped, with a loading
        // placeholder during the request and a camera icon if it fails. An empty string or a short
        // value shows the no-image drawable without a request.
        if (imageUrls.get(position).length() > 20) {
            com.bumptech.glide.Glide.with(activity).load(imageUrls.get(position)).centerCrop().placeholder(R.drawable.loading).error(R.drawable.camera_icon_22).into(holder.imageView);
        } else {
            com.bumptech.glide.Glide.with(activity).load(R.drawable.noimage).into(holder.imageView);
        }

    }
    @Override
    public RecruitmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recruitment_list, parent, false);
        return new RecruitmentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }


    public class RecruitmentViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView catNameView;
        private TextView dateView;
        private ImageView imageView;

        private RecruitmentViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.row_recruitment_txt_tittle);
            catNameView = itemView.findViewById(R.id.row_recruitment_txt_cat_name);
            dateView = itemView.findViewById(R.id.row_recruitment_txt_date);
            imageView = itemView.findViewById(R.id.row_recruitment_pre_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taken when tapped, so the entry opened matches the holder's current row.
                    int position = getAdapterPosition();

                    // An id of 0 or less leaves the tap without effect.
                    if (ids.get(position) > 0) {
                        Intent intent = new Intent(activity, Show_Recruitment_DetailsActivity.class);
                        intent.putExtra("id", "" + ids.get(position));
                        // Both extras are strings; for example, id 5 with subject "Clerk" is sent
                        // as "5" and "Clerk".
                        intent.putExtra("subject", "" + subjects.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        // Placed after startActivity so the slide-up animation applies to this
                        // launch.
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }

                }
            });
        }
    }
}
