/*
 * Lists parent place categories in a RecyclerView from three parallel lists that share one index:
 * parentIds, subjects and counts. Each row shows the subject followed by its count in parentheses.
 * A tap opens the map screen for that row's parent id. getItemCount uses parentIds, so subjects
 * and counts must be at least as long.
 */
package com.syveza.shora_baghershahr.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syveza.shora_baghershahr.Map_my_neshan_parakandegiActivity;
import com.syveza.shora_baghershahr.R;

import java.util.ArrayList;

public class ParentPlaceAdapter extends RecyclerView.Adapter<ParentPlaceAdapter.ParentPlaceViewHolder> {
    private Activity activity;
    private ArrayList<Integer> parentIds;
    private ArrayList<String> subjects;
    private ArrayList<Integer> counts;

    public ParentPlaceAdapter(Activity activity, ArrayList<Integer> parentIds, ArrayList<String> subjects, ArrayList<Integer> counts) {
        this.activity = activity;
        this.parentIds = parentIds;
        this.subjects = subjects;
        this.counts = counts;
    }

    @Override
    public void onBindViewHolder(ParentPlaceViewHolder holder, final int position) {

        // For subject "Parks" and count 7, the text is "Parks ( 7 ) ".
        holder.titleView.setText(subjects.get(position)+" ( "+String.valueOf(counts.get(position))+" ) ");



    }
    @Override
    public ParentPlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_parent_place_items, parent, false);
        return new ParentPlaceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return parentIds.size();
    }


    public class ParentPlaceViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;


        private ParentPlaceViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.row_special_items_cv_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time from the holder rather than captured at bind time, so it
                    // reflects the row the holder currently shows.
                    int position = getAdapterPosition();
                    Intent intent = new Intent(activity, Map_my_neshan_parakandegiActivity.class);
                    // Sent as a string, so id 12 travels as "12" under id_cat_parent.
                    intent.putExtra("id_cat_parent",""+parentIds.get(position));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    // Called right after startActivity so the slide-up animation applies to this
                    // launch.
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                }
            });
        }
    }
}
