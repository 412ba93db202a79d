/*
 * Shows places in a RecyclerView from four lists indexed together: ids, subjects, owners and
 * imageUrls, with ids setting the row count. Binding fills in the subject, an owner line prefixed
 * with a fixed label, and a thumbnail loaded with Glide. A tap on a row with a positive id opens
 * the place details screen with that id and subject. The click listener is set once per holder and
 * looks up the row when tapped.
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
import com.syveza.shora_baghershahr.Show_Place_DetailsActivity;

import java.util.ArrayList;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder> {
    private Activity activity;
    private ArrayList<Integer> ids;
    private ArrayList<String> subjects;
    private ArrayList<String> owners;
    private ArrayList<String> imageUrls;

    public PlaceAdapter(Activity activity, ArrayList<Integer> ids, ArrayList<String> subjects,
                        ArrayList<String> owners, ArrayList<String> imageUrls) {
        this.activity = activity;
        this.ids = ids;
        this.subjects = subjects;
        this.owners = owners;
        this.imageUrls = imageUrls;
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, final int position) {

        holder.subjectView.setText(subjects.get(position));
        // The fixed label goes before the owner name on every row; an empty owner string leaves
        // only the label.
        holder.ownerView.setText("مسئول : " + owners.get(position));


        // Same rule as the slider: more than 20 characters is treated as a URL and loaded with
        // placeholder and error images, while shorter values show the no-image drawable. Both
        // branches load into the same ImageView, so a recycled row's old image is always replaced.
        if (imageUrls.get(position).length() > 20) {
            com.bumptech.glide.Glide.with(activity).load(imageUrls.get(position)).centerCrop().placeholder(R.drawable.loading).error(R.drawable.camera_icon_22).into(holder.imageView);
        } else {
            com.bumptech.glide.Glide.with(activity).load(R.drawable.noimage).into(holder.imageView);
        }

    }
    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_place_in_city_items, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }


    public class PlaceViewHolder extends RecyclerView.ViewHolder {
        private TextView subjectView;
        private TextView ownerView;
        private ImageView imageView;

        private PlaceViewHolder(final View itemView) {
            super(itemView);
            subjectView = itemView.findViewById(R.id.row_place_in_city_items_cv_subject);
            ownerView = itemView.findViewById(R.id.row_place_in_city_items_cv_owner);
            imageView = itemView.findViewById(R.id.row_place_in_city_items_cv_pre_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taken when tapped, so inserts or removals before this row since binding do
                    // not shift which entry is opened.
                    int position = getAdapterPosition();

                    // Rows with an id of 0 or less are shown but ignore taps; for example, 0 or -1
                    // does nothing.
                    if (ids.get(position) > 0) {
                        Intent intent = new Intent(activity, Show_Place_DetailsActivity.class);
                        // "" + turns the Integer into a string, so id 34 is sent as "34".
                        intent.putExtra("id", "" + ids.get(position));
                        intent.putExtra("subject", "" + subjects.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        // Must follow startActivity so the slide-up animation applies to the
                        // screen just launched.
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }

                }
            });
        }
    }
}
