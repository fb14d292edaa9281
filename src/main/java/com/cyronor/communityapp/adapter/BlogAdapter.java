/*
 * Shows blog entries from JSON objects as blog_card rows, each with a title, an optional image and
 * a relative date, and opens a BlogDetailsFragment when a card is tapped. The owning BlogFragment
 * supplies the context for inflation, the lifecycle for Glide image loads and the activity used
 * for the content switch. The tap handler reads title, content and img_path from the same list at
 * the holder's current adapter position and passes them on as fragment arguments.
 */
package com.cyronor.communityapp.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.cyronor.communityapp.R;
import com.cyronor.communityapp.fragment.BlogDetailsFragment;
import com.cyronor.communityapp.fragment.BlogFragment;
import com.cyronor.communityapp.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.MyViewHolder> {
    private BlogFragment fragment;
    private ArrayList<JSONObject> blogs;

    private SimpleDateFormat msgFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), dateFormat = new SimpleDateFormat("MMM dd"), timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Reference instant for the Today and Yesterday labels, fixed when the adapter is created.
     */
    private Date today = new Date();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, date;
        public ImageView blogImg;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date_time);
            blogImg = itemView.findViewById(R.id.blog_img);
            // The listener is attached once per holder and looks up its row at click time through
            // getAdapterPosition, so a reused holder opens the entry it currently displays.
            itemView.findViewById(R.id.blog_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    try {
                        // All three keys must exist. A missing one throws JSONException, and
                        // nothing is opened.
                        bundle.putString("title", blogs.get(getAdapterPosition()).getString("title"));
                        bundle.putString("content", blogs.get(getAdapterPosition()).getString("content"));
                        bundle.putString("img_path", blogs.get(getAdapterPosition()).getString("img_path"));
                        BlogDetailsFragment blogDetailsFragment = new BlogDetailsFragment();
                        blogDetailsFragment.setArguments(bundle);
                        // Clears the hosting fragment's exit flag before its content is replaced.
                        fragment.exit = false;
                        // Asks Utils.switchContent to put the details fragment into the blog_frame
                        // container of the fragment's activity, with a slide-left animation.
                        Utils.switchContent(R.id.blog_frame, blogDetailsFragment, fragment.getActivity(), Utils.AnimationType.SLIDE_LEFT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public BlogAdapter(BlogFragment fragment, ArrayList<JSONObject> blogs) {
        this.fragment = fragment;
        this.blogs = blogs;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params are set by hand on the next line.
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.blog_card, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {

            // An empty img_path hides the image view. Otherwise the view is made visible again,
            // which matters because holders are reused between rows with and without images.
            if (blogs.get(position).getString("img_path").length() > 0) {
                holder.blogImg.setVisibility(View.VISIBLE);
                // The stored img_path is a file name appended to the fixed blog upload folder.
                String imgUrl = "https://www.community.example/uploads/blog/" + blogs.get(position).getString("img_path");
                // Glide.with(fragment) ties the request to the fragment's lifecycle. The def_img
                // placeholder shows until the image arrives, and then the image slides in.
                Glide.with(fragment)
                        .load(imgUrl)
                        .transition(GenericTransitionOptions.with(R.anim.base_slide_right_in))
                        .placeholder(R.drawable.def_img)
                        .into(holder.blogImg);
            } else {
                holder.blogImg.setVisibility(View.GONE);
            }
            holder.title.setText(blogs.get(position).getString("title"));
            Date date = msgFormat.parse(blogs.get(position).getString("date"));
            // Counts truncated whole days. For example, 26 hours gives 1, which shows "Yesterday".
            int diff = (int) TimeUnit.MILLISECONDS.toDays(today.getTime() - date.getTime());
            holder.date.setText(diff == 0 ? "Today" : (diff == 1 ? "Yesterday" : (dateFormat.format(date) + " " + timeFormat.format(date))));
        } catch (ParseException | JSONException e) {
            // A JSON or parse error ends the bind partway through, leaving the remaining views as
            // the reused holder had them.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return blogs.size();
    }
}
