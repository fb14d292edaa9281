/*
 * Supplies the row labels for a profile options list, choosing the label set from the session
 * status when the adapter is built.
 */
package com.cyronor.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyronor.communityapp.R;
import com.cyronor.communityapp.util.Session;

public class ProfileAdapter extends BaseAdapter {
    private String[] titles;

    public ProfileAdapter(Context context) {
        // Status 1 adds the two family tree entries, giving five rows instead of three. Logout is
        // last in both sets, at position 4 or 2, so any code that maps positions to actions must
        // make the same choice. The list is fixed here and does not follow later status changes.
        if (Session.GetInstance(context).getStatus() == 1) {
            titles = new String[]{"Update Personal Info", "Change Password", "Send Family Tree Request",
                    "Family Tree Requests For You", "Logout"};
        } else {
            titles = new String[]{"Update Personal Info", "Change Password", "Logout"};
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return titles[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_row, null);

        ((TextView) view.findViewById(R.id.txt)).setText(titles[position]);

        return view;
    }
}
