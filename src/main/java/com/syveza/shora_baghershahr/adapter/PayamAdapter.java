/*
 * Lists messages with subject, sender name, date and time, and an answered or waiting status, and
 * opens Payam_UpdateActivity for the tapped message. The constructor's lists are parallel: each is
 * read at one position, and ids fixes the count. Descriptions, replies and image lists are not
 * shown in the row but are forwarded on tap. The edit screen is started for a result with request
 * code 1, so its outcome returns to the hosting activity.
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

import com.syveza.shora_baghershahr.Payam_UpdateActivity;
import com.syveza.shora_baghershahr.R;

import java.util.ArrayList;

public  class PayamAdapter extends RecyclerView.Adapter<PayamAdapter.PayamViewHolder> {

    /**
     * Sets the row count, and each other stored list is read at the same index.
     */
    private ArrayList<Integer> ids;
    private ArrayList<String> subjects;
    private ArrayList<String> userNames;
    private ArrayList<String> descriptions;
    private ArrayList<String> replies;
    private ArrayList<String> dateTimes;
    /**
     * Read only to pick the status text.
     */
    private ArrayList<Integer> replyCounts;
    /**
     * One string per message, passed through whole in the images_list extra.
     */
    private ArrayList<String> imageLists;

    private Activity activity;

    /**
     * A value above zero in replyCounts marks a message as answered.
     */
    public PayamAdapter(Activity activity, ArrayList<Integer> ids, ArrayList<String> subjects, ArrayList<String> userNames, ArrayList<String> descriptions, ArrayList<String> replies, ArrayList<Integer> replyCounts, ArrayList<Integer> readFlags, ArrayList<String> dateTimes, ArrayList<String> imageLists) {
        this.activity = activity;
        this.ids = ids;
        this.subjects = subjects;
        this.userNames = userNames;
        this.descriptions = descriptions;
        this.replies = replies;
        this.replyCounts = replyCounts;
        this.dateTimes = dateTimes;
        this.imageLists = imageLists;

    }

    @Override
    public PayamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View contactView = LayoutInflater.from(context).inflate(R.layout.row_payam_items, parent, false);
        return new PayamViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(PayamViewHolder holder, int position) {
        holder.subjectView.setText(subjects.get(position));
        holder.userNameView.setText(userNames.get(position));
        holder.dateTimeView.setText(dateTimes.get(position));
        // A count of 3 shows the answered text, while 0 or a negative count shows the waiting
        // text. Both branches set the text, so a reused row never keeps an old status.
        if (replyCounts.get(position) > 0) {
            holder.statusView.setText("پاسخ داده شده");
        } else {
            holder.statusView.setText("منتظر پاسخ");
        }
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    public class PayamViewHolder extends RecyclerView.ViewHolder {

        private TextView subjectView;
        private TextView userNameView;
        private TextView statusView;
        private TextView dateTimeView;

        private PayamViewHolder(View itemView) {
            super(itemView);

            subjectView = (TextView) itemView.findViewById(R.id.row_Payam_items_cv_subject);
            userNameView = (TextView) itemView.findViewById(R.id.row_Payam_items_cv_user_name);
            statusView = (TextView) itemView.findViewById(R.id.row_Payam_items_cv_Payam_status);
            dateTimeView = (TextView) itemView.findViewById(R.id.row_Payam_items_cv_date_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is taken at tap time so the extras belong to the row now shown.
                    int position = getAdapterPosition();
                    // Ids of zero or below ignore the tap.
                    if (ids.get(position) > 0) {
                        Intent intent = new Intent(activity, Payam_UpdateActivity.class);
                        // Prefixing "" turns each entry into a string extra. A null description or
                        // reply therefore arrives as the text null.
                        intent.putExtra("id_for_edit", "" + ids.get(position));
                        intent.putExtra("description", "" + descriptions.get(position));
                        intent.putExtra("reply", "" + replies.get(position));
                        intent.putExtra("images_list", "" + imageLists.get(position));
                        // Request code 1 is what the hosting activity receives in onActivityResult
                        // when the edit screen finishes.
                        activity.startActivityForResult(intent, 1);
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }
                }
            });
        }

    }
}
