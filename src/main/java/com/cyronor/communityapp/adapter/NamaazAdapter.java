/*
 * Lists prayer times from the activity's data JSON, one row per fixed name. Each row shows the
 * name in upper case and the time stored under that name as the key.
 */
package com.cyronor.communityapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyronor.communityapp.NamaazActivity;
import com.cyronor.communityapp.R;

import org.json.JSONException;

public class NamaazAdapter extends BaseAdapter {
    private NamaazActivity activity;

    private String[] namaaz={"fajr", "shurooq", "dhuhr", "asr", "maghrib", "isha"};

    public NamaazAdapter(NamaazActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // One less than the number of keys in data. Each position indexes the six-name namaaz
        // array, so this count must stay at most six.
        return activity.data.length()-1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view== null)
            view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.namaaz_row, null);

        try {
            ((TextView) view.findViewById(R.id.time)).setText(
                    activity.data.getString(namaaz[position]));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((TextView) view.findViewById(R.id.namaaz)).setText(namaaz[position].toUpperCase());

        return view;
    }
}
