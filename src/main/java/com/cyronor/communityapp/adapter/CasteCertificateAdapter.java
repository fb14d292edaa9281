/*
 * Lists caste certificate requests in a ListView, showing each request's status as a coloured
 * label and the date it was requested. Each item is a JSON object with an integer status and a
 * yyyy-MM-dd date string, which is reformatted as day, abbreviated month and year.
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

public class CasteCertificateAdapter extends BaseAdapter {
    private ArrayList<JSONObject> data;
    private SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd"), vFormat = new SimpleDateFormat("dd MMM yyyy");

    public CasteCertificateAdapter(ArrayList<JSONObject> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view is inflated once and then reused, so each value set below overwrites what a
        // previous row showed.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.caste_certificate_list, null);

        try {
            TextView status = convertView.findViewById(R.id.status);
            // A status of 0 gives grey "In Progress", 1 gives green "Accepted" and 2 gives red
            // "Rejected". Any other value changes neither the text nor the colour.
            switch (data.get(position).getInt("status")) {
                case 0:
                    status.setText("In Progress");
                    status.setTextColor(Color.GRAY);
                    break;

                case 1:
                    status.setText("Accepted");
                    status.setTextColor(parent.getResources().getColor(android.R.color.holo_green_dark));
                    break;

                case 2:
                    status.setText("Rejected");
                    status.setTextColor(parent.getResources().getColor(android.R.color.holo_red_dark));
                    break;
            }
            ((TextView) convertView.findViewById(R.id.date)).setText("Requested On: " + vFormat.format(dbFormat.parse(data.get(position).getString("date"))));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
