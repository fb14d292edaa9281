/*
 * Shows a list of requests from JSONObjects. Each row has a rupee-prefixed amount, an optional
 * "Requested For" line, a colored status and a reformatted date. Rows are recycled, so each field
 * is written again on every getView call.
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

public class ImdadAdapter extends BaseAdapter {
    private ArrayList<JSONObject> data;
    /**
     * dbFormat parses stored values of pattern yyyy-MM-dd, and vFormat prints them as dd-MMM yyyy:
     * day, short month name, then year. Both use the default locale, so month names follow the
     * device language.
     */
    private SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd"), vFormat = new SimpleDateFormat("dd-MMM yyyy");

    public ImdadAdapter(ArrayList<JSONObject> data) {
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
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.imdad_list, null);

        try {
            ((TextView) view.findViewById(R.id.amount)).setText(
                    viewGroup.getContext().getString(R.string.rupee)+String.valueOf(data.get(position).getInt("amount"))
            );


            TextView req_for = view.findViewById(R.id.req_for);
            // Only a non-empty value is shown; an empty one hides the view, also on a reused view.
            if (data.get(position).getString("requested_for").length() > 0) {
                req_for.setVisibility(View.VISIBLE);
                req_for.setText("Requested For: " + data.get(position).getString("requested_for"));
            } else {
                req_for.setVisibility(View.GONE);
            }


            TextView status = view.findViewById(R.id.status);
            // Only statuses 0, 1 and 2 are mapped. Any other value leaves the text and color
            // unchanged, which on a recycled row means the previous row's status.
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
