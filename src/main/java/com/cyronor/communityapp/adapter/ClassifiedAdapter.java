/*
 * Renders classified advertisements as classified_card rows: the message text, an optional image
 * loaded from a fixed upload folder, and a date shown as Today, Yesterday or month, day and time.
 * Items are JSON objects with content, date and img_path. The constructor keeps the caller's list
 * itself, so later changes to it appear once the RecyclerView is notified.
 */
package com.cyronor.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.cyronor.communityapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifiedAdapter extends RecyclerView.Adapter<ClassifiedAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<JSONObject> bnews;

    private SimpleDateFormat msgFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), dateFormat = new SimpleDateFormat("MMM dd"), timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Fixed at construction. Relative date labels are measured against this instant.
     */
    private Date today = new Date();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView message, date;
        public ImageView bnewsImg;

        public MyViewHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.message);
            date = itemView.findViewById(R.id.date_time);
            bnewsImg = itemView.findViewById(R.id.bnews_img);
        }
    }

    public ClassifiedAdapter(Context context, ArrayList<JSONObject> bnews) {
        this.context = context;
        this.bnews = bnews;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed, so full-width, wrap-content params are applied right after
        // inflation.
        View view = LayoutInflater.from(context).inflate(R.layout.classified_card, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // An empty img_path hides the image. The VISIBLE call restores it for reused holders
            // that an earlier row had hidden.
            if (bnews.get(position).getString("img_path").length() > 0) {
                holder.bnewsImg.setVisibility(View.VISIBLE);
                String imgUrl = "https://www.community.example/uploads/bnews/" + bnews.get(position).getString("img_path");
                // Loads the image with a placeholder and a slide-in transition. The request
                // follows the lifecycle of whatever context the adapter was given.
                Glide.with(context)
                        .load(imgUrl)
                        .transition(GenericTransitionOptions.with(R.anim.base_slide_right_in))
                        .placeholder(R.drawable.def_img)
                        .into(holder.bnewsImg);
            } else {
                holder.bnewsImg.setVisibility(View.GONE);
            }
            holder.message.setText(bnews.get(position).getString("content"));
            Date date = msgFormat.parse(bnews.get(position).getString("date"));
            // Counts whole 24-hour spans, truncated: 47 hours becomes 1 and 48 hours becomes 2.
            int diff = (int) TimeUnit.MILLISECONDS.toDays(today.getTime() - date.getTime());
            // Any value other than 0 or 1, including negative values for dates a day or more
            // ahead, uses the month-day and 12-hour time formats.
            holder.date.setText(diff == 0 ? "Today" : (diff == 1 ? "Yesterday" : (dateFormat.format(date) + " " + timeFormat.format(date))));
        } catch (ParseException | JSONException e) {
            // A parse or JSON error stops the bind partway, leaving the remaining fields as the
            // recycled holder had them.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return bnews.size();
    }
}
