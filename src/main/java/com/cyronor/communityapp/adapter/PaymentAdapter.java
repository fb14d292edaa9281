/*
 * Lists payments from JSONObjects, each row showing the category, a rupee-prefixed amount and a
 * reformatted "Paid On" timestamp.
 */
package com.cyronor.communityapp.adapter;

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

public class PaymentAdapter extends BaseAdapter {
    private ArrayList<JSONObject> data;
    /**
     * Parses a stored 24-hour timestamp and prints it on a 12-hour clock with an AM/PM marker,
     * e.g. a time of 14:30:00 shows as 02:30 PM after the day, short month name and year. Both
     * formats use the default locale.
     */
    private SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), vFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");

    public PaymentAdapter(ArrayList<JSONObject> data) {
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
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.payment_list, null);

        try {
            ((TextView) view.findViewById(R.id.category)).setText(data.get(position).getString("category"));
            ((TextView) view.findViewById(R.id.amount)).setText(
                    viewGroup.getContext().getString(R.string.rupee)+String.valueOf(data.get(position).getInt("amount")));
            ((TextView) view.findViewById(R.id.date)).setText(
                    "Paid On: "+vFormat.format(dbFormat.parse(data.get(position).getString("date"))));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

        return view;
    }
}
