/*
 * Shows place categories as rows that carry only a title. Tapping a row whose id is above zero
 * opens List_Cat_job_place_in_cityActivity for that id. The ids and titles lists are read at the
 * same position, and ids sets the row count. The showPublic value given to the constructor goes
 * out unchanged with every tap.
 */
package com.syveza.shora_baghershahr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syveza.shora_baghershahr.List_Cat_job_place_in_cityActivity;
import com.syveza.shora_baghershahr.R;

import java.util.ArrayList;

public class CityPlaceAdapter extends RecyclerView.Adapter<CityPlaceAdapter.CityPlaceViewHolder> {

    /**
     * Parallel to titles: getItemCount uses this list's size and onBindViewHolder reads titles at
     * the same index, so titles must hold at least as many entries.
     */
    private ArrayList<Integer> ids;
    private ArrayList<String> titles;
    /**
     * Fixed for the whole list and sent with every launch as the show_public extra.
     */
    private int showPublic;

    private Activity activity;

    public CityPlaceAdapter(Activity activity, ArrayList<Integer> ids, ArrayList<String> titles, int showPublic) {
        this.activity = activity;
        this.ids = ids;
        this.titles = titles;
        this.showPublic = showPublic;
    }

    @Override
    public CityPlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.row_parent_place_items, parent, false);
        return new CityPlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CityPlaceViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    public class CityPlaceViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        private CityPlaceViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.row_special_items_cv_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the extras belong to the row under the
                    // finger even after the list has changed.
                    int position = getAdapterPosition();
                    // Rows with an id of zero or below do nothing on tap. For id 7 and showPublic
                    // 1, the started activity gets the string extras id "7" and show_public "1".
                    if (ids.get(position) > 0) {
                        Intent intent = new Intent(activity, List_Cat_job_place_in_cityActivity.class);
                        intent.putExtra("id", "" + ids.get(position));
                        intent.putExtra("show_public", "" + showPublic);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        // Replaces the default window animation with the slide-up pair.
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }
                }
            });
        }
    }
}
