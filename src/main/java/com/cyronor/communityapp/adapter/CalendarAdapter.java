/*
 * Fills a month grid of Date cells, one calendar_day view per cell. Cells outside the month of
 * currentDate render blank, and the cell matching today's date gets a bold white number on the
 * dark primary colour. A dot indicator marks days that have events, taken from a JSON object whose
 * keys are yyyy-MM-dd strings and whose values are arrays.
 */
package com.cyronor.communityapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyronor.communityapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarAdapter extends ArrayAdapter<Date> {
    private Context context;
    private ArrayList<Date> cells;
    /**
     * May be null, in which case no indicator is shown.
     */
    private JSONObject events;
    private Date currentDate;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private Date today = new Date();


    public CalendarAdapter(Context context, ArrayList<Date> cells, Date currentDate, JSONObject events) {
        super(context, R.layout.calendar_day, cells);
        this.context = context;
        this.cells = cells;
        this.currentDate = currentDate;
        this.events = events;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

       // Reused views keep their old text, typeface and backgrounds, so every path below resets
       // the ones it relies on.
       if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_day, null);
        }


        TextView day = convertView.findViewById(R.id.day);
        View indicator = convertView.findViewById(R.id.indicator);

        // Only the month is compared. Padding cells from neighbouring months are blanked and
        // returned early.
        if (currentDate.getMonth() != cells.get(position).getMonth()) {
            day.setText("");
            indicator.setBackground(null);
            convertView.setBackground(null);
            return convertView;
        }

        day.setText(String.valueOf(cells.get(position).getDate()));
        // Today is matched on day of month, month and year. Date.getYear counts from 1900 on both
        // sides, so the values compare directly.
        if (
                cells.get(position).getDate() == today.getDate()
                        && cells.get(position).getMonth() == today.getMonth()
                        && cells.get(position).getYear() == today.getYear()) {
            day.setTypeface(null, Typeface.BOLD);
            day.setTextColor(Color.WHITE);
            convertView.setBackgroundColor(parent.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            day.setTypeface(null, Typeface.NORMAL);
            day.setTextColor(Color.BLACK);
            convertView.setBackground(null);
        }

        try {
            // The cell is looked up by its yyyy-MM-dd string. An empty array leaves the indicator
            // off.
            if (events != null && events.getJSONArray(format.format(cells.get(position).getTime())).length() > 0) {
                indicator.setBackgroundResource(R.drawable.event_indicator);
            } else {
                indicator.setBackground(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            indicator.setBackground(null);
        }

        return convertView;
    }
}
