/*
 * Lists records from JSONObjects, each row with a name, a reason, a colored status and a date
 * reformatted from year-month-day. Every field is set inside one try, so a missing key skips the
 * fields after it on that row.
 */
package com.cyronor.communityapp.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyronor.communityapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SulahAdapter extends BaseAdapter {
    private ArrayList<JSONObject> data;
    /**
     * A stored value of pattern yyyy-MM-dd is shown as dd-MMM yyyy: day, short month name, then
     * year, in the default locale.
     */
    private SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd"), vFormat = new SimpleDateFormat("dd-MMM yyyy");

    public SulahAdapter(ArrayList<JSONObject> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sulah_list, null);

        try {
            ((TextView) view.findViewById(R.id.name)).setText(data.get(position).getString("name"));
            ((TextView) view.findViewById(R.id.reason)).setText(data.get(position).getString("reason"));

            TextView status = view.findViewById(R.id.status);
            // Statuses 0, 1 and 2 map to In Progress in yellow, Accepted in dark green and
            // Rejected in dark red. Any other value leaves a recycled row's previous status text
            // and color in place.
            switch (data.get(position).getInt("status")) {
                case 0:
                    status.setText("In Progress");
                    status.setTextColor(Color.YELLOW);
                    break;
                case 1:
                    status.setText("Accepted");
                    status.setTextColor(viewGroup.getResources().getColor(android.R.color.holo_green_dark));
                    break;
                case 2:
                    status.setText("Rejected");
                    status.setTextColor(viewGroup.getResources().getColor(android.R.color.holo_red_dark));
                    break;
            }

            ((TextView) view.findViewById(R.id.date)).setText(
                    vFormat.format(dbFormat.parse(data.get(position).getString("date"))));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

        return view;
    }
}
