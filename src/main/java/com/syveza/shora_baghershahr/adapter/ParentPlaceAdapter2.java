/*
 * Lists parent place categories as rows with a title. Tapping any row opens
 * List_Cat_job_place_childActivity for it. ids and titles are parallel lists read at the same
 * position, and ids sets the count. The constructor's showPublic value is sent with every tap.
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

import com.syveza.shora_baghershahr.List_Cat_job_place_childActivity;
import com.syveza.shora_baghershahr.R;

import java.util.ArrayList;

public class ParentPlaceAdapter2 extends RecyclerView.Adapter<ParentPlaceAdapter2.ParentPlaceViewHolder> {

    /**
     * Its size is the row count, so titles must hold at least as many entries.
     */
    private ArrayList<Integer> ids;

    /**
     * Fixed for the whole list and forwarded as the show_public extra.
     */
    private int showPublic;
    private ArrayList<String> titles;
    private Activity activity;

    public ParentPlaceAdapter2(Activity activity, ArrayList<Integer> ids, ArrayList<String> titles, int showPublic) {
        this.activity = activity;
        this.ids = ids;
        this.titles = titles;
        this.showPublic = showPublic;
    }

    @Override
    public ParentPlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.row_parent_place_items, parent, false);
        return new ParentPlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ParentPlaceViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    public class ParentPlaceViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        private ParentPlaceViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.row_special_items_cv_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time so the id matches the row now under the finger.
                    int position = getAdapterPosition();
                    // There is no check on the id, so every row opens the child list. Id 12 with
                    // showPublic 0 arrives as the strings "12" and "0".
                    Intent intent = new Intent(activity, List_Cat_job_place_childActivity.class);
                    intent.putExtra("id", "" + ids.get(position));
                    intent.putExtra("show_public", "" + showPublic);
                    // The launch carries FLAG_ACTIVITY_NEW_TASK and then the slide-up animation
                    // pair.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            });
        }
    }
}
