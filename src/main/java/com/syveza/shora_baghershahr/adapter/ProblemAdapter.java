/*
 * Shows problem reports in a RecyclerView from seven lists indexed together, with ids setting the
 * row count. Binding copies the subject, user, problem name, status and date as text. It shows one
 * more text view only when the row's canSee flag is positive. A tap opens the tabbed problem
 * screen with the row's id and waits for a result under request code 1, which arrives in the
 * hosting activity's onActivityResult.
 */
package com.syveza.shora_baghershahr.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syveza.shora_baghershahr.R;
import com.syveza.shora_baghershahr.Tabed_Difficult_Activity;

import java.util.ArrayList;

public class ProblemAdapter extends RecyclerView.Adapter<ProblemAdapter.ProblemViewHolder> {
    private Activity activity;
    private ArrayList<Integer> ids;
    private ArrayList<String> subjects;
    private ArrayList<String> users;
    private ArrayList<String> problemNames;
    private ArrayList<String> statuses;
    /**
     * Integer flags, where any value above 0 means the extra view is shown.
     */
    private ArrayList<Integer> canSeeFlags;
    private ArrayList<String> dates;

    public ProblemAdapter(Activity activity, ArrayList<Integer> ids, ArrayList<String> subjects,
                          ArrayList<String> users, ArrayList<String> problemNames,
                          ArrayList<String> statuses, ArrayList<Integer> canSeeFlags,
                          ArrayList<String> dates) {
        this.activity = activity;
        this.ids = ids;
        this.subjects = subjects;
        this.users = users;
        this.problemNames = problemNames;
        this.statuses = statuses;
        this.canSeeFlags = canSeeFlags;
        this.dates = dates;
    }

    @Override
    public void onBindViewHolder(ProblemViewHolder holder, final int position) {

        holder.subjectView.setText(subjects.get(position));
        holder.userNameView.setText(users.get(position));
        holder.problemNameView.setText(problemNames.get(position));
        holder.statusView.setText(statuses.get(position));
        holder.dateView.setText(dates.get(position));

        // For example, 1 shows the view, while 0 or -1 sets it to GONE so it takes no space in the
        // row.
        int canSeeInt = canSeeFlags.get(position);
        // Both branches set the visibility, so a recycled holder never keeps the previous row's
        // state.
        holder.canSeeView.setVisibility(canSeeInt > 0 ? View.VISIBLE : View.GONE);


    }
    @Override
    public ProblemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_problem_items, parent, false);
        return new ProblemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }


    public class ProblemViewHolder extends RecyclerView.ViewHolder {
        private TextView subjectView;
        private TextView userNameView;
        private TextView problemNameView;
        private TextView statusView;
        /**
         * This adapter gives it no text; binding only changes its visibility.
         */
        private TextView canSeeView;
        private TextView dateView;

        private ProblemViewHolder(final View itemView) {
            super(itemView);
            subjectView = itemView.findViewById(R.id.row_Problem_items_cv_subject);
            userNameView = itemView.findViewById(R.id.row_Problem_items_cv_user_name);
            problemNameView = itemView.findViewById(R.id.row_Problem_items_cv_problem_name);
            statusView = itemView.findViewById(R.id.row_Problem_items_cv_problem_status);
            canSeeView = itemView.findViewById(R.id.row_Problem_items_cv_problem_user_can_see_status);
            dateView = itemView.findViewById(R.id.row_Problem_items_cv_date_time);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so the id matches the row the holder shows now rather than
                    // the row it was first bound to.
                    int position = getAdapterPosition();
                    Intent intent = new Intent(activity, Tabed_Difficult_Activity.class);
                    intent.putExtra("id",""+ids.get(position));
                    // The result goes to the adapter's activity, not to the adapter, and request
                    // code 1 is how onActivityResult identifies it.
                    activity.startActivityForResult(intent, 1);
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                }
            });
        }
    }
}
