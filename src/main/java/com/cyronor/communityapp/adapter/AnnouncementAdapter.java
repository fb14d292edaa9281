/*
 * Binds a list of announcement JSON objects, each with title, content and date, into message_card
 * rows for a RecyclerView. Each bind parses the stored timestamp and labels it relative to the
 * moment the adapter was built.
 */
package com.cyronor.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.communityapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<JSONObject> news;

    /**
     * These formats are shared by every bind and SimpleDateFormat is not thread-safe, so they must
     * only be used from the main thread.
     */
    private SimpleDateFormat msgFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), dateFormat = new SimpleDateFormat("MMM dd"), timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Captured once at construction. Every relative label is measured against this instant, not
     * against the time the row is bound.
     */
    private Date today = new Date();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, msg, date;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            msg = itemView.findViewById(R.id.message);
            date = itemView.findViewById(R.id.date_time);
        }
    }

    public AnnouncementAdapter(Context context, ArrayList<JSONObject> news) {
        this.context = context;
        this.news = news;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's layout params from XML, so the next line
        // sets full width and wrap-content height explicitly.
        View view = LayoutInflater.from(context).inflate(R.layout.message_card, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            holder.title.setText(news.get(position).getString("title"));
            holder.msg.setText(news.get(position).getString("content"));
            Date date = msgFormat.parse(news.get(position).getString("date"));
            // Counts whole 24-hour periods between the reference instant and the message,
            // truncated: 30 hours gives 1 and 50 hours gives 2.
            int diff = (int) TimeUnit.MILLISECONDS.toDays(today.getTime() - date.getTime());
            // A value of 0 shows "Today" and 1 shows "Yesterday". Any other value shows the
            // abbreviated month, the day and the 12-hour time.
            holder.date.setText(diff == 0 ? "Today" : (diff == 1 ? "Yesterday" : (dateFormat.format(date) + " " + timeFormat.format(date))));
        } catch (ParseException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return news.size();
    }
}
