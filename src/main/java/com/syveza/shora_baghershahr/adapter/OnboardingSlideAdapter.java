/*
 * Builds onboarding slides in a RecyclerView, with the item count given by the caller and each
 * slide's look chosen by its position. Positions 0 to 3 each set their own background color,
 * header image and description text. The first three show a tap-hint image, and the fourth shows a
 * close button that finishes the hosting activity. The holder is an inner class so its click
 * listener can reach the adapter's activity.
 */
package com.syveza.shora_baghershahr.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.syveza.shora_baghershahr.R;

public class OnboardingSlideAdapter extends RecyclerView.Adapter<OnboardingSlideAdapter.OnboardingSlideViewHolder>{


    private Activity activity;


    /**
     * Set once in the constructor and returned by getItemCount; positions above 3 still get rows
     * but match no case.
     */
    protected int count=0;
    public OnboardingSlideAdapter(Activity activity,int count) {
        this.activity = activity;
        this.count=count;

    }

    @Override
    public OnboardingSlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_appp_install_slide, parent, false);
        return new OnboardingSlideViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onBindViewHolder(OnboardingSlideViewHolder viewHolder, int position) {

        // Every case sets all five views. This matters because RecyclerView reuses holders: a
        // holder bound to slide 3 and reused for slide 0 needs its close button hidden again.
        // Positions outside 0..3 set nothing and keep whatever the reused holder last showed.
        switch (position){
            case 0:
                viewHolder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.my_slide_bg1));
                viewHolder.headImage.setImageResource(R.drawable.head_one);
                viewHolder.descView.setText(R.string.my_slide_desc_1);
                viewHolder.closeButton.setVisibility(View.GONE);
                viewHolder.touchImage.setVisibility(View.VISIBLE);

                break;

            case 1:
                viewHolder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.my_slide_bg2));
                viewHolder.headImage.setImageResource(R.drawable.send_gozarsh_head);
                viewHolder.descView.setText(R.string.my_slide_desc_2);
                viewHolder.closeButton.setVisibility(View.GONE);
                viewHolder.touchImage.setVisibility(View.VISIBLE);

                break;

            case 2:
                viewHolder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.my_slide_bg3));
                viewHolder.headImage.setImageResource(R.drawable.send_elite_head);
                viewHolder.descView.setText(R.string.my_slide_desc_3);
                viewHolder.closeButton.setVisibility(View.GONE);
                viewHolder.touchImage.setVisibility(View.VISIBLE);

                break;

            case 3:
                viewHolder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.my_slide_bg4));
                viewHolder.headImage.setImageResource(R.drawable.send_job_head);
                viewHolder.descView.setText(R.string.my_slide_desc_4);
                // The last slide swaps the tap hint for the close button, so among positions 0 to
                // 3 the close action appears only here.
                viewHolder.closeButton.setVisibility(View.VISIBLE);
                viewHolder.touchImage.setVisibility(View.GONE);
                break;
        }


    }


    /**
     * A non-static inner class, so each holder is tied to its adapter and that adapter's activity.
     */
    public class OnboardingSlideViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mainLayout;
        private ImageView headImage;
        private Button closeButton;
        private ImageView touchImage;
        private TextView descView;

        private OnboardingSlideViewHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.cons_layout_main);
            headImage = itemView.findViewById(R.id.imageView_head);

            closeButton = itemView.findViewById(R.id.bt_close);
            touchImage = itemView.findViewById(R.id.imageView_touch);
            descView = itemView.findViewById(R.id.txt_desc);

            // Set once per holder rather than on each bind, since the action does not depend on
            // position; it finishes the activity the adapter was built with.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });




        }
    }




    }
