/*
 * Lists problems in a RecyclerView from five lists indexed together: ids, subjects, users,
 * problemNames and dates, with ids setting the row count. Binding only copies the four strings
 * into text views. The tap handler is set once per holder, reads the current position, and opens
 * the per-problem detail screen for that id with request code 1. The result returns to the hosting
 * activity's onActivityResult.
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
import com.syveza.shora_baghershahr.Show_Problem_Details_For_VahedActivity2;

import java.util.ArrayList;

public class VahedProblemAdapter extends RecyclerView.Adapter<VahedProblemAdapter.VahedProblemViewHolder> {
    private Activity activity;
    private ArrayList<Integer> ids;
    private ArrayList<String> subjects;
    private ArrayList<String> users;
    private ArrayList<String> problemNames;
    private ArrayList<String> dates;

    public VahedProblemAdapter(Activity activity, ArrayList<Integer> ids, ArrayList<String> subjects,
                               ArrayList<String> users, ArrayList<String> problemNames, ArrayList<String> dates) {
        this.activity = activity;
        this.ids = ids;
        this.subjects = subjects;
        this.users = users;
        this.problemNames = problemNames;
        this.dates = dates;
    }

    @Override
    public void onBindViewHolder(VahedProblemViewHolder holder, final int position) {
        // Plain text copies with no conditional views, so rebinding a recycled holder fully
        // replaces its content.
        holder.subjectView.setText(subjects.get(position));
        holder.userNameView.setText(users.get(position));
        holder.problemNameView.setText(problemNames.get(position));
        holder.dateView.setText(dates.get(position));

    }
    @Override
    public VahedProblemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_problem_of_vahed_items, parent, false);
        return new VahedProblemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }


    public class VahedProblemViewHolder extends RecyclerView.ViewHolder {
        private TextView subjectView;
        private TextView userNameView;
        private TextView problemNameView;
        private TextView dateView;

        private VahedProblemViewHolder(final View itemView) {
            super(itemView);
            subjectView = itemView.findViewById(R.id.row_problem_of_vahed_items_cv_subject);
            userNameView = itemView.findViewById(R.id.row_problem_of_vahed_items_cv_user_name);
            problemNameView = itemView.findViewById(R.id.row_problem_of_vahed_items_cv_problem_name);
            dateView = itemView.findViewById(R.id.row_problem_of_vahed_items_cv_date_time);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up when tapped, not captured at bind time, so inserts or removals
                    // before the row do not send a stale id.
                    int position = getAdapterPosition();

                    Intent intent = new Intent(activity, Show_Problem_Details_For_VahedActivity2.class);
                    // Sent as a string, so id 18 travels as "18" under the key "id".
                    intent.putExtra("id",""+ids.get(position));
                    // Request code 1 is the same code ProblemAdapter uses, and onActivityResult in
                    // the hosting activity receives it.
                    activity.startActivityForResult(intent, 1);
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                }
            });
        }
    }
}
